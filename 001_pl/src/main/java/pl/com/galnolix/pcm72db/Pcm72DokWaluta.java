/*
 * Holds one currency row of a document (document id, currency id, currency amount, document amount
 * and rate) as named fields in the inherited element map. updateStructure registers those fields,
 * and the accessors and add methods read or change them by the private name constants. insert
 * checks both ids, deletes any stored row for the same document-currency pair and then writes this
 * one, so repeated inserts replace the row instead of adding another.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obiekt typu Cloneable, opisujący element dokWaluta zawierający kwoty
 * walutowe, które dotyczą danej waluty na dokumencie.
 *
 */
public class Pcm72DokWaluta extends SqlDbTable implements Cloneable {

    /**
     * Registers the five fields against a new TBasicUdrStruct, whereas the other constructor
     * passes a caller-supplied struct to the same put calls.
     */
    public Pcm72DokWaluta() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72DokWaluta(UdrStruct struktura) {
        super();
        updateStructure(struktura);
    }

    /**
     * Both ids must be positive before any database call is made, so an unset id throws before the
     * delete runs.
     */
    public void insert(ISqlDbResource res, IEventJournal logger) throws ESqlDbException {
        try {
            // zgłoś błąd gdy identyfikator dokumentu nie jest ustawiony
            if (getDokid() <= 0) {
                throw new ESqlDbException("Brak identyfikatora dokumentu");
            }

            // zgłoś błąd gdy identyfikator waluty nie jest ustawiony
            if (getWalid() <= 0) {
                throw new ESqlDbException("Brak identyfikatora waluty");
            }

            // Jeżeli istnieje wpis o wskazanej parze dokid-walid w bazie
            // to usuń go (aby nie dublować wpisów przy insert)
            TPcmDokWaluta.deleteDokWaluta(getDokid(), getWalid(), res, false);

            // Zapisz wpis dokWaluta
            TPcmDokWaluta.writeDokWaluta(toUdr(false), res, false, logger);

            // wyczyść flagę odzwierciedlającą zmiany
            clearChangeFlag();
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    @Override
    public Object clone() {
        // The copy gets a fresh element map built from duplicate() of each element, keyed by that
        // element's own name.
        Pcm72DokWaluta durd = new Pcm72DokWaluta();
        durd.elements.clear();
        for (var val : elements.values()) {
            var elem = val.duplicate();
            durd.elements.put(elem.getName(), elem);
        }
        return durd;
    }  

    public void setDokid(int aValue) {
        setInteger(Pcm72DokWaluta.DOKID, aValue);
    }

    public int getDokid() {
        return getInteger(Pcm72DokWaluta.DOKID);
    }

    public void setWalid(int aValue) {
        setInteger(Pcm72DokWaluta.WALID, aValue);
    }

    public int getWalid() {
        return getInteger(Pcm72DokWaluta.WALID);
    }

    public void setWalKwota(INumber aValue) {
        setDecimal(Pcm72DokWaluta.WALKWOTA, aValue);
    }

    public INumber getWalKwota() {
        return getDecimal(Pcm72DokWaluta.WALKWOTA);
    }
    
    public void addWalKwota(INumber toAdd) {
        addDecimal(Pcm72DokWaluta.WALKWOTA, toAdd);
    }
    
    /**
     * Wraps the BigDecimal with TNumbersFactory.createNumber and then adds it through addDecimal,
     * as the INumber overload does; addDokKwota and addKurs follow the same pattern.
     */
    public void addWalKwota(BigDecimal toAdd) {
        addDecimal(Pcm72DokWaluta.WALKWOTA, TNumbersFactory.createNumber(toAdd));
    }    

    public void setDokKwota(INumber aValue) {
        setDecimal(Pcm72DokWaluta.DOKKWOTA, aValue);
    }

    public INumber getDokKwota() {
        return getDecimal(Pcm72DokWaluta.DOKKWOTA);
    }
    
    public void addDokKwota(INumber toAdd) {
        addDecimal(Pcm72DokWaluta.DOKKWOTA, toAdd);
    }    
    
    public void addDokKwota(BigDecimal toAdd) {
        addDecimal(Pcm72DokWaluta.DOKKWOTA, TNumbersFactory.createNumber(toAdd));
    }

    public void setKurs(INumber aValue) {
        setDecimal(Pcm72DokWaluta.KURS, aValue);
    }

    public INumber getKurs() {
        return getDecimal(Pcm72DokWaluta.KURS);
    }
    
    public void addKurs(INumber toAdd) {
        addDecimal(Pcm72DokWaluta.KURS, toAdd);
    }     
    
    public void addKurs(BigDecimal toAdd) {
        addDecimal(Pcm72DokWaluta.KURS, TNumbersFactory.createNumber(toAdd));
    }

    /**
     * Replaces the element map, so any fields from an earlier call are dropped; Dokid and Walid
     * are registered as integers and the three amounts as decimals, matching the getInteger and
     * getDecimal calls in the accessors.
     */
    protected void updateStructure(UdrStruct struktura) {
        elements = new HashMap<>();

        putInteger(Pcm72DokWaluta.DOKID, struktura);
        putInteger(Pcm72DokWaluta.WALID, struktura);
        putDecimal(Pcm72DokWaluta.WALKWOTA, struktura);
        putDecimal(Pcm72DokWaluta.DOKKWOTA, struktura);
        putDecimal(Pcm72DokWaluta.KURS, struktura);
    }

    /**
     * Each name is used both to register its field in updateStructure and to read or write it in
     * the accessors.
     */
    private final static String DOKID = "Dokid";
    private final static String WALID = "Walid";
    private final static String WALKWOTA = "WalKwota";
    private final static String DOKKWOTA = "DokKwota";
    private final static String KURS = "Kurs";
}
