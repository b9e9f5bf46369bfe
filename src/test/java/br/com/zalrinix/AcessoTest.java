/*
 * End-to-end login checks against the running portal through PortalTest's helpers. Cookies persist
 * in the default CookieManager, so replacing it starts a fresh, logged-out session.
 */
package br.com.zalrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONArray;
import org.junit.Test;

public class AcessoTest extends PortalTest {

	@Test
	public void operadorEntraComUmCarrinhoPorLojaComEstoque() throws Exception {
		// The operator login reports its result under "response", while the seller login below
		// uses "sucesso".
		assertFalse(chamaJson("/operadores/loginOperador", "cnpj", "11222333000181", "senha", "errada").getBoolean("response"));
		assertTrue(chamaJson("/operadores/loginOperador", "cnpj", "11222333000181", "senha", "secreta").getBoolean("response"));
		JSONArray lojas = chamaJson("/operadores/buscarcarrinhopp").getJSONObject("sucesso").getJSONObject("dados")
				.getJSONObject("carrinhoCompras").getJSONArray("lojas");
		assertEquals(1, lojas.length());
		assertEquals(1, lojas.getJSONObject(0).getInt("nLoja"));

		// loja sem registros no estoque nao entra
		executa("TRUNCATE central.estoquen1");
		// A fresh cookie store drops the old session, so the next login rebuilds the cart from the
		// emptied stock table.
		CookieHandler.setDefault(new CookieManager());
		logaOperador();
		assertEquals(0, chamaJson("/operadores/buscarcarrinhopp").getJSONObject("sucesso").getJSONObject("dados")
				.getJSONObject("carrinhoCompras").getJSONArray("lojas").length());
	}

	@Test
	public void vendedorEntraSoEnquantoLiberado() throws Exception {
		enviaPedido();
		// enviaPedido creates supplier-in-order row 1, whose generated credentials are read back
		// from the database.
		String login = consulta("select loginacesso from rcnet_comprasweb.fornecedordopedido where nreg = 1");
		String senha = consulta("select senhaacesso from rcnet_comprasweb.fornecedordopedido where nreg = 1");
		assertFalse(chamaJson("/fornecedores/loginFornecedor", "login", login, "senha", "errada").getBoolean("sucesso"));
		assertTrue(chamaJson("/fornecedores/loginFornecedor", "login", login, "senha", senha).getBoolean("sucesso"));
		// novo login na mesma sessao troca o id da sessao
		String sessao = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().get(0).getValue();
		chama("/fornecedores/loginFornecedor", "login", login, "senha", senha);
		assertNotEquals(sessao, ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().get(0).getValue());
		// Any non-zero indliberado, here 1 for every row, must make the same credentials fail.
		executa("UPDATE rcnet_comprasweb.fornecedordopedido SET indliberado = 1");
		assertFalse(chamaJson("/fornecedores/loginFornecedor", "login", login, "senha", senha).getBoolean("sucesso"));
	}

}
