/*
 * Mutable bean for a product. It holds its internal number, barcode, description, abbreviation,
 * group, subgroup and supplier codes, and three double quantities for pack size, desired amount
 * and stock on hand.
 */
package br.com.zalrinix.modelo;

public class Item {
	
	/**
	 * The internal number is a nullable Long, while the group, subgroup and supplier codes are
	 * primitive ints that default to 0.
	 */
	private Long nInterno;

	private String codigoBarra;
	
	private String descricao;
	
	private String abreviacao;
	
	private int codGrupo;
	
	private int codSubGrupo;
	
	/**
	 * The supplier code is an int here but a Long in FornecedorDoPedido, so matching the two needs
	 * a widening conversion.
	 */
	private int codFornecedor;
	
	/**
	 * Quantities are doubles so that fractional amounts fit. No relation between pack size,
	 * desired amount and stock is enforced; each setter stores its value as given.
	 */
	private double qtdEmb;
	
	private double qtdDesejada;

	private double qtdEmEstoque;

	public Long getnInterno() {
		return nInterno;
	}

	public void setnInterno(Long nInterno) {
		this.nInterno = nInterno;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getAbreviacao() {
		return abreviacao;
	}

	public void setAbreviacao(String abreviacao) {
		this.abreviacao = abreviacao;
	}

	public int getCodGrupo() {
		return codGrupo;
	}

	public void setCodGrupo(int codGrupo) {
		this.codGrupo = codGrupo;
	}

	public int getCodSubGrupo() {
		return codSubGrupo;
	}

	public void setCodSubGrupo(int codSubGrupo) {
		this.codSubGrupo = codSubGrupo;
	}

	public int getCodFornecedor() {
		return codFornecedor;
	}

	public void setCodFornecedor(int codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public double getQtdEmb() {
		return qtdEmb;
	}

	public void setQtdEmb(double qtdEmb) {
		this.qtdEmb = qtdEmb;
	}

	public double getQtdDesejada() {
		return qtdDesejada;
	}

	public void setQtdDesejada(double qtdDesejada) {
		this.qtdDesejada = qtdDesejada;
	}

	public double getQtdEmEstoque() {
		return qtdEmEstoque;
	}

	public void setQtdEmEstoque(double qtdEmEstoque) {
		this.qtdEmEstoque = qtdEmEstoque;
	}
}
