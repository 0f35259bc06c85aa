/*
 * Checks the program's start and exit as a whole. One test drives the instance TestApp runs inside
 * this JVM; the others launch the program in separate JVMs through Child. Each Child runs User,
 * which starts the program, answers its dialogs and prints every new state of the window to
 * standard output, where Child collects it. A newline sent to the child's input closes the window.
 * The tests then match that output, and the log file the program writes under the temporary home.
 */
package soltevan.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.gui.FeedbackDialog;
import soltevan.calculator.math.FunctionManager;

public class StartTest {

	@BeforeAll
	public static void start() throws Exception {
		// Starts the shared instance once in this JVM; the second-start test relies on it holding
		// the lock of this JVM's working directory.
		TestApp.start();
	}

	@Test
	public void startsWithOneEmptyLineAndComputesWhatIsTyped() throws Exception {
		TestApp.newLines("10+5", "2*5.1");
		assertEquals("15", TestApp.result(0));
		assertEquals("10.2", TestApp.result(1));
		// The two typed lines plus the empty line added below the last one typed.
		assertEquals(3, TestApp.lines().size());
	}

	@Test
	public void aFreshStartShowsTheWindowAndClosingItExitsAfterTheFeedbackDialog() throws Exception {
		// The new temporary folder is both the child's home and its working directory, so the
		// child shares no lock or saved state with this JVM or with other tests.
		Child child = new Child(Files.createTempDirectory("smc-run").toFile());
		// This is the summary User prints once the frame shows: the title, the menu texts, the tab
		// tooltips and the quoted text of each line, here one empty line.
		child.waitFor("window: Smart Math Calculator [File, Insert, View, Help] [Keypad, Functions & Constants Library,"
				+ " Precision Settings, General Settings] [\"\"]");
		// Closing passes through the feedback dialog, which User disposes and reports as "feedback
		// dialog"; close() then requires exit status 0.
		child.close();
		assertTrue(child.out.toString().contains("feedback dialog"), child.out.toString());
		String log = child.log();
		// The log must show both a completed start and an orderly exit.
		assertTrue(log.contains("\nInitiatialization done.\n"), log);
		assertTrue(log.contains("\nExit.\n"), log);
	}

	@Test
	public void aSecondStartSaysSoAndLeaves() throws Exception {
		// the program of this JVM holds the lock of this working directory
		Child child = new Child(Files.createTempDirectory("smc-run").toFile(), new File(System.getProperty("user.dir")));
		// Only the working directory is shared with this JVM and the home is fresh, so the refusal
		// comes from the lock alone; the child must leave on its own with status 0 once User
		// answers the message.
		child.exited();
		assertTrue(child.out.toString().contains("dialog: Smart Math Calculator is already running."), child.out.toString());
		assertFalse(child.out.toString().contains("Initiatialization done."), child.out.toString());
	}

	@Test
	public void aFileNamedOnTheCommandLineOpensAndAKilledRunIsOfferedBackOnTheNextStart() throws Exception {
		File home = Files.createTempDirectory("smc-run").toFile();
		File file = new File(home, "some.smc");
		// Three lines with no trailing newline; the window must show each as a line of its own.
		Files.write(file.toPath(), "10+5\ny=3\ny*2".getBytes(StandardCharsets.UTF_8));
		// The file name is relative to the working directory, which is set to the home folder.
		Child child = new Child(home, home, "some.smc");
		child.waitFor("window: some.smc - Smart Math Calculator");
		// The pattern leaves the list open, so any lines after these three, such as an empty last
		// line, still match.
		child.waitFor("[\"10+5\", \"y=3\", \"y*2\"");
		// destroy ends the child without its window being closed, so the program never logs an
		// exit.
		child.process.destroy();
		assertTrue(child.process.waitFor(60, TimeUnit.SECONDS));

		// a hidden start keeps running, and leaves the lines to be offered when the window shows
		File log = new File(home, "Smart Math Calculator.log");
		// The old log is removed so the loop below waits for the hidden start's own finished
		// start, not the killed run's.
		log.delete();
		// Launched directly rather than through User, so nothing answers its dialogs or reads its
		// output; -autostart is the hidden start.
		Process hidden = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + home, "-Djava.io.tmpdir=" + home,
				MainApplication.class.getName(), "-autostart").directory(home).start();
		// Polls up to 600 times at 100 ms, about a minute, until the new log exists and reports a
		// finished start.
		for (int i = 0; i < 600 && !(log.exists() && child.log().contains("Initiatialization done.")); i++)
			Thread.sleep(100);
		// Three more seconds with no exit in the log show that the hidden start stays running
		// rather than leaving.
		Thread.sleep(3000);
		assertFalse(child.log().contains("\nExit.\n"), child.log());
		hidden.destroy();
		assertTrue(hidden.waitFor(60, TimeUnit.SECONDS));

