/*
 * Marks one supplier of an item as selected or deselected in the session's custom-order cart by
 * setting that supplier's "adicionado" flag to the "acao" value. The change lives only in the
 * in-memory cart, not in the database. It applies to every store entry holding an item with the
 * given barcode. The reply is an empty JSON array.
 */
package br.com.zalrinix.servlets.carrinhos;

import br.com.zalrinix.modelo.Operador;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/selecionafornecedor")
public class sControleSelecionaFornecedor extends HttpServlet {

	private static final long serialVersionUID = 1L;
    
    public sControleSelecionaFornecedor() {
        super();
    }

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType("application/json");
		
			String codigoBarra = request.getParameter("codigoBarra");
			// A missing or non-numeric codFornecedor makes Long.valueOf throw, which the catch
			// turns into a 500.
			Long codFornecedor = Long.valueOf(request.getParameter("codFornecedor"));
			boolean acao = Boolean.valueOf(request.getParameter("acao"));
			
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			JSONObject carrinhoCompras = operador.getCarrinhoDeComprasPedidoPersonalizado();
			
			// Both branches make the same call, so acao itself becomes the stored flag value.
			if(acao) {
				adicionaOuRemoveFornecedor(codigoBarra, codFornecedor, carrinhoCompras, acao);
			} else {
				adicionaOuRemoveFornecedor(codigoBarra, codFornecedor, carrinhoCompras, acao);
			}
			
			response.getWriter().write("[]");	

		} catch (Exception e) { e.printStackTrace(); response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);}
	}
	
	/**
	 * The barcode match ignores case, and every store and every item is scanned, so an item listed
	 * under several stores gets the flag in each.
	 */
	private void adicionaOuRemoveFornecedor(String codigoBarra, Long codFornecedor, JSONObject carrinhoCompras, boolean acao) {
		 for(int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
			 JSONObject lojaJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
			 for(int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
				 JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
				 if(itemJson.getString("codigoBarra").equalsIgnoreCase(codigoBarra)) {
					 for(int k = 0; k < itemJson.getJSONArray("fornecedores").length(); k++) {
						 JSONObject fornecedorJson = itemJson.getJSONArray("fornecedores").getJSONObject(k);
						 // The long on the left forces codFornecedor to be unboxed, so the ids
						 // compare by numeric value and not by reference.
						 if(fornecedorJson.getLong("codFornecedor") == codFornecedor) {
							 fornecedorJson.put("adicionado", acao);
						 }
					 }
				 }
			 }
		 }
	}
}
