/*
 * Parses a card server reply, given as an XML element whose subelements each hold a field "number"
 * and an optional "value", into package-visible fields that the gift-card service reads directly.
 * The constructor walks every subelement, stores the recognized fields and ignores the rest. It
 * then rejects the reply unless field 11 equals the caller's trace number as plain decimal text,
 * so 123 matches only "123" and a missing field 11 always fails. Fields that are absent keep their
 * defaults, and the transaction UUID is filled in afterwards through its setter.
 */
package pl.com.galnolix.giftcards.boncard;

import java.util.UUID;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

class TBoncardGcResult {

	/**
	 * Stays 99 when field 39 is absent, so the service, which treats any code but 0 as failure,
	 * rejects such a reply.
	 */
	int responseCode = 99;
	String processingCode;
	String systemTraceNo;
	String authIDResponse;
	String primaryAccountNo;
	
	INumber amountTrans = null;
	INumber cardBalance = null;
	/**
	 * Defaults to the current moment when field 13 is missing.
	 */
	IDateTime dateTrans = TDateTimeFactory.createDateTime();
	IDateTime dateExp = null;
	UUID transactionID = null;
	
	/**
	 * Klasa przechowująca sparsowane dane z odpowiedzi z BonCard.
	 * 
	 * @param element Pakiet
	 * @param traceNo Użyty przez klienta trace_no (powinien być tym samym, który przyszedł w odpowiedzi)
	 * @throws pl.com.galnolix.giftcards.boncard.EBoncardGcCommunicationException 
	 */
	public TBoncardGcResult(IXMLElement element, int traceNo)
	throws EBoncardGcCommunicationException {
		
		// PARSOWANIE DANYCH ISO8583.

		String f;
		int n;

		// If a field number appears twice, the later element overwrites the earlier value.
		for (IXMLElement se : element.getSubelements()) {
			
			try {

				// parsowanie numeru z elementu "number"
				n = Integer.parseInt(se.getSubelement("number").getValue());

				// Czyta value
				f = null;
				// A missing or unreadable value leaves f null instead of failing here, and fields
				// 2, 3, 11 and 38 then simply store null.
				try { f = se.getSubelement("value").getValue(); } catch (Exception e) { };

				// Konkretne pola
				switch (n) {
					case 2:
						primaryAccountNo = f;
						break;
					case 3:
						processingCode = f;
						break;
					case 4:
						// Amounts arrive in hundredths: "12345" becomes 123.45 after dividing by a
						// hundred to two places.
						amountTrans = TNumbersFactory.createNumber(f).divideStd(TNumbersFactory.HUNDRED, 2);
						break;
					case 11:
						systemTraceNo = f;
						break;
					case 13:
						// The field holds only day and month, so the current two-digit year is
						// appended before parsing with ddMMyy.
						dateTrans = TDateTimeFactory.createDateTime("ddMMyy", 
								f + TDateTimeFactory.createDateTime().toStringFormatted("yy"));
						break;
					case 14:
						dateExp = TDateTimeFactory.createDateTime("yyMM", f);
						break;
					case 38:
						authIDResponse = f;
						break;
					case 39:
						responseCode = Integer.parseInt(f);
						break;
					case 63:
						cardBalance = TNumbersFactory.createNumber(f).divideStd(TNumbersFactory.HUNDRED, 2);
						break;
					default:
				}

			} catch (Exception e) {

				// A failure in any one element aborts the whole parse, and the original exception
				// is kept as the cause.
				throw new EBoncardGcCommunicationException("Bład podczas parsowania pakietu.", e);

			}
		}
		
		// Sprawdzanie pakietu
		
		if (!Integer.toString(traceNo).equals(systemTraceNo))
			throw new EBoncardGcCommunicationException("Pakiet odpowiedzi o innym numerze systemowym.");
	}

	/**
	 * Activate and top-up in the service call toString on transactionID, so it must be set before
	 * a result reaches them.
	 */
	public void setTransactionUUID(UUID transactionID) {
		this.transactionID = transactionID;
	}
}
