/*
 * Abstract base that collects the state for saving one document built from UDR values; subclasses
 * fill it through the three abstract steps, which read existing data from the PCM72 database, set
 * up the basic data and build the records to write. Fields come in groups by prefix: ins, upd and
 * del hold records to insert, update or delete, and exist holds what is already stored. Callers
 * pass stored records in through the setters, and each setter replaces the default empty value.
 * The two protected helpers find entries by type in the "Descriptions" table of udrDok.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokDodKth;
import pl.com.galnolix.pcm72db.Pcm72DokKasa;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72Rozlicza;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Abstrakcyjna klasa przygotowująca zapis dokumentu na podstawie wartości UDR
 */
public abstract class ATPCMPrzygotujZapisDokumentu {

    /**
     * A single header object, used both when the document is inserted and when it is updated.
     */
    protected Pcm72Dok insupdDok;
    protected Pcm72Dok existDok;

    /**
     * Settlement records split by operation; the exist list starts empty and is swapped for the
     * caller's list by setExistRozliczaList.
     */
    protected ArrayList<Pcm72Rozlicza> insRozliczaList = new ArrayList<>();
    protected ArrayList<Pcm72Rozlicza> updRozliczaList = new ArrayList<>();
    protected ArrayList<Pcm72Rozlicza> delRozliczaList = new ArrayList<>();
    protected ArrayList<Pcm72Rozlicza> existRozliczaList = new ArrayList<>();

    protected Pcm72DokKontr insDokKontr;
    protected Pcm72DokKontr updDokKontr;
    protected Pcm72DokKontr existDokKontr;

    protected Pcm72DokDodKth insDokDodKth;
    protected Pcm72DokDodKth updDokDodKth;
    protected Pcm72DokDodKth delDokDodKth;
    protected Pcm72DokDodKth existDokDodKth;

    /**
     * Unlike the other single-record fields, which start null, this one is created up front and is
     * never null unless a subclass reassigns it.
     */
    protected Pcm72DokKasa insUpdDokKasa = new Pcm72DokKasa();

    protected ArrayList<Pcm72TekstDok> insTekstDokList = new ArrayList<>();
    protected ArrayList<Pcm72TekstDok> updTekstDokList = new ArrayList<>();
    protected ArrayList<Pcm72TekstDok> delTekstDokList = new ArrayList<>();
    /**
     * Payment-form texts are kept in their own insert and delete lists, apart from the general
     * text lists above.
     */
    protected ArrayList<Pcm72TekstDok> insTekstDokFormyPlatnosciList = new ArrayList<>();
    protected ArrayList<Pcm72TekstDok> delTekstDokFormyPlatnosciList = new ArrayList<>();
    protected ArrayList<Pcm72TekstDok> existTekstDokList = new ArrayList<>();
    protected ArrayList<Pcm72TekstDok> insupdTekstDokPowiazanyDokumentList = new ArrayList<>();

    /**
     * New or changed positions are held as TPCMPozycjaDokumentu objects, while stored positions
     * stay as raw Pcm72PozDok rows.
     */
    protected ArrayList<TPCMPozycjaDokumentu> insupdPozycjaDokumentu = new ArrayList<>();

    protected List<Pcm72PozDok> existPozycjaDokumentu = new ArrayList<>();

    protected List<Pcm72RozbicieDok> existRozbicieDokList = new ArrayList<>();
    protected List<Pcm72RozbicieDok> insupdRozbicieDokList = new ArrayList<>();
    
    protected List<Pcm72Zaleznosc> insupdZaleznosc = new ArrayList<>();

    protected ArrayList<Pcm72RegulaDok> insRegulaDokList = new ArrayList<>();

    // Wartości UDR
    protected UdrStruct udrFromMM = null;
    protected UdrStruct udrDok;
    /**
     * Both maps are keyed by Integer; the constructor stores whatever it receives, null included,
     * with no check.
     */
    protected HashMap<Integer, UdrStruct> istwUdrMap = null;
    protected HashMap<Integer, UdrStruct> towUdrMap = null;
    protected PcmMmDocAspects asp;    


