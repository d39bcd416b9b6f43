/*
 * A sales document for one register and date that gathers receipts, pay-ins and pay-outs, bills
 * and deletions, exposing its warehouse id and warehouse totals. Import calls take a database
 * resource and a transaction flag; acceptChanges writes the document, and commit or rollback are
 * called by the collector after the database transaction ends.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPcmSalesImport {
	IDateTime getDate();
	
	int getKasaId();
	/**
	 * The collector uses this warehouse id to price packaging items on a receipt.
	 */
	int getMagId();
	
	void setAutoCommit(boolean auto);
	void commit();
	void rollback();
	
	/**
	 * These totals are copied into the fiscal document under the same key during export.
	 */
	INumber getNettoMag();
	INumber getPodatekMag();
	
	/**
	 * The collector passes false here during export and true for the import calls.
	 */
	void acceptChanges(ISqlDbResource res, boolean isTransaction) throws EPcmSalesImport;
	void importReceipt(UdrStruct udr, ISqlDbResource res, boolean isTransaction) throws EPcmSalesImport;
	/**
	 * A true result makes the collector skip the sales-side deletion of a deleted receipt.
	 */
	boolean checkIsDocUpdated(UdrStruct udr, ISqlDbResource res, boolean isTransaction) throws EPcmSalesImport;
	void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refund, ISqlDbResource res, boolean isTransaction) throws EPcmSalesImport;
	void importPayIn(UdrStruct udr, ISqlDbResource res, boolean isTransaction);
	void importPayOut(UdrStruct udr, ISqlDbResource res, boolean isTransaction);
	void importBill(UdrStruct udr, ISqlDbResource res, boolean isTransaction);
	void importDeleteReceipt(UdrStruct udr, ISqlDbResource res, boolean isTransaction);
	
	/**
	 * Three levels of receipt writing, matching the three kinds of sales import the collectors
	 * create.
	 */
	public enum IPcmSalesImportType {
		None,
		WithCustomer,
		All
	}
}
