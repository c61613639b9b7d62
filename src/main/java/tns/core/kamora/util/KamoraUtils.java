package tns.core.kamora.util;

import java.awt.Component;
import java.awt.Frame;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Shared helpers of the desktop tools: the hidden parent frame of their dialogs, the default
 * border, images by resource key, and sleeps that do not throw.
 */
public class KamoraUtils {
	/** Parent of dialogs that have no window of their own; the wizard sets it to its frame. */
	public static Component phantomFrame = null;

	public static Border defaultBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);

	private static ResourceManager _resourceManager = new ResourceManager();

	public static ResourceManager getResourceManager() {
		return _resourceManager;
	}

	/** Paints the component now, from whichever thread calls. */
	public static void paintImmediately(Component c) {
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			jc.paintImmediately(0, 0, jc.getWidth(), jc.getHeight());
		} else if (c != null) {
			c.repaint();
		}
	}

	/** Sleeps the given number of seconds. */
	public static void sleep(int seconds) {
		msleep(seconds * 1000);
	}

	/** Sleeps the given number of milliseconds. */
	public static void msleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Finds images by key: "a.b.name.gif" is the class path resource a/b/name.gif.
	 */
	public static class ResourceManager {
		public Icon getIcon(String key) {
			int dot = key.lastIndexOf('.', key.lastIndexOf('.') - 1);
			String path = key.substring(0, dot).replace('.', '/') + "/" + key.substring(dot + 1);
			URL url = KamoraUtils.class.getClassLoader().getResource(path);
			return (url != null) ? new ImageIcon(url) : null;
		}
	}
}
