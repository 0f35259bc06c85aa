/*
 * GUI tests that drive the one instance TestApp runs, through its toolbar, menus, dialogs, keypad
 * and popups, and check the lines, results, titles, saved files and configuration. Each step runs
 * on the event thread through TestApp.onEdt, and settle waits until computations end. Actions that
 * open a modal dialog are posted with invokeLater: onEdt would block the test thread until the
 * dialog closed, and only the test thread answers it. The dialogs are then found by polling with
 * answerDialog, showing and choose. Helpers locate components by text, tooltip or type, and
 * restore() after each test undoes the keypad's settings.
 */
package soltevan.calculator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.MainApplication;
import soltevan.calculator.MainPanel;
import soltevan.calculator.TestApp;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;
import soltevan.helpdesk.HelpdeskServer;

public class MainWindowTest {

	/**
	 * Main panel of the shared instance, used by all tests here.
	 */
	private static MainPanel main;

	@BeforeAll
	public static void start() throws Exception {
		TestApp.start();
		main = MainPanel.getInstance();
	}

	@AfterEach
	public void restore() throws Exception {
		// Puts back degrees and decimal results, resets the keypad and calls showDialog(0), then
		// waits for recomputation; the keypad test ends with Fraction on.
		TestApp.onEdt(() -> {
			Config.getInstance().setAngleUnit(Evaluator.ANGLE_DEGREE);
			Config.getInstance().setFraction(false);
			Config.getInstance().updateMathLibrary();
			main.getKeyboard().init();
			main.showDialog(0);
		});
		TestApp.settle();
	}

	@Test
	public void toolbarAddsRemovesAndChecksLines() throws Exception {
		// newLines leaves an empty line after the typed one: ["5", ""].
		List<EquationPanel> lines = TestApp.newLines("5");
		assertEquals(List.of("5", ""), texts());
		current(lines.get(1));
		// "-" removes the current line; removing both lines leaves one empty line, not none.
		click(main, "-");
		current(lines.get(0));
		click(main, "-");
		assertEquals(List.of(""), texts());
		// Typing into the last line adds a new empty line below it.
		type(TestApp.lines().get(0), "1+2");
		assertEquals(List.of("1+2", ""), texts());

		current(TestApp.lines().get(0));
		// "+" inserts an empty line after the current one.
		click(main, "+");
		assertEquals(List.of("1+2", "", ""), texts());
		current(TestApp.lines().get(1));
		click(main, "-");
		type(TestApp.lines().get(1), "3*4");
		assertEquals(List.of("1+2", "3*4", ""), texts());

		// With every line checked, the button unchecks them all; with only the first checked, the
		// second click checks every line.
		click(main, "Check/uncheck all equations");
		for (EquationPanel line : TestApp.lines())
			assertFalse(line.getEqCheckBox().isSelected());
		TestApp.onEdt(() -> FunctionManager.getInstance().getEqPanels().get(0).setEqEnabled(true));
		click(main, "Check/uncheck all equations");
		for (EquationPanel line : TestApp.lines())
			assertTrue(line.getEqCheckBox().isSelected());
	}

