package tns.core.kamora.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A page of a wizard. The wizard adds what buildUI returns to the page, calls syncUI each time
 * the page is shown and syncData when the page is left forward: false keeps the page. The pages
 * share config, so each reads what the pages before it stored.
 */
public abstract class WizardPanel extends JPanel {
	protected static Config config = new Config();

	public WizardPanel()
	{
		super(new BorderLayout());
	}

	protected abstract Component buildUI();

	public abstract void syncUI();

	public abstract boolean syncData();

	/** Shows the title on the page's frame. */
	public void setTitle(String title)
	{
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/** The pages' shared settings; an absent key reads as null, or as false for a boolean. */
	public static class Config extends Hashtable {
		public String getString(String key)
		{
			return (String) get(key);
		}

		public void putString(String key, String value)
		{
			put(key, value);
		}

		public boolean getBoolean(String key)
		{
			return Boolean.TRUE.equals(get(key));
		}

		public void putBoolean(String key, boolean value)
		{
			put(key, Boolean.valueOf(value));
		}
	}
}
