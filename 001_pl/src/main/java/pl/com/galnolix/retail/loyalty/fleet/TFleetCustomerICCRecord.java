/*
 * Holds the customer data stored on a fleet chip card and converts it to and from the card's
 * encrypted tag format. toCryptedBytes always writes the expiry date and the three mandatory
 * flags, and writes the limit and each text field only when non-zero or non-empty.
 * createFromCryptedBytes decrypts with the same key, starts from the defaults set by clear() and
 * overwrites one field for each known tag it finds. Because omitted tags fall back to those
 * defaults, an empty string or a zero limit survives a round trip unchanged. All text tags use one
 * shared character set in both directions.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.cardpayment.ETagException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.cardpayment.TTagCryptedBytes;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**************************************************************************************************************
 * Rekord zapisywany na karcie flotowej
 *************************************************************************************************************/ 
public class TFleetCustomerICCRecord
{
	/**
	 * Used both when encoding and when decoding every text tag; changing it would make non-ASCII
	 * characters on cards written with the old set read back differently.
	 */
	private static TTools.PlCharSet charset = TTools.PlCharSet.WINDOWS;

	// struktura danych na karcie - nazwy tagów
	static final byte TAG_G6_cardValidUntil                  = (byte)0xC1;
	static final byte TAG_G5_cardLimit                       = (byte)0xC2;
	static final byte TAG_G4_restrictionLevel                = (byte)0xC3;
	static final byte TAG_G3_carLicensePlateNo               = (byte)0xC4;
	static final byte TAG_G2_carDriverName                   = (byte)0xC5;
	static final byte TAG_C1_longName                        = (byte)0xC6;
	static final byte TAG_C2_shortName                       = (byte)0xC7;
	static final byte TAG_C3_phoneNo                         = (byte)0xC8;
	static final byte TAG_C4_eMail                           = (byte)0xC9;
	static final byte TAG_C5_customerCode                    = (byte)0xCA;
	static final byte TAG_C6_street                          = (byte)0xCB;
	static final byte TAG_C7_city                            = (byte)0xCC;
	static final byte TAG_C8_postalCode                      = (byte)0xCD;
	static final byte TAG_C9_countryCode                     = (byte)0xCE;
	static final byte TAG_CA_nip                             = (byte)0xCF;
	static final byte TAG_X5_fleetName                       = (byte)0xD0;
	static final byte TAG_G1_mandatoryCarLicensePlate        = (byte)0xD6;
	static final byte TAG_G0_mandatoryCarDriverName          = (byte)0xD7;
	static final byte TAG_G7_mandatoryCarCounterValue        = (byte)0xD8;

	/**
	 * Each field's prefix matches the byte of the tag it is stored under, for example C1_validThru
	 * under 0xC1 and D6_mandatoryCarRegNo under 0xD6, even though the tag constants carry other
	 * names. This field starts null, but the constructor's clear() sets it. toCryptedBytes calls
	 * methods on it without a null check, so it must hold a date before encoding.
	 */
	public IDateTime C1_validThru = null;                              // The parameters of the card
	/**
	 * A zero limit is never written to the card, and a record read from a card without the limit
	 * tag keeps this value.
	 */
	public INumber C2_limit = TNumbersFactory.ZERO;
	public String C3_restrictionLevel = "";                      // kod ograniczeń (UTA)
	public String C4_carRegNo = "";
	public String C5_carDriverName = "";
	public String C6_nameLong = "";                              // nazwa firmy
	public String C7_nameShort = "";                             // nazwa firmy - skrócona
	public String C8_phoneNo = "";
	public String C9_eMail = "";
	public String CA_customerCode = "";                          // identyfikator firmy
	public String CB_street = "";
	public String CC_city = "";
	public String CD_postalCode = "";
	public String CE_countryCode = "";
	public String CF_nip = "";
	public String D0_fleetName = "";                             // Nazwa floty
	public boolean D6_mandatoryCarRegNo = false;                 // Czy tablica rejestracyjna wymagana
	public boolean D7_mandatoryCarDriverName = false;            // Czy nazwisko kierowcy wymagane
	public boolean D8_mandatoryCarCounterValue = false;          // Czy licznik wymagany
	
	/************************************************************************************
	 * Tworzenie domyślnego (prawie) rekordu
	 ***********************************************************************************/
	public TFleetCustomerICCRecord() 
	{
		// Field initializers alone would leave the expiry date null; clear() gives the record its
		// 2099-12-31 default.
		clear();
	}
	
