/*
 * Implements the calculator's number operations on boxed doubles, mostly by handing each one to
 * Java arithmetic or java.lang.Math. Checks are added only where a real result cannot exist:
 * negative bases under fractional powers or even roots, and a root of degree zero. The constants
 * zero, one and ten are built once and returned as the same objects on every call. Values convert
 * from double, String and BigDecimal, and back to BigDecimal; factorial goes through BigMath using
 * the configured MathContext.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;

import soltevan.calculator.util.Config;

/**
 * Double-based implementation of the MathLib interface.
 */
public class DoubleMathLib implements MathLib<Double>
{
	/** Zero. */
	private final Double zero = new Double(0.0d);

	/** One. */
	private final Double one = new Double(1.0d);

	/** Ten. */
	private final Double ten = new Double(10.0d);

	/** {@inheritDoc} */
	@Override
	public Double zero()
	{
		return this.zero;
	}

	/** {@inheritDoc} */
	@Override
	public Double one()
	{
		return this.one;
	}

	/** {@inheritDoc} */
	@Override
	public Double ten()
	{
		return this.ten;
	}

	/** {@inheritDoc} */
	@Override
	public Double createNumber(double number)
	{
		return number;
	}

	/** {@inheritDoc} */
	@Override
	public Double createNumber(String number)
	{
		// Double.parseDouble throws NumberFormatException on unparsable text and
		// NullPointerException on null.
		return Double.parseDouble(number);
	}
	
	/** {@inheritDoc} */
	@Override
	public Double createNumber(BigDecimal number)
	{
		// Precision beyond a double is dropped, and values too large for a double become infinity.
		return number.doubleValue();
	}

	/** {@inheritDoc} */
	@Override
	public Double add(Double number1, Double number2)
	{
		return number1 + number2;
	}

	/** {@inheritDoc} */
	@Override
	public Double subtract(Double number1, Double number2)
	{
		return number1 - number2;
	}

	/** {@inheritDoc} */
	@Override
	public Double multiply(Double number1, Double number2)
	{
		return number1 * number2;
	}

	/** {@inheritDoc} */
	@Override
	public Double divide(Double number1, Double number2)
	{
		// Double division does not throw on a zero divisor: 1/0 gives Infinity and 0/0 gives NaN.
		return number1 / number2;
	}

	/** {@inheritDoc} */
	@Override
	public Double pow(Double base, Double exponent)
	{
		// A negative base with a fractional exponent has no real result.
		if (base < 0 && exponent % 1 != 0)
		{
			throw new ArithmeticException("Cannot take even root of a negative number.");
		}
		// Reached with a negative base only for whole exponents, e.g. pow(-8, 2) gives 64.0, while
		// pow(-8, 0.5) fails the check above because 0.5 % 1 is 0.5.
		return Math.pow(base, exponent);
	}

