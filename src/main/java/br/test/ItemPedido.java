/*
 * Holds one order item's data; InserirFornecedorItensPedido uses codItemPedido as the item key
 * when linking suppliers. The Integer fields start as null, while qtd and nLoja default to zero.
 */
package br.test;

public class ItemPedido {
	
	private Integer codItemPedido;
	private Integer nPedido;
	private Integer itensNInterno;
	private double qtd;
	private int nLoja;
	
	public Integer getCodItemPedido() {
		return codItemPedido;
	}

	public void setCodItemPedido(Integer codItemPedido) {
		this.codItemPedido = codItemPedido;
	}

	public Integer getnPedido() {
		return nPedido;
	}

	public void setnPedido(Integer nPedido) {
		this.nPedido = nPedido;
	}

	public Integer getItensNInterno() {
		return itensNInterno;
	}

	public void setItensNInterno(Integer itensNInterno) {
		this.itensNInterno = itensNInterno;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public int getnLoja() {
		return nLoja;
	}

	public void setnLoja(int nLoja) {
		this.nLoja = nLoja;
	}
}
