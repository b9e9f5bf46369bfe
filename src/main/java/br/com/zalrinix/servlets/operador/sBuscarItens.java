/*
 * Answers an operator's item search during a purchase quote and returns a JSON array of items,
 * each with one entry per selected store holding sales, stock, an average and a purchase
 * suggestion. The session must hold "operador" and "nPedido". The "tipo" parameter picks the
 * search: group/subgroup, barcode or description, a sales-based suggestion list, supplier, or the
 * supplier's predefined list. Tipo 3 builds its items and store figures from one joined query per
 * store. The other types load Item objects through ItemDao, expand them per store with
 * geraJsonArrayItens, then fill each item/store pair with its own query and a geraItemPedidoLoja
 * lookup. Every path passes the array and the operator's cart chosen by "pedido" to
 * ControleCarrinhosCompras and writes it under dados.itensJson of the ControleJsonRetorno success
 * envelope.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.controle.operador.ControleCarrinhosCompras;
import br.com.zalrinix.dao.FornecedorDao;
import br.com.zalrinix.dao.ItemDao;
import br.com.zalrinix.dao.ItemPedidoLojaDao;
import br.com.zalrinix.modelo.Item;
import br.com.zalrinix.modelo.ItemPedidoLoja;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servlet implementation class sBuscarItens
 */
@WebServlet(value = "/operadores/buscaritens")
public class sBuscarItens extends HttpServlet{
    private static final long serialVersionUID = 1L;

    public sBuscarItens(){
        super();
    }


