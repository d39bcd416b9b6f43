/*
 * Reads and changes stock of goods in a single warehouse and reads or writes document counters,
 * all through a TPcm72Db database object. The constructor builds that object and resolves the till
 * record for the given printer number, whose magid is then used by every stock and counter call.
 * Each public operation delegates to a private do* method. If that method throws ESqlDbException
 * while the connection is no longer valid, the operation reconnects and retries exactly once. Any
 * other failure is rethrown, and UdrException from the library is wrapped as ESqlDbException
 * throughout.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmNumDok;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 *
 * Obsluga stanow towarow i zmiany numeratora na podstawie systemu Pcm
 */
public class TPcm72StockDbxDataSource {

    /**
     * Connection settings and the printer number are kept only so that duplicate() can build an
     * independent instance with the same parameters.
     */
    private IEventJournal locLog = null;
    private String locDrivers = "";
    private String locUserName = "";
    private String locConnectString = "";
    private String locSerialNo = "";
    private int locPrinterNumber = -1;
    private TPcm72Db locDb = null;
    private UdrStruct locKasa = null;
    /**
     * Stays -1 until readLocalData copies the till's magid, so the constructor must finish before
     * any stock or counter call.
     */
    private int locMagId = -1;
    /**
     * Holds every till returned by both till queries, keyed by the integer "numer" field.
     */
    private HashMap<Integer, UdrStruct> locListaKas;

    /**
     * Konstruktor
     * @param aDrivers nazwa sterownika bazy danych
     * @param aUserName nazwa użytkownika
     * @param aConnectString parametry połączenia
     * @param aSerialNo numer seryjny
     * @param aLog dziennik zdarzen
     * @param aPrinterNumber numer drukarki
     * @throws ESqlDbException gdy w systemie Pcm brak kasy o podanym numerze drukarki
     */
    public TPcm72StockDbxDataSource(String aDrivers,
            String aUserName, String aConnectString, String aSerialNo,
            IEventJournal aLog, int aPrinterNumber) throws ESqlDbException {
        super();

        locLog = aLog;
        locDrivers = aDrivers;
        locUserName = aUserName;
        locConnectString = aConnectString;
        locSerialNo = aSerialNo;
        locPrinterNumber = aPrinterNumber;

        // utworzenie obiektu bazy danych Pcm
        locDb = new TPcm72Db(aDrivers, aUserName, aConnectString, aSerialNo, aLog, "PcPos7 Numeracja dokumentow");

        // wczytanie danych kasy i magazynu z bazy Pcm
        readLocalData(aPrinterNumber);
    }


    public void closeConnection() {
        locDb.closeConnection(false);
    }


    public void connect() {
        locDb.connect();
    }


    /**
     * Runs the full constructor again, which reconnects and rereads the till list; it returns null
     * if that printer number can no longer be resolved or reading fails.
     */
    public TPcm72StockDbxDataSource duplicate() {
        try {
            return new TPcm72StockDbxDataSource(locDrivers, locUserName, locConnectString, locSerialNo, locLog,
                    locPrinterNumber);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public boolean isRemoteStockControlSupported() {
        // dostarczamy STANY MAGAZYNOWE
        return true;
    }


    /**
     * A missing warehouse row means false. Otherwise it compares raw stanmag with the request,
     * ignoring blokadamag: for stanmag 5, a quantity of 5 gives true and 5.001 gives false.
     */
    private boolean doQuantityIsAvailable(int towid, INumber quantity) throws ESqlDbException {
        try {
            // wczytanie informacji o stanie danego towaru w danym magazynie
            UdrStruct s = TPcmTowar.towarMag(towid, locMagId, locDb.getResource(), true);
            if (s == null) {
                // nie odnaleziono towaru o podanym towid.
                return false;
            } else {
                return TNumbersFactory.createNumber(s.getFieldBigDecimalValue("stanmag")).compareTo(quantity) >= 0;
            }
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getLocalizedMessage(), e);
        }
    }


    /**
     * A failure on a dropped connection leads to one connect() and one retry; a second failure
     * propagates to the caller unchanged.
     */
    public boolean quantityIsAvailable(int towid, INumber quantity) throws ESqlDbException {
        try {
            return doQuantityIsAvailable(towid, quantity);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                return doQuantityIsAvailable(towid, quantity);
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * The free quantity is stanmag minus blokadamag. For example stanmag 10 and blokadamag 3 give
     * 7, and a missing row gives zero. Nothing stops the result going negative when the lock
     * exceeds the stock.
     */
    private INumber doQuantityRead(int towid) throws ESqlDbException {
        try {
            INumber result = TNumbersFactory.ZERO;
            // wczytanie stanu i blokady danego towaru w danym magazynie
            UdrStruct s = TPcmTowar.towarMag(towid, locMagId, locDb.getResource(), true);
            if (s != null) {
                result = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("stanmag"));
                result = result.subtract(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("blokadamag")));
            }
            return result;
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getLocalizedMessage(), e);
        }
    }


