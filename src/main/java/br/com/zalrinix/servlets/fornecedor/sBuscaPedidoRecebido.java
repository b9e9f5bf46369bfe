/*
 * Returns, as JSON, the order items for the supplier kept in the session, in one of two views
 * chosen by its podeOfertar flag. The supplier's operator data is used to open the operator's
 * "compras" database, and a second connection goes to the server database, which holds the flag.
 * When the flag is 0 the whole order is listed. Otherwise only the items this supplier and vendor
 * offered on are listed, with the offer and whether it won. The list is placed under
 * sucesso.dados.fornecedorJson, any exception yields the error envelope, and both connections are
 * closed at the end.
 */
package br.com.zalrinix.servlets.fornecedor;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.OperadorDao;
import br.com.zalrinix.modelo.FornecedorDoPedido;
import br.com.zalrinix.modelo.Operador;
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

@WebServlet("/fornecedores/buscarpedidorecebido")
public class sBuscaPedidoRecebido extends HttpServlet{
	
	private static final long serialVersionUID = 1L;
   
    public sBuscaPedidoRecebido() {
        super();
    }
    
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysqlOperador = null;
		Connection conMysqlServidor = null;
		try {
			response.setContentType("application/json");
			// If no supplier is in the session, the next line throws a NullPointerException, which
			// the generic catch turns into the error envelope.
			FornecedorDoPedido fornecedor = (FornecedorDoPedido) request.getSession().getAttribute("fornecedor");
			Operador operador = new OperadorDao().buscarDadosConexaoOperador(fornecedor.getCodOperadorDoPedido());
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			
			// Set before the bean is turned into JSON, so the flag is included as a property of
			// fornecedorJson.
			fornecedor.setPodeOfertar(buscaPodeOfertar(conMysqlServidor, fornecedor));
			
			JSONObject fornecedorJson = new JSONObject(fornecedor);
			// Added by hand because org.json's bean conversion skips getters whose name goes on
			// with a lower-case letter, as getnRegVendedor does. buscarItensFornecedor reads this
			// key back.
			fornecedorJson.put("nRegVendedor", fornecedor.getnRegVendedor());
			
			// 0 means the supplier has not offered yet. Any other value, including the default 1
			// that buscaPodeOfertar returns when no row exists, shows the offered items.
			if (fornecedor.getPodeOfertar() == 0) {
				buscaItensDoPedido(conMysqlOperador, fornecedor, fornecedorJson);
			} else {
				buscarItensFornecedor(fornecedorJson, conMysqlOperador, fornecedor.getCodPedido());
			}
			
			JSONObject retornoOk = ControleJsonRetorno.criarEscopoJsonOk();
			JSONObject dados = new JSONObject();
			dados.put("fornecedorJson", fornecedorJson);
			retornoOk.getJSONObject("sucesso").put("dados", dados);
			response.getWriter().write(retornoOk.toString());
		} catch(Exception e) {
			e.printStackTrace();
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		} finally {
			// Each close has its own try, so a failure on one still lets the other run. If a
			// connection was never opened, close throws a NullPointerException, which is only
			// printed.
			try {
				conMysqlOperador.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
			try {
				conMysqlServidor.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Lists items of order nPedido that have an itensfornecedor row for this supplier code and
     * vendor number, one row per item number. The quantity is summed across that item's itempedido
     * rows, the catalog data is joined from central.itens, and rows are sorted by group, subgroup
     * and description.
     */
    private void buscarItensFornecedor(JSONObject fornecedorJson, Connection conMysqlOperador, Long nPedido) throws SQLException {
		String sqlMysql = "select ip.npedido as nPedido, ip.itens_ninterno as nInterno, sum(ip.qtd) as qtd, ci.codigoBarra as codigoBarra, ci.descricao as descricao, "
				+ "ci.qtdEmb as embalagem, ifor.oferta as oferta, ifor.venceu as venceu from itensfornecedor ifor "
				+ "left join itempedido ip on ifor.cod_itempedido = ip.cod_itempedido "
				+ "left join central.itens ci on ip.itens_nInterno = ci.nInterno "
				+ "where ip.npedido = ? and ifor.codfornecedor = ? and ifor.nreg_vendedor = ? "
				+ "group by ip.itens_nInterno "
				+ "order by ci.codgrupo, ci.codgruposub, ci.descricao;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nPedido);
		stmtMysql.setLong(2, fornecedorJson.getInt("codFornecedor"));
		stmtMysql.setInt(3, fornecedorJson.getInt("nRegVendedor"));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		// The array is created before the loop, so a supplier without offers still gets an empty
		// itensPedido list.
		fornecedorJson.put("itensPedido", new JSONArray());
		while (rsMysql.next()) {
			JSONObject itemFornecedor = new JSONObject();
			itemFornecedor.put("nInterno", rsMysql.getInt("nInterno"));
			itemFornecedor.put("codigoBarra", rsMysql.getString("codigoBarra"));
			itemFornecedor.put("descricao", rsMysql.getString("descricao"));
			itemFornecedor.put("qtdEmb", rsMysql.getDouble("embalagem"));
			itemFornecedor.put("oferta", rsMysql.getDouble("oferta"));
			itemFornecedor.put("venceu", rsMysql.getInt("venceu"));
			itemFornecedor.put("qtd",  rsMysql.getInt("qtd"));
			
			fornecedorJson.getJSONArray("itensPedido").put(itemFornecedor);
		}
		
		rsMysql.close();
		stmtMysql.close();
	}
    
    /**
     * Reads the supplier's flag from the server database by its nReg. It starts at 1, so a missing
     * row counts as already offered, and if several rows match, the last one read wins.
     */
    private int buscaPodeOfertar(Connection conMysqlInterno, FornecedorDoPedido fornecedor) throws SQLException {
		String sqlMysql = "select podeOfertar from fornecedordopedido where nreg = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlInterno.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, fornecedor.getnReg());
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		int retorno = 1;
		while (rsMysql.next()) {
			retorno = rsMysql.getInt("podeOfertar");
		}
		rsMysql.close();
		stmtMysql.close();
		return retorno;
	}

	/**
	 * Lists every item of the order whatever the supplier, with quantities summed per item number.
	 * Unlike buscarItensFornecedor it returns qtd as a double and adds codPedido.
	 */
	private void buscaItensDoPedido(Connection conMysql, FornecedorDoPedido fornecedor, JSONObject fornecedorJson) throws SQLException {
		String sqlMysql = "select ip.npedido as nPedido, ip.itens_ninterno as nInterno, sum(ip.qtd) as qtd, ci.codigoBarra as codigoBarra, "
				+ "ci.descricao as descricao, ci.qtdEmb as embalagem from itempedido ip "
				+ "left join central.itens ci on ip.itens_nInterno = ci.nInterno "
				+ "where ip.npedido = ? "
				+ "group by ip.itens_nInterno "
				+ "order by ci.codgrupo, ci.codgruposub, ci.descricao;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, fornecedor.getCodPedido());
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		fornecedorJson.put("itensPedido", new JSONArray());
		while (rsMysql.next()) {
			JSONObject itemPedidoJson = new JSONObject();
			itemPedidoJson.put("codPedido", rsMysql.getInt("nPedido"));
			itemPedidoJson.put("nInterno", rsMysql.getLong("nInterno"));
			itemPedidoJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
			itemPedidoJson.put("descricao", rsMysql.getString("descricao"));
			itemPedidoJson.put("qtdEmb", rsMysql.getDouble("embalagem"));
			itemPedidoJson.put("qtd",  rsMysql.getDouble("qtd"));
			
			fornecedorJson.getJSONArray("itensPedido").put(itemPedidoJson);
		}
		
		rsMysql.close();
		stmtMysql.close();
	}

}
