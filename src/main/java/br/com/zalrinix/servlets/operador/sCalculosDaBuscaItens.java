package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.dao.ItemPedidoLojaDao;
import br.com.zalrinix.modelo.ItemPedidoLoja;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/operadores/realizacalculos")
public class sCalculosDaBuscaItens extends HttpServlet {
	private static final long serialVersionUID = 1L;


	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String periodoInicioGiro = "";
		String periodoFimGiro = "";
		Connection conMysql = null;
		try {
			// Every failure, including a missing or non-numeric giro or reposicao, lands in the
			// catch below, which only logs it, so the client then gets an empty body.
			response.setContentType("application/json");
			//pegar todos os parametros
			int giro = Integer.valueOf(request.getParameter("giro")); //quantidade de dias do giro
			int reposicao = Integer.valueOf(request.getParameter("reposicao")); //dias para reposicao
			// converte as datas de dd/MM/yyyy para yyyy-MM-dd
			if (request.getParameter("periodoInicioGiro").length() == 10 && request.getParameter("periodoFimGiro").length() == 10) {
				// Characters 6 to 9 give the year, 3 to 4 the month and 0 to 1 the day, so the
				// input must be dd/MM/yyyy with separators at positions 2 and 5.
				periodoInicioGiro = request.getParameter("periodoInicioGiro").substring(6, 10) + "-" + request.getParameter("periodoInicioGiro").substring(3, 5) + "-" + request.getParameter("periodoInicioGiro").substring(0, 2);
				periodoFimGiro = request.getParameter("periodoFimGiro").substring(6, 10) + "-" + request.getParameter("periodoFimGiro").substring(3, 5) + "-" + request.getParameter("periodoFimGiro").substring(0, 2);
			}
			Boolean estoque = Boolean.parseBoolean(request.getParameter("estoque")); //tem ou nao estoque 
			//le os itens do campo dadoBruto e os devolve como vieram
			JSONObject itemJson = new JSONObject(request.getParameter("dadoBruto"));
			
			// The reply is dadoBruto after org.json parses it and writes it out again. Key order
			// and number formatting may differ from the input.
			response.getWriter().write(itemJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				conMysql.close();
			} catch(Exception e){
				System.err.println("Erro no fechamento da conexão com banco de dados em br.com.zalrinix.servlets.operador.sCalculosDaBuscaItens");
			}
		}
	}


	/**
	 * When no previous order item is found, the result holds only pedidoLojaAchado=false and no
	 * other keys.
	 */
	private JSONObject geraItemPedidoLoja(Operador operador, String codigoBarra, int nLoja) throws SQLException, JSONException {
		ItemPedidoLoja item  = new ItemPedidoLojaDao().buscaUltimoPedidoItem(operador, codigoBarra, nLoja);
		JSONObject retorno = new JSONObject();
		if (item == null) {
			retorno.put("pedidoLojaAchado", false);
		} else {
			retorno.put("pedidoLojaAchado", true);
			retorno.put("nItemPedidoLoja", item.getnItemPedidoLoja());
			retorno.put("nPedidoLoja", item.getnPedidoLoja());
			retorno.put("codigoBarra", item.getCodigoBarra());
			retorno.put("qtd", item.getQtd());
			retorno.put("nLoja", item.getnLoja());
		}
		return retorno;
	}
	
	/**
	 * Faz a busca do estoque de um determinado item em uma loja especifica, tambem abre e fecha o resultset e o statement
	 * 
	 * @param codigoBarra
	 * @param nLoja
	 * @param conMysql
	 * @return double -> o estoque do item, ou 0 se o item nao for encontrado
	 * @throws SQLException 
	 */
	private double buscaEstoqueItem(String codigoBarra, int nLoja, Connection conMysql) throws SQLException {
		String sqlMysql = "select Qtd from estoquen? where codigobarra = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setString(2, codigoBarra);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		double retorno = 0d;//zero quando o item nao e encontrado
		// If several rows match, the Qtd of the last row read is returned.
		while (rsMysql.next()) {
			retorno = rsMysql.getDouble("Qtd");
		}
		rsMysql.close();
		stmtMysql.close();
		return retorno;
	}

}
