/*
 * Collects radio link readings into one shared PerfMgmtSample, keeps a rolling day of 30-second
 * history in parallel vectors, and answers Maco requests and property events from that data. New
 * readings arrive through receiveDmmUpdate and the APC handlers. These overwrite fields of the
 * current sample and raise or clear hardware alarms, and a timer copies the sample into the
 * history every 30 seconds. registerHandlers must run before any handler sends, because the talker
 * URLs stay null until then. Alignment mode ties the sample's RSSI to the ODU driver's 0 to 100
 * scale and changes the modem rate.
 */
package tns.v38.perfmgmt;

import tns.core.jutil.AttributePropertyEvent;
import tns.core.jutil.AttributePropertyListener;
import tns.core.jutil.DoubleVector;
import tns.core.jutil.IntegerVector;
import tns.core.jutil.LongVector;
import tns.core.jutil.PropertyChangeManager;
import tns.core.jutil.TimerController;
import tns.core.jutil.TimerDataObject;
import tns.core.jutil.TimerEventListener;
import tns.core.jutil.TimerEvents;
import tns.core.jutil.logger.Trace;
import tns.core.jutil.logger.TraceBuffer;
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
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.DefaultAlarmDataModel;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.exception.AttributeException;
import tns.v38.radio.modem.driver.cqWriter;

/**
 * <p>
 * The Performance MGMT application gathers, stores, and process radio performance statistics.
 * Some State Management functionality is also present.  The interfaces are Maco messages
 * and properties.
 * </p>
 */

