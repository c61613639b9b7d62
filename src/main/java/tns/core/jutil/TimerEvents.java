package tns.core.jutil;

/**
 * What a timer tells its listener.
 */
public enum TimerEvents {
	TimerExpired
}
