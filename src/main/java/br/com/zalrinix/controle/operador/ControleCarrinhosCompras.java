/*
 * Keeps a shopping cart in step with the compras.itempedido table and with the JSON exchanged by
 * the pages. Three methods write rows through a connection the caller supplies and closes. The
 * rest read or change a cart JSON shaped as {lojas:[{nLoja, itens:[{codigoBarra, nInterno,
 * qtd}]}]}, matching items by store number plus barcode ignoring case, or by nInterno. The
 * verifica methods copy cart quantities into a separate item list, so that list must already hold,
 * in every item, a lojas array whose entries each have a controleCarrinho object.
 */
package br.com.zalrinix.controle.operador;

import br.com.zalrinix.dao.FornecedorDao;
import br.com.zalrinix.modelo.Fornecedor;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControleCarrinhosCompras {
	
	/**
	 * Inserts one order item from the itemJson keys nPedido, nInterno, qtd and nLoja. It then
	 * writes the generated key into that same object as codItemPedido and returns it. A missing
	 * key or any SQL failure is printed and rethrown as a RuntimeException.
	 */
	public JSONObject adicionarItemPedido(JSONObject itemJson, Connection conMysqlOperador) {
		JSONObject retorno = null;
		try {
			String sqlMysql = "insert into compras.itempedido (npedido, itens_ninterno, qtd, nloja) values (?, ?, ?, ?);";
			PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql,
					Statement.RETURN_GENERATED_KEYS);
			stmtMysql.setInt(1, itemJson.getInt("nPedido"));
			stmtMysql.setInt(2, itemJson.getInt("nInterno"));
			stmtMysql.setDouble(3, itemJson.getDouble("qtd"));
			stmtMysql.setInt(4, itemJson.getInt("nLoja"));

			stmtMysql.execute();

			ResultSet rsKey = (ResultSet) stmtMysql.getGeneratedKeys();
			// A single-row insert yields one generated key; if several came back, the last would
			// be kept.
			while (rsKey.next()) {
				itemJson.put("codItemPedido", rsKey.getInt(1));
			}
			retorno = itemJson;
			rsKey.close();
			stmtMysql.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return retorno;
	}

	// FORNECEDORES DO ITEM, PARA SEREM SELECIONADOS NO CARRINHO
	public JSONArray buscaFornecedoresDoItem(Operador operador, String codigoBarra) throws SQLException {
		// Maps each Fornecedor returned for this barcode to {codFornecedor, nome}, keeping their
		// order; no suppliers gives an empty array.
		JSONArray fornecedoresJson = new JSONArray();
		for (Fornecedor fornecedor : new FornecedorDao().buscaFornecedoresDoItem(operador, codigoBarra)) {
			JSONObject fornecedorJson = new JSONObject();
			fornecedorJson.put("codFornecedor", fornecedor.getCodFornec());
			fornecedorJson.put("nome", fornecedor.getNome());
			fornecedoresJson.put(fornecedorJson);
		}
		return fornecedoresJson;
	}

	/**
	 * Deletes the row whose cod_itempedido equals codItemPedido, the key written by
	 * adicionarItemPedido; a key with no row changes nothing.
	 */
	public void removerItemPedido(JSONObject itemJson, Connection conMysqlOperador){
		try {
			String sqlMysql = "delete from compras.itempedido where cod_itempedido = ?;";
			PreparedStatement stmt = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
			stmt.setInt(1, itemJson.getInt("codItemPedido"));
			stmt.execute();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	public void atualizarQtdItemCarrinhoPersonalizado(JSONObject itemJson, Connection conMysqlOperador){
		try {
			// The table name is unqualified here, unlike in the insert and delete, so the
			// connection's default database must contain itempedido.
			String sqlMysql = "update itempedido set qtd = ? where cod_itempedido = ?;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
			stmtMysql.setDouble(1, itemJson.getDouble("qtd"));
			stmtMysql.setInt(2, itemJson.getInt("codItemPedido"));

			stmtMysql.execute();
			stmtMysql.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * For every cart store and cart item, scans every listed item and each of its stores. Where
	 * the store numbers match and the barcodes match ignoring case, it sets that store entry's
	 * controleCarrinho to adicionado true with the cart qtd. It only sets flags and never resets
	 * them, so entries left unmatched keep what they held. The work grows as cart items times list
	 * items times their stores.
	 */
	public void verificaCarrinhoComprasPedidoPersonalizado(JSONArray itensJson, JSONObject carrinhoCompras) {
		for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
			// MINHA lOJA
			JSONObject lojaCarrinhoJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
			for (int j = 0; j < lojaCarrinhoJson.getJSONArray("itens").length(); j++) {
				JSONObject itemLojaCarrinhoJson = lojaCarrinhoJson.getJSONArray("itens").getJSONObject(j);
				for (int k = 0; k < itensJson.length(); k++) {
					JSONObject itemJson = itensJson.getJSONObject(k);
					for (int l = 0; l < itemJson.getJSONArray("lojas").length(); l++) {
						JSONObject lojaItemJson = itemJson.getJSONArray("lojas").getJSONObject(l);
						// For example, cart store 2 holding barcode ABC with qtd 5 marks item
						// ABC's store-2 entry adicionado=true, qtd=5, and leaves its store-3 entry
						// untouched.
						if (lojaCarrinhoJson.getInt("nLoja") == lojaItemJson.getInt("nLoja")) {
							// SE O ITEM DO CARRINHO FOR IGUAL AO DA LISTA DE
							// ITENS
							if (itemLojaCarrinhoJson.getString("codigoBarra")
									.equalsIgnoreCase(itemJson.getString("codigoBarra"))) {
								lojaItemJson.getJSONObject("controleCarrinho").put("adicionado", true);
								lojaItemJson.getJSONObject("controleCarrinho").put("qtd",
										itemLojaCarrinhoJson.getDouble("qtd"));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Matches the way the personalized variant does, but a match also needs both the list item's
	 * codFornecedor and the cart's top-level codFornecedor to equal the argument, so a cart built
	 * for another supplier marks nothing. The argument is unboxed in those comparisons, so a null
	 * throws NullPointerException once a barcode match is reached.
	 */
	public void verificaCarrinhoComprasPedidoDireto(JSONArray itensJson, JSONObject carrinhoCompras, Long codFornecedor) {
		for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
			// MINHA lOJA
			JSONObject lojaCarrinhoJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
			for (int j = 0; j < lojaCarrinhoJson.getJSONArray("itens").length(); j++) {
				JSONObject itemLojaCarrinhoJson = lojaCarrinhoJson.getJSONArray("itens").getJSONObject(j);
				for (int k = 0; k < itensJson.length(); k++) {
					JSONObject itemJson = itensJson.getJSONObject(k);
					for (int l = 0; l < itemJson.getJSONArray("lojas").length(); l++) {
						JSONObject lojaItemJson = itemJson.getJSONArray("lojas").getJSONObject(l);
						if (lojaCarrinhoJson.getInt("nLoja") == lojaItemJson.getInt("nLoja")) {
							// SE O ITEM DO CARRINHO FOR IGUAL AO DA LISTA DE
							// ITENS
							if (itemLojaCarrinhoJson.getString("codigoBarra")
									.equalsIgnoreCase(itemJson.getString("codigoBarra")) && itemJson.getLong("codFornecedor") == codFornecedor && carrinhoCompras.getLong("codFornecedor") == codFornecedor) {
								lojaItemJson.getJSONObject("controleCarrinho").put("adicionado", true);
								lojaItemJson.getJSONObject("controleCarrinho").put("qtd",
										itemLojaCarrinhoJson.getDouble("qtd"));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets qtd on the first item in store nLoja whose barcode matches ignoring case, and returns
	 * that item. It returns null when the store or the barcode is absent. Later duplicates of that
	 * barcode keep their old qtd.
	 */
	public JSONObject atualizaQtdCarrinhoComprasPedidoPersonalizado(JSONObject carrinhoCompras, int nLoja, String codigoBarra,
			double novoValor) {
		for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
			// MINHA lOJA
			JSONObject lojaJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
			if (lojaJson.getInt("nLoja") == nLoja) {
				for (int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
					JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
					if (itemJson.getString("codigoBarra").equalsIgnoreCase(codigoBarra)) {
						itemJson.put("qtd", novoValor);
						return itemJson;
					}
				}
			}
		}
		return null;
	}
	
	// ATUALIZA A QTD DE TODOS OS ITENS DA LOJA COM O MESMO CÓDIGO DE BARRAS
	public void atualizaQtdCarrinhoComprasPedidoDireto(JSONObject carrinhoCompras, int nLoja, String codigoBarra,
			double novoValor) {
		// Unlike the personalized variant, it does not stop at the first match: every item in
		// store nLoja with the barcode gets novoValor, and nothing is returned.
		for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
			JSONObject lojaJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
			if (lojaJson.getInt("nLoja") == nLoja) {
				for (int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
					JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
					if (itemJson.getString("codigoBarra").equalsIgnoreCase(codigoBarra)) {
						itemJson.put("qtd", novoValor);
					}
				}
			}
		}
	}
	
	/**
	 * Returns false as soon as any item in any store has qtd exactly 0, and true otherwise,
	 * including for a cart with no stores or no items. Negative quantities and tiny nonzero ones
	 * pass.
	 */
	public boolean validaCarrinho(JSONObject carrinhoCompras){
		JSONObject lojaJson;
		for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
			lojaJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
			for (int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
				// PEGO O ITEM NA LISTA
				JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
				if (itemJson.getDouble("qtd") == 0d){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Collects one item per distinct nInterno across all stores, keeping the first object seen.
	 * For example, stores 1 and 2 both holding nInterno 10 yield a single entry, store 1's. The
	 * result holds the cart's own JSONObject instances, so editing them edits the cart.
	 */
	public JSONArray buscaItensDistintosNoCarrinho(JSONObject carrinhoCompras) {
		JSONArray itensDistintos = new JSONArray();
		JSONObject lojaJson;
		JSONObject itemJson;
		JSONObject itemDistintoJson;
		boolean achou = false;
		for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
			lojaJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
			for (int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
				// PEGO O ITEM NA LISTA
				itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
				achou = false;
				// The scan keeps going after a hit; achou only needs to become true once.
				for (int k = 0; k < itensDistintos.length(); k++) {
					itemDistintoJson = itensDistintos.getJSONObject(k);
					if (itemJson.getLong("nInterno") == itemDistintoJson.getLong("nInterno")) {
						achou = true;
					}
				}
				// SE NAO ACHOU ADICIONO O ITEM JSON
				if (!achou) {
					itensDistintos.put(itemJson);
				}
			}
		}
		return itensDistintos;
	}
	
	// BUSCO UMA ITEM NO CARRINHO DE COMPRAS
	public JSONObject buscaItemNoCarrinho(JSONObject carrinhoCompras, Long nInterno){
		// Returns the first item, in store order and then item order, whose nInterno equals the
		// argument, or null. The argument is unboxed for the comparison, so a null throws
		// NullPointerException as soon as any item is checked.
		JSONObject lojaJson;
		JSONObject itemJson;
		for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
			// buscaLoja
			lojaJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
			for (int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
				// buscaItem
				itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
				if (itemJson.getLong("nInterno") == nInterno) {
					return itemJson;
				}
			}
		}
		return null;
	}

}
