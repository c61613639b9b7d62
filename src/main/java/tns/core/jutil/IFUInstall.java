package tns.core.jutil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import tns.core.kamora.ui.WizardPanel;
import tns.core.kamora.util.KamoraUtils;
import tns.core.kamora.util.Task;
import tns.version.ProductBranding;

/**
 * The software management wizard: a frame that leads through OptionPanel, IPPanel and FTPPanel
 * with Back and Next, and runs the IFUInstallController job that FTPPanel asks for.
 * Arguments: [ifuDir], the folder the file fields start in, which holds the install package.
 */
public class IFUInstall {
	/** The wizard's frame, the parent of its dialogs. */
	public static JFrame phantomFrame;
	/** The folder the file fields start in and the install package lies in; null: the working folder. */
	public static String ifuDir;

	private static IFUInstall _instance;

	CardLayout _cards = new CardLayout();
	JPanel _wizard = new JPanel(_cards);
	WizardPanel[] _pages;
	int _current;
	JButton _back = new JButton("< Back");
	JButton _next = new JButton("Next >");

	public static void main(String[] args)
	{
		if (args.length > 0) ifuDir = args[0];
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				getInstanceOf().resetView();
			}
		});
	}

	public static IFUInstall getInstanceOf()
	{
		if (_instance == null) _instance = new IFUInstall();
		return _instance;
	}

	IFUInstall()
	{
		phantomFrame = new JFrame(ProductBranding.instance().ProductName() + " Software Management");
		KamoraUtils.phantomFrame = phantomFrame;

		OptionPanel option = new OptionPanel();
		option.add(option.buildUI());
		IPPanel ip = new IPPanel();
		ip.add(ip.buildUI());
		FTPPanel ftp = new FTPPanel();
		ftp.add(ftp.buildUI());
		_pages = new WizardPanel[] { option, ip, ftp };
		for (int i = 0; i < _pages.length; i++) {
			_wizard.add(_pages[i], "" + i);
		}

		_back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				show(_current - 1);
			}
		});
		// A page that refuses its data keeps the wizard where it is.
		_next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (_pages[_current].syncData()) show(_current + 1);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_back);
		buttons.add(_next);
		buttons.add(cancel);

		phantomFrame.getContentPane().add(_wizard, BorderLayout.CENTER);
		phantomFrame.getContentPane().add(buttons, BorderLayout.SOUTH);
		phantomFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		phantomFrame.pack();
		phantomFrame.setVisible(true);
	}

	/** Shows page i and fills it from the shared config. */
	void show(int i)
	{
		_current = i;
		_cards.show(_wizard, "" + i);
		_back.setEnabled(i > 0);
		_next.setEnabled(i < _pages.length - 1);
		_pages[i].syncUI();
	}

	/** Back to the first page. */
	public void resetView()
	{
		show(0);
	}

	public Component getWizard()
	{
		return _wizard;
	}

	public void push(FTPPanel p, final String ip, String application, final String mdmVersion,
		final String oduVersion, final String fpgaVersion, final String ftpLogin, final String ftpPasswd)
	{
		final String pkg = new File(ifuDir, application).getPath();
		run(p, new Job() {
			public void run(IFUInstallController c) throws IFUInstallationException
			{
				c.install(pkg, ip, mdmVersion, oduVersion, fpgaVersion, ftpLogin, ftpPasswd);
			}
		});
	}

	public void backup(FTPPanel p, final String ip, final String application, final String oldSwVersion,
		final String partNumber, final String serialNumber, final String ftpLogin, final String ftpPasswd)
	{
		run(p, new Job() {
			public void run(IFUInstallController c) throws IFUInstallationException
			{
				c.backup(ip, application, oldSwVersion, partNumber, serialNumber, ftpLogin, ftpPasswd);
			}
		});
	}

	public void restore(FTPPanel p, final String ip, final String application, final String oldSwVersion,
		final String partNumber, final String serialNumber, final String ftpLogin, final String ftpPasswd)
	{
		run(p, new Job() {
			public void run(IFUInstallController c) throws IFUInstallationException
			{
				c.restore(ip, application, oldSwVersion, partNumber, serialNumber, ftpLogin, ftpPasswd);
			}
		});
	}

	public void license(FTPPanel p, final String ip, final String key, final String ftpLogin, final String ftpPasswd,
		Vector featureList)
	{
		for (int i = 0; i < featureList.size(); i++) {
			p.traceMessage("Feature: " + featureList.elementAt(i));
		}
		run(p, new Job() {
			public void run(IFUInstallController c) throws IFUInstallationException
			{
				c.license(ip, key, ftpLogin, ftpPasswd);
			}
		});
	}

	public void newconfig(FTPPanel p, final String ip, final String newconfigFile, final String ftpLogin,
		final String ftpPasswd)
	{
		run(p, new Job() {
			public void run(IFUInstallController c) throws IFUInstallationException
			{
				c.newconfig(ip, newconfigFile, ftpLogin, ftpPasswd);
			}
		});
	}

	/** One call of an IFUInstallController. */
	interface Job {
		void run(IFUInstallController c) throws IFUInstallationException;
	}

	/**
	 * Runs the job in a Task under a modal PProgressDialog. Each status of the controller goes to
	 * the trace and the dialog; the task ends at 100, with the failure's text in the trace.
	 */
	void run(final FTPPanel p, final Job job)
	{
		final IFUInstallController c = new IFUInstallController();
		final Task task = new Task() {
			public void run()
			{
				String end = "Done.";
				try {
					job.run(c);
				}
				catch (IFUInstallationException e) {
					end = "Failed: " + e.getMessage();
				}
				catch (RuntimeException e) {
					end = "Failed: " + e;
				}
				p.traceMessage(end);
				fireProgress(100, end);
			}
		};
		c.addStatusListener(new InstallationStatusListener() {
			int _progress = 0;

			public void statusReceived(InstallationStatusEvent ev)
			{
				p.traceMessage(ev.getMessage());
				// -1 is a message without a percentage: the bar stays where it is.
				if (ev.getProgress() >= 0) _progress = ev.getProgress();
				task.fireProgress(_progress, ev.getMessage());
			}
		});
		new PProgressDialog(phantomFrame, "", true).track(task);
	}
}
