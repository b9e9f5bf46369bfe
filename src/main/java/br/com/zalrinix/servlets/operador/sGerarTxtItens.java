/*
 * Produces a text download listing the items of store 1 in the session operator's shopping cart,
 * with the cart chosen by the tipo parameter. service opens a "central" database connection, finds
 * the cart's store with nLoja 1, and prints one line per item, calling buscarUnidadeItem over that
 * same connection to get each barcode's unit; the finally block closes the connection.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/baixarTxtItens")
public class sGerarTxtItens extends HttpServlet {
	private static final long serialVersionUID = 7919694215391073678L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Connection conMysql = null;
		
		try {
			response.setContentType("application/octet-stream");
			response.addHeader("Content-Disposition", "attachment;filename=compras_itens_loja_1.txt");
						
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			
			// With no operator in the session this ends in a 500, and the finally block's close on
			// the still-null connection only logs a message.
			if( operador == null ) throw new Exception();
			
			conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");

			String tipo = request.getParameter("tipo");
			
			JSONObject carrinhoCompras = null;
			// A tipo other than these two leaves the cart null, so the loop below throws and the
			// request ends in a 500; a missing tipo already throws here.
			if( tipo.equals("PERSONALIZADO") ) {
				carrinhoCompras = operador.getCarrinhoDeComprasPedidoPersonalizado();
			} else if( tipo.equals("DIRETO") ) {
				carrinhoCompras = operador.getCarrinhoDeComprasPedidoDiretoParaFornecedor();
			}
			
			ServletOutputStream out = response.getOutputStream();
			
			JSONObject loja1Json = null;
			// The loop does not stop at the first match, so if several entries have nLoja 1 the
			// last one is used.
			for( int i=0; i<carrinhoCompras.getJSONArray("lojas").length(); i++ ) {
				JSONObject lojaNoCarrinho = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
				if( lojaNoCarrinho.getInt("nLoja") == 1 )
					loja1Json = lojaNoCarrinho;
			}
			
			// A cart with no store 1 yields an empty file rather than an error.
			if( loja1Json == null ) {
				out.flush();
				out.close();

				return;
			}
			
			for( int i=0; i<loja1Json.getJSONArray("itens").length(); i++ ) {
				JSONObject itemJson = loja1Json.getJSONArray("itens").getJSONObject(i);
				
				// Fields are joined with no separator and each line ends in CRLF, so barcode 789,
				// description ARROZ, unit KG and qtd 2 print as 789ARROZKG2.0; an unmatched
				// barcode contributes the text null.
				out.print(itemJson.getString("codigoBarra") + itemJson.getString("descricao") + buscarUnidadeItem(conMysql, itemJson.getString("codigoBarra")) + itemJson.getDouble("qtd") + "\r\n");
									
			}
			
			out.flush();
			out.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados!");
			}
		}
		
		
	}

	public String buscarUnidadeItem(Connection conMysql, String codigoBarra) throws SQLException {
		String sqlMysql = "select unid from itens where codigobarra like ?;";
		PreparedStatement stmtMysql = conMysql.prepareStatement(sqlMysql);
		stmtMysql.setString(1, codigoBarra);
		ResultSet rsMysql = stmtMysql.executeQuery();
		
		String unid = null;
		// If several rows match, the unit of the last row read is returned; if none match, null.
		while( rsMysql.next() ) {
			unid = rsMysql.getString("unid");
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return unid;
					
	}
}
