package soltevan.calculator.math;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import soltevan.calculator.util.Config;
import soltevan.calculator.util.LibraryDB;
import soltevan.calculator.util.LibraryInfo;

/**
 * Implements the equation evaluator, which is able to calculate the provided equation.
 */
public class Evaluator<T extends Number>
{
	/** The angle unit type constants (Radian). */
	public static final int ANGLE_RADIAN = 1;
	
	/** The angle unit type constants (Degree). */
	public static final int ANGLE_DEGREE = 2;
	
	/** The angle unit type constants (Gradian). */
	public static final int ANGLE_GRADIAN = 3;
	
	
	
	/** Singleton instance. */
	private static Evaluator<? extends Number> instance;
	
	
	
	/**
	 * Sets the singleton instance of this class.
	 * @param value The instance.
	 */
	public static void setInstance(Evaluator<? extends Number> value)
	{
		instance = value;
	}
	
	/**
	 * Returns the singleton instance of this class.
	 * @return The instance.
	 */
	public static Evaluator<? extends Number> getInstance()
	{
		return instance;
	}
	
	
	
	/** The variables table. */
	private final Map<String, T> varTable = new HashMap<String, T>();
	
	/** The functions table. */
	private final Map<String, ArrayList<FuncInfo>> funcTable = new HashMap<String, ArrayList<FuncInfo>>();
	
	/** The math library used to calculate operations and functions. */
	private final MathLib<T> math;
	
	
	
	/**
	 * Returns the variables table.
	 * @return The variables table, where keys are variable references and values are variables values.
	 */
	public Map<String, T> getVarTable()
	{
		// This is the live map. EquationSolver writes trial values into it directly.
		return this.varTable;
	}
	
	/**
	 * Returns the functions table.
	 * @return The functions table, where keys are function names and values as lists of functions with matching names.
	 */
	public Map<String, ArrayList<FuncInfo>> getFuncTable()
	{
		return this.funcTable;
	}
	
	/**
	 * Constructor.
	 * @param math The math library to use.
	 */
	public Evaluator(MathLib<T> math)
	{
		this.math = math;
	}
	
	/**
	 * Returns the math library used by this evaluator.
	 * @return The value.
	 */
	public MathLib<T> getMath()
	{
		return this.math;
	}
	
	/**
	 * Solves the given equation. If the equation is a variable definition, the result is stored in the variable
	 * table under the variable's name.
	 * @param exp The equation to solve.
	 * @param storeResult If set to <code>true</code>, then the result is stored in a temp variable, which can be
	 * referenced by the ~ variable name.
	 * @return The result.
	 * @throws NAResultException when failed to solve the equation.
	 */
	public T evaluate(MathExpression exp, boolean storeResult)
		throws NAResultException
	{
		// fixPrecision is applied only to the top-level result, not to intermediate values.
		T ans = this.math.fixPrecision(evaluate(exp.getExpression(), null));
		if (ans != null)
		{
			if (storeResult)
			{
				this.varTable.put("~", ans);
			}
			
			if (exp.isVariable())
			{
				this.varTable.put(exp.getName(), ans);
			}
		}
		
		return ans;
	}
	
