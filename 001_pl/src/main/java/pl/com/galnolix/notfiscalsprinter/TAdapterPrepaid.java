/*
 * Supplies the data for a prepaid top-up receipt by answering the print engine's section and field
 * queries from an IPrepaidPrintableData object. The constructor turns the instruction text once
 * into the marketingNotices lines. Those lines give both the ds_MarketingNotices repetition count
 * and the repeatable field values. The expiry date, code, serial number and phone number sections
 * print only when their value is present, and the copy flag chooses the copy or original label.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.stela.tools.TTools;

final class TAdapterPrepaid
        implements IDocumentPrintData {

    private final IPrepaidPrintableData printable;
    private final boolean copy;
    private String marketingNotices[];

    TAdapterPrepaid(IPrepaidPrintableData printable, boolean copy) {
        this.printable = printable;
        this.copy = copy;

        //---------------------------------
        // przygotowuje treść reklamy
        //---------------------------------
        //
        String source[] = TTools.wrapWordsToStrings(
                printable.getInstructions().replace("$n", "\n")
                .replace("$l", "\n$l\n"), PRINTER_LINE_LEN);
        // Before wrapping, "$n" became a line break and "$l" was put on its own line, so that line
        // later becomes a row of 32 dashes. Every other line has its remaining codes removed. A
        // line marked "$c", "$e" or "$k" is padded with spaces on alternating sides up to 32, so
        // "$cABC" ends with 15 spaces before and 14 after.
        marketingNotices = new String[source.length];
        for (int i = 0; i < source.length; i++) {
            marketingNotices[i] = TAdapterTools.convertPrepaidInstrLine(source[i], PRINTER_LINE_LEN);
        }
    }

    @Override
    public String getField(String sTreeName, String sFieldName) {

        if (sFieldName.equals("uf_OrygCopy")) {
            return copy ? "KOPIA" : "ORYGINAŁ";
        }

        if (sFieldName.equals("uf_DateTimeCurrent")) {
            // Each %1$t conversion reuses the single argument, which gives a year-month-day
            // hour:minute:second layout.
            return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", printable.getDateTimeCurrent());
        }

        if (sFieldName.equals("uf_Tid")) {
            return printable.getTID();
        }

        if (sFieldName.equals("uf_Cashier")) {
            return printable.getCashierName();
        }

        if (sFieldName.equals("uf_HashCode")) {
            return printable.getHashCode();
        }

        if (sFieldName.equals("uf_ValTotal")) {
            return printable.getValue().toStringFormatted("0.00 zł");
        }

        if (sFieldName.equals("uf_InvoiceNo")) {
            return String.valueOf(printable.getTransactionNo());
        }

        if (sFieldName.equals("uf_ShopName")) {
            // Newlines in the stored name become spaces so the name fits one field.
            return printable.getShopInfo().getName().replace('\n', ' ');
        }

        if (sFieldName.equals("uf_ShopAddress1")) {
            return printable.getShopInfo().getStreet();
        }

        if (sFieldName.equals("uf_ShopAddress2")) {
            return printable.getShopInfo().getZIPCode() + ", " + printable.getShopInfo().getCity();
        }

        if (sFieldName.equals("uf_PosNo")) {
            return String.valueOf(printable.getPOSNumber());
        }

        if (sFieldName.equals("uf_DateTimeExpiration")) {
            return String.format("%1$tY-%1$tm-%1$td", printable.getDateTimeExpiration());
        }

        if (sFieldName.equals("uf_Code")) {
            return printable.getCode();
        }

        if (sFieldName.equals("uf_SerialNo")) {
            return printable.getSerialNo();
        }

        if (sFieldName.equals("uf_PhoneNo")) {
            return printable.getPhoneNo();
        }

        if (sFieldName.equals("uf_ProductName")) {
            return printable.getProductName();
        }

        if (sFieldName.equals("uf_PaymentName")) {
            return printable.getPaymentName();
        }

        // An unknown name comes back as the field name prefixed with '@' rather than null.
        return "@" + sFieldName;
    }

    @Override
    public String getFieldRepeatable(String sTreeName, int iIndex, int iLevel, String sFieldName) {

        // The index check keeps a request past the last notice from throwing, and such a request
        // falls through to the '$'-prefixed name.
        if ((sFieldName.equals("uf_MarketingNotices")) && (iIndex < marketingNotices.length)) {
            return marketingNotices[iIndex];
        }

        return "$" + sFieldName;
    }

    @Override
    public int getSectionRepetitionY(String treeName) {

        if (treeName.equals("ds_DateTimeExpiration")) {
            // A null expiry date gives a count of 0, as do an empty code, serial number or phone
            // number below, so that section is left out.
            return (printable.getDateTimeExpiration() == null) ? 0 : 1;
        }
        if (treeName.equals("ds_Code")) {
            return (printable.getCode().length() == 0) ? 0 : 1;
        }
        if (treeName.equals("ds_SerialNo")) {
            return (printable.getSerialNo().length() == 0) ? 0 : 1;
        }
        if (treeName.equals("ds_PhoneNo")) {
            return (printable.getPhoneNo().length() == 0) ? 0 : 1;
        }
        if (treeName.equals("ds_MarketingNotices")) {
            return marketingNotices.length;
        }
        if (treeName.equals("ds_Instruction")) {
            // The instruction block prints once, and only when at least one notice line exists.
            return (marketingNotices.length > 0) ? 1 : 0;
        }
        return 1;
    }

    @Override
    public int getSectionRepetitionX(String treeName) {
        return 1;
    }

    @Override
    public boolean isSubsectionVisible(String sName) {
        return true;
    }

    @Override
    public Image getImage(String sTreeName, String sImageName) {
        // The same logo is returned whatever image name is asked for.
        return printable.getLogo();
    }

    // szerokość drukarki paragonowych w znakach
    private static final int PRINTER_LINE_LEN = 32;
}
