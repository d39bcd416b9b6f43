/*
 * Parses a processing response UdrStruct into fields and rebuilds a UdrStruct from them.
 * ReceiptId, ProcessingDate and ErrorCode are required, and any UdrException while reading them
 * becomes ECLPSDataException. Points, Balance and Text are optional, each with a flag recording
 * whether it was read, and asUdr writes them only when the flag is set. The three refresh flags
 * are neither read from nor written to the UdrStruct; they start false and change only through the
 * setters.
 */
package pl.com.galnolix.clps.data;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TCLPSResponsetDataType implements ICLPSResponsetDataType{

	//Boolean
	private boolean locIsBalance = true;
	/**
	 * Presence flags start true and are cleared only when reading the matching field throws
	 * UdrException.
	 */
	private boolean locIsTekst = true;
	private boolean locIsPoints = true;

	//String
	private String locTekst = null;
	//Integer
	private int locErrorCode = 0;
	//Long
	private Long locBalance = null;
	private Long locPoints = null;

	//IDateTime
	private IDateTime locProcessingDate = TDateTimeFactory.createDateTime();

	private long locReceiptId = 0;

	private boolean refreshDiscounts = false;
	private boolean refreshMessages = false;
	private boolean refreshMaxDiscount = false;
	
	TCLPSResponsetDataType(UdrStruct dataType) throws ECLPSDataException{
		try{
			locReceiptId = dataType.getFieldBigDecimalValue("ReceiptId").longValue();
			locProcessingDate = TDateTimeFactory.createDateTime(dataType.getFieldDateValue("ProcessingDate"));
			// ErrorCode is read directly as an integer, unlike ReceiptId, which comes from a
			// BigDecimal truncated by longValue.
			locErrorCode = dataType.getFieldIntegerValue("ErrorCode");

			// Each optional field has its own try, so a missing Points leaves Balance and Text
			// unaffected; the field stays null and its flag turns false.
			try {
				locPoints = new Long(dataType.getFieldBigDecimalValue("Points").longValue());
			} catch (UdrException e) {
				locIsPoints = false;
			}
			try{
				locBalance = new Long(dataType.getFieldBigDecimalValue("Balance").longValue());
			}
			catch(UdrException e){
				locIsBalance = false;
			}

			try{
				locTekst = dataType.getFieldStringValue("Text");
			}
			catch(UdrException e){
				locIsTekst = false;
			}
		} catch(UdrException e){
			throw new ECLPSDataException(e);
		}
	}

	public UdrStruct asUdr(){
		TBasicUdrStruct udr = new TBasicUdrStruct();

		udr.addBigDecimalValue("ReceiptId", new BigDecimal(locReceiptId));
		// The date goes back to java.util.Date through its millisecond value.
		udr.addDateValue("ProcessingDate", new Date(locProcessingDate.getTime().getTime()));

		if(locIsPoints){
			udr.addBigDecimalValue("Points", new BigDecimal (locPoints.longValue()));
		}

		if(locIsBalance){
			udr.addBigDecimalValue("Balance", new BigDecimal (locBalance.longValue()));
		}

		if(locIsTekst){
			udr.addStringValue("Text", new String (locTekst));
		}

		udr.addIntegerValue("ErrorCode", new Integer(locErrorCode));

		return udr;
	}

	public Long getBalance() {
		return locBalance;
	}

	public int getErrorCode() {
		return locErrorCode;
	}

	public Long getPoints() {
		return locPoints;
	}

	public IDateTime getProcessingDate() {
		return locProcessingDate;
	}

	public long getReceiptId() {
		return locReceiptId;
	}

	public String getText() {
		return locTekst;
	}

	public boolean isBalance() {
		return locIsBalance;
	}

	public boolean isPoints() {
		return locIsPoints;
	}

	public boolean isText() {
		return locIsTekst;
	}

	@Override
	public boolean refreshDiscounts() {
		return refreshDiscounts;
	}

	@Override
	public boolean refreshMessages() {
		return refreshMessages;
	}
	
	@Override
	public void setRefreshDiscounts(boolean value) {
		refreshDiscounts = new Boolean(value);		
	}

	@Override
	public void setRefreshMessages(boolean value) {
		refreshMessages = new Boolean(value);		
	}

	@Override
	public boolean refreshMaxDiscount() {
		return refreshMaxDiscount;
	}

	@Override
	public void setRefreshMaxDiscount(boolean value) {
		refreshMaxDiscount = new Boolean(value);
	}
}
