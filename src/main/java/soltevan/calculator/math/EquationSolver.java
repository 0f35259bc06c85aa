package soltevan.calculator.math;

import java.util.LinkedList;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import soltevan.calculator.MainPanel;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

/**
 * Equation solver used to solve functions for the 0 value.
 * @param <T> The number type.
 */
public class EquationSolver<T extends Number>
{
	/** Singleton instance. */
	private static EquationSolver<? extends Number> instance;
	
	
	
	/**
	 * Returns the singleton instance of this class.
	 * @return The instance.
	 */
	public static EquationSolver<? extends Number> getInstance()
	{
		return instance;
	}

	/**
	 * Sets the singleton instance of this class.
	 * @param value The instance.
	 */
	public static void setInstance(EquationSolver<? extends Number> value)
	{
		instance = value;
	}
	
	
	
	/**
	 * Solves the provided equation starting with the range start value and incrementing by the step value.
	 * @param exp The equation to solve.
	 * @param var The variable.
	 * @param resultField The result field, if a text field was provided to show the results in.
	 * @param resultArea The result area, if a text area was provided to show the results in.
	 * @return The solutions.
	 * @throws NAResultException when find a failure during the process.
	 */
	public LinkedList<Number> solve(MathExpression exp, String var, JTextField resultField, JTextArea resultArea)
		throws NAResultException
	{
		LinkedList<Number> results = new LinkedList<Number>();
		// The cast is unchecked. T here must be the evaluator's number type.
		MathLib<T> math = (MathLib<T>) Evaluator.getInstance().getMath();
		
		// Initialize start and end values and step size.
		T end = math.createNumber(Config.getInstance().getSolveEquationRangeTo());
		T start = math.createNumber(Config.getInstance().getSolveEquationRangeFrom());
		T value = start;
		T step = math.createNumber(Config.getInstance().getSolveEquationStepSize());
		
		// Number of steps from the start value to the next value to calculate.
		T stepCount = math.one();
		
		// Zero and two (used in solver).
		T zero = math.zero();
		T two = math.createNumber("2");
		
		// Cycle through the values from start to end using the defined step size.
		T ans = null;
		while (true)
		{
			// If the start value is a no answer result, increment it a step level and try calculating it again.
			try
			{
				ans = f(exp, var, value);
				
				// If the first value is a zero answer (solved), add it as a result; the loop below goes on from it.
				if (math.compare(ans, zero) == 0)
				{
					addSolution(results, var, value, resultField, resultArea, exp);
				}
			}
			catch (Exception e)
			{
				// Grid points are computed as start + step * count rather than by repeated
				// addition, so rounding does not build up. For example, start -10, step 0.1 and
				// count 3 give -9.7.
				value = math.add(start, math.multiply(step, stepCount));
				stepCount = math.add(stepCount, math.one());
				// When no grid point in range evaluates, an empty list is returned and the
				// progress bar is never started.
				if (math.compare(value, end) > 0) return results;
				continue;
			}
			
			// Init number of steps count for progress bar before starting looking for solutions.
			MainPanel.getInstance().initProgressBar(true, "Solving equation...",
			                                        math.divide(math.subtract(end, start), step).intValue());
			// The finally below resets the progress bar even when a CancelException escapes.
			try
			{
				// Solve equation by evaluating the equation for values beginning with the start number and
				// increasing by the step value until the end value is reached.
				// When the equation changes sign between two steps, the equation is solved for the value between the
				// two steps using the bi-sections algorithm.
				T next;
				T prevAns = ans;
				while (math.compare(value, end) < 0)
				{
					// Calculate next number.
					MainPanel.getInstance().progress();
					next = math.add(start, math.multiply(step, stepCount));
					stepCount = math.add(stepCount, math.one());
					
					try
					{
						// When f throws, ans keeps the last result that evaluated, so the next
						// sign test compares against that value.
						prevAns = ans;
						ans = f(exp, var, next);
						
						// Only an exact zero counts as a grid-point root. The bisection test below
						// is skipped when the previous result was zero, so a root that was just
						// added is not bracketed again.
						if (math.compare(ans, zero) == 0)
						{
							// Next value is the solution, add it to the results list.
							addSolution(results, var, next, resultField, resultArea, exp);
						}
						else if (math.compare(prevAns, zero) != 0
								&& (math.compare(prevAns, zero) < 0) != (math.compare(ans, zero) < 0))
						{
							// Sign changed, solve using the bi-sections algorithm for solving.
							T solFrom = value;
							T solTo = next;
							
							T y;
							T mid;
							int signProduct;
							// When the interval can no longer shrink, mid is kept only if |f(mid)|
							// is below the larger bracketing result. Across a pole such as 1/x,
							// the values grow instead, so that sign change is dropped.
							while (math.compare(solTo, solFrom) != 0)
							{
								// Calculate the middle of the interval and its result.
								mid = math.divide(math.add(solTo, solFrom), two);
								y = f(exp, var, mid);
								
								// Compare the sign of the result at the interval start with the one at the middle.
								signProduct = math.compare(
										math.multiply(f(exp, var, solFrom), y), zero);
								// f(solFrom) is evaluated again on every halving, and only the
								// sign of its product with f(mid) is used.
								if (signProduct > 0)
								{
									// Same sign, the solution is in the upper half.
									if (math.compare(solFrom, mid) == 0)
									{
										// we're done. 
										if (math.compare(math.abs(y), math.max(math.abs(prevAns), math.abs(ans))) < 0) // not a pole
											addSolution(results, var, mid, resultField, resultArea, exp);
										break;
									}
									
									solFrom = mid;
								}
								else if (signProduct < 0)
								{
									// Different sign, the solution is in the lower half.
									if (math.compare(solTo, mid) == 0)
									{
										// we're done.
										if (math.compare(math.abs(y), math.max(math.abs(prevAns), math.abs(ans))) < 0) // not a pole
											addSolution(results, var, mid, resultField, resultArea, exp);
										break;
									}
									
									solTo = mid;
								}
								else
								{
									// The middle is the answer, add it to the results.
									addSolution(results, var, mid, resultField, resultArea, exp);
									break;
								}
							}
						}
					}
					catch (Exception e)
					{
						// ignore and continue.
						if (e instanceof CancelException)
						{
							// A cancellation ends the whole solve. Any other failure only skips
							// this grid point.
							throw (CancelException) e;
						}
					}
					finally
					{
						// value advances even when evaluation fails, so the next bracket starts on
						// the grid.
						value = next;
					}
				}
			}
			finally
			{
				MainPanel.getInstance().initProgressBar(false, null, 0);
			}
			
			// Remove a leading "..." line from the results.
			String resultText = exp.getResultStr();
			// "...\n" is four characters, which matches substring(4) and remove(0, 4).
			if (resultText.startsWith("...\n"))
			{
				exp.setResultText(resultText.substring(4));
			}
			
			if (resultArea != null && resultArea.getText().startsWith("...\n"))
			{
				try
				{
					resultArea.getDocument().remove(0, 4);
				}
				catch (BadLocationException e)
				{
					e.printStackTrace();
				}
			}
			
			return results;
		}
	}
	