	/************************************************************************************
	 * czyścimy rekord, aby zacząć edytowanie
	 ***********************************************************************************/
	public void clear()
	{
		// The date is set first and is the only call here that can throw; if it throws, the
		// remaining assignments in this block do not run.
		try {
			C1_validThru = TDateTimeFactory.createDateTime(2099, 12, 31);
			C2_limit = TNumbersFactory.ZERO;
			C3_restrictionLevel = "";
			C4_carRegNo = "";
			C5_carDriverName = "";
			C6_nameLong = "";
			C7_nameShort = "";
			C8_phoneNo = "";
			C9_eMail = "";
			CA_customerCode = "";
			CB_street = "";
			CC_city = "";
			CD_postalCode = "";
			CE_countryCode = "";
			CF_nip = "";
			D0_fleetName = "";
			D6_mandatoryCarRegNo = false;                                  // Czy tablica rejestracyjna wymagana
			D7_mandatoryCarDriverName = false;                             // Czy nazwisko kierowcy wymagane
			D8_mandatoryCarCounterValue = false;                            // Czy licznik wymagany
		} catch (EInvalidDateTimeException e) {
			// The exception is only printed, so clear() returns normally and the caller is not
			// told.
			e.printStackTrace();
		}
	}
	
	/*****************************************************************************************************************
	 * Zwraca dane jako zaszyfrowane bajty z tagami gotowe do zapisu na karcie
	 *****************************************************************************************************************/
	public byte[] toCryptedBytes(String eKey)
	{
		// Tags are added to tc one by one, and the whole set is encrypted with eKey only at the
		// end.
		TTagCryptedBytes tc = new TTagCryptedBytes();
		// The first eight characters of the unified date string are parsed as an integer and
		// stored as 4-byte BCD, so any time of day is dropped; a unified string starting with
		// 20991231 is stored as 20991231. Integer.valueOf throws NumberFormatException if those
		// characters are not digits.
		tc.addTag(TTag.createBCDIValue(TAG_G6_cardValidUntil, 
			Integer.valueOf(C1_validThru.toStringUnified().substring(0, 8)), 4));
		// The limit is stored in hundredths as 6-byte BCD, so a limit of 1234.56 becomes 123456.
		// It is skipped when zero, which matches the ZERO default a reader falls back to.
		if (!C2_limit.isZero()) tc.addTag(TTag.createBCDIValue(TAG_G5_cardLimit, C2_limit.multiply(TNumbersFactory.HUNDRED).asInt(), 6));
		// Empty strings are not written at all; the reader leaves the matching field at the "" set
		// by clear(), so omitting them loses nothing.
		if (C3_restrictionLevel.length() != 0) tc.addTag(TTag.createStringANS(TAG_G4_restrictionLevel, C3_restrictionLevel, charset));
		if (C4_carRegNo.length() != 0) tc.addTag(TTag.createStringANS(TAG_G3_carLicensePlateNo, C4_carRegNo, charset));
		if (C5_carDriverName.length() != 0) tc.addTag(TTag.createStringANS(TAG_G2_carDriverName, C5_carDriverName, charset));
		if (C6_nameLong.length() != 0) tc.addTag(TTag.createStringANS(TAG_C1_longName, C6_nameLong, charset));
		if (C7_nameShort.length() != 0) tc.addTag(TTag.createStringANS(TAG_C2_shortName, C7_nameShort, charset));
		if (C8_phoneNo.length() != 0) tc.addTag(TTag.createStringANS(TAG_C3_phoneNo, C8_phoneNo, charset));
		if (C9_eMail.length() != 0) tc.addTag(TTag.createStringANS(TAG_C4_eMail, C9_eMail, charset));
		if (CA_customerCode.length() != 0) tc.addTag(TTag.createStringANS(TAG_C5_customerCode, CA_customerCode, charset));
		if (CB_street.length() != 0) tc.addTag(TTag.createStringANS(TAG_C6_street, CB_street, charset));
		if (CC_city.length() != 0) tc.addTag(TTag.createStringANS(TAG_C7_city, CC_city, charset));
		if (CD_postalCode.length() != 0) tc.addTag(TTag.createStringANS(TAG_C8_postalCode, CD_postalCode, charset));
		if (CE_countryCode.length() != 0) tc.addTag(TTag.createStringANS(TAG_C9_countryCode, CE_countryCode, charset));
		if (CF_nip.length() != 0) tc.addTag(TTag.createStringANS(TAG_CA_nip, CF_nip, charset));
		if (D0_fleetName.length() != 0) tc.addTag(TTag.createStringANS(TAG_X5_fleetName, D0_fleetName, charset));
		// The three flags are written even when false, each as a one-byte BCD 1 or 0.
		tc.addTag(TTag.createBCDIValue(TAG_G1_mandatoryCarLicensePlate, (D6_mandatoryCarRegNo)? 1 : 0, 1));
		tc.addTag(TTag.createBCDIValue(TAG_G0_mandatoryCarDriverName, (D7_mandatoryCarDriverName)? 1 : 0, 1));
		tc.addTag(TTag.createBCDIValue(TAG_G7_mandatoryCarCounterValue, (D8_mandatoryCarCounterValue)? 1 : 0, 1));
		// The same eKey must be passed to createFromCryptedBytes to read the data back.
		return tc.toCryptedBytes(eKey);
	}
	
