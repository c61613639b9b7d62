package tns.core.session;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Vector;

import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.license.key.KeyManagement;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.FactoryConfigCollection;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.ModemAttributes;
import tns.v38.properties.NewConfigs;
import tns.v38.properties.OduAttributes;
import tns.v38.properties.T1E1Attributes;

/**
 * Owns the unit's attribute sets. Each set answers its ...Request subject on its ...Response
 * subject, stores an ...Update to its .atr file in the store dir and publishes it, and publishes
 * its Response once at start (initialize). MED changes go to the host through SessionJNI.
 */
public class SessionBroker implements Runnable, EventHandler {
	private static SessionBroker _instance;

	private String _storeDir;
	private AttributeSet _med, _factory, _alarm, _modem, _odu, _t1e1, _apc, _acFpga;
	private AttributeSet[] _sets;
	private Vector _listeners = new Vector();

	public SessionBroker() {
		_instance = this;
	}

	public static SessionBroker getInstanceOf() {
		return _instance;
	}

	/**
	 * attr holds the sets as SessionManager.loadAttributes gives them. They are published in this
	 * order, MED first, as the front panel needs MED before the factory configs and the modem.
	 */
	public void setArgs(String argv[], Object attr[]) {
		for (int i = 0; i < argv.length; i++)
			if (argv[i].equals("-pos"))
				_storeDir = argv[++i];
		_sets = new AttributeSet[] {
			_med = new AttributeSet("/MEDProperty/Attr", "IFU.atr", attr[0]),
			_factory = new AttributeSet("/UI/TrevorProperty/FactoryConfigs", "factory.atr", attr[1]),
			_alarm = new AttributeSet("/UI/TrevorProperty/AlarmAttr", "Alm.atr", attr[2]),
			_modem = new AttributeSet("/TrevorProperty/ModemAttr", "Mod.atr", attr[3]),
			_odu = new AttributeSet("/TrevorProperty/OduAttr", "ODU.atr", attr[4]),
			_t1e1 = new AttributeSet("/TrevorProperty/T1E1Attr", "T1E1.atr", attr[5]),
			_apc = new AttributeSet("/TrevorProperty/ApcAttr", "APC.atr", attr[6]),
			_acFpga = new AttributeSet("/TrevorProperty/AcFpgaAttr", "acfpga.atr", attr[7]) };
	}

	public void registerHandlers() {
		for (int i = 0; i < _sets.length; i++)
			_sets[i].register();
		_listen("/CMD/RestoreFactoryConfig", this, "restoreFactoryConfig");
	}

	public void unregisterHandlers() {
		for (int i = 0; i < _listeners.size(); i++) {
			Object[] l = (Object[]) _listeners.elementAt(i);
			Maco.getImpl().dontListen((macoURL) l[0], (macoAdaptor) l[1]);
		}
		_listeners.removeAllElements();
	}

	public void exceptionRecovery(String message) {
		System.out.println(message);
	}

	public void initialize() {
		for (int i = 0; i < _sets.length; i++)
			_sets[i].publish();
	}

	/**
	 * Hands the stored MED settings to the host.
	 */
	public void run() {
		_medToHost(null, getMEDAttributes());
	}

	public MEDAttributes getMEDAttributes() {
		return (MEDAttributes) _med._value;
	}

	public FactoryConfigCollection getFactoryConfigs() {
		return (FactoryConfigCollection) _factory._value;
	}

	public AlarmAttributes getAlarmAttributes() {
		return (AlarmAttributes) _alarm._value;
	}

	public boolean isRemoteAlarmed() {
		return SessionManager.getInstanceOf().getJNI().isRemoteAlarmed() != 0;
	}

	/**
	 * Selects the factory config; the channel stays if the config has it, else it is the
	 * config's first channel.
	 */
	public synchronized void setFactoryConfig(String configName) {
		MEDAttributes med = getMEDAttributes();
		String[] channels = getFactoryConfigs().getConfig(configName).getChannelList();
		med.setSelectedFactoryConfigString(configName);
		if (!Arrays.asList(channels).contains(med.getSelectedFactoryChannelString()))
			med.setSelectedFactoryChannelString(channels[0]);
		_med.changed();
	}

	public synchronized void setChannel(String channel) {
		getMEDAttributes().setSelectedFactoryChannelString(channel);
		_med.changed();
	}

	public synchronized void setModemTxPower(int power) {
		((ModemAttributes) _modem._value).setTxPower(power);
		_modem.changed();
	}

	/**
	 * Takes the store dir's configs.atr as the factory configs. A file that does not load changes
	 * nothing.
	 */
	public synchronized void reloadConfigs() {
		NewConfigs nc = SessionAttributeFactory.createNewConfigs(_storeDir);
		if (nc != null) {
			_factory._value = nc;
			_factory.changed();
		}
	}

