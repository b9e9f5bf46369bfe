/*
 * Order header holding a boxed order number, date, time as text, an int status and two more dates,
 * plus a helper that renders the date as day/month/year text.
 */
package br.com.zalrinix.modelo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Pedido {

	private Long nPedido;

	private Date data;

	private String hora;

	private int status;

	private Date dataFechamento;

	private Date dataEnvio;

	public Long getnPedido() {
		return nPedido;
	}

	public void setnPedido(Long nPedido) {
		this.nPedido = nPedido;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * Builds a new formatter on each call, so no formatter state is kept on the object. data must
	 * be set first, because formatting a null Date throws.
	 */
	public String getDataBr() {
		return new SimpleDateFormat("dd/MM/yyyy").format(data);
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

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getDataFechamento() {
		return dataFechamento;
	}

	public void setDataFechamento(Date dataFechamento) {
		this.dataFechamento = dataFechamento;
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
	}
}