	@Test
	public void doubleClickOnAnEquationEditsItInTheSolveDialog() throws Exception {
		current(TestApp.newLines("1+1").get(0));
		// A line without an equals sign opens no dialog, so the double-click can be sent through
		// onEdt, which returns.
		TestApp.onEdt(() -> doubleClick(FunctionManager.getInstance().getEqPanels().get(0).getEqTextField(1)));
		TestApp.settle();
		assertFalse(TestApp.onEdt(() -> main.getNewEquationDialog().isShowing()));

		current(TestApp.newLines("x^2=4").get(0));
		// Here a modal dialog opens, so the click is posted and the dialog is found by polling.
		SwingUtilities.invokeLater(() -> doubleClick(FunctionManager.getInstance().getEqPanels().get(0).getEqTextField(1)));
		NewEquationDialog dialog = showing(NewEquationDialog.class);
		TestApp.onEdt(() -> {
			// The dialog splits the equation into its two sides, "x^2" and "4".
			assertTrue(find(dialog, JTextField.class, f -> f.getText().equals("x^2")) != null);
			find(dialog, JTextField.class, f -> f.getText().equals("4")).setText("9");
			find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		TestApp.settle();
		assertEquals("x^2=9", texts().get(0));
		// Changing the right side to 9 rewrites the line as x^2=9, solved as x = -3 and x = 3.
		assertEquals("x = -3 x = 3", TestApp.result(0));
	}

	@Test
	public void lineRulesAndTheSmcText() throws Exception {
		List<EquationPanel> lines = TestApp.newLines("a", "b");
		File file = File.createTempFile("rules", ".smc");
		String saved = TestApp.onEdt(() -> {
			// Trace: after a and b the lines are a, b, empty; c goes after a, √25 after the empty
			// last line, and d after b, the current line, giving a, c, b, d, empty, √25.
			main.insertEquation("c", true, lines.get(0), false);
			main.insertEquation("\u221A25", true, null, false);
			FunctionManager.getInstance().setCurrentEqPanel(lines.get(1));
			main.insertEquation("d", false, null, false);
			// The container and FunctionManager must list the same lines in the same order.
			assertEquals(main.getEqContainer().getEqPanels(), FunctionManager.getInstance().getEqPanels());
			main.saveFile(file);
			// toString joins the line texts with newlines, so the empty line shows as two newlines
			// in a row.
			String text = main.getEqContainer().toString();
			// Opening the saved file again must give back the same text, and the file itself must
			// hold exactly that text.
			main.openFile(file, false);
			assertEquals(text, main.getEqContainer().toString());
			return text;
		});
		assertEquals("a\nc\nb\nd\n\n\u221A25", saved);
		assertEquals(saved, read(file));

		// the free edition stops at MAX_FREE_EQ lines and offers the purchase
		final boolean[] stopped = {false};
		// Posted, because the limit's message is modal; the loop runs on the event thread until
		// insertEquation throws.
		SwingUtilities.invokeLater(() -> {
			try {
				while (true)
					main.insertEquation("", true, null, false);
			} catch (LimitedVersionException e) {
				stopped[0] = true;
			}
		});
		// The message comes first; after OK the purchase dialog shows, and only once it is hidden
		// does the exception end the loop.
		assertTrue(TestApp.answerDialog(JOptionPane.OK_OPTION).startsWith("The free edition is limited to 20 lines."));
		showing(PurchaseDialog.class);
		TestApp.onEdt(PurchaseDialog::hideIfVisible);
		// settle's empty runnable on the event thread cannot run before the posted loop has
		// finished, so stopped is set by then.
		TestApp.settle();
		assertTrue(stopped[0]);
		assertEquals(License.MAX_FREE_EQ, TestApp.lines().size());
	}

	@Test
	public void filesSaveOpenAndRecent() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		TestApp.newLines("3*4", "x^2=9", "y=5*2");
		// Save opens a modal file chooser, which choose answers.
		SwingUtilities.invokeLater(() -> menu("Save").doClick());
		choose(new File(dir, "three"));
		// The name was given without an extension and the file is three.smc; the trailing empty
		// line ends the text with a newline.
		assertEquals("3*4\nx^2=9\ny=5*2\n", read(new File(dir, "three.smc")));
		assertEquals("three.smc - Smart Math Calculator", title());

		// newFile answers the confirmation with Yes, leaving one empty line and the plain title.
		newFile();
		assertEquals(List.of(""), texts());
		assertEquals("Smart Math Calculator", title());
		// the lines of an opened file are put in place on the event thread
		final boolean[] offEdt = {false};
		Container linesPanel = TestApp.lines().get(0).getParent();
		// Records whether any line panel is added outside the event thread during the two opens
		// below.
		TestApp.onEdt(() -> linesPanel.addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				offEdt[0] |= !SwingUtilities.isEventDispatchThread();
			}
		}));
		SwingUtilities.invokeLater(() -> menu("Open...").doClick());
		choose(new File(dir, "three.smc"));
		// Polls until the third line has computed 10 and the title names the file.
		until(() -> resultOf(2).equals("10") && frame().getTitle().startsWith("three"));
		assertEquals(List.of("3*4", "x^2=9", "y=5*2", ""), texts());
		// 3*4 gives 12, x^2=9 its two roots, and y=5*2 gives 10.
		assertEquals(List.of("12", "x = -3 x = 3", "10"), List.of(TestApp.result(0), TestApp.result(1), TestApp.result(2)));
		assertEquals("three.smc - Smart Math Calculator", title());

		newFile();
		// The File menu is selected while its recent entry "1 three.smc" is clicked, then
		// deselected.
		TestApp.onEdt(() -> MenuBar.getInstance().getMenu(0).setSelected(true));
		TestApp.onEdt(() -> menu("1 three.smc").doClick());
		TestApp.onEdt(() -> MenuBar.getInstance().getMenu(0).setSelected(false));
		until(() -> resultOf(2).equals("10"));
		assertEquals(List.of("3*4", "x^2=9", "y=5*2", ""), texts());
		// Neither the chooser open nor the recent-file open added lines off the event thread.
		assertFalse(offEdt[0]);
		SwingUtilities.invokeLater(() -> menu("Save As...").doClick());
		choose(new File(dir, "copy.smc"));
		assertEquals("copy.smc - Smart Math Calculator", title());

		// a file that cannot be opened leaves the lines as they were, and they still compute
		main.openFile(new File(dir, "gone.smc"));
		assertTrue(TestApp.answerDialog(JOptionPane.OK_OPTION).contains("gone.smc"));
		TestApp.settle();
		// The lines and the title stay as they were, and a new line still computes.
		assertEquals(List.of("3*4", "x^2=9", "y=5*2", ""), texts());
		assertEquals("copy.smc - Smart Math Calculator", title());
		type(TestApp.lines().get(3), "2+3");
		assertEquals("5", TestApp.result(3));
	}

	@Test
	public void menusOpenTheirDialogsAndTabs() throws Exception {
		SwingUtilities.invokeLater(() -> menu("New").doClick());
		// No keeps the current lines.
		assertEquals("Creating new file...Are you sure?", TestApp.answerDialog(JOptionPane.NO_OPTION));

		SwingUtilities.invokeLater(() -> menu("Define Function...").doClick());
		NewFunctionDialog function = showing(NewFunctionDialog.class);
		TestApp.onEdt(() -> find(function, AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick());
		// on a line that defines a function the dialog takes up its parts, and OK writes them back as they were
		current(TestApp.newLines("f(x)=x^2;x>0").get(0));
		// On a line that defines a function with a condition, OK must write back the same text.
		SwingUtilities.invokeLater(() -> menu("Define Function...").doClick());
		NewFunctionDialog edit = showing(NewFunctionDialog.class);
		TestApp.onEdt(() -> find(edit, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		assertEquals("f(x)=x^2;x>0", texts().get(0));

		// the view menu shows the tab, and selects it
		int tab = TestApp.onEdt(() -> main.getJTabbedPane().getSelectedIndex());
		// Tab names are the tabs' tooltips, which are also the texts of the View entries.
		assertTrue(TestApp.onEdt(() -> menu(tabName(tab)).isSelected()));
		// Each View entry selects its tab, and selecting a tab directly marks its entry; both
		// directions are checked for all four tabs.
		for (int i = 0; i < 4; i++) {
			final int t = i;
			TestApp.onEdt(() -> menu(tabName(t)).doClick());
			assertEquals(i, (int) TestApp.onEdt(() -> main.getJTabbedPane().getSelectedIndex()));
			TestApp.onEdt(() -> main.getJTabbedPane().setSelectedIndex(3 - t));
			assertTrue(TestApp.onEdt(() -> menu(tabName(3 - t)).isSelected()));
		}

		SwingUtilities.invokeLater(() -> menu("Help").doClick());
		assertEquals("Please visit " + License.HELP_URL, TestApp.answerDialog(JOptionPane.OK_OPTION));
		SwingUtilities.invokeLater(() -> menu("Purchase...").doClick());
		showing(PurchaseDialog.class);
		TestApp.onEdt(PurchaseDialog::hideIfVisible);
		SwingUtilities.invokeLater(() -> menu("Enter Serial Number...").doClick());
		// The serial-number prompt is an input pane; it gets a value and OK as soon as it shows.
		until(() -> {
			JOptionPane pane = inWindows(JOptionPane.class);
			if (pane != null) {
				pane.setInputValue("ABCD-1234");
				pane.setValue(JOptionPane.OK_OPTION);
			}
			return pane != null;
		});
		assertEquals("The serial number is not valid.", TestApp.answerDialog(JOptionPane.OK_OPTION));
		// An invalid serial leaves the free edition and stores no serial number.
		assertTrue(License.isFreeEdition());
		assertEquals("", Config.getInstance().getSerialNumber());
		SwingUtilities.invokeLater(() -> menu("About").doClick());
		assertEquals("Smart Math Calculator\nVersion 4.4", TestApp.answerDialog(JOptionPane.OK_OPTION));
	}

	@Test
	public void themeAndPinAreKept() throws Exception {
		// Each change below is read back from the saved configuration file.
		File saved = new File(Util.getAppDataDir() + "config.cfg");
		try {
			TestApp.onEdt(() -> menu("Java").doClick());
			assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
			// Java is saved as look and feel 1, System as 0.
			assertEquals(1, ((Config) Util.loadObject(saved)).getLookAndFeel());
			TestApp.onEdt(() -> menu("System").doClick());
			assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
			assertEquals(0, ((Config) Util.loadObject(saved)).getLookAndFeel());

			click(main, "Always on top");
			assertTrue(TestApp.onEdt(() -> frame().isAlwaysOnTop()));
			assertTrue(((Config) Util.loadObject(saved)).isAlwaysOnTop());
			// what a restart does with the saved setting
			TestApp.onEdt(() -> {
				// Mimics a restart: the frame and the toggle are cleared, and initGUI must set
				// both from the saved setting.
				frame().setAlwaysOnTop(false);
				main.getOnTopToggleButton().setSelected(false);
				Util.initGUI();
			});
			assertTrue(TestApp.onEdt(() -> frame().isAlwaysOnTop() && main.getOnTopToggleButton().isSelected()));
			click(main, "Always on top");
			assertFalse(TestApp.onEdt(() -> frame().isAlwaysOnTop()));
			assertFalse(((Config) Util.loadObject(saved)).isAlwaysOnTop());
		} finally {
			// Leaves the system look and feel for the other tests.
			TestApp.onEdt(() -> menu("System").doClick());
		}
	}

	@Test
	public void feedbackAndErrorLogReachTheHelpdesk() throws Exception {
		File forms = File.createTempFile("helpdesk", ".txt");
		// Kept so that finally can put them back.
		String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		// With a proxy host set, HTTP requests made through the platform's URL classes go to the
		// proxy port set below, so choosing the port decides whether a send fails or reaches the
		// helpdesk.
		System.setProperty("http.proxyHost", "127.0.0.1");
		try {
			// Nothing listens on this port, so the send fails.
			System.setProperty("http.proxyPort", "" + freePort());
			SwingUtilities.invokeLater(() -> new FeedbackDialog().setVisible(true));
			FeedbackDialog feedback = showing(FeedbackDialog.class);
			TestApp.onEdt(() -> {
				find(feedback, JTextArea.class, a -> true).setText("Nice");
				find(feedback, JTextField.class, f -> true).setText("me@example.org");
			});
			SwingUtilities.invokeLater(() -> find(feedback, AbstractButton.class, b -> "Send".equals(b.getText())).doClick());
			assertTrue(TestApp.answerDialog(JOptionPane.OK_OPTION).startsWith("The following error occured when sending feedback"));
			// A failed send does not mark feedback as given.
			assertFalse(Config.getInstance().isFeedbackGiven());

			String helpdesk = "" + freePort();
			// The helpdesk server listens on the given port and writes the forms it receives to
			// the file.
			HelpdeskServer.main(new String[] {helpdesk, forms.getPath()});
			System.setProperty("http.proxyPort", helpdesk);
			SwingUtilities.invokeLater(() -> find(feedback, AbstractButton.class, b -> "Send".equals(b.getText())).doClick());
			assertEquals("Thank you for your feedback!", TestApp.answerDialog(JOptionPane.OK_OPTION));
			// After the thanks the dialog closes, and the email typed into it is stored.
			until(() -> !feedback.isShowing());
			assertTrue(Config.getInstance().isFeedbackGiven());
			assertEquals("me@example.org", Config.getInstance().getEmail());
			String form = read(forms);
			assertTrue(form.contains("subject: Smart Math Calculator Feedback\nbody: Nice\n"), form);

			SwingUtilities.invokeLater(() -> menu("Send Error Log...").doClick());
			ErrorLogDialog log = showing(ErrorLogDialog.class);
			// a failed send lets the user send again
			System.setProperty("http.proxyPort", "" + freePort());
			// The log dialog is switched to a dead port just before OK, so its first send fails.
			TestApp.onEdt(() -> find(log, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
			assertTrue(TestApp.answerDialog(JOptionPane.OK_OPTION).startsWith("The following error occured when sending log"));
			// After the failure OK is enabled again, allowing a second send to the helpdesk.
			until(() -> find(log, AbstractButton.class, b -> "OK".equals(b.getText())).isEnabled());
			System.setProperty("http.proxyPort", helpdesk);
			TestApp.onEdt(() -> find(log, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
			until(() -> "Successfull".equals(find(log, JProgressBar.class, p -> true).getString()));
			until(() -> !log.isShowing());
			form = read(forms);
			assertTrue(form.contains("subject: Smart Math Calculator Error"), form);
		} finally {
			// Clears the feedback flag and email stored above, so other tests see them unset.
			Config.getInstance().setFeedbackGiven(false);
			Config.getInstance().setEmail("");
			restore("http.proxyHost", host);
			restore("http.proxyPort", port);
		}
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a free port; the socket closes at once, so nothing listens
		// there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void restore(String property, String value) {
		// Removed first, because System.setProperty throws NullPointerException on a null value; a
		// property that was unset stays unset.
		System.getProperties().remove(property);
		if (value != null)
			System.setProperty(property, value);
	}

	@Test
	public void copyMenusActOnTheirField() throws Exception {
		TestApp.newLines("12+3");
		JTextField line = TestApp.lines().get(0).getEqTextField(1);
		// A right-click on an editable line shows the full popup.
		assertEquals(List.of("Cut", "Copy", "Paste", "Select All"), popup(line, CopyPopup.getInstance()));
		popupItem("Select All");
		assertEquals("12+3", line.getSelectedText());
		popup(line, CopyPopup.getInstance());
		popupItem("Cut");
		assertEquals("", line.getText());
		// Cut empties the line and puts its text on the system clipboard.
		assertEquals("12+3", clipboard());
		popup(line, CopyPopup.getInstance());
		popupItem("Paste");
		TestApp.settle();
		assertEquals("12+3", line.getText());

		JTextField result = TestApp.lines().get(0).getEqResultTextField();
		// The result field gets the short popup with only Copy and Select All.
		assertEquals(List.of("Copy", "Select All"), popup(result, CopyPopup.getSimpleInstance()));
		popupItem("Select All");
		popup(result, CopyPopup.getSimpleInstance());
		popupItem("Copy");
		// The result of 12+3 is copied.
		assertEquals("15", clipboard());
	}

	@Test
	public void keypadInsertsDescribesAndRecomputes() throws Exception {
		current(TestApp.newLines("y=4", "2").get(1));
		// × inserts *, <- removes what ÷ inserted, and sin adds sin(, so 2 becomes 2*sin(.
		for (String key : new String[] {"\u00D7", "\u00F7", "<-", "sin"})
			click(main.getKeyboard(), key);
		assertEquals("2*sin(", texts().get(1));
		TestApp.onEdt(() -> FunctionManager.getInstance().getEqPanels().get(1).getEqTextField(1).setCaretPosition(0));
		// With the caret at the start, the 1 key inserts before the 2.
		click(main.getKeyboard(), "1");
		assertEquals("12*sin(", texts().get(1));
		TestApp.settle();
		TestApp.onEdt(() -> {
			JList<?> vars = find(main.getKeyboard(), JList.class, l -> true);
			// A double-click on y in the variable list inserts it at the caret, which stayed after
			// the 1 typed before.
			vars.setSelectedValue("y", false);
			vars.dispatchEvent(new MouseEvent(vars, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 2, false, MouseEvent.BUTTON1));
		});
		assertEquals("1y2*sin(", texts().get(1));

		AbstractButton sin = TestApp.onEdt(() -> find(main.getKeyboard(), AbstractButton.class, b -> "sin".equals(b.getText())));
		// Hovering a key shows its description in the result area; the exit event ends the hover.
		TestApp.onEdt(() -> sin.dispatchEvent(new MouseEvent(sin, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false)));
		assertTrue(TestApp.onEdt(() -> main.getResultTextArea().getText()).startsWith("Sine: sin(v)"));
		TestApp.onEdt(() -> sin.dispatchEvent(new MouseEvent(sin, MouseEvent.MOUSE_EXITED, 0, 0, 2, 2, 0, false)));

		TestApp.newLines("sin(90)+1/3");
		// sin(90)+1/3 in each unit: in radians sin 90 ≈ 0.894, plus 0.333 gives 1.2273…; 90 grads
		// is 81°, sin ≈ 0.9877, giving 1.3210…; in degrees 1 + 1/3 gives 1.3333333333; Fraction,
		// clicked while degrees are set, shows 4/3.
		String[][] units = {{"Rad", "1.2273299969"}, {"Grad", "1.3210216739"}, {"Deg", "1.3333333333"}, {"Fraction", "4/3"}};
		for (String[] unit : units) {
			click(main.getKeyboard(), unit[0]);
			TestApp.settle();
			assertEquals(unit[1], TestApp.result(0));
		}
	}

	private static String tabName(int tab) {
		return main.getJTabbedPane().getToolTipTextAt(tab);
	}

	private static JMenuItem menu(String text) {
		// Skips JMenu, so "Help" finds the Help item and not the Help menu of the same name.
		return find(MenuBar.getInstance(), JMenuItem.class, i -> text.equals(i.getText()) && !(i instanceof JMenu));
	}

	private static void newFile() throws Exception {
		SwingUtilities.invokeLater(() -> menu("New").doClick());
		TestApp.answerDialog(JOptionPane.YES_OPTION);
		TestApp.settle();
	}

	private static List<String> texts() throws Exception {
		List<String> texts = new ArrayList<String>();
		for (EquationPanel line : TestApp.lines())
			texts.add(line.toString());
		return texts;
	}

	private static String resultOf(int i) {
		// Called inside until on the event thread; it gives "" while the line does not exist yet,
		// so the poll goes on instead of failing.
		List<EquationPanel> lines = FunctionManager.getInstance().getEqPanels();
		return lines.size() > i ? lines.get(i).getEqResultTextField().getText() : "";
	}

	/** Types the text key by key at the end of the line. */
	private static void type(EquationPanel line, String text) throws Exception {
		for (char c : text.toCharArray()) {
			TestApp.onEdt(() -> {
				JTextField field = line.getEqTextField(1);
				// Each character goes in at the end like a key press, and settle lets the line
				// recompute before the next one.
				field.setCaretPosition(field.getText().length());
				field.replaceSelection(String.valueOf(c));
			});
			TestApp.settle();
		}
	}

	private static void current(EquationPanel line) throws Exception {
		TestApp.onEdt(() -> FunctionManager.getInstance().setCurrentEqPanel(line));
	}

	private static void click(Container in, String textOrTip) throws Exception {
		// Matches button text or tooltip, so buttons known only by a tooltip, such as
		// "Check/uncheck all equations", can be clicked.
		TestApp.onEdt(() -> find(in, AbstractButton.class,
				b -> textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText())).doClick());
		TestApp.settle();
	}

	private static void doubleClick(JTextField field) {
		// A single MOUSE_CLICKED event with click count 2 and button 1, dispatched straight to the
		// field.
		field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 2, false, MouseEvent.BUTTON1));
	}

	/** Right-clicks the field and returns the items of the menu that shows. */
	private static List<String> popup(JTextField field, CopyPopup menu) throws Exception {
		return TestApp.onEdt(() -> {
			// A release of button 3 flagged as the popup trigger.
			field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, true, MouseEvent.BUTTON3));
			// The popup must show and belong to this field.
			assertTrue(menu.isVisible());
			assertTrue(menu.getInvoker() == field);
			List<String> items = new ArrayList<String>();
			for (MenuElement item : menu.getSubElements())
				items.add(((JMenuItem) item).getText());
			return items;
		});
	}

	private static void popupItem(String text) throws Exception {
		TestApp.onEdt(() -> {
			// Clicks the item in whichever popup is showing, then hides it so that the next call
			// picks the right popup.
			CopyPopup menu = CopyPopup.getInstance().isVisible() ? CopyPopup.getInstance() : CopyPopup.getSimpleInstance();
			find(menu, JMenuItem.class, i -> text.equals(i.getText())).doClick();
			menu.setVisible(false);
		});
	}

	private static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	private static JFrame frame() {
		return MainApplication.getInstance().getJFrame();
	}

	private static String title() throws Exception {
		return TestApp.onEdt(() -> frame().getTitle());
	}

	/** Picks the file in the file chooser that shows. */
	private static void choose(File file) throws Exception {
		// Polls until a file chooser shows in any window, then picks the file and approves it.
		until(() -> {
			JFileChooser chooser = inWindows(JFileChooser.class);
			if (chooser != null) {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
			return chooser != null;
		});
		TestApp.settle();
	}

	/** @return the first component of the type in a showing window */
	private static <T> T inWindows(Class<T> type) {
		for (Window window : Window.getWindows()) {
			T found = window.isShowing() ? find(window, type, c -> true) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static <T extends Window> T showing(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		// Polls until a showing window of the type exists and returns the first one found.
		until(() -> {
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					found.add(type.cast(window));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	static void until(Callable<Boolean> condition) throws Exception {
		// Checks on the event thread every 50 ms and fails after 200 misses, about ten seconds.
		for (int i = 0; !TestApp.onEdt(condition); i++) {
			assertTrue(i < 200, "timed out");
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container in, Class<T> type, Predicate<T> test) {
		// A JMenu keeps its items in its popup menu, not among its components, so they are listed
		// separately; the search is depth-first.
		Component[] children = in instanceof JMenu ? ((JMenu) in).getMenuComponents() : in.getComponents();
		for (Component c : children) {
			if (type.isInstance(c) && test.test((T) c))
				return (T) c;
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
