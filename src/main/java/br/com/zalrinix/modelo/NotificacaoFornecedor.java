/*
 * Mutable bean for a notice to a supplier about an order. It holds its id, the FornecedorDoPedido
 * record it refers to, the notice type, whether it has been sent and the send date.
 */
package br.com.zalrinix.modelo;

import java.util.Date;

public class NotificacaoFornecedor {
	
	private Integer nReg;
	
	/**
	 * This is a Long like FornecedorDoPedido.nReg, so it holds that record's id.
	 */
	private Long nRegFornecedorDoPedido;
	
	private TIPO_NOTIFICACAO tipoNotificacao;
	
	/**
	 * A primitive boolean, so a new instance starts as false until setNotificado runs.
	 */
	private boolean notificado;
	
	/**
	 * java.util.Date is mutable, and the getter returns the stored instance itself, so changes to
	 * it through the getter alter this object.
	 */
	private Date dataEnvio;

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}
	
	public Long getnRegFornecedorDoPedido() {
		return nRegFornecedorDoPedido;
	}

	public void setnRegFornecedorDoPedido(Long nRegFornecedorDoPedido) {
		this.nRegFornecedorDoPedido = nRegFornecedorDoPedido;
	}

	public TIPO_NOTIFICACAO getTipoNotificacao() {
		return tipoNotificacao;
	}

	public void setTipoNotificacao(TIPO_NOTIFICACAO tipoNotificacao) {
		this.tipoNotificacao = tipoNotificacao;
	}

	public boolean isNotificado() {
		return notificado;
	}

	public void setNotificado(boolean notificado) {
		this.notificado = notificado;
	}

	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
	}
}
