/*
 * Wraps an ICustomer so a caller can read and change its bank account list by index or by account
 * object, forwarding every call to that customer. Getters and setters pass ECustomerException up,
 * while the lookup methods print it and return null or -1. Removal marks an account inactive and
 * queues it on the customer before dropping it from the list.
 */
package pl.com.galnolix.retail.customers;

public class TCustomerBankAccountListEditor {
	
  /**
   * The customer whose account list every method reads and changes; it is set only by the
   * constructor, so a null customer makes each delegating call throw NullPointerException.
   */
  private ICustomer cust =null;
  /*package*/ boolean modified=false;


	public TCustomerBankAccountListEditor(ICustomer locCust)
	{
		cust = locCust;
	}
	
	public int bankAccountCount()
	{
		return cust.bankAccountCount();
	}
	
	public void dispose()
	{
		
	}
	
	public String bankAccountGetNrKonta(int index) throws ECustomerException
	{
		return cust.bankAccountGetNrKonta(index);
	}
	
	public  String  bankAccountGetNazwaBanku(int index) throws ECustomerException
	{
		return cust.bankAccountGetNazwaBanku(index);
	}
	
	public String bankAccountGetOpis(int index) throws ECustomerException
	{
		return cust.bankAccountGetOpis(index);
	}
	
	public String bankAccountGetWaluta(int index) throws ECustomerException
	{
		return cust.bankAccountGetWaluta(index);
	}
	
	public String bankAccountGetWykazVat(int index) throws ECustomerException
	{
		return cust.bankAccountGetWykazVat(index);
	}
	
	public String bankAccountGetDomyslne(int index) throws ECustomerException
	{
		return cust.bankAccountGetDomyslne(index);
	}
	
	public void bankAccountSetNrKonta(int index, String nrKonta) throws ECustomerException
	{
		cust.bankAccountSetNrKonta(index, nrKonta);
	}
	
	public void bankAccountSetNazwaBanku(int index, String nazwaBanku) throws ECustomerException
	{
		cust.bankAccountSetNazwaBanku(index, nazwaBanku);
	}
	
	public void bankAccountSetOpis(int index, String opis) throws ECustomerException
	{
		cust.bankAccountSetOpis(index, opis);
	}
	
	public void bankAccountSetWaluta(int index, String waluta) throws ECustomerException
	{
		cust.bankAccountSetWaluta(index, waluta);
	}
	
	/**
	 * The VAT-list and default flags are written here as int but read back as String by the
	 * matching getters above.
	 */
	public void bankAccountSetWykazVat(int index, int wykazVat) throws ECustomerException
	{
		cust.bankAccountSetWykazVat(index, wykazVat);
	}
	
	public void bankAccountSetDomyslne(int index, int domyslne) throws ECustomerException
	{
		cust.bankAccountSetDomyslne(index, domyslne);
	}

	public TCustomerBankAccount bankAccountGetBank(int index)
	{
		// Returns null instead of throwing when the customer rejects the index, so callers must
		// check for null.
		try {
			return cust.bankAccountGet(index);
		} catch (ECustomerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public TCustomerBankAccount bankAccountGetBank(TCustomerBankAccount bankAccount)
	{
		try {
			return cust.bankAccountGet(bankAccount);
		} catch (ECustomerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Falls back to -1 when the lookup throws, so callers must check for it.
	 */
	public int bankAccountGetBankIndex(TCustomerBankAccount bankAccount)
	{
		try {
			return cust.bankAccountGetIndex(bankAccount);
		} catch (ECustomerException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public void addBankAccount(TCustomerBankAccount bankAccount)
	{
		cust.addBankAccount(bankAccount);
	}
	
	public void editBankAccount(TCustomerBankAccount bankAccountToReplace, TCustomerBankAccount bankAccount)
	{
		cust.editBankAccount(bankAccountToReplace, bankAccount);
	}
	
	public void cancelChanges()
	{
		// Only clears the flag; edits already forwarded to the customer are not reverted here.
		this.modified = false;
	}
	
	public void bankAccountToRemove(int index)
	{
		try {
			// The account is deactivated and queued for removal before it is dropped, because once
			// bankAccountRemove runs the same index refers to a different account or none.
			cust.bankAccountGet(index).setIsActive(0);
			cust.addBankAccountToRemove(cust.bankAccountGet(index));
			cust.bankAccountRemove(index);
		} catch (ECustomerException e) {
			e.printStackTrace();
		}

	}

}
