/*
 * Passes the trecho parameter to FornecedorRN.listaComNomeContendo for the session operator. It
 * returns the matching suppliers as a JSON array under the key fornecedores, inside a success
 * payload.
 */
package logics.json.operadores;

import br.com.zalrinix.modelo.Operador;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.Fornecedor;

import org.json.JSONArray;
import org.json.JSONObject;

import rn.FornecedorRN;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class ListarFornecedoresComNomeContendoLogic implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			Operador operador = (Operador) request.getSession().getAttribute(
					"operador");
			// trecho is used exactly as it is read, and it may be null when absent, because
			// nothing trims or checks it here.
			String trecho = request.getParameter("trecho");

			FornecedorRN fornecedorRN = new FornecedorRN(operador);
			List<Fornecedor> fornecedores = fornecedorRN.listaComNomeContendo(trecho);

			JSONArray fornecedoresJson = new JSONArray();
			for (Fornecedor f : fornecedores)
				fornecedoresJson.put(f.toJson());

			JSONObject dadosJson = new JSONObject();
			dadosJson.put("fornecedores", fornecedoresJson);
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}
}
