package tns.core.session;

import tns.core.drivers.dbg.dbgReader;
import tns.core.drivers.dbg.dbgWriter;
import tns.core.drivers.estats.estatsReader;
import tns.core.jutil.PropertyChangeManager;
import tns.core.maco.EventHandler;
import tns.v38.adaptercard.acWriter;
import tns.v38.alarms.AlarmManager;
import tns.v38.alarms.driver.alarmReader;
import tns.v38.fp.driver.fpDriver;
import tns.v38.mdsODU.driver.oduDriver;
import tns.v38.perfmgmt.PerfMgmt;
import tns.v38.properties.MEDAttributes;
import tns.v38.radio.modem.driver.cqReader;
import tns.v38.radio.modem.driver.cqWriter;

/**
 * The start of the IDU application: SessionManager -pos &lt;store dir&gt; [-host &lt;name&gt;]
 * [-snmpEnabled 1] [-brand &lt;key&gt;]. Every argument goes on to each handler's setArgs.
 */
public class SessionManager {
	private static SessionManager _instance;

	private String _storeDir;
	private SecurityModel _securityModel;
	private SessionJNI _jni;
	private PerfMgmt _perfMgmt;

	public SessionManager(String argv[]) {
		_instance = this;
		for (int i = 0; i < argv.length; i++)
			if (argv[i].equals("-pos"))
				_storeDir = argv[++i];
		_securityModel = new SecurityModel(_storeDir);
	}

	public static SessionManager getInstanceOf() {
		return _instance;
	}

	public SecurityModel getSecurityModel() {
		return _securityModel;
	}

	public SessionJNI getJNI() {
		return _jni;
	}

	public PerfMgmt getPerfMgmtInstanceOf() {
		return _perfMgmt;
	}

	/**
	 * The stored attribute sets, in the order SessionBroker.setArgs takes them. With no
	 * factory.atr the factory configs come from configs.atr.
	 */
	static Object[] loadAttributes(String storeDir) {
		Object factory = SessionAttributeFactory.createFactoryConfigs(storeDir);
		if (factory == null)
			factory = SessionAttributeFactory.createNewConfigs(storeDir);
		MEDAttributes med = SessionAttributeFactory.createMEDAttributes(storeDir);
		return new Object[] {
			med,
			factory,
			SessionAttributeFactory.createAlarmAttributes(storeDir),
			SessionAttributeFactory.createModemAttributes(storeDir),
			SessionAttributeFactory.createOduAttributes(storeDir),
			SessionAttributeFactory.createT1E1Attributes(storeDir),
			SessionAttributeFactory.createApcAttributes(storeDir),
			SessionAttributeFactory.createAcFpgaAttributes(storeDir, med.getNicCardType()) };
	}

	/**
	 * Hands every handler the arguments and the stored attribute sets, then has each register
	 * its handlers, then initializes each, so all listeners are in place before the first
	 * posting is dispatched.
	 */
	void join(EventHandler handlers[], String argv[]) {
		Object[] attr = loadAttributes(_storeDir);
		for (int i = 0; i < handlers.length; i++)
			handlers[i].setArgs(argv, attr);
		for (int i = 0; i < handlers.length; i++)
			handlers[i].registerHandlers();
		for (int i = 0; i < handlers.length; i++)
			handlers[i].initialize();
	}

	/**
	 * Creates every handler (PerfMgmt before cqReader, which asks for it), joins them, registers
	 * PerfMgmt's properties, then runs each handler as a thread. dbgWriter's and cqWriter's
	 * threads serve the Maco dispatch loop.
	 */
	public void start(String argv[]) {
		EventHandler[] handlers = {
			new SessionBroker(), new AlarmManager(), _perfMgmt = new PerfMgmt(), _jni = new SessionJNI(),
			new cqReader(), new cqWriter(), new dbgReader(), new dbgWriter(), new estatsReader(),
			new alarmReader(), new acWriter(), new oduDriver(), new fpDriver() };
		join(handlers, argv);
		_perfMgmt.addPropertyListeners(PropertyChangeManager.getInstanceOf());
		for (int i = 0; i < handlers.length; i++)
			if (handlers[i] instanceof Runnable)
				new Thread((Runnable) handlers[i]).start();
	}

	public static void main(String argv[]) {
		System.loadLibrary("idu");
		new SessionManager(argv).start(argv);
	}
}
