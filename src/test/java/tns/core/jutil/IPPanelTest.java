/*
 * Drives the wizard's connection page without a display: the options page picks "New Config", then
 * the connection page's syncData must refuse bad input before any command client is made. find
 * walks the component tree to reach the button by its name.
 */
package tns.core.jutil;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The connection page's checks, run headless: there a refusal's error dialog throws
 * HeadlessException, so that exception marks the refusal.
 */
class IPPanelTest {
	static {
		// Set in a static block so headless mode holds before any AWT class reads it.
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Depth-first search by component name; returns null when no component in the tree has that
	 * name.
	 */
	static Component find(Container c, String name)
	{
		for (Component k : c.getComponents()) {
			if (name.equals(k.getName())) return k;
			Component f = (k instanceof Container) ? find((Container) k, name) : null;
			if (f != null) return f;
		}
		return null;
	}

	/** The connection page after "New Config" is chosen on the options page. */
	static IPPanel newConfigPage()
	{
		OptionPanel options = new OptionPanel();
		((AbstractButton) find((Container) options.buildUI(), "NewConfig")).doClick();
		assertTrue(options.syncData());
		IPPanel page = new IPPanel();
		// The page holds its own built UI, and syncUI then fills it from what the options page
		// stored.
		page.add(page.buildUI());
		page.syncUI();
		return page;
	}

	@Test
	void refusesLoopbackAndAnyAddressBeforeAskingTheUnit()
	{
		IPPanel page = newConfigPage();
		for (String host : new String[] { "127.0.0.1", "127.10.0.1", "0.0.0.0" }) {
			page._host.setText(host);
			assertThrows(HeadlessException.class, page::syncData, host);
			// cmd still being null shows that no command client was made for a refused host.
			assertNull(page.cmd, host);
		}
	}

	@Test
	void refusesAMissingConfigFileAndTakesAPresentOne(@TempDir Path dir) throws Exception
	{
		IPPanel page = newConfigPage();
		Path file = dir.resolve("configs.atr");
		page._host.setText("localhost");
		page._application.setText(file.toString());
		assertThrows(HeadlessException.class, page::syncData);
		// Once the file exists the same input passes.
		Files.writeString(file, "name test\n");
		assertTrue(page.syncData());
	}
}
