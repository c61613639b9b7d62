/*
 * Drives a front panel through native calls. It builds numbered menus, display screens and pick
 * lists, keeps them in step with attribute objects that arrive as Maco postings, and turns panel
 * commands back into postings or session-broker calls. registerHandlers must run before run(),
 * because run() and the command handlers send on the talker URLs it creates. run() builds the
 * menus, sends empty request postings, starts a self-rescheduling performance poll through the
 * inner Timeout thread, and then enters the native runloop. Listener callbacks store the received
 * attribute objects in fields and redraw screens. The command handlers, reached by name through
 * executeMethod, change those same objects and publish them again.
 */
package tns.v38.fp.driver;

import java.lang.reflect.Method;
import java.util.Hashtable;

import tns.core.jutil.logger.Trace;
import tns.core.jutil.string.Fmt;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.core.session.SessionBroker;
import tns.core.session.SessionManager;
import tns.v38.adaptercard.acWriter;
import tns.v38.mdsODU.driver.oduDriver;
import tns.v38.perfmgmt.PerfMgmt;
import tns.v38.perfmgmt.PerfMgmtSample;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.DefaultAlarmDataModel;
import tns.v38.properties.FactoryConfig;
import tns.v38.properties.FactoryConfigCollection;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.ModemAttributes;
import tns.v38.properties.OduAttributes;
import tns.v38.properties.T1E1Attributes;
import tns.version.ProductBranding;

/**
 *  Front panel driver: builds the front panel menus and screens and
 *  handles the commands issued from them.
*/
public class fpDriver implements Runnable, EventHandler{		

	// Character Sets for the EditLine methods.
	public static final String NumericCharset = "9876543210";
	/**
	 * Character sets are passed as allowedChars to addMenuEditLine: digits and dot for the IP,
	 * mask and gateway edits, alphanumerics for the password and key phrase, and digits for the
	 * tone level. Whatever is typed is stored unchecked by the chg* handlers.
	 */
	public static final String IpCharset = ".0123456789";
    public static final String UpperAlphaCharset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ.,";
	public static final String AlphaNumCharset = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// screen defines
	private static final int ScreenRoot = 0;
	/**
	 * Screen handles are plain ints passed to initMenu/initScreen and used as "goto" arguments, so
	 * each menu or display screen needs its own distinct value.
	 */
	private static final int ScreenModConfig = 1;
	private static final int ScreenCurrentConfig = 2;
	private static final int ScreenRxDisplay = 3;
	private static final int ScreenTxDisplay = 4;
	private static final int ScreenMonitorStatus = 5;
	private static final int ScreenAlarms = 6;
	private static final int ScreenRxRadioDisplay = 7;
	private static final int ScreenRxDemodDisplay = 8;
	private static final int ScreenTxRadioDisplay = 9;
	private static final int ScreenTxModDisplay = 10;
	private static final int ScreenNotImplemented = 11;
	private static final int ScreenRxStatus = 12;
	private static final int ScreenFactoryUse = 13;
	private static final int ScreenNetworkIpAddr = 14;
	private static final int ScreenNetworkParams = 15;
	private static final int ScreenLinkParams = 16;
	private static final int ScreenTxControl = 17;
	private static final int ScreenSuPassword = 18;
	private static final int ScreenBERTControl = 19;
	private static final int ScreenBERTDisplay = 20;
    private static final int ScreenSystemInfo = 21;
	private static final int ScreenT1AConfig = 22;
	private static final int ScreenT1BConfig = 23;
	private static final int ScreenWaysideChans = 24;
	private static final int ScreenAlignToneTest = 25;
	private static final int ScreenMaintenance = 26;
	private static final int ScreenNetworkMgmt = 27;
	private static final int ScreenDataSecurityConfig = 28;

	// selection list defines
	private static final int ListFactoryConfigs = 0;
	/**
	 * Pick-list handles are numbered separately from screens. A selection line's pickIndex counts
	 * list elements in the order addSelectionListElement added them, and the handlers treat the
	 * chosen index the same way.
	 */
	private static final int ListChannels = 1;
	private static final int ListTxPower = 2;
	private static final int ListEnableDisable = 3;
	private static final int ListPolarization = 4;
	private static final int ListAlignmentMode = 5;
	private static final int ListT1Mode = 6;
	private static final int ListT1LineCode = 7;
	private static final int ListT1LineBuildout = 8;
	private static final int ListT1Loopback = 9;
	private static final int ListE1LineCode = 10;
	private static final int ListE1LineBuildout = 11;
	private static final int ListE1RxSensitivity = 12;
	private static final int ListChannelType = 13;
	private static final int ListOverairModes = 14;
	private static final int ListSTPBridgePriority = 15;

	/**
	 * Holds two "Off" entries, so the STP line shows Off whether its pick index is 0 or 1; it is
	 * used when over-air OAM is not type 0.
	 */
	private static final int ListDisabledOnly = 16;

	// misc variable
	private Trace _tr;
	/**
	 * Set by the constructor, so instance() returns the most recently constructed driver, or null
	 * before any exists.
	 */
	private static fpDriver _instance;

	/**
	 * Replaced on every readPerfMgmtSample call; each Timeout fires once and the callback creates
	 * the next one.
	 */
	private Timeout _perfMgmtTimer;
    private PerfMgmt _perfMgmt;

	/**
	 * Talker URLs stay null until registerHandlers runs; sending on them earlier would hand a null
	 * URL to Maco.
	 */
	private macoURL _fcRequestMsg;
	private macoURL _medRequestMsg;
	private macoURL _apcAttrRequestMsg;
	private macoURL _t1e1AttrRequestMsg;
	private macoURL _oduAttrUpdateMsg;
	private macoURL _t1e1AttrUpdateMsg;
	private macoURL _medAttrUpdateMsg;
	private macoURL _apcAttrUpdateMsg;
	private macoURL _modemAttrUpdateMsg;
	private macoURL _almRequestMsg;
	private macoURL _iduRebootMsg;
	private macoURL _iduShutdownMsg;
	private macoURL _restoreCfgMsg;
	private macoURL _oduRebootMsg;
	private macoURL _modemBERTModeMsg;
	private macoURL _modemBERTResetMsg;
	private macoURL _rohStatusMsg;
	private macoURL _snifferModeMsg;
	private macoURL _alignmentModeMsg;
	private macoURL _hwAlmMsg;

	// attributes
    private OduAttributes _oa;
    private T1E1Attributes _t1e1;
    private ModemAttributes _ma;
    private MEDAttributes _med;
    private ApcAttributes _apc;
    private FactoryConfigCollection _fc;
	private AlarmAttributes _alm;
	/**
	 * Maps Integer alarm ids to panel labels; filled once in the constructor and only read
	 * afterwards.
	 */
	private Hashtable _alarmidToString = new Hashtable();

	// data from the BERT results
	private double		_cer;
	private double		_ber;
	private double		_ebno;

	// miscellaneous variable need to process messages
	private int _previousAlignmentState = -1;
	/**
	 * Derived from alarm 1 in updateAlarmScreens and read by updatePerfMgmtScreens; until the
	 * first alarm update it is false, so Eb/N0 shows N/A.
	 */
	private boolean	_modemIsLocked = false;

	// Lists
    private String[] _configList;
    /**
     * _configList and _channelList mirror the element order of ListFactoryConfigs and
     * ListChannels; chgMode and chgChannel index them with the picked line, so each list and its
     * array must be rebuilt together.
     */
    private String[] _channelList;

    public fpDriver() {
        // Publishes the singleton before anything else so instance() works as soon as the
        // constructor starts.
        _instance = this;
        _tr = new Trace();
		// The alarm table is built here so _idToAlarmString can be used before any alarm update
		// arrives.
		_createIdToAlarmString();
     }	// fpDriver()
																									
    public static fpDriver instance(){
        return _instance;
    }	// instance()

																											
    /**
        register message handlers
    */
    public void registerHandlers(){
		 // publish
       _fcRequestMsg = MacoMessageFactory.createTalkerURL
							("/UI/TrevorProperty/FactoryConfigsRequest");
       // MED, APC, T1/E1, factory-config and alarm attributes each have a request topic that run()
       // sends once at startup; the replies arrive on the listener topics below.
       _medRequestMsg = MacoMessageFactory.createTalkerURL("/MEDProperty/AttrRequest");
       _apcAttrRequestMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/ApcAttrRequest");
       _t1e1AttrRequestMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/T1E1AttrRequest");
       _almRequestMsg = MacoMessageFactory.createTalkerURL("/UI/TrevorProperty/AlarmAttrRequest");
       _iduRebootMsg = MacoMessageFactory.createTalkerURL("/UI/reboot");
       _iduShutdownMsg = MacoMessageFactory.createTalkerURL("/UI/shutdown");
       _oduRebootMsg = MacoMessageFactory.createTalkerURL("/ODU/Reboot");
       _restoreCfgMsg = MacoMessageFactory.createTalkerURL("/CMD/RestoreFactoryConfig");
       _oduAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/OduAttrUpdate");
       _t1e1AttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/T1E1AttrUpdate");
       _apcAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/ApcAttrUpdate");
       _medAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/MEDProperty/AttrUpdate");
       _modemAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/ModemAttrUpdate");
       _modemBERTModeMsg = MacoMessageFactory.createTalkerURL("/Modem/BERTMode");
       _modemBERTResetMsg = MacoMessageFactory.createTalkerURL("/Modem/BERTReset");
       _rohStatusMsg = MacoMessageFactory.createTalkerURL("/ROH/OnOffStatus");
       _snifferModeMsg = MacoMessageFactory.createTalkerURL("/SW/SnifferMode");
       _alignmentModeMsg = MacoMessageFactory.createTalkerURL("/AlignmentModeMsg");
		_hwAlmMsg = MacoMessageFactory.createTalkerURL("/Alarm/HWAlarm");

		// listeners
        MacoMessageFactory.createListenerURL("/TrevorProperty/OduAttrResponse", this, "updateOduScreens");
       MacoMessageFactory.createListenerURL("/TrevorProperty/T1E1AttrResponse", this, "updateT1E1Screens");
       MacoMessageFactory.createListenerURL("/TrevorProperty/ApcAttrResponse", this, "updateApcScreens");
       MacoMessageFactory.createListenerURL("/TrevorProperty/ModemAttrResponse", this, "updateModemScreens");
       MacoMessageFactory.createListenerURL("/MEDProperty/AttrResponse", this, "updateMedScreens");
       MacoMessageFactory.createListenerURL("/UI/TrevorProperty/FactoryConfigsResponse", this, "updateFactoryConfigs");
       MacoMessageFactory.createListenerURL("/UI/TrevorProperty/AlarmAttrResponse", this, "updateAlarmScreens");
       MacoMessageFactory.createListenerURL("/Modem/BERTMode", this, "updateBERTMode");
       MacoMessageFactory.createListenerURL("/Modem/BERTResults", this, "updateBERTScreens");

		_tr.println(_tr.isEqualTo(1), "listeners registered");
    } // registerHandlers()

