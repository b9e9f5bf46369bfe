/*
 * Builds the standard success and error JSON envelopes by filling the "sucesso" or "erro" object
 * that ControleJsonRetorno creates.
 */
package utils;

import br.com.zalrinix.utils.ControleJsonRetorno;

import org.json.JSONObject;

public class JsonUtils {

	public static JSONObject getJsonSuccess(JSONObject dados) {
		JSONObject retorno = ControleJsonRetorno.criarEscopoJsonOk();
		retorno.getJSONObject("sucesso").put("dados", dados);
		return retorno;
	}

	public static JSONObject getJsonError(String mensagem) {
		JSONObject retorno = ControleJsonRetorno.criarEscopoJsonErro();
		retorno.getJSONObject("erro").put("mensagem", mensagem);
		return retorno;
	}

}
