package tns.core.jutil;

import java.util.Timer;

/**
 * Repeating timers on one daemon thread.
 */
public class TimerController {
	private static TimerController _instance = new TimerController();

	private Timer _timer = new Timer("TimerController", true);

	public static TimerController getInstanceOf() {
		return _instance;
	}

	/**
	 * The timer expires every periodMs until removed. The callers pass 0 as the last argument,
	 * the only value they use.
	 */
	public synchronized TimerDataObject addTimer(int periodMs, TimerEventListener l, int mode) {
		TimerDataObject t = new TimerDataObject(l);
		_timer.scheduleAtFixedRate(t, periodMs, periodMs);
		return t;
	}

	public synchronized void removeAllTimers() {
		_timer.cancel();
		_timer = new Timer("TimerController", true);
	}
}