    public void unregisterHandlers(){
    } // unregisterHandlers()

	/**
	 * Reports the message on standard output and takes no further recovery action.
	 */
	public void exceptionRecovery(String userMessage){
		System.out.println(userMessage);
	} // exceptionRecovery()

	public void initialize(){
	}	// initialize

    /**
        Put your command line handlers in here
    */
    public void setArgs(String args[], Object context[]) {
        _tr.init("fpWriter", args);
        _tr.setTraceLevel(1);
        // The result is discarded; the call only obtains the Maco implementation so that any setup
        // it performs happens before run() starts sending.
        Maco.getImpl();
        _tr.println (_tr.isEqualTo(1),"packNshipWriter initialized");
    }	// setArgs()
																											
	// thread execution method
	public void run() {
		// Naming the thread makes it identifiable in thread dumps alongside the Timeout threads.
		Thread.currentThread().setName("fpDriver");
        _tr.println(_tr.isEqualTo(1), "fpDriver started");
		// Menus and lists are built before any request goes out, so the update methods find their
		// screens in place when the replies arrive.
		_initMenus();
        Posting p = new Posting(); 
		
        p.setLength(0);
        // A zero-length posting acts as a bare request. MED is requested before factory configs
        // because the factory-config handler reads _med through _updateChannelList and
        // updateMedScreens, so it relies on the MED reply having arrived first.
        Maco.getImpl().send(_medRequestMsg, p); 

        p = new Posting(); 
        p.setLength(0);
        Maco.getImpl().send(_fcRequestMsg, p); 

		p = new Posting(); 
        p.setLength(0);
        Maco.getImpl().send(_almRequestMsg, p); 

        p = new Posting(); 
        p.setLength(0);
        Maco.getImpl().send(_apcAttrRequestMsg, p); 

        p = new Posting(); 
        p.setLength(0);
        Maco.getImpl().send(_t1e1AttrRequestMsg, p); 

		// _perfMgmt must be set before readPerfMgmtSample, which dereferences it at once.
		_perfMgmt = PerfMgmt.instance();
       // Starts the polling chain; the first refresh runs on this thread and every later one on a
       // Timeout thread.
       readPerfMgmtSample();

		// run() does not return while the native runloop keeps the thread.
		runloop();
	}	// run()

	private void _createIdToAlarmString() {
        // Ids 11 to 13 have no label here; updateAlarmScreens skips them, and it also skips 10 and
        // 20 even though they have labels.
        _alarmidToString.put(new Integer(0), "Payload Offline");
        _alarmidToString.put(new Integer(1), "Modem Unlock");
        _alarmidToString.put(new Integer(22), "Synth Unlock");
        _alarmidToString.put(new Integer(23), "Modem Comm Failure");
        _alarmidToString.put(new Integer(24), "Excessive Bcast");
        _alarmidToString.put(new Integer(25), "SW Reboot");
        _alarmidToString.put(new Integer(26), "RT Clock Adj");
        _alarmidToString.put(new Integer(27), "Payload Disconnect");
        _alarmidToString.put(new Integer(14), "ODU: TX LO Unlock");
        _alarmidToString.put(new Integer(15), "ODU: RX LO Unlock");
        _alarmidToString.put(new Integer(17), "ODU: Pwr Unlock");
        _alarmidToString.put(new Integer(18), "ODU: DC Pwr Err");
        _alarmidToString.put(new Integer(19), "ODU: Comm Failure");
        _alarmidToString.put(new Integer(20), "Front Panel Active");
        _alarmidToString.put(new Integer(16), "ODU: TX Disabled");
        _alarmidToString.put(new Integer(21), "ODU: Alignment Mode");
        _alarmidToString.put(new Integer(2), "LOL SONET Clock");
        _alarmidToString.put(new Integer(3), "RSSI Low");
        _alarmidToString.put(new Integer(4), "SNR Low");
        _alarmidToString.put(new Integer(5), "LOS SONET Fiber");
        _alarmidToString.put(new Integer(6), "Internal Temp High");
        _alarmidToString.put(new Integer(7), "Internal Temp Low");
        _alarmidToString.put(new Integer(8), "Car Freq Offset");
        _alarmidToString.put(new Integer(9), "Tx Power Max");
        _alarmidToString.put(new Integer(10), "Restart");
        _alarmidToString.put(new Integer(28), "Encryption Failure");
        _alarmidToString.put(new Integer(29), "Encryption OneWay");
        _alarmidToString.put(new Integer(30), "EEPROM Reloaded");
   } // _createIdToAlarmString

    private String _idToAlarmString(int alarmid) {
        String alarmStr = (String) _alarmidToString.get(new Integer(alarmid));
        // An unknown id yields "Not Found" with the number appended without a space, for example
        // 31 gives "Not Found31".
        return (alarmStr == null) ? "Not Found" + alarmid : alarmStr;
    } // _idToAlarmString

    public void readPerfMgmtSample() {
		// Screens are refreshed first, so if the refresh throws, no new Timeout is created.
		// Timeout.run only prints the exception, and polling then stops.
		updatePerfMgmtScreens();
        // The next call is scheduled by method name, which must stay a public no-argument method.
        // The delay is 10000 ms when the current sample's alignmentState is 0 and 2000 ms
        // otherwise, so any alignment mode polls five times as often.
        _perfMgmtTimer =
			new Timeout(this, "readPerfMgmtSample", 
					(_perfMgmt.getCurrentSample().alignmentState
						== 0) ? 10000 : 2000);
        _perfMgmtTimer.start();
    } // readPerfMgmtSample()

