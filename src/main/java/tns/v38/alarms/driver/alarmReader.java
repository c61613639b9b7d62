/*
 * Reads alarm records from a pack-n-ship pipe and republishes each one on the Maco
 * "/Alarm/HWAlarm" URL for a chosen host. The calls must come in order: setArgs sets up the trace
 * and the host name, registerHandlers builds the publishing URL from that host name, and run then
 * loops over the pipe. Each record becomes a two-object posting holding an Integer alarm id and a
 * Boolean state. The constructor stores the object in a static field that instance() returns.
 */
package tns.v38.alarms.driver;

import java.net.MalformedURLException;

import tns.core.drivers.packNship.packNshipReader;
import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoURL;

/**
 * Gets ODU alarms from pack-ship driver and sends to System Controller
 */
public class alarmReader implements Runnable, EventHandler {

    /**
     * Source of the alarm records; run reads one record per loop pass and unpacks its fields in
     * order.
     */
    private packNshipReader _pns;
    private Trace _tr;
    private macoURL _alarmURL;
    private String _hostName;
    /**
     * Set by the constructor, so instance() returns the most recently constructed reader, or null
     * before any exists.
     */
    private static alarmReader _instance;


    /*
     * Creates the trace and the pack-n-ship reader
     */
    public alarmReader() {

        _instance = this;

        _tr = new Trace();

        _pns = new packNshipReader("/dev/pipe/alarmC2Java");
    }


    /**
     * Returns a handle to the singleton object
     *
      * @return  A handle to the singleton object
     */
    public static alarmReader instance() {
        return _instance;
    }


    public void registerHandlers() {
        Maco maco = Maco.getImpl();

        // Register for Publisher
        try {
            // Built from _hostName, so setArgs must run before this. If the URL is malformed,
            // _alarmURL stays unset and the error is only traced.
            _alarmURL = Maco.createURLByNameFactory(_hostName, "/Alarm/HWAlarm");
            maco.talk(_alarmURL);
        }
        catch ( MalformedURLException e ) {
            _tr.error("malformed url: /HW/alarm\n");
        }
    }


    public void unregisterHandlers() {

    }


    public void exceptionRecovery( String msg) {

        System.out.println(msg);
    }


    public void initialize() {


    }


    /**
     * Reads the host name from the "-host" argument, defaulting to the local host
     */
    public void setArgs(String argv[], Object attr[]) {

        _tr.init("alarmReader", argv);
        _tr.setTraceLevel(1);

        Maco maco       = Maco.getImpl();

        // A placeholder that the loop below may replace. If the placeholder is still there
        // afterwards, the Maco host name is used, so an explicit "-host default" also falls back
        // to it.
        _hostName = "default";

        for (int i=0; i<argv.length; ++i) {
            // The bounds check ignores a trailing "-host" that has no value. With several "-host"
            // pairs, the last one wins because each overwrites _hostName.
            if (argv[i].equals("-host") && i + 1 < argv.length) {
                _hostName = argv[++i];
            }
        }

        if (_hostName.equals("default")) {
            _hostName = maco.getHostName();
        }
    }


    /**
     * This thread loops to read the pack-n-ship driver
     */
    public void run() {
        
        Maco maco       = Maco.getImpl();

        Thread.currentThread().setName("alarmReader");

        _tr.println(_tr.isEqualTo(1), "alarmReader started");


        // Loop reading packNship alarm messages for the System Controller
        while (_pns.read() >= 0) {

            // Check the data stream (number, number, ...*)

            if (!_pns.moreData()) {
                // Records with no data after the header are skipped, and the loop goes on to the
                // next read.
                _tr.println(_tr.isEqualTo(1), "psuReader: bad data stream");
                continue;
            }

            // The id must be unpacked before the state so that the unpack order matches the field
            // order in the record.
            int alarmId = _pns.unpackInt1();
            int alState = _pns.unpackInt4();
            Boolean alarmState;


            // Only zero means cleared. For example, a state of 5 and a state of 1 are both
            // published as true.
            if (alState == 0) {
                alarmState = new Boolean(false);
            } else {
                alarmState = new Boolean(true);
            }

            _tr.println(_tr.isEqualTo(1), "alarmId = " + alarmId + ", alState = " + alState);

            // These cases only label the trace output. An id with no case here is still published
            // below with its raw value.
            switch(alarmId) {
                case 2:
                    _tr.println(_tr.isEqualTo(1), "alarmReader: LOLSONETClock: " + alarmState.toString());
                    break;
                case 5:
                    _tr.println(_tr.isEqualTo(1), "alarmReader: LOSSONETSignal: " + alarmState.toString());
                    break;
                case 101:
                    _tr.println(_tr.isEqualTo(1), "alarmReader: RSDecoderUnlock: " + alarmState.toString());
                    break;
                case 102:
                    _tr.println(_tr.isEqualTo(1), "alarmReader: ViterbiDecoderUnlock: " + alarmState.toString());
                    break;
                case 103:
                    _tr.println(_tr.isEqualTo(1), "alarmReader: EqualizerUnlock: " + alarmState.toString());
                    break;
                case 104:
                    _tr.println(_tr.isEqualTo(1), "alarmReader: SymbolTimingUnlock: " + alarmState.toString());
                    break;
                case 105:
                    _tr.println(_tr.isEqualTo(1), "alarmReader: CarrierPhaseUnlock: " + alarmState.toString());
                    break;
                case 106:
                    _tr.println(_tr.isEqualTo(1), "alarmReader: RFSynthesizerUnlock: " + alarmState.toString());
                    break;
            }


            // Publish the alarm id and state

            Posting p = new Posting();
            // Two slots: index 0 holds the alarm id and index 1 holds the Boolean state, the same
            // layout oduDriver.processAlarm sends on this URL.
            p.setLength(2);
            p.setObject(0, new Integer(alarmId));
            p.setObject(1, alarmState);
            maco.send(_alarmURL, p);
        }


        // Should never leave this loop

        _tr.println(_tr.isEqualTo(1), "out of read loop");

    }


}
