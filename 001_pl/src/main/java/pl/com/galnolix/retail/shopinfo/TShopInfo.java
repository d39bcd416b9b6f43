/*
 * Shop details held as eight strings and a shop number, which convert to and from a UdrStruct. The
 * UDR field names are Name, City, ZIPCode, Street, BankName, BankAccount, NIP, PhoneNumber and
 * Number. asUdr writes all of them and the UdrStruct constructor reads them back, so duplicate()
 * builds its copy by a round trip through the structure.
 */
package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

class TShopInfo implements IShopInfo {

	/**
	 * Fields start empty (or 0), so a default instance or a partly failed read still returns
	 * non-null strings.
	 */
	private String locName = "";
	private String locCity = "";
	private String locZIPCode = "";
	private String locStreet = "";
	private String locBankName = "";
	private String locBankAccount = "";
	private String locNip = "";
	private String locPhone = "";
	private int locNumber = 0;
	
	TShopInfo() { }
	
	/**
	 * Utwórz obiekt bazująć na strukturze.
	 * @param fromUdr
	 */
	TShopInfo(UdrStruct fromUdr) {
		
		// The reads run in order; if one throws UdrException, the stack trace is printed and that
		// field and every later one keep their defaults.
		try {
			
			locName = new String( fromUdr.getFieldStringValue("Name") );
			locCity = new String( fromUdr.getFieldStringValue("City") );
			locZIPCode = new String( fromUdr.getFieldStringValue("ZIPCode") );
			locStreet = new String( fromUdr.getFieldStringValue("Street") );
			locBankName = new String( fromUdr.getFieldStringValue("BankName") );
			locBankAccount = new String( fromUdr.getFieldStringValue("BankAccount") );
			locNip = new String( fromUdr.getFieldStringValue("NIP") );
			locPhone = new String( fromUdr.getFieldStringValue("PhoneNumber") );
			// Number is optional on input and stays 0 when absent, so structures without it can
			// still be read.
			if ( fromUdr.hasField("Number") ) locNumber = fromUdr.getFieldIntegerValue("Number");
			
		} catch (UdrException e) {
			
			e.printStackTrace();
			
		}
	}
	
	@Override
	public UdrStruct asUdr() {
		// A fresh structure is filled on each call, including Number, so the output can always be
		// read back by the UdrStruct constructor.
		TBasicUdrStruct locResult = new TBasicUdrStruct();
		
		locResult.addStringValue("Name", new String( locName ) );
		locResult.addStringValue("City", new String( locCity ) );
		locResult.addStringValue("ZIPCode", new String( locZIPCode ) );
		locResult.addStringValue("Street", new String( locStreet ) );
		locResult.addStringValue("BankName", new String( locBankName ) );
		locResult.addStringValue("BankAccount", new String( locBankAccount ) );
		locResult.addStringValue("NIP", new String( locNip ) );
		locResult.addStringValue("PhoneNumber", new String( locPhone ) );
		locResult.addIntegerValue("Number", locNumber);
		
		return locResult;
	}
	
	@Override
	public IShopInfo duplicate() {
		// Copies by value through asUdr, so later edits to the copy do not reach this instance.
		return new TShopInfo( asUdr() );
	}
	
	@Override
	public String getBankAccount() {
		return locBankAccount;
	}

	@Override
	public String getBankName() {
		return locBankName;
	}

	@Override
	public String getCity() {
		return locCity;
	}

	@Override
	public String getName() {
		return locName;
	}

	@Override
	public String getNip() {
		return locNip;
	}

	@Override
	public String getPhoneNumber() {
		return locPhone;
	}

	@Override
	public String getStreet() {
		return locStreet;
	}

	@Override
	public String getZIPCode() {
		return locZIPCode;
	}

	@Override
	public void setBankAccount(String aValue) {
		// aValue must not be null, since new String(null) throws NullPointerException; the same
		// holds for each string setter below.
		this.locBankAccount = new String( aValue );
	}

	@Override
	public void setBankName(String aValue) {
		this.locBankName = new String( aValue );
	}

	@Override
	public void setCity(String aValue) {
		this.locCity = new String( aValue );
	}

	@Override
	public void setName(String aValue) {
		this.locName = new String( aValue );
	}

	@Override
	public void setNip(String aValue) {
		this.locNip = new String( aValue );
	}

	@Override
	public void setPhoneNumber(String aValue) {
		this.locPhone = new String( aValue );
	}

	@Override
	public void setStreet(String aValue) {
		this.locStreet = new String( aValue );
	}

	@Override
	public void setZIPCode(String aValue) {
		this.locZIPCode = new String( aValue );
		
	}

	@Override
	public void setShopNumber(int aValue) {
		locNumber = aValue;
	}

	@Override
	public int getShopNumber() {
		return locNumber;
	}

}
