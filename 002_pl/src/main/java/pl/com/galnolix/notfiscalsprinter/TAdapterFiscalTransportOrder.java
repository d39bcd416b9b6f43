/*
 * Supplies print data for a transport or pickup order slip on a 32-character line. Two flags steer
 * the headers: isCustomerPickup chooses the customer header or the transport header, and isUpdate
 * adds a separate header when set. The shop name is wrapped once in the constructor, and every
 * other field is read on demand. Missing customer, driver and order values are returned as empty
 * strings, so the slip prints blanks instead of null.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TAdapterFiscalTransportOrder implements IDocumentPrintData {
    private final static int PRINTER_LINE_LEN = 32;

    private final IShopInfo shopInfo;
    private final IPropertyCustomerDef customer;
    private final String[] stringsShopName;
    private final String orderNumber;
    private final String driverName;
    private final boolean isCustomerPickup;
    private final boolean isUpdate;

    TAdapterFiscalTransportOrder(IShopInfo shopInfo, IPropertyCustomerDef customer,
                                 String orderNumber, String driverName,
                                 boolean isCustomerPickup, boolean isUpdate) {
        this.shopInfo = shopInfo;
        this.customer = customer;
        this.orderNumber = orderNumber;
        this.driverName = driverName;
        this.isCustomerPickup = isCustomerPickup;
        this.isUpdate = isUpdate;

        // The shop name is wrapped once, so ds_ShopName's row count and its rows come from the
        // same array.
        stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
    }

    @Override
    public Image getImage(String sectionName, String fieldName) {
        return null;
    }

    @Override
    public int getSectionRepetitionY(String sectionName) {
        // The customer and transport headers exclude each other: a pickup gives them one and zero
        // rows, any other order gives zero and one. ds_HeaderIsUpdate does not depend on either of
        // them.
        if (sectionName.equals("ds_ShopName"))
            return stringsShopName.length;
        else if (sectionName.equals("ds_HeaderCustomer"))
            return isCustomerPickup ? 1 : 0;
        else if (sectionName.equals("ds_HeaderTransport"))
            return isCustomerPickup ? 0 : 1;
        else if (sectionName.equals("ds_HeaderIsUpdate"))
            return isUpdate ? 1 : 0;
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
        // The section name selects the shop name rows, and secrowno must be below
        // stringsShopName.length.
        if (sectionName.equals("ds_ShopName"))
            return stringsShopName[secrowno];
        else
            return "%" + fieldName + "?";
    }


    @Override
    public String getField(String sectionName, String fieldName) {
        // The shop fields are read on each call. uf_DocDate puts the time before the date, in
        // hours:minutes then day-month-year order.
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
        else if (fieldName.equals("uf_DocDate"))
            return TDateTimeFactory.createDateTime().toStringFormatted("HH:mm dd-MM-yyyy");

        else if (fieldName.equals("uf_CustomerName")) {
            // customer is dereferenced without a check, so it must not be null, but a null
            // customer name prints as empty text.
            if (customer.getCustomerName() != null)
                return customer.getCustomerName();
            return "";
        } else if (fieldName.equals("uf_DriverName")) {
            // With no driver given, the field prints as empty text.
            if (driverName != null)
                return driverName;
            return "";
        }

        // The parties object is fetched once per call, even for names it does not serve. When it
        // is null, the phone and address fields print empty.
        final ICustomer customerParties = customer.getCustomer();
        if (fieldName.equals("uf_CustomerPhone")) {
            if (customerParties != null)
                return customerParties.getPhoneNumber();
            return "";
        } else if (fieldName.equals("uf_CustomerAddressLine1")) {
            if (customerParties != null)
                return customerParties.getMiastoPoczta();
            return "";
        } else if (fieldName.equals("uf_CustomerAddressLine2")) {
            if (customerParties != null)
                return customerParties.getUlicaDomLokal();
            return "";
        } else if (fieldName.equals("uf_OrderNumber")) {
            // A null order number and an empty one both print as empty text.
            if (orderNumber != null && orderNumber.length() > 0)
                return orderNumber;
            return "";
        } else
            return "@" + fieldName + "?";
    }
}
