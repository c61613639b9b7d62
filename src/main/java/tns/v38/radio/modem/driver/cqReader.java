/*
 * Reads binary records from the pipe "/dev/pipe/cqC2Java" through a packNshipReader and dispatches
 * each record by its leading one-byte tag. Tag 1 carries two 4-byte ints; the first is folded into
 * the current performance sample's block error counters. Tag 2 carries three 4-byte ints, which
 * are scaled to cer, ber and Eb/N0 and posted to the BERT results URL. setArgs must run before
 * registerHandlers, because registerHandlers builds its power-control URL from the resolved host
 * name. registerHandlers must run before run, since processBERTResults sends to the URL that
 * registerHandlers creates. The read loop ends when read returns a negative count.
 */
package tns.v38.radio.modem.driver;

import java.net.MalformedURLException;

import tns.core.drivers.packNship.packNshipReader;
import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoURL;
import tns.core.session.SessionManager;
import tns.v38.perfmgmt.PerfMgmt;
import tns.v38.properties.MacoMessageFactory;

/**
 * Modem driver Reader.
 *
 * Reads the tagged messages coming from the modem pipe and forwards them.
 *
 */
public class cqReader implements Runnable, EventHandler {
	private packNshipReader _pns;
	private Trace _tr;
	private macoURL _rssiEbn0URL;
	private macoURL _bertResultsURL;
	private String _hostName;
	/**
	 * Each constructor overwrites this, so instance() returns the reader built last.
	 */
	private static cqReader _instance;
	private PerfMgmt _perfMgmt;

	public cqReader() {
		_instance = this;
		_tr = new Trace();

		_pns = new packNshipReader("/dev/pipe/cqC2Java");

        _perfMgmt = SessionManager.getInstanceOf().getPerfMgmtInstanceOf();
	}

	// Returns the most recently created reader.
	public static cqReader instance() {
		return _instance;
	}

	public void registerHandlers() {
		Maco maco = Maco.getImpl();
		try {
			_rssiEbn0URL = Maco.createURLByNameFactory(_hostName, "/pwrcontrol/rcvrDataUpdate");
			_rssiEbn0URL.setPriority(6);
			maco.talk(_rssiEbn0URL);
			_bertResultsURL = MacoMessageFactory.createTalkerURL("/Modem/BERTResults");

		}catch(MalformedURLException e) {
			_tr.error("malformed url: /pwrcontrol/rcvrDataUpdate\n");
		}

	}


    public void unregisterHandlers() {	}
	public void exceptionRecovery(java.lang.String message) {
		System.out.println(message);
	}
	public void initialize() {}


	public void setArgs(String argv[], Object attr[]) {
		_tr.init("cqReader", argv);
		_tr.setTraceLevel(1);
		Maco maco = Maco.getImpl();

		_hostName = "default";

		// A "-host" followed by a value overrides the default, and the last such pair wins; for
		// example, {"-host","a","-host","b"} gives "b". A trailing "-host" with no value is
		// ignored.
		for(int i=0; i<argv.length; i++) {
			if (argv[i].equals("-host") && i + 1 < argv.length) {
				_hostName = argv[i+1];
				i++;
			}
		}

		// This also catches an explicit "-host default", which falls back to maco's own host name.
		if(_hostName.equals("default")) {
			_hostName = maco.getHostName();
		}
	}

	public void run() {
		Thread.currentThread().setName("cqReader");
		_tr.println(_tr.isEqualTo(1), "cqReader started");

		for(;;) {
			// A negative count ends the loop, and with it this thread's run method.
			int n = _pns.read();
			if(n < 0) {
				break;
			}

			// A record with no payload after the read is logged and skipped, so no tag byte is
			// consumed from it.
			if (!_pns.moreData()) {
				_tr.println(_tr.isEqualTo(1), "cqReader: bad data stream");
				continue;
			}

			byte b = _pns.unpackInt1();
			// Tags other than 1 and 2 are dropped without logging.
			switch(b) {
				case 1: // tag=1 FrameErrorReport
					_tr.println(_tr.isEqualTo(1), "cqReader: received Frame Error Report");
					processFrameErrorReport();
					break;
				case 2: // tag=2 BERTResults
					_tr.println(_tr.isEqualTo(1), "cqReader: received BERT Results");
					processBERTResults();
                    break;
				default:
					break;
			}
		}
	}

    // reported measures: cer, ber and ebn0, each as a 32b integer
    private void processBERTResults() {
        // 32b cer and ber are scaled by 10^8.
        double cer = ((double)_pns.unpackInt4())/Math.pow(10,8);
        // Fields arrive in the order cer, ber, ebn0. For example, a raw ber of 12345 becomes
        // 0.00012345, and a raw ebn0 of 12345 becomes 123.45.
        double ber = ((double)_pns.unpackInt4())/Math.pow(10,8);

        // 32b ebn0, convert to 2dp division, i.e. 12345 => 123.45
        double ebno = ((double)_pns.unpackInt4())/100.0d;

        // Slots 0, 1 and 2 hold cer, ber and ebn0 as Doubles, in that order, and receivers depend
        // on this order.
        Posting p = new Posting();
        p.setLength(3);
        p.setObject(0, new Double(cer));
        p.setObject(1, new Double(ber));
        p.setObject(2, new Double(ebno));
        Maco.getImpl().send(_bertResultsURL, p);
    }

	private void processFrameErrorReport() {
		// The unpack order must match the record layout: errored periods first, then lock state.
		// The lock state is only traced.
		int erroredPeriods = _pns.unpackInt4();
		int lockState = _pns.unpackInt4();
		_tr.println(_tr.isEqualTo(1), "erroredPeriods = " + erroredPeriods + ", lockState = " + lockState);
        // The session's PerfMgmt is fetched again on each report, rather than relying on the one
        // cached by the constructor.
        _perfMgmt = SessionManager.getInstanceOf().getPerfMgmtInstanceOf();
        // blkerr holds only the latest report, while blkerrAccum keeps a running total. For
        // example, reports of 3 then 5 leave blkerr at 5 and raise blkerrAccum by 8.
        _perfMgmt.getCurrentSample().blkerr = erroredPeriods;
        _perfMgmt.getCurrentSample().blkerrAccum += erroredPeriods;
	}
}
