/*
 * Request and answer contract for the fleet service: card queries, new-card listing, info and code
 * setting, restriction and stoplist downloads, and transaction end and removal. Every answer type
 * carries an IFleetResult whose code is Ok, Error or Exception, alongside its own payload. Any
 * request may throw EFleetInterfaceException. AFleetServerListener implements every request with
 * an Error answer.
 */
package pl.com.galnolix.fleetinterface;

public interface IFleetServerListener {
	public static final int PROTOCOL_VER = 5;
	
	public enum EResultCode {
		Ok,
		Error,
		Exception
	}
	
	public interface IFleetResult {
		EResultCode getResultCode();
		String getResultMessage();
	}
	
	public interface ICardQueryAnswer {
		IFleetResult getResult();
		IFleetCustomer getCustomer();
		IFleetRestriction getRestriction();
	}
	
	public interface ITransactionEndAnswer {
		IFleetResult getResult();
		String getTransactionId();
	}
	
	public interface ITransactionRemoveAnswer {
		IFleetResult getResult();
	}
	
	/**
	 * Its restrictions, card formats and spot prices are arrays of the same types that IFleetDb's
	 * save methods take.
	 */
	public interface IRestrictionsAnswer {
		IFleetResult getResult();
		IFleetRestriction[] getRestrictions();
		String[] getCardFormats();
		IFleetSpotPrice[] getSpotPrices();
	}
	
	public interface IStoplistAnswer {
		IFleetResult getResult();
		String[] getCardCodes();
	}

	public interface INewCardGetListAnswer {
		IFleetResult getResult();
		IFleetCardListEntry[] getListEntries();
	}

	public interface INewCardSetCodeAnswer {
		IFleetResult getResult();
	}
	
	/**
	 * Takes the front card code and three magnetic track strings, alongside the station and
	 * terminal ids.
	 */
	public ICardQueryAnswer cardQueryRequest( String frontCardCode, 
			String magTrack1, String magTrack2, String magTrack3,
			String stationId, String terminalId )
			throws EFleetInterfaceException;
	
	public ICardQueryAnswer newCardGetInfoRequest( String newCardCode )
			throws EFleetInterfaceException;
	
	public INewCardGetListAnswer newCardGetListRequest( String customerCKU )
			throws EFleetInterfaceException;
	
	public INewCardSetCodeAnswer newCardSetCodeRequest( String newCardCode, String pinHash )
			throws EFleetInterfaceException;
	
	public IRestrictionsAnswer restrictionsRequest( String stationId, String terminalId )
			throws EFleetInterfaceException;
	
	public IStoplistAnswer stoplistRequest( String stationId, String terminalId )
			throws EFleetInterfaceException;
	
	public ITransactionEndAnswer transactionEndRequest( String stationId, String terminalId,
			boolean preAuthCompleted, IFleetReceiptInfo receiptInfo )
			throws EFleetInterfaceException;

	public ITransactionRemoveAnswer transactionRemoveRequest( 
			String stationId, String terminalId, String transactionIdToRemove ) 
			throws EFleetInterfaceException;
	
}
