package tns.v38.properties;

import java.io.Serializable;

/**
 * The adapter card FPGA's registers, its EEPROM values (PWM output, serial number and the six-entry
 * ADC/gain table that acWriter interpolates RSSI over, ascending in ADC) and the FPGA version.
 */
public class AcFpgaAttributes implements Serializable, Cloneable {
	private int _txNCOConst = 0x85, _ipgLen = 12, _rxLen = 0, _rxNCOConst, _rxFFrmThr = 0;
	private int _rxEthFrmLen = 1518, _txACMAvb = 0, _txACMGain = 0, _trackingCoefficient = 0;
	private int _txIniFill = 0, _pwmOutput = 0x80, _t1Port1Control = 0, _t1Port2Control = 0;
	private int _txDebug = 0, _payloadMulticastLimit = 0, _majorVersion, _minorVersion;
	private String _rxSrcMAC = "00:00:00:00:00:00", _rxDstMAC = "00:00:00:00:00:00";
	private String _txSrcMAC = "00:00:00:00:00:00", _txDstMAC = "00:00:00:00:00:00";
	private String _acSerialNum = "";
	private boolean _allowManualT1MACs = false;
	private int[] _tableADC = { 0, 819, 1638, 2457, 3276, 4095 };
	private double[] _tableGain = { 0.0, 2.0, 4.0, 6.0, 8.0, 10.0 };

	/**
	 * type is the NIC card type: 1 (edge card) and the others start with their own T1 RxNCOConst,
	 * as acWriter sets it for T1.
	 */
	public AcFpgaAttributes(int type) {
		_rxNCOConst = (type == 1) ? 0x82 : 0x85;
	}

	public int getTxNCOConst() { return _txNCOConst; }
	public void setTxNCOConst(int v) { _txNCOConst = v; }
	public int getIPGLen() { return _ipgLen; }
	public String getRxSrcMAC() { return _rxSrcMAC; }
	public void setRxSrcMAC(String mac) { _rxSrcMAC = mac; }
	public String getRxDstMAC() { return _rxDstMAC; }
	public void setRxDstMAC(String mac) { _rxDstMAC = mac; }
	public String getTxSrcMAC() { return _txSrcMAC; }
	public void setTxSrcMAC(String mac) { _txSrcMAC = mac; }
	public String getTxDstMAC() { return _txDstMAC; }
	public void setTxDstMAC(String mac) { _txDstMAC = mac; }
	public int getRxLen() { return _rxLen; }
	public int getRxNCOConst() { return _rxNCOConst; }
	public void setRxNCOConst(int v) { _rxNCOConst = v; }
	public int getRxFFrmThr() { return _rxFFrmThr; }
	public int getRxEthFrmLen() { return _rxEthFrmLen; }
	public int getTxACMAvb() { return _txACMAvb; }
	public int getTxACMGain() { return _txACMGain; }
	public int getTrackingCoefficient() { return _trackingCoefficient; }
	public int getTxIniFill() { return _txIniFill; }
	public int getPwmOutput() { return _pwmOutput; }
	public void setPwmOutput(int v) { _pwmOutput = v; }
	public int getT1Port1Control() { return _t1Port1Control; }
	public void setT1Port1Control(int v) { _t1Port1Control = v; }
	public int getT1Port2Control() { return _t1Port2Control; }
	public void setT1Port2Control(int v) { _t1Port2Control = v; }
	public int getTxDebug() { return _txDebug; }
	public String getAcSerialNum() { return _acSerialNum; }
	public void setAcSerialNum(String num) { _acSerialNum = num; }
	public int getTableADC(int i) { return _tableADC[i]; }
	public void setTableADC(int i, int v) { _tableADC[i] = v; }
	public double getTableGain(int i) { return _tableGain[i]; }
	public void setTableGain(int i, double v) { _tableGain[i] = v; }
	public int getPayloadMulticastLimit() { return _payloadMulticastLimit; }
	public boolean getAllowManualT1MACs() { return _allowManualT1MACs; }
	public void setMajorVersion(int v) { _majorVersion = v; }
	public void setMinorVersion(int v) { _minorVersion = v; }

	/**
	 * The copy has its own gain table, so acWriter can change it and still compare it with the
	 * table it came from.
	 */
	public Object clone() {
		try {
			AcFpgaAttributes copy = (AcFpgaAttributes) super.clone();
			copy._tableADC = _tableADC.clone();
			copy._tableGain = _tableGain.clone();
			return copy;
		} catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	static final long serialVersionUID = -1187260947705215246L;
}
