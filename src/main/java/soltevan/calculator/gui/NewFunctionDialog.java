/*
 * Modal dialog that builds a function definition of the form name(parameters)=definition;condition
 * from four text fields, shows a calculation of it while it is edited, and on OK writes it into
 * the current equation field. init() pre-fills the fields by splitting the current line at '=',
 * the parentheses and the semicolon, then shows the dialog, which blocks until it is hidden. Edits
 * or Enter in the definition or condition field, and the Recalculate button, all go through
 * calculate(). calculate() hands getEquationString() to FunctionManager on a ComputeThread,
 * passing the result area. OK copies the same string to the current equation field; Cancel only
 * hides the dialog.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

/**
 * Dialog for creating a function
 */
public class NewFunctionDialog extends JDialog 
{
  private static final long serialVersionUID = 1L;
	/**
	 * Each component field starts null and is created once by its getter on first call, so code
	 * must go through the getters until getJContentPane() has run; the constructor runs it through
	 * initialize().
	 */
	private JPanel jContentPane = null;
  private JLabel nameLabel = null;
  private JTextField definitionTextField = null;
  private JLabel paramLabel = null;
  private JTextField conditionTextField = null;
  private JLabel definitionLabel = null;
  private JLabel conditionLabel = null;
  private JTextArea resultTextArea = null;
  private JScrollPane resultScrollPane = null;
  private EquationSolveRange equationSolveRange = null;
  private JPanel resultPanel = null;
  private JButton recalculateButton = null;
  private JPanel buttonPanel = null;
  private JButton okButton = null;
  private JButton cancelButton = null;
  private JTextField nameTextField = null;
  private JTextField paramTextField = null;

  /**
   * Constructor
   */
  public NewFunctionDialog() {
    // The dialog is modal, so setVisible(true) in init() does not return until OK or Cancel hides
    // it.
    super(Util.getDialogOwnerAsJFrame(), true);
    initialize();
  }

