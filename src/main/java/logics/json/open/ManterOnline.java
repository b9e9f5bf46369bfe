/*
 * Answers a keep-alive JSON request: it reads nothing from the request, prints a line to standard
 * output and returns an empty success payload.
 */
package logics.json.open;

import exceptions.LogicaException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class ManterOnline implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request,
			HttpServletResponse response) throws LogicaException {
		try {
			System.out.println("Segurando usuário online!");
			return JsonUtils.getJsonSuccess(new JSONObject());
		} catch (JSONException jsonException) {
			// A JSONException from building the success wrapper becomes a generic LogicaException
			// that does not keep the original cause.
			throw new LogicaException("Erro no sistema!");
		}
	}

}
