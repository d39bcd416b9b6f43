/*
 * Supplies print data for a cashier log-in or log-out slip on a 32-character line. The logIn flag
 * picks the header: exactly one of ds_HeaderLogIn and ds_HeaderLogOut gets one row and the other
 * gets none. The shop name is wrapped once in the constructor. Other fields read the shop and
 * operator objects when they are asked for.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TAdapterFiscalLogInOut implements IDocumentPrintData {
    private final static int PRINTER_LINE_LEN = 32;

    private final IShopInfo shopInfo;
    private final IFiscalPrinter.IFPOperator operator;
    private final String ecrNo;
    private final boolean logIn;
    private final String[] stringsShopName;

    TAdapterFiscalLogInOut(IShopInfo shopInfo, IFiscalPrinter.IFPOperator operator, String ecrNo, boolean logIn) {
        this.shopInfo = shopInfo;
        this.operator = operator;
        this.ecrNo = ecrNo;
        this.logIn = logIn;
        // The shop name is wrapped at construction, so the row count and the rows come from the
        // same array.
        stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
    }

    @Override
    public int getSectionRepetitionY(String sectionName) {
        // With logIn true, ds_HeaderLogIn prints once and ds_HeaderLogOut zero times, and false
        // reverses this, so only one header ever appears.
        if (sectionName.equals("ds_ShopName"))
            return stringsShopName.length;
        else if (sectionName.equals("ds_HeaderLogIn"))
            return logIn ? 1 : 0;
        else if (sectionName.equals("ds_HeaderLogOut"))
            return logIn ? 0 : 1;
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
        // Here the section name, not the field name, selects the shop name rows. secrowno must be
        // below stringsShopName.length.
        if (sectionName.equals("ds_ShopName"))
            return stringsShopName[secrowno];
        else
            return "%" + fieldName + "?";
    }

    @Override
    public String getField(String sectionName, String fieldName) {
        // uf_DocPosName returns the ecrNo given to the constructor. uf_CashierName joins the first
        // and family names with one space, while uf_CashierId uses the operator's getName.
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
        else if (fieldName.equals("uf_DocPosName"))
            return ecrNo;
        else if (fieldName.equals("uf_CashierName"))
            return operator.getFirstName() + " " + operator.getFamilyName();
        else if (fieldName.equals("uf_CashierId"))
            return operator.getName();
        else
            return "@" + fieldName + "?";
    }

    @Override
    public Image getImage(String sectionName, String fieldName) {
        return null;
    }
}
