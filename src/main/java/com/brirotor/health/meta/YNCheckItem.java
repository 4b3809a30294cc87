/*
 * Selection item graded on six fixed levels from N through ++++, whose position doubles as the
 * chart value.
 */
package com.brirotor.health.meta;

import com.brirotor.health.common.StringUtil;

import java.util.Arrays;
import java.util.regex.Pattern;

public class YNCheckItem extends SelectionCheckItem {

	/**
	 * Matches a run of one or more plus signs.
	 */
	private static Pattern pattern = Pattern.compile("\\++");

	public YNCheckItem() {
		setOptions(Arrays.asList(new Option[] {
				new Option("N", "N"),
				new Option("+-", "+-"),
				new Option("+", "+"),
				new Option("++", "++"),
				new Option("+++", "+++"),
				new Option("++++", "++++") }));
	}

	@Override
	public int findOptionIndexByValue(String optionValue) {
		if (optionValue != null) {
			optionValue = StringUtil.trim(optionValue);
			for (int i = 0; i < getOptions().size(); i++) {
				if (optionValue.equals(getOptions().get(i).getValue())) {
					return i;
				}
			}

			// Loose matching on the trimmed value: either listed character or a leading N gives 0,
			// and a leading Y gives 2.
			if (optionValue.contains("阴") || optionValue.startsWith("N")) {
				return 0;
			} else if (pattern.matcher(optionValue).matches()) {
				int length = optionValue.length();
				// Runs of one to four pluses were caught by the exact loop, so this yields 5 for
				// longer runs, e.g. +++++++ gives 5.
				return length >= 5 ? 5 : length + 1;
			} else if (optionValue.contains("阳") || optionValue.startsWith("Y")) {
				return 2;
			} else if (optionValue.equals("+-")) {
				return 1;
			} else {
				return 0;
			}
		}

		return 0;
	}

	@Override
	public boolean canShowChart() {
		return true;
	}

	/**
	 * The chart value is the level index, e.g. ++ gives 3.
	 */
	@Override
	public double convertValue(String value) {
		return findOptionIndexByValue(value);
	}
}
