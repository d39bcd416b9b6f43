/*
 * Handles the print packets a card terminal sends over the ECR-EFT link, buffering receipt text in
 * a directory and printing it on the register's printer. D4 is answered with a D5 listing printer
 * capabilities. D1, D2, D3 and D6 are each answered with a D0 that carries the free buffer line
 * count. A print job runs D2 to clear the buffer and enter print mode, then D6 to append data,
 * then D3 to print or cancel, clear and leave print mode.
 */
package pl.com.galnolix.cardpayment.frob;

import static pl.com.galnolix.cardpayment.frob.TFROBTools.printAddData;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.printClearData;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.printGetData;
import static pl.com.galnolix.stela.tools.TTools.convertPl;
import static pl.com.galnolix.stela.tools.TTools.PlCharSet.UTF8;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD5;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD6;
import pl.com.galnolix.fiscalprinter.TFPPrintLine;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;

public class TFROBPrintManager {

    /**
     * Buffer capacity in lines, announced in D5 and used to compute free lines in every D0.
     */
    private final int MAX_BUFFER_LINES = 250;

    private final ICardPaymentPrinter printer;
    private final TFROBTerminal terminal;

    /**
     * Character set of incoming print text; getPrintData converts each line from it to UTF-8.
     */
    private PlCharSet charset;
    /**
     * Directory holding the print buffer, passed to the TFROBTools add, get and clear helpers.
     */
    private String dir;
    /**
     * Set by D2 and reset by D3, whether it printed, cancelled or failed.
     */
    private boolean isInPrintMode = false;

    public TFROBPrintManager(ICardPaymentPrinter printer, TFROBTerminal terminal, final PlCharSet charset, final String dir) {

        super();

        this.printer = printer;
        this.terminal = terminal;
        this.charset = charset;
        this.dir = dir;
    }

    public boolean isInPrintMode() {
        return isInPrintMode;
    }

    /**
     * Replies with print status 1 if the buffer still holds lines, 0 if it is empty.
     */
    public void processD1(AFROBData packet) {
        // wyślij  D0 
        sendConfirmation(((TFROBDataD1) packet).getTokenPakietu(), "0", getLines().size() == 0 ? "0" : "1");
    }

    public void processD2(AFROBData packet) {

        TFROBDataD2 d2 = (TFROBDataD2) packet;
        // wyczyść katalog bufora wydruku
        printClearData(dir);
        // wyślij  D0
        sendConfirmation(d2.getTokenPakietu(), "0", "1");

        isInPrintMode = true;
    }

    public void processD3(AFROBData packet) {

        TFROBDataD3 d3 = (TFROBDataD3) packet;

        // Value 1 discards the job: the buffer is cleared without printing.
        if ("1".equals(d3.getPolecenieAnulowaniaWydruku())) {
            // wyczyść katalog bufora wydruku
            printClearData(dir);
            sendConfirmation(d3.getTokenPakietu(), "0", "0");
        } else {
            // wydrukuj wydruk i wyczyść katalog bufora wydruku
            try {
                // Any exception from parsing or printing skips the clear and sends result 1, so
                // the buffered data stays in place.
                List<TFPPrintLine> printData = getPrintData();
                // With no printer or no lines nothing is printed, yet the buffer is still cleared
                // and success reported.
                if ( (printData.size() > 0) && (printer != null) ) {
                    printer.freePrinter(false, false, "");
                    printer.printCardPaymentDocument(printData.toArray(new TFPPrintLine[printData.size()]));
                }
                printClearData(dir);
                // wygeneruj wiadomość D0
                sendConfirmation(d3.getTokenPakietu(), "0", "0");
            } catch (Exception ex) {
                // wygeneruj wiadomość D0
                sendConfirmation(d3.getTokenPakietu(), "1", "1");
            }
        }
        
        isInPrintMode = false;
    }

