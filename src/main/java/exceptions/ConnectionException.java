/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package exceptions;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String mensagem) {
		super(mensagem);
	}
	
}
