/*
 * Supplies print data for a prepaid voucher receipt on a 32-character line, marked as original or
 * copy. The constructor splits the instruction text from the printable data into a barcode value,
 * taken from marker lines, and the remaining text. That text is wrapped and converted into the
 * rows of the marketing-notices section. Optional sections are hidden when their value is missing
 * or empty, the barcode section prints only on the original, and the instruction section prints
 * only when there is notice text. All other fields are read from the printable object on each
 * call.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.stela.tools.TTools;

final class TAdapterPrepaid implements IDocumentPrintData {
    private static final int PRINTER_LINE_LEN = 32;

    private final IPrepaidPrintableData printable;
    private final boolean copy;
    private String[] marketingNotices;
    /**
     * Starts empty, so the first $d line can be detected by its zero length. It stays empty when
     * no marker line exists.
     */
    private String barcode = "";

    TAdapterPrepaid(IPrepaidPrintableData printable, boolean copy) {
        this.printable = printable;
        this.copy = copy;

        /* Rozbicie instrukcji na części tekstowe i barkod. */
        String strInstruction = printable.getInstructions();
        // $n becomes a line break, and $l is placed on a line of its own before splitting.
        strInstruction = strInstruction.replace("$n", "\n");
        strInstruction = strInstruction.replace("$l", "\n$l\n");

        final String[] lines = TTools.strSplit(strInstruction, "\n");

        String textInstruction = "";
        for (String line : lines) {
            // $d lines never reach the printed text. Only the first $d line sets the barcode, with
            // $d and $c removed: lines 'A$dX' then '$dY' give the barcode 'AX'.
            if (line.contains("$d")) {
                if (barcode.length() == 0)
                    barcode = line.replace("$d", "").replace("$c", "");
            } else {
                // An $e line overwrites any barcode found so far, including one from $d. The line
                // is still kept in the text with its marker.
                if (line.contains("$e")) {
                    barcode = line.replace("$e", "");
                }

                // Each kept line gets a trailing newline, so the text always ends with one.
                textInstruction += line + "\n";
            }
        }

        /* Zawijanie tekstu instrukcji do szerokości wydruku. */
        String[] noticeLines = TTools.wrapWordsToStrings(textInstruction, PRINTER_LINE_LEN);
        // The array has one element per wrapped row, and its length drives both
        // ds_MarketingNotices and ds_Instruction.
        marketingNotices = new String[noticeLines.length];
        for (int idx = 0; idx < noticeLines.length; idx++) {
            // Each wrapped row goes through TAdapterTools.convertPrepaidInstrLine with the same
            // width.
            marketingNotices[idx] = TAdapterTools.convertPrepaidInstrLine(noticeLines[idx], PRINTER_LINE_LEN);
        }
    }

    @Override
    public String getField(String sectionName, String fieldName) {
        if (fieldName.equals("uf_OrygCopy")) {
            return copy ? "KOPIA" : "ORYGINAŁ";
        } else if (fieldName.equals("uf_DateTimeCurrent")) {
            // The 1$ index reuses the single date-time argument for all six parts, giving
            // year-month-day hours:minutes:seconds.
            return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", printable.getDateTimeCurrent());
        } else if (fieldName.equals("uf_Tid")) {
            return printable.getTID();
        } else if (fieldName.equals("uf_Cashier")) {
            return printable.getCashierName();
        } else if (fieldName.equals("uf_HashCode")) {
            return printable.getHashCode();
        } else if (fieldName.equals("uf_ValTotal")) {
            return printable.getValue().toStringFormatted("0.00 zł");
        } else if (fieldName.equals("uf_InvoiceNo")) {
            return String.valueOf(printable.getTransactionNo());
        } else if (fieldName.equals("uf_ShopName")) {
            // Line breaks in the shop name become spaces, so the name fills a single field.
            return printable.getShopInfo().getName().replace('\n', ' ');
        } else if (fieldName.equals("uf_ShopAddress1")) {
            return printable.getShopInfo().getUlicaDomLokal();
        } else if (fieldName.equals("uf_ShopAddress2")) {
            return printable.getShopInfo().getMiastoPoczta();
        } else if (fieldName.equals("uf_PosNo")) {
            return String.valueOf(printable.getPOSNumber());
        } else if (fieldName.equals("uf_DateTimeExpiration")) {
            return String.format("%1$tY-%1$tm-%1$td", printable.getDateTimeExpiration());
        } else if (fieldName.equals("uf_Code")) {
            return printable.getCode();
        } else if (fieldName.equals("uf_SerialNo")) {
            return printable.getSerialNo();
        } else if (fieldName.equals("uf_PhoneNo")) {
            return printable.getPhoneNo();
        } else if (fieldName.equals("uf_ProductName")) {
            return printable.getProductName();
        } else if (fieldName.equals("uf_PaymentName")) {
            return printable.getPaymentName();
        } else if (fieldName.equals("uf_Barcode")) {
            return barcode;
        } else {
            // Unknown single fields return '@name', without the trailing '?' that the other
            // adapters add.
            return "@" + fieldName;
        }
    }

    @Override
    public String getFieldRepeatable(String sectionName, int secrowno, int seccolno, String fieldName) {
        // Out-of-range rows and any other field fall back to '$name' instead of throwing.
        if (fieldName.equals("uf_MarketingNotices") && secrowno < marketingNotices.length) {
            return marketingNotices[secrowno];
        } else {
            return "$" + fieldName;
        }
    }

    @Override
    public int getSectionRepetitionY(String sectionName) {
        // ds_Code needs a barcode found in the instructions, while ds_Barcode depends only on
        // copy. ds_SerialNo and ds_PhoneNo call length() on their values, so the printable data
        // must not return null for them.
        if (sectionName.equals("ds_DateTimeExpiration"))
            return (printable.getDateTimeExpiration() == null) ? 0 : 1;
        else if (sectionName.equals("ds_Code"))
            return ((barcode != null) && (barcode.length() > 0)) ? 1 : 0;
        else if (sectionName.equals("ds_Barcode"))
            return copy ? 0 : 1;
        else if (sectionName.equals("ds_SerialNo"))
            return (printable.getSerialNo().length() == 0) ? 0 : 1;
        else if (sectionName.equals("ds_PhoneNo"))
            return (printable.getPhoneNo().length() == 0) ? 0 : 1;
        else if (sectionName.equals("ds_MarketingNotices"))
            return marketingNotices.length;
        else if (sectionName.equals("ds_Instruction"))
            return (marketingNotices.length > 0) ? 1 : 0;
        else
            return 1;
    }

    @Override
    public int getSectionRepetitionX(String sectionName) {
        return 1;
    }

    @Override
    public boolean isSubsectionVisible(String sectionName) {
        // Every subsection is reported visible, unlike in the other adapters.
        return true;
    }

    @Override
    public Image getImage(String sectionName, String fieldName) {
        // The same logo is returned for every section and field name.
        return printable.getLogo();
    }
}
