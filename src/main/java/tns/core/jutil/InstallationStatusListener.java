package tns.core.jutil;

/**
 * Receives the progress of an IFUInstallController job.
 */
public interface InstallationStatusListener {

	public void statusReceived(InstallationStatusEvent ev);
}
