/*
 * Mutable bean linking a supplier to an order. It holds the record's own id, the supplier, seller
 * and order ids, the operator who placed the order, access credentials and two int flags. It has
 * no logic beyond plain getters and setters.
 */
package br.com.zalrinix.modelo;

public class FornecedorDoPedido {
	
	/**
	 * This is the Long id that NotificacaoFornecedor.nRegFornecedorDoPedido holds, since both use
	 * the same type.
	 */
	private Long nReg;
	
	private Long codFornecedor;

	/**
	 * The seller id is an Integer while the other ids are Long, so it can be null independently
	 * and needs conversion when compared with them.
	 */
	private Integer nRegVendedor;

	private String nome;
	
	private Long codPedido;
	
	private Long codOperadorDoPedido;
	
	private String nomeOperadorDoPedido;
	
	/**
	 * The login and password are kept as plain Strings and returned unchanged by their getters.
	 */
	private String loginAcesso;
	
	private String senhaAcesso;
	
	/**
	 * Both flags are primitive ints, so they read 0 until a setter runs, while the Long and
	 * Integer fields read null.
	 */
	private int indLiberado;
	
	private int podeOfertar;

	public Long getnReg() {
		return nReg;
	}

	public void setnReg(Long nReg) {
		this.nReg = nReg;
	}

	public Long getCodFornecedor() {
		return codFornecedor;
	}

	public void setCodFornecedor(Long codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public Integer getnRegVendedor() {
		return nRegVendedor;
	}

	public void setnRegVendedor(Integer nRegVendedor) {
		this.nRegVendedor = nRegVendedor;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Long getCodPedido() {
		return codPedido;
	}

	public void setCodPedido(Long codPedido) {
		this.codPedido = codPedido;
	}

	public Long getCodOperadorDoPedido() {
		return codOperadorDoPedido;
	}

	public void setCodOperadorDoPedido(Long codOperadorDoPedido) {
		this.codOperadorDoPedido = codOperadorDoPedido;
	}

	public String getNomeOperadorDoPedido() {
		return nomeOperadorDoPedido;
	}

	public void setNomeOperadorDoPedido(String nomeOperadorDoPedido) {
		this.nomeOperadorDoPedido = nomeOperadorDoPedido;
	}

	public String getLoginAcesso() {
		return loginAcesso;
	}

	public void setLoginAcesso(String loginAcesso) {
		this.loginAcesso = loginAcesso;
	}

	public String getSenhaAcesso() {
		return senhaAcesso;
	}

	public void setSenhaAcesso(String senhaAcesso) {
		this.senhaAcesso = senhaAcesso;
	}

	public int getIndLiberado() {
		return indLiberado;
	}

	public void setIndLiberado(int indLiberado) {
		this.indLiberado = indLiberado;
	}

	public int getPodeOfertar() {
		return podeOfertar;
	}

	public void setPodeOfertar(int podeOfertar) {
		this.podeOfertar = podeOfertar;
	}
}
