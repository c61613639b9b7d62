/*
 * Listens on several maco URLs and turns each posting into a binary message on the pipe
 * "/dev/pipe/cqJava2C". Every message goes through one shared packNshipWriter: it is reset, packed
 * starting with a one-byte type, and then written. The types are 0 (full attribute set), 1 (inline
 * script), 2, 3 and 4 (file download start, line and end), 5 (alarm query), 6 and 7 (tx and rx
 * power or attenuation), 8 (BERT mode), 9 (BERT reset), 10 (auto tx power) and 11 (tx power
 * threshold). sendAttributes keeps the last ModemAttributes in _ma and compares each new set
 * against it, choosing either a full resend or per-field updates. setArgs must run before
 * registerHandlers, because the URLs are built from the resolved host name; run then hands the
 * thread to Maco.getImpl().run().
 */
package tns.v38.radio.modem.driver;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import tns.core.drivers.packNship.packNshipWriter;
import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.v38.properties.ModemAttributes;

/**
 * Modem driver.
 *
 * Forwards modem settings and commands received on macoURLs to the
 * modem pipe. Each message starts with a one byte message type.
 */
public class cqWriter implements Runnable, EventHandler {
	/**
	 * Type byte that leads the full attribute message; every other type byte is written as a
	 * literal in its handler.
	 */
	private static byte MsgTypeAttributes = 0;
	private Trace _tr;

	/**
	 * A single writer is shared by all handlers, which is why every message calls reset before
	 * packing.
	 */
	private packNshipWriter _pns;

	private String _hostName;

	private static cqWriter _instance;

	/**
	 * The last attribute set handled; it is null until the first sendAttributes call, which is why
	 * that first call always sends the full set.
	 */
	private ModemAttributes _ma;

	public cqWriter() {
		_instance = this;
		_tr = new Trace();

		_pns=new packNshipWriter("/dev/pipe/cqJava2C");
	}

	// Returns the most recently created writer.
	public static cqWriter instance() {
		return _instance;
	}

	public void registerHandlers() {
		Maco maco = Maco.getImpl();
		try {
			// Each listen binds a URL to a string that names a public method of this class taking
			// a macoAdaptor, so renaming a handler method requires changing its string here too.
			macoURL mu = Maco.createURLByNameFactory(_hostName, "/TrevorProperty/ModemAttrResponse");
			maco.listen(mu, new macoAdaptor(this, "sendAttributes"));

			mu = Maco.createURLByNameFactory(_hostName, "/Modem/Script");
			maco.listen(mu, new macoAdaptor(this, "processScript"));

			mu = Maco.createURLByNameFactory(_hostName, "/Modem/QueryAlarms");
			maco.listen(mu, new macoAdaptor(this, "queryAlarms"));

			mu = Maco.createURLByNameFactory(_hostName, "/Modem/TxAttenuation");
			maco.listen(mu, new macoAdaptor(this, "sendTxAttenuation"));

			mu = Maco.createURLByNameFactory(_hostName, "/Modem/RxAttenuation");
			maco.listen(mu, new macoAdaptor(this, "sendRxAttenuation"));

			// BERT test.
			mu = Maco.createURLByNameFactory(_hostName, "/Modem/BERTMode");
			maco.listen(mu, new macoAdaptor(this, "modemBERTMode"));

			mu = Maco.createURLByNameFactory(_hostName, "/Modem/BERTReset");
			maco.listen(mu, new macoAdaptor(this, "modemBERTReset"));

		} catch (MalformedURLException e) {
			// All listens share this one catch, so a malformed URL stops registration of every
			// listener after it.
			_tr.error("malformed url: /modem/\n");
		}
		_tr.println(_tr.isEqualTo(1), "listeners registered");
	}

    public void unregisterHandlers() {	}
	public void exceptionRecovery(java.lang.String message) {
		System.out.println(message);
	}
	public void initialize() {}


