/*
 * Do-nothing IPcmSalesImport that the OneToOne collector hands out for unmapped work modes. It
 * discards every receipt, bill, pay-in, pay-out, deletion and refund. Commit, rollback and
 * setAutoCommit have no effect. getKasaId returns 0, and getDate returns the current date with the
 * time removed.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TSpoofPcmSalesImport implements IPcmSalesImport {

    @Override
    public IDateTime getDate() {
        // Computed anew on each call rather than fixed at creation, so it follows the clock.
        return TTools.asDateOnly(TDateTimeFactory.createDateTime());
    }

    @Override
    public int getKasaId() {
        return 0;
    }

    /**
     * The resource and releaseResource are ignored here and in every import method below, so
     * nothing passed in is ever released by this class.
     */
    @Override
    public void acceptChanges(ISqlDbResource resource, boolean releaseResource) throws EPcmSalesImport {
    }

    @Override
    public void commit() {
    }

    @Override
    public void importBill(UdrStruct udr, ISqlDbResource resource, boolean releaseResource) {
    }

    @Override
    public void importDeleteReceipt(UdrStruct udr, ISqlDbResource resource, boolean releaseResource) {
    }

    @Override
    public void importPayIn(UdrStruct udr, ISqlDbResource resource, boolean releaseResource) {
    }

    @Override
    public void importPayOut(UdrStruct udr, ISqlDbResource resource, boolean releaseResource) {
    }

    @Override
    public void importReceipt(UdrStruct udr, ISqlDbResource resource, boolean releaseResource) throws EPcmSalesImport {
    }

    /**
     * Refund descriptions are dropped without being read, so a null argument goes unnoticed.
     */
    @Override
    public void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc receiptRefundDesc, ISqlDbResource resource, boolean releaseResource) throws EPcmSalesImport {
    }

    @Override
    public void rollback() {
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
    }
}
