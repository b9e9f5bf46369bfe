/*
 * Handles an operator login by the "cnpj" and "senha" parameters through
 * OperadorDao.buscarOperador. On success it builds two empty shopping carts as JSON on the
 * Operador and stores the operator in the session under "operador". Each cart has a "lojas" array
 * with one entry per store number from getnLojas, and each entry has an empty "itens" array. The
 * direct-to-supplier cart also carries "codFornecedor" set to 0. The reply is JSON with a boolean
 * "response" field.
 */
package br.com.zalrinix.controleacesso;

import br.com.zalrinix.dao.OperadorDao;
import br.com.zalrinix.modelo.Operador;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/operadores/loginOperador")
public class sLogarOperador extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String cnpj = request.getParameter("cnpj");
			String senha = request.getParameter("senha");
			response.setContentType("application/json");
			
			Operador operador = new OperadorDao().buscarOperador(cnpj, senha);
			JSONObject retorno = new JSONObject();
	        
			if (operador != null){
				//pedido personalizado
				operador.setCarrinhoDeComprasPedidoPersonalizado(new JSONObject());
				// The "lojas" key must exist before the loop appends through getJSONArray, which
				// throws JSONException for a missing key.
				operador.getCarrinhoDeComprasPedidoPersonalizado().put("lojas", new JSONArray());
				
				// For example, nLojas of [1, 3] gives lojas
				// [{"nLoja":1,"itens":[]},{"nLoja":3,"itens":[]}]. An empty store collection
				// leaves lojas as an empty array.
				Iterator<Integer> iterator = operador.getnLojas().iterator();
				while (iterator.hasNext()) {
					Integer nLoja = iterator.next();
					JSONObject lojaJson = new JSONObject();
					lojaJson.put("nLoja", nLoja);
					lojaJson.put("itens", new JSONArray());
					operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").put(lojaJson);
				}
				
				//pedido direto para fornecedor
				operador.setCarrinhoDeComprasPedidoDiretoParaFornecedor(new JSONObject());
				operador.getCarrinhoDeComprasPedidoDiretoParaFornecedor().put("codFornecedor", 0);
				operador.getCarrinhoDeComprasPedidoDiretoParaFornecedor().put("lojas", new JSONArray());

				// A new iterator is needed because the first loop used up the old one. Each cart
				// gets its own JSONObject per store, so items added to one cart never appear in
				// the other.
				iterator = operador.getnLojas().iterator();
				while (iterator.hasNext()) {
					Integer nLoja = iterator.next();
					JSONObject lojaJson = new JSONObject();
					lojaJson.put("nLoja", nLoja);
					lojaJson.put("itens", new JSONArray());
					operador.getCarrinhoDeComprasPedidoDiretoParaFornecedor().getJSONArray("lojas").put(lojaJson);
				}
				
				HttpSession session = request.getSession(true);              
				// This must come after getSession(true), since changeSessionId needs an existing
				// session.
				request.changeSessionId();
				session.setAttribute("operador", operador);
				retorno.put("response", true);
			} else {
				retorno.put("response", false);
			}
		// This runs on both branches, so a failed login still gets status 200 with "response"
		// false. Only exceptions produce an error status.
		response.getWriter().write(retorno.toString());

		} catch(Exception e){
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
