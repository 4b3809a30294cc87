/*
 * Base for configuration entries with a code, an optional label and an optional encyclopedia term.
 * Their display text is translated through an optional I18nManager.
 */
package com.dallelio.checkitem;

import com.dallelio.easy.commons.utils.StringUtils;

import java.io.Serializable;

public abstract class CodeAndLabelSupport implements Serializable {

	private static final long serialVersionUID = -6707561790358438887L;

	private String code;

	private String label;

	private String baike;

	protected I18nManager i18nManager;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		// A blank label falls back to the code. The chosen text is itself the translation key, and
		// it comes back untranslated when no manager is set.
		String code = StringUtils.isBlank(this.label)?this.code:this.label;
		return i18nManager !=null ? i18nManager.getLabel(code):code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getBaike() {
		// A blank baike term falls back to the translated label.
		return StringUtils.isBlank(baike)?getLabel():baike;
	}

	public void setBaike(String baike) {
		this.baike = baike;
	}

	public void setI18nManager(I18nManager i18nManager) {
		this.i18nManager = i18nManager;
	}
}
