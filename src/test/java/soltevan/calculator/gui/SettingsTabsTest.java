/*
 * Drives the settings tabs, the library panel, the solve-equation dialog and the define-function
 * dialog through their Swing components, then checks the calculated lines and the saved config
 * file. Components are found by walking the container tree with all and button. Every change goes
 * through set, click or type, which pass it to TestApp.onEdt and then call TestApp.settle before
 * any assertion reads a result. restore hides any dialog still showing and writes the default
 * settings back, so each test starts from the same config whatever an earlier one changed.
 */
package soltevan.calculator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.MainPanel;
import soltevan.calculator.TestApp;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

public class SettingsTabsTest {

	@BeforeAll
	public static void start() throws Exception {
		TestApp.start();
	}

	@AfterEach
	public void restore() throws Exception {
		TestApp.onEdt(() -> {
			// Dialogs are hidden first so a failing test cannot leave one up for the next test.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.setVisible(false);
			Config c = Config.getInstance();
			c.setDecimalPlaces(10);
			c.setFixDecimalPlaces(false);
			c.setLimitDecimalPlaces(true);
			c.setComma(true);
			c.setShowScientific(Util.SCIENTIFIC_WHEN);
			c.setNumberFormat(0);
			c.setPrecision(16);
			c.setInputBase(10);
			c.setOutputBase(10);
			c.setAutoStart(false);
			c.setTaskbar(0);
			c.setSolveEquationRangeFrom(new BigDecimal(-100));
			c.setSolveEquationRangeTo(new BigDecimal(100));
			c.setSolveEquationStepSize(new BigDecimal("0.1"));
			// After the setters, the math library, the decimal formatter and both panels are
			// refreshed from the restored values.
			c.updateMathLibrary();
			Util.updateDecimalFormatter();
			MainPanel.getInstance().getDecimalPanel().init();
			MainPanel.getInstance().getSettingPanel().updateGUI();
		});
		TestApp.settle();
	}

	@Test
	public void precisionSettingsRecalculateAtOnceAndAreKept() throws Exception {
		// Three lines: 10/3 shows decimal places, 1234567 the scientific and separator settings,
		// and 2 fixed places and the output base.
		TestApp.newLines("10/3", "1234567", "2");
		DecimalPanel panel = MainPanel.getInstance().getDecimalPanel();
		// decimal places, scientific max E, precision, input base, output base
		List<JSpinner> spinners = all(panel, JSpinner.class, s -> true);
		// scientific, number format
		List<JComboBox> combos = all(panel, JComboBox.class, s -> true);

		set(() -> combos.get(0).setSelectedItem("Always"));
		// With scientific display set to Always, even a seven-digit integer is shown in E
		// notation.
		assertEquals("1.234567E6", TestApp.result(1));
		set(() -> combos.get(0).setSelectedItem("Never"));
		// The separator is on after restore, so the first click turns it off and the second turns
		// it back on.
		click(button(panel, "Thousands separator"));
		assertEquals("1234567", TestApp.result(1));
		click(button(panel, "Thousands separator"));
		assertEquals("1,234,567", TestApp.result(1));
		set(() -> spinners.get(4).setValue(2));
		// Spinner 4 is the output base, and 2 written in base 2 reads 10.
		assertEquals("10", TestApp.result(2));
		set(() -> spinners.get(4).setValue(10));

		set(() -> spinners.get(0).setValue(2));
		// Two decimal places round 3.333... to 3.33.
		assertEquals("3.33", TestApp.result(0));
		click(button(panel, "Fixed decimal places"));
		// Fixed places pad the integer 2 to 2.00; the second click turns the option off again.
		assertEquals("2.00", TestApp.result(2));
		click(button(panel, "Fixed decimal places"));

		// With the limit off, the precision governs: 50 significant digits give 3 followed by 49
		// threes.
		click(button(panel, "Limit decimal places"));
		set(() -> spinners.get(2).setValue(50));
		assertEquals("3." + "3".repeat(49), TestApp.result(0));
		// Setting 101 is queued rather than run through set because it brings up a dialog that
		// answerDialog must reply to here.
		SwingUtilities.invokeLater(() -> spinners.get(2).setValue(101));
		assertTrue(TestApp.answerDialog(JOptionPane.OK_OPTION).contains("free edition is limited to a precision of 100"));
		TestApp.settle();
		// The refused 101 is not kept: both the spinner and the config stay at 50.
		assertEquals(50, spinners.get(2).getValue());
		assertEquals(50, Config.getInstance().getPrecision());

		set(() -> combos.get(1).setSelectedItem("1.234,5"));
		// The 1.234,5 format groups with dots.
		assertEquals("1.234.567", TestApp.result(1));
		// Under this decimal-comma format, function arguments are separated by ';', as min(3;4)
		// shows.
		JTextField third = TestApp.lines().get(2).getEqTextField(1);
		set(() -> third.setText("min(3;4)"));
		assertEquals("3", TestApp.result(2));
		// pi, e and the sine follow the input base
		set(() -> third.setText("round(pi*2+e*2)+sin(0)"));
		assertEquals("12", TestApp.result(2));
		set(() -> spinners.get(3).setValue(16));
		// The input base goes to 16 and the result stays 12, since the digits 2 and 0 in the line
		// mean the same in both bases.
		assertEquals("12", TestApp.result(2));

		// what the next start reads
		Config saved = (Config) Util.loadObject(new File(Util.getAppDataDir() + "config.cfg"));
		// The file holds the last values left in the panel: two places, limit off, precision 50,
		// and the 1.234,5 format saved as 3.
		assertEquals(2, saved.getDecimalPlaces());
		assertFalse(saved.isLimitDecimalPlaces());
		assertEquals(50, saved.getPrecision());
		assertEquals(3, saved.getNumberFormat());
	}

