/*
 * Reads switch port statistics messages from a named pipe and forwards them to the /PM/FEStats
 * URL. setArgs picks the host, registerHandlers builds that URL and declares it with talk, and run
 * loops reading messages. Id 0 is the only accepted message. Its body fills three SwitchStats
 * objects, which go out together in one Posting, so setArgs and registerHandlers must come before
 * run or the URL is null.
 */
package tns.core.drivers.estats;

import java.net.MalformedURLException;

import tns.core.drivers.packNship.packNshipReader;
import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoURL;
import tns.v38.properties.SwitchStats;

public class estatsReader implements Runnable, EventHandler {
    private packNshipReader _pns;
    private Trace _tr;
    private macoURL _estatsURL;
    private String _hostName;
    /**
     * Each constructor call overwrites this, so instance() returns the latest reader.
     */
    private static estatsReader _instance;   
    
    public estatsReader() {
        estatsReader._instance = this;
        _tr = new Trace();
        _pns = new packNshipReader("/dev/pipe/estatsC2Java");
    }
    
    public static estatsReader instance() {return _instance;}
    public void initialize(){}
    
    public void registerHandlers() {
        Maco m = Maco.getImpl();
        try {
	
            _estatsURL = Maco.createURLByNameFactory(_hostName, "/PM/FEStats");
            m.talk(_estatsURL);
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
        _tr.init("estatsReader", argv);
        _tr.setTraceLevel(1);
	Maco m = Maco.getImpl();
	_hostName = "default";
        // A "-host" with no value after it is ignored.
        for (int i = 0; i < argv.length; i++) {
	    if (argv[i].equals("-host") && i + 1 < argv.length) 
		_hostName = argv[++i];
        }
	if (_hostName.equals("default"))
	    _hostName = m.getHostName();
    }
    
    public void run() {
        int msgId;
        
        Thread.currentThread().setName("estatsReader");
        _tr.println(_tr.isEqualTo(1), "estatsReader started");
        // The loop ends only when read returns a negative value or an unpack call throws.
        while (true) {
            if (_pns.read() < 0)
                break;
            if (!_pns.moreData()) {
                _tr.println(_tr.isEqualTo(1), "estatsReader: bad data stream");
                continue;
            }
            msgId = _pns.unpackInt1();
            switch (msgId) {
            case 0:
		processEstats();
                break;
            // Other ids are logged, and their bodies are not read here.
            default:
                _tr.println(_tr.isEqualTo(1), 
		    "estatsReader: Invalid Message ID");
		    break;
	    }
        }
    }
    
    private void processEstats() {
	Maco m = Maco.getImpl();
	// The array size, the loop bound and the Posting length all assume three ports, so changing
	// one means changing the others and the message layout too.
	SwitchStats[] estats = new SwitchStats[3];

	for (int port = 0; port < 3; ++port) {
	    estats[port] = new SwitchStats();
	    // Each port takes seventeen unpackInt4 values in exactly this field order, so a body holds
	    // 51 values: port 0 takes values 1 to 17, port 1 takes 18 to 34, and port 2 takes 35 to
	    // 51. Reordering one setter misreads every field after it.
	    estats[port].setNonErroredBytesReceived(_pns.unpackInt4());
	    estats[port].setTotalBytesReceived(_pns.unpackInt4());
	    estats[port].setTotalBytesTransmitted(_pns.unpackInt4());
	    estats[port].setNonErroredFramesReceived(_pns.unpackInt4());
	    estats[port].setTotalFramesReceived(_pns.unpackInt4());
	    estats[port].setBroadcastFramesReceived(_pns.unpackInt4());
	    estats[port].setMulticastFramesReceived(_pns.unpackInt4());
	    estats[port].setTotalFramesTransmitted(_pns.unpackInt4());
	    estats[port].setCrcAlignmentErrors(_pns.unpackInt4());
	    estats[port].setOversizeFrameErrors(_pns.unpackInt4());
	    estats[port].setUndersizeFrameErrors(_pns.unpackInt4());
	    estats[port].setCollisions(_pns.unpackInt4());
	    estats[port].setDroppedFrames(_pns.unpackInt4());
	    estats[port].setAverageByteInputRate(_pns.unpackInt4());
	    estats[port].setAverageFrameInputRate(_pns.unpackInt4());
	    estats[port].setAverageByteOutputRate(_pns.unpackInt4());
	    estats[port].setAverageFrameOutputRate(_pns.unpackInt4());
	    _tr.println(_tr.isEqualTo(1), "estats: Port " + port + " " + estats[port]);
	}
	
        try {
            Posting p = new Posting();
            // The Posting index equals the port number, so receivers find port 2 at object 2.
            p.setLength(3);
            p.setObject(0, estats[0]);
            p.setObject(1, estats[1]);
            p.setObject(2, estats[2]);
            m.send(_estatsURL, p);	
	} catch (Exception e) {
            _tr.println(_tr.isEqualTo(1), e);
        }
    }
}
