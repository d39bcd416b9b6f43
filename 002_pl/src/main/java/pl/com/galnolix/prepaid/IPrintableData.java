/*
 * Fields that every printable receipt shares, extended by the prepaid and bill printable data
 * types: shop, POS, cashier, current time, product and identifiers.
 */
package pl.com.galnolix.prepaid;

import java.util.GregorianCalendar;

import pl.com.galnolix.retail.shopinfo.IShopInfo;

public interface IPrintableData {

    public IShopInfo getShopInfo();

    public int getPOSNumber();

    public String getCashierName();

    public GregorianCalendar getDateTimeCurrent();

    public String getProductName();

    public String getTID();

    public String getUID();

    public String getPID();

    public String getHashCode();

}
