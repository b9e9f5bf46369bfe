/*
 * Builds an order's JSON view from the database. buscaItensPedido reads the order's item rows with
 * their description and barcode, setarLojasItensDoPedido groups those items by store under
 * pedidoJson.lojas, and setaFornecedoresDosItensDoPedido attaches each grouped item's suppliers
 * along with any quote already given. The supplier step walks the lojas array, so it sees only
 * items that were grouped first. Every query runs on the caller's connection, which is left open.
 */
package br.com.zalrinix.controle.operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControlePedido {

	/**
	 * Appends each item to every entry in pedidoJson.lojas with the same nLoja, or creates {nLoja,
	 * itens:[item]} when no entry matches; pedidoJson must already contain a lojas array. For
	 * example, items in stores 1, 2, 1 with an empty lojas produce two stores, store 1 holding two
	 * items.
	 */
	public void setarLojasItensDoPedido(JSONObject pedidoJson, JSONArray itensPedido) {
		JSONObject lojaJson;
		JSONObject itemPedidoJson;
		boolean controleLojas;
		for (int j = 0; j < itensPedido.length(); j++) {
			itemPedidoJson = itensPedido.getJSONObject(j);
			controleLojas = false;
			for (int k = 0; k < pedidoJson.getJSONArray("lojas").length(); k++) {
				lojaJson = pedidoJson.getJSONArray("lojas").getJSONObject(k);
				if (itemPedidoJson.getInt("nLoja") == lojaJson.getInt("nLoja")) {
					controleLojas = true;
					lojaJson.getJSONArray("itens").put(itemPedidoJson);
				}
			}
			if (!controleLojas) {
				lojaJson = new JSONObject();
				lojaJson.put("nLoja", itemPedidoJson.getInt("nLoja"));
				lojaJson.put("itens", new JSONArray());
				lojaJson.getJSONArray("itens").put(itemPedidoJson);
				pedidoJson.getJSONArray("lojas").put(lojaJson);
			}
		}
	}

	public JSONArray buscaItensPedido(Connection conMysql, JSONObject pedidoJson) throws SQLException {
		// The FROM clause names itempedido without a database, so the connection's default
		// database must be compras for the compras.itempedido column references to resolve.
		String sqlMysql = "select compras.itempedido.*, central.itens.descricao as descricao, central.itens.codigoBarra as codigoBarra from itempedido, central.itens where nPedido = ? and compras.itempedido.itens_nInterno = central.itens.nInterno;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, pedidoJson.getLong("nPedido"));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		JSONObject itemPedido;
		JSONArray itensPedido = new JSONArray();
		// Each row becomes {codItemPedido, codigoBarra, qtd, nLoja, descricao}; an order with no
		// rows gives an empty array.
		while (rsMysql.next()) {
			itemPedido = new JSONObject();
			itemPedido.put("codItemPedido", rsMysql.getLong("cod_itempedido"));
			itemPedido.put("codigoBarra", rsMysql.getString("codigoBarra"));
			itemPedido.put("qtd", rsMysql.getDouble("qtd"));
			itemPedido.put("nLoja", rsMysql.getInt("nloja"));
			itemPedido.put("descricao", rsMysql.getString("descricao"));
			itensPedido.put(itemPedido);
		}
		rsMysql.close();
		stmtMysql.close();
		return itensPedido;
	}

	/**
	 * One prepared statement is reused for every item, with the item key rebound each time. Any
	 * existing fornecedores array on an item is replaced.
	 */
	public void setaFornecedoresDosItensDoPedido(Connection conMysql, JSONObject pedidoJson) throws SQLException {
		String sqlMysql = "select compras.fornecedoritempedido.*, central.fornecedor.nome from fornecedoritempedido, central.fornecedor where itempedido_cod_itempedido = ? and compras.fornecedoritempedido.codfornecedor = central.fornecedor.codfornec;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		ResultSet rsMysql;
		JSONObject fornecedorJson;
		JSONObject lojaJson;
		JSONObject itemJson;
		for (int j = 0; j < pedidoJson.getJSONArray("lojas").length(); j++) {
			lojaJson = pedidoJson.getJSONArray("lojas").getJSONObject(j);
			for (int k = 0; k < lojaJson.getJSONArray("itens").length(); k++) {
				itemJson = lojaJson.getJSONArray("itens").getJSONObject(k);
				itemJson.put("fornecedores", new JSONArray());
				stmtMysql.setLong(1, itemJson.getLong("codItemPedido"));
				rsMysql = (ResultSet) stmtMysql.executeQuery();
				while (rsMysql.next()) {
					fornecedorJson = new JSONObject();
					fornecedorJson.put("codFornecedorItemPedido", rsMysql.getLong("cod_fornecedoritempedido"));
					fornecedorJson.put("codItemPedido", itemJson.getLong("codItemPedido"));
					fornecedorJson.put("codFornecedor", rsMysql.getLong("codfornecedor"));
					fornecedorJson.put("nomeFornecedor", rsMysql.getString("nome"));
					// cotacao starts empty. verificaSeJaCotou reads codItemPedido and
					// codFornecedor, which are already set, and may add oferta.
					fornecedorJson.put("cotacao", new JSONObject());
					// SE O USUÁRIO JÁ COTOU O ITEM COM TAL FORNECEDOR
					fornecedorJson.put("cotou", verificaSeJaCotou(conMysql, fornecedorJson,
							pedidoJson.getLong("nPedido")));
					itemJson.getJSONArray("fornecedores").put(fornecedorJson);
				}
				rsMysql.close();
			}
		}
		stmtMysql.close();
	}

	/**
	 * Reports whether itensfornecedor holds a row for this item and supplier, copying its oferta
	 * onto fornecedorJson; with several rows, the last oferta is kept. nPedido does not take part
	 * in the query.
	 */
	private boolean verificaSeJaCotou(Connection conMysql, JSONObject fornecedorJson, Long nPedido)
			throws SQLException {
		String sqlMysql = "select oferta from itensfornecedor where cod_itempedido = ? and codFornecedor = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, fornecedorJson.getLong("codItemPedido"));
		stmtMysql.setLong(2, fornecedorJson.getLong("codFornecedor"));
		boolean cotou = false;
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		while (rsMysql.next()) {
			cotou = true;
			fornecedorJson.put("oferta", rsMysql.getDouble("oferta"));
		}
		rsMysql.close();
		stmtMysql.close();
		return cotou;
	}

}
