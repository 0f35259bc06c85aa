/*
 * Builds the general settings tab as one column: an auto-start check box, a label, three radio
 * buttons for where the taskbar icon shows, and a reset button. The constructor first builds the
 * components, then loads their state from Config through updateGUI. Each control writes its new
 * value into Config at once, then asks Util to apply it. A failed taskbar change is rolled back in
 * Config and on screen; a failed auto-start change is only reported.
 */
package soltevan.calculator.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

/**
 * "General Settings" tab.
 */
public class SettingPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Taskbar icon choices, in the order of Config.getTaskbar(): taskbar, tray only, both. */
	private final JRadioButton[] taskbarRadioButtons = new JRadioButton[] {
			new JRadioButton("Taskbar"), new JRadioButton("System tray only"),
			new JRadioButton("Taskbar and system tray") };

	private JCheckBox autoStartCheckBox = null;
	private JButton resetButton = null;

	/**
	 * This is the default constructor
	 */
	public SettingPanel() {
		super();
		initialize();
		// This must follow initialize, so the saved choice is selected on buttons that are already
		// in their ButtonGroup and can deselect the others.
		init();
	}

	/**
	 * Load the settings from Config
	 */
	public void init() {
		updateGUI();
	}

	/**
	 * Show the settings of Config
	 */
	public void updateGUI() {
		getAutoStartCheckBox().setSelected(Config.getInstance().isAutoStart());
		// Config.getTaskbar() is used as an array index, so it must be 0, 1 or 2, or this throws
		// ArrayIndexOutOfBoundsException.
		taskbarRadioButtons[Config.getInstance().getTaskbar()].setSelected(true);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// With gridx fixed at 0 and gridy left relative, each add places its component in the next
		// row of a single column.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		add(getAutoStartCheckBox(), gridBagConstraints);
		add(new JLabel("Show the calculator in:"), gridBagConstraints);

		ButtonGroup taskbarGroup = new ButtonGroup();
		// The larger left inset indents the radio buttons under their label.
		gridBagConstraints.insets = new Insets(0, 20, 0, 3);
		for (int i = 0; i < taskbarRadioButtons.length; i++) {
			// Each listener needs its own copy of the index, because the loop variable changes.
			final int taskbar = i;
			taskbarGroup.add(taskbarRadioButtons[i]);
			add(taskbarRadioButtons[i], gridBagConstraints);
			taskbarRadioButtons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Config.getInstance().setTaskbar(taskbar);
					try {
						Util.processTaskbarIcon();
					} catch (Throwable ex) {
						ex.printStackTrace();
						// Restores the previous value, and updateGUI reselects its button so
						// Config and the screen agree again.
						Config.getInstance().setTaskbar(Config.getInstance().getTaskbarPrevious());
						updateGUI();
						Util.showMessageDialog(JOptionPane.WARNING_MESSAGE, Util.getMessage(ex));
					}
				}
			});
		}

		gridBagConstraints.insets = new Insets(8, 3, 2, 3);
		add(getResetButton(), gridBagConstraints);
	}

	/**
	 * This method initializes autoStartCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getAutoStartCheckBox() {
		if (autoStartCheckBox == null) {
			autoStartCheckBox = new JCheckBox("Run in background and start with the system");
			autoStartCheckBox.setToolTipText("Closing the window keeps the calculator running for a faster launch");
			autoStartCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The new value stays in Config even if processStartup fails below.
					Config.getInstance().setAutoStart(autoStartCheckBox.isSelected());
					try {
						Util.processStartup();
					} catch (Throwable ex) {
						ex.printStackTrace();
						Util.showMessageDialog(JOptionPane.WARNING_MESSAGE, Util.getMessage(ex));
					}
				}
			});
		}
		return autoStartCheckBox;
	}

	/**
	 * This method initializes resetButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton("Reset All Settings");
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Util.resetAllSettings();
				}
			});
		}
		return resetButton;
	}
}
