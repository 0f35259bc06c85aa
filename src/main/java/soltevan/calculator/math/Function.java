package soltevan.calculator.math;

import soltevan.calculator.gui.EquationPanel;

/**
 * What a line of the calculator holds: its parsed text and its result.
 */
public class Function
{
	/** The line. */
	private final EquationPanel eqPanel;
	
	/** The parsed text of the line's field, or <code>null</code> when it could not be parsed. */
	private MathExpression equation = null;
	
	/** The text the main result area shows for the line. */
	private String resultStr = "";
	
	/**
	 * Constructor.
	 * @param eqPanel The line.
	 */
	public Function(EquationPanel eqPanel)
	{
		this.eqPanel = eqPanel;
	}
	
	/**
	 * @param n The number of the line's field (1 is the first).
	 * @return The parsed text of the field, or <code>null</code>.
	 */
	public MathExpression getEquation(int n)
	{
		// A line has only field 1; any other n gives null.
		return n == 1 ? this.equation : null;
	}
	
	void setEquation(MathExpression equation)
	{
		// Set by FunctionManager.calculate, to null when the text could not be parsed.
		this.equation = equation;
	}
	
	/**
	 * @return The text the main result area shows for the line.
	 */
	public String getResultStr()
	{
		return this.resultStr;
	}
	
	void setResultStr(String resultStr)
	{
		this.resultStr = resultStr;
	}
}
