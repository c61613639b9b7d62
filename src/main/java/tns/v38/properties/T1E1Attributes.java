package tns.v38.properties;

import java.io.Serializable;

/**
 * The wayside T1/E1 channel settings of ports A and B. Every value is an index into the front
 * panel's pick lists: T1E1Mode 0 = T1, 1 = E1; Mode 0 Normal, 1 PRBS, 2 AIS, 3 Disabled; LineCode,
 * Buildout and RxSensitivity index the T1 or E1 list of the mode; Loopback 0 Off, 1 Near, 2 Far.
 * All start at 0 (T1, Normal, B8ZS, 0-125 ft, Short Haul, no loopback).
 */
public class T1E1Attributes implements Serializable, Cloneable {
	private int _t1e1Mode, _modeA, _modeB, _lineCodeA, _lineCodeB, _buildoutA, _buildoutB,
		_loopbackA, _loopbackB, _rxSensitivityA, _rxSensitivityB;

	public int getT1E1Mode() { return _t1e1Mode; }
	public void setT1E1Mode(int v) { _t1e1Mode = v; }
	public int getModeA() { return _modeA; }
	public void setModeA(int v) { _modeA = v; }
	public int getModeB() { return _modeB; }
	public void setModeB(int v) { _modeB = v; }
	public int getLineCodeA() { return _lineCodeA; }
	public void setLineCodeA(int v) { _lineCodeA = v; }
	public int getLineCodeB() { return _lineCodeB; }
	public void setLineCodeB(int v) { _lineCodeB = v; }
	public int getBuildoutA() { return _buildoutA; }
	public void setBuildoutA(int v) { _buildoutA = v; }
	public int getBuildoutB() { return _buildoutB; }
	public void setBuildoutB(int v) { _buildoutB = v; }
	public int getLoopbackA() { return _loopbackA; }
	public void setLoopbackA(int v) { _loopbackA = v; }
	public int getLoopbackB() { return _loopbackB; }
	public void setLoopbackB(int v) { _loopbackB = v; }
	public int getRxSensitivityA() { return _rxSensitivityA; }
	public void setRxSensitivityA(int v) { _rxSensitivityA = v; }
	public int getRxSensitivityB() { return _rxSensitivityB; }
	public void setRxSensitivityB(int v) { _rxSensitivityB = v; }

	public Object clone() {
		try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	static final long serialVersionUID = 3416905720214561001L;
}
