/*
 * Lists every open store order with its items as a JSON array. First, each PedidoLoja from the DAO
 * is flattened into a JSON object. Then, for each object, the order's items are looked up again by
 * barcode in ItemDao, and each one gets its desired quantity for that order. The loop reads
 * "nPedidoLoja" from the JSON, so the flattening must come first. An exception yields HTTP 500.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.ItemDao;
import br.com.zalrinix.dao.PedidoLojaDao;
import br.com.zalrinix.modelo.Item;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.PedidoLoja;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/operadores/buscarPedidosRecebidos")
public class sBuscarPedidosRecebidos extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException { 
		
		Connection conMysql = null;
		
		try {
			response.setContentType("application/json");

			Operador operador = (Operador) request.getSession().getAttribute("operador");

			PedidoLojaDao daoPedidoLoja = new PedidoLojaDao();
			ItemDao daoItem = new ItemDao();

			JSONArray arrayJSON = new JSONArray();

			conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			
			// Lisata todos os Pedidos Loja em Aberto
			List<PedidoLoja> listaPedidoLoja = daoPedidoLoja.buscaPedidosLojaAberto(conMysql);

			// Seta os atributos desses pedidos no JSONArray
			setarPedidosLojaNoArrayJSON(arrayJSON, listaPedidoLoja);

			// Loop para cada PedidoLoja
			for (int index = 0; index < arrayJSON.length(); index++) {
				JSONObject pedido = arrayJSON.getJSONObject(index);

				// Only the barcode of each returned item is used. Each item is replaced by a fresh
				// lookup just below.
				List<Item> listaItem = daoPedidoLoja.buscaItensDoPedidoLoja(pedido.getLong("nPedidoLoja"), conMysql);

				List<Item> itensDoPedido = new ArrayList<Item>();

				// Loop para cada item
				for (Item item : listaItem) {
					item = daoItem.buscaItem(item.getCodigoBarra(), conMysql);
					if (item == null) {
						// A barcode missing from the item table becomes a placeholder with "Não
						// Encontrado" text and zero quantity, so the item stays in the list.
						item = setarItemNaoEncontrado();
					} else {
						// The desired quantity is keyed by both this store order and the barcode,
						// so the same item can differ between orders.
						item.setQtdDesejada(daoPedidoLoja.buscaQtdDesejadaDoItemDoPedidoLoja(pedido.getLong("nPedidoLoja"), item.getCodigoBarra(), conMysql));
					}
					itensDoPedido.add(item);
				}
				// Adds the finished "itens" array to the same JSON object that sits in arrayJSON.
				setarItensNosPedidosLojaDoArrayJSON(pedido, itensDoPedido);
			}
			response.getWriter().write(arrayJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally {
			try {
				// If the connection was never opened, this throws on null. The exception is caught
				// and printed.
				conMysql.close();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The date is written as day/month/four-digit year. Hora, status, loja and usuario are copied
	 * unchanged.
	 */
	private void setarPedidosLojaNoArrayJSON(JSONArray arrayJSON, List<PedidoLoja> listaPedido) throws JSONException {
		SimpleDateFormat simpleDf = new SimpleDateFormat("dd/MM/yyyy");
		for (PedidoLoja pedido : listaPedido) {
			JSONObject obj = new JSONObject();
			obj.put("nPedidoLoja", pedido.getnPedidoLoja());
			obj.put("data", simpleDf.format(pedido.getData()));
			obj.put("hora", pedido.getHora());
			obj.put("status", pedido.getStatus());
			obj.put("loja", pedido.getLoja());
			obj.put("usuario", pedido.getUsuario());
			arrayJSON.put(obj);
		}
	}

	/**
	 * The item's internal number is written under the key "nInteno", so clients must read that
	 * exact key.
	 */
	private void setarItensNosPedidosLojaDoArrayJSON(JSONObject pedido, List<Item> listaItem) throws JSONException {
		JSONArray listaItensJSONArray = new JSONArray();
		for (Item item : listaItem) {
			JSONObject obj = new JSONObject();
			obj.put("nPedidoLoja", pedido.getLong("nPedidoLoja"));
			obj.put("nInteno", item.getnInterno());
			obj.put("codigoBarra", item.getCodigoBarra());
			obj.put("descricao", item.getDescricao());
			obj.put("abreviacao", item.getAbreviacao());
			obj.put("qtdDesejada", item.getQtdDesejada());
			listaItensJSONArray.put(obj);
		}
		pedido.put("itens", listaItensJSONArray);
	}

	/**
	 * All numeric fields are zero, which tells a placeholder apart from a real item by its
	 * nInterno of 0.
	 */
	private Item setarItemNaoEncontrado() {
		Item item = new Item();
		item.setnInterno(0l);
		item.setCodigoBarra("Não Encontrado");
		item.setDescricao("Não Encontrado");
		item.setAbreviacao("Não Encontrado");
		item.setCodGrupo(0);
		item.setCodSubGrupo(0);
		item.setQtdDesejada(0d);
		item.setCodFornecedor(0);
		return item;
	}

}
