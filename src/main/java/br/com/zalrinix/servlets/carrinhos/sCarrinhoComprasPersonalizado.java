/*
 * Adds an item to, or removes one from, a single store's list in the session's custom-order cart,
 * and writes the same change through ControleCarrinhosCompras on a "compras" connection with
 * auto-commit off. The cart JSON holds a "lojas" array whose entries carry "nLoja" and an "itens"
 * array. The database call runs before the in-memory list changes, and the commit runs only after
 * both branches finish without error. The reply names the operation and a success flag, and any
 * exception skips the commit and sends a 500.
 */
package br.com.zalrinix.servlets.carrinhos;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.controle.operador.ControleCarrinhosCompras;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/carrinhocompraspersonalizado")
public class sCarrinhoComprasPersonalizado extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		Connection conMysqlOperador = null;
		try {
			response.setContentType("application/json");

			// Both branches read "nInterno" from dadoBruto, and the add branch also reads the
			// barcode, description and "qtdEmb".
			JSONObject dadoBruto = new JSONObject(request.getParameter("dadoBruto"));
			int nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// Boolean.valueOf is true only for "true" in any case, so a missing or different
			// "tipo" takes the removal branch.
			boolean acao = Boolean.valueOf(request.getParameter("tipo"));

			Operador operador = (Operador)request.getSession().getAttribute("operador");
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			// With auto-commit off, the insert or delete made by ControleCarrinhosCompras becomes
			// permanent only at the commit near the end.
			conMysqlOperador.setAutoCommit(false);

			ControleCarrinhosCompras controleCarrinhosCompras = new ControleCarrinhosCompras();
			JSONObject retorno = new JSONObject();

			if(acao) {

				double qtd = Double.valueOf(request.getParameter("qtd"));

				JSONObject itemJson  = new JSONObject();
				itemJson.put("qtd", qtd);
				itemJson.put("nInterno", dadoBruto.getLong("nInterno"));
				itemJson.put("codigoBarra", dadoBruto.getString("codigoBarra"));
				itemJson.put("descricao", dadoBruto.getString("descricao"));
				itemJson.put("qtdEmb", dadoBruto.getDouble("qtdEmb"));
				itemJson.put("nPedido", request.getSession().getAttribute("nPedido"));
				// Suppliers are looked up by barcode when the item is added, and the supplier
				// servlets later toggle their "adicionado" flags.
				itemJson.put("fornecedores", controleCarrinhosCompras.buscaFornecedoresDoItem(operador, dadoBruto.getString("codigoBarra")));

				for (int i = 0; i < operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").getJSONObject(i);
					if(lojaJson.getInt("nLoja") == nLoja) {
						itemJson.put("nLoja", nLoja);
						// The object returned by adicionarItemPedido replaces itemJson and is the
						// one stored in the store's list. A store entry with a different nLoja
						// gets nothing.
						itemJson = controleCarrinhosCompras.adicionarItemPedido(itemJson, conMysqlOperador);
						lojaJson.getJSONArray("itens").put(itemJson);
					}
				}

				retorno.put("operacao", "add");
				retorno.put("success", true);

			} else {

				// The first pass only locates the item. It keeps the index of the last item in the
				// matching store whose nInterno equals the request's. If nothing matches, the
				// value stays null and unboxing it below throws, which ends in a 500.
				Integer indexRemocao = null;
				for (int i = 0; i < operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").getJSONObject(i);
					if(lojaJson.getInt("nLoja") == nLoja) {
						for (int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
							if(lojaJson.getJSONArray("itens").getJSONObject(j).getLong("nInterno") == dadoBruto.getLong("nInterno")) {
								indexRemocao = j;
							}
						}
					}
				}

				// Deleting from the database before removing from the list means a failed delete
				// leaves the session cart unchanged.
				for (int i = 0; i < operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").getJSONObject(i);
					if(lojaJson.getInt("nLoja") == nLoja) {
						JSONObject itemParaRemover = lojaJson.getJSONArray("itens").getJSONObject(indexRemocao);
						controleCarrinhosCompras.removerItemPedido(itemParaRemover, conMysqlOperador);
						lojaJson.getJSONArray("itens").remove(indexRemocao);
					}
				}

				retorno.put("operacao", "remove");
				retorno.put("success", true);
			}

			conMysqlOperador.commit();
			response.getWriter().write(retorno.toString());

		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			try {
				// If the session or connection lookup failed before assignment, conMysqlOperador
				// is null, and the resulting exception is only logged.
				conMysqlOperador.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}
}
