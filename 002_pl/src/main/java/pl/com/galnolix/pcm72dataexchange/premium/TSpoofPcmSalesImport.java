/*
 * Accepts every sales import call without effect: the import methods, commit, rollback and
 * acceptChanges have empty bodies and none of them throws, although several declare
 * EPcmSalesImport. Its getters answer with neutral values (ids 0, the current date without time,
 * amounts ZERO, and false from checkIsDocUpdated), so callers can run their usual sequence against
 * it.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmSalesImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja atrapy interfejsu IPcmSalesImport.
 */
class TSpoofPcmSalesImport implements IPcmSalesImport {

    @Override
    public void importBill(UdrStruct bill, ISqlDbResource dbx, boolean checkDocHashId) {

    }

    @Override
    public void importReceipt(UdrStruct receiptDay, ISqlDbResource dbx, boolean refunded) throws EPcmSalesImport {

    }

    @Override
    public void importRefund(ICollectorPcmPremiumDataExchange.IReceiptRefundDesc refundDesc, ISqlDbResource dbx, boolean billAllocation) throws EPcmSalesImport {

    }

    @Override
    public void importDeleteReceipt(UdrStruct ro, ISqlDbResource dbx, boolean billAllocation) {

    }

    @Override
    public void importPayIn(UdrStruct payIn, ISqlDbResource dbx, boolean billAllocation) {

    }

    @Override
    public void importPayOut(UdrStruct payOut, ISqlDbResource dbx, boolean billAllocation) {

    }

    @Override
    public void commit() {

    }

    @Override
    public void rollback() {

    }

    @Override
    public void setAutoCommit(boolean commmitMode) {

    }

    @Override
    public void acceptChanges(ISqlDbResource dbx, boolean commit) throws EPcmSalesImport {

    }

    @Override
    public int getKasaId() {
        return 0;
    }

    @Override
    public int getMagId() {
        return 0;
    }

    @Override
    public IDateTime getDate() {
        // Built again on each call from the current clock and cut to the date part, so the value
        // changes at midnight.
        return TTools.asDateOnly(TDateTimeFactory.createDateTime());
    }

    @Override
    public boolean checkIsDocUpdated(UdrStruct dayReport, ISqlDbResource dbx, boolean autoCommit) throws EPcmSalesImport {
        // false tells the caller that the day report updated no document; dbx and autoCommit are
        // ignored.
        return false;
    }

    @Override
    public INumber getNettoMag() {
        // Both totals return the shared ZERO constant and not null, so arithmetic on them needs no
        // null check.
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getPodatekMag() {
        return TNumbersFactory.ZERO;
    }
}
