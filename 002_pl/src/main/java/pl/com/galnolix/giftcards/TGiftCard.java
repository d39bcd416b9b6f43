/*
 * Holds the outcome of one gift-card transaction: barcode and value, transaction and validity
 * times, service name, and the card, transaction, authorization and processing identifiers. All
 * values are set in a constructor and, with no setters, stay as given. Getters return the stored
 * references. getGiftCardId reads the field spelled gitCardId.
 */
package pl.com.galnolix.giftcards;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TGiftCard implements IGiftCard{
	
	private String barcode;
	private INumber value;
	private final IDateTime transactionTime;
	private final IDateTime validFrom;
	private final IDateTime validTo;
	private final String serviceName;
	private final String gitCardId;
	private final String transactionId;
	private final String authId;
	private final String processingCode;

	
	/**
	 * Short form: authId and processingCode become empty strings rather than null, so
	 * getGiftCardAuthId and getProcessingCode return "" for cards built this way.
	 */
	public TGiftCard( String barcode, INumber value, IDateTime transactionTime, IDateTime validFrom,
                      IDateTime validTo, String serviceName, String gitCardId,
                      String transactionId ){
		this.barcode = barcode;
		this.value = value;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.gitCardId = gitCardId;
		this.serviceName = serviceName;
		this.transactionTime = transactionTime;
		this.transactionId = transactionId;
		this.authId = "";
		this.processingCode = "";
	}

	/**
	 * Full form storing all ten values exactly as passed; a null argument stays null in the
	 * matching getter.
	 */
	public TGiftCard( String barcode, INumber value, IDateTime transactionTime, IDateTime validFrom,
					  IDateTime validTo, String serviceName, String gitCardId,
					  String transactionId, String authId, String processingCode ){
		this.barcode = barcode;
		this.value = value;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.gitCardId = gitCardId;
		this.serviceName = serviceName;
		this.transactionTime = transactionTime;
		this.transactionId = transactionId;
		this.authId = authId;
		this.processingCode = processingCode;
	}

	@Override
	public String getBarcode() {
		return barcode;
	}

	@Override
	public INumber getValue() {
		return value;
	}

	@Override
	public IDateTime getTransactionTime() {
		return transactionTime;
	}

	@Override
	public IDateTime getValidFrom() {
		return validFrom;
	}

	@Override
	public IDateTime getValidTo() {
		return validTo;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public String getGiftCardId() {
		return gitCardId;
	}

	@Override
	public String getGiftCardAuthId() {
		return authId;
	}

	@Override
	public String getTransactionId(){
		return transactionId;
	}

	@Override
	public String getProcessingCode(){
		return processingCode;
	}

}
