package pl.com.galnolix.appbasegui.list;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListenerExtended;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Abstrakcyjny bufor.
 */
public abstract class ABuffer extends AbstractTableModel implements IBuffer {

    /** serialVersionUID */
    static final long serialVersionUID = 1L;

    // Tabela indeksów słownika.
    protected List<IIndexMaskRec> InxMaskTab = null;

    // Tabela indeksów słownika.
    protected List<IIndexRec> InxTab = null;

    /**
     * Once set, addDbProgressListener() releases new listeners at once instead of storing them.
     */
    protected boolean isDataLoaded = false;

    /** Obiekt którego metody są wywoływane, gdy następuje zmiana w buforze. */
    protected JDataBuffer Listener = null;

    // Dziennik zdarzeń.
    protected IEventJournal locLog = null;

    /**
     * With null, updateBuffer() does nothing.
     */
    protected ExecutorService singleThreadExecutor = null;

    /**
     * Indeksy używane do optymalizacji. Szybkie wyszukiwanie elementow listy.
     * Sekwencja identyfikatorów musi być identyczna jak sekwencja jak sekwencja
     * dodawania elementów do listy.
     */
    protected List<TabIndex> locTabIndex = Collections.synchronizedList(new ArrayList<>());

    /** Obiekt użyty do sortowania zgodnie z domyślnymi ustawieniami regionalnymi. */
    protected Collator plCollator = null;

    /**
     * Only the most recent listener is kept; a later call replaces it.
     */
    protected ProgressListener progress = null;

    /**
     * Konstruktor.
     * @param pAEventJournal
     * @param pSingleThreadExecutor
     */
    protected ABuffer(
            final IEventJournal pAEventJournal,
            final ExecutorService pSingleThreadExecutor) {
        singleThreadExecutor = pSingleThreadExecutor;

        locLog = pAEventJournal;
        // The listener registry is made here, so add and remove calls can be made as soon as
        // construction ends.
        Listener = new JDataBuffer(locLog);
        InxTab = new ArrayList<>();
        InxMaskTab = new ArrayList<>();
        plCollator = Collator.getInstance ();
        // IDENTICAL strength makes strings differ even when they differ only by accent, case or
        // code point, so only truly equal strings compare as equal.
        plCollator.setStrength (Collator.IDENTICAL);
    }

    /**
     * Dodaje obiekt nasłuchujący zdarzeń ze słownika.
     * @param pAListener
     *     obiekt oczekujący zdarzeń ze słownika.
     */
    @Override
    public void addChangeListener(
            final IBufferDataChangeListenerExtended pAListener) {
        Listener.addChangeListener(pAListener);
    }

    /**
     * Metoda służąca uzyskaniu informacji o postepie pobierania danych z bazy.
     * @param pProgressListener
     * @return true - dane nie zostały jeszcze załadowane.
     */
    @Override
    public boolean addDbProgressListener(
            final ProgressListener pProgressListener) {
        // With the data already loaded, the listener is released and not stored. A null listener
        // is stored only while loading is still in progress.
        if(isDataLoaded && null != pProgressListener ) {
            pProgressListener.release();
        }
        else {
            progress = pProgressListener;
        }
        return !isDataLoaded;
    }

    protected abstract Runnable getBufferUpdateRunnable(final UdrClosableIterator pUdrClosableIterator);

    /**
     *
     * @param pRowIndex
     * @param pColumnIndex
     * @return UdrIdentifier
     */
    @Override
    public UdrIdentifier getCategoryId(
            final int pRowIndex,
            final int pColumnIndex) {
        return null;
    }   // koniec metody getCategoryId()

    /**
     *
     * @param pCategoryIndex
     * @return int
     */
    @Override
    public int getCategoryValueCount(
            final int pCategoryIndex) {
        return 0;
    }   // koniec metody getCategoryValueCount()

    /**
     *
     * @param pRowIndex
     * @param pColumnIndex
     * @return UdrIdentifier
     */
    @Override
    public UdrIdentifier getCategoryValueId(
            final int pRowIndex,
            final int pColumnIndex) {
        return null;
    }   // koniec metody getCategoryValueId()

