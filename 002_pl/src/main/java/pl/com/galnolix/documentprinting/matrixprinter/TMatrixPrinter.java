/*
 * Prints matrix-format documents as text lines with embedded control codes, sent to an OS device
 * path, a serial port or a TCP/IP port chosen from the "Port" setting. printDocument walks the
 * format's sections once per copy and counts lines used on the page. When a section would not fit,
 * checkForFreePlace calls nextPage, which pads to the footer, feeds a page and reprints the
 * registered headers. Each template line passes through replaceDynamicFields (@TL/@TR/@TC data
 * fields), then replaceSeqences (charset conversion, @X..@ codes, @Hxx@ characters), then
 * sendLine, which opens the port lazily. The port is closed after every document or drawer
 * command.
 */
package pl.com.galnolix.documentprinting.matrixprinter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;

public class TMatrixPrinter {

    /**
     * Raw "Port" setting, used as the device path in prn_os mode and passed to open() in the other
     * two modes.
     */
    private final String cfgPortName;
    private final byte[] seqInitPrinter;
    private final byte[] seqNormal;
    private final byte[] seqCondensed;
    private final byte[] seqDoubleWidth;
    private final byte[] seqBold;
    private final byte[] seqCarriageReturn;
    private final byte[] seqNextLine;
    private final byte[] seqNextPage;
    private final byte[] seqOpenDrawer;
    private final byte[] seqMakeSound;
    private final PlCharSet cfgCharSet;
    /**
     * Page capacity in lines, default 59. It counts the page footer's lines, which
     * checkForFreePlace reserves on every page.
     */
    private final int cfgLinesPerPage;
    private final IEventJournal log;
    /**
     * Stands in for '@' in substituted data until the line's control sequences are expanded, so a
     * value such as "A@XP@B" prints as text and not as printer commands.
     */
    private static final char DATA_AT = '\uFFFF';
    /**
     * prn_os writes to a FileOutputStream on cfgPortName, prn_sp uses the port passed to the
     * constructor, and prn_eth uses a TCP/IP port from SerialPortFactory.
     */
    enum PRINTER_MODE {

        prn_os,
        prn_sp,
        prn_eth
    };
    private PRINTER_MODE mode;
    /**
     * Opened by initPrinter and set back to null by closePrinter, so the next sendLine opens the
     * device again.
     */
    private OutputStream prnOS = null;
    private ISerialPort prnSP = null;
    private ISerialPort prnETH = null;
    /**
     * The three section fields are set while printDocument walks the sections and are read by
     * nextPage. They are not cleared between copies or between calls.
     */
    private TMatrixFormatSection secNotFirstPageHeader = null;
    private TMatrixFormatSection secPageFooter = null;
    private TMatrixFormatSection secTableHeader = null;
    /**
     * Read by the PageNo field. It is reset to 1 for each copy and increased by nextPage.
     */
    private int currentPageNo = 1;
    private String currentCopyName = "";

