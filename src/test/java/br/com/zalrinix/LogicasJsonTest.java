/*
 * Calls named operations through one JSON endpoint, /json/restrict/operadores with a logic query
 * parameter, plus the open ManterOnline logic. Each test reads either the payload under
 * sucesso.dados or the message under erro.mensagem. Covered: listing, creating and editing vendors
 * with their validation, listing and searching suppliers, vendors inside a quotation, adding a
 * vendor to a quotation, the winners, and re-queuing notifications. The tests rely on seed data
 * with vendors 1 and 2, suppliers 1 and 2, and an order 1 created by enviaPedido with vendor 1
 * taking part.
 */
package br.com.zalrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LogicasJsonTest extends PortalTest {

	/**
	 * Puts the logic name in the query string; parametros are passed on as alternating name and
	 * value.
	 */
	private static JSONObject logica(String logica, String... parametros) throws Exception {
		return chamaJson("/json/restrict/operadores?logic=" + logica, parametros);
	}

	private static JSONObject dados(JSONObject retorno) {
		return retorno.getJSONObject("sucesso").getJSONObject("dados");
	}

	private static String erro(JSONObject retorno) {
		return retorno.getJSONObject("erro").getString("mensagem");
	}

	@Test
	public void manterOnline() throws Exception {
		// The open path answers without any login.
		assertTrue(chamaJson("/json/open?logic=ManterOnline").getJSONObject("sucesso").getBoolean("sucesso"));
	}

	@Test
	public void logicaDesconhecida() throws Exception {
		logaOperador();
		// An unknown logic name gets only the generic failure message.
		assertEquals("Ocorreu uma falha no sistema!", erro(logica("Inexistente")));
	}

	@Test
	public void listaVendedores() throws Exception {
		logaOperador();
		JSONObject vendedor = dados(logica("ListarVendedoresLogic")).getJSONArray("vendedores").getJSONObject(0);
		assertEquals("Carlos Alfa", vendedor.getString("nome"));
		assertEquals("Distribuidora Alfa", vendedor.getString("nomeFornecedor"));
	}

	@Test
	public void adicionaVendedorConformeAsRegras() throws Exception {
		logaOperador();
		// Form fields use bracketed names, vendedor[field]. The new vendor gets nReg 3 after the
		// two seeded vendors, is stored with ativado 1, and the reply carries the supplier's name
		// looked up from codFornecedor.
		JSONObject vendedor = dados(logica("AdicionarVendedorLogic", "vendedor[codFornecedor]", "2", "vendedor[email]", "ana@beta.example",
				"vendedor[nome]", "Ana Beta")).getJSONObject("vendedor");
		assertEquals(3, vendedor.getInt("nReg"));
		assertEquals("Beta Alimentos", vendedor.getString("nomeFornecedor"));
		assertEquals("1", consulta("select ativado from compras.vendedor where nReg = 3"));

		// Three refusals follow: an e-mail with no @, a name of 2 characters (the allowed length
		// is 3 to 50), and supplier 99, which does not exist. The e-mail message mentions the
		// name.
		assertEquals("O nome do vendedor deve possuir um e-mail válido!", erro(logica("AdicionarVendedorLogic", "vendedor[codFornecedor]", "2",
				"vendedor[email]", "ana.beta.example", "vendedor[nome]", "Ana")));
		assertEquals("O nome do vendedor deve conter entre 3 e 50 caracteres!", erro(logica("AdicionarVendedorLogic", "vendedor[codFornecedor]", "2",
				"vendedor[email]", "ana@beta.example", "vendedor[nome]", "An")));
		assertEquals("Fornecedor inválido!", erro(logica("AdicionarVendedorLogic", "vendedor[codFornecedor]", "99",
				"vendedor[email]", "ana@beta.example", "vendedor[nome]", "Ana")));
		// The count stays at 3, so none of the refused calls inserted a row.
		assertEquals("3", consulta("select count(*) from compras.vendedor"));
	}

	@Test
	public void editaVendedor() throws Exception {
		logaOperador();
		logica("EditarVendedorLogic", "vendedor[nReg]", "2", "vendedor[codFornecedor]", "1", "vendedor[email]", "novo@alfa.example",
				"vendedor[nome]", "Novo Alfa", "vendedor[ativado]", "true");
		// concat_ws joins name, e-mail and ativado with spaces; the form value "true" is stored as
		// 1.
		assertEquals("Novo Alfa novo@alfa.example 1", consulta("select concat_ws(' ', nome, email, ativado) from compras.vendedor where nReg = 2"));
		assertEquals("O nome do vendedor deve conter entre 3 e 50 caracteres!", erro(logica("EditarVendedorLogic", "vendedor[nReg]", "2",
				"vendedor[codFornecedor]", "1", "vendedor[email]", "novo@alfa.example", "vendedor[nome]", "No", "vendedor[ativado]", "true")));
	}

	@Test
	public void listaFornecedores() throws Exception {
		// Supplier 2, disabled through codDesativado, drops out of the active list, but the name
		// search still finds it by its code.
		executa("UPDATE central.fornecedor SET codDesativado = 1 WHERE CodFornec = 2");
		logaOperador();
		JSONArray ativos = dados(logica("ListarFornecedoresAtivosLogic")).getJSONArray("fornecedores");
		assertEquals(1, ativos.length());
		assertEquals("Distribuidora Alfa", ativos.getJSONObject(0).getString("nome"));
		JSONArray comNome = dados(logica("ListarFornecedoresComNomeContendoLogic", "trecho", "Beta")).getJSONArray("fornecedores");
		assertEquals(1, comNome.length());
		assertEquals(2, comNome.getJSONObject(0).getInt("codFornecedor"));
	}

	@Test
	public void vendedoresNaCotacaoEOsQueNaoParticipam() throws Exception {
		// Vendor 3 belongs to supplier 2 and was not sent order 1, so it is the only vendor not
		// taking part.
		executa("INSERT INTO compras.vendedor (nReg, codFornecedor, nome, email) VALUES (3, 2, 'Bia Beta', 'bia@beta.example')");
		enviaPedido();
		JSONArray naoParticipantes = dados(logica("ListaVendedoresNaoParticipantesDaCotacao", "nPedido", "1")).getJSONArray("vendedores");
		assertEquals(1, naoParticipantes.length());
		assertEquals(3, naoParticipantes.getJSONObject(0).getInt("nReg"));

		// Each participant entry wraps the vendor under "vendedor" next to a cotou flag, and the
		// flag turns true once vendor 1 posts an offer.
		JSONObject participante = dados(logica("ListarVendedoresNaCotacao", "nPedido", "1")).getJSONArray("vendedores").getJSONObject(0);
		assertEquals(1, participante.getJSONObject("vendedor").getInt("nReg"));
		assertFalse(participante.getBoolean("cotou"));
		logaVendedor();
		chama("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"12,50\",\"qtdEmb\":6}]");
		assertTrue(dados(logica("ListarVendedoresNaCotacao", "nPedido", "1")).getJSONArray("vendedores").getJSONObject(0).getBoolean("cotou"));
	}

	@Test
	public void adicionaVendedorNaCotacao() throws Exception {
		executa("INSERT INTO compras.vendedor (nReg, codFornecedor, nome, email) VALUES (3, 2, 'Bia Beta', 'bia@beta.example')");
		enviaPedido();
		logica("AdicionaVendedorNaCotacao", "nPedido", "1", "nRegVendedor", "3");
		// The new row copies the supplier's code and name and the order's operator (1), and starts
		// with indliberado 0 and podeOfertar 0.
		assertEquals("2 Beta Alimentos 1 0 0", consulta("select concat_ws(' ', codFornecedor, nomefornecedor, codOperadorDoPedido, indliberado, podeOfertar)"
				+ " from rcnet_comprasweb.fornecedordopedido where nreg_vendedor = 3"));
		// Only the prefix of the generated login is checked, and it comes from the supplier's
		// name.
		assertTrue(consulta("select loginacesso from rcnet_comprasweb.fornecedordopedido where nreg_vendedor = 3").startsWith("Bet"));
		// An unsent notification of type 1 is queued for the new row, which is nreg 2 because
		// enviaPedido created row 1.
		assertEquals("1 0", consulta("select concat_ws(' ', nreg_tipo_notificacao, notificado) from rcnet_comprasweb.notificacao_fornecedor where nreg_fornecedordopedido = 2"));
		// Once added, vendor 3 is no longer among the vendors not taking part.
		assertEquals(0, dados(logica("ListaVendedoresNaoParticipantesDaCotacao", "nPedido", "1")).getJSONArray("vendedores").length());
	}

	@Test
	public void vencedoresDaCotacao() throws Exception {
		enviaPedido();
		// Vendor 1's two rows carry venceu 0 and vendor 2's row carries 1. Only vendor 1 is
		// returned, and only once, although it has two items.
		executa("INSERT INTO compras.itensfornecedor (cod_itempedido, npedido, codFornecedor, nreg_vendedor, oferta, venceu) VALUES (1, 1, 1, 1, 12.5, 0), (2, 1, 1, 1, 3, 0), (2, 1, 1, 2, 2, 1)");
		JSONArray vencedores = dados(logica("ListarVencedoresDaCotacaoLogic", "codPedido", "1")).getJSONArray("vendedores");
		assertEquals(1, vencedores.length());
		assertEquals("Carlos Alfa", vencedores.getJSONObject(0).getString("nome"));
	}

	@Test
	public void reenviaNotificacaoDeUmVendedor() throws Exception {
		enviaPedido();
		// Marks every notification as sent, so a 0 afterwards proves the reset happened.
		executa("UPDATE rcnet_comprasweb.notificacao_fornecedor SET notificado = 1");
		logica("ReenviarNotificacaoCotacao", "nPedido", "1", "nRegVendedor", "1", "tipoNotificacao", "ENVIAR_PEDIDO");
		assertEquals("0", consulta("select notificado from rcnet_comprasweb.notificacao_fornecedor"));
		// Vendor 2 is not in order 1, so the resend is refused.
		assertEquals("Vendedor inválido!", erro(logica("ReenviarNotificacaoCotacao", "nPedido", "1", "nRegVendedor", "2", "tipoNotificacao", "ENVIAR_PEDIDO")));
	}

	@Test
	public void reenviaNotificacoesDaCotacao() throws Exception {
		// Adds a second vendor for supplier 1, so enviaPedido queues two notifications.
		executa("INSERT INTO compras.vendedor (nReg, codFornecedor, nome, email) VALUES (3, 1, 'Outro Alfa', 'outro@alfa.example')");
		enviaPedido();
		executa("UPDATE rcnet_comprasweb.notificacao_fornecedor SET notificado = 1");
		logica("ReenviarNotificacoesCotacao", "nCotacao", "1", "tipoNotificacao", "ENVIAR_PEDIDO");
		// A sum of 0 over a count of 2 shows that both rows of the quotation were reset.
		assertEquals("0 2", consulta("select concat_ws(' ', sum(notificado), count(*)) from rcnet_comprasweb.notificacao_fornecedor"));
		// An unknown quotation number is refused with its own message.
		assertEquals("Cotação inválida!", erro(logica("ReenviarNotificacoesCotacao", "nCotacao", "9", "tipoNotificacao", "ENVIAR_PEDIDO")));
	}

}
