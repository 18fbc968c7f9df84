/*
 * Checks the server's remote commands on a logged-in app. A conf set changes AppGlobals.Conf and
 * the saved client.conf, and a conf get returns the conf as text. File gets list the storage,
 * return client.conf, or give an answer naming a missing file. A set whose value holds quotes is
 * not applied. Before each request the number of results already seen is recorded, so that
 * nextResult reads just the reply to that request.
 */
package fi.dallatra.ape.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.AppTestBase;
import fi.dallatra.ape.afs.ApeFS;
import fi.dallatra.ape.standin.DispatchServer;
import fi.dallatra.ape.standin.StandIns;
import fi.dallatra.ape.util.ApeUtil;

public class RemoteConfTest extends AppTestBase {

    @Test
    public void serverSetsAndReadsConfAndFetchesFiles() throws Exception {
        loginToMain();
        DispatchServer server = StandIns.dispatch();

        int seen = server.confResults().size();
        server.pushConfSet("cPhone", "040 123 4567");
        assertEquals("OK cPhone = 040 123 4567", nextResult(seen));
        assertEquals("040 123 4567", AppGlobals.Conf.getString("cPhone"));
        // The saved client.conf is checked as text, with a space after the colon.
        assertTrue(savedConf().contains("\"cPhone\": \"040 123 4567\""));

        seen = server.confResults().size();
        server.pushConfGet();
        assertEquals(AppGlobals.Conf.toString(), nextResult(seen));

        seen = server.confResults().size();
        server.pushFileGet("ls");
        assertTrue(nextResult(seen).contains("apecomm0/"));

        seen = server.confResults().size();
        server.pushFileGet("client.conf");
        assertEquals(savedConf(), nextResult(seen));

        seen = server.confResults().size();
        server.pushFileGet("puuttuu.txt");
        assertTrue(nextResult(seen).contains("puuttuu.txt"));
    }

    @Test
    public void confTextWithQuotesIsRefused() throws Exception {
        loginToMain();
        ApeComm comm = AppGlobals.Comm.get("apecomm0");
        int seen = StandIns.dispatch().confResults().size();
        // The value tries to close its string and add a carReg key, and neither carReg nor cPhone
        // may change as a result.
        StandIns.dispatch().pushConfSet("cPhone", "1\",\"carReg\":\"X");
        StandIns.dispatch().pushConfGet();
        // (today the refusal also resets the link, and the second request is lost with it)
        waitFor("refused", () -> !comm.isConnected() || StandIns.dispatch().confResults().size() > seen, 10000);
        assertEquals("ABC-123", AppGlobals.Conf.getString("carReg"));
        assertEquals("010 000 0000", AppGlobals.Conf.getString("cPhone"));
        // Whatever replies did arrive, none of them may be an OK.
        for (String result : StandIns.dispatch().confResults().subList(seen, StandIns.dispatch().confResults().size()))
            assertFalse(result.startsWith("OK"));
    }

    private static String nextResult(int seen) {
        // A one-element array carries the list out of the lambda, and the entry at index seen is
        // the first reply after the request.
        List<String>[] results = new List[1];
        waitFor("conf result", () -> (results[0] = StandIns.dispatch().confResults()).size() > seen, 10000);
        return results[0].get(seen);
    }

    private static String savedConf() throws Exception {
        ApeFS files = AppGlobals.AFS;
        // The conf is read back from storage, so the checks compare with the saved file rather
        // than with what is in memory.
        return ApeUtil.streamReadToEnd(files.openMiscFile("client.conf"));
    }
}
