/*
 * Receives each expiry of a TimerController timer, called on that controller's daemon timer
 * thread.
 */
package tns.core.jutil;

public interface TimerEventListener {
	public void timerEvent(TimerEvents te);
}
