/*
 * Supplier record with a Long code, short and full names, phone, fax, tax number, address pieces
 * and six e-mail fields. Only codFornec and nome have getters, so every other field can be set but
 * not read back through this class. CotacaoRN.adicionaVendedorNaCotacao reads those two to fill a
 * FornecedorDoPedido.
 */
package br.com.zalrinix.modelo;

public class Fornecedor {

	/**
	 * Boxed, so it stays null until setCodFornec is called.
	 */
	private Long codFornec;

	private String nome;

	private String celular;

	private String cnpj;

	private String cidade;

	private String cep;

	private String email;

	/**
	 * email1 to email5 sit beside email as separate slots; nothing here orders them or checks
	 * their format.
	 */
	private String email1;

	private String email2;

	private String email3;

	private String email4;

	private String email5;

	private String endereco;

	private String bairro;

	private String uf;

	private String nomeCompleto;

	private String complemento;

	private String numero;

	private String fax;

	/**
	 * Kept as text, like cep and numero, so leading zeros are stored exactly as given.
	 */
	private String codMunicipio;

	public Long getCodFornec() {
		return codFornec;
	}

	public void setCodFornec(Long codFornec) {
		this.codFornec = codFornec;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmail1(String email1) {
		this.email1 = email1;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public void setEmail3(String email3) {
		this.email3 = email3;
	}

	public void setEmail4(String email4) {
		this.email4 = email4;
	}

	public void setEmail5(String email5) {
		this.email5 = email5;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setCodMunicipio(String codMunicipio) {
		this.codMunicipio = codMunicipio;
	}
}
