package soltevan.calculator.math;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

/**
 * Calculates the lines of the calculator: top to bottom, each one with the variables and functions that the lines
 * above it define.
 */
public class FunctionManager
{
	/** Singleton instance. */
	private static final FunctionManager instance = new FunctionManager();
	
	/** The lines, in display order. */
	private final ArrayList<EquationPanel> eqPanels = new ArrayList<EquationPanel>();
	
	/** The Function of each line. */
	private final Map<EquationPanel, Function> functions = new HashMap<EquationPanel, Function>();
	
	/** The line being edited. */
	private EquationPanel currentEqPanel = null;
	
	/** The main result area, which shows the result of the current line. */
	private JTextArea resultTextArea = null;
	
	/**
	 * Returns the singleton instance of this class.
	 * @return The instance.
	 */
	public static FunctionManager getInstance()
	{
		return instance;
	}
	
	/**
	 * @return The lines, in display order.
	 */
	public ArrayList<EquationPanel> getEqPanels()
	{
		return this.eqPanels;
	}
	
	/**
	 * Adds a line at its place in the main window's list of lines.
	 * @param eqPanel The line.
	 * @param function Its Function.
	 */
	public void add(EquationPanel eqPanel, Function function)
	{
		// The position comes from the main window's list, so these lines keep display order. A
		// line not found there goes last. The index must not exceed the number of lines already
		// here, or add throws.
		int index = MainPanel.getInstance().getEqContainer().getEqPanels().indexOf(eqPanel);
		this.eqPanels.add(index == -1 ? this.eqPanels.size() : index, eqPanel);
		this.functions.put(eqPanel, function);
	}
	
	/**
	 * Removes a line. The current line stays as it is.
	 * @param eqPanel The line.
	 */
	public void remove(EquationPanel eqPanel)
	{
		// currentEqPanel may still name the removed line; getCurrentGraph then returns null.
		this.eqPanels.remove(eqPanel);
		this.functions.remove(eqPanel);
	}
	
	/**
	 * Removes all lines.
	 */
	public void clear()
	{
		this.eqPanels.clear();
		this.functions.clear();
	}
	
	public EquationPanel getCurrentEqPanel()
	{
		return this.currentEqPanel;
	}
	
	public void setCurrentEqPanel(EquationPanel eqPanel)
	{
		this.currentEqPanel = eqPanel;
	}
	
	/**
	 * @return The Function of the current line, or <code>null</code>.
	 */
	public Function getCurrentGraph()
	{
		// null when no line is current or the current line was removed.
		return this.functions.get(this.currentEqPanel);
	}
	
	public void setResultTextArea(JTextArea resultTextArea)
	{
		this.resultTextArea = resultTextArea;
	}
	
	/**
	 * @return The variable names that the expressions may use: all of them.
	 */
	public ArrayList<String> getValidVariables()
	{
		// A new list each call, so the caller may change it.
		return new ArrayList<String>(Arrays.asList(MathExpression.VARIABLES));
	}
	
	/**
	 * Calculates the checked lines top to bottom in a {@link ComputeThread}, after clearing the variables and
	 * functions that the lines define.
	 * @param showProgress Whether the status bar shows the progress.
	 * @param enable Whether the computations are enabled first (the user asked for this one).
	 * @param popErrorMsg Whether an error of the current line is also shown in a dialog.
	 */
	public void calculateAll(final boolean showProgress, boolean enable, final boolean popErrorMsg)
	{
		// Must come before addNewThread, which drops the computation while disabled.
		if (enable)
		{
			ComputeThread.setEnabled(true);
		}
		MainPanel mainPanel = MainPanel.getInstance();
		ComputeThread.addNewThread(new ComputeThread(mainPanel, mainPanel.getRecalculateButton(), mainPanel.getRecalculateText())
		{
			@Override
			protected void compute()
			{
				calculateLines(showProgress, popErrorMsg);
			}
		});
	}
	
