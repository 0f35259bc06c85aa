package soltevan.calculator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.MainPanel;
import soltevan.calculator.TestApp;
import soltevan.calculator.gui.MenuBar;
import soltevan.calculator.gui.PurchaseDialog;

public class LicenseTest {

	@BeforeAll
	public static void start() throws Exception {
		TestApp.start();
	}

	@Test
	public void theFreeEditionStopsAtTwentyLinesAndItsPrecision() throws Exception {
		String[] texts = new String[License.MAX_FREE_EQ];
		for (int i = 0; i < texts.length; i++)
			texts[i] = i + "+1";
		assertEquals(20, TestApp.newLines(texts).size());

		final AbstractButton add = ConfigTest.find(MainPanel.getInstance(), AbstractButton.class,
				b -> "Insert new equation".equals(b.getToolTipText()));
		SwingUtilities.invokeLater(() -> add.doClick());
		assertTrue(TestApp.answerDialog(JOptionPane.OK_OPTION).contains("free edition is limited to 20 lines"));
		for (int i = 0; i < 100 && !TestApp.onEdt(() -> PurchaseDialog.getInstance().isShowing()); i++)
			Thread.sleep(50);
		assertTrue(TestApp.onEdt(() -> PurchaseDialog.getInstance().isShowing()));
		TestApp.onEdt(() -> PurchaseDialog.hideIfVisible());
		assertEquals(20, TestApp.lines().size());

		final JSpinner precision = ConfigTest.find(MainPanel.getInstance().getDecimalPanel(), JSpinner.class,
				s -> s.getToolTipText() != null && s.getToolTipText().startsWith("Number of significant digits"));
		SwingUtilities.invokeLater(() -> precision.setValue(License.MAX_FREE_PRECISION + 1));
		assertTrue(TestApp.answerDialog(JOptionPane.OK_OPTION).contains("precision of 100 digits"));
		TestApp.settle();
		assertEquals(16, Config.getInstance().getPrecision());
		assertEquals(16, precision.getValue());
		assertTrue(License.isFreeEdition() && License.isLimitedEdition());
	}

	@Test
	public void everySerialNumberIsRefused() throws Exception {
		SwingUtilities.invokeLater(() -> {
			JMenu help = MenuBar.getInstance().getMenu(MenuBar.getInstance().getMenuCount() - 1);
			for (int i = 0; i < help.getItemCount(); i++) {
				JMenuItem item = help.getItem(i);
				if (item != null && item.getText().equals("Enter Serial Number..."))
					item.doClick();
			}
		});
		JDialog input = null;
		for (int i = 0; i < 100 && input == null; i++) {
			Thread.sleep(50);
			input = TestApp.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals("Enter Serial Number"))
						return (JDialog) w;
				return null;
			});
		}
		final JDialog dialog = input;
		TestApp.onEdt(() -> {
			ConfigTest.find(dialog, JTextField.class, f -> true).setText("SMC-P0742-1234-5678");
			ConfigTest.find(dialog, AbstractButton.class, b -> b.getText().equals("OK")).doClick();
		});
		assertEquals("The serial number is not valid.", TestApp.answerDialog(JOptionPane.OK_OPTION));
		assertTrue(License.isFreeEdition());
		assertEquals("", ConfigTest.saved().getSerialNumber());
	}
}
