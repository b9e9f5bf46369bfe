/*
 * Enum of notice types with fixed numeric codes: ENVIAR_PEDIDO is 1 and VENCEU_COTACAO is 2.
 */
package br.com.zalrinix.modelo;

public enum TIPO_NOTIFICACAO {
    ENVIAR_PEDIDO(1),  VENCEU_COTACAO(2);
 
    /**
     * This code differs from ordinal(), which gives 0 and 1, so getNumber is the value that
     * matches these codes.
     */
    private final int number;
    
    private TIPO_NOTIFICACAO(int number) {
        this.number = number;
    }
    
    public int getNumber() {
        return number;
    }
}
