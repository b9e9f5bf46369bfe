/*
 * Business rules for a quotation, scoped to one operator. Seller and supplier data come from the
 * operator's compras database; supplier-in-order and notification rows live in the server
 * database, filtered by the operator's codInterno. Each method opens the connections it needs and
 * closes both in finally through fechaConexao, which tolerates a connection that was never opened.
 */
package rn;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.FornecedorDao;
import br.com.zalrinix.modelo.Fornecedor;
import br.com.zalrinix.modelo.FornecedorDoPedido;
import br.com.zalrinix.modelo.NotificacaoFornecedor;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;
import br.com.zalrinix.servlets.operador.sEnviarPedidoPersonalizado;

import com.mysql.jdbc.Connection;

import dao.FornecedorDoPedidoDAOJDBC;
import dao.NotificacaoFornecedorDAOJDBC;
import dao.VendedorDAOJDBC;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import models.Vendedor;

public class CotacaoRN {

	private Operador operador;

	public CotacaoRN(Operador operador) {
		this.operador = operador;
	}

	/**
	 * Reads seller and supplier from the operator database and creates credentials. It then writes
	 * a FornecedorDoPedido and an ENVIAR_PEDIDO notification in one server transaction, which
	 * NotificadorEmail later turns into the invitation e-mail.
	 */
	public void adicionaVendedorNaCotacao(Integer nRegVendedor, Long nPedido) {

		Connection conMysqlOperador = null;
		Connection conMysqlServidor = null;

		try {

			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");
			Vendedor vendedor = new VendedorDAOJDBC(conMysqlOperador).buscaPorNReg(nRegVendedor);
			Fornecedor fornecedor = new FornecedorDao().buscaFornecedor(this.operador, vendedor.getCodFornecedor());
			// Index 0 is the login and index 1 the password.
			String[] loginSenha = sEnviarPedidoPersonalizado.geraLoginESenha(fornecedor);

			FornecedorDoPedido fornecedorDoPedido = new FornecedorDoPedido();
			fornecedorDoPedido.setCodFornecedor(fornecedor.getCodFornec());
			fornecedorDoPedido.setnRegVendedor(nRegVendedor);
			fornecedorDoPedido.setNome(fornecedor.getNome());
			fornecedorDoPedido.setCodPedido(nPedido);
			fornecedorDoPedido.setCodOperadorDoPedido(this.operador.getCodInterno());
			fornecedorDoPedido.setLoginAcesso(loginSenha[0]);
			fornecedorDoPedido.setSenhaAcesso(loginSenha[1]);

			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			// With autocommit off, both inserts become visible together at the commit below.
			conMysqlServidor.setAutoCommit(false);

			NotificacaoFornecedor notificacaoFornecedor = new NotificacaoFornecedor();
			// inserir returns the new row's nReg, which links the notification to it.
			notificacaoFornecedor.setnRegFornecedorDoPedido(new FornecedorDoPedidoDAOJDBC(conMysqlServidor).inserir(fornecedorDoPedido));
			notificacaoFornecedor.setTipoNotificacao(TIPO_NOTIFICACAO.ENVIAR_PEDIDO);
			new NotificacaoFornecedorDAOJDBC(conMysqlServidor).adiciona(notificacaoFornecedor);

			conMysqlServidor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure becomes a RuntimeException with no message or cause; details appear only
			// in the printed stack trace.
			throw new RuntimeException();
		} finally {
			fechaConexao(conMysqlOperador);
			fechaConexao(conMysqlServidor);
		}

	}

	public List<Vendedor> listaVendedoresNaoParticipantes(Long nPedido) {

		Connection conMysqlOperador = null;
		Connection conMysqlServidor = null;

		try {

			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			Map<Integer, FornecedorDoPedido> participantes = new FornecedorDoPedidoDAOJDBC(conMysqlServidor)
					.mapeiaPorCotacaoComNregVendedor(this.operador.getCodInterno(), nPedido);

			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");
			List<Vendedor> vendedores = new VendedorDAOJDBC(conMysqlOperador).listaAtivos();
			// Needs listaAtivos to return a mutable list. Example: active sellers 1, 2 and 3 with
			// participant 1 already in the quote returns 2 and 3.
			vendedores.removeIf(vendedor -> participantes.containsKey(vendedor.getnReg()));

			return vendedores;

		} finally {
			fechaConexao(conMysqlOperador);
			fechaConexao(conMysqlServidor);
		}

	}

	public Map<Vendedor, Boolean> listaVendedoresNaCotacao(Long nPedido) {

		Connection conMysqlOperador = null;
		Connection conMysqlServidor = null;

		try {

			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			List<FornecedorDoPedido> fornecedoresDoPedido = new FornecedorDoPedidoDAOJDBC(conMysqlServidor)
					.listaPorCotacao(this.operador.getCodInterno(), nPedido);

			Map<Vendedor, Boolean> vendedores = new LinkedHashMap<>();
			// Returns before the operator connection is opened, so the finally block sees
			// conMysqlOperador as null.
			if (fornecedoresDoPedido.isEmpty())
				return vendedores;

			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");
			// One lookup for all sellers in the quote. An nReg missing from the result makes the
			// key below null, which LinkedHashMap accepts.
			Map<Integer, Vendedor> vendedoresPorNReg = new VendedorDAOJDBC(conMysqlOperador)
					.mapeiaPorNRegs(fornecedoresDoPedido.stream().mapToInt(FornecedorDoPedido::getnRegVendedor).toArray());

			// cotou: o vendedor ja fez suas ofertas (podeOfertar = 1)
			for (FornecedorDoPedido fornecedorDoPedido : fornecedoresDoPedido)
				vendedores.put(vendedoresPorNReg.get(fornecedorDoPedido.getnRegVendedor()), fornecedorDoPedido.getPodeOfertar() == 1);

			return vendedores;

		} finally {
			fechaConexao(conMysqlOperador);
			fechaConexao(conMysqlServidor);
		}

	}

	/**
	 * Swallows any close failure, including the NullPointerException from a connection that was
	 * never opened, and only prints a message.
	 */
	private void fechaConexao(Connection connection) {
		try {
			connection.close();
		} catch (Exception e) {
			System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
		}
	}

}
