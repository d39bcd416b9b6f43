/*
 * Turns one GiftPlus response element into package-visible fields by matching its direct children
 * by name and, inside a details child, a second level of names. Unrecognised names are skipped, so
 * anything absent keeps its default of null or 0. Saldo and both dates can come either from the
 * top level or from details, and whichever appears later in document order is kept. Any failure
 * while reading a child is rethrown as a communication exception, so a half-filled object never
 * reaches the caller.
 */
package pl.com.galnolix.giftcards.giftplus;

import java.util.Date;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Klasa wynik odpowiedzi uslugi GiftPlus
 * 
 *
 */
class TGiftPlusGcResult {
	/**
	 * Left null when the response carries no status element.
	 */
	String status = null;
	int errorCode = 0;
	String token = null;
	int transNr = 0;
	INumber saldo = null;
	IDateTime activDate = null;
	IDateTime utilDate = null;
	
	// details
	int cardStatus = 0;
	/**
	 * Read only from inside details and kept as raw text.
	 */
	String denomination = null;
	
	/**
	 * Konstruktor tworzacy nowa instancje z element w postaci XML
	 * 
	 * @param element obiekt XML
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 */
	public TGiftPlusGcResult( IXMLElement element) throws EGiftPlusGcCommunicationException {
		IXMLElement[] subelements = element.getSubelements();
		for ( IXMLElement subelement : subelements ) {
			try {
				if (subelement.getName().equals("status")) {
					status = subelement.getValue();
				} else if (subelement.getName().equals("errorCode")) {
					errorCode = Integer.parseInt(subelement.getValue());
				} else if (subelement.getName().equals("token")) {
					token = subelement.getValue();
				} else if (subelement.getName().equals("transNr")) {
					transNr = Integer.parseInt(subelement.getValue());
				} else if (subelement.getName().equals("saldo")) {
					saldo = TNumbersFactory.createNumber(subelement.getValue());
				} else if (subelement.getName().equals("activDate")) {
					// The value is seconds since the epoch, scaled to the milliseconds Date
					// expects: 60 becomes 60000. Long.parseLong makes the product a long, so the
					// multiplication does not wrap at int range.
					Date date = new Date(Long.parseLong(subelement.getValue()) * 1000);
					activDate = TDateTimeFactory.createDateTime(date);
				} else if (subelement.getName().equals("utilDate")) {
					Date date = new Date(Long.parseLong(subelement.getValue()) * 1000);
					utilDate = TDateTimeFactory.createDateTime(date);
				} else if (subelement.getName().equals("details")) {
					IXMLElement[] subsubelements = subelement.getSubelements();
					for (IXMLElement subsubelement : subsubelements) {
						if (subsubelement.getName().equals("cardStatus")) {
							cardStatus = Integer.parseInt(subsubelement.getValue());
						} else if (subsubelement.getName().equals("saldo")) {
							saldo = TNumbersFactory.createNumber(subsubelement.getValue());
						} else if (subsubelement.getName().equals("activDate")) {
							Date date = new Date(Long.parseLong(subsubelement.getValue()) * 1000);
							activDate = TDateTimeFactory.createDateTime(date);
						} else if (subsubelement.getName().equals("utilDate")) {
							Date date = new Date(Long.parseLong(subsubelement.getValue()) * 1000);
							utilDate = TDateTimeFactory.createDateTime(date);
						} else if (subsubelement.getName().equals("denomination")) {
							denomination = subsubelement.getValue();
						}
					}
				}
			} catch (Exception e) {
				// Catches every exception, including NumberFormatException from the numeric
				// parses, and stops at the first bad child; fields already set are lost along with
				// the unfinished object.
				throw new EGiftPlusGcCommunicationException("Bład podczas parsowania pakietu.", e);
			}
		}
	}
}