public class PerfMgmt
    implements Runnable, EventHandler,
    	AttributePropertyListener
{
  /**
   * Each construction overwrites the static instance. The history vectors are filled in lockstep,
   * so entry i of every series matches entry i of _timeSamples.
   */
  public PerfMgmt() {
    _instance = this;

    _currentSample = new PerfMgmtSample();

    _dmmRssiSamples       = new DoubleVector(1000);
    _iduRssiSamples       = new DoubleVector(1000);
    _ebnoSamples          = new DoubleVector(1000);
    _berSamples           = new DoubleVector(1000);
    _cerSamples           = new DoubleVector(1000);
    _blkerrSamples        = new IntegerVector(1000);
    _txPowerSamples       = new DoubleVector(1000);
    _timeSamples          = new LongVector(1000);

    _tlistener = new TimerEventListener() {
          public void timerEvent( TimerEvents te ) {
            // Only TimerExpired adds a sample; any other timer event is ignored.
            if( te == TimerEvents.TimerExpired ) {
              _addLongTermSample();
            }
          }
        };
    // long term sample every 30 seconds
    _timerDataObject = TimerController.getInstanceOf().addTimer( 30000, _tlistener, 0 );
  }

  /**
   * Returns the most recently constructed object, or null before any construction.
   */
  public static PerfMgmt instance() { return _instance; }


  public void setArgs(String[] argv, Object[] attr) {
    // Tracing is labelled "Apc" and set to level 1, the level the guarded messages in this class
    // test for.
    _tr.init("Apc",argv);
    _tr.setTraceLevel( 1 );
    _tr.println( _tr.isEqualTo(1), "Apc initialized" );
  }

  public void registerHandlers() {
    // The third argument names the handler method as a string. It matches a public method of this
    // class that takes a macoAdaptor, so the two must be kept in step when renaming.
    MacoMessageFactory.createListenerURL("/UI/TrevorRT/RxUpdate", this, "sampleUpdateRequested" );
    MacoMessageFactory.createListenerURL("/PM/PMRSSIReq", this, "dmmRssiResp" );
    MacoMessageFactory.createListenerURL("/PM/PMIDURSSIReq", this, "iduRssiResp" );
    MacoMessageFactory.createListenerURL("/PM/PMEbNoReq", this, "ebnoResp" );
    MacoMessageFactory.createListenerURL("/PM/PMBlockErrorReq", this, "blkerrResp" );
    MacoMessageFactory.createListenerURL("/PM/TxPowerReq", this, "txPowerResp" );
    MacoMessageFactory.createListenerURL("/AlignmentModeMsg", this, "doAlignmentMode" );

    MacoMessageFactory.createListenerURL("/TrevorProperty/ApcAttrResponse", this, "receivedNewApcAttributes");
    MacoMessageFactory.createListenerURL("/Apc/InfoUpdate", this, "receivedApcInfoUpdate");

    _rxUpdateRespMsg = MacoMessageFactory.createTalkerURL("/UI/TrevorRT/RxUpdateResp");
    _feStatsMsg = MacoMessageFactory.createTalkerURL("/PM/FEStatsResp");
    _hwAlmMsg = MacoMessageFactory.createTalkerURL("/Alarm/HWAlarm");

    _dmmRssiMsg = MacoMessageFactory.createTalkerURL("/PM/MRSSIResp");
    _iduRssiMsg = MacoMessageFactory.createTalkerURL("/PM/MIDURSSIResp");
    _ebnoMsg = MacoMessageFactory.createTalkerURL("/PM/MEbNoResp");
    _blkerrMsg = MacoMessageFactory.createTalkerURL("/PM/BlockErrorResp");
    _txPwrMsg = MacoMessageFactory.createTalkerURL("/PM/TxPowerResp");
  }

  public void unregisterHandlers() {
  }

  public void exceptionRecovery(String theExceptionText) {
    System.out.println(theExceptionText);
  }

  public void initialize() {
  }

  /**
   * Dispatches on the attribute name. Names not listed here are ignored, and for most of them only
   * REPORT does anything.
   */
  public void propertyChange(AttributePropertyEvent ev) throws AttributeException {
    String theProperty = ev.getAttributeName();

    if ( theProperty.equals("factOduAlignmentMode") ) {

      // validate the requested value
      if(ev.getEventType() == AttributePropertyEvent.VALIDATE) {
        String cmd = ev.getAttributeValue();
        if(cmd.equals("1") || cmd.equals("2") || cmd.equals("3")) {

        } else {
          throw new AttributeException("Invalid factAlignmentMode request: "+cmd+" {1, 2, 3}");
        }
      // report the current value
      } else if(ev.getEventType() == AttributePropertyEvent.REPORT) {
        // Internal states 0, 1 and 2 are reported as "1", "2" and "3". Any other state is reported
        // as "1".
        switch(_currentSample.alignmentState) {
        case 0:
          ev.setAttributeValue("1");
          break;
        case 1:
          ev.setAttributeValue("2");
          break;
        case 2:
          ev.setAttributeValue("3");
          break;

        default:
          ev.setAttributeValue("1");
          break;
        }
      // apply the new value
      } else if(ev.getEventType() == AttributePropertyEvent.APPLY) {
        String cmd = ev.getAttributeValue();
	int    mode = 0;

        // An unrecognised string leaves mode at 0 (not aligning). VALIDATE normally filters such
        // values out first.
        if ( cmd.equals("1") ) mode = 0;
	else if ( cmd.equals("2") ) mode = 1;
	else if ( cmd.equals("3") ) mode = 2;

	doAlignmentMode( mode );
      }
    }
    else if( theProperty.equals("currentRssi") ) {
      if(ev.getEventType() == AttributePropertyEvent.REPORT) {
        // Formats with two decimals in a width of six, for example -38.74 becomes "-38.74".
        ev.setAttributeValue(Fmt.sprint("%6.2f",_currentSample.acRssi));
      }
    }
    else if( theProperty.equals("currentEbN0") ) {
      if(ev.getEventType() == AttributePropertyEvent.REPORT) {
        ev.setAttributeValue(Fmt.sprint("%6.2f",_currentSample.dmmEbno));
      }
    }
    else if( theProperty.equals( "erroredSeconds" ) ) {
      if( ev.getEventType() == AttributePropertyEvent.REPORT ) {
	// Read-and-clear: each REPORT returns the errors gathered since the previous REPORT of this
	// same property, then zeroes them. ifInErrors.6 keeps its own counter, so reading one property
	// never clears the other.
	ev.setAttributeValue( String.valueOf(_currentSample.erroredSecondsSinceLastRead) );
	_currentSample.erroredSecondsSinceLastRead = 0;
      }
    }
    else if( theProperty.equals( "ifInErrors.6" ) ) {
      if( ev.getEventType() == AttributePropertyEvent.REPORT ) {
	ev.setAttributeValue( String.valueOf(_currentSample.erroredSecondsSinceLastReadMib2) );
	_currentSample.erroredSecondsSinceLastReadMib2 = 0;
      }
    }
    else if( theProperty.equals( "erroredSecondsTotal" ) ) {
      if( ev.getEventType() == AttributePropertyEvent.REPORT ) {
	// A rolling sum over the retained history, maintained by _addLongTermSample and not reset by
	// reads.
	ev.setAttributeValue( String.valueOf(_currentSample.erroredSecondsLast24Hours) );
      }
    }
    else if( theProperty.equals("currentTxPowerLevel") ) {
      if( ev.getEventType() == AttributePropertyEvent.REPORT ) {
	ev.setAttributeValue(String.valueOf((int) (_currentSample.txPower + 0.5)));
      }
    }
  }

  public void addPropertyListeners(PropertyChangeManager thePropertyManager) {
    // Only these seven attribute names are routed to propertyChange.
    thePropertyManager.addPropertyChangeListener("erroredSeconds",this);
    thePropertyManager.addPropertyChangeListener("factOduAlignmentMode",this);
    thePropertyManager.addPropertyChangeListener("currentRssi",this);
    thePropertyManager.addPropertyChangeListener("currentEbN0",this);
    thePropertyManager.addPropertyChangeListener("erroredSecondsTotal",this);
    thePropertyManager.addPropertyChangeListener("currentTxPowerLevel",this);
    thePropertyManager.addPropertyChangeListener("ifInErrors.6",this);
  }

  public void convertToProperties(PropertyChangeManager thePropertyManager) {
  }

  public void run() {
    
    // The thread's work is delegated entirely to the native loop.
    runloop();

  }

  public void receivedNewApcAttributes(macoAdaptor ma) {
    Posting p = ma.getPosting();

    _tr.println( _tr.isEqualTo(1), "Received APC Attributes" );

    // Object 0 of the posting must be an ApcAttributes, and only its current power is kept.
    ApcAttributes apc = (ApcAttributes) p.getObject(0);

    _currentSample.txPower  = apc.getCurrentPower();
  }

  public void receivedApcInfoUpdate(macoAdaptor ma) {
    Posting p = ma.getPosting();

    _tr.println( _tr.isEqualTo(1), "Received APC Info" );

    // Object 0 carries the APC state and object 1 the far-end transmit power, both as Integer.
    _currentSample.apcState       = (Integer) p.getObject(0);
    _currentSample.farEndTxPower  = (Integer) p.getObject(1);
  }

  // native main loop
  public native void runloop();

  private void _sendToODU() {
    int oduVal;

    // Maps acRssi linearly onto 0 to 100 within the current window and clamps values outside it.
    // With the coarse window of -50 to -5, an acRssi of -27.5 gives 22.5*100/45 = 50.
    if( _currentSample.acRssi <= _currentMinRssi )
      oduVal = 0;
    else if( _currentSample.acRssi >= _currentMaxRssi )
      oduVal = 100;
    else
      oduVal = (int)((_currentSample.acRssi - _currentMinRssi) * 100.0/(_currentMaxRssi-_currentMinRssi));

    oduDriver.instance().setRSSI( oduVal );
  }
      
  
  public void receiveDmmUpdate( int rawRssi, int rawEbno, int cerInt ) {

    // Thresholds are re-read on every update. Alarm 3 governs RSSI and alarm 4 governs EbNo; the
    // minimum threshold is used for clearing and the maximum for setting.
    AlarmAttributes alm = SessionBroker.getInstanceOf().getAlarmAttributes();
    DefaultAlarmDataModel da = alm.getAlarmByID( 3 );

    double rssiClearThreshold = da.getMinThreshold();
    double rssiSetThreshold = da.getMaxThreshold();
    boolean rssiAlarmed = da.isAlarmed();

    da = alm.getAlarmByID( 4 );

    double ebnoClearThreshold = da.getMinThreshold();
    double ebnoSetThreshold = da.getMaxThreshold();
    boolean ebnoAlarmed = da.isAlarmed();
    
    // For example, rawEbno 125 gives 12.5, and rawRssi 200 gives 0.1563*200-70 = -38.74. cerInt is
    // divided by 1e8.
    _currentSample.dmmEbno   = ((double) rawEbno)/10.0;
    _currentSample.dmmRssi    = ((0.1563 * rawRssi) - 70.0);

    _currentSample.cer       = ((double) cerInt) / 100000000.0;

    acWriter.instance().setIduRSSI();
    _currentSample.oduPctrl = oduDriver.instance().getPctrl();

    // The ODU receives updates only while alignment mode is coarse or fine.
    if( _currentSample.alignmentState > 0 )
      _sendToODU();

    // check and set/clear EBNO alarm
    if( _currentSample.dmmEbno > ebnoClearThreshold ) {
      if( ebnoAlarmed ) {
	Posting almPosting = new Posting();
	almPosting.setLength(2);
	almPosting.setObject(0, new Integer(4));
	almPosting.setObject(1, new Boolean(false));

	Maco.getImpl().send( _hwAlmMsg, almPosting );
      }
    }
    else if( _currentSample.dmmEbno < ebnoSetThreshold && !ebnoAlarmed ) {
      Posting almPosting = new Posting();
      almPosting.setLength(2);
      almPosting.setObject(0, new Integer(4));
      almPosting.setObject(1, new Boolean(true));

      Maco.getImpl().send( _hwAlmMsg, almPosting );
    }

    // check and set/clear RSSI alarm
    if( _currentSample.acRssi > rssiClearThreshold ) {
      if( rssiAlarmed ) {
	Posting almPosting = new Posting();
	almPosting.setLength(2);
	almPosting.setObject(0, new Integer(3));
	almPosting.setObject(1, new Boolean(false));

	Maco.getImpl().send( _hwAlmMsg, almPosting );
      }
    }
    else if( _currentSample.acRssi < rssiSetThreshold && !rssiAlarmed ) {
      Posting almPosting = new Posting();
      almPosting.setLength(2);
      almPosting.setObject(0, new Integer(3));
      almPosting.setObject(1, new Boolean(true));

      Maco.getImpl().send( _hwAlmMsg, almPosting );
    }
  }
  
  public void sampleUpdateRequested(macoAdaptor ma) {
    _tr.println( _tr.isEqualTo(1), "Received Request for current sample" );

    Posting p = new Posting();
    p.setLength(1);
    // Posts the live sample object with its uptime refreshed.
    p.setObject(0, getCurrentSample() );
    Maco.getImpl().send( _rxUpdateRespMsg, p );
  }

  public void dmmRssiResp(macoAdaptor ma) {
    _tr.println(_tr.isGreaterThenEqualTo(1),
    	new TraceBuffer(_tr.isGreaterThenEqualTo(1)).append("Rx Update Request"));
    
    Posting p = new Posting();
    p.setLength(2);
    // The series is sent together with _timeSamples so the receiver can pair each value with its
    // timestamp.
    p.setObject(0,_dmmRssiSamples);
    p.setObject(1,_timeSamples);
    Maco.getImpl().send( _dmmRssiMsg, p );
  }

  public void iduRssiResp(macoAdaptor ma) {
    _tr.println(_tr.isGreaterThenEqualTo(1),
    	new TraceBuffer(_tr.isGreaterThenEqualTo(1)).append("Rx Update Request"));
    
    Posting p = new Posting();
    p.setLength(2);
    p.setObject(0,_iduRssiSamples);
    p.setObject(1,_timeSamples);
    Maco.getImpl().send( _iduRssiMsg, p );
  }

  public void txPowerResp(macoAdaptor ma) {
    _tr.println(_tr.isGreaterThenEqualTo(1),
    	new TraceBuffer(_tr.isGreaterThenEqualTo(1)).append("TxPower Update Request"));
    
    Posting p = new Posting();
    p.setLength(2);
    p.setObject(0,_txPowerSamples);
    p.setObject(1,_timeSamples);
    Maco.getImpl().send( _txPwrMsg, p );
  }

  public void ebnoResp(macoAdaptor ma) {
    _tr.println(_tr.isGreaterThenEqualTo(1),
    	new TraceBuffer(_tr.isGreaterThenEqualTo(1)).append("Rx Update Request"));
    
    Posting p = new Posting();
    p.setLength(2);
    p.setObject(0,_ebnoSamples);
    p.setObject(1,_timeSamples);
    Maco.getImpl().send( _ebnoMsg, p );
  }

  public void blkerrResp(macoAdaptor ma) {
    _tr.println(_tr.isGreaterThenEqualTo(1),
    	new TraceBuffer(_tr.isGreaterThenEqualTo(1)).append("Block Error Update Request"));
    
    Posting p = new Posting();
    p.setLength(2);
    p.setObject(0,_blkerrSamples);
    p.setObject(1,_timeSamples);
    Maco.getImpl().send( _blkerrMsg, p );
  }

  public PerfMgmtSample getCurrentSample() {
    // Returns the shared instance itself rather than a snapshot, so callers see later updates.
    _currentSample.uptimeString = SessionManager.getInstanceOf().getJNI().getUptimeString();
    return _currentSample;
  }

  /**
   * Runs on each 30-second timer expiry. blkerrAccum is added once to each of the three error
   * counters and then zeroed, so no block error is counted twice.
   */
  private void _addLongTermSample() {
    _dmmRssiSamples.addElement(_currentSample.dmmRssi);
    _iduRssiSamples.addElement(_currentSample.acRssi);
    _ebnoSamples.addElement(_currentSample.dmmEbno);
    _berSamples.addElement(0.0);
    _cerSamples.addElement(0.0);
    _blkerrSamples.addElement(_currentSample.blkerrAccum);
    _currentSample.erroredSecondsSinceLastRead += _currentSample.blkerrAccum;
    _currentSample.erroredSecondsSinceLastReadMib2 += _currentSample.blkerrAccum;
    _currentSample.erroredSecondsLast24Hours += _currentSample.blkerrAccum;
    _currentSample.blkerrAccum = 0;
    _txPowerSamples.addElement(_currentSample.txPower);
    _timeSamples.addElement(System.currentTimeMillis());

    // Once the history reaches maxSampleSize, the oldest entry is dropped from every series in the
    // same step so the indices stay aligned.
    if( _dmmRssiSamples.size() >= maxSampleSize() ) {
      _dmmRssiSamples.removeElementAt(0);
      _iduRssiSamples.removeElementAt(0);
      _ebnoSamples.removeElementAt(0);
      _berSamples.removeElementAt(0);
      _cerSamples.removeElementAt(0);
      // The oldest block-error count must be read before it is removed, so that
      // erroredSecondsLast24Hours stays the sum of the retained entries.
      _currentSample.erroredSecondsLast24Hours -= _blkerrSamples.elementAt(0);
      _blkerrSamples.removeElementAt(0);
      _txPowerSamples.removeElementAt(0);
      _timeSamples.removeElementAt(0);
    }
  }

  // mode: 0 = not aligning, 1 = coarse, 2 = fine
  public void doAlignmentMode(int mode) {
    // Mode 1 uses the fixed coarse window. Mode 2 centres a window of plus or minus 5 on the
    // present acRssi, for example -40 gives -45 to -35. Other values leave the window as it was.
    // Any nonzero mode sets the rate to 4 and turns ODU alignment on, while 0 restores rate 12 and
    // turns it off.
    _currentSample.alignmentState = mode;
    switch(_currentSample.alignmentState) {
    case 1:
      _currentMaxRssi = _coarseMaxRssi;
      _currentMinRssi = _coarseMinRssi;
      break;
    case 2:
      _currentMaxRssi = _currentSample.acRssi + 5.0;
      _currentMinRssi = _currentSample.acRssi - 5.0;
      break;

    default:
      break;
    }

    if( _currentSample.alignmentState == 0 ) {
      cqWriter.instance().setSbRate( 12 );
      oduDriver.instance().setAlignmentMode( false );
    } else {
      cqWriter.instance().setSbRate( 4 );
      oduDriver.instance().setAlignmentMode( true );
    }
  }

  public void doAlignmentMode(macoAdaptor ma) {
    Posting p = ma.getPosting();

    // Object 0 is taken as an Integer mode and passed through without validation.
    doAlignmentMode( ((Integer) p.getObject(0)).intValue() );
  }

  // one day of 30 second samples
  public final int maxSampleSize() {
    // 2880 samples at 30 seconds each is 86400 seconds, one day.
    return 2880;
  }

  private static        PerfMgmt        _instance = null;

  private		Trace		_tr	= new Trace();
  private		PerfMgmtSample	_currentSample;

  private		macoURL		_rxUpdateRespMsg;
  private		macoURL		_feStatsMsg;
  private		macoURL		_hwAlmMsg;
  private		macoURL		_dmmRssiMsg;
  private		macoURL		_iduRssiMsg;
  private		macoURL		_ebnoMsg;
  private		macoURL		_blkerrMsg;
  private		macoURL		_txPwrMsg;

  private		TimerDataObject		_timerDataObject;
  private		TimerEventListener	_tlistener;

  protected		DoubleVector	_dmmRssiSamples;
  protected		DoubleVector	_iduRssiSamples;
  protected		DoubleVector	_ebnoSamples;
  protected		DoubleVector	_berSamples;
  protected		DoubleVector	_cerSamples;
  protected		IntegerVector	_blkerrSamples;
  protected		DoubleVector	_txPowerSamples;
  protected		LongVector	_timeSamples;

  private		double		_coarseMaxRssi = -5.0;
  private		double		_coarseMinRssi = -50.0;
  /**
   * This window is used by _sendToODU. It stays at zero until doAlignmentMode sets mode 1 or 2.
   */
  private		double		_currentMaxRssi;
  private		double		_currentMinRssi;

}
