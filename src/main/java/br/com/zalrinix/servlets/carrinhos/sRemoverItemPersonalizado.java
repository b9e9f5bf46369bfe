/*
 * Removes an item, chosen by barcode, from one store's list in the session's custom-order cart. It
 * also deletes the item through ControleCarrinhosCompras on a "compras" connection with
 * auto-commit off. A barcode that isn't found removes nothing, and the reply is still the OK scope
 * from ControleJsonRetorno. Failures go back in the JSON body, not as an HTTP error: a lost
 * database link gives the failure scope with a message naming the operador's company, and any
 * other exception gives the error scope.
 */
package br.com.zalrinix.servlets.carrinhos;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.controle.operador.ControleCarrinhosCompras;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.CommunicationsException;
import com.mysql.jdbc.Connection;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/removeritempp")
public class sRemoverItemPersonalizado extends HttpServlet {

	private static final long serialVersionUID = 1L;
       
    public sRemoverItemPersonalizado() {
        super();
    }

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysqlOperador = null;
		// The operador is read outside the try so the catch and finally blocks can name its
		// company in their messages.
		Operador operador = (Operador)request.getSession().getAttribute("operador");
        
		try {
			String codigoBarra = request.getParameter("codigoBarra");
			// The store number arrives as "loja". A missing or non-numeric value throws and lands
			// in the generic catch.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			conMysqlOperador.setAutoCommit(false);
			response.setContentType("application/json");

			JSONObject carrinhoComprasPP = operador.getCarrinhoDeComprasPedidoPersonalizado();
			ControleCarrinhosCompras controleCarrinhosCompras = new ControleCarrinhosCompras();
			
			// Within the matching store the last item with that barcode, compared ignoring case,
			// is the one removed.
			Integer indexParaRemover = null;
			for (int i = 0; i < carrinhoComprasPP.getJSONArray("lojas").length(); i++) {
				JSONObject lojaJson = carrinhoComprasPP.getJSONArray("lojas").getJSONObject(i);
				if(lojaJson.getInt("nLoja") == nLoja) {
					for (int j = 0; j < lojaJson.getJSONArray("itens").length(); j++) {
						JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(j);
						if(itemJson.getString("codigoBarra").equalsIgnoreCase(codigoBarra)) {
							indexParaRemover = j;
						}
					}
					
					if(indexParaRemover != null) {
						JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(indexParaRemover);
						// The database delete comes before the in-memory removal, so a failing
						// delete leaves the cart unchanged and skips the commit.
						controleCarrinhosCompras.removerItemPedido(itemJson, conMysqlOperador);
						lojaJson.getJSONArray("itens").remove(indexParaRemover);
					}
				}
			}
			
			conMysqlOperador.commit();			
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonOk().toString());
			
		} catch (CommunicationsException e) {
			e.printStackTrace();
			System.err.println("Falha na conexão com banco de dados de " + operador.getRazaoSocial());
			JSONObject retorno = ControleJsonRetorno.criarEscopoJsonFalha();
			JSONObject falha = new JSONObject();
			falha.put("mensagem", "Não foi possível se comunicar com o servidor de "+operador.getRazaoSocial()+", tente novamente!");
			// The message is appended under "sucesso" then "falhas", the structure the failure
			// scope is expected to provide.
			retorno.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
			response.getWriter().write(retorno.toString());
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		} finally {
			try {
				// This throws on a null connection when the connection lookup failed, and that
				// exception is only logged here.
				conMysqlOperador.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados de " + operador.getRazaoSocial());
			}
		}
	}
}
