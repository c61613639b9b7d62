/*
 * Connects the Maco message bus to the adapter card hardware through native calls for the FPGA,
 * the LIU line interfaces, MDIO, the EEPROM, the ADC and the alarm relays. registerHandlers must
 * run before run, because run sends on the talker URLs it creates. Attribute responses arrive
 * through the handler methods, which compare each posting with the cached copy and write only
 * changed fields; the first posting of each kind performs a full initialization instead. The run
 * loop wakes every five seconds to re-evaluate the alarm relays, keep the FPGA MAC registers
 * aligned with the T1 MACs, and apply the scaling factor after a factory-config mode change,
 * publishing _fpga back when it altered anything. The cached fields _fpga, _t1e1, _med and
 * _alarmAttributes are shared between the handlers and that loop.
 */
package tns.v38.adaptercard;

import java.io.File;
import java.net.MalformedURLException;

import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.core.session.SessionBroker;
import tns.v38.perfmgmt.PerfMgmt;
import tns.v38.properties.AcFpgaAttributes;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.FactoryConfig;
import tns.v38.properties.FactoryConfigCollection;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.T1E1Attributes;

/**
 * Handlers are bound by method name through macoAdaptor in _listenerTemplate, so renaming a public
 * handler method requires changing the matching string in registerHandlers as well.
 */
