/*
 * Checked exception with only a message; several handlers turn it into LogicaException.
 */
package exceptions;

public class RNException extends Exception {

	private static final long serialVersionUID = -8259081105645330467L;

	public RNException(String message) {
		super(message);
	}

}
