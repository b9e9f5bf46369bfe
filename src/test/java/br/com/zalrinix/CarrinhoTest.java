/*
 * Cart and quotation endpoints exercised end to end through PortalTest. montaCarrinho leaves store
 * 1 with two items: barcode ending 011 with quantity 24, and barcode ending 028. itensDoCarrinho
 * reads the items of the first store in the cart JSON, so each test depends on store 1 being
 * listed first.
 */
package br.com.zalrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CarrinhoTest extends PortalTest {

	private static JSONArray itensDoCarrinho() throws Exception {
		return chamaJson("/operadores/buscarcarrinhopp").getJSONObject("sucesso").getJSONObject("dados")
				.getJSONObject("carrinhoCompras").getJSONArray("lojas").getJSONObject(0).getJSONArray("itens");
	}

	@Test
	public void iniciarCotacaoAbreUmaSoPorSessaoERetomaAEmAndamento() throws Exception {
		// Without a login the endpoint answers with the error envelope.
		assertTrue(chamaJson("/operadores/iniciarCotacao").getJSONObject("erro").getBoolean("erro"));
		logaOperador();
		assertTrue(chamaJson("/operadores/iniciarCotacao").getJSONObject("sucesso").getBoolean("sucesso"));
		// A freshly started quotation is order 1 with status 3.
		assertEquals("3", consulta("select status from compras.pedido where nPedido = 1"));
		// A second start in the same session is refused while the first is open.
		assertEquals("Voce ja tem um pedido em andamento, continue a cotacao!",
				falha(chamaJson("/operadores/iniciarCotacao")).getString("mensagem"));
		adicionaAoCarrinho(1, "7891000000011", 24);

		// A new session must resume order 1, with its item and two suppliers, instead of creating
		// a second order.
		CookieHandler.setDefault(new CookieManager());
		logaOperador();
		chama("/operadores/iniciarCotacao");
		assertEquals("1", consulta("select count(*) from compras.pedido"));
		JSONObject item = itensDoCarrinho().getJSONObject(0);
		assertEquals("7891000000011", item.getString("codigoBarra"));
		assertEquals(2, item.getJSONArray("fornecedores").length());
	}

	@Test
	public void adicionarERemoverItemDoCarrinho() throws Exception {
		montaCarrinho();
		assertEquals("24", consulta("select qtd from compras.itempedido where npedido = 1 and itens_nInterno = 1"));
		JSONObject item = new JSONObject().put("nInterno", 1).put("codigoBarra", "7891000000011").put("descricao", "x").put("qtdEmb", 6);
		// Sending the item again with tipo "false" removes it from the order, leaving only the
		// second item in the cart.
		chama("/operadores/carrinhocompraspersonalizado", "dadoBruto", item.toString(), "nLoja", "1", "tipo", "false");
		assertEquals("0", consulta("select count(*) from compras.itempedido where itens_nInterno = 1"));
		assertEquals(1, itensDoCarrinho().length());
	}

	@Test
	public void atualizaQuantidade() throws Exception {
		montaCarrinho();
		chama("/operadores/atualizaqtdpp", "loja", "1", "codigoBarra", "7891000000028", "novoValor", "36");
		assertEquals("36", consulta("select qtd from compras.itempedido where itens_nInterno = 2"));
		// The new quantity must show up both in the database and in the cart JSON, where this item
		// is at index 1.
		assertEquals(36, itensDoCarrinho().getJSONObject(1).getDouble("qtd"), 0);
		// item fora do carrinho
		assertTrue(chamaJson("/operadores/atualizaqtdpp", "loja", "1", "codigoBarra", "000", "novoValor", "1").getJSONObject("erro").getBoolean("erro"));
	}

	@Test
	public void removeItem() throws Exception {
		montaCarrinho();
		chama("/operadores/removeritempp", "codigoBarra", "7891000000011", "loja", "1");
		assertEquals("0", consulta("select count(*) from compras.itempedido where itens_nInterno = 1"));
		assertEquals("7891000000028", itensDoCarrinho().getJSONObject(0).getString("codigoBarra"));
	}

	@Test
	public void itensDistintos() throws Exception {
		montaCarrinho();
		assertEquals(2, new JSONArray(chama("/operadores/itensdistintos")).length());
	}

	@Test
	public void carrinhoComEstoqueDaLoja() throws Exception {
		montaCarrinho();
		// Stock values come from store 1's stock table, matched by item.
		assertEquals(10, itensDoCarrinho().getJSONObject(0).getDouble("estoque"), 0);
		assertEquals(3, itensDoCarrinho().getJSONObject(1).getDouble("estoque"), 0);
		CookieHandler.setDefault(new CookieManager());
		// Without the session cookie the cart lookup returns an error.
		assertTrue(chamaJson("/operadores/buscarcarrinhopp").getJSONObject("erro").getBoolean("erro"));
	}

	@Test
	public void selecionaFornecedoresDoItem() throws Exception {
		montaCarrinho();
		chama("/operadores/selecionafornecedor", "codigoBarra", "7891000000011", "codFornecedor", "2", "acao", "true");
		JSONArray fornecedores = itensDoCarrinho().getJSONObject(0).getJSONArray("fornecedores");
		// Selecting one supplier adds the key to that supplier only; the other entry has no key at
		// all.
		assertFalse(fornecedores.getJSONObject(0).has("adicionado"));
		assertTrue(fornecedores.getJSONObject(1).getBoolean("adicionado"));

		// Deselecting all writes false into every supplier entry, including the one that had no
		// key.
		chama("/operadores/selecionatodosfornecedores", "codigoBarra", "7891000000011", "acao", "false");
		fornecedores = itensDoCarrinho().getJSONObject(0).getJSONArray("fornecedores");
		assertFalse(fornecedores.getJSONObject(0).getBoolean("adicionado"));
		assertFalse(fornecedores.getJSONObject(1).getBoolean("adicionado"));
	}

	@Test
	public void txtDosItensDaLoja1() throws Exception {
		montaCarrinho();
		// PERSONALIZADO writes barcode, description, unit and quantity with no separators, each
		// line ending in CRLF.
		assertEquals("7891000000011item 1UN24.0\r\n7891000000028item 2CX12.0\r\n", chama("/operadores/baixarTxtItens", "tipo", "PERSONALIZADO"));
		assertEquals("", chama("/operadores/baixarTxtItens", "tipo", "DIRETO"));
		chama("/operadores/baixarTxtItens", "tipo", "OUTRO");
		// An unknown tipo makes the server answer HTTP 500.
		assertEquals(500, status);
	}

	@Test
	public void nomeDoFornecedorDoCarrinhoDireto() throws Exception {
		logaOperador();
		assertFalse(chamaJson("/operadores/nomefornecedor").getBoolean("achado"));
	}

	@Test
	public void enviaPedidoAosVendedoresAtivosDosFornecedoresDaCotacao() throws Exception {
		enviaPedido();
		// Once sent, the order's status changes from 3 to 0.
		assertEquals("0", consulta("select status from compras.pedido where nPedido = 1"));
		// so o vendedor 1: o 2 esta desativado e o fornecedor 2 nao entra em cotacao
		assertEquals("1", consulta("select count(*) from rcnet_comprasweb.fornecedordopedido"));
		assertEquals("1 1 Distribuidora Alfa 0", consulta("select concat_ws(' ', nreg_vendedor, codPedido, nomefornecedor, indliberado) from rcnet_comprasweb.fornecedordopedido"));
		assertTrue(consulta("select loginacesso from rcnet_comprasweb.fornecedordopedido").startsWith("Dis"));
		// One notification of type 1, not yet marked as notified, waits for NotificadorEmail.
		assertEquals("1 0", consulta("select concat_ws(' ', nreg_tipo_notificacao, notificado) from rcnet_comprasweb.notificacao_fornecedor"));
		// Sending empties the distinct-items list.
		assertEquals(0, new JSONArray(chama("/operadores/itensdistintos")).length());

		chama("/operadores/iniciarCotacao");
		// With a new quotation open, sending is refused while the sent order is still pending.
		assertEquals("Já existe um pedido em aberto!", falha(chamaJson("/operadores/enviarpp")).getString("mensagem"));
	}

	@Test
	public void fornecedorSemVendedorAtivoInformadoEPedidoSemNenhumNaoEnviado() throws Exception {
		// Putting every supplier into quotation brings in one that has no active seller.
		executa("UPDATE central.fornecedor SET cotacao = 1");
		montaCarrinho();
		JSONObject retorno = chamaJson("/operadores/enviarpp").getJSONObject("sucesso");
		assertTrue(retorno.getBoolean("sucesso"));
		// A partial send still succeeds and lists the skipped supplier under "falhas".
		assertEquals("Beta Alimentos não tem vendedor ativo e não recebeu o pedido!", retorno.getJSONArray("falhas").getJSONObject(0).getString("mensagem"));

		// Closing order 1 and deactivating every seller leaves no supplier able to receive order
		// 2.
		executa("UPDATE compras.pedido SET status = 2; UPDATE compras.vendedor SET ativado = FALSE");
		chama("/operadores/iniciarCotacao");
		adicionaAoCarrinho(1, "7891000000011", 6);
		retorno = chamaJson("/operadores/enviarpp").getJSONObject("sucesso");
		// With no recipient at all the send fails, reporting both suppliers.
		assertFalse(retorno.getBoolean("sucesso"));
		assertEquals(2, retorno.getJSONArray("falhas").length());
		// The failed order keeps status 3, and its item stays in the cart.
		assertEquals("3", consulta("select status from compras.pedido where nPedido = 2"));
		assertEquals(1, new JSONArray(chama("/operadores/itensdistintos")).length());
	}

}
