/*
 * Shows the precision and number formatting settings as spinners, check boxes and combo boxes, and
 * writes each change straight into the shared Config. The getters create the controls lazily,
 * initialize lays them out on a grid, and init fills them from Config. Because the listeners are
 * already attached by then, any loaded value that differs from a control's current one is written
 * back and fires an event. Every change notifies the registered DialogListeners. Changes to
 * precision or either base also refresh the math library settings through Config.
 */
package soltevan.calculator.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * "Precision Settings" tab: how results are calculated and shown.
 */
public class DecimalPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JSpinner decimalPlacesSpinner = null;
	private JCheckBox limitDecimalPlacesCheckBox = null;
	private JCheckBox fixDecimalPlacesCheckBox = null;
	private JCheckBox commaCheckBox = null;
	private JComboBox<String> scientificComboBox = null;
	private JSpinner scientificMaxESpinner = null;
	private JComboBox<String> numberFormatComboBox = null;
	private JSpinner precisionSpinner = null;
	private JSpinner inputBaseSpinner = null;
	private JSpinner outputBaseSpinner = null;

	/**
	 * This is the default constructor
	 */
	public DecimalPanel() {
		super();
		// initialize must run first so the controls exist, with their listeners attached, before
		// init loads values into them.
		initialize();
		init();
	}

	/**
	 * Load the settings from Config
	 */
	public void init() {
		Config c = Config.getInstance();
		// A spinner set to the value it already holds fires no change, so only differing values
		// reach the listeners and are written back to Config.
		getDecimalPlacesSpinner().setValue(c.getDecimalPlaces());
		getLimitDecimalPlacesCheckBox().setSelected(c.isLimitDecimalPlaces());
		getFixDecimalPlacesCheckBox().setSelected(c.isFixDecimalPlaces());
		getCommaCheckBox().setSelected(c.isComma());
		// the items are in the order of Util.SCIENTIFIC_NEVER, SCIENTIFIC_ALWAYS, SCIENTIFIC_WHEN
		getScientificComboBox().setSelectedIndex(c.getShowScientific() - Util.SCIENTIFIC_NEVER);
		getScientificMaxESpinner().setValue(c.getScientificMaxE());
		// Unlike the scientific combo box, no offset is applied here: the stored format number is
		// the item index itself.
		getNumberFormatComboBox().setSelectedIndex(c.getNumberFormat());
		getPrecisionSpinner().setValue(c.getPrecision());
		getInputBaseSpinner().setValue(c.getInputBase());
		getOutputBaseSpinner().setValue(c.getOutputBase());
	}

	//	 	 Dialog listeners -----
	// Create the listener list
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Adds the specified dialog listener to receive dialog events from
	 * this component.
	 *
	 * @param l the dialog listener.
	 */
	public void addDialogListener(DialogListener l) {
		listenerList.add(DialogListener.class, l);
	}

	/**
	 * Fire dialog event: a setting has changed.
	 */
	private void fireDialogEvent() {
		// The panel itself is the event source, and the event carries no detail of which setting
		// changed, so a listener learns only that some setting did.
		DialogEvent evt = new DialogEvent(this);
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList keeps a flat array of class and listener pairs, so the loop steps by
		// two and reads the listener that follows each matching class.
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == DialogListener.class) {
				((DialogListener) listeners[i + 1]).dialogEventOccurred(evt);
			}
		}
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Two column groups: columns 0 and 1 hold decimal places and the three check boxes;
		// columns 2 and 3 hold labels and controls for the scientific, format, precision and base
		// settings.
		setLayout(new GridBagLayout());
		addControl(new JLabel("Decimal places:"), 0, 0);
		addControl(getDecimalPlacesSpinner(), 1, 0);
		addControl(getLimitDecimalPlacesCheckBox(), 0, 1);
		addControl(getFixDecimalPlacesCheckBox(), 0, 2);
		addControl(getCommaCheckBox(), 0, 3);
		addControl(new JLabel("Scientific:"), 2, 0);
		addControl(getScientificComboBox(), 3, 0);
		// The threshold spinner sits under the scientific combo box in row 1 and has no label of
		// its own.
		addControl(getScientificMaxESpinner(), 3, 1);
		addControl(new JLabel("Format:"), 2, 2);
		addControl(getNumberFormatComboBox(), 3, 2);
		addControl(new JLabel("Precision:"), 2, 3);
		addControl(getPrecisionSpinner(), 3, 3);
		addControl(new JLabel("Input base:"), 2, 4);
		addControl(getInputBaseSpinner(), 3, 4);
		addControl(new JLabel("Output base:"), 2, 5);
		addControl(getOutputBaseSpinner(), 3, 5);
	}

	/**
	 * Add a control to the grid
	 */
	private void addControl(Component comp, int x, int y) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = x;
		gridBagConstraints.gridy = y;
		// Check boxes span two columns so their longer labels stretch across the label and control
		// columns of the left group.
		gridBagConstraints.gridwidth = (comp instanceof JCheckBox) ? 2 : 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// Column 2 gets a 10 pixel left inset to set the right group apart from the left; all
		// other cells use 3.
		gridBagConstraints.insets = new Insets(2, x == 2 ? 10 : 3, 2, 3);
		add(comp, gridBagConstraints);
	}

	/**
	 * Create a spinner for a whole number
	 */
	private JSpinner createSpinner(int min, int max, ChangeListener l) {
		// The model starts at min, so a spinner shows its minimum until init loads the stored
		// value; each step is 1.
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(min, min, max, 1));
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(4);
		Util.applySelectOnFocus(spinner);
		spinner.addChangeListener(l);
		return spinner;
	}

	/**
	 * This method initializes decimalPlacesSpinner
	 *
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getDecimalPlacesSpinner() {
		if (decimalPlacesSpinner == null) {
			// Zero decimal places is allowed, while the other number spinners here start at 1.
			decimalPlacesSpinner = createSpinner(0, Util.MAX_DECIMAL_PLACES, new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					Config.getInstance().setDecimalPlaces((Integer) decimalPlacesSpinner.getValue());
					fireDialogEvent();
				}
			});
		}
		return decimalPlacesSpinner;
	}

	/**
	 * This method initializes limitDecimalPlacesCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getLimitDecimalPlacesCheckBox() {
		if (limitDecimalPlacesCheckBox == null) {
			limitDecimalPlacesCheckBox = new JCheckBox("Limit decimal places");
			limitDecimalPlacesCheckBox.setToolTipText("Show at most the number of decimal places above");
			// An item listener fires on both select and deselect, so it stores the current
			// isSelected state rather than acting on the event type; the other two check boxes
			// work the same way.
			limitDecimalPlacesCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					Config.getInstance().setLimitDecimalPlaces(limitDecimalPlacesCheckBox.isSelected());
					fireDialogEvent();
				}
			});
		}
		return limitDecimalPlacesCheckBox;
	}

	/**
	 * This method initializes fixDecimalPlacesCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getFixDecimalPlacesCheckBox() {
		if (fixDecimalPlacesCheckBox == null) {
			fixDecimalPlacesCheckBox = new JCheckBox("Fixed decimal places");
			fixDecimalPlacesCheckBox.setToolTipText("Pad with zeros to the number of decimal places, e.g. 2.00");
			fixDecimalPlacesCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					Config.getInstance().setFixDecimalPlaces(fixDecimalPlacesCheckBox.isSelected());
					fireDialogEvent();
				}
			});
		}
		return fixDecimalPlacesCheckBox;
	}

	/**
	 * This method initializes commaCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCommaCheckBox() {
		if (commaCheckBox == null) {
			commaCheckBox = new JCheckBox("Thousands separator");
			commaCheckBox.setToolTipText("Group the digits, e.g. 1,234,567");
			commaCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					Config.getInstance().setComma(commaCheckBox.isSelected());
					fireDialogEvent();
				}
			});
		}
		return commaCheckBox;
	}

	/**
	 * This method initializes scientificComboBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getScientificComboBox() {
		if (scientificComboBox == null) {
			scientificComboBox = new JComboBox<String>(new String[] { "Never", "Always", "When E \u2265" });
			scientificComboBox.setToolTipText("Show results in scientific notation, e.g. 1.234567E6");
			scientificComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// A new selection also fires DESELECTED for the old item; acting only on
					// SELECTED stores each change once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// Adding Util.SCIENTIFIC_NEVER reverses the subtraction in init, so item
						// index i maps to the setting SCIENTIFIC_NEVER + i.
						Config.getInstance().setShowScientific(
								scientificComboBox.getSelectedIndex() + Util.SCIENTIFIC_NEVER);
						fireDialogEvent();
					}
				}
			});
		}
		return scientificComboBox;
	}

	/**
	 * This method initializes scientificMaxESpinner
	 *
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getScientificMaxESpinner() {
		if (scientificMaxESpinner == null) {
			scientificMaxESpinner = createSpinner(1, Util.MAX_DECIMAL_PLACES, new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					Config.getInstance().setScientificMaxE((Integer) scientificMaxESpinner.getValue());
					fireDialogEvent();
				}
			});
			scientificMaxESpinner.setToolTipText("When E \u2265: the exponent from which scientific notation is used");
		}
		return scientificMaxESpinner;
	}

	/**
	 * This method initializes numberFormatComboBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getNumberFormatComboBox() {
		if (numberFormatComboBox == null) {
			// the order of Util.updateDecimalFormatter
			numberFormatComboBox = new JComboBox<String>(new String[] { "1,234.5", "1\u00A0234.5", "1\u00A0234,5",
					"1.234,5" });
			numberFormatComboBox.setToolTipText("With a decimal comma, ; separates the parameters, e.g. min(3;4)");
			numberFormatComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Config.getInstance().setNumberFormat(numberFormatComboBox.getSelectedIndex());
						fireDialogEvent();
					}
				}
			});
		}
		return numberFormatComboBox;
	}

	/**
	 * This method initializes precisionSpinner
	 *
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getPrecisionSpinner() {
		if (precisionSpinner == null) {
			precisionSpinner = createSpinner(1, Util.MAX_DECIMAL_PLACES, new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					int precision = (Integer) precisionSpinner.getValue();
					// In the free edition a value above License.MAX_FREE_PRECISION is refused: the
					// spinner is set back to the stored precision and a message is shown.
					if (License.isFreeEdition() && precision > License.MAX_FREE_PRECISION) {
						// This setValue triggers the listener again with the stored value, which
						// passes the check and is stored and announced before this call continues.
						precisionSpinner.setValue(Config.getInstance().getPrecision());
						JOptionPane.showMessageDialog(Util.getDialogOwner(),
								"The free edition is limited to a precision of " + License.MAX_FREE_PRECISION
								+ " digits.\nPlease upgrade for a higher precision.",
								License.productName(), JOptionPane.INFORMATION_MESSAGE);
						// Returning skips the Config update, so the refused value is never stored.
						return;
					}
					Config.getInstance().setPrecision(precision);
					// Precision, input base and output base also go to the math library through
					// updateMathLibrary; the display settings above only update Config.
					Config.getInstance().updateMathLibrary();
					fireDialogEvent();
				}
			});
			precisionSpinner.setToolTipText("Number of significant digits a calculation keeps");
		}
		return precisionSpinner;
	}

	/**
	 * This method initializes inputBaseSpinner
	 *
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getInputBaseSpinner() {
		if (inputBaseSpinner == null) {
			// The base range is Character.MIN_RADIX to Character.MAX_RADIX, 2 to 36, the radixes
			// that Java's digit conversion accepts.
			inputBaseSpinner = createSpinner(Character.MIN_RADIX, Character.MAX_RADIX, new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					Config.getInstance().setInputBase((Integer) inputBaseSpinner.getValue());
					Config.getInstance().updateMathLibrary();
					fireDialogEvent();
				}
			});
		}
		return inputBaseSpinner;
	}

	/**
	 * This method initializes outputBaseSpinner
	 *
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getOutputBaseSpinner() {
		if (outputBaseSpinner == null) {
			outputBaseSpinner = createSpinner(Character.MIN_RADIX, Character.MAX_RADIX, new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					Config.getInstance().setOutputBase((Integer) outputBaseSpinner.getValue());
					Config.getInstance().updateMathLibrary();
					fireDialogEvent();
				}
			});
		}
		return outputBaseSpinner;
	}
}
