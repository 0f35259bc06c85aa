/*
 * Shows a one-row panel where the user sets the x range (from, to) and the step size used to solve
 * an equation. Each edit is written straight to the Config singleton, and then every registered
 * CalculatorDialogListener is told that something changed. The constructor calls initialize, which
 * builds the spinners and the combo box through lazy getters and places them in six grid columns.
 * Listeners read the new values back from Config, because the change event carries no data.
 */
package soltevan.calculator.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import soltevan.calculator.gui.event.CalculatorDialogListener;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

/**
 * Solve equation range panel.
 */
public class EquationSolveRange extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Listeners are called in the order they were added. A listener added twice is called twice,
	 * and a single remove call only drops its first entry.
	 */
	private final ArrayList<CalculatorDialogListener> listeners = new ArrayList<CalculatorDialogListener>();
	public void addCalculatorDialogListener(CalculatorDialogListener l) {
		listeners.add(l);
	}
	public void removeCalculatorDialogListener(CalculatorDialogListener l) {
		listeners.remove(l);
	}
	/**
	 * Runs only after the matching Config setter has been called, so listeners that query Config
	 * see the value just entered.
	 */
	public void fireCalculatorDialogChange() {
		for (CalculatorDialogListener l : listeners) {
			l.calculatorDialogChanged();
		}
	}
	
	private JLabel rangeLabel = null;
	private JLabel toLabel = null;
	private JSpinner fromSpinner;
	private JSpinner toSpinner;
	private JComboBox<String> stepSizeComboBox;
	private JLabel spacerLabel;

	public EquationSolveRange() {
		super();
		initialize();
	}

	/**
	 * Grid columns 0 to 5 hold the label, the from spinner, " to ", the to spinner, a spacer and
	 * the step combo. Only the spinners (weight 1) and the combo (weight 0.5) take extra width, so
	 * 50 extra pixels split 20, 20 and 10.
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 2;
		gridBagConstraints7.gridy = 0;
		toLabel = new JLabel();
		toLabel.setText(" to ");
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 0;
		rangeLabel = new JLabel();
		rangeLabel.setText("X Range: ");
		GridBagLayout gridBagLayout8 = new GridBagLayout();
		gridBagLayout8.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
		gridBagLayout8.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		this.setLayout(gridBagLayout8);
		this.setBorder(new TitledBorder("Solve Equation"));
		this.add(rangeLabel, gridBagConstraints6);
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.weightx = 1.0D;
		gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 0;
		this.add(getFromSpinner(), gridBagConstraints8);
		this.add(toLabel, gridBagConstraints7);
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.weightx = 1.0D;
		gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.gridx = 3;
		gridBagConstraints9.gridy = 0;
		this.add(getToSpinner(), gridBagConstraints9);
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		add(getSpacerLabel(), gridBagConstraints);
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0.5D;
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 0;
		add(getStepSizeComboBox(), gridBagConstraints1);
	}

	/**
	 * This method initializes fromSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getFromSpinner() {
		if (fromSpinner == null) {
			fromSpinner = new JSpinner();
			// The model is seeded from the stored range start, so the panel reopens showing the
			// last value used.
			fromSpinner.setModel(new SpinnerBigDecimalModel(Config.getInstance().getSolveEquationRangeFrom(), null, null, BigDecimal.ONE));
			// The default spinner editor's first child is its formatted text field. Six columns
			// there sets the spinner's preferred width.
			JTextField jtf = (JTextField) fromSpinner.getEditor().getComponent(0);
			jtf.setColumns(6);
			Util.applySelectOnFocus(fromSpinner);
			fromSpinner.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// The cast needs the model to yield BigDecimal values. Config is written
					// before the listeners fire so they read the new start.
					Config.getInstance().setSolveEquationRangeFrom((BigDecimal)fromSpinner.getValue());
					fireCalculatorDialogChange();
				}
			});
		}
		return fromSpinner;
	}

	/**
	 * This method initializes toSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getToSpinner() {
		if (toSpinner == null) {
			toSpinner = new JSpinner();
			toSpinner.setModel(new SpinnerBigDecimalModel(Config.getInstance().getSolveEquationRangeTo(), null, null, BigDecimal.ONE));
			JTextField jtf = (JTextField) toSpinner.getEditor().getComponent(0);
			jtf.setColumns(6);
			Util.applySelectOnFocus(toSpinner);
			toSpinner.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Same order as the from spinner: store the range end first, then notify.
					Config.getInstance().setSolveEquationRangeTo((BigDecimal)toSpinner.getValue());
					fireCalculatorDialogChange();
				}
			});
		}
		return toSpinner;
	}
	

	/**
	 * This method initializes stepSizeComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getStepSizeComboBox() {
		if (stepSizeComboBox == null) {
			stepSizeComboBox = new JComboBox<String>();
			// Fixes the preferred width at 50 pixels but keeps the natural height. Any extra width
			// then comes from the 0.5 grid weight.
			stepSizeComboBox.setPreferredSize(new Dimension(50, stepSizeComboBox.getPreferredSize().height));
			stepSizeComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "10", "1", "0.1", "0.01",
					"0.001", "0.0001" }));
			// Selection matches by string, so a stored step whose toString is "0.01" selects that
			// list entry.
			stepSizeComboBox.setSelectedItem(Config.getInstance().getSolveEquationStepSize().toString());
			// Editable, so the user can type a step that is not in the list, such as 0.5.
			stepSizeComboBox.setEditable(true);
			((JTextField)stepSizeComboBox.getEditor().getEditorComponent()).setColumns(3);
			stepSizeComboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					System.out.println(stepSizeComboBox.getHeight());
					try {
						// Parses with the default-locale number format. With setParseBigDecimal,
						// "0.001" comes back as an exact BigDecimal rather than a double.
						// NumberFormat.parse reads only a leading number, so "0.5x" is stored as
						// 0.5.
						NumberFormat nf = NumberFormat.getNumberInstance();
						if (nf instanceof DecimalFormat) {
							((DecimalFormat)nf).setParseBigDecimal(true);
						}
						Number stepSize = nf.parse(stepSizeComboBox.getSelectedItem().toString());
						if (stepSize instanceof BigDecimal) {
							Config.getInstance().setSolveEquationStepSize((BigDecimal)stepSize);
						} else {
							// Fallback for a format that is not a DecimalFormat: the step is
							// rebuilt from the Number's string form.
							Config.getInstance().setSolveEquationStepSize(new BigDecimal(stepSize.toString()));
						}
						fireCalculatorDialogChange();
					} catch (ParseException e1) {
						e1.printStackTrace();
						stepSizeComboBox.setSelectedItem(Config.getInstance().getSolveEquationStepSize().toString());
					}
				}
			});
		}
		return stepSizeComboBox;
	}

	/**
	 * A single-space label anchored east in column 4 keeps a gap between the to spinner and the
	 * step combo.
	 */
	private JLabel getSpacerLabel() {
		if (spacerLabel == null) {
			spacerLabel = new JLabel(" ");
		}
		return spacerLabel;
	}
}
