/*
 * Index-based list of one customer's licence plates, with a count, per-index reads, adds, sets and
 * removals, plus plate formatting and an existence check by number and type. isModified and
 * isExistsLicensePlateNotSaved report changes not yet written, and dispose releases the editor.
 */
package pl.com.galnolix.retail.customers;

public interface ICustomerLicensePlateListEditor {
    
    
    public int licensePlatesCount();
    public Integer licensePlateGetCustomerCardId(int index) throws ECustomerException;
    public String licensePlateGetCustomerCardCode(int index) throws ECustomerException;
    public String licensePlateGetNumberOrg(int index) throws ECustomerException;
    public boolean licensePlateGetIsSaved(int index) throws ECustomerException;
    /**
     * The short overloads take only a number; the longer ones further down also carry format,
     * plate type, card code and card id.
     */
    public void licensePlateAdd(String licensePlate);
    public void licensePlateSet(int index, String licensePlate)  throws ECustomerException;
    public void licensePlateRemove(int index)  throws ECustomerException;
        
    public boolean isModified();
    public void dispose();
    
    public String formatLicensePlate(String licensePlate);

    public boolean isExistNumber(String number, int plateType);

    public void licensePlateAdd(String number, String numberFormat, int plateType, String cardCode, Integer cardCodeId);
    public void licensePlateAdd(String orgNumber, String numberFormat);
    /**
     * This licensePlateSet takes its index last, unlike the other index-first methods, and
     * declares no checked exception.
     */
    public void licensePlateSet(String orgNumber, String numberFormat, int plateType, String cardCode, Integer cardCodeId, int i);
    public void licensePlateToRemove(int index) throws ECustomerException;

    public boolean isExistsLicensePlateNotSaved();

}
