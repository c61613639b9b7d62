package tns.v38.properties;

import java.io.Serializable;

/**
 * Automatic power control: the transmit power in dBm now and at start, whether power control
 * runs, and the RSSI (dBm) above which the far end is asked to lower its power. The start power
 * lies within OduAttributes' default power range.
 */
public class ApcAttributes implements Serializable, Cloneable {
	private static final int DEFAULT_HIGH_RSSI_SET_POINT = -35;

	private int _currentPower = 20;
	private int _startPower = 20;
	private boolean _active = false;
	private int _highRssiSetPoint = DEFAULT_HIGH_RSSI_SET_POINT;

	public int getCurrentPower() { return _currentPower; }
	public int getStartPower() { return _startPower; }
	public void setStartPower(int power) { _startPower = power; }
	public boolean isActive() { return _active; }
	public void setActive(boolean active) { _active = active; }
	public int getDefaultHighRssiSetPoint() { return DEFAULT_HIGH_RSSI_SET_POINT; }
	public void setHighRssiSetPoint(int rssi) { _highRssiSetPoint = rssi; }

	public Object clone() {
		try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	static final long serialVersionUID = -2230496016118839402L;
}