    /**
     * Zwraca opis danego elementu.
     * @param pUdrIdentifier identyfikator elementu bufora czyli identyfikator
     * rekordu udr.
     * @return opis elementu.
     */
    @Override
    public String getElementDescription(
            final UdrIdentifier pUdrIdentifier) {
        int tmpRow = getRowById(pUdrIdentifier);
        return (tmpRow >= 0) ? getRowDescription(tmpRow) :  null;
    }   // koniec metody getElementDescription()

    /**
     * Metoda wiąże wiersz tabeli ze słownika z udrIdentifier przypisanym temu rekordowi.
     * @param pUdrIdentifier identyfikator rekordu,
     * @return indeks wiersza tabeli odpowiadającego rekordowi.
     */
    @Override
    public int getRowById(
            final UdrIdentifier pUdrIdentifier) {
        int tmpRow = -1;
        // The 0 position is a placeholder. The binary search relies on TabIndex ordering by
        // identifier alone, and on locTabIndex being kept sorted.
        TabIndex tmpTabIndex = new TabIndex(pUdrIdentifier, 0);
        // binarySearch over a synchronized list is not atomic as a whole; any change made during
        // the search can give a wrong index.
        tmpRow = Collections.binarySearch(locTabIndex, tmpTabIndex);
        if(tmpRow >= 0) {
            // Turns the position in the index list into the table row stored with the identifier.
            tmpRow = locTabIndex.get(tmpRow).getPoz();
        }
        // A miss returns binarySearch's negative insertion point, not always -1; callers should
        // test for < 0 only.
        return tmpRow;
    }

    @Override
    public boolean isCellEditable(
            int pRowIndex,
            int pColumnIndex) {
           return false;
    }   // koniec metody isCellEditable()

    /**
     *
     * @param pAId
     * @return boolean
     */
    @Override
    public boolean isElementActive(UdrIdentifier pAId) {

        return true;
    }   // koniec metody isElementActive()

    /**
     *
     * @param pRowIndex
     * @param pCentralProperty
     * @return boolean
     */
    @Override
    public boolean isPropertyCorrect(final int pRowIndex, final IList.ICentralPropertyDef pCentralProperty) {
      // Inactive properties are never checked, so they always pass.
      if(!pCentralProperty.isActive()) {
        return true;
      }

      // Only DEFAULT-type properties are checked against their default value; every other type
      // passes.
      if(pCentralProperty.getPropertyType() == IList.CentralPropertyType.DEFAULT) {
        return isPropertyCorrect(pRowIndex, pCentralProperty.getName(), pCentralProperty.getDefault().getValueAsString());
      }

      return true;
    }   // koniec metody isPropertyCorrect()

    /**
     *
     * @param pRowIndex
     * @param pName
     * @param pValue
     * @return boolean
     */
    @Override
    public boolean isPropertyCorrect(int pRowIndex,
                                     String pName,
                                     String pValue) {
        return true;
    }   // koniec metody isPropertyCorrect()

    /**
     * Usuwa obiekt nasłuchujący zdarzeń ze słownika.
     * @param pAListener obiekt oczekujący zdarzeń ze słownika.
     */
    @Override
    public void removeChangeListener(
            final IBufferDataChangeListenerExtended pAListener) {
        Listener.removeChangeListener(pAListener);
    }

    /**
     * Uruchamia aktualizację bufora.
     * W istocie jedynie przekazuje iterator do wykonania na singleExecutorze.
     * @param pUdrClosableIterator iterator, za którego pomoca metoda updateBuffer
     * uzyska elementy, które służą jej do uaktualnienia zawartości bufora.
     */
    @Override
    public void updateBuffer(
            final UdrClosableIterator pUdrClosableIterator) {

        try {
            if(singleThreadExecutor != null) {
                // The iterator is handed on and not closed here; the submitted task runs later on
                // the executor thread, so this call returns before the buffer changes.
                singleThreadExecutor.submit(getBufferUpdateRunnable(pUdrClosableIterator));
            }
        }
        catch(RuntimeException e) {
        }
    }

}
