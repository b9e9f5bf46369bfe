/*
 * Re-sending notifications for one operator's quotations. Each method finds the FornecedorDoPedido
 * rows in the server database by the operator's codInterno and order number. It then passes their
 * nReg values and the requested type to atualizaParaNaoEnviada; nothing is sent from here. An
 * unknown seller or an empty quotation raises RNException instead.
 */
package rn;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.FornecedorDoPedido;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;

import com.mysql.jdbc.Connection;

import dao.FornecedorDoPedidoDAOJDBC;
import dao.NotificacaoFornecedorDAOJDBC;

import exceptions.RNException;

import java.util.List;

public class NotificacaoFornecedorRN {

	private Operador operador;

	public NotificacaoFornecedorRN(Operador operador) {
		this.operador = operador;
	}

	public void reenviaNotificacaoPedidoCotacao(Long nPedido, Integer nRegVendedor, TIPO_NOTIFICACAO tipoNotificacao)
			throws RNException {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlServidor();

			FornecedorDoPedido fornecedorDoPedido = new FornecedorDoPedidoDAOJDBC(connection)
					.buscaPorOperadorPedidoEVendedor(this.operador.getCodInterno(), nPedido, nRegVendedor);

			// No row for this operator, order and seller means the seller is not part of the
			// quotation.
			if (fornecedorDoPedido == null)
				throw new RNException("Vendedor inválido!");

			new NotificacaoFornecedorDAOJDBC(connection).atualizaParaNaoEnviada(fornecedorDoPedido.getnReg(), tipoNotificacao);

		} finally {
			fechaConexao(connection);
		}

	}

	public void reenviaNotificacoesPedidoCotacao(Long nPedido, TIPO_NOTIFICACAO tipoNotificacao) throws RNException {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlServidor();

			List<FornecedorDoPedido> fornecedoresDoPedido = new FornecedorDoPedidoDAOJDBC(connection)
					.listaPorCotacao(this.operador.getCodInterno(), nPedido);

			// No row for the order, under this operator, means the quotation does not exist for
			// it.
			if (fornecedoresDoPedido.isEmpty())
				throw new RNException("Cotação inválida!");

			// The whole quotation is handled in one call, with each nReg narrowed to int.
			new NotificacaoFornecedorDAOJDBC(connection).atualizaParaNaoEnviada(
					fornecedoresDoPedido.stream().mapToInt(fornecedor -> fornecedor.getnReg().intValue()).toArray(),
					tipoNotificacao);

		} finally {
			fechaConexao(connection);
		}

	}

	/**
	 * Also prints instead of failing when the connection is null because opening it threw.
	 */
	private void fechaConexao(Connection connection) {
		try {
			connection.close();
		} catch (Exception e) {
			System.err.println("Erro no fechamento da conexão com banco de dados do servidor em " + this.getClass());
		}
	}

}
