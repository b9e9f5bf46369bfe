/*
 * Sets a new quantity for one item in the operator's personalized-order cart. The cart JSON kept
 * on the session Operador is changed first, then the database through ControleCarrinhosCompras,
 * inside one transaction. The client always gets a JSON ok or error scope, never an HTTP error
 * status.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.controle.operador.ControleCarrinhosCompras;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.Connection;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/atualizaqtdpp")
public class sAtualizarQtdPersonalizado extends HttpServlet {
	private static final long serialVersionUID = 1L;
    
   
    public sAtualizarQtdPersonalizado() {
        super();
    }


	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysqlOperador = null;
		try {
			response.setContentType("application/json");
			// A missing or non-numeric loja or novoValor throws here and ends in the error JSON.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			String codigoBarra = request.getParameter("codigoBarra");
			double novoValor = Double.valueOf(request.getParameter("novoValor"));
			
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			// With autocommit off, the database change is kept only when the commit below is
			// reached; any exception before it skips the commit.
			conMysqlOperador.setAutoCommit(false);
			
			JSONObject carrinhoCompras = operador.getCarrinhoDeComprasPedidoPersonalizado();
			ControleCarrinhosCompras controleCarrinhosCompras = new ControleCarrinhosCompras();
			JSONObject itemJson = controleCarrinhosCompras.atualizaQtdCarrinhoComprasPedidoPersonalizado(carrinhoCompras, nLoja, codigoBarra, novoValor);
			// A null item means the store and barcode pair is not in the cart; throwing sends the
			// error JSON and skips the database update.
			if(itemJson == null){
				System.out.println("Erro ao tentar atualizar quantidade de item que não está no carrinho em "+this.getClass());
				throw new RuntimeException();
			}
			controleCarrinhosCompras.atualizarQtdItemCarrinhoPersonalizado(itemJson, conMysqlOperador);
			
			//Comita as alterações:
			conMysqlOperador.commit();
			
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonOk().toString());
		}catch(Exception e){
			e.printStackTrace();
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		}finally{
			// If no connection was opened, close fails on null and only a message is printed.
			try{conMysqlOperador.close();}catch(Exception e){System.err.println("Erro no fechamento da conexão com banco de dados do cliente em "+this.getClass());}
		}
	}

}
