/*
 * Supplies the data for an item list printed on a non-fiscal printer. The constructor wraps the
 * shop name into lines of 40 characters and turns the whole item list into one array of pre-marked
 * text lines. The layout engine then only repeats ds_ItemLine once per line and reads each line by
 * row index.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IItemInfoPrinter.IItemPrintInfo;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Implementacja IDocumentPrintData dla wydruku listy towarów
 * Na podstawie danych do wydruku generuje wydruk na drukarce niefiskalnej.
 */
class TAdapterFiscalItemsInfo implements IDocumentPrintData {

  private final IShopInfo shopInfo;
  private final String[] stringsShopName;
  private final String[] stringsItemLines;
  private static final int PRINTER_LINE_LEN = 40;

  TAdapterFiscalItemsInfo(IShopInfo shopInfo,
                          IItemPrintInfo[] _list) {
    super();
    this.shopInfo = shopInfo;
    stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
    stringsItemLines = createItemLines(_list);
  }

  private String[] createItemLines(IItemPrintInfo[] _list) {
    final StringBuilder lineBuffer = new StringBuilder();
    for (IItemPrintInfo row : _list) {
      String itemName = TTools.strMax(row.getName().replace('\'', '\"').replace('@', '*'), 26);
      lineBuffer.append("@XB@");
      lineBuffer.append(String.format("@TC,%d,'%s'@", 40, itemName));
      lineBuffer.append("\n");

      String barcode = TTools.strMax(row.getBarcode().replace('\'', '\"').replace('@', '*'), 26);
      lineBuffer.append("@XB@");
      lineBuffer.append(String.format("@TC,%d,'%s'@", 40, barcode));
      lineBuffer.append("\n");

      lineBuffer.append("@XN@");
      lineBuffer.append(TTools.wrapWordsToString(row.getDescription(), 40));
      lineBuffer.append("\n");

      lineBuffer.append(TTools.strMinMax("", 40, 40, '-'));
      lineBuffer.append("\n");
    }

    // Splitting on newlines after the loop gives the rows that getSectionRepetitionY counts for
    // ds_ItemLine.
    return TTools.strSplit(lineBuffer.toString(), "\n");
  }

  @Override
  public int getSectionRepetitionY(String sectionId) {
    if (sectionId.equals("ds_ShopName")) {
      return stringsShopName.length;
    }
    else if (sectionId.equals("ds_ItemLine")) {
      return stringsItemLines.length;
    }
    else {
      return 1;
    }
  }

  @Override
  public int getSectionRepetitionX(String sectionId) {
    return 1;
  }

  @Override
  public boolean isSubsectionVisible(String subsectionId) {
    return false;
  }

  @Override
  public String getFieldRepeatable(String sectionId,
                                   int rowIndex,
                                   int columnIndex,
                                   String fieldId) {
    // Rows are chosen by fieldId, not sectionId, so the field names in the template decide which
    // array is read.
    if (fieldId.equals("uf_ShopName")) {
      return stringsShopName[rowIndex];
    }
    else if (fieldId.equals("uf_ItemLine")) {
      return stringsItemLines[rowIndex];
    }
    else {
      return "%" + fieldId + "?";
    }

  }

  @Override
  public String getField(String sectionId,
                         String fieldId) {

    if (fieldId.equals("uf_ShopAddress")) {
      return shopInfo.getStreet();
    }
    else if (fieldId.equals("uf_ShopPostalCode")) {
      return shopInfo.getZIPCode();
    }
    else if (fieldId.equals("uf_ShopCity")) {
      return shopInfo.getCity();
    }
    else if (fieldId.equals("uf_ShopNip")) {
      return shopInfo.getNip();
    }
    else if (fieldId.equals("uf_DocDateTime")) {
      return TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
    }
    else {
      // Unknown single fields print as @fieldId?.
      return "@" + fieldId + "?";
    }
  }

  @Override
  public Image getImage(String sectionId,
                        String fieldId) {
    return null;
  }

}