	@Test
	public void libraryShowsEntriesByCategoryAndInsertsThem() throws Exception {
		TestApp.newLines("");
		// The first LibraryPanel found anywhere under the main panel is used.
		LibraryPanel panel = all(MainPanel.getInstance(), LibraryPanel.class, p -> true).get(0);
		JTree tree = all(panel, JTree.class, t -> true).get(0);
		JButton insert = (JButton) button(panel, "Insert");

		// Selecting the Physics entry c fills the description area, which is then read through
		// TestApp.onEdt.
		select(tree, "Physics", "c");
		assertTrue(TestApp.onEdt(() -> all(panel, JTextArea.class, t -> true).get(0).getText())
				.contains("Speed of light"));
		// Insert writes the entry's name into the line, which is then calculated to the constant's
		// value.
		click(insert);
		assertEquals("c", TestApp.lines().get(0).getEqTextField(1).getText());
		assertEquals("299,792,458", TestApp.result(0));

		JTextField line = TestApp.lines().get(0).getEqTextField(1);
		set(() -> line.setText(""));
		// The line is cleared first, which shows that a function entry inserts its name with an
		// opening parenthesis and leaves the arguments to the user.
		select(tree, "Mathematics", "hyp");
		click(insert);
		assertEquals("hyp(", line.getText());
		set(() -> line.setText(line.getText() + "3,4)"));
		// Under the default format ',' separates arguments, so hyp(3,4) completes to 5.
		assertEquals("5", TestApp.result(0));
	}

	@Test
	public void generalSettingsAreKeptAndResetAsksFirst() throws Exception {
		// The shown value of 10/3 depends on decimal places, so the reset can be seen in this
		// line.
		TestApp.newLines("10/3");
		SettingPanel panel = MainPanel.getInstance().getSettingPanel();
		click(button(panel, "Run in background and start with the system"));
		// The tray choice is queued because, without tray support, it shows a message that must be
		// answered from this thread.
		SwingUtilities.invokeLater(() -> button(panel, "System tray only").doClick());
		boolean tray = SystemTray.isSupported();
		if (!tray)
			assertTrue(TestApp.answerDialog(JOptionPane.OK_OPTION).contains("not supported"));
		TestApp.settle();
		Config saved = (Config) Util.loadObject(new File(Util.getAppDataDir() + "config.cfg"));
		assertTrue(saved.isAutoStart());
		// a refused tray choice is not kept
		assertEquals(tray ? 1 : 0, saved.getTaskbar());
		// The Taskbar radio button ends up selected only when the tray choice was refused.
		assertEquals(!tray, TestApp.onEdt(() -> button(panel, "Taskbar").isSelected()));

		// The first decimal-panel spinner is decimal places; two places show 10/3 as 3.33.
		JSpinner places = all(MainPanel.getInstance().getDecimalPanel(), JSpinner.class, s -> true).get(0);
		set(() -> places.setValue(2));
		AbstractButton reset = button(panel, "Reset All Settings");
		SwingUtilities.invokeLater(() -> reset.doClick());
		// Cancelling the confirmation, whose text lists settings such as Number of Decimal Places,
		// leaves the two places in force.
		assertTrue(TestApp.answerDialog(JOptionPane.CANCEL_OPTION).contains("Number of Decimal Places"));
		TestApp.settle();
		assertEquals("3.33", TestApp.result(0));
		SwingUtilities.invokeLater(() -> reset.doClick());
		// Confirming returns decimal places to 10, which shows both in the spinner and in the
		// line.
		TestApp.answerDialog(JOptionPane.OK_OPTION);
		TestApp.settle();
		assertEquals(10, places.getValue());
		assertEquals("3.3333333333", TestApp.result(0));
	}

