/*
 * Builds new response envelopes shaped {"sucesso": {"sucesso": bool, "falhas": []}, "erro":
 * {"erro": bool}}, one factory per outcome. The three factories differ only in the two flags. Each
 * call creates new objects, so a caller can add to "falhas" without affecting other envelopes.
 */
package br.com.zalrinix.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleJsonRetorno {
	
	public static JSONObject criarEscopoJsonOk() {
		
		JSONObject retorno = null;
		
		try {
			JSONObject sucesso = new JSONObject();
			// Ok is the only factory that sets sucesso true, paired with erro false.
			sucesso.put("sucesso", true);
			sucesso.put("falhas", new JSONArray());
			
			JSONObject erro = new JSONObject();
			erro.put("erro", false);
			
			retorno = new JSONObject();
			retorno.put("sucesso", sucesso);
			retorno.put("erro", erro);
			
		} catch (JSONException e) {
			System.err.println("Erro de JSON em br.com.zalrinix.utils.ControleJsonRetorno (criarEscopoJsonOk). Mensagem : " + e.getMessage());
			// The JSONException is logged to stderr and an unchecked exception is thrown, so
			// retorno is never returned as null.
			throw new RuntimeException();
		}
		
		return retorno;
	}
	
	public static JSONObject criarEscopoJsonErro() {
		
		JSONObject retorno = null;
		
		try {
			JSONObject sucesso = new JSONObject();
			sucesso.put("sucesso", false);
			sucesso.put("falhas", new JSONArray());
			
			JSONObject erro = new JSONObject();
			// Erro sets sucesso false and erro true.
			erro.put("erro", true);
			
			retorno = new JSONObject();
			retorno.put("sucesso", sucesso);
			retorno.put("erro", erro);
			
		} catch (JSONException e) {
			System.err.println("Erro de JSON em br.com.zalrinix.utils.ControleJsonRetorno (criarEscopoJsonErro). Mensagem : " + e.getMessage());
			throw new RuntimeException();
		}
		
		return retorno;
	}
	
	public static JSONObject criarEscopoJsonFalha() {
		
		JSONObject retorno = null;
		
		try {
			JSONObject sucesso = new JSONObject();
			// Falha sets both flags false, which tells it apart from Erro, where erro is true.
			sucesso.put("sucesso", false);
			sucesso.put("falhas", new JSONArray());
			
			JSONObject erro = new JSONObject();
			erro.put("erro", false);
			
			retorno = new JSONObject();
			retorno.put("sucesso", sucesso);
			retorno.put("erro", erro);
			
		} catch (JSONException e) {
			System.err.println("Erro de JSON em br.com.zalrinix.utils.ControleJsonRetorno (criarEscopoJsonFalha). Mensagem : " + e.getMessage());
			throw new RuntimeException();
		}
		
		return retorno;
	}

}
