/*
 * Returns item groups with their subgroups nested inside. Groups from GrupoItemDao become JSON
 * objects, each given an empty subGrupos array. A second pass queries SubGrupoItemDao for each
 * group by codGrupo and fills that array. The result is written as one JSON array, and any failure
 * gives a 500 status.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.dao.GrupoItemDao;
import br.com.zalrinix.dao.SubGrupoItemDao;
import br.com.zalrinix.modelo.GrupoItem;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.SubGrupoItem;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/operadores/buscargruposesubitens")
public class sBuscarGruposSubGruposItens extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			response.setContentType("application/json");
			List<GrupoItem> listaGrupo = new GrupoItemDao().buscarGrupos(operador);
			JSONArray gruposJson = new JSONArray();
			for(GrupoItem grupo : listaGrupo){
				// The bean constructor turns getters into keys, so a class entry coming from
				// getClass is removed before output.
				JSONObject grupoJson = new JSONObject(grupo);
				grupoJson.put("subGrupos", new JSONArray());
				grupoJson.remove("class");
				gruposJson.put(grupoJson);
			}
			listaGrupo.clear();
			for(int i = 0; i < gruposJson.length(); i++){
				JSONObject grupoJson = gruposJson.getJSONObject(i);
				// Relies on the group bean exposing a codGrupo getter; one subgroup query runs per
				// group, so N groups cost N+1 queries.
				List<SubGrupoItem> listaSubGrupo = new SubGrupoItemDao().buscaSubGruposPorCodGrupo(operador, grupoJson.getInt("codGrupo"));
				for(SubGrupoItem sub : listaSubGrupo){
					JSONObject subJson = new JSONObject(sub);
					subJson.remove("class");
					// getJSONArray returns the array stored inside the group object, so appending
					// here updates gruposJson in place.
					grupoJson.getJSONArray("subGrupos").put(subJson);
				}
				listaSubGrupo.clear();
			}
			response.getWriter().write(gruposJson.toString());
		}catch(Exception e){
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}	

}
