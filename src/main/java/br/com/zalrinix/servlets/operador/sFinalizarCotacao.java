/*
 * Closes quoting for an order. The request's nPedido is looked up through PedidoDao, and only an
 * order with status 0 moves on: it is set to status 1 with today's closing date on the operator
 * database. The supplier links for that order and operator are then set to indliberado = 1 on the
 * server database. Any failure, including a wrong status, ends in the generic error reply.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/finalizarcotacao")
public class sFinalizarCotacao extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public sFinalizarCotacao() {
		super();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysqlOperador = null;
		Connection conMysqlServidor = null;
		try{
			response.setContentType("application/json");
			Operador operador = (Operador)request.getSession().getAttribute("operador");
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			// A missing or non-numeric nPedido makes Long.valueOf throw, which also leads to the
			// error reply.
			Long nPedido = Long.valueOf(request.getParameter("nPedido"));
			System.out.println("Finalizando Pedido : " + nPedido);
			PedidoDao pedidoDao = new PedidoDao();
			Pedido pedido = pedidoDao.buscaPedido(nPedido, conMysqlOperador);
			if(pedido != null && pedido.getStatus() == 0){
				// The JSON is built from the Pedido's getters, and nPedido is put explicitly so
				// both update methods find it under that exact key with getLong.
				JSONObject pedidoJson = new JSONObject(pedido);
				pedidoJson.put("nPedido", pedido.getnPedido());
				// The order is closed before its offers are blocked; no commit or rollback is
				// called in this class.
				fechaPedido(conMysqlOperador, pedidoJson);
				bloqueiaOfertasParaPedido(conMysqlServidor, pedidoJson, operador);
				response.getWriter().write(ControleJsonRetorno.criarEscopoJsonOk().toString());
			}else{
				// A missing order or a status other than 0 is handled like any other failure:
				// stack trace and generic error body.
				throw new Exception();
			}
		}catch(Exception e){
			e.printStackTrace();
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		}finally{
			try{
				conMysqlOperador.close();
			}catch(Exception e){
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			} 
			try{
				conMysqlServidor.close();
			}catch(Exception e){
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Sets indliberado = 1 on every fornecedordopedido row of this order for the current
	 * operator's internal code; sEnviarVencedores later looks up rows by the same two keys plus
	 * the seller.
	 */
	private void bloqueiaOfertasParaPedido(Connection conMysqlServidor, JSONObject pedidoJson, Operador operador) throws SQLException {
		String sqlMysql = "update fornecedordopedido set indliberado = 1 where codPedido = ? and codOperadorDoPedido = ?;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysqlServidor.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, pedidoJson.getLong("nPedido"));
		stmtMysql.setLong(2, operador.getCodInterno());
		stmtMysql.execute();
		stmtMysql.close();
	}

	public void fechaPedido(Connection conMysql, JSONObject pedidoJson) throws SQLException{
		// Status 1 is the value sEnviarVencedores requires before it records winners;
		// dataFechamento gets the current date.
		String sqlMysql = "update pedido set status = 1, dataFechamento = ? where nPedido = ?;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		stmtMysql.setDate(1, new Date(System.currentTimeMillis()));
		stmtMysql.setLong(2, pedidoJson.getLong("nPedido"));
		stmtMysql.execute();
		stmtMysql.close();
	}
}
