/*
 * Checked exception whose message is "AttributeException", followed by ": " and the details when a
 * details string is given.
 */
package tns.v38.properties.exception;

import java.io.Serializable;

public 
class AttributeException extends java.lang.Exception implements Serializable {
    public AttributeException() {
        super("AttributeException");
    }

    public AttributeException(String details) {
        super("AttributeException: " + details);
    }
}
