/*
 * Lists the sellers that CotacaoRN.listaVendedoresNaCotacao returns for the quote nPedido. Each
 * entry pairs the seller's JSON under vendedor with the map's Boolean under cotou, and all entries
 * go under the key vendedores.
 */
package logics.json.operadores;

import br.com.zalrinix.modelo.Operador;

import exceptions.LogicaException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.Vendedor;

import org.json.JSONArray;
import org.json.JSONObject;

import rn.CotacaoRN;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class ListarVendedoresNaCotacao implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request,
			HttpServletResponse response) throws LogicaException {
		try {
			Operador operador = (Operador) request.getSession().getAttribute(
					"operador");
			Long nPedido = Long.valueOf(request.getParameter("nPedido"));
			CotacaoRN rn = new CotacaoRN(operador);
			Map<Vendedor, Boolean> vendedores = rn.listaVendedoresNaCotacao(nPedido);

			JSONArray vendedoresJson = new JSONArray();
			// The array order follows how the map returned by CotacaoRN iterates its entries, so
			// it can differ from insertion order.
			for (Map.Entry<Vendedor, Boolean> entry : vendedores.entrySet()) {
				JSONObject containerJson = new JSONObject();
				containerJson.put("vendedor", entry.getKey().toJson());
				// With org.json, putting a null value drops the key, so a null Boolean leaves
				// cotou out of that entry.
				containerJson.put("cotou", entry.getValue());
				vendedoresJson.put(containerJson);
			}

			JSONObject json = new JSONObject();
			json.put("vendedores", vendedoresJson);
			return JsonUtils.getJsonSuccess(json);
		} catch (Exception exception) {
			// The trace is printed here because the RuntimeException that follows has no cause
			// attached.
			exception.printStackTrace();
			throw new RuntimeException();
		}
	}
}
