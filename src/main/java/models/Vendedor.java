/*
 * Seller record with boxed nReg and supplier code, name, e-mail, active flag and supplier name.
 * equals and hashCode are not overridden, so map keys built from sellers compare by identity.
 */
package models;

import org.json.JSONObject;

public class Vendedor {

	private Integer nReg;

	private String nome;

	private Long codFornecedor;

	private String email;

	private boolean ativado;

	private String nomeFornecedor;

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Long getCodFornecedor() {
		return codFornecedor;
	}

	public void setCodFornecedor(Long codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isAtivado() {
		return ativado;
	}

	public void setAtivado(boolean ativado) {
		this.ativado = ativado;
	}

	public String getNomeFornecedor() {
		return nomeFornecedor;
	}

	public void setNomeFornecedor(String nomeFornecedor) {
		this.nomeFornecedor = nomeFornecedor;
	}

	/**
	 * nReg and codFornecedor are boxed, so when either is null its key is left out of the JSON
	 * rather than written as null.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("nReg", nReg);
		json.put("nome", nome);
		json.put("codFornecedor", codFornecedor);
		json.put("email", email);
		json.put("ativado", ativado);
		json.put("nomeFornecedor", nomeFornecedor);
		return json;
	}
}