    public TMatrixPrinter(ISIngleSectionConfigParams cp, IEventJournal ej, ISerialPort serialPort) {
        log = EventJournalFactory.createTypeDependentEventJournal("PRN", ej);

        String p = cp.readParamAsStringWithDefault("Port", "LPT1");
        // Matching is case-sensitive. A value containing both "COM" and "Port:", or containing
        // "ttys", selects the serial port.
        if ((p.contains("COM") && p.contains("Port:")) || p.contains("ttys")) {
            mode = PRINTER_MODE.prn_sp; //COM lub USB TTY w Linuxie
        } else if (p.contains(";") && !TTools.strContainsAnyChar(p, TTools.LETTERS)) {
            prnETH = SerialPortFactory.createSerialPortTCPIP();
            mode = PRINTER_MODE.prn_eth;
        } else {
            mode = PRINTER_MODE.prn_os;
        }
        cfgPortName = p;
        // Stored in every mode. closePrinter closes it whenever it is active, even when another
        // mode is in use.
        prnSP = serialPort;
        cfgLinesPerPage = cp.readParamAsIntWithDefault("LinesPerPage", 59);

        // Each control sequence is read from the config under its own key, with the array built
        // here as the fallback argument.
        byte[] dl = new byte[]{(byte) 0x12, (byte) 0x1B, (byte) 0x74, 1, (byte) 0x1B, (byte) 0x36, (byte) 0x1B, (byte) 0x46};
        seqNormal = cp.readParamAsByteTabWithDefault("SeqNormal", dl);

        dl = new byte[]{(byte) 0x1B, (byte) 0x78, 0, (byte) 0x1B, (byte) 0xF};
        seqCondensed = cp.readParamAsByteTabWithDefault("SeqCondensed", dl);

        dl = new byte[]{(byte) 0x0E};   //wartość domyślna
        seqDoubleWidth = cp.readParamAsByteTabWithDefault("SeqDoubleWidth", dl);

        dl = new byte[]{(byte) 0x1B, (byte) 0x45};	//wartość domyślna
        seqBold = cp.readParamAsByteTabWithDefault("SeqBold", dl);

        dl = new byte[]{(byte) 0x0D};	//wartość domyślna
        seqCarriageReturn = cp.readParamAsByteTabWithDefault("SeqCarriageReturn", dl);

        dl = new byte[]{(byte) 0x0A};	//wartość domyślna
        seqNextLine = cp.readParamAsByteTabWithDefault("SeqNextLine", dl);

        dl = new byte[]{(byte) 0x0C};	//wartość domyślna
        seqNextPage = cp.readParamAsByteTabWithDefault("SeqNextPage", dl);

        dl = new byte[]{(byte) 0x0D};	//wartość domyślna
        seqInitPrinter = cp.readParamAsByteTabWithDefault("SeqInitPrinter", dl);

        dl = new byte[]{};	//wartość domyślna
        seqOpenDrawer = cp.readParamAsByteTabWithDefault("SeqOpenDrawer", dl);

        dl = new byte[]{};	//wartość domyślna
        seqMakeSound = cp.readParamAsByteTabWithDefault("SeqMakeSound", dl);

        // A charset name that is not a PlCharSet constant is logged and replaced by ASCII instead
        // of failing construction.
        String s = cp.readParamAsStringWithDefault("Charset", PlCharSet.LATINII.toString());
        PlCharSet psCharSet;
        try {
            psCharSet = PlCharSet.valueOf(s);
        } catch (IllegalArgumentException e) {
            log.logEvent(Level.SEVERE, "Nieprawidłowa strona kodowa: " + s);
            psCharSet = PlCharSet.ASCII;
        }
        cfgCharSet = psCharSet;
    }

    /**
     * Sections print in format order, and usedLines carries the fill of the current page between
     * them. For a TableLine of 3 lines with 59 lines per page, a 3-line footer and 54 lines used:
     * 54+3+3=60>59, so a new page begins. If it reprints a 2-line table header, usedLines becomes
     * 2+3=5.
     */
    public void printDocument(TMatrixFormat pf, IDocumentPrintData docData) throws EDocumentPrintingException {

        try {
            for (int copyNo = 0; copyNo < pf.getCopies().length; copyNo++) {
                int usedLines = 0;
                currentPageNo = 1;
                currentCopyName = pf.getCopies()[copyNo];
                TMatrixFormatSection[] secs = pf.getSections();
                for (TMatrixFormatSection s : secs) {
                    switch (s.getSectionType()) {
                        case Basic:
                            // Sections whose repetition count is 0 are skipped, and any non-zero
                            // count prints them once.
                            if (docData.getSectionRepetitionY(s.getSectionName()) != 0) {
                                int overflow = checkForFreePlace(usedLines, s.getLines().length, docData);
                                printSection(s, -1, docData);
                                usedLines = overflow + s.getLines().length;
                            }
                            break;
                        case TableHeader:
                            if (docData.getSectionRepetitionY(s.getSectionName()) != 0) {
                                int overflow = checkForFreePlace(usedLines, s.getLines().length, docData);
                                printSection(s, -1, docData);
                                usedLines = overflow + s.getLines().length;
                            }

                            // Registered even if not printed, so nextPage repeats it on every new
                            // page until a TableFooter clears it.
                            secTableHeader = s;
                            break;
                        case TableFooter:
                            secTableHeader = null;
                            if (docData.getSectionRepetitionY(s.getSectionName()) != 0) {
                                int overflow = checkForFreePlace(usedLines, s.getLines().length, docData);
                                // The footer is printed with index 0, so its fields come from
                                // getFieldRepeatable rather than getField.
                                printSection(s, 0, docData);
                                usedLines = overflow + s.getLines().length;
                            }
                            break;
                        case TableLine:
                            // Each repetition l prints the whole section once, with fields read at
                            // index l.
                            for (int l = 0; l < docData.getSectionRepetitionY(s.getSectionName()); l++) {
                                int overflow = checkForFreePlace(usedLines, s.getLines().length, docData);
                                printSection(s, l, docData);
                                usedLines = overflow + s.getLines().length;
                            }

                            break;
                        // These two section types only register themselves. Because they take
                        // effect when reached in section order, a footer listed after the table
                        // does not apply to pages broken before it.
                        case NotFirstPageHeader:
                            secNotFirstPageHeader = s;
                            break;
                        case PageFooter:
                            secPageFooter = s;
                            break;
                    }
                }
                // The page footer is printed only by nextPage, so the last page of a copy ends
                // with this form feed and no footer.
                printLineFormatted("@XP@"); //@XP@ - początek nowej strony
            }
        } finally {
            // Runs even on error, so each document opens its own port session through sendLine.
            closePrinter();
        }
    }

