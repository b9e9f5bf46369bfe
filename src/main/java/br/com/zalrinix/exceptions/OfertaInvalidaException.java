/*
 * Checked exception for a rejected offer. Besides the message, it carries the barcode, description
 * and offered value so that a caller catching it can report which item was refused.
 */
package br.com.zalrinix.exceptions;

public class OfertaInvalidaException extends Exception {
	
	private static final long serialVersionUID = -441305947242426999L;

	private Integer nInternoItem;
	
	private String valorOferta;
	
	private String codigoBarra;
	
	private String descricao;
	
    /**
     * The arguments after the message come in the order barcode, description, value. That is not
     * the order of the field declarations, so callers must pass them in that order. The offered
     * value stays the String it was given, unparsed.
     */
    public OfertaInvalidaException(String message, String codigoBarra, String descricao, String valorOferta) {
        super(message);
        this.codigoBarra = codigoBarra;
        this.valorOferta = valorOferta;
        this.descricao = descricao;
    }

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public String getDescricao() {
		return descricao;
	}

	public Integer getnInternoItem() {
		return nInternoItem;
	}

	public String getValorOferta() {
		return valorOferta;
	}
}
