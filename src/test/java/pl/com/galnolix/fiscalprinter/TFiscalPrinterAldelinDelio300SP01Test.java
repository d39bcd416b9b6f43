package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPAirlineTicketInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPAirlineTicketInfo.IFPAirlineTicketFlightLeg;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterAldelinDelio300SP01Test {

    /** Commands the driver sends. */
    private final List<String> sent = new ArrayList<>();

    /** Configuration that answers each read with its default. */
    private final ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
            (proxy, method, args) -> args[1]);

    @Test
    void airTicketIsPrintedAtTheEndOfTheReceipt() throws Exception {
        assertAirTicketPrinted(new TFiscalPrinterAldelinDelio300SP01(cfg, cfg, null, null) {
            @Override
            protected void sendOnly(String cmd) { sent.add(cmd); }
            @Override
            protected void sendAndCheck(String cmd) { sent.add(cmd); }
            @Override
            protected void sendAndCheckOnlyOnce(String cmd) { sent.add(cmd); }
            @Override
            protected void sendEndTransaction(String cmd) { sent.add(cmd); }
        });
    }

    @Test
    void delio110PrintsTheAirTicketAtTheEndOfTheReceipt() throws Exception {
        assertAirTicketPrinted(new TFiscalPrinterAldelinDelio110(cfg, cfg, null, null) {
            @Override
            protected void sendOnly(String cmd) { sent.add(cmd); }
            @Override
            protected void sendAndCheck(String cmd) { sent.add(cmd); }
            @Override
            protected void sendAndCheckOnlyOnce(String cmd) { sent.add(cmd); }
            @Override
            protected void sendEndTransaction(String cmd) { sent.add(cmd); }
        });
    }

    private void assertAirTicketPrinted(TFiscalPrinterAldelinQuarto fp) throws Exception {
        fp.ecrNumber = "01";
        fp.operator = TFiscalPrinterFactory.createFPOperator("1", "Jan", "", "", "");
        fp.openedReceiptId = fp.new TTransactionId("S1", 5);
        IFPAirlineTicketFlightLeg leg = (IFPAirlineTicketFlightLeg) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IFPAirlineTicketFlightLeg.class },
                (proxy, method, args) -> "LO123");
        IFPAirlineTicketInfo ticket = (IFPAirlineTicketInfo) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IFPAirlineTicketInfo.class },
                (proxy, method, args) -> method.getName().equals("getFlightLegs")
                        ? new IFPAirlineTicketFlightLeg[] { leg } : "WAW");
        fp.sendBeginReceiptTF(ticket);

        fp.endFiscalReceipt(fp.openedReceiptId, TNumbersFactory.ZERO,
                TFiscalPrinterFactory.createFPDiscount(0, BigDecimal.ZERO), new IFiscalPrinter.IFPPayment[0],
                new IFiscalPrinter.IFPTransactionExtInfo[0]);

        assertTrue(sent.stream().anyMatch(c -> c.contains("WAW")), "destination airport printed");
    }
}