    public INumber quantityRead(int towid) throws ESqlDbException {
        try {
            return doQuantityRead(towid);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                return doQuantityRead(towid);
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * The boolean comes straight from zablokujStanMagazynowy; lockNegativeQuantity is passed
     * through unchanged. The resource is released in finally, whether the call succeeds or fails.
     */
    private boolean doQuantityLock(int towid, INumber quantity, boolean lockNegativeQuantity) throws ESqlDbException {

        ISqlDbResource res = locDb.getResource();
        try {
            return TPcmTowar.zablokujStanMagazynowy(towid, locMagId, quantity, lockNegativeQuantity, res);
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            res.release();
        }
    }


    /**
     * Same single reconnect-and-retry pattern as the other public operations; the lock result of
     * the retry is returned.
     */
    public boolean quantityLock(int towid, INumber quantity, boolean lockNegativeQuantity) throws ESqlDbException {

        try {
            return doQuantityLock(towid, quantity, lockNegativeQuantity);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                return doQuantityLock(towid, quantity, lockNegativeQuantity);
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }


    private void doQuantityUnlock(int towid, INumber quantity) throws ESqlDbException {

        ISqlDbResource res = locDb.getResource();
        try {
            TPcmTowar.odblokujStanMagazynowy(towid, locMagId, quantity, res);
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            res.release();
        }
    }


    /**
     * Unlike the sibling operations, a failure while the connection is still valid is rethrown as
     * a new ESqlDbException wrapping the original one.
     */
    public void quantityUnlock(int towid, INumber quantity) throws ESqlDbException {
        try {
            doQuantityUnlock(towid, quantity);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                doQuantityUnlock(towid, quantity);
            } else {
                e.printStackTrace();
                throw new ESqlDbException(e.getLocalizedMessage(), e);
            }
        }
    }


    /**
     * The resource is released in finally, so a failing library call does not keep it held.
     */
    private void doQuantityRemoveLocked(int towid, INumber quantity) throws ESqlDbException {

        ISqlDbResource res = locDb.getResource();
        try {
            TPcmTowar.zdejmijBlokadeZmniejszStanMagazynowy(towid, locMagId, quantity, res);
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            res.release();
        }

    }


    public void quantityRemoveLocked(int towid, INumber quantity) throws ESqlDbException {
        try {
            doQuantityRemoveLocked(towid, quantity);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                doQuantityRemoveLocked(towid, quantity);
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Reads the counter without changing it. The fourth argument is false here, and that argument
     * is the only difference from doDocumentCounterIncAndRead.
     */
    private int doDocumentCounterRead(TDbLibDocument.DocType doctype) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        try {
            UdrStruct val = TPcmNumDok.readFormatAndCounter(res,
                    TPcm72DbxDataSource.convertPos72DocTypeToPcmTypDok(doctype),
                    locMagId,
                    false, true);

            return val.getFieldIntegerValue("counter");
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            res.release();
        }
    }


    private void doDocumentCounterWrite(TDbLibDocument.DocType doctype, int counter) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        try {
            // Stores the given counter for the mapped document type in this warehouse; the value
            // is written as passed, with no range check here.
            TPcmNumDok.writeFormatAndCounter(res,
                    TPcm72DbxDataSource.convertPos72DocTypeToPcmTypDok(doctype),
                    locMagId,
                    counter,
                    true);
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            res.release();
        }
    }


    public int documentCounterRead(TDbLibDocument.DocType doctype) throws ESqlDbException {
        try {
            return doDocumentCounterRead(doctype);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                return doDocumentCounterRead(doctype);
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }


    public void documentCounterWrite(TDbLibDocument.DocType doctype, int counter) throws ESqlDbException {
        try {
            doDocumentCounterWrite(doctype, counter);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                doDocumentCounterWrite(doctype, counter);
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Passes true as the fourth argument to readFormatAndCounter, so the counter is incremented
     * before the returned "counter" field is read.
     */
    private int doDocumentCounterIncAndRead(TDbLibDocument.DocType doctype) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        try {
            UdrStruct val = TPcmNumDok.readFormatAndCounter(res,
                    TPcm72DbxDataSource.convertPos72DocTypeToPcmTypDok(doctype),
                    locMagId,
                    true, true);

            return val.getFieldIntegerValue("counter");
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            res.release();
        }
    }


    public int documentCounterIncAndRead(TDbLibDocument.DocType doctype) throws ESqlDbException {
        try {
            return doDocumentCounterIncAndRead(doctype);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                return doDocumentCounterIncAndRead(doctype);
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * The library call takes the negative-stock flag as an int, so true becomes 1 and false
     * becomes 0.
     */
    private void doQuantityRemove(int towid, INumber quantity, boolean lockNegativeQuantity, INumber locked) throws ESqlDbException {
        ISqlDbResource res = locDb.getResource();
        try {
            int negativeFlag = 0;
            if (lockNegativeQuantity) {
                negativeFlag = 1;
            }

            // Both the removed quantity and the previously locked amount are handed over in one
            // call, letting the library adjust stock and lock together.
            TPcmTowar.zmienStanMagazynowy(towid, locMagId, quantity, locked, negativeFlag, res);

        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            res.release();
        }
    }


    public void quantityRemove(int towid, INumber quantity, boolean lockNegativeQuantity, INumber locked) throws ESqlDbException {
        try {
            doQuantityRemove(towid, quantity, lockNegativeQuantity, locked);
        } catch (ESqlDbException e) {
            if (!locDb.isConnectionValid()) {
                connect();
                doQuantityRemove(towid, quantity, lockNegativeQuantity, locked);
            } else {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Wczyta dane o kasie, wczyta dane o magazynie do ktorego przypisana jest kasa
     * Na podstawie numeru drukarki
     * @param aNumerDrukarki numer drukarki
     * @throws ESqlDbException gdy brak kasy o podanym numerze drukarki
     */
    private void readLocalData(int aNumerDrukarki) throws ESqlDbException {
        // poczatkowo zaladuj dane kas
        locListaKas = readPosMap();
        // wskaz kase przypisana do podanego numeru drukarki
        locKasa = locListaKas.get(aNumerDrukarki);
        // When no till matches, an error message is built that lists every number found by both
        // till queries, so the operator can see which numbers are valid. This branch always ends
        // in an exception.
        if (locKasa == null) {
            try {
                // wylicz listę kas PC Pos7 online
                UdrClosableIterator it;
                ArrayList<Integer> listaDostepnychKasPos7online = new ArrayList<>();

                // cyklicznie odczytuj i dokladaj dane
                it = readPos(true);
                while (it.next()) {
                    // Only the "numer" field is collected here; the till records themselves are
                    // not kept.
                    listaDostepnychKasPos7online.add(it.getCurrentValue().getFieldIntegerValue("numer"));
                }
                it.close();

                it = readPos(false);
                while (it.next()) {
                    listaDostepnychKasPos7online.add(it.getCurrentValue().getFieldIntegerValue("numer"));
                }
                it.close();

                // sortuj zawartosc listy
                Collections.sort(listaDostepnychKasPos7online, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer val1, Integer val2) {
                        if (val1 < val2) {
                            return -1;
                        }
                        if (val1 > val2) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // wypisz dostepne drukarki
                String tmp = "";
                int counter = 0;
                // Joins the numbers with ", ": a sorted list [3, 7, 12] gives "3, 7, 12", with no
                // separator before the first entry.
                for (Iterator i = listaDostepnychKasPos7online.iterator(); i.hasNext();) {
                    counter++;
                    String naTmp="" + i.next();
                    if (counter == 1) tmp += naTmp;
                    else tmp += ", " + naTmp;
                }
                String komunikatWzorcowy = "Brak w systemie Pcm drukarki o numerze: " + aNumerDrukarki;
                // An empty list yields a hint to add a printer on the Pcm side; otherwise the
                // message gives the count and the joined list.
                if (counter == 0) {
                    komunikatWzorcowy += "\n\rW systemie Pc Market brak drukarek typu PcPos7 online. Dodaj drukarkę po stronie PC Market";
                } else {
                    komunikatWzorcowy += "\n\rIlość drukarek typu PcPos7 online: " + counter;
                    komunikatWzorcowy += "\n\rLista numerów drukarek: " + tmp;
                }

                // This ESqlDbException is outside the UdrException catch below, so it reaches the
                // caller as built.
                throw new ESqlDbException(komunikatWzorcowy);
            } catch (UdrException ex) {
                throw new ESqlDbException(ex.getMessage(), ex);
            }
        }
        try {
            // DANE MAGAZYNU
            locMagId = locKasa.getFieldIntegerValue("magid");
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }
    //
    // Metody do obslugi danych o kasach z systemu Pcm72
    //
    // =========================================================================

    /**
     * Zaladuj dane o kasach, czy to pos7online czy PcPosPremium, i zapisz do mapy.
     * Kluczem mapy jest pole 'numer'
     * @return mapa kas wg numeru
     */
    private HashMap<Integer, UdrStruct> readPosMap()
            throws ESqlDbException {
        // init
        UdrClosableIterator it = null;
        // The map is filled from the Pos7 query first and the Premium query second, so a Premium
        // till overwrites a Pos7 till with the same number.
        HashMap<Integer, UdrStruct> result = new HashMap<Integer, UdrStruct>();

        try {
            // wszystkie drukarki online PC Pos7
            it = readPos(true);
            while (it.next()) {
                UdrStruct tmp = it.getCurrentValue();
                result.put(tmp.getFieldIntegerValue("numer"), tmp);
            }
            it.close();
            // Clearing the variable after close() stops the finally block from closing the same
            // iterator twice.
            it = null;

            // wszystkie kasy PC Pos Premium
            it = readPos(false);
            while (it.next()) {
                UdrStruct tmp = it.getCurrentValue();
                result.put(tmp.getFieldIntegerValue("numer"), tmp);
            }
            it.close();
            it = null;
        } catch (UdrException ex) {
            // A UdrException is only logged, so the map returned may be partial or empty;
            // readLocalData then reports the printer as missing.
            locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            // Closes an iterator left open when a read fails partway through a loop.
            if (it != null) {
                it.close();
            }
        }
        return result;
    }

    private UdrClosableIterator readPos(boolean aOnlyPos7) throws ESqlDbException {
        // Connects first if the connection has dropped, so the till queries can run even after an
        // earlier failure.
        if (locDb.isConnectionValid() == false) {
            locDb.connect();
        }
        try {
            if (aOnlyPos7) {
                return TPcmKasa.readPos7Printers(
                        locDb.getResource(), true);
            } else {
                return TPcmKasa.readPCPosPremium(
                        locDb.getResource(), true);
            }
        } catch (ESqlDbException ex) {
            throw ex;
        }
    }
}
