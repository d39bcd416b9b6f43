/*
 * Contract by which POS data is handed to the collector, one call per document kind, with
 * exportCompleted flushing what was gathered.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspectsImpl;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrStruct;

public interface ICollectorPcmPremiumDataExchange {
	void receiptSend(UdrStruct udr) throws ESqlDbException;
	
	void payInOutSend(UdrStruct udr) throws ESqlDbException;
	
	/**
	 * Returns a result struct when the report was stored, or null otherwise.
	 */
	UdrStruct fiscalReportDailySend(UdrStruct udr) throws ESqlDbException;
	
	void receiptRefundSend(IReceiptRefundDesc refund) throws ESqlDbException;
	
	void billSend(UdrStruct udr) throws ESqlDbException;
	
	void exportCompleted(boolean removeAll) throws ESqlDbException;
	
	/**
	 * A refund is passed as its retail document aspects together with its data struct.
	 */
	interface IReceiptRefundDesc {
		PcmRetailDocAspectsImpl getAspects();
		UdrStruct getUdr();
	}
}
