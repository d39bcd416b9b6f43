package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterFactoryTest {

    /** Commands (STX ... ETX) received by the local end of the line. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Local end of the line: answers every command with the values the driver reads back. */
    private void answer(ServerSocket server) {
        try (Socket s = server.accept()) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0) {
                packet.write(c);
                if (c != 0x03) {
                    continue;
                }
                String cmd = packet.toString(StandardCharsets.ISO_8859_1);
                packet.reset();
                received.add(cmd);
                String name = cmd.substring(1, cmd.indexOf('\t'));
                String reply = "\u0002" + name + "\tto0\tbn12\tfn0\trd1\tva23\tvb8\tvc5\tvd0\tve100\tvf101\tvg101\tda"
                        + new SimpleDateFormat("yyyy-MM-dd;HH:mm").format(new Date()) + "\t#0000\u0003";
                out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (Exception e) {
            // line closed by the driver
        }
    }

    @Test
    void combo101PrintsReceiptThroughFactory() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread line = new Thread(() -> answer(server));
            line.start();
            String address = "127.0.0.1;" + server.getLocalPort();
            ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ISIngleSectionConfigParams.class},
                    (proxy, method, args) -> "Port".equals(args[0]) ? address : args[1]);

            IFiscalPrinter fp = TFiscalPrinterFactory.createPrinter("Combo101", cfg, cfg,
                    EventJournalFactory.createEventJournalConsole(), SerialPortFactory.createSerialPortTCPIP(),
                    true, null, false, null);
            IFiscalPrinter.IFPTransactionId id = fp.beginFiscalReceipt(
                    TFiscalPrinterFactory.createFPOperator("1", "Kasjer", "", "", ""), "01", "S1", false, null, "1");
            fp.printRecItem(id, "MLEKO", "", TFiscalPrinterFactory.createFPVatRate(new BigDecimal("23"), false),
                    TNumbersFactory.createNumber("2"), TNumbersFactory.createNumber("3.50"),
                    TFiscalPrinterFactory.createFPDiscount(0, BigDecimal.ZERO), new String[0], "", false);
            TFPPayment payment = new TFPPayment();
            payment.setCash(new BigDecimal("7.00"));
            payment.setTotal(new BigDecimal("7.00"));
            fp.endFiscalReceipt(id, TNumbersFactory.createNumber("7.00"),
                    TFiscalPrinterFactory.createFPDiscount(0, BigDecimal.ZERO), new IFiscalPrinter.IFPPayment[]{payment},
                    new IFiscalPrinter.IFPTransactionExtInfo[0]);
            fp.closeConnection();
            line.join(5000);
        }

        List<String> names = new ArrayList<>();
        for (String p : received) {
            names.add(p.substring(1, p.indexOf('\t')));
        }
        assertTrue(names.indexOf("trinit") >= 0 && names.indexOf("trinit") < names.indexOf("trline")
                && names.indexOf("trline") < names.indexOf("trpayment")
                && names.indexOf("trpayment") < names.indexOf("trend"), names.toString());
        String trline = received.get(names.indexOf("trline"));
        assertTrue(trline.contains("\tnaMLEKO") && trline.contains("\til2\t") && trline.contains("\tpr350\t"), trline);
        assertTrue(received.get(names.indexOf("trpayment")).contains("\twa700\t"));
        assertTrue(received.get(names.indexOf("trend")).contains("\tto700\t"));
    }
}