	public void setArgs(String argv[], Object attr[]) {
		_tr.init("cqWriter", argv);
		_tr.setTraceLevel(1);
		Maco maco = Maco.getImpl();

		_hostName = "default";

		// Same host parsing as the reader: the last "-host value" pair wins, and "default" falls
		// back to maco's host name.
		for(int i=0; i<argv.length; i++) {
			if (argv[i].equals("-host") && i + 1 < argv.length) {
				_hostName = argv[i+1];
				i++;
			}
		}

		if(_hostName.equals("default")) {
			_hostName = maco.getHostName();
		}
		_tr.println(_tr.isEqualTo(1), "packNshipWriter initialized");
	}

	public void run() {
		Thread.currentThread().setName("cqWriter");
		_tr.println(_tr.isEqualTo(1), "cqWriter started");
		// The thread stays inside maco's run loop, and the listener methods below are reached
		// through it.
		Maco.getImpl().run();
	}

	/**
	 * Field order and widths here form the layout the pipe consumer expects, so any reorder or
	 * width change breaks it. Values cast to byte keep only their low 8 bits; for example, 300 is
	 * sent as 44. Tx and rx power are sent as one byte here but as four bytes in the partial
	 * updates.
	 */
	private void _sendAllAndReset() {
        _pns.reset();
        _pns.packInt1(MsgTypeAttributes);
		_pns.packInt1((byte)_ma.getTxCodeRate());
		_pns.packInt1((byte)_ma.getTxModulation());
		_pns.packInt1((byte)_ma.getRxCodeRate());
		_pns.packInt1((byte)_ma.getRxModulation());
		_pns.packInt4(_ma.getTxDataRate());
		_pns.packInt4(_ma.getRxDataRate());
		_pns.packInt1((byte)_ma.getTxPower());
		_pns.packInt1((byte)_ma.getRxPower());
		_pns.packInt1((byte)_ma.getTxScrambler());
		_pns.packInt1((byte)_ma.getRxScrambler());
		_pns.packInt1((byte)_ma.getTxInterleaver());
		_pns.packInt1((byte)_ma.getRxInterleaver());
		_pns.packInt1((byte)_ma.getTxReedSolomonCodeRate());
		_pns.packInt1((byte)_ma.getTxReedSolomonInfoBlock());
		_pns.packInt1((byte)_ma.getRxReedSolomonCodeRate());
		_pns.packInt1((byte)_ma.getRxReedSolomonInfoBlock());
		_pns.packInt1((byte)_ma.getModemMode());
		_pns.packInt1((byte)_ma.getUserInterface());
		_pns.packInt1((byte)_ma.getTxAlpha());
		_pns.packInt1((byte)_ma.getRxAlpha());
		_pns.packInt4(_ma.getTxIFFreq());
		_pns.packInt4(_ma.getRxIFFreq());
		_pns.packInt1((byte)_ma.getTxSONETClockRecoveryNumerator());
		_pns.packInt1((byte)_ma.getTxSONETClockRecoveryDenominator());
		_pns.packInt1((byte)_ma.getRxSONETClockRecoveryNumerator());
		_pns.packInt1((byte)_ma.getRxSONETClockRecoveryDenominator());
		_pns.packInt1((byte)_ma.getTxSpectralInversion());
		_pns.packInt1((byte)_ma.getRxSpectralInversion());
		_pns.packInt1((byte)_ma.getEqualizer());
		_pns.packInt4(_ma.getFramerRohSize());
		_pns.packInt4(_ma.getFramerUserSize());
		_pns.packInt1((byte)(_ma.getAutoTxPower()?1:0));
		_pns.packInt4(_ma.getTxPowerThreshold());


        _pns.write();
    }

