/*
 * Finds the most recent line for a barcode among a store's orders with status 0. It opens its own
 * connection to the compras database for the given operator and closes it before returning.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.ItemPedidoLoja;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;

public class ItemPedidoLojaDao {
	
	public ItemPedidoLoja buscaUltimoPedidoItem(Operador operador, String codigoBarra, int nLoja) throws SQLException{
		ItemPedidoLoja item = null;
		// Sorting by nItemPedidoLoja descending with limit 1 keeps only the highest-numbered
		// matching line. The loop below therefore runs at most once, and item stays null when
		// nothing matches.
		String sqlMysql = "SELECT itempedidoloja.* FROM pedidoloja, itempedidoloja where pedidoloja.status = 0 and pedidoloja.loja = ? and pedidoloja.nPedidoLoja = itempedidoloja.nPedidoLoja and itempedidoloja.codigobarra = ? order by itempedidoloja.nItemPedidoLoja desc limit 1;";
		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setString(2, codigoBarra);
		
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		
		while (rsMysql.next()){
			item = new ItemPedidoLoja();
			item.setnItemPedidoLoja(rsMysql.getLong("nItemPedidoLoja"));
			item.setnPedidoLoja(rsMysql.getLong("nPedidoLoja"));
			item.setCodigoBarra(rsMysql.getString("codigobarra"));
			item.setQtd(rsMysql.getDouble("qtd"));
			item.setnLoja(rsMysql.getInt("nloja"));
		}
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		return item;
	}

}
