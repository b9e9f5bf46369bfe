/*
 * Checked exception that holds a single message string, handed straight to Exception.
 */
package exceptions;

public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	public DAOException(String mensagem) {
		super(mensagem);
	}
}
