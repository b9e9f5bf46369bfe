/*
 * Tests ControleDataGiro in two steps. geraDatasParaCalculoDeGiro turns an ISO start and end date
 * into one DataGiro per calendar month, and qtdVendida adds up one barcode's sales for one store
 * over those months. The month lists are checked as text, and the sums are checked against sales
 * seeded into per-month tables. The last check makes sure a failing query leaves the count of open
 * connections to the central database unchanged.
 */
package br.com.zalrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.zalrinix.controle.operador.ControleDataGiro;
import br.com.zalrinix.controle.operador.DataGiro;
import br.com.zalrinix.dao.OperadorDao;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ControleDataGiroTest extends PortalTest {

	/**
	 * Writes each month as mes/ano and joins them with single spaces, so the string shows the
	 * list's order and an empty list gives "".
	 */
	private static String meses(List<DataGiro> datas) {
		return datas.stream().map(data -> data.getMes() + "/" + data.getAno()).collect(Collectors.joining(" "));
	}

	@Test
	public void mesesEntreAsDatas() {
		ControleDataGiro controle = new ControleDataGiro();
		// Both end months count as whole entries: a start late in one month and an end early in
		// the month two later give three months.
		assertEquals("3/2026 4/2026 5/2026", meses(controle.geraDatasParaCalculoDeGiro("2026-03-20", "2026-05-02")));
		// The list crosses the year boundary, with month 12 followed by 1 of the next year, and
		// gives fifteen entries in all.
		assertEquals("11/2024 12/2024 1/2025 2/2025 3/2025 4/2025 5/2025 6/2025 7/2025 8/2025 9/2025 10/2025 11/2025 12/2025 1/2026",
				meses(controle.geraDatasParaCalculoDeGiro("2024-11-20", "2026-01-02")));
		// A start after the end gives an empty list, not an exception.
		assertEquals("", meses(controle.geraDatasParaCalculoDeGiro("2026-05-20", "2026-03-02")));
	}

	@Test
	public void quantidadeVendidaNosDiasDoPeriodo() throws Exception {
		// Each month has its own table, and the quantity column holds text with a decimal comma,
		// as in '2,250'.
		executa("INSERT INTO ln1mes12.zcupomitens VALUES ('7891000000011', '100', '2025-12-14'), ('7891000000011', '2,250', '2025-12-15'), ('7891000000028', '50', '2025-12-20');"
				+ "INSERT INTO ln1mes01.zcupomitens VALUES ('7891000000011', '3', '2026-01-02'), ('7891000000011', '4', '2026-01-31');"
				+ "INSERT INTO ln1mes02.zcupomitens VALUES ('7891000000011', '5', '2026-02-10'), ('7891000000011', '70', '2026-02-11')");
		ControleDataGiro controle = new ControleDataGiro();
		// Expected total: 2.25 + 3 + 4 + 5 = 14.25. The 100 sold the day before the start and the
		// 70 sold the day after the end are left out, and so is the other barcode. That total
		// holds only if the first and last months are cut at days 15 and 10.
		double vendido = controle.qtdVendida(new OperadorDao().buscarOperador(1L), "7891000000011", 1,
				controle.geraDatasParaCalculoDeGiro("2025-12-15", "2026-02-10"), 15, 10);
		assertEquals(14.25, vendido, 0);
		// One full month, days 1 to 31: 3 + 4 = 7.
		assertEquals(7, controle.qtdVendida(new OperadorDao().buscarOperador(1L), "7891000000011", 1,
				controle.geraDatasParaCalculoDeGiro("2026-01-01", "2026-01-31"), 1, 31), 0);

		// loja sem as tabelas de vendas: a consulta falha e a conexao e fechada
		String conexoes = consulta("select count(*) from information_schema.processlist where db = 'central'");
		try {
			// Store 2 has no sales tables in the seed, so fail() is reached only if the call
			// returns normally.
			controle.qtdVendida(new OperadorDao().buscarOperador(1L), "7891000000011", 2, controle.geraDatasParaCalculoDeGiro("2026-01-01", "2026-02-28"), 1, 28);
			fail();
		} catch (SQLException e) {
			// Counts the process-list rows for db 'central' again and compares them with the
			// snapshot taken before the failing call.
			assertEquals(conexoes, consulta("select count(*) from information_schema.processlist where db = 'central'"));
		}
	}

}
