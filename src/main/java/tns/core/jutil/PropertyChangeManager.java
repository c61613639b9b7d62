package tns.core.jutil;

import java.util.Hashtable;
import java.util.Vector;

import tns.v38.properties.exception.AttributeException;

/**
 * Serves named properties (such as an SNMP agent reads and writes) from the listeners registered
 * for each name. A read asks the listeners to report; a write has every listener validate the
 * value before any applies it.
 */
public class PropertyChangeManager {
	private static PropertyChangeManager _instance = new PropertyChangeManager();

	private Hashtable _listeners = new Hashtable();

	public static PropertyChangeManager getInstanceOf() {
		return _instance;
	}

	public synchronized void addPropertyChangeListener(String propertyName, AttributePropertyListener l) {
		Vector v = (Vector) _listeners.get(propertyName);
		if (v == null)
			_listeners.put(propertyName, v = new Vector());
		v.addElement(l);
	}

	public String getProperty(String propertyName) throws AttributeException {
		return _fire(propertyName, AttributePropertyEvent.REPORT, null);
	}

	public void setProperty(String propertyName, String value) throws AttributeException {
		_fire(propertyName, AttributePropertyEvent.VALIDATE, value);
		_fire(propertyName, AttributePropertyEvent.APPLY, value);
	}

	private synchronized String _fire(String propertyName, int type, String value) throws AttributeException {
		Vector v = (Vector) _listeners.get(propertyName);
		if (v == null)
			throw new AttributeException("no such property: " + propertyName);
		AttributePropertyEvent ev = new AttributePropertyEvent(propertyName, type, value);
		for (int i = 0; i < v.size(); i++)
			((AttributePropertyListener) v.elementAt(i)).propertyChange(ev);
		return ev.getAttributeValue();
	}
}
