package tns.core.maco;

/**
 * Names a Maco subject on a host. Postings meet their listeners by subject.
 */
public class macoURL {
	private String _host;
	private String _subject;
	private int _priority;

	macoURL(String host, String subject) {
		_host = host;
		_subject = subject;
	}

	String getSubjectName() {
		return _subject;
	}

	public void setPriority(int priority) {
		_priority = priority;
	}

	public String toString() {
		return "maco://" + _host + _subject;
	}
}
