/*
 * Mutable bean for an operator account. It holds identity and login data, a deactivation flag, the
 * IP, user, password and port for a MySQL database, two JSON shopping carts and a list of store
 * numbers. It has only getters and setters, so the objects it is given are stored by reference.
 */
package br.com.zalrinix.modelo;

import java.util.List;

import org.json.JSONObject;

public class Operador {

	private Long codInterno;

	/**
	 * The tax id is a String, so leading zeros and any formatting survive exactly as set.
	 */
	private String cnpj;

	private String senha;

	private String razaoSocial;

	private String email;

	/**
	 * An int flag that reads 0 until set.
	 */
	private int desativado;

	private String ip;

	private String usuarioBancoMysql;

	private String senhaBancoMysql;

	/**
	 * The database port is a String, not a number, so any numeric use needs parsing first.
	 */
	private String portaBancoMysql;

	/**
	 * There are two separate JSON carts, one for each kind of order. The getter returns the stored
	 * JSONObject, so edits made through it change this operator's cart.
	 */
	private JSONObject carrinhoDeComprasPedidoPersonalizado;

	private JSONObject carrinhoDeComprasPedidoDiretoParaFornecedor;
	
	/**
	 * The store list is null until setnLojas is called, and the list passed in is kept as the same
	 * reference.
	 */
	private List<Integer> nLojas;

	public Long getCodInterno() {
		return codInterno;
	}

	public void setCodInterno(Long codInterno) {
		this.codInterno = codInterno;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getDesativado() {
		return desativado;
	}

	public void setDesativado(int desativado) {
		this.desativado = desativado;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUsuarioBancoMysql() {
		return usuarioBancoMysql;
	}

	public void setUsuarioBancoMysql(String usuarioBancoMysql) {
		this.usuarioBancoMysql = usuarioBancoMysql;
	}

	public String getSenhaBancoMysql() {
		return senhaBancoMysql;
	}

	public void setSenhaBancoMysql(String senhaBancoMysql) {
		this.senhaBancoMysql = senhaBancoMysql;
	}

	public String getPortaBancoMysql() {
		return portaBancoMysql;
	}

	public void setPortaBancoMysql(String portaBancoMysql) {
		this.portaBancoMysql = portaBancoMysql;
	}

	public JSONObject getCarrinhoDeComprasPedidoPersonalizado() {
		return carrinhoDeComprasPedidoPersonalizado;
	}

	public void setCarrinhoDeComprasPedidoPersonalizado(JSONObject carrinhoDeComprasPedidoPersonalizado) {
		this.carrinhoDeComprasPedidoPersonalizado = carrinhoDeComprasPedidoPersonalizado;
	}

	public JSONObject getCarrinhoDeComprasPedidoDiretoParaFornecedor() {
		return carrinhoDeComprasPedidoDiretoParaFornecedor;
	}

	public void setCarrinhoDeComprasPedidoDiretoParaFornecedor(
			JSONObject carrinhoDeComprasPedidoDiretoParaFornecedor) {
		this.carrinhoDeComprasPedidoDiretoParaFornecedor = carrinhoDeComprasPedidoDiretoParaFornecedor;
	}

	public List<Integer> getnLojas() {
		return nLojas;
	}

	public void setnLojas(List<Integer> nLojas) {
		this.nLojas = nLojas;
	}
}