	private void _initMenus() {
		// Index 0 is On and 1 is Off. Every handler fed by this list (chgTxState, chgPwrCtrlState,
		// chgSTPState, snifferMode, alignToneEnable, chgBERTState) treats index 0 as enable.
		newSelectionList(ListEnableDisable);
		addSelectionListElement(ListEnableDisable, "On");
		addSelectionListElement(ListEnableDisable, "Off");

		newSelectionList(ListPolarization);
		addSelectionListElement(ListPolarization, "TX Vert");
		addSelectionListElement(ListPolarization, "TX Horiz");

		// Indexes 0, 1, 2 (Off, Coarse, Fine) are used directly as the alignment state, both when
		// displaying a sample and when chgAlignmentState posts a new one.
		newSelectionList(ListAlignmentMode);
		addSelectionListElement(ListAlignmentMode, "Off");
		addSelectionListElement(ListAlignmentMode, "Coarse");
		addSelectionListElement(ListAlignmentMode, "Fine");

		// Shared by the T1 and E1 layouts, so the mode picks of both channels survive a
		// channel-type change.
		newSelectionList(ListT1Mode);
		addSelectionListElement(ListT1Mode, "Normal");
		addSelectionListElement(ListT1Mode, "PRBS");
		addSelectionListElement(ListT1Mode, "AIS");
		addSelectionListElement(ListT1Mode, "Disabled");

		newSelectionList(ListT1LineCode);
		// Index 0 of each line-code and buildout list (B8ZS, HDB3, 0-125, 75 Ohm) is the value
		// _setWaysideDefaults falls back to.
		addSelectionListElement(ListT1LineCode, "B8ZS");
		addSelectionListElement(ListT1LineCode, "AMI");

		newSelectionList(ListE1LineCode);
		addSelectionListElement(ListE1LineCode, "HDB3");
		addSelectionListElement(ListE1LineCode, "AMI");

		newSelectionList(ListT1LineBuildout);
		addSelectionListElement(ListT1LineBuildout, "0-125");
		addSelectionListElement(ListT1LineBuildout, "125-250");
		addSelectionListElement(ListT1LineBuildout, "250-400");
		addSelectionListElement(ListT1LineBuildout, "400-525");
		addSelectionListElement(ListT1LineBuildout, "525-655");

		newSelectionList(ListE1LineBuildout);
		addSelectionListElement(ListE1LineBuildout, "75 Ohm");
		addSelectionListElement(ListE1LineBuildout, "120 Ohm");

		newSelectionList(ListT1Loopback);
		addSelectionListElement(ListT1Loopback, "Off");
		addSelectionListElement(ListT1Loopback, "Near");
		addSelectionListElement(ListT1Loopback, "Far");

		newSelectionList(ListE1RxSensitivity);
		addSelectionListElement(ListE1RxSensitivity, "Short Haul");
		addSelectionListElement(ListE1RxSensitivity, "Long Haul");

		// The pick index is the T1E1 mode itself: 0 selects the T1 layout and 1 the E1 layout in
		// _loadT1Screens.
		newSelectionList(ListChannelType);
		addSelectionListElement(ListChannelType, "T1");
		addSelectionListElement(ListChannelType, "E1");

		newSelectionList(ListSTPBridgePriority);
		// Index to bridge priority: 0 Normal is 32768, 1 Root is 32000, 2 Backup is 32500.
		// updateMedScreens and chgSTPPrio both hard-code this mapping and must stay in step with
		// this list.
		addSelectionListElement(ListSTPBridgePriority, "Normal");
		addSelectionListElement(ListSTPBridgePriority, "Root");
		addSelectionListElement(ListSTPBridgePriority, "Backup");

		newSelectionList(ListDisabledOnly);
		// The two identical entries make both stpState values, 0 and 1, display as Off.
		addSelectionListElement(ListDisabledOnly, "Off");
		addSelectionListElement(ListDisabledOnly, "Off");

		// main menu
		initMenu(ScreenRoot, ProductBranding.instance().ProductName());
		// "goto" lines take the target screen handle as argument. Factory Use leads to the
		// password screen, and only validatePasswd opens ScreenFactoryUse.
		addMenuCommandLine(ScreenRoot, 1, "Modify Config", "goto", ScreenModConfig);
		addMenuCommandLine(ScreenRoot, 2, "Display Config", "goto", ScreenCurrentConfig);
		addMenuCommandLine(ScreenRoot, 3, "Monitor Status", "goto", ScreenMonitorStatus);
		addMenuCommandLine(ScreenRoot, 4, "Maintenance", "goto", ScreenMaintenance);
		addMenuCommandLine(ScreenRoot, 5, "Factory Use", "goto", ScreenSuPassword);

		initMenu(ScreenModConfig, "Modify Config");
		addMenuCommandLine(ScreenModConfig, 1, "Link Params", "goto", ScreenLinkParams);
		addMenuCommandLine(ScreenModConfig, 2, "TX Control", "goto", ScreenTxControl);
		addMenuCommandLine(ScreenModConfig, 3, "Wayside Channels", "goto", ScreenWaysideChans);
		addMenuCommandLine(ScreenModConfig, 4, "Network IP Addrs", "goto", ScreenNetworkIpAddr);
		addMenuCommandLine(ScreenModConfig, 5, "Network Mgmt", "goto", ScreenNetworkMgmt);

		initMenu(ScreenLinkParams, "Link Parameters");
		// With no attributes yet, this fills the screen with mode 0, channel 0 and the
		// fixed-polarization row.
		_loadLinkParamsScreen();

		initMenu(ScreenTxControl, "TX Control");
		_loadTxControlScreen();
		// TX Control rows 1, 3 and 4 come from these two loaders; row 2 (Align Mode) is added by
		// the first performance sample.
		_loadApcControlScreen();

		initMenu(ScreenWaysideChans, "Wayside Channels");
		addMenuCommandLine(ScreenWaysideChans, 2, "A-Channel", "goto", ScreenT1AConfig);
		addMenuCommandLine(ScreenWaysideChans, 3, "B-Channel", "goto", ScreenT1BConfig);

		initMenu(ScreenT1AConfig, "A-Channel Config");
		initMenu(ScreenT1BConfig, "B-Channel Config");
		// _t1e1 is still null here, so the A and B channel menus stay empty until the first T1/E1
		// response.
		_loadT1Screens();
		// Created empty; updateMedScreens fills it and links it from Modify Config only when its
		// wayside condition holds.
		initMenu(ScreenDataSecurityConfig, "Data Security");


		initMenu(ScreenCurrentConfig, "Display Config");
		addMenuCommandLine(ScreenCurrentConfig, 1, "System Info", "goto", ScreenSystemInfo);
		addMenuCommandLine(ScreenCurrentConfig, 2, "Receiver", "goto", ScreenRxDisplay);
		addMenuCommandLine(ScreenCurrentConfig, 3, "Transmitter", "goto", ScreenTxDisplay);
		addMenuCommandLine(ScreenCurrentConfig, 4, "Network Params", "goto", ScreenNetworkParams);

		initMenu(ScreenRxDisplay, "Display RX Config");
		addMenuCommandLine(ScreenRxDisplay, 1, "Radio", "goto", ScreenRxRadioDisplay);
		addMenuCommandLine(ScreenRxDisplay, 2, "Demod/Decoder", "goto", ScreenRxDemodDisplay);

		initMenu(ScreenTxDisplay, "Display TX Config");
		addMenuCommandLine(ScreenTxDisplay, 1, "Radio", "goto", ScreenTxRadioDisplay);
		addMenuCommandLine(ScreenTxDisplay, 2, "Mod/Codec", "goto", ScreenTxModDisplay);

		initMenu(ScreenMonitorStatus, "Monitor Status");
		addMenuCommandLine(ScreenMonitorStatus, 1, "Display RX Status", "goto", ScreenRxStatus);
		addMenuCommandLine(ScreenMonitorStatus, 2, "Display Cur Alarms", "goto", ScreenAlarms);

		initScreen(ScreenAlarms);
		// Row 0 reads "No Alarms" until updateAlarmScreens writes the first alarm's set time over
		// it.
		addScreenRow(ScreenAlarms, 0, "No Alarms");

		initScreen(ScreenRxRadioDisplay);
		addScreenRow(ScreenRxRadioDisplay, 0, "RX Radio Params");

		initScreen(ScreenTxRadioDisplay);
		addScreenRow(ScreenTxRadioDisplay, 0, "TX Radio Params");

		initScreen(ScreenRxDemodDisplay);
		addScreenRow(ScreenRxDemodDisplay, 0, "Demod/Decoder");

		initScreen(ScreenTxModDisplay);
		addScreenRow(ScreenTxModDisplay, 0, "Mod/Codec");

		initScreen(ScreenNotImplemented);
		addScreenRow(ScreenNotImplemented, 1, "Not Implemented");

		initScreen(ScreenRxStatus);
		addScreenRow(ScreenRxStatus, 0, "RX Status");

		// factory use password
		initMenu(ScreenSuPassword, "Enter Password");
		// Six-character password field starting as six blanks; the typed text reaches
		// validatePasswd as its String argument.
		addMenuEditLine(ScreenSuPassword, 1, "PW", 6, "      ", AlphaNumCharset,	"validatePasswd");

		initMenu(ScreenFactoryUse, "Factory Use");
		addMenuCommandLine(ScreenFactoryUse, 1, "BERT", "goto", ScreenBERTControl);
		addMenuCommandLine(ScreenFactoryUse, 2, "Restore Fact Cfg", "restoreCfg", 0);
		// Pick index 1 starts Sniffer as Off.
		addMenuSelectionLine(ScreenFactoryUse, 3, "Sniffer (U57)", ListEnableDisable, 1, "snifferMode");
		addMenuCommandLine(ScreenFactoryUse, 4, "Align Tone Test", "goto", ScreenAlignToneTest);
		addMenuCommandLine(ScreenFactoryUse, 5, "Chg ODU Params", "goto", ScreenNotImplemented);
		addMenuCommandLine(ScreenFactoryUse, 6, "Chg Modem Params", "goto", ScreenNotImplemented);

		initMenu(ScreenBERTControl, "BERT");
		// Starts as Off; updateBERTMode later replaces the pick with the mode reported by the
		// modem.
		addMenuSelectionLine(ScreenBERTControl, 1, "BERT Mode", ListEnableDisable, 1, "chgBERTState");
		addMenuCommandLine(ScreenBERTControl, 2, "Clear Counters", "clearBERT", 0);
		addMenuCommandLine(ScreenBERTControl, 3, "Display Results", "goto", ScreenBERTDisplay);

		initBERTDisplayScreen();

		initMenu(ScreenNetworkIpAddr, "Network IP Addrs");
		// IP, netmask and gateway edits only change _med in memory; they reach the MED service
		// when this Save Changes line sends the update.
		addMenuCommandLine(ScreenNetworkIpAddr, 1, "Save Changes", "sendMedUpdates", 0);

		// Labels sit on odd rows; updateMedScreens fills the values on the even row below each
		// label.
		initScreen(ScreenNetworkParams);
		addScreenRow(ScreenNetworkParams, 0, "Network Params");
		addScreenRow(ScreenNetworkParams, 1, "Local IP Address = ");
		addScreenRow(ScreenNetworkParams, 3, "Subnet Mask = ");
		addScreenRow(ScreenNetworkParams, 5, "Gateway Addr = ");
		addScreenRow(ScreenNetworkParams, 7, "Far End IP = ");
		addScreenRow(ScreenNetworkParams, 9, "Spanning Tree = ");
		addScreenRow(ScreenNetworkParams, 11, "STP Priority = ");

		// System Info rows: 1 uptime, 2 to 5 and 7 to 9 from MED, 6 factory config, 10 to 13 from
		// the ODU.
		initScreen(ScreenSystemInfo);
		addScreenRow(ScreenSystemInfo, 0, "System Information");

		initMenu(ScreenAlignToneTest, "Align Tone Test");
		addMenuSelectionLine(ScreenAlignToneTest, 1, "Align Tone", ListEnableDisable, 1, "alignToneEnable");
		// A two-digit numeric field, so the largest enterable level is 99, within the 0 to 100
		// range chgToneLevel accepts.
		addMenuEditLine(ScreenAlignToneTest, 2, "Level", 2, "50", NumericCharset, "chgToneLevel");

		initMenu(ScreenMaintenance, "Maintenance");
		addMenuCommandLine(ScreenMaintenance, 1, "Shutdown IDU", "shutdownIdu", 0);
		addMenuCommandLine(ScreenMaintenance, 2, "Reboot IDU", "rebootIdu", 0);
		addMenuCommandLine(ScreenMaintenance, 3, "Reboot ODU", "rebootOdu", 0);

		// Left empty here; updateMedScreens adds the NMS traffic, STP and priority lines.
		initMenu(ScreenNetworkMgmt, "Network Mgmt");
		
		// The root menu is shown only after every screen and list has been defined.
		displayScreen(ScreenRoot);
	}	// _initMenus()

