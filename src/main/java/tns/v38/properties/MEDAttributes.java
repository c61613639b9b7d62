package tns.v38.properties;

import java.io.Serializable;

/**
 * The unit's own settings: the selected factory config and channel (a config of the sample
 * store's configs.atr and a channel of its list), NIC card type (1 = edge card), encryption (pick
 * index, 0 = On) and its key phrase, the network interface, spanning tree, over-air OAM type
 * (0 Out-Band, 1 In-Band, 2 Disabled), and the part/serial numbers and versions shown on the
 * front panel.
 */
public class MEDAttributes implements Serializable {
	private String _selectedFactoryConfigString = "QPSK 7MHz";
	private String _selectedFactoryChannelString = "5735";
	private int _nicCardType = 0;
	private int _encryptionFlag = 1;
	private String _initKeyPhrase = "";
	private String _ipAddress = "192.168.1.1", _subnetMask = "255.255.255.0";
	private String _gatewayIpAddress = "192.168.1.254", _ipAddressFar = "0.0.0.0";
	private boolean _stpEnabled = false;
	private int _overAirOamType = 0;
	private int _stpBridgePriority = 32768;
	// A fresh unit, one that no factory IFU.atr has named, goes by these sample numbers.
	private String _partNumber = "PN000001", _serialNumber = "SN00000001", _systemSwVersion = "", _applicationSwVersion = "";
	private String _modemSwVersion = "", _modemHwVersion = "";

	public String getSelectedFactoryConfigString() { return _selectedFactoryConfigString; }
	public void setSelectedFactoryConfigString(String config) { _selectedFactoryConfigString = config; }
	public String getSelectedFactoryChannelString() { return _selectedFactoryChannelString; }
	public void setSelectedFactoryChannelString(String channel) { _selectedFactoryChannelString = channel; }
	public int getNicCardType() { return _nicCardType; }
	public int getEncryptionFlag() { return _encryptionFlag; }
	public void setEncryptionFlag(int flag) { _encryptionFlag = flag; }
	public String getInitKeyPhrase() { return _initKeyPhrase; }
	public void setInitKeyPhrase(String phrase) { _initKeyPhrase = phrase; }
	// IpAddressProperty and IpAddress name the one address.
	public String getIpAddressProperty() { return _ipAddress; }
	public void setIpAddressProperty(String ip) { _ipAddress = ip; }
	public void setIpAddress(String ip) { _ipAddress = ip; }
	public String getSubnetMask() { return _subnetMask; }
	public void setSubnetMask(String mask) { _subnetMask = mask; }
	public String getGatewayIpAddress() { return _gatewayIpAddress; }
	public void setGatewayIpAddress(String gw) { _gatewayIpAddress = gw; }
	public boolean getSTPEnabled() { return _stpEnabled; }
	public void setSTPEnabled(boolean enabled) { _stpEnabled = enabled; }
	public int getOverAirOamType() { return _overAirOamType; }
	public void setOverAirOamType(int type) { _overAirOamType = type; }
	public int getSTPBridgePriority() { return _stpBridgePriority; }
	public void setSTPBridgePriority(int prio) { _stpBridgePriority = prio; }
	public String getIpAddressFar() { return _ipAddressFar; }
	public String getPartNumber() { return _partNumber; }
	public String getSerialNumber() { return _serialNumber; }
	public String getSystemSwVersion() { return _systemSwVersion; }
	public String getApplicationSwVersion() { return _applicationSwVersion; }
	public String getModemSwVersion() { return _modemSwVersion; }
	public String getModemHwVersion() { return _modemHwVersion; }

	static final long serialVersionUID = 2650743287113690158L;
}
