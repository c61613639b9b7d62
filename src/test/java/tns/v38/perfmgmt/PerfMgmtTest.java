/*
 * Checks that PerfMgmt's properties, once added to the shared PropertyChangeManager, report
 * formatted values, and that setting or reading a property fails with AttributeException for a bad
 * value or an unknown name.
 */
package tns.v38.perfmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import tns.core.jutil.PropertyChangeManager;
import tns.v38.properties.exception.AttributeException;

class PerfMgmtTest {
	@Test
	void propertiesAreReportedAndABadAlignmentModeIsRefused() throws Exception {
		// A shared instance, so properties added here stay for later tests in the same JVM.
		PropertyChangeManager pcm = PropertyChangeManager.getInstanceOf();
		new PerfMgmt().addPropertyListeners(pcm);
		// The reading is formatted to two decimals in a field six characters wide.
		assertEquals("  0.00", pcm.getProperty("currentEbN0"));
		assertEquals("1", pcm.getProperty("factOduAlignmentMode"));
		// Validation refuses the value before it is applied (applying reaches the modem driver).
		assertThrows(AttributeException.class, () -> pcm.setProperty("factOduAlignmentMode", "4"));
		// An unknown name throws rather than returning null.
		assertThrows(AttributeException.class, () -> pcm.getProperty("noSuchProperty"));
	}
}
