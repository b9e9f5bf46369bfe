package br.com.zalrinix.controle.operador;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the month list for the sales period and sums quantities sold over it.
 */
public class ControleDataGiro {
	
	/**
	 * Both arguments must start with "yyyy-MM": the year is read from chars 0-4 and the month from
	 * 5-7. The result has one entry per month, both ends included. Example: month 11 of year A to
	 * month 2 of A+1 gives 11/A, 12/A, 1/A+1, 2/A+1.
	 */
	public List<DataGiro> geraDatasParaCalculoDeGiro(String dataComecoGiro, String dataSolicitacao){
		int anoInicio = Integer.valueOf(dataComecoGiro.substring(0, 4));
		int anoFim = Integer.valueOf(dataSolicitacao.substring(0, 4));
		int mesInicio = Integer.valueOf(dataComecoGiro.substring(5, 7));
		int mesFim = Integer.valueOf(dataSolicitacao.substring(5, 7));
		// LISTA COM TODOS OS MESES E ANOS DE INICIO E FIM APARTIR DA DATA
		// SOLICITACAO
		DataGiro data;
		List<DataGiro> listaMesAnoGiro = new ArrayList<>();

		// SE OS ANOS FOREM IGUAIS E O MES SOLICITACAO MAIOR OU IGUAL AO MES DA
		// DATA INICIO
		if (mesInicio <= mesFim && anoInicio == anoFim) {

			// PEGA O MES DENTRO A DATA INICIAL e FINAL
			for (int i = mesInicio; i <= mesFim; i++) {
				// A fresh DataGiro per month is required; qtdVendida finds each entry by identity
				// through indexOf.
				data = new DataGiro();
				data.setMes(i);
				data.setAno(anoInicio);
				listaMesAnoGiro.add(data);
				data = null;
			}
			return listaMesAnoGiro;
		}

		// SE OS ANOS FOREM DIFERENTES FAÇO UMA VALIDAÇÃO MAIOR
		else if (anoInicio < anoFim) {
			for (int ano = anoInicio; ano <= anoFim; ano++) {
				// PRIMEIRO ANO CONSIDERA O MES INICIO ATE DEZEMBRO
				if (ano == anoInicio) {
					for (int mes = mesInicio; mes <= 12; mes++) {
						// ADICIONA A LISTA
						data = new DataGiro();
						data.setMes(mes);
						data.setAno(ano);
						listaMesAnoGiro.add(data);
						data = null;
					}
				}

				// SE O ANO ESTIVER ENTRE O ANO INICIO E FIM
				else if (ano > anoInicio && ano < anoFim) {
					for (int mes = 1; mes <= 12; mes++) {
						// ADICIONA A LISTA
						data = new DataGiro();
						data.setMes(mes);
						data.setAno(ano);
						listaMesAnoGiro.add(data);
						data = null;
					}
				}

				// SE FOR O ANO FINAL ENTO ADICIONO APENAS ATE O MES SOLICITADO
				else if (ano == anoFim) {
					for (int mes = 1; mes <= mesFim; mes++) {
						// ADICIONA A LISTA
						data = new DataGiro();
						data.setMes(mes);
						data.setAno(ano);
						listaMesAnoGiro.add(data);
						data = null;
					}
				}
			}
			return listaMesAnoGiro;
		}
		// Reached when the start month is after the end month in the same year, or the start year
		// is later. The list is then empty and qtdVendida returns 0.
		return listaMesAnoGiro;
	}

