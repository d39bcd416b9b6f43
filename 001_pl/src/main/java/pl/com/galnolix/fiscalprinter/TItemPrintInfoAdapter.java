/*
 * Holds an item's name, identifier and description for IItemPrintInfo, returning the identifier
 * from getBarcode; the constructor replaces each empty-string default, even with null.
 */
package pl.com.galnolix.fiscalprinter;

class TItemPrintInfoAdapter implements IItemInfoPrinter.IItemPrintInfo {

  private String locBarcode = "", locName = "", locDescription = "";

  TItemPrintInfoAdapter( String name, String idtf, String descr ) {
    locName = name;
    locBarcode = idtf;
    locDescription = descr;
  }

  @Override
  public String getBarcode() {
    return locBarcode;
  }

  @Override
  public String getDescription() {
    return locDescription;
  }

  @Override
  public String getName() {
    return locName;
  }
}
