package soltevan.calculator;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.math.FunctionManager;

/**
 * Starts the program once for all tests, in a home folder of its own, and drives it as a user would.
 */
public class TestApp {

	private static boolean started = false;

	/**
	 * Synchronized and guarded, so every test class shares one program in one temporary home.
	 */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		File home = Files.createTempDirectory("smc-home").toFile();
		// Set before main so the program puts its files in the temporary home.
		System.setProperty("user.home", home.getAbsolutePath());
		System.setProperty("java.io.tmpdir", home.getAbsolutePath());
		MainApplication.main(new String[0]);
		started = true;
		settle();
	}

	/**
	 * Rethrows what the call threw, checked exceptions included, instead of invokeAndWait's
	 * wrapper. Errors such as failed assertions still come back wrapped. Must not be called on the
	 * event thread, where invokeAndWait throws.
	 */
	public static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	public static void onEdt(final Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/** Waits until the window has handled its events and no computation runs. */
	public static void settle() throws Exception {
		// Each round handles queued events, then waits up to 20 s for each ComputeThread.
		// Repeating covers events posted by a finished computation and the computations they
		// start.
		for (int i = 0; i < 3; i++) {
			onEdt(new Runnable() {
				public void run() {
				}
			});
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread instanceof ComputeThread)
					thread.join(20000);
		}
	}

	/** Starts a new file and types each text into the last line, as a user would. */
	public static List<EquationPanel> newLines(final String... texts) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				MainPanel.getInstance().newFile(true);
			}
		});
		settle();
		// Each text goes into the last line, and the program then adds a new empty one. Settling
		// first makes sure that line exists before the next text. Two texts give three lines.
		for (final String text : texts) {
			onEdt(new Runnable() {
				public void run() {
					ArrayList<EquationPanel> panels = FunctionManager.getInstance().getEqPanels();
					EquationPanel last = panels.get(panels.size() - 1);
					FunctionManager.getInstance().setCurrentEqPanel(last);
					last.getEqTextField(1).setText(text);
				}
			});
			settle();
		}
		return lines();
	}

	public static List<EquationPanel> lines() throws Exception {
		return onEdt(new Callable<List<EquationPanel>>() {
			public List<EquationPanel> call() {
				// A copy, so callers can iterate after leaving the event thread.
				return new ArrayList<EquationPanel>(FunctionManager.getInstance().getEqPanels());
			}
		});
	}

	/** @return the result field of line i */
	public static String result(final int i) throws Exception {
		return onEdt(new Callable<String>() {
			public String call() {
				return FunctionManager.getInstance().getEqPanels().get(i).getEqResultTextField().getText();
			}
		});
	}

	/**
	 * Waits for a message dialog, answers it and returns its message.
	 * It answers a dialog seen on an earlier look: a dialog clears its value once it is shown.
	 * @param answer the option chosen, e.g. JOptionPane.YES_OPTION
	 */
	public static String answerDialog(final int answer) throws Exception {
		final Set<JOptionPane> seen = new HashSet<JOptionPane>();
		// Tries 100 × 50 ms, about 5 s, then returns null.
		for (int i = 0; i < 100; i++) {
			String message = onEdt(new Callable<String>() {
				public String call() {
					for (Window window : Window.getWindows())
						if (window instanceof JDialog && window.isShowing()) {
							JOptionPane pane = findOptionPane(window);
							if (pane != null && !seen.add(pane)) {
								pane.setValue(Integer.valueOf(answer));
								// String.valueOf, as a message need not be a String.
								return String.valueOf(pane.getMessage());
							}
						}
					return null;
				}
			});
			if (message != null)
				return message;
			Thread.sleep(50);
		}
		return null;
	}

	private static JOptionPane findOptionPane(java.awt.Container container) {
		for (java.awt.Component c : container.getComponents()) {
			if (c instanceof JOptionPane)
				return (JOptionPane) c;
			if (c instanceof java.awt.Container) {
				JOptionPane pane = findOptionPane((java.awt.Container) c);
				if (pane != null)
					return pane;
			}
		}
		return null;
	}
}
