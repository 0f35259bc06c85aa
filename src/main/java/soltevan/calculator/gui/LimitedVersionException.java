package soltevan.calculator.gui;

/**
 * Thrown where the free edition stops; the thrower has told the user already
 */
public class LimitedVersionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message repeats what the user was already shown.
	 */
	public LimitedVersionException(String message) {
		super(message);
	}
}
