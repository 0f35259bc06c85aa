/*
 * Listener callback signalling that a calculator dialog changed; it carries no event data.
 */
package soltevan.calculator.gui.event;

import java.util.EventListener;

public interface CalculatorDialogListener extends EventListener {
	void calculatorDialogChanged();
}
