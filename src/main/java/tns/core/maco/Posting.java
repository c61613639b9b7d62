package tns.core.maco;

import java.io.Serializable;

/**
 * The objects a message carries. Maco hands every listener its own copy, made when it was sent.
 */
public class Posting implements Serializable {
	private Object[] _objects = new Object[0];

	public void setLength(int n) {
		_objects = new Object[n];
	}

	public void setObject(int idx, Object o) {
		_objects[idx] = o;
	}

	public Object getObject(int idx) {
		return _objects[idx];
	}
}
