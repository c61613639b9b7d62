/*
 * Checks how FtpResponse reads one reply, which may span several lines, from a reader: the reply's
 * code and text, its classification, where the reader is left, and a reply cut short.
 */
package tns.core.jutil.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class FtpResponseTest {

	@Test
	void multiLineReplyEndsAtItsCodeFollowedBySpace() throws Exception {
		// The 220 line does not close the reply because its code differs; only 230 followed by a
		// space does.
		BufferedReader in = new BufferedReader(new StringReader(
			"230-Welcome\r\n220 is not the end\r\n230 Logged in\r\n221 Next reply\r\n"));
		FtpResponse r = new FtpResponse(in);
		assertEquals("230", r.getReturnCode());
		// CRLF line endings come back as \n, and the closing line is part of the message.
		assertEquals("230-Welcome\n220 is not the end\n230 Logged in\n", r.getMessage());
		assertTrue(r.isPositiveCompletion());
		assertTrue(r.isRegardingAuthentication());
		// The next reply stays unread in the reader.
		assertEquals("221 Next reply", in.readLine());

		BufferedReader cut = new BufferedReader(new StringReader("230-Welcome\r\n"));
		// A reader that ends before the closing line gives an IOException.
		assertThrows(IOException.class, () -> new FtpResponse(cut));
	}
}