public class acWriter 
	implements Runnable, EventHandler {
	private Trace _tr;

	//
	//
	private macoURL _acFpgaAttrRequestMsg,
			_acFpgaAttrUpdateMsg,
			_acLIURegisterDumpMsg,
			_acMDIORegisterDumpMsg,
			_acFPGARegisterDumpMsg,
			_t1e1AttrRequestMsg,
			_t1e1AttrUpdateMsg,
			_alarmAttrRequestMsg;

	//
	// For singleton
	private static acWriter _instance;

	//
	private AcFpgaAttributes
		_fpga,
			_newFpga;
	//
	private T1E1Attributes
			_t1e1,
			_newT1E1;

	//
	private AlarmAttributes _alarmAttributes;

	/**
	 * Set by updateMEDAttributes; run reads it only when _configModeChangeNotifyCount is positive,
	 * which requires a second MED posting, so it is non-null there.
	 */
	private MEDAttributes _med;

	/**
	 * Last value _triggerAlarmRelays wrote to FPGA register 60. It starts at 0, so nothing is
	 * written until an alarm sets a bit. setRelayState and handleFPGASetRegister write register 60
	 * without updating this cache.
	 */
	private int _relayRegVal;

	/**
	 * While true, automatic relay control is suspended, leaving the relays to setRelayState.
	 */
	private boolean _relaysInTestMode = false;

	public acWriter() {
		_instance = this;

		_tr = new Trace();
	}
	
	//
	// Singleton access to the most recently constructed instance.
	//
	public static acWriter instance() { return _instance; }
	
	/**
	 * Pairs each listen path with the name of the handler method that receives it, then opens one
	 * talker URL per outgoing message.
	 */
	public void registerHandlers() {
		_listenerTemplate("/TrevorProperty/AcFpgaAttrResponse", "updateAcFpgaAttributes");
		_listenerTemplate("/MEDProperty/AttrResponse", "updateMEDAttributes");
		_listenerTemplate("/TrevorProperty/T1E1AttrResponse", "updateT1E1Attributes");
		_listenerTemplate("/LIU/GetRegisters", "handleLIUGetRegisters");
		_listenerTemplate("/LIU/SetRegister", "handleLIUSetRegister");
		_listenerTemplate("/MDIO/GetRegisters", "handleMDIOGetRegisters");
		_listenerTemplate("/MDIO/SetRegister", "handleMDIOSetRegister");
		_listenerTemplate("/FPGA/GetRegisters", "handleFPGAGetRegisters");
        _listenerTemplate("/FPGA/SetRegister", "handleFPGASetRegister");
		_listenerTemplate("/UI/TrevorProperty/AlarmAttrResponse", "handleAlarmAttributes");

		_acFpgaAttrRequestMsg = _talkerTemplate("/TrevorProperty/AcFpgaAttrRequest");
		_acFpgaAttrUpdateMsg = _talkerTemplate("/TrevorProperty/AcFpgaAttrUpdate");
		_acLIURegisterDumpMsg = _talkerTemplate("/LIU/RegisterDump");
		_acMDIORegisterDumpMsg = _talkerTemplate("/MDIO/RegisterDump");
		_acFPGARegisterDumpMsg = _talkerTemplate("/FPGA/RegisterDump");
		_t1e1AttrRequestMsg = _talkerTemplate("/TrevorProperty/T1E1AttrRequest");
		_t1e1AttrUpdateMsg = _talkerTemplate("/TrevorProperty/T1E1AttrUpdate");
		_alarmAttrRequestMsg = _talkerTemplate("/UI/TrevorProperty/AlarmAttrRequest");

		_tr.println (_tr.isEqualTo(1), 
			"listeners registered");
	}

	public void unregisterHandlers() { }

	public void exceptionRecovery (String exc) {
		System.out.println (exc);
	}

	public void initialize() {
	}

	/**
	 * Every trace call in this class is gated on isEqualTo(1), so fixing the level at 1 here turns
	 * all of them on.
	 */
	public void setArgs (String argv[], Object attr[]) {
		_tr.init("acWriter", argv);
		_tr.setTraceLevel (1);
		_tr.println (_tr.isEqualTo(1), 
			"acWriter initialized");
	}

	/**
	 * After the three requests, all further state arrives through the handlers; the loop never
	 * exits.
	 */
	public void run() {
		Thread.currentThread().setName ("acWriter");
		_tr.println (_tr.isEqualTo(1), 
			"acWriter started");

        //
        // Send attribute requests up the chain
        _tr.println (_tr.isEqualTo(1), 
                "Sending Attribute Request");
        // Each request is an empty posting of length 0; only the URL tells the receiver what is
        // being asked for.
        Posting p = new Posting(); p.setLength(0);
		Maco.getImpl().send (_acFpgaAttrRequestMsg, p);
        p = new Posting(); p.setLength(0);
		Maco.getImpl().send (_t1e1AttrRequestMsg, p);
        p = new Posting(); p.setLength(0);
		Maco.getImpl().send (_alarmAttrRequestMsg, p);

	
		// Polls every 5 seconds; an interrupted sleep simply starts the next pass early. Relays
		// are re-evaluated on every pass once alarm attributes have arrived.
		while (true) {
			try { Thread.sleep(5000); } catch (Exception e) { }
			_triggerAlarmRelays();

			// Nothing MAC- or mode-related can be done until the first FPGA attribute response has
			// set _fpga.
			if( _fpga != null ) {
				String
					farMAC = getFarT1MAC(), myMAC = getMyT1MAC();
					boolean sendAttributeUpdate = false;
				
				// In automatic mode, Rx destination and Tx source both follow the far-end MAC, and
				// Rx source and Tx destination both follow this end's MAC. Only the Rx register of
				// each pair is compared, and a mismatch rewrites both registers of that pair.
				if( _fpga.getAllowManualT1MACs() == false ) {
					if( !_fpga.getRxDstMAC().equals(farMAC) ) {
						_fpga.setRxDstMAC(farMAC);
						_fpga.setTxSrcMAC(farMAC);
						fpgaSetRxDstMAC(_fpga.getRxDstMAC());
						fpgaSetTxSrcMAC(_fpga.getTxSrcMAC());
						
						sendAttributeUpdate = true;
					}
					if( !_fpga.getRxSrcMAC().equals(myMAC) ) {
						_fpga.setTxDstMAC(myMAC);
						_fpga.setRxSrcMAC(myMAC);
						fpgaSetTxDstMAC(_fpga.getTxDstMAC());
						fpgaSetRxSrcMAC(_fpga.getRxSrcMAC());
						
						sendAttributeUpdate = true;
					}
				}

				// updateMEDAttributes arms this count with 3 on a mode change, so the scaling
				// factor is rewritten and published on three consecutive passes, about fifteen
				// seconds.
				if( _configModeChangeNotifyCount > 0 ) {
					_configModeChangeNotifyCount--;

					// The selected factory-config string selects the configuration whose scaling
					// factor becomes TxNCOConst.
					FactoryConfigCollection fcc = SessionBroker.getInstanceOf().getFactoryConfigs();
					String currentMode = _med.getSelectedFactoryConfigString();
					FactoryConfig fc = fcc.getConfig(currentMode);

					_fpga.setTxNCOConst(fc.getScalingFactor());
					fpgaSetTxNCOConst(_fpga.getTxNCOConst());

					_previousConfigMode = currentMode;
					sendAttributeUpdate = true;
				} 
				

				// At most one update is published per pass, however many of the changes above
				// applied.
				if (sendAttributeUpdate) {
					_sendFpgaAttributeUpdate();
				}
			}
		} // while(true)
	} // run


	/**
	 * Posts _fpga as element 0 of a one-element posting, so receivers see the cached attributes
	 * including any edits made locally.
	 */
	private void _sendFpgaAttributeUpdate() {
		Posting p = new Posting();
		p.setLength(1);
		p.setObject(0, _fpga);
		_tr.println(_tr.isEqualTo(1),
			"Sending FPGA Attribute Update");
		Maco.getImpl().send(_acFpgaAttrUpdateMsg, p);
	}

	//
	// Receive alarm attributes from the manager.
	//
	public void handleAlarmAttributes(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_alarmAttributes = (AlarmAttributes)p.getObject(0);

		// Relays are applied immediately instead of waiting for the next five-second pass.
		_triggerAlarmRelays();
	}

	/**
	 * Bit 0 of the relay value is set by any IDU, ODU or remote alarm, and bit 1 only by an ODU
	 * alarm. For example, an ODU alarm alone gives 3 and an IDU alarm alone gives 1. Register 60
	 * is written only when the value differs from _relayRegVal, so the repeated calls from run
	 * cost nothing while the alarm state is steady.
	 */
	private void _triggerAlarmRelays() {
		//
		// If our relays are in "test" mode, then do not actually
		// make a call to open/close them.
		//
		if (_relaysInTestMode == false && _alarmAttributes != null) {
			boolean iduAlarmed = _alarmAttributes.isAlarmed("IDU");
			boolean oduAlarmed = _alarmAttributes.isAlarmed("ODU");
			boolean remoteAlarmed = SessionBroker.getInstanceOf().isRemoteAlarmed();

			// Relay states:
			//   0: both closed: No major fault
			//   1: near_end closed, far_end open: Major fault
			//   2: near_end open, far_end closed: ODU fault
			//	 3: both open: ODU fault + Major fault
			//
			int newRelayRegVal = 0;
			if( iduAlarmed || oduAlarmed || remoteAlarmed ) {
				newRelayRegVal |= 1;
			}
			if( oduAlarmed ) {
				newRelayRegVal |= 2;
			}
			if( newRelayRegVal != _relayRegVal ) {
				_relayRegVal = newRelayRegVal;
				fpgaSetRegister(60, _relayRegVal);
			}
		}
	}

	//
	// Receive and reflect new attributes from the manager
	//
	public void updateAcFpgaAttributes(macoAdaptor ma) {
	    Posting p = ma.getPosting();

        _tr.println(_tr.isEqualTo(1), 
            "Updating FPGA Attributes");

		_newFpga = (AcFpgaAttributes)((AcFpgaAttributes)p.getObject(0)).clone();
		
		//
		// Check to see if the assignment has actually been made and update
		// the FPGA only if it has.
		//
		if( _fpga != null ) {
			if (_newFpga.getTxNCOConst() != _fpga.getTxNCOConst()) {
				fpgaSetTxNCOConst (_newFpga.getTxNCOConst());
			}
		
			if (_newFpga.getIPGLen() != _fpga.getIPGLen()) {
				fpgaSetIPGLen (_newFpga.getIPGLen());
			}
		
			if ( ! _newFpga.getRxSrcMAC().equals(_fpga.getRxSrcMAC()) ) {
				fpgaSetRxSrcMAC (_newFpga.getRxSrcMAC());
			}
		
			if ( ! _newFpga.getRxDstMAC().equals(_fpga.getRxDstMAC()) ) {
				fpgaSetRxDstMAC (_newFpga.getRxDstMAC());
			}
		
			if (_newFpga.getRxLen() != _fpga.getRxLen()) {
				fpgaSetRxLen (_newFpga.getRxLen());
			}
		
			if (_newFpga.getRxNCOConst() != _fpga.getRxNCOConst()) {
				fpgaSetRxNCOConst (_newFpga.getRxNCOConst());
			}
		
			if (_newFpga.getRxFFrmThr() != _fpga.getRxFFrmThr()) {
				fpgaSetRxFFrmThr (_newFpga.getRxFFrmThr());
			}
		
			if (_newFpga.getRxEthFrmLen() != _fpga.getRxEthFrmLen()) {
				fpgaSetRxEthFrmLen (_newFpga.getRxEthFrmLen());
			}
		
			if ( ! _newFpga.getTxSrcMAC().equals(_fpga.getTxSrcMAC()) ) {
				fpgaSetTxSrcMAC (_newFpga.getTxSrcMAC());
			}
		
			if ( ! _newFpga.getTxDstMAC().equals(_fpga.getTxDstMAC()) ) {
				fpgaSetTxDstMAC (_newFpga.getTxDstMAC());
			}
		
			if (_newFpga.getTxACMAvb() != _fpga.getTxACMAvb()) {
				fpgaSetTxACMAvb (_newFpga.getTxACMAvb());
			}
		
			if (_newFpga.getTxACMGain() != _fpga.getTxACMGain()) {
				fpgaSetTxACMGain (_newFpga.getTxACMGain());
			}
		
			if (_newFpga.getTrackingCoefficient() != _fpga.getTrackingCoefficient()) {
				fpgaSetTrackingCoefficient (_newFpga.getTrackingCoefficient());
			}
		
			if (_newFpga.getTxIniFill() != _fpga.getTxIniFill()) {
				fpgaSetTxIniFill (_newFpga.getTxIniFill());
			}

			// PWM output, serial number and gain table are also stored in the EEPROM. On the next
			// first posting, the EEPROM values override the manager's values.
			if( _newFpga.getPwmOutput() != _fpga.getPwmOutput() ) {
				fpgaSetPwmOutput(_newFpga.getPwmOutput());
				eepromSetPwmOutput(_newFpga.getPwmOutput());
			}

			if( _newFpga.getT1Port1Control() != _fpga.getT1Port1Control() ) {
				fpgaSetT1Port1Control(_newFpga.getT1Port1Control());
			}
			if( _newFpga.getT1Port2Control() != _fpga.getT1Port2Control() ) {
				fpgaSetT1Port2Control(_newFpga.getT1Port2Control());
			}

			if( _newFpga.getTxDebug() != _fpga.getTxDebug() ) {
				fpgaSetTxDebug(_newFpga.getTxDebug());
			}

			if( !_newFpga.getAcSerialNum().equals(_fpga.getAcSerialNum()) ) {
				eepromSetAcSerialNum(_newFpga.getAcSerialNum());
			}
	
			// Each of the six gain-table entries is rewritten in the EEPROM when either its ADC or
			// its gain differs, packed by _buildEntry.
			for( int i = 0; i < 6; ++i ) {
				if( _newFpga.getTableADC(i) != _fpga.getTableADC(i) ||
					_newFpga.getTableGain(i) != _fpga.getTableGain(i) ) {

					eepromSetGainTableEntry(i, _buildEntry(_newFpga.getTableADC(i), _newFpga.getTableGain(i)));
				}
			}
			
			// The same limit is applied to ports 3 and 4.
			if (_newFpga.getPayloadMulticastLimit() !=  _fpga.getPayloadMulticastLimit()) {
				marvellSetMulticastLimit(3, _newFpga.getPayloadMulticastLimit());
				marvellSetMulticastLimit(4, _newFpga.getPayloadMulticastLimit());
			}
	
			// _fpga is replaced only after every comparison, because each check above reads the
			// old values from it.
			_fpga = _newFpga;
		} else {
			//
			// These registers are serviced on the first update only
			//
			eepromUpdateFormat();
			
			// A read of 0xffff is treated as "no stored value": the manager's PWM output is saved
			// to the EEPROM. Any other value replaces the manager's value in _newFpga.
			int pwmout = eepromGetPwmOutput();
			if( pwmout == 0xffff ) {
				pwmout = _newFpga.getPwmOutput();
				eepromSetPwmOutput(pwmout);
			} else {
				_newFpga.setPwmOutput(pwmout);
			}
			
			String sernum;
			// An empty serial number is handled the same way: it is seeded from the posting.
			// Otherwise the stored number wins.
			if( (sernum = eepromGetAcSerialNum()).length() == 0 ) {
				sernum = _newFpga.getAcSerialNum();
				eepromSetAcSerialNum(sernum);
			} else {
				_newFpga.setAcSerialNum(sernum);
			}
			
			// When entry 0 holds 0xfff0fff, all six entries are written from the posting.
			// Otherwise all six are read back and decoded into _newFpga.
			if( eepromGetGainTableEntry(0) == 0xfff0fff ) {
				for( int i = 0; i < 6; ++i ) 
					eepromSetGainTableEntry(i, _buildEntry(_newFpga.getTableADC(i), _newFpga.getTableGain(i)));
			}
			else {
				for( int i = 0; i < 6; ++i ) {
					int entry = eepromGetGainTableEntry(i);
					_newFpga.setTableADC(i, _getADCFromEntry(entry));
					_newFpga.setTableGain(i, _getGainFromEntry(entry));
				}
			}
	
			//
			// If /root/etc/fpga.txt exists then do not initialize the FPGA registers.
			//
			if( (new File ("/root/etc/fpga.txt")).exists() ) {
				System.out.println ("Not initializing FPGA registers: /root/etc/fpga.txt is present");
			} else {
				// Same MAC pairing rule as in run, applied here before the registers are written.
				if( _newFpga.getAllowManualT1MACs() == false ) {
					String farMAC = getFarT1MAC(), myMAC = getMyT1MAC();
					
					_newFpga.setRxSrcMAC(myMAC);
					_newFpga.setRxDstMAC(farMAC);
					_newFpga.setTxSrcMAC(farMAC);
					_newFpga.setTxDstMAC(myMAC);
				}
				
				System.out.println ("Setting TxNCOConst");
				fpgaSetTxNCOConst(_newFpga.getTxNCOConst());
				System.out.println ("Setting IPGLen");
				fpgaSetIPGLen(_newFpga.getIPGLen());
				System.out.println ("Setting RxSrcMAC");
				fpgaSetRxSrcMAC(_newFpga.getRxSrcMAC());
				System.out.println ("Setting RxDstMAC(");
				fpgaSetRxDstMAC(_newFpga.getRxDstMAC());
				System.out.println ("Setting RxLen");
				fpgaSetRxLen(_newFpga.getRxLen());
				System.out.println ("Setting RxNCOConst");
				fpgaSetRxNCOConst(_newFpga.getRxNCOConst());
				System.out.println ("Setting RxFFrmThr");
				fpgaSetRxFFrmThr(_newFpga.getRxFFrmThr());
				System.out.println ("Setting RxEthFrmLen");
				fpgaSetRxEthFrmLen(_newFpga.getRxEthFrmLen());
				System.out.println ("Setting TxSrcMAC");
				fpgaSetTxSrcMAC(_newFpga.getTxSrcMAC());
				System.out.println ("Setting TxDstMAC");
				fpgaSetTxDstMAC(_newFpga.getTxDstMAC());
				System.out.println ("Setting TxACMAvb(");
				fpgaSetTxACMAvb(_newFpga.getTxACMAvb());
				System.out.println ("Setting TxACMGain");
				fpgaSetTxACMGain(_newFpga.getTxACMGain());
				System.out.println ("Setting TrackingCoeff");
				fpgaSetTrackingCoefficient(_newFpga.getTrackingCoefficient());
				System.out.println ("Setting TxIniFill");
				fpgaSetTxIniFill(_newFpga.getTxIniFill());
				System.out.println ("Setting PwmOutput");
				fpgaSetPwmOutput(_newFpga.getPwmOutput());
				System.out.println ("Setting T1Port1Control");
				fpgaSetT1Port1Control(_newFpga.getT1Port1Control());
				System.out.println ("Setting T1Port2Control");
				fpgaSetT1Port2Control(_newFpga.getT1Port2Control());
				System.out.println ("Setting TxDebug");
				fpgaSetTxDebug(_newFpga.getTxDebug());
				marvellSetMulticastLimit(3, _newFpga.getPayloadMulticastLimit());
				marvellSetMulticastLimit(4, _newFpga.getPayloadMulticastLimit());
			}
	
			// Versions are taken from the hardware so that the attributes published back report
			// them.
			_newFpga.setMajorVersion(fpgaGetMajorVersion());
			_newFpga.setMinorVersion(fpgaGetMinorVersion());
			_fpga = _newFpga;
			
			//
			// Also send out the T1E1 mode from here, rather than
			// pending on the MED AttrUpdate.
			//
			if (_t1e1 != null) { _setFpgaT1E1(_t1e1.getT1E1Mode()); }
			else { _sendFpgaAttributeUpdate(); } // T1E1 not yet ready.
		}
	}

	/**
	 * The first posting only records the selected mode as the baseline. A later posting with a
	 * different selection arms three notifications in run. Since _previousConfigMode changes only
	 * in run, repeated postings in between keep resetting the count to 3.
	 */
	public void updateMEDAttributes(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1),
			"Updating MED Attributes");

		if (_med == null) {
			_med = (MEDAttributes)p.getObject(0);
			_previousConfigMode = _med.getSelectedFactoryConfigString();
		} else {
			_med = (MEDAttributes)p.getObject(0);
			if (!_med.getSelectedFactoryConfigString().equals(_previousConfigMode)) {
				_configModeChangeNotifyCount = 3; // notify three times.
			}
		}
	}

	/**
	 * ADC goes in bits 16–27, and gain times ten, truncated toward zero, goes in the low 12 bits
	 * as two's complement. Example: adc 200, gain -2.5 gives intgain -25, low bits 0xfe7, entry
	 * 0x0c80fe7. ADC bits above 12 and gains outside -204.8..204.7 are cut off by the masks.
	 */
	private int _buildEntry(int adc, double gain) {
		int entry = (adc << 16) & 0xfff0000;
		int intgain = (int)(gain * 10.0);
		entry |= (intgain & 0xfff);
		return entry;
	}

	/**
	 * For entries built by _buildEntry, the upper bits are zero, so this shift yields the 12-bit
	 * ADC.
	 */
	private int _getADCFromEntry(int entry) {
		return entry >> 16;
	}

	/**
	 * Sign-extends the 12-bit gain field. Example: 0xfe7 has bit 11 set, becomes -25 after the OR,
	 * and returns -2.5, inverting _buildEntry.
	 */
	private double _getGainFromEntry(int entry) {
		int raw = entry & 0xfff, intgain;
		if( (raw & 0x800) == 0x800 ) {
			intgain = 0xfffff000 | raw;
		} else {
			intgain = raw;
		}
		return intgain / 10.0;
	}

	//
	// Helper function to change the A-input setting of the ACFPGA
	//
	private void _setFpgaPortEnableA (int mode) {
		if( _fpga != null ) {
			int portControlReg = _fpga.getT1Port1Control();

			if( mode == 3 ) {
				portControlReg |= 0x10;
			}
			else {
				portControlReg &= ~0x10;
			}

			_fpga.setT1Port1Control(portControlReg);
			fpgaSetT1Port1Control(_fpga.getT1Port1Control());
			
			_sendFpgaAttributeUpdate();
		}
	}

	//
	// Helper function to change the B-input setting of the ACFPGA
	//
	private void _setFpgaPortEnableB (int mode) {
		if( _fpga != null ) {
			int portControlReg = _fpga.getT1Port2Control();

			if( mode == 3 ) {
				portControlReg |= 0x10;
			}
			else {
				portControlReg &= ~0x10;
			}

			_fpga.setT1Port2Control(portControlReg);
			fpgaSetT1Port2Control(_fpga.getT1Port2Control());
		
			_sendFpgaAttributeUpdate();
		}
	}

	//
	// Helper function to change the rx ncon and T1E1 mode
	//
	private void _setFpgaT1E1 (int type) {
		if( _fpga != null ) {
		
			int portControlReg = _fpga.getT1Port1Control();
			
			if( type == 0 ) {
				if (SessionBroker.getInstanceOf().getMEDAttributes().getNicCardType() == 1) {
					_fpga.setRxNCOConst(0x82);
				}
				else { _fpga.setRxNCOConst(0x85); }
				
				fpgaSetRxNCOConst(_fpga.getRxNCOConst());
				
				_fpga.setT1Port1Control(_fpga.getT1Port1Control() & (~0x20));
				_fpga.setT1Port2Control(_fpga.getT1Port2Control() & (~0x20));
				fpgaSetT1Port1Control(_fpga.getT1Port1Control());
				fpgaSetT1Port2Control(_fpga.getT1Port2Control());
			}
			else {
				if (SessionBroker.getInstanceOf().getMEDAttributes().getNicCardType() == 1) {
					_fpga.setRxNCOConst(0xac);
				}
				else { _fpga.setRxNCOConst(0xb0); }
				
				fpgaSetRxNCOConst(_fpga.getRxNCOConst());
				
				_fpga.setT1Port1Control(_fpga.getT1Port1Control() | 0x20);
				_fpga.setT1Port2Control(_fpga.getT1Port2Control() | 0x20);
				fpgaSetT1Port1Control(_fpga.getT1Port1Control());
				fpgaSetT1Port2Control(_fpga.getT1Port2Control());
			}
			
			_sendFpgaAttributeUpdate();
		}
	}

	/**
	 * Programs side A, then side B, then the FPGA line mode. Each port-enable call and the final
	 * _setFpgaT1E1 publishes FPGA attributes, so one pass can post up to three updates once _fpga
	 * is set.
	 */
	private void _setAllLiuRegs() {
			t1SetChanTypeA(_newT1E1.getT1E1Mode());
			t1SetModeA(_newT1E1.getModeA());
			_setFpgaPortEnableA(_newT1E1.getModeA());
			t1SetLineCodeA(_newT1E1.getLineCodeA());
			t1SetBuildoutA(_newT1E1.getBuildoutA());
			t1SetLoopbackA(_newT1E1.getLoopbackA());
			t1SetRxSensitivityA(_newT1E1.getRxSensitivityA());
			
			t1SetChanTypeB(_newT1E1.getT1E1Mode());
			t1SetModeB(_newT1E1.getModeB());
			_setFpgaPortEnableB(_newT1E1.getModeB());
			t1SetLineCodeB(_newT1E1.getLineCodeB());
			t1SetBuildoutB(_newT1E1.getBuildoutB());
			t1SetLoopbackB(_newT1E1.getLoopbackB());
			t1SetRxSensitivityB(_newT1E1.getRxSensitivityB());

			_setFpgaT1E1(_newT1E1.getT1E1Mode());
	}

	/**
	 * The first posting resets both LIUs and programs everything; a line-mode change also
	 * reprograms everything. Otherwise only the fields that differ are written, and the channel
	 * type and FPGA mode are left as they are.
	 */
	public void updateT1E1Attributes(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1),
			"Updating T1E1 Attributes");
		_newT1E1 = (T1E1Attributes)((T1E1Attributes)p.getObject(0)).clone();

		if( _t1e1 == null ) {
			//
			// Put the LIU's in a known state
			//
			t1InitA();
			t1InitB();

			//
			// If we are in a NIC card, force A and B modes to be enabled
			// (A only when T1E1 is not handled over ROH).
			//
			if (SessionBroker.getInstanceOf().getMEDAttributes().getNicCardType() == 1) {
				if ((handlesT1E1OverRoh() == 1) || (_newT1E1.getModeA() == 3)) {
					// noop
				} else {
					_newT1E1.setModeA(3);
					_doT1E1AttrUpdate(_newT1E1); // update the newT1E1 struct
				}

				if (_newT1E1.getModeB() != 3) {
					_newT1E1.setModeB(3);
					_doT1E1AttrUpdate(_newT1E1); // update the newT1E1 struct
				}
			}

			_setAllLiuRegs();
		}
		else if( _t1e1.getT1E1Mode() != _newT1E1.getT1E1Mode() ) {
			_setAllLiuRegs();
		}
		else {
			if( _t1e1.getModeA() != _newT1E1.getModeA() ) {
				t1SetModeA(_newT1E1.getModeA());
				_setFpgaPortEnableA(_newT1E1.getModeA());
			}
			
			if( _t1e1.getLineCodeA() != _newT1E1.getLineCodeA() ) {
				t1SetLineCodeA(_newT1E1.getLineCodeA());
			}
			
			if( _t1e1.getBuildoutA() != _newT1E1.getBuildoutA() ) {
				t1SetBuildoutA(_newT1E1.getBuildoutA());
			}
			
			if( _t1e1.getLoopbackA() != _newT1E1.getLoopbackA() ) {
				t1SetLoopbackA(_newT1E1.getLoopbackA());
			}
			
			if( _t1e1.getRxSensitivityA() != _newT1E1.getRxSensitivityA() ) {
				t1SetRxSensitivityA(_newT1E1.getRxSensitivityA());
			}

			if( _t1e1.getModeB() != _newT1E1.getModeB() ) {
				t1SetModeB(_newT1E1.getModeB());
				_setFpgaPortEnableB(_newT1E1.getModeB());
			}
			
			if( _t1e1.getLineCodeB() != _newT1E1.getLineCodeB() ) {
				t1SetLineCodeB(_newT1E1.getLineCodeB());
			}
			
			if( _t1e1.getBuildoutB() != _newT1E1.getBuildoutB() ) {
				t1SetBuildoutB(_newT1E1.getBuildoutB());
			}
			
			if( _t1e1.getLoopbackB() != _newT1E1.getLoopbackB() ) {
				t1SetLoopbackB(_newT1E1.getLoopbackB());
			}
			
			if( _t1e1.getRxSensitivityB() != _newT1E1.getRxSensitivityB() ) {
				t1SetRxSensitivityB(_newT1E1.getRxSensitivityB());
			}
		}

		// Replaced last, because the comparisons above read the previous values.
		_t1e1 = _newT1E1;
	}

	//
	// Handle intraprocess requests to dump the LIU registers
	//
	public void handleLIUGetRegisters(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1),
			"Request to dump LIU Registers");

		// Elements are cast to Integer, so a posting of any other type throws ClassCastException.
		int liunum = ((Integer)p.getObject(0)).intValue();

		liuDumpRegisters(liunum);
	}

	//
	// native handler to send interprocess LIU register dump message up.
	//
	public void sendLIURegisterDumpUp (int liunum, String dump) {
		// Posting layout: Integer LIU number at index 0, dump text at index 1.
		Posting p = new Posting();
		p.setLength(2);
		p.setObject(0, new Integer(liunum));
		p.setObject(1, dump);
		Maco.getImpl().send (_acLIURegisterDumpMsg, p);
	}

	//
	// Handle interprocess requests to set the LIU registers
	//
	public void handleLIUSetRegister(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1),
			"Setting LIU Register");

		// Expected posting layout: Integer LIU number, register and value at indices 0–2.
		int liunum = ((Integer)p.getObject(0)).intValue();
		int reg = ((Integer)p.getObject(1)).intValue();
		int val = ((Integer)p.getObject(2)).intValue();

		liuSetRegister(liunum, reg, val);
	}
	
	//
	// Handle intraprocess requests to dump the MDIO registers
	//
	public void handleMDIOGetRegisters(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1),
			"Request to dump MDIO Registers");

		mdioDumpRegisters();
	}

	//
	// native handler to send interprocess MDIO register dump message up.
	//
	public void sendMDIORegisterDumpUp (String dump) {
		Posting p = new Posting();
		p.setLength(1);
		p.setObject(0, dump);
		Maco.getImpl().send (_acMDIORegisterDumpMsg, p);
	}

	//
	// Handle interprocess requests to set the MDIO registers
	//
	public void handleMDIOSetRegister(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1),
			"Setting MDIO Register");

		// Expected posting layout: Integer device, register and value at indices 0–2.
		int dev = ((Integer)p.getObject(0)).intValue();
		int reg = ((Integer)p.getObject(1)).intValue();
		int val = ((Integer)p.getObject(2)).intValue();

		mdioSetRegister(dev, reg, val);
	}
	
	//
	// Handle intraprocess requests to dump the FPGA registers
	//
	public void handleFPGAGetRegisters(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1),
			"Request to dump FPGA Registers");

		fpgaDumpRegisters();
	}

	//
	// native handler to send interprocess FPGA register dump message up.
	//
	public void sendFPGARegisterDumpUp (String dump) {
		Posting p = new Posting();
		p.setLength(1);
		p.setObject(0, dump);
		Maco.getImpl().send (_acFPGARegisterDumpMsg, p);
	}

	//
	// Handle interprocess requests to set the FPGA registers
	//
	public void handleFPGASetRegister(macoAdaptor ma) {
		Posting p = ma.getPosting();

		_tr.println(_tr.isEqualTo(1),
			"Setting FPGA Register");

		// Any register can be written, including 60, which the automatic relay logic also drives
		// from its own cache.
		int reg = ((Integer)p.getObject(0)).intValue();
		int val = ((Integer)p.getObject(1)).intValue();

		fpgaSetRegister(reg, val);
	}
	
	/**
	 * Linear interpolation over the six-entry ADC/gain table, which must be ascending in ADC and
	 * requires _fpga to be set. With ADC(0)=100, gain 1.0 and ADC(1)=200, gain 3.0, an adcVal of
	 * 150 gives factor 0.5 and gain 2.0, which is subtracted from dmmRssi. A value below ADC(1)
	 * uses the first two points, so values under ADC(0) are extrapolated, as are values over
	 * ADC(5) from the last two. Two equal neighbouring ADC values make the divisor zero.
	 */
	private double _calcAcRSSI(int adcVal) {
		int i;
		
		//
		// Find out where we are
		for( i = 1; i < 5; ++i ) {
			if( adcVal < _fpga.getTableADC(i) )
				break;
		}
		
		//
		// Get the relevant data for this point
		double 
			lowADC = _fpga.getTableADC(i - 1), 
			highADC = _fpga.getTableADC(i),
			lowGain = _fpga.getTableGain(i - 1),
			highGain = _fpga.getTableGain(i);
			
		double factor = (adcVal - lowADC) / (highADC - lowADC);

		//
		// Interpolate the gain between the two table points and
		// subtract it from the RSSI.
		//
		double newGain = lowGain + ((highGain - lowGain) * factor);
		// The gain correction is applied to the current PerfMgmt sample's dmmRssi, so that value
		// must already be filled in for this sample.
		return PerfMgmt.instance().getCurrentSample().dmmRssi - newGain;
	}

	/**
	 * Listens on this host for path m and dispatches to the method named cb. A malformed URL is
	 * only printed, and the handler stays unregistered.
	 */
	private void _listenerTemplate(String m, String cb) {
		Maco maco = Maco.getImpl();

		try {
			macoURL mu = Maco.createURLFactory(maco.getHostName(),
				m);
			macoAdaptor ma = new macoAdaptor(this, cb);
			maco.listen(mu, ma);
			_tr.println (_tr.isEqualTo(1), 
				"Building Msg: "+mu.toString());
		} catch (MalformedURLException e) {
			System.out.println ("acWriter._listenerTemplate"+e);
		}
	}

	/**
	 * Returns null when the URL cannot be built, which leaves the matching message field null.
	 */
	private macoURL _talkerTemplate(String m) {
		Maco maco = Maco.getImpl();
		macoURL mu = null;

		try {
			mu = Maco.createURLByNameFactory(maco.getHostName(),
				m);
			maco.talk(mu);
			_tr.println (_tr.isEqualTo(1), 
				"Building Msg: "+mu.toString());
		} catch (MalformedURLException e) {
			_tr.error ("malformed url: " + m + "\n");
		}

		return mu;
	}

	/**
	 * Stores the packed raw word, then corrects the low 16-bit channel through the gain table. It
	 * needs the first FPGA posting to have set _fpga.
	 */
	public void setIduRSSI() {
		int rawVal = adcGet(); // returns (adcAC << 16) | adcSD
		PerfMgmt.instance().getCurrentSample().rawAcRssi = rawVal;
		
		int ch2 = rawVal & 0xffff;
		PerfMgmt.instance().getCurrentSample().acRssi = _calcAcRSSI(ch2);
	}

	/**
	 * Performs its own ADC read and returns the same low 16 bits that setIduRSSI uses.
	 */
	public int getAdcCh2() {
		int rawVal = adcGet();
		return (rawVal & 0xffff);
	}

	/**
	 * Decremented once per five-second pass in run while positive.
	 */
	private int _configModeChangeNotifyCount;
	/**
	 * Replaced by the first MED posting before any comparison uses it.
	 */
	private String _previousConfigMode = "bogus";

	/**
	 * Posts attr as the single element on T1E1AttrUpdate.
	 */
	private void _doT1E1AttrUpdate (T1E1Attributes attr) {
		Posting p = new Posting();
		p.setLength(1);
		p.setObject(0, attr);
		_tr.println(_tr.isEqualTo(1),
			"Sending T1E1 Attribute Update");
		Maco.getImpl().send(_t1e1AttrUpdateMsg, p);
	}

	public void setRelayTestMode(boolean state) {
		_relaysInTestMode = state;
	}

	public boolean getRelayTestMode() {
		return _relaysInTestMode;
	}

	/**
	 * Relay 1 maps to bit 0 and relay 2 to bit 1 of register 60. The write is read-modify-write,
	 * so the other bits survive; for example, setting relay 2 on 0x1 gives 0x3.
	 */
	public void setRelayState(int relay, boolean state) {
		if( relay >= 1 && relay <= 2 ) {
			int relayReg = fpgaGetRegister(60);
			if( state ) {
				relayReg |= (1 << (relay - 1));
			}
			else {
				relayReg &= ~(1 << (relay - 1));
			}

			fpgaSetRegister(60, relayReg);
		}
		else {
			System.out.println("acWriter::setRelayState: " +
				"invalid relay number (" + relay + ")");
		}
	}

	/**
	 * Reads the live register rather than _relayRegVal, so it also reflects writes made outside
	 * _triggerAlarmRelays.
	 */
	public boolean getRelayState (int relay) {
		if( relay >= 1 && relay <= 2 ) {
			int relayReg = fpgaGetRegister(60);

			if( (relayReg & ((1 << (relay - 1)))) != 0 ) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			System.out.println("acWriter::setRelayState: " + 
				"invalid relay number (" + relay + ")");
			return false;
		}
	}

	//
	// Native interface
	//

	public native void fpgaSetTxNCOConst (int value);
	/**
	 * Calls to native methods throw UnsatisfiedLinkError until the JVM has linked their
	 * implementations.
	 */
	public native void fpgaSetIPGLen (int value);
	public native void fpgaSetRxSrcMAC (String mac);
	public native void fpgaSetRxDstMAC (String mac);
	public native void fpgaSetRxLen (int value);
	public native void fpgaSetRxNCOConst (int value);
	public native void fpgaSetRxFFrmThr (int value);
	public native void fpgaSetRxEthFrmLen (int value);
	public native void fpgaSetTxSrcMAC (String mac);
	public native void fpgaSetTxDstMAC (String mac);
	public native void fpgaSetTxACMAvb (int value);
	public native void fpgaSetTxACMGain (int value);
	public native void fpgaSetTrackingCoefficient (int value);
	public native void fpgaSetTxIniFill (int value);
	public native void fpgaSetPwmOutput (int value);
	public native void fpgaSetT1Port1Control (int value);
	public native void fpgaSetT1Port2Control (int value);
	public native void fpgaSetTxDebug (int value);
	public native int fpgaGetTxNCOConst ();
	public native int fpgaGetPLFFLvl ();	
	public native int fpgaGetIPGLen ();
	public native String fpgaGetRxSrcMAC ();
	public native String fpgaGetRxDstMAC ();
	public native int fpgaGetRxLen ();
	public native int fpgaGetRxNCOConst ();
	public native int fpgaGetRxFFrmThr ();
	public native int fpgaGetRxEthFrmLen ();
	public native String fpgaGetTxSrcMAC ();
	public native String fpgaGetTxDstMAC ();
	public native int fpgaGetTxACMAvb ();
	public native int fpgaGetTxACMGain ();
	public native int fpgaGetTxIniFill ();
	public native int fpgaGetMajorVersion ();
	public native int fpgaGetMinorVersion ();
	/**
	 * The MACs that run and the first FPGA update copy into the four MAC registers when manual
	 * MACs are off.
	 */
	public native String getMyT1MAC ();
	public native String getFarT1MAC ();
	public native String getFarEndIp ();

	public native void liuDumpRegisters (int liuNum);
	public native void liuSetRegister(int liuNum, int reg, int val);
	public native void t1SetModeA (int mode);
	public native void t1SetLineCodeA (int lineCode);
	public native void t1SetBuildoutA (int buildout);
	public native void t1SetLoopbackA (int loopback);
	public native void t1SetModeB (int mode);
	public native void t1SetLineCodeB (int lineCode);
	public native void t1SetBuildoutB (int buildout);
	public native void t1SetLoopbackB (int loopback);
	public native void t1SetRxSensitivityA (int sensitivity);
	public native void t1SetRxSensitivityB (int sensitivity);
	public native void t1SetChanTypeA(int type);
	public native void t1SetChanTypeB(int type);
	public native void t1InitA();
	public native void t1InitB();

	public native void mdioDumpRegisters();
	public native void mdioSetRegister(int dev, int reg, int val);

	public native void fpgaDumpRegisters();
	/**
	 * Generic register access; register 60 carries the two relay bits.
	 */
	public native void fpgaSetRegister(int reg, int val);
	public native int fpgaGetRegister(int reg);
	public native int adcGet();

	public native void eepromUpdateFormat();
	public native int eepromGetPwmOutput();
	public native void eepromSetPwmOutput(int val);
	public native int eepromGetTxACMGain();
	public native void eepromSetTxACMGain(int val);
	public native String eepromGetAcSerialNum();
	public native void eepromSetAcSerialNum(String num);
	/**
	 * Entries use the packing of _buildEntry; index 0 doubles as the unprogrammed-table check.
	 */
	public native int eepromGetGainTableEntry(int entry);
	public native void eepromSetGainTableEntry(int entry, int val);
	public native void marvellSetMulticastLimit(int port, int limit);
	
	/**
	 * Only a result of exactly 1 exempts mode A from being forced on NIC cards.
	 */
	public native int handlesT1E1OverRoh();
}