	@Test
	public void solveEquationRangeTakesTypedNumbersAndResultsFollow() throws Exception {
		// x^2=144 has the roots -12 and 12, both inside the default range -100 to 100.
		TestApp.newLines("x^2=144");
		JTextField line = TestApp.lines().get(0).getEqTextField(1);
		// A double click (click count 2) on the line opens the Solve Equation dialog; it is queued
		// so that dialog can be waited for on this thread.
		SwingUtilities.invokeLater(() -> line.dispatchEvent(new MouseEvent(line, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
		JDialog dialog = dialog("Solve Equation");
		TestApp.settle();
		JTextArea results = all(dialog, JTextArea.class, t -> true).get(0);
		assertEquals("x = -12\nx = 12", results.getText());

		List<JSpinner> range = all(dialog, JSpinner.class, s -> true);
		// The step size is the editable combo box, which tells it apart from any other combo in
		// the dialog.
		JComboBox step = all(dialog, JComboBox.class, JComboBox::isEditable).get(0);
		// Narrowing the range to -10..10 with step 0.5 leaves both roots outside it, so the dialog
		// reports no solution.
		type(range.get(0), "-10");
		type(range.get(1), "10");
		set(() -> step.setSelectedItem("0.5"));
		assertEquals(new BigDecimal(-10), range.get(0).getValue());
		assertEquals(new BigDecimal(10), range.get(1).getValue());
		// The picked step size is already in the config.
		assertEquals(new BigDecimal("0.5"), Config.getInstance().getSolveEquationStepSize());
		assertEquals("No solution found from -10 to 10.", results.getText());

		// Restoring -100..100 and 0.1 brings both roots back, so the results follow each change.
		type(range.get(0), "-100");
		type(range.get(1), "100");
		set(() -> step.setSelectedItem("0.1"));
		assertEquals("x = -12\nx = 12", results.getText());
	}

	@Test
	public void defineFunctionWritesItsLine() throws Exception {
		List<EquationPanel> lines = TestApp.newLines("0", "area(2,3)", "area(-1,3)");
		TestApp.onEdt(() -> FunctionManager.getInstance().setCurrentEqPanel(lines.get(0)));
		JTextField first = lines.get(0).getEqTextField(1);

		defineFunction("area", "w,h", "w*h", "");
		assertEquals("area(w,h)=w*h", first.getText());
		assertEquals("6", TestApp.result(1));
		// Without a condition, area accepts any arguments, so area(-1,3) gives -3.
		assertEquals("-3", TestApp.result(2));

		// The condition is appended after ';'; with w>0 the call area(-1,3) fails and its line
		// turns red.
		defineFunction("area", "w,h", "w*h", "w>0");
		assertEquals("area(w,h)=w*h;w>0", first.getText());
		assertEquals("6", TestApp.result(1));
		assertEquals(Color.RED, lines.get(2).getEqTextField(1).getForeground());
	}

	@Test
	public void spinnerValueIsAlwaysABigDecimalWithinItsBounds() throws Exception {
		// Model with value 1, minimum 0, maximum 2 and step 0.5.
		JSpinner spinner = TestApp.onEdt(() -> new JSpinner(new SpinnerBigDecimalModel(BigDecimal.ONE,
				BigDecimal.ZERO, new BigDecimal(2), new BigDecimal("0.5"))));
		assertInstanceOf(JSpinner.DefaultEditor.class, spinner.getEditor());
		type(spinner, "1.5");
		assertEquals(new BigDecimal("1.5"), spinner.getValue());
		// 1.5 plus the step 0.5 gives 2.0 with scale 1, so BigDecimal equality needs "2.0" rather
		// than 2.
		assertEquals(new BigDecimal("2.0"), spinner.getNextValue());
		set(() -> spinner.setValue(spinner.getNextValue()));
		// At the maximum there is no next value.
		assertNull(spinner.getNextValue());
		JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		TestApp.onEdt(() -> field.setText("3"));
		// Typing 3, above the maximum, is refused by commitEdit with a ParseException, and the
		// value stays 2.0.
		assertThrows(ParseException.class, () -> field.commitEdit());
		assertEquals(new BigDecimal("2.0"), spinner.getValue());

		set(() -> spinner.setValue(0));
		// An Integer 0 set on the spinner comes back as BigDecimal.ZERO, and at the minimum there
		// is no previous value.
		assertEquals(BigDecimal.ZERO, spinner.getValue());
		assertNull(spinner.getPreviousValue());
		SpinnerBigDecimalModel unbounded = new SpinnerBigDecimalModel(BigDecimal.ZERO, null, null, BigDecimal.ONE);
		// With null bounds the model sets no limit: 0 minus the step 1 is -1.
		assertEquals(new BigDecimal(-1), unbounded.getPreviousValue());
	}

	/**
	 * Opens Define Function from the menu bar, fills its four fields and presses OK; the
	 * definition lands in whichever line FunctionManager has as current.
	 */
	private static void defineFunction(String name, String params, String definition, String condition)
			throws Exception {
		JMenuItem item = TestApp.onEdt(() -> {
			// Searches every menu of the menu bar for the item by its exact text, giving null if
			// none matches.
			for (int m = 0; m < MenuBar.getInstance().getMenuCount(); m++)
				for (Component c : MenuBar.getInstance().getMenu(m).getMenuComponents())
					if (c instanceof JMenuItem && "Define Function...".equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
			return null;
		});
		// The click is queued so this thread is free to poll for the dialog by its title.
		SwingUtilities.invokeLater(() -> item.doClick());
		JDialog dialog = dialog("Define Function");
		// the content pane's own fields: definition, condition, name, parameters
		List<JTextField> fields = new ArrayList<JTextField>();
		// Only direct children of the content pane are taken, in component order, which the texts
		// array below follows.
		for (Component c : dialog.getContentPane().getComponents())
			if (c instanceof JTextField)
				fields.add((JTextField) c);
		String[] texts = { definition, condition, name, params };
		for (int i = 0; i < 4; i++) {
			JTextField field = fields.get(i);
			String text = texts[i];
			set(() -> field.setText(text));
		}
		click(button(dialog, "OK"));
	}

	private static JDialog dialog(String title) throws Exception {
		// Polls the open windows for a showing dialog with exactly this title, 100 times at 50 ms
		// apart, so about five seconds before failing.
		for (int i = 0; i < 100; i++) {
			JDialog d = TestApp.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
						return (JDialog) w;
				return null;
			});
			if (d != null)
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Types a number into a spinner's field and commits it as Enter does. */
	private static void type(JSpinner spinner, String text) throws Exception {
		// This expects the spinner to keep a default editor with a formatted text field.
		JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		TestApp.onEdt(() -> {
			field.setText(text);
			field.commitEdit();
			// Returning null makes this a value-returning lambda, the form that lets the checked
			// ParseException from commitEdit pass out.
			return null;
		});
		// As in set, settle follows the change before callers read any result.
		TestApp.settle();
	}

	private static void set(Runnable action) throws Exception {
		// Each GUI change in these tests goes through here, so the assertion after it reads the
		// state left after settle.
		TestApp.onEdt(action);
		TestApp.settle();
	}

	private static void click(AbstractButton button) throws Exception {
		set(() -> button.doClick());
	}

	private static AbstractButton button(Container in, String text) {
		// Text must match exactly; the first button in depth-first order wins, and no match throws
		// IndexOutOfBoundsException from get(0).
		return all(in, AbstractButton.class, b -> text.equals(b.getText())).get(0);
	}

	/**
	 * The category node is matched by toString, and the entry by the text the tree itself renders
	 * for it; if several match, the last selection made stands.
	 */
	private static void select(JTree tree, String category, String name) throws Exception {
		TestApp.onEdt(() -> {
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			for (TreeNode cat : Collections.list(root.children()))
				if (cat.toString().equals(category))
					for (TreeNode entry : Collections.list(cat.children()))
						if (tree.convertValueToText(entry, false, false, true, 0, false).equals(name))
							tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) entry).getPath()));
		});
	}

	/**
	 * Searches depth-first, parent before children, and keeps searching inside a match, so nested
	 * matches are included; the list is empty, never null, when nothing matches.
	 */
	private static <T> List<T> all(Container in, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<T>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && filter.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type, filter));
		}
		return found;
	}
}
