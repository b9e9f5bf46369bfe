/*
 * Stock row holding a record number, barcode, store number and a double quantity; only qtd has a
 * getter.
 */
package models;

public class EstoqueN {

	private int nReg;

	private String codigoBarra;

	private int nLoja;

	private double qtd;

	public void setnReg(int nReg) {
		this.nReg = nReg;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public void setnLoja(int nLoja) {
		this.nLoja = nLoja;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}
}