	// Sends the full attribute set when a reset is needed, otherwise only
	// the changed power settings.
	public void sendAttributes(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1), "received ModemAttributes");

		// Works on a clone of the posted attributes, so _ma is not the same object that the poster
		// holds.
		ModemAttributes newMa = (ModemAttributes)(((ModemAttributes)p.getObject(0)).clone());

		if(_ma == null) {
			_ma = newMa;
			_sendAllAndReset();
		}
		else {
			if(_needsResetting(newMa)) {
				_ma = newMa;
				try {
					// Blocks this handler call for 3 seconds before the full resend. An
					// interruption is swallowed, and the send still happens.
					Thread.sleep(3000);
				}catch(Exception ex) {}
				_sendAllAndReset();
			}
			else {
				// Each changed field goes out as its own message. For example, tx power changing
				// from 10 to 12 together with auto tx power turning on sends type 6 with 12, then
				// type 10 with 1.
				if(newMa.getTxPower() != _ma.getTxPower()) {
					_pns.reset();
					_pns.packInt1((byte)6);
					_pns.packInt4(newMa.getTxPower());
					_pns.write();
				}

				if(newMa.getRxPower() != _ma.getRxPower()) {
					_pns.reset();
					_pns.packInt1((byte)7);
					_pns.packInt4(newMa.getRxPower());
					_pns.write();
				}

				if(newMa.getTxPowerThreshold() != _ma.getTxPowerThreshold()) {
					_pns.reset();
					_pns.packInt1((byte)11);
					_pns.packInt4(newMa.getTxPowerThreshold());
					_pns.write();
				}


				if(newMa.getAutoTxPower() != _ma.getAutoTxPower()) {
					_pns.reset();
					_pns.packInt1((byte)10);
					_pns.packInt1((byte)(newMa.getAutoTxPower()?1:0));
					_pns.write();
				}

				// _ma is replaced only after all comparisons, so each difference is measured
				// against the previous set.
				_ma = newMa;
			}
        }
	}

	/**
	 * Returns true whenever isDontReboot is false. Otherwise it returns true only if a listed
	 * field differs. Tx power, rx power, tx power threshold and auto tx power are not listed, so a
	 * change limited to them returns false and takes the partial-update path.
	 */
	private boolean _needsResetting(ModemAttributes newMa) {
			// always reset unless told not to reboot
			if(!newMa.isDontReboot()) {
				return true; // user selection
			}

			// don't reset if only power/threshold lvls differ
            if(newMa.getFramerUserSize() != _ma.getFramerUserSize()
				|| newMa.getFramerRohSize() != _ma.getFramerRohSize()
				|| newMa.getEqualizer() != _ma.getEqualizer()
				|| newMa.getRxScrambler() != _ma.getRxScrambler()
				|| newMa.getTxScrambler() != _ma.getTxScrambler()
				|| newMa.getRxSpectralInversion() != _ma.getRxSpectralInversion()
				|| newMa.getTxSpectralInversion() != _ma.getTxSpectralInversion()
				|| newMa.getRxInterleaver() != _ma.getRxInterleaver()
				|| newMa.getTxInterleaver() != _ma.getTxInterleaver()
				|| newMa.getRxModulation() != _ma.getRxModulation()
				|| newMa.getTxModulation() != _ma.getTxModulation()
				|| newMa.getRxCodeRate() != _ma.getRxCodeRate()
				|| newMa.getTxCodeRate() != _ma.getTxCodeRate()
				|| newMa.getRxReedSolomonInfoBlock() != _ma.getRxReedSolomonInfoBlock()
				|| newMa.getTxReedSolomonInfoBlock() != _ma.getTxReedSolomonInfoBlock()
				|| newMa.getRxReedSolomonCodeRate() != _ma.getRxReedSolomonCodeRate()
				|| newMa.getTxReedSolomonCodeRate() != _ma.getTxReedSolomonCodeRate()
				|| newMa.getRxSONETClockRecoveryDenominator() != _ma.getRxSONETClockRecoveryDenominator()
				|| newMa.getTxSONETClockRecoveryDenominator() != _ma.getTxSONETClockRecoveryDenominator()
				|| newMa.getRxSONETClockRecoveryNumerator() != _ma.getRxSONETClockRecoveryNumerator()
				|| newMa.getTxSONETClockRecoveryNumerator() != _ma.getTxSONETClockRecoveryNumerator()
				|| newMa.getRxDataRate() != _ma.getRxDataRate()
				|| newMa.getTxDataRate() != _ma.getTxDataRate()
				|| newMa.getRxIFFreq() != _ma.getRxIFFreq()
				|| newMa.getTxIFFreq() != _ma.getTxIFFreq()
				|| newMa.getRxAlpha() != _ma.getRxAlpha()
				|| newMa.getTxAlpha() != _ma.getTxAlpha()
				|| newMa.getPreDistortionCollection() != _ma.getPreDistortionCollection()
				|| newMa.getPreDistortionReportMode() != _ma.getPreDistortionReportMode()
				|| newMa.getPreDistortionMode() != _ma.getPreDistortionMode()
				|| newMa.getUserInterface() != _ma.getUserInterface()
				|| newMa.getModemMode() != _ma.getModemMode()) {
            	return true;
            }
            return false;

	}

	/**
	 * Posting slot 0 must be a Vector of Strings with at least one element, since element 0 is
	 * read first. A first line starting with ":" selects the file-download sequence; anything else
	 * is sent as one inline script message.
	 */
	public void processScript(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "received Script");

		Vector v = (Vector)p.getObject(0);

		if(((String)v.elementAt(0)).startsWith(":")) {
			_tr.println(_tr.isEqualTo(1), "Download File");
			_pns.reset();
			_pns.packInt1((byte)2);
			_pns.write();
			// Every line, including the first ":" line, is sent as its own type-3 message, between
			// a type-2 start message and a type-4 end message.
			for(Enumeration e=v.elements(); e.hasMoreElements(); ) {
				_pns.reset();
				_pns.packInt1((byte)3);
				_pns.packString((String)e.nextElement());
				_pns.write();
			}
			_pns.reset();
			_pns.packInt1((byte)4);
			_pns.write();
			return;
		}

		_pns.reset();
		_pns.packInt1((byte)1);
		// For example, ["a","b"] produces one message: type 1, count 2, "a", "b".
		_pns.packInt4(v.size());
		for(Enumeration e=v.elements(); e.hasMoreElements(); ) {
			_pns.packString((String)e.nextElement());
		}
		_pns.write();
	}
    /**
     * Sends a bare type-5 message; the posting's contents are not read.
     */
    public void queryAlarms(macoAdaptor ma) {
        _tr.println(_tr.isEqualTo(1), "received MODQueryAlarms");
        _pns.reset();
        _pns.packInt1((byte)5);
        _pns.write();
    }
    public void sendTxAttenuation(macoAdaptor ma) {
        Posting p = ma.getPosting();
        _tr.println(_tr.isEqualTo(1), "received MODSendTxAttenuation");
        // Slot 0 must be an Integer. Type 6 is the same type that sendAttributes uses for tx power
        // changes.
        Integer txAttenuation = (Integer)p.getObject(0);
        _pns.reset();
        _pns.packInt1((byte)6);
        // TxAttenuation is an int, but have to pack it as an int4
        _pns.packInt4(txAttenuation.intValue());
        _pns.write();
    }
    public void sendRxAttenuation(macoAdaptor ma) {
        Posting p = ma.getPosting();
        _tr.println(_tr.isEqualTo(1), "received MODSendRxAttenuation");
        Integer rxAttenuation = (Integer)p.getObject(0);
        _pns.reset();
        _pns.packInt1((byte)7);
        // RxAttenuation is an int, but have to pack it as an int4
        _pns.packInt4(rxAttenuation.intValue());
        _pns.write();
    }
    public void modemBERTMode(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "received MODBERTMode");
		int state;
		// Unboxing requires slot 0 to be a non-null Integer; a null value would throw
		// NullPointerException.
		state = (Integer)p.getObject(0);
		_pns.reset();
		_pns.packInt1((byte)8);
		_pns.packInt4(state);
		_pns.write();
	}
	public void modemBERTReset(macoAdaptor ma) {
		_tr.println(_tr.isEqualTo(1), "received MODBERTReset");
		_pns.reset();
		_pns.packInt1((byte)9);
		_pns.write();
    }

	/**
	 * These methods are declared native, so their bodies come from native code at run time.
	 */
	public native int modemLockState();


	public native void setSbRate(int rate);
	public native int getDmmRssiImmediate();
}
