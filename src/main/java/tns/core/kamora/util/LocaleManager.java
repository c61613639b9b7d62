package tns.core.kamora.util;

import java.util.ResourceBundle;

/**
 * Finds the messages of the tools in the default locale.
 */
public class LocaleManager {
	private static LocaleManager _manager = new LocaleManager();

	public static LocaleManager getLocaleManager()
	{
		return _manager;
	}

	/** The messages of a bundle named like a class: "a.b.Name" is a/b/Name.properties. */
	public LocaleData getLocaleData(String bundle)
	{
		return new LocaleData(ResourceBundle.getBundle(bundle));
	}
}
