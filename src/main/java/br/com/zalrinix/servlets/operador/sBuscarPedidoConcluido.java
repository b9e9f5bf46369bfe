/*
 * Returns one order as JSON, but only if the order exists and has status 2. The operator from the
 * session picks the "compras" database connection. PedidoDao loads the order,
 * setarItensPedidoEnviado attaches its item rows, and the result is wrapped in the
 * ControleJsonRetorno success envelope under sucesso.dados. Any other order number yields the
 * failure envelope with a message. An exception writes the error envelope without changing the
 * HTTP status. The connection is closed in finally on every path.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;
import br.com.zalrinix.utils.ControleJsonRetorno;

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

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/operadores/buscarPedidoConcluido")
public class sBuscarPedidoConcluido extends HttpServlet{
	private static final long serialVersionUID = 2686162434066918197L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		//Conexao do mysql operador
		Connection conMysqlOperador = null;

		try {
			response.setContentType("application/json");

			Operador operador = (Operador) request.getSession().getAttribute("operador");

			// The connection is opened before the "pedido" parameter is parsed. A missing or
			// non-numeric value therefore throws inside the try, and finally still closes the
			// connection.
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");

			//Paramentro
			Long nPedido = Long.valueOf(request.getParameter("pedido"));

			PedidoDao pedidoDao = new PedidoDao();

			Pedido pedido = pedidoDao.buscaPedido(nPedido, conMysqlOperador);

			JSONObject retorno = ControleJsonRetorno.criarEscopoJsonOk();
			// Status 2 is the only state this endpoint accepts. A null order and any other status
			// both take the failure branch.
			if (pedido!=null && pedido.getStatus()==2) {
				//Criando json do pedido
				JSONObject pedidoJson = new JSONObject(pedido);
				// The item query reads "nPedido" back from this object, so it must be stored here
				// before setarItensPedidoEnviado is called.
				pedidoJson.put("nPedido", pedido.getnPedido());
				// Keeps only the first eight characters of the reflected "hora" string. A shorter
				// value throws and ends in the error envelope.
				pedidoJson.put("hora", pedidoJson.getString("hora").substring(0,8));

				//Seta os itens ao pedido
				setarItensPedidoEnviado(pedidoJson, conMysqlOperador);

				//Passo como dados do retorno
				JSONObject dados = new JSONObject();
				// The single order is put inside an "enviados" array, so clients get the same list
				// shape used elsewhere.
				JSONArray enviados = new JSONArray();
				enviados.put(pedidoJson);
				dados.put("enviados", enviados);
				dados.put("status", pedido.getStatus());

				// This relies on the OK envelope containing a "sucesso" object.
				retorno.getJSONObject("sucesso").put("dados", dados);
			}else {

				// The whole envelope is replaced, and the failure envelope is expected to hold
				// sucesso.falhas as an array.
				retorno = ControleJsonRetorno.criarEscopoJsonFalha();

				JSONObject falhaJson = new JSONObject();

				falhaJson.put("mensagem", "Pedido inválido!");

				retorno.getJSONObject("sucesso").getJSONArray("falhas").put(falhaJson);

			}

			response.getWriter().write(retorno.toString());

		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		}finally {
			try {
				// If opening the connection failed, the reference is null. The resulting exception
				// is caught below and only logs a message.
				conMysqlOperador.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+this.getClass());
			}
		}
	}

	/**
	 * Builds the order's item array and stores it under "itens". The SQL groups rows by internal
	 * item number and sums qtd. It takes the first offer flagged venceu = 0 as ofertaVencedora.
	 * For ultimoPreco it takes the venceu = 0 offer from the highest earlier order number for the
	 * same item.
	 */
	private void setarItensPedidoEnviado(JSONObject pedidoJson, Connection conMysqlOperador) throws SQLException {
		//Sql que busca os itens
		String sqlMysql = "select i.cod_itempedido as codItempedido, i.npedido as nPedido, i.itens_nInterno as nInterno, ci.codigoBarra as codigoBarra, ci.descricao as descricao, ci.qtdEmb as qtdEmb, sum(i.qtd) as qtd, (select oferta from itensfornecedor where cod_itempedido = i.cod_itempedido and venceu = 0 limit 1) as ofertaVencedora, (select ifor.oferta from itempedido iped left join itensfornecedor ifor on iped.cod_itempedido = ifor.cod_itempedido where iped.npedido < i.npedido and iped.itens_nInterno = i.itens_nInterno and ifor.venceu = 0 order by iped.npedido desc limit 1) as ultimoPreco from itempedido i, central.itens ci where i.nPedido = ? and i.itens_nInterno = ci.nInterno group by i.itens_ninterno;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, pedidoJson.getLong("nPedido"));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

		JSONArray itensPedido = new JSONArray();

		while (rsMysql.next()) {
			JSONObject itemPedido = new JSONObject();

			itemPedido.put("nPedido", rsMysql.getLong("npedido"));
			itemPedido.put("nInterno", rsMysql.getLong("nInterno"));
			itemPedido.put("codigoBarra", rsMysql.getString("codigoBarra"));
			itemPedido.put("descricao", rsMysql.getString("descricao"));
			itemPedido.put("qtdEmb", rsMysql.getString("qtdEmb"));
			// getDouble returns 0.0 for SQL NULL. An item with no matching offer or no earlier
			// order therefore shows 0 for qtd, ofertaVencedora or ultimoPreco.
			itemPedido.put("qtd", rsMysql.getDouble("qtd"));
			itemPedido.put("ofertaVencedora", rsMysql.getDouble("ofertaVencedora"));
			itemPedido.put("ultimoPreco", rsMysql.getDouble("ultimoPreco"));

			itensPedido.put(itemPedido);
		}

		rsMysql.close();
		stmtMysql.close();

		pedidoJson.put("itens", itensPedido);

	}
}
