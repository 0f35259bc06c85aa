package soltevan.calculator.math;

import java.math.BigDecimal;

/**
 * The number operations that the evaluator and the equation solver use, for one number type.
 * @param <T> The number type.
 */
public interface MathLib<T extends Number>
{
	/**
	 * @return The number 0.
	 */
	T zero();
	
	/**
	 * @return The number 1.
	 */
	T one();
	
	/**
	 * @return The number 10.
	 */
	T ten();
	
	/**
	 * Creates a number.
	 * @param number The value.
	 * @return The number.
	 */
	T createNumber(double number);
	
	/**
	 * Creates a number.
	 * @param number The value as text.
	 * @return The number.
	 */
	T createNumber(String number);
	
	/**
	 * Creates a number.
	 * @param number The value.
	 * @return The number.
	 */
	T createNumber(BigDecimal number);
	
	/**
	 * @param number1 The first operand.
	 * @param number2 The second operand.
	 * @return number1 + number2.
	 */
	T add(T number1, T number2);
	
	/**
	 * @param number1 The first operand.
	 * @param number2 The second operand.
	 * @return number1 - number2.
	 */
	T subtract(T number1, T number2);
	
	/**
	 * @param number1 The first operand.
	 * @param number2 The second operand.
	 * @return number1 * number2.
	 */
	T multiply(T number1, T number2);
	
	/**
	 * @param number1 The first operand.
	 * @param number2 The second operand.
	 * @return number1 / number2.
	 */
	T divide(T number1, T number2);
	
	/**
	 * @param base The base.
	 * @param exponent The exponent.
	 * @return base ^ exponent.
	 */
	T pow(T base, T exponent);
	
	/**
	 * @param exponent The exponent, or <code>null</code> for the number e itself.
	 * @return e ^ exponent.
	 */
	T exp(T exponent);
	
	/**
	 * @param base The operand.
	 * @return The square root.
	 */
	T sqrt(T base);
	
	/**
	 * @param base The operand.
	 * @param exponent The degree of the root.
	 * @return The exponent-th root of base.
	 */
	T root(T base, T exponent);
	
	/**
	 * @param angle The angle in radians.
	 * @return The sine.
	 */
	T sin(T angle);
	
	/**
	 * @param angle The angle in radians.
	 * @return The cosine.
	 */
	T cos(T angle);
	
	/**
	 * @param angle The angle in radians.
	 * @return The tangent.
	 */
	T tan(T angle);
	
	/**
	 * @param angle The operand.
	 * @return The hyperbolic sine.
	 */
	T sinh(T angle);
	
	/**
	 * @param angle The operand.
	 * @return The hyperbolic cosine.
	 */
	T cosh(T angle);
	
	/**
	 * @param angle The operand.
	 * @return The hyperbolic tangent.
	 */
	T tanh(T angle);
	
	/**
	 * @param sine The sine.
	 * @return The angle in radians.
	 */
	T asin(T sine);
	
	/**
	 * @param cosine The cosine.
	 * @return The angle in radians.
	 */
	T acos(T cosine);
	
	/**
	 * @param tangent The tangent.
	 * @return The angle in radians.
	 */
	T atan(T tangent);
	
	/**
	 * Same as atan(number1 / number2), but in the quadrant of the point (number2, number1): from -pi to pi.
	 * @param number1 The numerator (y).
	 * @param number2 The denominator (x).
	 * @return The angle in radians.
	 */
	T atan2(T number1, T number2);
	
	/**
	 * @param argument The operand.
	 * @return The natural logarithm.
	 */
	T log(T argument);
	
	/**
	 * @param argument The operand.
	 * @param base The base.
	 * @return The logarithm of argument in base.
	 */
	T log(T argument, T base);
	
	/**
	 * @param number1 The first operand.
	 * @param number2 The second operand.
	 * @return The smaller one.
	 */
	T min(T number1, T number2);
	
	/**
	 * @param number1 The first operand.
	 * @param number2 The second operand.
	 * @return The greater one.
	 */
	T max(T number1, T number2);
	
	/**
	 * @param number The operand.
	 * @return The absolute value.
	 */
	T abs(T number);
	
	/**
	 * @param number The operand.
	 * @return -number.
	 */
	T neg(T number);
	
	/**
	 * @param number The operand.
	 * @return The smallest integer not below number.
	 */
	T ceiling(T number);
	
	/**
	 * @param number The operand.
	 * @return The greatest integer not above number.
	 */
	T floor(T number);
	
	/**
	 * @param number The operand.
	 * @return The integer part.
	 */
	T integer(T number);
	
	/**
	 * @param number The operand.
	 * @return The nearest integer.
	 */
	T round(T number);
	
	/**
	 * @param number The operand.
	 * @return -1, 0 or 1.
	 */
	T signum(T number);
	
	/**
	 * @return A random number from 0 (inclusive) to 1 (exclusive).
	 */
	T random();
	
	/**
	 * @return The number pi.
	 */
	T pi();
	
	/**
	 * @param number1 The first operand.
	 * @param number2 The second operand.
	 * @return A negative number, 0 or a positive number as number1 is less than, equal to or greater than number2.
	 */
	int compare(T number1, T number2);
	
	/**
	 * @param number The number.
	 * @return The number as text.
	 */
	String toString(Number number);
	
	/**
	 * @param number The number.
	 * @param radix The base to show the number in.
	 * @return The number in that base.
	 */
	T toRadix(Number number, int radix);
	
	/**
	 * @param number The operand (its integer part is used).
	 * @return number!
	 */
	T factorial(T number);
	
	/**
	 * @param number The number.
	 * @return The number as a BigDecimal.
	 */
	BigDecimal toBigDecimal(T number);
	
	/**
	 * @param number The number.
	 * @return The number rounded to the precision in use.
	 */
	T fixPrecision(T number);
}
