package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.ItemDao;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.modelo.Item;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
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

@WebServlet("/operadores/pdfpedido")
public class sGeraPdfPedido extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try {
			Long nPedido = Long.valueOf(request.getParameter("npedido"));
			Operador operador = (Operador)request.getSession().getAttribute("operador"); 
			conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador,"compras");
			response.setContentType("application/pdf");
			Document documento =  new Document(PageSize.A4);
			PedidoDao daoPedido = new PedidoDao();
			Pedido pedido = daoPedido.buscaPedido(nPedido, conMysql);
			
			// Only orders with status 0 are printed. Throwing here leads to the same 500 response
			// as any lookup failure.
			if (pedido == null || pedido.getStatus() != 0) 
				throw new Exception();
			
			JSONObject pedidoJson = new JSONObject(pedido);
			// Set explicitly so the helper methods can read the order number under the key
			// "nPedido".
			pedidoJson.put("nPedido", pedido.getnPedido());	
			pedidoJson.put("fornecedores", new JSONArray());
			
			// Order matters: stores are looked up per supplier already in "fornecedores", and
			// items per store already in each supplier's "lojas".
			setaFornecedoresDoPedido(conMysql, pedidoJson);
			setaLojasFornecedores(conMysql, pedidoJson);
			setaItens(conMysql, pedidoJson);
			
			// The writer is attached only after all queries have run, so a failed lookup happens
			// before any PDF bytes reach the response and the 500 can still be sent.
			PdfWriter.getInstance(documento, response.getOutputStream()); 
			documento.open();
			// One paragraph is reused and cleared after each add. Its font size is changed before
			// each use, so the size set last carries into the next add.
			Paragraph paragrafo = new Paragraph(20f);
			// repetição para cada fornecedor do pedido
			for (int i = 0; i < pedidoJson.getJSONArray("fornecedores").length(); i++) {
				
				JSONObject fornecedorJSON = pedidoJson.getJSONArray("fornecedores").getJSONObject(i);				
				paragrafo.getFont().setSize(8f);
				paragrafo.add("Pedido "+pedido.getnPedido());
				paragrafo.add(Chunk.TABBING);
				paragrafo.add("Data do pedido : "+pedido.getDataBr());
				paragrafo.setAlignment(Element.ALIGN_RIGHT);				 
				documento.add(paragrafo);
				paragrafo.setAlignment(Element.ALIGN_UNDEFINED);
				paragrafo.clear();
				paragrafo.getFont().setSize(9f);
				paragrafo.add("Dados da(s) loja(s) : ");
				documento.add(paragrafo);
				paragrafo.clear();
				
				//Repetição para cada loja
				for (int j = 0; j < fornecedorJSON.getJSONArray("lojas").length(); j++) { 
					// imprime os dados da loja, logo abaixo da informação "Dados da(s) loja(s)"
					JSONObject lojaJSON = fornecedorJSON.getJSONArray("lojas").getJSONObject(j);
					// Stores without items for this supplier get no address table.
					if (lojaJSON.getJSONArray("itens").length()>0) {
						documento.add(createTableLojas(lojaJSON));
					}									
				}				 
				
				
				paragrafo.getFont().setSize(12f);
				paragrafo.add("Pedido para : "+pedidoJson.getJSONArray("fornecedores").getJSONObject(i).getString("nome"));
				documento.add(paragrafo);
				paragrafo.getFont().setSize(9f);
				paragrafo.clear(); 
				
				//Repetição para cada loja, agora para imprimir os itens
				for (int j = 0; j < fornecedorJSON.getJSONArray("lojas").length(); j++) {
					
					JSONObject lojaJSON = fornecedorJSON.getJSONArray("lojas").getJSONObject(j);
					if (lojaJSON.getJSONArray("itens").length()>0) {
						// imprime os itens da loja (lojaJSON)
						documento.add(createTableItens(lojaJSON));						
					}
				}			
				
				documento.newPage();
			}
			 
			documento.close();
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			try {
				// If the connection was never opened, close fails here and the exception is only
				// printed.
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
    }	

	/**
	 * Fills "itens" for every store under every supplier and relies on setaLojasFornecedores
	 * having filled "lojas". One statement is reused, with its parameters rebound for each store.
	 */
	private void setaItens(Connection conMysql, JSONObject pedidoJson) throws SQLException {
		ItemDao daoItem = new ItemDao();
		String sqlMysql = 
				    "select i.itens_nInterno as nInterno, i.qtd as qtd"
				  + " from pedido p, itempedido i, fornecedoritempedido f"
				  + " where p.npedido = ? and"
				  + " p.npedido = i.npedido and"
				  + " i.nloja = ? and"
				  + " i.cod_itempedido = f.itempedido_cod_itempedido and"
				  + " f.codfornecedor = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		// este bloco for irá definir os itens para cada loja dentro de cada fornecedor
		for (int i = 0; i < pedidoJson.getJSONArray("fornecedores").length(); i++) {
			JSONObject fornecedorJson = pedidoJson.getJSONArray("fornecedores").getJSONObject(i);
			for (int j = 0; j < fornecedorJson.getJSONArray("lojas").length(); j++) {
				JSONObject lojaJson = fornecedorJson.getJSONArray("lojas").getJSONObject(j);
				stmtMysql.setLong(1, pedidoJson.getLong("nPedido")); 
				stmtMysql.setInt(2, lojaJson.getInt("nLoja")); 
				stmtMysql.setLong(3, fornecedorJson.getLong("codFornecedor"));
				ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
				while (rsMysql.next()) {				
					// Description and barcode come from the item record; nInterno and quantity
					// come from the order row.
					Item item = daoItem.buscaItem(rsMysql.getLong("nInterno"),conMysql);		
					JSONObject itemJson = new JSONObject();
					itemJson.put("nInterno", rsMysql.getLong("nInterno"));
					itemJson.put("qtd", rsMysql.getDouble("qtd"));
					itemJson.put("descricao", item.getDescricao());
					itemJson.put("codigoBarra", item.getCodigoBarra());
					lojaJson.getJSONArray("itens").put(itemJson);
				}
				rsMysql.close();
			}
		}
		stmtMysql.close();
	}

	/**
	 * <H1>Método Responsável por setar dentro do JSONObject pedidoJson, todas as lojas que farão parte deste pedido.
	 * O local onde serão inseridos, tratase de outro JSONArray chamado lojas que deverá ficar dentro do JSONArray fornecedores.<br/>
	 * Fornecedores - pertencente ao JSONObject pedidoJson.<br/>
	 * Lojas - pertencente ao JSONObject fornecedores.</H1>
	 * 
	 * @param conMysql
	 * @param pedidoJson
	 * @throws SQLException
	 */
	private void setaLojasFornecedores(Connection conMysql, JSONObject pedidoJson) throws SQLException {
		// esta query traz todas as lojas que serão atendidas por um determinado fornecedor dentro de um determinado pedido
		// este lookup dos números da lojas é necessário para podermos atribuir corretamente os itens de cada fornecedor para 
		// cada loja
		String sqlMysql1 = 
				    "select distinct i.nloja as nLoja"
				  + " from pedido p, itempedido i, fornecedoritempedido f"
				  + " where p.npedido = ? and"
				  + " f.codfornecedor = ? and"
				  + " p.npedido = i.npedido and"
				  + " i.cod_itempedido = f.itempedido_cod_itempedido;";
		// esta query traz os dados de uma determinada loja (atraves do seu número) 
		String sqlMysql2 =
				  "select * from central.sefcontribuinte where nLoja=?;";
		PreparedStatement stmtMysql1 = (PreparedStatement) conMysql.prepareStatement(sqlMysql1);
		PreparedStatement stmtMysql2 = (PreparedStatement) conMysql.prepareStatement(sqlMysql2);		
		// este bloco for irá definir as lojas para cada fornecedor dentro de um determinado pedido
		for (int i = 0; i < pedidoJson.getJSONArray("fornecedores").length(); i++) {
			JSONObject fornecedorJson = pedidoJson.getJSONArray("fornecedores").getJSONObject(i);			
			stmtMysql1.setLong(1, pedidoJson.getLong("nPedido")); 
			stmtMysql1.setLong(2, fornecedorJson.getLong("codFornecedor"));			
			ResultSet rsMysql = (ResultSet) stmtMysql1.executeQuery();
			// este while define o JSONObject lojas, dentro do JSONObject fornecedor, e define apenas o número da loja para cada loja
			while (rsMysql.next()) {
				// Each store starts with only its number and an empty "itens" array, which
				// setaItens fills later.
				JSONObject lojaJson = new JSONObject();				
				lojaJson.put("nLoja", rsMysql.getInt("nLoja"));
				lojaJson.put("itens", new JSONArray());
				fornecedorJson.getJSONArray("lojas").put(lojaJson);				
			}
			rsMysql.close();
			// este laço for define para cada loja JSONObject, os demais atributos setados pela query stmtMysql2 
			for (int j = 0; j < fornecedorJson.getJSONArray("lojas").length(); j++) {
				JSONObject lojaJson = fornecedorJson.getJSONArray("lojas").getJSONObject(j);			
				stmtMysql2.setInt(1, lojaJson.getInt("nLoja"));
				rsMysql = (ResultSet) stmtMysql2.executeQuery();
				// If the store has several sefcontribuinte rows, the last one wins. If it has
				// none, only "nLoja" and "itens" remain, and createTableLojas later fails on
				// getString.
				while (rsMysql.next()) {
					// A null column is not stored, because org.json's put with a null value
					// removes the key. A later getString on that key throws, while optString
					// returns an empty string.
					lojaJson.put("nome", rsMysql.getString("Nome_Contribuinte"));
					lojaJson.put("municipio", rsMysql.getString("Municipio"));
					lojaJson.put("uf", rsMysql.getString("UF"));
					lojaJson.put("logradouro", rsMysql.getString("Logradouro"));
					lojaJson.put("numero", rsMysql.getString("Numero"));
					lojaJson.put("complemento", rsMysql.getString("Complemento"));
					lojaJson.put("bairro", rsMysql.getString("Bairro"));
					lojaJson.put("fax", rsMysql.getString("Fax"));
					lojaJson.put("cep", rsMysql.getString("CEP"));
					lojaJson.put("email", rsMysql.getString("email"));
					lojaJson.put("fonecontato", rsMysql.getString("Fone_Contato"));
				}
				rsMysql.close();
			}					
		}
		stmtMysql1.close();
		stmtMysql2.close();		
	}

	/**
	 * <H1>Método Respons&aacute;vel por setar os fornecedores que fazem parte do pedido!</H1>
	 * 
	 * @param conMysql
	 * @param pedidoJson
	 * @throws SQLException */	
	 
	private void setaFornecedoresDoPedido(Connection conMysql, JSONObject pedidoJson) throws SQLException {
		// esta query traz todos os fornecedores de um determinado pedido
		String sqlMysql = 
				    "select distinct f.codfornecedor, cf.nome"
				  + " from pedido p, itempedido i, fornecedoritempedido f, central.fornecedor cf"
				  + " where p.npedido = ? and"
				  + " p.npedido = i.npedido and"
				  + " i.cod_itempedido = f.itempedido_cod_itempedido and"
				  + " f.codfornecedor = cf.codfornec;";
		// Adds one entry per distinct supplier of the order, each with an empty "lojas" array for
		// setaLojasFornecedores.
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, pedidoJson.getLong("nPedido"));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		while (rsMysql.next()) {
			JSONObject fornecedorJson = new JSONObject();
			fornecedorJson.put("codFornecedor", rsMysql.getLong("codFornecedor"));
			fornecedorJson.put("nome", rsMysql.getString("nome"));
			fornecedorJson.put("lojas", new JSONArray());
			pedidoJson.getJSONArray("fornecedores").put(fornecedorJson);
		}				
		rsMysql.close();
		stmtMysql.close();
	}

	/**
	 * Monta a tabela com os dados de uma loja.
	 * 
	 * @param lojaJSON
	 */
	public PdfPTable createTableLojas(JSONObject lojaJSON) throws DocumentException, JSONException {
		// The table has three columns, and cells with colspan 3 take a whole row, so every row
		// must total three columns.
		PdfPTable table = new PdfPTable(3); /*3 colunas*/
		table.setSpacingBefore(10);				 
		table.setWidthPercentage(100f);
		Font font = new Font();
		font.setSize(9f);
		//criação de células com a opção de merge		
		PdfPCell cell = new PdfPCell(new Phrase("Loja "+lojaJSON.getInt("nLoja")+" : "+
				lojaJSON.getString("nome")+" | "+"UF : "+lojaJSON.getString("uf")+
				" | "+"Município : "+lojaJSON.getString("municipio"),font));
		cell.setColspan(3);
		cell.setRowspan(1);
		table.addCell(cell);
		table.addCell(new Phrase("Bairro",font));
		table.addCell(new Phrase("Número",font));
		table.addCell(new Phrase("Complemento",font));
		cell = new PdfPCell(new Phrase(lojaJSON.getString("bairro"),font));
		cell.setColspan(1);
		cell.setRowspan(1);
		table.addCell(cell);
		table.addCell(new Phrase(lojaJSON.getString("numero"),font));
		// Complemento, fax and email use optString, so an absent value prints as an empty cell;
		// the other fields are required.
		table.addCell(new Phrase(lojaJSON.optString("complemento"),font));
		cell = new PdfPCell(new Phrase("Logradouro : "+lojaJSON.getString("logradouro"),font));
		cell.setColspan(3);
		cell.setRowspan(1);				 
		table.addCell(cell);	
		cell = new PdfPCell(new Phrase("CEP",font));
		cell.setColspan(1);
		cell.setRowspan(1);
		table.addCell(cell);
		table.addCell(new Phrase("Fone",font));
		table.addCell(new Phrase("Fax",font));
		cell = new PdfPCell(new Phrase(lojaJSON.getString("cep"),font));
		cell.setColspan(1);
		cell.setRowspan(1);
		table.addCell(cell);				
		table.addCell(new Phrase(lojaJSON.getString("fonecontato"),font));
		table.addCell(new Phrase(lojaJSON.optString("fax"),font));
		cell = new PdfPCell(new Phrase("E-Mail : "+lojaJSON.optString("email"),font));
		cell.setColspan(3);
		cell.setRowspan(1);
		table.addCell(cell);
		return table;
	}
	
	
	/**
	 * Monta a tabela com os itens de uma loja.
	 * 
	 * @param lojaJSON
	 */
	public PdfPTable createTableItens(JSONObject lojaJSON) throws DocumentException, JSONException {
		// Builds a header row with the store number, a column header row, then one row per item:
		// barcode, description, quantity.
		PdfPTable table = new PdfPTable(3); /*3 colunas*/
		table.setSpacingBefore(10);				 
		table.setWidthPercentage(100f);
		Font font = new Font();
		font.setSize(9f);
		
		PdfPCell cell = new PdfPCell(new Phrase("Itens para Loja "+lojaJSON.getInt("nLoja"),font));
		cell.setColspan(3);
		cell.setRowspan(1);
		table.addCell(cell);
		
		table.addCell(new Phrase("Código de Barras",font));
		table.addCell(new Phrase("Descrição",font));
		table.addCell(new Phrase("Quantidade",font));

		for (int i = 0; i < lojaJSON.getJSONArray("itens").length(); i++) {
			JSONObject itemJSON = lojaJSON.getJSONArray("itens").getJSONObject(i);
			cell =  new PdfPCell(new Phrase(itemJSON.getString("codigoBarra"),font));
			cell.setColspan(1);
			cell.setRowspan(1);
			table.addCell(cell);
			table.addCell(new Phrase(itemJSON.getString("descricao"),font));				
			// Quantity prints in Java's double format, so 12 is shown as 12.0.
			table.addCell(new Phrase(String.valueOf(itemJSON.getDouble("qtd")),font));
		}
		return table;
	}

	
	 
}
