package soltevan.calculator.math;

import java.util.HashMap;
import java.util.Map;

/**
 * A user function in the evaluator's function table, with the results it already gave.
 */
public class FuncInfo
{
	/** The definition, e.g. f(x)=x^2;x>0. */
	private final MathExpression function;
	
	/** The number of parameters. */
	private final int numOfParameters;
	
	/** Results by parameter values. */
	private final Map<Map<String, ? extends Number>, Number> cache = new HashMap<Map<String, ? extends Number>, Number>();
	
	/**
	 * Constructor.
	 * @param function The definition.
	 * @param numOfParameters The number of parameters.
	 */
	public FuncInfo(MathExpression function, int numOfParameters)
	{
		this.function = function;
		this.numOfParameters = numOfParameters;
	}
	
	public MathExpression getFunction()
	{
		return this.function;
	}
	
	public int getNumOfParameters()
	{
		return this.numOfParameters;
	}
	
	/**
	 * @param params The parameter values by name.
	 * @return The result for these values, or <code>null</code> if not calculated yet.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Number> T getCache(Map<String, T> params)
	{
		// Keys compare by equals, so equal parameter maps share a result. BigDecimal equals counts
		// the scale: 2.0 and 2.00 are different keys. The cast is unchecked, so the caller must
		// ask with the type it stored.
		return (T) this.cache.get(params);
	}
	
	/**
	 * Keeps a result.
	 * @param params The parameter values by name.
	 * @param value The result.
	 */
	public <T extends Number> void addCache(Map<String, T> params, T value)
	{
		// The map is kept as the key itself; changing it afterwards makes the result unreachable.
		// Results are never removed here.
		this.cache.put(params, value);
	}
}