	/** {@inheritDoc} */
	@Override
	public Double exp(Double exponent)
	{
		// A null exponent asks for the constant e itself rather than e raised to a power.
		if (exponent == null)
		{
			return Math.E;
		}
		else
		{
			return Math.exp(exponent);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Double sqrt(Double base)
	{
		// NaN passes this check because NaN < 0 is false, so Math.sqrt returns NaN.
		if (base < 0)
		{
			throw new ArithmeticException("Cannot take even root of a negative number.");
		}
		return Math.sqrt(base);
	}

	/** {@inheritDoc} */
	@Override
	public Double root(Double base, Double exponent)
	{
		// A degree of zero would make the exponent 1/0, so it is reported as having no result.
		if (exponent.doubleValue() == 0)
		{
			throw new NAResultException();
		}
		else
		{
			if (base < 0)
			{
				// Only a degree whose remainder mod 2 is exactly 1 takes the odd-root path, e.g.
				// degree 3 gives remainder 1 while degree 2 gives 0 and throws.
				if (exponent.doubleValue() % 2 != 1)
				{
					throw new ArithmeticException("Cannot take even root of a negative number.");
				}
				else
				{
					// Odd roots of negatives use the positive magnitude and negate, since Math.pow
					// returns NaN for a negative base with exponent 1/3; root(-8, 3) gives -2.0.
					return -Math.pow(-base, 1d / exponent);
				}
			}
			else
			{
				return Math.pow(base, 1d / exponent);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Double sin(Double angle)
	{
		return Math.sin(angle);
	}

	/** {@inheritDoc} */
	@Override
	public Double cos(Double angle)
	{
		return Math.cos(angle);
	}

	/** {@inheritDoc} */
	@Override
	public Double tan(Double angle)
	{
		return Math.tan(angle);
	}

	/** {@inheritDoc} */
	@Override
	public Double sinh(Double angle)
	{
		return Math.sinh(angle);
	}

	/** {@inheritDoc} */
	@Override
	public Double cosh(Double angle)
	{
		return Math.cosh(angle);
	}

	/** {@inheritDoc} */
	@Override
	public Double tanh(Double angle)
	{
		return Math.tanh(angle);
	}

	/** {@inheritDoc} */
	@Override
	public Double asin(Double sine)
	{
		return Math.asin(sine);
	}

	/** {@inheritDoc} */
	@Override
	public Double acos(Double cosine)
	{
		return Math.acos(cosine);
	}

	/** {@inheritDoc} */
	@Override
	public Double atan(Double tangent)
	{
		return Math.atan(tangent);
	}

	/** {@inheritDoc} */
	@Override
	public Double atan2(Double y, Double x)
	{
		return Math.atan2(y, x);
	}

	/** {@inheritDoc} */
	@Override
	public Double log(Double argument)
	{
		return Math.log(argument);
	}

	/** {@inheritDoc} */
	@Override
	public Double log(Double argument, Double base)
	{
		// Base 10 uses Math.log10, which returns exact results for powers of ten; ln(1000)/ln(10)
		// can miss 3.0 by a tiny amount.
		if (base.equals(10.0))
		{
			return Math.log10(argument);
		}
		else
		{
			return Math.log(argument) / Math.log(base);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Double min(Double number1, Double number2)
	{
		return Math.min(number1, number2);
	}

	/** {@inheritDoc} */
	@Override
	public Double max(Double number1, Double number2)
	{
		return Math.max(number1, number2);
	}

	/** {@inheritDoc} */
	@Override
	public Double abs(Double number)
	{
		return Math.abs(number);
	}

	/** {@inheritDoc} */
	@Override
	public Double neg(Double number)
	{
		return -number;
	}

	/** {@inheritDoc} */
	@Override
	public Double ceiling(Double number)
	{
		return Math.ceil(number);
	}

	/** {@inheritDoc} */
	@Override
	public Double floor(Double number)
	{
		return Math.floor(number);
	}

	/** {@inheritDoc} */
	@Override
	public Double integer(Double number)
	{
		// + 0.0 gives 0 and not -0 for values between -1 and 0
		return (number < 0 ? Math.ceil(number) : Math.floor(number)) + 0.0;
	}

	/** {@inheritDoc} */
	@Override
	public Double round(Double number)
	{
		// Math.round returns a long and rounds halves upward, so -2.5 gives -2.0 and 2.5 gives
		// 3.0.
		return (double) Math.round(number);
	}

	/** {@inheritDoc} */
	@Override
	public Double signum(Double number)
	{
		return Math.signum(number);
	}

	/** {@inheritDoc} */
	@Override
	public Double random()
	{
		return Math.random();
	}

	/** {@inheritDoc} */
	@Override
	public Double pi()
	{
		return Math.PI;
	}

	/** {@inheritDoc} */
	@Override
	public int compare(Double number1, Double number2)
	{
		// Double.compareTo places -0.0 below 0.0 and NaN above every other value.
		return number1.compareTo(number2);
	}

	/** {@inheritDoc} */
	@Override
	public String toString(Number number)
	{
		return number.toString();
	}
	
	/** {@inheritDoc} */
	@Override
	public Double toRadix(Number number, int radix)
	{
		// The radix argument is not used; only the double value is returned.
		return number.doubleValue();
	}

	/** {@inheritDoc} */
	@Override
	public Double factorial(Double number)
	{
		// intValue truncates toward zero, so 5.7 gives 5! = 120.0.
		return BigMath.factorial(number.intValue(), Config.getInstance().getMathContext()).doubleValue();
	}

	/** {@inheritDoc} */
	@Override
	public BigDecimal toBigDecimal(Double number)
	{
		// The BigDecimal holds the exact binary value of the double, so 0.1 becomes a long
		// expansion rather than 0.1.
		return new BigDecimal(number.doubleValue());
	}
	
	/** {@inheritDoc} */
	@Override
	public Double fixPrecision(Double number)
	{
		// Do nothing since this class is based on Double-precision.
		return number;
	}
}
