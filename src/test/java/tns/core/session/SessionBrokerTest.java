/*
 * Checks the session broker and the alarm manager, started afresh for each test on a copy of the
 * sample store. start joins a new broker and alarm manager through SessionManager; stop
 * unregisters them and removes every listener the test added, so no broker or inbox from one test
 * answers in the next. The dispatcher is started once for the class in the static block. Tests
 * register listeners before sending, wait on Inbox.next for a matching posting, and check the
 * store's files or the broker's state.
 */
package tns.core.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.v38.alarms.AlarmManager;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.FactoryConfigCollection;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.T1E1Attributes;

class SessionBrokerTest {
	static {
		Thread dispatcher = new Thread(() -> Maco.getImpl().run());
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

	@TempDir
	Path store;
	SessionBroker broker;
	AlarmManager alarms;
	/**
	 * Every listener the test adds, removed again in stop.
	 */
	List<Inbox> inboxes = new ArrayList<>();

	public static class Inbox {
		LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
		macoURL url;
		/**
		 * Kept so that the same adaptor can be handed back to dontListen.
		 */
		macoAdaptor adaptor = new macoAdaptor(this, "handle");

		public void handle(macoAdaptor ma) {
			got.add(ma.getPosting().getObject(0));
		}

		/** The next object posted that passes the test. */
		<T> T next(Predicate<T> test) throws InterruptedException {
			// Discards objects that fail the test; nothing for five seconds fails the test and
			// names the URL.
			for (;;) {
				@SuppressWarnings("unchecked")
				T o = (T) got.poll(5, TimeUnit.SECONDS);
				assertNotNull(o, "no matching posting on " + url);
				if (test.test(o))
					return o;
			}
		}
	}

	@BeforeEach
	void copySampleStore() throws Exception {
		// Each test starts from the sample configs and users files.
		Files.copy(Path.of("src/main/store/configs.atr"), store.resolve("configs.atr"));
		Files.copy(Path.of("src/main/store/users.prp"), store.resolve("users.prp"));
	}

	@AfterEach
	void stop() {
		// Both handlers must go, or they would still answer the next test's postings.
		broker.unregisterHandlers();
		alarms.unregisterHandlers();
		for (Inbox i : inboxes)
			Maco.getImpl().dontListen(i.url, i.adaptor);
	}

	private void start() {
		String[] argv = { "-pos", store.toString() };
		// A listener added before this call also sees the postings sent at start-up.
		new SessionManager(argv).join(new EventHandler[] { broker = new SessionBroker(), alarms = new AlarmManager() }, argv);
	}

	private Inbox listen(String subject) throws Exception {
		Inbox i = new Inbox();
		i.url = Maco.createURLFactory(Maco.getImpl().getHostName(), subject);
		Maco.getImpl().listen(i.url, i.adaptor);
		inboxes.add(i);
		return i;
	}

	private static void send(String subject, Object... objects) {
		Posting p = new Posting();
		p.setLength(objects.length);
		for (int i = 0; i < objects.length; i++)
			p.setObject(i, objects[i]);
		Maco.getImpl().send(MacoMessageFactory.createTalkerURL(subject), p);
	}

	@Test
	void everyRequestGetsItsResponse() throws Exception {
		start();
		// postings are dispatched in the order sent: once this one arrives, the start-up
		// Responses are past
		Inbox barrier = listen("/Test/Barrier");
		send("/Test/Barrier", "barrier");
		barrier.next(o -> true);
		// Each set must answer its Request with a Response.
		for (String set : new String[] { "/MEDProperty/Attr", "/TrevorProperty/T1E1Attr", "/TrevorProperty/ApcAttr",
				"/TrevorProperty/OduAttr", "/TrevorProperty/AcFpgaAttr", "/UI/TrevorProperty/AlarmAttr",
				"/UI/TrevorProperty/FactoryConfigs" }) {
			Inbox inbox = listen(set + "Response");
			send(set + "Request");
			inbox.next(o -> true);
		}
	}

	@Test
	void updateIsStoredReadBackAtTheNextStartAndRepublished() throws Exception {
		// Listening before start, so both the start-up responses and the republished update arrive
		// here.
		Inbox inbox = listen("/TrevorProperty/T1E1AttrResponse");
		start();
		T1E1Attributes t1e1 = new T1E1Attributes();
		t1e1.setModeA(2);
		send("/TrevorProperty/T1E1AttrUpdate", t1e1);
		// The update is republished with mode A 2 and written to T1E1.atr.
		inbox.next((T1E1Attributes o) -> o.getModeA() == 2);
		assertTrue(new File(store.toFile(), "T1E1.atr").exists());

		// A new broker and alarm manager on the same store must read T1E1.atr back.
		broker.unregisterHandlers();
		alarms.unregisterHandlers();
		start();
		// the new broker publishes what it read back
		inbox.next((T1E1Attributes o) -> o.getModeA() == 2);
	}

	@Test
	void reloadConfigsTakesTheNewConfigsFile() throws Exception {
		Inbox inbox = listen("/UI/TrevorProperty/FactoryConfigsResponse");
		start();
		// One config line in the format name ; bandwidth ; scaling factor ; channels.
		Files.writeString(store.resolve("configs.atr"), "name = New Set\nrev = 2\nconfig = BPSK ; 3 MHz ; 0x40 ; 5800\n");
		new SessionJNI().reloadConfigs();
		inbox.next((FactoryConfigCollection o) -> o.getConfigName().equals("New Set"));
		// The new configs are also stored as factory.atr.
		assertTrue(new File(store.toFile(), "factory.atr").exists());

		// A file that does not parse leaves the broker on the set it already had.
		Files.writeString(store.resolve("configs.atr"), "not a config file\n");
		new SessionJNI().reloadConfigs();
		assertEquals("New Set", broker.getFactoryConfigs().getConfigName());
	}

	@Test
	void hwAlarmReachesTheAlarmStateItsResponseAndAlmAtr() throws Exception {
		Inbox inbox = listen("/UI/TrevorProperty/AlarmAttrResponse");
		start();
		// Hardware alarm 3 is set.
		send("/Alarm/HWAlarm", Integer.valueOf(3), Boolean.TRUE);
		AlarmAttributes published = inbox.next((AlarmAttributes o) -> o.getAlarmByID(3).isAlarmed());
		// Setting an alarm records its set time.
		assertTrue(published.getAlarmByID(3).getSetTime().length() > 0);
		assertTrue(broker.getAlarmAttributes().getAlarmByID(3).isAlarmed());

		// Writes the alarm state to Alm.atr now.
		alarms.storeLogsNow();
		AlarmAttributes stored = (AlarmAttributes) SessionAttributeFactory.readAttributes(store + "/Alm.atr");
		assertTrue(stored.getAlarmByID(3).isAlarmed());
	}

	@Test
	void securityModelAcceptsAKnownUserAndRefusesAWrongPassword() throws Exception {
		start();
		// 0 accepts a known user; -1 refuses both a wrong password and an unknown user, going by
		// the sample users.prp.
		assertEquals(0, new SessionJNI().validateLogin("frontpanel", "123456"));
		assertEquals(-1, new SessionJNI().validateLogin("frontpanel", "654321"));
		assertEquals(-1, new SessionJNI().validateLogin("nobody", "123456"));
	}

	@Test
	void validateKeyRefusesAKeyThatDoesNotDecodeForTheUnitsSerial() throws Exception {
		start();
		// -1 refuses both a well-formed key that does not decode for this unit's serial and a key
		// that is too short.
		assertEquals(-1, new SessionJNI().validateKey("QAZW-SXED-CRFT-GBYH"));
		assertEquals(-1, new SessionJNI().validateKey("short"));
	}
}
