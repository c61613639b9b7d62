/*
 * Carries debug messages from a named pipe into Maco postings. The constructor opens the pipe
 * reader and setArgs picks the host. registerHandlers builds four output URLs on that host and
 * declares each with talk. run then loops, reading messages and dispatching on a leading id to one
 * process method per kind. Each process method unpacks its body from the shared reader and sends
 * it to its URL, so setArgs must come before registerHandlers, and both must come before run, or
 * the URLs are still null.
 */
package tns.core.drivers.dbg;

import java.net.MalformedURLException;

import tns.core.drivers.packNship.packNshipReader;
import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoURL;

public class dbgReader implements Runnable, EventHandler {
    private packNshipReader _pns;
    private Trace _tr;
    private macoURL _dbgNicURL, _dbgModemURL, _dbgStpURL, _dbgOduURL;
    private String _hostName;
    /**
     * Each constructor call sets this, so instance() returns the most recently built reader, or
     * null before any is built.
     */
    private static dbgReader _instance;

    public dbgReader() {
        dbgReader._instance = this;
        _tr = new Trace();
        _pns = new packNshipReader("/dev/pipe/dbgC2Java");
    }

    public static dbgReader instance() {return _instance;}
    public void initialize(){}

    /**
     * This reads _hostName, so setArgs has to run first; if it hasn't, null is passed as the host
     * to every createURLByNameFactory call.
     */
    public void registerHandlers() {
        Maco m = Maco.getImpl();
        try {
            _dbgNicURL = Maco.createURLByNameFactory(_hostName, "/NIC/Debug/Output");
            m.talk(_dbgNicURL);
            _dbgModemURL = Maco.createURLByNameFactory(_hostName, "/Modem/Debug/Output");
            m.talk(_dbgModemURL);
            _dbgStpURL = Maco.createURLByNameFactory(_hostName, "/STP/PortState");
            m.talk(_dbgStpURL);
            _dbgOduURL = Maco.createURLByNameFactory(_hostName, "/ODU/DbgOutput");
            m.talk(_dbgOduURL);
        } catch (MalformedURLException e) {
            _tr.error("malformed url\n");
        }
    }

    public void unregisterHandlers() {
    }

    public void exceptionRecovery(String s) {
        System.out.println(s);
    }

    public void setArgs(String argv[], Object[] attr) {
        _tr.init("dbgReader", argv);
        _tr.setTraceLevel(1);
	Maco m = Maco.getImpl();
	_hostName = "default";
        // A "-host" with no value after it is ignored. The later "-host" wins.
        for (int i = 0; i < argv.length; i++) {
	    if (argv[i].equals("-host") && i + 1 < argv.length) 
		_hostName = argv[++i];
        }
	// "default" doubles as the not-given marker, so passing "-host default" also falls back to
	// Maco's host name.
	if (_hostName.equals("default"))
	    _hostName = m.getHostName();
    }

    public void run() {
        int msgId;
       
        Thread.currentThread().setName("dbgReader");
        _tr.println(_tr.isEqualTo(1), "dbgReader started");
        // The loop exits when read returns a negative value. It also ends if an unpack call
        // throws, because the unpacks sit outside the try blocks.
        while (true) {
            if (_pns.read() < 0)
                break;
            // A read that yields no data has no id to switch on, so it is logged and skipped.
            if (!_pns.moreData()) {
                _tr.println(_tr.isEqualTo(1), "dbgReader: bad data stream");
                continue;
            }
            msgId = _pns.unpackInt1();
            switch (msgId) {
            case 0:
                _tr.println(_tr.isEqualTo(1), "dbgReader: received Debug Output");
                processNicOutput();
                break;
            case 1:
                _tr.println(_tr.isEqualTo(1), "dbgReader: received Debug Output");
                processModemOutput();
                break;    
	    case 2:
	        _tr.println(_tr.isEqualTo(1), "dbgReader: received STP Port State");
		processStpPortState();
		break;
            case 3:
                _tr.println(_tr.isEqualTo(1), "dbgReader: received Odu Debug Output");
                processOduOutput();
                break;
            // An unknown id is only logged; any body after it is left unread and the loop goes to
            // the next read.
            default:
                _tr.println(_tr.isEqualTo(1), "dbgReader: Invalid Message ID");
                break;
	    }
        }
    }

    /**
     * Unpacks one string and sends it as a one-object Posting; a failure while building or sending
     * is logged, not rethrown.
     */
    private void processNicOutput() {
	Maco m = Maco.getImpl();
        String dbgOut = _pns.unpackString();
	
        try {
            Posting p = new Posting();
            p.setLength(1);
            p.setObject(0, dbgOut);
            m.send(_dbgNicURL, p);	
	} catch (Exception e) {
            _tr.println(_tr.isEqualTo(1), e);
        }
    }

    private void processModemOutput() {
	Maco m = Maco.getImpl();
        String dbgOut = _pns.unpackString();
	
        try {
            Posting p = new Posting();
            p.setLength(1);
            p.setObject(0, dbgOut);
            m.send(_dbgModemURL, p);	
	} catch (Exception e) {
            _tr.println(_tr.isEqualTo(1), e);
        }
    }

    private void processOduOutput() {
	    Maco m = Maco.getImpl();
        String dbgOut = _pns.unpackString();

        try {
            Posting p = new Posting();
            p.setLength(1);
            p.setObject(0, dbgOut);
            m.send(_dbgOduURL, p);
	} catch (Exception e) {
            _tr.println(_tr.isEqualTo(1), e);
        }
    }

    /**
     * The body is two unpackInt4 values, port then state, read in that order. They go into a
     * two-object Posting with the port at index 0 and the state at index 1.
     */
    private void processStpPortState() {
	Maco m = Maco.getImpl();
	Integer port = new Integer(_pns.unpackInt4());
	Integer state = new Integer(_pns.unpackInt4());
	_tr.println(_tr.isEqualTo(1), "port " + port + ", state " + state);

	try {
	    Posting p = new Posting();
	    p.setLength(2);
	    p.setObject(0, port);
	    p.setObject(1, state);
	    m.send(_dbgStpURL, p);
	} catch (Exception e) {
            _tr.println(_tr.isEqualTo(1), e);
        }

    }
}
