/*
 * Returns, as a JSON array, the distinct items that ControleCarrinhosCompras finds in the
 * custom-order cart stored on the session's Operador. The cart is only read here, and any
 * exception ends in a 500 response.
 */
package br.com.zalrinix.servlets.carrinhos;

import br.com.zalrinix.controle.operador.ControleCarrinhosCompras;
import br.com.zalrinix.modelo.Operador;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/operadores/itensdistintos")
public class sBuscarItensDistintosCarrinhoComprasPersonalizado extends HttpServlet {

	private static final long serialVersionUID = 1L;
   
    public sBuscarItensDistintosCarrinhoComprasPersonalizado() {
        super();
    }
    
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType("application/json");

			// Requires a logged-in session: with no "operador" attribute the cast yields null, the
			// next line throws, and the catch sends the 500.
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			JSONObject carrinhoCompras = operador.getCarrinhoDeComprasPedidoPersonalizado();
			JSONArray itensDistintosJson = new ControleCarrinhosCompras().buscaItensDistintosNoCarrinho(carrinhoCompras);

			response.getWriter().write(itensDistintosJson.toString());	

		} catch (Exception e) {e.printStackTrace(); response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);}
	}
}
