/*
 * Immutable result of a card read and PIN check, exposing the IPinpadVerifyInfo fields. One
 * constructor builds an error result carrying only a code and a message, with empty or zero card
 * fields and a null expiry. The other also takes two track strings and a counter value, and
 * derives customer name, location, plate number, PAN, expiry and two service-code characters by
 * splitting those strings. Interface fields this source does not supply return fixed empty
 * strings, zero or false.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TEserviceUTAPinpadVerifyInfo implements IPinpad.IPinpadVerifyInfo {

	// parametry
	private final EPinpadResult resultCode;
	private final String resultMessage;
	private final int carCounterValue;
	private final String carLicensePlateNo;
	private final IDateTime cardExpiry;
	private final String cardPAN;
	private final String customerName;
	private final String location;

	private final String serviceCode1;
	private final String serviceCode2;
	private final String track1;
	private final String track2;
	
	// KONSTRUKTOR BŁĘDÓW
	public TEserviceUTAPinpadVerifyInfo(
		final EPinpadResult resultCode,
		final String resultMessage
	) {
		
		// Ustawienie parametrów
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;

		// wyzerowane parametry
		this.carCounterValue = 0;
		this.carLicensePlateNo = "";
		// Expiry is null in error results, so users of getCardExpiry must handle null. The other
		// constructor also leaves it null when track 2 is too short or the date cannot be built.
		this.cardExpiry = null;
		this.cardPAN = "";
		this.customerName = "";
		this.location = "";
		this.serviceCode1 = "";
		this.serviceCode2 = "";
		this.track1 = "";
		this.track2 = "";
	}
	
	// KONSTRUKTOR
	public TEserviceUTAPinpadVerifyInfo(
		final EPinpadResult resultCode,
		final String resultMessage,
		final String track1,
		final String track2,
		final int carCounterValue
	) {
		
		// Ustawienie parametrów
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;

		this.track1 = track1;
		this.track2 = track2;
		this.carCounterValue = carCounterValue;

		//przeparsuj tracka1: pola rozdzielone znakiem '^'
		String[] s1 = TTools.strSplit(track1.replace("^", "#@#"), "#@#");
		String t;

		//nazwa klienta (bez pierwszego znaku)
		t = "";
		if(s1.length>0) {
			// The first character is dropped only after trimming, and only when something is left,
			// so an empty field never reaches substring(1).
			t = s1[0].trim();
			if(t.length()>0)
				t = t.substring(1);
		}
		this.customerName = t;
		
		//lokalizacja
		t = "";
		// Missing fields leave location and plate number empty instead of failing.
		if(s1.length>1)
			t = s1[1].trim();
		this.location = t;
		
		//numer rejestracyjny
		t = "";
		if(s1.length>2)
			t = s1[2].trim();
		this.carLicensePlateNo = t;
		
		

		//przeparsuj tracka2: PAN=RRMM?SS...
//		RRMM - data ważności (rok, miesiąc)
//		SS - service code (znaki 6 i 7)
		String[] s2 = TTools.strSplit(track2, "=");

		//PAN
		t = "";
		if(s2.length>0) {
			t = s2[0].trim();
		}
		// The PAN is everything before the first '=', trimmed; a track 2 without '=' yields the
		// whole string, assuming strSplit returns it as the single element.
		this.cardPAN = t;
		
		//Card Expire
		IDateTime cardExpiry = null;
		String serviceCode1 = "";
		String serviceCode2 = "";
		if(s2.length>1) {
			// Expiry and service codes are read only when the part after '=' has at least 7
			// characters. Positions 0–1 are the year, 2–3 the month, and 5 and 6 the two
			// service-code characters.
			if(s2[1].length()>=7) {
				serviceCode1 = s2[1].substring(5,6);
				serviceCode2 = s2[1].substring(6,7);
				// Year fallback 0 and month fallback 1 are passed for unparsable digits, and the
				// year is taken as 2000 plus the two digits.
				int rok = TTools.parseInt(s2[1].substring(0,2), 0);
				int miesiac = TTools.parseInt(s2[1].substring(2,4), 1);
				// The month is shifted to Calendar's zero-based index. For example, month digits
				// 04 give index 3, getActualMaximum returns 30, and the expiry becomes the 30th at
				// 23:59:59.
				final Calendar cal = new GregorianCalendar(2000+rok, miesiac-1, 1);
				//wylicz ostatni dzień w miesiącu
				int dzien = cal.getActualMaximum(Calendar.DATE);
				// If the date cannot be built, the expiry is left null instead of failing the
				// whole result.
				try {

					cardExpiry = TDateTimeFactory.createDateTime(
						2000+rok, 
						miesiac, 
						dzien, 
						23, 59, 59);
				}
				catch(Exception e) {
					cardExpiry = null;
				}
			}
		}
		this.cardExpiry = cardExpiry;
		this.serviceCode1 = serviceCode1;
		this.serviceCode2 = serviceCode2;
	}

	@Override
	public EPinpadResult getResultCode() {
		return resultCode;
	}

	@Override
	public String getResultMessage() {
		return resultMessage;
	}


	// Ustawienia pól	
	@Override
	public boolean isMandatoryCarDriverName() {
		// None of the car-related fields is marked mandatory for this terminal.
		return false;
	}

	@Override
	public boolean isMandatoryCarRegNo() {
		return false;
	}

	@Override
	public boolean isMandatoryCarCounterValue() {
		return false;
	}

	// Wartości pól
	@Override
	public INumber getLimit() {
		// Values not carried by the terminal data return fixed neutral values: a zero limit and
		// empty strings.
		return TNumbersFactory.ZERO;
	}
	
	@Override
	public String getFleetName() {
		return "";
	}

	@Override
	public String getCustomerCode() {
		return "";
	}

	@Override
	public String getCustomerNip() {
		return "";
	}

	@Override
	public String getCustomerNameShort() {
		return "";
	}

	@Override
	public String getCustomerName() {
		return customerName;
	}

	@Override
	public String getCarDriverName() {
		return "";
	}

	@Override
	public String getCarLicensePlateNo() {
		return carLicensePlateNo;
	}

	@Override
	public int getCarCounterValue() {
		return carCounterValue;
	}

	@Override
	public IDateTime getCardExpiry() {
		return cardExpiry;
	}

	@Override
	public String getCardPAN() {
		return cardPAN;
	}

	@Override
	public String getCustomerStreet() {
		return "";
	}

	@Override
	public String getLocation() {
		return location;
	}

	/**
	 * The restriction levels are the service-code characters at positions 5 and 6 after '=' in
	 * track 2. They are empty in error results or when that part is shorter than 7 characters.
	 */
	@Override
	public String getRestrictionLevel1() {
		return serviceCode1;
	}

	@Override
	public String getRestrictionLevel2() {
		return serviceCode2;
	}

	@Override
	public String getTrack1() {
		return track1;
	}

	@Override
	public String getTrack2() {
		return track2;
	}

	@Override
	public String getCustomerEmail() {
		return "";
	}

	@Override
	public String getCustomerPhoneNo() {
		return "";
	}

	@Override
	public String getCustomerCity() {
		return "";
	}

	@Override
	public String getCustomerPostalCode() {
		return "";
	}

	@Override
	public String getCustomerCountryCode() {
		return "";
	}


}
