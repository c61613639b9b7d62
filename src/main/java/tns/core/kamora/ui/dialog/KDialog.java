package tns.core.kamora.ui.dialog;

import java.awt.Frame;

import javax.swing.JDialog;

import tns.core.kamora.ui.KPanel;

/**
 * A dialog whose content is a KPanel, the main container that subclasses fill.
 */
public class KDialog extends JDialog {
	private KPanel _main = new KPanel();

	public KDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		setContentPane(_main);
	}

	public KPanel getMainContainer()
	{
		return _main;
	}
}
