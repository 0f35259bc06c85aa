package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.EventListenerList;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.LibraryDB;
import soltevan.calculator.util.LibraryInfo;
import soltevan.calculator.util.License;

public class Keyboard extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Number of fixed rows above the library shortcut buttons. */
	private static final int FIX_ROWS = 4;
	
	/** Library function shortcut buttons. */
	private final JButton[][] shortcutButtons =
									new JButton[10][2];

	// GUI components
	private final ButtonGroup angleGroup = new ButtonGroup();
	/**
	 * Created once by getKeyPanel. It hosts every key, the variable list and the angle panel, and
	 * initialize iterates over its children.
	 */
	private JPanel keyPanel = null;
	private JButton sinButton = null;
	private JButton cosButton = null;
	private JButton tanButton = null;
	private JButton logButton = null;
	private JButton lnButton = null;
	private JButton asinButton = null;
	private JButton acosButton = null;
	private JButton atanButton = null;
	private JButton atan2Button = null;
	private JButton sqrtButton = null;
	private JButton rootnButton = null;
	private JButton sinhButton = null;
	private JButton coshButton = null;
	private JButton tanhButton = null;
	private JButton factorialButton = null;
	private JButton absButton = null;
	private JButton fractionButton = null;
	private JButton randButton = null;
	private JButton minButton = null;
	private JButton maxButton = null;
	private JButton roundButton = null;
	private JButton intButton = null;
	private JButton floorButton = null;
	private JButton ceilButton = null;
	private JButton plusButton = null;
	private JButton minusButton = null;
	private JButton multiplyButton = null;
	private JButton divideButton = null;
	private JButton powerButton = null;
	private JButton openBracketButton = null;
	private JButton closeBracketButton = null;
	private JButton percentButton = null;
	private JButton digit1Button = null;
	private JButton digit2Button = null;
	private JButton digit3Button = null;
	private JButton digit4Button = null;
	private JButton digit5Button = null;
	private JButton digit6Button = null;
	private JButton digit7Button = null;
	private JButton digit8Button = null;
	private JButton digit9Button = null;
	private JButton pointButton = null;
	private JButton digit0Button = null;
	private JButton piButton = null;
	private JButton eButton = null;
	private JButton xButton = null;
	private JButton yButton = null;
	/**
	 * Supplied from outside through setResultTextArea and read and written by
	 * descriptionHoverListener; it stays null until that setter is called.
	 */
	private JTextArea description = null;
	private JButton backspaceButton = null;
	/**
	 * Shown or hidden by the key panel's resize listener depending on the panel's width.
	 */
	private JScrollPane varScrollPane = null;
	private JList<String> varList = null;
	private JPanel anglePanel = null;
	private JRadioButton degreeRadioButton = null; // @jve:decl-index=0:visual-constraint="43,175"
	private JRadioButton radianRadioButton = null; // @jve:decl-index=0:visual-constraint="43,175"
	/**
	 * Kept as a field so initialize, the resize listener, the shortcut spanning pass and the popup
	 * handler can read and replace per-component constraints.
	 */
	private GridBagLayout gridBagLayout;
	private JButton zButton = null;
	private JRadioButton gradianRadioButton = null; // @jve:decl-index=0:visual-constraint="43,175"
	private JCheckBox fractionCheckBox = null;

	/** Symbol of multiplication operation. */
	private static final String MULT_OP = "\u00D7";
	
	/** Symbol of division operation. */
	private static final String DIV_OP = "\u00F7";
	
	/** True if show x, y, z vars. */
	private final boolean showXY;

	/** True if show the vars panel. */
	private final boolean showVarList;
	
	/** Padding space between buttons. */
	private final int buttonSpace = 0;

	/** First time is running. */
	private boolean firstTime = true;

	/**
	 * One shared instance is attached only to the fourteen customizable shortcut buttons. A plain
	 * click on a labelled shortcut does not open the popup; that click reaches actionListener,
	 * which inserts the label instead.
	 */
	final MouseAdapter libraryFunctionButtonListener =  new MouseAdapter() {

		@Override
		public void mouseClicked(final MouseEvent e) {
			// The popup opens on a Ctrl-click, on a click with the third mouse button, or on any
			// click on a button with no label yet. A Ctrl-click also fires actionListener, but
			// that listener returns early when CTRL_MASK is set, so nothing is inserted.
			if (e.isControlDown() || e.getButton() == MouseEvent.BUTTON3 ||
									 ((JButton)e.getSource()).getText().isEmpty()) {
				showCustomizeShortkeyPopup(e);
			}
		}
	}; // @jve:decl-index=0:

	/**
	 * Constructor...
	 *
	 * @param showXY true if show x, y, z vars.
	 * @param showVarList  true if show the vars panel.
	 */
	public Keyboard(final boolean showXY, final boolean showVarList) {
		super();
		// Both flags must be assigned before initialize runs, because getKeyPanel reads showXY
		// while building the grid.
		this.showXY = showXY;
		this.showVarList = showVarList;
		initialize();
		// Runs after initialize because it touches the radio buttons and the check box, which
		// exist only once getAnglePanel has built them.
		init();
	}

	/**
	 * Public, so it can be called again to resync the controls with Config. Only the radio button
	 * matching Config's angle unit ends up selected, and the group clears the others. Any
	 * selection change fires that button's item listener, which writes the same unit back to
	 * Config and notifies the dialog listeners.
	 */
	public void init() {
		degreeRadioButton.setSelected(Config.getInstance().getAngleUnit() == Evaluator.ANGLE_DEGREE);
		radianRadioButton.setSelected(Config.getInstance().getAngleUnit() == Evaluator.ANGLE_RADIAN);
		gradianRadioButton.setSelected(Config.getInstance().getAngleUnit() == Evaluator.ANGLE_GRADIAN);
		// If this changes the check box state, its item listener also calls
		// Config.updateMathLibrary and fires a dialog event.
		fractionCheckBox.setSelected(Config.getInstance().isFraction());
	}

	//	 	 Dialog listeners -----
	// Create the listener list
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Adds the specified dialog listener to receive dialog events from
	 * this component.
	 * If listener l is null, no exception is thrown and no action is performed.
	 *
	 * @param l the dialog listener.
	 */
	public void addDialogListener(final DialogListener l) {
		listenerList.add(DialogListener.class, l);
	}

	/**
	 * Removes the specified dialog listener so that it no longer
	 * receives dialog events from this component. This method performs
	 * no function, nor does it throw an exception, if the listener
	 * specified by the argument was not previously added to this component.
	 * If listener l is null, no exception is thrown and no action is performed.
	 *
	 * @param l the dialog listener.
	 */
	public void removeDialogListener(final DialogListener l) {
		listenerList.remove(DialogListener.class, l);
	}

	/**
	 * Fire dialog action event.
	 *
	 * @param evt dialog event.
	 */
	private void fireDialogEvent(DialogEvent evt) {
		// A null argument is replaced by an event whose source is this keyboard. The callers shown
		// always pass a non-null event.
		if (evt == null) {
			evt = new DialogEvent(this);
		}

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners first to last, notifying
		// those that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			// Filters on the class slot so that only listeners registered as DialogListener are
			// cast and called.
			if (listeners[i] == DialogListener.class) {
				((DialogListener) listeners[i + 1]).dialogEventOccurred(evt);
			}
		}
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Called once from the constructor. It places the key panel and fixes this panel's
		// preferred size, then adjusts the margins, sizes, fonts and listeners of every button in
		// the key panel.
		setLayout(new BorderLayout());
		add(getKeyPanel(), BorderLayout.CENTER);
		// Adds 50 pixels of extra room unless License.isWinOS() returns true. Example: with a base
		// preferred size of 243x180 (the key panel's fixed size), the result is 443x300 off
		// Windows (243+100+100 by 180+75+50-5) and 343x250 on Windows.
		final int extraSize = (!License.isWinOS()) ? 50 : 0;
		// Calls super.getPreferredSize to get the layout-computed size, bypassing this class's
		// override, which reports a zero size while the panel is hidden.
		setPreferredSize(
			new Dimension(super.getPreferredSize().width + 100 + extraSize * 2,
			super.getPreferredSize().height + 75 + extraSize - 5));

		// Negative left and right margins reduce the horizontal padding inside each button,
		// leaving more room for long labels such as "fraction" in narrow cells.
		final Insets insets = new Insets(0, -10, 0, -10);
		// A zero preferred size is given to the buttons and the angle panel, so GridBagLayout
		// sizes those cells mostly from weightx, weighty and fill rather than from label widths.
		final Dimension dim = new Dimension();
		anglePanel.setPreferredSize(dim);

		// Remove 2 pads of width!
		if (License.isMacOS()) {
			final Insets macInsets = new Insets(0, 0, 0, -2);
			final Component[] comps = anglePanel.getComponents();
			for (final Component comp : comps) {
			((AbstractButton)comp).setMargin(macInsets);
			}
		}

		// Only JButton children are adjusted; the variable scroll pane and the angle panel are
		// skipped. The shortcut buttons are JButtons in this panel too, so they also get the
		// shared action and hover listeners.
		Component[] comps = keyPanel.getComponents();
		for (final Component comp : comps) {
			if (comp instanceof JButton) {

				final JButton button = (JButton) comp;
				// Guards against attaching the listeners twice; a second set would insert every
				// key press twice.
				if (firstTime) {
					button.addActionListener(actionListener);
					button.addMouseListener(descriptionHoverListener);
				}

				button.setPreferredSize(dim);

				button.setMargin(insets);

				// GridBagLayout.getConstraints returns a copy, so any change only takes effect
				// through the setConstraints call that follows.
				GridBagConstraints cons = gridBagLayout.getConstraints(button);
				cons.insets.bottom += 0;
				cons.insets.left += 0;
				gridBagLayout.setConstraints(button, cons);

				// Becomes true when the label is one character from the list below; those keys
				// keep the font they were created with, and every other key is switched to a plain
				// style.
				boolean symbol = false;

				// Change the font to non bold
				if (button.getText().length() == 1) {
					final char c = button.getText().charAt(0);
					// The list includes the multiply and divide symbols and '.', so the bold fonts
					// set in getMultiplyButton, getDivideButton and getPointButton are left in
					// place.
					for (final char numC : new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ',', '+', '-', MULT_OP.charAt(0), DIV_OP.charAt(0), '^', ')', '('}) {
						if (c == numC) {
							symbol = true;
						}
					}
				}

				if (!symbol) {
					changeFont(button, Font.PLAIN);
				}

				// On macOS with look-and-feel index 0, sets the client property that the Aqua look
				// and feel reads to draw buttons in its textured style.
				if (License.isMacOS() && Config.getInstance().getLookAndFeel() == 0) {
					button.putClientProperty("JButton.buttonType", "textured");
				}
			}
		}
		// Marks listener attachment as done; later runs of this loop would only re-apply sizes,
		// margins and fonts.
		firstTime = false;
	}

	@Override
	public Dimension getPreferredSize() {
		if (this.isVisible()) {
			return super.getPreferredSize();
		}
		return dimension;
	}

	@Override
	public Dimension getMinimumSize() {
		if (this.isVisible()) {
			return super.getPreferredSize();
		}
		return dimension;
	}
	/**
	 * The zero size returned while hidden. Field initialisers run before the constructor body, so
	 * this is non-null before initialize first queries sizes.
	 */
	private final Dimension dimension = new Dimension(); // @jve:decl-index=0:

	/**
	 * Change the font of the component.
	 *
	 * @param component awt component.
	 * @param style Font.BOLD or Font.PLAIN.
	 */
	private void changeFont(final Component component, final int style) {
		final Font f = component.getFont();
		component.setFont(new Font(f.getFamily(), style, f.getSize()));
	}

	/**
	 * This method initializes keyPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getKeyPanel() {
		// Builds the whole grid on the first call and returns the same panel afterwards. Columns 0
		// to 4 hold the fixed keys, columns 5 and 6 the backspace, constant and shortcut keys, and
		// column 7 the variable list, which spans rows 1 to 10.
		if (keyPanel == null) {

			// Grid map: row 0 holds x, y, z; row 1 the angle panel across columns 0-4 and
			// backspace across columns 5-6; rows 2-6 the function keys; rows 7-10 digits and
			// operators, with 0 spanning columns 0-1 in row 10.
			final GridBagConstraints gridBagConstraints143 = new GridBagConstraints();
				gridBagConstraints143.gridx = 0;
				// The zero key spans two columns in the bottom row, and the point key sits beside
				// it at gridx 2.
				gridBagConstraints143.gridwidth = 2;
				gridBagConstraints143.fill = GridBagConstraints.BOTH;
				gridBagConstraints143.weighty = 1.0D;
				gridBagConstraints143.gridy = 10;

			final GridBagConstraints gridBagConstraints142 = new GridBagConstraints();
				gridBagConstraints142.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints142.gridx = 2;
				gridBagConstraints142.fill = GridBagConstraints.BOTH;
				gridBagConstraints142.gridy = 10;

			final GridBagConstraints gridBagConstraints141 = new GridBagConstraints();
				gridBagConstraints141.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints141.gridx = 0;
				gridBagConstraints141.fill = GridBagConstraints.BOTH;
				// The angle and fraction controls span the five fixed-key columns of row 1.
				gridBagConstraints141.gridwidth = 5;
				gridBagConstraints141.gridy = 1;
			final GridBagConstraints gridBagConstraints14y = new GridBagConstraints();
				gridBagConstraints14y.fill = GridBagConstraints.BOTH;
				gridBagConstraints14y.gridy = 1;
				gridBagConstraints14y.weightx = 0.1;
				// The variable list spans ten rows starting at row 1, so it runs the full height
				// of the key rows beside the shortcut columns.
				gridBagConstraints14y.gridheight = 10;
				gridBagConstraints14y.insets = new Insets(0, 4, 0, 0);
				gridBagConstraints14y.gridx = 7;

			final GridBagConstraints gridBagConstraints110 = new GridBagConstraints();
				gridBagConstraints110.gridx = 5;
				// Backspace spans both right-hand columns; its weighty of 1.0 gives row 1 the same
				// vertical weight as the key rows.
				gridBagConstraints110.gridwidth = 2;
				gridBagConstraints110.fill = GridBagConstraints.BOTH;
				gridBagConstraints110.weighty = 1.0D;
				gridBagConstraints110.gridy = 1;

			final GridBagConstraints gridBagConstraints992 = new GridBagConstraints();
				gridBagConstraints992.gridx = 5;
				gridBagConstraints992.fill = GridBagConstraints.BOTH;
				gridBagConstraints992.gridy = 6;

			final GridBagConstraints gridBagConstraints964 = new GridBagConstraints();
				gridBagConstraints964.gridx = 6;
				gridBagConstraints964.fill = GridBagConstraints.BOTH;
				gridBagConstraints964.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints964.gridy = 6;

			final GridBagConstraints gridBagConstraints9642 = new GridBagConstraints();
				gridBagConstraints9642.gridx = 6;
				gridBagConstraints9642.fill = GridBagConstraints.BOTH;
				gridBagConstraints9642.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints9642.gridy = 4;

			final GridBagConstraints gridBagConstraints9643 = new GridBagConstraints();
				gridBagConstraints9643.gridx = 5;
				gridBagConstraints9643.fill = GridBagConstraints.BOTH;
				gridBagConstraints9643.gridy = 4;

			final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
				gridBagConstraints3.gridx = 6;
				gridBagConstraints3.fill = GridBagConstraints.BOTH;
				gridBagConstraints3.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints3.weighty = 0.0D;
				gridBagConstraints3.gridy = 3;
			final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
				gridBagConstraints2.gridx = 5;
				gridBagConstraints2.fill = GridBagConstraints.BOTH;
				gridBagConstraints2.weighty = 0.0D;
				gridBagConstraints2.gridy = 3;

			final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
				gridBagConstraints4.gridx = 6;
				gridBagConstraints4.fill = GridBagConstraints.BOTH;
				gridBagConstraints4.insets = new Insets(0, 0, 4, 0);
				gridBagConstraints4.gridy = 5;

			final GridBagConstraints gridBagConstraints9644 = new GridBagConstraints();
				gridBagConstraints9644.insets = new Insets(0, 0, 4, 0);
				gridBagConstraints9644.gridx = 5;
				gridBagConstraints9644.fill = GridBagConstraints.BOTH;
				gridBagConstraints9644.gridy = 5;

			final GridBagConstraints gridBagConstraints162 = new GridBagConstraints();
				gridBagConstraints162.gridx = 6;
				gridBagConstraints162.fill = GridBagConstraints.BOTH;
				gridBagConstraints162.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints162.gridy = 9;

			final GridBagConstraints gridBagConstraints161 = new GridBagConstraints();
				gridBagConstraints161.gridx = 6;
				gridBagConstraints161.fill = GridBagConstraints.BOTH;
				gridBagConstraints161.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints161.gridy = 8;

			final GridBagConstraints gridBagConstraints159 = new GridBagConstraints();
				gridBagConstraints159.gridx = 6;
				gridBagConstraints159.fill = GridBagConstraints.BOTH;
				gridBagConstraints159.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints159.gridy = 7;

			final GridBagConstraints gridBagConstraints163 = new GridBagConstraints();
				gridBagConstraints163.gridx = 5;
				gridBagConstraints163.fill = GridBagConstraints.BOTH;
				gridBagConstraints163.gridy = 7;

			final GridBagConstraints gridBagConstraints164 = new GridBagConstraints();
				gridBagConstraints164.gridx = 5;
				gridBagConstraints164.fill = GridBagConstraints.BOTH;
				gridBagConstraints164.gridy = 8;

			final GridBagConstraints gridBagConstraints1651 = new GridBagConstraints();
				gridBagConstraints1651.gridx = 5;
				gridBagConstraints1651.fill = GridBagConstraints.BOTH;
				gridBagConstraints1651.gridy = 9;

			final GridBagConstraints gridBagConstraints117 = new GridBagConstraints();
				gridBagConstraints117.gridx = 6;
				gridBagConstraints117.fill = GridBagConstraints.BOTH;
				// Column weights in GridBagLayout follow the largest weightx in each column.
				// Columns 5 and 6 therefore get 0.06 (0.07 on macOS) against 0.1 for columns 0 to
				// 4, which makes the right-hand columns a little narrower.
				gridBagConstraints117.weightx = (License.isMacOS()) ? 0.07D : 0.06D;
				gridBagConstraints117.weighty = 0.0D;
				gridBagConstraints117.gridy = 2;

			final GridBagConstraints gridBagConstraints72461 = new GridBagConstraints();
				gridBagConstraints72461.gridx = 5;
				gridBagConstraints72461.fill = GridBagConstraints.BOTH;
				gridBagConstraints72461.weightx = 0.06D;
				gridBagConstraints72461.weighty = 0.0D;
				gridBagConstraints72461.gridy = 4;

			final GridBagConstraints gridBagConstraints72562 = new GridBagConstraints();
				gridBagConstraints72562.gridx = 5;
				gridBagConstraints72562.fill = GridBagConstraints.BOTH;
				gridBagConstraints72562.weightx = (License.isMacOS()) ? 0.07D : 0.06D;
				gridBagConstraints72562.weighty = 0.0D;
				gridBagConstraints72562.gridy = 2;

			final GridBagConstraints gridBagConstraints166 = new GridBagConstraints();
				gridBagConstraints166.gridx = 0;
				gridBagConstraints166.fill = GridBagConstraints.BOTH;
				gridBagConstraints166.insets = new Insets(1, 1, 1, 1);
				gridBagConstraints166.gridy = 9;

			final GridBagConstraints gridBagConstraints167 = new GridBagConstraints();
				gridBagConstraints167.gridx = 1;
				gridBagConstraints167.fill = GridBagConstraints.BOTH;
				gridBagConstraints167.insets = new Insets(1, 1, 1, 1);
				gridBagConstraints167.weighty = 1.0D;
				gridBagConstraints167.gridy = 9;
			final GridBagConstraints gridBagConstraints11x = new GridBagConstraints();
				gridBagConstraints11x.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints11x.gridx = 2;
				gridBagConstraints11x.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x.gridy = 7;
			final GridBagConstraints gridBagConstraints11x1 = new GridBagConstraints();
				gridBagConstraints11x1.gridx = 1;
				gridBagConstraints11x1.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x1.gridy = 7;
			final GridBagConstraints gridBagConstraints11x2 = new GridBagConstraints();
				gridBagConstraints11x2.gridx = 0;
				gridBagConstraints11x2.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x2.weighty = 1.0D;
				// Keys in column 0 carry weighty 1.0, and a row's weight is the largest weighty in
				// it, so every key row shares extra height equally.
				gridBagConstraints11x2.gridy = 7;
			final GridBagConstraints gridBagConstraints11x3 = new GridBagConstraints();
				gridBagConstraints11x3.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints11x3.gridx = 2;
				gridBagConstraints11x3.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x3.gridy = 8;
			final GridBagConstraints gridBagConstraints11x4 = new GridBagConstraints();
				gridBagConstraints11x4.gridx = 1;
				gridBagConstraints11x4.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x4.gridy = 8;
			final GridBagConstraints gridBagConstraints11x5 = new GridBagConstraints();
				gridBagConstraints11x5.gridx = 0;
				gridBagConstraints11x5.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x5.weighty = 1.0D;
				gridBagConstraints11x5.gridy = 8;
			final GridBagConstraints gridBagConstraints11x6 = new GridBagConstraints();
				gridBagConstraints11x6.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints11x6.gridx = 2;
				gridBagConstraints11x6.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x6.gridy = 9;
			final GridBagConstraints gridBagConstraints11x7 = new GridBagConstraints();
				gridBagConstraints11x7.gridx = 1;
				gridBagConstraints11x7.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x7.gridy = 9;
			final GridBagConstraints gridBagConstraints11x8 = new GridBagConstraints();
				gridBagConstraints11x8.gridx = 0;
				gridBagConstraints11x8.fill = GridBagConstraints.BOTH;
				gridBagConstraints11x8.weighty = 1.0D;
				gridBagConstraints11x8.gridy = 9;

			final GridBagConstraints gridBagConstraints139 = new GridBagConstraints();
				gridBagConstraints139.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints139.gridx = 4;
				gridBagConstraints139.fill = GridBagConstraints.BOTH;
				gridBagConstraints139.gridy = 8;
			final GridBagConstraints gridBagConstraints138 = new GridBagConstraints();
				gridBagConstraints138.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints138.gridx = 4;
				gridBagConstraints138.fill = GridBagConstraints.BOTH;
				gridBagConstraints138.gridy = 7;
			final GridBagConstraints gridBagConstraints137 = new GridBagConstraints();
				gridBagConstraints137.gridx = 3;
				gridBagConstraints137.fill = GridBagConstraints.BOTH;
				gridBagConstraints137.gridy = 7;
			final GridBagConstraints gridBagConstraints136 = new GridBagConstraints();
				gridBagConstraints136.gridx = 3;
				gridBagConstraints136.fill = GridBagConstraints.BOTH;
				gridBagConstraints136.gridy = 8;
			final GridBagConstraints gridBagConstraints141x = new GridBagConstraints();
				gridBagConstraints141x.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints141x.gridx = 4;
				gridBagConstraints141x.fill = GridBagConstraints.BOTH;
				gridBagConstraints141x.gridy = 9;
			final GridBagConstraints gridBagConstraints140x = new GridBagConstraints();
				gridBagConstraints140x.gridx = 3;
				gridBagConstraints140x.fill = GridBagConstraints.BOTH;
				gridBagConstraints140x.gridy = 9;
			final GridBagConstraints gridBagConstraints143x = new GridBagConstraints();
				gridBagConstraints143x.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints143x.gridx = 4;
				gridBagConstraints143x.fill = GridBagConstraints.BOTH;
				gridBagConstraints143x.gridy = 10;
			final GridBagConstraints gridBagConstraints142xx = new GridBagConstraints();
				gridBagConstraints142xx.gridx = 3;
				gridBagConstraints142xx.fill = GridBagConstraints.BOTH;
				gridBagConstraints142xx.gridy = 10;
			final GridBagConstraints gridBagConstraints11xx = new GridBagConstraints();
				// Row 6 keys have a 4-pixel bottom inset, leaving a visible gap between the
				// function rows and the digit rows; the shortcut loop adds the same gap at gridy
				// 6.
				gridBagConstraints11xx.insets = new Insets(0, 0, 4, 4);
				gridBagConstraints11xx.gridx = 4;
				gridBagConstraints11xx.fill = GridBagConstraints.BOTH;
				gridBagConstraints11xx.gridy = 6;
			final GridBagConstraints gridBagConstraints11xy = new GridBagConstraints();
				gridBagConstraints11xy.insets = new Insets(0, 0, 4, 0);
				gridBagConstraints11xy.gridx = 3;
				gridBagConstraints11xy.fill = GridBagConstraints.BOTH;
				gridBagConstraints11xy.gridy = 6;
			final GridBagConstraints gridBagConstraints11xz = new GridBagConstraints();
				gridBagConstraints11xz.insets = new Insets(0, 0, 4, 0);
				gridBagConstraints11xz.gridx = 1;
				gridBagConstraints11xz.fill = GridBagConstraints.BOTH;
				gridBagConstraints11xz.gridy = 6;
			final GridBagConstraints gridBagConstraints11xz1 = new GridBagConstraints();
				gridBagConstraints11xz1.insets = new Insets(0, 0, 4, 4);
				gridBagConstraints11xz1.gridx = 2;
				gridBagConstraints11xz1.gridwidth = 1;
				gridBagConstraints11xz1.fill = GridBagConstraints.BOTH;
				gridBagConstraints11xz1.weightx = 0.0D;
				gridBagConstraints11xz1.gridy = 6;
			final GridBagConstraints gridBagConstraints11xz4 = new GridBagConstraints();
				gridBagConstraints11xz4.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints11xz4.gridx = 4;
				gridBagConstraints11xz4.fill = GridBagConstraints.BOTH;
				gridBagConstraints11xz4.gridy = 5;
			final GridBagConstraints gridBagConstraints11xr = new GridBagConstraints();
				gridBagConstraints11xr.gridx = 3;
				gridBagConstraints11xr.fill = GridBagConstraints.BOTH;
				gridBagConstraints11xr.gridy = 5;
			final GridBagConstraints gridBagConstraints111x = new GridBagConstraints();
				gridBagConstraints111x.insets = new Insets(0, 0, 4, 0);
				gridBagConstraints111x.gridx = 0;
				gridBagConstraints111x.fill = GridBagConstraints.BOTH;
				gridBagConstraints111x.weighty = 1.0D;
				gridBagConstraints111x.gridy = 6;
			final GridBagConstraints gridBagConstraints113x = new GridBagConstraints();
				gridBagConstraints113x.gridx = 0;
				gridBagConstraints113x.gridwidth = 2;
				gridBagConstraints113x.fill = GridBagConstraints.BOTH;
				gridBagConstraints113x.weighty = 1.0D;
				gridBagConstraints113x.gridy = 5;
			final GridBagConstraints gridBagConstraints123 = new GridBagConstraints();
				gridBagConstraints123.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints123.gridx = 4;
				gridBagConstraints123.fill = GridBagConstraints.BOTH;
				gridBagConstraints123.weighty = 0.0D;
				gridBagConstraints123.gridy = 4;
			final GridBagConstraints gridBagConstraints133 = new GridBagConstraints();
				gridBagConstraints133.gridx = 3;
				gridBagConstraints133.fill = GridBagConstraints.BOTH;
				gridBagConstraints133.weighty = 0.0D;
				gridBagConstraints133.gridy = 4;

			final GridBagConstraints gridBagConstraints134 = new GridBagConstraints();
				gridBagConstraints134.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints134.gridx = 2;
				gridBagConstraints134.fill = GridBagConstraints.BOTH;
				gridBagConstraints134.weightx = 0.0D;
				gridBagConstraints134.weighty = 0.0D;
				gridBagConstraints134.gridy = 3;
			final GridBagConstraints gridBagConstraints135 = new GridBagConstraints();
				gridBagConstraints135.gridx = 1;
				gridBagConstraints135.fill = GridBagConstraints.BOTH;
				gridBagConstraints135.weightx = 0.0D;
				gridBagConstraints135.weighty = 0.0D;
				gridBagConstraints135.gridy = 3;
			final GridBagConstraints gridBagConstraints1361 = new GridBagConstraints();
				gridBagConstraints1361.gridx = 0;
				gridBagConstraints1361.fill = GridBagConstraints.BOTH;
				gridBagConstraints1361.weighty = 1.0D;
				gridBagConstraints1361.weightx = 0.0D;
				gridBagConstraints1361.gridy = 3;
			final GridBagConstraints gridBagConstraints124 = new GridBagConstraints();
				gridBagConstraints124.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints124.gridx = 4;
				gridBagConstraints124.fill = GridBagConstraints.BOTH;
				gridBagConstraints124.weightx = 0.0D;
				gridBagConstraints124.weighty = 0.0D;
				gridBagConstraints124.gridy = 3;
			final GridBagConstraints gridBagConstraints125 = new GridBagConstraints();
				gridBagConstraints125.gridx = 3;
				gridBagConstraints125.fill = GridBagConstraints.BOTH;
				gridBagConstraints125.weightx = 0.0D;
				gridBagConstraints125.weighty = 0.0D;
				gridBagConstraints125.gridy = 3;

			final GridBagConstraints gridBagConstraints131 = new GridBagConstraints();
				gridBagConstraints131.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints131.gridx = 2;
				gridBagConstraints131.fill = GridBagConstraints.BOTH;
				gridBagConstraints131.gridy = 5;
			final GridBagConstraints gridBagConstraints132 = new GridBagConstraints();
				gridBagConstraints132.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints132.gridx = 2;
				gridBagConstraints132.fill = GridBagConstraints.BOTH;
				gridBagConstraints132.weighty = 0.0D;
				gridBagConstraints132.gridy = 4;
			final GridBagConstraints gridBagConstraints121 = new GridBagConstraints();
				gridBagConstraints121.gridx = 1;
				gridBagConstraints121.fill = GridBagConstraints.BOTH;
				gridBagConstraints121.weighty = 0.0D;
				gridBagConstraints121.gridy = 4;
			final GridBagConstraints gridBagConstraints122 = new GridBagConstraints();
				gridBagConstraints122.gridx = 0;
				gridBagConstraints122.fill = GridBagConstraints.BOTH;
				gridBagConstraints122.weighty = 1.0D;
				gridBagConstraints122.gridy = 4;
			final GridBagConstraints gridBagConstraints128 = new GridBagConstraints();
				gridBagConstraints128.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints128.gridx = 4;
				gridBagConstraints128.fill = GridBagConstraints.BOTH;
				gridBagConstraints128.weightx = 0.1D;
				gridBagConstraints128.weighty = 0.0D;
				gridBagConstraints128.gridy = 2;
			final GridBagConstraints gridBagConstraints129 = new GridBagConstraints();
				gridBagConstraints129.gridx = 3;
				gridBagConstraints129.fill = GridBagConstraints.BOTH;
				gridBagConstraints129.weightx = 0.1D;
				gridBagConstraints129.weighty = 0.0D;
				gridBagConstraints129.gridy = 2;
			final GridBagConstraints gridBagConstraints130 = new GridBagConstraints();
				gridBagConstraints130.insets = new Insets(0, 0, 0, 4);
				gridBagConstraints130.gridx = 2;
				gridBagConstraints130.fill = GridBagConstraints.BOTH;
				gridBagConstraints130.weightx = 0.1D;
				gridBagConstraints130.weighty = 0.0D;
				gridBagConstraints130.gridy = 2;
			final GridBagConstraints gridBagConstraints127 = new GridBagConstraints();
				gridBagConstraints127.gridx = 1;
				gridBagConstraints127.fill = GridBagConstraints.BOTH;
				gridBagConstraints127.weightx = 0.1D;
				gridBagConstraints127.weighty = 0.0D;
				gridBagConstraints127.gridy = 2;
			final GridBagConstraints gridBagConstraints126 = new GridBagConstraints();
				gridBagConstraints126.weightx = 0.1D;
				gridBagConstraints126.gridx = 0;
				gridBagConstraints126.fill = GridBagConstraints.BOTH;
				gridBagConstraints126.ipadx = 0;
				gridBagConstraints126.ipady = 0;
				gridBagConstraints126.weighty = 1.0D;
				gridBagConstraints126.gridy = 2;

			// Layout and panel are created together; the layout is also stored in gridBagLayout
			// because other methods look up constraints through it.
			keyPanel = new JPanel();
			gridBagLayout = new GridBagLayout();
			keyPanel.setLayout(gridBagLayout);

			keyPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			// This fixed preferred size is the base from which initialize derives the whole
			// keyboard's preferred size.
			keyPanel.setPreferredSize(new Dimension(243, 180));
			keyPanel.setForeground(Color.black);

			final GridBagConstraints gridBagConstraintsxyz = new GridBagConstraints();
			gridBagConstraintsxyz.weighty = 1.0D;
			gridBagConstraintsxyz.gridx = 0;
			gridBagConstraintsxyz.fill = GridBagConstraints.BOTH;
			gridBagConstraintsxyz.gridy = 0;

			// When showXY is false, x, y and z are never added to the panel. setVariablesKeys can
			// still create them and change their text, but they are not displayed.
			if (showXY)  {
				keyPanel.add(getXButton(), gridBagConstraintsxyz);

				final GridBagConstraints gridBagConstraintsxyz1 = new GridBagConstraints();
				gridBagConstraintsxyz1.gridx = 1;
				gridBagConstraintsxyz1.fill = GridBagConstraints.BOTH;
				gridBagConstraintsxyz1.gridy = 0;
				keyPanel.add(getYButton(), gridBagConstraintsxyz1);

				final GridBagConstraints gridBagConstraintsxyz2 = new GridBagConstraints();
				gridBagConstraintsxyz2.gridx = 2;
				gridBagConstraintsxyz2.fill = GridBagConstraints.BOTH;
				gridBagConstraintsxyz2.gridy = 0;

				keyPanel.add(getZButton(), gridBagConstraintsxyz2);
			}

			// The position of each key comes only from its constraints object; the order of the
			// add calls does not change the grid placement.
			keyPanel.add(getSinButton(), gridBagConstraints126);
			keyPanel.add(getCosButton(), gridBagConstraints127);
			keyPanel.add(getTanButton(), gridBagConstraints130);
			keyPanel.add(getLogButton(), gridBagConstraints129);
			keyPanel.add(getLnButton(), gridBagConstraints128);
			keyPanel.add(getAsinButton(), gridBagConstraints122);
			keyPanel.add(getAcosButton(), gridBagConstraints121);
			keyPanel.add(getAtanButton(), gridBagConstraints132);
			keyPanel.add(getAtan2Button(), gridBagConstraints131);
			keyPanel.add(getSqrtButton(), gridBagConstraints125);
			keyPanel.add(getRootnButton(), gridBagConstraints124);
			keyPanel.add(getSinhButton(), gridBagConstraints1361);
			keyPanel.add(getCoshButton(), gridBagConstraints135);
			keyPanel.add(getTanhButton(), gridBagConstraints134);
			keyPanel.add(getFactorialButton(), gridBagConstraints133);
			keyPanel.add(getAbsButton(), gridBagConstraints123);
			keyPanel.add(getFractionButton(), gridBagConstraints113x);
			keyPanel.add(getRandButton(), gridBagConstraints111x);
			keyPanel.add(getMinButton(), gridBagConstraints11xr);
			keyPanel.add(getMaxButton(), gridBagConstraints11xz4);
			keyPanel.add(getRoundButton(), gridBagConstraints11xz1);
			keyPanel.add(getIntButton(), gridBagConstraints11xz);
			keyPanel.add(getFloorButton(), gridBagConstraints11xy);
			keyPanel.add(getCeilButton(), gridBagConstraints11xx);
			keyPanel.add(getPlusButton(), gridBagConstraints142xx);
			keyPanel.add(getMinusButton(), gridBagConstraints143x);
			keyPanel.add(getMultiplyButton(), gridBagConstraints140x);
			keyPanel.add(getDivideButton(), gridBagConstraints141x);
			keyPanel.add(getPowerButton(), gridBagConstraints136);
			keyPanel.add(getOpenBracketButton(), gridBagConstraints137);
			keyPanel.add(getCloseBracketButton(), gridBagConstraints138);
			keyPanel.add(getPercentButton(), gridBagConstraints139);
			keyPanel.add(getDigit1Button(), gridBagConstraints11x8);
			keyPanel.add(getDigit2Button(), gridBagConstraints11x7);
			keyPanel.add(getDigit3Button(), gridBagConstraints11x6);
			keyPanel.add(getDigit4Button(), gridBagConstraints11x5);
			keyPanel.add(getDigit5Button(), gridBagConstraints11x4);
			keyPanel.add(getDigit6Button(), gridBagConstraints11x3);
			keyPanel.add(getDigit7Button(), gridBagConstraints11x2);
			keyPanel.add(getDigit8Button(), gridBagConstraints11x1);
			keyPanel.add(getDigit9Button(), gridBagConstraints11x);

			keyPanel.add(getPiButton(), gridBagConstraints72562);
			keyPanel.add(getEButton(), gridBagConstraints117);


			// The "x" and "=" keys in row 3 come from the same factory as the library shortcuts
			// but get no popup listener and are not stored in shortcutButtons, so they cannot be
			// reassigned.
			final JButton shortcutXButton = createLibraryFuncButton();
			shortcutXButton.setText("x");
			// One constraints object is mutated and reused for several buttons. This works because
			// GridBagLayout stores a copy of the constraints when each component is added.
			gridBagConstraints72461.gridx = 5;
			gridBagConstraints72461.gridy = 3;
			gridBagConstraints72461.insets.bottom = 0;
			keyPanel.add(shortcutXButton, gridBagConstraints72461);
			final JButton shortcutEqualsButton = createLibraryFuncButton();
			shortcutEqualsButton.setText("=");
			gridBagConstraints72461.gridx = 6;
			gridBagConstraints72461.gridy = 3;
			gridBagConstraints72461.insets.bottom = 0;
			keyPanel.add(shortcutEqualsButton, gridBagConstraints72461);

			// Creates seven rows times two columns, fourteen customizable buttons in all. The
			// label comes from LibraryDB by array row and column; a null name gives an empty
			// label, and a plain click on an empty label opens the customize popup.
			for (int r = FIX_ROWS; r <= 10; r++) {
				for (int c = 5; c <= 6; c++) {
					gridBagConstraints72461.gridx = c;
					gridBagConstraints72461.gridy =	r;
					final JButton shortcutButton = createLibraryFuncButton();
					shortcutButton.addMouseListener(this.libraryFunctionButtonListener);
					// Replaces the factory's magenta foreground so customizable shortcuts look
					// different from the fixed "x" and "=" keys.
					shortcutButton.setForeground(new Color(204, 51, 255));
					shortcutButtons[r - FIX_ROWS][c - 5] = shortcutButton;
					final String functionName = LibraryDB.getInstance().getFunctionShortcut(r - FIX_ROWS, c - 5);
					shortcutButton.setText((functionName != null) ? functionName : "");
					// Shortcut row gridy 6 gets the same 4-pixel bottom gap as the fixed keys in
					// row 6, so the gap lines up across the panel.
					if (r == 6) {
						gridBagConstraints72461.insets.bottom = 4;
					} else {
						gridBagConstraints72461.insets.bottom = 0;
					}

					keyPanel.add(shortcutButton, gridBagConstraints72461);
				}
			}

			// Long function names span both shortcut columns
			for (int r = FIX_ROWS; r <= 10; r++) {
				for (int c = 5; c <= 6; c++) {
					final JButton shortcutButton = shortcutButtons[r - FIX_ROWS][c - 5];
					final GridBagConstraints cons = this.gridBagLayout.getConstraints(shortcutButton);
					// A label longer than two characters takes both shortcut columns. Example: a
					// three-letter name at gridx 6 moves to gridx 5 with gridwidth 2 and covers
					// the column-5 button of its row, which still occupies that cell.
					if (shortcutButton.getText().length() > 2) {
						if (cons.gridx == 6) {
							cons.gridx =  5;
						}
						cons.gridwidth = 2;
						// Z-order 0 paints this button on top, so the widened button hides the one
						// it overlaps. If both buttons in a row are long, the column-6 one is
						// handled last and ends up on top.
						keyPanel.setComponentZOrder(shortcutButton, 0);
						// addLayoutComponent replaces the stored constraints with a copy of the
						// edited ones.
						this.gridBagLayout.addLayoutComponent(shortcutButton, cons);
					}
				}
			}

			keyPanel.add(getBackspaceButton(), gridBagConstraints110);
			keyPanel.add(getVarScrollPane(), gridBagConstraints14y);
			keyPanel.add(getAnglePanel(), gridBagConstraints141);
			keyPanel.add(getPointButton(), gridBagConstraints142);
			keyPanel.add(getDigit0Button(), gridBagConstraints143);

			keyPanel.addComponentListener(new ComponentAdapter() {
				// When the panel is resized check if the variable panel
				// should shown
				public void componentResized(final ComponentEvent e) {
	                final double width = keyPanel.getSize().getWidth();
	                // The width threshold is 320 when License.isWinOS() returns true and 345
	                // otherwise. The variable list is hidden below it and shown at or above it.
	                final int minWidth = (License.isWinOS()) ? 320 : 345;

	                if (width < minWidth) {
	                	varScrollPane.setVisible(false);
	                }
	                else {
	                	if (!varScrollPane.isVisible()) {
	                		varScrollPane.setVisible(true);
	                	}
	    				final GridBagConstraints con = gridBagLayout.getConstraints(varScrollPane);
	                    // Extra width beyond the threshold raises the list's column weight.
	                    // Example: a width of 645 on a non-Windows system gives (645 - 345) / 600
	                    // = 0.5.
	                    con.weightx = Math.max(0, (width - minWidth) / 600.0);
	                    gridBagLayout.setConstraints(varScrollPane, con);
	                }

                    // updateUI reinstalls each panel's UI delegate, which also revalidates and
                    // repaints, so the new visibility and weight take effect.
                    Keyboard.this.updateUI();
                    keyPanel.updateUI();
				}
			});
		}
		return keyPanel;
	}

	/**
	 * This method initializes sinButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getSinButton() {
		// Each getter follows the same lazy pattern: the button is created and styled on the first
		// call only, and getKeyPanel makes that call.
		if (sinButton == null) {
			sinButton = new JButton();
			sinButton.setText("sin");
			sinButton.setForeground(Color.blue);
		}
		return sinButton;
	}

	/**
	 * This method initializes cosButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCosButton() {
		if (cosButton == null) {
			cosButton = new JButton();
			cosButton.setText("cos");
			cosButton.setForeground(Color.blue);
		}
		return cosButton;
	}

	/**
	 * This method initializes tanButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getTanButton() {
		if (tanButton == null) {
			tanButton = new JButton();
			tanButton.setText("tan");
			tanButton.setForeground(Color.blue);
		}
		return tanButton;
	}

	/**
	 * This method initializes logButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getLogButton() {
		if (logButton == null) {
			logButton = new JButton();
			logButton.setText("log");
			logButton.setForeground(new Color(255, 51, 51));
		}
		return logButton;
	}

	/**
	 * This method initializes lnButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getLnButton() {
		if (lnButton == null) {
			lnButton = new JButton();
			lnButton.setText("ln");
			lnButton.setForeground(new Color(255, 51, 51));
		}
		return lnButton;
	}

	/**
	 * This method initializes asinButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getAsinButton() {
		if (asinButton == null) {
			asinButton = new JButton();
			asinButton.setText("asin");
			asinButton.setForeground(Color.blue);
		}
		return asinButton;
	}

	/**
	 * This method initializes acosButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getAcosButton() {
		if (acosButton == null) {
			acosButton = new JButton();
			acosButton.setText("acos");
			acosButton.setForeground(Color.blue);
		}
		return acosButton;
	}

	/**
	 * This method initializes atanButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getAtanButton() {
		if (atanButton == null) {
			atanButton = new JButton();
			atanButton.setText("atan");
			atanButton.setForeground(Color.blue);
		}
		return atanButton;
	}

	/**
	 * This method initializes atan2Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getAtan2Button() {
		if (atan2Button == null) {
			atan2Button = new JButton();
			atan2Button.setText("atan2");
			atan2Button.setForeground(Color.blue);
		}
		return atan2Button;
	}

	/**
	 * This method initializes sqrtButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getSqrtButton() {
		if (sqrtButton == null) {
			sqrtButton = new JButton();
			// The square-root sign is handled specially in actionListener: no "(" is appended
			// after it. The hover listener also matches this exact character.
			sqrtButton.setText("\u221A");
			sqrtButton.setForeground(new Color(255, 51, 51));
			sqrtButton.setToolTipText("Ctrl+r");
		}
		return sqrtButton;
	}

	/**
	 * This method initializes rootnButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getRootnButton() {
		if (rootnButton == null) {
			rootnButton = new JButton();
			// Shown as "rootn", so both actionListener and the hover text work with that exact
			// label.
			rootnButton.setText("rootn");
			rootnButton.setForeground(new Color(255, 51, 51));
		}
		return rootnButton;
	}

	/**
	 * This method initializes sinhButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getSinhButton() {
		if (sinhButton == null) {
			sinhButton = new JButton();
			sinhButton.setText("sinh");
			sinhButton.setForeground(Color.blue);
		}
		return sinhButton;
	}

	/**
	 * This method initializes coshButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCoshButton() {
		if (coshButton == null) {
			coshButton = new JButton();
			coshButton.setText("cosh");
			coshButton.setForeground(Color.blue);
		}
		return coshButton;
	}

	/**
	 * This method initializes tanhButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getTanhButton() {
		if (tanhButton == null) {
			tanhButton = new JButton();
			tanhButton.setText("tanh");
			tanhButton.setForeground(Color.blue);
		}
		return tanhButton;
	}

	/**
	 * This method initializes factorialButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFactorialButton() {
		if (factorialButton == null) {
			factorialButton = new JButton();
			// The label "n!" is replaced by "!" in actionListener before insertion.
			factorialButton.setText("n!");
			factorialButton.setForeground(new Color(255, 51, 51));
		}
		return factorialButton;
	}

	/**
	 * This method initializes absButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getAbsButton() {
		if (absButton == null) {
			absButton = new JButton();
			absButton.setText("abs");
			absButton.setForeground(new Color(255, 51, 51));
		}
		return absButton;
	}

	/**
	 * This method initializes fractionButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFractionButton() {
		if (fractionButton == null) {
			fractionButton = new JButton();
			fractionButton.setText("fraction");
			fractionButton.setForeground(new Color(0, 102, 0));
		}
		return fractionButton;
	}

	/**
	 * This method initializes randButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getRandButton() {
		if (randButton == null) {
			randButton = new JButton();
			randButton.setText("rand");
			randButton.setForeground(new Color(0, 102, 0));
		}
		return randButton;
	}

	/**
	 * This method initializes minButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getMinButton() {
		if (minButton == null) {
			minButton = new JButton();
			minButton.setText("min");
			minButton.setForeground(new Color(0, 102, 0));
		}
		return minButton;
	}

	/**
	 * This method initializes maxButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getMaxButton() {
		if (maxButton == null) {
			maxButton = new JButton();
			maxButton.setText("max");
			maxButton.setForeground(new Color(0, 102, 0));
		}
		return maxButton;
	}

	/**
	 * This method initializes roundButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getRoundButton() {
		if (roundButton == null) {
			roundButton = new JButton();
			roundButton.setText("round");
			roundButton.setForeground(new Color(0, 102, 0));
		}
		return roundButton;
	}

	/**
	 * This method initializes intButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getIntButton() {
		if (intButton == null) {
			intButton = new JButton();
			intButton.setText("int");
			intButton.setForeground(new Color(0, 102, 0));
		}
		return intButton;
	}

	/**
	 * This method initializes floorButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFloorButton() {
		if (floorButton == null) {
			floorButton = new JButton();
			floorButton.setText("floor");
			floorButton.setForeground(new Color(0, 102, 0));
		}
		return floorButton;
	}

	/**
	 * This method initializes ceilButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCeilButton() {
		if (ceilButton == null) {
			ceilButton = new JButton();
			ceilButton.setText("ceil");
			ceilButton.setForeground(new Color(0, 102, 0));
		}
		return ceilButton;
	}

	/**
	 * This method initializes plusButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPlusButton() {
		if (plusButton == null) {
			plusButton = new JButton();
			plusButton.setText("+");
			plusButton.setForeground(Color.black);
		}
		return plusButton;
	}

	/**
	 * This method initializes minusButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getMinusButton() {
		if (minusButton == null) {
			minusButton = new JButton();
			// Shows U+2212 rather than an ASCII hyphen, and actionListener inserts it unchanged
			// because no conversion branch matches it.
			minusButton.setText("\u2212");
			minusButton.setForeground(Color.black);
		}
		return minusButton;
	}

	/**
	 * This method initializes multiplyButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getMultiplyButton() {
		if (multiplyButton == null) {
			multiplyButton = new JButton();
			final Font oldFont = multiplyButton.getFont();

			// With look-and-feel index 2 the multiply sign is made bold. initialize leaves the
			// font alone because this single-character label is in its symbol list.
			if (Config.getInstance().getLookAndFeel() == 2) {
				multiplyButton.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont.getSize()));
			}

			multiplyButton.setText(MULT_OP);
			multiplyButton.setForeground(Color.black);
		}
		return multiplyButton;
	}

	/**
	 * This method initializes divideButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDivideButton() {
		if (divideButton == null) {
			divideButton = new JButton();
			final Font oldFont = divideButton.getFont();

			// Same bold rule as the multiply key, for the divide sign.
			if (Config.getInstance().getLookAndFeel() == 2) {
				divideButton.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont.getSize()));
			}

			divideButton.setText(DIV_OP);
			divideButton.setForeground(Color.black);
		}
		return divideButton;
	}

	/**
	 * This method initializes powerButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPowerButton() {
		if (powerButton == null) {
			powerButton = new JButton();
			powerButton.setText("^");
			powerButton.setForeground(Color.black);
		}
		return powerButton;
	}

	/**
	 * This method initializes openBracketButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getOpenBracketButton() {
		if (openBracketButton == null) {
			openBracketButton = new JButton();
			openBracketButton.setText("(");
			openBracketButton.setForeground(Color.black);
		}
		return openBracketButton;
	}

	/**
	 * This method initializes closeBracketButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCloseBracketButton() {
		if (closeBracketButton == null) {
			closeBracketButton = new JButton();
			closeBracketButton.setText(")");
			closeBracketButton.setForeground(Color.black);
		}
		return closeBracketButton;
	}

	/**
	 * This method initializes percentButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPercentButton() {
		if (percentButton == null) {
			percentButton = new JButton();
			percentButton.setText("%");
			percentButton.setForeground(Color.black);
		}
		return percentButton;
	}

	/**
	 * This method initializes digit1Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit1Button() {
		if (digit1Button == null) {
			digit1Button = new JButton();
			digit1Button.setText("1");
			digit1Button.setForeground(Color.black);
		}
		return digit1Button;
	}

	/**
	 * This method initializes digit2Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit2Button() {
		if (digit2Button == null) {
			digit2Button = new JButton();
			digit2Button.setText("2");
			digit2Button.setForeground(Color.black);
		}
		return digit2Button;
	}

	/**
	 * This method initializes digit3Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit3Button() {
		if (digit3Button == null) {
			digit3Button = new JButton();
			digit3Button.setText("3");
			digit3Button.setForeground(Color.black);
		}
		return digit3Button;
	}

	/**
	 * This method initializes digit4Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit4Button() {
		if (digit4Button == null) {
			digit4Button = new JButton();
			digit4Button.setText("4");
			digit4Button.setForeground(Color.black);
		}
		return digit4Button;
	}

	/**
	 * This method initializes digit5Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit5Button() {
		if (digit5Button == null) {
			digit5Button = new JButton();
			digit5Button.setText("5");
			digit5Button.setForeground(Color.black);
		}
		return digit5Button;
	}

	/**
	 * This method initializes digit6Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit6Button() {
		if (digit6Button == null) {
			digit6Button = new JButton();
			digit6Button.setText("6");
			digit6Button.setForeground(Color.black);
		}
		return digit6Button;
	}

	/**
	 * This method initializes digit7Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit7Button() {
		if (digit7Button == null) {
			digit7Button = new JButton();
			digit7Button.setText("7");
			digit7Button.setForeground(Color.black);
		}
		return digit7Button;
	}

	/**
	 * This method initializes digit8Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit8Button() {
		if (digit8Button == null) {
			digit8Button = new JButton();
			digit8Button.setText("8");
			digit8Button.setForeground(Color.black);
		}
		return digit8Button;
	}

	/**
	 * This method initializes digit9Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit9Button() {
		if (digit9Button == null) {
			digit9Button = new JButton();
			digit9Button.setText("9");
			digit9Button.setForeground(Color.black);
		}
		return digit9Button;
	}

	/**
	 * This method initializes pointButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPointButton() {
		if (pointButton == null) {
			pointButton = new JButton();
			final Font oldFont = pointButton.getFont();
			// Always bold; '.' is in initialize's symbol list, so the style survives.
			pointButton.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont.getSize()));
			pointButton.setText(".");
			pointButton.setForeground(Color.black);
		}
		return pointButton;
	}

	/**
	 * This method initializes digit0Button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDigit0Button() {
		if (digit0Button == null) {
			digit0Button = new JButton();
			digit0Button.setText("0");
			digit0Button.setForeground(Color.black);
		}
		return digit0Button;
	}

	/**
	 * This method initializes piButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getPiButton() {
		if (piButton == null) {
			piButton = new JButton();
			piButton.setText("pi");
			// "pi" has more than one character and becomes plain in initialize; "e" is a single
			// character that is not in the symbol list, so it also becomes plain.
			piButton.setForeground(Color.magenta);
		}
		return piButton;
	}
	/**
	 * This method initializes eButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getEButton() {
		if (eButton == null) {
			eButton = new JButton();
			eButton.setText("e");
			eButton.setForeground(Color.magenta);
		}
		return eButton;
	}

	/**
	 * Factory method to create library shortcut button.
	 *
	 * @return A JButton object.
	 */
	private JButton createLibraryFuncButton() {
		// Returns a new, uncached button on each call. Opaque is set so the button's background is
		// painted; callers set the text and the shortcut loop overrides the foreground.
		JButton button = new JButton();
		button.setForeground(Color.magenta);
		button.setOpaque(true);
		return button;
	}

	/**
	 * This method initializes xButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getXButton() {
		if (xButton == null) {
			xButton = new JButton();
			xButton.setText("x");
			// The text may be replaced by setVariablesKeys; the tooltip stays the same.
			xButton.setToolTipText("Ctrl+1");
		}
		return xButton;
	}

	/**
	 * This method initializes yButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getYButton() {
		if (yButton == null) {
			yButton = new JButton();
			yButton.setText("y");
			yButton.setToolTipText("Ctrl+2");
		}
		return yButton;
	}

	/**
	 * This method initializes backspaceButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBackspaceButton() {
		if (backspaceButton == null) {
			backspaceButton = new JButton();
			// Linux shows "<-", which actionListener turns into U+2190 before insertion. Other
			// systems show U+2190 directly, so the equation panel receives the arrow either way.
			if (License.isLinuxOS()) {
				backspaceButton.setText("<-");
			} else {
				backspaceButton.setText("\u2190");

				String family = backspaceButton.getFont().getFontName();
				// On Windows with look-and-feel index 0 the arrow uses the "Dialog" font family;
				// otherwise the button's current font family is kept at 18 points.
				if (License.isWinOS() && Config.getInstance().getLookAndFeel() == 0) {
					family = "Dialog";
				}

				backspaceButton.setFont(new Font(family, Font.PLAIN, 18));
			}
		}
		return backspaceButton;
	}

	/** Update the variable list. */
	public void updateVarList() {
		// Does nothing unless the keyboard was built with showVarList. The list then holds
		// variable names followed by function names, sorted in natural String order, where
		// uppercase letters sort before lowercase; a name present in both tables appears twice.
		if (showVarList) {
			final Vector<String> data = new Vector<String>();
			for (final String str : Evaluator.getInstance().getVarTable().keySet()) {
				data.add(str);
			}
			for (final String str : Evaluator.getInstance().getFuncTable().keySet()) {
				data.add(str);
			}
			Collections.sort(data);
			varList.removeAll();
			// setListData replaces the whole list model, so earlier entries do not build up
			// between calls.
			varList.setListData(data);
		}
	}

	/**
	 * This method initializes varScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getVarScrollPane() {
		if (varScrollPane == null) {
			varScrollPane = new JScrollPane();
			varScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			// Width 30 and height 0 keep the list from adding height to any row; its width then
			// comes from the column weight set by the resize listener.
			varScrollPane.setPreferredSize(new Dimension(30, 0));
			varScrollPane.setMinimumSize(new Dimension(30, 0));
			varScrollPane.setViewportView(getVarList());
			varScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return varScrollPane;
	}

	/**
	 * This method initializes varList
	 *
	 * @return javax.swing.JList
	 */
	private JList<String> getVarList() {
		if (varList == null) {
			varList = new JList<String>();
			varList.addMouseListener(new java.awt.event.MouseAdapter() {

				public void mouseClicked(final java.awt.event.MouseEvent e) {
					// A double-click inserts the selected name into the current equation panel;
					// clicks with no selection are ignored.
					if (e.getClickCount() >= 2) {
						final String data = varList.getSelectedValue();
						if (data != null) {
							FunctionManager.getInstance().getCurrentEqPanel().insertText(data);
						}
					}
				}
			});
		}
		return varList;
	}

	/**
	 * This method initializes anglePanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getAnglePanel() {
		if (anglePanel == null) {
			anglePanel = new JPanel();
			// Lays out the three angle radio buttons and the fraction check box in one horizontal
			// row.
			anglePanel.setLayout(new BoxLayout(anglePanel, BoxLayout.X_AXIS));
			anglePanel.add(getDegreeRadioButton(), null);
			anglePanel.add(getRadianRadioButton(), null);
			anglePanel.add(getGradianRadioButton(),null);
			anglePanel.add(getFractionCheckBox(), null);
		}
		return anglePanel;
	}

	/**
	 * This method initializes degreeRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getDegreeRadioButton() {
		if (degreeRadioButton == null) {
			degreeRadioButton = new JRadioButton();
			angleGroup.add(degreeRadioButton);
			degreeRadioButton.setText("Deg");
			degreeRadioButton.setToolTipText("Degrees");
			// Preferred size equals minimum size, so the radio button does not ask for more width
			// than its text needs.
			degreeRadioButton.setPreferredSize(degreeRadioButton.getMinimumSize());
			degreeRadioButton.setFocusable(false);

			degreeRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					// Item events fire for both the deselected and the newly selected button in
					// the group. This check lets only the newly selected one write Config, once
					// per change. The event source is the anonymous ItemListener, since "this"
					// refers to it.
					if (degreeRadioButton.isSelected()) {
						Config.getInstance().setAngleUnit(Evaluator.ANGLE_DEGREE);
						fireDialogEvent(new DialogEvent(this));
					}
				}
			});
		}
		return degreeRadioButton;
	}

	/**
	 * This method initializes radianRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getRadianRadioButton() {
		if (radianRadioButton == null) {
			radianRadioButton = new JRadioButton();
			angleGroup.add(radianRadioButton);
			radianRadioButton.setText("Rad");
			radianRadioButton.setToolTipText("Radians");
			radianRadioButton.setPreferredSize(radianRadioButton.getMinimumSize());
			radianRadioButton.setFocusable(false);

			radianRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					// Same rule as the degree button, setting the radian unit.
					if (radianRadioButton.isSelected()) {
						Config.getInstance().setAngleUnit(Evaluator.ANGLE_RADIAN);
						fireDialogEvent(new DialogEvent(this));
					}
				}
			});
		}
		return radianRadioButton;
	}

	/**
	 * This method initializes zButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getZButton() {
		if (zButton == null) {
			zButton = new JButton();
			zButton.setText("z");
			zButton.setToolTipText("Ctrl+3");
		}
		return zButton;
	}

	/**
	 * This method initializes gradianRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getGradianRadioButton() {
		if (gradianRadioButton == null) {
			gradianRadioButton = new JRadioButton();
			angleGroup.add(gradianRadioButton);
			gradianRadioButton.setText("Grad");
			gradianRadioButton.setToolTipText("Gradians");
			gradianRadioButton.setPreferredSize(gradianRadioButton.getMinimumSize());
			gradianRadioButton.setFocusable(false);

			gradianRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					// Same rule as the degree button, setting the gradian unit.
					if (gradianRadioButton.isSelected()) {
						Config.getInstance().setAngleUnit(Evaluator.ANGLE_GRADIAN);
						fireDialogEvent(new DialogEvent(this));
					}
				}
			});
		}
		return gradianRadioButton;
	}

	/**
	 * This method initializes fractionCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getFractionCheckBox() {
		if (fractionCheckBox == null) {
			fractionCheckBox = new JCheckBox();
			fractionCheckBox.setText("Fraction");
			fractionCheckBox.setToolTipText("Show result in fraction form like 3/4");
			fractionCheckBox.setPreferredSize(fractionCheckBox.getMinimumSize());
			fractionCheckBox.setFocusable(false);
			fractionCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					// Fires on both check and uncheck, so Config is updated and the math library
					// refreshed on every toggle before the dialog listeners are told.
					Config.getInstance().setFraction(fractionCheckBox.isSelected());
					Config.getInstance().updateMathLibrary();
					fireDialogEvent(new DialogEvent(this));
				}
			});
		}
		return fractionCheckBox;
	}

	public void setVariablesKeys(final String[] keys) {
		// Relabels and shows one variable key per array entry, in x, y, z order, and hides keys
		// beyond the array's length; keys must not be null. Example: {"a", "b"} shows "a" and "b"
		// and hides the third key, and entries past the third are ignored.
		final int xPos = 0, yPos = 1, zPos = 2;
		if (keys.length > xPos) {
			this.getXButton().setText(keys[xPos]);
			this.getXButton().setVisible(true);
		} else {
			this.getXButton().setVisible(false);
		}
		if (keys.length > yPos) {
			this.getYButton().setText(keys[yPos]);
			this.getYButton().setVisible(true);
		} else {
			this.getYButton().setVisible(false);
		}
		if (keys.length > zPos) {
			this.getZButton().setText(keys[zPos]);
			this.getZButton().setVisible(true);
		} else {
			this.getZButton().setVisible(false);
		}
	}

	/**
	 * Action when click key button.
	 */
	ActionListener actionListener = new ActionListener() {
		public void actionPerformed(final java.awt.event.ActionEvent e) {
			// Clicks with Ctrl held are ignored, so a Ctrl-click on a shortcut key only opens the
			// customize popup.
			if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
				return;
			}

			// Nothing is inserted while no equation panel is current.
			if (FunctionManager.getInstance().getCurrentEqPanel() != null) {
				String op = ((JButton) (e.getSource())).getText();

				// A label found in MathExpression.FUNCTIONS gets "(" appended, except for the
				// square-root sign. Example: "sin" is inserted as "sin(".
				final Object initialOp = MathExpression.FUNCTIONS.get(op);

				// add open brace for functions
				if (initialOp != null) {
					// take care of root
					if (!op.equals("\u221A")) {
						op = op + "(";
					}
				} else {
					// A library function gets "(" only if its definition text has '(' before '='.
					// Example: a definition "sq(v)=v^2" has '(' at 2 and '=' at 5, so "sq(" is
					// inserted. A definition without '=' gives -1 for equal, so no bracket is
					// added.
					final LibraryInfo library = LibraryDB.getInstance().getFunction(op);
					if (library != null) {
						final int bracket = library.getFunctions().indexOf('(');
						final int equal = library.getFunctions().indexOf('=');
						if (bracket != -1 && bracket < equal) {
							op = op + "(";
						}
					}
				}

				// convert the multiply
				if (op.equals(MULT_OP)) {
					op = "*";
				} else if (op.equals(DIV_OP)) {
					op = "/";
				} else if (op.equals("n!")) {
					op = "!";
				} else if (op.equals("<-")) {
					op = "\u2190";
				}

				FunctionManager.getInstance().getCurrentEqPanel().insertText(op);
			}
		}
	}; // @jve:decl-index=0:

	/**
	 * Show the description in the description area.
	 */
	MouseAdapter descriptionHoverListener = new MouseAdapter() {
		// One listener instance serves every button, so these two fields are shared.
		// orgDescription holds the text to restore on exit, and des holds the help text currently
		// shown, or null when no hover is active.
		String orgDescription = null;
		String des = null;

		public void mouseEntered(final MouseEvent e) {
			// The current text is saved only when no hover is active, so moving directly from one
			// key to another keeps the text from before the first hover.
			if (des == null) {
				orgDescription = description.getText();
			}

			final String op = ((JButton) (e.getSource())).getText();
			if (op.equals("sin")) {
				des = "Sine: sin(v), where v is the value of angle in radians.\nExample: sin(3.14), sin(x)";
			} else if (op.equals("cos")) {
				des = "Cosine: cos(v), where v is the value of angle in radians.\nExample: cos(3.14), cos(x)";
			} else if (op.equals("tan")) {
				des = "Tangent: tan(v), where v is the value of angle in radians.\nExample: tan(3.14), tan(x)";
			} else if (op.equals("sinh")) {
				des = "Hyperbolic Sine: sinh(v), where v is the value of hyperbolic angle in radians.\nExample: sinh(3.14), sinh(x)";
			} else if (op.equals("cosh")) {
				des = "Hyperbolic Cosine: cosh(v), where v is the value of hyperbolic angle in radians.\nExample: cosh(3.14), cosh(x)";
			} else if (op.equals("tanh")) {
				des = "Hyperbolic Tangent: tanh(v), where v is the value of hyperbolic angle in radians.\nExample: tanh(3.14), tanh(x)";
			} else if (op.equals("asin")) {
				des = "Arcsine: asin(v), where v is a value in [-1,+1] range.\nExample: asin(-0.5), asin(x)";
			} else if (op.equals("acos")) {
				des = "Arccosine: acos(v), where v is a value in [-1,+1] range.\nExample: acos(-0.5), acos(x)";
			} else if (op.equals("atan")) {
				des = "Arctangent: atan(v), where v is a value in [-1,+1] range.\nExample: atan(-0.5), atan(x)";
			} else if (op.equals("atan2")) {
				des = "Arctangent: atan2(v1,v2) is same as atan(v1/v2) but it returns the correct angle for -Pi to +Pi range.\nExample: atan2(2,-3), atan2(x,-2)";
			} else if (op.equals("fraction")) {
				des = "fraction(v) returns only the fraction part of the decimal value v. \nExample: fraction(110.025) -> returns 0.025";
			} else if (op.equals("rand")) {
				des = "rand() returns a random number in the [0.0,1.0] range.\nExample: rand() -> may return 0.12512615";
			} else if (op.equals("round")) {
				des = "round(v) returns closes integer to decimal value v.\nExample: round(5.623) -> returns 6.0";
			} else if (op.equals("int")) {
				des = "int(v) returns only the integer part of the decimal value v.\nExample: int(5.623) -> returns 5.0";
			} else if (op.equals("min")) {
				des = "min(v1,v2) returns the smallest of values v1 and v2.\nExample: min(5,8), min(x, 10)";
			} else if (op.equals("max")) {
				des = "max(v1,v2) returns the largest of values v1 and v2.\nExample: min(5,8), min(x, 10)";
			} else if (op.equals("log")) {
				des = "log(v) returns the logarithm base 10 of value v.\nExample: log(125.2), log(x)";
			} else if (op.equals("ln")) {
				des = "ln(v) returns the logarithm base e of value v.\nExample: ln(125.2), ln(x)";
			} else if (op.equals("\u221A")) {
				des = "\u221Av returns the squared root of value v.\nExample: \u221A25 -> returns 5";
			} else if (op.equals("rootn")) {
				des = "rootn(n,v) returns the root base n of value v.\nExample: root(3,-8) -> returns -2";
			} else if (op.equals("n!")) {
				des = "n! returns the factorial of n.\nExample: 5! -> returns 120";
			} else if (op.equals("abs")) {
				des = "abs(v) returns the absolute value of v.\nExample: abs(-4.5), abs(x)";
			} else if (op.equals("ceil")) {
				des = "ceil(v) returns the rounded up integer of decimal value v.\nExample: ceil(5.01) -> returns 6.0";
			} else if (op.equals("floor")) {
				des = "floor(v) returns the rounded down integer of decimal value v.\nExample: floor(5.99) -> returns 5.0";
			} else if (op.equals("^")) {
				des = "x^y raises x to the power of y and returns the result.\nExample: 3^2 -> returns 9";
			} else if (op.equals(MULT_OP)) {
				des = "x*y multiplies x by y and returns the result.\nExample: 3*2 -> returns 6";
			} else if (op.equals(DIV_OP)) {
				des = "x/y divides x by y and returns the result.\nExample: 3/2 -> returns 1.5";
			} else {
				// Labels not matched above are looked up in LibraryDB. The help text is the
				// definition up to its '=' sign, a newline, then the library description.
				final LibraryInfo library = LibraryDB.getInstance().getFunction(op);
				if (library != null) {
					des = library.getFunctions().subSequence(0,library.getFunctions().indexOf('='))
								+ "\n" + library.getDescription();
				}
			}

			// When nothing matched, or the match was empty, the label itself is shown.
			if (des == null || des.equals("")) {
				des = op;
			}

			description.setText(des);
			// Caret position 0 keeps the start of the help text in view in the text area.
			description.setCaretPosition(0);
		}

		public void mouseExited(final MouseEvent e) {
			final String s = description.getText();
			// If the text differs from the help shown, something replaced it during the hover;
			// that newer text becomes the one restored instead of the saved original.
			if (!s.equals(des)) {
				orgDescription = s;
			}
			description.setText(orgDescription);
			// Clearing des marks the hover as finished, so the next mouseEntered saves the current
			// text again.
			des = null;
		}
	};

	/**
	 * Must be called before any key is hovered, because descriptionHoverListener reads and writes
	 * this area on every enter and exit.
	 */
	public void setResultTextArea(final JTextArea description) {
		this.description = description;
	}

	/**
	 * Rebuilds the popup from LibraryDB on every call. Category and subcategory menus share one
	 * map, so a subcategory whose name matches an existing category reuses that menu. A level
	 * named "All" adds no menu at that level.
	 */
	private void showCustomizeShortkeyPopup(final MouseEvent e) {
		final JPopupMenu popup = new JPopupMenu("Customize Keypad");
		final Map<String, JMenu> categories = new HashMap<String, JMenu>();

		JMenu menu;
		JMenu subMenu;
		for (final LibraryInfo libraryInfo : LibraryDB.getInstance().getFunctions()) {
			final String category = libraryInfo.getCategory();
			if (category.equals("All")) {
				menu = null;
			} else if (categories.get(category) == null) {
				menu =  new JMenu(category);
				categories.put(category, menu);
			} else {
				menu = categories.get(category);
			}

			final String subCategory = libraryInfo.getSubcategory();
			if (subCategory.equals("All")) {
				subMenu = null;
			} else if (categories.get(subCategory) == null) {
				subMenu =  new JMenu(subCategory);
				categories.put(subCategory, subMenu);
			} else {
				subMenu = categories.get(subCategory);
			}

			final JMenuItem item = new JMenuItem(libraryInfo.getName());
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(final java.awt.event.ActionEvent evt) {
					// popup.show sets the invoker to the clicked shortcut button, so this is the
					// button being reassigned.
					final JButton invoker = (JButton)popup.getInvoker();
					final String text = ((JMenuItem)evt.getSource()).getText();
					invoker.setText(text);

					final GridBagLayout lay = (GridBagLayout)keyPanel.getLayout();
					final GridBagConstraints con = lay.getConstraints(invoker);
					// i and j are read before any column change, so j reflects where the button
					// sits now. Example: a button at gridx 6, gridy 7 gives i = 3 and j = 1.
					final int i = con.gridy - FIX_ROWS;
					int j = con.gridx - 5;

					// A long label on a one-column button is widened as in getKeyPanel. If the
					// button already spans both columns, it now sits at gridx 5 and j is 0; when
					// the array's column-0 slot holds a different button, the invoker came from
					// column 1, so j becomes 1.
					if (invoker.getText().length() > 2) {
						if (con.gridwidth != 2) {
							if (con.gridx == 6) {
								con.gridx =  5;
							}
							con.gridwidth = 2;
							keyPanel.setComponentZOrder(invoker, 0);
							lay.addLayoutComponent(invoker, con);
						} else if (shortcutButtons[i][j] != invoker) {
							j++;
						}
					} else if (con.gridwidth != 1) {
						if (con.gridx == 5
							&& shortcutButtons[i][j] != invoker) {
							con.gridx =  6;
							j++;
						}
						con.gridwidth = 1;
						keyPanel.setComponentZOrder(invoker, 0);
						lay.addLayoutComponent(invoker, con);
					}
					// Stores the new label under the button's array slot, so getKeyPanel places
					// the same name there next time it builds the grid.
					LibraryDB.getInstance().setFunctionShortcut(text, i, j);
				}
			});

			// Placement: with no menu at either level the item goes straight into the popup; with
			// a category only, into that menu; with a subcategory only, into a submenu at the top;
			// with both, into the submenu inside the category menu.
			if (menu == null && subMenu == null) {
				popup.add(item);
			} else {
				if (menu != null) {
					popup.add(menu);
					if (subMenu == null) {
						menu.add(item);
					}
				}
				if (subMenu != null) {
					if (menu == null) {
						popup.add(subMenu);
					} else {
						menu.add(subMenu);
					}
					subMenu.add(item);
				}
			}
		}
		// Opens the popup at the click point, in the clicked button's coordinates.
		popup.show((Component)e.getSource(), e.getX(), e.getY());
	}

} // @jve:decl-index=0:visual-constraint="201,87"
