/*
 * Checks, in a separate JVM with its own temporary home, that UpdateStub.receivedCall is true when
 * the calculator shuts down after the last item of its first menu is clicked; the child's shutdown
 * hook prints the flag and the test searches the captured output for it.
 */
package soltevan.calculator.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import soltevan.calculator.MainApplication;
import soltevan.calculator.gui.MenuBar;

public class UpdaterTest {

	@Test
	public void exitingHandsOverToTheUpdateInstaller() throws Exception {
		File home = Files.createTempDirectory("smc-exit").toFile();
		File log = new File(home, "child.txt");
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), UpdaterTest.class.getName(), home.getPath())
				.directory(home).redirectErrorStream(true).redirectOutput(log).start();
		// After 60 seconds the child is killed, so a hang ends with a failed assertion instead of
		// blocking the test.
		if (!child.waitFor(60, TimeUnit.SECONDS))
			child.destroyForcibly();
		String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(output.contains("UpdateStub.main called: true"), output);
	}

	/** The program in a home of its own, left through File > Exit */
	public static void main(String[] args) throws Exception {
		System.setProperty("user.home", args[0]);
		System.setProperty("java.io.tmpdir", args[0]);
		final PrintStream out = System.out;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// Polls at most 100 times with 50 ms sleeps, about 5 s in all, before printing the
				// flag.
				for (int i = 0; i < 100 && !UpdateStub.receivedCall; i++)
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				out.println("UpdateStub.main called: " + UpdateStub.receivedCall);
			}
		});
		MainApplication.main(new String[0]);
		Config.getInstance().setFeedbackGiven(true);
		SwingUtilities.invokeLater(() -> {
			MenuBar.getInstance().getMenu(0).doClick();
			// The item picked is the first menu's last one, found through its item count.
			MenuBar.getInstance().getMenu(0).getItem(MenuBar.getInstance().getMenu(0).getItemCount() - 1).doClick();
		});
	}
}
