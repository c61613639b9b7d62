/*
 * Checks delivery through the Maco broker: a handler registered by method name is called through
 * its overload that takes a macoAdaptor, and what it receives is the posting as it stood when
 * sent. The static block starts the dispatcher loop once for the class, and each test waits up to
 * five seconds on the target's queue.
 */
package tns.core.maco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import tns.v38.properties.MacoMessageFactory;

class MacoTest {
	static {
		// Postings are delivered only while this loop runs; the daemon thread never stops it.
		Thread dispatcher = new Thread(() -> Maco.getImpl().run());
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

	public static class Target {
		/**
		 * A blocking queue so the test can wait, with a timeout, for the handler running on the
		 * dispatcher thread.
		 */
		LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();

		public void handle() {
			got.add("no-arg overload");
		}

		public void handle(macoAdaptor ma) {
			got.add(ma.getSubject() + " " + ma.getPosting().getObject(0));
		}
	}

	private static Posting posting(Object o) {
		Posting p = new Posting();
		// The length is set before the single object is stored.
		p.setLength(1);
		p.setObject(0, o);
		return p;
	}

	@Test
	void postingReachesTheOverloadedHandlerThatTakesAMacoAdaptor() throws Exception {
		Target t = new Target();
		MacoMessageFactory.createListenerURL("/Test/Overloaded", t, "handle");
		Maco.getImpl().send(MacoMessageFactory.createTalkerURL("/Test/Overloaded"), posting("hello"));
		// The subject reaches the handler as a full maco URL carrying this host's name.
		assertEquals("maco://" + Maco.getImpl().getHostName() + "/Test/Overloaded hello", t.got.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void listenerGetsThePostingAsItWasWhenSent() throws Exception {
		Target t = new Target();
		MacoMessageFactory.createListenerURL("/Test/Snapshot", t, "handle");
		Vector<String> v = new Vector<>();
		v.add("sent");
		Maco.getImpl().send(MacoMessageFactory.createTalkerURL("/Test/Snapshot"), posting(v));
		// Changing the Vector after send must not reach the listener: it still sees [sent].
		v.add("changed later");
		assertEquals("maco://" + Maco.getImpl().getHostName() + "/Test/Snapshot [sent]", t.got.poll(5, TimeUnit.SECONDS));
	}
}
