package tns.core.kamora.util;

import java.util.ResourceBundle;

/**
 * The messages of one locale bundle, by key.
 */
public class LocaleData {
	private ResourceBundle _bundle;

	public LocaleData(ResourceBundle bundle)
	{
		_bundle = bundle;
	}

	public String getMessage(String key)
	{
		return _bundle.getString(key);
	}
}
