/*
 * Writes and reads supplier notification records in the notificacao_fornecedor table. Marking a
 * record as sent opens and closes its own server connection and turns SQL errors into unchecked
 * exceptions. Inserting and listing run on a connection the caller passes in and leave it open.
 * Listing joins each record to tipo_notificacao so the stored type number can be turned back into
 * the enum through its description text, and it parses the send time from text.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.NotificacaoFornecedor;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NotificacaoFornecedorDao {

	/**
	 * Sets notificado and stamps data_envio with the database clock for the record whose nreg
	 * matches. A nreg with no matching row updates nothing and raises no error.
	 */
	public void atualizarParaNotificado(
			NotificacaoFornecedor notificacaoFornecedor) {
		Connection conMysql = null;
		try {
			conMysql = new ConnectionFactory().getConnectionMysqlServidor();

			String sqlMysql = "UPDATE notificacao_fornecedor set notificado = true, data_envio = now() WHERE nreg = ?;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysql
					.prepareStatement(sqlMysql);
			stmtMysql.setLong(1, notificacaoFornecedor.getnReg());
			stmtMysql.execute();
			stmtMysql.close();

		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println("Erro no SQLException em " + getClass());
			// Wrapping in RuntimeException means callers need no throws clause, but the failure
			// still propagates after the stack trace and message are printed.
			throw new RuntimeException(e);
		} finally {
			// If opening the connection failed, conMysql is still null here and close throws
			// NullPointerException. This catch absorbs that along with real close errors, so only
			// the original exception leaves the method.
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err
						.println("erro no fechamento da conex\u00e3o com banco de dados dos servidor em "
								+ getClass());
			}
		}
	}

	/**
	 * Stores the type as its number from getNumber, not as the enum name. data_envio is not
	 * written here; only atualizarParaNotificado sets it.
	 */
	public void adicionar(Connection conMysqlServidor,
			NotificacaoFornecedor notificacaoFornecedor) throws SQLException {
		String sqlMysql = "INSERT INTO notificacao_fornecedor (nreg_fornecedordopedido, nreg_tipo_notificacao, notificado) VALUES (?, ?, ?);";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlServidor
				.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, notificacaoFornecedor.getnRegFornecedorDoPedido());
		stmtMysql.setInt(2, notificacaoFornecedor.getTipoNotificacao()
				.getNumber());
		stmtMysql.setBoolean(3, notificacaoFornecedor.isNotificado());
		stmtMysql.execute();
		stmtMysql.close();

	}

	/**
	 * Returns every record, sent or not. The type comes back as its description text, which
	 * TIPO_NOTIFICACAO.valueOf must find as an exact constant name or it throws
	 * IllegalArgumentException. A record with no matching type row gets null from the left join,
	 * and valueOf(null) throws NullPointerException.
	 */
	public List<NotificacaoFornecedor> listar(Connection conMysqlServidor)
			throws SQLException, ParseException {

		String sqlMysql = "SELECT "
				+ "n.nreg as nreg, "
				+ "n.nreg_fornecedordopedido as nreg_fornecedordopedido, "
				+ "n.notificado as notificado, "
				+ "n.data_envio as data_envio ," + "t.descricao_tipo_notificacao as tipo_notificacao "
				+ "FROM "
				+ "notificacao_fornecedor n " + "left join tipo_notificacao t "
				+ "on n.nreg_tipo_notificacao = t.nreg;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlServidor
				.prepareStatement(sqlMysql);

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<NotificacaoFornecedor> lista = new ArrayList<NotificacaoFornecedor>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (rsMysql.next()) {
			NotificacaoFornecedor notificacaoFornecedor = new NotificacaoFornecedor();
			notificacaoFornecedor.setnReg(rsMysql.getInt("nreg"));
			notificacaoFornecedor.setnRegFornecedorDoPedido(rsMysql
					.getLong("nreg_fornecedordopedido"));
			notificacaoFornecedor.setNotificado(rsMysql
					.getBoolean("notificado"));
			notificacaoFornecedor.setTipoNotificacao(TIPO_NOTIFICACAO
					.valueOf(rsMysql.getString("tipo_notificacao")));
			// data_envio is read as text and parsed with the yyyy-MM-dd HH:mm:ss pattern. A null
			// column stays a null date, and text that does not fit the pattern throws
			// ParseException out of the method.
			notificacaoFornecedor
					.setDataEnvio(rsMysql.getString("data_envio")==null?null:sdf.parse(rsMysql.getString("data_envio")));
			lista.add(notificacaoFornecedor);
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;
	}

	/**
	 * Same query and mapping as the unfiltered listar, restricted by the notificado flag. Passing
	 * false lists records whose flag is still false, which includes every record added with
	 * isNotificado false and not yet passed to atualizarParaNotificado.
	 */
	public List<NotificacaoFornecedor> listar(Connection conMysqlServidor,
			boolean notificado) throws SQLException, ParseException {

		String sqlMysql = "SELECT "
				+ "n.nreg as nreg, "
				+ "n.nreg_fornecedordopedido as nreg_fornecedordopedido, "
				+ "n.notificado as notificado, "
				+ "n.data_envio as data_envio ," + "t.descricao_tipo_notificacao as tipo_notificacao "
				+ "FROM "
				+ "notificacao_fornecedor n " + "left join tipo_notificacao t "
				+ "on n.nreg_tipo_notificacao = t.nreg\twhere n.notificado = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlServidor
				.prepareStatement(sqlMysql);
		stmtMysql.setBoolean(1, notificado);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<NotificacaoFornecedor> lista = new ArrayList<NotificacaoFornecedor>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (rsMysql.next()) {
			NotificacaoFornecedor notificacaoFornecedor = new NotificacaoFornecedor();
			notificacaoFornecedor.setnReg(rsMysql.getInt("nreg"));
			notificacaoFornecedor.setnRegFornecedorDoPedido(rsMysql
					.getLong("nreg_fornecedordopedido"));
			notificacaoFornecedor.setNotificado(rsMysql
					.getBoolean("notificado"));
			notificacaoFornecedor.setTipoNotificacao(TIPO_NOTIFICACAO
					.valueOf(rsMysql.getString("tipo_notificacao")));
			notificacaoFornecedor
					.setDataEnvio(rsMysql.getString("data_envio")==null?null:sdf.parse(rsMysql.getString("data_envio")));
			lista.add(notificacaoFornecedor);
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;
	}

}
