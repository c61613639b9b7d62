package tns.core.maco;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The in-process message bus. send() queues a copy of the posting; run() is the dispatch loop:
 * every thread that enters it serves the queue, one posting at a time and in the order sent, and
 * hands each listener of the subject its own copy of the posting.
 */
public class Maco {
	private static Maco _instance = new Maco();

	private String _hostName;
	private Hashtable _listeners = new Hashtable();
	private LinkedBlockingQueue _queue = new LinkedBlockingQueue();
	private Object _dispatchLock = new Object();

	private Maco() {
		try {
			_hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			_hostName = "localhost";
		}
	}

	public static Maco getImpl() {
		return _instance;
	}

	/**
	 * A subject is a path that begins with "/".
	 */
	public static macoURL createURLByNameFactory(String host, String subject) throws MalformedURLException {
		if (subject == null || !subject.startsWith("/"))
			throw new MalformedURLException("Maco subject must begin with /: " + subject);
		return new macoURL(host, subject);
	}

	public static macoURL createURLFactory(String host, String subject) throws MalformedURLException {
		return createURLByNameFactory(host, subject);
	}

	public String getHostName() {
		return _hostName;
	}

	/**
	 * Talkers need no registration on an in-process bus.
	 */
	public void talk(macoURL url) {
	}

	public void listen(macoURL url, macoAdaptor adaptor) {
		synchronized (_listeners) {
			Vector v = (Vector) _listeners.get(url.getSubjectName());
			if (v == null)
				_listeners.put(url.getSubjectName(), v = new Vector());
			v.addElement(adaptor);
		}
	}

	public void dontListen(macoURL url, macoAdaptor adaptor) {
		synchronized (_listeners) {
			Vector v = (Vector) _listeners.get(url.getSubjectName());
			if (v != null)
				v.removeElement(adaptor);
		}
	}

	public void send(macoURL url, Posting p) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(p);
			oos.close();
			_queue.put(new Object[] { url, bytes.toByteArray() });
		} catch (Exception e) {
			System.out.println("Maco: cannot send on " + url + ": " + e);
		}
	}

	public void run() {
		for (;;) {
			synchronized (_dispatchLock) {
				Object[] msg;
				try {
					msg = (Object[]) _queue.take();
				} catch (InterruptedException e) {
					return;
				}
				macoURL url = (macoURL) msg[0];
				Object[] adaptors;
				synchronized (_listeners) {
					Vector v = (Vector) _listeners.get(url.getSubjectName());
					adaptors = (v == null) ? new Object[0] : v.toArray();
				}
				for (int i = 0; i < adaptors.length; i++) {
					try {
						ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream((byte[]) msg[1]));
						((macoAdaptor) adaptors[i]).deliver(url, (Posting) ois.readObject());
					} catch (Exception e) {
						System.out.println("Maco: cannot deliver on " + url + ": " + e);
					}
				}
			}
		}
	}
}
