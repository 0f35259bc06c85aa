package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * The scrolling list of equation lines
 */
public class EquationContainer extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ArrayList<EquationPanel> eqPanels = new ArrayList<EquationPanel>();
	private final JPanel linesPanel = new JPanel();

	protected EventListenerList listenerList = new EventListenerList();

	/** Re-fires the events of every line with the line as source. */
	private final DialogListener panelListener = new DialogListener() {
		public void dialogEventOccurred(DialogEvent e) {
			fireDialogEvent(e);
		}
	};

	public EquationContainer() {
		super();
		setLayout(new BorderLayout());
		linesPanel.setLayout(new BoxLayout(linesPanel, BoxLayout.Y_AXIS));
		// The glue stays after the last line because lines are inserted at their index in
		// eqPanels, which is never past it. It keeps the lines at the top.
		linesPanel.add(Box.createVerticalGlue());
		JScrollPane scrollPane = new JScrollPane(linesPanel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		add(scrollPane, BorderLayout.CENTER);
		setPreferredSize(new Dimension(100, 150));
	}

	public void addDialogListener(DialogListener listener) {
		listenerList.add(DialogListener.class, listener);
	}

	private void fireDialogEvent(DialogEvent e) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == DialogListener.class) {
				((DialogListener) listeners[i + 1]).dialogEventOccurred(e);
			}
		}
	}

	/**
	 * Insert a new line
	 * 
	 * @param eqStr the text of the line
	 * @param add true: after afterWhere (last when null); false: below the current line
	 * @param afterWhere the line to insert after
	 * @return the new line
	 * @throws LimitedVersionException when the free edition has no more lines
	 */
	public EquationPanel insertEquation(String eqStr, boolean add, EquationPanel afterWhere)
	throws LimitedVersionException {
		// The limit is checked before anything changes, so a refused insert leaves the lines as
		// they were.
		if (License.isFreeEdition() && eqPanels.size() >= License.MAX_FREE_EQ) {
			String msg = "The free edition is limited to " + License.MAX_FREE_EQ + " lines.\n"
					+ "Please upgrade for unlimited lines.";
			JOptionPane.showMessageDialog(Util.getDialogOwner(), msg, License.productName(),
					JOptionPane.INFORMATION_MESSAGE);
			License.popup();
			throw new LimitedVersionException(msg);
		}
		int whereIndex = eqPanels.indexOf(add ? afterWhere : FunctionManager.getInstance().getCurrentEqPanel());
		int index = whereIndex == -1 ? eqPanels.size() : whereIndex + 1;

		final EquationPanel eqPanel = new EquationPanel();
		eqPanel.getEqTextField(1).setText(eqStr);
		eqPanel.addDialogListener(panelListener);
		eqPanels.add(index, eqPanel);
		linesPanel.add(eqPanel, index);
		linesPanel.revalidate();
		linesPanel.repaint();

		// Deferred because the new line has its size only after layout.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				eqPanel.scrollRectToVisible(new Rectangle(eqPanel.getSize()));
			}
		});
		return eqPanel;
	}

	/**
	 * Remove a line and move the focus to its neighbour
	 */
	public void removeEquation(EquationPanel eqPanel) {
		int index = eqPanels.indexOf(eqPanel);
		if (index == -1)
			return;
		eqPanels.remove(index);
		linesPanel.remove(eqPanel);
		linesPanel.revalidate();
		linesPanel.repaint();
		// The focus moves to the line that took the removed one's place, or to the new last line.
		// Removing index 2 of 3 focuses index 1.
		if (!eqPanels.isEmpty())
			eqPanels.get(Math.min(index, eqPanels.size() - 1)).getEqTextFieldCurrent().requestFocusInWindow();
	}

	/**
	 * Only the lines are removed; the glue stays.
	 */
	public void removeAllEquations() {
		for (EquationPanel eqPanel : eqPanels)
			linesPanel.remove(eqPanel);
		eqPanels.clear();
		linesPanel.revalidate();
		linesPanel.repaint();
	}

	/**
	 * Check all lines, or uncheck all when all are checked
	 */
	public void selectEquations() {
		// With no lines, allChecked stays true and nothing changes.
		boolean allChecked = true;
		for (EquationPanel eqPanel : eqPanels)
			if (!eqPanel.getEqCheckBox().isSelected())
				allChecked = false;
		for (EquationPanel eqPanel : eqPanels)
			eqPanel.setEqEnabled(!allChecked);
	}

	public ArrayList<EquationPanel> getEqPanels() {
		return eqPanels;
	}

	/**
	 * @return the texts of the lines, one a line (the file format)
	 */
	@Override
	public String toString() {
		// There is no newline after the last line, and no lines give "".
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < eqPanels.size(); i++) {
			if (i != 0)
				text.append('\n');
			text.append(eqPanels.get(i).toString());
		}
		return text.toString();
	}
}
