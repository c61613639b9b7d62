package tns.core.jutil;

/**
 * Raised by IFUInstallController when an install, backup, restore, licence or new
 * configuration job fails; the message says why.
 */
public class IFUInstallationException extends Exception {

	public IFUInstallationException(String message) {
		super(message);
	}
}
