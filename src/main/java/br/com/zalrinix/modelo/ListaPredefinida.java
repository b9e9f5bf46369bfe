/*
 * Bean pairing a division code with a list name, with plain getters and setters.
 */
package br.com.zalrinix.modelo;

public class ListaPredefinida {
	
	private int codDivisao;
	
	private String nome;

	public int getCodDivisao() {
		return codDivisao;
	}

	public void setCodDivisao(int codDivisao) {
		this.codDivisao = codDivisao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
