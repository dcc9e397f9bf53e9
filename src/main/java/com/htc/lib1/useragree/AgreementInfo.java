package com.htc.lib1.useragree;

/**
 * A plain holder with public fields that callers fill in directly.
 */
public class AgreementInfo {

	/**
	 * The agreement text information.
	 */
	public String text;
	/**
	 * The text to display on the positive button.
	 */
	public String positiveButton;
	/**
	 * The text to display on the negative button.
	 */
	public String negativeButton;
	/**
	 * The check box information.
	 */
	public String checkBox;
	/**
	 * The message information.
	 */
	public String message;

	/**
	 * Sets only the text. The button, check box and message fields stay null until assigned.
	 */
	public AgreementInfo(String text) {
		this.text = text;
	}
}
