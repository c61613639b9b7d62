package tns.core.kamora.util;

/**
 * Told the progress of a Task: 0 to 100, with a message.
 */
public interface ProgressObserver {
	public void updateProgress(int progress, String msg);
}
