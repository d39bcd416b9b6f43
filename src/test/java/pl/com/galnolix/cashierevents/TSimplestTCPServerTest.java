package pl.com.galnolix.cashierevents;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.EventJournalFactory;

class TSimplestTCPServerTest {

    @Test
    void serverPrintsEventSentByTcpListener() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PrintStream oldOut = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        Thread server = new Thread(() -> TSimplestTCPServer.main(new String[] { String.valueOf(port) }));
        try {
            server.start();

            IConfigParamController ctrl = AppConfigFactory.createConfigParamController();
            ctrl.writeParamAsString("CashierEvents", "TCPIPHost", "127.0.0.1");
            ctrl.writeParamAsInt("CashierEvents", "TCPIPPort", port);
            ctrl.writeParamAsInt("CashierEvents", "TCPIPRetryTimeoutMs", 0);
            ICashierEventListener listener = TCashierEventsFactory.createCashierEventListenerTCPIP(
                    AppConfigFactory.createSingleSectionParams(ctrl, "CashierEvents"),
                    EventJournalFactory.createEventJournalConsole());
            // Until the server listens the listener drops messages, so the event is sent again.
            long end = System.currentTimeMillis() + 10000;
            while (!captured.toString("UTF-8").contains("Otwarcie zmiany: KASJER1") && System.currentTimeMillis() < end) {
                listener.notifyShiftOpen("KASJER1");
                Thread.sleep(200);
            }
            listener.dispose();
            server.join(5000);
        } finally {
            System.setOut(oldOut);
        }
        String out = captured.toString("UTF-8");
        assertTrue(out.contains("Accepted connection with 127.0.0.1"), out);
        assertTrue(out.contains(">> Otwarcie zmiany: KASJER1 <<"), out);
        assertTrue(out.contains("Disconnected."), out);
        assertFalse(server.isAlive());
    }
}
