/*
 * Plain holder for a month and year as two ints, with no range checks.
 */
package br.com.zalrinix.controle.operador;

public class DataGiro {

	private int mes;

	private int ano;

	public int getMes() {
		return mes;
	}

	public void setMes(int mes) {
		this.mes = mes;
	}

	public int getAno() {
		return ano;
	}

	public void setAno(int ano) {
		this.ano = ano;
	}
}
