/*
 * Entry points through which POS documents are handed to a collector, ending with exportCompleted
 * to store them.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspectsImpl;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrStruct;

public interface ICollectorPcmPremiumDataExchange {
	void billSend(UdrStruct bill) throws ESqlDbException;
	void exportCompleted(boolean secondWave) throws ESqlDbException;
	void fiscalReportDailySend(UdrStruct report)  throws ESqlDbException;
	void payInOutSend(UdrStruct storno) throws ESqlDbException;
	void receiptRefundSend(IReceiptRefundDesc refundDesc) throws ESqlDbException;
	void receiptSend(UdrStruct bon) throws ESqlDbException;
	
	/**
	 * Pairs a refund structure, which must carry "Type" and "DateTime", with its retail-document
	 * aspects.
	 */
	interface IReceiptRefundDesc {
		PcmRetailDocAspectsImpl getAspects();
		UdrStruct getUdr();
	}
}
