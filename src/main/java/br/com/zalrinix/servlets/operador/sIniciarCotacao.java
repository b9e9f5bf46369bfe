package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.controle.operador.ControleCarrinhosCompras;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.CommunicationsException;
import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Este servico faz toda a verificacao necessaria para iniciar uma cotacao, se o operador
 * ja estiver com uma cotacao em aberto sera retornada a cotacao salva no bd, caso contrario
 * uma nova cotacao sera criada. 
 */
@WebServlet("/operadores/iniciarCotacao")
public class sIniciarCotacao extends HttpServlet {
	private static final long serialVersionUID = -1025922213411375373L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Connection conMysqlOperador = null;
		
		// Read outside the try block so the communications handler can name the operator's company
		// in its message.
		Operador operador = (Operador) request.getSession().getAttribute("operador");
		
		try {
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			
			String sqlMysql = null;
			PreparedStatement stmt = null;
			ResultSet rsKey = null;
			
			// This session attribute marks that the session has already started a quotation. It is
			// set only after the open order is found or created, so a repeat call gets the failure
			// message.
			if( request.getSession().getAttribute("nPedido") == null ) {
				// Buscar cotacao em aberto
				sqlMysql = "select * from pedido where status = 3;";
				stmt = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
		
				rsKey = (ResultSet) stmt.executeQuery();
			
				Pedido pedido = null;
				while( rsKey.next() ) {
					pedido = new Pedido();
					pedido.setnPedido(rsKey.getLong("npedido"));
				}
			
				// Nenhum pedido em andamento foi encontrado, vamos cria-lo e retornar o nPedido  
				if( pedido == null ) {
					sqlMysql = "insert into pedido (data, hora, status) " + 
					"values (now(), ?, 3);";
					
					// The time goes into "hora" as text such as 14:05:09.123, while "data" comes
					// from the database's now().
					Date data = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
					
					rsKey.close();
					stmt.close();
			
					stmt = (PreparedStatement) conMysqlOperador.prepareStatement( sqlMysql, Statement.RETURN_GENERATED_KEYS );
					stmt.setString(1, sdf.format(data));
					stmt.execute();
					
					rsKey = (ResultSet) stmt.getGeneratedKeys();
					while (rsKey.next()) {
						pedido = new Pedido();
						pedido.setnPedido(rsKey.getLong(1));
					}
				
					System.out.println("Abrindo pedido " + pedido.getnPedido());
				} else {
					rsKey.close();
					stmt.close();
				
					// Temos um pedido em andamento de nPedido, vamos adicionar estes itens ao carrinho do operador pra que este continue
					// a cotacao
					sqlMysql = "select compras.npedido, compras.cod_itempedido, compras.nloja, compras.qtd, "
					+ "central.nInterno, central.qtdEmb, central.codigoBarra, central.descricao "
					+ "from itempedido as compras left join central.itens as central on compras.itens_nInterno = central.nInterno where compras.npedido = ?;";
					// The left join keeps order items with no matching central item. Their
					// nInterno reads as 0, because getInt returns 0 for SQL NULL, and their null
					// text columns are dropped from the JSON.
					stmt = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
					stmt.setLong(1, pedido.getnPedido());
				
					rsKey = (ResultSet) stmt.executeQuery();

					JSONArray itens = new JSONArray();
					while( rsKey.next() ) {
						JSONObject itemJson = new JSONObject();
						itemJson.put("codItemPedido", rsKey.getInt("cod_itempedido"));
						itemJson.put("nInterno", rsKey.getInt("nInterno"));
						itemJson.put("codigoBarra", rsKey.getString("codigoBarra"));
						itemJson.put("descricao", rsKey.getString("descricao"));
						itemJson.put("qtdEmb", rsKey.getDouble("qtdEmb"));
						itemJson.put("qtd", rsKey.getDouble("qtd"));
						itemJson.put("nLoja", rsKey.getInt("nLoja"));
						itemJson.put("nPedido", rsKey.getInt("nPedido"));
						itemJson.put("fornecedores", new ControleCarrinhosCompras().buscaFornecedoresDoItem(operador, rsKey.getString("codigoBarra")));
					
						itens.put(itemJson);
					}
				
					// Items are added to the personalised cart only for stores already present in
					// it; items of other stores are not added.
					for(int i=0; i<itens.length(); i++ ) {
						JSONObject itemJson = itens.getJSONObject(i);
					
						for( int j=0; j<operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").length(); j++ ) {
							JSONObject lojaJson = operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").getJSONObject(j);
							if( lojaJson.getInt("nLoja") == itemJson.getInt("nLoja") ) 
								lojaJson.getJSONArray("itens").put(itemJson);
						}
					}				
				
					System.out.println("Continuando pedido " + pedido.getnPedido());
				}
			
				rsKey.close();
				stmt.close();
			
				request.getSession().setAttribute("nPedido", pedido.getnPedido());
			
				response.getWriter().write( ControleJsonRetorno.criarEscopoJsonOk().toString() );
			} else {
				JSONObject retornoJson = ControleJsonRetorno.criarEscopoJsonFalha();
			
				JSONObject falha = new JSONObject();
				falha.put("mensagem", "Voce ja tem um pedido em andamento, continue a cotacao!");
			
				retornoJson.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
			
				response.getWriter().write( retornoJson.toString() );
			}
		} catch(CommunicationsException e) {
			e.printStackTrace();
			
			// Connection failures return a failure envelope with a readable message, and other
			// errors return the error envelope. Neither sets an HTTP error status.
			JSONObject retornoJson = ControleJsonRetorno.criarEscopoJsonFalha();
			
			JSONObject falha = new JSONObject();
			falha.put("mensagem", "Não foi possível se comunicar com o servidor de " + operador.getRazaoSocial());
			
			retornoJson.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
			
			response.getWriter().write( retornoJson.toString() );
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write( ControleJsonRetorno.criarEscopoJsonErro().toString() );
		} finally {
			try {
				conMysqlOperador.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + getClass());
			}
		}
	}

}