    /**
     * The drawer sequence is empty by default, so only the init sequences reach the printer.
     * Failures are logged, not thrown.
     */
    public void openDrawer() {
        try {
            printLineFormatted("@XW@");
        } catch (EDocumentPrintingException e) {
            log.logEvent(Level.SEVERE, "Błąd przy próbie otwarcia szuflady na drukarce igłowej", e);
        } finally {
            closePrinter();
        }
    }

    public void dispose() {
        //do nothing
    }

    /**
     * The serial and TCP/IP ports are opened only if not already active. The init and normal
     * sequences are sent raw through sendLine, bypassing replaceSeqences. Any error, including one
     * from those sends, is wrapped with the port name.
     */
    private void initPrinter() throws EDocumentPrintingException {
        try {
            if (mode == PRINTER_MODE.prn_os) {
                prnOS = new FileOutputStream(cfgPortName);
            } else if (mode == PRINTER_MODE.prn_eth) {
                if (!prnETH.isActive()) {
                    prnETH.open(cfgPortName, null, null, null, null);
                    prnETH.setTimeout(500);
                }
            } else {
                if (!prnSP.isActive()) {
                    prnSP.open(cfgPortName);
                    prnSP.setTimeout(500);
                }
            }
            sendLine(TTools.strLSBBytes(seqInitPrinter));   //LSB - ważne, bo inaczej błędnie interpretuje polskie znaki!
            sendLine(TTools.strLSBBytes(seqNormal));        //LSB - ważne, bo inaczej błędnie interpretuje polskie znaki!
        } catch (Exception e) {
            throw new EDocumentPrintingException("Błąd otwarcia portu drukarki: " + cfgPortName, e);
        }
    }

    /**
     * Each channel is closed independently, so a failure on one does not stop closing the others.
     */
    private void closePrinter() {
        if (prnOS != null) {
            try {
                prnOS.close();
                prnOS = null;
            } catch (IOException e) {
                log.logEvent(Level.WARNING, "Błąd podczas zamykania portu drukarki", e);
            }
        }
        if (prnSP != null && prnSP.isActive()) {
            prnSP.close();
        }
        if (prnETH != null && prnETH.isActive()) {
            prnETH.close();
        }
    }

