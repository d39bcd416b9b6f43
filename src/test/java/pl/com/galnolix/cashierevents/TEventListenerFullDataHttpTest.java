package pl.com.galnolix.cashierevents;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.EventJournalFactory;

class TEventListenerFullDataHttpTest {

    @Test
    void messageToUnreachableServerIsNotReportedAsDelivered() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        IConfigParamController ctrl = AppConfigFactory.createConfigParamController();
        ctrl.writeParamAsString("CashierEvents", "HttpHost", "http://127.0.0.1:" + port + "/events");
        ctrl.writeParamAsInt("CashierEvents", "HttpConnectionTimeoutMs", 2000);
        TEventListenerFullDataHttp listener = new TEventListenerFullDataHttp(
                AppConfigFactory.createSingleSectionParams(ctrl, "CashierEvents"), "1",
                EventJournalFactory.createEventJournalConsole());
        try {
            assertFalse(listener.deliveryMessage("{\"status\":\"otwarcie\"}"), "undelivered message reported as sent");
        } finally {
            listener.dispose();
        }
    }
}
