package tns.core.jutil.logger;

/**
 * A handler's trace: each line printed goes to standard output, stamped with the time and the
 * handler's name. Errors go to standard error.
 */
public class Trace {
	private String _name = "";
	private int _level;

	public void init(String name, String argv[]) {
		_name = name;
	}

	public void setTraceLevel(int level) {
		_level = level;
	}

	public boolean isEqualTo(int level) {
		return _level == level;
	}

	public boolean isGreaterThenEqualTo(int level) {
		return _level >= level;
	}

	public void println(boolean on, Object o) {
		if (on)
			System.out.println(TimeStamp.now() + " " + _name + ": " + o);
	}

	public void error(String s) {
		System.err.println(TimeStamp.now() + " " + _name + " error: " + s);
	}
}
