package tns.v38.properties;

import java.io.Serializable;

/**
 * One factory configuration: its bandwidth as shown on the front panel, its scaling factor (the
 * FPGA's TxNCOConst) and the names of its channels.
 */
public class FactoryConfig implements Serializable {
	private String _bandwidth;
	private int _scalingFactor;
	private String[] _channelList;

	public FactoryConfig(String bandwidth, int scalingFactor, String[] channelList) {
		_bandwidth = bandwidth;
		_scalingFactor = scalingFactor;
		_channelList = channelList;
	}

	public String getBandwidth() { return _bandwidth; }
	public int getScalingFactor() { return _scalingFactor; }
	public String[] getChannelList() { return _channelList; }

	static final long serialVersionUID = 1835220987440192817L;
}
