/*
 * Checks how lines are calculated: plain expressions, variables and functions from earlier lines,
 * the previous-result shorthand, equation solving, error marking, cancelling a long computation,
 * and fraction mode. Lines are made with TestApp.newLines and read back through check, which
 * compares each line's own result field with what the main result area shows once that line is
 * made current. varList reads the names listed in the keypad, so a test can see what its lines
 * defined. Settings a test changes are put back in a finally block.
 */
package soltevan.calculator.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.MainPanel;
import soltevan.calculator.TestApp;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.util.Config;

public class FunctionManagerTest {

	@BeforeAll
	public static void start() throws Exception {
		TestApp.start();
	}

	/** Checks each line's result field and what the main result area shows for it (first: the current line). */
	static void check(String... expected) throws Exception {
		// Before any line is clicked, the main area shows the last line, so it is checked against
		// the last expected value first.
		assertEquals(expected[expected.length - 1], TestApp.onEdt(() -> MainPanel.getInstance().getResultTextArea().getText()));
		for (int i = 0; i < expected.length; i++) {
			final int line = i;
			// The result field shows a multi-line result on one line, with each newline replaced
			// by a space, as for two roots.
			assertEquals(expected[i].replace('\n', ' '), TestApp.result(i));
			assertEquals(expected[i], TestApp.onEdt(() -> {
				// as when the line is clicked
				FunctionManager.getInstance().setCurrentEqPanel(FunctionManager.getInstance().getEqPanels().get(line));
				MainPanel.getInstance().updateMainResult();
				return MainPanel.getInstance().getResultTextArea().getText();
			}));
		}
	}

