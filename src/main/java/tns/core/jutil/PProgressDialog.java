package tns.core.jutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import tns.core.kamora.ui.KPanel;
import tns.core.kamora.ui.dialog.KDialog;
import tns.core.kamora.util.KamoraUtils;
import tns.core.kamora.util.LocaleData;
import tns.core.kamora.util.LocaleManager;
import tns.core.kamora.util.ProgressObserver;
import tns.core.kamora.util.Task;

/**
 * Progress dialog showing an animated icon, a message and a progress bar;
 * hides itself when progress reaches 100.
 */
class PProgressDialog extends KDialog implements ProgressObserver
{
	private JProgressBar bar;
	private JLabel label;
	private JLabel iconLabel;

	public PProgressDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);

		LocaleData loc = LocaleManager.getLocaleManager().getLocaleData(
			"tns.core.kamora.locale.KamoraDialogs");

		// The window's close button does nothing. Only reaching 100 hides the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		KPanel main = getMainContainer();
		main.setLayout(new BorderLayout(5, 5));
		main.setBorder(KamoraUtils.defaultBorder);

		main.add("North", label = new JLabel(loc.getMessage("tns.core.kamora.dialog.prompt.wait")));
		label.setForeground(Color.black);

		KPanel p = new KPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		iconLabel = new JLabel(KamoraUtils.getResourceManager().getIcon("tns.core.kamora.images.ani-gear.gif"));
		iconLabel.setOpaque(false);
		p.add(iconLabel);
		
		bar = new JProgressBar();
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setValue(0);
		bar.setOpaque(false);
		p.add(bar);
		main.add("Center", p);

		if (getTitle().length() == 0) {
			setTitle(loc.getMessage("tns.core.kamora.dialog.title.progress"));
		}

		// A later pack() in setMessage or track replaces this size.
		setSize(276, 139);
	}

	// implements ProgressObserver
	public void updateProgress(int progress, String msg)
	{
		setProgress(progress);
		setMessage(msg);
	}

    public void setProgress(int progress) 
    {
		// Out-of-range values are clamped: for example, 120 becomes 100 and hides the dialog, and
		// -5 becomes 0.
		if (progress < 0) { progress = 0; }
		else if (progress > 100) { progress = 100; }
       
		bar.setValue(progress);

		if (progress == 100) {
			// this will cause the dialog to be closed
			KamoraUtils.paintImmediately(bar);
			// The full bar is painted before the pause, so it is visible before the dialog hides.
			KamoraUtils.sleep(1);
			// Hidden on the event thread, after track has shown it, even when a short task gets
			// here first.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { PProgressDialog.super.setVisible(false); }
			});
		}
    }

	public void setIcon(Icon icon)
	{
		iconLabel.setIcon(icon);
	}

    public void setMessage(String message) 
	{
		label.setText(message);
		pack();
    }

	// runs the task in its own thread and shows the dialog while it reports progress
	public void track(Task task)
	{
		bar.setValue(0);
		task.addProgressObserver(this);
		Thread t = new Thread(task);
		t.start();
		pack();
		// For a modal dialog this blocks until progress 100 hides it. The observer is then removed
		// after the task's last update.
		super.setVisible(true);
		task.removeProgressObserver(this);
	}
}
