package pl.com.galnolix.prepaid.devices.billbird;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.EventJournalFactory;

/** Sending to a BillBird host that does not answer the connection. */
class TBillBirdLowerCommunicationTest {

    @Test
    void serverDownGivesCommunicationErrorAfterRetries() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        IConfigParamController config = AppConfigFactory.createConfigParamController();
        config.writeParamAsString("BILBillBirdService", "Address", "127.0.0.1");
        config.writeParamAsInt("BILBillBirdService", "Port", port);
        config.writeParamAsInt("BILBillBirdService", "ConnectionTimeout", 1);
        config.writeParamAsInt("BILBillBirdService", "UseSSL", 0);
        TBillBirdLowerCommunication comm = new TBillBirdLowerCommunication(
                AppConfigFactory.createSingleSectionParams(config, "BILBillBirdService"),
                EventJournalFactory.createEventJournalConsole());

        assertThrows(EBillBirdCommunicationException.class, () -> comm.sendAndReceive(() -> new byte[] {'0'}));
    }
}
