package pl.com.galnolix.cardpayment.elavon2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Card payment through the Elavon2 driver, against a terminal stood in by local sockets on the
 * terminal's ports 5188 (transactions), 5189 (status) and 5191 (settlement), with the driver's
 * own server on a free port taking the terminal's requests.
 */
class TElavon2TransactionTest {

    /** Reads one packet: four-byte little-endian data length, version, type, then the data. */
    private static byte[] readPacket(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[8];
        din.readFully(head);
        int len = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
        byte[] data = new byte[len];
        din.readFully(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head);
        out.write(data);
        return out.toByteArray();
    }

    private static TElavon2Packet parse(byte[] bytes) throws Exception {
        TElavon2Packet packet = new TElavon2Packet();
        packet.parsePacket(bytes);
        return packet;
    }

    private static TElavon2Tag numberTag(int number) {
        TElavon2Tag tag = new TElavon2Tag();
        tag.createTagNC(new byte[]{0, 2, 0, 0}, 2, number);
        return tag;
    }

    /** Waits until the driver closes the connection; it closes with a reset. */
    private static void awaitClose(Socket s) {
        try {
            s.getInputStream().read();
        } catch (IOException e) {
            // reset by the driver
        }
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server.setSoTimeout(20000);
        return server;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    @Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void saleIsApprovedWhenTheDayReportIsFetchedMidSale() throws Exception {
        Path dir = Files.createTempDirectory("elavon2");
        AtomicInteger saleNumber = new AtomicInteger(-1);
        CountDownLatch reportSent = new CountDownLatch(1);
        try (ServerSocket status = listen(5189); ServerSocket transaction = listen(5188);
                ServerSocket settlement = listen(5191); ServerSocket pcServer = new ServerSocket(0)) {

            // Status port: idle for the first question, busy after the sale was sent.
            daemon(() -> {
                int asked = 0;
                while (true) {
                    try (Socket s = status.accept()) {
                        while (true) {
                            readPacket(s.getInputStream());
                            TElavon2Tag state = new TElavon2Tag();
                            state.createTagN(new byte[]{0, 8, 0, 4}, 1, asked++ == 0 ? 1 : 2);
                            s.getOutputStream().write(TElavon2Packet.createPacket("1C01", state));
                        }
                    } catch (IOException e) {
                        if (status.isClosed()) {
                            return;
                        }
                    }
                }
            });
            // Settlement port: answers the report request with its own receipt number.
            daemon(() -> {
                try (Socket s = settlement.accept()) {
                    int receiptNumber = parse(readPacket(s.getInputStream())).getTag(131072).getDataNC();
                    s.getOutputStream().write(TElavon2Packet.createPacket("0901", numberTag(receiptNumber)));
                    reportSent.countDown();
                    awaitClose(s);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // Transaction port: takes the sale, reports the unclosed settlement to the driver's
            // server, then approves the sale under the sale's own number.
            daemon(() -> {
                try {
                    try (Socket s = transaction.accept()) {
                        readPacket(s.getInputStream());
                        s.getOutputStream().write(TElavon2Packet.createPacket("1901"));
                        awaitClose(s);
                    }
                    try (Socket s = transaction.accept()) {
                        saleNumber.set(parse(readPacket(s.getInputStream())).getTag(131072).getDataNC());
                        try (Socket notice = new Socket(InetAddress.getLoopbackAddress(), pcServer.getLocalPort())) {
                            notice.getOutputStream().write(TElavon2Packet.createPacket("0D00"));
                            readPacket(notice.getInputStream());
                        }
                        assertTrue(reportSent.await(30, TimeUnit.SECONDS));
                        TElavon2Tag result = new TElavon2Tag();
                        result.createTagNC(new byte[]{0, 2, 0, 0x0E}, 1, 0);
                        OutputStream out = s.getOutputStream();
                        out.write(TElavon2Packet.createPacket("0201", numberTag(saleNumber.get()), result));
                        awaitClose(s);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });

            ISIngleSectionConfigParams params = AppConfigFactory.createSingleSectionParams(
                    AppConfigFactory.createConfigParamController(), "Elavon2");
            params.writeParamAsString("EL2_IP", "127.0.0.1");
            params.writeParamAsInt("EL2_TimeoutSec", 5);
            params.writeParamAsString("EL2_PrintMode", "NONE");
            ICardPaymentPrinter printer = (ICardPaymentPrinter) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ICardPaymentPrinter.class}, (proxy, method, args) -> null);
            ICardPaymentService service = TElavon2Factory.createServiceElavon(params, printer, null,
                    EventJournalFactory.createEventJournalConsole(), EventJournalFactory.createEventJournalConsole(),
                    dir.toString(), pcServer, dir.toString(), false);

            ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale,
                    false, TNumbersFactory.createNumber("12.34"), TNumbersFactory.ZERO, 3, 42, 7, "Kasjer", null,
                    service.getName(), null, "test", "1", null);
            service.createTransaction(new TVisualEditor()).executePayment(editor);

            assertEquals(0, reportSent.getCount());
            assertTrue(editor.isSessionFinished());
            assertTrue(editor.isAcceptance(), editor.getDeclinedMessage());
        }
    }

    /** Cashier's window: answers "no" to every question. */
    private static class TVisualEditor implements ICardPaymentVisualEditorListener {
        public void lockEditor() { }
        public void unlockEditor() { }
        public void lockCancel() { }
        public void unlockCancel() { }
        public boolean isCanceled() { return false; }
        public void setMessage(String astrMessage) { }
        public void closeEditor() { }
        public boolean getYesNo(String astrMessage) { return false; }
        public boolean getYesNo(String astrMessage, IVEShouldBreakListener aListener, ACTION_DESTINATION aDestination) { return false; }
        public void showErrorMessage(String astrMessage) { }
        public void showErrorMessage(String astrMessage, Exception e) { }
        public String getMSRTrack2(String astrMessage) { return ""; }
        public IVEAdvInfo getInfo(String astrMessage) { return null; }
        public IVEExtInfo getExtInfo(EVEDialogType aDialogType, String astrTitle, String astrMessage, EVEInputMode aInputMode,
                int aiMinLength, int aiMaxLength, EVEAuthorityLevel aAuthorityLevel, IVEShouldBreakListener aShouldBreakListener) {
            return null;
        }
    }
}
