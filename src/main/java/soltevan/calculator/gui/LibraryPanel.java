/*
 * Builds a tree of library entries from LibraryDB, grouped by category and subcategory, beside a
 * text area that shows the selected entry's signature and description. Selecting an entry enables
 * the Insert button. The button or a double click inserts the entry's name into the current
 * equation line through FunctionManager, adding an opening bracket for functions.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.LibraryDB;
import soltevan.calculator.util.LibraryInfo;

/**
 * "Functions & Constants Library" tab: the library entries by category with their description.
 */
public class LibraryPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTree libraryTree = null;
	private JTextArea descriptionTextArea = null;
	private JButton insertButton = null;

	/**
	 * This is the default constructor
	 */
	public LibraryPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.add(new JScrollPane(getDescriptionTextArea()), BorderLayout.CENTER);
		descriptionPanel.add(getInsertButton(), BorderLayout.SOUTH);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(getLibraryTree()),
				descriptionPanel);
		// Extra width is shared equally between the tree and the description.
		splitPane.setResizeWeight(0.5D);
		splitPane.setBorder(null);
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * This method initializes libraryTree: category, subcategory ("All" = none), entry name
	 *
	 * @return javax.swing.JTree
	 */
	private JTree getLibraryTree() {
		if (libraryTree == null) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode();
			// Maps a parent's name plus a child's name to the child node, so each category, and
			// each subcategory within it, is created once and reused by later entries.
			Map<String, DefaultMutableTreeNode> categories = new HashMap<String, DefaultMutableTreeNode>();
			for (LibraryInfo info : LibraryDB.getInstance().getFunctions()) {
				DefaultMutableTreeNode parent = root;
				// Each entry descends at most two levels, and a level named "All" is skipped. An
				// entry with subcategory "All" hangs directly under its category, and one with
				// category "All" skips that level.
				for (String category : new String[] { info.getCategory(), info.getSubcategory() }) {
					if (category.equals("All"))
						continue;
					// The key joins the parent's name with the child's, so a subcategory of the
					// same name under two categories becomes two nodes; the invisible root has no
					// user object and contributes "null".
					String key = parent.getUserObject() + "/" + category;
					DefaultMutableTreeNode node = categories.get(key);
					if (node == null) {
						node = new DefaultMutableTreeNode(category);
						categories.put(key, node);
						parent.add(node);
					}
					parent = node;
				}
				// Entries are leaves holding the LibraryInfo itself, in the order LibraryDB
				// returns them.
				parent.add(new DefaultMutableTreeNode(info));
			}
			libraryTree = new JTree(root) {
				private static final long serialVersionUID = 1L;

				@Override
				public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf,
						int row, boolean hasFocus) {
					Object o = ((DefaultMutableTreeNode) value).getUserObject();
					// Leaves show the entry name; category nodes show their string.
					return (o instanceof LibraryInfo) ? ((LibraryInfo) o).getName() : String.valueOf(o);
				}
			};
			libraryTree.setRootVisible(false);
			libraryTree.setVisibleRowCount(8);
			libraryTree.setShowsRootHandles(true);
			libraryTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					LibraryInfo info = getSelectedInfo();
					// The text is the entry's functions line, a newline and its description;
					// selecting a category or clearing the selection empties it.
					getDescriptionTextArea().setText(info == null ? "" : 
						info.getFunctions() + "\n" + info.getDescription());
					// Moving the caret to the start shows a long description from its top.
					getDescriptionTextArea().setCaretPosition(0);
					getInsertButton().setEnabled(info != null);
				}
			});
			libraryTree.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A double click inserts only on an entry and leaves category nodes to the
					// tree's own handling.
					if (e.getClickCount() >= 2 && getSelectedInfo() != null)
						insertSelected();
				}
			});
		}
		return libraryTree;
	}

	/**
	 * @return the selected library entry, null when none (or a category) is selected
	 */
	private LibraryInfo getSelectedInfo() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLibraryTree().getLastSelectedPathComponent();
		// Category nodes hold strings, so the type test separates them from entries.
		if (node == null || !(node.getUserObject() instanceof LibraryInfo))
			return null;
		return (LibraryInfo) node.getUserObject();
	}

	/**
	 * Insert the selected entry into the current line as the keypad does: its name, plus "(" for a function
	 */
	private void insertSelected() {
		LibraryInfo info = getSelectedInfo();
		// Nothing happens when no equation line is current.
		if (info != null && FunctionManager.getInstance().getCurrentEqPanel() != null) {
			String op = info.getName();
			// An opening bracket is added only when the functions text has a '(' before its first
			// '='. For example, "sin(x) = ..." gives bracket 3 and equal 7, so "sin(" is inserted.
			// Text with no '(' or no '=' leaves the name alone.
			final int bracket = info.getFunctions().indexOf('(');
			final int equal = info.getFunctions().indexOf('=');
			if (bracket != -1 && bracket < equal) {
				op = op + "(";
			}
			FunctionManager.getInstance().getCurrentEqPanel().insertText(op);
		}
	}

	/**
	 * This method initializes descriptionTextArea
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getDescriptionTextArea() {
		if (descriptionTextArea == null) {
			descriptionTextArea = new JTextArea();
			descriptionTextArea.setEditable(false);
			descriptionTextArea.setLineWrap(true);
			descriptionTextArea.setWrapStyleWord(true);
			// Matching the panel background makes the read-only text look like a label.
			descriptionTextArea.setBackground(getBackground());
		}
		return descriptionTextArea;
	}

	/**
	 * This method initializes insertButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getInsertButton() {
		if (insertButton == null) {
			insertButton = new JButton("Insert");
			insertButton.setToolTipText("Insert into the current line (or double-click the entry)");
			// Stays disabled until an entry is selected.
			insertButton.setEnabled(false);
			// Not focusable, so clicking it leaves the keyboard focus where it was, such as in the
			// equation line.
			insertButton.setFocusable(false);
			insertButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertSelected();
				}
			});
		}
		return insertButton;
	}
}