    /**
     * Opens the channel on first use or after closePrinter. Empty lines are still written and
     * flushed in prn_os mode but are skipped for the serial and TCP/IP ports.
     */
    private void sendLine(String line) throws EDocumentPrintingException {
        if (prnOS == null && mode == PRINTER_MODE.prn_os) {
            initPrinter();
        }
        if (mode == PRINTER_MODE.prn_sp && (prnSP == null || !prnSP.isActive())) {
            initPrinter();
        }
        if (mode == PRINTER_MODE.prn_eth && (prnETH == null || !prnETH.isActive())) {
            initPrinter();
        }

        try {
            if (mode == PRINTER_MODE.prn_os) {
                prnOS.write(TTools.strLSBBytes(line));
                prnOS.flush();
            } else if (mode == PRINTER_MODE.prn_eth) {
                if (line.length() > 0) {
                    prnETH.write(TTools.strLSBBytes(line), true);
                }
            } else {
                if (line.length() > 0) {
                    prnSP.write(TTools.strLSBBytes(line), true);
                }
            }
        } catch (IOException e) {
            throw new EDocumentPrintingException(e.getMessage(), e);
        } catch (ESerialPortException e) {
            throw new EDocumentPrintingException(e.getMessage(), e);
        }
    }

    private void printLineFormatted(String line) throws EDocumentPrintingException {
        sendLine(replaceSeqences(line));
    }

    /**
     * Fields are substituted before sequences are expanded, so data values are charset-converted
     * too, and '@' inside data is already masked as DATA_AT.
     */
    private void printLineFormatted(String line, String sectionName, int linesLoop, IDocumentPrintData docData) throws EDocumentPrintingException {
        sendLine(replaceSeqences(replaceDynamicFields(line, sectionName, linesLoop, docData)));
    }

    /**
     * Returns usedLines unchanged if the section plus the footer still fits. Otherwise it returns
     * the number of header lines already printed at the top of the new page.
     */
    private int checkForFreePlace(int usedLines, int secLines, IDocumentPrintData docData) throws EDocumentPrintingException {
        int retOverflow = usedLines;

        if ((retOverflow + secLines + (secPageFooter == null ? 0 : secPageFooter.getLines().length)) > cfgLinesPerPage) {
            retOverflow = nextPage(usedLines, docData);
        }

        return retOverflow;
    }

    private void printSection(TMatrixFormatSection section, int linesLoop, IDocumentPrintData docData) throws EDocumentPrintingException {
        String lines[] = section.getLines();
        for (String l : lines) {
            printLineFormatted(l, section.getSectionName(), linesLoop, docData);
        }
    }

    private int nextPage(int usedLines, IDocumentPrintData docData) throws EDocumentPrintingException {
        int overflow = 0;
        if (secPageFooter != null) {
            while (usedLines + secPageFooter.getLines().length < cfgLinesPerPage) {
                printLineFormatted("@XL@");
                usedLines++;
            }
            printSection(secPageFooter, -1, docData);
        }
        printLineFormatted("@XP@"); //@XP@ - przejdź do nowej strony
        // The page number is increased before the headers print, so a PageNo field in a header
        // shows the new page.
        currentPageNo++;
        if (secNotFirstPageHeader != null) {
            overflow += secNotFirstPageHeader.getLines().length;
            printSection(secNotFirstPageHeader, -1, docData);
        }
        if (secTableHeader != null) {
            overflow += secTableHeader.getLines().length;
            printSection(secTableHeader, -1, docData);

        }

        return overflow;
    }

    private String replaceDynamicFields(String line, String sectionName, int linesLoop, IDocumentPrintData docData) {
        StringBuilder sb = new StringBuilder(line);
        // Every @TL field is replaced first, then every @TR field, then every @TC field.
        replaceDynamicField(sb, "@TL,", sectionName, linesLoop, docData);//@TL,...@  - tekst do lewego marginesu
        replaceDynamicField(sb, "@TR,", sectionName, linesLoop, docData);//@TR,...@  - tekst do prawego marginesu
        replaceDynamicField(sb, "@TC,", sectionName, linesLoop, docData);//@TC,...@  - tekst wyśrodkowany
        return sb.toString();
    }

