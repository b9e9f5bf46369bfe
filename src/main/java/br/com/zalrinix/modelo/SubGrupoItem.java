/*
 * Item subgroup holding its own int code, a codGrupo with the same name and type as GrupoItem's
 * code, a description and a codDesativado marker kept as an int.
 */
package br.com.zalrinix.modelo;

public class SubGrupoItem {

	private int codSubGrupo;

	/**
	 * Nothing here checks that a group with this code exists.
	 */
	private int codGrupo;

	private String descricao;

	private int codDesativado;

	public int getCodSubGrupo() {
		return codSubGrupo;
	}

	public void setCodSubGrupo(int codSubGrupo) {
		this.codSubGrupo = codSubGrupo;
	}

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
