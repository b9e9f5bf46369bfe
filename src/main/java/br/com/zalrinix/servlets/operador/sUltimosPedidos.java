/*
 * Sends the operator's latest order, or the order named by the pedido parameter, as JSON grouped
 * by status. The service method opens a per-operator connection to the compras database and loads
 * the order through PedidoDao. It converts the order to JSON and, by status, calls one helper that
 * attaches item and offer data read with its own SQL on that same connection. Helpers change the
 * passed pedidoJson in place and close their own statements, while service owns the connection and
 * closes it in finally. The result is wrapped in ControleJsonRetorno's ok scope, or its error
 * scope if anything throws.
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
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/operadores/ultimosPedidos")
public class sUltimosPedidos extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Declared outside the try so the finally block can close it on both the success and the
        // error path.
        Connection conMysqlOperador = null;
        try {
            response.setContentType("application/json");

            Operador operador = (Operador) request.getSession().getAttribute("operador");

            // All three arrays are always created, so the response shape stays fixed; at most one
            // of them ever receives the single order loaded below.
            JSONObject pedidosJson = new JSONObject();
            pedidosJson.put("abertos", new JSONArray());
            pedidosJson.put("fechados", new JSONArray());
            pedidosJson.put("enviados", new JSONArray());

            conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
            PedidoDao pedidoDao = new PedidoDao();

            Pedido pedido;

            // Without the parameter the latest order is used; otherwise Long.valueOf parses it,
            // and a non-numeric value throws into the catch and yields the error scope.
            String param = request.getParameter("pedido");
            if (param == null) {
                pedido = pedidoDao.buscarUltimoPedido(conMysqlOperador);
            } else {
                pedido = pedidoDao.buscaPedido(Long.valueOf(param), conMysqlOperador);
            }

            if (pedido != null) {
                JSONObject pedidoJson = new JSONObject(pedido);
                // The helpers read nPedido back from this object, so it is set explicitly from the
                // getter instead of relying on the bean-to-JSON conversion.
                pedidoJson.put("nPedido", pedido.getnPedido());
                // Keeps only the first eight characters of hora, e.g. a value of 14:35:07.0
                // becomes 14:35:07; a shorter string would throw and end in the error scope.
                pedidoJson.put("hora", pedidoJson.getString("hora").substring(0, 8));

                // Status 0 goes to abertos (items split per store), 1 to fechados (items with up
                // to three cheapest offers) and 2 to enviados (items with the offer with venceu =
                // 0 and the last price).
                switch (pedido.getStatus()) {
                    case 0:
                        setarItensPedidoAberto(pedidoJson, conMysqlOperador);
                        pedidosJson.getJSONArray("abertos").put(pedidoJson);
                        break;

                    case 1:
                        setarItensPedidoFechado(pedidoJson, conMysqlOperador);
                        pedidosJson.getJSONArray("fechados").put(pedidoJson);
                        break;

                    case 2:
                        setarItensPedidoEnviado(pedidoJson, conMysqlOperador);
                        pedidosJson.getJSONArray("enviados").put(pedidoJson);
                        break;
                    // For any other status no items are attached, but dados below still gets the
                    // empty arrays and the status.
                    default:
                        System.err.println("Pedido inválido!");
                        break;
                }
            }

            JSONObject retorno = ControleJsonRetorno.criarEscopoJsonOk();
            JSONObject dados = new JSONObject();
            // When no order exists, dados stays an empty object inside a success response rather
            // than an error.
            if (pedido != null) {
                dados.put("pedidos", pedidosJson);
                dados.put("status", pedido.getStatus());
            }
            retorno.getJSONObject("sucesso").put("dados", dados);
            response.getWriter().write(retorno.toString());
        } catch (Exception e) {
            e.printStackTrace();
            response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
        } finally {
            // A failure while closing is only logged, so it cannot replace the response already
            // written.
            try {
                conMysqlOperador.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Builds one entry per product for a sent order, summing qtd over all of the order's rows for
     * that product, e.g. 10 and 5 across two stores give qtd 15.
     */
    private void setarItensPedidoEnviado(JSONObject pedidoJson, Connection conMysqlOperador) throws SQLException {
        // ofertaVencedora takes an offer with venceu = 0 for this item row; ultimoPreco takes the
        // venceu = 0 offer for the same product from the highest earlier order number.
        String sqlMysql
                = "select i.cod_itempedido as codItempedido, "
                + "i.npedido as nPedido, "
                + "i.itens_nInterno as nInterno, "
                + "ci.codigoBarra as codigoBarra, "
                + "ci.descricao as descricao, "
                + "ci.qtdEmb as qtdEmb, "
                + "sum(i.qtd) as qtd, "
                + "(select oferta from itensfornecedor where cod_itempedido = i.cod_itempedido and venceu = 0 limit 1) as ofertaVencedora, "
                + "(select ifor.oferta from itempedido iped left join itensfornecedor ifor on iped.cod_itempedido = ifor.cod_itempedido where iped.npedido < i.npedido and iped.itens_nInterno = i.itens_nInterno and ifor.venceu = 0 order by iped.npedido desc limit 1) as ultimoPreco "
                + "from itempedido i, central.itens ci where i.nPedido = ? and i.itens_nInterno = ci.nInterno group by i.itens_ninterno order by ci.codgrupo, ci.codgruposub, ci.descricao;";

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
            itemPedido.put("qtd", rsMysql.getDouble("qtd"));
            itemPedido.put("ofertaVencedora", rsMysql.getDouble("ofertaVencedora"));
            // getDouble returns 0 for SQL NULL, so a product never ordered before gets ultimoPreco
            // 0, and an item with no venceu = 0 offer gets ofertaVencedora 0.
            itemPedido.put("ultimoPreco", rsMysql.getDouble("ultimoPreco"));

            itensPedido.put(itemPedido);
        }

        rsMysql.close();
        stmtMysql.close();

        pedidoJson.put("itens", itensPedido);
    }
    
    /**
     * Builds one entry per product for a closed order with summed quantity, each with its offers
     * ordered by price and cut to the three lowest.
     */
    private void setarItensPedidoFechado(JSONObject pedidoJson, Connection conMysqlOperador) throws SQLException {

        String sqlMysql
                = "select iped.cod_itempedido as codItemPedido, iped.itens_nInterno as nInterno, "
                + "sum(iped.qtd) as qtd, ci.codigoBarra as codigoBarra, ci.descricao as descricao, ci.qtdEmb as qtdEmb from itempedido iped left join central.itens ci "
                + "on iped.itens_nInterno = ci.nInterno where iped.npedido = ? group by nInterno order by ci.codgrupo, ci.codgruposub, ci.descricao;";

        PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
        stmtMysql.setInt(1, pedidoJson.getInt("nPedido"));
        ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

        // The offers query is prepared once and re-run for each product with a new cod_itempedido,
        // which avoids preparing a statement per row.
        sqlMysql
                = "select ifor.codfornecedor as codFornecedor, cf.nome as nome, ifor.oferta as oferta, ifor.nreg_vendedor as nRegVendedor, "
                + "v.nome as nomeVendedor from itensfornecedor ifor left join central.fornecedor cf on ifor.codfornecedor = cf.codfornec "
                + "left join vendedor v on ifor.nreg_vendedor = v.nreg where cod_itempedido = ? order by oferta limit 3;";

        PreparedStatement stmtMysql2 = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
        ResultSet rsMysql2 = null;

        // The array is put first so the loop can append to it through pedidoJson; with no rows it
        // stays empty.
        pedidoJson.put("itens", new JSONArray());
        
        while (rsMysql.next()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("codItemPedido", rsMysql.getInt("codItemPedido"));
            itemJson.put("nInterno", rsMysql.getInt("nInterno"));
            itemJson.put("qtd", rsMysql.getDouble("qtd"));
            itemJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
            itemJson.put("descricao", rsMysql.getString("descricao"));
            itemJson.put("qtdEmb", rsMysql.getString("qtdEmb"));
            itemJson.put("fornecedores", new JSONArray());

            // The outer result set stays open while the inner query runs, because both use
            // distinct statements on the same connection.
            stmtMysql2.setInt(1, rsMysql.getInt("codItemPedido"));
            rsMysql2 = (ResultSet) stmtMysql2.executeQuery();

            while (rsMysql2.next()) {
                JSONObject fornecedorJson = new JSONObject();
                fornecedorJson.put("codFornecedor", rsMysql2.getInt("codFornecedor"));
                fornecedorJson.put("nomeFornecedor", rsMysql2.getString("nome"));
                fornecedorJson.put("nRegVendedor", rsMysql2.getInt("nRegVendedor"));
                fornecedorJson.put("nomeVendedor", rsMysql2.getString("nomeVendedor"));
                fornecedorJson.put("oferta", rsMysql2.getDouble("oferta"));
                itemJson.getJSONArray("fornecedores").put(fornecedorJson);
            }

            // Each inner result set is closed before the next execution of stmtMysql2 produces a
            // new one.
            rsMysql2.close();

            pedidoJson.getJSONArray("itens").put(itemJson);
        }

        rsMysql.close();
        stmtMysql.close();
        stmtMysql2.close();
    }

    /**
     * Builds a per-store view of an open order: one bucket per distinct nloja, each holding that
     * store's item rows (not summed) with all their supplier offers.
     */
    private void setarItensPedidoAberto(JSONObject pedidoJson, Connection conMysqlOperador) throws SQLException {
        String sqlMysql
                = "select distinct nloja from itempedido where npedido = ?;";

        PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
        stmtMysql.setInt(1, pedidoJson.getInt("nPedido"));
        ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

        // Store numbers are read and buckets created before any items, because the item loop below
        // only appends to buckets that already exist.
        List<Integer> lojas = new ArrayList<>();

        while (rsMysql.next()) {
            lojas.add(rsMysql.getInt("nloja"));
        }

        rsMysql.close();
        stmtMysql.close();

        pedidoJson.put("lojas", new JSONArray());
        for (Integer nLoja : lojas) {
            JSONObject lojaJson = new JSONObject();
            lojaJson.put("nLoja", nLoja);
            lojaJson.put("itens", new JSONArray());
            pedidoJson.getJSONArray("lojas").put(lojaJson);
        }

        // Unlike the other helpers there is no group by, so each itempedido row becomes its own
        // entry and carries its nLoja.
        sqlMysql
                = "select iped.cod_itempedido as codItemPedido, iped.itens_nInterno as nInterno, "
                + "iped.qtd as qtd, iped.nloja as nLoja, ci.codigoBarra as codigoBarra, ci.descricao as descricao, ci.qtdEmb as qtdEmb from itempedido iped left join central.itens ci "
                + "on iped.itens_nInterno = ci.nInterno where iped.npedido = ? order by ci.codgrupo, ci.codgruposub, ci.descricao;";

        stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
        stmtMysql.setInt(1, pedidoJson.getInt("nPedido"));
        rsMysql = (ResultSet) stmtMysql.executeQuery();

        // distinct removes repeated identical offer rows for one item; no limit is applied, so
        // every offer for the item is returned.
        sqlMysql
                = "select distinct(ifor.nreg_vendedor) as nRegVendedor, v.nome as nomeVendedor, ifor.codfornecedor as codFornecedor, cf.nome as nome, ifor.oferta as oferta from "
                + "itensfornecedor ifor left join central.fornecedor cf on ifor.codfornecedor = cf.codfornec left join vendedor v on ifor.nreg_vendedor = v.nreg where ifor.cod_itempedido = ?;";

        PreparedStatement stmtMysql2 = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
        ResultSet rsMysql2 = null;

        while (rsMysql.next()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("codItemPedido", rsMysql.getInt("codItemPedido"));
            itemJson.put("nInterno", rsMysql.getInt("nInterno"));
            itemJson.put("qtd", rsMysql.getDouble("qtd"));
            itemJson.put("nLoja", rsMysql.getInt("nLoja"));
            itemJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
            itemJson.put("descricao", rsMysql.getString("descricao"));
            itemJson.put("qtdEmb", rsMysql.getString("qtdEmb"));
            itemJson.put("fornecedores", new JSONArray());

            stmtMysql2.setInt(1, rsMysql.getInt("codItemPedido"));
            rsMysql2 = (ResultSet) stmtMysql2.executeQuery();

            while (rsMysql2.next()) {
                JSONObject fornecedorJson = new JSONObject();
                fornecedorJson.put("codFornecedor", rsMysql2.getInt("codFornecedor"));
                fornecedorJson.put("nRegVendedor", rsMysql2.getInt("nRegVendedor"));
                fornecedorJson.put("nomeVendedor", rsMysql2.getString("nomeVendedor"));
                fornecedorJson.put("nomeFornecedor", rsMysql2.getString("nome"));
                fornecedorJson.put("oferta", rsMysql2.getDouble("oferta"));
                itemJson.getJSONArray("fornecedores").put(fornecedorJson);
            }

            rsMysql2.close();

            // Scans the buckets linearly for the item's store, e.g. an item with nLoja 3 goes into
            // the bucket whose nLoja is 3; every item matches because the buckets came from the
            // same order's rows.
            for (int i = 0; i < pedidoJson.getJSONArray("lojas").length(); i++) {
                JSONObject lojaJson = pedidoJson.getJSONArray("lojas").getJSONObject(i);
                if (itemJson.getInt("nLoja") == lojaJson.getInt("nLoja")) {
                    lojaJson.getJSONArray("itens").put(itemJson);
                }
            }

        }

        rsMysql.close();
        stmtMysql.close();
        stmtMysql2.close();
    }
}
