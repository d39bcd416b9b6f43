/*
 * Presents a prepaid bill as printable document data. A template printer asks getField for single
 * values by name, getSectionRepetitionY for how often each section prints, and getFieldRepeatable
 * for rows of repeated sections. Values are read from the wrapped bill on each call, except
 * marketing notices, which the constructor wraps and converts once into an array.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Adapta IBillPrintableData do IDocumentPrintData, żeby można było go wydrukować.
 * The class TAdapterBill is an adapter that allows printing an IBillPrintableData
 * object as IDocumentPrintData.
 *
 */
final class TAdapterBill implements IDocumentPrintData {

    /**
     * Source of every field value; it is queried on each lookup.
     */
    private final IBillPrintableData printable;
    /**
     * True selects "KOPIA" for uf_OrygCopy, false selects "ORYGINAŁ".
     */
    private final boolean copy;
    // generacja zawartości noticesów
    private String[] marketingNotices; // teksty ulotek tu przez wzgledy implemetacyjne ( wydruk )
    /**
     * Printer line width in characters, used both to wrap the notices and to convert each wrapped
     * line.
     */
    private static final int PRINTER_LINE_LEN = 32;

    /**
     * Konstruktor adaptera.
     *
     * @param printable obiekt drukowalny
     * @param copy      czy wydruk ma mieć napis KOPIA?
     */
    TAdapterBill(IBillPrintableData printable, boolean copy) {
        // Before wrapping, "$n" becomes a line break and "$l" is put on a line of its own, so
        // "A$lB" reaches the wrapper as "A\n$l\nB".
        this.printable = printable;
        this.copy = copy;
        // ulotki marketingowe zawijane do szerokości linii drukarki
        String[] wrapped = TTools.wrapWordsToStrings(printable.getMarketingNotices().
                replace("$n", "\n").
                replace("$l", "\n$l\n"), PRINTER_LINE_LEN);
        // konwersja
        marketingNotices = new String[wrapped.length];
        // One converted entry per wrapped line, so row i asked by getFieldRepeatable maps to
        // marketingNotices[i], and the section length equals wrapped.length.
        for (int i = 0; i < wrapped.length; i++) marketingNotices[i] = TAdapterTools.convertPrepaidInstrLine(wrapped[i], PRINTER_LINE_LEN);
    }

    /**
     * Fields are matched by name only; section is ignored, and the first matching branch wins.
     */
    @Override
    public String getField(String section, String name) {
        if (name.equals("uf_OrygCopy")) {
            return (copy)
                   ? "KOPIA" : "ORYGINAŁ";
        }
        if (name.equals("uf_HeaderName")) {
            // Header types other than the four listed give an empty heading.
            switch (printable.getHeaderType()) {
            case ACCEPT_BILL:
                return "POTWIERDZENIA ZAPŁATY nr:";
            case ACCEPT_ERROR:
                return "BŁĘDU ZAPŁATY nr.";
            case CANCEL_BILL:
                return "POTWIERDZENIA ANULOWANIA nr:";
            case CANCEL_ERROR:
                return "BŁĘDU ANULOWANIA ZAPŁATY nr.";
            default:
                return "";
            }
        }
        if (name.equals("uf_PaymentHeaderName")) {
            // Only ACCEPT_BILL and CANCEL_BILL have a payment heading; any other type, including
            // both error types, gives an empty string.
            switch (printable.getHeaderType()) {
            case ACCEPT_BILL:
                return "PŁATNOŚCI DOKONANO W: ";
            case CANCEL_BILL:
                return "PŁATNOŚCI USUNIĘTO W: ";
            default:
                return "";
            }
        }
        if (name.equals("uf_DateTimeCurrent")) {
            // Prints the current time as zero-padded year-month-day and 24-hour
            // hour:minute:second.
            return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", printable.getDateTimeCurrent());
        }
        if (name.equals("uf_Tid")) {
            return printable.getTID();
        }
        if (name.equals("uf_Cashier")) {
            return printable.getCashierName();
        }
        if (name.equals("uf_HashCode")) {
            return printable.getHashCode();
        }
        if (name.equals("uf_ProductName")) {
            return printable.getProductName();
        }
        if (name.equals("uf_BillerName")) {
            return printable.getBillerName();
        }
        if (name.equals("uf_ProductBarcode")) {
            return printable.getProductBarcode();
        }
        if (name.equals("uf_ValOriginalAmount")) {
            return printable.getValOriginalAmount().toStringFormatted("0.00 zł");
        }
        if (name.equals("uf_ValInterest")) {
            return printable.getValInterest().toStringFormatted("0.00 zł");
        }
        if (name.equals("uf_ValCommission")) {
            return printable.getValCommission().toStringFormatted("0.00 zł");
        }
        if (name.equals("uf_ValTotal")) {
            return printable.getValTotal().toStringFormatted("0.00 zł");
        }
        if (name.equals("uf_InvoiceNo")) {
            return String.valueOf(printable.getTransactionNo());
        }
        if (name.equals("uf_ShopName")) {
            // Line breaks in the shop name become spaces, so the name comes back as a single line
            // of text.
            return printable.getShopInfo().getName().replace('\n', ' ');
        }
        if (name.equals("uf_ShopAddress1")) {
            return printable.getShopInfo().getUlicaDomLokal();
        }
        if (name.equals("uf_ShopAddress2")) {
            return printable.getShopInfo().getMiastoPoczta();
        }
        if (name.equals("uf_PosNo")) {
            return String.valueOf(printable.getPOSNumber());
        }
        // Unmatched names return "@" plus the name, so "uf_Foo" gives "@uf_Foo".
        return "@" + name;
    }

    @Override
    public String getFieldRepeatable(String section, int row, int column, String name) {
        // algorytm wyświelenia ulotek marketingowych
        if (name.equals("uf_MarketingNotices") && row < marketingNotices.length) return marketingNotices[row];
        // Any other name, or a row at or beyond the notice count, returns "$" plus the name.
        return "$" + name;
    }

    /**
     * Each amount section prints once when its amount is non-zero and gets 0 repetitions when the
     * amount is zero; unlisted sections default to one repetition.
     */
    @Override
    public int getSectionRepetitionY(String section) {
        if (section.equals("ds_ValOriginalAmount")) return printable.getValOriginalAmount().isZero() ? 0 : 1;
        if (section.equals("ds_ValInterest")) return printable.getValInterest().isZero() ? 0 : 1;
        if (section.equals("ds_ValCommission")) return printable.getValCommission().isZero() ? 0 : 1;
        if (section.equals("ds_ValTotal")) return printable.getValTotal().isZero() ? 0 : 1;
        // One repetition per wrapped notice line; with no notices the section is not printed.
        if (section.equals("ds_MarketingNotices")) return  marketingNotices.length;
        return 1;
    }

    @Override
    public int getSectionRepetitionX(String section) {
        return 1;

    }

    @Override
    public boolean isSubsectionVisible(String section) {
        return true;  // w ten sposób nie korzystamy
    }

    @Override
    public Image getImage(String section, String field) {
        return null;

    }
}
