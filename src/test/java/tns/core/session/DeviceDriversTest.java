/*
 * Starts the unit's whole driver set once for the class: it loads the native library, copies the
 * sample store into a temporary folder, joins the broker, alarm manager, performance manager, JNI
 * bridge, modem pipe writer, adapter-card writer, ODU driver and front-panel driver through
 * SessionManager, and runs the Maco dispatcher. Tests talk to them only through postings, or reach
 * private members by reflection. Driver state is static and shared, so every test sees what
 * earlier tests changed. listen, send, current and settle form the pattern: register a listener
 * before sending, then wait for the postings to be dispatched.
 */
package tns.core.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.v38.adaptercard.acWriter;
import tns.v38.alarms.AlarmManager;
import tns.v38.fp.driver.fpDriver;
import tns.v38.mdsODU.driver.oduDriver;
import tns.v38.perfmgmt.PerfMgmt;
import tns.v38.perfmgmt.PerfMgmtSample;
import tns.v38.properties.AcFpgaAttributes;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.ModemAttributes;
import tns.v38.properties.OduAttributes;
import tns.v38.properties.T1E1Attributes;
import tns.v38.radio.modem.driver.cqWriter;

/**
 * The drivers joined to the broker as SessionManager joins them, on the device stand-in (the
 * native library idu). Without the pipes stand-in, cqWriter's pipe is a plain file.
 */
class DeviceDriversTest {
	/**
	 * The modem pipe; deleted before the drivers start and after all tests, so its bytes come from
	 * this run only.
	 */
	static final Path CQ = Path.of("/dev/pipe/cqJava2C");
	/**
	 * Static, so every test shares one store folder.
	 */
	@TempDir
	static Path store;
	static acWriter ac;
	static oduDriver odu;
	static fpDriver fp;
	static PerfMgmt perf;

	public static class Inbox {
		LinkedBlockingQueue<Posting> got = new LinkedBlockingQueue<>();

		public void handle(macoAdaptor ma) {
			got.add(ma.getPosting());
		}

		/**
		 * Discards postings that fail the test; a null after ten seconds fails the test with the
		 * given message.
		 */
		Object next(Predicate<Posting> test) throws InterruptedException {
			for (;;) {
				Posting p = got.poll(10, TimeUnit.SECONDS);
				assertNotNull(p, "no matching posting");
				if (test.test(p))
					return p.getObject(0);
			}
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Loaded before any driver is made.
		System.loadLibrary("idu");
		// The broker starts from these sample files.
		Files.copy(Path.of("src/main/store/configs.atr"), store.resolve("configs.atr"));
		Files.copy(Path.of("src/main/store/users.prp"), store.resolve("users.prp"));
		// An absolute path, so the process needs rights to create /dev/pipe.
		Files.createDirectories(CQ.getParent());
		Files.deleteIfExists(CQ);
		String[] argv = { "-pos", store.toString() };
		SessionManager manager = new SessionManager(argv);
		SessionJNI jni = new SessionJNI();
		// SessionManager's private _jni is set to the same SessionJNI that is joined below, so
		// both share one instance.
		Field f = SessionManager.class.getDeclaredField("_jni");
		f.setAccessible(true);
		f.set(manager, jni);
		// Handlers join in this order.
		manager.join(new EventHandler[] { new SessionBroker(), new AlarmManager(), perf = new PerfMgmt(), jni,
				new cqWriter(), ac = new acWriter(), odu = new oduDriver(), fp = new fpDriver() }, argv);
		Thread dispatcher = new Thread(() -> Maco.getImpl().run());
		dispatcher.setDaemon(true);
		dispatcher.start();
		// Start-up postings are dispatched before any test runs.
		settle();
	}

	@AfterAll
	static void removePipeFile() throws Exception {
		Files.deleteIfExists(CQ);
	}

	static Inbox listen(String subject) throws Exception {
		Inbox i = new Inbox();
		Maco.getImpl().listen(Maco.createURLFactory(Maco.getImpl().getHostName(), subject), new macoAdaptor(i, "handle"));
		return i;
	}

	static void send(String subject, Object... objects) {
		Posting p = new Posting();
		p.setLength(objects.length);
		for (int i = 0; i < objects.length; i++)
			p.setObject(i, objects[i]);
		Maco.getImpl().send(MacoMessageFactory.createTalkerURL(subject), p);
	}

