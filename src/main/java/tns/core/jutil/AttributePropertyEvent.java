package tns.core.jutil;

/**
 * A property read or write handed to the property's listeners: the value to check (VALIDATE), to
 * set (APPLY), or the value the listener reports (REPORT).
 */
public class AttributePropertyEvent {
	public static final int VALIDATE = 99;
	public static final int APPLY = 100;
	public static final int REPORT = 101;

	private String _name;
	private int _type;
	private String _value;

	public AttributePropertyEvent(String name, int type, String value) {
		_name = name;
		_type = type;
		_value = value;
	}

	public String getAttributeName() {
		return _name;
	}

	public int getEventType() {
		return _type;
	}

	public String getAttributeValue() {
		return _value;
	}

	public void setAttributeValue(String value) {
		_value = value;
	}
}
