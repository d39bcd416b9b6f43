/*
 * Supplies the print engine with the data for an item list: the shop header, then for each item
 * its name, barcode, wrapped description and a dashed separator, all fitted to a 40-character
 * line. The constructor does all text preparation once. It wraps the shop name and flattens every
 * item into one array of printed lines, so the interface methods only look values up. The engine
 * asks getSectionRepetitionY how many rows a section has and then calls getFieldRepeatable with
 * each row index, so those counts and the arrays must stay in step.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IItemInfoPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TAdapterFiscalItemsInfo implements IDocumentPrintData {
    /**
     * Width that the item lines and the wrapped shop name are cut or wrapped to.
     */
    private final static int PRINTER_LINE_LEN = 40;

    private final IShopInfo shopInfo;
    private final String[] stringsShopName;
    private final String[] stringsItemLines;

    TAdapterFiscalItemsInfo(IShopInfo shopInfo, IItemInfoPrinter.IItemPrintInfo[] items) {
        this.shopInfo = shopInfo;
        // The shop name is wrapped once here, so the row count reported for ds_ShopName and the
        // rows returned later come from the same array.
        stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);

        stringsItemLines = createItemLines(items);
    }

    /**
     * Builds all item text into one newline-joined buffer and then splits it, so each array
     * element is one printed row of ds_ItemLine.
     */
    private String[] createItemLines(IItemInfoPrinter.IItemPrintInfo[] items) {
        StringBuilder sb = new StringBuilder();
        for (IItemInfoPrinter.IItemPrintInfo item : items) {
            item.getName().replace('\'', '"');

            // '@' is replaced by '*' before the name is cut to the line width; '@' also starts the
            // placeholder that getField returns for unknown fields.
            final String strItem = TTools.strMax(item.getName().replace('@', '*'), PRINTER_LINE_LEN);
            sb.append(String.format("%s", strItem));
            sb.append("\n");

            // The barcode gets both replacements, single quote to double quote and '@' to '*',
            // before it is cut to the line width.
            final String strBarcode = TTools.strMax(item.getBarcode().replace('\'', '"').replace('@', '*'), PRINTER_LINE_LEN);
            sb.append(String.format("%s", strBarcode));
            sb.append("\n");

            sb.append(TTools.wrapWordsToString(item.getDescription(), PRINTER_LINE_LEN));
            sb.append("\n");

            // Pads an empty string with '-' to exactly the line width, giving the separator after
            // each item.
            sb.append(TTools.strMinMax("", PRINTER_LINE_LEN, PRINTER_LINE_LEN, '-'));
            sb.append("\n");
        }

        // Splitting on the newline turns the buffer into the rows that getFieldRepeatable indexes
        // by secrowno.
        return TTools.strSplit(sb.toString(), "\n");
    }

    @Override
    public int getSectionRepetitionY(String sectionName) {
        // Row counts for the two repeatable sections come from the prepared arrays, and any other
        // section prints once.
        if (sectionName.equals("ds_ShopName"))
            return stringsShopName.length;
        else if (sectionName.equals("ds_ItemLine"))
            return stringsItemLines.length;
        else
            return 1;
    }

    @Override
    public int getSectionRepetitionX(String sectionName) {
        return 1;
    }

    @Override
    public boolean isSubsectionVisible(String sectionName) {
        return false;
    }

    @Override
    public String getFieldRepeatable(String sectionName, int secrowno, int seccolno, String fieldName) {
        // secrowno must be below the row count given for the matching section, or the array index
        // throws. Unknown fields come back as '%name?', so they show up on the printout.
        if (fieldName.equals("uf_ShopName"))
            return stringsShopName[secrowno];
        else if (fieldName.equals("uf_ItemLine"))
            return stringsItemLines[secrowno];
        else
            return "%" + fieldName + "?";
    }

    @Override
    public String getField(String sectionName, String fieldName) {
        // Single-value fields read the shop data on each call. uf_DocDateTime is the time of this
        // call, not of construction. Unknown names return '@name?'.
        if (fieldName.equals("uf_ShopAddress"))
            return shopInfo.getUlicaDomLokal();
        else if (fieldName.equals("uf_ShopAddress2"))
            return shopInfo.getMiastoPoczta();
        else if (fieldName.equals("uf_ShopPostalCode"))
            return shopInfo.getZIPCode();
        else if (fieldName.equals("uf_ShopCity"))
            return shopInfo.getCity();
        else if (fieldName.equals("uf_ShopNip"))
            return shopInfo.getNip();
        else if (fieldName.equals("uf_DocDateTime"))
            return TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
        else
            return "@" + fieldName + "?";
    }

    @Override
    public Image getImage(String sectionName, String fieldName) {
        return null;
    }
}
