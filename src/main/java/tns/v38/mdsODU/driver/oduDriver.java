/*
 * Links Maco messages to native ODU hardware calls and keeps the ODU and APC attribute copies in
 * step with the hardware. registerHandlers must run before run, because run sends on a URL built
 * there. Then run asks for APC attributes, raises the communication alarm and hands control to the
 * native runloop. When the link comes up, oduCommEstablished listens for the ODU attribute
 * response with syncOduAttributes. That method reads the hardware, writes the control word and
 * moves the listener over to updateAttributes for later changes. _oa and _apc hold the latest
 * attributes, and the last-listener fields let the newest listener be removed again.
 */
package tns.v38.mdsODU.driver;

import java.net.MalformedURLException;

import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.OduAttributes;

public class oduDriver
implements Runnable, EventHandler {
    
    private macoURL _oduAttrRequestMsg;
    private macoURL _apcAttrRequestMsg;
    private macoURL _oduAttrUpdateMsg;
    private macoURL _apcAttrUpdateMsg;
    private macoURL _oduPeekByteRespMsg;
    private macoURL _oduExecAsciiRespMsg;
    private macoURL _hwAlmMsg;
        
    /**
     * Only the most recent listener is recorded, so _removeLastListener can undo just the latest
     * _listenerTemplate call.
     */
    private macoURL _lastListenerURL;
    private macoAdaptor _lastListenerAdaptor;
    
    private Trace _tr;
    private static oduDriver _instance;
    
    
    /**
     * ODU attributes.  It reflects the current data that is being sent to ODU.
     */
    private OduAttributes _oa;

    
    /**
     * APC attributes.
     */
    private ApcAttributes _apc;
    
    
    public oduDriver() {
        _instance = this;
        
        // The trace level is set later by setArgs, which must run before the trace calls in the
        // other methods.
        _tr = new Trace();
    }
    
    
    /**
     * Returns a handle to the singleton object
     *
     * @return  A handle to the singleton object
     */
    public static oduDriver instance() {
        return _instance;
    }
    
    
    //*********************************
    //  Interface EventHandler Methods
    //*********************************
    
    public void registerHandlers() {
        _listenerTemplate("/ODU/ExecAscii",               "handleOduExecAscii");
        _listenerTemplate("/ODU/PeekByte",                "handleOduPeekByte");
        _listenerTemplate("/ODU/PokeByte",                "handleOduPokeByte");
        
        _listenerTemplate("/ODU/DbgEnable",               "handleOduEnableDbg");
        _listenerTemplate("/ODU/Reboot",                  "handleOduReboot");
                
        // The APC response goes to handleApcAttributes. The ODU attribute response listener is
        // added later, in oduCommEstablished.
        _listenerTemplate("/TrevorProperty/ApcAttrResponse",    "handleApcAttributes");
        
        _oduAttrRequestMsg      = _talkerTemplate( "/TrevorProperty/OduAttrRequest");
        _apcAttrRequestMsg      = _talkerTemplate( "/TrevorProperty/ApcAttrRequest");
        _oduAttrUpdateMsg       = _talkerTemplate( "/TrevorProperty/OduAttrUpdate");
        _apcAttrUpdateMsg       = _talkerTemplate( "/TrevorProperty/ApcAttrUpdate");
        _oduPeekByteRespMsg     = _talkerTemplate( "/ODU/PeekByteResp");
        _oduExecAsciiRespMsg    = _talkerTemplate( "/ODU/ExecAsciiResp");
                    
        _hwAlmMsg               = _talkerTemplate( "/Alarm/HWAlarm" );
                        
        _tr.println(_tr.isEqualTo(1), "listeners registered");
    }
    
    
    public void unregisterHandlers() { }
    
    
    public void exceptionRecovery(String s) {
        System.out.println(s);
    }
    
    
    public void initialize() {  }
    
    
    public void setArgs(String argv[], Object attr[]) {
        
        _tr.init("oduDriver", argv);
        _tr.setTraceLevel(1);

        _tr.println(_tr.isEqualTo(1), "oduDriver initialized");
    }
    
    
    public void run() {
        Thread.currentThread().setName("oduDriver");
        _tr.println(_tr.isEqualTo(1), "oduDriver started");
        
        // must do apc attrs first
        _tr.println(_tr.isEqualTo(1), "Sending Attribute Request");
        Posting p = new Posting();
        p.setLength(0);
        // An empty posting on this URL is the request. The reply reaches handleApcAttributes
        // through the listener registered in registerHandlers.
        Maco.getImpl().send(_apcAttrRequestMsg, p);
        
        // we assume our connection to the odu is not established
        processAlarm( 10, 1 );
        
        // run does not return until the native runloop returns.
        runloop();
    }
    
    
    /**
     * 0x0d covers the bits 0x01, 0x04 and 0x08, which this method rewrites from oa. For example, a
     * control word of 0x1F masks to 0x12. Polarization 1 with Tx enabled and alignment off then
     * gives 0x12 | 0x01 | 0x08 = 0x1B.
     */
    private int populateControl( OduAttributes oa ) {
        // the other hardware control bits are kept, as in syncOduAttributes
        int cb = getControl() & ~0x0d;
        
        if ( oa.getPolarization() == 1 ) {
            cb |= 0x01;
        }
        if ( oa.getTxEnabled() ) {
            cb |= 0x08;
        }
        if ( oa.getAlignmentMode() ) {
            cb |= 0x04;
        }
        
        return cb;
    }
    
    
    public void oduCommEstablished() {
        // clear comminication alarm
        processAlarm( 10, 0 );
        
        // set up listener for returned odu attributes
        _listenerTemplate( "/TrevorProperty/OduAttrResponse",    "syncOduAttributes" );
        
        // Get the ODU attributes; will return to syncOduAttributes
        _tr.println(_tr.isEqualTo(1), "Sending Attribute Request");
        // Because the listener was just registered, this request's reply is handled by
        // syncOduAttributes.
        Posting p = new Posting();
        p.setLength(0);
        Maco.getImpl().send(_oduAttrRequestMsg, p);
    }
    
    
    public void oduCommLost() {
        // set 'serial lost alarm'
        processAlarm( 10, 1 );
        // This removes the OduAttrResponse listener that oduCommEstablished added, or the
        // updateAttributes listener that replaced it, so a later oduCommEstablished can register
        // again.
        _removeLastListener();
    }
    
    
    /**
     * Process an alarm condition
     *
     * @param alarmId   The alarm ID
     * @param alarmState    Set to 0 if alarm cleared, non-zero if alarm set
     */
    public void processAlarm( int alarmId, int alarmState ) {
        
        // Stays 0 for any alarmId without a case below, and then nothing is sent. For example,
        // processAlarm(10, 1) sends the posting (19, TRUE).
        int sysAlarmId = 0;
        Boolean sysAlarmState;
        
        if ( alarmState != 0 ) {
            sysAlarmState = Boolean.TRUE;
        }
        else {
            sysAlarmState = Boolean.FALSE;
        }
        
        switch ( alarmId ) {
            case 1:
                sysAlarmId = 17;
                break;
            case 2:
                // temp clock HW fault
                // assert metallic and optical alarm
                sysAlarmId = 15;
                break;
            case 3:
                // assert replacement due alarm
                sysAlarmId = 14;
                break;
            case 4:
                // assert high power alarm
                sysAlarmId = 18;
                break;
            case 5:
                // assert no-synth alarm
                sysAlarmId = 16;
                break;
            case 10:
                // assert comm alarm
                sysAlarmId = 19;
                break;
            case 11:
                // assert activation mode alarm
                sysAlarmId = 21;
                break;
        }
        
        if ( sysAlarmId != 0 ) {
            // build and send alarm msg
            Posting p = new Posting();
            p.setLength(2);
            p.setObject(0, new Integer( sysAlarmId ) );
            p.setObject(1, sysAlarmState);
            Maco.getImpl().send( _hwAlmMsg, p);
        }
    }
    
    
    //******************************
    //  Message Handler Methods
    //******************************
    public void handleApcAttributes(macoAdaptor ma) {
        Posting p = ma.getPosting();
        
        // get current attributes
        ApcAttributes newApc = (ApcAttributes)
                 ((ApcAttributes)p.getObject(0)).clone();
        
        // The power is pushed to the hardware only while the link is up. Otherwise
        // syncOduAttributes applies the stored value later.
        if ( isCommEstablished() ) {
            setRfPower( newApc.getCurrentPower() );
        }
        
        // Stored even when the link is down, so syncOduAttributes can use it after the connection
        // is made.
        _apc = newApc;
    }
    
    
    public void syncOduAttributes(macoAdaptor ma) {
        Posting p = ma.getPosting();
        
        _tr.println(_tr.isEqualTo(1), "Getting ODU Mastered Attributes");
        
        // Cloned so that local edits below do not change the object carried in the posting.
        _oa = (OduAttributes) ((OduAttributes)p.getObject(0)).clone();
        
        // remove old listener, put in new one
        _removeLastListener();
        // Later responses on this URL carry changes, so they go to updateAttributes. This one-time
        // sync path is not reused.
        _listenerTemplate( "/TrevorProperty/OduAttrResponse",
        "updateAttributes" );
        
        // Get current ODU hardware master settings
        
        _oa.setSerNum( getSerNum() );
        _oa.setMinRxFreq( getMinRxFreq() );
        _oa.setMaxRxFreq( getMaxRxFreq() );
        _oa.setMinTxFreq( getMinTxFreq() );
        _oa.setMaxTxFreq( getMaxTxFreq() );
        _oa.setOwner( getOwner() );
        
        _oa.setSwVersion( getSwVersion() );
        _oa.setBoardRev( getBoardRev() );
        _oa.setModel( getModel() );
        
        String model = _oa.getModel();
        if ( model.startsWith( "ODU5800" ) ) {
            
            // The characters after the "ODU5800" prefix are checked by index. For example, a model
            // with 'E' at index 8 and 'D' at index 9 gets both a diplexer and fixed polarization.
            // A 'D' at index 9 alone gives a diplexer with polarization not fixed.
            if (model.startsWith( "D", 9 ) ) {
                _oa.setDiplexerEquipped( true );
            }
            else {
                _oa.setDiplexerEquipped( false );
                
            }
            
            if (model.startsWith( "E", 8 ) &&
                    _oa.getDiplexerEquipped() ) {
                _oa.setPolarizationFixed( true );
            }
            else {
                _oa.setPolarizationFixed( false );
            }
            
        }
        else {
            // For other models both flags keep the values that came from the database.
            System.out.println("Unknown ODU Model: " + model);
        }
        
        // Set hardware master attributes based on database attributes
        // an APC response that comes later sets the power in handleApcAttributes
        if ( _apc != null ) {
            setRfPower( _apc.getCurrentPower() );
        }
        setRxFreq( _oa.getRxFreq() );
        setTxFreq( _oa.getTxFreq() );
        
        
        // handle special control group
        int cb = getControl();
        // Any polarization other than 0 sets bit 0x01. Unlike populateControl, each bit is set or
        // cleared on its own, and bits outside 0x0d are kept.
        if( _oa.getPolarization() == 0 ) {
            cb &= ~0x01;
        }
        else{
            cb |= 0x01;
        }
        
        if ( _oa.getAlignmentMode() ) {
            cb |= 0x04;
        }
        else {
            cb &= ~0x04;
        }
        
        if ( _oa.getTxEnabled() ) {
            cb |= 0x08;
        }
        else {
            cb &= ~0x08;
        }
        
        setControl(cb);
        
        // Send attribute update msg to update database
        doOduAttrUpdate();
        
        // Send alarms down to the ODU, it will send its current state up
        sendAllAlarms();
        
        // Adjust the Tx power based on the above control access
        doModemTxPowerSet();
        
    }
    
    
    public void setAlignmentMode( boolean enabled ) {
        // Acts only on a change. Calling it again with the same value sends nothing. _oa must
        // already be set by syncOduAttributes.
        if ( enabled != _oa.getAlignmentMode() ) {
            _oa.setAlignmentMode( enabled );
            doOduAttrUpdate();
            
            int cb = populateControl( _oa );
            setControl( cb );
            
            if ( enabled ) {
                // Local alarm 11 maps to system alarm 21 in processAlarm, so alignment mode raises
                // that alarm and leaving it clears the alarm.
                processAlarm( 11, 1 );
            }
            else {
                processAlarm( 11, 0 );
            }
        }
    }
    
    
    public void updateAttributes(macoAdaptor ma) {
        Posting p = ma.getPosting();
        _tr.println(_tr.isEqualTo(1), "Updating ODU Attributes");
        
        // get new attr
        OduAttributes newOa = (OduAttributes)
            ((OduAttributes)p.getObject(0)).clone();
        
        // Only polarization and Tx enable are compared here. An alignment mode change alone does
        // not rewrite the control word.
        if (newOa.getPolarization() != _oa.getPolarization() ||
            newOa.getTxEnabled() != _oa.getTxEnabled())
        {
            int cb = populateControl( newOa );
            setControl( cb );
        }
        
        if (newOa.getRxFreq().equals(_oa.getRxFreq()) == false) {
            // wait 3 sec before doing the freq change
            try {
                // This blocks the handler thread for three seconds. An interruption is ignored and
                // the frequency is still set.
                Thread.sleep(3000);
            }
            catch ( Exception e ) { }
            
            setRxFreq(newOa.getRxFreq());
        }
        // A Tx frequency change always resets the modem Tx power. Without such a change, the power
        // is reset only when Tx goes from disabled to enabled.
        if (newOa.getTxFreq().equals(_oa.getTxFreq()) == false) {
            setTxFreq(newOa.getTxFreq());
            doModemTxPowerSet();
        }
        else if (newOa.getTxEnabled() != _oa.getTxEnabled()) {
            if(newOa.getTxEnabled()){
                doModemTxPowerSet();
            }
        }
        
        // don't update those read only attributes!
        
        if (newOa.getOwner().equals(_oa.getOwner()) == false) {
            setOwner(newOa.getOwner());
        }
        
        // save the new attributes
        _oa = newOa;
    }
    
    
    /**
     * Sends the current ODU attributes as an attribute update
     */
    public void doOduAttrUpdate() {
        // send update
        Maco maco = Maco.getImpl();
        Posting p = new Posting();
        p.setLength(1);
        // Posts _oa itself, not a copy, so the update reflects any changes made before this call.
        p.setObject(0,_oa);
        
        _tr.println(_tr.isEqualTo(1), "Sending Odu Attribute Update" );
        maco.send(_oduAttrUpdateMsg, p);
    }
    
    
    public void doApcAttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _apc);
        _tr.println(_tr.isEqualTo(1), "Sending Apc Attribute Update");
        Maco.getImpl().send(_apcAttrUpdateMsg, p);
    }
    
    
    /**
     * handle execAscii msg
     */
    public void handleOduExecAscii(macoAdaptor ma) {
        Posting p = ma.getPosting();
        
        // Slot 0 must hold a String command. The native reply is posted as a single String on
        // ExecAsciiResp.
        String cmd = (String)p.getObject(0);
        String resp = execAscii( cmd );
        
        _tr.println(_tr.isEqualTo(1), "Rcvd ExecAscii Msg" );
        
        // send out response
        Posting p2 = new Posting();
        p2.setLength(1);
        p2.setObject(0, resp);
        Maco.getImpl().send(_oduExecAsciiRespMsg, p2);
    }
    
    
    /**
     * HandleOduPeekByte
     */
    public void handleOduPeekByte(macoAdaptor ma) {
        Posting p = ma.getPosting();
        
        // Slot 0 is cast to Integer and then unboxed to an int address. The byte read back is
        // posted as a single Integer.
        int addr = (Integer)p.getObject(0);
        int val = peek( addr );
        Integer resp = new Integer( val );
        
        _tr.println(_tr.isEqualTo(1), "Rcvd Peek Msg" );
        
        // send out response
        Posting p2 = new Posting();
        p2.setLength(1);
        p2.setObject(0, resp);
        Maco.getImpl().send(_oduPeekByteRespMsg, p2);
    }
    
    
    /**
     * HandleOduPokeByte
     */
    public void handleOduPokeByte(macoAdaptor ma) {
        Posting p = ma.getPosting();
        
        // Slot 0 holds the address and slot 1 the value, both Integers. No response is posted.
        int addr = (Integer)p.getObject(0);
        int val = (Integer)p.getObject(1);
        
        poke( addr, val );
    }
    
    
    public void handleOduEnableDbg(macoAdaptor ma) {
        enableDebug();
    }
    
    
    public void handleOduReboot(macoAdaptor ma) {
        reboot();
    }
    
    
    private void _listenerTemplate( String m, String cb ) {
        Maco maco = Maco.getImpl();
        try {
            // Built with createURLFactory, while talkers use createURLByNameFactory. If it fails,
            // the last-listener fields keep their previous values.
            _lastListenerURL = Maco.createURLFactory( maco.getHostName(), m);
            _lastListenerAdaptor = new macoAdaptor(this, cb);
            maco.listen( _lastListenerURL, _lastListenerAdaptor );
            _tr.println( _tr.isEqualTo(1), "Building Msg: " + _lastListenerURL.toString() );
        }
        catch( MalformedURLException e ) {
            System.out.println("oduWriter._listenerTemplate" + e );
        }
    }
    
    
    /**
     * Invoked to remove last listener
     */
    private void _removeLastListener() {
        Maco maco = Maco.getImpl();
        // Removes only the listener recorded by the latest _listenerTemplate call.
        maco.dontListen( _lastListenerURL, _lastListenerAdaptor );
    }
    
    
    private macoURL _talkerTemplate( String m ) {
        Maco maco = Maco.getImpl();
        macoURL mu = null;
        try {
            mu = Maco.createURLByNameFactory( maco.getHostName(), m);
            maco.talk( mu );
            _tr.println( _tr.isEqualTo(1), "Building Msg: " + mu.toString() );
        }
        catch( MalformedURLException e ) {
            _tr.error("malformed url: " + m + "\n");
        }
        
        // Null if the URL was malformed, so sends on that field have no valid target.
        return mu;
    }
    
    
    //*************************************************
    //   native method declarations
    //*************************************************
    
    public native int peek( int addr );
    public native void poke( int addr, int val );
    public native String execAscii( String cmd );
    public native void reboot();
    public native void enableDebug();
    /**
     * Read by handleApcAttributes to decide whether to push RF power at once.
     */
    public native boolean isCommEstablished();
    
    public native void sendAllAlarms();
    
    public native String getSerNum();
    public native String getMinRxFreq();
    public native String getMaxRxFreq();
    public native String getMinTxFreq();
    public native String getMaxTxFreq();
    public native String getOwner();
    
    public native void setOwner( String owner );
    
    public native String getSwVersion();
    public native String getBoardRev();
    public native String getModel();
    
    public native void setRfPower( int txPower );
    public native int getRfPower();
    
    public native void setControl( int control );
    /**
     * Read before each control write, so bits outside those the code changes keep their hardware
     * values.
     */
    public native int getControl();
    
    public native void setRxFreq( String rxFreq );
    public native void setTxFreq( String txFreq );
    
    public native void setRSSI( int rssi );
    public native int getPctrl();
    
    public native void doModemTxPowerSet();
    
    /**
     * Called last in run. It takes over the thread that run was started on.
     */
    public native void runloop();
    
}
