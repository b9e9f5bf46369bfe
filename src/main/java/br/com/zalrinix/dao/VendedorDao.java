/*
 * Reads sellers from the operator's "compras" database. Each method opens its own connection and
 * closes it in a finally block, which prints a message to standard error instead of throwing if
 * close fails. listarTodosEmMap groups every seller under its codFornecedor. The other two methods
 * return a single seller or one supplier's sellers.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.Vendedor;

public class VendedorDao {

	/**
	 * Returns the seller with this nReg, or null when none exists. The statement and result set
	 * are closed only on the normal path; the connection is closed on every path.
	 */
	public Vendedor buscarPorId(Integer nReg, Operador operador) throws SQLException{
	
		Connection conMysqlOperador=null;
		
		try {
		
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador,"compras");
			String sqlMysql ="select * from vendedor where nreg = ?;";
			PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
			stmtMysql.setInt(1,nReg);
			ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
			
			Vendedor vendedor = null;
			
			while (rsMysql.next()) {
				vendedor = new Vendedor();
				vendedor.setnReg(rsMysql.getInt("nReg"));
				vendedor.setNome(rsMysql.getString("nome"));
				vendedor.setCodFornecedor(rsMysql.getLong("codFornecedor"));
				vendedor.setEmail(rsMysql.getString("email"));
				vendedor.setAtivado(rsMysql.getBoolean("ativado")); 	
			}	
			rsMysql.close();
			stmtMysql.close();
			
			return vendedor;
			
		}
		finally {
			// If obtaining the connection threw, the variable is still null, so close raises
			// NullPointerException. The catch swallows it, and the original exception still
			// propagates.
			try {
				conMysqlOperador.close();
			}
			catch(Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do servidor em "+this.getClass());
			}
		}
	}
	
	/**
	 * Returns all sellers of one supplier in query order, as an empty list when the supplier has
	 * none.
	 */
	public List<Vendedor> listarPorFornecedor(Long codFornecedor, Operador operador) throws SQLException{
		
		Connection conMysqlOperador=null;
		
		try {
		
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador,"compras");
			String sqlMysql ="select * from vendedor where codfornecedor = ?;";
			PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
			stmtMysql.setLong(1, codFornecedor);
			ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
			
			List<Vendedor> vendedores = new ArrayList<Vendedor>();
			
			while (rsMysql.next()) {
				
				Vendedor vendedor = new Vendedor();
				vendedor.setnReg(rsMysql.getInt("nReg"));
				vendedor.setCodFornecedor(rsMysql.getLong("codFornecedor"));
				vendedor.setNome(rsMysql.getString("nome"));
				vendedor.setEmail(rsMysql.getString("email"));
				vendedor.setAtivado(rsMysql.getBoolean("ativado"));
				vendedores.add(vendedor);
				
			}
			
			rsMysql.close();
			stmtMysql.close();
			
			return vendedores;
			
		}
		
		finally {
			try {
				conMysqlOperador.close();
			}
			catch(Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do operador em "+this.getClass());
			}
		}
		
	}
	
	/**
	 * Groups every seller by supplier code. For example, rows (1, A), (1, B), (2, C) become {1=[A,
	 * B], 2=[C]}. A SQL NULL codFornecedor reads as 0 through getLong, so those sellers fall under
	 * key 0.
	 */
	public Map<Long, List<Vendedor>> listarTodosEmMap(Operador operador) throws SQLException{
		
		Connection conMysqlOperador=null;
		
		try {
		
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador,"compras");
			String sqlMysql ="select * from vendedor;";
			PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
			ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
			
			Map<Long, List<Vendedor>> vendedores = new HashMap<Long,List<Vendedor>>();
			
			while (rsMysql.next()) {
				
				Vendedor vendedor = new Vendedor();
				vendedor.setnReg(rsMysql.getInt("nReg"));
				vendedor.setCodFornecedor(rsMysql.getLong("codFornecedor"));
				vendedor.setNome(rsMysql.getString("nome"));
				vendedor.setEmail(rsMysql.getString("email"));
				vendedor.setAtivado(rsMysql.getBoolean("ativado"));
				
				// The first seller seen for a supplier creates that supplier's list, and later
				// sellers are appended to it. Within each list the order follows the rows
				// returned, since the query has no ORDER BY.
				if(vendedores.get(vendedor.getCodFornecedor())==null) {
					vendedores.put(vendedor.getCodFornecedor(), new ArrayList<Vendedor>());
					vendedores.get(vendedor.getCodFornecedor()).add(vendedor);
				}
				else {
					vendedores.get(vendedor.getCodFornecedor()).add(vendedor);
				}
				
			}
			
			rsMysql.close();
			stmtMysql.close();
			
			return vendedores;
			
		}
		
		finally {
			try {
				conMysqlOperador.close();
			}
			catch(Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do operador em "+this.getClass());
			}
		}
		
	}
	
}