	private void initBERTDisplayScreen(){
		// Reinitialising wipes rows 1 to 3, so stale results disappear at startup and whenever
		// BERT is reported disabled.
		initScreen(ScreenBERTDisplay);
		addScreenRow(ScreenBERTDisplay, 0, "    BERT Results");
	}	//	initBERTDisplayScreen()

	/** 
	 * Adjust values based on ODU info update.
	 */
    public void updateOduScreens(macoAdaptor sub){
        Posting p = sub.getPosting();
        _tr.println (_tr.isEqualTo(1),"Get ODU Attributes changes");
        // The received object becomes the one that chgTxState and chgPolarization change and send
        // back.
        _oa = (OduAttributes) p.getObject(0);
        // ODU attributes are always stored, but the screens are redrawn only once MED attributes
        // exist; the first MED response redraws them then.
        if(_med != null){
            updateOduScreens ();
        }
    }	// updateOduScreens()

	/** 
	 * Adjust values based on t1/e1 info update.
	 */
    public void updateT1E1Screens(macoAdaptor sub){
        Posting p = sub.getPosting();
        _tr.println(_tr.isEqualTo(1),"Get T1E1 Attributes changes");
        _t1e1 = (T1E1Attributes) p.getObject(0);
		// Rebuilds both channel menus from the new object, switching between the T1 and E1 layouts
		// if the mode changed.
		_loadT1Screens();
    }	// updateT1E1Screens()

	/** 
	 * Adjust values based on APC info update.
	 */
    public void updateApcScreens(macoAdaptor sub){
        Posting p = sub.getPosting();
        _tr.println (_tr.isEqualTo(1),"Get APC Attributes changes");
        _apc = (ApcAttributes) p.getObject(0);
        // Also refreshes the TX Control power lines; the power offset needs _oa and falls back to
        // 0 without it.
        updateApcScreens ();
    } // updateApcScreens()

	/** 
	 * Adjust values based on modem info update.
	 */
    public void updateModemScreens(macoAdaptor sub){
        Posting p = sub.getPosting();
        _tr.println (_tr.isEqualTo(1),"Get ODU Attributes changes");
        _ma = (ModemAttributes) p.getObject(0);
        // updateModemScreens is called from here alone and returns early without _fc and _med, so
        // a modem update that arrives first is stored but not shown until the next one.
        updateModemScreens();
    }	// updateModemScreens()

	/** 
	 * Adjust values based on factory configs update.
	 */
    public void updateFactoryConfigs(macoAdaptor sub){
        Posting p = sub.getPosting();
        _tr.println (_tr.isEqualTo(1),"Get FactoryConfigs");
        _fc = (FactoryConfigCollection) p.getObject(0);
		// The channel list is rebuilt first because both calls below read _channelList through
		// _loadLinkParamsScreen. _updateChannelList reads _med without a null check, so a MED
		// reply must already be stored.
		_updateChannelList();
        updateFactoryConfigs();
        // Rerun so the Mode pick is located in the _configList that updateFactoryConfigs just
        // replaced.
        updateMedScreens();
    } // updateFactoryConfigs()

	/** 
	 * Adjust values based on MED info update.
	 */
    public void updateMedScreens(macoAdaptor sub){
        Posting p = sub.getPosting();
        _tr.println (_tr.isEqualTo(1),"Get MED Attributes changes");
        // Captured before assignment; the first MED response also redraws ODU screens that
        // updateOduScreens(sub) held back.
        boolean first = (_med == null);
        _med = (MEDAttributes) p.getObject(0);
        updateMedScreens();
        if(first && (_oa != null)){
            updateOduScreens();
        }
    }	// updateMedScreens()

	/** 
	 * Adjust values based on Alarm info update.
	 */
    public void updateAlarmScreens(macoAdaptor sub) {
        Posting p = sub.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get Alarm Attributes changes");
		_alm = (AlarmAttributes) p.getObject(0);
		updateAlarmScreens();
    }	// updateAlarmScreens()

	/** 
	 * Adjust values based on BERT info update.
	 */
    public void updateBERTMode(macoAdaptor sub) {
        Posting p = sub.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get BERT Mode");
		// Mode 0 clears the results screen. Mode 1 maps to pick 0 (On), and any other value maps
		// to pick 1 (Off).
		int mode = ((Integer) p.getObject(0)).intValue();

		if(mode == 0){		// disabled
			initBERTDisplayScreen();
		}

		addMenuSelectionLine(ScreenBERTControl, 1, "BERT Mode",
				ListEnableDisable, (mode == 1) ? 0 : 1, "chgBERTState");
		updateScreen(ScreenBERTControl);
    } // updateBERTMode() 

	/** 
	 * Adjust values based on BERT info update.
	 */
    public void updateBERTScreens(macoAdaptor sub) {
        Posting p = sub.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get BERT Results");

		// Posting order is CER, BER, Eb/N0, while the screen lists BER first.
		_cer = ((Double) p.getObject(0)).doubleValue();
		_ber = ((Double) p.getObject(1)).doubleValue();
		_ebno = ((Double) p.getObject(2)).doubleValue();

		updateBERTScreens();
    } // updateBERTScreens()

	public void updateBERTScreens() {
		// Rows 1 to 3 are rewritten on each result, so the screen keeps only the latest values.
		addScreenRow(ScreenBERTDisplay, 1, Fmt.sprint("   BER = %1.2e", _ber));
		addScreenRow(ScreenBERTDisplay, 2, Fmt.sprint("   CER = %1.2e", _cer));
		addScreenRow(ScreenBERTDisplay, 3, Fmt.sprint(" Eb/N0 = %2.2f", _ebno));

		updateScreen(ScreenBERTDisplay);
	}	// updateBERTScreens()

	/**
	 *	Periodically update screens that present PerfMgmt data.
	 */
    public void updatePerfMgmtScreens(){
		PerfMgmtSample pms = _perfMgmt.getCurrentSample();

		// rx status screen
		addScreenRow(ScreenRxStatus, 1, Fmt.sprint("IDU RSSI = %2.2f", pms.acRssi));
		// Eb/N0 is shown only while the last alarm update had alarm 1 clear; otherwise the row
		// reads N/A.
		if(_modemIsLocked){
			addScreenRow(ScreenRxStatus, 2, Fmt.sprint("Eb/N0    =  %2.2f", pms.dmmEbno));
		}else{
			addScreenRow(ScreenRxStatus, 2, "Eb/N0    =  N/A");
		}
		updateScreen(ScreenRxStatus);

		// tx screen align mode
		if(pms.alignmentState != _previousAlignmentState){
			// Rebuilding only on a change stops each 2 s or 10 s tick from resetting the Align
			// Mode line. The sample's state is used directly as the index into ListAlignmentMode.
			_previousAlignmentState = pms.alignmentState;
			addMenuSelectionLine(ScreenTxControl, 2, "Align Mode", ListAlignmentMode,
				pms.alignmentState, "chgAlignmentState");
			updateScreen(ScreenTxControl);
		}

		// Uptime is the one System Info row refreshed on every sample.
		addScreenRow(ScreenSystemInfo, 1, "Up: " + pms.uptimeString);
		updateScreen(ScreenSystemInfo);
    } // updatePerfMgmtScreens()

	/**
	 *	Adjust values based on APC info update.
	 */
    public void updateApcScreens(){
		String state;

		// The power pick depends on _apc, so the TX Control lines are reloaded before the display
		// rows.
		_loadApcControlScreen();
    	updateScreen(ScreenTxRadioDisplay);

		state = "Off";
		if(_apc.isActive()){
			state = "On";
		}

		// Rows 2 and 4 of the TX radio screen; rows 1 and 3 come from updateOduScreens.
		addScreenRow(ScreenTxRadioDisplay, 2, "Power    = +" + _apc.getCurrentPower());
		addScreenRow(ScreenTxRadioDisplay, 4, "Pwr Ctrl = +" + state);
		updateScreen(ScreenTxRadioDisplay);
    } // updateApcScreens()

