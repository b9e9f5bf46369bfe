/*
 * On each run the task reads pending notifications from the server database. It resolves each one
 * through its FornecedorDoPedido to an operator and a seller, e-mails the seller, and only then
 * marks the notification as sent. ENVIAR_PEDIDO gets an HTML invitation with the order code and
 * access credentials. Every other type gets the winning-items message, built from a JSON tree that
 * geraFornecedorJson reads from the operator's own database. The run shares one server connection,
 * and each winning-items message opens and closes its own operator connection.
 */
package br.com.zalrinix.tasks;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.controle.operador.ControlePedido;
import br.com.zalrinix.dao.FornecedorDoPedidoDao;
import br.com.zalrinix.dao.NotificacaoFornecedorDao;
import br.com.zalrinix.dao.OperadorDao;
import br.com.zalrinix.dao.VendedorDao;
import br.com.zalrinix.modelo.FornecedorDoPedido;
import br.com.zalrinix.modelo.NotificacaoFornecedor;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;
import br.com.zalrinix.servlets.operador.sEnviarVencedores;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.TimerTask;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import models.Vendedor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Envia por e-mail aos vendedores as notificacoes pendentes (notificado = false) e as marca como enviadas.
 * O servidor SMTP vem das propriedades do sistema: mail.smtp.host, mail.smtp.port e mail.from.
 */
public class NotificadorEmail extends TimerTask {

