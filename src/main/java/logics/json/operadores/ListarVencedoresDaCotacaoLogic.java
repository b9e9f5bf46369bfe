/*
 * Reads codPedido and gets the sellers that VendedorRN.listaVencedoresDaCotacao returns for it.
 * The private toJson helper builds the array, which is sent back under the key vendedores, inside
 * a success payload.
 */
package logics.json.operadores;

import br.com.zalrinix.modelo.Operador;

import exceptions.LogicaException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.Vendedor;

import org.json.JSONArray;
import org.json.JSONObject;

import rn.VendedorRN;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class ListarVencedoresDaCotacaoLogic implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			// Parsing into a primitive long means a missing or non-numeric codPedido throws here.
			long codPedido = Long.valueOf(request.getParameter("codPedido"));
			VendedorRN vendedorRN = new VendedorRN(operador);
			JSONArray vendedoresJson = toJson(vendedorRN.listaVencedoresDaCotacao(codPedido));
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("vendedores", vendedoresJson);
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (Exception exception) {
			// The stack trace is printed because the RuntimeException thrown next carries neither
			// a cause nor a message.
			exception.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Turns each seller into JSON in list order, and an empty list gives an empty array.
	 */
	private JSONArray toJson(List<Vendedor> vendedores) {
		JSONArray json = new JSONArray();
		for (Vendedor vendedor : vendedores)
			json.put(vendedor.toJson());
		return json;
	}
}
