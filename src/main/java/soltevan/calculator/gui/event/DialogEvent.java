/*
 * Event object carrying an integer command code that says which dialog action happened; listeners
 * read it through getCommand, or through getCommandStr for a readable name.
 */
package soltevan.calculator.gui.event;

import java.util.EventObject;

/** generic dialogEvent */
public class DialogEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	
	public final static int ENTER_PRESSED = 1;
	public final static int KEY_PRESSED = 2;
	public final static int LOST_FOCUS = 3;
	public final static int GAINED_FOCUS = 4;
	public final static int CHECK_MARK = 5;
	public final static int TABLE_PRESSED = 6;
	public final static int ADJUST_SIZE = 7;
	public final static int DOUBLE_CLICK = 8;
	
	/**
	 * Stays 0 when the one-argument constructor is used, and 0 matches none of the constants
	 * above.
	 */
	private int command = 0;
	
	public DialogEvent(Object source) {
		super(source);
	}
	
	public DialogEvent(Object source, int command) {
		super(source);
		this.command = command;
	}
	
	public int getCommand() {
		return command;
	}
	
	/**
	 * Maps the code back to its constant's name, so 3 gives "LOST_FOCUS"; 0 or any unlisted code
	 * gives an empty string.
	 */
	public String getCommandStr() {
		switch (command) {
			case ENTER_PRESSED: return "ENTER_PRESSED";
			case KEY_PRESSED: return "KEY_PRESSED";
			case LOST_FOCUS: return "LOST_FOCUS";
			case GAINED_FOCUS: return "GAINED_FOCUS";
			case CHECK_MARK: return "CHECK_MARK";
			case TABLE_PRESSED: return "TABLE_PRESSED";
			case ADJUST_SIZE: return "ADJUST_SIZE";
			case DOUBLE_CLICK: return "DOUBLE_CLICK";
			default: return "";
		}
	}
}