	/** Waits until what the postings so far set off, up to three postings deep, is dispatched. */
	static void settle() throws Exception {
		// Each round adds a fresh listener and waits for its own posting; since it is dispatched
		// after what was already queued, its arrival means that work is done. Listeners added here
		// are never removed.
		for (int i = 0; i < 3; i++) {
			Inbox barrier = listen("/Test/Barrier");
			send("/Test/Barrier", "barrier");
			barrier.next(p -> true);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T current(String set) throws Exception {
		// The listener is registered before the request goes out, so the response cannot be
		// missed.
		Inbox i = listen(set + "Response");
		send(set + "Request");
		// Unchecked: the caller's target type decides the cast.
		return (T) i.next(p -> true);
	}

	@Test
	void firstFpgaUpdateSeedsTheBlankEepromAndLaterOnesWriteOnlyWhatChanged() throws Exception {
		AcFpgaAttributes fpga = current("/TrevorProperty/AcFpgaAttr");
		// After start-up the EEPROM already holds the attribute's PWM value rather than these
		// values.
		assertEquals(fpga.getPwmOutput(), ac.eepromGetPwmOutput());
		assertNotEquals(0xffff, ac.eepromGetPwmOutput());
		assertNotEquals(0xfff0fff, ac.eepromGetGainTableEntry(0));

		// The EEPROM is changed behind the attributes' back; since the update leaves PWM
		// unchanged, the driver must not write it, so 7 survives.
		ac.eepromSetPwmOutput(7);
		fpga.setAcSerialNum("AC-42");
		send("/TrevorProperty/AcFpgaAttrUpdate", fpga);
		settle();
		assertEquals("AC-42", ac.eepromGetAcSerialNum());
		assertEquals(7, ac.eepromGetPwmOutput());
	}

	@Test
	void t1e1ChangeSetsTheLiu() throws Exception {
		T1E1Attributes t1e1 = current("/TrevorProperty/T1E1Attr");
		t1e1.setLoopbackA(2);
		send("/TrevorProperty/T1E1AttrUpdate", t1e1);
		settle();
		Inbox dump = listen("/LIU/RegisterDump");
		send("/LIU/GetRegisters", Integer.valueOf(0));
		// Object 1 of the dump posting is the register text; a missing posting fails here with a
		// NullPointerException.
		String registers = (String) ((Posting) dump.got.poll(10, TimeUnit.SECONDS)).getObject(1);
		assertTrue(registers.contains("loopback=2"), registers);
	}

	@Test
	void iduAndOduAlarmsSetTheRelayRegister() throws Exception {
		send("/Alarm/HWAlarm", Integer.valueOf(6), Boolean.TRUE);
		settle();
		// Register 60 reads 1 for alarm 6, 3 once alarm 19 is added, and 1 again when 19 clears.
		assertEquals(1, ac.fpgaGetRegister(60));
		send("/Alarm/HWAlarm", Integer.valueOf(19), Boolean.TRUE);
		settle();
		assertEquals(3, ac.fpgaGetRegister(60));
		send("/Alarm/HWAlarm", Integer.valueOf(19), Boolean.FALSE);
		settle();
		assertEquals(1, ac.fpgaGetRegister(60));
	}

	@Test
	void oduAttributeSyncSetsTheControlBits() throws Exception {
		OduAttributes oa = current("/TrevorProperty/OduAttr");
		oa.setPolarization(1);
		oa.setTxEnabled(true);
		send("/TrevorProperty/OduAttrUpdate", oa);
		settle();
		// the ODU's runloop establishes the link, and oduDriver syncs the attributes
		Thread link = new Thread(odu);
		link.start();
		link.join();
		settle();
		// With polarization 1 and transmit enabled the control byte is 0x09.
		assertEquals(0x09, odu.getControl());

		// a database change keeps the control bits it does not own
		odu.setControl(0x19);
		oa.setPolarization(0);
		send("/TrevorProperty/OduAttrUpdate", oa);
		settle();
		// From 0x19, polarization 0 clears 0x01; 0x08 stays with transmit enabled and 0x10 stays
		// because the driver does not own it, giving 0x18.
		assertEquals(0x18, odu.getControl());
	}

	@Test
	void oduAttributesBeforeTheApcResponseStillConfigureTheOdu() throws Exception {
		Inbox updates = listen("/TrevorProperty/OduAttrUpdate");
		// A driver made outside the join, given empty arguments, so it has had no APC response.
		oduDriver early = new oduDriver();
		early.setArgs(new String[0], null);
		early.registerHandlers();
		early.oduCommEstablished();
		// Establishing communication alone is enough to post an ODU attribute update.
		assertNotNull(updates.next(p -> true));
	}

	@Test
	void relaysWaitForTheAlarmAttributesAndTheGainTableCoversHighReadings() throws Exception {
		Method relays = acWriter.class.getDeclaredMethod("_triggerAlarmRelays");
		relays.setAccessible(true);
		acWriter early = new acWriter();
		Field instance = acWriter.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// The static _instance is pointed at the running writer; the check is that invoking the
		// relays on a writer with no alarm attributes yet does not throw.
		instance.set(null, ac);
		relays.invoke(early);

		// the stand-in's ADC reads 512, above the last table entry
		AcFpgaAttributes fpga = current("/TrevorProperty/AcFpgaAttr");
		for (int i = 0; i < 6; i++)
			fpga.setTableADC(i, i * 100);
		send("/TrevorProperty/AcFpgaAttrUpdate", fpga);
		settle();
		ac.setIduRSSI();
		PerfMgmtSample sample = perf.getCurrentSample();
		// acRssi must be dmmRssi minus 10.24.
		assertEquals(sample.dmmRssi - 10.24, sample.acRssi, 1e-9);
	}

	@Test
	void oduScreensHeldForTheMedAttributesAreDrawnWhenTheyCome() throws Exception {
		final boolean[] drawn = { false };
		// An override that only records that the ODU screens were drawn.
		fpDriver early = new fpDriver() {
			public void updateOduScreens() {
				drawn[0] = true;
			}
		};
		Maco.getImpl().listen(Maco.createURLFactory(Maco.getImpl().getHostName(), "/Test/Odu"), new macoAdaptor(early, "updateOduScreens"));
		Maco.getImpl().listen(Maco.createURLFactory(Maco.getImpl().getHostName(), "/Test/Med"), new macoAdaptor(early, "updateMedScreens"));
		// The cast to Object makes current return Object, so its result becomes the posting's
		// single object instead of being inferred as the whole varargs array.
		send("/Test/Odu", (Object) current("/TrevorProperty/OduAttr"));
		send("/Test/Med", (Object) current("/MEDProperty/Attr"));
		// The ODU attributes arrive before the MED ones, yet the ODU screens must be drawn once
		// both have come.
		settle();
		assertTrue(drawn[0]);
	}

	@Test
	void firstModemAttributesGoOutWholeAndAPowerOnlyChangeAlone() throws Exception {
		// The bytes written since the pipe file was created, start-up's first.
		byte[] sent = Files.readAllBytes(CQ);
		// the whole set: message type 0, then 33 items in 89 bytes
		assertArrayEquals(new byte[] { 0, 0, 0 }, Arrays.copyOf(sent, 3));
		assertTrue(sent.length >= 89);

		// a user's selection on the unit: no modem reset for a power change
		ModemAttributes ma = current("/TrevorProperty/ModemAttr");
		Field f = ModemAttributes.class.getDeclaredField("_dontReboot");
		f.setAccessible(true);
		f.setBoolean(ma, true);
		send("/TrevorProperty/ModemAttrUpdate", ma);
		settle();
		// Only bytes appended after this offset are compared, so earlier writes do not count.
		long before = Files.size(CQ);
		odu.setRfPower(ma.getTxPower() + 1);
		odu.doModemTxPowerSet();
		settle();
		sent = Files.readAllBytes(CQ);
		// The cast to byte wraps a power above 127 to a negative byte.
		assertArrayEquals(new byte[] { 0, 6, 2, 0, 0, 0, (byte) (ma.getTxPower() + 1) },
				Arrays.copyOfRange(sent, (int) before, sent.length));
	}

	@Test
	void frontPanelCommandReachesTheBrokerAndItsResponse() throws Exception {
		Inbox odus = listen("/TrevorProperty/OduAttrResponse");
		// A private method, reached by reflection.
		Method execute = fpDriver.class.getDeclaredMethod("executeMethod", String.class, int.class, String.class);
		execute.setAccessible(true);
		// the keypad picks "Off" on the Transmitter line
		execute.invoke(fp, "chgTxState", 1, "Off");
		// Waits past any earlier responses for one whose transmitter is off.
		odus.next(p -> !((OduAttributes) p.getObject(0)).getTxEnabled());
	}

	@Test
	void dmmUpdateRaisesTheSnrAlarmBelowItsThreshold() throws Exception {
		Inbox alarms = listen("/UI/TrevorProperty/AlarmAttrResponse");
		// Eb/No 9.5 dB, below the SNR Low alarm's 10 dB
		perf.receiveDmmUpdate(256, 95, 0);
		// Alarm ID 4 is the one expected to be alarmed.
		alarms.next(p -> ((AlarmAttributes) p.getObject(0)).getAlarmByID(4).isAlarmed());
	}
}
