/*
 * Accepts every fiscal import call and does nothing with it: the import, commit, rollback and
 * acceptChanges methods have empty bodies and never throw. Its getters return fixed or freshly
 * computed values, so callers can still read a kasa id, a date and a document id.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

class TSpoofPcmFiscalImport implements IPcmFiscalImport {

    @Override
    public void importBill(UdrStruct bill) {

    }

    @Override
    public void importReceipt(UdrStruct receiptReport) {

    }

    @Override
    public void importDeletedReceipt(UdrStruct deletedReceiptReport) {
        
    }

    @Override
    public void importPayIn(UdrStruct payIn) {

    }

    @Override
    public void importPayOut(UdrStruct payOut) {

    }

    @Override
    public void importFiscalReportDaily(UdrStruct fiscalReportX) {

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
    public void acceptChanges(ISqlDbResource dbx) throws EPcmFiscalImport {

    }

    @Override
    public int getKasaId() {
        // Kasa id 0 and document id -1 are fixed values; no record lies behind either of them.
        return 0;
    }

    @Override
    public IDateTime getDate() {
        // The date is computed again on each call from the current clock and cut to its date part,
        // so two calls on either side of midnight return different days.
        return TTools.asDateOnly(TDateTimeFactory.createDateTime());
    }

    @Override
    public void importExtTotal(INumber netto, INumber podatek) {
        
    }

    @Override
    public int getDokId() {
        return -1;
    }
}
