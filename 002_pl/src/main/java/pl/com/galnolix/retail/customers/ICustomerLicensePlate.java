/*
 * One licence plate entry: number, format, plate type, saved state and linked card code and id;
 * asUdr converts it to a UdrStruct.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrStruct;

public interface ICustomerLicensePlate {

    public String getLicensePlate();

    public String getNumberFormat();
    
    public UdrStruct asUdr();
    
    public Integer getCustomerCardId();

    public boolean isSaved();

    public String getCardCode();
    
    public ICustomerLicensePlate duplicate();

    public ICustomerLicensePlate getLicensePlateOld();

    public int getPlateType();
}