	/**
	 * Calculates the checked lines top to bottom.
	 * @param showProgress Whether the status bar shows the progress.
	 * @param popErrorMsg Whether an error of the current line is also shown in a dialog.
	 */
	private void calculateLines(boolean showProgress, boolean popErrorMsg)
	{
		MainPanel mainPanel = MainPanel.getInstance();
		Evaluator<? extends Number> evaluator = Evaluator.getInstance();
		// Cleared first, so each line sees only what the lines above it define.
		evaluator.getVarTable().clear();
		evaluator.getFuncTable().clear();
		// A copy, so lines added or removed during the calculation cannot break the loop.
		ArrayList<EquationPanel> panels = new ArrayList<EquationPanel>(this.eqPanels);
		if (showProgress)
		{
			mainPanel.initProgressBar(true, "Calculating...", panels.size());
		}
		try
		{
			for (EquationPanel eqPanel : panels)
			{
				Function function = this.functions.get(eqPanel);
				// Unchecked lines and lines without a Function are skipped but still advance the
				// progress bar.
				if (function != null && eqPanel.getEqCheckBox().isSelected())
				{
					boolean isCurrent = eqPanel == this.currentEqPanel;
					JTextField inputField = eqPanel.getEqTextField(1);
					// Only the current line writes the main result area and may show a dialog.
					// Storing each result makes it the ~ of the next line.
					calculate(inputField, eqPanel.getEqResultTextField(), isCurrent ? this.resultTextArea : null, true,
					          popErrorMsg && isCurrent, inputField.getText(), function, true);
				}
				if (showProgress)
				{
					mainPanel.progress();
				}
			}
		}
		finally
		{
			// the previous result only links a line to the line above it
			evaluator.getVarTable().remove("~");
			if (showProgress)
			{
				mainPanel.initProgressBar(false, null, 0);
			}
		}
		// Skipped when cancelled, since the CancelException passes up through the finally.
		mainPanel.getKeyboard().updateVarList();
	}
	
