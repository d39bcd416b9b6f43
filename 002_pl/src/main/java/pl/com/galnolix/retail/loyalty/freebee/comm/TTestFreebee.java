/*
 * Manual test that connects a TCP client to a server taken from the freebee.host property on port
 * 4000, times 1002 authUser calls and then begins a transaction. Packet traffic is logged at
 * FINEST to a file journal, and the nested listener classes either print or ignore calls coming
 * from the peer. Both transports are disposed at the end, including after any checked exception
 * caught above.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public class TTestFreebee {

    /**
     * Empty handlers for calls a server receives; each returns normally, so a server using them
     * would answer each call with a normal response rather than an error or exception packet.
     */
    private class TUppProtoServerListener implements IFBUppProtoClient {

        @Override
        public void authUser() throws EFBNativeError, EFBIOException {
        }

        @Override
        public void beginTransaction(String transactionId) throws EFBNativeError, EFBIOException {
            String a = "";
        }

        @Override
        public void endTransaction(String transactionId, String receiptId, double sum, String sellerId) throws EFBNativeError, EFBIOException {
            String a = "";
        }

        @Override
        public void startTransaction(String transactionId, String receiptId, double sum, String sellerId, TFBProduct[] products) throws EFBNativeError, EFBIOException {
            String a = "";
        }
    }

    /**
     * Prints the card id that the server pushes with authUser.
     */
    private class TUppProtoClientListener implements IFBUppProtoServer {

        @Override
        public void authUserAsync(String customerCardId) throws EFBNativeError, EFBIOException {
            System.out.println("authUserAsync: " + customerCardId);
        }
    }

    public static void main(String[] args) {
        TTestFreebee tester = new TTestFreebee();
        tester.run();
    }

    private void run() {

        IFBLowProto rs232Proto = null;
        IFBLowProto tcpProto = null;

        try {
            // Created at FINEST, the level TFBMedProto uses for its packet dumps.
            IEventJournal log = EventJournalFactory
                    .createEventJournal("pl.com.galnolix.pcpos.log",
                            "C:\\test_log.txt",
                            1024 * 1024, 32, Level.FINEST);

            int i;

            //Client
            tcpProto = TFactoryFreeBeeProtocol.createLowProtoTCPIPClient(System.getProperty("freebee.host", "192.168.0.205"), 4000);
            IFBUppProtoClient freebeeClient = TFactoryFreeBeeProtocol.createClient(log, new TTestFreebee.TUppProtoClientListener(), tcpProto, "PC-POS", "7.0.0.0", "1234", "pl_PL", 10000);

            tcpProto.connect();

            // The 1002 calls run past the id wrap at 999 in TFBMedProto, so ids restart at 1
            // during the loop. An EFBIOException such as a timeout is printed and the loop goes
            // on, while an EFBNativeError skips to the outer catch.
            for (i = 0; i < 1002; i++) {
                long t1 = System.currentTimeMillis();
                try {
                    freebeeClient.authUser();
                } catch (EFBIOException e) {
                    e.printStackTrace();
                }
                long t2 = System.currentTimeMillis();
                System.out.println("=======> " + (t2 - t1));
            }
            String transactionId = "12344";

            freebeeClient.beginTransaction(transactionId);

            //takes my products
            TFBProduct product1 = new TFBProduct("1", "Makaron przedni", 1.23d, 1.233d, "A");
            TFBProduct product2 = new TFBProduct("2", "Bułka razowa", 1.25d, 1.222d, "B");
            TFBProduct product3 = new TFBProduct("3", "Snieżka podstawowa", 1.25d, 1.222d, "C");
        } catch (EFBNativeError e) {
            e.printStackTrace();
        } catch (EFBIOException e) {
            e.printStackTrace();
        } catch (EEventLogException e) {
            e.printStackTrace();
        }
        if (tcpProto != null) {
            tcpProto.dispose();
        }
        if (rs232Proto != null) {
            rs232Proto.dispose();
        }
    }

}
