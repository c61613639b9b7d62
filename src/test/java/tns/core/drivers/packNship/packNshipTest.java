/*
 * Writes values with packNshipWriter to a file in a temporary directory, then checks what
 * packNshipReader reads back from the same path. An unpack of the wrong type returns 0 or "" and
 * leaves the value for the next call.
 */
package tns.core.drivers.packNship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class packNshipTest {

	/**
	 * JUnit supplies a fresh directory for each test.
	 */
	@TempDir
	Path dir;

	/**
	 * write() must run before the reader is built on the same "pipe" path.
	 */
	private packNshipReader readBack(packNshipWriter w) {
		w.write();
		packNshipReader r = new packNshipReader(dir.resolve("pipe").toString());
		r.read();
		return r;
	}

	@Test
	void valuesComeBackInOrderAndWrongTypesGiveDefaults() {
		packNshipWriter w = new packNshipWriter(dir.resolve("pipe").toString());
		w.packInt1((byte)-5);
		w.packInt2((short)-300);
		w.packInt4(70000);
		w.packString("alarm");
		// as the platform's charset carries it: two bytes for the degree sign in UTF-8
		String degrees = new String("25\u00b0C".getBytes());
		w.packString(degrees);
		w.packInt4(7);
		packNshipReader r = readBack(w);
		assertEquals(-5, r.unpackInt1());
		assertEquals(-300, r.unpackInt2());
		// The next value is an int4, so this gives 0 and the following unpackInt4 still reads
		// 70000.
		assertEquals(0, r.unpackInt1());
		assertEquals(70000, r.unpackInt4());
		assertEquals(0, r.unpackInt4());
		assertEquals("alarm", r.unpackString());
		assertEquals(degrees, r.unpackString());
		// The next value is an int4, so this gives "" and 7 is still read afterwards.
		assertEquals("", r.unpackString());
		assertEquals(7, r.unpackInt4());
		assertFalse(r.moreData());
	}

	@Test
	void stringLongerThanTheBufferEndsTheData() {
		packNshipWriter w = new packNshipWriter(dir.resolve("pipe").toString());
		w.packString("abcdef");
		// The test expects an empty string and no remaining data instead of a partial string.
		w.buflen -= 2;
		packNshipReader r = readBack(w);
		assertEquals("", r.unpackString());
		assertFalse(r.moreData());
	}
}
