/*
 * Sales-side import for one kasa and date. The import* calls take the document plus a database
 * resource and a release flag, and acceptChanges writes the collected data. Afterwards, commit or
 * rollback settles the object's state together with the caller's transaction.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPcmSalesImport {
	public enum IPcmSalesImportType {None, WithCustomer, All};
	
	IDateTime getDate();
	int getKasaId();
	/**
	 * Called inside the collector's transaction, with releaseRes false so that the shared resource
	 * stays open.
	 */
	void acceptChanges( ISqlDbResource res, boolean releaseRes) throws EPcmSalesImport;
	void setAutoCommit( boolean autoCommit );	
	void commit();
	void rollback();
	void importReceipt(UdrStruct bon, ISqlDbResource res, boolean releaseRes) throws EPcmSalesImport;
	void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refund, ISqlDbResource res, boolean releaseRes) throws EPcmSalesImport;
	void importPayIn( UdrStruct payin, ISqlDbResource res, boolean releaseRes );
	void importPayOut( UdrStruct payout, ISqlDbResource res, boolean releaseRes );
	void importBill( UdrStruct bill, ISqlDbResource res, boolean releaseRes );
	void importDeleteReceipt(UdrStruct bon, ISqlDbResource res, boolean releaseRes);
}
