/*
 * Servlet that answers, as JSON, with the suppliers of one fixed order and whether each has
 * offered. It does so only when the session operator has a specific internal code; any other
 * operator gets an empty body. It reads fornecedordopedido rows into FornecedorDoPedido objects
 * and closes the database resources. It then builds an object holding nPedido and a fornecedores
 * array of nome and cotou pairs.
 */
package br.test;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.FornecedorDoPedido;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServletTeste extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		try {
			
			// The operator is the session attribute named operador.
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			
			if(operador.getCodInterno() == 3L) {
				
				Connection conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
				
				PreparedStatement stmt = (PreparedStatement) conMysqlServidor.prepareStatement("select * from fornecedordopedido where codPedido = 9;");
				ResultSet rsMysql = (ResultSet) stmt.executeQuery();
				
				List<FornecedorDoPedido> fornecedores = new ArrayList<FornecedorDoPedido>();
				
				// Only nomeFornecedor and podeOfertar are copied from each row.
				while(rsMysql.next()) {
					FornecedorDoPedido fornecedorDoPedido = new FornecedorDoPedido();
					fornecedorDoPedido.setNome(rsMysql.getString("nomeFornecedor"));
					fornecedorDoPedido.setPodeOfertar(rsMysql.getInt("podeOfertar"));
					
					fornecedores.add(fornecedorDoPedido);
				}
				
				// The result set, statement and connection are closed before the JSON is built, so
				// the response writing no longer holds the database connection.
				rsMysql.close();
				stmt.close();
				
				conMysqlServidor.close();
				
				JSONArray fornecedoresJson = new JSONArray();
				
				for (FornecedorDoPedido fornecedor : fornecedores) {
					JSONObject fornecedorJson = new JSONObject();
					fornecedorJson.put("nome", fornecedor.getNome());
					// Any nonzero podeOfertar maps to true; for example 1 gives cotou true and 0
					// gives false.
					fornecedorJson.put("cotou", fornecedor.getPodeOfertar() == 0 ? false : true);
					
					fornecedoresJson.put(fornecedorJson);
				}
				
				JSONObject retorno = new JSONObject();
				retorno.put("nPedido", 9);
				retorno.put("fornecedores", fornecedoresJson);
					
				response.getWriter().write(retorno.toString());
			}else {
				response.getWriter().write("");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
