/*
 * Adds a seller to a quote. It reads the session operator and the nPedido and nRegVendedor
 * parameters, passes them to CotacaoRN and returns an empty success JSON.
 */
package logics.json.operadores;

import br.com.zalrinix.modelo.Operador;

import exceptions.LogicaException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import rn.CotacaoRN;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class AdicionaVendedorNaCotacao implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request,
			HttpServletResponse response) throws LogicaException {
		try {
			Operador operador = (Operador) request.getSession().getAttribute(
					"operador");
			// A missing or non-numeric parameter throws NumberFormatException here, and the catch
			// below wraps it.
			Long nPedido = Long.valueOf(request.getParameter("nPedido"));
			Integer nRegVendedor = Integer.valueOf(request
					.getParameter("nRegVendedor"));
			CotacaoRN rn = new CotacaoRN(operador);
			// The seller register comes first and the order number second, which is the reverse of
			// the order the parameters are read in.
			rn.adicionaVendedorNaCotacao(nRegVendedor, nPedido);
			JSONObject json = new JSONObject();
			return JsonUtils.getJsonSuccess(json);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException(exception);
		}
	}
}
