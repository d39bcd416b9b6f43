/*
 * Do-nothing IPcmFiscalImport that the OneToOne collector hands out for unmapped work modes. Every
 * import, commit, rollback and setAutoCommit call does nothing, so data passed in is discarded.
 * getKasaId returns 0, and getDate returns the current date with the time removed.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TSpoofPcmFiscalImport implements IPcmFiscalImport {

    @Override
    public IDateTime getDate() {
        // Computed anew on each call, so calls made on either side of midnight return different
        // days.
        return TTools.asDateOnly(TDateTimeFactory.createDateTime());
    }

    @Override
    public int getKasaId() {
        return 0;
    }

    /**
     * Both arguments are ignored; a resource passed with releaseResource true is not released
     * here.
     */
    @Override
    public void acceptChanges(ISqlDbResource resource, boolean releaseResource) throws EPcmFiscalImport {
    }

    @Override
    public void commit() {
    }

    @Override
    public void importBill(UdrStruct udr) {
    }

    @Override
    public void importDeletedReceipt(UdrStruct udr) {
    }

    @Override
    public void importFiscalReportDaily(UdrStruct udr) {
    }

    @Override
    public void importPayIn(UdrStruct udr) {
    }

    @Override
    public void importPayOut(UdrStruct udr) {
    }

    @Override
    public void importReceipt(UdrStruct udr) {
    }

    @Override
    public void rollback() {
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
    }
}