    /**
     * Overrides service rather than doGet or doPost, so every HTTP method reaches this handler.
     * Missing or malformed parameters, bad dates and SQL errors all end in the generic catch,
     * which writes the error envelope instead.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
        // Declared outside the try so the finally block can close it. If no branch opens a
        // connection, for example when nPedido is absent, closing it throws inside the finally's
        // own catch, which only prints a message.
        Connection conMysql = null;
        try{
            response.setContentType("application/json");
            // A missing or non-numeric "tipo" throws NumberFormatException here, and the client
            // receives the error envelope.
            int tipo = Integer.valueOf(request.getParameter("tipo"));
            Operador operador = (Operador) request.getSession().getAttribute("operador");
            ItemDao daoItem = new ItemDao();
            List<Item> itens = null;
            // Only tipo 4 and 5 assign this. It is later written into every item as codFornecedor
            // when the order type is a direct supplier order.
            Long codFornec = null;

            // No search runs without a quote number in the session. The failure envelope is
            // written and no database connection is opened.
            if(request.getSession().getAttribute("nPedido") == null){
                JSONObject retornoJson = ControleJsonRetorno.criarEscopoJsonFalha();
                JSONObject falha = new JSONObject();
                falha.put("mensagem", "Inicie uma cotação antes buscar os itens!");
                retornoJson.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
                response.getWriter().write(retornoJson.toString());
            }else{
                // Tipo 3 fills this array directly. For every other tipo it is built after the
                // switch from the itens list.
                JSONArray itensJson = null;
                switch (tipo) {
                case 1: //PESQUISA POR GRUPOS E SUBGRUPOS LOCAIS
                    int codGrupo = Integer.valueOf(request.getParameter("codGrupo"));
                    int codSubGrupo = Integer.valueOf(request.getParameter("codSubGrupo"));
                    conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
                    // A subgroup code of 0 widens the search to the whole group.
                    if(codSubGrupo == 0){
                        itens = daoItem.buscaItensPorGrupo(codGrupo, conMysql);
                    }else{
                        itens = daoItem.buscaItensPorGrupoSubGrupo(codGrupo, codSubGrupo, conMysql);
                    }

                    break;
                case 2: //PESQUISA POR LITERAL LOCAL
                    // Trimmed so a blank barcode counts as empty. An empty barcode triggers a
                    // description LIKE search. Otherwise an exact barcode lookup runs, and its
                    // single result, or nothing when not found, goes into a list so later code can
                    // iterate it.
                    String codigoBarra = request.getParameter("codigoBarra").trim();
                    String termoDescricao = request.getParameter("descricao");
                    conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
                    if(codigoBarra.length() < 1){
                        itens = daoItem.buscaItensDescricaoLike(termoDescricao, conMysql);
                    }else{
                        Item item = daoItem.buscaItem(codigoBarra, conMysql);
                        itens = new ArrayList<>();
                        if(item != null){
                            itens.add(item);
                        }
                    }
                    break;
                case 3://BUSCA A SUGESTÃO
                    // Number of days the purchase must cover. It multiplies the rounded daily
                    // sales average.
                    int reposicao = Integer.valueOf(request.getParameter("reposicao")); //dias de reposição
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    DecimalFormat df = new DecimalFormat("0.00");
                    int giro = Integer.valueOf(request.getParameter("giroPorDias"));
                    boolean estoque = Boolean.parseBoolean(request.getParameter("estoque"));
                    Date dataDe = null;
                    Date dataAte = null;
                    // A positive giroPorDias sets a window that ends now and starts that many days
                    // back. The divisor is incremented to count both ends, so giro 30 divides
                    // sales by 31.
                    if(giro > 0){
                        Calendar calendar = Calendar.getInstance();
                        dataAte = calendar.getTime();
                        calendar.add(Calendar.DAY_OF_YEAR, -giro);
                        dataDe = calendar.getTime();
                        giro = giro + 1;
                        System.out.println("Calcular giro por dias entre " + sdf.format(dataDe) + " e " + sdf.format(dataAte));
                    }else{
                        // Otherwise two dd/MM/yyyy dates set the window. Their whole-day
                        // difference is truncated and then incremented, so dates ten days apart
                        // give a divisor of 11.
                        dataDe = sdf.parse(request.getParameter("periodoInicioGiro"));
                        dataAte = sdf.parse(request.getParameter("periodoFimGiro"));
                        long diferencaEmMilliseconds = dataAte.getTime() - dataDe.getTime();
                        giro = (int) TimeUnit.DAYS.convert(diferencaEmMilliseconds, TimeUnit.MILLISECONDS);
                        giro = giro + 1;
                    }
                    // Each requested store is kept only if it appears in operador.getnLojas(), so
                    // a client cannot pull figures for stores outside the operator's list.
                    JSONArray lojasSelecionadasJson = new JSONArray(request.getParameter("lojas").trim());
                    List<Integer> lojasSelecionadas = new ArrayList<>();
                    for (int i = 0; i < lojasSelecionadasJson.length(); i++) {
                        Integer nLoja = Integer.valueOf(lojasSelecionadasJson.getString(i));
                        for (Integer nLojaOperador : operador.getnLojas()) {
                            if(nLoja.equals(nLojaOperador)){
                                lojasSelecionadas.add(nLoja);
                                break;
                            }
                        }
                    }

                    int codLista = Integer.valueOf(request.getParameter("lista"));
                    itensJson = new JSONArray();

                    conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
                    // The first two parameters complete the per-store table names estoquen and
                    // movimento with the store number. The left joins keep items that have no
                    // stock row or no sales in the window, leaving qtd or qtdvendida null. Rows
                    // are limited to active items of the chosen list with a nonzero group.
                    PreparedStatement stmtMysql = conMysql.prepareStatement(
                            "select i.nInterno as nInterno, i.codigoBarra as codigoBarra, i.descricao as descricao, i.abreviacao as abreviacao, i.qtdemb as qtdEmb, i.codgrupo as codgrupo, i.codgruposub as codgruposub, i.codfornecedor as codfornecedor, qtd, qtdvendida"
                            + " from itens i"
                            + " left join estoquen? using (codigoBarra)"
                            + " left join (select codigoBarra, sum(qtdvendida) qtdvendida from movimento? where data between ? and ? group by codigoBarra) as t2 using (codigoBarra)"
                            + " where coddesativado = 0 and codforneclista = ? and codgrupo <> 0"
                            + " order by codgrupo, codgruposub, descricao;");
                    // The statement is executed once per selected store, with all five parameters
                    // reset each time. Rows from later stores are merged into items created by
                    // earlier ones.
                    for (Integer nLoja : lojasSelecionadas) {
                        stmtMysql.setInt(1, nLoja);
                        stmtMysql.setInt(2, nLoja);
                        stmtMysql.setDate(3, new java.sql.Date(dataDe.getTime()));
                        stmtMysql.setDate(4, new java.sql.Date(dataAte.getTime()));
                        stmtMysql.setInt(5, codLista);
                        ResultSet rsMysql = stmtMysql.executeQuery();

                        int indiceItem = 0;
                        boolean achou = false;
                        while(rsMysql.next()){
                            JSONObject itemJson = new JSONObject();
                            itemJson.put("nInterno", rsMysql.getInt("nInterno"));
                            itemJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
                            itemJson.put("descricao", rsMysql.getString("descricao"));
                            itemJson.put("abreviacao", rsMysql.getString("abreviacao"));
                            itemJson.put("codgrupo", rsMysql.getString("codgrupo"));
                            itemJson.put("codgruposub", rsMysql.getString("codgruposub"));
                            itemJson.put("codfornecedor", rsMysql.getString("codfornecedor"));
                            itemJson.put("qtdEmb", rsMysql.getDouble("qtdEmb"));
                            itemJson.put("lojas", new JSONArray());

                            JSONObject lojaItemJson = new JSONObject();
                            lojaItemJson.put("nLoja", nLoja);
                            JSONObject controleCarrinho = new JSONObject();
                            controleCarrinho.put("adicionado", false);
                            lojaItemJson.put("controleCarrinho", controleCarrinho);
                            // Null sales or stock from the left joins become 0.0, so the
                            // arithmetic below always has numbers.
                            lojaItemJson.put("qtdVendida", rsMysql.getString("qtdVendida") == null ? 0.0 : rsMysql.getDouble("qtdVendida"));
                            lojaItemJson.put("qtdEstoque", rsMysql.getString("qtd") == null ? 0.0 : rsMysql.getDouble("qtd"));
                            // The daily average is formatted to two decimals and then rounded up.
                            // The comma swap lets Double.valueOf parse a locale that formats with
                            // a decimal comma. Example: 45 sold with giro 31 gives 1.4516, then
                            // "1.45", then 2.
                            lojaItemJson.put("mediaVendas", Math.ceil(Double.valueOf(df.format(lojaItemJson.getDouble("qtdVendida") / giro).replace(",", "."))));
                            // With estoque set, stock is subtracted: ceil(ceil(sold/giro) ×
                            // reposicao − stock). Example: 45 sold, giro 31, reposicao 7, stock 5
                            // gives 2 × 7 − 5 = 9. A result of zero or less becomes the text
                            // "Estoque Suficiente", and negative stock becomes "ERROR", so
                            // sugestaoCompra may be a number or a string.
                            if(estoque){
                                if(lojaItemJson.getDouble("qtdEstoque") >= 0){
                                    lojaItemJson.put("sugestaoCompra", Math.ceil(
                                            Double.valueOf(df.format((Math.ceil(lojaItemJson.getDouble("qtdVendida") / giro) * reposicao)).replace(",", "."))
                                            - lojaItemJson.getDouble("qtdEstoque")));
                                    if(lojaItemJson.getDouble("sugestaoCompra") <= 0){
                                        lojaItemJson.put("sugestaoCompra", "Estoque Suficiente");
                                    }
                                }else{
                                    lojaItemJson.put("sugestaoCompra", "ERROR");
                                }
                            }else{
                                lojaItemJson.put("sugestaoCompra",
                                        Math.ceil(
                                                Double.valueOf(df.format(Math.ceil(lojaItemJson.getDouble("qtdVendida") / giro) * reposicao).replace(",", "."))));
                            }
                            // Here pedidoDaLoja is the number 0, whereas the other path stores the
                            // object built by geraItemPedidoLoja.
                            lojaItemJson.put("pedidoDaLoja", 0);//todo CRIAR islQtdpedida na tabela 'itenspedidoloja'
                            itemJson.getJSONArray("lojas").put(lojaItemJson);

                            // agrupa as lojas de um mesmo codigoBarra num unico item
                            indiceItem = 0;
                            achou = false;
                            // A linear scan over items already built looks for the same barcode.
                            // On a match, only this store entry is appended and the new itemJson
                            // is dropped. Example: a barcode returned for stores 1 and 3 ends up
                            // as one item whose lojas array holds two entries, in the order the
                            // stores were queried.
                            while(!achou && indiceItem < itensJson.length()){
                                JSONObject itemJaAdicionado = itensJson.getJSONObject(indiceItem);
                                if(itemJaAdicionado.getString("codigoBarra").equals(itemJson.getString("codigoBarra"))){
                                    achou = true;
                                    itemJaAdicionado.getJSONArray("lojas").put(lojaItemJson);
                                }
                                indiceItem++;
                            }
                            if(!achou){
                                itensJson.put(itemJson);
                            }
                        }
                        rsMysql.close();
                    }
                    stmtMysql.close();
                    // "pedido" picks the cart: 1 is the personalized order and 2 is the direct
                    // supplier order. Any other value is only logged and no cart is consulted.
                    int tipoPedido = Integer.valueOf(request.getParameter("pedido"));
                    JSONObject carrinhoCompras = null;
                    switch (tipoPedido) {
                    case 1:
                        carrinhoCompras = operador.getCarrinhoDeComprasPedidoPersonalizado();
                        // Receives the items with every controleCarrinho.adicionado still false,
                        // together with the operator's personalized cart.
                        new ControleCarrinhosCompras().verificaCarrinhoComprasPedidoPersonalizado(itensJson, carrinhoCompras);
                        break;
                    case 2:
                        carrinhoCompras = operador.getCarrinhoDeComprasPedidoDiretoParaFornecedor();
                        for (int indiceItemPedido = 0; indiceItemPedido < itensJson.length(); indiceItemPedido++) {
                            JSONObject itemJson = itensJson.getJSONObject(indiceItemPedido);
                            itemJson.put("codFornecedor", codFornec);
                        }
                        new ControleCarrinhosCompras().verificaCarrinhoComprasPedidoDireto(itensJson, carrinhoCompras, codFornec);

                        break;
                    default:
                        System.err.println("Tipo de pedido inválido!");
                        break;
                    }
                    break;
                case 4://BUSCA POR FORNECEDOR
                    // The supplier name is resolved to a code through FornecedorDao. An unknown
                    // name yields an empty list, so the response holds no items rather than
                    // failing.
                    String nomeFornecedor1 = request.getParameter("fornecedor");
                    conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
                    codFornec = new FornecedorDao().buscaCodFornecedorPeloNome(operador, nomeFornecedor1);
                    if(codFornec != null){
                        itens = daoItem.buscaItensPorFornecedor(codFornec, conMysql);
                    }else{
                        itens = new ArrayList<>();
                    }
                    break;
                case 5://BUSCA POR LISTA PREDEFINIDA DO FORNECEDOR
                    String nomeFornecedor = request.getParameter("fornecedor");
                    codFornec = new FornecedorDao().buscaCodFornecedorPeloNome(operador, nomeFornecedor);
                    conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
                    if(codFornec != null){
                        itens = daoItem.buscaItensPorListaPredefinidaPorFornecedor(codFornec, conMysql);
                    }else{
                        itens = new ArrayList<>();
                    }
                    break;
                // An unknown tipo leaves itens null, so geraJsonArrayItens fails on it and the
                // catch returns the error envelope.
                default:
                    break;
                }
                if(tipo != 3){
                    // The store list is not filtered here. geraJsonArrayItens walks the operator's
                    // own stores and keeps only those also selected, which has the same effect.
                    JSONArray lojasSelecionadasJson = new JSONArray(request.getParameter("lojas").trim());
                    List<Integer> lojasSelecionadas = new ArrayList<>();
                    for (int i = 0; i < lojasSelecionadasJson.length(); i++) {
                        Integer nLoja = Integer.valueOf(lojasSelecionadasJson.getString(i));
                        lojasSelecionadas.add(nLoja);
                    }
                    itensJson = geraJsonArrayItens(operador, itens, lojasSelecionadas);
                    // The Item list is no longer needed once its contents are in itensJson.
                    itens.clear();
                    // The cart check here runs before the store figures below are filled in, so
                    // ControleCarrinhosCompras sees items whose store entries hold only nLoja and
                    // controleCarrinho.
                    int tipoPedido = Integer.valueOf(request.getParameter("pedido"));
                    JSONObject carrinhoCompras = null;
                    switch (tipoPedido) {
                    case 1:
                        carrinhoCompras = operador.getCarrinhoDeComprasPedidoPersonalizado();
                        new ControleCarrinhosCompras().verificaCarrinhoComprasPedidoPersonalizado(itensJson, carrinhoCompras);
                        break;
                    case 2:
                        carrinhoCompras = operador.getCarrinhoDeComprasPedidoDiretoParaFornecedor();
                        for (int indiceItemPedido = 0; indiceItemPedido < itensJson.length(); indiceItemPedido++) {
                            JSONObject itemJson = itensJson.getJSONObject(indiceItemPedido);
                            itemJson.put("codFornecedor", codFornec);
                        }
                        new ControleCarrinhosCompras().verificaCarrinhoComprasPedidoDireto(itensJson, carrinhoCompras, codFornec);
                        break;
                    default:
                        break;
                    }

                    // Same window and divisor rules as in tipo 3: a positive giroPorDias counts
                    // back from now, otherwise the two dates are used, and both ends are counted.
                    int reposicao = Integer.valueOf(request.getParameter("reposicao")); //dias de reposição
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    DecimalFormat df = new DecimalFormat("0.00");
                    int giro = Integer.valueOf(request.getParameter("giroPorDias"));
                    boolean estoque = Boolean.parseBoolean(request.getParameter("estoque"));
                    Date dataDe = null;
                    Date dataAte = null;
                    if(giro > 0){
                        Calendar calendar = Calendar.getInstance();
                        dataAte = calendar.getTime();
                        calendar.add(Calendar.DAY_OF_YEAR, -giro);
                        dataDe = calendar.getTime();
                        giro = giro + 1;
                        System.out.println("Calcular giro por dias entre " + sdf.format(dataDe) + " e " + sdf.format(dataAte));
                    }else{
                        dataDe = sdf.parse(request.getParameter("periodoInicioGiro"));
                        dataAte = sdf.parse(request.getParameter("periodoFimGiro"));
                        long diferencaEmMilliseconds = dataAte.getTime() - dataDe.getTime();
                        giro = (int) TimeUnit.DAYS.convert(diferencaEmMilliseconds, TimeUnit.MILLISECONDS);
                        giro = giro + 1;
                    }
                    // One query per item and store. Parameters 1 and 3 complete the per-store
                    // table names, and the barcode is used as a LIKE pattern. Because the sum has
                    // no GROUP BY, the query returns a single row even when the item had no sales.
                    PreparedStatement stmtMysql = conMysql.prepareStatement(
                            "select sum(m.qtdVendida) as qtdVendida, cast((select qtd from estoquen? where codigoBarra like ?) as decimal(10,2)) as qtdEstoque from movimento? m where m.codigobarra like ? and m.data between ? and ?;");
                    ResultSet rsMysql = null;
                    // Runs a query and a geraItemPedidoLoja lookup for every item/store pair, so
                    // the work grows with items times stores. The per-item log line reports
                    // progress.
                    for (int indiceItens = 0; indiceItens < itensJson.length(); indiceItens++) {
                        JSONObject itemJson = itensJson.getJSONObject(indiceItens);
                        System.out.println("Item " + indiceItens + " de " + itensJson.length());
                        for (int indiceLojas = 0; indiceLojas < itemJson.getJSONArray("lojas").length(); indiceLojas++) {
                            JSONObject lojaItemJson = itemJson.getJSONArray("lojas").getJSONObject(indiceLojas);

                            stmtMysql.setInt(1, lojaItemJson.getInt("nLoja"));
                            stmtMysql.setString(2, itemJson.getString("codigoBarra"));
                            stmtMysql.setInt(3, lojaItemJson.getInt("nLoja"));
                            stmtMysql.setString(4, itemJson.getString("codigoBarra"));
                            stmtMysql.setDate(5, new java.sql.Date(dataDe.getTime()));
                            stmtMysql.setDate(6, new java.sql.Date(dataAte.getTime()));
                            rsMysql = stmtMysql.executeQuery();
                            // Defaults are set first so each pair holds numbers even if no row is
                            // read.
                            lojaItemJson.put("qtdVendida", 0);
                            lojaItemJson.put("qtdEstoque", 0);
                            lojaItemJson.put("mediaVendas", 0);
                            // A null sum or a missing stock value reads as 0 through getDouble,
                            // which JDBC returns for SQL NULL. The average follows the same
                            // two-decimal rounding as in tipo 3.
                            while(rsMysql.next()){
                                lojaItemJson.put("qtdVendida", rsMysql.getDouble("qtdVendida"));
                                lojaItemJson.put("qtdEstoque", rsMysql.getDouble("qtdEstoque"));
                                lojaItemJson.put("mediaVendas",
                                        Math.ceil(Double.valueOf(df.format(lojaItemJson.getDouble("qtdVendida") / giro).replace(",", "."))));
                            }
                            // Same suggestion rules as in tipo 3, including the text values
                            // "Estoque Suficiente" and "ERROR".
                            if(estoque){
                                if(lojaItemJson.getDouble("qtdEstoque") >= 0){
                                    lojaItemJson.put("sugestaoCompra",
                                            Math.ceil(Double.valueOf(df.format((Math.ceil(lojaItemJson.getDouble("qtdVendida") / giro) * reposicao)).replace(",", "."))
                                                    - lojaItemJson.getDouble("qtdEstoque")));
                                    if(lojaItemJson.getDouble("sugestaoCompra") <= 0){
                                        lojaItemJson.put("sugestaoCompra", "Estoque Suficiente");
                                    }
                                }else{
                                    lojaItemJson.put("sugestaoCompra", "ERROR");
                                }
                            }else{
                                lojaItemJson.put("sugestaoCompra",
                                        Math.ceil(
                                                Double.valueOf(df.format(Math.ceil(lojaItemJson.getDouble("qtdVendida") / giro) * reposicao).replace(",", "."))));
                            }
                            // Attaches the store's last order for this barcode, or a not-found
                            // marker.
                            lojaItemJson.put("pedidoDaLoja", geraItemPedidoLoja(operador, itemJson.getString("codigoBarra"), lojaItemJson.getInt("nLoja")));
                        }
                    }
                    stmtMysql.close();

                    System.out.println("RETORNO : " + itensJson.toString());
                }

                // Both paths reach this point, so the client always receives itensJson inside the
                // dados object of the success envelope.
                JSONObject retorno = ControleJsonRetorno.criarEscopoJsonOk();
                JSONObject dados = new JSONObject();
                dados.put("itensJson", itensJson);
                retorno.getJSONObject("sucesso").put("dados", dados);
                response.getWriter().write(retorno.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
            response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
        }finally{
            // Closing gets its own try so a close failure, including a connection that was never
            // opened, only logs and does not replace the response already written.
            try{
                conMysql.close();
            }catch(Exception e){
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }
        }

    }

    /**
     * Fetches the last order of a barcode for a store through ItemPedidoLojaDao. When none exists
     * it returns only pedidoLojaAchado set to false. Otherwise it sets the flag to true and copies
     * the order item's number, order number, barcode, quantity and store.
     */
    private JSONObject geraItemPedidoLoja(Operador operador, String codigoBarra, int nLoja) throws SQLException, JSONException{
        ItemPedidoLoja item = new ItemPedidoLojaDao().buscaUltimoPedidoItem(operador, codigoBarra, nLoja);
        JSONObject retorno = new JSONObject();
        if(item == null){
            retorno.put("pedidoLojaAchado", false);
        }else{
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
     * Turns each Item into JSON through JSONObject's bean constructor, sets nInterno explicitly
     * and removes any "class" key the conversion produced. Each item gets a lojas array with one
     * entry per operator store that was also selected, in operador.getnLojas() order, each with
     * controleCarrinho.adicionado set to false. The item is added to the array before its lojas
     * are filled, which works because the array holds the same object.
     */
    private JSONArray geraJsonArrayItens(Operador operador, List<Item> itens, List<Integer> lojasSelecionadas) throws JSONException{
        JSONArray itensJson = new JSONArray();
        for (Item item : itens) {
            JSONObject itemJson = new JSONObject(item);
            itemJson.put("nInterno", item.getnInterno());
            itemJson.remove("class");
            itensJson.put(itemJson);

            itemJson.put("lojas", new JSONArray());
            for (Integer nLoja : operador.getnLojas()) {
                if(verificaSeLojaSelecionada(nLoja, lojasSelecionadas)){
                    JSONObject lojaJson = new JSONObject();
                    lojaJson.put("nLoja", nLoja);
                    JSONObject controleCarrinho = new JSONObject();
                    controleCarrinho.put("adicionado", false);
                    lojaJson.put("controleCarrinho", controleCarrinho);
                    itemJson.getJSONArray("lojas").put(lojaJson);
                }
            }
        }
        return itensJson;
    }

    /**
     * A linear search of the selected stores; each Integer is unboxed, so the comparison is
     * numeric. An empty selection returns false for every store, leaving each item with an empty
     * lojas array.
     */
    private boolean verificaSeLojaSelecionada(int nLoja, List<Integer> lojasSelecionadas){
        for (Integer lojaSelecionada : lojasSelecionadas) {
            if(lojaSelecionada == nLoja) return true;
        }
        return false;
    }

}
