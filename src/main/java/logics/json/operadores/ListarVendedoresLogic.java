/*
 * Returns the sellers from VendedorRN.lista for the session operator as a JSON array under the key
 * vendedores, inside a success payload.
 */
package logics.json.operadores;

import br.com.zalrinix.modelo.Operador;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.Vendedor;

import org.json.JSONArray;
import org.json.JSONObject;

import rn.VendedorRN;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class ListarVendedoresLogic implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) {
		try {
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			VendedorRN vendedorRN = new VendedorRN(operador);
			List<Vendedor> vendedores = vendedorRN.lista();

			JSONArray vendedoresJson = new JSONArray();
			// The array keeps the list order, and no sellers still gives a success with an empty
			// array.
			for (Vendedor v : vendedores)
				vendedoresJson.put(v.toJson());

			JSONObject dadosJson = new JSONObject();
			dadosJson.put("vendedores", vendedoresJson);
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}
}
