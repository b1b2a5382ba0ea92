package galnofen.android.impl;

/**
 * Something that may carry a text.
 */
public interface TextSupport {
	String getText();

	String getText(String defaultValue);
}
