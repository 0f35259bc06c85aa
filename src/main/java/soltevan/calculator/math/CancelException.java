package soltevan.calculator.math;

/**
 * Thrown by a computation that was cancelled.
 */
public class CancelException extends RuntimeException
{
	/**
	 * Unchecked, so it can leave any computation without a throws clause; ComputeThread.run
	 * catches it.
	 */
	private static final long serialVersionUID = 1L;
}
