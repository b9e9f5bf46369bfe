/*
 * Loads operator records from the server MySQL database. The two buscarOperador overloads also
 * attach the store numbers found in that operator's own "central" database. Each full lookup maps
 * every column first and then calls buscanLojasOperador, which opens a second connection from the
 * ip, user, password and port fields just read. buscarDadosConexaoOperador reads only those four
 * connection fields and skips the store lookup. Every method opens and closes its own connections,
 * so no connection is shared between calls.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OperadorDao {

	/**
	 * Looks up an operator by internal number and returns null when no row matches. If more than
	 * one row matched, the loop would keep only the last one, and it would run the store-list
	 * query once for each row.
	 */
	public Operador buscarOperador(Long nInterno) throws SQLException {
		Connection conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
		Operador operador = null;
		
		String sqlMysqlServidor = "select * from operador where numinterno_operador = ?;";
		
		PreparedStatement stmtMysqlServidor = 
				(PreparedStatement)conMysqlServidor.prepareStatement(sqlMysqlServidor);
		stmtMysqlServidor.setLong(1, nInterno);
		
		ResultSet rsMysqlServidor = (ResultSet)stmtMysqlServidor.executeQuery();
		
		while(rsMysqlServidor.next()) {
			
			operador = new Operador();
			operador.setCodInterno(rsMysqlServidor.getLong("numinterno_operador"));
			operador.setCnpj(rsMysqlServidor.getString("cnpj_op"));
			operador.setSenha(rsMysqlServidor.getString("senha_op"));
			operador.setRazaoSocial(rsMysqlServidor.getString("razao_social"));
			operador.setEmail(rsMysqlServidor.getString("email"));
			operador.setDesativado(rsMysqlServidor.getInt("desativado"));
			operador.setIp(rsMysqlServidor.getString("ip"));
			operador.setUsuarioBancoMysql(rsMysqlServidor.getString("usuario_bancoMysql"));
			operador.setSenhaBancoMysql(rsMysqlServidor.getString("senha_bancoMysql"));
			operador.setPortaBancoMysql(rsMysqlServidor.getString("porta_bancoMysql"));
			// Must come after the ip, usuario, senha and porta setters, because
			// buscanLojasOperador passes this object to the connection factory. The second
			// connection is opened while the server connection is still open.
			operador.setnLojas(buscanLojasOperador(operador));
		}
		
		// Closes the result set, statement and connection in the reverse order they were opened;
		// nothing here runs if an earlier step throws.
		rsMysqlServidor.close();
		stmtMysqlServidor.close();
		conMysqlServidor.close();
		
		return operador;
	}

	/**
	 * Matches cnpj and senha exactly and also requires desativado to equal 1. It returns null when
	 * any of the three conditions fails.
	 */
	public Operador buscarOperador(String cnpj, String senha) throws SQLException {
		Connection conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
		Operador operador = null;
		
		String sqlMysqlServidor = "select * from operador where cnpj_op = ? and senha_op = ? and desativado = 1;";
		
		PreparedStatement stmtMysqlServidor = 
				(PreparedStatement)conMysqlServidor.prepareStatement(sqlMysqlServidor);
		stmtMysqlServidor.setString(1, cnpj);
		stmtMysqlServidor.setString(2, senha);
		
		ResultSet rsMysqlServidor = (ResultSet)stmtMysqlServidor.executeQuery();
		
		while(rsMysqlServidor.next()) {
			operador = new Operador();
			operador.setCodInterno(rsMysqlServidor.getLong("numinterno_operador"));
			operador.setCnpj(rsMysqlServidor.getString("cnpj_op"));
			operador.setSenha(rsMysqlServidor.getString("senha_op"));
			operador.setRazaoSocial(rsMysqlServidor.getString("razao_social"));
			operador.setEmail(rsMysqlServidor.getString("email"));
			operador.setDesativado(rsMysqlServidor.getInt("desativado"));
			operador.setIp(rsMysqlServidor.getString("ip"));
			operador.setUsuarioBancoMysql(rsMysqlServidor.getString("usuario_bancoMysql"));
			operador.setSenhaBancoMysql(rsMysqlServidor.getString("senha_bancoMysql"));
			operador.setPortaBancoMysql(rsMysqlServidor.getString("porta_bancoMysql"));
			operador.setnLojas(buscanLojasOperador(operador));
		}
		
		rsMysqlServidor.close();
		stmtMysqlServidor.close();
		conMysqlServidor.close();
		
		return operador;
	}

	/**
	 * Runs the same query as buscarOperador(Long) but fills only the four connection fields and
	 * needs one connection instead of two. All other Operador fields keep their defaults.
	 */
	public Operador buscarDadosConexaoOperador(Long codOperadorDoPedido) throws SQLException {
		Connection conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
		Operador operador = null;
		
		String sqlMysqlServidor = "select * from operador where numinterno_operador = ?;";
		
		PreparedStatement stmtMysqlServidor = 
				(PreparedStatement)conMysqlServidor.prepareStatement(sqlMysqlServidor);
		stmtMysqlServidor.setLong(1, codOperadorDoPedido);
		
		ResultSet rsMysqlServidor = (ResultSet)stmtMysqlServidor.executeQuery();
		
		while(rsMysqlServidor.next()) {
			operador = new Operador();
			operador.setIp(rsMysqlServidor.getString("ip"));
			operador.setUsuarioBancoMysql(rsMysqlServidor.getString("usuario_bancoMysql"));
			operador.setSenhaBancoMysql(rsMysqlServidor.getString("senha_bancoMysql"));
			operador.setPortaBancoMysql(rsMysqlServidor.getString("porta_bancoMysql"));
		}
		
		rsMysqlServidor.close();
		stmtMysqlServidor.close();
		conMysqlServidor.close();
		
		return operador;
	}
	
	/**
	 * Builds the store list from table metadata rather than from a table's data. It keeps one
	 * number for each table whose name starts with estoquen, using the operator's "central"
	 * connection.
	 */
	public List<Integer> buscanLojasOperador(Operador operador) throws SQLException{
		
		// SUBSTR from position 9 drops the 8-character prefix "estoquen", so "estoquen12" yields
		// "12". The cast to unsigned sorts numerically, so store 2 comes before store 10 instead
		// of after it as in a text sort.
		String sqlMysql ="select table_name as tabela, SUBSTR(table_name,9,CHAR_LENGTH(table_name)) as numeroloja, "
				+ "table_rows as registros from information_schema.tables "
				+ "where table_name like 'estoquen%' "
				+ "order by cast(SUBSTR(table_name,9,CHAR_LENGTH(table_name)) as unsigned);";
		
		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador,"central");
		
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
	
		List<Integer> lista = new ArrayList<Integer>();
		
		while(rsMysql.next()) {
			
			// Tables that report zero rows are left out, so a store only appears once its stock
			// table has data.
			if(rsMysql.getInt("registros")>0) {
			
				// The suffix must be all digits; otherwise Integer.valueOf throws
				// NumberFormatException, which leaves this method before the close calls run.
				lista.add(Integer.valueOf(rsMysql.getString("numeroloja")));
			
			}
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		
		return lista;
		
	}
	
	
	
}
