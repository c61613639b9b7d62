package tns.core.jutil.logger;

/**
 * Builds a trace line only when the trace that prints it is on.
 */
public class TraceBuffer {
	private boolean _enabled;
	private StringBuffer _sb = new StringBuffer();

	public TraceBuffer(boolean enabled) {
		_enabled = enabled;
	}

	public TraceBuffer append(String s) {
		if (_enabled)
			_sb.append(s);
		return this;
	}

	public String toString() {
		return _sb.toString();
	}
}
