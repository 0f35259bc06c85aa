package soltevan.calculator.math;

/**
 * A result that is no ordinary number: Error, INF and -INF.
 */
public class Num extends Number
{
	private static final long serialVersionUID = 1L;
	
	/** No result. */
	public static final Num ERROR = new Num("Error", Double.NaN);
	
	/** Positive infinity. */
	public static final Num INF = new Num("INF", Double.POSITIVE_INFINITY);
	
	/** Negative infinity. */
	public static final Num NEG_INF = new Num("-INF", Double.NEGATIVE_INFINITY);
	
	/** The text shown. */
	private final String text;
	
	/** The value. */
	private final double value;
	
	/**
	 * Constructor.
	 * @param text The text shown.
	 * @param value The value.
	 */
	private Num(String text, double value)
	{
		// The constructor is private, so code can build no Num besides these three constants.
		this.text = text;
		this.value = value;
	}
	
	@Override
	public int intValue()
	{
		// ERROR is NaN and casts to 0; INF and -INF cast to Integer.MAX_VALUE and
		// Integer.MIN_VALUE.
		return (int) this.value;
	}
	
	@Override
	public long longValue()
	{
		return (long) this.value;
	}
	
	@Override
	public float floatValue()
	{
		return (float) this.value;
	}
	
	@Override
	public double doubleValue()
	{
		return this.value;
	}
	
	@Override
	public String toString()
	{
		// Shows "Error", "INF" or "-INF" instead of NaN or Infinity.
		return this.text;
	}
}
