package tns.core.kamora.util;

import java.util.Vector;

/**
 * A job that runs in a thread of its own (PProgressDialog.track starts it). run() does the work
 * and tells its progress to the observers through fireProgress.
 */
public abstract class Task implements Runnable {
	private Vector _observers = new Vector();

	public synchronized void addProgressObserver(ProgressObserver o)
	{
		_observers.addElement(o);
	}

	public synchronized void removeProgressObserver(ProgressObserver o)
	{
		_observers.removeElement(o);
	}

	/** Tells every observer the progress (0 to 100) and its message. */
	public void fireProgress(int progress, String msg)
	{
		// A copy, so an observer may be added or removed while the others are told.
		Vector observers = (Vector) _observers.clone();
		for (int i = 0; i < observers.size(); i++) {
			((ProgressObserver) observers.elementAt(i)).updateProgress(progress, msg);
		}
	}
}