	/**
	 * Solves the given expression. The method accepts different types of expressions, mainly constant value
	 * expression, variable expression, and basic mathematical operation expressions on the previous types (basic four
	 * operations, additional operators and functions), so it acts as the core solver.
	 * @param exp The expression to solve.
	 * @param deps The dependencies map, which contains the variable metaphors and their new values, in case of
	 * evaluating a function, or <code>null</code>.
	 * @return The result, or <code>null</code> if the operator is not supported.
	 * @throws NAResultException when failed to solve the equation.
	 */
	private T evaluate(MathNode exp, Map<String, T> deps)
		throws NAResultException
	{
		if (exp == null)
		{
			throw new NAResultException();
		}
		
		T ans = null;
		
		// Check sub-expressions.
		if (exp.getChildren().size() == 0)
		{
			// Only value expressions have no children.
			if (exp.getValue() != null)
			{
				// The cast is unchecked; the stored leaf value is returned as it is.
				ans = (T) exp.getValue();
			}
			else
			{
				// Variable expressions: check if the variable value is among the dependencies.
				if (deps != null)
				{
					// Lookup order is function parameters, then global variables, then
					// zero-parameter library functions. A parameter therefore hides a global of
					// the same name.
					ans = deps.get(exp.getEquationStr());
				}
				
				// Check that the variable has an assigned value in the variables table.
				if (ans == null && this.varTable != null)
				{
					ans = this.varTable.get(exp.getEquationStr());
				}
				
				// Check that the variable isn't in fact a function (with 0 parameters of course).
				if (ans == null)
				{
					LibraryInfo function = LibraryDB.getInstance().getFunction(exp.getEquationStr());
					if (function != null)
					{
						// The library text after the first '=' is evaluated as an expression, so
						// "name=expr" yields the value of "expr".
						ans = evaluate(
								new MathExpression(
										function.getFunctions().substring(function.getFunctions().indexOf('=') + 1)),
								false);
					}
				}
				
				// If we failed to get an answer, throw exception.
				if (ans == null)
				{
					throw new NAResultException("Missing value for '" + exp.getEquationStr() + "' variable!"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		else
		{
			// Check the first parameter expression.
			T val = evaluate(exp.getChildren().get(0), deps);
			if (exp.getChildren().size() == 1)
			{
				// This is a function expression (has one operand/parameter) OR expression with leftOp.
				
				if (exp.getFunctions() != null)
				{
					// Function expression: Get the function to use (does the parameter count match).
					MathExpression func = null;
					boolean found = false;
					// Candidates are tried in list order, and the first one whose condition is
					// nonzero wins. intValue truncates, so a condition result of 0.5 counts as
					// false.
					for (FuncInfo fi : exp.getFunctions())
					{
						func = fi.getFunction();
						
						// Create dependencies map between function parameter names and provided parameters values.
						Map<String, T> condDeps = new HashMap<String, T>();
						// Parameter 0 takes the already computed val. Parameter i takes the i-th
						// child of the first child.
						condDeps.put(func.getParamList().get(0), val);
						
						// The first parameter already has its value, evaluate the remaining ones.
						for (int i = 1; i < func.getParamList().size(); i++)
						{
							condDeps.put(func.getParamList().get(i),
							             evaluate(exp.getChildren().get(0).getChildren().get(i), deps));
						}
						
						// Check the function's condition expression, if exists, to check if the function is supporting
						// the specified parameters' values.
						if (func.getCondition() == null)
						{
							found = true;
						}
						else
						{
							// There is a condition, so check it to clarify if the function supports the provided
							// parameters.
							if (evaluate(func.getCondition(), condDeps).intValue() != 0)
							{
								found = true;
							}
						}
						
						if (found)
						{
							if (func.getExpression() == null)
							{
								// X not defined.
								throw new NAResultException();
							}
							
							// Evaluate the function expression.
							// If there is a cached result, use it.
							val = fi.getCache(condDeps);
							if (val == null)
							{
								// We must get and cache the result if it isn't cached already.
								val = evaluate(func.getExpression(), condDeps);
								
								// Cache the result.
								fi.addCache(condDeps, val);
							}
							
							break;
						}
					}
					
					if (!found)
					{
						// No function defined for the specified number of parameters or function not supported for
						// parameters values.
						throw new NAResultException();
					}
				}
				else if (exp.getOperators().get(0) != null)
				{
					T num1 = null;
					
					// An expression with leftOp, so calculate the function based on it.
					switch (exp.getOperators().get(0))
					{
						case 30:
							// asin of the possible exponent.
							num1 = getDisplayAngle(this.math.asin(val));
							break;
						case 31:
							// acos of the possible exponent.
							num1 = getDisplayAngle(this.math.acos(val));
							break;
						case 32:
							// Arc tangent of the two provided parameters.
							num1 = getDisplayAngle(this.math.atan2(
									evaluate(exp.getChildren().get(0).getChildren().get(0), deps),
									evaluate(exp.getChildren().get(0).getChildren().get(1), deps)));
							break;
						case 33:
							// arc tangent of the possible exponent.
							num1 = getDisplayAngle(this.math.atan(val));
							break;
						case 34:
							// e raised to the possible exponent.
							num1 = this.math.exp(val);
							break;
						case 35:
							// Base 10 logarithm of the possible exponent.
							num1 = this.math.log(val, this.math.ten());
							break;
						case 36:
							// Natural logarithm of the possible exponent.
							num1 = this.math.log(val);
							break;
						case 37:
							// Absolute value of the possible exponent.
							num1 = this.math.abs(val);
							break;
						case 38:
						{
							// Root where the root is provided as the first parameter and the operand as the second
							// parameter.
							T exN = evaluate(exp.getChildren().get(0).getChildren().get(0), deps);
							T val1 = evaluate(exp.getChildren().get(0).getChildren().get(1), deps);
							// The first argument is the index and the second is the radicand, so
							// root(3, 8) = 2.
							num1 = this.math.root(val1, exN);
							break;
						}
						case 39:
							// Square root of the possible exponent.
							num1 = this.math.root(val, this.math.createNumber("2")); //$NON-NLS-1$
							break;
						case 40:
							// round up possible exponent value to next higher integer.
							num1 = this.math.ceiling(val);
							break;
						case 41:
							// round down possible exponent value to nearest lower integer.
							num1 = this.math.floor(val);
							break;
						case 42:
						{
							// The max value of the provided values.
							T val1 = evaluate(exp.getChildren().get(0).getChildren().get(0), deps);
							T val2 = evaluate(exp.getChildren().get(0).getChildren().get(1), deps);
							
							num1 = this.math.max(val1, val2);
							break;
						}
						case 43:
						{
							// The min value of the provided values.
							T val1 = evaluate(exp.getChildren().get(0).getChildren().get(0), deps);
							T val2 = evaluate(exp.getChildren().get(0).getChildren().get(1), deps);
							
							num1 = this.math.min(val1, val2);
							break;
						}
						case 44:
							// Integer part of the possible exponent.
							num1 = this.math.integer(val);
							break;
						case 45:
							// round of the possible exponent.
							num1 = this.math.round(val);
							break;
						case 46:
							// signum of the possible exponent.
							num1 = this.math.signum(val);
							break;
						case 47:
							num1 = this.math.sinh(val);
							break;
						case 48:
							num1 = this.math.cosh(val);
							break;
						case 49:
							num1 = this.math.tanh(val);
							break;
						case 50:
							// fraction of the possible exponent.
							// return the fraction in value = |A| - integer( |A| )
							val = this.math.abs(val);
							// The absolute value is taken first, so frac(-2.75) = 0.75, the same
							// as frac(2.75).
							num1 = this.math.subtract(val, this.math.integer(val));
							break;
						case 51:
							// Generate and return a random number.
							num1 = this.math.random();
							break;
						case 52:
							// Sine of the possible exponent.
							num1 = this.math.sin(getRadianAngle(val));
							break;
						case 53:
							// cosine of the possible exponent.
							num1 = this.math.cos(getRadianAngle(val));
							break;
						case 54:
							// tangent of the possible exponent.
							num1 = this.math.tan(getRadianAngle(val));
							break;
						case 127:
							// Do nothing.
							num1 = val;
							break;
						// Unknown codes leave num1 null, so this node evaluates to null.
						default:
							break;
					}
					
					val = num1;
				}
			}
			else
			{
				// Check all sub-expressions.
				for (int i = 1; i < exp.getChildren().size(); i++)
				{
					// Children are combined strictly left to right with operator i-1. For example,
					// children 8, 2, 3 with two subtractions give (8-2)-3 = 3. Comparisons and
					// logic use double values.
					double value = val.doubleValue();
					T val1 = evaluate(exp.getChildren().get(i), deps);
					boolean isTrue = false;
					
					switch (exp.getOperators().get(i - 1))
					{
						case 10:
							// Addition.
							val = this.math.add(val, val1);
							break;
						case 11:
							// Subtraction.
							val = this.math.subtract(val, val1);
							break;
						case 12:
							// Multiplication.
							val = this.math.multiply(val, val1);
							break;
						case 13:
							// Division.
							val = this.math.divide(val, val1);
							break;
						case 14:
							// Power.
							boolean rootExpr = false;
							
							// a^(1/n) = root(a, n)
							try
							{
								// Check if the operand is an expression of the kind (1/n) by
								// (2 children, first 1 and second n and parent operator /).
								MathNode tmp = exp.getChildren().get(i);
								// Routing 1/n through root lets an odd n take a real root of a
								// negative base, e.g. (-8)^(1/3) = -2, which pow rejects. The
								// match needs getValue() to equal BigDecimal.ONE by equals, so the
								// value's type and scale both matter. A RuntimeException raised
								// while matching falls back to pow. One raised by root is
								// rethrown, because rootExpr is already true.
								if (tmp.getChildren().size() == 2
										&& tmp.getOperators().get(0) == 13
										&& tmp.getChildren().get(0).getValue().equals(BigDecimal.ONE))
								{
									rootExpr = true;
									val = this.math.root(val, (T) tmp.getChildren().get(1).getValue());
								}
							}
							catch (RuntimeException e)
							{
								if (rootExpr)
								{
									// Throw exception.
									throw e;
								}
							}
							
							// Regular a^b.
							if (!rootExpr)
							{
								val = this.math.pow(val, val1);
							}
							
							break;
						case 15:
							// Greater than or equal.
							isTrue = value >= val1.doubleValue();
							val = isTrue ? this.math.one() : this.math.zero();
							break;
						case 16:
							// Greater than.
							isTrue = value > val1.doubleValue();
							val = isTrue ? this.math.one() : this.math.zero();
							break;
						case 17:
							// Less than or equal.
							isTrue = value <= val1.doubleValue();
							val = isTrue ? this.math.one() : this.math.zero();
							break;
						case 18:
							// Not equal.
							isTrue = value != val1.doubleValue();
							val = isTrue ? this.math.one() : this.math.zero();
							break;
						case 19:
							// Less than.
							isTrue = value < val1.doubleValue();
							val = isTrue ? this.math.one() : this.math.zero();
							break;
						case 20:
							// Equal.
							isTrue = value == val1.doubleValue();
							val = isTrue ? this.math.one() : this.math.zero();
							break;
						case 21:
							// Logical and.
							isTrue = value >= 1 && val1.doubleValue() >= 1;
							val = isTrue ? this.math.one() : this.math.zero();
							break;
						case 22:
							// Logical or.
							isTrue = value >= 1 || val1.doubleValue() >= 1;
							val = isTrue ? this.math.one() : this.math.zero();
							break;
						default:
							break;
					}
				}
			}
			ans = val;
		}
		
		// Check for factorial, root, percentage, and/or the minus sign.
		if (exp.isFactorial())
		{
			ans = this.math.factorial(ans);
		}
		if (exp.isRoot())
		{
			ans = this.math.sqrt(ans);
		}
		if (exp.isPercentage())
		{
			ans = this.math.divide(ans, this.math.createNumber("100")); //$NON-NLS-1$
		}
		if (exp.isNegate())
		{
			ans = this.math.neg(ans);
		}
		
		return ans;
	}
	
	/**
	 * Converts the provided angle in the selected angle unit to the corresponding angle in radians.
	 * @param angle The angle in the current angle unit.
	 * @return The angle in radians.
	 */
	private T getRadianAngle(T angle)
	{
		// Degrees: 90 * pi / 180 = pi/2. Gradians: 100 * pi / 200 = pi/2. An unknown unit passes
		// the angle through unchanged.
		switch (Config.getInstance().getAngleUnit())
		{
			case ANGLE_RADIAN:
				return angle;
			case ANGLE_DEGREE:
				return this.math.divide(
						this.math.multiply(angle, this.math.pi()),
						this.math.createNumber("180")); //$NON-NLS-1$
			case ANGLE_GRADIAN:
				return this.math.divide(
						this.math.multiply(angle, this.math.pi()),
						this.math.createNumber("200")); //$NON-NLS-1$
		}
		
		return angle;
	}
	
	/**
	 * Converts the provided angle in radians to an angle in the current selected unit.
	 * @param radianAngle The angle in radians.
	 * @return The angle in the current selected unit.
	 */
	private T getDisplayAngle(T radianAngle)
	{
		// This is the inverse of getRadianAngle: pi/2 radians gives 90 degrees or 100 gradians.
		switch (Config.getInstance().getAngleUnit())
		{
			case ANGLE_RADIAN:
				return radianAngle;
			case ANGLE_DEGREE:
				return this.math.divide(
						this.math.multiply(radianAngle, this.math.createNumber("180")), //$NON-NLS-1$
						this.math.pi());
			case ANGLE_GRADIAN:
				return this.math.divide(
						this.math.multiply(radianAngle, this.math.createNumber("200")), //$NON-NLS-1$
						this.math.pi());
		}
		
		return radianAngle;
	}
}
