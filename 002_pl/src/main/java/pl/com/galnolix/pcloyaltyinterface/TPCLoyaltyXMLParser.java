/*
 * Static helpers that read one named child of an XML element and convert its text, returning null
 * instead of throwing when the child is missing or its text is empty. Dates in every field use the
 * single dateFormat pattern, which the client also uses when it writes request dates.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Klasa pomocnicza dla modułu PcLoyalty zawierająca zestaw metod pomocniczy przy wyciąganiu 
 * wartości z elementu XML. Metody są pakietowe (zasięg package).
 *
 */
class TPCLoyaltyXMLParser {
	
	/**
	 * Conversion of non-empty text is left to TNumbersFactory.createNumber.
	 */
	static INumber getINumberValue(IXMLElement xmlElement, String tag){
		INumber value = null;
		try {
			String stringValue = xmlElement.getSubelement(tag).getValue();
			if(stringValue.length() > 0) {
				value = TNumbersFactory.createNumber(stringValue);
			}	
		}
		catch (NoSuchFieldException e) {	
		}
		return value;
	}
	
	/**
	 * Text that is not a whole number, such as "12a", throws NumberFormatException, which is not
	 * caught here.
	 */
	static Integer getIntegerValue(IXMLElement xmlElement, String tag){
		Integer value = null;
		try {
			String stringValue = xmlElement.getSubelement(tag).getValue();
			if(stringValue.length() > 0) {
				value = new Integer(stringValue);
			}	
		}
		catch (NoSuchFieldException e) {	
		}
		return value;
	}
	
	static String getStringValue(IXMLElement xmlElement, String tag){
		String value = null;
		try {
			String stringValue = xmlElement.getSubelement(tag).getValue();
			if(stringValue.length() > 0) {
				value = new String(stringValue);
			}	
		}
		catch (NoSuchFieldException e) {	
		}
		return value;
	}
	
	/**
	 * Also returns null when the text does not match dateFormat, because parseDate turns a parse
	 * failure into null.
	 */
	static IDateTime getIDateTimeValue(IXMLElement xmlElement, String tag){
		IDateTime value = null;
		try {
			String stringValue = xmlElement.getSubelement(tag).getValue();
			if(stringValue.length() > 0) {
				value = parseDate(stringValue);
			}	
		}
		catch (NoSuchFieldException e) {	
		}
		
		return value;
	}
	
	// wspólny format dla wszystkich pól XML, w których przesyłane są daty
	final static String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	// zwraca null przy niepoprawnym formacie daty
	private static IDateTime parseDate(String date) {
		try {
			return TDateTimeFactory.createDateTime(dateFormat, date);
		} catch (EInvalidDateTimeException e) {
			return null;
		}
	}
	
	/**
	 * Inverse of parseDate using the same pattern; date must not be null.
	 */
	static String parseDateTimeToString(IDateTime date) {
		return date.toStringFormatted(dateFormat);
	}
}
