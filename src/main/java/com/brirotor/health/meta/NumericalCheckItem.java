package com.brirotor.health.meta;

/**
 * JSON type "numerical": a number, charted by its value.
 */
public class NumericalCheckItem extends CheckItem {

	private static final long serialVersionUID = 2085043553616386417L;

	private double default_value;

	@Override
	public String getDefaultStringValue() {
		return Double.toString(default_value);
	}

	@Override
	public boolean canShowChart() {
		return true;
	}

	/**
	 * Null or unparseable input gives 0.
	 */
	@Override
	public double convertValue(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String findLabelByValue(String value) {
		return value;
	}
}
