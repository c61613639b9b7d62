package tns.v38.properties;

import java.io.Serializable;

/**
 * One alarm of AlarmAttributes: its id, name and category ("IDU" or "ODU"), whether it is raised
 * and masked, and when it was last set. The thresholds serve the low-level alarms that PerfMgmt
 * raises itself: it clears the alarm when the value is above the min threshold and raises it when
 * the value is below the max threshold, so a max below the min gives hysteresis.
 */
public class DefaultAlarmDataModel implements Serializable {
	private int _id;
	private String _name, _category;
	private boolean _alarmed = false, _masked;
	private String _setTime = "";
	private double _minThreshold, _maxThreshold;

	public DefaultAlarmDataModel(int id, String name, String category, boolean masked,
			double minThreshold, double maxThreshold) {
		_id = id;
		_name = name;
		_category = category;
		_masked = masked;
		_minThreshold = minThreshold;
		_maxThreshold = maxThreshold;
	}

	public int getID() { return _id; }
	public String getName() { return _name; }
	public String getCategory() { return _category; }
	public boolean isAlarmed() { return _alarmed; }
	public void setAlarmed(boolean alarmed) { _alarmed = alarmed; }
	public boolean isMasked() { return _masked; }
	public String getSetTime() { return _setTime; }
	public void setSetTime(String time) { _setTime = time; }
	public double getMinThreshold() { return _minThreshold; }
	public double getMaxThreshold() { return _maxThreshold; }

	static final long serialVersionUID = -6428891570335128617L;
}
