/*
 * Serves a named property to PropertyChangeManager; throwing during VALIDATE stops the write
 * before any APPLY.
 */
package tns.core.jutil;

import tns.v38.properties.exception.AttributeException;

public interface AttributePropertyListener {
	public void propertyChange(AttributePropertyEvent ev) throws AttributeException;
}