	/**
	 * Opens its own "central" connection and closes it in finally. Issues one query per month in
	 * listaMesAno.
	 */
	@SuppressWarnings("resource")
	public double qtdVendida(Operador operador, String codigoBarra, int loja, List<DataGiro> listaMesAno, int diaInicio,
			int diaFim) throws SQLException {

		double qtdVendido = 0d;
		String sqlMysql = "";
		PreparedStatement stmtMysql = null;
		ResultSet rsMysql = null;
		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");
		String dataParaBanco;

		try {
			// MONTANDO SQL 'E ATRIBUINDO AO STATEMENT
			for (DataGiro data : listaMesAno) {
				// O STATEMENT DO MES ANTERIOR E FECHADO COM SEU RESULTSET
				if (stmtMysql != null) {
					// Closing the statement also closes its ResultSet, so only the last pair is
					// left for finally.
					stmtMysql.close();
				}
				// Pads the month to two digits: month 3 becomes "-03". Days are appended unpadded.
				if (data.getMes() <= 9) {
					dataParaBanco = data.getAno() + "-0" + data.getMes();
				} else {
					dataParaBanco = data.getAno() + "-" + data.getMes();
				}
				// SE FOR A UNICA DATA NA LISTA
				if (listaMesAno.indexOf(data) == 0 && listaMesAno.indexOf(data) == listaMesAno.size() - 1) {
					// The schema name is "ln" + store + "mes" + the two-digit month. The first
					// placeholder sits inside it and is filled by setInt(1, loja). qtd is stored
					// as text with a comma decimal, so commas become dots before the cast to
					// decimal(15,3).
					sqlMysql = "select SUM(cast(replace(qtd,',','.') as decimal(15,3))) as total from ln?mes"
							+ dataParaBanco.substring(dataParaBanco.length() - 2, dataParaBanco.length()) + ".zcupomitens"
							+ " where codigo=? and data between '" + dataParaBanco + "-" + diaInicio + "' and '"
							+ dataParaBanco + "-" + diaFim + "';";
					stmtMysql = conMysql.prepareStatement(sqlMysql);
					stmtMysql.setInt(1, loja);
					stmtMysql.setString(2, codigoBarra);

					// RODANDO SELECT E SETANDO OS VARIAVEIS
					rsMysql = stmtMysql.executeQuery();
					while (rsMysql.next()) {
						// SUM over no rows yields NULL, and getDouble returns 0 for it, so months
						// without sales add nothing.
						qtdVendido += rsMysql.getDouble("total");
					}
				} else {
					// SE FOR O PRIMEIRO MES
					if (listaMesAno.indexOf(data) == 0) {
						// First month of several: from diaInicio to day 31 of that month.
						sqlMysql = "select SUM(cast(replace(qtd,',','.') as decimal(15,3))) as total from ln?mes"
								+ dataParaBanco.substring(dataParaBanco.length() - 2, dataParaBanco.length())
								+ ".zcupomitens" + " where codigo=? and data between '" + dataParaBanco + "-" + diaInicio
								+ "' and '" + dataParaBanco + "-31" + "';";
						stmtMysql = conMysql.prepareStatement(sqlMysql);
						stmtMysql.setInt(1, loja);
						stmtMysql.setString(2, codigoBarra);

						// RODANDO SELECT E SETANDO OS VARIAVEIS
						rsMysql = stmtMysql.executeQuery();
						while (rsMysql.next()) {
							qtdVendido += rsMysql.getDouble("total");
						}
					}

					// SE FOR O ULTIMO MES
					else if (listaMesAno.indexOf(data) == listaMesAno.size() - 1) {
						// Last month: from day 01 to diaFim.
						sqlMysql = "select SUM(cast(replace(qtd,',','.') as decimal(15,3))) as total from ln?mes"
								+ dataParaBanco.substring(dataParaBanco.length() - 2, dataParaBanco.length())
								+ ".zcupomitens" + " where codigo=? and data between '" + dataParaBanco + "-" + "01"
								+ "' and '" + dataParaBanco + "-" + diaFim + "';";
						stmtMysql = conMysql.prepareStatement(sqlMysql);
						stmtMysql.setInt(1, loja);
						stmtMysql.setString(2, codigoBarra);

						// RODANDO SELECT E SETANDO OS VARIAVEIS
						rsMysql = stmtMysql.executeQuery();
						while (rsMysql.next()) {
							qtdVendido += rsMysql.getDouble("total");
						}
					} else {
						// Months in between are summed whole, from day 01 to day 31.
						sqlMysql = "select SUM(cast(replace(qtd,',','.') as decimal(15,3))) as total from ln?mes"
								+ dataParaBanco.substring(dataParaBanco.length() - 2, dataParaBanco.length())
								+ ".zcupomitens" + " where codigo=? and data between '" + dataParaBanco + "-" + "01"
								+ "' and '" + dataParaBanco + "-" + "31" + "';";
						stmtMysql = conMysql.prepareStatement(sqlMysql);
						stmtMysql.setInt(1, loja);
						stmtMysql.setString(2, codigoBarra);

						// RODANDO SELECT E SETANDO OS VARIAVEIS
						rsMysql = stmtMysql.executeQuery();
						while (rsMysql.next()) {
							qtdVendido += rsMysql.getDouble("total");
						}
					}
				}
			}
		} finally {
			// LISTA VAZIA NAO ABRE STATEMENT NEM RESULTSET
			if (rsMysql != null) {
				rsMysql.close();
			}
			if (stmtMysql != null) {
				stmtMysql.close();
			}
			conMysql.close();
		}
		return qtdVendido;
	}

}
