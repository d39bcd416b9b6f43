package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Holds one bank account entry for a shop and converts it to and from a UdrStruct keyed by field
 * name.
 */
public class TShopKontoInfo implements IShopInfo.IShopKontoBankoweInfo {
	
	private String locBankNazwa = "";
	private String locNazwa     = "";
	private String locNumer     = "";
	private int    locDomyslne  = 0;
	/**
	 * -1 is kept until setBankId is called; asUdr writes it under "BankId" either way.
	 */
	private int    locBankId    = -1;
	private int    locCurrId    = -1;
	private int    locWykazVAT  = 0;
	/**
	 * Starts at 1, so an entry is exported with IsActive 1 unless setIsActive changes it.
	 */
	private int    locIsActive  = 1;
	
	public TShopKontoInfo() {}
	
	/**
	 * Reads only four fields, so asUdr on such an object emits the defaults -1, -1, 0 and 1 for
	 * BankId, CurrencyId, WykazVAT and IsActive.
	 */
	public TShopKontoInfo(UdrStruct udr) throws UdrException {
		locBankNazwa = udr.getFieldStringValue("BankNazwa");
		locNazwa     = udr.getFieldStringValue("Nazwa");
		locNumer     = udr.getFieldStringValue("Numer");
		locDomyslne  = udr.getFieldIntegerValue("Domyslne");
	}
	
	/**
	 * Builds a new struct on each call with all eight fields, including the four the reading
	 * constructor skips.
	 */
	UdrStruct asUdr() {
		TBasicUdrStruct udr = new TBasicUdrStruct();
		udr.addStringValue("BankNazwa", locBankNazwa);
		udr.addStringValue("Nazwa", locNazwa);
		udr.addStringValue("Numer", locNumer);
		udr.addIntegerValue("Domyslne", locDomyslne);
		udr.addIntegerValue("BankId", locBankId);
		udr.addIntegerValue("CurrencyId", locCurrId);
		udr.addIntegerValue("WykazVAT", locWykazVAT);
		udr.addIntegerValue("IsActive", locIsActive);
		return udr;
	}
	
	public String getBankNazwa() {
		return locBankNazwa;
	}
	
	public String getNazwa() {
		return locNazwa;
	}
	
	public String getNumer() {
		return locNumer;
	}
	
	public int getDomyslne() {
		return locDomyslne;
	}

	public int getWykazVat() {
		return locWykazVAT;
	}
	
	public void setBankNazwa(String bankNazwa) {
		locBankNazwa = bankNazwa;
	}
	
	public void setNazwa(String nazwa) {
		locNazwa = nazwa;
	}
	
	public void setNumer(String numer) {
		locNumer = numer;
	}
	
	public void setDomyslne(int value) {
		locDomyslne = value;
	}
	
	public void setBankId(int bankId) {
		locBankId = bankId;
	}
	
	public void setCurrId(int currId) {
		locCurrId = currId;
	}
	
	public void setWykazVat(int wykaz) {
		locWykazVAT = wykaz;
	}
	
	public void setIsActive(int isActive) {
		locIsActive = isActive;
	}
}
