/*
 * Fiscal-side import of POS documents for one kasa and date. Documents are buffered by the import*
 * calls, written by acceptChanges, and then finalised with commit or rollback.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPcmFiscalImport {
	IDateTime getDate();
	int getKasaId();
	/**
	 * With releaseRes false the caller keeps ownership of res and must release it.
	 */
	void acceptChanges( ISqlDbResource res, boolean releaseRes) throws EPcmFiscalImport;
	void setAutoCommit(boolean autoCommit);
	void commit();
	void rollback();
	
	void importReceipt(UdrStruct bon);
	void importFiscalReportDaily( UdrStruct report );
	void importPayIn( UdrStruct payin );
	void importPayOut( UdrStruct payout );
	void importBill( UdrStruct bill );
	void importDeletedReceipt(UdrStruct bon);
}
