/*
 * Returns, as JSON, the logged-in operator's custom-order shopping cart with each item's current
 * stock added. The operator comes from the session, and a connection to the "central" database is
 * opened for that operator. For each store in the cart, one query maps stock by barcode, and each
 * item gets the quantity found. The connection is closed in the finally block whether the request
 * succeeds or fails.
 */
package br.com.zalrinix.servlets.carrinhos;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.utils.ControleJsonRetorno;

import dao.EstoqueNDAO;
import dao.EstoqueNDAOJDBC;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.EstoqueN;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet({ "/operadores/buscarcarrinhopp" })
public class sBuscarCarrinhoComprasPersonalizado extends HttpServlet {
	private static final long serialVersionUID = 1L;

	// Overriding service means every HTTP method on this path gets the same response.
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Connection conDB = null;
		try {
			// This is set first, so an error written from the catch block is also sent as JSON.
			resp.setContentType("application/json");

			// get Operador
			Operador operador = (Operador) req.getSession().getAttribute("operador");

			conDB = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");

			// template JSON do escopo de retorno

			JSONObject jsonGeral = ControleJsonRetorno.criarEscopoJsonOk();
			JSONObject dados = new JSONObject();

			// add o carrinho de compras do operador em jsonGeral.sucesso.dados

			dados.put("carrinhoCompras", operador.getCarrinhoDeComprasPedidoPersonalizado());

			// add o estoque em cada item do carrinho
			if (dados.has("carrinhoCompras")) {

				JSONObject carrinhoComprasJson = dados.getJSONObject("carrinhoCompras");

				if (carrinhoComprasJson.has("lojas")) {
					JSONArray lojasJson = carrinhoComprasJson.getJSONArray("lojas");

					int tamanhoLojas = lojasJson.length();
					for (int i = 0; i < tamanhoLojas; i++) {

						JSONObject lojaJson = lojasJson.getJSONObject(i);

						// pegar a nLoja da loja e consultar o estoque em
						// cada item do estoque

						int nLoja = lojaJson.getInt("nLoja");
						// A DAO is built for each store, but all of them share the one connection.
						EstoqueNDAO estoqueNDAO = new EstoqueNDAOJDBC(conDB);
						// cria o Map para consulta do estoque
						Map<String, EstoqueN> estoque = estoqueNDAO.mapeiaComCodigoBarraPorLoja(nLoja);

						JSONArray itensJson = lojaJson.getJSONArray("itens");

						int tamanhoItens = itensJson.length();
						for (int j = 0; j < tamanhoItens; j++) {

							JSONObject itemJson = itensJson.getJSONObject(j);
							// Items whose barcode is not in the store's stock map get no estoque
							// field at all.
							EstoqueN estoqueItem = estoque.get(itemJson.getString("codigoBarra"));
							if (estoqueItem != null) {
								itemJson.put("estoque", estoqueItem.getQtd());
							}

						}

					}

				}

			}
			// FIM estoque dos itens no carrinho

			jsonGeral.getJSONObject("sucesso").put("dados", dados);

			resp.getWriter().write(jsonGeral.toString());

		} catch (Exception e) {
			e.printStackTrace();
			resp.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		} finally {
			try {
				// If the connection was never opened, close throws, and only the message below is
				// printed.
				conDB.close();
			} catch (Exception e2) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}

	}

}
