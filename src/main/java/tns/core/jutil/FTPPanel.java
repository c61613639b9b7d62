/*
 * Shows a scrolling trace of messages for one management operation on a device. buildUI creates
 * the message view, so it must run before syncUI or traceMessage. syncUI reads the "option" key
 * from config, builds matching confirmation text and asks the user yes or no. On yes it passes
 * this panel to the matching IFUInstall operation, and on no it resets the IFUInstall view.
 */
package tns.core.jutil;

import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import tns.core.jutil.awt.HtmlLayout;
import tns.core.jutil.awt.PackerLayout;
import tns.core.kamora.ui.ScrollbackView;
import tns.core.kamora.ui.WizardPanel;

class FTPPanel extends WizardPanel {

	ScrollbackView _messages;
	JScrollPane _scroll;
	public static int _scrollBack = 10000;

	protected Component buildUI()
	{
		JPanel mp = new JPanel();
		// The layout string is a table spec, and each component is placed by the name in its
		// component= attribute, which must match the name passed to add.
		String lay = "<table rows=1 cols=1 horz=max vert=max>" +
			"<tr><td component=main horz=max vert=max>";
		mp.setLayout(new HtmlLayout(lay));

		JPanel tp = new JPanel(new PackerLayout());
		lay = "<table rows=2 cols=1 horz=max vert=max>" +
			"<tr><td component=trace horz=max vert=max>";
		tp.setLayout(new HtmlLayout(lay));

		_messages = new ScrollbackView();
		_scroll = new JScrollPane(_messages);
		_messages.setFont(new Font("Dialog", Font.PLAIN, 12));
		// The view starts empty, and syncUI clears it again so that each run shows only its own
		// trace.
		_messages.clear();

		tp.add(_scroll, "trace");
		mp.add(tp, "main");
		return tp;
	}

	public void syncUI() {
		_messages.clear();
		String confirmStr = null;
		String options = config.getString("option");
		if (options.equals("install")) {
			setTitle("Installation Trace for " + config.getString("ipAddress"));
			// A device whose old version is "unknown" gets fresh-install wording, and any other
			// value gets update wording that names the old and new versions.
			if(config.getString("oldSwVersion").equals("unknown"))
				confirmStr = "Install 1.01 Software on " + config.getString("ipAddress") + "?";
			else
				confirmStr = "Update " + config.getString("ipAddress") + "\nfrom version "
					+ config.getString("oldSwVersion") + "\nto version 1.01?";
		}
		else if (options.equals("backup")) {
			setTitle("Backup Trace for " + config.getString("ipAddress"));
			String oldVersion = config.getString("oldSwVersion");
			confirmStr = "Backup IDU Software Version " + oldVersion + "?";
		}

		else if (options.equals("restore")) {
			setTitle("Restore Trace for " + config.getString("ipAddress"));
			String newVersion = IFUInstallController.backupVersionName(config.getString("application"));
			String oldVersion = config.getString("oldSwVersion");
			confirmStr = "Restore IDU Software Version " + newVersion + " Over Version " + oldVersion + "?";
		}
		else if (options.equals("license")) {
			setTitle("Feature  Trace for " + config.getString("ipAddress"));
			StringBuffer sb = new StringBuffer();
			sb.append("Continue Enabling the following features\n");
			sb.append("on IDU ");
			sb.append(config.getString("ipAddress"));
			sb.append(":\n");
			// featureList must hold a Vector, and each element goes on its own line, so features A
			// and B give "...:\n  -- A\n  -- B\n".
			Vector v = (Vector) config.get("featureList");
			Enumeration e = v.elements();
			while(e.hasMoreElements()){
				sb.append("  -- " + e.nextElement() + "\n");
			}
			confirmStr = sb.toString();
		}
		//NewConfig options
		else if (options.equals("newconfig")) {
            setTitle("New Configuration Trace for " + config.getString("ipAddress"));
            confirmStr = "Continue Installing New Configuration\nFile on IDU " + config.getString("ipAddress") + ":\n";
        }

		// Any option other than the five handled leaves confirmStr null, yet the dialog still
		// shows and a yes then starts nothing. Closing the dialog counts as no.
		int opt = JOptionPane.showConfirmDialog(IFUInstall.phantomFrame, confirmStr,
			"Management Option", JOptionPane.YES_NO_OPTION);
		if (opt != JOptionPane.YES_OPTION)
		{
			IFUInstall.getInstanceOf().resetView();
			return;
		}


    	// Reads the same "option" key again, and the chain below mirrors the one above, so a new
    	// option needs a branch in both.
    	String option = config.getString("option");
		if (option.equals("install")) {
			IFUInstall.getInstanceOf().push(this,
			config.getString("ipAddress"),
			config.getString("application"),
			config.getString("mdmVersion"),
			config.getString("oduVersion"),
			config.getString("fpgaVersion"),
			config.getString("ftpLogin"),
			config.getString("ftpPasswd"));
		}
		else if (option.equals("backup")) {
			IFUInstall.getInstanceOf().backup(this,
			config.getString("ipAddress"),
			config.getString("application"),
			config.getString("oldSwVersion"),
			config.getString("partNumber"),
			config.getString("serialNumber"),
			config.getString("ftpLogin"),
			config.getString("ftpPasswd"));
		}
		else if (option.equals("restore")) {
			IFUInstall.getInstanceOf().restore(this,
			config.getString("ipAddress"),
			config.getString("application"),
			config.getString("oldSwVersion"),
			config.getString("partNumber"),
			config.getString("serialNumber"),
			config.getString("ftpLogin"),
			config.getString("ftpPasswd"));
		}
		else if (option.equals("license")) {
			IFUInstall.getInstanceOf().license(this, config.getString("ipAddress"),
			config.getString("key"),
			config.getString("ftpLogin"),
			config.getString("ftpPasswd"),
			(Vector) config.get("featureList"));
		}
		else if (option.equals("newconfig")) {
            IFUInstall.getInstanceOf().newconfig(this, config.getString("ipAddress"),
            config.getString("newconfigFile"),
            config.getString("ftpLogin"),
            config.getString("ftpPasswd"));

		}

	}

	/**
	 * Appends one message to the scrollback view created in buildUI, so calling it before buildUI
	 * throws a NullPointerException.
	 */
	public void traceMessage(String m) {
		_messages.addItem(m);
	}

	/**
	 * Returns true with nothing to save, since the panel holds only trace output.
	 */
	public boolean syncData() { return true; }

}
