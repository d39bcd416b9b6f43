package pl.com.galnolix.prepaid.devices.billbird;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener.EditAnswer;
import pl.com.galnolix.prepaid.devices.TBillServiceFactory;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * A bill paid through the BillBird service (protocol 2400), against a local line that stands in
 * for the BillBird host: it answers login, product authorisation (a bill of 123.45) and the close
 * of the transaction set.
 */
class TPrepaidServiceBillbirdTest {

    private static byte[] answer(int type, byte[] body) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(type);
        d.write(0);
        d.writeBytes(body);
        byte[] h = {'E', 'P', 'O', 'S', 1, 1, 1, (byte) d.size(), 0, 0, 0, 0, 0, '0', '0'};
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.writeBytes(h);
        p.writeBytes(d.toByteArray());
        return p.toByteArray();
    }

    /** Product authorisation: session key, ids, a fixed amount of 12345 grosz, service type 1 (bill). */
    private static byte[] billAuthorization() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("KEY0123456789ABC".getBytes());
        b.writeBytes(new byte[] {0, 0, 0x07, 0x77, 0, 0, 0x42, 0, 0, 0x26, 1, 1, 12, 0, 0});
        b.writeBytes(new byte[15]);
        text(b, "Prad");
        b.writeBytes(new byte[] {3, 0x01, 0x23, 0x45, 3, 0x01, 0x23, 0x45, (byte) 0x09, (byte) 0x85, 0x23, 0});
        text(b, "5901234123457");
        b.writeBytes(new byte[6]);
        b.writeBytes(new byte[] {0x00, 0x01});
        text(b, "Rachunki");
        text(b, "Elektrownia");
        b.writeBytes(new byte[4 + 1 + 2 + 3 + 2 + 2]);
        return b.toByteArray();
    }

    private static void text(ByteArrayOutputStream b, String s) {
        b.write(s.length());
        b.writeBytes(s.getBytes());
    }

    private static IPrepaidVisualEditorListener.IEditAnswer editAnswer(EditAnswer a, String text) {
        return new IPrepaidVisualEditorListener.IEditAnswer() {
            public String getAsText() { return text; }
            public INumber getAsNumber() { return null; }
            public EditAnswer getAnswer() { return a; }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> T listener(Class<T> type, List<String> questions) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            switch (m.getName()) {
            case "getAnswerText":
                questions.add((String) args[0]);
                return questions.size() == 1 ? editAnswer(EditAnswer.OK, "5901234123457") : editAnswer(EditAnswer.CANCEL, "");
            case "getAnswerYesNo":
                questions.add((String) args[0]);
                return editAnswer(EditAnswer.OK, "");
            default:
                return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    @Test
    void billIsPaidThroughTheHost() throws Exception {
        List<Integer> requests = new CopyOnWriteArrayList<>();
        try (ServerSocket line = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread host = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = line.accept()) {
                            DataInputStream in = new DataInputStream(s.getInputStream());
                            byte[] header = new byte[15];
                            in.readFully(header);
                            byte[] data = new byte[(header[7] & 0xFF) + (header[8] & 0xFF) * 256];
                            in.readFully(data);
                            requests.add(data[0] & 0xFF);
                            OutputStream out = s.getOutputStream();
                            switch (data[0]) {
                            case 0x01: out.write(answer(0x01, "KEY0123456789ABC\u0001".getBytes())); break;
                            case 0x24: out.write(answer(0x24, billAuthorization())); break;
                            default: out.write(answer(data[0], new byte[] {0})); break;
                            }
                            out.flush();
                        }
                    }
                } catch (Exception e) {
                    // the line is closed at the end of the test
                }
            });
            host.start();

            IConfigParamController config = AppConfigFactory.createConfigParamController();
            config.writeParamAsString("BILBillBirdService", "PosId", "KASA0001");
            config.writeParamAsString("BILBillBirdService", "Address", "127.0.0.1");
            config.writeParamAsInt("BILBillBirdService", "Port", line.getLocalPort());
            config.writeParamAsInt("BILBillBirdService", "UseSSL", 0);
            IConfigurableDevice device = TBillServiceFactory.createConfigurableBillBird(config);
            IShopInfo shop = (IShopInfo) Proxy.newProxyInstance(IShopInfo.class.getClassLoader(), new Class<?>[] {IShopInfo.class},
                    (proxy, m, args) -> m.getReturnType() == String.class ? "Sklep" : null);
            IPrepaidService.IPrepaidServiceBill service = TBillServiceFactory.createBillBird(
                    AppConfigFactory.createSingleSectionParams(config, device.getCfgDeviceUniqueName()), null, shop,
                    EventJournalFactory.createEventJournalConsole());
            assertEquals(device.getCfgClassName(), service.getClass().getName());

            service.logIn("", 0, "kas1", "haslo", 1);
            IPrepaidSession.IPrepaidSessionBill session = service.createBillSession();
            List<String> questions = new CopyOnWriteArrayList<>();
            IPrepaidItem.IPrepaidItemBill[] bills = session.addNextBill(listener(IPrepaidVisualEditorListener.class, questions));
            session.acceptSession(listener(IPrepaidVisualAcceptanceListener.class, questions), 0,
                    new IPrepaidSession.EPrepaidSessionPayment[] {IPrepaidSession.EPrepaidSessionPayment.sp_Cash});
            line.close();

            assertEquals(List.of(0x01, 0x02, 0x24, 0x12), requests);
            assertEquals(1, bills.length);
            assertEquals("5901234123457", bills[0].getBarcode());
            assertEquals("123.45", session.getTotalValue().toStringFormatted("0.00"));
            assertTrue(questions.get(1).contains("Do zapłaty:    123.45"), questions.get(1));
            assertEquals(IPrepaidSession.EPrepaidSessionState.ss_3Accepted, session.getState());
        }
    }
}
