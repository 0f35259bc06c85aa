package soltevan.calculator.math;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the parse tree of an expression: a number, a name, a function call or operands joined by operators.
 */
public class MathNode
{
	/** The text this node was parsed from. */
	private final String equationStr;
	
	/** The operands. */
	private final List<MathNode> children = new ArrayList<MathNode>(2);
	
	/** The operator after each operand (or the function code of a one operand node). */
	private final List<Byte> operators = new ArrayList<Byte>(2);
	
	/** The value of a number node. */
	private final Number value;
	
	/** The user functions that a function call node calls. */
	private ArrayList<FuncInfo> functions = null;
	
	/**
	 * Flags can be set after construction through the setters below, so the constructor values are
	 * only a start.
	 */
	private boolean negate;
	
	private boolean root;
	
	private boolean percentage;
	
	private boolean factorial;
	
	/**
	 * Constructor.
	 * @param equationStr The text of the node.
	 */
	public MathNode(String equationStr)
	{
		// A node with no flags and no value, such as one whose result comes from its children.
		this(equationStr, false, false, false, false, null);
	}
	
	/**
	 * Constructor.
	 * @param equationStr The text of the node.
	 * @param negate Whether the result is negated.
	 * @param root Whether the square root of the result is taken.
	 * @param percentage Whether the result is a percentage.
	 * @param factorial Whether the factorial of the result is taken.
	 */
	public MathNode(String equationStr, boolean negate, boolean root, boolean percentage, boolean factorial)
	{
		this(equationStr, negate, root, percentage, factorial, null);
	}
	
	/**
	 * Constructor.
	 * @param equationStr The text of the node.
	 * @param negate Whether the result is negated.
	 * @param root Whether the square root of the result is taken.
	 * @param percentage Whether the result is a percentage.
	 * @param factorial Whether the factorial of the result is taken.
	 * @param value The value of a number node.
	 */
	public MathNode(String equationStr, boolean negate, boolean root, boolean percentage, boolean factorial,
	                Number value)
	{
		this.equationStr = equationStr;
		this.negate = negate;
		this.root = root;
		this.percentage = percentage;
		this.factorial = factorial;
		this.value = value;
	}
	
	/**
	 * Adds an operand.
	 * @param child The operand.
	 * @param operator The operator after it, or <code>null</code>.
	 */
	public void addChild(MathNode child, Byte operator)
	{
		// Both lists grow together, so the operator at index i belongs to the operand at index i.
		this.children.add(child);
		this.operators.add(operator);
	}
	
	/**
	 * Returns the operands. A cancelled computation stops here.
	 * @return The operands.
	 */
	public List<MathNode> getChildren()
	{
		// Only this accessor checks for cancellation; getOperators and the other getters do not.
		ComputeThread.checkCancelled();
		return this.children;
	}
	
	/**
	 * Returns the list itself, so changes made by the caller change this node.
	 */
	public List<Byte> getOperators()
	{
		return this.operators;
	}
	
	public Number getValue()
	{
		return this.value;
	}
	
	public String getEquationStr()
	{
		return this.equationStr;
	}
	
	/**
	 * Null until setFunctions is called.
	 */
	public ArrayList<FuncInfo> getFunctions()
	{
		return this.functions;
	}
	
	public void setFunctions(ArrayList<FuncInfo> functions)
	{
		this.functions = functions;
	}
	
	public boolean isNegate()
	{
		return this.negate;
	}
	
	public void setNegate(boolean negate)
	{
		this.negate = negate;
	}
	
	public boolean isRoot()
	{
		return this.root;
	}
	
	public void setRoot(boolean root)
	{
		this.root = root;
	}
	
	public boolean isPercentage()
	{
		return this.percentage;
	}
	
	public void setPercentage(boolean percentage)
	{
		this.percentage = percentage;
	}
	
	public boolean isFactorial()
	{
		return this.factorial;
	}
	
	public void setFactorial(boolean factorial)
	{
		this.factorial = factorial;
	}
}
