/*
 * Sets the "adicionado" flag of every supplier of an item in the session's custom-order cart at
 * once. The flag becomes true when "acao" is "true" in any case and false for any other value.
 * Only the in-memory cart changes, across every store entry holding the barcode, and the reply is
 * an empty JSON array.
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

@WebServlet("/operadores/selecionatodosfornecedores")
public class sControleSelecionaTodosFornecedores extends HttpServlet {

	private static final long serialVersionUID = 4227932551314901432L;
    
    public sControleSelecionaTodosFornecedores() {
        super();
    }

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			JSONObject carrinhoCompras = operador.getCarrinhoDeComprasPedidoPersonalizado();
			String codigoBarra = request.getParameter("codigoBarra");
			boolean acao = Boolean.valueOf(request.getParameter("acao"));
			 
			// These branches only log; the flag value written below comes straight from acao.
			if(acao) {
			 	System.out.println("ADICIONANDO TODOS!");
			} else {
			 	System.out.println("REMOVENDO TODOS!");
			} 
			 
			for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
				JSONObject lojaJson = carrinhoCompras.getJSONArray("lojas").getJSONObject(i);
				for(int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
					JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
					// Unlike the single-supplier toggle, this barcode comparison is
					// case-sensitive, so "abc" does not match "ABC".
					if(itemJson.getString("codigoBarra").equals(codigoBarra)) {
						for (int k = 0; k < itemJson.getJSONArray("fornecedores").length(); k++) {
							JSONObject fornecedorJson = itemJson.getJSONArray("fornecedores").getJSONObject(k);
							fornecedorJson.put("adicionado", acao);
						}
					}
				}
			}
			 
			response.getWriter().write("[]");
		
		} catch (Exception e) {e.printStackTrace(); response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);}
	}
}
