/*
 * Holds JDBC helpers for suppliers attached to orders. One helper registers a supplier for an
 * order on the server database and returns the generated key. The other two set the release flag
 * on all supplier rows of an order and close an order with a status and closing date. Each helper
 * reads the order number from a JSON object under nPedido. The main method prints start and end
 * messages and tries to close its two connection variables in its finally block.
 */
package br.test;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.Date;
import java.sql.SQLException;

import org.json.JSONObject;

public class InserirFornecedorItens {

	public static void main(String[] args) {

		Connection conMysqlServidor = null;
		Connection conMysql = null;

		try {
			System.out.println("Iniciando!");

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			// Each close has its own try, so a failure closing one connection does not skip
			// closing the other.
			try {
				conMysqlServidor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("Finalizando!");
		}
	}
	
	/**
	 * Sets indliberado to 1 on every fornecedordopedido row of the order at once. The caller owns
	 * the connection and it stays open. If nPedido is missing or not numeric, getLong throws
	 * JSONException before the update executes.
	 */
	private static void bloqueiaOfertasParaPedido(Connection conMysqlServidor, JSONObject pedidoJson) throws SQLException {
		String sqlMysql = "update fornecedordopedido set indliberado = 1 where codPedido = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlServidor.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, pedidoJson.getLong("nPedido"));
		stmtMysql.execute();
		stmtMysql.close();
	}
	
	/**
	 * setDate sends only the date part of the current time, so dataFechamento gets today's date in
	 * the JVM's default time zone.
	 */
	public static void fechaPedido(Connection conMysql, JSONObject pedidoJson) throws SQLException {
		String sqlMysql = "update pedido set status = 1, dataFechamento = ? where nPedido = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setDate(1, new Date(System.currentTimeMillis()));
		stmtMysql.setLong(2, pedidoJson.getLong("nPedido"));
		stmtMysql.execute();
		stmtMysql.close();
	}
	
	/**
	 * Opens its own server connection, inserts one supplier row with indliberado 0 and returns the
	 * key the database generated for it. Any failure is printed and rethrown as an unchecked
	 * RuntimeException, so callers need not handle SQLException.
	 */
	private static Long insereFornecedorNoServidor(Operador operador, JSONObject fornecedorJson) {
		
		Connection conMysql = null;
		
		try {
			
			conMysql = new ConnectionFactory().getConnectionMysqlServidor();
			
			// codOperadorDoPedido comes from the operator's internal code, and the other values
			// come from the JSON keys codFornecedor, nome, nPedido, login and senha.
			String sqlMysql = "insert into fornecedordopedido (codfornecedor, nomefornecedor, codPedido, codOperadorDoPedido, loginacesso, senhaacesso, indliberado) values (?, ?, ?, ?, ?, ?, 0);";
			PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql, PreparedStatement.RETURN_GENERATED_KEYS);
			stmtMysql.setLong(1, fornecedorJson.getLong("codFornecedor"));
			stmtMysql.setString(2, fornecedorJson.getString("nome"));
			stmtMysql.setLong(3, fornecedorJson.getLong("nPedido"));
			stmtMysql.setLong(4, operador.getCodInterno());
			stmtMysql.setString(5, fornecedorJson.getString("login"));
			stmtMysql.setString(6, fornecedorJson.getString("senha"));
			stmtMysql.execute();
			ResultSet generatedKey = (ResultSet)stmtMysql.getGeneratedKeys();
			Long key = null;
			
			// The loop keeps the last key seen; a single-row insert yields one key, and key stays
			// null if the driver returns none.
			while(generatedKey.next()) {
				key = generatedKey.getLong(1);
			}
			
			generatedKey.close();
			
			stmtMysql.close();
			return key;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			// The connection is closed on success and failure alike. A close error is only logged,
			// so it does not replace the returned key or the thrown exception.
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados dos servidor");
			}
		}
	}

}
