/*
 * Holds a customer's data for printing as strings that all start empty. Plain getters read them,
 * and asUdr turns them into a UdrStruct through TCustomersFactory.przygotujDaneKlienta. Two
 * methods build address lines from the fields, one for street, house and flat, the other for
 * postal code and post office. The fields are package-private and this class has no setters for
 * them.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa danych klienta do wydruku
 *
 */
class TCustomerPrintData implements ICustomerPrintData{
	/**
	 * Pelna nazwa
	 */
	String locDrukNazwa = "";
	/**
	 * Nazwa skrocona 
	 */
	String locDrukNazwaSkrocona = "";
	/**
	 * Nip
	 */
	String locDrukNip = "";
	/**
	 * Ulica
	 */
	String locDrukUlica = "";
	/**
	 * Kod
	 */
	String locDrukKod = "";
	/**
	 * Miasto
	 */
	String locDrukMiasto = "";
	/**
	 * Adres
	 */
	String locDrukAdres = "";
	/**
	 * Bank
	 */
	String locDrukBank = "";
	/**
	 * Konto
	 */
	String locDrukKonto = "";
	/**
	 * NrDomu
	 */
	String locDrukNrDomu = "";
	/**
	 * NrLokalu
	 */
	String locDrukNrLokalu = "";
	/**
	 * Wojewodztwo
	 */
	String locDrukWojewodztwo = "";
	/**
	 * Powiat
	 */
	String locDrukPowiat = "";
	/**
	 * Gmina
	 */
	String locDrukGmina = "";
	/**
	 * Poczta
	 */
	String locDrukPoczta = "";
	/**
	 * KrajNazwa
	 */
	String locDrukKrajNazwa = "";
	/**
	 * Kraj kod
	 */
	String locDrukKrajKod = "";
	/**
	 * Przelew1 
	 */
	String locDrukPrzelew1 = "";
	/**
	 * Przelew2
	 */
	String locDrukPrzelew2 = "";
	
	@Override
	public String getDrukNazwa() {
		return locDrukNazwa;
	}
	
	@Override
	public String getDrukNazwaSkrocona() {
		return locDrukNazwaSkrocona;
	}

	@Override
	public String getDrukNip() {
		return locDrukNip;
	}

	@Override
	public String getDrukUlica() {
		return locDrukUlica;
	}

	@Override
	public String getDrukKod() {
		return locDrukKod;
	}

	@Override
	public String getDrukMiasto() {
		return locDrukMiasto;
	}


	@Override
	public String getDrukAdres() {
		return locDrukAdres;
	}


	@Override
	public String getDrukBank() {
		return locDrukBank;
	}

	@Override
	public String getDrukKonto() {
		return locDrukKonto;
	}

	@Override
	public String getDrukNrDomu() {
		return locDrukNrDomu;
	}

	@Override
	public String getDrukNrLokalu() {
		return locDrukNrLokalu;
	}

	@Override
	public String getDrukWojewodztwo() {
		return locDrukWojewodztwo;
	}

	@Override
	public String getDrukPowiat() {
		return locDrukPowiat;
	}

	@Override
	public String getDrukGmina() {
		return locDrukGmina;
	}

	@Override
	public String getDrukPoczta() {
		return locDrukPoczta;
	}

	@Override
	public String getDrukKrajNazwa() {
		return locDrukKrajNazwa;
	}

	@Override
	public String getDrukKrajKod() {
		return locDrukKrajKod;
	}

	@Override
	public String getDrukPrzelew1() {
		return locDrukPrzelew1;
	}

	@Override
	public String getDrukPrzelew2() {
		return locDrukPrzelew2;
	}

	/**
	 * Podaje jako UdrStruct
	 */
	@Override
	public UdrStruct asUdr() {
		return TCustomersFactory.przygotujDaneKlienta(this);
	}
	
	
	/**
	 * Zwraca ulice i numer domu i lokalu
	 * @return string
	 */
	@Override
	public String getUlicaDomLokal()
	{
		// Starts with the street, or with the city when the street is empty, then adds " house"
		// and "/flat" when each is present. For example, street "Lipowa", house "5" and flat "12"
		// give "Lipowa 5/12"; no street, city "Lipki" and house "7" give "Lipki 7".
		String result = "";
		
		if(locDrukUlica.length() > 0) {
			result += locDrukUlica;
		}	
		else {
			result += locDrukMiasto;
		}
		
		if(locDrukNrDomu.length() > 0){
			result += " " + locDrukNrDomu;
		}	
		
		if(locDrukNrLokalu.length() > 0){
			result += "/" + locDrukNrLokalu;
		}
		
		return result;
	}
	
	/**
	 * The city goes first only when there is a street and a post office whose name differs from
	 * the city. Otherwise the city already heads the street line, would repeat the post office, or
	 * is appended at the end. Next come ", code" and then " post office", or " city" when the post
	 * office is empty. For example, city "Lipki", code "00-001", post office "Warszawa" and a
	 * street give "Lipki, 00-001 Warszawa"; with no post office the result is "00-001 Lipki".
	 */
	@Override
	public String getMiastoPoczta() {
		String result = "";
		
		if(locDrukUlica.length() > 0 && locDrukPoczta.length() > 0 && !locDrukMiasto.equalsIgnoreCase(locDrukPoczta)) {
			result += locDrukMiasto;
		}
		
		if(locDrukKod.length() > 0) {
			if(result.length() > 0) {
				result += ", ";
			}
			
			result += locDrukKod;
		}
		
		if(locDrukPoczta.length() > 0) {
			result += " " + locDrukPoczta;
		}else {
			result += " " + locDrukMiasto;
		}
		
		return result;
	}
	
	
	
	
}
