/*
 * Handles a supplier login. It opens a MySQL connection from ConnectionFactory and passes the
 * "login" and "senha" request parameters to FornecedorDoPedidoDao.logarFornecedorDoPedido. The
 * reply is a JSON object whose "sucesso" flag says whether a record came back. On success the
 * returned FornecedorDoPedido is kept in the session under "fornecedor".
 */
package br.com.zalrinix.controleacesso;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.FornecedorDoPedidoDao;
import br.com.zalrinix.modelo.FornecedorDoPedido;

import com.mysql.jdbc.Connection;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

@WebServlet("/fornecedores/loginFornecedor")
public class sLogarFornecedor extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Overriding service instead of doGet or doPost means every HTTP method reaches this login
	 * code.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		Connection conMysql = null;
		
		try {
			response.setContentType("application/json");
			
			conMysql = new ConnectionFactory().getConnectionMysqlServidor();
			
	        String login = request.getParameter("login");
	        String senha = request.getParameter("senha");
	        // The DAO leaves the connection open, so it is closed in the finally block below.
	        FornecedorDoPedido fornecedor = new FornecedorDoPedidoDao().logarFornecedorDoPedido(conMysql, login, senha);
	        JSONObject retorno = new JSONObject();

	        if (fornecedor != null){
	            HttpSession session = request.getSession(true);              
	            // changeSessionId throws IllegalStateException when no session exists, so it must
	            // follow getSession(true). The id changes while the session attributes stay.
	            request.changeSessionId();
	            session.setAttribute("fornecedor", fornecedor);
	            retorno.put("sucesso", true);
	        } else {
	        	retorno.put("sucesso", false);
	        }
	        response.getWriter().write(retorno.toString());

		} catch(Exception e){
			e.printStackTrace();
			// Any failure, from opening the connection to writing the body, ends as a 500 with no
			// JSON body.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			try {
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
