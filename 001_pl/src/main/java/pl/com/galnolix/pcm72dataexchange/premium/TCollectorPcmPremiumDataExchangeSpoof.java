/*
 * Stands in for the collector when the factory gets a work mode it does not map. Every operation
 * throws a fresh ESqlDbException, so such a mode fails on its first call instead of dropping data
 * silently.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zbierak dokumentów typu "PcmPremiumSpoof" - giga mock.
 */
class TCollectorPcmPremiumDataExchangeSpoof implements ICollectorPcmPremiumDataExchange {

    @Override
    public void exportCompleted(boolean rollbackAll) throws ESqlDbException {
        // Throws even when rollbackAll is true, so a caller trying to roll back through this
        // collector also gets an exception.
        throw getError();
    }

    @Override
    public void billSend(UdrStruct udr) throws ESqlDbException {
        throw getError();
    }

    @Override
    public void receiptRefundSend(IReceiptRefundDesc receiptRefundDesc) throws ESqlDbException {
        throw getError();
    }

    @Override
    public void fiscalReportDailySend(UdrStruct udr) throws ESqlDbException {
        throw getError();
    }

    @Override
    public void payInOutSend(UdrStruct udr) throws ESqlDbException {
        throw getError();
    }

    @Override
    public void receiptSend(UdrStruct udr) throws ESqlDbException {
        throw getError();
    }

    /**
     * A new exception is built on each call so every throw carries its own stack trace.
     */
    private ESqlDbException getError() {
        return new ESqlDbException("Metoda nie zostałą zaimplementowana.");
    }
}
