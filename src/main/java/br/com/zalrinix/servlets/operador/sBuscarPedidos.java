package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.controle.operador.ControlePedido;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns orders between data1 and data2, grouped by the requested status flags: abertos is 0,
 * fechados is 1, enviados is 2. Only requested groups appear as keys.
 */
@WebServlet("/operadores/buscarPedidos")
public class sBuscarPedidos extends HttpServlet{
	private static final long serialVersionUID = 1L;
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		//Conexao do operador
		Connection conMysql = null;
		
		try {
			response.setContentType("application/json");
			
			//Parametros
			String data1String = request.getParameter("data1");
			String data2String = request.getParameter("data2");
			// Boolean.valueOf(null) is false, so an absent flag just leaves that group out.
			boolean abertos = Boolean.valueOf(request.getParameter("abertos"));
			boolean fechados = Boolean.valueOf(request.getParameter("fechados"));
			boolean enviados = Boolean.valueOf(request.getParameter("enviados"));
			
			Operador operador = (Operador) request.getSession().getAttribute("operador");
			
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			
			// Dates must be dd/MM/yyyy. A missing or unparsable date throws and answers 500.
			// SimpleDateFormat is lenient, so out-of-range days roll over instead of failing.
			Date data1 = df.parse(data1String);
			Date data2 = df.parse(data2String);
			
			conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			
			PedidoDao daoPedido = new PedidoDao();
			
			JSONObject retorno = new JSONObject();
			
			//Se abertos passados
			if (abertos) {
				
				retorno.put("abertos", new JSONArray());
				
				List<Pedido> pedidos = daoPedido.buscaPedidosEntre(operador, data1, data2, 0, conMysql);
				
				for (Pedido pedido : pedidos) {
					JSONObject pedidoJson = new JSONObject(pedido);
					pedidoJson.put("nPedido", pedido.getnPedido());
					pedidoJson.put("hora", pedidoJson.getString("hora").substring(0,8));
					retorno.getJSONArray("abertos").put(pedidoJson);
				}
				
				// The list is no longer needed once copied into JSON.
				pedidos.clear();
				
				
			}
			
			//Se fechados passado
			if (fechados) {
				
				retorno.put("fechados", new JSONArray());
	
				//Puxo os pedidos com uma query no banco
				List<Pedido> pedidos = daoPedido.buscaPedidosEntre(operador, data1, data2,1, conMysql);

				// Uso o Collections.sort
				Collections.sort(pedidos, new Comparator<Pedido>() {
					// Newest closing first. A null dataFechamento throws NullPointerException and
					// fails the whole request.
					public int compare(Pedido p1, Pedido p2) {
						return p2.getDataFechamento().compareTo(p1.getDataFechamento());
					}
				});

				for (Pedido pedido: pedidos) {
					JSONObject pedidoJson = new JSONObject(pedido);
					pedidoJson.put("nPedido", pedido.getnPedido());
					pedidoJson.put("hora", pedidoJson.getString("hora").substring(0,8));
					retorno.getJSONArray("fechados").put(pedidoJson);
				}
				
				pedidos.clear();
				
			}
			
			//Se enviados passado
			if (enviados) {
				
				retorno.put("enviados", new JSONArray());
				
				List<Pedido> pedidos = daoPedido.buscaPedidosEntre(operador, data1, data2,2, conMysql);

				// Uso o Collections.sort
				Collections.sort(pedidos, new Comparator<Pedido>() {
					public int compare(Pedido p1, Pedido p2) {
						// Newest sending first. A null dataEnvio throws NullPointerException.
						return p2.getDataEnvio().compareTo(p1.getDataEnvio());
					}
				});

				for (Pedido pedido: pedidos) {
					JSONObject pedidoJson = new JSONObject(pedido);
					pedidoJson.put("nPedido", pedido.getnPedido());
					pedidoJson.put("hora", pedidoJson.getString("hora").substring(0,8));
					retorno.getJSONArray("enviados").put(pedidoJson);
				}
				
				pedidos.clear();
			}
			
			//Adiciona as Lojas com os items do pedido
			ControlePedido controlePedido = new ControlePedido();
			
			//Setando as lojas dos abertos
			if (abertos) {
			
				// This second pass runs after all groups are built and enriches the JSON objects
				// in place inside retorno.
				for (int i=0; i<retorno.getJSONArray("abertos").length(); i++) {
					//Obj pedido
					JSONObject pedidoJson = retorno.getJSONArray("abertos").getJSONObject(i);
					
					//Lista de lojas
					pedidoJson.put("lojas", new JSONArray());
					
					//Busco a arrayList os itens do pedido
					JSONArray itensPedido = controlePedido.buscaItensPedido(conMysql, pedidoJson);
					
					//Seta na Lista de Lojas todos os itens do pedido
					controlePedido.setarLojasItensDoPedido(pedidoJson, itensPedido);
					
					//Setar os fornecedores nos itens
					controlePedido.setaFornecedoresDosItensDoPedido(conMysql, pedidoJson);
				}
				
			}
			
			//Vou setar as Lojas dos Pedidos Fechados, e setar as cotacoes vencedoras nos itens pedidos
			if (fechados) {
				
				//Sql que busca as tres melhores cotacoes do item
				String sqlMysql = "select ifor.nreg as nCotacao, ifor.codFornecedor as codFornecedor, cf.nome as nomeFornecedor, ifor.oferta as oferta from itensfornecedor ifor, central.fornecedor cf where ifor.npedido = ? and ifor.cod_itempedido = ? and ifor.codfornecedor = cf.codfornec and ifor.oferta > 0 order by oferta limit 3;";
				
				// Prepared once and reused for every item of every closed order. Both parameters
				// are reset before each execution. It returns at most the three lowest positive
				// offers, cheapest first.
				PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
				
				ResultSet rsMysql = null;
				
				//Loop Pedido
				for (int i=0; i<retorno.getJSONArray("fechados").length(); i++) {
					//Obj pedido
					JSONObject pedidoJson = retorno.getJSONArray("fechados").getJSONObject(i);
					
					//Lista de lojas
					pedidoJson.put("lojas", new JSONArray());
					
					//Busco a arrayList os itens do pedido
					JSONArray itensPedido = controlePedido.buscaItensPedido(conMysql, pedidoJson);
					
					//Seta na Lista de Lojas todos os itens do pedido
					controlePedido.setarLojasItensDoPedido(pedidoJson, itensPedido);
					
					//Loop Lojas
					for (int j=0; j<pedidoJson.getJSONArray("lojas").length(); j++) {
						//Obj Loja
						JSONObject lojaJson = pedidoJson.getJSONArray("lojas").getJSONObject(j);
						
						//Loop itens
						for (int k=0; k<lojaJson.getJSONArray("itens").length(); k++) {
							//Obj Item
							JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(k);
							
							//Lista de três cotacoes vencedoras
							itemJson.put("cotacoesVencedoras", new JSONArray());
							
							//Setando parametros do sql
							stmtMysql.setLong(1, pedidoJson.getLong("nPedido"));
							// Depends on setarLojasItensDoPedido giving each loja an "itens" array
							// whose entries carry codItemPedido. getLong throws if one is missing.
							stmtMysql.setLong(2, itemJson.getLong("codItemPedido"));
							
							//Executa a query
							rsMysql = (ResultSet) stmtMysql.executeQuery();
							
							//Loop cotacao vencedoras
							while (rsMysql.next()) {
								
								//Nova cotacao da query para add no Obj do pedido
								JSONObject cotacaoJson = new JSONObject();
								
								cotacaoJson.put("nCotacao", rsMysql.getLong("nCotacao"));
								cotacaoJson.put("codItemPedido", itemJson.getLong("codItemPedido"));
								cotacaoJson.put("codfornecedor", rsMysql.getLong("codFornecedor"));
								cotacaoJson.put("codPedido", pedidoJson.getLong("nPedido"));
								cotacaoJson.put("oferta", rsMysql.getDouble("oferta"));
								cotacaoJson.put("nomeFornecedor", rsMysql.getString("nomeFornecedor"));
								
								//Adiciona a cotacao no array de vencedoras
								itemJson.getJSONArray("cotacoesVencedoras").put(cotacaoJson);
								
							}
							
							// Each result set is closed before the same statement is executed
							// again for the next item.
							rsMysql.close();
							
						}
						
					}
					
				}
				
				stmtMysql.close();
				
			}
			
			//Vou setar as Lojas dos Pedidos Enviados, e setar o fornecedor vencedor nos itens
			if (enviados) {
				
				//Sql que busca o fornecedor vencedor do item
				String sqlMysql = "SELECT cf.nome as nomeFornecedor, ifor.oferta as oferta FROM itensfornecedor ifor, central.fornecedor cf where ifor.cod_itempedido = ? and ifor.venceu = 0 and ifor.codfornecedor = cf.codfornec;";
				
				// One statement serves all sent items. It matches only venceu = 0 offers.
				PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
				
				ResultSet rsMysql = null;
				
				//Loop Pedido
				for (int i=0; i<retorno.getJSONArray("enviados").length(); i++) {
					//Obj pedido
					JSONObject pedidoJson = retorno.getJSONArray("enviados").getJSONObject(i);
					
					//Lista de lojas
					pedidoJson.put("lojas", new JSONArray());
					
					//Busco a arrayList os itens do pedido
					JSONArray itensPedido = controlePedido.buscaItensPedido(conMysql, pedidoJson);
					
					//Seta na Lista de Lojas todos os itens do pedido
					controlePedido.setarLojasItensDoPedido(pedidoJson, itensPedido);
					
					//Loop Lojas
					for (int j=0; j<pedidoJson.getJSONArray("lojas").length(); j++) {
						//Obj Loja
						JSONObject lojaJson = pedidoJson.getJSONArray("lojas").getJSONObject(j);
						
						//Loop itens
						for (int k=0; k<lojaJson.getJSONArray("itens").length(); k++) {
							//Obj Item
							JSONObject itemJson = lojaJson.getJSONArray("itens").getJSONObject(k);
							
							//Setando parametros do sql
							stmtMysql.setLong(1, itemJson.getLong("codItemPedido"));
							
							//Executa a query
							rsMysql = (ResultSet) stmtMysql.executeQuery();
							
							//Loop cotacao vencedoras
							while (rsMysql.next()) {
								
								//Novo vencedor da query para add no Obj do item
								JSONObject vencedorJson = new JSONObject();
								
								vencedorJson.put("nome", rsMysql.getString("nomeFornecedor"));
								vencedorJson.put("oferta", rsMysql.getDouble("oferta"));
								
								//Define o vencedor do item
								itemJson.put("vencedor", vencedorJson);
								
							}
							
							rsMysql.close();
							
						}
						
					}
					
				}
				
				stmtMysql.close();
				
			}
			
			response.getWriter().write(retorno.toString());
			
		}catch(Exception e) {
			e.printStackTrace();
			// Any failure, including bad dates, answers HTTP 500 with no body.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally {
			try {
				// Close failures are only printed and never change the response.
				conMysql.close();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
