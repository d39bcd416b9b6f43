/*
 * A Thermal102 variant that prints the rows under a receipt in a fixed order. It sends an opening
 * "P12$z" command, one row per recognised extra info entry, two discount rows when discounts are
 * not printed per line, and then the closing "P28;0$z" command. Each send is guarded separately
 * and failures only become warnings in the event journal, so the closing command is attempted even
 * when earlier rows fail.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

public class TFiscalPrinterThermal201 extends TFiscalPrinterThermal102 implements IFiscalPrinter {

    public TFiscalPrinterThermal201(final IEventJournal locEventJournal, final IFiscalPrintersConfig cfg) throws EFiscalPrinterException {
        super(locEventJournal, cfg);
    }

    @Override
    protected void sendAdditionalLines(IFPTransactionExtInfo[] infos) {
        try {
            // Sent before any info row. Its failure is logged with the payment-line message, and
            // the rows are still sent.
            sendOnly(calculateChecksum("\u001bP12$z"));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania linii płatności", e);
        }

        for (IFPTransactionExtInfo info : infos) {
            int wiersz = -1;

            // Besides the card and loyalty-point rows, this variant maps the transaction number to
            // row 0 and the NIP number to row 25. Other types keep -1 and print nothing. Text is
            // cut to 25 characters.
            switch (info.getType()) {
                case CUSTOMER_CARD:
                    wiersz = 6;
                    break;
                case TRANSACTION_NUMBER:
                    wiersz = 0;
                    break;
                case LS_POINTS:
                    wiersz = 1;
                    break;
                case LS_POINTS_TOTAL:
                    wiersz = 2;
                    break;
                case NIP_NUMBER:
                    wiersz = 25;
                    break;
            }
            try {
                if (wiersz >= 0) {
                    sendOnly(calculateChecksum(
                            String.format(
                                    "\u001bP%d;%d$z%s\r",
                                    20,
                                    wiersz,
                                    TTools.strMax(info.getInfo(), 25)
                            )));
                }
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
            }
        }

        if (!cfgPrintLineDiscount) {
            if (!totalDiscount.isZero()) {
                // The heading and amount rows share one try, so a failed heading also drops the
                // amount row.
                try {
                    sendOnly(calculateChecksum(String.format("\u001bP%d;%d$z%s\r",
                            20,
                            24,
                            TTools.strMax(convertPl("UDZIELONO RABATU"), 40)
                    )));
                    sendOnly(calculateChecksum(String.format("\u001bP%d;%d$z%s\r",
                            20,
                            17,
                            totalDiscount.toStringFormatted("0.00"),
                            25
                    )));

                } catch (EFiscalPrinterException e) {
                    locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
                }
            }
        }
        // closes the block of additional lines under the receipt
        String endInfoCmd = String.format("\u001bP%d;0$z", (28));
        // Always attempted last, whatever happened to the rows before it.
        try {
            sendOnly(calculateChecksum(endInfoCmd));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
        }
    }

}