	/**
	 *	Adjust values based on ODU info update.
	 */
    public void updateOduScreens(){
		String state;

		// Called only once both _oa and _med are set, by either of the two handlers.
		addScreenRow(ScreenRxRadioDisplay, 1,
					"Freq     = " + _oa.getRxFreq());
    	updateScreen(ScreenRxRadioDisplay);

		state = "Off";
		if(_oa.getTxEnabled()){
			state = "On";
		}

		addScreenRow(ScreenTxRadioDisplay, 1, "TX State = " + state);
		addScreenRow(ScreenTxRadioDisplay, 3, "Freq     = " + _oa.getTxFreq());
    	updateScreen(ScreenTxRadioDisplay);

		// The TX power list holds every whole value from min to max inclusive, so index i means
		// min + i. For example, min 10 and max 13 give "+10" to "+13", and index 2 is 12.
		// _loadApcControlScreen and chgStartPower use the same offset.
		newSelectionList(ListTxPower);
		for(int i = _oa.getMinRfPower(); i <= _oa.getMaxRfPower(); i++){
			addSelectionListElement(ListTxPower,
				"+" + i);
		}

		// Polarization and TX state depend on _oa, so both screens are reloaded with its new
		// values.
		_loadLinkParamsScreen();
		_loadTxControlScreen();

		addScreenRow(ScreenSystemInfo, 10, "--- ODU ---");
		addScreenRow(ScreenSystemInfo, 11, "Model " + _oa.getModel());
		addScreenRow(ScreenSystemInfo, 12, "Ser # " + _oa.getSerNum());
		addScreenRow(ScreenSystemInfo, 13, "SW ver " + _oa.getSwVersion());
		updateScreen(ScreenSystemInfo);
    } // updateOduScreens()

	/**
	 *	Adjust values based on Modem info update.
	 */
    public void updateModemScreens() {
		if((_fc == null) || (_med == null)){
			return;
		}
		// demod/decoder
		addScreenRow(ScreenRxDemodDisplay, 1,
				"Bandwidth  " + _fc.getConfig(_med.getSelectedFactoryConfigString()).getBandwidth());
		addScreenRow(ScreenRxDemodDisplay, 2,
				"Modulation " + _ma.getRxModulationString());
		addScreenRow(ScreenRxDemodDisplay, 3,
				"Coding     " + _ma.getRxCodeRateString());

		updateScreen(ScreenRxDemodDisplay);		

		// mod/cod
		addScreenRow(ScreenTxModDisplay, 1,
				"Bandwidth  " + _fc.getConfig(_med.getSelectedFactoryConfigString()).getBandwidth());
		addScreenRow(ScreenTxModDisplay, 2,
				"Modulation " + _ma.getTxModulationString());
		addScreenRow(ScreenTxModDisplay, 3,
				"Coding     " + _ma.getTxCodeRateString());

		updateScreen(ScreenTxModDisplay);		
    }	// updateModemScreens()

	/**
	 *	update factory configs
	 */
	public void updateFactoryConfigs(){
		// Elements are added in _configList order, so chgMode's picked index selects the matching
		// config name.
		newSelectionList(ListFactoryConfigs);
		_configList = _fc.getConfigList();
		for(int i = 0; i < _configList.length; i++){
			addSelectionListElement(ListFactoryConfigs, _configList[i]);
		}

		updateScreen(ScreenLinkParams);

		String info;

        // A config named "Unknown" shows as N/A; otherwise the row reads the name and revision
        // separated by a comma.
        if(_fc.getConfigName().equals("Unknown")){
            info = "N/A";
        }else{
            info = _fc.getConfigName() + ", " + _fc.getConfigRev();
        }

		addScreenRow(ScreenSystemInfo, 6, "Cfg " + info);
		updateScreen(ScreenSystemInfo);
        // Runs after _configList is set so the current mode can be found and selected.
        _loadLinkParamsScreen();
	}	// updateFactoryConfigs()

	private void _updateChannelList() {
		// Reads _med unguarded, so callers must have a MED object stored whenever _fc is set.
		if(_fc != null){
			newSelectionList(ListChannels);
			FactoryConfig fc = _fc.getConfig(_med.getSelectedFactoryConfigString());
			int chanIndex = 0;

			_channelList = fc.getChannelList();
			for(int j = 0; j < _channelList.length; j++){
				addSelectionListElement(ListChannels, _channelList[j]);
				// No break: the current channel's index is found, and if names repeat, the last
				// match wins. With no match the pick stays at index 0.
				if(_med.getSelectedFactoryChannelString().equals(_channelList[j])){
					chanIndex = j;
				}
			}

			addMenuSelectionLine(ScreenLinkParams, 2, "Chan", ListChannels, chanIndex, "chgChannel");
		}
	}	// _updateChannelList()

	/**
	 *	update Medanics screen values based on MED info update.
	 */
	public void updateMedScreens(){
		String prioString;

		// The mode line is only rebuilt once factory configs are known. The first matching name
		// wins, and 0 is the fallback.
		if(_configList != null){
			int config = 0;
			for(int i = 0; i < _configList.length; i++){
				if(_med.getSelectedFactoryConfigString().equals(_configList[i])){
					config = i;
					break;
				}
			}
			addMenuSelectionLine(ScreenLinkParams, 1, "Mode", ListFactoryConfigs, config, "chgMode");
			
			// The selected config may have changed, so its channel list is rebuilt too.
			_updateChannelList();
			updateScreen(ScreenLinkParams);
		}

		// if we have wayside, enable encryption
		if((_med.getNicCardType() != 1)
				 && (acWriter.instance().fpgaGetMajorVersion() > 0)){
			// The entry and menu appear when the NIC card type is not 1 and the FPGA major version
			// is above 0. Nothing in this class removes them again.
			addMenuCommandLine(ScreenModConfig, 6, "Data Security", "goto", ScreenDataSecurityConfig);
			updateScreen(ScreenModConfig);

			addMenuSelectionLine(ScreenDataSecurityConfig, 1, "Encryption",
					ListEnableDisable, _med.getEncryptionFlag(), "chgEncState");
			addMenuEditLine(ScreenDataSecurityConfig, 2, "Key Phrase", 4,
					_med.getInitKeyPhrase(), AlphaNumCharset, "chgKeyPhrase");

			updateScreen(ScreenDataSecurityConfig);
		}

		// Fifteen characters fits the longest dotted quad, as in 255.255.255.255.
		addMenuEditLine(ScreenNetworkIpAddr, 2, "IP", 15,
			_med.getIpAddressProperty(), IpCharset, "chgIpAddr");
		addMenuEditLine(ScreenNetworkIpAddr, 3, "NM", 15,
			_med.getSubnetMask(), IpCharset, "chgNetmask");
		addMenuEditLine(ScreenNetworkIpAddr, 4, "GW", 15,
			_med.getGatewayIpAddress(), IpCharset, "chgGateway");

		updateScreen(ScreenNetworkIpAddr);

		// build up the menu and selection list for overair oam settings
		newSelectionList(ListOverairModes);
		addSelectionListElement(ListOverairModes, "Out-Band");
		
		// edge cards only support out of band oam
		if(_med.getNicCardType() == 1){
			if(!_med.getSTPEnabled()){
				addSelectionListElement(ListOverairModes, "Disabled");
			}
		}else{
			if(!_med.getSTPEnabled()){
				addSelectionListElement(ListOverairModes, "In-Band");
				addSelectionListElement(ListOverairModes, "Disabled");
			}
		}

		// edge card lists have no in-band entry, so type 2 is shown at index 1
		int oamIndex =  _med.getOverAirOamType();
		if((_med.getNicCardType() == 1)
			&& (oamIndex == 2)){
			oamIndex = 1;
		}

		// chgOverair applies the reverse of the index mapping above when the pick comes back.
		addMenuSelectionLine(ScreenNetworkMgmt, 1, "NMS Traf",
				ListOverairModes, oamIndex, "chgOverair");

		// Pick 0 is On in ListEnableDisable, so an enabled STP shows at index 0.
		int stpState = 1;
		String stpStateString = "Disabled";
		if(_med.getSTPEnabled()){
			stpState = 0;
			stpStateString = "Enabled";
		}

		// With over-air OAM other than type 0, STP is shown from the Off-only list and routed to
		// the do-nothing handler, so it cannot be turned on from the panel.
		if(_med.getOverAirOamType() != 0){
			addMenuSelectionLine(ScreenNetworkMgmt, 2, "STP", ListDisabledOnly,
					stpState, "stpStateOff");
		}else{
			addMenuSelectionLine(ScreenNetworkMgmt, 2, "STP", ListEnableDisable,
					stpState, "chgSTPState");
		}

		int prioIndex;
		// Unrecognised priorities display as Normal. chgSTPPrio writes these same three values
		// back for picks 0 to 2.
		switch(_med.getSTPBridgePriority()){
			case 32000:
				prioIndex = 1;
				prioString = "Root";
				break;
			case 32768:
				prioIndex = 0;
				prioString = "Normal";
				break;
			case 32500:
				prioIndex = 2;
				prioString = "Backup";
				break;
			default:
				prioIndex = 0;
				prioString = "Normal";
		}

		addMenuSelectionLine(ScreenNetworkMgmt, 3, "STP Prio",
				ListSTPBridgePriority, prioIndex, "chgSTPPrio");

		updateScreen(ScreenNetworkMgmt);

		// Values go on the even rows below the labels laid out in _initMenus.
		addScreenRow(ScreenNetworkParams, 2, "   " + _med.getIpAddressProperty());
		addScreenRow(ScreenNetworkParams, 4, "   " + _med.getSubnetMask());
		addScreenRow(ScreenNetworkParams, 6, "   " + _med.getGatewayIpAddress());
		addScreenRow(ScreenNetworkParams, 8, "   " + _med.getIpAddressFar());
		addScreenRow(ScreenNetworkParams, 10, "   " + stpStateString);
		addScreenRow(ScreenNetworkParams, 12, "   " + prioString);

		// MED supplies System Info rows 2 to 5 and 7 to 9; row 6 belongs to the factory config.
		addScreenRow(ScreenSystemInfo, 2, "--- IDU ---");
		addScreenRow(ScreenSystemInfo, 3, "Pt # " + _med.getPartNumber());
		addScreenRow(ScreenSystemInfo, 4, "Ser #  " + _med.getSerialNumber());
		addScreenRow(ScreenSystemInfo, 5, "SW ver " + _med.getSystemSwVersion() + "/" + _med.getApplicationSwVersion());
		addScreenRow(ScreenSystemInfo, 7, "--- Modem ---");
		addScreenRow(ScreenSystemInfo, 8, "SW ver " + _med.getModemSwVersion());
		addScreenRow(ScreenSystemInfo, 9, "HW ver " + _med.getModemHwVersion());
		updateScreen(ScreenSystemInfo);
	} // updateMedScreens()

