package soltevan.calculator.gui;

import java.math.BigDecimal;

import javax.swing.SpinnerNumberModel;

/**
 * Spinner model whose value is always a BigDecimal, also after typing into the spinner's field.
 */
public class SpinnerBigDecimalModel extends SpinnerNumberModel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param value the first value
	 * @param minimum the lowest value, null for none
	 * @param maximum the highest value, null for none
	 * @param stepSize the change of one step up or down
	 */
	public SpinnerBigDecimalModel(BigDecimal value, BigDecimal minimum, BigDecimal maximum, BigDecimal stepSize) {
		super(value, minimum, maximum, stepSize);
	}

	@Override
	public void setValue(Object value) {
		// The edited text may arrive as a Long or a Double. Converting through toString keeps the
		// decimal digits, e.g. a Double 0.1 becomes 0.1 and not the binary expansion that new
		// BigDecimal(double) gives. The casts in incrValue rely on this.
		super.setValue(value instanceof Number && !(value instanceof BigDecimal) ? 
				new BigDecimal(value.toString()) : value);
	}

	@Override
	public Object getNextValue() {
		return incrValue(BigDecimal.ONE);
	}

	@Override
	public Object getPreviousValue() {
		return incrValue(BigDecimal.ONE.negate());
	}

	/**
	 * @param dir 1 for up, -1 for down
	 * @return the value one step away, null when it is beyond the bounds
	 */
	private BigDecimal incrValue(BigDecimal dir) {
		// BigDecimal addition is exact, e.g. 0.1 + 0.2 gives 0.3, so repeated steps do not drift.
		BigDecimal newValue = ((BigDecimal) getValue()).add(((BigDecimal) getStepSize()).multiply(dir));
		BigDecimal minimum = (BigDecimal) getMinimum();
		BigDecimal maximum = (BigDecimal) getMaximum();
		if ((minimum != null && newValue.compareTo(minimum) < 0) || (maximum != null && newValue.compareTo(maximum) > 0))
			return null;
		return newValue;
	}
}