		child = new Child(home, home);
		// User answers this question with Yes, which brings back the three lines of the killed
		// run.
		child.waitFor("dialog: Program did not shut down properly last time.");
		child.waitFor("window: Smart Math Calculator [File, Insert, View, Help] [Keypad, Functions & Constants Library,"
				+ " Precision Settings, General Settings] [\"10+5\", \"y=3\", \"y*2\"");
		child.close();

		// after an exit the next start offers nothing back
		child = new Child(home, home);
		// After the orderly close above, the next start shows one empty line; once it is closed,
		// its output must hold no dialog at all.
		child.waitFor("[\"\"]");
		child.close();
		assertFalse(child.out.toString().contains("dialog:"), child.out.toString());
	}

	/** The program started in a JVM of its own, with a user who answers its dialogs. */
	static class Child {
		/**
		 * Home of the child; log() reads the program's log file from it.
		 */
		final File home;
		final Process process;
		/**
		 * A StringBuffer, because the reader thread appends while the test thread searches; it
		 * holds the child's standard output and error together.
		 */
		final StringBuffer out = new StringBuffer();

		/**
		 * The args go to User and from there to the program; dir becomes the child's working
		 * directory.
		 */
		Child(File home, File dir, String... args) throws Exception {
			this.home = home;
			// The child uses this JVM's java and class path, with user.home and java.io.tmpdir
			// pointed at home so that everything it saves stays there.
			List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
					"-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, "-Djava.io.tmpdir=" + home,
					User.class.getName()));
			command.addAll(List.of(args));
			process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
			final InputStream in = process.getInputStream();
			// Copies the child's output into out one byte at a time until the stream ends; each
			// byte becomes one char, and a read error simply ends the copying.
			new Thread() {
				public void run() {
					try {
						for (int c; (c = in.read()) >= 0;)
							out.append((char) c);
					} catch (Exception e) {
					}
				}
			}.start();
		}

		Child(File home) throws Exception {
			this(home, home);
		}

		void waitFor(String text) throws Exception {
			// Polls every 100 ms for up to 600 tries, about a minute, and on failure reports the
			// whole output.
			for (int i = 0; i < 600 && out.indexOf(text) < 0; i++)
				Thread.sleep(100);
			assertTrue(out.indexOf(text) >= 0, "no '" + text + "' in:\n" + out);
		}

		/** Closes the window and waits for the program to exit. */
		void close() throws Exception {
			// User's closer thread is blocked reading this input; the newline wakes it to send the
			// window a closing event.
			process.getOutputStream().write('\n');
			process.getOutputStream().flush();
			exited();
		}

		void exited() throws Exception {
			// Waits up to 60 seconds and then requires exit status 0, even for a refused second
			// start.
			assertTrue(process.waitFor(60, TimeUnit.SECONDS), "no exit:\n" + out);
			assertEquals(0, process.exitValue());
		}

		String log() throws Exception {
			return new String(Files.readAllBytes(new File(home, "Smart Math Calculator.log").toPath()),
					StandardCharsets.UTF_8);
		}
	}

	/**
	 * Starts the program and, as its user, answers each message with Yes/OK, cancels the feedback dialog, reports
	 * what the window shows, and closes the window when a line or the end of its input comes in.
	 */
	public static class User {
		public static void main(String[] args) throws Exception {
			// Kept for reports; the parent reads them from this stream.
			final PrintStream report = System.out;
			// Polls on the event thread every 100 ms and prints a summary only when it differs
			// from the last one, so each state appears once in the output.
			Thread user = new Thread() {
				public void run() {
					String last = "";
					while (true)
						try {
							Thread.sleep(100);
							String now = TestApp.onEdt(() -> look(report));
							if (now != null && !now.equals(last))
								report.println(last = now);
						} catch (Exception e) {
							// the lines changed while they were read: read them again
						}
				}
			};
			// The helper threads are daemons, so they do not keep the JVM alive once the program's
			// own threads end.
			user.setDaemon(true);
			user.start();
			Thread closer = new Thread() {
				public void run() {
					try {
						// Returns on the first byte or at end of input, so a closed input also
						// closes the window.
						System.in.read();
						// The closing event is dispatched to the frame on the event thread, the
						// thread Swing components must be used on.
						SwingUtilities.invokeLater(() -> {
							JFrame frame = MainApplication.getInstance().getJFrame();
							frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
						});
					} catch (Exception e) {
						e.printStackTrace(report);
					}
				}
			};
			closer.setDaemon(true);
			closer.start();
			// Runs the program on the main thread with the child's arguments.
			MainApplication.main(args);
		}

		/**
		 * Option panes already looked at; a pane is answered only from its second look on, because
		 * a dialog clears its value once it is shown.
		 */
		static final Set<JOptionPane> seen = new HashSet<JOptionPane>();

		/**
		 * Runs on the event thread. It deals with showing dialogs first, then returns the window
		 * summary, or null while no frame shows, in which case nothing is printed.
		 */
		static String look(PrintStream report) {
			for (Window window : Window.getWindows())
				if (window instanceof FeedbackDialog && window.isShowing()) {
					// The feedback dialog is reported, then cancelled by disposing of it.
					report.println("feedback dialog");
					window.dispose();
				} else if (window instanceof JDialog && window.isShowing()) {
					// Depth-first search for the pane inside the dialog; a dialog without one is
					// left alone.
					JOptionPane pane = find(window, JOptionPane.class);
					if (pane != null && !seen.add(pane)) { // as TestApp.answerDialog does
						report.println("dialog: " + pane.getMessage());
						pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
					}
				}
			MainApplication app = MainApplication.getInstance();
			if (app == null || !app.getJFrame().isShowing())
				return null;
			List<String> menus = new ArrayList<String>();
			for (int i = 0; i < app.getMenuBar().getMenuCount(); i++)
				menus.add(app.getMenuBar().getMenu(i).getText());
			JTabbedPane tabs = find(app.getJFrame(), JTabbedPane.class);
			List<String> tabNames = new ArrayList<String>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				tabNames.add(tabs.getToolTipTextAt(i));
			List<String> lines = new ArrayList<String>();
			for (EquationPanel panel : FunctionManager.getInstance().getEqPanels())
				lines.add('"' + panel.getEqTextField(1).getText() + '"');
			// Example: a fresh start gives window: Smart Math Calculator [File, Insert, View,
			// Help] followed by the four tab tooltips and [""].
			return "window: " + app.getJFrame().getTitle() + " " + menus + " " + tabNames + " " + lines;
		}

		/**
		 * Depth-first, returning the first component of the type; once a subtree holds a match,
		 * that subtree is searched a second time to return it.
		 */
		static <T> T find(Container container, Class<T> type) {
			for (Component c : container.getComponents()) {
				if (type.isInstance(c))
					return type.cast(c);
				if (c instanceof Container && find((Container) c, type) != null)
					return find((Container) c, type);
			}
			return null;
		}
	}
}
