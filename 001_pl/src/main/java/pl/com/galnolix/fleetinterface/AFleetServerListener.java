/*
 * Base IFleetServerListener in which every request returns at once, with no outside call, an
 * answer holding an Error result and a fixed unavailable message. A subclass overrides just the
 * requests it supports. None of these methods throws, and answers that carry lists get empty
 * arrays instead of null.
 */
package pl.com.galnolix.fleetinterface;

public abstract class AFleetServerListener implements IFleetServerListener {

	/**
	 * A new result is built for each answer, so no two answers share one.
	 */
	private static TRFleetResult unavailable() {
		return new TRFleetResult( IFleetServerListener.EResultCode.Error, "SERWIS NIEDOSTĘPNY" );
	}
	
	/**
	 * All card data and the station and terminal ids are ignored.
	 */
	@Override
	public ICardQueryAnswer cardQueryRequest( String frontCardCode,
			String magTrack1, String magTrack2, String magTrack3,
			String stationId, String terminalId ) throws EFleetInterfaceException {
		return new TRFleetCardQueryAnswer( unavailable() );
	}

	@Override
	public ICardQueryAnswer newCardGetInfoRequest( String newCardCode )
			throws EFleetInterfaceException {
		return new TRFleetCardQueryAnswer( unavailable() );
	}
	
	@Override
	public INewCardGetListAnswer newCardGetListRequest( String customerCKU )
			throws EFleetInterfaceException {
		return new TRFleetNewCardGetListAnswer( unavailable() );
	}
	
	@Override
	public INewCardSetCodeAnswer newCardSetCodeRequest( String newCardCode, String pinHash )
			throws EFleetInterfaceException {
		return new TRFleetNewCardSetCodeAnswer( unavailable() );
	}
	
	@Override
	public IRestrictionsAnswer restrictionsRequest( String stationId, String terminalId )
			throws EFleetInterfaceException {
		// Card formats, restrictions and spot prices are each empty arrays, so iterating them
		// yields nothing.
		return new TRFleetRestrictionsAnswer( unavailable(), new String[0], 
				new IFleetRestriction[0],  new IFleetSpotPrice[0] );
	}

	@Override
	public IStoplistAnswer stoplistRequest( String stationId, String terminalId )
			throws EFleetInterfaceException {
		// The stoplist is an empty array of card codes.
		return new TRFleetStoplistAnswer( unavailable(), new String[0] );
	}

	@Override
	public ITransactionEndAnswer transactionEndRequest( String stationId, String terminalId,
			boolean preTransaction, IFleetReceiptInfo receiptInfo )
			throws EFleetInterfaceException {
		return new TRFleetTransactionEndAnswer( unavailable() );
	}

	@Override
	public ITransactionRemoveAnswer transactionRemoveRequest(
			String stationId, String terminalId, String transactionId )
			throws EFleetInterfaceException {
		return new TRFleetTransactionRemoveAnswer( unavailable() );
	}
}
