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
	private JPanel keyPanel = null;
	private JButton funcButton = null;
	private JButton funcButton1 = null;
	private JButton funcButton2 = null;
	private JButton funcButton3 = null;
	private JButton funcButton4 = null;
	private JButton funcButton5 = null;
	private JButton funcButton6 = null;
	private JButton funcButton7 = null;
	private JButton funcButton8 = null;
	private JButton funcButton9 = null;
	private JButton funcButton10 = null;
	private JButton funcButton11 = null;
	private JButton funcButton12 = null;
	private JButton funcButton13 = null;
	private JButton funcButton14 = null;
	private JButton funcButton15 = null;
	private JButton funcButton16 = null;
	private JButton funcButton17 = null;
	private JButton funcButton18 = null;
	private JButton funcButton19 = null;
	private JButton funcButton20 = null;
	private JButton funcButton21 = null;
	private JButton funcButton22 = null;
	private JButton funcButton23 = null;
	private JButton funcButton231 = null;
	private JButton funcButton232 = null;
	private JButton funcButton233 = null;
	private JButton funcButton234 = null;
	private JButton funcButton235 = null;
	private JButton funcButton236 = null;
	private JButton funcButton237 = null;
	private JButton funcButton2351 = null;
	private JButton funcButton24 = null;
	private JButton funcButton25 = null;
	private JButton funcButton26 = null;
	private JButton funcButton27 = null;
	private JButton funcButton28 = null;
	private JButton funcButton29 = null;
	private JButton funcButton30 = null;
	private JButton funcButton31 = null;
	private JButton funcButton32 = null;
	private JButton funcButton33 = null;
	private JButton funcButton34 = null;
	private JButton funcButton35 = null;
	private JButton funcButton36 = null;
	private JButton xButton = null;
	private JButton yButton = null;
	private JTextArea description = null;
	private JButton jButton = null;
	private JScrollPane varScrollPane = null;
	private JList<String> varList = null;
	private JPanel anglePanel = null;
	private JRadioButton degreeRadioButton = null; // @jve:decl-index=0:visual-constraint="43,175"
	private JRadioButton radianRadioButton = null; // @jve:decl-index=0:visual-constraint="43,175"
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

	final MouseAdapter libraryFunctionButtonListener =  new MouseAdapter() {

		@Override
		public void mouseClicked(final MouseEvent e) {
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
		this.showXY = showXY;
		this.showVarList = showVarList;
		initialize();
		init();
	}

	public void init() {
		degreeRadioButton.setSelected(Config.getInstance().getAngleUnit() == Evaluator.ANGLE_DEGREE);
		radianRadioButton.setSelected(Config.getInstance().getAngleUnit() == Evaluator.ANGLE_RADIAN);
		gradianRadioButton.setSelected(Config.getInstance().getAngleUnit() == Evaluator.ANGLE_GRADIAN);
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
		if (evt == null) {
			evt = new DialogEvent(this);
		}

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners first to last, notifying
		// those that are interested in this event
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
		setLayout(new BorderLayout());
		add(getKeyPanel(), BorderLayout.CENTER);
		final int phi = (!License.isWinOS()) ? 50 : 0;
		setPreferredSize(
			new Dimension((int) super.getPreferredSize().width + 100 + phi * 2,
			(int) super.getPreferredSize().height + 75 + phi - 5));

		final Insets insets = new Insets(0, -10, 0, -10);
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

		Component[] comps = keyPanel.getComponents();
		for (final Component comp : comps) {
			if (comp instanceof JButton) {

				final JButton button = (JButton) comp;
				if (firstTime) {
					button.addActionListener(actionListener);
					button.addMouseListener(mouseClick);
				}

				button.setPreferredSize(dim);

				button.setMargin(insets);

				GridBagConstraints cons = gridBagLayout.getConstraints(button);
				cons.insets.bottom += 0;
				cons.insets.left += 0;
				gridBagLayout.setConstraints(button, cons);

				boolean symbol = false;

				// Change the font to non bold
				if (button.getText().length() == 1) {
					final char c = button.getText().charAt(0);
					for (final char numC : new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ',', '+', '-', MULT_OP.charAt(0), DIV_OP.charAt(0), '^', ')', '('}) {
						if (c == numC) {
							symbol = true;
						}
					}
				}

				if (!symbol) {
					changeFont(button, Font.PLAIN);
				}

				if (License.isMacOS() && Config.getInstance().getLookAndFeel() == 0) {
					button.putClientProperty("JButton.buttonType", "textured");
				}
			}
		}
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
		if (keyPanel == null) {

			final GridBagConstraints gridBagConstraints143 = new GridBagConstraints();
				gridBagConstraints143.gridx = 0;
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
				gridBagConstraints141.gridwidth = 5;
				gridBagConstraints141.gridy = 1;
			final GridBagConstraints gridBagConstraints14y = new GridBagConstraints();
				gridBagConstraints14y.fill = GridBagConstraints.BOTH;
				gridBagConstraints14y.gridy = 1;
				gridBagConstraints14y.weightx = 0.1;
				gridBagConstraints14y.gridheight = 10;
				gridBagConstraints14y.insets = new Insets(0, 4, 0, 0);
				gridBagConstraints14y.gridx = 7;

			final GridBagConstraints gridBagConstraints110 = new GridBagConstraints();
				gridBagConstraints110.gridx = 5;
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

			keyPanel = new JPanel();
			gridBagLayout = new GridBagLayout();
			keyPanel.setLayout(gridBagLayout);

			keyPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			keyPanel.setPreferredSize(new Dimension(243, 180));
			keyPanel.setForeground(Color.black);

			final GridBagConstraints gridBagConstraintsxyz = new GridBagConstraints();
			gridBagConstraintsxyz.weighty = 1.0D;
			gridBagConstraintsxyz.gridx = 0;
			gridBagConstraintsxyz.fill = GridBagConstraints.BOTH;
			gridBagConstraintsxyz.gridy = 0;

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

			keyPanel.add(getFuncButton(), gridBagConstraints126);
			keyPanel.add(getFuncButton1(), gridBagConstraints127);
			keyPanel.add(getFuncButton2(), gridBagConstraints130);
			keyPanel.add(getFuncButton3(), gridBagConstraints129);
			keyPanel.add(getFuncButton4(), gridBagConstraints128);
			keyPanel.add(getFuncButton5(), gridBagConstraints122);
			keyPanel.add(getFuncButton6(), gridBagConstraints121);
			keyPanel.add(getFuncButton7(), gridBagConstraints132);
			keyPanel.add(getFuncButton8(), gridBagConstraints131);
			keyPanel.add(getFuncButton9(), gridBagConstraints125);
			keyPanel.add(getFuncButton10(), gridBagConstraints124);
			keyPanel.add(getFuncButton11(), gridBagConstraints1361);
			keyPanel.add(getFuncButton12(), gridBagConstraints135);
			keyPanel.add(getFuncButton13(), gridBagConstraints134);
			keyPanel.add(getFuncButton14(), gridBagConstraints133);
			keyPanel.add(getFuncButton15(), gridBagConstraints123);
			keyPanel.add(getFuncButton16(), gridBagConstraints113x);
			keyPanel.add(getFuncButton17(), gridBagConstraints111x);
			keyPanel.add(getFuncButton18(), gridBagConstraints11xr);
			keyPanel.add(getFuncButton19(), gridBagConstraints11xz4);
			keyPanel.add(getFuncButton20(), gridBagConstraints11xz1);
			keyPanel.add(getFuncButton21(), gridBagConstraints11xz);
			keyPanel.add(getFuncButton22(), gridBagConstraints11xy);
			keyPanel.add(getFuncButton23(), gridBagConstraints11xx);
			keyPanel.add(getFuncButton231(), gridBagConstraints142xx);
			keyPanel.add(getFuncButton232(), gridBagConstraints143x);
			keyPanel.add(getFuncButton233(), gridBagConstraints140x);
			keyPanel.add(getFuncButton234(), gridBagConstraints141x);
			keyPanel.add(getFuncButton235(), gridBagConstraints136);
			keyPanel.add(getFuncButton236(), gridBagConstraints137);
			keyPanel.add(getFuncButton237(), gridBagConstraints138);
			keyPanel.add(getFuncButton2351(), gridBagConstraints139);
			keyPanel.add(getFuncButton24(), gridBagConstraints11x8);
			keyPanel.add(getFuncButton25(), gridBagConstraints11x7);
			keyPanel.add(getFuncButton26(), gridBagConstraints11x6);
			keyPanel.add(getFuncButton27(), gridBagConstraints11x5);
			keyPanel.add(getFuncButton28(), gridBagConstraints11x4);
			keyPanel.add(getFuncButton29(), gridBagConstraints11x3);
			keyPanel.add(getFuncButton30(), gridBagConstraints11x2);
			keyPanel.add(getFuncButton31(), gridBagConstraints11x1);
			keyPanel.add(getFuncButton32(), gridBagConstraints11x);

			keyPanel.add(getFuncButton35(), gridBagConstraints72562);
			keyPanel.add(getFuncButton36(), gridBagConstraints117);


			final JButton sa = createLibraryFuncButton();
			sa.setText("x");
			gridBagConstraints72461.gridx = 5;
			gridBagConstraints72461.gridy = 3;
			gridBagConstraints72461.insets.bottom = 0;
			keyPanel.add(sa, gridBagConstraints72461);
			final JButton saE = createLibraryFuncButton();
			saE.setText("=");
			gridBagConstraints72461.gridx = 6;
			gridBagConstraints72461.gridy = 3;
			gridBagConstraints72461.insets.bottom = 0;
			keyPanel.add(saE, gridBagConstraints72461);

			for (int r = FIX_ROWS; r <= 10; r++) {
				for (int c = 5; c <= 6; c++) {
					gridBagConstraints72461.gridx = c;
					gridBagConstraints72461.gridy =	r;
					final JButton sa1 = createLibraryFuncButton();
					sa1.addMouseListener(this.libraryFunctionButtonListener);
					sa1.setForeground(new Color(204, 51, 255));
					shortcutButtons[r - FIX_ROWS][c - 5] = sa1;
					final String fName = LibraryDB.getInstance().getFunctionShortcut(r - FIX_ROWS, c - 5);
					sa1.setText((fName != null) ? fName : "");
					if (r == 6) {
						gridBagConstraints72461.insets.bottom = 4;
					} else {
						gridBagConstraints72461.insets.bottom = 0;
					}

					keyPanel.add(sa1, gridBagConstraints72461);
				}
			}

			// Long function names span both shortcut columns
			for (int r = FIX_ROWS; r <= 10; r++) {
				for (int c = 5; c <= 6; c++) {
					final JButton saButton = shortcutButtons[r - FIX_ROWS][c - 5];
					final GridBagConstraints cons = this.gridBagLayout.getConstraints(saButton);
					if (saButton.getText().length() > 2) {
						if (cons.gridx == 6) {
							cons.gridx =  5;
						}
						cons.gridwidth = 2;
						keyPanel.setComponentZOrder(saButton, 0);
						this.gridBagLayout.addLayoutComponent(saButton, cons);
					}
				}
			}

			keyPanel.add(getJButton(), gridBagConstraints110);
			keyPanel.add(getVarScrollPane(), gridBagConstraints14y);
			keyPanel.add(getAnglePanel(), gridBagConstraints141);
			keyPanel.add(getFuncButton33(), gridBagConstraints142);
			keyPanel.add(getFuncButton34(), gridBagConstraints143);

			keyPanel.addComponentListener(new ComponentAdapter() {
				// When the panel is resized check if the variable panel
				// should shown
				public void componentResized(final ComponentEvent e) {
	                final double width = keyPanel.getSize().getWidth();
	                final int minWidth = (License.isWinOS()) ? 320 : 345;

	                if (width < minWidth) {
	                	varScrollPane.setVisible(false);
	                }
	                else {
	                	if (!varScrollPane.isVisible()) {
	                		varScrollPane.setVisible(true);
	                	}
	    				final GridBagConstraints con = gridBagLayout.getConstraints(varScrollPane);
	                    con.weightx = Math.max(0, (width - minWidth) / 600.0);
	                    gridBagLayout.setConstraints(varScrollPane, con);
	                }

                    Keyboard.this.updateUI();
                    keyPanel.updateUI();
				}
			});
		}
		return keyPanel;
	}

	/**
	 * This method initializes funcButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton() {
		if (funcButton == null) {
			funcButton = new JButton();
			funcButton.setText("sin");
			funcButton.setForeground(Color.blue);
		}
		return funcButton;
	}

	/**
	 * This method initializes funcButton1
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton1() {
		if (funcButton1 == null) {
			funcButton1 = new JButton();
			funcButton1.setText("cos");
			funcButton1.setForeground(Color.blue);
		}
		return funcButton1;
	}

	/**
	 * This method initializes funcButton2
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton2() {
		if (funcButton2 == null) {
			funcButton2 = new JButton();
			funcButton2.setText("tan");
			funcButton2.setForeground(Color.blue);
		}
		return funcButton2;
	}

	/**
	 * This method initializes funcButton3
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton3() {
		if (funcButton3 == null) {
			funcButton3 = new JButton();
			funcButton3.setText("log");
			funcButton3.setForeground(new Color(255, 51, 51));
		}
		return funcButton3;
	}

	/**
	 * This method initializes funcButton4
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton4() {
		if (funcButton4 == null) {
			funcButton4 = new JButton();
			funcButton4.setText("ln");
			funcButton4.setForeground(new Color(255, 51, 51));
		}
		return funcButton4;
	}

	/**
	 * This method initializes funcButton5
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton5() {
		if (funcButton5 == null) {
			funcButton5 = new JButton();
			funcButton5.setText("asin");
			funcButton5.setForeground(Color.blue);
		}
		return funcButton5;
	}

	/**
	 * This method initializes funcButton6
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton6() {
		if (funcButton6 == null) {
			funcButton6 = new JButton();
			funcButton6.setText("acos");
			funcButton6.setForeground(Color.blue);
		}
		return funcButton6;
	}

	/**
	 * This method initializes funcButton7
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton7() {
		if (funcButton7 == null) {
			funcButton7 = new JButton();
			funcButton7.setText("atan");
			funcButton7.setForeground(Color.blue);
		}
		return funcButton7;
	}

	/**
	 * This method initializes funcButton8
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton8() {
		if (funcButton8 == null) {
			funcButton8 = new JButton();
			funcButton8.setText("atan2");
			funcButton8.setForeground(Color.blue);
		}
		return funcButton8;
	}

	/**
	 * This method initializes funcButton9
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton9() {
		if (funcButton9 == null) {
			funcButton9 = new JButton();
			funcButton9.setText("\u221A");
			funcButton9.setForeground(new Color(255, 51, 51));
			funcButton9.setToolTipText("Ctrl+r");
		}
		return funcButton9;
	}

	/**
	 * This method initializes funcButton10
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton10() {
		if (funcButton10 == null) {
			funcButton10 = new JButton();
			funcButton10.setText("rootn");
			funcButton10.setForeground(new Color(255, 51, 51));
		}
		return funcButton10;
	}

	/**
	 * This method initializes funcButton11
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton11() {
		if (funcButton11 == null) {
			funcButton11 = new JButton();
			funcButton11.setText("sinh");
			funcButton11.setForeground(Color.blue);
		}
		return funcButton11;
	}

	/**
	 * This method initializes funcButton12
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton12() {
		if (funcButton12 == null) {
			funcButton12 = new JButton();
			funcButton12.setText("cosh");
			funcButton12.setForeground(Color.blue);
		}
		return funcButton12;
	}

	/**
	 * This method initializes funcButton13
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton13() {
		if (funcButton13 == null) {
			funcButton13 = new JButton();
			funcButton13.setText("tanh");
			funcButton13.setForeground(Color.blue);
		}
		return funcButton13;
	}

	/**
	 * This method initializes funcButton14
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton14() {
		if (funcButton14 == null) {
			funcButton14 = new JButton();
			funcButton14.setText("n!");
			funcButton14.setForeground(new Color(255, 51, 51));
		}
		return funcButton14;
	}

	/**
	 * This method initializes funcButton15
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton15() {
		if (funcButton15 == null) {
			funcButton15 = new JButton();
			funcButton15.setText("abs");
			funcButton15.setForeground(new Color(255, 51, 51));
		}
		return funcButton15;
	}

	/**
	 * This method initializes funcButton16
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton16() {
		if (funcButton16 == null) {
			funcButton16 = new JButton();
			funcButton16.setText("fraction");
			funcButton16.setForeground(new Color(0, 102, 0));
		}
		return funcButton16;
	}

	/**
	 * This method initializes funcButton17
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton17() {
		if (funcButton17 == null) {
			funcButton17 = new JButton();
			funcButton17.setText("rand");
			funcButton17.setForeground(new Color(0, 102, 0));
		}
		return funcButton17;
	}

	/**
	 * This method initializes funcButton18
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton18() {
		if (funcButton18 == null) {
			funcButton18 = new JButton();
			funcButton18.setText("min");
			funcButton18.setForeground(new Color(0, 102, 0));
		}
		return funcButton18;
	}

	/**
	 * This method initializes funcButton19
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton19() {
		if (funcButton19 == null) {
			funcButton19 = new JButton();
			funcButton19.setText("max");
			funcButton19.setForeground(new Color(0, 102, 0));
		}
		return funcButton19;
	}

	/**
	 * This method initializes funcButton20
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton20() {
		if (funcButton20 == null) {
			funcButton20 = new JButton();
			funcButton20.setText("round");
			funcButton20.setForeground(new Color(0, 102, 0));
		}
		return funcButton20;
	}

	/**
	 * This method initializes funcButton21
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton21() {
		if (funcButton21 == null) {
			funcButton21 = new JButton();
			funcButton21.setText("int");
			funcButton21.setForeground(new Color(0, 102, 0));
		}
		return funcButton21;
	}

	/**
	 * This method initializes funcButton22
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton22() {
		if (funcButton22 == null) {
			funcButton22 = new JButton();
			funcButton22.setText("floor");
			funcButton22.setForeground(new Color(0, 102, 0));
		}
		return funcButton22;
	}

	/**
	 * This method initializes funcButton23
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton23() {
		if (funcButton23 == null) {
			funcButton23 = new JButton();
			funcButton23.setText("ceil");
			funcButton23.setForeground(new Color(0, 102, 0));
		}
		return funcButton23;
	}

	/**
	 * This method initializes funcButton231
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton231() {
		if (funcButton231 == null) {
			funcButton231 = new JButton();
			funcButton231.setText("+");
			funcButton231.setForeground(Color.black);
		}
		return funcButton231;
	}

	/**
	 * This method initializes funcButton232
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton232() {
		if (funcButton232 == null) {
			funcButton232 = new JButton();
			funcButton232.setText("\u2212");
			funcButton232.setForeground(Color.black);
		}
		return funcButton232;
	}

	/**
	 * This method initializes funcButton233
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton233() {
		if (funcButton233 == null) {
			funcButton233 = new JButton();
			final Font oldFont = funcButton233.getFont();

			if (Config.getInstance().getLookAndFeel() == 2) {
				funcButton233.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont.getSize()));
			}

			funcButton233.setText(MULT_OP);
			funcButton233.setForeground(Color.black);
		}
		return funcButton233;
	}

	/**
	 * This method initializes funcButton234
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton234() {
		if (funcButton234 == null) {
			funcButton234 = new JButton();
			final Font oldFont = funcButton234.getFont();

			if (Config.getInstance().getLookAndFeel() == 2) {
				funcButton234.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont.getSize()));
			}

			funcButton234.setText(DIV_OP);
			funcButton234.setForeground(Color.black);
		}
		return funcButton234;
	}

	/**
	 * This method initializes funcButton235
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton235() {
		if (funcButton235 == null) {
			funcButton235 = new JButton();
			funcButton235.setText("^");
			funcButton235.setForeground(Color.black);
		}
		return funcButton235;
	}

	/**
	 * This method initializes funcButton236
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton236() {
		if (funcButton236 == null) {
			funcButton236 = new JButton();
			funcButton236.setText("(");
			funcButton236.setForeground(Color.black);
		}
		return funcButton236;
	}

	/**
	 * This method initializes funcButton237
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton237() {
		if (funcButton237 == null) {
			funcButton237 = new JButton();
			funcButton237.setText(")");
			funcButton237.setForeground(Color.black);
		}
		return funcButton237;
	}

	/**
	 * This method initializes funcButton2351
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton2351() {
		if (funcButton2351 == null) {
			funcButton2351 = new JButton();
			funcButton2351.setText("%");
			funcButton2351.setForeground(Color.black);
		}
		return funcButton2351;
	}

	/**
	 * This method initializes funcButton24
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton24() {
		if (funcButton24 == null) {
			funcButton24 = new JButton();
			funcButton24.setText("1");
			funcButton24.setForeground(Color.black);
		}
		return funcButton24;
	}

	/**
	 * This method initializes funcButton25
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton25() {
		if (funcButton25 == null) {
			funcButton25 = new JButton();
			funcButton25.setText("2");
			funcButton25.setForeground(Color.black);
		}
		return funcButton25;
	}

	/**
	 * This method initializes funcButton26
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton26() {
		if (funcButton26 == null) {
			funcButton26 = new JButton();
			funcButton26.setText("3");
			funcButton26.setForeground(Color.black);
		}
		return funcButton26;
	}

	/**
	 * This method initializes funcButton27
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton27() {
		if (funcButton27 == null) {
			funcButton27 = new JButton();
			funcButton27.setText("4");
			funcButton27.setForeground(Color.black);
		}
		return funcButton27;
	}

	/**
	 * This method initializes funcButton28
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton28() {
		if (funcButton28 == null) {
			funcButton28 = new JButton();
			funcButton28.setText("5");
			funcButton28.setForeground(Color.black);
		}
		return funcButton28;
	}

	/**
	 * This method initializes funcButton29
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton29() {
		if (funcButton29 == null) {
			funcButton29 = new JButton();
			funcButton29.setText("6");
			funcButton29.setForeground(Color.black);
		}
		return funcButton29;
	}

	/**
	 * This method initializes funcButton30
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton30() {
		if (funcButton30 == null) {
			funcButton30 = new JButton();
			funcButton30.setText("7");
			funcButton30.setForeground(Color.black);
		}
		return funcButton30;
	}

	/**
	 * This method initializes funcButton31
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton31() {
		if (funcButton31 == null) {
			funcButton31 = new JButton();
			funcButton31.setText("8");
			funcButton31.setForeground(Color.black);
		}
		return funcButton31;
	}

	/**
	 * This method initializes funcButton32
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton32() {
		if (funcButton32 == null) {
			funcButton32 = new JButton();
			funcButton32.setText("9");
			funcButton32.setForeground(Color.black);
		}
		return funcButton32;
	}

	/**
	 * This method initializes funcButton33
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton33() {
		if (funcButton33 == null) {
			funcButton33 = new JButton();
			final Font oldFont = funcButton33.getFont();
			funcButton33.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont.getSize()));
			funcButton33.setText(".");
			funcButton33.setForeground(Color.black);
		}
		return funcButton33;
	}

	/**
	 * This method initializes funcButton34
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton34() {
		if (funcButton34 == null) {
			funcButton34 = new JButton();
			funcButton34.setText("0");
			funcButton34.setForeground(Color.black);
		}
		return funcButton34;
	}

	/**
	 * This method initializes funcButton35
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton35() {
		if (funcButton35 == null) {
			funcButton35 = new JButton();
			funcButton35.setText("pi");
			funcButton35.setForeground(Color.magenta);
		}
		return funcButton35;
	}
	/**
	 * This method initializes funcButton36
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFuncButton36() {
		if (funcButton36 == null) {
			funcButton36 = new JButton();
			funcButton36.setText("e");
			funcButton36.setForeground(Color.magenta);
		}
		return funcButton36;
	}

	/**
	 * Factory method to create library shortcut button.
	 *
	 * @return A JButton object.
	 */
	private JButton createLibraryFuncButton() {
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
	 * This method initializes jButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			if (License.isLinuxOS()) {
				jButton.setText("<-");
			} else {
				jButton.setText("\u2190");

				String family = jButton.getFont().getFontName();
				if (License.isWinOS() && Config.getInstance().getLookAndFeel() == 0) {
					family = "Dialog";
				}

				jButton.setFont(new Font(family, Font.PLAIN, 18));
			}
		}
		return jButton;
	}

	/** Update the variable list. */
	public void updateVarList() {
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
					if (e.getClickCount() >= 2) {
						final String data = (String) varList.getSelectedValue();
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
			degreeRadioButton.setPreferredSize(degreeRadioButton.getMinimumSize());
			degreeRadioButton.setFocusable(false);

			degreeRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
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
					Config.getInstance().setFraction(fractionCheckBox.isSelected());
					Config.getInstance().updateMathLibrary();
					fireDialogEvent(new DialogEvent(this));
				}
			});
		}
		return fractionCheckBox;
	}

	public void setVariablesKeys(final String[] keys) {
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
			if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
				return;
			}

			if (FunctionManager.getInstance().getCurrentEqPanel() != null) {
				String op = ((JButton) (e.getSource())).getText();

				final Object initialOp = MathExpression.FUNCTIONS.get(op);

				// add open brace for functions
				if (initialOp != null) {
					// take care of root
					if (!op.equals("\u221A")) {
						op = op + "(";
					}
				} else {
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
	MouseAdapter mouseClick = new MouseAdapter() {
		String orgDescription = null;
		String des = null;

		public void mouseEntered(final MouseEvent e) {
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
				final LibraryInfo library = LibraryDB.getInstance().getFunction(op);
				if (library != null) {
					des = library.getFunctions().subSequence(0,library.getFunctions().indexOf('='))
								+ "\n" + library.getDescription();
				}
			}

			if (des == null || des.equals("")) {
				des = op;
			}

			description.setText(des);
			description.setCaretPosition(0);
		}

		public void mouseExited(final MouseEvent e) {
			final String s = description.getText();
			if (!s.equals(des)) {
				orgDescription = s;
			}
			description.setText(orgDescription);
			des = null;
		}
	};

	public void setResultTextArea(final JTextArea description) {
		this.description = description;
	}

	private void showCustomizeShortkeyPopup(final MouseEvent e) {
		final JPopupMenu popup = new JPopupMenu("Customize Keypad");
		final Map<String, JMenu> categories = new HashMap<String, JMenu>();

		JMenu menu;
		JMenu subMenu;
		for (final LibraryInfo libfInfo : LibraryDB.getInstance().getFunctions()) {
			final String category = libfInfo.getCategory();
			if (category.equals("All")) {
				menu = null;
			} else if (categories.get(category) == null) {
				menu =  new JMenu(category);
				categories.put(category, menu);
			} else {
				menu = categories.get(category);
			}

			final String subCategory = libfInfo.getSubcategory();
			if (subCategory.equals("All")) {
				subMenu = null;
			} else if (categories.get(subCategory) == null) {
				subMenu =  new JMenu(subCategory);
				categories.put(subCategory, subMenu);
			} else {
				subMenu = categories.get(subCategory);
			}

			final JMenuItem item = new JMenuItem(libfInfo.getName());
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(final java.awt.event.ActionEvent evt) {
					final JButton invoker = (JButton)popup.getInvoker();
					final String text = ((JMenuItem)evt.getSource()).getText();
					invoker.setText(text);

					final GridBagLayout lay = (GridBagLayout)keyPanel.getLayout();
					final GridBagConstraints con = lay.getConstraints(invoker);
					final int i = con.gridy - FIX_ROWS;
					int j = con.gridx - 5;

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
					LibraryDB.getInstance().setFunctionShortcut(text, i, j);
				}
			});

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
		popup.show((Component)e.getSource(), e.getX(), e.getY());
	}

} // @jve:decl-index=0:visual-constraint="201,87"
