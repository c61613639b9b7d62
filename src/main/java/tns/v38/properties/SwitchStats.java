package tns.v38.properties;

import java.io.Serializable;

/**
 * One Ethernet switch port's traffic counters and average rates, as estatsReader reads them from
 * the estats pipe.
 */
public class SwitchStats implements Serializable {
	private int _nonErroredBytesReceived, _totalBytesReceived, _totalBytesTransmitted;
	private int _nonErroredFramesReceived, _totalFramesReceived, _broadcastFramesReceived;
	private int _multicastFramesReceived, _totalFramesTransmitted, _crcAlignmentErrors;
	private int _oversizeFrameErrors, _undersizeFrameErrors, _collisions, _droppedFrames;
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

	public String toString() {
		return new StringBuffer("rxBytes ").append(_totalBytesReceived)
			.append(" rxGoodBytes ").append(_nonErroredBytesReceived)
			.append(" txBytes ").append(_totalBytesTransmitted)
			.append(" rxFrames ").append(_totalFramesReceived)
			.append(" rxGoodFrames ").append(_nonErroredFramesReceived)
			.append(" rxBcast ").append(_broadcastFramesReceived)
			.append(" rxMcast ").append(_multicastFramesReceived)
			.append(" txFrames ").append(_totalFramesTransmitted)
			.append(" crcAlign ").append(_crcAlignmentErrors)
			.append(" oversize ").append(_oversizeFrameErrors)
			.append(" undersize ").append(_undersizeFrameErrors)
			.append(" collisions ").append(_collisions)
			.append(" dropped ").append(_droppedFrames)
			.append(" inBytes/s ").append(_averageByteInputRate)
			.append(" inFrames/s ").append(_averageFrameInputRate)
			.append(" outBytes/s ").append(_averageByteOutputRate)
			.append(" outFrames/s ").append(_averageFrameOutputRate).toString();
	}

	static final long serialVersionUID = -3007318420694413551L;
}
