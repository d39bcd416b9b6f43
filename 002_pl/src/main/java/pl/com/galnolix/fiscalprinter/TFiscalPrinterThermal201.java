/*
 * Prints the footer lines after a receipt on the TFiscalPrinterThermal102 thermal driver, whose
 * other behaviour it inherits. sendAdditionalLines sends an opening command and one line for each
 * supported extra-info item. It adds a discount summary when totalDiscount is not zero, and ends
 * with a command checked once. Each step catches EFiscalPrinterException and logs it as a warning,
 * so one failed line does not stop the rest or reach the caller.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Drukarka termiczna obslugiwana poprzez interfejs COM.
 *
 */
public class TFiscalPrinterThermal201 extends TFiscalPrinterThermal102 implements IFiscalPrinter {

    public TFiscalPrinterThermal201(ISIngleSectionConfigParams configParams, ISIngleSectionConfigParams fiscalPrinterParams, IEventJournal eventJournal, ISerialPort serialPort) throws EFiscalPrinterException{
        super(configParams, fiscalPrinterParams, eventJournal, serialPort);
    }

    @Override
    protected void sendAdditionalLines(IFPTransactionExtInfo[] infos) {

        try {
            // The opening command is sent on its own, and a failure is only logged so the footer
            // lines still follow.
            sendOnly(calculateChecksum(String.format("")));
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterThermal201.Blad_podczas_drukowania_linii_platnosci"), ex);
        }

        //drukuj dodatkowe informacje
        for (IFPTransactionExtInfo extInfo : infos) {
            // Each type maps to a line code. Types not listed, and NIP_NUMBER when
            // cfgPrintNipNumberOnCashierField is set, keep -1 and print nothing. The text is cut
            // to 25 characters.
            int ln = -1;
            switch (extInfo.getType()) {
                case CUSTOMER_CARD:
                    ln = 6;
                    break;
                case LS_POINTS:
                    ln = 1;
                    break;
                case LS_POINTS_TOTAL:
                    ln = 2;
                    break;
                case TRANSACTION_NUMBER:
                    ln = 0;
                    break;
                case NIP_NUMBER:
                    if (!cfgPrintNipNumberOnCashierField) {
                        ln = 25;
                    }
                    break;
            }
            try {
                if (ln >= 0) {
                    sendOnly(calculateChecksum(String.format("", ln, TTools.strMax(extInfo.getInfo(), 25))));
                }
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterThermal201.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), ex);
            }
        }

        // The heading passes through convertPl and is cut to 40 characters. The amount then goes
        // out under code 17 in 0.00 format, so 12.5 prints as 12.50.
        if (!totalDiscount.isZero()) {
            //UDZIELONE RABATY:
            try {
                sendOnly(calculateChecksum(String.format("", 24, TTools.strMax(convertPl(Messages.getInstance().getString("TFiscalPrinterThermal201.UDZIELONO_RABATU")), 40))));
                sendOnly(calculateChecksum(String.format("", 17, totalDiscount.toStringFormatted("0.00"), 25)));
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterThermal201.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), ex);
            }
        }

        String st = String.format("");
        try {
            // The closing command uses sendAndCheckOnlyOnce, and its failure is logged rather than
            // thrown.
            sendAndCheckOnlyOnce(calculateChecksum(st));

        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterThermal201.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), ex);
        }
    }
}
