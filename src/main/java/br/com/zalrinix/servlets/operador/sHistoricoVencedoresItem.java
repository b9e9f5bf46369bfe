/*
 * Returns as JSON up to three orders with status 2 that contain one internal item number in one
 * store, each paired with a supplier taken from its offers. service builds the item object from
 * the request and calls buscaPedidos, which fills the pedidos array. It then calls
 * buscaFornecedorComMelhorOferta, which walks that array and adds a fornecedor object to each
 * order, so the second call depends on the first. Both use one connection to the "compras"
 * database, which the finally block closes.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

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
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/operadores/historicovencedores")
public class sHistoricoVencedoresItem extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Connection conMysql = null;
		try {
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			String codigoBarra = request.getParameter("codigoBarra");
			// A missing or non-numeric loja or nInterno fails here with a 500; codigoBarra is only
			// echoed back and is used in no query.
			Long nInterno = Long.valueOf(request.getParameter("nInterno"));
			
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			
			conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			
			response.setContentType("application/json");
			
			// Procurando ultimos 3 pedidos com este item 
			JSONObject itemJson = new JSONObject();
			itemJson.put("nInterno", nInterno);
			itemJson.put("codigoBarra", codigoBarra);
			itemJson.put("nLoja", nLoja);
			
			// Busca pedidos
			itemJson.put("pedidos", new JSONArray());
			buscaPedidos(itemJson, conMysql);
			
			// Buscar o fornecedor com a melhor oferta de cada pedido
			buscaFornecedorComMelhorOferta(itemJson, conMysql);
			
			response.getWriter().write(itemJson.toString());
			
		}catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			try {
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches itempedido rows on itens_nInterno and nLoja, joins each row to its order, keeps
	 * status 2 and takes the three highest order numbers; each result keeps the codItemPedido that
	 * the offer lookup uses next.
	 */
	public void buscaPedidos(JSONObject itemJson, Connection conMysql) throws SQLException, JSONException {
		String sqlMysql = "select p.npedido as pedido, i.cod_itempedido as codItemPedido, i.qtd as qtd from pedido p, "
		+ "itempedido i where i.itens_nInterno = ? and "
		+ "i.nLoja = ? and p.npedido = i.npedido and p.status = 2 order by i.npedido desc limit 3;";
		
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		
		stmtMysql.setLong(1, itemJson.getLong("nInterno"));
		stmtMysql.setInt(2, itemJson.getInt("nLoja"));
		
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		while( rsMysql.next() ) {
			JSONObject pedidoJson = new JSONObject();
			pedidoJson.put("nPedido", rsMysql.getLong("pedido"));
			pedidoJson.put("codItemPedido", rsMysql.getLong("codItemPedido"));
			pedidoJson.put("qtd", rsMysql.getDouble("qtd"));
			
			itemJson.getJSONArray("pedidos").put(pedidoJson);
		}
		
		rsMysql.close();
		stmtMysql.close();		
	}

	/**
	 * One statement is prepared once and re-run for each order with that order's codItemPedido,
	 * and each result set is closed after its order. Only offers with venceu 0 are joined to
	 * supplier names in the central database's fornecedor table.
	 */
	public void buscaFornecedorComMelhorOferta(JSONObject itemJson, Connection conMysql) throws SQLException, JSONException {
		String sqlMysql = "select ifor.oferta as oferta, i.qtd as qtd, ifor.codfornecedor "
		+ "as codFornecedor, cf.nome as nomeFornecedor from itempedido i, itensfornecedor ifor, "
		+ "central.fornecedor as cf where i.cod_itempedido = ? and i.cod_itempedido = "
		+ "ifor.cod_itempedido and ifor.venceu = 0 "
		+ "and ifor.codfornecedor = cf.codfornec;";
		
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		
		for(int i=0; i<itemJson.getJSONArray("pedidos").length(); i++ ) {
			JSONObject pedidoJson = itemJson.getJSONArray("pedidos").getJSONObject(i);
			stmtMysql.setLong(1, pedidoJson.getLong("codItemPedido"));
		
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
			while( rsMysql.next() ) {
				JSONObject fornecedorJson = new JSONObject();
				fornecedorJson.put("codFornecedor", rsMysql.getLong("codFornecedor"));
				fornecedorJson.put("nome", rsMysql.getString("nomeFornecedor"));
				fornecedorJson.put("oferta", rsMysql.getDouble("oferta"));
			
				// Each row overwrites the previous fornecedor, so with several matching offers the
				// last row read is kept, and an order with none gets no fornecedor key.
				pedidoJson.put("fornecedor", fornecedorJson);
			}
		
			rsMysql.close();
		}
		
		stmtMysql.close();
	}

}