	/******************************************************************************************************************
	 * Tworzy rekord z zaszyfrowanych bajtów ICC
	 * @throws ETagException 
	 *****************************************************************************************************************/
	public static TFleetCustomerICCRecord createFromCryptedBytes(byte[] data, String eKey) throws ETagException
	{
		// The record starts from the clear() defaults, so any tag missing from the card leaves its
		// field at 2099-12-31, zero, "" or false.
		TFleetCustomerICCRecord fc = new TFleetCustomerICCRecord();
		// Decrypts data with eKey and splits it into tags before any field is set.
		TTagCryptedBytes tc = TTagCryptedBytes.createFromCryptedBytes(data, eKey);
		// numer pola tagu jest zwracany bez znaku, stąd maska 0xFF
		for(TTag tag : tc.getTags())
			try {
			// Case labels are compile-time constants: (byte)0xC1 is -63, and -63 & 0xFF gives 193,
			// equal to the unsigned field value 0xC1. Tags with no matching case are skipped, and
			// for a tag that appears twice the last value read wins.
			switch(tag.getField()) {
			// The BCD integer is padded to eight digits and suffixed with 235959999, so a stored
			// 20991231 becomes the unified string 20991231235959999.
			case TAG_G6_cardValidUntil & 0xFF: fc.C1_validThru = TDateTimeFactory.createDateTimeUnified(String.format("%08d235959999",tag.getValueAsBCDI())); break;
			// Reverses the encoding: 123456 is divided by 100 with two decimal places, giving
			// 1234.56.
			case TAG_G5_cardLimit & 0xFF:  fc.C2_limit = TNumbersFactory.createNumber(tag.getValueAsBCDI()).divideStd(TNumbersFactory.HUNDRED, 2); break;
			case TAG_G4_restrictionLevel & 0xFF: fc.C3_restrictionLevel = tag.getValueAsANS(charset); break;
			case TAG_G3_carLicensePlateNo & 0xFF: fc.C4_carRegNo = tag.getValueAsANS(charset); break;
			case TAG_G2_carDriverName & 0xFF: fc.C5_carDriverName = tag.getValueAsANS(charset); break;
			case TAG_C1_longName & 0xFF: fc.C6_nameLong = tag.getValueAsANS(charset); break;
			case TAG_C2_shortName & 0xFF: fc.C7_nameShort = tag.getValueAsANS(charset); break;
			case TAG_C3_phoneNo & 0xFF: fc.C8_phoneNo = tag.getValueAsANS(charset); break;
			case TAG_C4_eMail & 0xFF: fc.C9_eMail = tag.getValueAsANS(charset); break;
			case TAG_C5_customerCode & 0xFF: fc.CA_customerCode = tag.getValueAsANS(charset); break;
			case TAG_C6_street & 0xFF: fc.CB_street = tag.getValueAsANS(charset); break;
			case TAG_C7_city & 0xFF: fc.CC_city = tag.getValueAsANS(charset); break;
			case TAG_C8_postalCode & 0xFF: fc.CD_postalCode = tag.getValueAsANS(charset); break;
			case TAG_C9_countryCode & 0xFF: fc.CE_countryCode = tag.getValueAsANS(charset); break;
			case TAG_CA_nip & 0xFF: fc.CF_nip = tag.getValueAsANS(charset); break;
			case TAG_X5_fleetName & 0xFF: fc.D0_fleetName = tag.getValueAsANS(charset); break;
			// Any non-zero BCD value counts as true, not only the 1 that toCryptedBytes writes.
			case TAG_G1_mandatoryCarLicensePlate & 0xFF: fc.D6_mandatoryCarRegNo = tag.getValueAsBCDI() != 0; break;
			case TAG_G0_mandatoryCarDriverName & 0xFF: fc.D7_mandatoryCarDriverName = tag.getValueAsBCDI() != 0; break;
			case TAG_G7_mandatoryCarCounterValue & 0xFF: fc.D8_mandatoryCarCounterValue = tag.getValueAsBCDI()  != 0; break;
			}
			} catch (EInvalidDateTimeException e) {
				// A bad date stops parsing, so the record is never used with the default expiry.
				throw new ETagException("Invalid card expiry date", e);
			}
		return fc;
	}

}
