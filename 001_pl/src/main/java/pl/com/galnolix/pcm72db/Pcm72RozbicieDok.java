/*
 * Holds one row of a document's breakdown by VAT rate, keyed by document id and Stawka, with net
 * and tax amounts in two pairs of decimal columns that the add methods can accumulate. select
 * loads every row of a document through TPcmRozbicieDok, and insert and update check the keys
 * before writing through the same class. toUdr turns the element map into a struct for those
 * writes, always carrying the key columns when keys are requested, even if only changed values are
 * sent.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72RozbicieDok extends SqlDbTable implements Cloneable {

    public Pcm72RozbicieDok( ) {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72RozbicieDok( UdrStruct aUdr ) {
        super();
        updateStructure(aUdr);
    }


    // pobiera i ustawia podstawowe pola

    public void setDokid( int value ) {
        setInteger("dokid", value);
    }

    public int getDokid() {
        return getInteger("dokid");
    }

    public void setStawka( int value ) {
        setInteger("Stawka", value);
    }

    public int getStawka() {
        return getInteger("Stawka");
    }

    public void setNetto( INumber value ) {
        setDecimal("Netto", value);
    }

    public INumber getNetto() {
        return getDecimal("Netto");
    }

    /**
     * Adds to the current Netto instead of replacing it, so repeated calls build a running total.
     */
    public void addNetto( INumber value ) {
        addDecimal("Netto", value);
    }

    public void addNetto( BigDecimal value ) {
        addDecimal("Netto", TNumbersFactory.createNumber(value));
    }


    public void setPodatek( INumber value ) {
        setDecimal("Podatek", value);
    }

    public INumber getPodatek() {
        return getDecimal("Podatek");
    }

    public void addPodatek( INumber value ) {
        addDecimal("Podatek", value);
    }

    public void addPodatek( BigDecimal value ) {
        addDecimal("Podatek", TNumbersFactory.createNumber(value));
    }


    public void setNettoDet( INumber value ) {
        setDecimal("NettoDet", value);
    }

    public INumber getNettoDet() {
        return getDecimal("NettoDet");
    }

    public void addNettoDet( INumber value ) {
        addDecimal("Nettodet", value);
    }

    public void addNettoDet( BigDecimal value ) {
        addDecimal("Nettodet", TNumbersFactory.createNumber(value));
    }


    public void setPodatekDet( INumber value ) {
        setDecimal("PodatekDet", value);
    }

    public INumber getPodatekDet() {
        return getDecimal("PodatekDet");
    }

    public void addPodatekDet( INumber value ) {
        addDecimal("PodatekDet", value);
    }

    public void addPodatekDet( BigDecimal value ) {
        addDecimal("PodatekDet", TNumbersFactory.createNumber(value));
    }


    // metody statyczne

    static public List<Pcm72RozbicieDok> select( int aDokId, ISqlDbResource aConnectionRef, boolean aReleaseConnection ) throws ESqlDbException, UdrException {
        // Each struct in the table returned for aDokId becomes one record; the connection is
        // released in the finally block when asked, even if reading fails.
        List<Pcm72RozbicieDok> result = new ArrayList<Pcm72RozbicieDok>();
        try {
            UdrTable rozbicieTbl = TPcmRozbicieDok.selectRozbicieDoc(aDokId, aConnectionRef, false);
            for( int i=0; i<rozbicieTbl.getCount(); i++ ) {

                result.add(new Pcm72RozbicieDok((UdrStruct) rozbicieTbl.getValue(i)));
            }

        } finally {
            if ( aReleaseConnection )
                aConnectionRef.release();
        }
        return result;
    }




    // procedury i metody konstrukcujace obiekt na podstawie UdrStruct
    protected void updateStructure( UdrStruct aUdr ) {
        // Replaces the element map, so values set earlier are dropped; integers and decimals are
        // read from aUdr by column name.
        elements = new HashMap<String, TableElement>();
        putInteger("DokId", aUdr);
        putInteger("Stawka", aUdr);
        putDecimal("Netto", aUdr);
        putDecimal("Podatek", aUdr);
        putDecimal("NettoDet", aUdr);
        putDecimal("PodatekDet", aUdr);
    }


    public void insert( ISqlDbResource aConnectionRef, boolean aReleaseConnection, IEventJournal aEventJournal, boolean aUseTransaction ) throws ESqlDbException {
        try {
            // A document id of zero or less is rejected before anything is written.
            if( getDokid() <= 0 )
                throw new ESqlDbException("Brak identyfikatora dokumentu");

            // Negative rates are rejected except -1, so -2 fails while -1 and 0 pass.
            if( getStawka() < 0 && getStawka() != -1 )
                throw new ESqlDbException("Brak identyfikatora stawki vat");


            try {
                // The full record with its keys is written; the change flag is cleared only after
                // this succeeds, and a UdrException is rewrapped as ESqlDbException.
                TPcmRozbicieDok.writeRozbicieDok(toUdr(), aConnectionRef, false, aEventJournal, aUseTransaction);
                clearChangeFlag();

            } catch (UdrException e) {
                throw new ESqlDbException(e.getMessage(), e);
            }

        } finally {
            if ( aReleaseConnection )
                aConnectionRef.release();
        }
    }


    public void update( boolean aUpdateOnlyFlagged, ISqlDbResource aConnectionRef, boolean aReleaseConnection, IEventJournal aEventJournal ) throws ESqlDbException {

        // Uses the same rules as insert: a document id above zero and a rate that is non-negative
        // or -1.
        if( getDokid() <= 0 )
            throw new ESqlDbException("Brak identyfikatora dokumentu");

        if( getStawka() < 0 && getStawka() != -1 )
            throw new ESqlDbException("Brak identyfikatora stawki vat");

        try {

            // With aUpdateOnlyFlagged the document's existing rows are read first; when one has
            // this rate, only the changed columns plus the keys are updated, otherwise the whole
            // record is inserted in a transaction. Without it the update is sent directly, also
            // with only the changed columns and the keys.
            if (aUpdateOnlyFlagged) {

                UdrTable rozbTbl = TPcmRozbicieDok.selectRozbicieDoc(getDokid(), aConnectionRef, false);

                boolean found = false;
                for (int i = 0; i < rozbTbl.getCount(); i++) {
                    UdrStruct udr = (UdrStruct) rozbTbl.getValue(i);
                    // Rates are compared as ints, and the first match ends the search.
                    if (udr.getFieldIntegerValue("stawka").intValue() == getStawka()) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    TPcmRozbicieDok.updateRozbicieDok(toUdr(true, true), aConnectionRef, aReleaseConnection, aEventJournal, true);
                } else {
                    insert(aConnectionRef, false, aEventJournal, true);
                }

            } else {
                TPcmRozbicieDok.updateRozbicieDok(toUdr(true, true), aConnectionRef, aReleaseConnection, aEventJournal, true);
            }


            clearChangeFlag();

        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if ( aReleaseConnection )
                aConnectionRef.release();
        }
    }


    @Override
    public Object clone() {
        // Unlike Pcm72RozPrtMag.clone, the elements made by the constructor are cleared and each
        // element of this record is put in as its duplicate() under its own name.
        Pcm72RozbicieDok r = new Pcm72RozbicieDok();

        r.elements.clear();

        Iterator<String> iter = elements.keySet().iterator();
        while (iter.hasNext()) {
            TableElement e = elements.get(iter.next()).duplicate();
            r.elements.put(e.getName(),e);
        }
        return r;
    }




    /**
     * Full conversion: every column, changed or not, together with the keys.
     */
    public UdrStruct toUdr() {
        return toUdr(false, true);
    }


    /**
     * The key columns dokid and Stawka, matched ignoring case, are dropped when aWithKeys is false
     * and added whatever their change flag when it is true. Other columns are skipped when
     * aOnlyChanged is set and they are unchanged; INumber values go in as BigDecimal and Integers
     * as they are, while a null value matches neither type and is left out.
     */
    private UdrStruct toUdr(boolean aOnlyChanged, boolean aWithKeys) {
        TBasicUdrStruct u = new TBasicUdrStruct();
        for (TableElement el : elements.values()) {

            if (!aWithKeys && el.getName().compareToIgnoreCase("dokid")==0)
                continue;
            else if (aWithKeys &&  el.getName().compareToIgnoreCase("dokid")==0) {
                u.addIntegerValue(el.getName(), (Integer)el.getValue());
            }

            if (!aWithKeys && el.getName().compareToIgnoreCase("Stawka")==0)
                continue;
            else if (aWithKeys &&  el.getName().compareToIgnoreCase("Stawka")==0) {
                u.addIntegerValue(el.getName(), (Integer)el.getValue());
            }

            if (aOnlyChanged && !el.isChange())
                continue;

            if( el.getValue() instanceof INumber ) {
                u.addBigDecimalValue(el.getName(), ((INumber)el.getValue()).asBigDecimal());
            } else if (el.getValue() instanceof Integer) {
                u.addIntegerValue(el.getName(),  (Integer) el.getValue());
            }
        }
        return u;

    }
}
