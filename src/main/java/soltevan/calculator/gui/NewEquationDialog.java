/*
 * A modal Swing dialog for entering an equation and showing its solution as it is typed. It takes
 * either a left side and a right side joined by "=", or, in simple mode, a left side set equal to
 * 0. Each component is built lazily by its getter, and the getters are all called once when the
 * content pane is assembled in the constructor. Edits, Enter in either field, the Recalculate
 * button and changes in the solve range each queue a ComputeThread, which passes the built
 * equation string to FunctionManager and shows the output in the result area. Call init() after
 * construction: it preloads the current graph's equation, then shows the dialog. On OK the input
 * is validated and a parsable equation is written into the current equation panel's text field.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.Util;

public class NewEquationDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Every component field stays null until its getter first runs. After that the getter returns
	 * the same instance, so each component is created exactly once.
	 */
	private JPanel jContentPane = null;
	private JLabel leftSideLabel = null;
	private JTextField leftSideTextField = null;
	private JComboBox<String> equalComboBox = null;
	private JLabel rightSideLabel = null;
	private JTextField rightSideTextField = null;
	private JLabel simpleRightSideLabel = null;
	/**
	 * In simple mode, zeroLabel and simpleRightSideLabel take the place of rightSideLabel and
	 * rightSideTextField. updateMode shows one pair and hides the other.
	 */
	private JLabel zeroLabel = null;
	private JRadioButton simpleRadioButton = null;
	private JPanel modePanel = null;
	private JRadioButton flexibleRadioButton = null;
	private JTextArea resultTextArea = null;
	private JScrollPane resultScrollPane = null;
	private EquationSolveRange equationSolveRange = null;
	private JPanel resultPanel = null;
	private JButton recalculateButton = null;
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;

	/**
	 * Creates the modal dialog.
	 */
	public NewEquationDialog() {
		// The second argument makes the dialog modal, so setVisible(true) in init blocks until OK
		// or Cancel hides the dialog.
		super(Util.getDialogOwnerAsJFrame(), true);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(300, 350);
		this.setTitle("Solve Equation");
		this.setContentPane(getJContentPane());
		this.addWindowListener(new WindowAdapter() {
			/* (non-Javadoc)
			 * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
			 */
			public void windowOpened(WindowEvent e) {
				// Focus is requested only once the window has opened, because requestFocusInWindow
				// cannot succeed before the dialog is displayable.
				getLeftSideTextField().requestFocusInWindow();
			}
		});
		Util.centerizeDialog(this);
	}

	public void init() {
		try {
			// The simple radio button's listener fires only when its state changes. Without this
			// call, both the flexible-mode and simple-mode labels and fields would be visible when
			// the dialog first shows in the default flexible mode.
			updateMode();
			MathExpression mathExpression = FunctionManager.getInstance().getCurrentGraph().getEquation(1);
			if (mathExpression != null) {
				String eqStr = mathExpression.getEquationStr();
				// The equation is split at the first '=' only. For example, "x^2=4" gives "x^2" as
				// the left side and "4" as the right side. Each setText fires the fields' document
				// listeners, so preloading already starts a computation.
				int idx = eqStr.indexOf('=');
				if (idx != -1) {
					getLeftSideTextField().setText(eqStr.substring(0,idx));
					getRightSideTextField().setText(eqStr.substring(idx+1,eqStr.length()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setVisible(true);
	}

	/**
	 * This reads fields directly rather than through getters. It relies on getJContentPane having
	 * already created the labels and text fields.
	 */
	private void updateMode() {
		boolean isSimpleMode = simpleRadioButton.isSelected();
		rightSideLabel.setVisible(!isSimpleMode);
		rightSideTextField.setVisible(!isSimpleMode);
		simpleRightSideLabel.setVisible(isSimpleMode);
		zeroLabel.setVisible(isSimpleMode);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The grid has these rows: 0 holds the mode buttons; 1 holds the labels; 2 holds the left
		// field, the "=" box and either the right field or "0"; 3 holds Recalculate; 4 holds the
		// result panel, which alone has weighty and takes the extra height; 5 holds the solve
		// range; 6 holds OK/Cancel aligned right. The mutually exclusive label and field pairs sit
		// in columns 2 and 3. GridBagLayout gives no space to invisible components, so only the
		// visible pair takes room.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.gridwidth = 4;
			gridBagConstraints21.anchor = GridBagConstraints.EAST;
			gridBagConstraints21.gridy = 6;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridwidth = 4;
			gridBagConstraints4.gridy = 3;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridwidth = 4;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.gridy = 4;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 5;
			gridBagConstraints2.gridwidth = 4;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridwidth = 4;
			gridBagConstraints11.anchor = GridBagConstraints.CENTER;
			gridBagConstraints11.gridy = 0;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 3;
			gridBagConstraints12.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints12.gridy = 2;
			// zeroLabel, simpleRightSideLabel, rightSideLabel and leftSideLabel are created only
			// here, not by getters, which is why updateMode must run after this method.
			zeroLabel = new JLabel();
			zeroLabel.setText("0");
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 3;
			gridBagConstraints10.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints10.gridy = 1;
			simpleRightSideLabel = new JLabel();
			simpleRightSideLabel.setText("Right side");
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.fill = GridBagConstraints.BOTH;
			gridBagConstraints31.gridy = 2;
			gridBagConstraints31.weightx = 1.0;
			gridBagConstraints31.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints31.gridx = 2;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 2;
			gridBagConstraints9.gridy = 1;
			rightSideLabel = new JLabel();
			rightSideLabel.setText("Right side");
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints8.gridy = 2;
			gridBagConstraints8.weightx = 0.0;
			gridBagConstraints8.insets = new Insets(0, 3, 0, 3);
			gridBagConstraints8.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.insets = new Insets(0, 3, 0, 0);
			gridBagConstraints6.gridx = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			leftSideLabel = new JLabel();
			leftSideLabel.setText("Left side");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(leftSideLabel, gridBagConstraints1);
			jContentPane.add(getLeftSideTextField(), gridBagConstraints6);
			jContentPane.add(getEqualComboBox(), gridBagConstraints8);
			jContentPane.add(rightSideLabel, gridBagConstraints9);
			jContentPane.add(getRightSideTextField(), gridBagConstraints31);
			jContentPane.add(simpleRightSideLabel, gridBagConstraints10);
			jContentPane.add(zeroLabel, gridBagConstraints12);
			jContentPane.add(getModePanel(), gridBagConstraints11);
			jContentPane.add(getEquationSolveRange(), gridBagConstraints2);
			jContentPane.add(getResultPanel(), gridBagConstraints3);
			jContentPane.add(getRecalculateButton(), gridBagConstraints4);
			jContentPane.add(getButtonPanel(), gridBagConstraints21);
		}
		return jContentPane;
	}

	/**
	 * This method initializes leftSideTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getLeftSideTextField() {
		if (leftSideTextField == null) {
			leftSideTextField = new JTextField();
			// Typing recalculates without error popups, while pressing Enter runs calculate(true),
			// so errors are reported only on explicit request.
			leftSideTextField.getDocument().addDocumentListener(new EqDocumentListener());
			leftSideTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculate(true);
				}
			});
		}
		return leftSideTextField;
	}

	/**
	 * This method initializes equalComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getEqualComboBox() {
		if (equalComboBox == null) {
			equalComboBox = new JComboBox<String>();
			// "=" is the only item ever added, so getSelectedItem always contributes "=" to the
			// equation string.
			equalComboBox.addItem("=");
		}
		return equalComboBox;
	}

	/**
	 * This method initializes rightSideTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getRightSideTextField() {
		if (rightSideTextField == null) {
			rightSideTextField = new JTextField();
			rightSideTextField.getDocument().addDocumentListener(new EqDocumentListener());
			rightSideTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculate(true);
				}
			});
		}
		return rightSideTextField;
	}

	/**
	 * This method initializes simpleRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getSimpleRadioButton() {
		if (simpleRadioButton == null) {
			simpleRadioButton = new JRadioButton();
			simpleRadioButton.setText("Simple mode");
			// This listener fires on both selection and deselection. Because the two buttons share
			// a ButtonGroup, every switch between modes toggles this button and updates the
			// visible fields. Switching mode does not by itself recalculate.
			simpleRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updateMode();
				}
			});
		}
		return simpleRadioButton;
	}

	/**
	 * This method initializes modePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getModePanel() {
		if (modePanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(0);
			flowLayout.setVgap(0);
			modePanel = new JPanel();
			modePanel.setLayout(flowLayout);
			modePanel.add(getSimpleRadioButton(), null);
			modePanel.add(getFlexibleRadioButton(), null);
			// The ButtonGroup keeps exactly one of the two modes selected at a time.
			ButtonGroup btnGroup = new ButtonGroup();
			btnGroup.add(getSimpleRadioButton());
			btnGroup.add(getFlexibleRadioButton());
		}
		return modePanel;
	}

	/**
	 * This method initializes flexibleRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFlexibleRadioButton() {
		if (flexibleRadioButton == null) {
			flexibleRadioButton = new JRadioButton();
			flexibleRadioButton.setText("Flexible mode");
			// Flexible mode is the initial selection, so a freshly built dialog expects both
			// sides.
			flexibleRadioButton.setSelected(true);
		}
		return flexibleRadioButton;
	}

	/**
	 * This method initializes resultTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getResultTextArea() {
		if (resultTextArea == null) {
			resultTextArea = new JTextArea();
			resultTextArea.setEditable(false);
			resultTextArea.setLineWrap(true);
		}
		return resultTextArea;
	}

	/**
	 * This method initializes resultScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getResultScrollPane() {
		if (resultScrollPane == null) {
			resultScrollPane = new JScrollPane();
			resultScrollPane.setViewportView(getResultTextArea());
		}
		return resultScrollPane;
	}

	/**
	 * This method initializes equationSolveRange	
	 * 	
	 * @return EquationSolveRange	
	 */
	private EquationSolveRange getEquationSolveRange() {
		if (equationSolveRange == null) {
			equationSolveRange = new EquationSolveRange();
			// A change in the solve range recomputes the result with error popups suppressed, just
			// as typing does.
			equationSolveRange.addCalculatorDialogListener(() -> calculate(false));
		}
		return equationSolveRange;
	}

	/**
	 * This method initializes resultPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getResultPanel() {
		if (resultPanel == null) {
			resultPanel = new JPanel();
			resultPanel.setBorder(new TitledBorder("Result"));
			resultPanel.setLayout(new BorderLayout());
			resultPanel.add(getResultScrollPane(), BorderLayout.CENTER);
		}
		return resultPanel;
	}

	/**
	 * Insertions and removals both trigger a silent recalculation. Style changes are ignored
	 * because they do not alter the equation text.
	 */
	final class EqDocumentListener implements DocumentListener {
		public void changedUpdate(DocumentEvent e) {
			// a callback for style change, no action is needed
		}

		public void insertUpdate(DocumentEvent e) {
			calculate(false);
		}

		public void removeUpdate(DocumentEvent e) {
			calculate(false);
		}
	}

	/**
	 * Each call hands a new task to ComputeThread.addNewThread instead of computing on the event
	 * thread. popErrorMsg is captured and passed on to FunctionManager.calculate.
	 */
	private void calculate(final boolean popErrorMsg) {
		ComputeThread.addNewThread(new ComputeThread(jContentPane, getRecalculateButton(), "Recalculate") {

			@Override
			protected void compute() {
				// FunctionManager.calculate receives only the left field to mark. The right field
				// is reset first, then copies the left field's resulting colour and tooltip, so
				// both sides show the same status.
				rightSideTextField.setForeground(Color.BLACK);
				FunctionManager.getInstance().calculate(leftSideTextField, null, resultTextArea, true, popErrorMsg, getEquationString(), null, true);
				rightSideTextField.setForeground(leftSideTextField.getForeground());
				rightSideTextField.setToolTipText(leftSideTextField.getToolTipText());
			}
		});
	}

	/**
	 * Simple mode ignores any text left in the right field. For example, a left side of "x^2-4"
	 * gives "x^2-4=0", while flexible mode with "x^2" and "4" gives "x^2=4".
	 */
	protected String getEquationString() {
		if (simpleRadioButton.isSelected())
			return leftSideTextField.getText() + equalComboBox.getSelectedItem() + "0";
		else
			return leftSideTextField.getText() + equalComboBox.getSelectedItem() + rightSideTextField.getText();
	}

	/**
	 * This method initializes recalculateButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRecalculateButton() {
		if (recalculateButton == null) {
			recalculateButton = new JButton();
			recalculateButton.setText("Recalculate");
			recalculateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Any label other than "Recalculate" is treated as a request to stop the
					// running computation through ComputeThread.cancel().
					if (recalculateButton.getText().equals("Recalculate")) {
						ComputeThread.setEnabled(true);
						calculate(true);
					} else
						ComputeThread.cancel();
				}
			});
		}
		return recalculateButton;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.add(getCancelButton(), null);
			buttonPanel.add(getOkButton(), null);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {	
					/* validate both sides before accepting the equation */
					try {
						// Whitespace-only input counts as missing. The thrown message becomes the
						// text of the warning shown by the catch below.
						if (leftSideTextField.getText().trim().isEmpty())
							throw new RuntimeException("Missing left side of the equation");
						// The right side is required only in flexible mode, because simple mode
						// always uses 0.
						if (!simpleRadioButton.isSelected() && rightSideTextField.getText().trim().isEmpty())
							throw new RuntimeException("Missing right side of the equation");
						// Each side is parsed on its own first, so a syntax error is reported
						// against one side before the combined equation is tried.
						new MathExpression(leftSideTextField.getText(), FunctionManager.getInstance().getValidVariables(), false, false);
						if (!simpleRadioButton.isSelected())
							new MathExpression(rightSideTextField.getText(), FunctionManager.getInstance().getValidVariables(), false, false);
					} catch (Exception ex) {
						showErrorMsg(ex);
						return;
					}
					String tmpEqStr = getEquationString();
					try {
						// If the combined equation does not parse, the right side is moved to the
						// left. A numeric right side such as "4" gives "x^2-4=0". Otherwise "x+1"
						// gives "x^2-(x+1)=0", where the parentheses make the minus apply to the
						// whole right side.
						new MathExpression(tmpEqStr, FunctionManager.getInstance().getValidVariables(), false, true);
					} catch (Exception e2) {
						String rightSide = rightSideTextField.getText();
						if (Util.isNumeric(rightSide)) {
							tmpEqStr = leftSideTextField.getText() + '-' + rightSide + "=0";
						} else {
							tmpEqStr = leftSideTextField.getText() + "-(" + rightSide + ")=0";
						}
						try {
							new MathExpression(tmpEqStr, FunctionManager.getInstance().getValidVariables(), false, true);
						} catch (Exception ex) {
							showErrorMsg(ex);
							return;
						}
					}
					// Only an equation that parsed reaches this point. It replaces the current
					// equation field's text, and hiding the dialog lets the blocked init() call
					// return.
					FunctionManager.getInstance().getCurrentEqPanel().getEqTextFieldCurrent().setText(tmpEqStr);
					setVisible(false);
				}

				// The exception message is shown as-is in a warning dialog, and the OK handler
				// returns without closing the dialog.
				protected void showErrorMsg(Exception ex) {
					JOptionPane.showMessageDialog(Util.getDialogOwner(), ex.getMessage(), "Invalid Input",
							JOptionPane.WARNING_MESSAGE);
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel only hides the dialog and writes nothing back, so the current
					// equation field keeps its previous text.
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

}  //  @jve:decl-index=0:visual-constraint="9,-1"
