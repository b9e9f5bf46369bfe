/*
 * Finalizes a custom order from the operator's session cart and sends it to suppliers, answering
 * with a JSON result. It opens two connections, one to the operator's "compras" database and one
 * to the server database, both with auto-commit off. The order and each item's chosen suppliers
 * are written to the operator database. Each supplier with an active seller gets one server row
 * per seller, with a generated login and password and a pending notification. Both databases are
 * committed and the cart is reset only when at least one supplier had an active seller; every
 * other path returns without committing.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.FornecedorDao;
import br.com.zalrinix.dao.NotificacaoFornecedorDao;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.dao.VendedorDao;
import br.com.zalrinix.modelo.Fornecedor;
import br.com.zalrinix.modelo.NotificacaoFornecedor;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.CommunicationsException;
import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.Vendedor;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/operadores/enviarpp")
public class sEnviarPedidoPersonalizado extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Notification type stamped on every notification record created for a seller row in
     * insereFornecedorENotificacaoNoServidor.
     */
    private final TIPO_NOTIFICACAO tipoNotificacao = TIPO_NOTIFICACAO.ENVIAR_PEDIDO;


    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Connection conMysqlOperador = null;
        Connection conMysqlServidor = null;
        Operador operador = (Operador) request.getSession().getAttribute("operador");

        try {
            // The order number comes from the session; null or 0 throws, which the generic handler
            // turns into the error JSON.
            Long nPedido = (Long) request.getSession().getAttribute("nPedido");

            if (nPedido == null || nPedido == 0) {
                throw new RuntimeException();
            }

            response.setContentType("application/json");

            // The cart lives on the session's Operador, so the date and time added below change
            // that shared object too.
            JSONObject carrinhoCompras = operador.getCarrinhoDeComprasPedidoPersonalizado();

            conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
            // Auto-commit is off on both connections so the inserts on both databases are kept
            // only by the explicit commits further down.
            conMysqlOperador.setAutoCommit(false);

            conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
            conMysqlServidor.setAutoCommit(false);


            Date data = new Date();
            // For example, 5 March at 14:07:09.250 gives data "2024-03-05" and hora
            // "14:07:09.250".
            carrinhoCompras.put("data", new SimpleDateFormat("yyyy-MM-dd").format(data));
            carrinhoCompras.put("hora", new SimpleDateFormat("HH:mm:ss.SSS").format(data));

            PedidoDao pedidoDao = new PedidoDao();

            // The check runs before any insert, so the refusal leaves nothing written and the
            // return skips both commits.
            if (pedidoDao.buscarPedidos(conMysqlOperador, 0).size() > 0) {
                System.err.println("Já existe um pedido aberto!");
                // JÁ EXISTE UM PEDIDO AGUARDANDO SER FINALIZADO
                JSONObject retorno = ControleJsonRetorno.criarEscopoJsonFalha();
                JSONObject falha = new JSONObject();
                falha.put("mensagem", "Já existe um pedido em aberto!");
                retorno.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
                response.getWriter().write(retorno.toString());
                return;

            } else {
                // The order is opened first, then the item-to-supplier links are written on the
                // same uncommitted operator connection.
                pedidoDao.abrirPedido(nPedido, conMysqlOperador);
                insereFornecedoresDosItens(carrinhoCompras, conMysqlOperador);

                FornecedorDao fornecedorDao = new FornecedorDao();
                List<Fornecedor> fornecedoresQueVaoReceberPedido = fornecedorDao.buscarFornecedores(operador);

                VendedorDao vendedorDao = new VendedorDao();
                Map<Long, List<Vendedor>> todosVendedores = vendedorDao.listarTodosEmMap(operador);

                if (fornecedoresQueVaoReceberPedido.size() >= 1) {
                    List<Fornecedor> fornecedoresSemVendedores = new ArrayList<>();
                    boolean achouVendedor;
                    for (Fornecedor fornecedor : fornecedoresQueVaoReceberPedido) {
                        // Inactive sellers are stripped first, so a supplier whose sellers are all
                        // deactivated gets no server row and returns false.
                        achouVendedor = insereFornecedorENotificacaoNoServidor(operador, fornecedor,
                                retirarVendedoresDesativados(todosVendedores.get(fornecedor.getCodFornec())),
                                conMysqlServidor, nPedido);
                        if (!achouVendedor) {
                            fornecedoresSemVendedores.add(fornecedor);
                        }
                    }

                    // FORNECEDORES SEM VENDEDOR ATIVO NAO RECEBEM O PEDIDO E SAO INFORMADOS
                    JSONObject retorno = ControleJsonRetorno.criarEscopoJsonOk();
                    for (Fornecedor fornecedor : fornecedoresSemVendedores) {
                        JSONObject falha = new JSONObject();
                        falha.put("mensagem", fornecedor.getNome() + " não tem vendedor ativo e não recebeu o pedido!");
                        retorno.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
                    }
                    // NENHUM VENDEDOR NOTIFICADO: O PEDIDO NAO E ENVIADO
                    if (fornecedoresSemVendedores.size() == fornecedoresQueVaoReceberPedido.size()) {
                        retorno.getJSONObject("sucesso").put("sucesso", false);
                        response.getWriter().write(retorno.toString());
                        return;
                    }

                    System.out.println("Eviando pedido " + nPedido +  "!");
                    // The operator database is committed before the server database.
                    conMysqlOperador.commit();
                    conMysqlServidor.commit();
                    // Clearing nPedido makes a later call fail the check at the top until a new
                    // number is put in the session.
                    request.getSession().setAttribute("nPedido", null);
                    operador.setCarrinhoDeComprasPedidoPersonalizado(new JSONObject());
                    operador.getCarrinhoDeComprasPedidoPersonalizado().put("lojas", new JSONArray());
                    // The cart is rebuilt with one empty entry per store, e.g. stores 1 and 2 give
                    // {"lojas":[{"nLoja":1,"itens":[]},{"nLoja":2,"itens":[]}]}.
                    for (Integer nLoja : operador.getnLojas()) {
                        JSONObject lojaJson = new JSONObject();
                        lojaJson.put("nLoja", nLoja);
                        lojaJson.put("itens", new JSONArray());
                        operador.getCarrinhoDeComprasPedidoPersonalizado().getJSONArray("lojas").put(lojaJson);
                    }

                    response.getWriter().write(retorno.toString());

                } else {
                    JSONObject retorno = ControleJsonRetorno.criarEscopoJsonFalha();
                    JSONObject falha = new JSONObject();
                    falha.put("mensagem", "Não foi possível localizar nenhum fornecedor para envio deste pedido!");
                    retorno.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
                    response.getWriter().write(retorno.toString());
                }
            }
        } catch (CommunicationsException e) {
            e.printStackTrace();
            JSONObject retorno = ControleJsonRetorno.criarEscopoJsonFalha();
            JSONObject falha = new JSONObject();
            falha.put("mensagem", "Falha na comunicação com o servidor de "
                    + operador.getRazaoSocial() + ", por favor tente novamente!");
            retorno.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
            response.getWriter().write(retorno.toString());
        }  catch (Exception e) {
            e.printStackTrace();
            response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());

        } finally {

            // Each close has its own try, so a connection still null from an early failure, or a
            // failing close, only logs and never skips the other close.
            try {
                conMysqlOperador.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
            }

            try {
                conMysqlServidor.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conexão com banco de dados do servidor em " + this.getClass());
            }
        }
    }


    // FORNECEDORES SELECIONADOS (adicionado) EM CADA ITEM DE CADA LOJA DO CARRINHO
    private void insereFornecedoresDosItens(JSONObject carrinhoCompras, Connection conMysqlOperador) throws SQLException {
        // One prepared insert is reused for every supplier of every item of every store.
        PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(
                "insert into fornecedoritempedido (itempedido_cod_itempedido, codfornecedor) values (?, ?);");
        for (int i = 0; i < carrinhoCompras.getJSONArray("lojas").length(); i++) {
            JSONArray itens = carrinhoCompras.getJSONArray("lojas").getJSONObject(i).getJSONArray("itens");
            for (int j = 0; j < itens.length(); j++) {
                JSONArray fornecedores = itens.getJSONObject(j).getJSONArray("fornecedores");
                for (int k = 0; k < fornecedores.length(); k++) {
                    // optBoolean yields false when "adicionado" is missing, so only suppliers
                    // explicitly marked true are linked.
                    if (fornecedores.getJSONObject(k).optBoolean("adicionado")) {
                        // "codItemPedido" and "codFornecedor" must be present; a missing key
                        // throws a JSONException that reaches the generic error handler.
                        stmtMysql.setInt(1, itens.getJSONObject(j).getInt("codItemPedido"));
                        stmtMysql.setLong(2, fornecedores.getJSONObject(k).getLong("codFornecedor"));
                        stmtMysql.execute();
                    }
                }
            }
        }
        stmtMysql.close();
    }

    /**
     * A null or empty list becomes a new empty list, so the caller's loop simply runs zero times;
     * a non-empty list is filtered in place, which also removes the inactive sellers from the list
     * held in the map.
     */
    private List<Vendedor> retirarVendedoresDesativados(List<Vendedor> vendedores) {
        if (vendedores != null && vendedores.size() >= 1) {
            vendedores.removeIf(vendedor -> !vendedor.isAtivado());
        } else {
            vendedores = new ArrayList<>();
        }
        return vendedores;
    }

    /**
     * Writes one fornecedordopedido row per seller, with indliberado fixed at 0, and for each
     * generated key one notification with the field's type and notificado false, all on the
     * uncommitted server connection. Returns true once any row was inserted, false for an empty
     * seller list.
     */
    private boolean insereFornecedorENotificacaoNoServidor(Operador operador, Fornecedor fornecedor,
                                                           List<Vendedor> vendedoresDoFornecedor, Connection conMysqlServidor,
                                                           Long nPedido) throws SQLException {
        String sqlMysql = "insert into fornecedordopedido (codfornecedor, nreg_vendedor, nomefornecedor, codPedido, codOperadorDoPedido, " +
                "loginacesso, senhaacesso, indliberado) values (?, ?, ?, ?, ?, ?, ?, 0);";
        PreparedStatement stmtMysql = (PreparedStatement) conMysqlServidor.prepareStatement(sqlMysql,
                Statement.RETURN_GENERATED_KEYS);
        NotificacaoFornecedorDao notificacaoFornecedorDao = new NotificacaoFornecedorDao();


        boolean achouVendedor = false;
        for (Vendedor vendedor : vendedoresDoFornecedor) {

            stmtMysql.setLong(1, fornecedor.getCodFornec());
            stmtMysql.setInt(2, vendedor.getnReg());
            stmtMysql.setString(3, fornecedor.getNome());
            stmtMysql.setLong(4, nPedido);
            stmtMysql.setLong(5, operador.getCodInterno());
            // Each seller row gets its own freshly generated login and password, even for the same
            // supplier.
            String[] loginSenha = geraLoginESenha(fornecedor);
            stmtMysql.setString(6, loginSenha[0]);
            stmtMysql.setString(7, loginSenha[1]);
            stmtMysql.execute();
            ResultSet generatedKey = (ResultSet) stmtMysql.getGeneratedKeys();

            // The generated key of the row just inserted becomes the notification's link back to
            // that row.
            while (generatedKey.next()) {
                NotificacaoFornecedor notificacaoFornecedor = new NotificacaoFornecedor();
                notificacaoFornecedor.setnRegFornecedorDoPedido(generatedKey.getLong(1));
                notificacaoFornecedor.setTipoNotificacao(tipoNotificacao);
                notificacaoFornecedor.setNotificado(false);
                notificacaoFornecedorDao.adicionar(conMysqlServidor, notificacaoFornecedor);
            }
            achouVendedor = true;
            generatedKey.close();
        }
        stmtMysql.close();
        return achouVendedor;
    }


    // Login: até 3 primeiras letras do nome do fornecedor + 6 caracteres aleatórios; senha: 10 caracteres aleatórios
    public static String[] geraLoginESenha(Fornecedor fornecedor) {
        String[] retorno = new String[2];
        SecureRandom random = new SecureRandom();


        // Names longer than two characters keep the first three, e.g. "Ab Cd" gives "Ab_"; shorter
        // names are used whole, with spaces replaced by underscores.
        if (fornecedor.getNome().length() > 2) {
            // 130 random bits printed in base 36 use the digits 0-9 and a-z; the login takes the
            // first six characters of that text.
            retorno[0] = fornecedor.getNome().substring(0, 3).replace(" ", "_")
                    + new BigInteger(130, random).toString(36).substring(0, 6);
        } else {
            retorno[0] = fornecedor.getNome().replace(" ", "_")
                    + new BigInteger(130, random).toString(36).substring(0, 6);
        }

        // The password comes from a separate random value, taking characters 6 through 15 of its
        // base-36 text, ten in all.
        retorno[1] = new BigInteger(130, random).toString(36).substring(6, 16);

        return retorno;
    }


}
