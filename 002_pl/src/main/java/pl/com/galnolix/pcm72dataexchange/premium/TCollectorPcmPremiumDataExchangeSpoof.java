/*
 * Stands in for a premium data-exchange collector whose every operation fails: each send method
 * and exportCompleted throw a fresh ESqlDbException from getError instead of doing any work. The
 * factory returns it for write modes outside the six premium cases, so a caller finds out at its
 * first call that the mode has no working collector.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrStruct;

class TCollectorPcmPremiumDataExchangeSpoof implements ICollectorPcmPremiumDataExchange {

    @Override
    public void receiptSend(UdrStruct receiptData) throws ESqlDbException {
        throw getError();
    }

    @Override
    public void receiptRefundSend(IReceiptRefundDesc receiptData) throws ESqlDbException {
        throw getError();
    }

    @Override
    public void billSend(UdrStruct receiptData) throws ESqlDbException {
        throw getError();
    }

    @Override
    public void payInOutSend(UdrStruct payInData) throws ESqlDbException {
        throw getError();
    }

    /**
     * A new exception is built on each call, so separate failures never share one stack trace.
     */
    private ESqlDbException getError() {
        return new ESqlDbException("Metoda nie zosta\u0142\u0105 zaimplementowana.");
    }

    @Override
    public UdrStruct fiscalReportDailySend(UdrStruct fiscalReport) throws ESqlDbException {
        throw getError();
    }

    @Override
    public void exportCompleted(boolean commit) throws ESqlDbException {
        throw getError();
    }
}
