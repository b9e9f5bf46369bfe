/*
 * Returns as JSON the name of the supplier whose code is stored in the session operator's
 * direct-purchase cart. A flag reports whether FornecedorDao found that supplier, and any failure
 * becomes an HTTP 500.
 */
package br.com.zalrinix.servlets.operador;

import br.com.zalrinix.dao.FornecedorDao;
import br.com.zalrinix.modelo.Fornecedor;
import br.com.zalrinix.modelo.Operador;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/operadores/nomefornecedor")
public class sRetornaNomeFornecedor extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            response.setContentType("application/json");

            Operador operador = (Operador) request.getSession().getAttribute("operador");
            // The session must hold an operador whose cart contains codFornecedor; if either is
            // missing, the exception lands in the catch and the client gets a 500 instead of JSON.
            Long codFornecedor = operador.getCarrinhoDeComprasPedidoDiretoParaFornecedor().getLong("codFornecedor");

            JSONObject fornecedorJson = new JSONObject();

            Fornecedor fornecedor = new FornecedorDao().buscaFornecedor(operador, codFornecedor);

            // Not-found carries no nome key, e.g. {"achado":false}, so callers must test achado
            // before reading nome.
            if (fornecedor != null) {
                fornecedorJson.put("nome", fornecedor.getNome());
                fornecedorJson.put("achado", true);
            } else {
                fornecedorJson.put("achado", false);
            }

            System.out.println(operador.getCarrinhoDeComprasPedidoDiretoParaFornecedor());
            System.out.println(fornecedorJson.toString());
            response.getWriter().write(fornecedorJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
