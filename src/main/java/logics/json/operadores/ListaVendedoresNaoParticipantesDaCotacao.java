/*
 * Lists the sellers that CotacaoRN.listaVendedoresNaoParticipantes returns for the quote nPedido.
 * Each seller is turned into JSON and added to an array under the key vendedores, inside a success
 * payload.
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

import rn.CotacaoRN;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class ListaVendedoresNaoParticipantesDaCotacao implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request,
			HttpServletResponse response) throws LogicaException {
		try {
			Operador operador = (Operador) request.getSession().getAttribute(
					"operador");
			// A missing or non-numeric nPedido throws NumberFormatException, and the catch below
			// wraps it.
			Long nPedido = Long.valueOf(request.getParameter("nPedido"));

			CotacaoRN rn = new CotacaoRN(operador);
			List<Vendedor> vendedores = rn
					.listaVendedoresNaoParticipantes(nPedido);
			JSONArray vendedoresJson = new JSONArray();
			// The array keeps the list order, and an empty list still gives a success with an
			// empty array.
			for (Vendedor vendedor : vendedores) {
				vendedoresJson.put(vendedor.toJson());
			}

			JSONObject json = new JSONObject();
			json.put("vendedores", vendedoresJson);
			return JsonUtils.getJsonSuccess(json);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}
}