	/**
	 *	Adjust values based on Alarm info update and update alarms screen.
	 */
    public void updateAlarmScreens() {
		// The alarm screen is rebuilt from scratch on each update. scrIdx starts at 0, so two
		// active alarms fill rows 0 to 3 with time/label pairs and replace "No Alarms".
		initScreen(ScreenAlarms);
		addScreenRow(ScreenAlarms, 0, "No Alarms");

		int scrIdx = 0;
		boolean iduAlarmed = false;
		boolean oduAlarmed = false;
		DefaultAlarmDataModel dad;
		// Ids 0 to 30 are scanned. getAlarmByID must return an object for each scanned id, because
		// its result is used without a null check.
		for(int i = 0; i <= 30; i++){
			if(	(i == 10)
				|| (i == 11)
				|| (i == 12)
				|| (i == 13)
				|| (i == 20)){
					continue;
			}

			dad = _alm.getAlarmByID(i);
			// Only alarms that are set and unmasked are listed and count toward the ODU and IDU
			// LEDs; category "ODU" decides which of the two.
			if(dad.isAlarmed() && !dad.isMasked()){
			    addScreenRow(ScreenAlarms, scrIdx++, dad.getSetTime());
				addScreenRow(ScreenAlarms, scrIdx++, _idToAlarmString(i));
				if(dad.getCategory().equals("ODU")){
					oduAlarmed = true;
				}else{
					if(i != 20){
						// local alarm is not effected by front panel activity.
						// if we wanted to monitor that alarm, we would be constantly
						// on front panel LED.
						iduAlarmed = true;
					}
				}
			}
		}

		// modem unlock alarm drives the rx lock LED
		dad = _alm.getAlarmByID(1);
		// LED 9 and the lock flag follow alarm 1 whether or not it is masked, unlike the listing
		// above.
		if(dad.isAlarmed()){
			setLed(9, 1);
			_modemIsLocked = false;
		}else{
			setLed(9, 0);
			_modemIsLocked = true;
		}

		// SNR low alarm drives the rx SNR LED
		dad = _alm.getAlarmByID(4);
		// LED 8 follows alarm 4, also regardless of masking.
		if(dad.isAlarmed()){
			setLed(8, 1);
		}else{
			setLed(8, 0);
		}

		// LED 4 reflects listed ODU alarms and LED 3 reflects the other listed ones.
		if(oduAlarmed){
			setLed(4, 1);
		}else{
			setLed(4, 0);
		}
		if(iduAlarmed){
			setLed(3, 1);
		}else{
			setLed(3, 0);
		}

		updateScreen(ScreenAlarms);
    } // updateAlarmScreens()

	private void _loadLinkParamsScreen() {
		int mode, chan, polarization;
		boolean polarizationFixed;

		// These defaults apply until MED, factory configs and ODU attributes exist: mode 0,
		// channel 0, and the fixed-polarization row.
		mode = chan = 0;
		polarization = 0;
		polarizationFixed = true;

		if((_med != null) && (_configList != null)){
			for(int i = 0; i < _configList.length; i++){
				if(_med.getSelectedFactoryConfigString().equals(_configList[i])){
					mode = i;
					break;
				}
			}

			// Relies on _channelList being set whenever _configList is, which the factory-config
			// handler ensures by calling _updateChannelList first.
			for(int i = 0; i < _channelList.length; i++){
				if(_med.getSelectedFactoryChannelString().equals(_channelList[i])){
					chan = i;
					break;
				}
			}
		}

		if(_oa != null){
			polarization = _oa.getPolarization();
			polarizationFixed = _oa.getPolarizationFixed();
		}

		addMenuSelectionLine(ScreenLinkParams, 1, "Mode", ListFactoryConfigs, mode, "chgMode");
		addMenuSelectionLine(ScreenLinkParams, 2, "Chan", ListChannels, chan, "chgChannel");

		// A fixed polarization is shown as a plain row instead of a selectable line.
		if(polarizationFixed){
			addScreenRow(ScreenLinkParams, 3, " Ant Pol: External");
		}else{
			addMenuSelectionLine(ScreenLinkParams, 3, "Ant Pol", ListPolarization, polarization, "chgPolarization");
		}

		updateScreen(ScreenLinkParams);
	}	// _loadLinkParamsScreen()

	private void _loadTxControlScreen() {
		// Defaults to pick 1 (Off) when the ODU is unknown or its transmitter is disabled.
		int txState = 1;
		if((_oa != null) && (_oa.getTxEnabled())){
			txState = 0;
		}


		addMenuSelectionLine(ScreenTxControl, 1, "Transmitter", ListEnableDisable, txState, "chgTxState");
		updateScreen(ScreenTxControl);
	}	// _loadTxControlScreen()

	private void _loadT1Screens() {
		if(_t1e1 != null){
			// Channel type is the picked index itself, 0 for T1 and 1 for E1.
			addMenuSelectionLine(ScreenWaysideChans, 1, "Channel Type", ListChannelType, _t1e1.getT1E1Mode(), "chgChanType");

    	    if(_t1e1.getT1E1Mode() == 0){
        	    addMenuSelectionLine(ScreenT1AConfig, 1, "Mode", ListT1Mode, _t1e1.getModeA(), "chgT1ModeA");
            	addMenuSelectionLine(ScreenT1AConfig, 2, "Line Code", ListT1LineCode, _t1e1.getLineCodeA(), "chgT1LineCodeA");
            	addMenuSelectionLine(ScreenT1AConfig, 3, "Buildout", ListT1LineBuildout, _t1e1.getBuildoutA(), "chgT1BuildoutA");
            	addMenuSelectionLine(ScreenT1AConfig, 4, "Loopback", ListT1Loopback, _t1e1.getLoopbackA(), "chgT1LoopbackA");

				deleteLastElement(ScreenT1AConfig, 5);	// only used for E1 list since E1 has 5 menu items and T1 only 4

				if((_med != null) && (_med.getNicCardType() == 1)){
					addScreenRow(ScreenT1BConfig, 1, " Mode: Disabled");
					deleteLastElement(ScreenT1BConfig, 5);
					deleteLastElement(ScreenT1BConfig, 4);
					deleteLastElement(ScreenT1BConfig, 3);
					deleteLastElement(ScreenT1BConfig, 2);
				}else{
            		addMenuSelectionLine(ScreenT1BConfig, 1, "Mode", ListT1Mode, _t1e1.getModeB(), "chgT1ModeB");
        	    	addMenuSelectionLine(ScreenT1BConfig, 2, "Line Code", ListT1LineCode, _t1e1.getLineCodeB(), "chgT1LineCodeB");
    	        	addMenuSelectionLine(ScreenT1BConfig, 3, "Buildout", ListT1LineBuildout, _t1e1.getBuildoutB(), "chgT1BuildoutB");
	            	addMenuSelectionLine(ScreenT1BConfig, 4, "Loopback", ListT1Loopback, _t1e1.getLoopbackB(), "chgT1LoopbackB");

					deleteLastElement(ScreenT1BConfig, 5);	// only used for E1 list since E1 has 5 menu items and T1 only 4
				}
        	}else{
            	addMenuSelectionLine(ScreenT1AConfig, 1, "Mode", ListT1Mode, _t1e1.getModeA(), "chgT1ModeA");
            	addMenuSelectionLine(ScreenT1AConfig, 2, "Line Code", ListE1LineCode, _t1e1.getLineCodeA(), "chgT1LineCodeA");
            	addMenuSelectionLine(ScreenT1AConfig, 3, "Buildout", ListE1LineBuildout, _t1e1.getBuildoutA(), "chgT1BuildoutA");
            	addMenuSelectionLine(ScreenT1AConfig, 4, "RX Sns", ListE1RxSensitivity, _t1e1.getRxSensitivityA(), "chgE1RxSensitivityA");
            	addMenuSelectionLine(ScreenT1AConfig, 5, "Loopback", ListT1Loopback, _t1e1.getLoopbackA(), "chgT1LoopbackA");

				if((_med != null) && (_med.getNicCardType() == 1)){
					addScreenRow(ScreenT1BConfig, 1, " Mode: Disabled");
					deleteLastElement(ScreenT1BConfig, 5);
					deleteLastElement(ScreenT1BConfig, 4);
					deleteLastElement(ScreenT1BConfig, 3);
					deleteLastElement(ScreenT1BConfig, 2);
				}else{
		            addMenuSelectionLine(ScreenT1BConfig, 1, "Mode", ListT1Mode, _t1e1.getModeB(), "chgT1ModeB");
        			addMenuSelectionLine(ScreenT1BConfig, 2, "Line Code", ListE1LineCode, _t1e1.getLineCodeB(), "chgT1LineCodeB");
            		addMenuSelectionLine(ScreenT1BConfig, 3, "Buildout", ListE1LineBuildout, _t1e1.getBuildoutB(), "chgT1BuildoutB");
            		addMenuSelectionLine(ScreenT1BConfig, 4, "RX Sns", ListE1RxSensitivity, _t1e1.getRxSensitivityB(), "chgE1RxSensitivityB");
			        addMenuSelectionLine(ScreenT1BConfig, 5, "Loopback", ListT1Loopback, _t1e1.getLoopbackB(), "chgT1LoopbackB");
				}
        	}
	   		// Both channel screens are redrawn whichever layout or card type applied.
	   		updateScreen(ScreenT1AConfig);
   		    updateScreen(ScreenT1BConfig);
		}
	}	// _loadT1Screens()

