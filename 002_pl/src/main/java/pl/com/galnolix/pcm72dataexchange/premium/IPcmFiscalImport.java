/*
 * A fiscal document for one register and date that gathers imported POS data in memory.
 * acceptChanges writes it using a resource inside the caller's transaction, and the collector
 * calls commit or rollback once that transaction has ended.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPcmFiscalImport {
	void acceptChanges(ISqlDbResource res) throws EPcmFiscalImport;
	
	IDateTime getDate();
	int getKasaId();
	
	void setAutoCommit(boolean auto);
	void commit();
	void rollback();
	
	void importReceipt(UdrStruct udr);
	void importFiscalReportDaily(UdrStruct udr);
	void importPayIn(UdrStruct udr);
	void importPayOut(UdrStruct udr);
	void importBill(UdrStruct udr);
	/**
	 * Receives the warehouse net and tax totals of the matching sales document just before the
	 * fiscal document is written.
	 */
	void importExtTotal(INumber totalNet, INumber totalTax );
	void importDeletedReceipt(UdrStruct udr);
	
	/**
	 * The collector treats a value above zero as a stored document.
	 */
	int getDokId();
}
