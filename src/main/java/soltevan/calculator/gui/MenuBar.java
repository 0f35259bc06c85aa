/*
 * Builds the main window's menu bar and routes its commands to MainPanel, the license and dialog
 * helpers, and Config. Most items share one listener that dispatches on the item label. The File
 * menu is rebuilt each time it opens, so its recent files follow Config. The View menu's radio
 * items switch MainPanel tabs and can be synced back through updateViewMenuSelection. The Theme
 * submenu stores a look and feel and applies it at once.
 */
package soltevan.calculator.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import soltevan.calculator.MainPanel;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * The menu bar of the main window
 */
public class MenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	/**
	 * Each label's index is the tab number passed to MainPanel.showDialog and stored as Config's
	 * tab selection, so this order must match the panel's tabs; General Settings is tab 3.
	 */
	private static final String[] TABS = {"Keypad", "Functions & Constants Library",
			"Precision Settings", "General Settings"};

	private static MenuBar instance = null;

	private final JMenu fileMenu = new JMenu("File");
	private final JRadioButtonMenuItem[] viewMenuItems = new JRadioButtonMenuItem[TABS.length];
	private JRadioButtonMenuItem systemThemeMenuItem = null;

	public static MenuBar getInstance() {
		if (instance == null)
			instance = new MenuBar();
		return instance;
	}

	private final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			// Items get no explicit action command, so it equals the label and these strings must
			// match the texts given to addItem.
			if (command.equals("New"))
				MainPanel.getInstance().newFile();
			else if (command.equals("Open..."))
				MainPanel.getInstance().openFile();
			else if (command.equals("Save"))
				MainPanel.getInstance().saveFile(false);
			else if (command.equals("Save As..."))
				MainPanel.getInstance().saveFile(true);
			else if (command.equals("Exit"))
				MainPanel.getInstance().exit();
			else if (command.equals("Define Function..."))
				new NewFunctionDialog().init();
			else if (command.equals("Help"))
				License.openURL(License.HELP_URL);
			else if (command.equals("Send Error Log..."))
				Util.sendErrorLog();
			else if (command.equals("Purchase..."))
				PurchaseDialog.getInstance().setVisible(true);
			else if (command.equals("Enter Serial Number..."))
				showSerialDialog(false);
			else if (command.equals("About"))
				showAbout();
		}
	};

	private final ActionListener recentFileListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Each recent file item carries its full path as its action command, so the file opens
			// by path whatever its shortened label shows.
			MainPanel.getInstance().openFile(new File(e.getActionCommand()));
		}
	};

	private MenuBar() {
		fileMenu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				// Rebuilding on each opening picks up files added to the recent list since the
				// menu was last shown.
				updateFileMenu();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		// Filled once up front too, so the menu has items before it is first selected.
		updateFileMenu();
		add(fileMenu);

		JMenu insertMenu = new JMenu("Insert");
		addItem(insertMenu, "Define Function...");
		add(insertMenu);

		JMenu viewMenu = new JMenu("View");
		ButtonGroup tabGroup = new ButtonGroup();
		for (int i = 0; i < TABS.length; i++) {
			// Copied into a final local so each anonymous listener captures its own tab index.
			final int tab = i;
			viewMenuItems[i] = new JRadioButtonMenuItem(TABS[i]);
			viewMenuItems[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MainPanel.getInstance().showDialog(tab);
				}
			});
			tabGroup.add(viewMenuItems[i]);
			viewMenu.add(viewMenuItems[i]);
		}
		// The stored tab selection must be a valid index into TABS, 0 to 3, or this throws.
		viewMenuItems[Config.getInstance().getTabSelection()].setSelected(true);
		viewMenu.addSeparator();
		viewMenu.add(getThemeMenu());
		add(viewMenu);

		JMenu helpMenu = new JMenu("Help");
		addItem(helpMenu, "Help");
		addItem(helpMenu, "Send Error Log...");
		helpMenu.addSeparator();
		addItem(helpMenu, "Purchase...");
		addItem(helpMenu, "Enter Serial Number...");
		helpMenu.addSeparator();
		addItem(helpMenu, "About");
		add(helpMenu);
	}

	private void addItem(JMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(actionListener);
		menu.add(item);
	}

	/**
	 * Rebuild the file menu with the current recent files
	 */
	private void updateFileMenu() {
		fileMenu.removeAll();
		addItem(fileMenu, "New");
		addItem(fileMenu, "Open...");
		addItem(fileMenu, "Save");
		addItem(fileMenu, "Save As...");
		List<String> recentFiles = Config.getInstance().getRecentFiles();
		// The separator is added only when there are recent files, so no two separators stand
		// together before Exit.
		if (!recentFiles.isEmpty())
			fileMenu.addSeparator();
		for (int i = 0; i < recentFiles.size(); i++) {
			// Labels number the files from 1 and show only the file name; the tooltip shows the
			// full path.
			JMenuItem item = new JMenuItem((i + 1) + " " + new File(recentFiles.get(i)).getName());
			item.setToolTipText(recentFiles.get(i));
			item.setActionCommand(recentFiles.get(i));
			item.addActionListener(recentFileListener);
			fileMenu.add(item);
		}
		fileMenu.addSeparator();
		addItem(fileMenu, "Exit");
	}

	/**
	 * Theme menu: System / Java (/ Quaqua on macOS) look and feel
	 */
	private JMenu getThemeMenu() {
		JMenu themeMenu = new JMenu("Theme");
		// The third theme is offered only on macOS; the item index is the value stored as the look
		// and feel, so this order must match Config's numbering.
		String[] themes = License.isMacOS() ? new String[] {"System", "Java", "Quaqua"}
				: new String[] {"System", "Java"};
		ButtonGroup themeGroup = new ButtonGroup();
		for (int i = 0; i < themes.length; i++) {
			final int lookAndFeel = i;
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(themes[i],
					Config.getInstance().getLookAndFeel() == i);
			item.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Acting only on SELECTED stores and applies each theme change once rather
					// than also on the old item's deselection.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Config.getInstance().setLookAndFeel(lookAndFeel);
						Util.applyLookAndFeel();
						// Refreshes the component tree under the dialog owner so the open window
						// takes the new look at once.
						SwingUtilities.updateComponentTreeUI(Util.getDialogOwner());
					}
				}
			});
			themeGroup.add(item);
			themeMenu.add(item);
			if (i == 0)
				systemThemeMenuItem = item;
		}
		return themeMenu;
	}

	public JRadioButtonMenuItem getSystemThemeMenuItem() {
		return systemThemeMenuItem;
	}

	public void updateViewMenuSelection(int tab) {
		// setSelected fires no action event, so syncing the menu with a tab changed elsewhere does
		// not call showDialog again; the button group deselects the other items.
		viewMenuItems[tab].setSelected(true);
	}

	public void showAbout() {
		JOptionPane.showMessageDialog(Util.getDialogOwner(), License.productName() + "\nVersion "
				+ License.version(), "About", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Ask for the serial number and check it
	 * 
	 * @param needOffline true when this computer has no internet connection
	 */
	public void showSerialDialog(boolean needOffline) {
		// With needOffline the user is only told to enter the serial when online; no serial is
		// asked for.
		if (needOffline) {
			JOptionPane.showMessageDialog(Util.getDialogOwner(),
					"The serial number is checked online.\n"
					+ "Please enter it when this computer is connected to the internet.",
					"Enter Serial Number", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String serial = JOptionPane.showInputDialog(Util.getDialogOwner(), "Serial number:",
				"Enter Serial Number", JOptionPane.QUESTION_MESSAGE);
		// Null means the input dialog was cancelled or closed.
		if (serial == null)
			return;
		// Surrounding whitespace is trimmed before the serial is checked.
		if (License.checkSerial(serial.trim())) {
			// A valid serial closes any open purchase dialog before the thank-you message.
			PurchaseDialog.hideIfVisible();
			JOptionPane.showMessageDialog(Util.getDialogOwner(), "Thank you for registering "
					+ License.productName() + "!", "Enter Serial Number", JOptionPane.INFORMATION_MESSAGE);
		} else
			JOptionPane.showMessageDialog(Util.getDialogOwner(), "The serial number is not valid.",
					"Enter Serial Number", JOptionPane.ERROR_MESSAGE);
	}
}
