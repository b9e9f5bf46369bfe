/*
 * Answers a request for one item of a purchase order with JSON that describes the item in each
 * store and the suppliers that offered it. The service method loads the order and fetches the item
 * rows with buscaItemNoPedido. It then passes the first row's codItemPedido to setarFornecedores
 * and splits the offers it returns into one winner and the rest. Both helpers share the single
 * connection opened in service, which closes it in finally once they return, and any failure
 * writes the ControleJsonRetorno error scope instead of data.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/operadores/detalharItemDoPedido")
public class sDetalharItemDoPedido extends HttpServlet {
	private static final long serialVersionUID = 8840065021146084227L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Stays -1 unless some offer has venceu equal to 0; in that case vencedor and
		// outrosVendedores are left out of the response.
		int indiceDoVencedor = -1;
		Connection conMysqlOperador = null;
		try {
			// The operator kept in the session chooses which connection is opened below.
			Operador operador = (Operador) request.getSession()
					.getAttribute("operador");
			Long nPedido =Long.valueOf(request.getParameter("nPedido"));
			Integer nInternoItem = Integer.valueOf(request.getParameter("item"));
			// pega a conexao com o banco de dados.
			conMysqlOperador = new ConnectionFactory()
			.getConnectionMysqlOperador(operador, "compras");
			// pega o pedido do banco de dados
			Pedido pedido;
			PedidoDao pedidoDao = new PedidoDao();
			pedido = pedidoDao.buscaPedido(nPedido, conMysqlOperador);
			JSONObject retornoOk = ControleJsonRetorno.criarEscopoJsonOk();
			// Holds one entry per store row for the item; when the order lacks the item it is
			// empty and dados carries only an empty porLoja.
			JSONArray itensLoja = buscaItemNoPedido(pedido.getnPedido(), nInternoItem, conMysqlOperador);
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("porLoja", itensLoja);
			JSONArray vendedores = new JSONArray();
			if (itensLoja.length() > 0) {
				// Offers are looked up only by the first row's codItemPedido, so codItemPedido
				// values on rows for other stores play no part here.
				vendedores = setarFornecedores(itensLoja.getJSONObject(0).getInt("codItemPedido"), conMysqlOperador); //busca os fornecedores do item
				// The loop has no break, so with venceu values 1, 0, 1, 0 the index ends at 3, the
				// last match.
				for (int i = 0; i < vendedores.length(); ++i) {
					JSONObject vendedor = vendedores.getJSONObject(i);
					if (vendedor.getInt("venceu") == 0) {
						indiceDoVencedor = i;
					}
				}
				if (indiceDoVencedor != -1) {
					dadosJson.put("vencedor", vendedores.getJSONObject(indiceDoVencedor));
					// With the winner removed, outrosVendedores holds only the remaining offers.
					vendedores.remove(indiceDoVencedor);
					dadosJson.put("outrosVendedores", vendedores);
				}
				JSONObject itemJson = new JSONObject();
				itemJson.put("codigoBarra", itensLoja.getJSONObject(0).getString("codigoBarra"));
				itemJson.put("descricao", itensLoja.getJSONObject(0).getString("descricao"));
				dadosJson.put("item", itemJson);
			}
			// The data is nested inside the sucesso object of the scope built by
			// ControleJsonRetorno.
			retornoOk.getJSONObject("sucesso").put("dados", dadosJson);
			response.setContentType("application/json");
			response.getWriter().write(retornoOk.toString());
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		} finally {
			try {
				// If opening the connection failed, it is still null here, and the resulting
				// exception is caught and only logged.
				conMysqlOperador.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}
	
	private JSONArray buscaItemNoPedido(Long nPedido, Integer nInterno, Connection conMysqlOperador) throws SQLException {
		JSONArray itensLoja = new JSONArray();
		// Joins each order line to the central item table by nInterno, so one row comes back for
		// each store that carries the item.
		String sqlMysql = "select compras.itempedido.nloja as nLoja, compras.itempedido.cod_itempedido as codItemPedido, compras.itempedido.itens_nInterno as nInterno, central.itens.codigoBarra as codigoBarra, central.itens.descricao as descricao, central.itens.qtdEmb as qtdEmb, compras.itempedido.qtd as qtd from itempedido, central.itens where nPedido = ? and compras.itempedido.itens_nInterno = ? and compras.itempedido.itens_nInterno = central.itens.nInterno;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nPedido);
		stmtMysql.setInt(2, nInterno);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		while (rsMysql.next()) {
			JSONObject itemPedido = new JSONObject();
			itemPedido.put("nLoja", rsMysql.getInt("nLoja"));
			itemPedido.put("codItemPedido", rsMysql.getInt("codItemPedido"));
			itemPedido.put("nInterno", rsMysql.getLong("nInterno"));
			itemPedido.put("codigoBarra", rsMysql.getString("codigoBarra"));
			itemPedido.put("descricao", rsMysql.getString("descricao"));
			// The package quantity is passed on as text, not as a number.
			itemPedido.put("qtdEmb", rsMysql.getString("qtdEmb"));
			itemPedido.put("qtd", rsMysql.getDouble("qtd"));
			itensLoja.put(itemPedido);
		}
		stmtMysql.close();
		rsMysql.close();
		return itensLoja;
	}
	
	private JSONArray setarFornecedores(Integer codItemPedido, Connection conMysqlOperador) throws SQLException {
		// The left joins keep offers whose supplier or seller has no match; their names are then
		// null, and org.json drops a key that is put with a null value.
		String sqlMysql = "select ifor.codfornecedor as codFornecedor, cf.nome as nome, ifor.oferta as oferta, ifor.nreg_vendedor as nRegVendedor, v.nome as nomeVendedor, ifor.venceu as venceu from itensfornecedor ifor left join central.fornecedor cf on ifor.codfornecedor = cf.codfornec left join vendedor v on ifor.nreg_vendedor = v.nreg where cod_itempedido = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, codItemPedido);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		JSONArray vendedores = new JSONArray();
		while (rsMysql.next()) {
			JSONObject vendedorJson = new JSONObject();
			
			vendedorJson.put("codFornecedor", rsMysql.getString("codFornecedor"));
			vendedorJson.put("nome", rsMysql.getString("nome"));
			vendedorJson.put("oferta", rsMysql.getDouble("oferta"));
			// getInt returns 0 for a NULL column, so a missing seller shows as 0, and a NULL
			// venceu also reads as 0 and counts as the winner.
			vendedorJson.put("nRegVendedor", rsMysql.getInt("nRegVendedor"));
			vendedorJson.put("nomeVendedor", rsMysql.getString("nomeVendedor"));
			vendedorJson.put("venceu", rsMysql.getInt("venceu"));
			vendedores.put(vendedorJson);
		}
		stmtMysql.close();
		rsMysql.close();
		return vendedores;
	}

}
