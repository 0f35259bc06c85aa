/*
 * Checks that settings changed in the GUI are saved for the next start, that Reset All Settings
 * brings back the defaults, and which math library the settings select. saved reads the file the
 * next start loads, and find locates components by type and test. restore writes the defaults
 * back, rebuilds the keypad and decimal panel from them, and returns the window to its startup
 * bounds and the first tab, so each test begins alike.
 */
package soltevan.calculator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.MainApplication;
import soltevan.calculator.MainPanel;
import soltevan.calculator.TestApp;
import soltevan.calculator.math.ApfloatMathLib;
import soltevan.calculator.math.BigDecimalMathLib;
import soltevan.calculator.math.DoubleMathLib;
import soltevan.calculator.math.Evaluator;

public class ConfigTest {

	/**
	 * Frame bounds at startup, put back after each test.
	 */
	private static Rectangle bounds;

	@BeforeAll
	public static void start() throws Exception {
		TestApp.start();
		bounds = TestApp.onEdt(() -> MainApplication.getInstance().getJFrame().getBounds());
	}

	@AfterEach
	public void restore() throws Exception {
		TestApp.onEdt(() -> {
			Config c = Config.getInstance();
			c.setAngleUnit(Evaluator.ANGLE_DEGREE);
			c.setDecimalPlaces(10);
			c.setFraction(false);
			c.setPrecision(16);
			c.setInputBase(10);
			c.setOutputBase(10);
			c.setShowScientific(Util.SCIENTIFIC_WHEN);
			c.updateMathLibrary();
			MainPanel.getInstance().getKeyboard().init();
			MainPanel.getInstance().getDecimalPanel().init();
			MainApplication.getInstance().getJFrame().setBounds(bounds);
			MainPanel.getInstance().showDialog(0);
		});
		TestApp.settle();
	}

	/** @return the first component of that type below c that passes the test, null for none */
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
		// Searches depth-first, parent before children, returning the first match or null when
		// there is none.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** @return the settings as the next start loads them */
	static Config saved() throws Exception {
		// The file is read rather than the live instance, so a passing assertion shows the value
		// was written.
		return (Config) Util.loadObject(new File(Util.getAppDataDir() + "config.cfg"));
	}

	@Test
	public void changedSettingsAreLoadedAtTheNextStart() throws Exception {
		TestApp.onEdt(() -> {
			// Rad in the keypad, 4 in the first decimal-panel spinner, new bounds and the third
			// tab (index 2) are all expected in the file.
			find(MainPanel.getInstance().getKeyboard(), JRadioButton.class, b -> b.getText().equals("Rad")).doClick();
			find(MainPanel.getInstance().getDecimalPanel(), JSpinner.class, s -> true).setValue(4);
			MainApplication.getInstance().getJFrame().setBounds(150, 120, 620, 610);
			MainPanel.getInstance().showDialog(2);
		});
		TestApp.settle();

		Config saved = saved();
		assertEquals(Evaluator.ANGLE_RADIAN, saved.getAngleUnit());
		assertEquals(4, saved.getDecimalPlaces());
		// The bounds 150,120 with 620x610 come back as a separate size and location.
		assertEquals(new Dimension(620, 610), saved.getWindowSize());
		assertEquals(new Point(150, 120), saved.getWindowLocation());
		assertEquals(2, saved.getTabSelection());
	}

	@Test
	public void resetAllSettingsRestoresTheDefaults() throws Exception {
		final Config c = Config.getInstance();
		// Non-default values in each field the reset is expected to cover.
		TestApp.onEdt(() -> {
			c.setAngleUnit(Evaluator.ANGLE_RADIAN);
			c.setDecimalPlaces(3);
			c.setPrecision(30);
			c.setFraction(true);
			c.setShowScientific(Util.SCIENTIFIC_ALWAYS);
			c.updateMathLibrary();
			MainPanel.getInstance().getKeyboard().init();
		});
		final AbstractButton reset = find(MainPanel.getInstance().getSettingPanel(), AbstractButton.class,
				b -> b.getText().equals("Reset All Settings"));

		// The click is queued so the confirmation can be answered OK from this thread.
		SwingUtilities.invokeLater(() -> reset.doClick());
		TestApp.answerDialog(JOptionPane.OK_OPTION);
		TestApp.settle();
		// Both the live config and the saved file must hold the defaults.
		for (Config config : new Config[] {c, saved()}) {
			assertEquals(Evaluator.ANGLE_DEGREE, config.getAngleUnit());
			assertEquals(10, config.getDecimalPlaces());
			assertEquals(16, config.getPrecision());
			assertEquals(false, config.isFraction());
			assertEquals(Util.SCIENTIFIC_WHEN, config.getShowScientific());
		}
		assertTrue(TestApp.onEdt(() -> find(MainPanel.getInstance().getKeyboard(), JRadioButton.class,
				b -> b.getText().equals("Deg")).isSelected()));
		// With the defaults back, the evaluator uses the double library again.
		assertInstanceOf(DoubleMathLib.class, Evaluator.getInstance().getMath());
	}

	@Test
	public void theMathLibraryFollowsTheSettings() throws Exception {
		final Config c = Config.getInstance();
		c.updateMathLibrary();
		// Precision 16, base 10 and no fractions select DoubleMathLib.
		assertInstanceOf(DoubleMathLib.class, Evaluator.getInstance().getMath());
		c.setFraction(true);
		c.updateMathLibrary();
		// Fraction mode selects BigDecimalMathLib, and precision 17, above 16, selects
		// ApfloatMathLib even with fractions still on.
		assertInstanceOf(BigDecimalMathLib.class, Evaluator.getInstance().getMath());
		c.setPrecision(17);
		c.updateMathLibrary();
		assertInstanceOf(ApfloatMathLib.class, Evaluator.getInstance().getMath());
		c.setPrecision(16);
		c.setFraction(false);
		c.setInputBase(16);
		c.updateMathLibrary();
		// A non-decimal input or output base also selects ApfloatMathLib at precision 16.
		assertInstanceOf(ApfloatMathLib.class, Evaluator.getInstance().getMath());
		c.setInputBase(10);
		c.setOutputBase(2);
		c.updateMathLibrary();
		assertInstanceOf(ApfloatMathLib.class, Evaluator.getInstance().getMath());
	}
}
