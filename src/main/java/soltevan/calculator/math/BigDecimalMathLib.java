/*
 * Implements the same math operations on java.math.BigDecimal, taking the MathContext from the
 * shared Config singleton on each call, so precision and rounding follow the current setting.
 * Transcendental functions, roots, powers and factorial delegate to BigMath, while the hyperbolic
 * functions are built here from exp. Radix conversion, fixPrecision and createNumber(BigDecimal)
 * return their input unchanged.
 */
package soltevan.calculator.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import soltevan.calculator.util.Config;

public class BigDecimalMathLib implements MathLib<BigDecimal> {
	public BigDecimal zero() {
		return BigDecimal.ZERO;
	}
	
	public BigDecimal one() {
		return BigDecimal.ONE;
	}
	
	public BigDecimal ten() {
		return BigDecimal.TEN;
	}
	
	public BigDecimal createNumber(double value) {
		return new BigDecimal(value, Config.getInstance().getMathContext());
	}
	
	public BigDecimal createNumber(String value) {
		return new BigDecimal(value, Config.getInstance().getMathContext());
	}
	
	public BigDecimal createNumber(BigDecimal value) {
		return value;
	}
	
	public BigDecimal add(BigDecimal op1, BigDecimal op2) {
		return op1.add(op2, Config.getInstance().getMathContext());
	}
	
	public BigDecimal subtract(BigDecimal op1, BigDecimal op2) {
		return op1.subtract(op2, Config.getInstance().getMathContext());
	}
	
	public BigDecimal multiply(BigDecimal op1, BigDecimal op2) {
		return op1.multiply(op2, Config.getInstance().getMathContext());
	}
	
	public BigDecimal divide(BigDecimal op1, BigDecimal op2) {
		return op1.divide(op2, Config.getInstance().getMathContext());
	}
	
	public BigDecimal pow(BigDecimal base, BigDecimal exponent) {
		return BigMath.pow(base, exponent, Config.getInstance().getMathContext());
	}
	
	public BigDecimal exp(BigDecimal op) {
		// A null operand, or exactly one, returns the BigMath.E constant; any other exponent is
		// computed as E raised to op.
		if (op == null || op.compareTo(BigDecimal.ONE) == 0) {
			return BigMath.E;
		}
		return pow(BigMath.E, op);
	}
	
	public BigDecimal sqrt(BigDecimal op) {
		// Computed as op raised to one half.
		return pow(op, divide(BigMath.ONE, BigMath.TWO));
	}
	
	public BigDecimal root(BigDecimal op1, BigDecimal op2) {
		// op2 is truncated to a BigInteger before being passed as the first BigMath.root argument,
		// so 3.7 becomes 3.
		return BigMath.root(op2.toBigInteger(), op1, Config.getInstance().getMathContext());
	}
	
	public BigDecimal sin(BigDecimal op) {
		return BigMath.sin(op, Config.getInstance().getMathContext());
	}
	
	public BigDecimal cos(BigDecimal op) {
		return BigMath.cos(op, Config.getInstance().getMathContext());
	}
	
	public BigDecimal tan(BigDecimal op) {
		return BigMath.tan(op, Config.getInstance().getMathContext());
	}
	
	public BigDecimal sinh(BigDecimal op) {
		// Uses e^x and its reciprocal, sinh = (e^x - 1/e^x) / 2; cosh adds the two instead, and
		// tanh divides their difference by their sum.
		BigDecimal theExp = exp(op);
		MathContext mc = Config.getInstance().getMathContext();
		return theExp.subtract(BigDecimal.ONE.divide(theExp, mc), mc).
			divide(BigMath.TWO, mc);
	}
	
	public BigDecimal cosh(BigDecimal op) {
		BigDecimal theExp = exp(op);
		MathContext mc = Config.getInstance().getMathContext();
		return theExp.add(BigDecimal.ONE.divide(theExp, mc), mc).
			divide(BigMath.TWO, mc);
	}
	
	public BigDecimal tanh(BigDecimal op) {
		BigDecimal theExp = exp(op);
		MathContext mc = Config.getInstance().getMathContext();
		return theExp.subtract(BigDecimal.ONE.divide(theExp, mc), mc).
			divide(theExp.add(BigDecimal.ONE.divide(theExp, mc), mc), mc);
	}
	
	public BigDecimal asin(BigDecimal op) {
		return BigMath.arcsin(op, Config.getInstance().getMathContext());
	}
	
	public BigDecimal acos(BigDecimal op) {
		return BigMath.arccos(op, Config.getInstance().getMathContext());
	}
	
	public BigDecimal atan(BigDecimal op) {
		return BigMath.arctan(op, Config.getInstance().getMathContext());
	}
	
	public BigDecimal atan2(BigDecimal op1, BigDecimal op2) {
		return BigMath.arctan2(op1, op2, Config.getInstance().getMathContext());
	}
	
	public BigDecimal log(BigDecimal op) {
		return BigMath.ln(op, Config.getInstance().getMathContext());
	}
	
	public BigDecimal log(BigDecimal op1, BigDecimal op2) {
		// Change of base as ln(op1) / ln(op2), so op2 is the base and log(8, 2) gives 3 up to
		// rounding.
		return log(op1).divide(log(op2), Config.getInstance().getMathContext());
	}
	
	public BigDecimal min(BigDecimal op1, BigDecimal op2) {
		return op1.min(op2);
	}
	
	public BigDecimal max(BigDecimal op1, BigDecimal op2) {
		return op1.max(op2);
	}
	
	public BigDecimal abs(BigDecimal op) {
		return op.abs();
	}
	
	public BigDecimal neg(BigDecimal op) {
		return op.negate();
	}
	
	/**
	 * Ceiling, floor and round all set scale 0; under HALF_UP 2.5 rounds to 3 and -2.5 to -3,
	 * while -2.7 floors to -3.
	 */
	public BigDecimal ceiling(BigDecimal op) {
		return op.setScale(0, RoundingMode.CEILING);
	}
	
	public BigDecimal floor(BigDecimal op) {
		return op.setScale(0, RoundingMode.FLOOR);
	}
	
	/**
	 * Truncates toward zero through BigInteger, so -2.7 gives -2 where floor gives -3.
	 */
	public BigDecimal integer(BigDecimal op) {
		return new BigDecimal(op.toBigInteger());
	}
	
	public BigDecimal round(BigDecimal op) {
		return op.setScale(0, RoundingMode.HALF_UP);
	}
	
	public BigDecimal signum(BigDecimal op) {
		return new BigDecimal(op.signum());
	}
	
	public BigDecimal random() {
		// Unlike createNumber(double), the random double is converted exactly, without rounding to
		// the configured MathContext.
		return new BigDecimal(Math.random());
	}
	
	public BigDecimal pi() {
		return BigMath.PI;
	}
	
	public int compare(BigDecimal op1, BigDecimal op2) {
		return op1.compareTo(op2);
	}
	
	public String toString(Number op) {
		return op.toString();
	}
	
	/**
	 * The radix is ignored; the Number is cast to BigDecimal, so any other Number type throws
	 * ClassCastException.
	 */
	public BigDecimal toRadix(Number op, int radix) {
		return (BigDecimal)op;
	}
	
	public BigDecimal factorial(BigDecimal op) {
		// intValue truncates the operand before BigMath computes the factorial.
		return BigMath.factorial(op.intValue(), Config.getInstance().getMathContext());
	}
	
	public BigDecimal toBigDecimal(BigDecimal op) {
		return op;
	}
	
	public BigDecimal fixPrecision(BigDecimal op) {
		return op;
	}
}
