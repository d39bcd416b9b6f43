package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.enumproperty.TStringTabValueList;

/**
 * Implementacja edytora informacji o sklepie
 */
class TShopInfoEditor implements IShopInfoEditor {

	/**
	 * Oryginalne informacje o sklepie
	 */
	private IShopInfo orgShopInfo = null;
	/**
	 * Tymczasowe informacje o sklepie
	 */
	private IShopInfo tmpShopInfo = null;
	/**
	 * Dostawca danych do opracowania informacji o sklepie
	 */
	private IShopInfoEditorDS locDs = null;
	/**
	 * Flaga informująca czy w wyniku operacji edycyjnych informacje o sklepie zostały zmodyfikowane
	 */
	private boolean locIsModified = false;
	/**
	 * Properta województwa, tworzona przy pierwszym użyciu
	 */
	private TPropertyWojewodztwo locPropWoj = null;

	/**
	 * Pobiera adres sklepu
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#getStreet()
	 */
	public String getStreet() {
		// Getters read the working copy, so they show edits made since construction even before
		// acceptChanges is called.
		return tmpShopInfo.getStreet();
	}

	/**
	 * Pobiera kod pocztowy
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#getZIPCode()
	 */
	public String getZIPCode() {
		return tmpShopInfo.getZIPCode();
	}

	/**
	 * Pobiera nazwe sklepu
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#getName()
	 */
	public String getName() {
		return tmpShopInfo.getName();
	}

	/**
	 * Pobiera numer NIP sklepu
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#getNip()
	 */
	public String getNip() {
		return tmpShopInfo.getNip();
	}

	/**
	 * Potwierdza zmiany
	 */
	public void acceptChanges() throws EShopInfoEditingException {

		// The whole working copy is written through the data source; if shopInfoWrite throws, the
		// modified flag is left unchanged.
		locDs.shopInfoWrite(tmpShopInfo);
		orgShopInfo = tmpShopInfo.duplicate();
		// The flag is set only after a successful write, so isModified reports accepted changes
		// rather than pending edits.
		locIsModified = true;

	}

	/**
	 * Odrzuca zmiany
	 */
	public void cancelChanges() {
		// The flag is reset and the working copy is restored from the values last read from or
		// written to the source, so later getters no longer return the rejected edits.
		locIsModified = false;
		tmpShopInfo = orgShopInfo.duplicate();
	}

	/**
	 * Pobiera rachunek bankowy sklepu
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#getBankAccount()
	 */
	public String getBankAccount() {
		return tmpShopInfo.getBankAccount();
	}

	/**
	 * Pobiera nazwę banku obsługującego sklep
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#getBankName()
	 */
	public String getBankName() {
		return tmpShopInfo.getBankName();
	}

	/**
	 * Pobiera nazwe miasta
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#getCity()
	 */
	public String getCity() {
		return tmpShopInfo.getCity();
	}

	/**
	 * Pobiera numer telefony firmy
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#getPhoneNumber()
	 */
	public String getPhoneNumber() {
		return tmpShopInfo.getPhoneNumber();
	}

	/**
	 * Czy informacje o sklepie z wyniku operacji edytowania zostały zmodyfikowane
	 * 
	 * @return <CODE>true</CODE> - jeżeli informacje o sklepie zostały zmodyfikowane, w przeciwnym razie wynikiem jest <CODE>false</CODE>
	 */
	public boolean isModified() {
		// True only after acceptChanges succeeded and no cancelChanges followed it.
		return locIsModified;
	}

	/**
	 * Ustawia rachunek bankowy sklepu zapisując go w tymczasowym obiekcie informacji
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#setBankAccount(java.lang.String)
	 */
	public void setBankAccount(String bankAccount) {
		// Setters change only the working copy; nothing reaches the data source until
		// acceptChanges.
		tmpShopInfo.setBankAccount(bankAccount);
	}

	/**
	 * Ustawia nazwę banku obsługującego sklep zapisując go w tymczasowym obiekcie informacji
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#setBankName(java.lang.String)
	 */
	public void setBankName(String bankName) {
		tmpShopInfo.setBankName(bankName);
	}

	/**
	 * Ustawia nazwę miasta w którym zlokalizowany jest sklep zapisując ją w tymczasowym obiekcie informacji
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#setCity(java.lang.String)
	 */
	public void setCity(String city) {
		tmpShopInfo.setCity(city);
	}

	/**
	 * Ustawia nazwę sklepu zapisując ją w tymczasowym obiekcie informacji
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#setName(java.lang.String)
	 */
	public void setName(String name) {
		tmpShopInfo.setName(name);
	}

	/**
	 * Ustawia numer NIP sklepu zapisując go w tymczasowym obiekcie informacji
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#setNip(java.lang.String)
	 */
	public void setNip(String nip) {
		tmpShopInfo.setNip(nip);
	}

