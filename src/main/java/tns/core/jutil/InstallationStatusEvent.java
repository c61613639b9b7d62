package tns.core.jutil;

import java.util.EventObject;

/**
 * One step of an IFUInstallController job: a message and its progress, 0 to 100, or -1 for a
 * message without a percentage.
 */
public class InstallationStatusEvent extends EventObject {

	public InstallationStatusEvent(Object source, String message, int progress) {
		super(source);
		_message = message;
		_progress = progress;
	}

	public String getMessage() {
		return _message;
	}

	public int getProgress() {
		return _progress;
	}

	String _message;
	int _progress;
}