	/**
	 * Adds the provided value to the equation result.
	 * @param results the results list.
	 * @param var The variable.
	 * @param value The value to add.
	 * @param resultField The result field, if provided.
	 * @param resultArea The result area, if provided.
	 * @param exp The equation.
	 */
	private void addSolution(LinkedList<Number> results, String var, T value, JTextField resultField,
	                         JTextArea resultArea, MathExpression exp)
	{
		// Only add solutions if they weren't added yet.
		if (results.contains(value))
		{
			return;
		}
		
		// contains uses equals, so only exactly equal values are skipped. A grid hit and a
		// bisection result that differ in the last digit are both added.
		results.add(value);
		String resultStr = var + " = " + Util.roundCalResult(value);
		
		// If a result field was provided, show the result in it.
		if (resultField != null)
		{
			try
			{
				// Unlike the result area, the field gets a line break even before its first
				// result.
				resultField.getDocument().insertString(resultField.getText().length(), "\n", null);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				resultField.getDocument().insertString(resultField.getText().length(), resultStr, null);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		
		// If a result area was provided, show the result in it.
		if (resultArea != null)
		{
			if (!resultArea.getText().isEmpty())
			{
				try
				{
					resultArea.getDocument().insertString(resultArea.getText().length(), "\n", null);
				}
				catch (BadLocationException e)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				resultArea.getDocument().insertString(resultArea.getText().length(), resultStr, null);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		
		// Append the result to the equation.
		String resultText = exp.getResultStr();
		if (!resultText.trim().equals(""))
		{
			resultStr = "\n" + resultStr;
		}
		exp.setResultText(resultText + resultStr);
	}
	
	/**
	 * Calculates the equation result by replacing the variable with the provided value and solving the equation.
	 * @param exp The equation to solve.
	 * @param var The variable.
	 * @param value The variable's value.
	 * @return The solution.
	 * @throws NAResultException when failed to solve.
	 */
	private T f(MathExpression exp, String var, T value)
		throws NAResultException
	{
		Evaluator<T> evaluator = (Evaluator<T>) Evaluator.getInstance();
		Map<String, T> varTable = evaluator.getVarTable();
		try
		{
			// Set variable's new value and solve.
			varTable.put(var, value);
			// storeResult is false so that trial values do not overwrite "~". The finally removes
			// var even when evaluation throws.
			return evaluator.evaluate(exp, false);
		}
		finally
		{
			// Remove variable's new value.
			varTable.remove(var);
		}
	}
	
}
