/*
 * Follows a quotation order through its states over HTTP, reading status from compras.pedido: 0
 * while open to offers, 1 after finalizarcotacao, 2 after enviarparavencedores. Two helpers build
 * the common starting points. enviaAoVencedor takes order 1 all the way to sent, with vendor 1
 * winning item 1. enviaPedidoComFornecedores sends an order with two suppliers chosen for item 1.
 * The tests then check the order search by date, the latest orders, concluded orders, store
 * orders, item detail, re-queued notifications per type, the PDF reports read back with iText, and
 * the purchase and winner histories.
 */
package br.com.zalrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PedidoTest extends PortalTest {

	/**
	 * Computed once, when the class loads, as dd/MM/yyyy. Orders made during a test fall on this
	 * day, so searching from HOJE to HOJE finds them.
	 */
	private static final String HOJE = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

	/** Pedido 1 com oferta do vendedor 1 so no item 1, fechado e enviado ao vencedor. */
	private static void enviaAoVencedor() throws Exception {
		// The order of calls matters: an offer needs an open order, and enviarparavencedores needs
		// a closed one.
		enviaPedido();
		logaVendedor();
		chama("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"12,50\",\"qtdEmb\":6}]");
		chama("/operadores/finalizarcotacao", "nPedido", "1");
		chama("/operadores/enviarparavencedores", "pedido", "{\"pedido\":1,\"vencedores\":[{\"item\":1,\"fornecedor\":1,\"vendedor\":1}]}");
	}

	/** Pedido 1 enviado aos vendedores com os fornecedores 1 e 2 escolhidos no item 1. */
	private static void enviaPedidoComFornecedores() throws Exception {
		montaCarrinho();
		// acao true adds the supplier to the barcode's choice; the two calls add suppliers 1 and
		// 2.
		chama("/operadores/selecionafornecedor", "codigoBarra", "7891000000011", "codFornecedor", "1", "acao", "true");
		chama("/operadores/selecionafornecedor", "codigoBarra", "7891000000011", "codFornecedor", "2", "acao", "true");
		chama("/operadores/enviarpp");
	}

	private static JSONObject dados(JSONObject retorno) {
		return retorno.getJSONObject("sucesso").getJSONObject("dados");
	}

	@Test
	public void buscaPedidosPorStatusEntreDatas() throws Exception {
		enviaPedidoComFornecedores();
		logaVendedor();
		chama("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"12,50\",\"qtdEmb\":6}]");
		// The flags choose which groups come back: with enviados false the key is missing
		// altogether, while fechados is present but empty.
		JSONObject pedidos = chamaJson("/operadores/buscarPedidos", "data1", HOJE, "data2", HOJE, "abertos", "true", "fechados", "true", "enviados", "false");
		assertEquals(0, pedidos.getJSONArray("fechados").length());
		assertFalse(pedidos.has("enviados"));
		JSONObject aberto = pedidos.getJSONArray("abertos").getJSONObject(0);
		assertEquals(1, aberto.getInt("nPedido"));
		JSONArray itens = aberto.getJSONArray("lojas").getJSONObject(0).getJSONArray("itens");
		assertEquals(2, itens.length());
		JSONArray fornecedores = itens.getJSONObject(0).getJSONArray("fornecedores");
		assertEquals("Distribuidora Alfa", fornecedores.getJSONObject(0).getString("nomeFornecedor"));
		assertEquals(12.5, fornecedores.getJSONObject(0).getDouble("oferta"), 0);
		// The second supplier has made no offer, so its cotou is false.
		assertFalse(fornecedores.getJSONObject(1).getBoolean("cotou"));

		chama("/operadores/finalizarcotacao", "nPedido", "1");
		JSONObject fechado = chamaJson("/operadores/buscarPedidos", "data1", HOJE, "data2", HOJE, "abertos", "false", "fechados", "true", "enviados", "false")
				.getJSONArray("fechados").getJSONObject(0);
		// Once the order is closed, each item carries cotacoesVencedoras, with the single offer at
		// the top.
		JSONObject melhor = fechado.getJSONArray("lojas").getJSONObject(0).getJSONArray("itens").getJSONObject(0).getJSONArray("cotacoesVencedoras").getJSONObject(0);
		assertEquals("Distribuidora Alfa", melhor.getString("nomeFornecedor"));
		assertEquals(12.5, melhor.getDouble("oferta"), 0);

		chama("/operadores/enviarparavencedores", "pedido", "{\"pedido\":1,\"vencedores\":[{\"item\":1,\"fornecedor\":1,\"vendedor\":1}]}");
		JSONObject enviado = chamaJson("/operadores/buscarPedidos", "data1", HOJE, "data2", HOJE, "abertos", "false", "fechados", "false", "enviados", "true")
				.getJSONArray("enviados").getJSONObject(0);
		assertEquals(12.5, enviado.getJSONArray("lojas").getJSONObject(0).getJSONArray("itens").getJSONObject(0).getJSONObject("vencedor").getDouble("oferta"), 0);
		// A range with no orders in it returns an empty abertos array.
		assertEquals(0, chamaJson("/operadores/buscarPedidos", "data1", "01/01/2020", "data2", "31/01/2020", "abertos", "true",
				"fechados", "false", "enviados", "false").getJSONArray("abertos").length());
	}

	@Test
	public void ultimoPedidoEmDetalhe() throws Exception {
		enviaPedido();
		logaVendedor();
		chama("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"12,50\",\"qtdEmb\":6}]");
		// With no pedido parameter it returns the latest order, whose status 0 means open.
		JSONObject dados = dados(chamaJson("/operadores/ultimosPedidos"));
		assertEquals(0, dados.getInt("status"));
		JSONObject item = dados.getJSONObject("pedidos").getJSONArray("abertos").getJSONObject(0).getJSONArray("lojas").getJSONObject(0)
				.getJSONArray("itens").getJSONObject(0);
		assertEquals("Carlos Alfa", item.getJSONArray("fornecedores").getJSONObject(0).getString("nomeVendedor"));
		assertEquals(12.5, item.getJSONArray("fornecedores").getJSONObject(0).getDouble("oferta"), 0);

		chama("/operadores/finalizarcotacao", "nPedido", "1");
		// With pedido 1 after closing, the order is listed under fechados.
		assertEquals(1, dados(chamaJson("/operadores/ultimosPedidos", "pedido", "1")).getJSONObject("pedidos").getJSONArray("fechados").length());
	}

	@Test
	public void pedidoConcluidoSoQuandoEnviado() throws Exception {
		enviaPedido();
		// Before the order is sent to winners, it is refused as a concluded order.
		assertEquals("Pedido inválido!", falha(chamaJson("/operadores/buscarPedidoConcluido", "pedido", "1")).getString("mensagem"));
		logaVendedor();
		chama("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"12,50\",\"qtdEmb\":6}]");
		chama("/operadores/finalizarcotacao", "nPedido", "1");
		chama("/operadores/enviarparavencedores", "pedido", "{\"pedido\":1,\"vencedores\":[{\"item\":1,\"fornecedor\":1,\"vendedor\":1}]}");
		JSONObject item = dados(chamaJson("/operadores/buscarPedidoConcluido", "pedido", "1")).getJSONArray("enviados").getJSONObject(0)
				.getJSONArray("itens").getJSONObject(0);
		assertEquals(12.5, item.getDouble("ofertaVencedora"), 0);
	}

	@Test
	public void pedidosRecebidosDasLojas() throws Exception {
		// Store order 1 has status 0 and store order 2 has status 1, and only the status 0 order
		// is returned. Barcode '000' matches no product, so its description is the placeholder
		// text.
		executa("INSERT INTO compras.pedidoloja (loja, data, hora, usuario, status) VALUES (1, '2026-12-01', '08:00', 'gerente', 0), (1, '2026-11-01', '08:00', 'gerente', 1);"
				+ "INSERT INTO compras.itempedidoloja (nPedidoLoja, nloja, codigobarra, qtd) VALUES (1, 1, '7891000000011', 15), (1, 1, '000', 1)");
		logaOperador();
		JSONArray pedidos = new JSONArray(chama("/operadores/buscarPedidosRecebidos"));
		assertEquals(1, pedidos.length());
		JSONArray itens = pedidos.getJSONObject(0).getJSONArray("itens");
		assertEquals("Refrigerante Cola 2L", itens.getJSONObject(0).getString("descricao"));
		assertEquals(15, itens.getJSONObject(0).getDouble("qtdDesejada"), 0);
		assertEquals("Não Encontrado", itens.getJSONObject(1).getString("descricao"));
	}

	@Test
	public void detalhaItemComVencedorEOutrosVendedores() throws Exception {
		executa("INSERT INTO compras.vendedor (nReg, codFornecedor, nome, email) VALUES (3, 2, 'Bia Beta', 'bia@beta.example')");
		enviaPedido();
		// venceu 0 puts vendor 1 in vencedor and venceu 1 puts vendor 3 among outrosVendedores,
		// the same value seen on the winner row after enviarparavencedores.
		executa("INSERT INTO compras.itensfornecedor (cod_itempedido, npedido, codFornecedor, nreg_vendedor, oferta, venceu) VALUES (1, 1, 1, 1, 12.5, 0), (1, 1, 2, 3, 13, 1)");
		JSONObject dados = dados(chamaJson("/operadores/detalharItemDoPedido", "nPedido", "1", "item", "1"));
		assertEquals("Carlos Alfa", dados.getJSONObject("vencedor").getString("nomeVendedor"));
		assertEquals("Bia Beta", dados.getJSONArray("outrosVendedores").getJSONObject(0).getString("nomeVendedor"));
		// porLoja gives each store's quantity of the item, 24 for store 1.
		assertEquals(24, dados.getJSONArray("porLoja").getJSONObject(0).getDouble("qtd"), 0);
	}

	@Test
	public void finalizarCotacaoFechaOPedidoEBloqueiaOsVendedores() throws Exception {
		enviaPedido();
		chama("/operadores/finalizarcotacao", "nPedido", "1");
		// Closing sets the order to status 1 and sets indliberado 1 on the vendor row.
		assertEquals("1", consulta("select status from compras.pedido"));
		assertEquals("1", consulta("select indliberado from rcnet_comprasweb.fornecedordopedido"));
		// so um pedido aberto pode ser fechado
		assertTrue(chamaJson("/operadores/finalizarcotacao", "nPedido", "1").getJSONObject("erro").getBoolean("erro"));
	}

	@Test
	public void enviaAosVencedores() throws Exception {
		enviaAoVencedor();
		// Sending sets status 2, leaves venceu 0 on the winning offer, and queues an unsent type 2
		// notification as row 2.
		assertEquals("2", consulta("select status from compras.pedido"));
		assertEquals("0", consulta("select venceu from compras.itensfornecedor"));
		assertEquals("2 0", consulta("select concat_ws(' ', nreg_tipo_notificacao, notificado) from rcnet_comprasweb.notificacao_fornecedor where nreg = 2"));
		// pedido que nao esta fechado
		assertEquals("Pedido inválido!", falha(chamaJson("/operadores/enviarparavencedores", "pedido", "{\"pedido\":1,\"vencedores\":[]}")).getString("mensagem"));
	}

	@Test
	public void reenviaEmailsDoPedido() throws Exception {
		enviaAoVencedor();
		// Marks every notification as sent, so each reset below can be seen.
		executa("UPDATE rcnet_comprasweb.notificacao_fornecedor SET notificado = 1");
		// VENCEU_COTACAO resets only type 2 and PEDIDO_DE_COTACAO only type 1, so each type
		// touches its own rows.
		chama("/operadores/reenviarEmailPedido", "pedido", "1", "tipo", "VENCEU_COTACAO");
		assertEquals("1", consulta("select notificado from rcnet_comprasweb.notificacao_fornecedor where nreg_tipo_notificacao = 1"));
		assertEquals("0", consulta("select notificado from rcnet_comprasweb.notificacao_fornecedor where nreg_tipo_notificacao = 2"));
		chama("/operadores/reenviarEmailPedido", "pedido", "1", "tipo", "PEDIDO_DE_COTACAO");
		assertEquals("0", consulta("select notificado from rcnet_comprasweb.notificacao_fornecedor where nreg_tipo_notificacao = 1"));
	}

	@Test
	public void pdfDoPedidoComUmaPaginaPorFornecedor() throws Exception {
		enviaPedidoComFornecedores();
		// The PDF has one page per chosen supplier, in the order they were selected.
		PdfReader pdf = new PdfReader(chamaBytes("/operadores/pdfpedido", "npedido", "1"));
		assertEquals(2, pdf.getNumberOfPages());
		assertTrue(PdfTextExtractor.getTextFromPage(pdf, 1).contains("Pedido para : Distribuidora Alfa"));
		assertTrue(PdfTextExtractor.getTextFromPage(pdf, 2).contains("Pedido para : Beta Alimentos"));
		assertTrue(PdfTextExtractor.getTextFromPage(pdf, 1).contains("Data do pedido : " + HOJE));
		// pedido inexistente: erro, nao um PDF vazio
		chamaBytes("/operadores/pdfpedido", "npedido", "9");
		// status holds the HTTP code of the last call, 500 for an unknown order.
		assertEquals(500, status);
	}

	@Test
	public void pdfDosItensSemCotacao() throws Exception {
		enviaPedido();
		logaVendedor();
		chama("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"12,50\",\"qtdEmb\":6}]");
		// pedido aberto nao tem esse relatorio
		assertFalse(new String(chamaBytes("/operadores/pdfitenssemcotacao", "npedido", "1"), "ISO-8859-1").contains("%%EOF"));
		chama("/operadores/finalizarcotacao", "nPedido", "1");
		// After closing, the report lists the item that got no offer and leaves out the item that
		// did.
		String texto = PdfTextExtractor.getTextFromPage(new PdfReader(chamaBytes("/operadores/pdfitenssemcotacao", "npedido", "1")), 1);
		assertTrue(texto.contains("7891000000028"));
		assertFalse(texto.contains("7891000000011"));
	}

	@Test
	public void historicoDasUltimasTresEntradas() throws Exception {
		// Of five entries the fifth is a DEVOLUCAO and is left out; the three latest of the four
		// COMPRA entries come back, newest first. '13,50' for a quantity of 12 comes back as
		// precoUnitario 13.5, so the price is not divided by the quantity.
		executa("INSERT INTO central.compras VALUES (1, 1, 'COMPRA', 1), (2, 1, 'COMPRA', 1), (3, 1, 'COMPRA', 1), (4, 1, 'COMPRA', 1), (5, 1, 'DEVOLUCAO', 1);"
				+ "INSERT INTO central.compraprodutos VALUES (1, 1, '7891000000011', 'x', 'UN', 6, '10,00', '2026-01-01'), (2, 1, '7891000000011', 'x', 'UN', 6, '11,00', '2026-02-01'),"
				+ "(3, 1, '7891000000011', 'x', 'UN', 6, '12,00', '2026-03-01'), (4, 1, '7891000000011', 'x', 'UN', 12, '13,50', '2026-04-01'), (5, 1, '7891000000011', 'x', 'UN', 6, '1,00', '2026-05-01')");
		logaOperador();
		JSONObject historico = chamaJson("/operadores/historicoentradas", "loja", "1", "codigoBarra", "7891000000011", "codFornecedor", "1");
		assertEquals("Distribuidora Alfa", historico.getString("nomeFornecedor"));
		JSONArray entradas = historico.getJSONArray("entradas");
		assertEquals(3, entradas.length());
		assertEquals("01/04/2026", entradas.getJSONObject(0).getString("data"));
		assertEquals(13.5, entradas.getJSONObject(0).getDouble("precoUnitario"), 0);
	}

	@Test
	public void historicoDosVencedoresDoItem() throws Exception {
		enviaAoVencedor();
		// pedido so fechado: fora do historico
		executa("INSERT INTO compras.pedido (nPedido, data, hora, status) VALUES (2, CURDATE(), '10:00', 1);"
				+ "INSERT INTO compras.itempedido (npedido, itens_nInterno, qtd, nloja) VALUES (2, 1, 12, 1)");
		// Only the sent order 1 is counted, and order 2, which is only closed, is left out.
		JSONArray pedidos = chamaJson("/operadores/historicovencedores", "loja", "1", "codigoBarra", "7891000000011", "nInterno", "1").getJSONArray("pedidos");
		assertEquals(1, pedidos.length());
		assertEquals("Distribuidora Alfa", pedidos.getJSONObject(0).getJSONObject("fornecedor").getString("nome"));
		assertEquals(12.5, pedidos.getJSONObject(0).getJSONObject("fornecedor").getDouble("oferta"), 0);
	}

}
