/*
 * Updates an existing seller. It rebuilds a Vendedor from the vendedor[...] parameters, including
 * its nReg and activation flag, and passes it to VendedorRN.edita for the session operator. The
 * answer is an empty success JSON.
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

public class EditarVendedorLogic implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request,
			HttpServletResponse response) throws LogicaException {
		try {
			Operador operador = (Operador) request.getSession().getAttribute(
					"operador");
			VendedorRN vendedorRN = new VendedorRN(operador);

			int nReg = Integer.valueOf(request.getParameter("vendedor[nReg]"));
			long codFornecedor = Long.valueOf(request
					.getParameter("vendedor[codFornecedor]"));
			String email = request.getParameter("vendedor[email]");
			String nome = request.getParameter("vendedor[nome]");
			// Boolean.valueOf gives true only for the text "true", in any letter case. A missing
			// or different value saves the seller as deactivated.
			boolean ativado = Boolean.valueOf(request.getParameter("vendedor[ativado]"));

			Vendedor vendedor = new Vendedor();			
			vendedor.setAtivado(ativado);
			vendedor.setCodFornecedor(codFornecedor);
			vendedor.setEmail(email);
			vendedor.setNome(nome);
			// nReg picks the record to edit, and a non-numeric value fails earlier, when it is
			// parsed.
			vendedor.setnReg(nReg);
			vendedorRN.edita(vendedor);

			return JsonUtils.getJsonSuccess(new JSONObject());
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException(exception);
		}
	}
}
