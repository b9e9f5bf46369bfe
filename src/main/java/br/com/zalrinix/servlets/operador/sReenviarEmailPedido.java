/*
 * Marks a quotation's supplier notifications for sending again, for the order in the "pedido"
 * parameter and the email kind in "tipo". It lists the supplier rows of that order for the session
 * operator, then resets each row's notification of the matching type through the notification DAO.
 * It writes "[]" on success. Any failure is logged and rethrown as a RuntimeException after the
 * connection is closed.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;

import com.mysql.jdbc.Connection;

import dao.FornecedorDoPedidoDAO;
import dao.FornecedorDoPedidoDAOJDBC;
import dao.NotificacaoFornecedorDAO;
import dao.NotificacaoFornecedorDAOJDBC;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import br.com.zalrinix.modelo.FornecedorDoPedido;

@WebServlet("/operadores/reenviarEmailPedido")
public class sReenviarEmailPedido extends HttpServlet {
    private static final long serialVersionUID = -3304418305074647526L;

    /**
     * Accepted values of the "tipo" parameter; each maps to the TIPO_NOTIFICACAO of the same
     * meaning in the switch below.
     */
    enum TIPO_EMAIL {PEDIDO_DE_COTACAO, VENCEU_COTACAO}

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Connection conMysqlServidor = null;
        List<FornecedorDoPedido> fornecedoresDoPedido;


        try {

            // A missing or non-numeric "pedido" throws here, and an unknown "tipo" name makes
            // valueOf throw, both landing in the catch below.
            long nPedido = Long.valueOf(request.getParameter("pedido"));
            TIPO_EMAIL tipo = TIPO_EMAIL.valueOf(request.getParameter("tipo"));
            Operador operador = (Operador) request.getSession().getAttribute("operador");

            conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
            FornecedorDoPedidoDAO fornecedorDoPedidoDAO = new FornecedorDoPedidoDAOJDBC(conMysqlServidor);
            // Rows are filtered by both the operator's internal code and the order number.
            fornecedoresDoPedido = fornecedorDoPedidoDAO.listaPorCotacao(operador.getCodInterno(), nPedido);
            NotificacaoFornecedorDAO notificacaoFornecedorDAO = new NotificacaoFornecedorDAOJDBC(conMysqlServidor);

            switch (tipo){
                case PEDIDO_DE_COTACAO:
                    for (FornecedorDoPedido fornecedor : fornecedoresDoPedido){
                        // Each supplier row's nReg identifies which notification is reset.
                        notificacaoFornecedorDAO.atualizaParaNaoEnviada(fornecedor.getnReg(), TIPO_NOTIFICACAO.ENVIAR_PEDIDO);
                    }
                    break;
                case VENCEU_COTACAO:
                    for (FornecedorDoPedido fornecedor : fornecedoresDoPedido){
                        notificacaoFornecedorDAO.atualizaParaNaoEnviada(fornecedor.getnReg(), TIPO_NOTIFICACAO.VENCEU_COTACAO);
                    }
                    break;
                default:
                    break;
            }

            response.getWriter().write("[]");

        } catch (Exception e){

            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                // Closing in a separate try means a connection still null from a parameter error
                // only logs.
                conMysqlServidor.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento da conexão com banco de dados do Servidor!");
            }
        }

    }


}