    /**
     * The closing '@' is the first one after the opening '@'. If none exists, only fieldSign is
     * passed on, fails the format check and becomes "Błąd!". The loop ends because substituted
     * values contain no '@', so they can never form a new fieldSign.
     */
    private void replaceDynamicField(StringBuilder sb, String fieldSign, String sectionName, int linesLoop, IDocumentPrintData docData) {
        while (sb.toString().contains(fieldSign)) {
            String fd = "";
            int beg = sb.indexOf(fieldSign);
            for (int i = beg + 1; i < sb.length(); i++) {
                if (sb.charAt(i) == '@') {
                    fd = sb.substring(beg, i + 1);
                    break;
                }
            }
            if (fd.length() == 0) {
                fd = fieldSign;
            }
            String sub = createTxtField(fd, sectionName, linesLoop, docData);
            sb.delete(beg, beg + fd.length());
            sb.insert(beg, sub);
        }
    }

    private String createTxtField(String field, String sectionName, int linesLoop, IDocumentPrintData docData) {
        /*
         * format: @TL,np,id1[+ 'id2' + id3... + 'id2...'+...]@  - teks lewy 
         * margines, gdzie np to liczba znaków,
         * id1, id2 ... to identyfikatory tagów lub wiersze tekstowe w cudzysłowach
         * '...', id2, id3 + ... to opcjonalnie, tzn mogą być, ale nie muszą
         *         
         * @TR,np,id1[+ 'id2' + id3... + 'id2...'+...]@ - jak wyżej tylko do prawej
         * krawędzi
         *     
         * @TC,np,id1[+ 'id2' + id3... + 'id2...'+...]@  - jak wyżej tyko centrowany                
         */

        String aValue = "";
        try {
            if (!(field.startsWith("@") && field.endsWith("@"))) {
                throw new Exception();
            }

            String body = field.substring(1, field.length() - 1);		//wytnij '@' z przodu i z tyłu
            // A quoted comma is hidden behind a marker so the split on ',' leaves it alone. It is
            // restored only in the third part.
            body = body.replace("','", "@separator@");		//dzielnik gdybyś chciał wstawić przecinek jako tekst                           
            String sa[] = TTools.strSplit(body, ",");
            // Anything other than exactly prefix, width and expression ends in the catch and
            // prints "Błąd!".
            if (sa.length != 3) {
                throw new Exception();
            }

            // A non-numeric width throws NumberFormatException, which is handled by the same
            // catch.
            int max = Integer.valueOf(sa[1].trim());			//liczba znaków

            String sa2[] = TTools.strSplit(sa[2].trim().replace("@separator@", "','"), "[+]");
            if (sa2.length == 1) {
                String s = sa2[0].trim();
                if (s.startsWith("'") && s.endsWith("'")) {
                    aValue = s.substring(1, s.length() - 1);
                } else {
                    aValue = getField(docData, sectionName, s, linesLoop);
                }
            } else {
                StringBuilder sb = new StringBuilder();
                for (String aSa2 : sa2) {
                    String s = aSa2.trim();
                    if (s.startsWith("'") && s.endsWith("'")) {
                        sb.append(s.substring(1, s.length() - 1));
                    } else {
                        sb.append(getField(docData, sectionName, s, linesLoop));
                    }
                }
                aValue = sb.toString();
            }
            aValue = TTools.strMax(aValue, max);

            if (field.startsWith("@TL")) {
                aValue = TTools.strMinMax(aValue, max, max, ' ');
            } else if (field.startsWith("@TR")) {
                while (aValue.length() < max) {
                    aValue = " " + aValue;
                }
            } else if (field.startsWith("@TC")) {
                // The odd extra space goes to the left. For max 6 and "abc", extra is 3, so 1
                // space is appended and 2 are prepended, giving "  abc ".
                int extraLetters = max - aValue.length();

                if (extraLetters > 0) {
                    for (int i = 0; i < extraLetters / 2; i++) {
                        aValue = aValue + " ";
                    }

                    while (aValue.length() < max) {
                        aValue = " " + aValue;
                    }
                }
            }
        } catch (Throwable t) {
            String m = String.format("Błąd podstawienia zmiennej na wydruku.\nField: %s, Section: %s, LineNo: %d\n%s", field, sectionName, linesLoop, t.getMessage());
            log.logEvent(Level.SEVERE, m, t);
            aValue = "Błąd!";
        }

        return aValue.replace('@', DATA_AT);
    }

