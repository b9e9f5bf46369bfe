/*
 * Resends one quote notification to one seller. It reads nPedido, nRegVendedor and
 * tipoNotificacao, passes them to NotificacaoFornecedorRN for the session operator and returns an
 * empty success JSON.
 */
package logics.json.operadores;

import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;

import exceptions.LogicaException;
import exceptions.RNException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import rn.NotificacaoFornecedorRN;

import utils.JsonUtils;
import utils.JsonWebLogic;

public class ReenviarNotificacaoCotacao implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request,
			HttpServletResponse response) throws LogicaException {
		try {
			Operador operador = (Operador) request.getSession().getAttribute(
					"operador");
			Long nPedido = Long.valueOf(request.getParameter("nPedido"));
			Integer nRegVendedor = Integer.valueOf(request
					.getParameter("nRegVendedor"));
			// Enum valueOf needs the exact constant name. Unknown text throws
			// IllegalArgumentException and a missing parameter throws NullPointerException, and
			// both leave unchecked.
			TIPO_NOTIFICACAO tipoNotificacao = TIPO_NOTIFICACAO
					.valueOf(request.getParameter("tipoNotificacao"));
			NotificacaoFornecedorRN notificacaoFornecedorRN = new NotificacaoFornecedorRN(
					operador);
			// The arguments go in the order order number, seller register, then notification type.
			notificacaoFornecedorRN.reenviaNotificacaoPedidoCotacao(nPedido,
					nRegVendedor, tipoNotificacao);
			return JsonUtils.getJsonSuccess(new JSONObject());
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage());
		}
	}
}
