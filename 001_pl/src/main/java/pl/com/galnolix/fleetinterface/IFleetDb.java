/*
 * Local store for fleet data, grouped by method prefix. Restrictions, card formats, spot prices
 * and the stoplist are each saved from an array and each have a time getter. Receipts and removals
 * are queued as unsent transactions, which can be iterated, counted and removed one by one. The
 * saved arrays have the same types that IRestrictionsAnswer and IStoplistAnswer carry.
 */
package pl.com.galnolix.fleetinterface;

import java.util.Iterator;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IFleetDb {
	
	/**
	 * Built by TFleetCardFormatParser.getCardInfo from the one matching format and the characters
	 * at its 'r' positions.
	 */
	public interface ICardInfo {
		String getRestrictionLevel();
		String getUsedCardFormat();
	}


	public void initialize() throws ELoyaltyException;


	public void resSaveRestrictions( IFleetRestriction[] restrictions )
			throws ELoyaltyException;

	public IFleetRestriction resGetRestrictionByLevel( String restrictionLevel );

	public IDateTime resGetRestrictionsTime();
	

	public String trSaveTransaction( IFleetReceiptInfo receiptInfo )
			throws ELoyaltyException;

	public String trSaveTransactionRemove( String transactionId ) 
			throws ELoyaltyException;

	
	/**
	 * One queued entry, either a receipt or a removal, as told by isTransactionRemove.
	 */
	public interface IUnsentTransaction {
		String getId();
		boolean isTransactionRemove();
		IFleetReceiptInfo getReceiptInfo();
		String getTransactionRemoveId();
	}
	
	Iterator<IUnsentTransaction> trGetUnsentTransactions();

	int trGetUnsentTransactionsCount();

	boolean trRemoveUnsentTransaction( String transactionId );


	public void stSaveStoplist( String[] stoplist ) throws ELoyaltyException;
	
	public boolean stIsCardCodeStoplisted( String cardCode );

	public IDateTime stGetStoplistTime();


	public void spSaveSpotPrices( IFleetSpotPrice[] spotPrices )
			throws ELoyaltyException;
	public IFleetSpotPrice spGetSpotPriceByCode( String spotPriceCode );
	public IDateTime spGetSpotPricesTime();
	
	
	public void fmSaveCardFormats( String[] cardFormats ) 
			throws ELoyaltyException;
	
	public IDateTime fmGetCardFormatsTime();
	
	public String[] fmGetCardFormats();
}
