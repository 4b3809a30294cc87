/*
 * Base for objects that carry a code and a display label resolved through an i18n manager.
 */
package com.brirotor.health.meta;

import com.brirotor.health.common.StringUtil;

import java.io.Serializable;

public abstract class CodeAndLabelSupport implements Serializable {

	private static final long serialVersionUID = -6707561790358438887L;

	private String code;

	private String label;

	protected I18nManager i18n;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		// A blank label is replaced by the code and kept, so later calls translate the code;
		// setI18n must run first.
		if (StringUtil.isBlank(label)) {
			label = code;
		}
		return i18n.getLabel(label);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setI18n(I18nManager i18n) {
		this.i18n = i18n;
	}
}
