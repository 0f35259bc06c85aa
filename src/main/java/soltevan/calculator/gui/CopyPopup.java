/*
 * Builds two shared popup menus of text editing commands: one with Cut and Paste for editable
 * fields, and one with only Copy and Select All for read-only ones. Each menu is created on first
 * request and reused. A clicked item acts on whichever text component the menu was last shown
 * over, so one menu serves every field.
 */
package soltevan.calculator.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Cut/Copy/Paste/Select All menu for the text field it is shown on
 */
public class CopyPopup extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	private static CopyPopup instance = null;
	private static CopyPopup simpleInstance = null;

	/**
	 * @return the menu for an editable field
	 */
	public static CopyPopup getInstance() {
		if (instance == null)
			instance = new CopyPopup(true);
		return instance;
	}

	/**
	 * @return the menu for a read-only field
	 */
	public static CopyPopup getSimpleInstance() {
		if (simpleInstance == null)
			simpleInstance = new CopyPopup(false);
		return simpleInstance;
	}

	private final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The invoker is the component the popup was last shown over, so the popup must be
			// shown on a JTextComponent or this cast fails.
			JTextComponent textComponent = (JTextComponent) getInvoker();
			String command = e.getActionCommand();
			// Items get no explicit action command, so it equals the label and these strings must
			// match the texts given to addItem.
			if (command.equals("Cut"))
				textComponent.cut();
			else if (command.equals("Copy"))
				textComponent.copy();
			else if (command.equals("Paste"))
				textComponent.paste();
			else {
				textComponent.selectAll();
				// Makes the selection show even while the field lacks focus.
				textComponent.getCaret().setSelectionVisible(true);
			}
		}
	};

	private CopyPopup(boolean editable) {
		if (editable)
			addItem("Cut");
		addItem("Copy");
		if (editable)
			addItem("Paste");
		addSeparator();
		addItem("Select All");
	}

	private void addItem(String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(actionListener);
		add(item);
	}
}
