/*
 * Tests the NotificadorEmail task against an in-process GreenMail SMTP server, and tests the
 * Listener that schedules work when a web context starts. The SMTP host, port and sender are set
 * as system properties before each test and cleared after it. One test sends a quotation request
 * and a win notice, then checks both mails and that both queue rows are marked sent. Another
 * leaves the server stopped and checks the row stays unsent. The last checks that the listener's
 * new Timer thread ends after the context is destroyed.
 */
package br.com.zalrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.zalrinix.listener.Listener;
import br.com.zalrinix.tasks.NotificadorEmail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NotificadorEmailTest extends PortalTest {

	private GreenMail smtp;

	@Before
	public void apontaParaOServidorSmtp() {
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		System.setProperty("mail.from", "compras@rede.example");
		// The server is only created here; the test that needs mail starts it, and the
		// pending-notification test leaves it down.
		smtp = new GreenMail(ServerSetupTest.SMTP);
	}

	@After
	public void paraOServidorSmtp() {
		// stop is called after every test, including the ones that never started the server.
		smtp.stop();
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		System.clearProperty("mail.from");
	}

	/**
	 * Matches by subject, so the order in which mails arrive does not matter; if no subject
	 * matches, it fails and lists every message received.
	 */
	private static String corpoPara(MimeMessage[] emails, String assunto) throws Exception {
		for (MimeMessage email : emails)
			if (email.getSubject().contains(assunto))
				return GreenMailUtil.getBody(email);
		throw new AssertionError("Sem e-mail com assunto " + assunto + " em " + Arrays.toString(emails));
	}

	@Test
	public void enviaPedidoEVitoriaAosVendedoresEMarcaComoEnviadas() throws Exception {
		smtp.start();
		enviaPedido();
		logaVendedor();
		chama("/fornecedores/ofertar", "json", "[{\"item\":1,\"oferta\":\"12,50\",\"qtdEmb\":6}]");
		chama("/operadores/finalizarcotacao", "nPedido", "1");
		// Vendor 1 is declared winner of item 1, which queues a second notification next to the
		// quotation request.
		chama("/operadores/enviarparavencedores", "pedido", "{\"pedido\":1,\"vencedores\":[{\"item\":1,\"fornecedor\":1,\"vendedor\":1}]}");

		// run is called directly on the test thread instead of waiting for a scheduled run.
		new NotificadorEmail().run();

		// Waits up to 5000 ms for two messages to arrive.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage[] emails = smtp.getReceivedMessagesForDomain("alfa.example");
		String pedido = corpoPara(emails, "Pedido de cotação 1 de Rede Exemplo");
		// The request mail must contain the login and the password generated for the vendor.
		assertTrue(pedido.contains(consulta("select loginacesso from rcnet_comprasweb.fornecedordopedido")));
		assertTrue(pedido.contains(consulta("select senhaacesso from rcnet_comprasweb.fornecedordopedido")));
		String vitoria = corpoPara(emails, "Distribuidora Alfa venceu cotações de Rede Exemplo");
		assertTrue(vitoria.contains("7891000000011"));
		assertTrue(vitoria.contains("Loja Centro"));
		assertEquals("compras@rede.example", emails[0].getFrom()[0].toString());
		// Both queue rows are marked notified and have a send date.
		assertEquals("2", consulta("select sum(notificado) from rcnet_comprasweb.notificacao_fornecedor where data_envio is not null"));
	}

	@Test
	public void listenerParaOAgendamentoAoDestruirOContexto() throws Exception {
		// Takes a snapshot of the live threads so the thread the listener creates can be found by
		// difference, then narrowed to names starting with "Timer".
		Set<Thread> antes = Thread.getAllStackTraces().keySet();
		Listener listener = new Listener();
		// No ServletContextEvent is passed, only null.
		listener.contextInitialized(null);
		Set<Thread> timer = new HashSet<>(Thread.getAllStackTraces().keySet());
		timer.removeAll(antes);
		timer.removeIf(thread -> !thread.getName().startsWith("Timer"));
		assertEquals(1, timer.size());
		listener.contextDestroyed(null);
		Thread thread = timer.iterator().next();
		// Gives the thread up to 5 s to end after contextDestroyed.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void semServidorSmtpANotificacaoFicaPendente() throws Exception {
		enviaPedido();
		// The connection to the stopped test port fails, and the notification row keeps notificado
		// 0.
		new NotificadorEmail().run();
		assertEquals("0", consulta("select notificado from rcnet_comprasweb.notificacao_fornecedor"));
	}

}