    /**
     * The names PageNo and CopyName take precedence over any data field with the same name. A
     * negative linesLoop reads general fields. Otherwise the value is read at that index with the
     * inner index always 0.
     */
    private String getField(IDocumentPrintData docData, String sectionName, String fieldName, int linesLoop) {
        if (fieldName.equals("PageNo")) {
            return String.valueOf(currentPageNo);
        } else if (fieldName.equals("CopyName")) {
            return currentCopyName;
        }

        if (linesLoop < 0) {
            return docData.getField(sectionName, fieldName);
        } else {
            return docData.getFieldRepeatable(sectionName, linesLoop, 0, fieldName);
        }
    }

    private String replaceSeqences(String line) {

        // Conversion runs first, so the control bytes inserted below are not themselves converted.
        String convertedLine = convertPl(line);

        if (convertedLine.contains("@XN@")) {
            //@XN@ - przywróć pozycję normalną
            convertedLine = convertedLine.replace("@XN@", TTools.strLSBBytes(seqNormal));
        }

        if (convertedLine.contains("@XC@")) {
            //@XC@ - przywróć pozycję z powrotem ściśniętą
            convertedLine = convertedLine.replace("@XC@", TTools.strLSBBytes(seqCondensed));
        }

        if (convertedLine.contains("@XD@")) {
            //@XD@ - podwójna szerokość
            convertedLine = convertedLine.replace("@XD@", TTools.strLSBBytes(seqDoubleWidth));
        }
        if (convertedLine.contains("@XB@")) {
            //@XB@ - pogrubiona czcionka
            convertedLine = convertedLine.replace("@XB@", TTools.strLSBBytes(seqBold));
        }

        if (convertedLine.contains("@XR@")) {
            //@XR@ - powrót karetki
            convertedLine = convertedLine.replace("@XR@", TTools.strLSBBytes(seqCarriageReturn));
        }
        if (convertedLine.contains("@XL@")) {
            //@XL@ - nowa linia
            convertedLine = convertedLine.replace("@XL@", TTools.strLSBBytes(seqNextLine));
        }

        if (convertedLine.contains("@XP@")) {
            //@XP@ - początek nowej strony
            convertedLine = convertedLine.replace("@XP@", TTools.strLSBBytes(seqNextPage));
        }

        if (convertedLine.contains("@XW@")) {
            //@XW@ - otwórz szufladę
            convertedLine = convertedLine.replace("@XW@", TTools.strLSBBytes(seqOpenDrawer));
        }

        if (convertedLine.contains("@XS@")) {
            //@XS@ - wydaj dźwięk
            convertedLine = convertedLine.replace("@XS@", TTools.strLSBBytes(seqMakeSound));
        }

        String heximalField;
        int idx;
        char c;
        // Expects exactly @Hxx@ with two hex digits, and 5 characters are removed; any other
        // text after @H is left as it is.
        idx = convertedLine.indexOf("@H");
        while (idx >= 0) {
            //@H..@ - wstaw symbol ASCII wg kodu heximalnego
            if (idx + 4 < convertedLine.length() && convertedLine.charAt(idx + 4) == '@'
                    && Character.digit(convertedLine.charAt(idx + 2), 0x10) >= 0
                    && Character.digit(convertedLine.charAt(idx + 3), 0x10) >= 0) {
                StringBuilder sb = new StringBuilder(convertedLine);
                heximalField = convertedLine.substring(idx + 2, idx + 4);
                c = (char) (Integer.valueOf(heximalField, 0x10).intValue());
                sb.delete(idx, idx + 5);
                sb.insert(idx, c);
                convertedLine = sb.toString();
            }
            // Searching from idx+1 skips a character just inserted, so @H40@ producing '@' cannot
            // start a new match. '@' from data stays masked as DATA_AT until the final replace.
            idx = convertedLine.indexOf("@H", idx + 1);
        }

        return convertedLine.replace(DATA_AT, '@');
    }

    /**
     * Template and data text is treated as UTF-8 and converted to the configured printer charset.
     */
    private String convertPl(String text) {
        return TTools.convertPl(text, PlCharSet.UTF8, cfgCharSet);
    }
}
