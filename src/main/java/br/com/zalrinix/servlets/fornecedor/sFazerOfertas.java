/*
 * Records a vendor's offers for the order in the session and then locks the supplier out of
 * offering again. Offers arrive as a JSON array in the "json" parameter, each with "item",
 * "oferta" as a Brazilian-formatted string and "qtdEmb". They are accepted only when validaOfertas
 * passes, the order status is 0 and the supplier's podeOfertar flag is still 0. Accepted offers
 * are inserted into the operator database, the flag is then set to 1 on the server database, and
 * both are committed only at the end. A rejected offer returns a failure envelope naming the item,
 * and any other exception returns the error envelope.
 */
package br.com.zalrinix.servlets.fornecedor;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.dao.FornecedorDoPedidoDao;
import br.com.zalrinix.dao.OperadorDao;
import br.com.zalrinix.dao.PedidoDao;
import br.com.zalrinix.exceptions.OfertaInvalidaException;
import br.com.zalrinix.modelo.FornecedorDoPedido;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.Pedido;
import br.com.zalrinix.utils.ControleJsonRetorno;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/fornecedores/ofertar")
public class sFazerOfertas extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	public sFazerOfertas() {
		super();
	}
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysqlOperador = null;
		Connection conMysqlServidor = null;
		try {
			FornecedorDoPedido fornecedor = (FornecedorDoPedido) request.getSession().getAttribute("fornecedor");
			Operador operador = new OperadorDao().buscarDadosConexaoOperador(fornecedor.getCodOperadorDoPedido());
			conMysqlOperador = new ConnectionFactory().getConnectionMysqlOperador(operador, "compras");
			// Auto-commit is off on both connections, so the inserts and the flag update are
			// written only by the two commits after the loop.
			conMysqlOperador.setAutoCommit(false);
			conMysqlServidor = new ConnectionFactory().getConnectionMysqlServidor();
			conMysqlServidor.setAutoCommit(false);
			
			response.setContentType("application/json");
			// A missing or malformed parameter makes the JSONArray constructor throw, which ends
			// in the error envelope.
			JSONArray ofertasJson = new JSONArray(request.getParameter("json"));
			
			// o vendedor que ja ofertou (podeOfertar = 1) nao oferta de novo
			if (validaOfertas(ofertasJson, fornecedor.getCodPedido(), conMysqlOperador) && validaPedido(conMysqlOperador, fornecedor.getCodPedido())
					&& new FornecedorDoPedidoDao().buscar(conMysqlServidor, fornecedor.getnReg()).getPodeOfertar() == 0) {
				for (int i = 0; i < ofertasJson.length(); i++) {
					JSONObject ofertaJson = ofertasJson.getJSONObject(i);
					// An offer such as "1.234,56" becomes "1234.56" once thousands dots are
					// dropped and the comma turns into a dot. Empty entries and exactly "0,00" are
					// skipped, but other spellings of zero such as "0" are not.
					if (!(ofertaJson.getString("oferta").replace(".", "").replace(",", ".").isEmpty()) && 
							!ofertaJson.getString("oferta").equals("0,00")) {
						adicionarOferta(fornecedor, ofertaJson, conMysqlOperador);
					}
				}
				// The flag is set even when every entry was skipped, so sending no offers still
				// uses up the supplier's single chance to offer.
				atualizaPodeOfertar(fornecedor, conMysqlServidor);
				conMysqlOperador.commit();
				conMysqlServidor.commit();
				response.getWriter().write(ControleJsonRetorno.criarEscopoJsonOk().toString());
			} else {
				// Reached when the order status is not 0 or the supplier already offered, since
				// validaOfertas either returns true or throws.
				JSONObject retorno = ControleJsonRetorno.criarEscopoJsonFalha();
				JSONObject falha = new JSONObject();
				falha.put("mensagem", "Ofertas inválidas!");
				  
				retorno.getJSONObject("sucesso").getJSONArray("falhas").put(falha);
				response.getWriter().write(retorno.toString());
			}
		
		} catch (OfertaInvalidaException ofertaInvalidaException) {
			// Thrown by validaOfertas before any insert, so nothing has been written. The failure
			// entry carries the item's barcode, description and the offer as typed.
			System.err.println(ofertaInvalidaException.getMessage());
			JSONObject retornoFalhoJson = ControleJsonRetorno.criarEscopoJsonFalha();
			JSONObject falhaJson = new JSONObject();
			falhaJson.put("mensagem", ofertaInvalidaException.getMessage());
			falhaJson.put("tipo", "ofertaInvalida");
			falhaJson.put("item", ofertaInvalidaException.getnInternoItem());
			falhaJson.put("codigoBarra", ofertaInvalidaException.getCodigoBarra());
			falhaJson.put("descricao", ofertaInvalidaException.getDescricao());
			falhaJson.put("oferta", ofertaInvalidaException.getValorOferta());
			retornoFalhoJson.getJSONObject("sucesso").getJSONArray("falhas").put(falhaJson);
			response.getWriter().write(retornoFalhoJson.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write(ControleJsonRetorno.criarEscopoJsonErro().toString());
		} finally {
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
	
	 
	/**
	 * Sets podeOfertar to 1 for this supplier, which makes the check before the loop reject later
	 * submissions. sBuscaPedidoRecebido also reads this flag and switches to the offered-items
	 * view.
	 */
	private void atualizaPodeOfertar(FornecedorDoPedido fornecedor, Connection conMysqlServidor) throws SQLException {
		String sqlMysql = "update fornecedordopedido set podeOfertar = 1 where nreg = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlServidor.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, fornecedor.getnReg());
		stmtMysql.execute();
		
		stmtMysql.close();
	}

	private void adicionarOferta(FornecedorDoPedido fornecedor, JSONObject ofertaJson, Connection conMysqlOperador) throws SQLException {
		// The offer is trimmed before parsing. A text that is not numeric after conversion makes
		// Double.valueOf throw NumberFormatException, which ends in the error envelope.
		double oferta = Double.valueOf(ofertaJson.getString("oferta").trim().replace(".", "").replace(",", "."));
		// The insert-select copies cod_itempedido and npedido from each itempedido row of this
		// order and item. An item spread over several rows therefore gets one offer row per row.
		// Supplier code, offer and vendor number are written into the SQL as quoted literals, for
		// example '1234.56' for the offer.
		String sqlMysql = "insert into itensfornecedor (cod_itempedido, codFornecedor, oferta, npedido, nreg_vendedor) "
				+ "select cod_itempedido, '" +  fornecedor.getCodFornecedor() + "', '" + oferta + "', npedido, '" + fornecedor.getnRegVendedor() +
				"' from itempedido where npedido = ? and itens_nInterno = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysqlOperador.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, fornecedor.getCodPedido());
		stmtMysql.setLong(2, ofertaJson.getInt("item"));
		stmtMysql.execute();
		stmtMysql.close();
	}

	/**
	 * Only status 0 lets offers through; any other status makes service answer with "Ofertas
	 * inválidas!".
	 */
	private boolean validaPedido(Connection conMysql, Long codPedido) throws SQLException {
		Pedido pedido = new PedidoDao().buscaPedido(codPedido, conMysql);
		if (pedido.getStatus() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a map from item number to its packaging, barcode, description and last price. The
	 * last price is the offer with venceu = 0 from the most recent earlier order, that is a lower
	 * npedido, for the same item. Each non-empty, non-zero offer with a usable history is then
	 * compared with that price. The method never returns false; it returns true or throws.
	 */
	private boolean validaOfertas(JSONArray ofertasJson, Long nPedido, Connection conMysqlClient) throws SQLException, OfertaInvalidaException {
		String sql = "select i.cod_itempedido as codItempedido, i.itens_nInterno as nInterno, ci.qtdEmb as qtdEmb, ci.codigobarra as codigoBarra, ci.descricao as descricao, "
				+ "(select ifor.oferta from itempedido iped left join itensfornecedor ifor on iped.cod_itempedido = ifor.cod_itempedido where iped.npedido < i.npedido and iped.itens_nInterno = i.itens_nInterno "
				+ "and ifor.venceu = 0 order by iped.npedido desc limit 1) as ultimoPreco from itempedido i, central.itens ci where i.nPedido = ? and i.itens_nInterno = ci.nInterno group by i.itens_ninterno;"; 
		PreparedStatement stmt = (PreparedStatement) conMysqlClient.prepareStatement(sql);
		stmt.setLong(1, nPedido);
		ResultSet rsMysql = (ResultSet) stmt.executeQuery();
		HashMap<Integer, JSONObject> ultimasEntradas = new HashMap<Integer, JSONObject>();
		while(rsMysql.next()) {
			JSONObject valueJson = new JSONObject();
			valueJson.put("qtdEmb", rsMysql.getString("qtdEmb"));
			// With no earlier price, the value is null, and org.json's put with null leaves the
			// key out, so has("ultimoPreco") later fails and the ratio check is skipped.
			valueJson.put("ultimoPreco", rsMysql.getString("ultimoPreco") != null ? rsMysql.getDouble("ultimoPreco") : null);
			valueJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
			valueJson.put("descricao", rsMysql.getString("descricao"));
			ultimasEntradas.put(rsMysql.getInt("nInterno"), valueJson);
		}
		rsMysql.close();
		stmt.close();
		
		for (int i = 0; i < ofertasJson.length(); i++) {
			JSONObject ofertaJson = ofertasJson.getJSONObject(i);
			if (!(ofertaJson.getString("oferta").replace(".", "").replace(",", ".").isEmpty()) && !ofertaJson.getString("oferta").equals("0,00")) {
				// An item number that is not part of this order finds no entry and is not checked.
				JSONObject ultimaEntradaJson = ultimasEntradas.get(ofertaJson.getInt("item"));
				if (validarUltimaEntradaEOferta(ultimaEntradaJson, ofertaJson)) {
					// oferta de até 30% do último preço indica valor unitário em vez de valor por embalagem
					if (((Double.valueOf(ofertaJson.getString("oferta").replace(".", "").replace(",", ".")) * 100) / (ultimaEntradaJson.getDouble("ultimoPreco"))) <= 30) {
						throw new OfertaInvalidaException("A oferta deve ser feita por EMBALAGEM!", ultimaEntradaJson.getString("codigoBarra"), ultimaEntradaJson.getString("descricao"), ofertaJson.getString("oferta"));
					}
				}
			}
		}		
		return true;
	}

	/**
	 * True only when the item has history, its stored qtdEmb equals the offer's qtdEmb exactly,
	 * and the last price is above 0. If packaging changed since that price, the ratio check is not
	 * applied. If the offer lacks qtdEmb while the entry has one, getDouble throws and service
	 * answers with the error envelope.
	 */
	private boolean validarUltimaEntradaEOferta(JSONObject ultimaEntradaJson, JSONObject ofertaJson) {
		if ((ultimaEntradaJson != null) && (ultimaEntradaJson.has("qtdEmb") && ultimaEntradaJson.getDouble("qtdEmb") == ofertaJson.getDouble("qtdEmb")) && 
				ultimaEntradaJson.has("ultimoPreco") && ultimaEntradaJson.getDouble("ultimoPreco") > 0) {
			return true;
		}
		return false;
	}

}
