package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/operadores/reenviarEmailPedido") 
public class sReenviarEmailPedido extends HttpServlet {
	private static final long serialVersionUID = -3304418305074647526L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
			
		Connection conMysqlServidor = null;
		
		try {
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			Integer nPedido = Integer.valueOf(request.getParameter("pedido"));
			
			if( nPedido == null ) throw new RuntimeException();
			
			// Conecta ao mysql do servidor
			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			String sqlMysql = "SELECT nreg FROM fornecedordopedido where codPedido = ? and codOperadorDoPedido = ?;";
			PreparedStatement stmt = (PreparedStatement) conMysqlServidor.prepareStatement(sqlMysql);
			stmt.setInt(1, nPedido);
			stmt.setLong(2, operador.getCodInterno());
			
			ResultSet rs = (ResultSet) stmt.executeQuery();
			
			List<Integer> nRegs = new ArrayList<Integer>();
			
			int qtd = 0;
			while( rs.next() ) {
				nRegs.add(Integer.valueOf(rs.getInt("nreg")));
				qtd++;
			}
			
			if( qtd == 0 )
				throw new RuntimeException();
			
			rs.close();
			stmt.close();
			
			// Marcando e-mail para ser enviado novamente
			sqlMysql = "update notificacao_fornecedor set notificado = 0 where nreg_fornecedordopedido = ? order by nreg desc limit 1;";
			
			stmt = (PreparedStatement) conMysqlServidor.prepareStatement(sqlMysql);
			
			for( Integer nReg : nRegs ) {
				stmt.setInt(1, nReg);
				stmt.execute();
			}
			
			rs.close();
			stmt.close();
			
			response.getWriter().write("[]");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			try {
				conMysqlServidor.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do Servidor!");
			}
		}

	}

}
