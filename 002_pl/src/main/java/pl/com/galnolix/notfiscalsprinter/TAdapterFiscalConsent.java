/*
 * Wraps a customer consent record for the fiscal-printer interface, passing most values straight
 * through and turning the numeric status into label text.
 */
package pl.com.galnolix.notfiscalsprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPConsent;
import pl.com.galnolix.retail.customers.IConsent;

public class TAdapterFiscalConsent implements IFPConsent
{
	private IConsent locConsent = null;
	private boolean locIsNewCustomer = false;
	/**
	 * Konstruktor
	 */
	public TAdapterFiscalConsent(IConsent locConsent, boolean locIsNewCustomer)
	{
		super();
		this.locConsent = locConsent;
		this.locIsNewCustomer = locIsNewCustomer;
	}
	

	@Override
	public String getVersion()
	{
		return locConsent.getVersion();
	}

	@Override
	public String getConsentName()
	{
		return locConsent.getConsentName();
	}

	@Override
	public boolean isRequired()
	{
		return locConsent.isRequired();
	}

	@Override
	public int getStatus()
	{
		return locConsent.getStatus();
	}

	@Override
	public String getStatusAsString()
	{
		// A new customer has no recorded answer yet, so no status text is printed whatever the
		// status holds.
		if(locIsNewCustomer)
			return "";
		
		if(locConsent.getStatus() == 1)
		{
			return "Akceptacja";
		}else if(locConsent.getStatus() == 0)
		{
			return "Odmowa";
		}else if(locConsent.getStatus() == -1)
		{
			return "Nie było";
		}
		
		// Status values other than 1, 0 and -1 also print as empty text.
		return "";
	}

	@Override
	public String getTimeAsString()
	{
		return locConsent.getTimeAsString();
	}

	@Override
	public String getText()
	{
		return locConsent.getConsentText();
	}

}
