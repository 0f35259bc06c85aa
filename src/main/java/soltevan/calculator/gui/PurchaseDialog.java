/*
 * Single modal dialog that presents the two purchasable editions side by side, with their
 * descriptions, buy buttons, a Compare button and a way to enter a serial number. The static
 * init() must be called before the first getInstance(), because the picture path and both
 * descriptions are read only once, when the private constructor builds the content pane.
 * getInstance() creates the dialog lazily and then reuses it; hideIfVisible() hides it without
 * creating one. Both buy buttons call License.purchase() and hide the dialog, and the serial
 * button asks about internet access before opening the serial dialog from the main menu bar.
 */
package soltevan.calculator.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import soltevan.calculator.MainApplication;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * Purchase dialog for explaining the differences between the 
 * standard edition and the professional edition
 */
public class PurchaseDialog extends JDialog 
{
  private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
  private JLabel jLabel = null;
  private JButton compareButton = null;
  private JLabel jLabel1 = null;
  private JLabel jLabel3 = null;
  private JTextArea jTextArea = null;
  private JButton buySEButton = null;
  private JButton buyProButton = null;
  private JTextArea jTextArea1 = null;
  private JLabel jLabel2 = null;
  private JLabel jLabel4 = null;
  private JLabel sePic = null;
  private JTextArea jTextArea11 = null;
  private JPanel jPanel = null;	
	/**
	 * These two serial-number controls occupy row 6; hideEnterSerial() hides them and reduces the
	 * height once the window reports windowClosed.
	 */
	private JLabel alreadyPurchasedLabel;
	private JButton enterSerialNumberButton;
	
	/**
	 * Shared dialog object, assigned only in getInstance(); the three strings below hold what
	 * init() supplied.
	 */
	private static PurchaseDialog instance;
	private static String image;
	private static String infoStandard;
	private static String infoProfessional;
	
	
	/**
	 * Set the picture resource and edition descriptions used when the dialog is created
	 */
	public static void init(String image, String infoStandard, String infoProfessional) {
		// Later calls change these static fields but not the picture or texts of a dialog that has
		// already been built.
		PurchaseDialog.image = image;
		PurchaseDialog.infoStandard = infoStandard;
		PurchaseDialog.infoProfessional = infoProfessional;
		PurchaseDialog.image = image;
	}
	
	/**
	 * Hide the serial number controls and shrink the dialog accordingly
	 */
	private void hideEnterSerial() {
		alreadyPurchasedLabel.setVisible(false);
		enterSerialNumberButton.setVisible(false);
		// Removes the room initialize() reserved for the serial row: with a serial button
		// preferred height of 26, the dialog goes from 400 to 354 pixels high.
		this.setSize(642, 354);
	}

	/**
	 * Get the single instance of this dialog, creating it if needed
	 */
	public static PurchaseDialog getInstance() {
		// Built on the first call only; every later call returns the same object, and nothing here
		// clears it.
		if (instance == null) {
			instance = new PurchaseDialog(Util.getDialogOwnerAsJFrame());
		}
		return instance;
	}

