package pl.com.galnolix.retail.loyalty.freebee.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TFBProtocolTest {

    /** Terminal side: records what the client sent. */
    private static class TTerminal implements IFBUppProtoClient {
        final List<String> calls = new ArrayList<>();

        @Override
        public void authUser() throws EFBNativeError {
            throw new EFBNativeError(7, "Brak karty");
        }

        @Override
        public void beginTransaction(String transactionId) {
            calls.add("begin " + transactionId);
        }

        @Override
        public void endTransaction(String transactionId, String receiptId, double sum, String sellerId) {
            calls.add("end " + transactionId + " " + receiptId + " " + sum + " " + sellerId);
        }

        @Override
        public void startTransaction(String transactionId, String receiptId, double sum, String sellerId, TFBProduct[] products) {
            calls.add("start " + transactionId + " " + products.length + " " + products[1].name + " " + products[1].sum);
        }
    }

    @Test
    void clientAndServerExchangeCallsOverLocalSocket() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        IEventJournal log = EventJournalFactory.createEventJournalConsole();
        TTerminal terminal = new TTerminal();
        List<String> cards = new ArrayList<>();

        IFBLowProto serverLow = TFactoryFreeBeeProtocol.createLowProtoTCPIPServer(port);
        IFBUppProtoServer server = TFactoryFreeBeeProtocol.createServer(log, terminal, serverLow, "FB", "1", "T1", "pl_PL", 5000);
        IFBLowProto clientLow = TFactoryFreeBeeProtocol.createLowProtoTCPIPClient("127.0.0.1", port);
        IFBUppProtoClient client = TFactoryFreeBeeProtocol.createClient(log, cards::add, clientLow, "PC-POS", "7.0.0.0", "T1", "pl_PL", 5000);
        try {
            serverLow.connect();
            clientLow.connect();

            client.beginTransaction("12344");
            client.startTransaction("12344", "P1", 3.70, "S1", new TFBProduct[] {
                new TFBProduct("1", "Makaron", 1.0, 1.23, "A"), new TFBProduct("2", "Bułka razowa", 2.0, 2.47, "B") });
            client.endTransaction("12344", "P1", 3.70, "S1");
            assertEquals(List.of("begin 12344", "start 12344 2 Bułka razowa 2.47", "end 12344 P1 3.7 S1"), terminal.calls);

            EFBNativeError err = assertThrows(EFBNativeError.class, client::authUser);
            assertEquals(7, err.getErrorNo());

            server.authUserAsync("CARD-0001");
            assertEquals(List.of("CARD-0001"), cards);
        } finally {
            clientLow.dispose();
            serverLow.dispose();
        }
    }
}