	private void _loadApcControlScreen() {
        int apcState = 1;
        int startPower = 0;
        if(_apc != null){
            apcState = (_apc.isActive()) ? 0 : 1;
            if(_oa != null){
                // The list index is the offset from the ODU minimum. For example, minimum 10 and
                // start power 12 select index 2; without ODU data it stays 0.
                startPower = _apc.getStartPower() - _oa.getMinRfPower();
            }
        }

        addMenuSelectionLine(ScreenTxControl, 3, "Transmit Pwr", ListTxPower, startPower, "chgStartPower");
        addMenuSelectionLine(ScreenTxControl, 4, "Power Control", ListEnableDisable, apcState, "chgPwrCtrlState");
        updateScreen(ScreenTxControl);
	}	//	_loadApcControlScreen()

// COMMAND ROUTINES //////////////////////////////////////////////

    void executeMethod(String cmd, int lineNum, String fields) {
        Method method = null;
        // Every command name given to the native menus is resolved here by reflection. A handler
        // must therefore be a public method of this class taking exactly (int, String). A misspelt
        // or non-public handler only prints "no such method", and the key press is ignored.
        Class[] sig = { Integer.TYPE, String.class };
        try {
            method = this.getClass().getMethod(cmd, sig);
        } catch (NoSuchMethodException nsme) {
            System.err.println("executeMethod: no such method: " + cmd);
            nsme.printStackTrace();
        }
        if (method != null) {
            // lineNum is boxed to fill the int parameter. Selection handlers treat it as the
            // chosen pick index, while edit handlers read the text in fields.
            Object[] args = { new Integer(lineNum), fields };
            try {
                method.invoke(this, args);
            } catch (Exception e) {
                // An exception thrown inside a handler arrives wrapped in an
                // InvocationTargetException and is only printed, so the panel carries on.
                System.out.println("execute " + cmd + ": " + e);
            }
        }
    }	//	executeMethod()

