package soltevan.calculator.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import org.apfloat.Apfloat;
import org.apfloat.ApfloatMath;

/**
 * BigDecimal math at the precision of a MathContext. The transcendental functions are computed by apfloat.
 */
public class BigMath
{
	/** One. */
	public static final BigDecimal ONE = BigDecimal.ONE;
	
	/** Two. */
	public static final BigDecimal TWO = BigDecimal.valueOf(2);
	
	/** The number e. */
	public static final BigDecimal E = new BigDecimal("2.718281828459045235360287471352662497757247093699959");
	
	/** The number pi. */
	public static final BigDecimal PI = new BigDecimal("3.141592653589793238462643383279502884197169399375105");
	
	/** Digits computed beyond the precision, so that the rounded result is exact. */
	private static final int GUARD_DIGITS = 5;
	
	/** Changed by {@link #cancel()}: a computation that sees it change stops. */
	private static volatile int generation = 0;
	
	/**
	 * Stops the running computations with a {@link CancelException}.
	 */
	public static void cancel()
	{
		// Only a change matters, not the count: a computation compares with the value it read when
		// it began.
		generation++;
	}
	
	/**
	 * @param x The base.
	 * @param y The exponent.
	 * @param mc The precision.
	 * @return x ^ y.
	 */
	public static BigDecimal pow(BigDecimal x, BigDecimal y, MathContext mc)
	{
		// Stripping zeros makes 2.00 count as the integer 2; a scale of 0 or less means no
		// fraction digits. longValueExact throws an ArithmeticException for an exponent beyond the
		// long range.
		if (y.stripTrailingZeros().scale() <= 0)
		{
			// an integer exponent also takes a negative base
			return toBigDecimal(ApfloatMath.pow(toApfloat(x, mc), y.longValueExact()), mc);
		}
		return toBigDecimal(ApfloatMath.pow(toApfloat(x, mc), toApfloat(y, mc)), mc);
	}
	
	/**
	 * @param n The degree of the root.
	 * @param x The operand.
	 * @param mc The precision.
	 * @return The n-th root of x.
	 */
	public static BigDecimal root(BigInteger n, BigDecimal x, MathContext mc)
	{
		// longValueExact throws an ArithmeticException for a degree beyond the long range.
		return toBigDecimal(ApfloatMath.root(toApfloat(x, mc), n.longValueExact()), mc);
	}
	
	/**
	 * @param x The angle in radians.
	 * @param mc The precision.
	 * @return The sine.
	 */
	public static BigDecimal sin(BigDecimal x, MathContext mc)
	{
		return toBigDecimal(ApfloatMath.sin(toApfloat(x, mc)), mc);
	}
	
	/**
	 * @param x The angle in radians.
	 * @param mc The precision.
	 * @return The cosine.
	 */
	public static BigDecimal cos(BigDecimal x, MathContext mc)
	{
		return toBigDecimal(ApfloatMath.cos(toApfloat(x, mc)), mc);
	}
	
	/**
	 * @param x The angle in radians.
	 * @param mc The precision.
	 * @return The tangent.
	 */
	public static BigDecimal tan(BigDecimal x, MathContext mc)
	{
		return toBigDecimal(ApfloatMath.tan(toApfloat(x, mc)), mc);
	}
	
	/**
	 * @param x The sine.
	 * @param mc The precision.
	 * @return The angle in radians.
	 */
	public static BigDecimal arcsin(BigDecimal x, MathContext mc)
	{
		return toBigDecimal(ApfloatMath.asin(toApfloat(x, mc)), mc);
	}
	
	/**
	 * @param x The cosine.
	 * @param mc The precision.
	 * @return The angle in radians.
	 */
	public static BigDecimal arccos(BigDecimal x, MathContext mc)
	{
		return toBigDecimal(ApfloatMath.acos(toApfloat(x, mc)), mc);
	}
	
	/**
	 * @param x The tangent.
	 * @param mc The precision.
	 * @return The angle in radians.
	 */
	public static BigDecimal arctan(BigDecimal x, MathContext mc)
	{
		return toBigDecimal(ApfloatMath.atan(toApfloat(x, mc)), mc);
	}
	
	/**
	 * Same as arctan(y / x), but in the quadrant of the point (x, y): from -pi to pi.
	 * @param y The numerator.
	 * @param x The denominator.
	 * @param mc The precision.
	 * @return The angle in radians.
	 */
	public static BigDecimal arctan2(BigDecimal y, BigDecimal x, MathContext mc)
	{
		return toBigDecimal(ApfloatMath.atan2(toApfloat(y, mc), toApfloat(x, mc)), mc);
	}
	
	/**
	 * @param x The operand.
	 * @param mc The precision.
	 * @return The natural logarithm.
	 */
	public static BigDecimal ln(BigDecimal x, MathContext mc)
	{
		return toBigDecimal(ApfloatMath.log(toApfloat(x, mc)), mc);
	}
	
	/**
	 * @param n The operand.
	 * @param mc The precision.
	 * @return n!
	 */
	public static BigDecimal factorial(int n, MathContext mc)
	{
		// Read once at the start, so a cancel() from any thread stops this loop at its next step.
		int run = generation;
		BigDecimal result = ONE;
		// For n of 1 or less the loop never runs and the result is 1.
		for (int i = 2; i <= n; i++)
		{
			if (run != generation)
			{
				throw new CancelException();
			}
			// Each product is rounded to mc, so a large n gives mc's number of significant digits,
			// not the exact integer.
			result = result.multiply(BigDecimal.valueOf(i), mc);
		}
		return result;
	}
	
	private static Apfloat toApfloat(BigDecimal x, MathContext mc)
	{
		// e.g. a precision of 20 computes with 25 digits.
		return new Apfloat(x, mc.getPrecision() + GUARD_DIGITS);
	}
	
	private static BigDecimal toBigDecimal(Apfloat x, MathContext mc)
	{
		// Rounding back to mc drops the guard digits.
		return new BigDecimal(x.toString()).round(mc);
	}
}
