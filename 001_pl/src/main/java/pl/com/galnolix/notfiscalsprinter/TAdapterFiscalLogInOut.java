/*
 * Supplies the data for a cashier log-in or log-out printout by answering the print engine's
 * section and field queries from the shop info, the operator, the register number and the clock.
 * The shop name is wrapped once, in the constructor, to the 32-character line width. The
 * ds_ShopName section repeats once per wrapped line, and getFieldRepeatable hands those lines out
 * by index. The logIn flag picks which of the two header sections is printed.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TAdapterFiscalLogInOut
        implements IDocumentPrintData {

    private final IShopInfo shopInfo;
    private final IFiscalPrinter.IFPOperator operator;
    private final String ecrNo;
    private final boolean logIn;
    private final String stringsShopName[];

    TAdapterFiscalLogInOut(IShopInfo shopInfo, IFiscalPrinter.IFPOperator operator, String ecrNo, boolean logIn) {
        this.shopInfo = shopInfo;
        this.operator = operator;
        this.ecrNo = ecrNo;
        this.logIn = logIn;

        // Wrapping once here keeps the line count in getSectionRepetitionY and the lines in
        // getFieldRepeatable in step.
        stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
    }

    //
    // IDocumentPrintData
    //
    @Override
    public int getSectionRepetitionY(String treeName) {
        // Exactly one of the two header sections gets a count of 1, so only the matching header
        // prints, and every other section prints once.
        if (treeName.equals("ds_ShopName"))
            return stringsShopName.length;
        else if (treeName.equals("ds_HeaderLogIn"))
            return logIn ? 1 : 0;
        else if (treeName.equals("ds_HeaderLogOut"))
            return logIn ? 0 : 1;
        return 1;
    }

    @Override
    public int getSectionRepetitionX(String treeName) {
        return 1;
    }

    @Override
    public boolean isSubsectionVisible(String sName) {
        return false;
    }

    @Override
    public String getFieldRepeatable(String sName, int iIndexY, int iIndexX, String sFieldName) {
        if (sName.equals("ds_ShopName"))
            return stringsShopName[iIndexY];
        // Any other repeatable field comes back as its name between '%' and '?' instead of null.
        return "%" + sFieldName + "?";
    }

    @Override
    public String getField(String sName, String sFieldName) {
        if (sFieldName.equals("uf_ShopAddress"))
            return shopInfo.getStreet();
        if (sFieldName.equals("uf_ShopPostalCode"))
            return shopInfo.getZIPCode();
        if (sFieldName.equals("uf_ShopCity"))
            return shopInfo.getCity();
        if (sFieldName.equals("uf_ShopNip"))
            return shopInfo.getNip();

        // The clock is read at each call, so the time is when the field is filled, not when the
        // adapter was built.
        if (sFieldName.equals("uf_DocDateTime"))
            return TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");

        if (sFieldName.equals("uf_DocPosName"))
            return ecrNo;
        if (sFieldName.equals("uf_CashierName"))
            return operator.getFirstName() + " " + operator.getFamilyName();
        if (sFieldName.equals("uf_CashierId"))
            return operator.getName();

        return "@" + sFieldName + "?";
    }

    @Override
    public Image getImage(String sName, String sImageName) {
        return null;
    }
    private static final int PRINTER_LINE_LEN = 32;
}
