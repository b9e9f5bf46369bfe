/*
 * Creates a seller from the vendedor[...] parameters and always marks it activated. It saves the
 * seller through VendedorRN for the session operator and returns the saved seller as JSON under
 * the key vendedor.
 */
package logics.json.operadores;

import br.com.zalrinix.modelo.Operador;

import exceptions.LogicaException;
import exceptions.RNException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.Vendedor;

import org.json.JSONObject;

import rn.VendedorRN;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class AdicionarVendedorLogic implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			VendedorRN vendedorRN = new VendedorRN(operador);

			// Long.valueOf is unboxed into a primitive, so a missing or non-numeric codFornecedor
			// throws NumberFormatException, and this catch does not handle it.
			long codFornecedor = Long.valueOf(request.getParameter("vendedor[codFornecedor]"));
			String email = request.getParameter("vendedor[email]");
			String nome = request.getParameter("vendedor[nome]");

			Vendedor vendedor = new Vendedor();
			vendedor.setAtivado(true);
			vendedor.setCodFornecedor(codFornecedor);
			vendedor.setEmail(email);
			vendedor.setNome(nome);
			// The object that adiciona returns replaces the local one, so the response shows what
			// VendedorRN handed back.
			vendedor = vendedorRN.adiciona(vendedor);

			JSONObject dadosJson = new JSONObject();
			dadosJson.put("vendedor", vendedor.toJson());
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage());
		}
	}
}
