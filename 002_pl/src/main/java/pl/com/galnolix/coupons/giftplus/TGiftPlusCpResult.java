/*
 * Parses the reply element of one GiftPlus method into plain fields by walking its direct
 * subelements and matching their names. Unknown names are ignored, and absent ones keep null or 0.
 * A nested details element may set cardStatus, saldo, the dates and denomination. Values read
 * there override a top-level saldo or date read earlier and are themselves overridden by later
 * elements. Any parse failure aborts with EGiftPlusCpCommunicationException.
 */
package pl.com.galnolix.coupons.giftplus;

import java.util.Date;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

class TGiftPlusCpResult {
	
	String status = null;
	/**
	 * Stays 0 when the reply has no errorCode, which responseDescription maps to its unknown-code
	 * text.
	 */
	int errorCode = 0;
	String token = null;
	int transNr = 0;
	INumber saldo = null;
	IDateTime activDate = null;
	IDateTime utilDate = null;
	int cardStatus = 0;
	String denomination=null;
	
	public TGiftPlusCpResult(IXMLElement fields) throws EGiftPlusCpCommunicationException {
		for (IXMLElement field : fields.getSubelements()){
			try{
				// Dates arrive as whole seconds and are multiplied by 1000 for java.util.Date; for
				// example, 60 becomes 60000 ms after the epoch. Integer fields use
				// Integer.parseInt, so a non-numeric errorCode or transNr fails.
				if (field.getName().equals("status"))
					status = field.getValue();
				else if (field.getName().equals("errorCode"))
					errorCode = Integer.parseInt(field.getValue());
				else if (field.getName().equals("token"))
					token = field.getValue();
				else if (field.getName().equals("transNr"))
					transNr = Integer.parseInt(field.getValue());
				else if (field.getName().equals("saldo"))
					saldo = TNumbersFactory.createNumber(field.getValue());
				else if (field.getName().equals("activDate"))
					activDate = TDateTimeFactory.createDateTime(new Date( Long.parseLong(field.getValue())*1000));
				else if (field.getName().equals("utilDate"))
					utilDate = TDateTimeFactory.createDateTime(new Date( Long.parseLong(field.getValue())*1000));
				else if (field.getName().equals("details")){
					for (IXMLElement detail : field.getSubelements()){
						if (detail.getName().equals("cardStatus"))
							cardStatus = Integer.parseInt(detail.getValue());
						else if (detail.getName().equals("saldo"))
							saldo = TNumbersFactory.createNumber(detail.getValue());
						else if (detail.getName().equals("activDate"))
							activDate = TDateTimeFactory.createDateTime(new Date( Long.parseLong(detail.getValue())*1000));
						else if (detail.getName().equals("utilDate"))
							utilDate = TDateTimeFactory.createDateTime(new Date( Long.parseLong(detail.getValue())*1000));
						else if (detail.getName().equals("denomination"))
							denomination = detail.getValue();
					}
				}
			}catch (Exception e){
				// An exception from any one field, such as NumberFormatException, stops parsing of
				// the whole reply and is kept as the cause.
				throw new EGiftPlusCpCommunicationException("Bład podczas parsowania pakietu.", e);
			}
		}
    	
	}
}
