/*
 * Changes the logged-in operator's password. service reads the session operator and three request
 * parameters, then opens a MySQL connection. It answers with a JSON object whose error flag and
 * codErro tell the client which check failed. confirmaSenha compares the current password with the
 * stored one before alterarSenha writes the new value, both on the connection that service opens
 * and closes.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/alterarsenha")
public class sAlterarSenha extends HttpServlet {
	private static final long serialVersionUID = -7347924275656277096L;
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try{
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			// Without an operator in the session, the generic catch turns this into a 500 status
			// rather than a JSON error.
			if(operador == null) throw new Exception();
			
			String senhaAtual = request.getParameter("senhaAtual");
			String novaSenha = request.getParameter("novaSenha");
			String repetirNovaSenha = request.getParameter("repetirNovaSenha");
			
			conMysql = new ConnectionFactory().getConnectionMysqlServidor();
			response.setContentType("application/json");
			JSONObject retorno = new JSONObject();
			// Checked first, so a mismatch gives codErro 1 even when the current password is also
			// wrong, and no query runs.
			if(!novaSenha.equals(repetirNovaSenha)){
				retorno.put("error", true);
				retorno.put("codErro", 1); //Erro a nova senha e repetir nova senha não coincidem
				response.getWriter().write(retorno.toString());
			}else if(!confirmaSenha(operador, senhaAtual, conMysql) || novaSenha.length() > 15){
				retorno.put("error", true);
				retorno.put("codErro", 2); //Senha atual está incorreta ou senha maior de 15 caracteres
				response.getWriter().write(retorno.toString());
			}else{
				alterarSenha(operador, novaSenha, conMysql);
				retorno.put("error", false);
				response.getWriter().write(retorno.toString());
			}
			
		}catch(Exception e){
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally{
			// Runs on every path; if no connection was obtained, close fails on null and the catch
			// only prints the trace.
			try{conMysql.close();}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Updates the row keyed by the operator's internal code; the caller must already have
	 * confirmed the current password.
	 */
	private void alterarSenha(Operador operador, String novaSenha, Connection conMysql) throws SQLException{
		String sqlMysql = "update operador set senha_op = ? where numinterno_operador = ?;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		stmtMysql.setString(1, novaSenha);
		stmtMysql.setLong(2, operador.getCodInterno());
		stmtMysql.execute();
		stmtMysql.close();
	}
	
	private boolean confirmaSenha(Operador operador, String senha, Connection conMysql) throws SQLException{
		boolean confirmado = false;
		String sqlMysql = "select senha_op from operador where numinterno_operador = ?;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, operador.getCodInterno());
		ResultSet rsMysql = stmtMysql.executeQuery();
		// The result is true if any returned row matches; when no row exists for the code it stays
		// false, which the caller reports as codErro 2.
		while(rsMysql.next()){
			if(senha.equals(rsMysql.getString("senha_op"))){
				confirmado = true;
			}
		}
		rsMysql.close();
		stmtMysql.close();
		return confirmado;
	}

}
