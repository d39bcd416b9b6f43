/*
 * One lookup session on a service: it fetches a record or a VAT-list answer for searchNip and
 * reports failures as EBIException.
 */
package pl.com.galnolix.businfo;

public interface IBITransaction {
  
  public IBIService getService();
  
  public IBIDataRecord readData(String searchNip) throws EBIException;
  
  public IBIIsActiveTaxPayerVATRecord isActiveVatPayer(String searchNip) throws EBIException;

  public IBIIsActiveTaxPayerVATRecord isBankSubaccount(String searchNip, String bankAccount) throws EBIException;

}
