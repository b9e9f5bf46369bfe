/*
 * Tests the operator endpoints: changing the password, the tree of groups and subgroups,
 * predefined lists, supplier name search, and the item search that produces purchase suggestions.
 * Item searches go through chamaBuscaItens, which adds default parameters after the test's own.
 * The server takes the first value of a repeated parameter, so a value given by a test overrides
 * the default. The suggestion is built from the quantity sold in the turnover window, the stock on
 * hand and the days of reposition.
 */
package br.com.zalrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class OperadorTest extends PortalTest {

	private static JSONObject chamaBuscaItens(String... parametros) throws Exception {
		// The ten extra slots hold five default name–value pairs: store list ["1"], order 1,
		// reposition 7, turnover over 30 days, and stock deducted.
		String[] todos = new String[parametros.length + 10];
		// o primeiro valor de um parametro e o que vale
		System.arraycopy(parametros, 0, todos, 0, parametros.length);
		System.arraycopy(new String[] { "lojas", "[\"1\"]", "pedido", "1", "reposicao", "7", "giroPorDias", "30", "estoque", "true" }, 0, todos, parametros.length, 10);
		return chamaJson("/operadores/buscaritens", todos);
	}

	private static JSONArray buscaItens(String... parametros) throws Exception {
		// Reads sucesso.dados.itensJson from the reply.
		return chamaBuscaItens(parametros).getJSONObject("sucesso").getJSONObject("dados").getJSONArray("itensJson");
	}

	@Test
	public void alteraSenha() throws Exception {
		logaOperador();
		// codErro is 1 when the repeated password differs. It is 2 for a wrong current password
		// and also for a 16-character new password, and none of these failures changes the stored
		// password.
		assertEquals(1, chamaJson("/operadores/alterarsenha", "senhaAtual", "secreta", "novaSenha", "nova", "repetirNovaSenha", "outra").getInt("codErro"));
		assertEquals(2, chamaJson("/operadores/alterarsenha", "senhaAtual", "errada", "novaSenha", "nova", "repetirNovaSenha", "nova").getInt("codErro"));
		assertEquals(2, chamaJson("/operadores/alterarsenha", "senhaAtual", "secreta", "novaSenha", "1234567890123456", "repetirNovaSenha", "1234567890123456").getInt("codErro"));
		assertEquals("secreta", consulta("select senha_op from rcnet_comprasweb.operador"));
		assertFalse(chamaJson("/operadores/alterarsenha", "senhaAtual", "secreta", "novaSenha", "nova", "repetirNovaSenha", "nova").getBoolean("error"));
		assertEquals("nova", consulta("select senha_op from rcnet_comprasweb.operador"));
	}

	@Test
	public void gruposComSubgrupos() throws Exception {
		logaOperador();
		// This endpoint replies with a bare JSON array, with no sucesso wrapper.
		JSONObject grupo = new JSONArray(chama("/operadores/buscargruposesubitens")).getJSONObject(0);
		assertEquals("Bebidas", grupo.getString("descricao"));
		assertEquals("Águas", grupo.getJSONArray("subGrupos").getJSONObject(0).getString("descricao"));
		assertEquals(2, grupo.getJSONArray("subGrupos").length());
	}

	@Test
	public void listasPredefinidas() throws Exception {
		logaOperador();
		assertEquals("Lista Semanal", new JSONArray(chama("/operadores/buscarlistaspredefinidas")).getJSONObject(0).getString("nome"));
	}

	@Test
	public void fornecedoresComNomeContendoOTermo() throws Exception {
		logaOperador();
		// "alf" matches a name that contains "Alfa", so the match ignores case; the reply is an
		// array of names only.
		assertEquals("[\"Distribuidora Alfa\"]", chama("/operadores/buscarfornecedores", "term", "alf"));
	}

	@Test
	public void buscaDeItensExigeCotacaoIniciada() throws Exception {
		logaOperador();
		// Without iniciarCotacao in the session, the item search is refused.
		assertEquals("Inicie uma cotação antes buscar os itens!",
				falha(chamaJson("/operadores/buscaritens", "tipo", "1", "codGrupo", "1", "codSubGrupo", "0")).getString("mensagem"));
	}

	@Test
	public void sugestaoDeCompraDaLista() throws Exception {
		logaOperador();
		chama("/operadores/iniciarCotacao");
		// tipo 3 searches by predefined list; list 1 holds two items.
		JSONArray itens = buscaItens("tipo", "3", "lista", "1");
		assertEquals(2, itens.length());
		JSONObject loja = itens.getJSONObject(0).getJSONArray("lojas").getJSONObject(0);
		assertEquals(20, loja.getDouble("qtdVendida"), 0);
		assertEquals(10, loja.getDouble("qtdEstoque"), 0);
		assertEquals(1, loja.getDouble("mediaVendas"), 0);
		// ceil(20 / 31) * 7 - 10 < 0
		assertEquals("Estoque Suficiente", loja.get("sugestaoCompra"));
		// sem descontar o estoque: ceil(30 / 31) * 7
		loja = buscaItens("tipo", "3", "lista", "1", "estoque", "false").getJSONObject(1).getJSONArray("lojas").getJSONObject(0);
		// estoque=false, given before the defaults, overrides the default true; the second item's
		// suggestion is then a number with no stock subtracted.
		assertEquals(7, loja.getDouble("sugestaoCompra"), 0);
	}

	@Test
	public void buscaItensPorGrupoDescricaoEFornecedor() throws Exception {
		// A store order of 15 units of the second barcode, which then shows as pedidoDaLoja on
		// that item.
		executa("INSERT INTO compras.pedidoloja (loja, data, hora, usuario) VALUES (1, '2026-12-01', '08:00', 'gerente');"
				+ "INSERT INTO compras.itempedidoloja (nPedidoLoja, nloja, codigobarra, qtd) VALUES (1, 1, '7891000000028', 15)");
		montaCarrinho();
		// tipo 1 searches by group and subgroup: subgroup 2 gives one item, and subgroup 0 below
		// gives every item in group 1.
		JSONArray itens = buscaItens("tipo", "1", "codGrupo", "1", "codSubGrupo", "2");
		assertEquals(1, itens.length());
		JSONObject loja = itens.getJSONObject(0).getJSONArray("lojas").getJSONObject(0);
		assertEquals(30, loja.getDouble("qtdVendida"), 0);
		assertEquals(4, loja.getDouble("sugestaoCompra"), 0);
		assertEquals(12, loja.getJSONObject("controleCarrinho").getDouble("qtd"), 0);
		assertEquals(15, loja.getJSONObject("pedidoDaLoja").getDouble("qtd"), 0);
		assertEquals(2, buscaItens("tipo", "1", "codGrupo", "1", "codSubGrupo", "0").length());
		// tipo 2 matches a description fragment when the barcode is empty, or an exact barcode
		// when the description is empty.
		assertEquals("7891000000028", buscaItens("tipo", "2", "codigoBarra", "", "descricao", "mineral").getJSONObject(0).getString("codigoBarra"));
		assertEquals(1, buscaItens("tipo", "2", "codigoBarra", "7891000000011", "descricao", "").length());
		// tipo 4 and tipo 5 both take a supplier name; here they give one item for supplier 2 and
		// two for supplier 1.
		assertEquals(1, buscaItens("tipo", "4", "fornecedor", "Beta Alimentos").length());
		assertEquals(2, buscaItens("tipo", "5", "fornecedor", "Distribuidora Alfa").length());
		// giroPorDias 0 switches to an explicit period in dd/MM/yyyy. The period has no seeded
		// sales, so qtdVendida is 0.
		assertEquals(0, buscaItens("tipo", "1", "codGrupo", "1", "codSubGrupo", "1", "giroPorDias", "0",
				"periodoInicioGiro", "01/01/2020", "periodoFimGiro", "31/01/2020").getJSONObject(0).getJSONArray("lojas").getJSONObject(0).getDouble("qtdVendida"), 0);
		// data invalida: resposta de erro
		assertTrue(chamaBuscaItens("tipo", "1", "codGrupo", "1", "codSubGrupo", "0", "giroPorDias", "0",
				"periodoInicioGiro", "01-01-2020", "periodoFimGiro", "31/01/2020").getJSONObject("erro").getBoolean("erro"));
	}

	@Test
	public void calculosDevolvemODadoBruto() throws Exception {
		logaOperador();
		// realizacalculos sends dadoBruto back unchanged.
		assertEquals("{\"nInterno\":1}", chama("/operadores/realizacalculos", "dadoBruto", "{\"nInterno\":1}", "giro", "30", "reposicao", "7",
				"periodoInicioGiro", "01/11/2026", "periodoFimGiro", "30/11/2026", "estoque", "true"));
	}

}
