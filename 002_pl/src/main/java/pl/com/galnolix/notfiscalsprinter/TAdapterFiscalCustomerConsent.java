/*
 * Exposes a customer being edited, together with that customer's consents, through the
 * fiscal-printer customer-consent interface. The constructor reads the consent preview list once
 * and wraps each entry, marking all of them as belonging to a new customer when the customer id is
 * null. The address and contact getters read the editor live on each call.
 */
package pl.com.galnolix.notfiscalsprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPConsent;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomerConsent;
import pl.com.galnolix.retail.customers.IConsent;
import pl.com.galnolix.retail.customers.ICustomerEditor;

public class TAdapterFiscalCustomerConsent implements IFPCustomerConsent
{
	
	private ICustomerEditor locCustEditor = null;
	private IFPConsent[] consentTbl = null;
	

	
	public TAdapterFiscalCustomerConsent(ICustomerEditor locCustEditor)
	{
		super();
		this.locCustEditor = locCustEditor;
		
		IConsent[] locConsentList = locCustEditor.getRODOEditor().getConsentListPreview();
		// One wrapper is made per consent, in the order of the preview list.
		consentTbl = new TAdapterFiscalConsent[locConsentList.length];
		boolean isNewCustomer = false;
		
		// A null id makes every wrapped consent print an empty status text.
		if(this.locCustEditor.getId().isNull())
		{
			isNewCustomer = true;
		}
		
		for(int td = 0; td<locConsentList.length; td++)
		{
			consentTbl[td] = new TAdapterFiscalConsent(locConsentList[td], isNewCustomer);
		}
	}

	@Override
	public String getCustomerName()
	{
		return locCustEditor.getName();
	}

	@Override
	public String getCounty()
	{
		return locCustEditor.getPowiat();
	}

	@Override
	public String getGmina()
	{
		return locCustEditor.getGmina();
	}

	@Override
	public String getCity()
	{
		return locCustEditor.getCity();
	}

	@Override
	public String getStreet()
	{
		return locCustEditor.getStreet();
	}

	@Override
	public String getHouse()
	{
		return locCustEditor.getHouse();
	}

	@Override
	public String getApartment()
	{
		return locCustEditor.getApartment();
	}

	@Override
	public String getZIPCode()
	{
		return locCustEditor.getZIPCode();
	}

	@Override
	public String getPostOffice()
	{
		return locCustEditor.getPoczta();
	}

	@Override
	public String getProvince()
	{
		return locCustEditor.getProvince();
	}

	@Override
	public String getNip()
	{
		return locCustEditor.getNip();
	}

	@Override
	public String getEmail()
	{
		return locCustEditor.getEmail();
	}

	@Override
	public String getPhoneNumber()
	{
		return locCustEditor.getPhoneNumber();
	}

	@Override
	public IFPConsent[] getConsents()
	{
		// Returns the array built in the constructor, so consents changed in the editor afterwards
		// are not reflected.
		return consentTbl;
	}

}
