/*
 * Checks the text framing of comm messages. ApeCommMsg puts the command and each parameter on a
 * line of its own, and adds <EOF> only to the bytes sent, not to queue files.
 * ApeComm.nextTMCPToken takes whole messages off the front of a receive buffer, however the reads
 * split or merge them.
 */
package fi.dallatra.ape.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

import fi.dallatra.ape.ApeTestRunner;

@RunWith(ApeTestRunner.class)
public class FramingTest {

    @Test
    public void messageIsCommandAndParamsOnLinesEndedByEof() throws Exception {
        // The long text makes sure a Base64 parameter stays on one line instead of wrapping, which
        // the three-line count checks.
        String longText = "Receipt 123, thank you for the ride! ".repeat(4);
        ApeCommMsg msg = new ApeCommMsg("SEND_EMAIL").addParam("a@example.com").addParamBase64(longText);
        String[] lines = msg.getTmcpMsgNoEOF().split("\n");
        assertEquals(3, lines.length);
        assertEquals("SEND_EMAIL", lines[0]);
        assertEquals(longText, new String(java.util.Base64.getDecoder().decode(lines[2]), StandardCharsets.UTF_8));
        assertEquals(msg.getTmcpMsgNoEOF() + "<EOF>", new String(msg.getTmcpBytes(), StandardCharsets.UTF_8));

        // a queue file holds the message without the end mark
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        msg.toFile(file);
        assertEquals(msg.getTmcpMsgNoEOF(), file.toString("UTF-8"));
        assertEquals("PONG<EOF>", ApeCommMsg.PONG.getTmcpMsg());
    }

    @Test
    public void readsSplitOrMergedGiveWholeMessagesInOrder() {
        StringBuilder rx = new StringBuilder("TAL");
        // A buffer without an end mark gives null and is left as it is, waiting for more data.
        assertNull(ApeComm.nextTMCPToken(rx));
        rx.append("K\n0\n18\nTWF0dGk=<EO");
        assertNull(ApeComm.nextTMCPToken(rx));
        rx.append("F>PING<EOF><EOF>QSENDREP\nmisc_1_001.que<EOF>ORD");
        assertEquals("TALK\n0\n18\nTWF0dGk=", ApeComm.nextTMCPToken(rx));
        assertEquals("PING", ApeComm.nextTMCPToken(rx));
        // Two end marks in a row give an empty message rather than being skipped.
        assertEquals("", ApeComm.nextTMCPToken(rx));
        assertEquals("QSENDREP\nmisc_1_001.que", ApeComm.nextTMCPToken(rx));
        // ORD has no end mark yet, so it stays in the buffer for the next read.
        assertNull(ApeComm.nextTMCPToken(rx));
        assertEquals("ORD", rx.toString());
        assertFalse(rx.toString().contains("<EOF>"));
    }
}
