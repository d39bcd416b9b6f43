/*
 * Wraps one ICustomer for editing: plain getters and setters pass straight through to the wrapped
 * customer, so edits take effect on it at once. Sub-editors and pick-list properties are built
 * lazily on first request and cached in fields. acceptChanges validates the record, writes it
 * through the data source and disposes the card, discount-level and licence-plate editors.
 * cancelChanges only clears the flag and disposes those same editors. The pick-list properties
 * translate between a list index and a customer field, with a prepended placeholder at index 0
 * meaning "none". A business-register record can fill the address fields, and other customers with
 * the same tax number can be looked up.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.enumproperty.TStringTabValueList;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TCustomerEditor implements ICustomerEditor 
{
	/**
	 * Source for writing the customer and for reading provinces, countries, banks, currencies and
	 * customers by NIP. acceptChanges skips the write when this is null.
	 */
	private ICustomerListEditor.ICustomerDataSource 			custMgr=null;
	private ICustomerCardFormatListEditor.ICustomerCardFormatDs	   		locCardFmtDs=null;
	
	protected ICustomer cust=null;
	/**
	 * Set to true only after acceptChanges has written the customer. It is cleared by
	 * cancelChanges, and also by acceptChanges when there is no data source.
	 */
	private   boolean   Modified=false;
	/**
	 * Each of these caches stays null until its getter first runs. That getter creates the object
	 * once and returns the same instance from then on.
	 */
	private   IPropertyDiscountLevelDef	locDiscountLevelDef=null;	
	private   ICustomerCardListEditor	locCardListEditor=null;
	private   ICustomerAccountListEditor    locAccountListEditor=null;
	private   ICustomerRODOEditor		locConsentListEditor=null;
	private   ICustomerLicensePlateListEditor    locLicensePlateListEditor=null;
	private   TCustomerBankAccountListEditor    locBankAccountListEditor=null;
	
	private	   TCustomerPropertyPriceLevel 		locPropPriceLevel=null;
	private	   TPropertyWojewodztwo				locPropWoj=null;
	private	   TPropertyKraj					locPropKraj=null;
	private	   TPropertyLista					locPropBank=null;
	private	   TPropertyLista					locPropWaluta=null;

	/**
	 * Keeps the given references. All setters of this editor change the same cust object that the
	 * caller passed in.
	 */
	protected TCustomerEditor(ICustomer cust,ICustomerListEditor.ICustomerDataSource custMgr,ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs) 
	{
		this.cust=cust;
		this.custMgr=custMgr;
		this.locCardFmtDs=locCardFmtDs;
	}


	/**
	 * Ustawia nazwę definiowanego rekordu klienta.
	 * @param name nazwa rekordu
	 */
	@Override
	public void setName(String name) 
	{
		// Setters write directly into the wrapped customer. cancelChanges does not restore earlier
		// values.
		cust.setName(name);
	}

	/**
	 * Zwraca nazwę definiowanego klienta
	 */
	@Override
	public String getName() 
	{
		return cust.getName();
	}

	/**
	 * Zwraca numer sklepu/magazynu 
	 */
	@Override
	public Integer getShopNumber() 
	{
		return cust.getShopNumber();
	}
	
	/**
	 * Ustawia numer sklepu/magazynu 
	 */
	@Override
	public void setShopNumber(Integer shopNumber) 
	{
		cust.setShopNumber(shopNumber);
	}

	/**
	 * Ustawia miasto 
	 * @param city miasto 
	 */
	@Override	
	public void setCity(String city)
	{
		this.cust.setCity(city);
	}
	
	/**
	 * Zwraca miasto
	 * @return nazwa miasta
	 */
	@Override	
	public String getCity()
	{
		return cust.getCity();
	}
	
	/**
	 * Ustawia kod pocztowy 
	 * @param zipCode kod pocztowy
	 */
	@Override	
	public void setZIPCode(String zipCode)
	{
		this.cust.setZIPCode(zipCode);
	}
	
	/**
	 * Zwraca kod pocztowy części adresowej
	 */
	@Override	
	public String getZIPCode()
	{
		return cust.getZIPCode();
	}

	
	/**
	 * Ustawia ulicę 
	 * @param street ulica w adresie
	 */
	@Override	
	public void setStreet(String street)
	{
		cust.setStreet(street);
	}
	
	/**
	 * Zwraca nazwę ulicy
	 */
	@Override	
	public String getStreet()
	{
		return cust.getStreet();
	}

	/**
	 * Ustawia numer domu
	 * @param house numer domu w adresie
	 */
	@Override	
	public void setHouse(String house)
	{
		cust.setHouse(house);
	}
	
	/**
	 * Zwraca numer domu
	 */
	@Override	
	public String getHouse()
	{
		return cust.getHouse();
	}
	
	@Override	
	public void setApartment(String apartment)
	{
		cust.setApartment(apartment);
	}
	
	@Override	
	public String getApartment()
	{
		return cust.getApartment();
	}

	@Override	
	public void setBankName(String bankName)
	{
		cust.setBankName(bankName);
	}
	
	@Override	
	public String getBankName()
	{
		return cust.getBankName();
	}


	@Override	
	public void setBankAccount(String bankAccount)
	{
		cust.setBankAccount(bankAccount);
	}
	
	@Override	
	public String getBankAccount()
	{
		return cust.getBankAccount();
	}
	
	/**
	 * Ustawia numer NIP 
	 * @param nip numer NIP
	 */
	@Override	
	public void setNip(String nip)
	{
		cust.setNip(nip);
	}
	
	/**
	 * Zwraca numer NIP
	 * @return numer NIP
	 */
	@Override	
	public String getNip()
	{
		return cust.getNip();
	}
	
	/**
	 * Ustawia numer telefoniczny 
	 * @param phoneNumber numer telefoniczny
	 */
	@Override	
	public void setPhoneNumber(String phoneNumber)
	{
		cust.setPhoneNumber(phoneNumber);
	}
	
	/**
	 * Zwraca numer telefoniczny 
	 * @return numer telefoniczny
	 */
	@Override	
	public String getPhoneNumber()
	{
		return cust.getPhoneNumber();
	}
	
	@Override	
	public void setEmail(String email)
	{
		cust.setEmail(email);
	}
	
	/**
	 * Zwraca Email 
	 * @return Email
	 */
	@Override	
	public String getEmail()
	{
		return cust.getEmail();
	}
	
	/**
	 * Zwraca listę kart 
	 */
	@Override	
	public ICustomerCardListEditor getCardListDef()
	{
			// Created on first use. acceptChanges also calls this for retail customers, so
			// validation can create the card editor even if the caller never asked for it.
			if(locCardListEditor==null)
				locCardListEditor=new TCustomerCardListEditor(cust,locCardFmtDs,custMgr);
			return locCardListEditor;
	}

	@Override
	public void cancelChanges() 
	{
		// Disposes only the card, discount-level and licence-plate editors, and only if they were
		// created. The account, bank-account and consent editors and the pick-list properties are
		// left as they are.
		Modified=false;
		if(locCardListEditor!=null)
			locCardListEditor.dispose();
		if(locDiscountLevelDef!=null)
			locDiscountLevelDef.dispose();
		if(locLicensePlateListEditor!=null)
			locLicensePlateListEditor.dispose();
	}
	
	/**
	 * First rejects a name that is empty after trimming, so a name of only spaces fails with
	 * CUSTOMER_NAME_CANNOT_BE_EMPTY.
	 */
	@Override
	public void acceptChanges() throws ECustomerEditingException 
	{
		/* Test, czy podano nazwę rekordu klienta */
		if(cust.getName().trim().length()==0)
			throw(new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_NAME_CANNOT_BE_EMPTY));
		/* Test, czy dla klienta detalicznego podano conajmniej jedną
		 * aktywną kartę
		 */
		if(isRetailCustomer())
		{
			// A retail customer needs at least one card whose isDisabled is false. For example,
			// with two cards that are both disabled, ok stays false and
			// RETAIL_CUSTOMER_MUST_HAVE_CARD is thrown.
			boolean ok=false;
			ICustomerCardListEditor cle=getCardListDef();
			for(int i=0;i<cle.getCount();++i)
				if(cle.getItemEditor(i).isDisabled()==false)
				{
					ok=true;
					break;
				}
			if(ok==false)
				throw(new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.RETAIL_CUSTOMER_MUST_HAVE_CARD));
		}
		// At least one of the six role flags must be set. isPerson does not count as a role.
		if(isRetailCustomer()==false &&
		   isCustomer()==false &&
		   isManufacturer()==false &&
		   isSupplier()==false &&
		   isShop()==false &&
		   isCentralStore()==false)
			throw(new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NO_CUSTOMER_TYPE_SELECTED));
		/* Zapisz zmiany w rekordzie klienta */
		if(custMgr!=null)
		{
			// A write failure is rethrown as CUSTOMER_WRITE_ERROR with the original cause. In that
			// case Modified keeps its old value and no editor is disposed.
			try
			{
				custMgr.writeCustomer(cust);
			}
			catch (ECustomerException e) 
			{
				throw(new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_WRITE_ERROR,e));
			}
			// Here Modified means that the record was saved, not that unsaved changes are pending.
			this.Modified=true;
		}
		else
		{
			Modified=false;
		}
		// Disposal runs only after validation and the write have both succeeded, because every
		// failure above throws before reaching this point.
		if(locCardListEditor!=null)
			locCardListEditor.dispose();
		if(locDiscountLevelDef!=null)
			locDiscountLevelDef.dispose();
		if(locLicensePlateListEditor!=null)
			locLicensePlateListEditor.dispose();
	}

	@Override
	public boolean isModified() 
	{
		// Also reports true when a licence-plate editor exists and reports changes, even if
		// acceptChanges has not run.
		return Modified||(locLicensePlateListEditor!=null?locLicensePlateListEditor.isModified():false);
	}

	@Override
	public INumber getDiscountRate() 
	{
		return this.cust.getDiscountRate();
	}
	
	@Override
	public void setDiscountRate(INumber discountRate) 
	{
		cust.setDiscountRate(discountRate);
	}

	@Override
	public IPropertyDiscountLevelDef getDiscountLevel()	throws ECustomerEditingException 
	{
		// Builds the discount-level property from a list editor over the same data source, tied to
		// this customer.
		if(locDiscountLevelDef==null)
			locDiscountLevelDef=new TPropertyDiscountLevelDef(
						new TDiscountLevelListEditor(this.custMgr),
						cust);
		return locDiscountLevelDef;
	}

	@Override
	public IPropertyEnumDef getPropertyDefaultPriceLevel() 
	{
		// The default price-level property reads and writes the wrapped customer.
		if(locPropPriceLevel==null)
			locPropPriceLevel=new TCustomerPropertyPriceLevel(cust);
		return locPropPriceLevel;
	}

	@Override
	public boolean isCentralStore() 
	{
		return cust.isCentralStore();
	}


	@Override
	public boolean isCustomer() 
	{
		return cust.isCustomer();
	}


	@Override
	public boolean isManufacturer() 
	{
		return cust.isManufacturer();
	}


	@Override
	public boolean isRetailCustomer() 
	{
		return cust.isRetailCustomer();
	}


	@Override
	public boolean isShop() 
	{
		return cust.isShop();
	}


	@Override
	public boolean isSupplier() 
	{
		return cust.isSupplier();
	}


	@Override
	public Boolean isPerson() 
	{
		return cust.isPerson();
	}
	
	@Override
	public void setPerson(Boolean person)
	{
		cust.setPerson(person);
	}


	@Override
	public void setCentralStore(boolean centralStore) 
	{
		cust.setCentralStore(centralStore);
	}


	@Override
	public void setCustomer(boolean customer) 
	{
		cust.setCustomer(customer);
	}


	@Override
	public void setManufacturer(boolean manufacturer) 
	{
		cust.setManufacturer(manufacturer);
	}


	@Override
	public void setRetailCustomer(boolean retailCustomer) 
	{
		cust.setRetailCustomer(retailCustomer);
	}


	@Override
	public void setShop(boolean shop) 
	{
		cust.setShop(shop);
	}


	@Override
	public void setSupplier(boolean supplier) 
	{
		cust.setSupplier(supplier);
	}


	@Override
	public String getExternalId() 
	{
		return cust.getExternalId();
	}
	
	@Override
	public UdrIdentifier getId()
	{
		return cust.getId();
	}

	@Override
	public void setExternalId(String externalId) 
	{
		cust.setExternalId(externalId);
	}


	@Override
	public String getAbbrevName() 
	{
		return cust.getAbbrevName();
	}


	@Override
	public void setAbbrevName(String abbrevName) 
	{
		cust.setAbbrevName(abbrevName);
	}


	@Override
	public void carDriverNameAdd(String name) 
	{
		cust.carDriverNameAdd(name);
	}


	@Override
	public String carDriverNameGet(int index) throws ECustomerException 
	{
		return cust.carDriverNameGet(index);
	}


	@Override
	public void carDriverNameRemove(int index) throws ECustomerException 
	{
		cust.carDriverNameRemove(index);
	}


	@Override
	public void carDriverNameSet(int index, String name) throws ECustomerException 
	{
		cust.carDriverNameSet(index,name);
	}


	@Override
	public int carDriverNamesCount() 
	{
		return cust.carDriverNamesCount();
	}

	
	@Override
	public ICustomerAccountListEditor getAccountListDef() 
	{
		if(locAccountListEditor==null)
			locAccountListEditor=new TCustomerAccountListEditor(cust);
		return locAccountListEditor;
	}


	@Override
	public ICustomerLicensePlateListEditor getLicensePlateListDef() 
	{
		if(locLicensePlateListEditor==null)
			locLicensePlateListEditor=new TCustomerLicensePlateListEditor(cust);
		return locLicensePlateListEditor;
	}
	
	@Override
	public TCustomerBankAccountListEditor getBankAccountListDef() 
	{
		if(locBankAccountListEditor==null)
			locBankAccountListEditor=new TCustomerBankAccountListEditor(cust);
		return locBankAccountListEditor;
	}

	@Override
	public IPropertyEnumDef getPropertyBank() throws Exception 
	{
		// The bank list is read from the data source once. Later calls reuse it, along with the
		// index chosen last.
		if(locPropBank==null)
			locPropBank=new TPropertyLista(custMgr.readListaBankow());
		return locPropBank;
	}

	@Override
	public IPropertyEnumDef getPropertyCurrency() throws Exception 
	{
		if(locPropWaluta==null)
			locPropWaluta=new TPropertyLista(custMgr.readListaWalut());
		return locPropWaluta;
	}

	@Override
	public ICustomerRODOEditor getRODOEditor()
	{
		// The cast requires cust to be a TCustomer. Any other ICustomer implementation causes a
		// ClassCastException here.
		if(locConsentListEditor ==null)
			locConsentListEditor = new TCustomerRODOEditor((TCustomer) cust,custMgr);
		return locConsentListEditor;
	}


	@Override
	public void setPoczta(String poczta) 
	{
		cust.setPoczta(poczta);
	}


	@Override
	public String getPoczta() 
	{
		return cust.getPoczta();
	}


	@Override
	public IPropertyEnumDef getPropertyWojewodztwo() throws Exception 
	{
		if(locPropWoj==null)
			locPropWoj=new TPropertyWojewodztwo();
		return locPropWoj;
	}

	@Override
	public IPropertyEnumDef getPropertyKraj() throws Exception 
	{
		if(locPropKraj==null)
			locPropKraj=new TPropertyKraj();
		return locPropKraj;
	}
	
	
	@Override
	public void setPowiat(String powiat) 
	{
		cust.setPowiat(powiat);
	}


	@Override
	public String getPowiat() 
	{
		return cust.getPowiat();
	}


	@Override
	public void setGmina(String gmina) 
	{
		cust.setGmina(gmina);
	}


	@Override
	public String getGmina() 
	{
		return cust.getGmina();
	}


	@Override
	public String getProvince() 
	{
		// Returns the customer's wojewodztwo field, the same value that the TPropertyWojewodztwo
		// pick list reads and writes.
		return cust.getWojewodztwo();
	}

	@Override
	public boolean isCustomerIsTaxPayer() {
		
		return cust.isCustomerIsTaxPayer();
	}


	@Override
	public void setCustomerIsTaxPayer(boolean customerIsTaxPayer) {
		
		cust.setIsCustomerIsTaxPayer(customerIsTaxPayer);
	}
	
	@Override
	public boolean isZgodaPrzetwarzania() 
	{  
       return cust.isZgodaPrzetwarzania();
	}
	
	@Override
	public void setIsZgodaPrzetwarzania(boolean zgodaPrzetwarzania)
	{
		cust.setIsZgodaPrzetwarzania(zgodaPrzetwarzania);
	}

	@Override
	public boolean isCzynnyPodatnikUE() 
	{
		
		return cust.isCzynnyPodatnikUE();
	}
	
	@Override
	public boolean isCzynnyPodatnikNonUE() 
	{
		
		return cust.isCzynnyPodatnikNonUE();
	}
	
	@Override
	public TBIVatService.VatStatus getVatStatus() 
	{
		
		return cust.getVatStatus();
	}

	@Override
	public void setVatStatus(TBIVatService.VatStatus vatStatus) 
	{
	
		cust.setVatStatus(vatStatus);
	}
	

	@Override
	public boolean isBlokadaSprzedazy() {
		
		return cust.isBlokadaSprzedazy();
	}

	@Override
	public IDateTime getDtSprCzynnyPodatnikVat() 
	{
		
		return cust.getDtSprCzynnyPodatnikVat();
		
	}

	@Override
	public String getDtSprCzynnyPodatnikVatAsString()
	{
	   
		// The date is formatted as dd.MM.yyyy. When no check date is stored, the fixed text
		// "01.01.1980" is returned instead of an empty string.
		if(cust.getDtSprCzynnyPodatnikVat()!=null)
		  return cust.getDtSprCzynnyPodatnikVat().toStringFormatted("dd.MM.yyyy");
	   else
		  return "01.01.1980";
        
	}

	@Override
	public void setDtSprCzynnyPodatnikVat(IDateTime dateTime) 
	{
		
		cust.setDtSprCzynnyPodatnikVat(dateTime);
	}


	private  class TPropertyWojewodztwo implements IPropertyEnumDef
	{
		String[] locWojTab=new String[0];
		IEnumValueList locval;
		
		/**
		 * Any exception from reading the list propagates from the constructor, and from there out
		 * of getPropertyWojewodztwo.
		 */
		public TPropertyWojewodztwo() throws Exception 
		{
			locWojTab=custMgr.readListaWojewodztw();
			// Shifts the read list up by one so that index 0 holds the placeholder. For example, a
			// list {A, B} becomes {placeholder, A, B}, and domain index n maps to list entry n-1.
			String[] tmp=new String[locWojTab.length+1];
			tmp[0]="<nie wybrane>";
			for(int i=0;i<locWojTab.length;++i)
				tmp[i+1]=locWojTab[i];
			locWojTab=tmp;
			locval=new TStringTabValueList(locWojTab);
		}

		@Override
		public IEnumValueList getPropertyDomain() 
		{
			return locval;
		}

		@Override
		public int getValueAsDomainIndex() 
		{
			// Matches the customer's value case-insensitively. For example, "b" against
			// {placeholder, A, B} returns 2. An empty or unknown value falls through and returns
			// 0.
			for(int i=0;i<locWojTab.length;++i)
				if(cust.getWojewodztwo().equalsIgnoreCase(locWojTab[i]))
					return i;
			return 0;
		}

		@Override
		public void setValueAsDomainIndex(int val) 
		{
			// Index 0 stores an empty string rather than the placeholder text. Any other index
			// stores the list entry at that position.
			if(val==0)
				cust.setWojewodztwo("");
			else
				cust.setWojewodztwo(locWojTab[val]);
		}
	}
	
	/**
	 * Lista wyboru (banki, waluty) bez powiązania z polem kontrahenta: pamięta tylko ostatnio
	 * wybrany indeks, od którego zaczyna następny edytor konta.
	 */
	private  class TPropertyLista implements IPropertyEnumDef
	{
		IEnumValueList locval;
		/**
		 * Starts at the first entry and stores any index it is given. No customer field is read or
		 * written.
		 */
		int locIndex=0;
		
		public TPropertyLista(String[] lista) 
		{
			locval=new TStringTabValueList(lista);
		}

		@Override
		public IEnumValueList getPropertyDomain() 
		{
			return locval;
		}

		@Override
		public int getValueAsDomainIndex() 
		{
			return locIndex;
		}

		@Override
		public void setValueAsDomainIndex(int val) 
		{
			locIndex=val;
		}
	}
	
	private  class TPropertyKraj implements IPropertyEnumDef
	{
		/**
		 * One country row, pairing its identifier with its display name.
		 */
		private class TTmpKraj
		{
			UdrIdentifier id;
			String nazwa;
		}
		ArrayList<TTmpKraj> lista=new ArrayList<TTmpKraj>();
		IEnumValueList locval;
		
		public TPropertyKraj() throws Exception 
		{
			// Each row is read as a UDR structure with the fields CountryId and Name.
			UdrTable t=custMgr.readKraje();
			for(int i=0;i<t.getCount();++i)
			{
				UdrStruct s=(UdrStruct) t.getValue(i);
				TTmpKraj kraj=new TTmpKraj();
				kraj.id=s.getFieldIdentifierValue("CountryId");
				kraj.nazwa=s.getFieldStringValue("Name");
				lista.add(kraj);
			}
			// Sorts by name, ignoring case, so that the domain order matches lista. For example,
			// names Zeta and alfa become {placeholder, alfa, Zeta}.
			Collections.sort(lista,new Comparator<TTmpKraj>()
			{
				@Override
				public int compare(TTmpKraj kraj, TTmpKraj kraj1) 
				{
					return kraj.nazwa.compareToIgnoreCase(kraj1.nazwa);
				}
			});
			// The placeholder at index 0 shifts the countries by one, so domain index i
			// corresponds to lista.get(i-1).
			String tmp[]=new String[lista.size()+1];
			tmp[0]="<nie wybrany>";
			for(int i=0;i<lista.size();++i)
				tmp[i+1]=lista.get(i).nazwa;
			locval=new TStringTabValueList(tmp);
		}

		@Override
		public IEnumValueList getPropertyDomain() 
		{
			return locval;
		}

		@Override
		public int getValueAsDomainIndex() 
		{
			// Returns 0 for a null country id, for any exception thrown while comparing, and when
			// no identifier matches. Otherwise it returns the matched position plus one.
			if(cust.getCountryId()==null)
				return 0;
			try
			{
				for(int i=0;i<lista.size();++i)
					if(cust.getCountryId().compareUdr(lista.get(i).id)==0)
						return i+1;
			}
			catch(Throwable t)
			{
				return 0;
			}
			return 0;
		}

		@Override
		public void setValueAsDomainIndex(int val) 
		{
			// Index 0 clears the country id to null. Index i stores the id of lista entry i-1.
			if(val==0)
				cust.setCountryId(null);
			else
				cust.setCountryId(lista.get(val-1).id);
		}
	}

	@Override
	public void fillFieldsFromWS(IBIDataRecord bdr) 
	{
		// Overwrites the name, NIP and address fields with the record's values, whatever the
		// customer held before.
		this.setName(bdr.getNameFirm());
		this.setNip(bdr.getNip());
		this.setGmina(bdr.getAddrGmina());
		this.setZIPCode(bdr.getAddrPostalCode());
		this.setCity(bdr.getAddrCity());
		this.setStreet(bdr.getAddrStreet());
		this.setPowiat(bdr.getAddrPowiat());
		this.setPoczta(bdr.getAddrPostal());
		this.setHouse(bdr.getAddrBuildingNo());
		this.setEmail(bdr.getEmail());
		this.setPhoneNumber(bdr.getPhoneNo());
		this.setApartment(bdr.getAddrApartmentNo());
		
		try 
		{
			// Compares the record's province case-insensitively against every domain entry, the
			// placeholder included, and selects the first match. With no match the province stays
			// unchanged. An exception from building the list is printed and swallowed.
			for(int i=0;i<this.getPropertyWojewodztwo().getPropertyDomain().getCount();++i)
				if(this.getPropertyWojewodztwo().getPropertyDomain().getValueAt(i).equalsIgnoreCase(bdr.getAddrWojewodztwo()))
				{
					this.getPropertyWojewodztwo().setValueAsDomainIndex(i);
					break;
				}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public List<ICustomer> checkExistsCustomerByTIN(String nip) 
	{
		// Collects customers with the given NIP, excluding this customer itself. Any exception is
		// printed, and the customers collected so far are returned.
		List<ICustomer> list=new ArrayList<ICustomer>();
		try
		{
			for(ICustomer tmp:custMgr.readCustomerByNip(nip))
			{
				// A new customer has a null or null-valued id, so every match is kept. Otherwise
				// the match whose id compares equal to this customer's id is skipped.
				if( this.getId()==null||
					this.getId().isNull()||
					tmp.getId().compareUdr(this.getId())!=0)
				{
					list.add(tmp);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
}
