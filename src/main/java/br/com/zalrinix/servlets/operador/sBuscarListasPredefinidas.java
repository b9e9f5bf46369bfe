/*
 * Returns the predefined lists of the logged-in operator as a JSON array. The operator comes from
 * the session attribute "operador" and is passed to ListaPredefinidaDao. Each list bean is turned
 * into a JSON object by reflection and written out. Any exception produces an HTTP 500 with no
 * body.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.dao.ListaPredefinidaDao;
import br.com.zalrinix.modelo.ListaPredefinida;
import br.com.zalrinix.modelo.Operador;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/operadores/buscarlistaspredefinidas")
public class sBuscarListasPredefinidas extends HttpServlet{
private static final long serialVersionUID = 1L;
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType("application/json");
			
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			
			List<ListaPredefinida> lista = new ListaPredefinidaDao().buscarListas(operador);
			
			JSONArray retorno = new JSONArray();
			for (ListaPredefinida l : lista) {
				JSONObject lJson = new JSONObject(l);
				// Bean reflection can add a "class" entry. Removing it keeps only the list's own
				// data in the response.
				lJson.remove("class");
				retorno.put(lJson);
			}
			lista.clear();
			response.getWriter().write(retorno.toString());
		}catch(Exception e){
			e.printStackTrace();
			// The error path sets only the status code, so the client gets no JSON to parse.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

}
