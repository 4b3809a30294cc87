package com.dallelio.checkitem;

import java.io.Serializable;
import java.util.List;

public class SelectionCheckItem extends CheckItem {

	private static final long serialVersionUID = -2897474046534684357L;

	private List<Option> options;

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	public List<Option> getOptions() {
		return options;
	}

	/**
	 * Returns the index of the first option whose value equals optionValue. Null or no match gives
	 * 0, the first option.
	 */
	public int findOptionIndexByValue(String optionValue) {
		if (optionValue != null) {
			for (int i = 0; i < options.size(); i++) {
				if (optionValue.equals(options.get(i).getValue())) {
					return i;
				}
			}

			return 0;
		}

		return 0;
	}

	public static class Option implements Serializable {

		private static final long serialVersionUID = -6885737386706488226L;

		private String value;

		private String label;

		private I18nManager i18n;

		public Option() {
		}

		public Option(String value, String label) {
			this();
			this.value = value;
			this.label = label;
		}

		public void setI18nManager(I18nManager i18n) {
			this.i18n = i18n;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return i18n != null ? i18n.getLabel(label) : label;
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}

	/**
	 * options must be set before this runs.
	 */
	@Override
	public void setI18nManager(I18nManager i18n) {
		super.setI18nManager(i18n);

		for (Option option : options) {
			option.setI18nManager(i18n);
		}
	}

	@Override
	public String getDefaultStringValue() {
		return "";
	}

	@Override
	public boolean canShowChart() {
		return false;
	}

	@Override
	public float convertValue(String value) {
		return 0;
	}

	@Override
	public String findLabelByValue(float value) {
		return options.get((int) value).getLabel();
	}

	/**
	 * Because unmatched values map to index 0, an unknown value shows the first option's label.
	 * options must be non-empty.
	 */
	@Override
	public String findLabelByValue(String value) {
		int index = findOptionIndexByValue(value);

		return options.get(index).getLabel();
	}
}
