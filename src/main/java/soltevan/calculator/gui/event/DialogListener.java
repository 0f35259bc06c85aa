/*
 * Single callback that receives each DialogEvent with its command code.
 */
package soltevan.calculator.gui.event;

import java.util.EventListener;

/** generic dialogEvent listener */
public interface DialogListener extends EventListener {
	void dialogEventOccurred(DialogEvent dialogEvent);
}