    private void _sendOduAttrUpdate() {
        // Each send wraps the whole attribute object as the posting's single element, the same
        // object the command handlers change.
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _oa);
        Maco.getImpl().send(_oduAttrUpdateMsg, p);
    }	//	_sendOduAttrUpdate()

    private void _sendT1E1AttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _t1e1);
        Maco.getImpl().send(_t1e1AttrUpdateMsg, p);
    }	//	_sendT1E1AttrUpdate()

    private void _sendApcAttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _apc);
        Maco.getImpl().send(_apcAttrUpdateMsg, p);
    }	//	_sendApcAttrUpdate()

    private void _sendMedAttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _med);
        Maco.getImpl().send(_medAttrUpdateMsg, p);
    }	//	_sendMedAttrUpdate()

    private void _sendModemAttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _ma);
        Maco.getImpl().send(_modemAttrUpdateMsg, p);
    }	//	_sendModemAttrUpdate()

    public void rebootIdu(int lineNum, String notused){
        // Reboot, shutdown and restore commands carry an empty posting, and the line number is
        // ignored.
        Posting p = new Posting();
        p.setLength(0);
        Maco.getImpl().send(_iduRebootMsg, p);
	}	// rebootIdu()

    public void shutdownIdu(int lineNum, String notused){
        Posting p = new Posting();
        p.setLength(0);
        Maco.getImpl().send(_iduShutdownMsg, p);
	}	// shutdownIdu()

    public void rebootOdu(int lineNum, String notused){
        Posting p = new Posting();
        p.setLength(0);
        Maco.getImpl().send(_oduRebootMsg, p);
	}	// rebootOdu()

    public void restoreCfg(int lineNum, String notused){
        Posting p = new Posting();
        p.setLength(0);
        Maco.getImpl().send(_restoreCfgMsg, p);
	}	// restoreCfg()

    public void sendMedUpdates(int lineNum, String notused){
		// Publishes the IP, netmask and gateway values collected by the edit handlers, which do
		// not send on their own.
		_sendMedAttrUpdate();
    }	//	sendMedUpdates()

	public void chgMode(int lineNum, String modeString) {
		// The picked index selects from _configList in list order, and the change goes through
		// SessionBroker rather than a MED attribute update. An index outside the array throws, and
		// executeMethod prints it.
		SessionBroker.getInstanceOf().setFactoryConfig(_configList[lineNum]);
	}	// chgMode()

	public void chgChannel(int lineNum, String channelString) {
		// Channel changes are resolved the same way against _channelList.
		SessionBroker.getInstanceOf().setChannel(_channelList[lineNum]);
	}	// chgChannel()

	public void chgTxState(int lineNum, String modeString) {
		boolean txState = false;

		// Ignored until ODU attributes arrive. Pick 0 (On) enables the transmitter and any other
		// pick disables it.
		if(_oa != null){
			if(lineNum == 0){
			txState = true;
			}

			_oa.setTxEnabled(txState);
			_sendOduAttrUpdate();
		}
	}	// chgTxState()

	private void _setWaysideDefaults(int typeOfWaysideChannel){
		// Resets both channels to index 0 of each list (B8ZS or HDB3, 0-125 or 75 Ohm, Short
		// Haul), which exists in both the T1 and E1 lists.
		_t1e1.setLineCodeA(	0);
		_t1e1.setLineCodeB(	0);
		_t1e1.setBuildoutA(	0);
		_t1e1.setBuildoutB(	0);
		_t1e1.setRxSensitivityA(	0);
		_t1e1.setRxSensitivityB(	0);
	}	// _setWaysideDefaults()

	public void chgChanType(int waysideType, String notused) {
		if(_t1e1 != null){
			// Defaults are applied only on a real type change, because an old T1 buildout index
			// such as 4 has no entry in the two-element E1 buildout list.
			if(_t1e1.getT1E1Mode() != waysideType){
				_setWaysideDefaults(waysideType);
			}

			_t1e1.setT1E1Mode(waysideType);
			_sendT1E1AttrUpdate();
		}
	}	// chgChanType()

	public void chgT1ModeA(int newValue, String notused) {
		if(_t1e1 != null){
			// The T1/E1 setters here and below store the picked index unchanged and send the whole
			// object; they do nothing until T1/E1 attributes exist.
			_t1e1.setModeA(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgT1ModeA()

	public void chgT1LineCodeA(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setLineCodeA(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgT1LineCodeA()

	public void chgT1BuildoutA(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setBuildoutA(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgT1BuildoutA()

	public void chgE1RxSensitivityA(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setRxSensitivityA(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgE1RxSensitivityA()

	public void chgE1RxSensitivityB(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setRxSensitivityB(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgE1RxSensitivityB()

	public void chgT1LoopbackA(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setLoopbackA(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgT1LoopbackA()

	public void chgT1ModeB(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setModeB(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgT1ModeB()

	public void chgT1LineCodeB(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setLineCodeB(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgT1LineCodeB()

	public void chgT1BuildoutB(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setBuildoutB(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgT1BuildoutB()

	public void chgT1LoopbackB(int newValue, String notused) {
		if(_t1e1 != null){
			_t1e1.setLoopbackB(newValue);
			_sendT1E1AttrUpdate();
		}
	}	// chgT1LoopbackB()

	public void chgPolarization(int polarization, String notused) {
		if(_oa != null){
			// Index 0 is TX Vert and 1 is TX Horiz, as in ListPolarization.
			_oa.setPolarization(polarization);
			_sendOduAttrUpdate();
		}
	}	// chgPolarization()

	public void chgAlignmentState(int state, String notused){
		Posting p = new Posting();
		p.setLength(1);
		// The picked index is posted as the new alignment state, and the next performance sample
		// redraws the line if the state differs.
		p.setObject(0, new Integer(state));
		Maco.getImpl().send(_alignmentModeMsg, p);
	}	// chgAlignmentState()

	public void chgStartPower(int newPower, String notused){
		// The inverse of _loadApcControlScreen. With minimum 10, pick index 2 stores 12. It needs
		// both _apc and _oa to be set.
		_apc.setStartPower(_oa.getMinRfPower() + newPower);
		_sendApcAttrUpdate();
	}	// chgStartPower()


	/**
	 * Accepts the (int, String) signature and does nothing.
	 */
	public void noOp(int notused1, String notused2){
	}	// noOp

	public void snifferMode(int newSnifferMode, String notused){
		// 0 means mode is enabled
		if(newSnifferMode == 0){
			System.out.println("Turning Sniffer Mode ON");
			// The panel's pick 0 means On, while the native call takes 1 for on, so the value is
			// inverted.
			setSnifferMode(1);
		}else{
			System.out.println("Turning Sniffer Mode OFF");
			setSnifferMode(0);
		}
	}	// snifferMode()

	public void alignToneEnable(int newValue, String notused){
		if(newValue == 0){	// 0 is enable, 1 is disable
			// Pick 0 (On) enables the ODU alignment tone and any other pick disables it.
			oduDriver.instance().setAlignmentMode(true);
		}else{
			oduDriver.instance().setAlignmentMode(false);
		}
	}	// alignToneEnable()

	public void chgToneLevel(int notused, String newValueString){
		// Text that is not a number throws NumberFormatException, which executeMethod prints.
		// Numbers outside 0 to 100 are silently ignored.
		int newValue = Integer.parseInt(newValueString);
		if((newValue >= 0) && (newValue <= 100)){
			oduDriver.instance().setRSSI(newValue);
		}
	}	// chgToneLevel()

	public void chgBERTState(int newState, String notused){
		Integer state;

		// Pick 0 (On) posts mode 1, mirroring updateBERTMode, which maps a reported 1 back to pick
		// 0.
		if(newState == 0){
			state = new Integer(1);
		}else{
			state = new Integer(0);
		}

		Posting p = new Posting();
		p.setLength(1);
		p.setObject(0, state);
		Maco.getImpl().send(_modemBERTModeMsg, p);
	}	// chgBERTState()

	public void clearBERT(int notused1, String notused2){
		// An empty posting asks the modem to reset its BERT counters.
		Posting p = new Posting();
		p.setLength(0);
		Maco.getImpl().send(_modemBERTResetMsg, p);
	}	// clearBERT()

    public void chgPwrCtrlState(int newApcState, String notused){
		boolean pwrCtrlState = false;

		// Pick 0 (On) activates automatic power control, and the change is sent at once.
		if(newApcState == 0){
			pwrCtrlState = true;
		}

		_apc.setActive(pwrCtrlState);
        _sendApcAttrUpdate();
    }	//	chgPwrCtrlState()

    public void stpStateOff(int state, String unused){
		// dont do anything. just for using Disabled speeling to
		// hack up a menu
	}	// stpStateOff()

    public void chgSTPState(int state, String unused){
		boolean stpState = false;

		// Pick 0 enables STP. The next MED response then rebuilds the over-air list, which keeps
		// only Out-Band while STP is on.
		if(state == 0){
			stpState = true;
		}

		_med.setSTPEnabled(stpState);
		_sendMedAttrUpdate();
	}	// chgSTPState()

	public void chgSTPPrio(int newPriorityIndex, String unused){
		// Mirrors the display mapping in updateMedScreens; unknown indexes fall back to 32768.
		switch(newPriorityIndex){
			case 0:	// Normal
				_med.setSTPBridgePriority(32768);
				break;

			case 1 :	// Root
				_med.setSTPBridgePriority(32000);
				break;

			case 2	:		// Backup
				_med.setSTPBridgePriority(32500);
				break;

			default :
				_med.setSTPBridgePriority(32768);
		}

		_sendMedAttrUpdate();
	}	// chgSTPPrio

	public void chgIpAddr(int unused, String newIpAddr){
		// Both the stored property and the address are set, but nothing is sent until Save
		// Changes.
		_med.setIpAddressProperty(newIpAddr);
		_med.setIpAddress(newIpAddr);
	}	// chgIpAddr()

	public void chgNetmask(int unused, String newNetMask){
		_med.setSubnetMask(newNetMask);
	}	// chgNetmask()

	public void chgGateway(int unused, String newGateway){
		_med.setGatewayIpAddress(newGateway);
	}	// chgGateway()

	public void chgOverair(int newOverairIndex, String notused){
		// edge card lists have no in-band entry, so index 1 means type 2
		if((_med.getNicCardType() == 1)
			&& (newOverairIndex == 1)){
			_med.setOverAirOamType(2);
		}else{
			_med.setOverAirOamType(newOverairIndex);
		}

		// Over-air changes are sent immediately, unlike the IP edits.
		_sendMedAttrUpdate();
	}	// chgOverair()

	public void validatePasswd(int unused, String passwd){
		// The edit line is reset to blanks before checking, so the typed text is not left on
		// screen.
		addMenuEditLine(ScreenSuPassword, 1, "PW", 6, "      ",
				AlphaNumCharset, "validatePasswd");

		// validateEntry returning null counts as a rejected password.
		if(SessionManager.getInstanceOf().
				getSecurityModel().validateEntry("frontpanel", passwd)
					== null){
			addScreenRow(ScreenSuPassword, 2, " Incorrect Password");
			updateScreen(ScreenSuPassword);
			// The error row is cleared only in the screen model after being drawn, so the message
			// stays visible until the screen is next redrawn.
			addScreenRow(ScreenSuPassword, 2, "");
		}else{
			displayScreen(ScreenFactoryUse);
		}
	}	// validatePasswd()

	public void fpActivityAlarm(int state, String unused){
		Boolean alarmState;

		// State 1 raises the alarm and any other value clears it.
		if(state == 1){
			alarmState = Boolean.TRUE;
		}else{
			alarmState = Boolean.FALSE;
		}

		Posting p = new Posting();
		p.setLength(2);
		// Alarm id 20 is skipped by updateAlarmScreens, so it never appears in the list or lights
		// the IDU LED.
		p.setObject(0, new Integer(20));	// front panel active alarm
		p.setObject(1, alarmState);
		Maco.getImpl().send(_hwAlmMsg, p);
	}	//	fpActivityAlarm()

	public void chgKeyPhrase(int unused, String newPhrase){
		// Sent immediately, unlike the IP edits.
		_med.setInitKeyPhrase(newPhrase);
		_sendMedAttrUpdate();
	}	// chgKeyPhrase()

	public void chgEncState(int newState, String unused){
		// The picked index is stored as the flag, so pick 0 (On) stores 0.
		_med.setEncryptionFlag(newState);
		_sendMedAttrUpdate();
	}	// chgEncState()

////////////////////////////////////////////////////////////////////////
// NATIVE	NATIVE	NATIVE	NATIVE	NATIVE	NATIVE	NATIVE	NATIVE	NATIVE
// FUNCTIONS

// used to populate menus during configuration process
	public native void	initMenu(int screenHandle, String menuTitle);
	public native void	setPrevScreen(int childScreenHandle, int parentScreenHandle);
	public native void	addMenuCommandLine(int screenHandle, int lineIndex,
			String lineName, String cmdName, int argument);
	public native void	addMenuSelectionLine(int screenHandle, int lineIndex,
			String valueName, int pickList, int pickIndex, String cmdName);
	public native void	addMenuEditLine(int menuHandle, int lineIndex,
				String displayText, int maxLength, String value, 
				String allowedChars, String cmdName);

	// used for display screens
	public native void	displayScreen(int screenHandle);
	public native void	updateScreen(int screenHandle);
	public native void	initScreen(int screenHandle);
	public native void	addScreenRow(int screenHandle, int lineIndex, String text);

	// used for picklists
	public native void	newSelectionList(int listHandle);
	public native void	addSelectionListElement(int listHandle, String name);
	public native void	deleteLastElement(int listHandle, int line);

	// used for led display on the user outputs
	public native void setLed(int ledNumber, int state);

    public native void	runloop();
	public native void setLocalAlarmState(int state);
	public native void setSnifferMode(int state);

// INTERNAL CLASSES //////////////////////////////////////////
    // Subclass Timeout:  delay a number of msec, then call object method.
    private static class Timeout extends Thread {
        /**
         * Target object and callback name; the method is resolved once in the constructor.
         */
        private Object	_obj;
        private String	_callbackString;
        private Method	_callback;
        private int		_delay;
        private boolean	_canceled;
    	
        public Timeout(Object obj, String cb, int delay) {
            _canceled = false;
            _obj = obj;
            _callbackString = cb;
            _delay = delay;
            // Runs at the highest priority its thread group allows.
            setPriority(getThreadGroup().getMaxPriority());
            try {
                // The lookup uses no parameter types, so the callback must be a public no-argument
                // method. A missing method leaves _callback null, and run() then fails inside its
                // try block and only prints.
                _callback = _obj.getClass().getMethod(_callbackString);
            } catch(NoSuchMethodException nsme) {
                System.err.println("Timeout: no such method: " + _callbackString);
                nsme.printStackTrace();
            }
        }	// Timeout()
    
        public void run() {
            try {
                Thread.sleep(_delay);
            } catch (InterruptedException ie) {
                // An interrupt during the sleep marks the timer canceled, and the callback is
                // skipped.
                _canceled = true;
            }
            if (!_canceled)  {
                Object[] args = new Object[0];
                try {
                    _callback.invoke(_obj, args);
                } catch (Exception e) {
                    System.out.println("Timeout: " + e);
                }
            }
        }	// run()
    
        public void cancel() {
            // Interrupting the sleeping thread is what makes run() skip the callback.
            interrupt();
        }
    } // class Timeout

}	//	class fpDriver
