/*
 * Runs the vendor side of a quotation over HTTP. An order is sent, a vendor logs in, and the
 * vendor posts a JSON array of items, each with a price written with a decimal comma and a package
 * quantity. The tests check the received-order view before and after an offer, the rows written to
 * compras.itensfornecedor and the podeOfertar flag. They also check the rejected cases: a second
 * batch from the same vendor, a price at or below 30% of the last price for the same package, and
 * an order that is no longer open.
 */
package br.com.zalrinix;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FornecedorTest extends PortalTest {

	/**
	 * Item 2 is offered at 0,00, and the tests below see only item 1 stored and listed, so a zero
	 * offer is dropped.
	 */
	private static final String OFERTAS = "[{\"item\":1,\"oferta\":\"12,50\",\"qtdEmb\":6},{\"item\":2,\"oferta\":\"0,00\",\"qtdEmb\":12}]";

	private static JSONObject pedidoRecebido() throws Exception {
		// Reads sucesso.dados.fornecedorJson from the reply.
		return chamaJson("/fornecedores/buscarpedidorecebido").getJSONObject("sucesso").getJSONObject("dados").getJSONObject("fornecedorJson");
	}

	@Test
	public void vendedorVeOPedidoEDepoisSuasOfertas() throws Exception {
		enviaPedido();
		logaVendedor();
		JSONObject pedido = pedidoRecebido();
		// podeOfertar is 0 before any offer and 1 once the vendor has offered, and the next test
		// shows that a vendor at 1 is refused a second batch.
		assertEquals(0, pedido.getInt("podeOfertar"));
		assertEquals(2, pedido.getJSONArray("itensPedido").length());
		assertEquals(24, pedido.getJSONArray("itensPedido").getJSONObject(0).getDouble("qtd"), 0);

		chama("/fornecedores/ofertar", "json", OFERTAS);
		pedido = pedidoRecebido();
		assertEquals(1, pedido.getInt("podeOfertar"));
		JSONArray ofertas = pedido.getJSONArray("itensPedido");
		// Once offers exist, itensPedido lists only the items with a stored offer, here just item
		// 1.
		assertEquals(1, ofertas.length());
		assertEquals(12.5, ofertas.getJSONObject(0).getDouble("oferta"), 0);
	}

	@Test
	public void ofertaGuardadaEVendedorMarcadoComoQueOfertou() throws Exception {
		enviaPedido();
		logaVendedor();
		JSONObject retorno = chamaJson("/fornecedores/ofertar", "json", OFERTAS);
		assertEquals(true, retorno.getJSONObject("sucesso").getBoolean("sucesso"));
		// The comma price "12,50" is stored as 12.5.
		assertEquals("12.5", consulta("select oferta from compras.itensfornecedor where cod_itempedido = 1 and nreg_vendedor = 1"));
		assertEquals("1", consulta("select count(*) from compras.itensfornecedor"));
		assertEquals("1", consulta("select podeOfertar from rcnet_comprasweb.fornecedordopedido where nreg = 1"));

		// quem ja ofertou nao oferta de novo
		assertEquals("Ofertas inválidas!", falha(chamaJson("/fornecedores/ofertar", "json", OFERTAS)).getString("mensagem"));
		// The refused batch adds no rows.
		assertEquals("1", consulta("select count(*) from compras.itensfornecedor"));
	}

	@Test
	public void ofertaDeAte30PorCentoDoUltimoPrecoDaMesmaEmbalagemRecusada() throws Exception {
		// pedido 1 ja enviado, com o item 1 vencido a 50,00 a embalagem de 6
		executa("INSERT INTO compras.pedido VALUES (1, '2026-01-05', '10:00:00.000', 2, '2026-01-06', '2026-01-07');"
				+ "INSERT INTO compras.itempedido (npedido, itens_nInterno, qtd, nloja) VALUES (1, 1, 6, 1);"
				+ "INSERT INTO compras.itensfornecedor (cod_itempedido, npedido, codFornecedor, nreg_vendedor, oferta, venceu) VALUES (1, 1, 1, 1, 50, 0)");
		// Order 1 already exists, so this order is number 2, which is why the checks below filter
		// on npedido = 2.
		enviaPedido();
		logaVendedor();
		// The last price is 50,00 for a package of 6, and 30% of that is 15,00; an offer of
		// exactly 15,00 is refused, so the limit includes 15,00. The error names the barcode of
		// the item that failed.
		JSONObject falha = falha(chamaJson("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"15,00\",\"qtdEmb\":6}]"));
		assertEquals("A oferta deve ser feita por EMBALAGEM!", falha.getString("mensagem"));
		assertEquals("7891000000011", falha.getString("codigoBarra"));
		// No row is stored for order 2, so a batch with one bad item saves none of its items.
		assertEquals("0", consulta("select count(*) from compras.itensfornecedor where npedido = 2"));

		// acima de 30 % vale, e o item sem ultimo preco tambem
		chama("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"15,01\",\"qtdEmb\":6},{\"item\":2,\"oferta\":\"1,00\",\"qtdEmb\":1}]");
		// 15,01 is above the limit and accepted, and item 2, which has no earlier price, is
		// accepted at any package size.
		assertEquals("2", consulta("select count(*) from compras.itensfornecedor where npedido = 2"));
	}

	@Test
	public void ofertaEmPedidoQueNaoEstaAbertoRecusada() throws Exception {
		enviaPedido();
		logaVendedor();
		// Setting status 1 on the order makes it no longer open, and the offer is refused with
		// nothing stored.
		executa("UPDATE compras.pedido SET status = 1");
		assertEquals("Ofertas inválidas!", falha(chamaJson("/fornecedores/ofertar", "json", OFERTAS)).getString("mensagem"));
		assertEquals("0", consulta("select count(*) from compras.itensfornecedor"));
	}

}
