/*
 * Records which supplier offers won each item of an order whose quoting is closed, notifies the
 * winning sellers and marks the order as sent. service parses the posted JSON and checks the order
 * through PedidoDao. It calls setarVencedor once per winner, reads back the distinct winning
 * sellers, inserts one notification per seller on the server database and updates the order
 * status. Both connections have auto-commit off and are committed at the end. buscaDadosLoja and
 * geraMensagemVenceuCotacao are standalone helpers: the first reads a store's registration data
 * into JSON, and the second reads those keys back to build an HTML message.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/enviarparavencedores")
public class sEnviarVencedores extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Notification type used by every insert in adicionarNotificacaoVenceuCotacao; its getNumber()
	 * value fills the nreg_tipo_notificacao column.
	 */
	private final TIPO_NOTIFICACAO  tipoNotificacao = TIPO_NOTIFICACAO.VENCEU_COTACAO;

	public sEnviarVencedores() {
		super();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Declared outside the try so finally can close them; if a connection was never opened,
		// close throws on null and that catch only logs a line.
		Connection conMysqlOperador = null;								
		Connection conMysqlServidor = null;
		try{
			response.setContentType("application/json");
			// The 'pedido' parameter must hold a JSON object with a numeric 'pedido' key and a
			// 'vencedores' array of objects with integer 'item', 'fornecedor' and 'vendedor' keys;
			// a missing parameter or key throws and ends in the generic error reply.
			JSONObject pedidoJsonComOfertasVencedoras = new JSONObject(request.getParameter("pedido"));
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			// Auto-commit is off on both connections, so every update and insert below stays
			// pending until the two commits at the end; an exception before them skips both.
			conMysqlOperador.setAutoCommit(false);
			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			conMysqlServidor.setAutoCommit(false);
			PedidoDao pedidoDao = new PedidoDao();
			Pedido pedido = pedidoDao.buscaPedido(pedidoJsonComOfertasVencedoras.getLong("pedido"), conMysqlOperador);
			// Only an order with status 1 is processed; sFinalizarCotacao sets that status when
			// quoting closes, and this servlet moves it on to 2. A missing order or any other
			// status gets the failure reply instead.
			if(pedido != null && pedido.getStatus() == 1){
				for(int i = 0; i < pedidoJsonComOfertasVencedoras.getJSONArray("vencedores").length(); i++){
					JSONObject vencedorJson = pedidoJsonComOfertasVencedoras.getJSONArray("vencedores").getJSONObject(i);
					System.out.println(vencedorJson.toString());
					// Example: with order 42 and vencedores
					// [{"item":7,"fornecedor":3,"vendedor":11}], this calls setarVencedor(42, 7,
					// 3, con, 11), marking the rows of supplier 3 and seller 11 for item 7 of
					// order 42.
					this.setarVencedor(pedido.getnPedido(), vencedorJson.getInt("item"), vencedorJson.getInt("fornecedor"), conMysqlOperador, vencedorJson.getInt("vendedor"));
				}
				// Runs after all winners are marked, on the same uncommitted connection, so it
				// sees those updates; each seller appears once however many items they won, so the
				// example above yields [11] and one notification insert.
				List<Integer> codVendedoresVencedores = this.buscarCodVendedoresVencedores(pedido.getnPedido(), conMysqlOperador);
				for(Integer nRegVendedor : codVendedoresVencedores){
					this.adicionarNotificacaoVenceuCotacao(pedido.getnPedido(), nRegVendedor, conMysqlServidor, operador);
				}
				// The status change to 2 runs in the same pending transaction as the winner marks,
				// so they are committed together.
				mudarStatusPedidoParaEnviado(conMysqlOperador, pedido.getnPedido());
				// The operator database commits before the server database; these are two separate
				// commits, not one shared transaction.
				conMysqlOperador.commit();
				conMysqlServidor.commit();
				response.getWriter().write(ControleJsonRetorno.criarEscopoJsonOk().toString());
			}else{
				System.err.println("Pedido inválido!");
				JSONObject retorno = ControleJsonRetorno.criarEscopoJsonFalha();
				JSONObject falha = new JSONObject();
				falha.put("mensagem", "Pedido inválido!");
				// The body from criarEscopoJsonFalha is expected to hold a 'sucesso' object with a
				// 'falhas' array, to which the message object is appended.
				retorno.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
				response.getWriter().write(retorno.toString());
			}
		}catch(Exception e){
			// Any exception, including JSON parsing errors, gets the generic error body; neither
			// commit has run unless the failure came after them.
			e.printStackTrace();
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		}finally{
			try{
				conMysqlOperador.close();
			}catch(Exception e){
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass() + "!");
			}
			try{
				conMysqlServidor.close();
			}catch(Exception e){
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass() + "!");
			}
		}
	}


	/**
	 * Inserts one notification row whose fornecedordopedido reference is found by a subquery on
	 * order number, seller and the operator's internal code; if no row matches the subquery yields
	 * NULL, and MySQL rejects the statement if it returns more than one row.
	 */
	private void adicionarNotificacaoVenceuCotacao(Long nPedido, Integer nRegVendedor, Connection conMysqlServidor, Operador operador) throws SQLException{
		String sqlMysql = 	"insert into notificacao_fornecedor (nreg_fornecedordopedido, nreg_tipo_notificacao) values " +
							"((select nreg from fornecedordopedido where codpedido = ? and nreg_vendedor = ? and codOperadorDoPedido = ?), ?);";
		PreparedStatement stmtMysql = (PreparedStatement)conMysqlServidor.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nPedido);
		stmtMysql.setInt(2, nRegVendedor);
		stmtMysql.setLong(3, operador.getCodInterno());
		stmtMysql.setInt(4, tipoNotificacao.getNumber());
		stmtMysql.execute();
		stmtMysql.close();
	}

	/**
	 * Lists each distinct seller with at least one itensfornecedor row of the order where venceu =
	 * 0, the value setarVencedor writes to mark a winner.
	 */
	private List<Integer> buscarCodVendedoresVencedores(Long nPedido, Connection conMysqlOperador) throws SQLException{
		String sqlMysql = "select distinct(nreg_vendedor) as nRegVendedor from itensfornecedor where npedido = ? and venceu = 0;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nPedido);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		List<Integer> lista = new ArrayList<Integer>();
		while(rsMysql.next()){
			lista.add(rsMysql.getInt("nRegVendedor"));
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;
	}



	/**
	 * Marks as winning (venceu = 0) the rows of the given supplier and seller whose cod_itempedido
	 * belongs to the order's item with internal number nInternoItem; the subquery repeats the
	 * order number so only that order's item rows match. Integer arguments are widened by setLong.
	 * If nothing matches, no row changes and no error is raised.
	 */
	private void setarVencedor(Long nPedido, Integer nInternoItem, Integer codFornecedor, Connection conMysqlOperador, Integer nRegVendedor) throws SQLException{
		String sqlMysql = "update itensfornecedor set venceu = 0 where nPedido = ? and codfornecedor = ? and nreg_vendedor = ? and cod_itempedido " +
						  "in (select cod_itempedido from itempedido where nPedido = ? and itens_nInterno = ?);";
		PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nPedido);
		stmtMysql.setLong(2, codFornecedor);
		stmtMysql.setLong(3, nRegVendedor);
		stmtMysql.setLong(4, nPedido);
		stmtMysql.setLong(5, nInternoItem);
		stmtMysql.execute();
		stmtMysql.close();
	}

	private void mudarStatusPedidoParaEnviado(Connection conMysqlOperador, Long nPedido) throws SQLException{
		// Status 2 follows the status 1 that sFinalizarCotacao sets; dataEnvio gets the current
		// date as a java.sql.Date.
		String sqlMysql = "update pedido set status = 2, dataEnvio = ? where npedido = ?;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setDate(1, new Date(System.currentTimeMillis()));
		stmtMysql.setLong(2, nPedido);
		stmtMysql.execute();
		stmtMysql.close();
	}

	/**
	 * Reads one store's registration row by nLoja into a JSONObject under the keys
	 * geraMensagemVenceuCotacao reads; if several rows match each overwrites the last, and if none
	 * match an empty object is returned, without even 'nLoja'. org.json drops a key put with a
	 * null value, so a NULL column leaves that key absent.
	 */
	public JSONObject buscaDadosLoja(Connection conMysql, int nLoja) throws SQLException{
		String sqlMysql = "select nreg, cnpj_mf, nome_contribuinte, municipio, uf, logradouro, numero, complemento, " +
				"bairro, fax, cep, email, fone_contato, codmunicipio from central.sefcontribuinte where nLoja=?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		JSONObject lojaJson = new JSONObject();
		while(rsMysql.next()){
			lojaJson.put("nReg", rsMysql.getLong("nreg"));
			lojaJson.put("cnpj", rsMysql.getString("cnpj_mf"));
			lojaJson.put("nome", rsMysql.getString("nome_contribuinte"));
			lojaJson.put("municipio", rsMysql.getString("municipio"));
			lojaJson.put("uf", rsMysql.getString("uf"));
			lojaJson.put("logradouro", rsMysql.getString("logradouro"));
			lojaJson.put("numero", rsMysql.getString("numero"));
			lojaJson.put("complemento", rsMysql.getString("complemento"));
			lojaJson.put("bairro", rsMysql.getString("bairro"));
			lojaJson.put("fax", rsMysql.getString("fax"));
			lojaJson.put("cep", rsMysql.getString("cep"));
			lojaJson.put("email", rsMysql.getString("email"));
			lojaJson.put("foneContato", rsMysql.getString("fone_contato"));
			lojaJson.put("codMunicipio", rsMysql.getString("codmunicipio"));
			lojaJson.put("nLoja", nLoja);
		}
		rsMysql.close();
		stmtMysql.close();

		return lojaJson;
	}

	/**
	 * Builds an HTML message body from fornecedorJson, which needs 'nome' and a 'lojas' array
	 * whose entries carry 'nLoja', an 'itens' array with codigoBarra, descricao, qtdEmb, qtd and
	 * oferta, and the store fields produced by buscaDadosLoja. The operator only supplies the
	 * company name in the heading.
	 */
	public String geraMensagemVenceuCotacao(Operador operador, JSONObject fornecedorJson) throws SQLException{
		String link = "http://portal.example:8080/PortalCompras";
		StringBuilder mensagem = new StringBuilder();
		mensagem.append(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
				+ "<html>"
				+ "<head>"
				+ "</head>"
				+ "<body style=\"background-color: #fffddd; padding: 5%; padding-bottom: 1%;\">"
				+ "<a href=\"" + link + "\"><img src=\"" + link + "/imagens/logoPrincipal.png\"/></a><br/><br/>"
				+ "<hr/><br/>"
				+ "<h1 align=\"center\" style=\"color:#33B638; font-size : 22px;\">" + fornecedorJson.getString("nome") + " venceu cotações de " + operador.getRazaoSocial() + "</h1><br/>"
				+ "<h2 style=\"color : #79BDD5; font-size : 20px;\">Produtos :</h3>"
				);
		// First pass over 'lojas': one section per store listing each item's code, description,
		// package quantity, desired quantity and unit price; doubles use Java's default text, so 3
		// prints as 3.0.
		for(int i = 0; i < fornecedorJson.getJSONArray("lojas").length(); i++){
			JSONObject lojaJson = fornecedorJson.getJSONArray("lojas").getJSONObject(i);
			mensagem.append(
					"<div style=\"color: #2A186E;\">"
					+ "<h3 style=\"font-size : 18px;\">Para a Loja " + lojaJson.getInt("nLoja") + "</h3>"
					+ "<ul style=\"padding-left : 5%;\">"
					);

			for(int j = 0; j < lojaJson.getJSONArray("itens").length(); j++){
				JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
				mensagem.append(
						"<li style=\"margin-bottom: 1%;\">"
						+ "<b><span style=\"padding-right : 1%; font-size : 12px;\">" + itemJson.getString("codigoBarra") + "</span>-"
						+ "<span style=\"padding-right : 1%; padding-left : 1%; font-size : 12px;\">" + itemJson.getString("descricao") + "</span>-"
						+ "<span style=\"padding-right : 1%; padding-left : 1%; font-size : 12px;\">Qtd Emb. : " + itemJson.getDouble("qtdEmb") + "</span>-"
						+ "<span style=\"padding-right : 1%; padding-left : 1%; font-size : 12px;\">Quantidade Desejada : " + itemJson.getDouble("qtd") + "</span>-"
						+ "<span style=\"padding-right : 1%; padding-left : 1%; font-size : 12px;\">Preço Unitário : R$ " + itemJson.getDouble("oferta") + "</b>"
						+ "</li>"
						);
			}
			mensagem.append("</ul></div><br/>");
		}

		mensagem.append("<hr><br/>");

		// Second pass over the same 'lojas' array: one table of registration data per store.
		// getString throws JSONException on a missing key and stops the whole message, while
		// complemento, email and fax use optString and print an empty string when absent.
		for(int i = 0; i < fornecedorJson.getJSONArray("lojas").length(); i++){
			JSONObject lojaJson = fornecedorJson.getJSONArray("lojas").getJSONObject(i);
			mensagem.append(
					"<table border=\"1\">"
					+ "<tr style=\"background-color: #D9ECF4; color: #F35052;\"><th colspan=\"14\">DADOS DA LOJA " + lojaJson.getInt("nLoja") + "</th></tr>"
					+ "<tr style=\"background-color: #D9ECF4; color: #6D557D;\"><th>CNPJ</th><th>Nome</th><th>Município</th><th>Cod. Município</th>"
					+ "<th>UF</th><th>Logradouro</th><th>Número</th><th>Complemento</th><th>Bairro</th><th>CEP</th><th>E-mail</th><th>Fone</th><th>Fax</th></tr>"
					+ "<tr><td>" + lojaJson.getString("cnpj") + "</td><td>" + lojaJson.getString("nome") + "</td><td>" + lojaJson.getString("municipio") + "</td><td>" + 
					lojaJson.getString("codMunicipio") + "</td>"
					+ "<td>" + lojaJson.getString("uf") + "</td><td>" + lojaJson.getString("logradouro") + "</td><td>" + lojaJson.getString("numero") + "</td><td>" + 
					lojaJson.optString("complemento") + "</td><td>" + lojaJson.getString("bairro") + "</td>"
					+ "<td>" + lojaJson.getString("cep") + "</td><td>" + lojaJson.optString("email") + "</td><td>" + lojaJson.getString("foneContato") + "</td><td>" + 
					lojaJson.optString("fax") + "</td></tr>"
					+ "</table><br/>"
					);
		}
		mensagem.append("<h1 align=\"center\" style=\"color : #4F539C;\">Portal - Compras</h1>"
				+ "</body>"
				+ "</html>");
		return mensagem.toString();
	}

}
