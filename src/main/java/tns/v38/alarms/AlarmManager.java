/*
 * Tracks hardware alarm changes for the IDU application, as one of the handlers SessionManager
 * starts. The Maco dispatch loop calls handleHWAlarm, which edits in place the AlarmAttributes
 * object that SessionBroker holds and then sends the whole set. Nothing here writes the change to
 * disk; storeLogsNow writes Alm.atr when it is called.
 */
package tns.v38.alarms;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.core.session.SessionBroker;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.DefaultAlarmDataModel;
import tns.v38.properties.MacoMessageFactory;

/**
 * Keeps the unit's alarm state: each /Alarm/HWAlarm posting (Integer id, Boolean state) sets or
 * clears that alarm of SessionBroker's alarm set, and the set is published on
 * /UI/TrevorProperty/AlarmAttrResponse. An id the set does not hold is only traced.
 */
public class AlarmManager implements EventHandler {
	/**
	 * Set by the constructor, so the most recently built instance is the one returned.
	 */
	private static AlarmManager _instance;

	private Trace _tr = new Trace();
	private macoURL _alarmAttrResponseMsg;
	private macoURL _hwAlarmURL;
	private macoAdaptor _hwAlarmAdaptor;
	private SimpleDateFormat _timeFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

	public AlarmManager() {
		_instance = this;
	}

	public static AlarmManager getInstanceOf() {
		return _instance;
	}

	public void setArgs(String argv[], Object attr[]) {
		_tr.init("AlarmManager", argv);
		// handleHWAlarm traces each alarm with isEqualTo(1), which tests for the level set here.
		_tr.setTraceLevel(1);
	}

	public void registerHandlers() {
		Maco maco = Maco.getImpl();
		try {
			_hwAlarmURL = Maco.createURLFactory(maco.getHostName(), "/Alarm/HWAlarm");
			// The adaptor finds handleHWAlarm(macoAdaptor) by reflection, so renaming that method
			// makes this line throw IllegalArgumentException.
			_hwAlarmAdaptor = new macoAdaptor(this, "handleHWAlarm");
			maco.listen(_hwAlarmURL, _hwAlarmAdaptor);
		} catch (MalformedURLException e) {
			_tr.error("malformed url: /Alarm/HWAlarm\n");
		}
		_alarmAttrResponseMsg = MacoMessageFactory.createTalkerURL("/UI/TrevorProperty/AlarmAttrResponse");
	}

	public void unregisterHandlers() {
		// Needs registerHandlers to have run first, since it passes the fields set there.
		Maco.getImpl().dontListen(_hwAlarmURL, _hwAlarmAdaptor);
	}

	public void exceptionRecovery(String message) {
		System.out.println(message);
	}

	public void initialize() {
	}

	public void handleHWAlarm(macoAdaptor ma) {
		Posting p = ma.getPosting();
		// Object 0 must be an Integer and object 1 a Boolean; any other type throws, and
		// macoAdaptor then calls exceptionRecovery.
		int id = ((Integer) p.getObject(0)).intValue();
		boolean state = ((Boolean) p.getObject(1)).booleanValue();
		AlarmAttributes alarms = SessionBroker.getInstanceOf().getAlarmAttributes();
		DefaultAlarmDataModel alarm = alarms.getAlarmByID(id);
		// The trace comes before the null check, so ids the set does not hold are traced too.
		_tr.println(_tr.isEqualTo(1), "alarm " + id + " " + state);
		if (alarm == null)
			return;
		// The time is taken only when the alarm goes from clear to set, so repeated set postings
		// keep the first time.
		if (state && !alarm.isAlarmed())
			alarm.setSetTime(_timeFormat.format(new Date()));
		alarm.setAlarmed(state);

		Posting resp = new Posting();
		resp.setLength(1);
		resp.setObject(0, alarms);
		Maco.getImpl().send(_alarmAttrResponseMsg, resp);
	}

	/**
	 * Writes the alarm state to Alm.atr in the store dir.
	 */
	public void storeLogsNow() {
		SessionBroker.getInstanceOf().storeAttributes("Alm.atr", SessionBroker.getInstanceOf().getAlarmAttributes());
	}
}
