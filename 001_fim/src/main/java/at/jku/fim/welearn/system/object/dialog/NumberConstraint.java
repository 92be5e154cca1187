/*
 * Accepts text only if it parses as a decimal int within the inclusive range minValue to maxValue,
 * which default to the full int range. The first failing test sets errorMsg and returns false; for
 * example, with bounds 1 and 10, "12" yields "Input value is too high! (maximum value: 10)" and
 * "abc" yields "Input is not a number!".
 */
package at.jku.fim.welearn.system.object.dialog;

public class NumberConstraint implements Constraint {

	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;
	private String errorMsg = null;

	public NumberConstraint() {
	}

	public NumberConstraint(int minValue) {
		this.minValue = minValue;
	}

	public NumberConstraint(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public boolean check(String text) {
		// check if text is a number
		int value = 0;
		try {
			value = Integer.parseInt(text);
		} catch (NumberFormatException nfe) {
			errorMsg = "Input is not a number!";
			return false;
		}

		// check number for boundaries
		if (value < minValue) {
			errorMsg = "Input value is too low! (minimum value: " + minValue +
					")";
			return false;
		}
		if (value > maxValue) {
			errorMsg = "Input value is too high! (maximum value: " + maxValue
					+ ")";
			return false;
		}
		return true;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
}
