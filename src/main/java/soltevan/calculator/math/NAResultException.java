package soltevan.calculator.math;

/**
 * Thrown when an expression has no result.
 */
public class NAResultException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 */
	public NAResultException()
	{
		// Unchecked, so evaluation code can throw it without declaring it.
		super();
	}
	
	/**
	 * Constructor.
	 * @param message The text shown as the result.
	 */
	public NAResultException(String message)
	{
		super(message);
	}
}
