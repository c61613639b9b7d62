package tns.core.jutil;

import java.util.TimerTask;

/**
 * One timer of the TimerController: each expiry tells its listener.
 */
public class TimerDataObject extends TimerTask {
	private TimerEventListener _listener;

	TimerDataObject(TimerEventListener listener) {
		_listener = listener;
	}

	public void run() {
		_listener.timerEvent(TimerEvents.TimerExpired);
	}
}
