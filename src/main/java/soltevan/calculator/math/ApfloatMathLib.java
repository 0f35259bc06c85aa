/*
 * Implements the calculator's math operations on arbitrary-precision Apfloat numbers, reading
 * precision and input base from the shared Config singleton on each call. New numbers are built
 * with one digit more than the configured precision and converted to the configured radix, and
 * fixPrecision rounds back to the configured digit count. Pi, two pi and e are computed lazily and
 * cached in fields, then rebuilt when the configured precision grows or the input base changes.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apfloat.Apcomplex;
import org.apfloat.Apfloat;
import org.apfloat.ApfloatMath;

import soltevan.calculator.util.Config;

public class ApfloatMathLib implements MathLib<Apfloat> {
	// constants that are cached
	private Apfloat pi;
	private Apfloat twoPi;
	private Apfloat e;
	
	private final Apfloat ten;
	
	public ApfloatMathLib() {
		pi = null;
		twoPi = null;
		e = null;
		
		ten = new Apfloat(10);
	}
	
	/**
	 * Returned as is, without radix conversion, whereas one and ten are converted to the input
	 * base on every call.
	 */
	public Apfloat zero() {
		return Apcomplex.ZERO;
	}
	
	public Apfloat one() {
		return Apcomplex.ONE.toRadix(Config.getInstance().getInputBase());
	}
	
	public Apfloat ten() {
		return ten.toRadix(Config.getInstance().getInputBase());
	}
	
	public Apfloat createNumber(double value) {
		return new Apfloat(value, Config.getInstance().getPrecision() + 1).
			toRadix(Config.getInstance().getInputBase());
	}
	
	public Apfloat createNumber(String value) {
		return new Apfloat(value, Config.getInstance().getPrecision() + 1).
			toRadix(Config.getInstance().getInputBase());
	}
	
	/**
	 * The BigDecimal's decimal string is parsed with the configured input base as its radix.
	 */
	public Apfloat createNumber(BigDecimal value) {
		return new Apfloat(value.toString(), Config.getInstance().getPrecision() + 1,
			Config.getInstance().getInputBase());
	}
	
	public Apfloat add(Apfloat op1, Apfloat op2) {
		return op1.add(op2);
	}
	
	public Apfloat subtract(Apfloat op1, Apfloat op2) {
		return op1.subtract(op2);
	}
	
	public Apfloat multiply(Apfloat op1, Apfloat op2) {
		return op1.multiply(op2);
	}
	
	public Apfloat divide(Apfloat op1, Apfloat op2) {
		return op1.divide(op2);
	}
	
	public Apfloat pow(Apfloat base, Apfloat exponent) {
		// Integer exponents use the long-exponent power; a fractional part, or a long value equal
		// to either long bound, uses the general power. Example: pow(2, 3) has frac 0 and value 3,
		// so it returns 8 via the long overload, while pow(4, 0.5) has frac 0.5 and takes the
		// general form.
		long value = exponent.longValue();
		if (exponent.frac().compareTo(Apfloat.ZERO) != 0 || value == Long.MIN_VALUE || value == Long.MAX_VALUE) {
			return ApfloatMath.pow(base, exponent);
		}
		return ApfloatMath.pow(base, value);
	}
	
	public Apfloat exp(Apfloat op) {
		// A null operand asks for e itself, served from the cache and recomputed as exp(1) at
		// configured precision plus one when missing, too short or in another radix.
		if (op == null) {
			int precision = Config.getInstance().getPrecision() + 1;
			if (e == null || e.precision() < precision || e.radix() != Config.getInstance().getInputBase()) {
				e = ApfloatMath.exp(Apcomplex.ONE.precision(precision)).
					toRadix(Config.getInstance().getInputBase());
			}
			return e;
		}
		return ApfloatMath.exp(op);
	}
	
	public Apfloat sqrt(Apfloat op) {
		return ApfloatMath.sqrt(op);
	}
	
	public Apfloat root(Apfloat op1, Apfloat op2) {
		// The op2-th root is taken as op1 raised to one divided by op2.
		return pow(op1, one().divide(op2));
	}
	
	public Apfloat sin(Apfloat op) {
		// The argument is first reduced modulo two pi; cos and tan pass theirs straight through.
		return ApfloatMath.sin(op.mod(getTwoPi()));
	}
	
	public Apfloat cos(Apfloat op) {
		return ApfloatMath.cos(op);
	}
	
	public Apfloat tan(Apfloat op) {
		return ApfloatMath.tan(op);
	}
	
	public Apfloat sinh(Apfloat op) {
		return ApfloatMath.sinh(op);
	}
	
	public Apfloat cosh(Apfloat op) {
		return ApfloatMath.cosh(op);
	}
	
	public Apfloat tanh(Apfloat op) {
		return ApfloatMath.tanh(op);
	}
	
	public Apfloat asin(Apfloat op) {
		return ApfloatMath.asin(op);
	}
	
	public Apfloat acos(Apfloat op) {
		return ApfloatMath.acos(op);
	}
	
	public Apfloat atan(Apfloat op) {
		return ApfloatMath.atan(op);
	}
	
	public Apfloat atan2(Apfloat op1, Apfloat op2) {
		return ApfloatMath.atan2(op1, op2);
	}
	
	public Apfloat log(Apfloat op) {
		return ApfloatMath.log(op);
	}
	
	public Apfloat log(Apfloat op1, Apfloat op2) {
		return ApfloatMath.log(op1, op2);
	}
	
	/**
	 * When the operands compare equal, min and max both return op1.
	 */
	public Apfloat min(Apfloat op1, Apfloat op2) {
		return op1.compareTo(op2) > 0 ? op2 : op1;
	}
	
	public Apfloat max(Apfloat op1, Apfloat op2) {
		return op1.compareTo(op2) < 0 ? op2 : op1;
	}
	
	public Apfloat abs(Apfloat op) {
		return ApfloatMath.abs(op);
	}
	
	public Apfloat neg(Apfloat op) {
		return op.negate();
	}
	
	public Apfloat integer(Apfloat op) {
		return op.truncate();
	}
	
	public Apfloat round(Apfloat op) {
		// Apfloat scale counts the integer digits, so rounding to that many significant digits
		// leaves the nearest integer: 12.5 has scale 2 and becomes 13. A value such as 0.7 has
		// scale 0 and goes through Math.round on its double, giving 1; smaller scales, as for
		// 0.03, give zero.
		if (op.scale() > 0) {
			return ApfloatMath.round(op, op.scale(), RoundingMode.HALF_UP);
		} else if (op.scale() == 0) {
			return createNumber(Math.round(op.doubleValue()) + "");
		}
		return Apfloat.ZERO;
	}
	
	public Apfloat signum(Apfloat op) {
		return new Apfloat(op.signum()).toRadix(Config.getInstance().getInputBase());
	}
	
	public Apfloat random() {
		return createNumber(Math.random());
	}
	
	public Apfloat ceiling(Apfloat op) {
		return op.ceil();
	}
	
	public Apfloat floor(Apfloat op) {
		return op.floor();
	}
	
	public Apfloat pi() {
		int precision = Config.getInstance().getPrecision() + 1;
		if (pi == null || pi.precision() < precision || pi.radix() != Config.getInstance().getInputBase()) {
			pi = ApfloatMath.pi(precision).
				toRadix(Config.getInstance().getInputBase());
		}
		return pi;
	}
	
	private Apfloat getTwoPi() {
		int precision = Config.getInstance().getPrecision() + 1;
		// Built from pi(), which refreshes the pi cache first under the same conditions.
		if (twoPi == null || twoPi.precision() < precision || twoPi.radix() != Config.getInstance().getInputBase()) {
			twoPi = pi().multiply(new Apfloat(2, precision, Config.getInstance().getInputBase()));
		}
		return twoPi;
	}
	
	public int compare(Apfloat op1, Apfloat op2) {
		return op1.compareTo(op2);
	}
	
	public String toString(Number op) {
		return ((Apfloat)op).toString(true);
	}
	
	public Apfloat toRadix(Number op, int radix) {
		return ((Apfloat)op).toRadix(radix);
	}
	
	public Apfloat factorial(Apfloat op) {
		// intValue truncates the operand, so 5.9 gives 5! = 120; the BigMath result is then
		// converted to the input base.
		return new Apfloat(BigMath.factorial(op.intValue(), Config.getInstance().getMathContext())).
			toRadix(Config.getInstance().getInputBase());
	}
	
	public BigDecimal toBigDecimal(Apfloat op) {
		return new BigDecimal(op.toString());
	}
	
	public Apfloat fixPrecision(Apfloat op) {
		return ApfloatMath.round(op, Config.getInstance().getPrecision(), RoundingMode.HALF_UP);
	}
}
