/*
 * Serves autocomplete suggestions. It passes the term parameter and the session operator to
 * FornecedorDao and writes the matching supplier names back as a flat JSON array of strings.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.dao.FornecedorDao;
import br.com.zalrinix.modelo.Operador;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

@WebServlet("/operadores/buscarfornecedores")
public class sAutoCompleteFornecedores extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			response.setContentType("application/json");
			String termo = request.getParameter("term");
			
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			List<String> lista = new FornecedorDao().buscarNomeFornecedoresLike(operador, termo);
			JSONArray retorno = new JSONArray();
			for(String nome : lista){
				retorno.put(nome);
			}
			lista.clear();
			response.getWriter().write(retorno.toString());
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, including in the lookup, gives a 500 status instead of an empty array.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

}
