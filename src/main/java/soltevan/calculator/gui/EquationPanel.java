/*
 * Builds one equation row of a calculator UI: a check box, up to three equation text fields, a
 * read-only result field and, in GC3 mode, a colour swatch, relation combo box and a
 * min/slider/max/play control group. Edits, Enter, focus, double clicks, check-box toggles and
 * slider moves are all reported to registered DialogListeners as DialogEvents carrying a type
 * code, so the owning dialog reacts without reading the widgets directly. A static reference to
 * the most recently focused panel lets each newly focused row paint itself yellow and reset the
 * previous one to white. The shared lock flag keeps programmatic updates of the combo box and
 * slider from firing events back out.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;

public class EquationPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Background for a disabled row; setTextBackground compares against this exact instance to
     * decide whether to disable the fields.
     */
    private static final Color GRAY = new Color(0.7f, 0.7f, 0.7f);
    /**
     * Shared by every instance; holds the row currently highlighted so updateTextFieldBackColor
     * can un-highlight it when another row gains focus.
     */
    private static EquationPanel lastEquationPanel = null;

    private final DialogEvent gainedEvent = new DialogEvent(this, DialogEvent.GAINED_FOCUS);

    /**
     * Colours painted in the swatch; set by setEqColors before the swatch is painted, one colour
     * gives a solid dot, several a gradient.
     */
    private List<java.awt.Color> colors = null;
    /**
     * Texts inserted by Ctrl+1, Ctrl+2 and Ctrl+3; entries past the array length are skipped.
     */
    private String[] varKeys = new String[0];
    private String[] graphVariables = null;
    /**
     * System.nanoTime of the last animation step or play/pause toggle, used by animateSlider to
     * scale its step to elapsed time.
     */
    private long time;
    /**
     * Direction of animation, +1 or -1; flipped in animateSlider when the slider reaches an end so
     * the animation bounces.
     */
    private int increment = 1;
    private boolean isColorAlongZAxis = false;

    /**
     * Set by convertSliderToVariable just before it replaces the text, so the remove half of that
     * replacement is not reported and only the insert fires one KEY_PRESSED event.
     */
    private boolean ignoreRemoveEventOnce = false;

    /**
     * While true, item events from the combo box and change events from the slider are not
     * forwarded, so code that refills or moves them does not look like user input.
     */
    private boolean lock = false;
    private JCheckBox eqCheckBox = null;
    private JTextField currentEqTextField= null;
    private JTextField eqTextField1 = null;
    private JTextField eqTextField2 = null;
    private JTextField eqTextField3 = null;
    private JPanel spacerPanel = null;
    private JTextField eqResultTextField = null;
    private JLabel xLabel;
    private JLabel yLabel;
    private JLabel zLabel;
    private JPanel eqColorPanel = null;
    private JComboBox<String> eqComboBox = null;
    private JPanel centerPanel = null;
    private JSlider slider = null;
    private JTextField minTextField = null;
    private JTextField maxTextField = null;
    private JToggleButton animButton = null;

    protected EventListenerList listenerList = new EventListenerList();
    
    /**
     * Lazy getters build every widget through initialize; in GC3 mode the optional widgets are
     * then hidden until setParametric or setSliderMode shows them. Capping the maximum height at
     * the preferred height keeps a parent layout that honours maximum sizes from stretching the
     * row vertically.
     */
    public EquationPanel() {
        super();
        initialize();
        if (License.isGC3()) {
            eqComboBox.setVisible(false);
            eqColorPanel.setVisible(false);
            eqTextField2.setVisible(false);
            eqTextField3.setVisible(false);
            minTextField.setVisible(false);
            maxTextField.setVisible(false);
            xLabel.setVisible(false);
            yLabel.setVisible(false);
            zLabel.setVisible(false);
        }
        setMaximumSize(new Dimension(Short.MAX_VALUE, getPreferredSize().height));
    }

    @SuppressWarnings("serial")
	private void initialize() {
        setLayout(new BorderLayout());
        add(getSpacerPanel(), BorderLayout.SOUTH);
        add(getCenterPanel(), BorderLayout.CENTER);
    }

    public void addDialogListener(DialogListener listener) {
        listenerList.add(DialogListener.class, listener);
    }
    
    public void removeDialogListener(DialogListener listener) {
        listenerList.remove(DialogListener.class, listener);
    }
    
    @SuppressWarnings("unused")
	private void fireDialogEvent(DialogEvent e) {
        if (e == null) {
        	e = new DialogEvent(this);
        }
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == DialogListener.class) {
                ((DialogListener) listeners[i + 1]).dialogEventOccurred(e);
            }
        }
    }

    /**
     * Shared by all text fields: pressing Enter in any of them fires ENTER_PRESSED.
     */
    final DialogEvent enterEvent = new DialogEvent(this, DialogEvent.ENTER_PRESSED);
    final ActionListener actionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
	        fireDialogEvent(enterEvent);
		}
	};

    /**
     * Unchecking greys the row and disables its fields; the following updateTextFieldBackColor
     * repaints it yellow only when the box is checked, so re-checking restores the highlight.
     * Every toggle then fires CHECK_MARK and GAINED_FOCUS.
     */
    public JCheckBox getEqCheckBox() {
        if (eqCheckBox == null) {
        	eqCheckBox = new JCheckBox();
        	eqCheckBox.setSelected(true);
        	eqCheckBox.setFocusable(false);
        	
        	final DialogEvent event = new DialogEvent(this, DialogEvent.CHECK_MARK);
        	eqCheckBox.addItemListener(new ItemListener() {
            	public void itemStateChanged(ItemEvent e) {
	        		if (!eqCheckBox.isSelected()) {
	        			setTextBackground(GRAY);
	        			eqTextField1.setForeground(Color.BLACK);
						if (License.isGC3()) {
							eqTextField2.setForeground(Color.BLACK);
							eqTextField3.setForeground(Color.BLACK);						
						}
	        		}
            		updateTextFieldBackColor();
            		fireDialogEvent(event);
	            	focusThis();
            	}
            });
        }
        return eqCheckBox;
    }
    
    /**
     * Returns the field that last gained focus, which is the field insertText edits; initially the
     * first equation field.
     */
    public JTextField getEqTextFieldCurrent() {
    	return currentEqTextField;
    }
    
    /**
     * Only 1, 2 and 3 are valid; any other n gives null.
     */
    public JTextField getEqTextField(int n) {
    	if (n == 1)
    		return eqTextField1;
    	if (n == 2)
    		return eqTextField2;
    	if (n == 3)
    		return eqTextField3;
    	return null;
    }

    private JTextField getEqTextField1() {
        if (eqTextField1 == null) {
            eqTextField1 = new JTextField();
            eqTextField1.setColumns(7);
            addTextFieldListeners(eqTextField1);
            // Makes the first field the target of insertText before any field has been focused.
            currentEqTextField = eqTextField1; 
        }
        return eqTextField1;
    }
    
	/**
	 * Records the focused field as insertText's target. Min and max fields select all so a typed
	 * bound replaces the old one; on macOS the caret is set again after the event queue drains,
	 * and every focus gain highlights this row and fires GAINED_FOCUS.
	 */
	final FocusAdapter focusListener = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent e) {
			currentEqTextField = (JTextField) e.getSource();
			if (currentEqTextField == minTextField || currentEqTextField == maxTextField) {
				currentEqTextField.selectAll();
			}
			else if (License.isMacOS()) {
				SwingUtilities.invokeLater(new Runnable() {
			        public void run() {
			        	currentEqTextField.setCaretPosition(currentEqTextField.getCaretPosition());
			        }
			      });
			}
			focusThis();
		}
    };
    
    final DialogEvent pressedEvent = new DialogEvent(this, DialogEvent.KEY_PRESSED);
	/**
	 * Attached to every editable field: any mouse release focuses the field, a non-left button
	 * also opens the copy popup at the pointer, and a double click fires DOUBLE_CLICK.
	 */
	final MouseAdapter mouseListener = new MouseAdapter() {
		final DialogEvent doubleClickEvent = new DialogEvent(EquationPanel.this, DialogEvent.DOUBLE_CLICK);
        @Override
		public void mouseReleased(MouseEvent e) {
        	((JTextField)e.getSource()).requestFocusInWindow();
            if (e.getButton() != MouseEvent.BUTTON1) {
        		CopyPopup.getInstance().show((JTextComponent)e.getSource(), e.getX(), e.getY());
            }
       	}
    	@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				fireDialogEvent(doubleClickEvent);
			}
		}
    };

    /**
     * Ctrl+R inserts the square root sign and Ctrl+1..3 insert the matching entry of varKeys at
     * the caret via insertText; without Control the key is left to the field.
     */
    final KeyAdapter keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.isControlDown()) {
				int code = e.getKeyCode();
				if (code == KeyEvent.VK_R) { // Code 82 is "r"
					insertText("\u221A");
					
				} else if (code == KeyEvent.VK_1) {
					if (varKeys.length > 0)
						insertText(varKeys[0]);
					
				} else if (code == KeyEvent.VK_2) {
					if (varKeys.length > 1)
						insertText(varKeys[1]);
					
				} else if (code == KeyEvent.VK_3) {
					if (varKeys.length > 2)
						insertText(varKeys[2]);
				}
			}
		}
    };

	/**
	 * Any insertion or removal in a field fires KEY_PRESSED so listeners can re-evaluate;
	 * attribute changes are ignored.
	 */
	final DocumentListener documentListener = new DocumentListener() {
		@Override
		public void removeUpdate(DocumentEvent e) {
			if (!ignoreRemoveEventOnce) {
				fireDialogEvent(pressedEvent);
			}
			// Cleared after every removal, so it suppresses at most one event.
			ignoreRemoveEventOnce = false;
		}
    	
		@Override
		public void insertUpdate(DocumentEvent e) {
			fireDialogEvent(pressedEvent);
		}
		
		@Override
		public void changedUpdate(DocumentEvent e) {
		}
	};
	
	/**
	 * Gives a field the shared Enter, focus, mouse, key and document listeners; all editable
	 * fields go through here so they report the same events.
	 */
	@SuppressWarnings("deprecation")
	private void addTextFieldListeners(JTextField textField) {
		textField.addActionListener(actionListener);
        textField.addFocusListener(focusListener);
        textField.addMouseListener(mouseListener);
        textField.addKeyListener(keyListener);
        textField.getDocument().addDocumentListener(documentListener);
	}

	private void focusThis() {
    	updateTextFieldBackColor();
        fireDialogEvent(gainedEvent);
	}

	/**
	 * Turns the previous highlighted row white unless it is greyed (disabled), then turns this row
	 * yellow if its check box is set, and records this row as the new last one.
	 */
	private void updateTextFieldBackColor() {
		if (lastEquationPanel != null && !lastEquationPanel.getTextBackground().equals(GRAY)) {
			lastEquationPanel.setTextBackground(Color.WHITE);
		}
    	if (eqCheckBox.isSelected())
    		setTextBackground(Color.YELLOW);
		lastEquationPanel = this;
	}

	private JPanel getSpacerPanel() {
        if (spacerPanel == null) {
        	spacerPanel = new JPanel();
        	spacerPanel.setLayout(new GridBagLayout());
        	// A 5 pixel tall strip that is hidden at construction, so it takes no space until made
        	// visible.
        	spacerPanel.setPreferredSize(new Dimension(0,5));
        	spacerPanel.setVisible(false);
        }
        return spacerPanel;
    }

    /**
     * Replaces the current selection (or inserts at the caret) with text and puts the caret after
     * it. Example: "abc" with the caret at 2 and text "x" gives "abxc" with caret 3.
     */
    public void insertText(String text) {
        int start = currentEqTextField.getSelectionStart();
        int stop = currentEqTextField.getSelectionEnd();

        if (text.equals("\u2190")) { // backspace symbol
        	// Example: "abc" with the caret at 2 and no selection gives start 1, stop 2, so "b" is
        	// dropped leaving "ac" with caret 1; at position 0 nothing is removed.
        	start = (start == stop) ? Math.max(0, start - 1) : start; // one char backward, or only the selection
        	text = "";
        }
		String textStart = currentEqTextField.getText().substring(0, start);
        String textNew = textStart + text;
        String textAll = textNew + currentEqTextField.getText().substring(stop);
        currentEqTextField.setText(textAll);
        
        final int caret = start + text.length();
		// setText fires remove and insert document events, so listeners see this edit as
		// KEY_PRESSED.
		currentEqTextField.setCaretPosition(caret);
        currentEqTextField.requestFocusInWindow();

        // On macOS with look-and-feel setting 0 the caret is set again after pending events run,
        // repeating the same position.
        if (License.isMacOS() && Config.getInstance().getLookAndFeel() == 0) {
			SwingUtilities.invokeLater(new Runnable() {
		        public void run() {
		        	currentEqTextField.setCaretPosition(caret);
		        }
		      });
        }
    }

    /**
     * Read-only, non-focusable display field with the panel's background; a non-left click opens
     * the simple copy popup.
     */
    public JTextField getEqResultTextField() {
        if (eqResultTextField == null) {
            eqResultTextField = new JTextField();
            eqResultTextField.setEditable(false);
            eqResultTextField.setColumns(1);
            eqResultTextField.setBackground(getBackground());
            eqResultTextField.setFocusable(false);
            eqResultTextField.addMouseListener(new MouseAdapter() {
        		@Override
        		public void mouseReleased(MouseEvent e) {
                    if (e.getButton() != MouseEvent.BUTTON1) {
                        CopyPopup.getSimpleInstance().show(eqResultTextField, e.getX(), e.getY());
                    }
                }
        	});
        }
        return eqResultTextField;
    }

    public void setEqResultVisible(boolean isVisible) {
        eqResultTextField.setVisible(isVisible);
    }

    public void setEqColorVisible(boolean isVisible) {
        eqColorPanel.setVisible(isVisible);
        repaint();
    }

    private JPanel getEqColorPanel() {
        if (eqColorPanel == null) {
            // Paints the normal panel first, then draws the colour swatch on top.
            eqColorPanel = new JPanel() {
				private static final long serialVersionUID = 1L;
				@Override
				public void paint(Graphics g) {
					super.paint(g);
                    updateEqPanelColor(this, g);
				}
			};
            eqColorPanel.setLayout(new GridBagLayout());
            eqColorPanel.setBackground(new java.awt.Color(238, 238, 238));
            eqColorPanel.setMinimumSize(new Dimension(10, 20));
            eqColorPanel.setPreferredSize(new Dimension(20, 20));
            eqColorPanel.setMaximumSize(new Dimension(10, 20));
            eqColorPanel.setVisible(true);
        }
        return eqColorPanel;
    }

    /**
     * Draws a 14 pixel circle centred in the panel: a 20x20 panel gives offset (20 - 14) / 2 = 3
     * on each axis. One colour draws a filled dot with a black outline; several colours draw an
     * unoutlined gradient-filled dot.
     */
    private void updateEqPanelColor(JPanel comp, Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
        
        int w = comp.getWidth() - 14;
        int h = comp.getHeight() - 14;
        w /= 2;
        h /= 2;
        
        if (colors.size() == 1) {
        	g2.setColor(colors.get(0));
            g2.fillOval(w, h, 14, 14);
            g2.setColor(java.awt.Color.black);
            g2.drawOval(w, h, 14, 14);	
        } else {
            Point2D.Float start;
            Point2D.Float end;
            // Z-axis colouring runs the gradient bottom to top; otherwise left to right, across
            // the panel's preferred size.
            if (isColorAlongZAxis) {
               start = new Point2D.Float(0, comp.getPreferredSize().height);
               end = new Point2D.Float(0, 0);
            } else {
               start = new Point2D.Float(0, 0);
               end = new Point2D.Float(comp.getPreferredSize().width, 0);
            }
    
            if (!colors.isEmpty()) {
                float[] dist = new float[colors.size()];
                if (colors.size() == 2) {
                	dist[0] = 0.3f;
                	dist[1] = 0.7f;
                } else {
                	dist[0] = 0.2f;
                    for (int i = 1; i < dist.length-1; i++) {
                       double sq = (i - ((dist.length-1)/2.0)) / (dist.length-1);
                       dist[i] = (float) (0.5f + Math.signum(sq) * sq * sq);
                    }
                    dist[dist.length - 1] = 0.8f;
                }
                g2.setPaint(new LinearGradientPaint(start, end, dist, colors.toArray(new java.awt.Color[colors.size()])));
                g2.fillOval(w, h, 14, 14);
            }
        }
    }

    /**
     * Stores the list as given; call repaint afterwards for the swatch to show the new colours.
     */
    public void setEqColors(List<Color> colors, boolean isAlongZAxis) {
        this.colors = colors;
        this.isColorAlongZAxis = isAlongZAxis;
    }

    /**
     * Relation selector in front of the equation; starts with x=, y=, z= and is refilled by
     * setGraphVariables. A user change fires KEY_PRESSED unless lock is set.
     */
    public JComboBox<String> getEqComboBox() {
        if (eqComboBox == null) {
            eqComboBox = new JComboBox<>();
            eqComboBox.setMaximumRowCount(10);
            eqComboBox.addItem("x=");
            eqComboBox.addItem("y=");
            eqComboBox.addItem("z=");

            final DialogEvent pressEvent = new DialogEvent(this, DialogEvent.KEY_PRESSED);
            eqComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (!lock) {
						fireDialogEvent(pressEvent);
					}
				}
            });
        }
        return eqComboBox;
    }

    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            // Windows gets 2 pixel gaps below and right of each widget, other systems 5.
            int pad = License.isWinOS() ? 2 : 5;
            
            centerPanel = new JPanel();
            GridBagLayout gbl = new GridBagLayout();
            centerPanel.setLayout(gbl);

            // Grid columns: 0 check box, 1 swatch, 2 combo box, 3 variable labels, 4 equation
            // fields (rows 0 to 2), 5 result, 7 min, 8 slider, 9 max, 10 play button. Only the GC3
            // branch adds the optional widgets.
            GridBagConstraints c1 = new GridBagConstraints();
            c1.gridx = 0;
            c1.gridy = 0;
            centerPanel.add(getEqCheckBox(), c1);

            c1 = new GridBagConstraints();
            c1.gridy = 0;
            c1.gridx = 4;
            c1.fill = GridBagConstraints.HORIZONTAL;
            c1.weightx = 1.0;
            c1.insets = new Insets(0, 0, pad, pad);
            centerPanel.add(getEqTextField1(), c1);

            c1 = new GridBagConstraints();
            c1.gridx = 5;
            c1.gridy = 0;
            c1.fill = GridBagConstraints.HORIZONTAL;
            c1.weightx = 0.5;
            c1.insets = new Insets(0, 0, pad,pad);
            centerPanel.add(getEqResultTextField(), c1);
            
            if (License.isGC3()) {
                c1 = new GridBagConstraints();
                c1.gridx = 1;
                c1.gridy = 0;
                c1.insets = new Insets(0, 0, pad, 0);
                // Negative left inset pulls the swatch closer to the check box.
                c1.insets.left = -3;
                centerPanel.add(getEqColorPanel(), c1);

                c1 = new GridBagConstraints();
                c1.insets = new Insets(0, 0, pad, pad);
                c1.gridx = 2;
                c1.gridy = 0;
                centerPanel.add(getEqComboBox(), c1);
                
                c1 = new GridBagConstraints();
                c1.gridy = 0;
                c1.insets = new Insets(0, 0, pad, pad);
                c1.gridx = 3;
                xLabel = new JLabel("x=");
                centerPanel.add(xLabel, c1);

                c1 = new GridBagConstraints();
                c1.fill = GridBagConstraints.HORIZONTAL;
                c1.weightx = 0.5;
                c1.insets = new Insets(0, 0, pad, pad);
                c1.gridx = 7;
                c1.gridy = 0;
                centerPanel.add(getMinTextField(), c1);
                
                c1 = new GridBagConstraints();
                c1.fill = GridBagConstraints.HORIZONTAL;
                c1.weightx = 0.5;
                c1.gridx = 8;
                c1.gridy = 0;
                centerPanel.add(getSlider(), c1);

                c1 = new GridBagConstraints();
                c1.fill = GridBagConstraints.HORIZONTAL;
                c1.weightx = 0.5;
                c1.insets = new Insets(0, 0, pad, pad);
                c1.gridx = 9;
                c1.gridy = 0;
                centerPanel.add(getMaxTextField(), c1);

                c1 = new GridBagConstraints();
                c1.insets = new Insets(0, 0, pad, 0);
                c1.gridx = 10;
                c1.gridy = 0;
                centerPanel.add(getAnimButton(), c1);
                
                c1 = new GridBagConstraints();
                c1.gridx = 3;
                c1.insets = new Insets(0, 0, pad, pad);
                c1.gridy = 1;
                yLabel = new JLabel("y=");
                centerPanel.add(yLabel, c1);

                c1 = new GridBagConstraints();
                c1.gridx = 3;
                c1.insets = new Insets(0, 0, 0, pad);
                c1.gridy = 2;
                zLabel = new JLabel("z=");
                centerPanel.add(zLabel, c1);

                c1 = new GridBagConstraints();
                c1.fill = GridBagConstraints.HORIZONTAL;
                c1.gridy = 1;
                c1.weightx = 1.0;
                c1.insets = new Insets(0, 0, pad, pad);
                c1.gridx = 4;
                centerPanel.add(getEqTextField2(), c1);

                c1 = new GridBagConstraints();
                c1.fill = GridBagConstraints.HORIZONTAL;
                c1.gridy = 2;
                c1.weightx = 1.0;
                c1.insets = new Insets(0, 0, pad, pad);
                c1.gridx = 4;
                centerPanel.add(getEqTextField3(), c1);
            }
        }
        return centerPanel;
    }

    private JTextField getEqTextField2() {
        if (eqTextField2 == null) {
            eqTextField2 = new JTextField();
            eqTextField2.setColumns(7);
            addTextFieldListeners(eqTextField2);
        }
        return eqTextField2;
    }

    private JTextField getEqTextField3() {
        if (eqTextField3 == null) {
            eqTextField3 = new JTextField();
            eqTextField3.setColumns(7);
            addTextFieldListeners(eqTextField3);
        }
        return eqTextField3;
    }

    /**
     * Shows the second field for parametric equations and the third only when also 3D, labelling
     * them from graphVariables. The combo box stays visible only if it already was and the
     * equation is not parametric.
     */
    public void setParametric(boolean isParametric, boolean is3D) {
        if (graphVariables != null) {
            xLabel.setText(graphVariables[0] + "=");
            yLabel.setText(graphVariables[1] + "=");
        }
        if (graphVariables != null && graphVariables.length > 2) {
            zLabel.setText(graphVariables[2] + "=");
        }
        eqComboBox.setVisible(!isParametric && eqComboBox.isVisible());
        xLabel.setVisible(isParametric);
        yLabel.setVisible(isParametric);
        eqTextField2.setVisible(isParametric);
        zLabel.setVisible(isParametric && is3D);
        eqTextField3.setVisible(isParametric && is3D);

        int prefHeight;
        int rows;
        if (isParametric && is3D) {
            prefHeight = 87;
            rows = 3;
        } else if (isParametric) {
            prefHeight = 61;
            rows = 2;
        } else {
            prefHeight = 30;
            rows = 1;
        }      
        if (Config.getInstance().getLookAndFeel() == 2)
        	prefHeight += rows * 4;

        setMaximumSize(new Dimension(Short.MAX_VALUE, getPreferredSize().height));
    }

    /**
     * Turning slider mode on hides the swatch, combo box, x label and result; turning it off only
     * hides the slider group and leaves those others as they were, so callers must re-show them.
     */
    public void setSliderMode(boolean isSlider) {
        minTextField.setVisible(isSlider);
        maxTextField.setVisible(isSlider);
        slider.setVisible(isSlider);
        animButton.setVisible(isSlider);
        eqColorPanel.setVisible(eqColorPanel.isVisible() && !isSlider);
        eqComboBox.setVisible(eqComboBox.isVisible() && !isSlider);
        xLabel.setVisible(xLabel.isVisible() && !isSlider);
        eqResultTextField.setVisible(eqResultTextField.isVisible() && !isSlider);
    }

    public void setTextBackground(Color color) {
        eqTextField1.setBackground(color);
        // Reference comparison: only the GRAY constant disables the fields; any other colour, even
        // an equal one, enables them.
        boolean isEnabled = color != GRAY;
        eqTextField1.setEnabled(isEnabled);
        if (License.isGC3()) {
            eqTextField2.setBackground(color);
            eqTextField3.setBackground(color);
            minTextField.setBackground(color);
            maxTextField.setBackground(color);
            eqTextField2.setEnabled(isEnabled);
            eqTextField3.setEnabled(isEnabled);
            minTextField.setEnabled(isEnabled);
            maxTextField.setEnabled(isEnabled);
        }
    }

    /**
     * The first field's background stands for the whole row; updateTextFieldBackColor uses it to
     * detect a greyed row.
     */
    public Color getTextBackground() {
        return eqTextField1.getBackground();
    }

    /**
     * Rebuilds the combo box as "0=" followed by "v=", "v>" and "v<" for each variable in order.
     * Example: variables x and y give 7 items, so an old index 9 is clamped to 6 and an old index
     * 5 is kept.
     */
    public void setGraphVariables(String[] graphVariables) {
        this.graphVariables = graphVariables;
    	
    	// Locked so the item events from removeAllItems, addItem and setSelectedIndex are not
    	// forwarded as KEY_PRESSED.
    	lock = true;
    	int idx = eqComboBox.getSelectedIndex();
    	eqComboBox.removeAllItems();
        eqComboBox.addItem("0=");
        
        for (String var: graphVariables) {
        	eqComboBox.addItem(var + "=");
        }
        for (String var: graphVariables) {
        	eqComboBox.addItem(var + ">");
        }
        for (String var: graphVariables) {
        	eqComboBox.addItem(var + "<");
        }
    	
    	eqComboBox.setSelectedIndex(Math.min(idx, eqComboBox.getItemCount() - 1));
    	lock = false;
    }
    
    public void setVariablesKeys(String[] varKeys) {
    	this.varKeys = varKeys;
	}

	/**
	 * Changing the state triggers the check box's item listener, so greying and events follow as
	 * for a click.
	 */
	public void setEqEnabled(boolean isEnabled) {
        getEqCheckBox().setSelected(isEnabled);
    }

    @Override
	public String toString() {
        return eqTextField1.getText();
    }

    /**
     * Moving the slider by hand writes the mapped value into the first field and, if that field
     * lacks focus, highlights the row and focuses it; moves made while lock is set do nothing
     * here.
     */
    public JSlider getSlider() {
        if (slider == null) {
        	slider = new JSlider();
        	slider.setPreferredSize(new Dimension(80, slider.getPreferredSize().height));
        	slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (lock)
						return;
					System.out.println("Slider changed: " + slider.getValue() + ", " + slider.getValueIsAdjusting());
					convertSliderToVariable();
	                if (!eqTextField1.hasFocus()) {
	                	focusThis();
	                	eqTextField1.requestFocusInWindow();
	                }
				}
        	});
        }        	
        return slider;
    }

    public JTextField getMinTextField() {
        if (minTextField == null) {
        	minTextField = new JTextField();
	        minTextField.setColumns(3);
	        addTextFieldListeners(minTextField);
        }
        return minTextField;
    }

    public JTextField getMaxTextField() {
        if (maxTextField == null) {
        	maxTextField = new JTextField();
        	maxTextField.setColumns(3);
        	addTextFieldListeners(maxTextField);
        }
        return maxTextField;
    }

    public JToggleButton getAnimButton() {
        if (animButton == null) {
            animButton = new JToggleButton();
            animButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/play.gif")));
            if (License.isWinOS()) {
            	animButton.setMargin(new Insets(2, 0, 0, 0));
            }
            // Square button two pixels taller than an equation field so it lines up with the row.
            int d = 2 + getEqTextField1().getPreferredSize().height;
            animButton.setPreferredSize(new Dimension(d, d));
            animButton.setSelectedIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/pause.gif")));
            
            // Each toggle between play and pause resets the step timer and fires KEY_PRESSED so
            // the owner can start or stop animation.
            animButton.addItemListener(new ItemListener() {
            	public void itemStateChanged(ItemEvent event) {
                    time = System.nanoTime();
                    fireDialogEvent(pressedEvent);
            	}
            });
        }
        return animButton;
    }

    /**
     * Maps value into the slider's position as a percent of the min-to-max range. Example: min 0,
     * max 10, value 2.5 gives 25. Unparsable bounds are printed and leave the slider unchanged;
     * lock keeps the slider listener from writing back to the text.
     */
    public void setSliderValue(double value) {
        lock = true;
        try {
            double min = Double.valueOf(minTextField.getText());
            double max = Double.valueOf(maxTextField.getText());
            slider.setValue((int) (100*(value-min) / (max-min)));
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        lock = false;
    }
    
    /**
     * Moves the slider one animation step in the current direction, bouncing at either end, then
     * writes the new value into the equation on the event thread.
     */
    public void animateSlider(final int speed) {  	
    	if (slider.getValue() == slider.getMaximum()) {
    		increment = -1;
    	} else if (slider.getValue() == slider.getMinimum()) {
    		increment = 1;
    	}
    	
        long timeNow = System.nanoTime();
    	final int inc;
    	if (speed == 0) {
        	// Speed 0 ties the step to elapsed time, one unit per 20 ms: 50 ms since the last step
        	// gives 2, shorter gaps still step by 1.
        	inc = (int) (increment * Math.max(1, (timeNow - time) / 20000000));
    	} else {
        	// Otherwise a fixed step from integer division: speed 25 gives 100 / 25 = 4 units.
        	inc = increment * Math.round(100/speed);
    	}
        time = timeNow;
    	
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            	// Locked so setValue does not also run the slider listener; the value is clamped
            	// to the slider's range before it is set.
            	lock = true;
            	int v = slider.getValue() + inc;
            	if (v < slider.getMinimum()) {
            		v = slider.getMinimum();
            	} else if (v > slider.getMaximum()) {
            		v = slider.getMaximum();
            	}
                slider.setValue(v);
                convertSliderToVariable();
                lock = false;
            }
          });
    }

	/**
	 * Maps the slider position back to a number and writes it after the "=" of the first field.
	 * Example: slider 25, min 0, max 10 gives 0.25 * 10 + 0 = 2.50, so "a=1" becomes "a=2.50" and
	 * a text without "=" such as "a" becomes "a=2.50".
	 */
	protected void convertSliderToVariable() {
		BigDecimal min, range;
		try {
			min = new BigDecimal(minTextField.getText());
			range= new BigDecimal(maxTextField.getText()).subtract(min);
		} catch (NumberFormatException e) {
			return; // no range to place the value in
		}
		
		// Dividing an integer by 100 always terminates in decimal, so this exact division cannot
		// throw.
		BigDecimal value = new BigDecimal(slider.getValue()).divide(new BigDecimal(100));
		value = value.multiply(range, Config.getInstance().getMathContext()).add(min);

        String text = eqTextField1.getText();
        int i = text.indexOf('=');
        if (i == -1) {
        	text += '=';
        } else {
    	   text = text.substring(0, i + 1);
        }
        text += value.toString();
        
        ignoreRemoveEventOnce = !eqTextField1.getText().isEmpty() && !eqTextField1.getText().equals(text); // To prevent the update triggering itself!
        if (!eqTextField1.getText().equals(text)) {
        	System.out.println(">>>>" + text);
        	// setText removes the old text and inserts the new; with ignoreRemoveEventOnce set,
        	// only the insertion is reported.
        	eqTextField1.setText(text);
        	// Selects from just after "=" to the end (the end is past the text length); when there
        	// was no "=", i is -1 and the selection starts at 0.
        	eqTextField1.select(i + 1, text.length() + 1);
        }
	}
}
