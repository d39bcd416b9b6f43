/*
 * Keeps an in-memory table of customer rows that is loaded and refreshed from a result-set
 * iterator, and answers row-indexed getters, comparators and lookups by card code, licence plate
 * and tax number. Rows live in CustomerTab; karty holds one record per card with the row that owns
 * it, kartyInxMap maps each row to its positions in karty, IdTabIndex is an identifier-sorted
 * index searched by binary search, and locPlateMap maps normalised plate strings to customer
 * identifiers. Loading runs in TCustomerRunnable under the write lock of rwlProd, either on the
 * caller's thread or on the supplied executor, and afterwards notifies change listeners with the
 * touched rows and releases the progress listener. Most getters take the read lock, while delete,
 * setIsDelete, clear and getCount synchronize on the buffer. Card, plate and NIP lookups resolve
 * to a stored identifier and then read the full customer through locCustDs.
 */
package pl.com.galnolix.retail.customers;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TCustomerBuffer extends ADataBuffer implements ICustomerBuffer {

    /**
     * Separates the loader, which holds the write lock while it changes CustomerTab, karty and the
     * indexes, from the getters, which hold the read lock; readLockProd is that read lock kept
     * ready for reuse.
     */
    private final ReentrantReadWriteLock rwlProd = new ReentrantReadWriteLock();
    private final Lock readLockProd = rwlProd.readLock();
    /**
     * Built from the default locale at TERTIARY strength, which also tells apart case and accents,
     * so names that differ only in letter case still compare unequal; it produces the collation
     * keys that compareName and compareAbbrevName compare.
     */
    private Collator plCollator = null;
    /**
     * Used only when updateWithResultSet is called with runNow false; while it is null such a call
     * does nothing.
     */
    private ExecutorService locSingleThreadExecutor;
    /**
     * Stays null until the first load and is reset to null by clear; after a load it is sorted by
     * customer identifier, and each entry carries the row of that customer in CustomerTab.
     */
    private ArrayList<TIdTabIndexRec> IdTabIndex = null;
    /**
     * Lista rekordów zawierających dane pojedynczego klienta
     */
    private ArrayList<TCustomerRec> CustomerTab = null;
    /**
     * Lista rekordów zawierających dane pojedynczej karty
     */
    private ArrayList<TCustomerCardRec> karty = new ArrayList<TCustomerCardRec>();
    /**
     * Mapa przechowująca pozycje na liście kart zapisanych dla konkretnego klienta
     */
    private HashMap<Integer, int[]> kartyInxMap = new HashMap<Integer, int[]>();
    /**
     * Set to true at the end of every loader run; from then on addDbProgressListener releases a
     * new listener at once instead of storing it.
     */
    private boolean isDataLoaded = false;
    /**
     * Receives the record count every 1000 records during a load and is released when the load
     * ends.
     */
    private ProgressListener locProgress = null;
    private ICustomerListEditor.ICustomerBaseDataSource locCustDs = null;
    private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
    /**
     * Keys are plate strings that have been trimmed and upper-cased; the value is the identifier
     * of the customer that registered the plate most recently.
     */
    private HashMap<String, UdrIdentifier> locPlateMap = null;

    /**
     * Only stores the collaborators and creates empty tables; IdTabIndex stays null, so the first
     * load is treated as a bulk load.
     */
    TCustomerBuffer(IEventJournal aLog, ExecutorService aExecutor, ICustomerCardFormatListEditor.ICustomerCardFormatDs aCardFmtDs,
                    ICustomerListEditor.ICustomerBaseDataSource aCustDs) {
        super(aLog);
        locCardFmtDs = aCardFmtDs;
        locCustDs = aCustDs;
        locSingleThreadExecutor = aExecutor;
        plCollator = Collator.getInstance();
        plCollator.setStrength(Collator.TERTIARY);
        CustomerTab = new ArrayList<TCustomerRec>();
        locPlateMap = new HashMap<String, UdrIdentifier>();
    }

    /**
     * Returns true when the listener has been stored for a load still to come. After a load, a
     * non-null listener is released at once and false is returned. A null argument replaces the
     * stored listener with null.
     */
    @Override
    public boolean addDbProgressListener(ProgressListener aProgress) {
        if (isDataLoaded && aProgress != null) {
            aProgress.release();
        } else {
            locProgress = aProgress;
        }
        return !isDataLoaded;
    }

    /**
     * Synchronized on the buffer, like delete and clear, around the base-class registration; the
     * loader reads the resulting ListenerTab after it has released its write lock.
     */
    @Override
    public synchronized void addChangeListener(final IBufferDataChangeListener aListener) {
        super.addChangeListener(aListener);
    }

    @Override
    public synchronized void removeChangeListener(final IBufferDataChangeListener aListener) {
        super.removeChangeListener(aListener);
    }

    /**
     * Every compare method takes two row indexes and compares one field of those rows under the
     * read lock; string fields use compareToIgnoreCase, so only the sign of the result has
     * meaning, and an index out of range throws IndexOutOfBoundsException from ArrayList.get.
     */
    @Override
    public int compareBankAccount(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec1).locRachunek.compareToIgnoreCase(CustomerTab.get(aRec2).locRachunek);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareBankName(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec1).locBank.compareToIgnoreCase(CustomerTab.get(aRec2).locBank);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareCity(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec1).locMiasto.compareToIgnoreCase(CustomerTab.get(aRec2).locMiasto);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Compares the form with every dash removed, so "12-34" and "1234" compare as equal here but
     * not in compareNIP.
     */
    @Override
    public int compareNIPWithoutDash(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec1).locNipWithoutDash.compareToIgnoreCase(CustomerTab.get(aRec2).locNipWithoutDash);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareNIP(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec1).locNip.compareToIgnoreCase(CustomerTab.get(aRec2).locNip);
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Compares the precomputed collation keys and clamps the result to -1, 0 or 1; for example, a
     * raw result of -7 is returned as -1.
     */
    @Override
    public int compareName(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            final int i = CustomerTab.get(aRec1).collKey.compareTo(CustomerTab.get(aRec2).collKey);
            if (i < 0)
                return -1;
            if (i > 0)
                return 1;
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int comparePhoneNumber(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec1).locNrtel.compareToIgnoreCase(CustomerTab.get(aRec2).locNrtel);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareStreet(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec1).locUlica.compareToIgnoreCase(CustomerTab.get(aRec2).locUlica);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int compareZipCode(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec1).locKodpocztowy.compareToIgnoreCase(CustomerTab.get(aRec2).locKodpocztowy);
        } finally {
            readLockProd.unlock();
        }
    }
    
    /**
     * Same clamping as compareName, applied to the collation key of the abbreviated name.
     */
    @Override
    public int compareAbbrevName(final int aRec1, final int aRec2) {
        readLockProd.lock();
        try {
            final int i = CustomerTab.get(aRec1).collAbbrevName.compareTo(CustomerTab.get(aRec2).collAbbrevName);
            if (i < 0)
                return -1;
            if (i > 0)
                return 1;
            return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Like the other row getters, this one reads a field under the read lock; an out-of-range row
     * surfaces as IndexOutOfBoundsException from the list, not as the declared exception.
     */
    @Override
    public String getCustomerBankAccount(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locRachunek;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerBankName(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locBank;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerCity(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locMiasto;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerNIP(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locNip;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerNIPWithoudDash(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            // The dash-free NIP is computed once, when the row is built in TCustomerRec.
            return CustomerTab.get(aRec).locNipWithoutDash;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerName(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locNazwa;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerPhone(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locNrtel;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerStreet(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locUlica;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerZipCode(final int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locKodpocztowy;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public UdrIdentifier getId(final int aIndex) {
        readLockProd.lock();
        try {
            // Returns the stored identifier object itself; getCustomerCardId, by contrast, returns
            // a duplicate.
            return CustomerTab.get(aIndex).locDbId;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getCardCount(final int aRec) {
        readLockProd.lock();
        try {
            // Counts the card copies taken when the row was built, not the records in karty.
            return CustomerTab.get(aRec).listakart.size();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public String getCustomerCard(final int aRec, final int aNrkar) throws ECustomerException {
        readLockProd.lock();
        try {
            final TCustomerRec r = CustomerTab.get(aRec);
            // A card index at or beyond the card count gives "" rather than an exception; a
            // negative index still throws from the list.
            if (aNrkar >= r.listakart.size())
                return "";
            final ICustomerCard kar = r.listakart.get(aNrkar);
            return kar.getCardCode();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public UdrIdentifier getCustomerCardId(final int aRec, final int aNrkar) throws ECustomerException {
        readLockProd.lock();
        try {
            final TCustomerRec r = CustomerTab.get(aRec);
            // An index beyond the last card gives null, and a valid one gives a duplicate of the
            // card identifier.
            if (aNrkar >= r.listakart.size())
                return null;
            final ICustomerCard kar = r.listakart.get(aNrkar);
            return kar.getId().duplicateUdr();
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public boolean getIsDelete(final int aRec) {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).isDelete;
        } finally {
            readLockProd.unlock();
        }
    }

    /**
     * Marks the row and keeps locPlateMap consistent. On deletion, each plate of the row is
     * removed only while the map still points to this customer, so a plate that another customer
     * registered later keeps its entry. On undeletion, every plate is put back for this customer
     * and overwrites any other owner. The loader calls this method while it holds the write lock.
     */
    public synchronized void setIsDelete(final int aRec, final boolean aIsDelete) {
        final TCustomerRec rB = CustomerTab.get(aRec);
        rB.isDelete = aIsDelete;
        final int rejCnt = rB.listanrrejestr.size();
        for (int i = 0; i < rejCnt; i++) {
            if (aIsDelete) {
                // The key is normalised with trim and upper-case, in the same way as when plates
                // are stored by the loader.
                UdrIdentifier test = locPlateMap.get((rB.listanrrejestr.get(i)).locLicensePlate.trim().toUpperCase());
                try {
                    if (test != null && test.compareUdr(rB.locDbId) == 0) {
                        locPlateMap.remove((rB.listanrrejestr.get(i)).locLicensePlate.trim().toUpperCase());
                    }
                } catch (UdrException e) {
                    // If the identifiers cannot be compared, the trace is printed and the plate
                    // entry is left in place.
                    e.printStackTrace();
                }
            } else {
                locPlateMap.put((rB.listanrrejestr.get(i)).locLicensePlate.trim().toUpperCase(), rB.locDbId);
            }
        }
    }

    /**
     * Removing a row shifts every later row down by one, and the row numbers stored in karty,
     * kartyInxMap and IdTabIndex are renumbered to match.
     */
    public synchronized void delete(final int aRec) {
        final TCustomerRec rB = CustomerTab.get(aRec);
        final int rejCnt = rB.listanrrejestr.size();
        // Plates are removed under the same rule as in setIsDelete: only when the map still names
        // this customer.
        for (int i = 0; i < rejCnt; i++) {
            UdrIdentifier test = locPlateMap.get((rB.listanrrejestr.get(i)).locLicensePlate.trim().toUpperCase());
            try {
                if (test != null && test.compareUdr(rB.locDbId) == 0) {
                    locPlateMap.remove((rB.listanrrejestr.get(i)).locLicensePlate.trim().toUpperCase());
                }
            } catch (UdrException e) {
                e.printStackTrace();
            }
        }
        CustomerTab.remove(aRec);
        // Walks backwards so that remove(i) does not skip the next card. When row 2 is deleted, a
        // card of row 2 is dropped, a card of row 5 becomes row 4, and a card of row 1 is
        // unchanged.
        for (int i = karty.size() - 1; i >= 0; i--) {
            final TCustomerCardRec re = karty.get(i);
            if (re.row == aRec) {
                karty.remove(i);
            } else if (re.row > aRec) {
                re.row--;
            }
        }
        // Removing cards shifts later positions in karty, so the per-row position arrays must be
        // rebuilt.
        rebuildCardIndex();
        // IdTabIndex is null before the first load and after clear, and then there is nothing to
        // renumber.
        if (IdTabIndex != null) {
            // Only poz changes for the entries that remain, so the list stays sorted by identifier
            // and binary search still works.
            for (int i = IdTabIndex.size() - 1; i >= 0; i--) {
                final TIdTabIndexRec ir = IdTabIndex.get(i);
                if (ir.poz.intValue() == aRec) {
                    IdTabIndex.remove(i);
                } else if (ir.poz.intValue() > aRec) {
                    ir.poz = Integer.valueOf(ir.poz.intValue() - 1);
                }
            }
        }
    }

    /**
     * Rebuilds kartyInxMap from the rows stored in karty, after removals shifted the positions.
     */
    private void rebuildCardIndex() {
        final HashMap<Integer, int[]> m = new HashMap<Integer, int[]>();
        for (int i = 0; i < karty.size(); i++) {
            final Integer row = Integer.valueOf(karty.get(i).row);
            final int[] old = m.get(row);
            // Each card grows its row's array by one slot. With karty rows [0, 1, 0], the result
            // is row 0 → [0, 2] and row 1 → [1], with positions in ascending order, which the
            // loader's removal loop relies on.
            final int[] t = (old == null) ? new int[1] : Arrays.copyOf(old, old.length + 1);
            t[t.length - 1] = i;
            m.put(row, t);
        }
        // The new map replaces the old one instead of being filled in place.
        kartyInxMap = m;
    }

    public synchronized void clear() {
        CustomerTab.clear();
        karty.clear();
        kartyInxMap.clear();
        // Resetting to null makes the next loader run a first-time bulk load again.
        IdTabIndex = null;
        locPlateMap.clear();
    }

    /**
     * Znajduje pozycję klienta w buforze na podstawie jego UdrIdentifier.
     *
     * @param aRec rekord z identyfikatorem szukanego klienta
     * @return pozycja klienta w CustomerTab lub wartość ujemna, gdy nie znaleziono
     */
    private int getById(final TIdTabIndexRec aRec) {
        // Before the first load there is no index; -1 reads as "not found, insert at 0".
        if (IdTabIndex == null)
            return -1;
        // The search gives correct answers only while IdTabIndex is sorted by identifier; when
        // identifier types do not match, the comparator logs and answers -1.
        final int i = Collections.binarySearch(IdTabIndex, aRec, new Comparator<TIdTabIndexRec>() {
            @Override
            public int compare(TIdTabIndexRec a, TIdTabIndexRec b) {
                try {
                    return a.kontrid.compareUdr(b.kontrid);
                } catch (UdrException ex) {
                    locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania kontrahentów", ex);
                    return -1;
                }
            }
        });
        // A miss returns the encoded insertion point -(point)-1 from Collections.binarySearch,
        // which the loader turns back with -indOfRec - 1; for example, -3 means insert at index 2.
        if (i < 0)
            return i;
        // A hit returns the row stored with the identifier, not the position in the index.
        return IdTabIndex.get(i).poz;
    }

    @Override
    public synchronized int getCount() {
        return CustomerTab.size();
    }

    /**
     * Scans every card in order. A card matches when its code equals the argument ignoring case
     * and it has not been invalidated at or before now, and cards of deleted rows are skipped. The
     * first card that passes the date checks returns its customer, read through locCustDs. If none
     * passes, the method throws, with "not yet active" first, then "expired", then "no customer
     * with this card".
     */
    @Override
    public ICustomer getCustomerByCard(final String anCardStr, final boolean ignoreValidity, boolean checkValidFrom) throws ECustomerException {
        boolean znalezionoWygasla = false;
        boolean znalezionoJeszczeNieAktywna = false;
        IDateTime validFromVal = null;
        IDateTime currDt = TDateTimeFactory.createDateTime();

        readLockProd.lock();
        try {
        for (int i = 0; i < karty.size(); i++) {
            final TCustomerCardRec cr = karty.get(i);
            // An invalidation date strictly after now still counts as active.
            if (cr.NumerKarty.compareToIgnoreCase(anCardStr) == 0 && (cr.locInvalidated == null || cr.locInvalidated.compareTo(currDt) > 0)) {
                try {
                    // Cards of rows marked deleted stay in karty, so they have to be skipped here.
                    if (CustomerTab.get(cr.row).isDelete)
                        continue;
                    // This is reset for every matching card, so the date appears in the message
                    // only if the last matching card examined was the one not yet active.
                    validFromVal = null;
                    boolean validUntilCheckOk;
                    if (!ignoreValidity && cr.locValidUntil != null) {
                        IDateTime vu;
                        // validUntil counts as a whole day: the limit is the start of the next
                        // day, so a card valid until day D passes all through D and fails from
                        // midnight at the end of D.
                        vu = cr.locValidUntil.asDateOnly();
                        vu.addDays(1);
                        validUntilCheckOk = (vu.compareTo(currDt) > 0) ? true : false;
                    } else {
                        validUntilCheckOk = true;
                    }

                    boolean validFromCheckOk;
                    if (!ignoreValidity && cr.locValidFrom != null && checkValidFrom) {
                        // validFrom is inclusive of now, and it is checked only when
                        // checkValidFrom is set and ignoreValidity is not.
                        validFromCheckOk = cr.locValidFrom.compareTo(currDt) <= 0;
                    } else {
                        validFromCheckOk = true;
                    }

                    if (!(validUntilCheckOk && validFromCheckOk)) {

                        if (!validUntilCheckOk) {

                            znalezionoWygasla = true;
                        } else if (!validFromCheckOk) {

                            znalezionoJeszczeNieAktywna = true;
                            validFromVal = cr.locValidFrom;
                        }
                        continue;
                    }
                    UdrIdentifier id = CustomerTab.get(cr.row).locDbId;
                    return locCustDs.readCustomerById(id);
                } catch (EInvalidDateTimeException e) {
                    throw new ECustomerException("BŁąd parsowania daty karty od");
                }
            }
        }
        } finally {
            readLockProd.unlock();
        }

        // A card that is not yet active takes priority over an expired one in the reported reason.
        if (znalezionoJeszczeNieAktywna) {
            String more;
            IDateTime date = validFromVal ;
            more = "";
            if (date != null) {
                try {
                    String format = null;
                    String daty;
                    // A date at exactly midnight is shown without its time, and any other date is
                    // shown with hours, minutes and seconds.
                    if ((date.compareTo(date.asDateOnly()) == 0)) {
                        format = "yyyy-MM-dd";
                    } else {
                        format = "yyyy-MM-dd HH:mm:ss";
                    }
                    daty = date.toStringFormatted(format);
                    more = "\nKarta ważna od "+daty+".";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            throw new ECustomerException("Karta " + anCardStr + " jest jeszcze nieaktywna. "+more);
        } else if (znalezionoWygasla) {
            throw new ECustomerException("Upłynął termin ważności dla karty o kodzie: " + anCardStr + ". ");
        }
        throw new ECustomerException(Messages.getInstance().getString("TCustomerBuffer.Brak_klienta_z_numerem_karty") + anCardStr);
    }

    @Override
    public boolean isCardDisabled(String anCardStr) {
        IDateTime currDt = TDateTimeFactory.createDateTime();
        readLockProd.lock();
        try {
        for (int i = 0; i < karty.size(); i++) {
            final TCustomerCardRec cr = karty.get(i);
            if (cr.NumerKarty.compareToIgnoreCase(anCardStr) == 0 && (cr.locInvalidated == null || cr.locInvalidated.compareTo(currDt) > 0)) {
                return cr.locDisabled;
            }
        }
        return false;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public UdrIdentifier getAccountId(String anCardStr) {
        IDateTime currDt = TDateTimeFactory.createDateTime();
        readLockProd.lock();
        try {
        for (int i = 0; i < karty.size(); i++) {
            final TCustomerCardRec cr = karty.get(i);
            if (cr.NumerKarty.compareToIgnoreCase(anCardStr) == 0 && (cr.locInvalidated == null || cr.locInvalidated.compareTo(currDt) > 0)) {
                return cr.locAccountId;
            }
        }
        return null;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public int getCardType(final String anCardStr) {
        IDateTime currDt = TDateTimeFactory.createDateTime();
        readLockProd.lock();
        try {
        for (int i = 0; i < karty.size(); i++) {
            final TCustomerCardRec cr = karty.get(i);
            if (cr.NumerKarty.compareToIgnoreCase(anCardStr) == 0 && (cr.locInvalidated == null || cr.locInvalidated.compareTo(currDt) > 0)) {
                return cr.locCardType;
            }
        }
        return 0;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public void updateWithResultSet(UdrClosableIterator rs, boolean runNow) {
        try {
            if (runNow) {
                (new TCustomerRunnable(rs)).run();
            } else if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TCustomerRunnable(rs));
            }
        } catch (RuntimeException re) {
        }
    }

    @Override
    public boolean isCentralStore(int i) {
        return CustomerTab.get(i).locIsCentralStore;
    }

    @Override
    public boolean isCustomer(int i) {
        return CustomerTab.get(i).locIsCustomer;
    }

    @Override
    public boolean isManufacturer(int i) {
        return CustomerTab.get(i).locIsManufacturer;
    }

    @Override
    public boolean isShop(int i) {
        return CustomerTab.get(i).locIsShop;
    }

    @Override
    public boolean isSupplier(int i) {
        return CustomerTab.get(i).locIsSupplier;
    }

    @Override
    public boolean isRetailCustomer(int i) {
        return CustomerTab.get(i).locIsRetailCustomer;
    }

    @Override
    public int compareCustomerCard(final int aRec1, final int aNrkar1, final int aRec2, final int aNrkar2) {
        readLockProd.lock();
        String kod1 = "";
        String kod2 = "";
        try {
            try {
                kod1 = CustomerTab.get(aRec1).listakart.get(aNrkar1).getCardCode();
            } catch (Exception e) { // może nie istnieć rekord karty
                kod1 = "";
            }
            try {
                kod2 = CustomerTab.get(aRec2).listakart.get(aNrkar2).getCardCode();
            } catch (Exception e) { // może nie istnieć rekord karty
                kod2 = "";
            }
            return kod1.compareToIgnoreCase(kod2);
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public ICustomer[] getCustomerByCarLicensePlate(String nrrejestracyjny, boolean isVATCar) throws ECustomerException {
        try {
            readLockProd.lock();
            ArrayList<ICustomer> kontrahenci = new ArrayList<ICustomer>();
            Set<UdrIdentifier> kontrIds = new HashSet<UdrIdentifier>();
            for (TCustomerRec cRec : CustomerTab) {
                for (TLicensePlateRec rRec : cRec.listanrrejestr) {
                    if (kontrIds.contains(cRec.locDbId)) {
                        continue;
                    }
                    if (rRec.locLicensePlate.equalsIgnoreCase(nrrejestracyjny.trim())) {
                        kontrahenci.add(locCustDs.readCustomerById(cRec.locDbId));
                        kontrIds.add(cRec.locDbId);
                    }
                }
            }
            if (kontrahenci.size() > 0) {
                return kontrahenci.toArray(new ICustomer[kontrahenci.size()]);
            }
        } finally {
            readLockProd.unlock();
        }
        throw new ECustomerException(
            "Brak klienta z numerem rejestracyjnym: " + nrrejestracyjny,
            ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
    }

    @Override
    public ICustomer[] getCustomerByNip(String nip) throws ECustomerException {
        try {
            readLockProd.lock();
            Set<UdrIdentifier> kontrIds = new HashSet<UdrIdentifier>();
            for (TCustomerRec cRec : CustomerTab) {
                if (kontrIds.contains(cRec.locDbId)) {
                    continue;
                }
                if (cRec.locNip.equalsIgnoreCase(nip) || cRec.locNipWithoutDash.equalsIgnoreCase(nip)) {
                    kontrIds.add(cRec.locDbId);
                }
            }
            ArrayList<ICustomer> kontrahenci = new ArrayList<ICustomer>();
            for (UdrIdentifier cId : kontrIds) {
                kontrahenci.add(locCustDs.readCustomerById(cId));
            }
            if (kontrahenci.size() > 0) {
                return kontrahenci.toArray(new ICustomer[kontrahenci.size()]);
            }
        } finally {
            readLockProd.unlock();
        }
        throw new ECustomerException(
            "Brak klienta z numerem nip: " + nip,
            ECustomerException.CustomerExceptionType.NIP_NOT_FOUND);
    }

    @Override
    public String getCustomerAbbrevName(int aRec) throws CustomerInvalidParameterException {
        readLockProd.lock();
        try {
            return CustomerTab.get(aRec).locAbbrevName;
        } finally {
            readLockProd.unlock();
        }
    }

    @Override
    public IDateTime getCustomerCardInvalidated(String anCardStr) {
        IDateTime currDt = TDateTimeFactory.createDateTime();
        IDateTime result = null ;
        readLockProd.lock();
        try {
        for (int i = 0; i < karty.size(); i++) {
            final TCustomerCardRec cr = karty.get(i);
            if (cr.NumerKarty.compareToIgnoreCase(anCardStr) == 0) {
                if (cr.locInvalidated == null || cr.locInvalidated.compareTo(currDt) > 0) {
                    return null ;
                }
                result = cr.locInvalidated ;
            }
        }
        } finally {
            readLockProd.unlock();
        }
        return result;
    }

    /**
     * Struktura rekordu przechowującego podstawowe dane o Kliencie służące do
     * jego szybkiego wyszukania w tablicy IdTabIndex.
     */
    private class TIdTabIndexRec {

        UdrIdentifier kontrid;// Identyfikator bazodanowy Klienta
        /**
         * Must follow row shifts: delete decrements it for later rows.
         */
        Integer poz; //pozycja Klienta w CustomerTab

        TIdTabIndexRec(UdrIdentifier id, Integer aPOz) {
            kontrid = id;
            poz = aPOz;
        }
    }
    /**
     * Struktura rekordu przechowującego pojedynczy Numer rejestracyjny pojazdu.
     */
    private class TLicensePlateRec {
        /**
         * Stored as given, untrimmed; only the locPlateMap keys are normalised.
         */
        private String locLicensePlate = "";

        TLicensePlateRec(String aLicensePlate) {
            locLicensePlate = aLicensePlate;
        }
    }
    /**
     * Struktura rekordu przechowującego pojedynczą kartę Kupca.
     */
    private class TCustomerCardRec {

        private String NumerKarty = "";
        private boolean locDisabled = false;
        private IDateTime locValidUntil = null;
        private IDateTime locValidFrom = null;
        private IDateTime locInvalidated= null ;
        private int locCardType = 0;
        private UdrIdentifier locAccountId = null;
        /**
         * Index of the owning row in CustomerTab; delete decrements it when an earlier row is
         * removed.
         */
        private int row = 0;

        TCustomerCardRec(String aKarta, int aRow, final IDateTime validFrom, final IDateTime validUntil, 
                                           final IDateTime invalidated, final boolean disabled, final UdrIdentifier aAccountId, final int cardType) {
            NumerKarty = aKarta;
            row = aRow;
            locDisabled = disabled;
            locValidUntil = validUntil;
            locInvalidated = invalidated ;
            locAccountId = aAccountId;
            locCardType = cardType;
            locValidFrom = validFrom;
        }
    }

    /**
     * Struktura rekordu przechowującego dane o Kliencie.
     */
    private class TCustomerRec {

        private boolean isDelete = false;
        /**
         * Computed once per row from plCollator, so comparisons do not need the collator again.
         */
        public CollationKey collKey = null;
        public CollationKey collAbbrevName = null;
        private UdrIdentifier locDbId = null;
        private String locNazwa = "";
        private String locMiasto = "";
        private String locKodpocztowy = "";
        private String locUlica = "";
        private String locBank = "";
        private String locRachunek = "";
        private String locNip = "";
        private String locNipWithoutDash = "";
        private String locNrtel = "";
        private String locAbbrevName = "";
        private boolean locIsRetailCustomer = true;
        private boolean locIsCustomer = false;
        private boolean locIsManufacturer = false;
        private boolean locIsSupplier = false;
        private boolean locIsShop = false;
        private boolean locIsCentralStore = false;
        private ArrayList<ICustomerCard> listakart = null;// tablica kart, może być pusta
        private ArrayList<TLicensePlateRec> listanrrejestr = null;// tablica nrrejestracyjnych, może być pusta

        /**
         * Copies the scalar fields and takes duplicates of the cards. A card whose read throws
         * ECustomerException is printed and left out, so listakart can be shorter than
         * getCardCount.
         */
        public TCustomerRec(ICustomer aDane) {
            isDelete = aDane.isDeleted();
            collKey = plCollator.getCollationKey(aDane.getName());
            collAbbrevName = plCollator.getCollationKey(aDane.getAbbrevName());
            locDbId = aDane.getId();
            locNazwa = aDane.getName();
            locMiasto = aDane.getCity();
            locKodpocztowy = aDane.getZIPCode();
            locUlica = aDane.getUlicaDomLokal();
            locBank = aDane.getBankName();
            locRachunek = aDane.getBankAccount();
            locNip = aDane.getNip();
            // Removes every dash; for example, "123-456-78" becomes "12345678".
            locNipWithoutDash = locNip.replace("-", "");
            locNrtel = aDane.getPhoneNumber();
            locIsRetailCustomer = aDane.isRetailCustomer() ;
            locIsCustomer = aDane.isCustomer();
            locIsManufacturer = aDane.isManufacturer();
            locIsSupplier = aDane.isSupplier();
            locIsShop = aDane.isShop();
            locIsCentralStore = aDane.isCentralStore() ;
            locAbbrevName = aDane.getAbbrevName() ;
            //Karty Klienta
            listakart = new ArrayList<ICustomerCard>();
            for (int i = 0; i < aDane.getCardCount(); i++) {
                try {
                    listakart.add(aDane.getCard(i).duplicate(true));                    
                } catch (ECustomerException e) {
                    e.printStackTrace();
                }
            }
            //Numery rejestarcyjne Klienta
            listanrrejestr = new ArrayList<TLicensePlateRec>();
            for (int i = 0; i < aDane.licensePlatesCount(); i++) {
                try {
                    UdrIdentifier cardId = null ;
                    if (aDane.licensePlateGetCustomerCardId(i) != null) {
                        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
                        cardId = idFactory.createFromInt(aDane.licensePlateGetCustomerCardId(i));
                    }
                    // Each plate string is kept as returned, and a plate whose read fails is
                    // printed and skipped.
                    TLicensePlateRec lp = new TLicensePlateRec(aDane.licensePlateGetAsString(i));
                    listanrrejestr.add(lp);
                } catch (ECustomerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class TCustomerRunnable implements Runnable {

        private UdrClosableIterator data;
        /**
         * After every 1000 records the write lock is given up briefly, progress is reported and
         * the thread sleeps 1 ms, so that waiting readers can get in during a long load.
         */
        private final int SLEEPCOUNT = 1000;

        public TCustomerRunnable(UdrClosableIterator aData) {
            data = aData;
        }

        @Override
        public void run() {
            ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();
            int indOfRec = -1;
            ArrayList<TIndexRec> changes = new ArrayList<TIndexRec>();
            int theSleepCount = 0;
            int recordCount = 0;
            Boolean empty = false;
            ICustomer empCust = null;
            TCustomerRec empRec = null;

            // A null index means nothing is loaded yet: records are appended without lookup, and
            // the index is sorted once at the end instead of having each record inserted at its
            // sorted place.
            boolean firsttime = false;
            if (IdTabIndex == null) {
                firsttime = true;
                IdTabIndex = new ArrayList<TIdTabIndexRec>();
            }

            rwlProd.writeLock().lock();
            try {
                tm.start();
                while (data.next()) {
                    // The check runs before the counters grow, so the first pause happens when the
                    // 1001st record arrives and reports recordCount 1000.
                    if (theSleepCount >= SLEEPCOUNT) {
                        theSleepCount = 0;
                        rwlProd.writeLock().unlock();
                        try {
                            if (locProgress != null) {
                                locProgress.setOperationProgress(ProgressListener.ProgressValueType.COUNT, recordCount);
                            }
                            Thread.sleep(1);
                        } finally {
                            // Taking the lock again in finally keeps the outer finally's unlock
                            // matched even if the progress listener throws.
                            rwlProd.writeLock().lock();
                        }
                    }
                    theSleepCount++;
                    recordCount++;

                    UdrStruct cuRS = data.getCurrentValue();

                    // A deletion record only marks a known row as deleted and records it as
                    // changed; the row stays in the table, and an unknown identifier is ignored.
                    if (cuRS.getFieldBooleanValue("IsDeleted")) {
                        UdrIdentifier kontrid = cuRS.getFieldIdentifierValue("CustomerId");
                        indOfRec = getById(new TIdTabIndexRec(kontrid, Integer.valueOf(0)));
                        if (indOfRec >= 0) {
                            setIsDelete(indOfRec, true);
                            changes.add(TDataBufferFactory.createIndexRec(indOfRec));
                        }
                        continue;
                    }
                    ICustomer cust = TCustomersFactory.createCustomer(cuRS,locCardFmtDs);

                    // On the first load every record is taken as new, without a search.
                    if (firsttime) {
                        indOfRec = -1;
                    } else {
                        indOfRec = getById(new TIdTabIndexRec(cust.getId(), Integer.valueOf(0)));
                    }

                    if (indOfRec < 0) {
                        // A new customer is appended at the end; its cards go to the end of karty
                        // with this row, their positions are kept in kartyInxMap, and its plates
                        // are mapped to it, overwriting earlier owners.
                        int newRow = CustomerTab.size();
                        CustomerTab.add(newRow, new TCustomerRec(cust));
                        changes.add(TDataBufferFactory.createIndexRec(newRow));
                        //Karty Kupca
                        int[] karty_inx = new int[cust.getCardCount()];
                        for (int i = 0; i < cust.getCardCount(); i++) {
                            ICustomerCard card = cust.getCard(i);
                            karty.add(new TCustomerCardRec(card.getCardCode(), newRow,
                                                           card.getValidFrom(), card.getValidUntil(), card.getInvalidate(), card.isDisabled(),
                                                           card.getAccountId(), card.getCardType()));
                            karty_inx[i] = karty.size() - 1;
                        }
                        kartyInxMap.put(Integer.valueOf(newRow), karty_inx);
                        //Rejestry Kupcow
                        for (int i = 0; i < cust.licensePlatesCount(); i++) {
                            String lpStr = cust.licensePlateGetAsString(i);
                            locPlateMap.put(lpStr.trim().toUpperCase(), cust.getId());
                        }

                        // On the first load the entry is appended and sorted later; otherwise it
                        // goes at the insertion point decoded from the failed search, which keeps
                        // the list sorted.
                        if (firsttime) {
                            IdTabIndex.add(new TIdTabIndexRec(cust.getId().duplicateUdr(), Integer.valueOf(newRow)));
                        } else {
                            // wstawienie w miejscu wskazanym przez wynik wyszukiwania binarnego
                            IdTabIndex.add(-indOfRec - 1, new TIdTabIndexRec(cust.getId().duplicateUdr(), Integer.valueOf(newRow)));
                        }
                    } else {
                        // klient istnieje
                        // zakladamy modyfikacje
                        TCustomerRec tcr = CustomerTab.get(indOfRec);
                        // skasowac wczesniej aktualne nr rejestracyjne
                        for (int j = 0; j < tcr.listanrrejestr.size(); j++) {
                            // Plates of the old version are removed only while the map still names
                            // this customer.
                            final UdrIdentifier kId = locPlateMap.get((tcr.listanrrejestr.get(j)).locLicensePlate.trim().toUpperCase());
                            try {
                                if (kId != null && kId.compareUdr(tcr.locDbId) == 0) {
                                    locPlateMap.remove((tcr.listanrrejestr.get(j)).locLicensePlate.trim().toUpperCase());
                                }
                            } catch (UdrException e) {
                                e.printStackTrace();
                            }
                        }

                        // The identifier is unchanged, so the IdTabIndex entry stays valid.
                        CustomerTab.set(indOfRec, new TCustomerRec(cust));
                        changes.add(TDataBufferFactory.createIndexRec(indOfRec));

                        //Karty Kupca
                        final int[] pozKarty = kartyInxMap.get(Integer.valueOf(indOfRec));
                        if (pozKarty != null) {
                            int del = 0;
                            for (int i = 0; i < pozKarty.length; i++) {
                                // pozKarty is ascending, and del makes up for earlier removals:
                                // for [3, 7], after 3 is removed the card that was at 7 sits at 6,
                                // which is 7 - 1.
                                final TCustomerCardRec r = karty.get(pozKarty[i] - del);
                                if (r.row == indOfRec) {
                                    karty.remove(pozKarty[i] - del);
                                    del++;
                                }
                            }
                            // Later cards of other customers moved down; their stored positions
                            // are renumbered.
                            if (del > 0) {
                                rebuildCardIndex();
                            }
                        }
                        // The old entry is dropped, and the new cards are appended at the end of
                        // karty and indexed again below.
                        kartyInxMap.remove(Integer.valueOf(indOfRec));
                        int[] karty_inx = new int[cust.getCardCount()];
                        for (int i = 0; i < cust.getCardCount(); i++) {
                            ICustomerCard card = cust.getCard(i);
                            karty.add(new TCustomerCardRec(card.getCardCode(), indOfRec,
                                                           card.getValidFrom(), card.getValidUntil(), card.getInvalidate(), card.isDisabled(),
                                                           card.getAccountId(), card.getCardType()));
                            karty_inx[i] = karty.size() - 1;
                        }
                        kartyInxMap.put(Integer.valueOf(indOfRec), karty_inx);

                        //Rejestry Kupcow
                        for (int i = 0; i < cust.licensePlatesCount(); i++) {

                            // The new version's plates are mapped to the customer again,
                            // overwriting other owners.
                            String lpStr = cust.licensePlateGetAsString(i);
                            locPlateMap.put(lpStr.trim().toUpperCase(), cust.getId());
                        }
                    }
                }

                if (firsttime) {
                    // A single sort after the bulk load gives the order that getById needs; here a
                    // failed identifier comparison is logged and treated as equal.
                    Collections.sort(IdTabIndex, new Comparator<TIdTabIndexRec>() {
                        @Override
                        public int compare(TIdTabIndexRec aRec1, TIdTabIndexRec aRec2) {
                            try {
                                return aRec1.kontrid.compareUdr(aRec2.kontrid);
                            } catch (UdrException ex) {
                                locLog.logEvent(Level.INFO, "", ex);
                                return 0;
                            }
                        }
                    });
                }
                tm.stop();
                // The timing is printed for every non-empty load and logged only for the first
                // load.
                if (recordCount > 0) {
                    System.out.println("Wczytanie kontrahentów: " + recordCount + ", czas: " + tm.getElapsedMilisec() + " ms");
                    if (firsttime)
                        locLog.logEvent(Level.INFO, "Wczytanie kontrahentów: " + recordCount + ", czas: " + tm.getElapsedMilisec() + " ms");
                }
            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, "", ex);
            } catch (UdrException ex) {
                ex.printStackTrace();
                locLog.logEvent(Level.INFO, "Nieoczekiwany brak klienta podczas przeglądania zbioru wynikowego", ex);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The lock is released and the iterator closed however the loop ends.
                rwlProd.writeLock().unlock();
                data.close();
            }

            // Listeners are notified only after the write lock has been released and only when
            // something changed; a row changed twice in one run appears twice in the array.
            for (int i = 0; i < ListenerTab.size(); i++) {
                // jako parametr trzeba podac tablice numerow wierszy, wiec najpierw trzeba przekonwertowac
                long[] l = new long[changes.size()];
                for (int in = 0; in < changes.size(); in++) {
                    l[in] = changes.get(in).getRowNo();
                }

                if (changes.size() > 0)
                    ListenerTab.get(i).notifyChange(l);
            }
            // This runs after every load, not only the first, so a stored progress listener is
            // released once and isDataLoaded becomes true.
            if (locProgress != null) {
                locProgress.release();
            }
            isDataLoaded = true;
        }
    }
}