  /**
   * initialize the dialog
   */
  private void initialize() {
    this.setSize(300, 350);
    this.setTitle("Define Function");
    this.setContentPane(getJContentPane());
    // Focus is requested only once the window has opened, because requestFocusInWindow has no
    // effect on a component that is not yet showing.
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e){
        getDefinitionTextField().requestFocusInWindow();
      }
    });
    Util.centerizeDialog(this);
  }

  /**
   * Initialize the user controls 
   */
  public void init() {
    // initialize the fields from the current line when it defines a function: name(parameters)=definition;condition
    try {
      // Any failure while reading or splitting the current line is printed and ignored, so the
      // fields keep their previous text and the dialog still opens.
      MathExpression eq = FunctionManager.getInstance().getCurrentGraph().getEquation(1);
      if (eq != null && eq.isFunction()) {
        String eqStr = eq.getEquationStr();
        // Trace for "f(x)=x^2+1;x>0": eq_pos is 4 and definition becomes "x^2+1;x>0"; if
        // findIndexOfSemicolon returns 5, the definition field gets "x^2+1" and the condition
        // field gets "x>0".
        int eq_pos = eqStr.indexOf('=');
        if (eq_pos != -1) {
          String definition = eqStr.substring(eq_pos + 1, eqStr.length());
          int semi_pos = eq.findIndexOfSemicolon(definition);
          getNameTextField().setText(eq.getName());
          // Parameters are the text between the first '(' and the last ')' before the '='; for
          // "f(x)=..." that is substring(2, 3), giving "x".
          getParamTextField().setText(eqStr.substring(eqStr.indexOf('(') + 1, eqStr.lastIndexOf(')', eq_pos)));
          // Setting these texts fires the document listeners, so silent calculations are queued
          // even before the dialog appears; without a semicolon the whole right-hand side becomes
          // the definition and the condition is cleared.
          getDefinitionTextField().setText(semi_pos == -1 ? definition : definition.substring(0, semi_pos));
          getConditionTextField().setText(semi_pos == -1 ? "" : definition.substring(semi_pos + 1));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Shown last so the pre-filled text is already in place; because the dialog is modal this call
    // blocks.
    this.setVisible(true);
  }
  
  /**
   * get the content pane of the dialog
   * @return  content pane
   */
  private JPanel getJContentPane() {
    // A single GridBagLayout grid: the name label and field share row 1, then come the parameters
    // label (row 2) and field (row 3), the definition label (4) and field (5), the condition label
    // (6) and field (7), Recalculate (8), the result panel (9), the EquationSolveRange panel (10)
    // and OK/Cancel right-aligned in row 11. Row 0 is empty.
    if (jContentPane == null) {
      java.awt.GridBagConstraints gridBagConstraintsM = new GridBagConstraints();
      gridBagConstraintsM.fill = GridBagConstraints.BOTH;
      gridBagConstraintsM.gridy = 3;
      gridBagConstraintsM.weightx = 1.0D;
      gridBagConstraintsM.gridwidth = 4;
      gridBagConstraintsM.gridx = 0;

      java.awt.GridBagConstraints gridbagForName = new GridBagConstraints();
      gridbagForName.fill = GridBagConstraints.BOTH;
      gridbagForName.gridy = 1;
      gridbagForName.weightx = 1.0D;
      gridbagForName.gridx = 1;

      java.awt.GridBagConstraints gridBagConstraintsL = new GridBagConstraints();
      gridBagConstraintsL.gridx = 0;
      gridBagConstraintsL.gridwidth = 4;
      gridBagConstraintsL.anchor = GridBagConstraints.EAST;
      
      gridBagConstraintsL.gridy = 11;
      java.awt.GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
      gridBagConstraints53.gridx = 0;
      gridBagConstraints53.gridwidth = 4;
      gridBagConstraints53.gridy = 8;      
      java.awt.GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.gridx = 0;
      gridBagConstraints12.fill = GridBagConstraints.BOTH;
      gridBagConstraints12.gridwidth = 4;
      // This is the only vertical weight, so the result panel absorbs all extra height.
      gridBagConstraints12.weighty = 1.0;
      gridBagConstraints12.gridy = 9;
      java.awt.GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.gridx = 0;
      gridBagConstraints11.gridy = 10;
      gridBagConstraints11.gridwidth = 4;
      gridBagConstraints11.fill = GridBagConstraints.BOTH;
      java.awt.GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
      gridBagConstraints31.gridx = 0;
      gridBagConstraints31.insets = new Insets(0, 0, 0, 3);
      gridBagConstraints31.anchor = GridBagConstraints.WEST;
      gridBagConstraints31.gridy = 6;
      conditionLabel = new JLabel();
      conditionLabel.setText("Function Condition");
      java.awt.GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.gridx = 0;
      gridBagConstraints21.insets = new Insets(0, 0, 0, 3);
      gridBagConstraints21.anchor = GridBagConstraints.WEST;
      gridBagConstraints21.gridy = 4;
      definitionLabel = new JLabel();
      definitionLabel.setText("Function Definition");
      java.awt.GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.fill = GridBagConstraints.BOTH;
      gridBagConstraints6.gridy = 7;
      gridBagConstraints6.weightx = 1.0D;
      gridBagConstraints6.insets = new Insets(0, 0, 0, 3);
      gridBagConstraints6.gridwidth = 2;
      gridBagConstraints6.gridx = 0;
      java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridwidth = 4;
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.gridy = 2;
      paramLabel = new JLabel();
      paramLabel.setText("Function Parameters (seperate with comma)");
      java.awt.GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
      gridBagConstraints15.fill = GridBagConstraints.BOTH;
      gridBagConstraints15.gridy = 5;
      gridBagConstraints15.weightx = 1.0D;
      gridBagConstraints15.insets = new Insets(0, 3, 0, 0);
      gridBagConstraints15.gridwidth = 2;
      gridBagConstraints15.gridx = 0;
      
      java.awt.GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.gridy = 1;
      nameLabel = new JLabel();
      nameLabel.setText("Function Name");
      
      // Placement comes only from each component's constraints object, not from the order of the
      // add calls below.
      jContentPane = new JPanel();
      jContentPane.setLayout(new GridBagLayout());
      jContentPane.add(nameLabel, gridBagConstraints3);
      jContentPane.add(getDefinitionTextField(), gridBagConstraints15);
      jContentPane.add(paramLabel, gridBagConstraints1);
      jContentPane.add(getConditionTextField(), gridBagConstraints6);
      jContentPane.add(definitionLabel, gridBagConstraints21);
      jContentPane.add(conditionLabel, gridBagConstraints31);
      jContentPane.add(getEquationSolveRange(), gridBagConstraints11);
      jContentPane.add(getResultPanel(), gridBagConstraints12);
      jContentPane.add(getRecalculateButton(), gridBagConstraints53);
      jContentPane.add(getButtonPanel(), gridBagConstraintsL);
      jContentPane.add(getNameTextField(), gridbagForName);
      jContentPane.add(getParamTextField(), gridBagConstraintsM);
    }
    return jContentPane;
  }

  /**
   * get the text field for the function definition, e.g. "x^2+1" in f(x)=x^2+1;x>0 
   * @return  text field 
   */
  private JTextField getDefinitionTextField() {
    if (definitionTextField == null) {
      definitionTextField = new JTextField();
      // Every insert or removal starts a calculation without error popups, while Enter (the action
      // listener) recalculates with popups.
      definitionTextField.getDocument().addDocumentListener(new EqDocumentListener(definitionTextField));
      definitionTextField.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)  {
          calculate( (JTextField) e.getSource(), true);
        }
      });
    }
    return definitionTextField;
  }

  /**
   * get the text field for the function condition, e.g. "x>0" in f(x)=x^2+1;x>0
   * @return  text field
   */
  private JTextField getConditionTextField() {
    if (conditionTextField == null) {
      conditionTextField = new JTextField();
      conditionTextField.getDocument().addDocumentListener(new EqDocumentListener(conditionTextField));
      conditionTextField.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)  {
          calculate( (JTextField) e.getSource(), true);
        }
      });
    }
    return conditionTextField;
  }

  /**
   * get the text area for showing the result
   * @return  text area for showing the result
   */
  private JTextArea getResultTextArea() {
    if (resultTextArea == null) {
      resultTextArea = new JTextArea();
      // Read-only and wrapping; FunctionManager.calculate receives this area as its output target.
      resultTextArea.setEditable(false);
      resultTextArea.setLineWrap(true);
    }
    return resultTextArea;
  }

  /**
   * get the scroll pane for showing result text area
   * @return the scroll pane for showing result text area
   */
  private JScrollPane getResultScrollPane() {
    if (resultScrollPane == null) {
      resultScrollPane = new JScrollPane();
      resultScrollPane.setViewportView(getResultTextArea());
    }
    return resultScrollPane;
  }

  /**
   * get the equation range controls
   * @return  equation range controls
   */
  private EquationSolveRange getEquationSolveRange() {
    if (equationSolveRange == null) {
      equationSolveRange = new EquationSolveRange();
    }
    return equationSolveRange;
  }
  
  /**
   * get the result panel
   * @return  result panel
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
   * run the calculations using the given equation
   * @param inputTextField   the text field containing input equations
   * @param popErrorMsg      indicate whether error message should be showed
   */
  protected void calculate(JTextField inputTextField, boolean popErrorMsg) {
    // Each call queues a new ComputeThread bound to the content pane and the Recalculate button,
    // with "Recalculate" as the label. compute() passes the edited field, the result area,
    // popErrorMsg and the full string from getEquationString(), so even a change in the condition
    // field evaluates the whole function. inputTextField and popErrorMsg are captured by the
    // anonymous class.
    ComputeThread.addNewThread(new ComputeThread(jContentPane, getRecalculateButton(), "Recalculate") {
      protected void compute() {
        FunctionManager.getInstance().calculate(inputTextField, null, resultTextArea, true, popErrorMsg, getEquationString(), null, false);
      }
    });
  }

  /**
   * get the string representing the equation
   * @return  string representing the equation
   */
  protected String getEquationString() {
    // Reads the fields directly, so it must run only after getJContentPane() has created them. A
    // blank condition drops the ';' part: name "g", parameters "a,b", definition "a+b" and
    // condition "  " give "g(a,b)=a+b", while condition "a>0" gives "g(a,b)=a+b;a>0". The name,
    // parameters and definition are not trimmed.
    String condition = conditionTextField.getText().trim();
    return nameTextField.getText() + "(" + paramTextField.getText() + ")=" + definitionTextField.getText()
      + (condition.isEmpty() ? "" : ";" + condition);
  }

  /**
   * get the button for recalculating the equation
   * @return  button for recalculating the equation
   */
  private JButton getRecalculateButton() {
    if (recalculateButton == null) {
      recalculateButton = new JButton();
      recalculateButton.setText("Recalculate");
      recalculateButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The button's text works as its state. When it reads "Recalculate", a click re-enables
          // ComputeThread and recalculates from the definition field with error popups. With any
          // other text, the click cancels through ComputeThread.cancel().
          if (recalculateButton.getText().equals("Recalculate")) {
            ComputeThread.setEnabled(true);
            calculate(definitionTextField, true);
          } else
            ComputeThread.cancel();
        }
      });
    }
    return recalculateButton;
  }

  /**
   * get the panel for showing OK and cancel buttons
   * @return  JPanel showing OK and cancel buttons
   */
  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout());
      // Cancel is added before OK, so FlowLayout shows them left to right in that order.
      buttonPanel.add(getCancelButton(), null);
      buttonPanel.add(getOkButton(), null);
    }
    return buttonPanel;
  }

  /**
   * get the OK button for the dialog
   * @return  the OK button for the dialog
   */
  private JButton getOkButton() {
    if (okButton == null) {
      okButton = new JButton();
      okButton.setText("OK");
      okButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Replaces the text of the current equation panel's active field with the assembled
          // definition; nothing is evaluated or checked at this point.
          FunctionManager.getInstance().getCurrentEqPanel().getEqTextFieldCurrent().
            setText(getEquationString());
          setVisible(false);
        }
      });
    }
    return okButton;
  }

  /**
   * get the cancel button for the dialog
   * @return  cancel button for the dialog
   */
  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton();
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Hides without touching the equation field; the typed values stay in this dialog's
          // fields.
          setVisible(false);
        }
      });
    }
    return cancelButton;
  }

  /**
   * get the text field for name
   * @return  name text field
   */
  private JTextField getNameTextField() {
    if (nameTextField == null) {
      nameTextField = new JTextField();      
    }
    return nameTextField;
  }

  /**
   * get the text field for parameters
   * @return  parameter text field
   */
  private JTextField getParamTextField() {
    if (paramTextField == null) {
      paramTextField = new JTextField();
    }
    return paramTextField;
  }


  /**
   * Listens to one text field's document and recalculates without popups on every insert or
   * removal; changedUpdate only reports attribute changes, not text, so it is ignored.
   */
  final class EqDocumentListener implements DocumentListener 
  {
    private final JTextField textField;

    public EqDocumentListener(JTextField textField) {
      this.textField = textField;
    }
    
    public void changedUpdate(DocumentEvent e) {
      // do nothing
    }
   
    public void insertUpdate(DocumentEvent e) {
      calculate(textField, false);
    }
    
    public void removeUpdate(DocumentEvent e) {
      calculate(textField, false);
    }
  }
}
