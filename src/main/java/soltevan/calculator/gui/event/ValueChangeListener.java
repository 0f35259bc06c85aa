/*
 * Callback that receives each ValueChangeEvent with its value and finalized flag.
 */
package soltevan.calculator.gui.event;

import java.util.EventListener;

public interface ValueChangeListener extends EventListener {
	void valueChanged(ValueChangeEvent valueChangeEvent);
}
