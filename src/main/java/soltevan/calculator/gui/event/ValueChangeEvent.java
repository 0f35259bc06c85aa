/*
 * Event carrying a BigDecimal value and a finalized flag; both stay mutable through setters, so
 * whoever holds the event can replace them after it is built.
 */
package soltevan.calculator.gui.event;

import java.math.BigDecimal;
import java.util.EventObject;

/** Event when a number has been inserted/changed */
public class ValueChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private BigDecimal value;
	private boolean finalized;
	
	/**
	 * The two-argument form always marks the value as finalized.
	 */
	public ValueChangeEvent(Object source, BigDecimal value) {
		super(source);
		this.value = value;
		finalized = true;
	}
	
	public ValueChangeEvent(Object source, BigDecimal value, boolean finalized) {
		super(source);
		this.value = value;
		this.finalized = finalized;
	}
	
	public BigDecimal getValue() {
		return value;
	}
	
	public void setValue(BigDecimal val) {
		value = val;
	}
	
	public boolean isFinalized() {
		return finalized;
	}
	
	public void setFinalized(boolean finalized) {
		this.finalized = finalized;
	}
}
