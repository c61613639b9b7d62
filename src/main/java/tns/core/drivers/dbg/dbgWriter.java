/*
 * Turns Maco events into command messages written to a named pipe. registerHandlers listens on six
 * URLs on the host that setArgs chose, each through a macoAdaptor that names the handler method to
 * call, and run hands the thread to Maco's run. Every handler resets the one shared writer, packs
 * an id (0 NIC registers, 1 modem command, 2 reboot, 3 ROH status, 4 warm boot, 5 shutdown) plus
 * any body, and then writes it.
 */
package tns.core.drivers.dbg;

import java.net.MalformedURLException;

import tns.core.drivers.packNship.packNshipWriter;
import tns.core.jutil.TimerController;
import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.v38.alarms.AlarmManager;

public class dbgWriter implements Runnable, EventHandler {
    private Trace _tr;
    private packNshipWriter _pns;
    private String _hostName;
    private static dbgWriter _instance;

    public dbgWriter() {
	dbgWriter._instance = this;
        _tr = new Trace();
        _pns = new packNshipWriter("/dev/pipe/dbgJava2C");
    }
    
    public static dbgWriter instance() {return _instance;}
    public void initialize(){}

    /**
     * Each macoAdaptor names its handler method by string, so renaming a handler without changing
     * its string here breaks that listener.
     */
    public void registerHandlers() {
	
	Maco m = Maco.getImpl();

        try {
            macoURL mu;

	    mu = Maco.createURLByNameFactory(_hostName, "/NIC/GetRegisters");
            m.listen(mu, new macoAdaptor(this, "NICGetRegistersMsg"));
	    mu = Maco.createURLByNameFactory(_hostName, "/Modem/SendCommand");
	    m.listen(mu, new macoAdaptor(this, "MODSendCommandMsg"));
	    mu = Maco.createURLByNameFactory(_hostName, "/UI/reboot");
	    m.listen(mu, new macoAdaptor(this, "IFURebootMsg"));
	    mu = Maco.createURLByNameFactory(_hostName, "/UI/shutdown");
	    m.listen(mu, new macoAdaptor(this, "IDUShutdownMsg"));
	    mu = Maco.createURLByNameFactory(_hostName, "/UI/WarmBoot");
            m.listen(mu, new macoAdaptor(this, "IFUWarmBootMsg"));
	    mu = Maco.createURLByNameFactory(_hostName, "/ROH/OnOffStatus");
            m.listen(mu, new macoAdaptor(this, "ROHStatusMsg"));
        } catch (MalformedURLException e) {
            _tr.error("malformed url\n");
        } 

        _tr.println(_tr.isEqualTo(1), "listeners registered");
    }

    public void unregisterHandlers() {
    }

    public void exceptionRecovery(String s) {
        System.out.println(s);
    }

    public void setArgs(String argv[], Object[] attr) {
        _tr.init("dbgWriter", argv);
        _tr.setTraceLevel(1);
	Maco m = Maco.getImpl();
	_hostName = "default";
        for (int i = 0; i < argv.length; i++) {
	    if (argv[i].equals("-host") && i + 1 < argv.length) 
		_hostName = argv[++i];
        }
	if (_hostName.equals("default"))
	    _hostName = m.getHostName();
        _tr.println(_tr.isEqualTo(1), "packNshipWriter initialized");
    }

    public void run() {
	    Thread.currentThread().setName("dbgWriter");
	        _tr.println(_tr.isEqualTo(1), "dbgWriter started");
        // This thread's only work is Maco's run; the writer has no loop of its own.
        Maco.getImpl().run();
    }


    public void NICGetRegistersMsg(macoAdaptor ma) {
	_pns.reset();
	_pns.packInt1((byte) 0);
        _tr.println(_tr.isEqualTo(1), "Requesting NIC Registers");
	_pns.write();
    }

    public void MODSendCommandMsg(macoAdaptor ma) {
        Posting p = ma.getPosting();
        // Object 0 of the posting must be a String; any other type throws ClassCastException
        // before anything is packed.
        String modemCommand = (String) p.getObject(0);

        _pns.reset();
        _pns.packInt1((byte) 1);
        _pns.packString(modemCommand);
        _pns.write();
    }

    public void ROHStatusMsg(macoAdaptor ma) {
        Posting p = ma.getPosting();
        // A null or non-Boolean object 0 throws before reset, so nothing is written. Otherwise
        // true is sent as 1 and false as 0 after id 3.
        boolean rohState = ((Boolean) p.getObject(0)).booleanValue();
             
        _pns.reset();
        
        _pns.packInt1((byte) 3);
        if (rohState) {
        	_pns.packInt1( (byte) 1);
        } else {
        	_pns.packInt1( (byte) 0);
        }
        
        _pns.write();
    }
    
    public void IFURebootMsg(macoAdaptor ma) {
    	_tr.println(_tr.isEqualTo(1), "Received Reboot Command");
	_pns.reset();
	_pns.packInt1((byte) 2);
	_pns.write();
	// The five-second pause comes after the write and before logs are stored and timers removed;
	// an interruption just ends the sleep early.
	try {
		Thread.sleep( 5000 );
	} catch (Exception e) {}
	AlarmManager.getInstanceOf().storeLogsNow();
	TimerController.getInstanceOf().removeAllTimers();
	
    }

    /**
     * Follows the same steps as reboot, with id 5 in place of 2.
     */
    public void IDUShutdownMsg(macoAdaptor ma) {
        _tr.println(_tr.isEqualTo(1), "Received Shutdown Command");
		_pns.reset();
		_pns.packInt1((byte) 5);
		_pns.write();
		
		try {
			Thread.sleep( 5000 );
		} catch (Exception e) {}
		AlarmManager.getInstanceOf().storeLogsNow();
		TimerController.getInstanceOf().removeAllTimers();
    }
    public void IFUWarmBootMsg(macoAdaptor ma) {
        Posting p = ma.getPosting();
        _tr.println(_tr.isEqualTo(1), "Received Warm Boot Command");
        // Object 0 must be a String; it is packed after id 4.
        String warmBootString = (String) p.getObject(0);

        _pns.reset();
        _pns.packInt1((byte) 4);
        _pns.packString(warmBootString);
	_pns.write();
    }

}
