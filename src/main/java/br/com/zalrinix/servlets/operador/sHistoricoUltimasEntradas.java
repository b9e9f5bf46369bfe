/*
 * Answers a JSON request with up to three of the most recent purchase entries for one barcode from
 * one supplier in one store. service parses loja, codigoBarra and codFornecedor and adds the
 * supplier's name through FornecedorDao. It then opens a "central" connection and hands the JSON
 * object to geraEntradas, which reads those keys back as query parameters and attaches the entries
 * array before the object is written out.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.FornecedorDao;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/operadores/historicoentradas")
public class sHistoricoUltimasEntradas extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Connection conMysql = null;
		try {
			response.setContentType("application/json");
			
			// A missing or non-numeric loja or codFornecedor throws here, and the client gets a
			// 500.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			String codigoBarra = request.getParameter("codigoBarra");
			Long codFornecedor = Long.valueOf(request.getParameter("codFornecedor"));
					
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			
			JSONObject itemJson = new JSONObject();
			itemJson.put("nLoja", nLoja);
			itemJson.put("codigoBarra", codigoBarra);
			itemJson.put("codFornecedor", codFornecedor);
			itemJson.put("nomeFornecedor", new FornecedorDao().buscaFornecedor(operador, codFornecedor).getNome());
			
			// Buscas as 3 ultimas entradas deste fornecedor deste item nesta loja
			conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
			
			geraEntradas(itemJson, conMysql);
														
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
	 * Joins compras with compraprodutos on nCompra, keeps only rows whose movimentacao is COMPRA,
	 * and sorts by dataEntrada newest first, keeping at most three rows; itemJson must already
	 * hold nLoja, codigoBarra and codFornecedor.
	 */
	private void geraEntradas(JSONObject itemJson, Connection conMysql) throws SQLException, JSONException {
		String sqlMysql = "SELECT compras.nCompra as Compra, compraprodutos.codigoBarra as codigoBarra, compraprodutos.qtd as qtd, "
		+ "compraprodutos.descricao as descricaoItem, compraprodutos.Unid as unidade, compraprodutos.preco as precoUnitario, "
		+ "compras.codFornec as codigoFornecedor, compras.movimentacao as movimentacao, compraprodutos.dataEntrada as DataEntrada, "
		+ "compras.nloja as loja FROM compras, compraprodutos where "
		+ "compraprodutos.nloja = ? and compraprodutos.codigoBarra = ? "
		+ "and compras.codfornec = ? and compraprodutos.ncompra = compras.ncompra "
		+ "and compras.movimentacao = 'COMPRA' order by compraprodutos.dataentrada desc limit 3;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		
		// Writes the statement's text to standard output, before its parameters are bound.
		System.out.println(stmtMysql.toString());
		
		stmtMysql.setInt(1, itemJson.getInt("nLoja"));
		stmtMysql.setString(2, itemJson.getString("codigoBarra"));
		stmtMysql.setLong(3, itemJson.getLong("codFornecedor"));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		JSONArray entradasJson = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		while( rsMysql.next() ) {
			JSONObject entradaJson = new JSONObject();
			
			// Dates are formatted as day/month/year with a four-digit year.
			entradaJson.put("data", sdf.format(rsMysql.getDate("DataEntrada")));
			entradaJson.put("qtd", rsMysql.getDouble("qtd"));
			// The price column is read as text that may use a comma as the decimal separator, so
			// "12,50" becomes 12.5; a non-numeric price throws and fails the whole request.
			entradaJson.put("precoUnitario", Double.valueOf(rsMysql.getString("precoUnitario").replace(",", ".")));
			
			entradasJson.put(entradaJson);
		}
		
		// With no matching purchases, the entradas key still holds an empty array.
		itemJson.put("entradas", entradasJson);
		
		rsMysql.close();
		stmtMysql.close();
	}

}
