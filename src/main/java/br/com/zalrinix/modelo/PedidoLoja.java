/*
 * Store order holding a boxed order number, date, time as text, status, store number and user
 * name. status has a getter but no setter here.
 */
package br.com.zalrinix.modelo;

import java.util.Date;

public class PedidoLoja {

	/**
	 * Boxed, so it stays null until setnPedidoLoja is called.
	 */
	private Long nPedidoLoja;

	private Date data;

	private String hora;

	private int status;

	private int loja;

	private String usuario;

	public Long getnPedidoLoja() {
		return nPedidoLoja;
	}

	public void setnPedidoLoja(Long nPedidoLoja) {
		this.nPedidoLoja = nPedidoLoja;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public int getStatus() {
		return status;
	}

	public int getLoja() {
		return loja;
	}

	public void setLoja(int loja) {
		this.loja = loja;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
}
