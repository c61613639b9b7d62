package tns.v38.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AcFpgaAttributesTest {

	@Test
	void fpgaCloneHasItsOwnGainTable() {
		AcFpgaAttributes fpga = new AcFpgaAttributes(0);
		AcFpgaAttributes copy = (AcFpgaAttributes) fpga.clone();
		copy.setTableADC(2, 7);
		copy.setTableGain(2, -1.5);
		assertEquals(1638, fpga.getTableADC(2));
		assertEquals(4.0, fpga.getTableGain(2));
	}
}