    /**
     * Identyfikator dokumentu
     */
    public int dokId = -1;

    protected boolean locIsTrybChmurowy = false;


    /**
     * Stores every argument by reference; udrDok must be non-null for hasDescriptionType and
     * getDescriptionType to work.
     */
    public ATPCMPrzygotujZapisDokumentu(int dokId, UdrStruct udrFromMM, UdrStruct udrDok, HashMap<Integer, UdrStruct> istwUdrMap, HashMap<Integer, UdrStruct> towUdrMap, PcmMmDocAspects asp, boolean locIsTrybChmurowy) {
        this.dokId = dokId;
        this.udrFromMM = udrFromMM;
        this.udrDok = udrDok;
        this.istwUdrMap = istwUdrMap;
        this.towUdrMap = towUdrMap;
        this.asp = asp;
        this.locIsTrybChmurowy = locIsTrybChmurowy;
    }

    /**
     * Replaces the whole list rather than appending to it, so a null argument leaves the field
     * null.
     */
    public void setExistRozliczaList(ArrayList<Pcm72Rozlicza> existRozliczaList) {
        this.existRozliczaList = existRozliczaList;
    }

    public void setExistDokKontr(Pcm72DokKontr existDokKontr) {
        this.existDokKontr = existDokKontr;
    }

    public void setExistTekstDokList(ArrayList<Pcm72TekstDok> existTekstDokList) {
        this.existTekstDokList = existTekstDokList;
    }

    public void setExistRozbicieDokList(List<Pcm72RozbicieDok> existRozbicieDokList) {
        this.existRozbicieDokList = existRozbicieDokList;
    }

    /**
     * Przygotowuje dane do zapisu które pozyskuje z bazy PCM72
     * @param db baza danych PCM72
     * @throws Exception
     */
    public abstract void przygotujDaneWejsciowe(ISqlDbResource db) throws Exception;

    /**
     * Przygotowuje dane które będą zapisywane
     * @throws UdrException
     */
    public abstract void przygotujDaneDoZapisu() throws UdrException;

    public void setExistDok(Pcm72Dok existDok) {
        this.existDok = existDok;
    }

    public void setExistDokDodKth(Pcm72DokDodKth existDokDodKth) {
        this.existDokDodKth = existDokDodKth;
    }

    public void setExistPozycjaDokumentu(List<Pcm72PozDok> existPozycjaDokumentu) {
        this.existPozycjaDokumentu = existPozycjaDokumentu;
    }

    public abstract void przygotujDanePodstawowe() throws UdrException;

    /**
     * Returns false when udrDok has no "Descriptions" field; otherwise it scans entries in order
     * and returns true at the first whose integer "type" equals typ.
     */
    protected boolean hasDescriptionType(int typ) throws UdrException {
        if (!udrDok.hasField("Descriptions")) {
            return false;
        }
        UdrTable fieldTableValue = udrDok.getFieldTableValue("Descriptions");
        for (int indeks = 0; indeks < fieldTableValue.getCount(); indeks++) {
            if (((UdrStruct) fieldTableValue.getValue(indeks)).getFieldIntegerValue("type") == typ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not check that "Descriptions" exists, so call hasDescriptionType first; it returns the
     * "description" of the first entry with a matching type and throws UdrException when no entry
     * matches.
     */
    protected String getDescriptionType(int typ) throws UdrException {
        UdrTable fieldTableValue = udrDok.getFieldTableValue("Descriptions");
        for (int indeks = 0; indeks < fieldTableValue.getCount(); indeks++) {
            UdrStruct value = (UdrStruct) fieldTableValue.getValue(indeks);
            if (value.getFieldIntegerValue("type") == typ) {
                return value.getFieldStringValue("description");
            }
        }
        throw new UdrException("Brak pola: " + typ);
    }
}
