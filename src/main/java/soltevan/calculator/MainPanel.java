/*
 * Builds the calculator's main window content as one shared panel. It holds a toolbar, an equation
 * list above a result area, bottom tabs for the keypad, library, precision and settings, and a
 * status bar that shows calculation progress. Equations flow from the equation container into
 * FunctionManager, which pairs each EquationPanel with a Function and is asked to recalculate
 * after edits, deletions, file loads and setting changes. Documents are UTF-8 text with one
 * equation per line, and opening, saving and the periodic temp-file autosave all use the same read
 * and write methods. The isFileLoading flag mutes container events while a file replaces the
 * equations, and doNotInsertBlank counts chances to skip appending a trailing blank equation.
 */
package soltevan.calculator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import soltevan.calculator.gui.CopyPopup;
import soltevan.calculator.gui.DecimalPanel;
import soltevan.calculator.gui.EquationContainer;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.gui.FeedbackDialog;
import soltevan.calculator.gui.Keyboard;
import soltevan.calculator.gui.LibraryPanel;
import soltevan.calculator.gui.LimitedVersionException;
import soltevan.calculator.gui.MenuBar;
import soltevan.calculator.gui.NewEquationDialog;
import soltevan.calculator.gui.SettingPanel;
import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.BigMath;
import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.math.Function;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * Swing parts are created lazily by their get methods, so each is built once on first use, and
 * initialize, called from the constructor, pulls in the whole component tree.
 */
