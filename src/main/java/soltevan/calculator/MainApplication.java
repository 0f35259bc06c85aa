package soltevan.calculator;

import java.awt.Toolkit;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import soltevan.calculator.gui.MenuBar;
import soltevan.calculator.gui.PurchaseDialog;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.LicenseSMC;
import soltevan.calculator.util.Log;
import soltevan.calculator.util.Mac;
import soltevan.calculator.util.Util;
import soltevan.calculator.util.Webstart;

/**
 * The start of the program: sets everything up and shows the main window
 */
public class MainApplication {

	/** Set by the macOS open file handler, so that no new file replaces the opened one */
	public static boolean isMacOpeningFile = false;

	/**
	 * Set by the private constructor, which main calls once.
	 */
	private static MainApplication instance = null;

	private JFrame jFrame = null;

	/**
	 * @return the running application, null before the start
	 */
	public static MainApplication getInstance() {
		return instance;
	}

	/**
	 * Startup order: the single-instance lock comes first, then logging, settings and number
	 * formatting, then the window.
	 */
	public static void main(String[] args) {
		LicenseSMC.init();
		// A second start shows a message and exits with status 0 before it logs anything or
		// touches the settings.
		if (!Util.lockInstance()) {
			String msg = License.productName() + " is already running.";
			System.out.println(msg);
			JOptionPane.showMessageDialog(null, msg, License.productName(), JOptionPane.INFORMATION_MESSAGE);
			System.exit(0);
		}

		Log.init();
		Log.printJavaProperties();

		Config.getInstance();
		Config.getInstance().updateMathLibrary();
		Util.updateDecimalFormatter();
		MathExpression.init(false, false, true);
		Util.applyLookAndFeel();
		PurchaseDialog.init("/soltevan/calculator/icons/box.png",
				"Precision up to 1000 digits\nUnlimited number of lines\nPrinting",
				"Everything in the Standard Edition\nPrecision beyond 1000 digits");

		new MainApplication(args);
	}

	private MainApplication(String[] args) {
		jFrame = new JFrame(License.productName());
		// Assigned before the menu bar and panels are built, so getInstance() is not null during
		// the calls below.
		instance = this;
		jFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(
				MainApplication.class.getResource("/soltevan/calculator/icons/mainBig.png")));
		jFrame.setJMenuBar(MenuBar.getInstance());
		jFrame.setContentPane(MainPanel.getInstance());
		jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		Util.setDialogOwner(jFrame);
		Util.initGUI();
		MainPanel.getInstance().showDialog(Config.getInstance().getTabSelection());

		if (License.isMacOS())
			Mac.init();
		if (License.isWebstart()) {
			Webstart.verifyHost();
			Webstart.setupSingleInstance(this);
		}
		Util.addShutdownThread();
		// Throwable is caught so that a failing taskbar icon never stops the startup; the error is
		// only printed.
		try {
			Util.processTaskbarIcon();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Util.analyticsInit();

		// A file argument wins. Without one, a run that did not end normally leads to the temp
		// file, and otherwise a new file opens unless the macOS handler is opening one. The flag
		// is read here, before it is cleared below, so it describes the previous run.
		File file = getFile(args);
		if (file != null) {
			MainPanel.getInstance().openFile(file);
			MainPanel.getInstance().startSaveTempFileThread();
		} else if (!Config.getInstance().isLastRunSuccessful()) {
			// the window offers the temp file when it shows; displayable, it keeps running hidden until then
			Util.setPromptBeforeLoadingTempFile(true);
			jFrame.addNotify();
		} else if (!isMacOpeningFile) {
			MainPanel.getInstance().newFile(true);
			MainPanel.getInstance().startSaveTempFileThread();
		}

		// stays false until MainPanel.exit()
		Config.getInstance().setLastRunSuccessful(false);

		// With "-autostart" the window stays hidden until showAndBringToFront().
		if (!Arrays.asList(args).contains("-autostart"))
			jFrame.setVisible(true);

		System.out.println("Initiatialization done.");
	}

	public JFrame getJFrame() {
		return jFrame;
	}

	public MenuBar getMenuBar() {
		return MenuBar.getInstance();
	}

	/**
	 * Shows the main window and brings it to the front
	 */
	public void showAndBringToFront() {
		jFrame.setVisible(true);
		if (jFrame.getState() == JFrame.ICONIFIED)
			jFrame.setState(JFrame.NORMAL);
		jFrame.toFront();
		if (License.isMacOS())
			Mac.bringToFront();
	}

	/**
	 * Shows the General Settings tab
	 */
	public void showPreferences() {
		// Index 3 is "General Settings" in the order of MenuBar.TABS.
		MainPanel.getInstance().showDialog(3);
	}

	/**
	 * Opens the file named in the parameters of another start in this window
	 */
	public void newActivation(String[] params) {
		File file = getFile(params);
		if (file != null)
			MainPanel.getInstance().openFile(file);
		// Runs even when no file is named, so a repeated start only raises the window.
		showAndBringToFront();
	}

	/**
	 * @return the file named in the arguments, null when none is
	 */
	private static File getFile(String[] args) {
		File file = null;
		// The last argument other than "-autostart" wins: {"a.txt", "-autostart", "b.txt"} gives
		// b.txt. Empty arguments give null.
		for (String arg : args) {
			if (!arg.equals("-autostart"))
				file = new File(arg);
		}
		return file;
	}
}
