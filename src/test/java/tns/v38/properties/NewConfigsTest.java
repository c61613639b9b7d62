/*
 * Checks NewConfigs.load on a configs.atr file: lines starting with # and blank lines are skipped,
 * name and rev give the set's name and revision, and each config line gives, in file order, a
 * config's name, bandwidth, scaling factor and channel list, split on ; with spaces trimmed. A
 * missing file, or one that fails to parse, gives null.
 */
package tns.v38.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewConfigsTest {

	@Test
	void configLinesGiveConfigsInOrderWithTheirChannels(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("configs.atr"), "# comment\n\nname = Test\nrev = 2\n"
			+ "config = A ; 7 MHz ; 0x85 ; 1, 2,3\nconfig = B;14 MHz;266;9\n");
		NewConfigs nc = NewConfigs.load(dir.toString());
		assertEquals("Test", nc.getConfigName());
		assertEquals("2", nc.getConfigRev());
		assertArrayEquals(new String[] { "A", "B" }, nc.getConfigList());
		// "1, 2,3" gives three channels.
		assertArrayEquals(new String[] { "1", "2", "3" }, nc.getConfig("A").getChannelList());
		assertEquals(0x85, nc.getConfig("A").getScalingFactor());
		assertEquals(266, nc.getConfig("B").getScalingFactor());
		assertEquals("14 MHz", nc.getConfig("B").getBandwidth());
	}

	@Test
	void missingOrMalformedFileGivesNull(@TempDir Path dir) throws Exception {
		// With no configs.atr in the folder, load gives null.
		assertNull(NewConfigs.load(dir.toString()));
		// Each gives null: a name with nothing else, a config with three fields, a scaling factor
		// that is not a number, an empty channel list, and an unknown key.
		String[] bad = { "name = only a name\n", "config = A ; 7 MHz ; 0x85\n",
			"config = A ; 7 MHz ; fast ; 1\n", "config = A ; 7 MHz ; 1 ; \n", "bandwidth = 7\n" };
		for (String text : bad) {
			Files.writeString(dir.resolve("configs.atr"), text);
			assertNull(NewConfigs.load(dir.toString()), text);
		}
	}
}
