/*
 * Item group with an int code, a description and a codDesativado marker kept as an int rather than
 * a boolean; SubGrupoItem carries a field with the same name and type.
 */
package br.com.zalrinix.modelo;

public class GrupoItem {

	private int codGrupo;

	private String descricao;

	private int codDesativado;

	public int getCodGrupo() {
		return codGrupo;
	}

	public void setCodGrupo(int codGrupo) {
		this.codGrupo = codGrupo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getCodDesativado() {
		return codDesativado;
	}

	public void setCodDesativado(int codDesativado) {
		this.codDesativado = codDesativado;
	}
}
