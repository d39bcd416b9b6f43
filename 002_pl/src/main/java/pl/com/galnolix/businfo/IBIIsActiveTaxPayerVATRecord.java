/*
 * Answer to a VAT-list query; note that isBankSubaccount returns text, not a boolean.
 */
package pl.com.galnolix.businfo;

import java.util.List;

import pl.com.galnolix.businfo.vatpayer.TBIVatService;

public interface IBIIsActiveTaxPayerVATRecord {
  public boolean isActive();

  public String getInfo();

  public boolean isError();

  public TBIVatService.VatStatus getVatStatus();

  public List<String> getBankAccounts();

  public String isBankSubaccount();

}