	/** @return the first component of that type in the keypad whose text (if any) starts so */
	static <T extends Component> T inKeypad(Container container, Class<T> type, String text) {
		// Searches depth-first; the text prefix applies only to check boxes, any other component
		// of the type matches whatever its text, and the empty prefix matches any check box.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (!(c instanceof JCheckBox) || ((JCheckBox) c).getText().startsWith(text)))
				return type.cast(c);
			T found = c instanceof Container ? inKeypad((Container) c, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static List<Object> varList() throws Exception {
		return TestApp.onEdt(() -> {
			// The first JList in the keypad holds the defined names, and its model is read in
			// order.
			JList<?> list = inKeypad(MainPanel.getInstance().getKeyboard(), JList.class, "");
			List<Object> names = new ArrayList<Object>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				names.add(list.getModel().getElementAt(i));
			return names;
		});
	}

	@Test
	public void expressionsAreCalculated() throws Exception {
		TestApp.newLines("10+5", "2*5.1", "10/3", "5^2", "sin(90)", "asin(1)", "log(100)", "√25", "rootn(3, 8)",
				"(3+(5*2))/2", "min(100, 55)", "5!", "50%", "atan2(2,-3)", "1/0", "-1/0", "0/0", "10^-20");
		// Angles are in degrees, so sin(90) is 1 and atan2(2,-3) is about 146.31; division by zero
		// gives INF or -INF, while 0/0 is an error.
		check("15", "10.2", "3.3333333333", "25", "1", "90", "2", "5", "2", "6.5", "55", "120", "0.5",
				"146.309932474", "INF", "-INF", "Error", "1E-20");
		TestApp.newLines("3>2>1", "(√9)*2", "√abs(-16)", "int(3000000000)", "sinh(1)");
		// 3>2>1 reads as (3>2)>1, that is 1>1, which is 0.
		check("0", "6", "4", "3,000,000,000", "1.1752011936");
	}

	@Test
	public void variablesHoldBelowTheirLineAndUncheckedLinesAreSkipped() throws Exception {
		List<EquationPanel> lines = TestApp.newLines("5+x", "x=12", "my_variable=2+3", "5+x", "3*x-2*y");
		// x is set on the second line, so the first line cannot use it while the fourth gets
		// 5+12=17; y is never set.
		check("Missing value for 'x' variable!", "12", "5", "17", "Missing value for 'y' variable!");
		assertEquals(Arrays.asList("my_variable", "x"), varList());

		// Unchecking the line that sets x takes the variable away from the lines below it.
		TestApp.onEdt(() -> lines.get(1).getEqCheckBox().setSelected(false));
		TestApp.settle();
		assertEquals("Missing value for 'x' variable!", TestApp.result(3));
	}

	@Test
	public void functionsAreCalledWhereTheirConditionHolds() throws Exception {
		TestApp.newLines("f(x)=x^2+1", "f(3)", "g(x)=x;x>0", "g(-1)", "g(2)");
		// Definition lines show an empty result; g holds only where x>0, so g(-1) is an error and
		// g(2) gives 2.
		check("", "10", "", "Error", "2");
		assertEquals(Arrays.asList("f", "g"), varList());
	}

	@Test
	public void theLineAboveGivesThePreviousResult() throws Exception {
		TestApp.newLines("**2", "10", "**2", "~+1", "//7");
		// A line starting with an operator, or using ~, works on the result of the line above: 10,
		// then 20, 21 and 21/7=3. The first line has no line above it.
		check("Missing value for '~' variable!", "10", "20", "21", "3");
		// ~ is not listed as a variable.
		assertEquals(Arrays.asList(), varList());
	}

	@Test
	public void aLineInsertedBetweenOthersIsCalculatedInItsPlace() throws Exception {
		final List<EquationPanel> lines = TestApp.newLines("x=2", "x*3");
		TestApp.onEdt(() -> {
			FunctionManager.getInstance().setCurrentEqPanel(lines.get(0));
			MainPanel.getInstance().insertEquation("", false, null, false);
			FunctionManager.getInstance().getEqPanels().get(1).getEqTextField(1).setText("x=5");
			return null;
		});
		TestApp.settle();
		// x*3 sees the nearer x=5, so 5*3 is 15.
		assertEquals("15", TestApp.result(2));
	}

	@Test
	public void anEquationIsSolvedForItsOneUnknown() throws Exception {
		TestApp.newLines("y^3=5", "1/x=0", "x+y=1", "20x^2=3x", "(x+100)*(x+99.9)=0", "x^2=4");
		// The search over -100..100 finds y as the cube root of 5, the roots 0 and 0.15, and a
		// root at the range's very end, -100; 1/x=0 has none, and two unknowns are refused.
		check("y = 1.7099759467", "No solution found from -100 to 100.", "Only one unknown can be solved for: x, y",
				"x = 0\nx = 0.15", "x = -100\nx = -99.9", "x = -2\nx = 2");

		// Moving the upper end to -50 leaves x=4 outside the range, and the finally block puts 100
		// back for the other tests.
		Config.getInstance().setSolveEquationRangeTo(new BigDecimal(-50));
		try {
			TestApp.newLines("√x=2");
			assertEquals("No solution found from -100 to -50.", TestApp.result(0));
		} finally {
			Config.getInstance().setSolveEquationRangeTo(new BigDecimal(100));
		}
	}

	@Test
	public void anErrorMarksTheLineAndEnterShowsIt() throws Exception {
		final JTextField input = TestApp.newLines("5+").get(0).getEqTextField(1);
		String message = "Missing right side of the + operator: 5+";
		check(message);
		// The error turns the text red and puts the message in its tooltip, but opens no dialog by
		// itself.
		assertEquals(Color.RED, input.getForeground());
		assertEquals(message, input.getToolTipText());
		assertFalse(TestApp.onEdt(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					return true;
			return false;
		}));

		// Enter, an action event on the field, is what shows the message in a dialog.
		TestApp.onEdt(() -> SwingUtilities.invokeLater(input::postActionEvent));
		assertEquals(message, TestApp.answerDialog(JOptionPane.OK_OPTION));

		TestApp.onEdt(() -> input.setText("5+1"));
		TestApp.settle();
		// Correcting the line sets its text back to black.
		assertEquals(Color.BLACK, input.getForeground());
	}

	@Test
	public void aLongComputationIsCancelledByTheRecalculateButton() throws Exception {
		TestApp.newLines();
		final JButton button = MainPanel.getInstance().getRecalculateButton();
		final JTextField line = FunctionManager.getInstance().getEqPanels().get(0).getEqTextField(1);
		// The window is brought to the front so the Robot clicks land on it.
		TestApp.onEdt(() -> SwingUtilities.getWindowAncestor(button).toFront());
		click(line);
		TestApp.onEdt(() -> line.setText("100000000!"));
		// A factorial of 100000000 runs long enough for the button to read Cancel; the label is
		// polled up to 100 times at 50 ms apart.
		for (int i = 0; i < 100 && !"Cancel".equals(TestApp.onEdt(button::getText)); i++)
			Thread.sleep(50);
		assertEquals("Cancel", TestApp.onEdt(button::getText));

		click(button); // takes the focus from the line, whose focus event comes back after the action
		TestApp.settle();
		assertEquals("Recalculate All", TestApp.onEdt(button::getText));
		// Cancel stops the work; the line reads Cancelled and the button gets its usual label
		// back.
		assertEquals("Cancelled", TestApp.result(0));
		TestApp.newLines(); // no later recalculation starts it again
	}

	/** Clicks the middle of the component with the mouse, as a user does. */
	static void click(final Component c) throws Exception {
		// Robot moves the real mouse to the component's centre, so the component must be showing
		// on screen; waitForIdle lets the press and release be processed before returning.
		Point p = TestApp.onEdt(() -> c.getLocationOnScreen());
		Robot robot = new Robot();
		robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	@Test
	public void fractionModeShowsFractions() throws Exception {
		final JCheckBox fraction = inKeypad(MainPanel.getInstance().getKeyboard(), JCheckBox.class, "Fraction");
		TestApp.onEdt(() -> fraction.setSelected(true));
		try {
			TestApp.newLines("10/3", "2*5.1", "10+5", "x^2=4");
			// Fraction mode shows 10/3 as is and 5.1*2 as 51/5, while whole numbers and solver
			// results look as in decimal mode.
			check("10/3", "51/5", "15", "x = -2\nx = 2");
		} finally {
			TestApp.onEdt(() -> fraction.setSelected(false));
			TestApp.settle();
		}
	}
}
