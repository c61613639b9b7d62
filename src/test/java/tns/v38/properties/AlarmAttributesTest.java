package tns.v38.properties;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AlarmAttributesTest {

	@Test
	void raisedUnmaskedAlarmShowsInItsCategoryOnly() {
		AlarmAttributes alm = new AlarmAttributes();
		assertFalse(alm.isAlarmed("IDU"));
		alm.getAlarmByID(17).setAlarmed(true);
		assertTrue(alm.isAlarmed("ODU"));
		assertFalse(alm.isAlarmed("IDU"));
		alm.getAlarmByID(17).setAlarmed(false);
		alm.getAlarmByID(20).setAlarmed(true);
		assertFalse(alm.isAlarmed("IDU"));
		alm.elementAt(3).setAlarmed(true);
		assertTrue(alm.isAlarmed("IDU"));
	}
}
