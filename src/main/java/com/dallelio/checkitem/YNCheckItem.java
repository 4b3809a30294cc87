/*
 * Selection item over six fixed options, from N and +- through + to ++++, that maps loosely
 * written text to an option index used for charts, labels and alarms.
 */
package com.dallelio.checkitem;

import com.dallelio.easy.commons.utils.StringUtils;

import java.util.Arrays;
import java.util.regex.Pattern;

public class YNCheckItem extends SelectionCheckItem {

	private static Pattern pattern = Pattern.compile("\\++");

	public YNCheckItem() {
		setOptions(Arrays.asList(new Option("N", "N"), new Option("+-", "+-"), new Option("+", "+"),
				new Option("++", "++"), new Option("+++", "+++"), new Option("++++", "++++")));
	}

	@Override
	public int findOptionIndexByValue(String optionValue) {
		if (optionValue == null) {
			return 0;
		}

		String s = StringUtils.trim(optionValue);

		for (int i = 0; i < getOptions().size(); i++) {
			if (s.equals(getOptions().get(i).getValue())) {
				return i;
			}
		}
		if (s.contains("阴") || s.startsWith("N")) {
			return 0;
		}
		if (pattern.matcher(s).matches()) {
			// n plus signs map to option n + 1, capped at the last option
			int index = s.length();
			return index >= 5 ? 5:(index + 1);
		}
		if (s.contains("阳") || s.startsWith("Y")) {
			return 2;
		}
		if (s.equals("+-")) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean canShowChart() {
		return true;
	}

	@Override
	public float convertValue(String value) {
		return findOptionIndexByValue(value);
	}

	@Override
	public String findLabelByValue(float value) {
		// The float is truncated to an option index; an index outside 0 to 5 makes get throw.
		int index = (int)value;
		return getOptions().get(index).getLabel();
	}

	@Override
	public String findLabelByValue(String value) {
		int index = findOptionIndexByValue(value);
		return getOptions().get(index).getLabel();
	}

	@Override
	public boolean isNeedAlarm(String value) {
		// Every option other than N alarms, so null input, which maps to index 0, does not.
		int index = this.findOptionIndexByValue(value);
		return index > 0;
	}
}
