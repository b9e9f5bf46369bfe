/*
 * Builds an A4 PDF that lists, store by store, the items of one order that have no supplier
 * quotations, and streams it as the HTTP response. The service method reads the order number and
 * the operator from the session, opens a database connection for that operator, and loads the
 * order. It then fetches the order's items with zero quotations and groups them by store number
 * into a "lojas" array on the order's JSON. It writes two heading lines, then one table per store.
 * Any exception is logged and answered with status 500, and the connection is closed in the
 * finally block.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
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

@WebServlet("/operadores/pdfitenssemcotacao")
public class sGeraPdfItensSemCotacao extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try {
			// A missing or non-numeric "npedido" parameter makes Long.valueOf throw, which ends in
			// the 500 response.
			long nPedido = Long.valueOf(request.getParameter("npedido"));
			Operador operador = (Operador)request.getSession().getAttribute("operador"); 
			conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador,"compras");
			response.setContentType("application/pdf");
			Document documento =  new Document(PageSize.A4);
			PdfWriter.getInstance(documento, response.getOutputStream()); 
			documento.open();
			
			PedidoDao daoPedido = new PedidoDao();
			Pedido pedido = daoPedido.buscaPedido(nPedido, conMysql);
			
			// An order whose status is 0 is sent to the catch block, so no table is written for
			// it.
			if (pedido.getStatus() == 0) throw new Exception();
			
			JSONObject pedidoJson = new JSONObject(pedido);
			pedidoJson.put("nPedido", pedido.getnPedido());
			// Only items with no quotations come back here, already sorted by store number, then
			// group, then subgroup.
			JSONArray itensDoPedidoJson = itensDoPedidoJsonComNumeroCotacoes(conMysql, pedidoJson);
			
			// separaItensPorLoja appends to this array, so it must exist before the loop runs.
			pedidoJson.put("lojas", new JSONArray());
			// monta o JSON separando os itens por loja, para montar o PDF corretamente
			for (int i = 0; i < itensDoPedidoJson.length(); i++) {					
				JSONObject itemJson = itensDoPedidoJson.getJSONObject(i);
				this.separaItensPorLoja(pedidoJson.getJSONArray("lojas"),itemJson);
			}				
			
			
			Paragraph paragrafo = new Paragraph();
			paragrafo.getFont().setSize(14f);
			paragrafo.add("ITENS SEM COTAÇÕES");
			paragrafo.add(Chunk.TABBING);
			
			documento.add(paragrafo);
			// The same Paragraph, with its 14pt font, is cleared and reused for the second heading
			// line once the first has been added.
			paragrafo.clear();
			
			paragrafo.add("Pedido "+pedido.getnPedido());
			paragrafo.add(Chunk.TABBING);
			paragrafo.add("Data do pedido : "+pedido.getDataBr());
			
			documento.add(paragrafo);												
			
			//Repetição para cada loja
			for (int i = 0; i < pedidoJson.getJSONArray("lojas").length(); i++) { 
				JSONObject lojaJson = pedidoJson.getJSONArray("lojas").getJSONObject(i);
				// imprime os itens da loja (lojaJSON)
				documento.add(createTableItens(lojaJson));									
			}				 
			
			documento.close();
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			try {
				// If the failure happened before the connection was opened, conMysql is still null
				// here; the resulting NullPointerException is caught and only logged.
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
    }
	
    /**
	 * Monta a tabela com os itens de uma loja.
	 * 
	 * @param lojaJSON
	 */
	public PdfPTable createTableItens(JSONObject lojaJSON) throws DocumentException, JSONException {
		// The store banner spans all four columns, and each later row adds exactly four cells, so
		// every row is complete.
		PdfPTable table = new PdfPTable(4); /*4 colunas*/
		table.setSpacingBefore(10);				 
		table.setWidthPercentage(100f);
		Font font = new Font();
		font.setSize(9f);
		// Cor de fundo 
	        BaseColor roxo = new BaseColor(61,63,148);		
		BaseColor branco = new BaseColor(255,255,255);
		Font fontBranca = new Font();
		fontBranca.setSize(10f);
		fontBranca.setColor(branco);
		// getInt throws if the store object has no "nLoja", and separaItensPorLoja always sets it.
		PdfPCell cell = new PdfPCell(new Phrase("Loja "+lojaJSON.getInt("nLoja"),fontBranca));
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(roxo);
		table.addCell(cell);
		cell.setBackgroundColor(branco);
		table.addCell(new Phrase("Código de Barras",font));
		table.addCell(new Phrase("Descrição",font));
		table.addCell(new Phrase("Qtd. Emb.",font));
		table.addCell(new Phrase("Quantidade",font));

		for (int i = 0; i < lojaJSON.getJSONArray("itens").length(); i++) {
			JSONObject itemJSON = lojaJSON.getJSONArray("itens").getJSONObject(i);
			cell =  new PdfPCell(new Phrase(itemJSON.getString("codigoBarra"),font));
			cell.setColspan(1);
			cell.setRowspan(1);
			table.addCell(cell);
			table.addCell(new Phrase(itemJSON.getString("descricao"),font));				
			// String.valueOf on a double always shows a decimal part, so a pack size of 12 prints
			// as "12.0".
			table.addCell(new Phrase(String.valueOf(itemJSON.getDouble("qtdEmb")),font));
			table.addCell(new Phrase(String.valueOf(itemJSON.getDouble("qtd")),font));
		}
		return table;
	}

	/**
	 * <H1>Método Respons&aacute;vel por inserir os itens em um JSONArray
	 * separando-os por loja (n&uacute;mero da loja).<br/>
	 * Desta forma ser&aacute; poss&iacute;vel montar um pdf separando os
	 * itens por loja.</H1>
	 * 
	 * @param lojasJson
	 * @param itemJson
	 */
	private void separaItensPorLoja(JSONArray lojasJson, JSONObject itemJson) {
		// The loop does a linear search for the first store with the item's nLoja and appends the
		// item there; if no store matches, a new store is created after the loop. For example,
		// items for stores 1, 1 and 3 give [{nLoja:1, itens:[a,b]}, {nLoja:3, itens:[c]}], with
		// stores kept in the order they first appear.
		boolean controle = false;
		int i = 0;
		JSONObject lojaJson;
		while (!controle && i < lojasJson.length()) {
			lojaJson = lojasJson.getJSONObject(i++);
			if (lojaJson.getInt("nLoja") == itemJson.getInt("nLoja")) {
				controle = true;
				lojaJson.getJSONArray("itens").put(itemJson);
			}
		}
		if (!controle) {
			lojaJson = new JSONObject();
			lojaJson.put("nLoja", itemJson.getInt("nLoja"));
			lojaJson.put("itens", new JSONArray());
			lojaJson.getJSONArray("itens").put(itemJson);
			lojasJson.put(lojaJson);
		}
	}
 
	private JSONArray itensDoPedidoJsonComNumeroCotacoes(Connection conMysql, JSONObject pedidoJson) throws SQLException {
		// The correlated subquery counts the itensfornecedor rows for each order item, and the
		// join with central.itens supplies the barcode, description and pack size. The
		// zero-quotation filter is applied in Java, so rows with any quotations are still read
		// from the database and then skipped.
		String sqlMysql = 
				  "select "
				+ "i.cod_itempedido as codItempedido, i.itens_nInterno as nInterno, i.nloja as nLoja,"
				+ " ci.codigoBarra as codigoBarra, ci.descricao as descricao, i.qtd as quantidade, ci.qtdEmb,"
				+ " (select count(*) from itensfornecedor ifor"
				+ " where ifor.cod_itempedido = i.cod_itempedido) as cotacoes"
				+ " from itempedido i, central.itens ci"
				+ " where i.npedido = ?"
				+ " and i.itens_nInterno = ci.nInterno"
				+ " order by nLoja, codgrupo, codgruposub;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, pedidoJson.getLong("nPedido"));	
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		JSONArray itensJson = new JSONArray();
		while (rsMysql.next()) {
			// Only rows with a count of 0 are kept, so the "Cotacoes" value stored below is always
			// 0.
			if (rsMysql.getInt("cotacoes") == 0) {
				JSONObject itemJson = new JSONObject();
				itemJson.put("codItempedido", rsMysql.getLong("codItempedido"));
				itemJson.put("nInterno", rsMysql.getLong("nInterno"));	
				itemJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
				itemJson.put("descricao", rsMysql.getString("descricao"));
				itemJson.put("qtd", rsMysql.getDouble("quantidade"));
				itemJson.put("nLoja",rsMysql.getInt("nLoja"));
				itemJson.put("Cotacoes",rsMysql.getInt("cotacoes"));
				itemJson.put("qtdEmb",rsMysql.getDouble("qtdEmb"));				
				itensJson.put(itemJson);
			}	
		}		
		rsMysql.close();
		stmtMysql.close();
		return itensJson;
	}
	
 
}
