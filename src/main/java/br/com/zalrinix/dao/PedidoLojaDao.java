/*
 * Reads store orders and their items through a caller-supplied connection, closing its own
 * statements and result sets but not the connection. The three queries link through nPedidoLoja:
 * open orders are listed, then each order's barcodes, and then the quantity for one barcode in one
 * order.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.modelo.Item;
import br.com.zalrinix.modelo.PedidoLoja;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PedidoLojaDao {
	
	/**
	 * Returns only pedidoloja rows with status 0, as an empty list when there are none.
	 */
	public List<PedidoLoja> buscaPedidosLojaAberto(Connection conMysql) throws SQLException{
		
		String sqlMysql ="select * from pedidoloja where status = 0;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		List<PedidoLoja> lista = new ArrayList<PedidoLoja>();
		
		while(rsMysql.next()) {
			
			PedidoLoja pedidoLoja = new PedidoLoja();
			pedidoLoja.setnPedidoLoja(rsMysql.getLong("nPedidoLoja"));
			pedidoLoja.setData(rsMysql.getDate("data"));
			pedidoLoja.setHora(rsMysql.getString("hora"));
			pedidoLoja.setLoja(rsMysql.getInt("loja"));
			pedidoLoja.setUsuario(rsMysql.getString("usuario"));
			
			lista.add(pedidoLoja);
		}
		rsMysql.close();
		stmtMysql.close();
		
		return lista;
	}
	
	/**
	 * Maps only CodigoBarra, so every other Item field keeps its default. The quantity is read
	 * separately through buscaQtdDesejadaDoItemDoPedidoLoja.
	 */
	public List<Item> buscaItensDoPedidoLoja(Long nPedidoLoja, Connection conMysql) throws SQLException {
		
		String sqlMysql ="select * from itempedidoloja where nPedidoLoja=?;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1,  nPedidoLoja);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		List<Item> lista = new ArrayList<Item>();
		
		while (rsMysql.next()) {
			
			Item item = new Item();
			item.setCodigoBarra(rsMysql.getString("CodigoBarra"));
			
			lista.add(item);
			
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return lista;	
	}

	/**
	 * Returns 0 when no row matches, so a missing item and a stored quantity of zero look the
	 * same. If several rows match, the last one read wins.
	 */
	public double buscaQtdDesejadaDoItemDoPedidoLoja(Long nPedidoLoja, String codigoBarra, Connection conMysql) throws SQLException {
		
		double retorno = 0d;
		
		String sqlMysql = "select qtd from itempedidoloja where nPedidoloja = ? and codigoBarra = ?";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nPedidoLoja);
		stmtMysql.setString(2, codigoBarra);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		while (rsMysql.next()) {
			retorno = rsMysql.getDouble("qtd");
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return retorno;
		
	}
	
}