	/**
	 * Calculates one expression and shows its result, or its error.
	 * @param inputField The field the expression was typed in: an error turns it red, with the error as tool tip.
	 * @param resultField The field that shows the result, or <code>null</code>.
	 * @param resultArea The area that shows the result, or <code>null</code>.
	 * @param storeResult Whether the result becomes the previous result (~) of the next expression.
	 * @param popErrorMsg Whether an error is also shown in a dialog.
	 * @param eqStr The expression: a calculation, a variable (x=...), a function (f(x)=...;condition) or an
	 * equation.
	 * @param function The Function that keeps the parsed expression and its result, or <code>null</code>.
	 * @param solveEquation Whether an equation with one unknown is solved.
	 */
	public void calculate(JTextField inputField, JTextField resultField, JTextArea resultArea, boolean storeResult,
	                      boolean popErrorMsg, String eqStr, Function function, boolean solveEquation)
	{
		MathExpression exp = null;
		String resultStr;
		boolean error = false;
		CancelException cancel = null;
		try
		{
			// If parsing throws, exp stays null and the Function records the line as unparsed.
			exp = new MathExpression(eqStr);
			resultStr = calculate(exp, resultField, resultArea, storeResult, solveEquation);
		}
		catch (CancelException e)
		{
			// Kept and rethrown once the fields show "Cancelled", so the loop in calculateLines
			// stops.
			cancel = e;
			resultStr = "Cancelled";
		}
		catch (Exception e)
		{
			error = true;
			// An exception without a message shows the Num.ERROR text.
			resultStr = e.getMessage() != null ? e.getMessage() : Num.ERROR.toString();
		}
		
		if (function != null)
		{
			function.setEquation(exp);
			function.setResultStr(resultStr);
		}
		if (resultField != null)
		{
			resultField.setText(resultStr);
		}
		if (resultArea != null)
		{
			resultArea.setText(resultStr);
			resultArea.setCaretPosition(0);
		}
		// A cancel counts as no error: black text, no tool tip.
		inputField.setForeground(error ? Color.RED : Color.BLACK);
		inputField.setToolTipText(error ? resultStr : null);
		if (cancel != null)
		{
			throw cancel;
		}
		if (error && popErrorMsg)
		{
			final String message = resultStr;
			// The dialog is shown later on the event dispatch thread, so this thread does not wait
			// for it and the fields are already updated.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					Util.showMessageDialog(JOptionPane.ERROR_MESSAGE, message);
				}
			});
		}
	}
	
	/**
	 * Calculates a parsed expression.
	 * @return The result text.
	 */
	private String calculate(MathExpression exp, JTextField resultField, JTextArea resultArea, boolean storeResult,
	                         boolean solveEquation)
	{
		// A definition and an empty line both show an empty result.
		if (exp.isFunction() || exp.getExpression() == null)
		{
			// a definition or an empty line
			return "";
		}
		// With solveEquation false an equation is evaluated instead of solved.
		if (exp.isEquation() && solveEquation)
		{
			return solve(exp, resultField, resultArea);
		}
		return format(Evaluator.getInstance().evaluate(exp, storeResult));
	}
	
	/**
	 * Solves an equation for its unknown over the range and step in the settings.
	 * @return The solutions, one a line.
	 */
	private String solve(MathExpression exp, JTextField resultField, JTextArea resultArea)
	{
		ArrayList<String> unknowns = exp.getNewExpressionNames();
		// Exactly one new name can be solved for; none or several is an error.
		if (unknowns.size() != 1)
		{
			throw new NAResultException(unknowns.isEmpty() ? "The equation has no unknown to solve for!"
					: "Only one unknown can be solved for: " + String.join(", ", unknowns));
		}
		// "..." until the solutions come
		if (resultField != null)
		{
			resultField.setText(exp.getResultStr());
		}
		if (resultArea != null)
		{
			resultArea.setText(exp.getResultStr());
		}
		LinkedList<Number> solutions = EquationSolver.getInstance().solve(exp, unknowns.get(0), resultField, resultArea);
		// Checked here, so a cancel during solving ends as "Cancelled" and not as a result or as
		// "No solution found".
		ComputeThread.checkCancelled();
		if (solutions.isEmpty())
		{
			return "No solution found from " + Config.getInstance().getSolveEquationRangeFrom().toPlainString() + " to "
					+ Config.getInstance().getSolveEquationRangeTo().toPlainString() + ".";
		}
		return exp.getResultStr();
	}
	
	/**
	 * @return The result as shown: Error, INF or -INF for no ordinary number, p/q in fraction mode.
	 */
	private String format(Number result)
	{
		// Only a Double can be NaN or infinite here.
		if (result instanceof Double)
		{
			double value = result.doubleValue();
			if (Double.isNaN(value))
			{
				result = Num.ERROR;
			}
			else if (Double.isInfinite(value))
			{
				result = value > 0 ? Num.INF : Num.NEG_INF;
			}
		}
		// Error, INF and -INF are never shown as fractions; null goes to roundCalResult.
		if (result != null && !(result instanceof Num) && Config.getInstance().isFraction())
		{
			return toFraction(result);
		}
		return Util.roundCalResult(result);
	}
	
	/**
	 * @return The first continued fraction convergent p/q of the result that is equal to it at the precision in use.
	 */
	private String toFraction(Number result)
	{
		int precision = Config.getInstance().getPrecision();
		// Five extra digits keep the divisions below from deciding the comparison.
		MathContext mc = new MathContext(precision + 5);
		// Through toString a Double keeps its shortest decimal form, e.g. 0.1 stays 0.1.
		BigDecimal x = new BigDecimal(result.toString());
		// The tolerance is max(|x|, 1) moved precision - 2 places left: with a precision of 10, x
		// = 0.5 gives 1E-8 and x = 300 gives 3E-6.
		BigDecimal tolerance = x.abs().max(BigDecimal.ONE).movePointLeft(precision - 2);
		
		// p0/q0 = 1/0 is the convergent before the first, as the recurrence p = a*p + p0, q = a*q
		// + q0 needs.
		BigInteger p0 = BigInteger.ONE;
		BigInteger q0 = BigInteger.ZERO;
		// The floor keeps rest in [0, 1) also for a negative x: -2.5 gives p = -3, rest = 0.5.
		BigInteger p = x.setScale(0, RoundingMode.FLOOR).toBigInteger();
		BigInteger q = BigInteger.ONE;
		BigDecimal rest = x.subtract(new BigDecimal(p));
		// Stops when the expansion ends or the convergent is within tolerance. e.g. x = 0.75 goes
		// 0/1, then 1/1, then 3/4, which is exact.
		while (rest.signum() != 0
				&& x.subtract(new BigDecimal(p).divide(new BigDecimal(q), mc)).abs().compareTo(tolerance) > 0)
		{
			BigDecimal inverse = BigDecimal.ONE.divide(rest, mc);
			BigInteger a = inverse.setScale(0, RoundingMode.FLOOR).toBigInteger();
			rest = inverse.subtract(new BigDecimal(a));
			BigInteger p1 = a.multiply(p).add(p0);
			BigInteger q1 = a.multiply(q).add(q0);
			p0 = p;
			q0 = q;
			p = p1;
			q = q1;
		}
		// A denominator of 1 means an integer, shown as a number and not as n/1.
		return q.equals(BigInteger.ONE) ? Util.roundCalResult(result) : p + "/" + q;
	}
}