    public void processD4(AFROBData packet) {

        // Without a printer both line widths are reported as 0.
        int normalCPL = (printer != null) ? printer.getCardPaymentDocumentNormalLineLenght() : 0;
        int boldCPL = (printer != null) ? printer.getCardPaymentDocumentBoldLineLenght() : 0;

        TFROBDataD4 d4 = (TFROBDataD4) packet;

        TFROBDataD5 d5 = new TFROBDataD5(d4.getTokenPakietu());

        d5.setCPL(Integer.toString(normalCPL));
        d5.setCPL2x(Integer.toString(boldCPL));
        d5.setCPL4x("0");
        d5.setCPLN(Integer.toString(boldCPL));
        
        d5.setH2("0");
        d5.setH4("0");
        
        d5.setNegatyw("1");
        
        d5.setDlugoscKoduKreskowego("0");
        d5.setDlugoscKoduQR("0");
        
        d5.setIloscGrafik("0");
        d5.setSzerokoscGrafiki("0");
        d5.setWysokoscGrafiki("0");
        d5.setWspolczynnikProporcji("0");
        d5.setWielkoscBuforaWydruku(Integer.toString(MAX_BUFFER_LINES));
        d5.setDLC("3");
        d5.setDCPL("50");
        d5.setOpisyKlawiszy("\u001F\u001F\u001F\u001F\u001F\u001F\u001F\u001F\u001F");

        d5.setTopologiaEFT("1");
        
        d5.setCzytnikNFC("0");
        d5.setCzytnikCCR("0");
        d5.setCzytnikMCR("0");
        d5.setCzytnikKodowKreskowych("0");

        d5.setDodatkoweAtrybuty("");

        // wyślij d5
        terminal.sendData(d5);
    }

    public void processD6(AFROBData packet) {

        TFROBDataD6 d6 = (TFROBDataD6) packet;

        // Only appends the raw portion; splitting into lines happens later in getLines.
        printAddData(dir, d6.getPorcjaDanychDoDruku());

        sendConfirmation(d6.getTokenPakietu(), "0", "1");
    }

    private List<TFPPrintLine> getPrintData() throws Exception {

        try {
            List<TFPPrintLine> data = new ArrayList<>();

            for (String pLine : getLines()) {
                String attr = new String();
                String text = new String();
                // A line is attribute letters followed by quoted text; attribute L with text ab
                // prints ab, attribute NL prints bold. A line starting with a quote yields empty
                // text, and one with no quote makes substring throw, which D3 reports as failure.
                if (pLine.indexOf("\"") != 0 ) {
                    attr = pLine.substring(0, pLine.indexOf("\""));
                    // A line may lack its closing quote, in which case the text runs to the end of
                    // the line.
                    if (pLine.endsWith("\"")) {
                        text = pLine.substring(pLine.indexOf("\"") + 1, pLine.lastIndexOf("\""));
                    } else {
                        // linia bez zamykającego \"
                        text = pLine.substring(pLine.indexOf("\"") + 1, pLine.length());
                    }
                }
                boolean isBold = attr.contains("N");
                data.add(new TFPPrintLine(convertPl(text, charset, UTF8), isBold, false));
            }
            return data;
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage());
        }
    }

    private List<String> getLines() {

        List<String> lines = new ArrayList<>();

        String data = printGetData(dir);

        if (data.length() != 0) {
            
            // Splits before each L that follows a quote, keeping that quote with the earlier line:
            // L"ab"L"cd" gives L"ab" and L"cd". An empty buffer gives an empty list.
            while (data.contains("\"L")) {
                lines.add(data.substring(0, data.indexOf("\"L") + 1));
                data = data.substring(data.indexOf("\"L") + 1, data.length());
            }
            
            lines.add(data);
        }
        
        return lines;
    }

    private void sendConfirmation(String str, String statusStr, String mode) {

        TFROBDataD0 d0 = new TFROBDataD0(str);

        d0.setWynik(statusStr);
        d0.setStatusWydruku(mode);
        // The buffer is reread here, so a confirmation sent right after a clear reports all 250
        // lines free.
        d0.setIloscWolnychLiniiWBuforzeWydruku(Integer.toString(MAX_BUFFER_LINES - getLines().size()));

        terminal.sendData(d0);
    }
}
