/*
 * Base class for integration tests that start the web application once in an embedded Jetty server
 * and reload the database before each test. Request helpers send form-encoded POSTs through one
 * cookie manager per test, so a login made early in a test keeps its session for the later calls.
 * Each call also stores its HTTP code in the shared status field. The scenario builders chain one
 * another: enviaPedido runs montaCarrinho, which runs logaOperador, so each can set up the state
 * the next test step needs.
 */
package br.com.zalrinix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * A aplicacao como o mvn jetty:run a monta (servlets e listener achados pelas anotacoes, contexto /PortalCompras),
 * num Jetty embutido, sobre o MariaDB carregado com schema.sql e os dados de src/test/resources/dados.sql.
 */
public abstract class PortalTest {

	/**
	 * Stays null until the first start, so the check in iniciaAplicacao keeps later subclasses in
	 * the same JVM from starting a second server.
	 */
	private static String url;

	/** Codigo HTTP da ultima chamada. */
	protected static int status;

	@BeforeClass
	public static void iniciaAplicacao() throws Exception {
		if (url != null)
			return;
		// Port 0 makes the OS pick a free port, and the real one is read back from the first
		// connector to build url.
		Server servidor = new Server(0);
		WebAppContext contexto = new WebAppContext();
		contexto.setContextPath("/PortalCompras");
		contexto.setResourceBase("target");
		contexto.setConfigurations(new Configuration[] { new WebInfConfiguration(), new MetaInfConfiguration(), new AnnotationConfiguration() });
		// Limits annotation scanning to the compiled classes under target/classes, which is where
		// the servlets and the listener are found.
		contexto.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/target/classes/.*");
		servidor.setHandler(contexto);
		servidor.start();
		url = "http://localhost:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort() + "/PortalCompras";
	}

	@Before
	public void preparaDados() throws Exception {
		// A new manager per test drops the session cookie left by the previous test, because
		// HttpURLConnection uses the default handler.
		CookieHandler.setDefault(new CookieManager());
		// The whole script goes as a single statement, which works only because the connection URL
		// allows multiple queries.
		executa(new String(Files.readAllBytes(Paths.get("src/test/resources/dados.sql")), StandardCharsets.UTF_8));
	}

	protected static Connection conecta() throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		// The URL names no database, so SQL must qualify its tables with the schema name, as
		// logaVendedor does.
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/?allowMultiQueries=true", "usuario_interno", "SENHA_AQUI");
	}

	protected static void executa(String sql) throws Exception {
		try (Connection conexao = conecta(); Statement stmt = conexao.createStatement()) {
			stmt.execute(sql);
		}
	}

	protected static String consulta(String sql) throws Exception {
		try (Connection conexao = conecta(); Statement stmt = conexao.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			// Returns the first column of the first row, or null when the query finds no rows.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** POST com os parametros em pares nome, valor; a sessao (cookie) dura o teste. */
	protected static byte[] chamaBytes(String caminho, String... parametros) throws IOException {
		StringBuilder corpo = new StringBuilder();
		// Parameters must come in name and value pairs, since an odd count fails at i + 1. For
		// example, ("cnpj", "1", "senha", "a b") gives cnpj=1&senha=a+b.
		for (int i = 0; i < parametros.length; i += 2)
			corpo.append(i == 0 ? "" : "&").append(URLEncoder.encode(parametros[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(parametros[i + 1], "UTF-8"));
		HttpURLConnection conexao = (HttpURLConnection) new URL(url + caminho).openConnection();
		conexao.setDoOutput(true);
		try (OutputStream out = conexao.getOutputStream()) {
			out.write(corpo.toString().getBytes(StandardCharsets.UTF_8));
		}
		status = conexao.getResponseCode();
		// Codes of 400 and above are read from the error stream. That stream may be null, which
		// yields an empty array.
		try (InputStream in = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream()) {
			return in == null ? new byte[0] : in.readAllBytes();
		}
	}

	protected static String chama(String caminho, String... parametros) throws IOException {
		return new String(chamaBytes(caminho, parametros), StandardCharsets.UTF_8);
	}

	protected static JSONObject chamaJson(String caminho, String... parametros) throws IOException {
		return new JSONObject(chama(caminho, parametros));
	}

	protected static void logaOperador() throws IOException {
		chama("/operadores/loginOperador", "cnpj", "11222333000181", "senha", "secreta");
	}

	/** Cotacao 1 iniciada com os dois itens no carrinho da loja 1. */
	protected static void montaCarrinho() throws IOException {
		logaOperador();
		chama("/operadores/iniciarCotacao");
		adicionaAoCarrinho(1, "7891000000011", 24);
		adicionaAoCarrinho(2, "7891000000028", 12);
	}

	protected static void adicionaAoCarrinho(int nInterno, String codigoBarra, double qtd) throws IOException {
		JSONObject item = new JSONObject().put("nInterno", nInterno).put("codigoBarra", codigoBarra).put("descricao", "item " + nInterno).put("qtdEmb", 6);
		// The quantity travels as String.valueOf of a double, so 24 is sent as "24.0".
		chama("/operadores/carrinhocompraspersonalizado", "dadoBruto", item.toString(), "nLoja", "1", "tipo", "true", "qtd", String.valueOf(qtd));
	}

	/** Pedido 1 enviado aos vendedores (status 0): o vendedor 1 tem o fornecedordopedido 1. */
	protected static void enviaPedido() throws IOException {
		montaCarrinho();
		chama("/operadores/enviarpp");
	}

	protected static void logaVendedor() throws Exception {
		chama("/fornecedores/loginFornecedor", "login", consulta("select loginacesso from rcnet_comprasweb.fornecedordopedido where nreg = 1"),
				"senha", consulta("select senhaacesso from rcnet_comprasweb.fornecedordopedido where nreg = 1"));
	}

	protected static JSONObject falha(JSONObject retorno) {
		// Takes the first entry of sucesso.falhas and throws JSONException if any key is missing
		// or the array is empty.
		return retorno.getJSONObject("sucesso").getJSONArray("falhas").getJSONObject(0);
	}

}
