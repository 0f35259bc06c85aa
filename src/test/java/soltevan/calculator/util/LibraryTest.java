/*
 * Checks that library constants and functions work in lines, also under a decimal-comma format,
 * and that a keypad key given a library entry through its right-click menu keeps it in the saved
 * shortcuts. Free keypad keys are found by KEY_COLOR and empty text, and customise dispatches a
 * right click and picks the entry from the popup's category submenu. restore resets the number
 * format after each test.
 */
package soltevan.calculator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.MainPanel;
import soltevan.calculator.TestApp;

public class LibraryTest {

	/**
	 * Foreground colour of the keypad keys that can be customised.
	 */
	private static final Color KEY_COLOR = new Color(204, 51, 255);

	@BeforeAll
	public static void start() throws Exception {
		TestApp.start();
	}

	@AfterEach
	public void restore() throws Exception {
		TestApp.onEdt(() -> {
			Config.getInstance().setNumberFormat(0);
			Util.updateDecimalFormatter();
		});
	}

	@Test
	public void libraryConstantsAndFunctionsEvaluateInLines() throws Exception {
		TestApp.newLines("compound(1000,5,2)", "2*phi");
		// The default format shows the result with grouping commas.
		assertEquals("1,102.5", TestApp.result(0));
		assertEquals("3.2360679775", TestApp.result(1));
		// An unknown name gives null rather than an exception.
		assertNull(LibraryDB.getInstance().getFunction("nosuchentry"));

		// with a decimal comma the definitions are read with ',' and ';'
		TestApp.onEdt(() -> {
			// Number format 2 prints g0 as 9,80665.
			Config.getInstance().setNumberFormat(2);
			Util.updateDecimalFormatter();
		});
		TestApp.newLines("g0", "hyp(3;4)");
		assertEquals("9,80665", TestApp.result(0));
		assertEquals("5", TestApp.result(1));
	}

	@Test
	public void aCustomisedKeypadKeyIsKept() throws Exception {
		TestApp.onEdt(() -> MainPanel.getInstance().showDialog(0));
		// The first free key is the one whose foreground is KEY_COLOR and whose text is empty.
		final JButton key = ConfigTest.find(MainPanel.getInstance().getKeyboard(), JButton.class,
				b -> KEY_COLOR.equals(b.getForeground()) && b.getText().isEmpty());
		customise(key, "Physics", "au");
		// the key beside it takes long names (spanning both columns) and a short one again, each in its own place
		final JButton next = ConfigTest.find(MainPanel.getInstance().getKeyboard(), JButton.class,
				b -> KEY_COLOR.equals(b.getForeground()) && b.getText().isEmpty());
		customise(next, "Mathematics", "hyp");
		customise(next, "Mathematics", "logb");
		customise(next, "Physics", "c");
		try {
			assertEquals("au", key.getText());
			int found = 0;
			// The saved grid has 7 rows and 2 columns, and exactly two of its cells must hold au
			// or c: one for each key, with no copy left behind by the long names spanning both
			// columns.
			String[][] saved = ConfigTest.saved().getFunctionShortcuts();
			for (int row = 0; row < 7; row++)
				for (int col = 0; col < 2; col++)
					if ("au".equals(saved[row][col]) || "c".equals(saved[row][col]))
						found++;
			assertEquals(2, found);
		} finally {
			// Clears every shortcut holding au or c, and both key texts, so the keys are free
			// again for later runs.
			TestApp.onEdt(() -> {
				for (int row = 0; row < 7; row++)
					for (int col = 0; col < 2; col++)
						if ("au".equals(LibraryDB.getInstance().getFunctionShortcut(row, col))
								|| "c".equals(LibraryDB.getInstance().getFunctionShortcut(row, col)))
							LibraryDB.getInstance().setFunctionShortcut(null, row, col);
				key.setText("");
				next.setText("");
			});
		}
	}

	/** Right-clicks the keypad key and picks the library entry from the menu of that category. */
	private static void customise(JButton key, String category, String name) throws Exception {
		TestApp.onEdt(() -> {
			// A MOUSE_CLICKED event with popupTrigger true on button 3 acts as a right click.
			key.dispatchEvent(new MouseEvent(key, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			JPopupMenu popup = null;
			// The last popup on the selected path is kept, so a nested popup wins over its parent.
			for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath())
				if (e instanceof JPopupMenu)
					popup = (JPopupMenu) e;
			// The category submenu and then the entry are matched by exact text, and the entry is
			// clicked directly.
			for (Component c : popup.getComponents())
				if (c instanceof JMenu && ((JMenu) c).getText().equals(category))
					for (Component item : ((JMenu) c).getMenuComponents())
						if (((JMenuItem) item).getText().equals(name))
							((JMenuItem) item).doClick();
			// Hiding the popup closes the menu the event opened.
			popup.setVisible(false);
		});
	}
}