	/**
	 * Returns the feature bits of a key made for the unit's serial number, else -1.
	 */
	public int validateKey(String key) {
		try {
			return new KeyManagement().decodeKey(key, getMEDAttributes().getSerialNumber());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public void enableFeatures(String key) {
		int features = validateKey(key);
		if (features < 0)
			System.out.println("SessionBroker: key refused for serial " + getMEDAttributes().getSerialNumber());
		else
			System.out.println("SessionBroker: features enabled 0x" + Integer.toHexString(features));
	}

	/**
	 * The front panel's "Restore Fact Cfg": the modem, ODU, T1/E1 and APC sets return to their
	 * defaults and the first factory config is selected. The unit's identity and network stay.
	 */
	public synchronized void restoreFactoryConfig(macoAdaptor ma) {
		Object[] defaults = { new ModemAttributes(), new OduAttributes(), new T1E1Attributes(), new ApcAttributes() };
		AttributeSet[] sets = { _modem, _odu, _t1e1, _apc };
		for (int i = 0; i < sets.length; i++) {
			sets[i]._value = defaults[i];
			sets[i].changed();
		}
		setFactoryConfig(getFactoryConfigs().getConfigList()[0]);
	}

	/**
	 * Writes attr to fileName in the store dir.
	 */
	public void storeAttributes(String fileName, Object attr) {
		SessionAttributeFactory.storeAttributes(_storeDir + "/" + fileName, attr);
	}

	/**
	 * With was null every setting goes to the host, else only those that changed. Encryption
	 * goes as 1 on, 0 off (MED keeps the pick index, 0 = On).
	 */
	private void _medToHost(MEDAttributes was, MEDAttributes med) {
		SessionJNI jni = SessionManager.getInstanceOf().getJNI();
		if (was == null || was.getOverAirOamType() != med.getOverAirOamType())
			jni.setOverairOamMode(med.getOverAirOamType());
		if (was == null || was.getEncryptionFlag() != med.getEncryptionFlag())
			jni.setEncryptionMode(med.getEncryptionFlag() == 0 ? 1 : 0);
		if (was == null || !was.getInitKeyPhrase().equals(med.getInitKeyPhrase()))
			jni.setInitKeyPhrase(med.getInitKeyPhrase());
		if (was == null || !(was.getIpAddressProperty() + "/" + was.getSubnetMask() + "/" + was.getGatewayIpAddress())
				.equals(med.getIpAddressProperty() + "/" + med.getSubnetMask() + "/" + med.getGatewayIpAddress()))
			jni.configNetworkInterface();
		if (was == null || !(was.getPartNumber() + "/" + was.getSerialNumber())
				.equals(med.getPartNumber() + "/" + med.getSerialNumber()))
			jni.setPartNumSerNum(med.getPartNumber(), med.getSerialNumber());
	}

	private void _listen(String subject, Object target, String method) {
		Maco maco = Maco.getImpl();
		try {
			macoURL mu = Maco.createURLFactory(maco.getHostName(), subject);
			macoAdaptor ma = new macoAdaptor(target, method);
			maco.listen(mu, ma);
			_listeners.addElement(new Object[] { mu, ma });
		} catch (MalformedURLException e) {
			System.out.println("SessionBroker " + e);
		}
	}

	/**
	 * One attribute set, served on the subjects &lt;subject&gt;Request, Update and Response.
	 */
	public class AttributeSet {
		private String _subject;
		private String _fileName;
		private Object _value;
		private macoURL _responseMsg;

		AttributeSet(String subject, String fileName, Object value) {
			_subject = subject;
			_fileName = fileName;
			_value = value;
		}

		void register() {
			_listen(_subject + "Request", this, "request");
			_listen(_subject + "Update", this, "update");
			_responseMsg = MacoMessageFactory.createTalkerURL(_subject + "Response");
		}

		public void request(macoAdaptor ma) {
			synchronized (SessionBroker.this) {
				publish();
			}
		}

		public void update(macoAdaptor ma) {
			synchronized (SessionBroker.this) {
				Object was = _value;
				_value = ma.getPosting().getObject(0);
				changed();
				if (this == _med)
					_medToHost((MEDAttributes) was, (MEDAttributes) _value);
			}
		}

		void changed() {
			storeAttributes(_fileName, _value);
			publish();
		}

		void publish() {
			Posting p = new Posting();
			p.setLength(1);
			p.setObject(0, _value);
			Maco.getImpl().send(_responseMsg, p);
		}
	}
}