	/**
	 * Ustawia telefon sklepu zapisując go w tymczasowym obiekcie informacji
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#setPhoneNumber(java.lang.String)
	 */
	public void setPhoneNumber(String phoneNumber) {
		tmpShopInfo.setPhoneNumber(phoneNumber);
	}

	/**
	 * Ustawia adres, ulice, sklepu zapisując go w tymczasowym obiekcie informacji
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#setStreet(java.lang.String)
	 */
	public void setStreet(String street) {
		tmpShopInfo.setStreet(street);
	}

	/**
	 * Ustawia kod pocztowy sklepu zapisując go w tymczasowym obiekcie informacji
	 * 
	 * @see pl.com.galnolix.retail.shopinfo.ICompanyInfo#setZIPCode(java.lang.String)
	 */
	public void setZIPCode(String zipCode) {
		tmpShopInfo.setZIPCode(zipCode);
	}

	/**
	 * Exposes the voivodeship of the working copy as an index into the list read from the data
	 * source.
	 */
	private class TPropertyWojewodztwo implements IPropertyEnumDef {

		private String[] locWojTab;

		private IEnumValueList locval;

		public TPropertyWojewodztwo() throws EShopInfoEditingException {

			// The list is read once when the property is built, so later changes in the source are
			// not seen by this instance.
			locWojTab = locDs.readListaWojewodztw();
			locval = new TStringTabValueList(locWojTab);
		}

		/**
		 * Pobiera objekt opisujący dozwolone wartości propretego
		 * 
		 * @see pl.com.galnolix.retail.enumproperty.IPropertyEnumDef#getPropertyDomain()
		 */
		public IEnumValueList getPropertyDomain() {
			return locval;
		}

		/**
		 * Pobiera wartość property
		 * 
		 * @see pl.com.galnolix.retail.enumproperty.IPropertyEnumDef#getValueAsDomainIndex()
		 */
		public int getValueAsDomainIndex() {
			// Matching ignores case; the first equal entry wins, so duplicates in the list resolve
			// to the lower index.
			for (int i = 0; i < locWojTab.length; i++) {
				// Throws NullPointerException if the working copy holds no voivodeship.
				if (tmpShopInfo.getWojewodztwo().equalsIgnoreCase(locWojTab[i]))
					return i;
			}
			// An unmatched value is reported as index 0, the same as a match on the first entry.
			return 0;
		}

		/**
		 * Ustawia wartość propretego
		 * 
		 * @see pl.com.galnolix.retail.enumproperty.IPropertyEnumDef#setValueAsDomainIndex(int)
		 */
		public void setValueAsDomainIndex(int index) {
			// The index must lie in 0..length-1 of the list, otherwise
			// ArrayIndexOutOfBoundsException is thrown.
			tmpShopInfo.setWojewodztwo(locWojTab[index]);
		}

	};

	/**
	 * konstruktor
	 * 
	 * @param ds
	 *            dostawca danych do edycji
	 * @throws EShopInfoEditingException
	 */
	TShopInfoEditor(IShopInfoEditorDS ds) throws EShopInfoEditingException {
		super();
		locDs = ds;
		// The data source is read once here; a failure makes construction throw
		// EShopInfoEditingException.
		orgShopInfo = locDs.shopInfoRead();
		// Edits go to a duplicate so the object read from the source stays as loaded.
		tmpShopInfo = orgShopInfo.duplicate();

	}

	public int getShopNumber() {
		return tmpShopInfo.getShopNumber();
	}

	public void setShopNumber(int shopNumber) {
		tmpShopInfo.setShopNumber(shopNumber);
	}

	public void setHouse(String house) {
		tmpShopInfo.setHouse(house);
	}

	public String getHouse() {
		return tmpShopInfo.getHouse();
	}

	public void setApartment(String apartment) {
		tmpShopInfo.setApartment(apartment);
	}

	public String getApartment() {
		return tmpShopInfo.getApartment();
	}

	public String getPoczta() {
		return tmpShopInfo.getPoczta();
	}

	public void setPoczta(String poczta) {
		tmpShopInfo.setPoczta(poczta);
	}

	public IPropertyEnumDef getPropertyWojewodztwo() throws EShopInfoEditingException {

		// Built lazily and cached, so the data source is asked for the list at most once per
		// editor unless construction throws, in which case the next call retries.
		if (locPropWoj == null)
			locPropWoj = new TPropertyWojewodztwo();

		return (locPropWoj);
	}

	public String getPowiat() {
		return tmpShopInfo.getPowiat();
	}

	public void setPowiat(String powiat) {
		tmpShopInfo.setPowiat(powiat);
	}

	public String getGmina() {
		return tmpShopInfo.getGmina();
	}

	public void setGmina(String gmina) {
		tmpShopInfo.setGmina(gmina);
	}

	/**
	 * Read-only here: the editor offers no setter for this value.
	 */
	public String getBDO() {
		return tmpShopInfo.getBDO();
	}
}
