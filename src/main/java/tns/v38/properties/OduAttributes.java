/*
 * Holds the outdoor unit's settings alongside values read back from the ODU. The frequencies and
 * the power range have getters only. Several read-back fields (board revision and the four
 * frequency limits) have setters only. clone copies every field, and since the fields are
 * primitives or immutable Strings, the copy can be changed without touching the original.
 */
package tns.v38.properties;

import java.io.Serializable;

/**
 * The outdoor unit's settings (frequencies in MHz as text, power range in dBm, control bits) and
 * what oduDriver reads back from the ODU itself (model, serial number, versions, ranges, owner).
 */
public class OduAttributes implements Serializable, Cloneable {
	/**
	 * Frequencies are kept as text with three decimals, so they are compared and shown as strings,
	 * not numbers.
	 */
	private String _rxFreq = "5760.000", _txFreq = "5820.000";
	private boolean _txEnabled = true;
	/**
	 * The range runs from 10 to 25 dBm, and no method in this class changes it.
	 */
	private int _minRfPower = 10, _maxRfPower = 25;
	/**
	 * These fields stay empty strings until a setter fills them from the ODU.
	 */
	private String _model = "", _serNum = "", _swVersion = "", _boardRev = "", _owner = "";
	private String _minRxFreq = "", _maxRxFreq = "", _minTxFreq = "", _maxTxFreq = "";
	private int _polarization = 0;
	/**
	 * All three flags start false; the polarization index starts at 0.
	 */
	private boolean _polarizationFixed = false, _alignmentMode = false, _diplexerEquipped = false;

	public String getRxFreq() { return _rxFreq; }
	public String getTxFreq() { return _txFreq; }
	public boolean getTxEnabled() { return _txEnabled; }
	public void setTxEnabled(boolean enabled) { _txEnabled = enabled; }
	public int getMinRfPower() { return _minRfPower; }
	public int getMaxRfPower() { return _maxRfPower; }
	public String getModel() { return _model; }
	public void setModel(String model) { _model = model; }
	public String getSerNum() { return _serNum; }
	public void setSerNum(String serNum) { _serNum = serNum; }
	public String getSwVersion() { return _swVersion; }
	public void setSwVersion(String version) { _swVersion = version; }
	public void setBoardRev(String rev) { _boardRev = rev; }
	public int getPolarization() { return _polarization; }
	public void setPolarization(int polarization) { _polarization = polarization; }
	public boolean getPolarizationFixed() { return _polarizationFixed; }
	public void setPolarizationFixed(boolean fixed) { _polarizationFixed = fixed; }
	public boolean getAlignmentMode() { return _alignmentMode; }
	public void setAlignmentMode(boolean mode) { _alignmentMode = mode; }
	public void setMinRxFreq(String freq) { _minRxFreq = freq; }
	public void setMaxRxFreq(String freq) { _maxRxFreq = freq; }
	public void setMinTxFreq(String freq) { _minTxFreq = freq; }
	public void setMaxTxFreq(String freq) { _maxTxFreq = freq; }
	public String getOwner() { return _owner; }
	public void setOwner(String owner) { _owner = owner; }
	public boolean getDiplexerEquipped() { return _diplexerEquipped; }
	public void setDiplexerEquipped(boolean equipped) { _diplexerEquipped = equipped; }

	/**
	 * A shallow copy is enough here, because nothing in this object is a mutable reference.
	 */
	public Object clone() {
		try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	/**
	 * A fixed serialVersionUID keeps stored copies readable after compatible edits to the class.
	 */
	static final long serialVersionUID = 7712093054470185330L;
}
