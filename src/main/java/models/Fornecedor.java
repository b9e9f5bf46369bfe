/*
 * Supplier as seen by the models package, with an int code, contact, address and tax fields, an
 * active flag and an int type. Apart from codFornecedor, fields are only written through setters
 * and read back through toJson.
 */
package models;

import org.json.JSONObject;

public class Fornecedor {

	private int codFornecedor;

	private String nome;

	private String bairro;

	private String celular;

	private String cep;

	private String cidade;

	private String cnpj;

	private String codMunicipio;

	private String complemento;

	private String contato;

	/**
	 * A primitive, so an unset supplier serialises as false.
	 */
	private boolean desativado;

	private String email;

	private String endereco;

	private String fax;

	private String fone;

	private String ie;

	private String numero;

	private int tipo;

	private String uf;

	public int getCodFornecedor() {
		return codFornecedor;
	}

	public void setCodFornecedor(int codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public void setCodMunicipio(String codMunicipio) {
		this.codMunicipio = codMunicipio;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public void setContato(String contato) {
		this.contato = contato;
	}

	public void setDesativado(boolean desativado) {
		this.desativado = desativado;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFone(String fone) {
		this.fone = fone;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	/**
	 * Keys match the field names. org.json's put drops the key when the value is null, so a
	 * supplier with no fax yields JSON with no fax key. The int and boolean fields always appear.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("codFornecedor", codFornecedor);
		json.put("nome", nome);
		json.put("bairro", bairro);
		json.put("celular", celular);
		json.put("cep", cep);
		json.put("cidade", cidade);
		json.put("cnpj", cnpj);
		json.put("codMunicipio", codMunicipio);
		json.put("complemento", complemento);
		json.put("contato", contato);
		json.put("desativado", desativado);
		json.put("email", email);
		json.put("endereco", endereco);
		json.put("fax", fax);
		json.put("fone", fone);
		json.put("ie", ie);
		json.put("numero", numero);
		json.put("tipo", tipo);
		json.put("uf", uf);
		return json;
	}
}