	/**
	 * Constructor
	 * @param frame the parent frame
	 */
  private PurchaseDialog(Frame frame) {
    // Modal and not resizable, so the fixed sizes set in initialize() and hideEnterSerial() are
    // the sizes the user sees.
    super(frame, true);
    this.setResizable(false);
    addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				hideEnterSerial();
			}
		});
    // The size is set in initialize() before setLocationRelativeTo, so the dialog is centred on
    // the frame using its final dimensions.
    initialize();
    this.setLocationRelativeTo(frame);
  }

  /**
   * Initialize this dialog
   */
  private void initialize() {
    // Height is 374 plus the serial button's preferred height, leaving room for the "Already
    // purchased?" row; calling the getter here also creates the button before the content pane
    // adds it.
    this.setSize(642, 374 + (int) getEnterSerialNumberButton().getPreferredSize().getHeight());
    this.setTitle("Secure Online Purchase");
    this.setContentPane(getJContentPane());
  }
  
  /**
   * get the content pane of the dialog
   * @return  content pane
   */
  private JPanel getJContentPane() {
    // Column 0 holds the picture across rows 0 to 7. Columns 1 and 2 hold the heading panel (row
    // 0), edition titles (row 2), the Standard and Professional descriptions (row 3, both given
    // weight to grow), the buy buttons (row 4), Compare (row 5), the serial row (row 6) and the
    // contact line (row 7, anchored south). Row 1 is empty.
    if (jContentPane == null) {
      java.awt.GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.insets = new Insets(0, 0, 5, 0);
      gridBagConstraints10.gridx = 1;
      gridBagConstraints10.gridheight = 1;
      gridBagConstraints10.gridwidth = 2;
      gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints10.gridy = 0;
      java.awt.GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.fill = GridBagConstraints.BOTH;
      gridBagConstraints9.gridy = 3;
      gridBagConstraints9.weightx = 1.0;
      gridBagConstraints9.weighty = 1.0D;
      gridBagConstraints9.insets = new Insets(0, 3, 5, 5);
      gridBagConstraints9.gridx = 1;
      java.awt.GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridy = 3;
      gridBagConstraints8.fill = GridBagConstraints.BOTH;
      gridBagConstraints8.weightx = 1.0D;
      gridBagConstraints8.insets = new Insets(0, 3, 5, 6);
      gridBagConstraints8.gridwidth = 1;
      gridBagConstraints8.weighty = 1.0D;
      gridBagConstraints8.ipadx = 0;
      gridBagConstraints8.gridx = 2;
      java.awt.GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridheight = 8;
      gridBagConstraints7.fill = GridBagConstraints.BOTH;
      gridBagConstraints7.gridy = 0;
      sePic = new JLabel("");
      // The path in image is resolved against the classpath, so init() must have supplied it
      // before the first getInstance().
      sePic.setIcon(new ImageIcon(getClass().getResource(image)));
      jLabel4 = new JLabel();
      jLabel4.setFont(new Font("Dialog", Font.BOLD, 16));
      jLabel4.setText("Easy and Secure Online Purchase");
      java.awt.GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 1;
      gridBagConstraints6.gridwidth = 2;
      gridBagConstraints6.weighty = 0;
      gridBagConstraints6.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints6.insets = new Insets(5, 0, 0, 0);
      gridBagConstraints6.gridy = 7;
      jLabel2 = new JLabel();
      jLabel2.setText("Email us at support@vendor.example for questions.");
      java.awt.GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 2;
      gridBagConstraints5.gridwidth = 1;
      gridBagConstraints5.insets = new Insets(3, 0, 5, 0);
      gridBagConstraints5.gridy = 4;
      java.awt.GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 1;
      gridBagConstraints4.insets = new Insets(3, 0, 5, 5);
      gridBagConstraints4.gridy = 4;
      jLabel3 = new JLabel();
      jLabel3.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1));
      jLabel3.setText("");
      // Lock picture loaded from a fixed classpath location; it is placed inside the heading
      // panel, not directly in this grid.
      jLabel3.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/lock.jpg")));
      java.awt.GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.insets = new Insets(0, 0, 5, 0);
      gridBagConstraints3.gridx = 2;
      gridBagConstraints3.gridwidth = 1;
      gridBagConstraints3.weightx = 0.0D;
      gridBagConstraints3.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints3.gridy = 2;
      jLabel1 = new JLabel();
      jLabel1.setFont(new Font("Dialog", Font.BOLD, 16));
      jLabel1.setText("Professional Edition");
      java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.insets = new Insets(0, 0, 5, 0);
      gridBagConstraints2.gridx = 1;
      gridBagConstraints2.gridwidth = 2;
      gridBagConstraints2.gridy = 5;
      java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.insets = new Insets(0, 0, 5, 5);
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.weightx = 0.0D;
      gridBagConstraints1.weighty = 0.0D;
      gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints1.gridy = 2;
      jLabel = new JLabel();
      jLabel.setText("Standard Edition");
      jLabel.setFont(new Font("Dialog", Font.BOLD, 16));
      jContentPane = new JPanel();
      jContentPane.setLayout(new GridBagLayout());
      jContentPane.add(jLabel, gridBagConstraints1);
      jContentPane.add(getCompareButton(), gridBagConstraints2);
      jContentPane.add(jLabel1, gridBagConstraints3);
      jContentPane.add(getBuySEButton(), gridBagConstraints4);
      jContentPane.add(getBuyProButton(), gridBagConstraints5);

      java.awt.GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.anchor = GridBagConstraints.WEST;
      gridBagConstraints21.insets = new Insets(0, 0, 5, 5);
      gridBagConstraints21.gridx = 1;
      gridBagConstraints21.gridy = 6;
      jContentPane.add(getAlreadyPurchasedLabel(), gridBagConstraints21);

			java.awt.GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.gridy = 6;
			jContentPane.add(getEnterSerialNumberButton(), gridBagConstraints11);
      
      jContentPane.add(jLabel2, gridBagConstraints6);
      jContentPane.add(sePic, gridBagConstraints7);
      jContentPane.add(getJTextArea11(), gridBagConstraints8);
      jContentPane.add(getJTextArea1(), gridBagConstraints9);
      jContentPane.add(getJPanel(), gridBagConstraints10);
    }
    return jContentPane;
  }

  /**
   * get the comparison button
   * @return  comparison button
   */
  private JButton getCompareButton() {
    if (compareButton == null) {
      compareButton = new JButton();
      compareButton.setText("Compare");
      compareButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Opens the comparison page through License and leaves this dialog open.
          License.showComparePage();          
        }
      });
    }
    return compareButton;
  }

  /**
   * get the text area for introducing the two editions
   * @return  text area for introducing the two editions
   */
  private JTextArea getJTextArea() {
    if (jTextArea == null) {
      jTextArea = new JTextArea();
      jTextArea.setText("This program is available in two editions: Standard & Professional\r\n\r\nWhich version would you like to purchase?");
      jTextArea.setOpaque(false);
      jTextArea.setEnabled(true);
      jTextArea.setEditable(false);
      jTextArea.setWrapStyleWord(true);
      jTextArea.setLineWrap(true);
      // A null cursor makes the text area use its parent's cursor; together with being
      // non-editable and non-focusable, this makes the area look like a plain label.
      jTextArea.setCursor(null);
      jTextArea.setFocusable(false);
    }
    return jTextArea;
  }

  /**
   * get the purchase button for standard edition
   * @return  purchase button for standard edition
   */
  private JButton getBuySEButton() {
    if (buySEButton == null) {
      buySEButton = new JButton();
      buySEButton.setText("Buy Standard Edition");
      // Copies the sizes of the Professional button, which getBuyProButton() creates first if
      // needed, so both buy buttons share the 200x26 preferred size.
      buySEButton.setPreferredSize(getBuyProButton().getPreferredSize());
      buySEButton.setMinimumSize(getBuyProButton().getMinimumSize());
      buySEButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Both buy buttons make the same License.purchase() call and then hide the dialog; only
          // their labels differ.
          License.purchase();
          setVisible(false);
        }
      });
    }
    return buySEButton;
  }

  /**
   * get the purchase button for professional edition
   * @return  purchase button for professional edition
   */
  private JButton getBuyProButton() {
    if (buyProButton == null) {
      buyProButton = new JButton();
      buyProButton.setText("Buy Professional Edition");
      buyProButton.setPreferredSize(new Dimension(200, 26));
      buyProButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          License.purchase();
        	setVisible(false);
        }
      });
    }
    return buyProButton;
  }

  /**
   * get the text area for displaying the difference between 
   * the standard and professional edition
   * @return  text area for displaying information 
   */
  private JTextArea getJTextArea1() {
    if (jTextArea1 == null) {
      jTextArea1 = new JTextArea();
      jTextArea1.setCursor(null);
      jTextArea1.setOpaque(false);
      // infoStandard is read only here, when the area is first created; later init() calls do not
      // refresh it.
      jTextArea1.setText(infoStandard);
      jTextArea1.setEditable(false);
      jTextArea1.setLineWrap(true);
      jTextArea1.setWrapStyleWord(true);
      // Preferred 500x48 with word wrapping. The minimum height is 80 here, against 52 for the
      // Professional area, while the row-3 weights let both areas grow.
      jTextArea1.setPreferredSize(new Dimension(500, 48));
      jTextArea1.setBorder(BorderFactory.createEtchedBorder(0));
      jTextArea1.setMinimumSize(new Dimension(200, 80));
      jTextArea1.setEnabled(true);
    }
    return jTextArea1;
  }

  /**
   * get the text area for displaying the difference between 
   * the standard and professional edition
   * @return  text area for displaying information 
   */
  private JTextArea getJTextArea11() {
    if (jTextArea11 == null) {
      jTextArea11 = new JTextArea();
      jTextArea11.setCursor(null);
      jTextArea11.setBorder(BorderFactory.createEtchedBorder(0));
      jTextArea11.setOpaque(false);
      // infoProfessional is likewise read once; this area sits in column 2, beside the Standard
      // description.
      jTextArea11.setText(infoProfessional);
      jTextArea11.setEditable(false);
      jTextArea11.setLineWrap(true);
      jTextArea11.setWrapStyleWord(true);
      jTextArea11.setPreferredSize(new Dimension(500, 48));
      jTextArea11.setMinimumSize(new Dimension(200, 52));
      jTextArea11.setEnabled(true);
    }
    return jTextArea11;
  }

  /**
   * get the panel containing the purchase heading, introduction and lock picture
   * @return  panel containing the purchase heading, introduction and lock picture
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      // Inside the heading panel the title spans columns 0 and 1 of row 0, the introduction sits
      // in column 1 of row 1 and takes all horizontal weight, and the lock picture sits in column
      // 2 across both rows.
      java.awt.GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
      gridBagConstraints24.gridheight = 2;
      gridBagConstraints24.gridy = 0;
      gridBagConstraints24.gridx = 2;
      java.awt.GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
      gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints22.gridx = 1;
      gridBagConstraints22.gridy = 1;
      gridBagConstraints22.weightx = 1.0;
      gridBagConstraints22.gridwidth = 1;
      java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 2;
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
      // jLabel4 and jLabel3 must already exist; getJContentPane() creates both before it calls
      // getJPanel().
      jPanel.add(jLabel4, gridBagConstraints);
      jPanel.add(getJTextArea(), gridBagConstraints22);
      jPanel.add(jLabel3, gridBagConstraints24);
    }
    return jPanel;
  }
  
	private JLabel getAlreadyPurchasedLabel() {
		if (alreadyPurchasedLabel == null) {
			alreadyPurchasedLabel = new JLabel("Already purchased?");
			alreadyPurchasedLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		}
		return alreadyPurchasedLabel;
	}
  
	private JButton getEnterSerialNumberButton() {
		if (enterSerialNumberButton == null) {
			enterSerialNumberButton = new JButton("Enter Serial Number...");
			enterSerialNumberButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// needOffline is true only when the user answers No; Yes or closing the prompt
					// gives false, and the value is passed to the menu bar's serial dialog.
					final boolean needOffline = JOptionPane.showConfirmDialog(PurchaseDialog.this, "Do you have internet connection in this computer?",
							"Internet Connection", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION;
					MainApplication.getInstance().getMenuBar().showSerialDialog(needOffline);
				}
			});
		}
		return enterSerialNumberButton;
	}

	/**
	   * Hide this dialog if visible
	   */
	  public static void hideIfVisible() {
	    // Does nothing if the dialog was never created, and never creates one.
	    if (instance != null) {
	      instance.setVisible(false);
	    }
	  }
	  
}
