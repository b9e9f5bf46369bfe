/*
 * Checked exception that the web logics throw, built from a message only.
 */
package exceptions;

public class LogicaException extends Exception {

	private static final long serialVersionUID = -7062812335079022097L;

	public LogicaException(String message) {
		super(message);
	}

}
