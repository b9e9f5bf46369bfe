/*
 * Reads and updates rows of the pedido table through a connection the caller supplies. Each method
 * closes its own statement and result set but leaves the connection open for the caller to reuse
 * and close. Every query maps rows into Pedido objects the same way, except that buscarPedidos and
 * the buscaPedidosEntre overload without status never read dataEnvio, which then keeps the Pedido
 * default. The date-range and latest-N queries return orders newest first by npedido.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PedidoDao {
	
	/**
	 * Returns the highest-numbered order whose status is not 3, or null when there is none.
	 * Because of limit 1, the loop body runs at most once.
	 */
	public Pedido buscarUltimoPedido(Connection conMysqlOperador) throws SQLException {
		
		String sqlMysql = "select * from pedido where status <> 3 order by nPedido desc limit 1;";
		
		PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		Pedido pedido = null;
		
		while (rsMysql.next()) {
			
			pedido = new Pedido();
			pedido.setnPedido(rsMysql.getLong("npedido"));
			pedido.setData(rsMysql.getDate("data"));
			pedido.setHora(rsMysql.getString("hora"));
			pedido.setStatus(rsMysql.getInt("status"));
			pedido.setDataFechamento(rsMysql.getDate("dataFechamento"));
			pedido.setDataEnvio(rsMysql.getDate("dataEnvio"));
			
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return pedido;
	}
	
	/**
	 * Returns every order with the given status in whatever order the database yields, since there
	 * is no ORDER BY. The list is empty, not null, when nothing matches.
	 */
	public List<Pedido> buscarPedidos(Connection conMysqlOperador, int status) throws SQLException{
		
		String sqlMysql = "select * from pedido where status = ?;";
		
		PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, status);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		List<Pedido> pedidos = new ArrayList<Pedido>();
		
		while(rsMysql.next()) {
			
			Pedido pedido = new Pedido();
			pedido.setnPedido(rsMysql.getLong("npedido"));
			pedido.setData(rsMysql.getDate("data"));
			pedido.setHora(rsMysql.getString("hora"));
			pedido.setStatus(rsMysql.getInt("status"));
			pedido.setDataFechamento(rsMysql.getDate("dataFechamento"));
			
			pedidos.add(pedido);
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return pedidos;
	}

	/**
	 * Sets status to 0 and data to the database server's now(). Hora comes from the JVM clock, so
	 * the two values come from different clocks. An npedido that matches no row updates nothing
	 * and raises no error.
	 */
	public void abrirPedido(Long nPedido, Connection conMysqlOperador) throws SQLException {
		
		String sqlMysql = 
				"update pedido set status = 0, data = now(), hora = ? where npedido = ?;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
		
		// At 14:05:09.123 local time this pattern yields the text "14:05:09.123". A new formatter
		// is created for each call, so no instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		
		Date data = new Date(System.currentTimeMillis());
		stmtMysql.setString(1,sdf.format(data));
		stmtMysql.setLong(2, nPedido);
		stmtMysql.execute();
		
		stmtMysql.close();
		
	}
	
	/**
	 * Returns the single order with this number, or null when it does not exist.
	 */
	public Pedido buscaPedido(Long nPedido, Connection conMysqlOperador) throws SQLException {
		
		String sqlMysql = "select * from pedido where nPedido = ?;";
		PreparedStatement stmtMysql = 
				(PreparedStatement)conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nPedido);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		Pedido pedido = null;
		
		while(rsMysql.next()) {
			
			pedido = new Pedido();
			pedido.setnPedido(rsMysql.getLong("npedido"));
			pedido.setData(rsMysql.getDate("data"));
			pedido.setHora(rsMysql.getString("hora"));
			pedido.setStatus(rsMysql.getInt("status"));
			pedido.setDataFechamento(rsMysql.getDate("dataFechamento"));
			pedido.setDataEnvio(rsMysql.getDate("dataEnvio"));
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return pedido;
	}

	/**
	 * BETWEEN includes both bounds, and data1 must not be after data2 or the result is empty. A
	 * null date throws NullPointerException at getTime before the query runs.
	 */
	public List<Pedido> buscaPedidosEntre(Operador operador, Date data1, Date data2, int status, Connection conMysql) throws SQLException {
		
		String sqlMysql ="select * from pedido where status = ? and data between ? and ? order by npedido desc;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		
		stmtMysql.setInt(1, status);
		// The java.util.Date values are wrapped as java.sql.Date because the driver's setDate
		// takes that type.
		stmtMysql.setDate(2, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(3, new java.sql.Date(data2.getTime()));
		
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		List<Pedido> lista = new ArrayList<Pedido>();
		
		while (rsMysql.next()) {
			
			Pedido pedido = new Pedido();
			pedido.setnPedido(rsMysql.getLong("npedido"));
			pedido.setData(rsMysql.getDate("data"));
			pedido.setHora(rsMysql.getString("hora"));
			pedido.setStatus(rsMysql.getInt("status"));
			pedido.setDataFechamento(rsMysql.getDate("dataFechamento"));
			pedido.setDataEnvio(rsMysql.getDate("dataEnvio"));
			
			lista.add(pedido);
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return lista;
	}
	
	/**
	 * Works like the overload above but ignores status, so orders of every status in the range are
	 * returned.
	 */
	public List<Pedido> buscaPedidosEntre(Operador operador, Date data1, Date data2, Connection conMysql) throws SQLException {
		
		String sqlMysql ="select * from pedido where data between ? and ? order by npedido desc;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		
		stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
		
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		List<Pedido> lista = new ArrayList<Pedido>();
		
		while (rsMysql.next()) {
			
			Pedido pedido = new Pedido();
			pedido.setnPedido(rsMysql.getLong("npedido"));
			pedido.setData(rsMysql.getDate("data"));
			pedido.setHora(rsMysql.getString("hora"));
			pedido.setStatus(rsMysql.getInt("status"));
			pedido.setDataFechamento(rsMysql.getDate("dataFechamento"));
			
			lista.add(pedido);
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return lista;
	}
	
	/**
	 * Returns at most limit orders with the given status, newest first. Limit is bound as a
	 * statement parameter, not joined into the SQL text.
	 */
	public List<Pedido> buscaUltimosPedidos(Operador operador, int status, int limit, Connection conMysql) throws SQLException {
		
		String sqlMysql ="SELECT * FROM pedido where status = ? order by npedido desc limit ?;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		
		stmtMysql.setInt(1, status);
		stmtMysql.setInt(2, limit);
		
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		List<Pedido> lista = new ArrayList<Pedido>();
		
		while (rsMysql.next()) {
			
			Pedido pedido = new Pedido();
			pedido.setnPedido(rsMysql.getLong("npedido"));
			pedido.setData(rsMysql.getDate("data"));
			pedido.setHora(rsMysql.getString("hora"));
			pedido.setStatus(rsMysql.getInt("status"));
			pedido.setDataFechamento(rsMysql.getDate("dataFechamento"));
			pedido.setDataEnvio(rsMysql.getDate("dataEnvio"));
			
			lista.add(pedido);
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return lista;
	}


}
