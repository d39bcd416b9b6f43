/*
 * Records how a quantity on a document line is settled against PrtMag records, one RozPrtMag row
 * per PrtMag record, document and line position, with negative amounts when stock is taken out and
 * positive ones when it is put back. The FIFO method walks the queue from
 * Pcm72PrtMag.wczytajKolejkeFIFO and takes from each record until the requested quantity is used
 * up. The return method finds the PrtMag records a source line took from and puts quantity back,
 * up to what each record delivered. Each stored row goes with an update of that record's Pozostalo
 * on the same connection, and the reversal and bulk removal methods undo rows and restore or
 * recompute Pozostalo.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72RozPrtMag extends SqlDbTable implements Cloneable   {


    /**
     * Key columns of RozPrtMag, passed to the generated update and insert statements; a row is
     * identified by TowId, PMId, Znaczenie, DokId and Kolejnosc together.
     */
    private String[] idFlds =new String[]{"TowId","PMId","Znaczenie","DokId","Kolejnosc",};
    /**
     * Passed as the date-column argument of the generated update and insert statements; it is
     * empty here.
     */
    private String[] getDateFlds = new String[]{};
    private String tblName= "RozPrtMag";

    /**
     * Builds from an empty struct, so every column is registered in the element map before any
     * setter runs.
     */
    public Pcm72RozPrtMag() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72RozPrtMag(UdrStruct aData) {
        super();
        updateStructure(aData);
    }

    // pobiera i ustawia podstawowe pola

    public void setTowId(Integer value) {
        setInteger("TowId", value);
    }

    public Integer getTowId() {
        return getInteger("TowId");
    }

    public void setPMId(Integer value) {
        setInteger("PMId", value);
    }

    public Integer getPMId() {
        return getInteger("PMId");
    }

    public void setZnaczenie(Integer value) {
        setInteger("Znaczenie", value);
    }

    public Integer getZnaczenie() {
        return getInteger("Znaczenie");
    }

    public void setDokId(Integer value) {
        setInteger("DokId", value);
    }

    public Integer getDokId() {
        return getInteger("DokId");
    }

    public void setKolejnosc(Integer value) {
        setInteger("Kolejnosc", value);
    }

    public Integer getKolejnosc() {
        return getInteger("Kolejnosc");
    }


    public INumber getIloscPrt() {
        return getDecimal("IloscPrt");
    }

    public  void setIloscPrt(INumber value) {
        setDecimal("IloscPrt", value);
    }


    public void setDzien(IDateTime value) {
        setDate("Dzien", value);
    }

    public IDateTime getDzien() {
        return getDate("Dzien");
    }


    // procedury i metody konstrukcujace obiekt na podstawie UdrStruct
    private void updateStructure(UdrStruct aData) {
        // Replaces the whole element map, so values set earlier are dropped; each column is read
        // from aData under its own name, and the change flag set at the end makes a freshly built
        // record count as modified.
        elements = new HashMap<String, TableElement>();
        putInteger("TowId",aData);
        putInteger("PMId",aData);
        putInteger("Znaczenie",aData);
        putInteger("DokId",aData);
        putInteger("Kolejnosc",aData);
        putDecimal("IloscPrt",aData);
        putDate("Dzien",aData);
        super.setChangeFlag();
    }


    /**
     * Takes aIloscPrt away from the PrtMag records in the order the FIFO iterator returns them,
     * storing a negative row per record used and lowering that record's Pozostalo. Example: taking
     * 7 from records holding 5 and 10, the first gets a row of -5 and Pozostalo 0, leaving 2; the
     * second gets -2 and Pozostalo 8, and the loop stops. Any failure is rethrown as Exception
     * with the original as cause, and the finally block closes the iterator and, when asked,
     * releases the connection.
     */
    static public void rozliczPozycjeRozchoduWgFIFO(ISqlDbResource aConnectionRef, int aTowId, int aMagId, int aDokId, int aKolejnosc, INumber aIloscPrt, boolean aReleaseConnection) throws Exception {
        UdrClosableIterator dp = null;
        try {
            INumber pozostaloDoRozchodu = aIloscPrt;

            dp = Pcm72PrtMag.wczytajKolejkeFIFO(aConnectionRef, aTowId, aMagId, false);

            while ( dp.next() ) {
                Pcm72PrtMag pp = new Pcm72PrtMag((UdrStruct) dp.getCurrentValue());

                Pcm72RozPrtMag rpm = new Pcm72RozPrtMag();

                // A record holding at least the outstanding quantity takes all of it; when both
                // are equal the record is left at zero.
                if (pp.getPozostalo().compareTo(pozostaloDoRozchodu) >= 0) {
                    rpm.setIloscPrt(pozostaloDoRozchodu.negate());
                    rpm.setZnaczenie(0);
                    rpm.setDokId(aDokId);
                    rpm.setKolejnosc(aKolejnosc);
                    rpm.setPMId(pp.getPMId());
                    rpm.setTowId(aTowId);
                    rpm.setDzien(null);
                    // With aCheckExisting true, a row already present under the same key is
                    // updated rather than inserted again.
                    rpm.store(true, aConnectionRef, false);
                    Pcm72PrtMag.aktualizujPozostalo(aConnectionRef, pp.getPMId(), aTowId, pp.getPozostalo().subtract(pozostaloDoRozchodu), false);
                    pozostaloDoRozchodu = TNumbersFactory.ZERO;
                } else {
                    // A smaller record is drained completely and the outstanding quantity falls by
                    // what it held.
                    rpm.setIloscPrt(pp.getPozostalo().negate());
                    rpm.setZnaczenie(0);
                    rpm.setDokId(aDokId);
                    rpm.setKolejnosc(aKolejnosc);
                    rpm.setPMId(pp.getPMId());
                    rpm.setTowId(aTowId);
                    rpm.setDzien(null);
                    rpm.store(true, aConnectionRef, false);
                    Pcm72PrtMag.aktualizujPozostalo(aConnectionRef, pp.getPMId(), aTowId, TNumbersFactory.ZERO, false);

                    pozostaloDoRozchodu = pozostaloDoRozchodu.subtract(pp.getPozostalo());


                }

                // Stops as soon as everything is allocated, so later queue entries are not read.
                if (pozostaloDoRozchodu.isZero())
                    break;

            }

            // Cleared after closing so the finally block does not close the iterator a second
            // time.
            dp.close();
            dp=null;

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (dp != null)
                dp.close();
            if (aReleaseConnection)
                aConnectionRef.release();
        }

    }




    /**
     * Puts back aIlosc onto the PrtMag records that the settlement rows of aPozDokId point to,
     * writing positive rows under aDokId and aKolejnosc and raising each record's Pozostalo. A
     * source line counts only when its TowId equals aTowId and its CenaPoRab compares equal to
     * aCenaNettoPoRab. A record can take back at most Dostarczono minus Pozostalo; example: 10
     * delivered with 4 left gives room for 6, so returning 8 stores +6, sets Pozostalo to 10 and
     * carries 2 to the next record.
     */
    static public void rozliczPozycjeZwrotu(ISqlDbResource aConnectionRef, int aTowId, int aMagId, int aDokId, int aKolejnosc, INumber aCenaNettoPoRab, int aPozDokId, INumber aIlosc, boolean aReleaseConnection) throws Exception {
        UdrClosableIterator dp = null;

        try {

            // When isObslugaPartii is false, nothing is settled and the method returns at once;
            // the finally block still releases the connection when asked.
            if (!Pcm72Towar.isObslugaPartii(aConnectionRef, aTowId, false)) {
                return;
            }

            INumber doobsluzenia = aIlosc;

            boolean pzprzetworzona = false;
            dp = TPcmPozDok.readPozDok(aPozDokId, aConnectionRef, false);

            while (dp.next()) {
                UdrStruct udpzdok = (UdrStruct) dp.getCurrentValue();
                int ptowid = udpzdok.getFieldIntegerValue("TowId");
                int pkolejnosc = udpzdok.getFieldIntegerValue("Kolejnosc");
                INumber pcena = TNumbersFactory.createNumber(udpzdok.getFieldBigDecimalValue("CenaPoRab"));

                if (ptowid == aTowId && pcena.compareTo(aCenaNettoPoRab) == 0) {

                    UdrClosableIterator iter = wczytajRozliczenie(aConnectionRef, aPozDokId, pkolejnosc, false);

                    while (iter.next()) {
                        Pcm72RozPrtMag rpm = new Pcm72RozPrtMag((UdrStruct) iter.getCurrentValue());
                        Pcm72PrtMag pm = Pcm72PrtMag.wczytaj(aConnectionRef, ptowid, rpm.getPMId(), false);

                        // Records whose Pozostalo already equals Dostarczono have no room and are
                        // skipped.
                        if (pm.getPozostalo().compareTo(pm.getDostarczono()) < 0) {
                            INumber iloscmagazynowa = pm.getDostarczono().subtract(pm.getPozostalo());

                            if (iloscmagazynowa.compareTo(doobsluzenia) >= 0) {

                                Pcm72RozPrtMag zpm = new Pcm72RozPrtMag();
                                zpm.setIloscPrt(doobsluzenia);
                                zpm.setZnaczenie(0);
                                zpm.setDokId(aDokId);
                                zpm.setKolejnosc(aKolejnosc);
                                zpm.setPMId(pm.getPMId());
                                zpm.setTowId(aTowId);
                                zpm.setDzien(null);
                                zpm.store(true, aConnectionRef, false);
                                Pcm72PrtMag.aktualizujPozostalo(aConnectionRef, pm.getPMId(), aTowId, pm.getPozostalo().add(doobsluzenia), false);

                                doobsluzenia = TNumbersFactory.ZERO;
                            } else {
                                Pcm72RozPrtMag zpm = new Pcm72RozPrtMag();
                                zpm.setIloscPrt(iloscmagazynowa);
                                zpm.setZnaczenie(0);
                                zpm.setDokId(aDokId);
                                zpm.setKolejnosc(aKolejnosc);
                                zpm.setPMId(pm.getPMId());
                                zpm.setTowId(aTowId);
                                zpm.setDzien(null);
                                zpm.store(true, aConnectionRef, false);
                                Pcm72PrtMag.aktualizujPozostalo(aConnectionRef, pm.getPMId(), aTowId, pm.getDostarczono(), false);

                                doobsluzenia = doobsluzenia.subtract(iloscmagazynowa);
                            }

                            if (doobsluzenia.isZero()) {
                                // The flag ends both the inner loop over settlement rows and the
                                // outer loop over source lines.
                                pzprzetworzona = true;
                            }

                        }

                        if (pzprzetworzona)
                            break;
                    }

                    // Closed for each matching line after its inner loop ends, either normally or
                    // by the break.
                    iter.close();
                }

                if (pzprzetworzona)
                    break;

            }

            dp.close();
            dp=null;

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (dp != null)
                dp.close();
            if (aReleaseConnection)
                aConnectionRef.release();
        }
    }

    /**
     * Undoes aIlosc of the settlement recorded for position aKolejnosc of document aDokId, row by
     * row in read order, deleting rows that fit wholly and shrinking the last one while keeping
     * its sign: a row of -10 reduced by 4 becomes -6, a row of +10 becomes +6. After each row the
     * PrtMag record's remainder is passed to naprawPozostalo, and the loop stops once nothing is
     * left to undo.
     */
    static public void wycofajRozliczenie(ISqlDbResource aConnectionRef, int aTowId, int aMagId, int aDokId, int aKolejnosc, INumber aIlosc, boolean aReleaseConnection) throws Exception {
        UdrClosableIterator iter = null;
        try {

            if (!Pcm72Towar.isObslugaPartii(aConnectionRef, aTowId, false))
                return;

            INumber zostalo = aIlosc;

            iter = wczytajRozliczenie(aConnectionRef, aDokId, aKolejnosc, false);
            while (iter.next()) {
                Pcm72RozPrtMag rpm = new Pcm72RozPrtMag((UdrStruct) iter.getCurrentValue());
                // Magnitudes are compared, so negative and positive rows are handled alike.
                if (rpm.getIloscPrt().abs().compareTo(zostalo) <= 0) {
                    // Deletes by TowId, PMId, DokId and Kolejnosc, without Znaczenie in the
                    // condition.
                    usunRozliczenie(aConnectionRef, rpm.getTowId(), rpm.getPMId(), rpm.getDokId(), rpm.getKolejnosc(), false);
                    zostalo = zostalo.subtract(rpm.getIloscPrt().abs());
                } else {
                    if (rpm.getIloscPrt().isPositive()) {
                        rpm.setIloscPrt(rpm.getIloscPrt().subtract(zostalo));
                    } else {
                        rpm.setIloscPrt(rpm.getIloscPrt().abs().subtract(zostalo).negate());
                    }
                    // Stored with a key lookup, so the shrunk row overwrites the existing one.
                    rpm.store(true, aConnectionRef, false);
                    zostalo = TNumbersFactory.ZERO;
                }

                Pcm72PrtMag.naprawPozostalo(aConnectionRef, rpm.getPMId(), rpm.getTowId(), false);

                if (zostalo.isZero())
                    break;

            }

            iter.close();
            iter = null;

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (iter != null)
                iter.close();
            if (aReleaseConnection)
                aConnectionRef.release();
        }
    }



    /**
     * Deletes every settlement row of one document position and reverses its effect by adding the
     * negated row amount to Pozostalo: a row of -5 raises Pozostalo by 5, a row of +3 lowers it by
     * 3. The rows are read into a list before the delete because their PMId, TowId and amounts are
     * needed afterwards. No isObslugaPartii check is made here.
     */
    static public void usunWszystkieRozliczeniaDlaPozDok(ISqlDbResource aConnectionRef, int aDokId, int aKolejnosc, boolean aReleaseConnection) throws Exception {
        try {
            String sql1;
            String sql2;
            ArrayList params;

            sql1 = "update PrtMag set Pozostalo = Pozostalo + :dZmiana where PmId = :dPmId and TowId = :dTowId";
            sql2 = "delete from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc";

            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));
            params.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));

            ArrayList<Pcm72RozPrtMag> rpmList = new ArrayList<Pcm72RozPrtMag>();

            UdrClosableIterator iter = wczytajRozliczenie(aConnectionRef, aDokId, aKolejnosc, false);
            while (iter.next()) {
                rpmList.add(new Pcm72RozPrtMag((UdrStruct) iter.getCurrentValue()));
            }
            iter.close();

            // One statement removes all rows for the document and position at once.
            TSqlDbNamedFactory.write(aConnectionRef, sql2, params, "", false);

            for (int i=0; i<rpmList.size(); i++) {

                params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dPmId", rpmList.get(i).getPMId()));
                params.add(TSqlDbNamedFactory.createParam("dTowId", rpmList.get(i).getTowId()));
                params.add(TSqlDbNamedFactory.createParam("dZmiana", rpmList.get(i).getIloscPrt().negate()));

                TSqlDbNamedFactory.write(aConnectionRef, sql1, params, "", false);
            }

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (aReleaseConnection)
                aConnectionRef.release();
        }
    }

    /**
     * Removes the settlement rows matching document, position, TowId and PMId; Znaczenie is not
     * part of the condition.
     */
    static public void usunRozliczenie(ISqlDbResource aConnectionRef, int aTowId, int aPmId, int aDokId, int aKolejnosc, boolean aReleaseConnection) throws Exception {
        try {
            String sql;
            ArrayList params;

            sql = "delete from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc and TowId = :dTowId and PmId = :dPmId";

            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));
            params.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));
            params.add(TSqlDbNamedFactory.createParam("dTowId", aTowId));
            params.add(TSqlDbNamedFactory.createParam("dPmId", aPmId));

            TSqlDbNamedFactory.write(aConnectionRef, sql, params, "", false);

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (aReleaseConnection)
                aConnectionRef.release();
        }
    }

    /**
     * Returns an open iterator over the settlement rows of one document position, which the caller
     * must close; errors are rethrown unchanged.
     */
    static public UdrClosableIterator wczytajRozliczenie(ISqlDbResource aConnectionRef, Integer aDokId, Integer aKolejnosc, boolean aReleaseConnection) throws Exception {
        try {
            String sql;
            ArrayList params;

            sql = "select * from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc " +
                    "order by DokId, Kolejnosc";
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));
            params.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));

            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(aConnectionRef, sql, params, null, aReleaseConnection);

            return iterator;
        } catch (Throwable e) {
            throw e;
        }
    }



    /**
     * With aCheckExisting the row is first looked up by its full key and updated when found,
     * otherwise inserted; a null PMId skips the lookup and always inserts. The lookup and the
     * update share the parameter list from prepareParams(true), while inserts use
     * prepareParams(false). The change flag is cleared only after a successful write, so after an
     * exception the record stays marked as changed.
     */
    public void store(boolean aCheckExisting, ISqlDbResource aConnectionRef, boolean aReleaseConnection) throws ESqlDbException {
        try {
            if (aCheckExisting){
                ArrayList params = prepareParams(true);
                String sql = "select PMId from "+tblName+" where PMId = :dPMId and TowId = :dTowId and Znaczenie = :dZnaczenie and DokId = :dDokId and Kolejnosc = :dKolejnosc";
                boolean exists = false;
                if(getPMId() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(aConnectionRef, sql, params, null, false) != null)
                    exists = true;
                if (exists)
                    TSqlDbNamedFactory.write(aConnectionRef, prepareUpdateSql(true, tblName, idFlds, getDateFlds), params , "", false);
                else
                    TSqlDbNamedFactory.write(aConnectionRef, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false) , "", false);
            } else
                TSqlDbNamedFactory.write(aConnectionRef, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false) , "", false);
            clearChangeFlag();
        }  finally {
            if (aReleaseConnection)
                aConnectionRef.release();
        }
    }

    @Override
    public Object clone() {
        // The copy starts from an empty record and receives this record's element values through
        // copyTo.
        Pcm72RozPrtMag r = new Pcm72RozPrtMag();
        super.copyTo(r.elements);
        return r;
    }

}