public class MainPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TOOLBAR_BUTTON_STYLE = 
		"push";
	
	/**
	 * Shared panel handed out by getInstance; created on the first call and reused afterward.
	 */
	protected static MainPanel instance = null;
	/**
	 * The file last opened or saved by the user; null for a new document, which makes saveFile
	 * prompt and updateTitle show only the product name.
	 */
	protected File file;
	/**
	 * True while newFile or openFile rebuild the equation list; eqContainerChanged returns at once
	 * while it is set, so each inserted panel causes no blank insertion or recalculation.
	 */
	protected boolean isFileLoading = false;
	/**
	 * Built on demand by showFileChooser and then reused, so it keeps its directory and last
	 * selection between calls.
	 */
	private JFileChooser fileChooser = null;
	protected EquationContainer eqContainer = null;
	protected Keyboard keyboard = null;
	/**
	 * True only for the span of the resetToPreferredSizes call made when the selected tab changes.
	 */
	protected boolean dividerLockFlag = false;
	private boolean cursorAutoChange = true;
	
	/**
	 * Pixels added to each column's measured width by the two-argument autoResizeTable.
	 */
	private static final int DEFAULT_COLUMN_PADDING = 5;
	/**
	 * Index of the next string showExample inserts; static, so it keeps counting across panel
	 * instances, and it wraps back to 0 after the last example.
	 */
	private static int exampleCounter = 0;
	/**
	 * Look-and-feel id seen by the last constructor; starting at -1 means the first construction
	 * always records the current value.
	 */
	private static int lookAndFeel = -1;

	private SettingPanel settingPanel = null;
	private NewEquationDialog newEquationDialog = null;


	private JTabbedPane jTabbedPane = null;
	private JToggleButton onTopToggleButton = null;
	private JPanel statusPanel = null;
	private JPanel mainPanelWithoutStatusBar = null;
	private JToolBar jToolBar = null;
	private JButton addButton = null;
	private JSplitPane dialogSplitPane = null;
	private JButton deleteButton = null;
	private JButton selectButton = null;
	private JPanel calculationPanel = null;
	private JPanel recalculateButtonPanel = null;

	private JButton recalculateButton = null;

	private JButton newButton = null;
	private JButton openButton = null;
	private JButton saveButton = null;
	private DecimalPanel decimalPanel = null;
	private JScrollPane jScrollPane = null;
	private JTextArea resultTextArea = null;
	private JSplitPane resultSplitPane = null;
	private JButton exampleButton = null;
	private LibraryPanel functionsPanel = null;
	private JButton printButton = null;
	/**
	 * Number of upcoming calls to insertBlankEquationAndEnableComputeThread that would append a
	 * blank equation but skip it instead; removeEquation sets it to 2 after a deletion that leaves
	 * panels behind.
	 */
	private int doNotInsertBlank = 0;
	
	private JPanel progressPanel;
	private JLabel progressLabel;
	private JProgressBar progressBar;
	/**
	 * Autosave thread; null until startSaveTempFileThread runs, which stopSaveTempFileThread
	 * checks before interrupting.
	 */
	private Thread saveThread;

	/**
	 * Creates the panel on the first call and returns that same panel on every later call; the
	 * first call therefore builds the whole component tree.
	 */
	public static MainPanel getInstance() {
		if (instance == null) 
			instance = new MainPanel();
		else {
			return instance;
		}
		return instance;
	}

	/**
	 * This is the default constructor
	 */
	protected MainPanel() {
		// initialize reaches the toolbar through getJToolBar, so the loop below finds its buttons
		// already added.
		initialize();
		
		// Toolbar buttons are made non-focusable so a click leaves keyboard focus in the equation
		// field; the client property asks look and feels that read "JButton.buttonType" for
		// toolbar styling. The cast relies on every toolbar child, separators included, being a
		// JComponent.
		for (Component c : getJToolBar().getComponents()) {
			c.setFocusable(false);
			JComponent jc = (JComponent) c;
			jc.putClientProperty("JButton.buttonType", "toolbar");
		}
		// The new panel starts with FunctionManager holding no equation panels; insertEquation
		// registers them from here on.
		FunctionManager.getInstance().getEqPanels().clear();
		
		//Reset the file dialog if Look and Feel has been updated
		int currentLookAndFeel = Config.getInstance().getLookAndFeel();
		// Stores the look and feel in use so the next construction can tell whether it has changed
		// and drop the chooser built under the old one.
		if (lookAndFeel != currentLookAndFeel) {
			lookAndFeel = currentLookAndFeel;
			fileChooser = null;
		}
	}
	
	/**
	 * Asks the user for a file with the given extension and returns it with the extension appended
	 * when missing, or null on cancel. On approval the chosen directory is saved with
	 * Config.setPath. For example, with extension "txt" a typed name "notes" comes back as
	 * notes.txt in the chosen folder.
	 */
	public File showFileChooser (boolean saving, String extension, String extensionDescription) {
		final String extensionWithDot = "." + extension;
		
		// The macOS branch uses the native AWT FileDialog; every other platform uses the shared
		// JFileChooser below.
		if (License.isMacOS()) {
			FileDialog fd = new FileDialog(Util.getDialogOwnerAsJFrame(), saving ? "Save" : "Open",
					saving ? FileDialog.SAVE : FileDialog.LOAD);
			// A new document suggests "Untitled" plus the extension; otherwise the current file's
			// name is offered.
			if (file == null) {
				fd.setFile("Untitled" + extensionWithDot);
			} else {
				fd.setFile(file.getName());
			}
			// The filter lowercases the listed name, so "A.TXT" passes a ".txt" filter.
			fd.setFilenameFilter(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(extensionWithDot);
				}
			});
			
			// FileDialog is modal, so this call blocks until the user closes the dialog.
			fd.setVisible(true);
			String filename = fd.getFile();
			// A null file name is how FileDialog reports a cancelled dialog.
			if (filename == null) {
				System.out.println("cancelled.");
				return null;
			} else {
				// Joins the directory and name and appends the extension unless the name already
				// ends with it; this check is case-sensitive, so "calc.TXT" with ".txt" becomes
				// "calc.TXT.txt".
				String path = fd.getDirectory() + filename +
					(filename.endsWith(extensionWithDot) ? "" : extensionWithDot);
				System.out.println(path);
				Config.getInstance().setPath(fd.getDirectory());
				return new File(path);
			}
		} else {
			// The accept-all filter is turned off so only the extension filter is offered.
			if (fileChooser == null) {
				fileChooser = new JFileChooser(Util.getFileChooserDir());
				fileChooser.setAcceptAllFileFilterUsed(false);
			}

			// Filters are replaced on every call because the extension and its description may
			// differ between calls.
			fileChooser.resetChoosableFileFilters();
			File selectedFile = fileChooser.getSelectedFile();
			fileChooser.setFileFilter(new FileFilter() {

				@Override
				public boolean accept(File f) {
					// Directories pass the filter so the user can still browse into them; the
					// extension check here is case-sensitive, unlike the checks after approval.
					if (f.isDirectory())
						return true;
					if (f.getName().endsWith(extensionWithDot))
						return true;
					else
						return false;
				}

				@Override
				public String getDescription() {
					return extensionDescription + " (*" + extensionWithDot + ")";
				}
				
			});
			// With no earlier selection an empty-named File is set; a later selection is set again
			// as is.
			if (selectedFile == null) {
				selectedFile = new File("");
				fileChooser.setSelectedFile(selectedFile);
			} else
				fileChooser.setSelectedFile(selectedFile);
			// Always true at this point. A previous name with a different extension has that
			// extension cut off: "data.csv" with ".txt" becomes "data", so the dialog offers the
			// bare name.
			if (selectedFile != null) {
				String filename = selectedFile.getName();
				if (!filename.toLowerCase().endsWith(extensionWithDot)) {
					int pos = filename.lastIndexOf('.');
					if (pos != -1)
						fileChooser.setSelectedFile(new File(filename.substring(0, pos)));			
				}
			}
			// The loop shows the dialog again when the user declines to overwrite; only approval
			// of an acceptable file or a cancel leaves it.
			for (;;) {
				int returnVal = saving ? fileChooser.showSaveDialog(this) : fileChooser.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = fileChooser.getSelectedFile();
					// The lowercased check keeps "report.TXT" as is and turns "report" into
					// "report.txt".
					if (!f.getName().toLowerCase().endsWith(extensionWithDot)) {
						f = new File(f.getAbsolutePath() + extensionWithDot);
					}
					// Short-circuits: opening, or saving to a file that does not exist yet,
					// returns at once; only an existing file on save asks for confirmation.
					if (!saving || !f.exists() || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
							"File \"" + f.getName() + "\" already exists. Overwrite?",
							"Save File", JOptionPane.YES_NO_OPTION,  JOptionPane.WARNING_MESSAGE)) {
						Config.getInstance().setPath(f.getParent());
						return f;
					}
				} else
					return null;
			}
		}
	}

	/**
	 * This method initializes this
	 * 
	 */
	protected void initialize() {
		// Status bar along the bottom, toolbar and working area filling the rest.
		this.setLayout(new BorderLayout());
		this.add(getStatusPanel(), BorderLayout.SOUTH);
		this.add(getMainPanelWithoutStatusBar(), BorderLayout.CENTER);
	}
	
	/**
	 * eqContainer.insertEquation may return null, and then nothing is registered. Each created
	 * panel gets a new Function registered with FunctionManager. LimitedVersionException
	 * propagates, and every caller in this class catches and ignores it.
	 */
	public void insertEquation(String eqStr, boolean add, EquationPanel afterWhere, boolean focus) 
	throws LimitedVersionException {
		EquationPanel eqPanel = eqContainer.insertEquation(eqStr, add, afterWhere);
		if (eqPanel != null) {
			Function function = new Function(eqPanel);
			FunctionManager.getInstance().add(eqPanel, function);
			if (focus)
				eqPanel.getEqTextFieldCurrent().requestFocusInWindow();
		}
	}
	
	/**
	 * The current panel is unregistered from FunctionManager before the container removes it, and
	 * results are recalculated. If no panels remain a blank one is inserted with focus; otherwise
	 * the next two blank insertions are suppressed through doNotInsertBlank.
	 */
	public void removeEquation() {
		FunctionManager.getInstance().remove(FunctionManager.getInstance().getCurrentEqPanel());
		eqContainer.removeEquation(FunctionManager.getInstance().getCurrentEqPanel());
		FunctionManager.getInstance().calculateAll(true, false, false);
		if (FunctionManager.getInstance().getEqPanels().isEmpty()) {
			try {
				insertEquation("", true, null, true);
			} catch (LimitedVersionException e) {}
		} else
			doNotInsertBlank = 2;
	}

	/**
	 * This method initializes statusPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	protected JPanel getStatusPanel() {
		if (statusPanel == null) {
			statusPanel = new JPanel();
			// Width 0 with height 20 lets BorderLayout stretch the bar across the window at a
			// fixed height.
			statusPanel.setPreferredSize(new Dimension(0, 20));
			statusPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			// The progress panel starts hidden and is shown by initProgressBar.
			statusPanel.add(getProgressPanel());
		}
		return statusPanel;
	}

	protected JPanel getMainPanelWithoutStatusBar() {
		if (mainPanelWithoutStatusBar == null) {
			mainPanelWithoutStatusBar = new JPanel();
			mainPanelWithoutStatusBar.setLayout(new BorderLayout());
			mainPanelWithoutStatusBar.add(getJToolBar(), BorderLayout.NORTH);
			mainPanelWithoutStatusBar.add(getDialogSplitPane(), BorderLayout.CENTER);
		}
		return mainPanelWithoutStatusBar;
	}

	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	protected JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			// The toolbar order below is also the order the constructor walks when styling
			// buttons.
			jToolBar.setFloatable(false);
			jToolBar.add(getNewButton());
			jToolBar.add(getOpenButton());
			jToolBar.add(getSaveButton());
			jToolBar.add(getPrintButton());
			jToolBar.addSeparator();
			jToolBar.add(getAddButton());
			jToolBar.add(getDeleteButton());
			jToolBar.addSeparator();
			jToolBar.add(getSelectButton());
			jToolBar.add(getExampleButton());
			jToolBar.addSeparator();
			jToolBar.add(getOnTopToggleButton());
		}
		return jToolBar;
	}

	/**
	 * This method initializes addButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setToolTipText("Insert new equation");
			addButton.setText("+");
			addButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					try {
						// Inserts a blank equation with focus; a LimitedVersionException is
						// swallowed, so the click then does nothing.
						insertEquation("", false, null, true);
					} catch (LimitedVersionException ex) {
					
					}
				}
			});
		}
		return addButton;
	}

	/**
	 * This method initializes dialogSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	public JSplitPane getDialogSplitPane() {
		if (dialogSplitPane == null) {
			dialogSplitPane = new JSplitPane();
			dialogSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// Resize weight 1.0 gives all extra height to the calculation panel, so the tab area
			// keeps its size when the window grows.
			dialogSplitPane.setResizeWeight(1.0D);
			dialogSplitPane.setOneTouchExpandable(true);
			dialogSplitPane.setBorder(null);
			dialogSplitPane.setTopComponent(getCalculationPanel());
			dialogSplitPane.setBottomComponent(getJTabbedPane());
		}
		return dialogSplitPane;
	}

	/**
	 * This method initializes deleteButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setToolTipText("Remove current equation");
			deleteButton.setText("-");
			deleteButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					removeEquation();
				}
			});
		}
		return deleteButton;
	}

	/**
	 * This method initializes selectButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSelectButton() {
		if (selectButton == null) {
			selectButton = new JButton();
			selectButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/select.gif")));
			selectButton.setToolTipText("Check/uncheck all equations");
			selectButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					selectEquations();
				}
			});
		}
		return selectButton;
	}

	/**
	 * This method initializes calculationPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCalculationPanel() {
		if (calculationPanel == null) {
			calculationPanel = new JPanel();
			calculationPanel.setLayout(new BorderLayout());
			calculationPanel.add(getResultSplitPane(), java.awt.BorderLayout.CENTER);
			calculationPanel.add(getRecalculateButtonPanel(), java.awt.BorderLayout.SOUTH);
		}
		return calculationPanel;
	}

	/**
	 * This method initializes recalculateButtonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRecalculateButtonPanel() {
		if (recalculateButtonPanel == null) {
			recalculateButtonPanel = new JPanel();
			recalculateButtonPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			recalculateButtonPanel.setLayout(new BorderLayout());
			// In the south slot of a BorderLayout the button stretches to the full panel width.
			recalculateButtonPanel.add(getRecalculateButton(), java.awt.BorderLayout.SOUTH);
		}
		return recalculateButtonPanel;
	}

	/**
	 * This method initializes recalculateButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getRecalculateButton() {
		if (recalculateButton == null) {
			recalculateButton = new JButton();
			// The button doubles as a cancel button: when its text equals getRecalculateText a
			// click recalculates, and any other text makes the click cancel instead.
			recalculateButton.setText(getRecalculateText());
			// The macOS branch gets taller margins, 5 pixels top and bottom instead of 3.
			if (License.isMacOS())
				recalculateButton.setMargin(new Insets(5, 0, 5, 0));
			else
				recalculateButton.setMargin(new Insets(3, 0, 3, 0));
			recalculateButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// Focus goes back to the current equation field before the work starts, so
					// typing can continue there.
					if (FunctionManager.getInstance().getCurrentEqPanel() != null) {
						FunctionManager.getInstance().getCurrentEqPanel().getEqTextFieldCurrent().
								requestFocusInWindow();
					}
					if (recalculateButton.getText().equals(getRecalculateText()))
						recompute();
					else
						cancel();
				}
			});
		}
		return recalculateButton;
	}
	
	protected void recompute() {
		// The only call in this class that passes true as the second argument to calculateAll.
		FunctionManager.getInstance().calculateAll(true, true, false);
	}

	/**
	 * This method initializes keyboard	
	 * 	
	 * @return soltevan.calculator.gui.Keyboard	
	 */
	public Keyboard getKeyboard() {
		if (keyboard == null) {
			// Every keypad event recalculates with all three calculateAll flags false.
			keyboard = new Keyboard(false, true);
			keyboard.addDialogListener(new DialogListener() {
				public void dialogEventOccurred(DialogEvent e) {
					FunctionManager.getInstance().calculateAll(false, false, false);
				}
			});
		}
		return keyboard;
	}
	
	/**
	 * This method initializes newButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getNewButton() {
		if (newButton == null) {
			newButton = new JButton();
			newButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/new.gif")));
			newButton.setToolTipText("New");
			// Whenever the New button is resized, the add, delete and example buttons are resized
			// against it; only the example button passes true as the third argument.
			newButton.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					Util.resizeButton(addButton, newButton, false);
					Util.resizeButton(deleteButton, newButton, false);
					Util.resizeButton(exampleButton, newButton, true);
				}
			});
			newButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					newFile();
				}
			});
		}
		return newButton;
	}

	/**
	 * This method initializes openButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton();
			openButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/open.gif")));
			openButton.setToolTipText("Open");
			openButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					openFile();
				}
			});
			
		}
		return openButton;
	}

	/**
	 * This method initializes saveButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/save.gif")));
			saveButton.setToolTipText("Save");
			saveButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					saveFile(false);
				}
			});
		}
		return saveButton;
	}

	/**
	 * This method initializes eqContainer	
	 * 	
	 * @return soltevan.calculator.gui.EquationContainer	
	 */
	public EquationContainer getEqContainer() {
		if (eqContainer == null) {
			eqContainer = new EquationContainer();
			eqContainer.addDialogListener(new DialogListener() {
				public void dialogEventOccurred(DialogEvent e) {
					eqContainerChanged(e);
				}
			});	
		}
		return eqContainer;
	}
	
	public void selectEquations() {
		eqContainer.selectEquations();
	}
	
	/**
	 * Clears all equations, FunctionManager's data and the result text. With newFile true it also
	 * forgets the file, updates the title, inserts one focused blank equation and clears
	 * isFileLoading. With false the flag stays set, so the caller must clear it, as openFile's
	 * finally block does.
	 */
	public void newFile(boolean newFile) {
		isFileLoading = true;
		if (newFile)
			this.file = null;
		eqContainer.removeAllEquations();
		FunctionManager.getInstance().clear();
		FunctionManager.getInstance().setCurrentEqPanel(null);
		resultTextArea.setText("");
		if (newFile) {
			try {
				MainPanel.getInstance().updateTitle();
				insertEquation("", true, null, true);
			} catch (LimitedVersionException e) {}
			isFileLoading = false;
		}
	}

	/**
	 * Asks for confirmation first; the recalculation after the dialog runs whether or not the user
	 * confirmed.
	 */
	public void newFile() {
		if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, 
				"Creating new file...Are you sure?",
				"New File", JOptionPane.YES_NO_OPTION)) {
			newFile(true);
		}
		FunctionManager.getInstance().calculateAll(true, false, false);
	}
	
	/**
	 * Deferred with invokeLater so the chooser opens after the current event has finished.
	 */
	public void openFile() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				File f = showFileChooser(false, License.fileExtension(), License.productName());
				if (f != null)
					openFile(f);
			}
		});
	}
	
	/**
	 * Also deferred. Any exception resets file to null and shows the message, and results are
	 * recalculated after success or failure.
	 */
	public void openFile(final File newfile) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					openFile(newfile, true);
				} catch (Exception e) {
					file = null;
					e.printStackTrace();
					JOptionPane.showMessageDialog(Util.getDialogOwner(), Util.getMessage(e),
							"Opening Error", JOptionPane.ERROR_MESSAGE);
				}
				FunctionManager.getInstance().calculateAll(true, false, false);
			}
		});
	}

	/**
	 * Reads the file as UTF-8 and starts one equation per newline, with text after the last
	 * newline as the final equation. For example "1+2\nx=3" gives "1+2" with focus, then "x=3"
	 * after it. "a\n" gives "a" and then a blank equation, and an empty file gives one blank
	 * equation.
	 */
	public void openFile(File f, boolean saveFileNameInConfig) throws IOException, ClassNotFoundException {
		System.out.println("Opening file: " + f + " ...");
		// The stream is opened before anything is cleared, so a missing file throws while the
		// current equations are still in place.
		FileInputStream fis = new FileInputStream(f);
		file = null;
		// Passing false leaves isFileLoading set, so the insertions below raise no container
		// handling.
		newFile(false);
		Reader r = new InputStreamReader(fis, "UTF8");
		ArrayList<EquationPanel> eqPanels = FunctionManager.getInstance().getEqPanels();
		try {
			int c = r.read();
			String eqStr = "";
			boolean firstTime = true;
			while (c != -1) {
				if (c == '\n') {
					// Each equation goes after the last panel in FunctionManager's list, and only
					// the first one requests focus.
					insertEquation(eqStr, true, eqPanels.isEmpty() ? null : eqPanels.get(eqPanels.size() - 1), firstTime);
					firstTime = false;
					eqStr = "";
				} else {
					// Characters are appended one by one, so a carriage return before a newline
					// stays in the equation text.
					eqStr += (char)c;
				}
				c = r.read();
			}
			
			if (eqPanels.isEmpty())
				insertEquation("", true, null, true);
			else
				insertEquation(eqStr, true, eqPanels.get(eqPanels.size() - 1), firstTime);
			// The temp-file restore passes false, so file stays null and the recent-file list and
			// title are left as they are.
			if (saveFileNameInConfig) {
				file = f;
				Config.getInstance().addFile(file.getAbsolutePath());
				MainPanel.getInstance().updateTitle();
			}
		} catch (LimitedVersionException e) {
		
		} finally {
			// The reader is closed and the loading flag cleared even when reading throws.
			r.close();
			isFileLoading = false;
		}
		// Runs after the finally block and makes the first panel current.
		FunctionManager.getInstance().setCurrentEqPanel(eqPanels.get(0));
	}

	/**
	 * Prompts when asked to, when there is no file yet or when the file cannot be written. After a
	 * failed write following a prompt the chooser appears again. Without a prompt the error is
	 * shown once and the loop stops, and a cancel leaves it at once.
	 */
	public void saveFile(boolean alwaysPrompt) {
		boolean prompt = alwaysPrompt || file == null || !file.canWrite();
		boolean success = false;
		while (!success) {
			if (prompt) {
				File f = showFileChooser(true,
						License.fileExtension(), License.productName());
				if (f == null)
					break;
				// The chosen file is stored before writing, so even a failed write leaves file
				// pointing at it.
				file = f;
			}
			try {
				saveFile(file);
				success = true;
				Config.getInstance().addFile(file.getAbsolutePath());
				updateTitle();
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
				JOptionPane.showMessageDialog(Util.getDialogOwner(), Util.getMessage(e),
						"Saving Error", JOptionPane.ERROR_MESSAGE);
				if (!prompt)
					break;
			}
		}
	}
	
	/**
	 * Writes the container's text form, which openFile reads back line by line, replacing any
	 * existing content; the writer is closed even when the write throws.
	 */
	public void saveFile(File f) throws IOException {
		if (Util.DEBUG)
			System.out.println("Saving file: " + f + " ...");
		String text = eqContainer.toString();

		FileOutputStream fos = new FileOutputStream(f);
		Writer w = new OutputStreamWriter(fos, "UTF8");
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}

	
	/**
	 * This method initializes decimalPanel	
	 * 	
	 * @return soltevan.calculator.gui.DecimalPanel	
	 */
	public DecimalPanel getDecimalPanel() {
		// The formatter is refreshed before the recalculation so new results use the new
		// precision.
		if (decimalPanel == null) {
			decimalPanel = new DecimalPanel();
			decimalPanel.addDialogListener(new DialogListener() {
				public void dialogEventOccurred(DialogEvent e) {
					Util.updateDecimalFormatter();
					FunctionManager.getInstance().calculateAll(true, false, false);
				}
			});
			decimalPanel.addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					// A divider location of -1 makes the split pane lay out from preferred sizes
					// when this tab is shown.
					MainPanel.this.dialogSplitPane.setDividerLocation(-1);
					MainPanel.this.dialogSplitPane.updateUI();
				}
			});
		}
		return decimalPanel;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		// The minimum height is measured with the rows set to 2, then rows go back to 0 so the
		// area sizes to its text. For example, a two-row preferred height of 32 with border insets
		// of 1 and 1 gives a minimum and preferred height of 34.
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getResultTextArea());
			Insets insets = jScrollPane.getBorder().getBorderInsets(jScrollPane);
			int totalInsets = insets.top + insets.bottom;
			resultTextArea.setRows(2);
			jScrollPane.setMinimumSize(new Dimension(0, resultTextArea.getPreferredSize().height + totalInsets));
			jScrollPane.setPreferredSize(jScrollPane.getMinimumSize());
			resultTextArea.setRows(0);
		}
		return jScrollPane;
	}

	/**
	 * This method initializes resultTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	public JTextArea getResultTextArea() {
		// Copies calculationPanel's background, so calculationPanel must exist first;
		// getCalculationPanel assigns it before building the split pane that leads here.
		if (resultTextArea == null) {
			resultTextArea = new JTextArea();
			resultTextArea.setBackground(calculationPanel.getBackground());
			resultTextArea.setLineWrap(true);
			resultTextArea.setWrapStyleWord(true);
			resultTextArea.setEditable(false);
			// The same area is handed to FunctionManager and the keyboard, so both write results
			// into it.
			FunctionManager.getInstance().setResultTextArea(resultTextArea);
			getKeyboard().setResultTextArea(resultTextArea);
			resultTextArea.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// A release of any button other than the left one opens the copy popup at the
					// pointer.
					if (e.getButton() != MouseEvent.BUTTON1) {
						CopyPopup.getSimpleInstance().show(resultTextArea, e.getX(), e.getY());						
					}
				}
			});
		}
		return resultTextArea;
	}

	/**
	 * This method initializes resultSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	public JSplitPane getResultSplitPane() {
		if (resultSplitPane == null) {
			resultSplitPane = new JSplitPane();
			resultSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			resultSplitPane.setOneTouchExpandable(true);
			// -1 lays the divider out from the components' preferred sizes.
			resultSplitPane.setDividerLocation(-1);
			resultSplitPane.setResizeWeight(1.0D);
			resultSplitPane.setContinuousLayout(true);
			resultSplitPane.setBorder(null);
			resultSplitPane.setTopComponent(getEqContainer());
			resultSplitPane.setBottomComponent(getJScrollPane());
		}
		return resultSplitPane;
	}
	
	/**
	 * Shows the current function's result with the caret at the start so a long result is seen
	 * from its beginning. With a current panel but no function the text is left as it was, and
	 * with no current panel it is cleared.
	 */
	public void updateMainResult() {
		if (FunctionManager.getInstance().getCurrentEqPanel() != null) {
			Function function = FunctionManager.getInstance().getCurrentGraph();
			if (function != null)
				getResultTextArea().setText(function.getResultStr());
			getResultTextArea().setCaretPosition(0);
		} else
			getResultTextArea().setText("");
	}

	/**
	 * This method initializes exampleButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getExampleButton() {
		if (exampleButton == null) {
			exampleButton = new JButton();
			exampleButton.setText("Example");
			exampleButton.setToolTipText("Insert example expressions");
			exampleButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					showExample();
				}
			});
		}
		return exampleButton;
	}

	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	public JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
			addDialogs(jTabbedPane);
			// A tab change resets the lower split pane to the new tab's preferred size with
			// dividerLockFlag held true around it, then syncs the view menu and stores the tab
			// index in Config.
			jTabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					dividerLockFlag = true;
					dialogSplitPane.resetToPreferredSizes();
					dividerLockFlag = false;
					MenuBar.getInstance().updateViewMenuSelection(jTabbedPane.getSelectedIndex());
					Config.getInstance().setTabSelection(jTabbedPane.getSelectedIndex());
				}
			});
		}
		return jTabbedPane;
	}

	/**
	 * The order here fixes the tab indexes used by showDialog, the view menu and the saved tab
	 * selection: 0 keypad, 1 library, 2 precision, 3 general settings.
	 */
	protected void addDialogs(JTabbedPane jTabbedPane) {
		jTabbedPane.addTab(null, new ImageIcon(getClass().getResource(
			"/soltevan/calculator/icons/keypad.gif")), getKeyboard(),
			"Keypad");
		jTabbedPane.addTab(null, new ImageIcon(getClass().getResource(
			"/soltevan/calculator/icons/library.gif")), getFunctionsPanel(),
			"Functions & Constants Library");
		jTabbedPane.addTab(null, new ImageIcon(getClass().getResource(
			"/soltevan/calculator/icons/decimal.gif")), getDecimalPanel(),
			"Precision Settings");
		jTabbedPane.addTab(null, new ImageIcon(getClass().getResource(
			"/soltevan/calculator/icons/settings.gif")), getSettingPanel(),
			"General Settings");
	}

	/**
	 * This method initializes onTopToggleButton	
	 * 	
	 * @return javax.swing.JToggleButton	
	 */
	public JToggleButton getOnTopToggleButton() {
		if (onTopToggleButton == null) {
			onTopToggleButton = new JToggleButton();
			onTopToggleButton.setIcon(new ImageIcon(getClass().getResource(
				"/soltevan/calculator/icons/pin.gif")));
			onTopToggleButton.setToolTipText("Always on top");
			onTopToggleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The setting is stored in Config and applied to the window together, so both
					// follow the toggle state.
					Config.getInstance().setAlwaysOnTop(onTopToggleButton.isSelected());
					Util.getDialogOwnerAsJFrame().setAlwaysOnTop(onTopToggleButton.isSelected());
				}
			});
		}
		return onTopToggleButton;
	}
		

	/**
	 * Ignored while a file is loading. Every command except GAINED_FOCUS first gets a chance to
	 * append a blank equation and to enable the compute thread. Key and Enter events recalculate,
	 * and focus changes the current panel and refreshes the result only when the panel differs. A
	 * double click opens the new-equation dialog when the current function's equation at index 1
	 * is an equation.
	 */
	protected void eqContainerChanged(DialogEvent e) {
		if (isFileLoading)
			return;
		int command = e.getCommand();
		// The event source is cast to EquationPanel, so the container must raise events with the
		// panel as source.
		EquationPanel sourcePanel = (EquationPanel)e.getSource();
		
		if (command != DialogEvent.GAINED_FOCUS)
			insertBlankEquationAndEnableComputeThread();
		
		switch (command) {
			case DialogEvent.ENTER_PRESSED:
			case DialogEvent.KEY_PRESSED:
				FunctionManager.getInstance().
				calculateAll(false, false, (command == DialogEvent.ENTER_PRESSED));
				break;
			case DialogEvent.GAINED_FOCUS:
				if (FunctionManager.getInstance().getCurrentEqPanel() != sourcePanel) {
					FunctionManager.getInstance().setCurrentEqPanel(sourcePanel);
					updateMainResult();
				}
				break;
			case DialogEvent.CHECK_MARK:
				FunctionManager.getInstance().
					calculateAll(true, false, (command == DialogEvent.ENTER_PRESSED));
				break;
			case DialogEvent.DOUBLE_CLICK:
				// Relies on FunctionManager having a current function when a double click arrives.
				MathExpression eq = FunctionManager.getInstance().getCurrentGraph().getEquation(1);
				if (eq != null && eq.isEquation())
					getNewEquationDialog().init();
				break;
		}
	}
	
	/**
	 * Writes the temp file every 10 seconds on its own thread; an interrupt during the sleep ends
	 * the thread, and a save already under way finishes first.
	 */
	public void startSaveTempFileThread() {
		saveThread = new Thread() {
			public void run() {
				System.out.println("Save Temp File Thread started...");
				final int MILLISEC_TO_SAVE = 10000;
				while (true) {
					try {
						sleep(MILLISEC_TO_SAVE);
					} catch (InterruptedException e) {
						return;
					}
					saveTempFile();
				}
			}
		};
		saveThread.start();
	}
	
	/**
	 * Stops autosave and then writes the temp file once more, after the thread has ended.
	 */
	public void stopSaveTempFileThread() {
		if (saveThread == null)
			return; // not started yet: the temp file waits for the restore question
		saveThread.interrupt();
		try {
			saveThread.join(); // a save under way ends first
		} catch (InterruptedException e) {
		}
		saveTempFile();
	}
	
	/**
	 * The temp file sits in the app data directory; a failure is printed and otherwise ignored.
	 */
	public void saveTempFile() {
		try {
			saveFile(new File(Util.getAppDataDir() + "Temp Saved.smc"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the temp file when it exists, or else starts a new document. The compute thread is
	 * then enabled and everything recalculated, even after a failure. The restore leaves file
	 * null, so the next save prompts for a name.
	 */
	public void openTempFile() {
		try {
			String fname = Util.getAppDataDir() + "Temp Saved.smc";
			File f = new File(fname);
			if (f.exists()) {
				openFile(f, false);
			} else { 
				System.out.println("Temp File does not exist: " + fname);
				newFile(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ComputeThread.setEnabled(true);
		recompute();
	}
	
	/**
	 * Index follows the tab order set in addDialogs.
	 */
	public void showDialog(int index) {
		jTabbedPane.setSelectedIndex(index);
	}
	
	protected void showExample() {
		String[] examples = new String[] {
				"10+5",
				"2*5.1",
				"10/3",
				"5^2",
				"2^3",
				"sin(90)",
				"asin(1)",
				"log(100)",
				"\u221A25",
				"rootn(3, 8)",
				"(3+(5*2))/2",
				"min(100, 55)",
				"x=12",
				"my_variable=2+3",
				"5+x",
				"3*x-2*y",
		};
		// The wrap is checked before indexing, so with 16 examples the 17th press shows the first
		// one again.
		if (exampleCounter >= examples.length)
			exampleCounter = 0;
		String example = examples[exampleCounter];
		exampleCounter++;
		// Replaces the current equation's text, so a current panel must exist.
		FunctionManager.getInstance().getCurrentEqPanel().
			getEqTextFieldCurrent().setText(example);
	}
	
	private LibraryPanel getFunctionsPanel() {
		if (functionsPanel == null) {
			functionsPanel = new LibraryPanel();
		}
		return functionsPanel;
	}

	/**
	 * This method initializes printButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton();
			printButton.setToolTipText("Print");
			printButton.setIcon(new ImageIcon(getClass().getResource(
				"/soltevan/calculator/icons/print.gif")));
			printButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// In the limited edition the print button does nothing.
					if (License.isLimitedEdition())
						return;
					ArrayList<EquationPanel> eqPanels = FunctionManager.getInstance().getEqPanels();
					int size = eqPanels.size();
					// One row per equation panel: the equation text in the first column and its
					// result text in the second.
					Object[][] data = new Object[size][2];
					for (int i = 0; i < size; i++) {
						data[i][0] = eqPanels.get(i).getEqTextFieldCurrent().getText();
						data[i][1] = eqPanels.get(i).getEqResultTextField().getText();
					}
					try {
						JTable table = new JTable(new DefaultTableModel(data, new String[] {"a", "b"}));
						table.setSize(2000, 2000);
						autoResizeTable(table, true);
						PrinterJob job = PrinterJob.getPrinterJob();
						// A cancelled print dialog returns false, and then nothing is printed.
						if (job.printDialog())
							Util.printTable(table, job, null);
					} catch (Exception ex) {
						Util.reportError(ex);
					}
				}
			});
		}
		return printButton;
	}
	
	public static int autoResizeTable(JTable table, boolean adjustForHeader) {
		return autoResizeTable(table, adjustForHeader, DEFAULT_COLUMN_PADDING);
	}
	
	/**
	 * Sets each column to its widest content plus padding and returns the summed width including
	 * inter-cell spacing. The header's preferred width and the table's width follow that total.
	 * For example, column widths 80 and 120 with spacing 1 return 201. A table with no columns is
	 * left unchanged and 0 is returned.
	 */
	public static int autoResizeTable(JTable table, boolean adjustForHeader,
			int columnPadding) {

		int tableWidth = 0;
		int columnCount = table.getColumnCount();
		Dimension cellSpacing = table.getIntercellSpacing();
		if (columnCount > 0) {
			int[] columnWidths = new int[columnCount];

			//Determine highest cell width
			for (int col = 0; col < columnCount; col++) {
				columnWidths[col] = getMaxColumnWidth(table, col, true, columnPadding);
				tableWidth += columnWidths[col];
			}

			//Add space for inter-cell spacing
			tableWidth += (columnCount - 1) * cellSpacing.width;

			//Make sure header is wide enough
			JTableHeader th = table.getTableHeader();
			Dimension headerSize = th.getPreferredSize();
			headerSize.width = tableWidth;
			th.setPreferredSize(headerSize);

			//Compute table size
			Dimension spacing = table.getIntercellSpacing();
			Dimension tableSize = new Dimension();
			int rh = table.getRowHeight();
			if (rh == 0)
				rh = 16;
			tableSize.height = headerSize.height +
				((rh + spacing.height) * table.getRowCount());
			tableSize.width = tableWidth;

			//Size columns
			TableColumnModel tcMod = table.getColumnModel();
			int cumWidth = 0;
			for (int col = 0; col < columnCount; col++) {
				tcMod.getColumn(col).setWidth(columnWidths[col]);
				cumWidth += columnWidths[col];
			}

			table.setSize(cumWidth, 100);
			table.invalidate();
			table.repaint();
		}
		return tableWidth;
	}
	
	/**
	 * Measures the header with its renderer or, with no renderer, as a JLabel string; a header
	 * value that is not a String counts as 0. Each row is then rendered: text components are
	 * measured by string width and other components, such as a DefaultTableCellRenderer label, by
	 * preferred size. For example, a header of 7 and cells of 40 and 65 with padding 5 give 70.
	 */
	private static int getMaxColumnWidth(JTable table, int column, boolean includeHeader,
			int columnPadding) {
		
		TableColumn tc = table.getColumnModel().getColumn(column);
		int width = 0;
		String temp;
		if (includeHeader) {//Get width of column header
			TableCellRenderer headerRenderer = tc.getHeaderRenderer();
			if (headerRenderer != null) {
				Component comp = headerRenderer.getTableCellRendererComponent(table,
					tc.getHeaderValue(), false, false, 0, column);
				if (comp instanceof JTextComponent) {
					JTextComponent comp2 = ((JTextComponent) comp);
					temp = comp2.getText();
					width = SwingUtilities.computeStringWidth(comp2.getFontMetrics(comp2.getFont()), temp);
				} else {
					width = comp.getPreferredSize().width;
				}
			} else {
				try {
					temp = (String) tc.getHeaderValue();
					JLabel comp = new JLabel(temp);
					width = SwingUtilities.computeStringWidth(comp.getFontMetrics(comp.getFont()), temp);
				} catch (ClassCastException e) {
					width = 0;
				}
			}
		}
		int colWidth = 0;
		
		for (int r = 0; r < table.getRowCount(); r++) {
			TableCellRenderer renderer = table.getCellRenderer(r, column);
			Component comp = renderer.getTableCellRendererComponent(
				table, table.getValueAt(r, column), false, false, r, column);
			
			if (comp instanceof JTextComponent) {
				JTextComponent comp2 = ((JTextComponent) comp);
				temp = comp2.getText();
				colWidth = SwingUtilities.computeStringWidth(comp2.getFontMetrics(comp2.getFont()), temp);
				width = Math.max(width, colWidth);
			} else {
				colWidth = comp.getPreferredSize().width;
				width = Math.max(width, colWidth);
			}
		}
		return width + columnPadding;
	}
	
	

	/**
	 * This method initializes settingPanel	
	 * 	
	 * @return soltevan.calculator.gui.SettingPanel	
	 */
	public SettingPanel getSettingPanel() {
		if (settingPanel == null) {
			settingPanel = new SettingPanel();
		}
		return settingPanel;
	}
	
	public NewEquationDialog getNewEquationDialog() {
		if (newEquationDialog == null) {
			newEquationDialog = new NewEquationDialog();
		}
		return newEquationDialog;
	}

	/**
	 * Serves both as the button label and as the test in its click handler that decides between
	 * recalculating and cancelling.
	 */
	public String getRecalculateText() {
		return "Recalculate All";
	}
	
	/**
	 * Cancels the math and compute work, shows the feedback dialog when no feedback is recorded,
	 * marks the run as successful in Config and ends the JVM.
	 */
	public void exit() {
		System.out.println("Initiating exit...");
		BigMath.cancel();
		ComputeThread.cancel();
		if (!Config.getInstance().isFeedbackGiven())
			new FeedbackDialog().setVisible(true);
		Config.getInstance().setLastRunSuccessful(true);
		System.exit(0);
	}
	
	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	/**
	 * A blank equation is appended after the last one only when the list is empty or the last one
	 * has non-blank text. A pending doNotInsertBlank count is used up in that case instead. The
	 * free edition stops at License.MAX_FREE_EQ equations. If the compute thread is off it is
	 * enabled and everything recalculated once.
	 */
	public void insertBlankEquationAndEnableComputeThread() {
		ArrayList<EquationPanel> eqPanels = eqContainer.getEqPanels();
		EquationPanel lastEq = eqPanels.isEmpty() ? null : eqPanels.get(eqPanels.size() - 1);
		// lastEq is null only when the list is empty, and the short-circuit keeps it from being
		// dereferenced then.
		if (eqPanels.isEmpty() || !lastEq.getEqTextFieldCurrent().getText().trim().equals("")) {
			if (doNotInsertBlank > 0)
				doNotInsertBlank--;
			else if (!License.isFreeEdition() || eqPanels.size() < License.MAX_FREE_EQ)
				try {
					insertEquation("", true, lastEq, false);
				} catch (LimitedVersionException e) {}
		}
		if (!ComputeThread.isEnabled()) {
			ComputeThread.setEnabled(true);
			recompute();
		}
	}

	/**
	 * This method initializes progressPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getProgressPanel() {
		if (progressPanel == null) {
			progressPanel = new JPanel();
			progressPanel.setVisible(false);
			progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
			progressPanel.add(getProgressLabel());
			progressPanel.add(getProgressBar());
		}
		return progressPanel;
	}

	/**
	 * This method initializes progressLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getProgressLabel() {
		if (progressLabel == null) {
			progressLabel = new JLabel("Calculating...");
		}
		return progressLabel;
	}

	/**
	 * This method initializes progressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
		}
		return progressBar;
	}
	
	/**
	 * Shows or hides the progress panel, sets its label and restarts the bar at 0 with the given
	 * maximum; with a maximum of 50, fifty calls to progress fill it.
	 */
	public void initProgressBar(boolean progressPanelVisible, String progressLabelText, int progressBarMax) {
		progressPanel.setVisible(progressPanelVisible);
		progressLabel.setText(progressLabelText);
		progressBar.setMaximum(progressBarMax);
		progressBar.setValue(0);
	}
	
	public void progress() {
		// One step per call; the bar's model clamps values above the maximum.
		progressBar.setValue(progressBar.getValue() + 1);
	}
	
	/**
	 * Titles the frame with the file name followed by the product name, or the product name alone
	 * for an unsaved document; nothing happens while no application instance exists.
	 */
	public void updateTitle() {
		MainApplication app = MainApplication.getInstance();
		if (app != null) {
			JFrame frame = app.getJFrame();
			if (file == null)
				frame.setTitle(License.productName());
			else
				frame.setTitle(file.getName() + " - " + License.productName());
		}
	}

	public boolean isCursorAutoChange() {
		return cursorAutoChange;
	}

	public void setCursorAutoChange(boolean cursorAutoChange) {
		this.cursorAutoChange = cursorAutoChange;
	}
	
	protected void cancel() {
		// Reached from the recalculate button when its text is not the recalculate label.
		ComputeThread.cancel();
	}

	public boolean isFileLoading() {
		return isFileLoading;
	}
}
