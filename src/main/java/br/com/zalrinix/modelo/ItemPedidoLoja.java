/*
 * Mutable bean for one line of a store order. It holds the line and order ids, the product
 * barcode, the quantity and the store number.
 */
package br.com.zalrinix.modelo;

public class ItemPedidoLoja {
	
	private Long nItemPedidoLoja;
	
	private Long nPedidoLoja;
	
	/**
	 * The line refers to the product by its barcode String, not by Item's internal number.
	 */
	private String codigoBarra;
	
	/**
	 * The quantity is a double like Item's quantities, and the store number is a primitive int
	 * that defaults to 0.
	 */
	private double qtd;
	
	private int nLoja;

	public Long getnItemPedidoLoja() {
		return nItemPedidoLoja;
	}

	public void setnItemPedidoLoja(Long nItemPedidoLoja) {
		this.nItemPedidoLoja = nItemPedidoLoja;
	}

	public Long getnPedidoLoja() {
		return nPedidoLoja;
	}

	public void setnPedidoLoja(Long nPedidoLoja) {
		this.nPedidoLoja = nPedidoLoja;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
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
