/*
 * Collects one switch port's counters through setters only. The sole way to read them back is
 * toString, which builds a single-line summary. Every counter is a 32-bit signed int, so it holds
 * at most 2147483647. Any field that has not been set reads as 0.
 */
package tns.v38.properties;

import java.io.Serializable;

/**
 * One Ethernet switch port's traffic counters and average rates, as estatsReader reads them from
 * the estats pipe.
 */
public class SwitchStats implements Serializable {
	/**
	 * The received counters come in pairs: the total and the non-errored part of the same traffic.
	 */
	private int _nonErroredBytesReceived, _totalBytesReceived, _totalBytesTransmitted;
	private int _nonErroredFramesReceived, _totalFramesReceived, _broadcastFramesReceived;
	private int _multicastFramesReceived, _totalFramesTransmitted, _crcAlignmentErrors;
	private int _oversizeFrameErrors, _undersizeFrameErrors, _collisions, _droppedFrames;
	/**
	 * These four are rates rather than counts; toString labels them per second.
	 */
	private int _averageByteInputRate, _averageFrameInputRate, _averageByteOutputRate, _averageFrameOutputRate;

	public void setNonErroredBytesReceived(int v) { _nonErroredBytesReceived = v; }
	public void setTotalBytesReceived(int v) { _totalBytesReceived = v; }
	public void setTotalBytesTransmitted(int v) { _totalBytesTransmitted = v; }
	public void setNonErroredFramesReceived(int v) { _nonErroredFramesReceived = v; }
	public void setTotalFramesReceived(int v) { _totalFramesReceived = v; }
	public void setBroadcastFramesReceived(int v) { _broadcastFramesReceived = v; }
	public void setMulticastFramesReceived(int v) { _multicastFramesReceived = v; }
	public void setTotalFramesTransmitted(int v) { _totalFramesTransmitted = v; }
	public void setCrcAlignmentErrors(int v) { _crcAlignmentErrors = v; }
	public void setOversizeFrameErrors(int v) { _oversizeFrameErrors = v; }
	public void setUndersizeFrameErrors(int v) { _undersizeFrameErrors = v; }
	public void setCollisions(int v) { _collisions = v; }
	public void setDroppedFrames(int v) { _droppedFrames = v; }
	public void setAverageByteInputRate(int v) { _averageByteInputRate = v; }
	public void setAverageFrameInputRate(int v) { _averageFrameInputRate = v; }
	public void setAverageByteOutputRate(int v) { _averageByteOutputRate = v; }
	public void setAverageFrameOutputRate(int v) { _averageFrameOutputRate = v; }

	/**
	 * Totals come before their non-errored counterparts, which is not the order of the field
	 * declarations. The result looks like "rxBytes 1000 rxGoodBytes 990 txBytes 500 ...". Each
	 * label is followed by a space and the plain decimal value.
	 */
	public String toString() {
		return "rxBytes " + _totalBytesReceived
			+ " rxGoodBytes " + _nonErroredBytesReceived
			+ " txBytes " + _totalBytesTransmitted
			+ " rxFrames " + _totalFramesReceived
			+ " rxGoodFrames " + _nonErroredFramesReceived
			+ " rxBcast " + _broadcastFramesReceived
			+ " rxMcast " + _multicastFramesReceived
			+ " txFrames " + _totalFramesTransmitted
			+ " crcAlign " + _crcAlignmentErrors
			+ " oversize " + _oversizeFrameErrors
			+ " undersize " + _undersizeFrameErrors
			+ " collisions " + _collisions
			+ " dropped " + _droppedFrames
			+ " inBytes/s " + _averageByteInputRate
			+ " inFrames/s " + _averageFrameInputRate
			+ " outBytes/s " + _averageByteOutputRate
			+ " outFrames/s " + _averageFrameOutputRate;
	}

	/**
	 * Keeping this value fixed keeps earlier serialized stats readable.
	 */
	static final long serialVersionUID = -3007318420694413551L;
}
