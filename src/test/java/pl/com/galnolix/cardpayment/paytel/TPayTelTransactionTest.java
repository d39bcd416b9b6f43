package pl.com.galnolix.cardpayment.paytel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Card payment through the PayTel driver, against a terminal line stood in by a local TCP socket.
 */
class TPayTelTransactionTest {

    /** Frame of the terminal's final answer: "33", 8 digits, 6-digit result (000000 = approved), LRC. */
    private static byte[] endFrame(String result) {
        String body = "33" + "00000000" + result;
        byte lrc = 0;
        for (byte b : ("\u0002" + body).getBytes(StandardCharsets.ISO_8859_1)) {
            lrc ^= b;
        }
        return ("\u0002" + body + String.format("%02X", lrc) + "\u0003").getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void saleIsApprovedByTerminal() throws Exception {
        AtomicReference<String> request = new AtomicReference<>();
        AtomicInteger finalAck = new AtomicInteger(-1);
        try (ServerSocket line = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread terminal = new Thread(() -> {
                try (Socket s = line.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    ByteArrayOutputStream req = new ByteArrayOutputStream();
                    int b;
                    while ((b = in.read()) != 0x03 && b != -1) {
                        req.write(b);
                    }
                    request.set(req.toString("ISO-8859-1"));
                    out.write(0x06);
                    out.write('#');
                    out.write(endFrame("000000"));
                    out.flush();
                    finalAck.set(in.read());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            terminal.start();

            ISIngleSectionConfigParams params = AppConfigFactory.createSingleSectionParams(
                    AppConfigFactory.createConfigParamController(), "PayTel");
            params.writeParamAsString("PT_RS232ConnectString", "127.0.0.1;" + line.getLocalPort());
            params.writeParamAsInt("PT_TimeoutSec", 5);
            ICardPaymentService service = TPayTelFactory.createServicePayTel(SerialPortFactory.createSerialPortTCPIP(),
                    params, EventJournalFactory.createEventJournalConsole());

            ICardPaymentEditor editor = TCardPaymentFactory.createCardPaymentEditor(ICardPaymentEditor.CP_Direction.CPD_Sale,
                    false, TNumbersFactory.createNumber("12.34"), TNumbersFactory.ZERO, 3, 42, 7, "Kasjer", null,
                    service.getName(), null, "test", "1", null);
            service.createTransaction(new TVisualEditor()).executePayment(editor);
            terminal.join(5000);

            assertTrue(request.get().contains("P" + "PLN" + "000000001234"), request.get());
            assertEquals(0x06, finalAck.get());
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