	@Override
	public void run() {
		// Declared before the try so the finally block can reach it. If opening fails, close is
		// called on null, and that NullPointerException is caught at 442 and only prints a
		// message.
		Connection conMysqlServidor = null;
		try {
			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			NotificacaoFornecedorDao notificacaoFornecedorDao = new NotificacaoFornecedorDao();
			for (NotificacaoFornecedor notificacao : notificacaoFornecedorDao.listar(conMysqlServidor, false)) {
				try {
					// If any lookup here returns null, the NullPointerException that follows is
					// caught below, and that notification is retried next run.
					FornecedorDoPedido fornecedor = new FornecedorDoPedidoDao().buscar(conMysqlServidor, notificacao.getnRegFornecedorDoPedido());
					Operador operador = new OperadorDao().buscarOperador(fornecedor.getCodOperadorDoPedido());
					Vendedor vendedor = new VendedorDao().buscarPorId(fornecedor.getnRegVendedor(), operador);
					// Any type other than ENVIAR_PEDIDO falls into the winning-items branch.
					if (notificacao.getTipoNotificacao() == TIPO_NOTIFICACAO.ENVIAR_PEDIDO) {
						enviaEmail(vendedor.getEmail(), "Pedido de cotação " + fornecedor.getCodPedido() + " de " + operador.getRazaoSocial(),
								geraMensagemEnviarPedido(operador, fornecedor));
					} else {
						enviaEmail(vendedor.getEmail(), fornecedor.getNome() + " venceu cotações de " + operador.getRazaoSocial(),
								new sEnviarVencedores().geraMensagemVenceuCotacao(operador, geraFornecedorJson(operador, fornecedor)));
					}
					// Runs only after Transport.send returns. If this update fails after the mail
					// went out, the same e-mail is sent again on the next run.
					notificacaoFornecedorDao.atualizarParaNotificado(notificacao);
				} catch (Exception e) {
					// fica pendente para a proxima execucao
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Reached when connecting or listing fails. Because every Exception stops here, none
			// escapes to the Timer thread, where it would cancel all later runs.
			e.printStackTrace();
		} finally {
			try {
				conMysqlServidor.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do servidor em " + getClass());
			}
		}
	}

	/**
	 * Each call builds a session from the system properties, and setFrom with no argument takes
	 * the sender from them. Subject and HTML body are both UTF-8 so accented text survives.
	 * Transport.send connects, sends and closes for this single message.
	 */
	private void enviaEmail(String destinatario, String assunto, String mensagem) throws MessagingException {
		MimeMessage email = new MimeMessage(Session.getInstance(System.getProperties()));
		email.setFrom();
		email.setRecipients(Message.RecipientType.TO, destinatario);
		email.setSubject(assunto, "UTF-8");
		email.setContent(mensagem, "text/html; charset=UTF-8");
		Transport.send(email);
	}

	/**
	 * The operator name, order code, supplier name, login and password are concatenated into the
	 * markup as they are.
	 */
	private String geraMensagemEnviarPedido(Operador operador, FornecedorDoPedido fornecedor) {
		String link = "http://portal.example:8080/PortalCompras";
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
				+ "<html>"
				+ "<head>"
				+ "</head>"
				+ "<body style=\"background-color: #fffddd; padding: 5%; padding-bottom: 1%;\">"
				+ "<a href=\"" + link + "\"><img src=\"" + link + "/imagens/logoPrincipal.png\"/></a><br/><br/>"
				+ "<hr/><br/>"
				+ "<h1 align=\"center\" style=\"color:#33B638; font-size : 22px;\">" + operador.getRazaoSocial() + " enviou o pedido de cotação " + fornecedor.getCodPedido() + " para " + fornecedor.getNome() + "</h1><br/>"
				+ "<h2 style=\"color : #79BDD5; font-size : 20px;\">Acesse <a href=\"" + link + "\">" + link + "</a> e faça suas ofertas com :</h2>"
				+ "<ul style=\"color: #2A186E; padding-left : 5%;\">"
				+ "<li>Login : <b>" + fornecedor.getLoginAcesso() + "</b></li>"
				+ "<li>Senha : <b>" + fornecedor.getSenhaAcesso() + "</b></li>"
				+ "</ul><hr><br/>"
				+ "<h1 align=\"center\" style=\"color : #4F539C;\">Portal - Compras</h1>"
				+ "</body>"
				+ "</html>";
	}

	// fornecedor com os itens que o vendedor venceu, separados por loja com os dados da loja
	private JSONObject geraFornecedorJson(Operador operador, FornecedorDoPedido fornecedor) throws SQLException {
		// Operator database on the compras schema. The finally block closes it even when the query
		// or the store lookup throws. A thrown SQLException reaches run's per-notification catch
		// and leaves the notification pending.
		Connection conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
		try {
			// Keeps rows for this order and seller with venceu = 0. Sorting by store, then
			// description, keeps each store's items together.
			String sqlMysql = "select ip.nloja as nLoja, ci.codigoBarra as codigoBarra, ci.descricao as descricao, ci.qtdEmb as qtdEmb, ip.qtd as qtd, ifor.oferta as oferta "
					+ "from itensfornecedor ifor, itempedido ip, central.itens ci where ifor.npedido = ? and ifor.nreg_vendedor = ? and ifor.venceu = 0 "
					+ "and ifor.cod_itempedido = ip.cod_itempedido and ip.itens_nInterno = ci.nInterno order by ip.nloja, ci.descricao;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
			stmtMysql.setLong(1, fornecedor.getCodPedido());
			stmtMysql.setInt(2, fornecedor.getnRegVendedor());
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			JSONArray itensJson = new JSONArray();
			while (rsMysql.next()) {
				JSONObject itemJson = new JSONObject();
				itemJson.put("nLoja", rsMysql.getInt("nLoja"));
				itemJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
				itemJson.put("descricao", rsMysql.getString("descricao"));
				itemJson.put("qtdEmb", rsMysql.getDouble("qtdEmb"));
				itemJson.put("qtd", rsMysql.getDouble("qtd"));
				itemJson.put("oferta", rsMysql.getDouble("oferta"));
				itensJson.put(itemJson);
			}
			rsMysql.close();
			stmtMysql.close();

			JSONObject fornecedorJson = new JSONObject();
			fornecedorJson.put("nome", fornecedor.getNome());
			fornecedorJson.put("lojas", new JSONArray());
			// Gets the supplier object with an empty lojas array plus the flat item list. The loop
			// below needs every entry left in lojas to carry an int nLoja, or getInt throws.
			new ControlePedido().setarLojasItensDoPedido(fornecedorJson, itensJson);
			for (int i = 0; i < fornecedorJson.getJSONArray("lojas").length(); i++) {
				JSONObject lojaJson = fornecedorJson.getJSONArray("lojas").getJSONObject(i);
				JSONObject dadosLojaJson = new sEnviarVencedores().buscaDadosLoja(conMysqlOperador, lojaJson.getInt("nLoja"));
				// Copies every store field onto the store entry, overwriting any key the entry
				// already has.
				for (String chave : dadosLojaJson.keySet()) {
					lojaJson.put(chave, dadosLojaJson.get(chave));
				}
			}
			return fornecedorJson;
		} finally {
			conMysqlOperador.close();
		}
	}

}
