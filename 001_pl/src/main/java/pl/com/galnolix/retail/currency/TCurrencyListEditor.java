/*
 * Loads every currency record from the iterator into a working list sorted by name, then lets the
 * caller edit that list in memory. Existing entries are edited through wrappers from
 * getItemEditor, new ones through createNewItemEditor, and removals through deleteItem, which
 * queues stored currencies in delTab. All of these share tmpTab, delTab and locIsModified, and
 * list indexes refer to the current sorted order, so an index read before an edit can point
 * elsewhere afterwards. Nothing reaches storage until acceptChanges on the list runs the queued
 * deletions and then writes every remaining entry through CurrencyListActions.
 */
package pl.com.galnolix.retail.currency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa edycji listy walut
 *
 */
class TCurrencyListEditor implements ICurrencyListEditor {

    /**
     * true, jesli byla wykonana jakas modyfikacja
     */
    private boolean locIsModified = false;
    /**
     * Set once by the constructor; when true, deleteItem, createNewItemEditor and any
     * non-read-only getItemEditor call are refused, while read-only item editors are still handed
     * out.
     */
    private boolean locIsListReadOnly = false;
    /**
     * Passed to every TCurrencyEditor this class creates; that editor copies the external
     * identifier back on acceptChanges only when this flag is true.
     */
    private boolean locIsExternalIdSupported = false;
    
    /**
     * Tymczasowa lista walut
     */
    private ArrayList<ICurrency> tmpTab = new ArrayList<ICurrency>();
    /**
     * Deskryptory walut do skasowania
     */
    private ArrayList<ICurrency> delTab = new ArrayList<ICurrency>();
    /**
     * Edytowane działania
     */
    private CurrencyListActions locActions = null;

    /**
     * Konstruktor edytora list walut
     *
     * @param data zrodlo walut
     * @param actions obsluga akcji edytowanych za pomoca ICurrencyListEditor
     * @param isListReadOnly czy lista jest tylko do odczytu
     * @param isExternalIdSupported czy obsluga zewnetrznego identyfikatora waluty
     */
    TCurrencyListEditor(UdrClosableIterator data, CurrencyListActions actions, boolean isListReadOnly, boolean isExternalIdSupported) throws CurrencyInvalidParameterException {
        // Reads the whole iterator before anything else is set; an UdrException from any record
        // makes the constructor fail with CurrencyInvalidParameterException, so no half-filled
        // editor is returned.
        try {
            while (data.next()) {
                ICurrency curr = TRetailCurrencyFactory.createCurrency(data.getCurrentValue());
                tmpTab.add(curr);
            }
        } catch (UdrException ex) {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Blad_podczas_odczytu_iteratora_walut"), ex);
        }
        // Sorts case-insensitively by name, so every index-based method works on alphabetical
        // order; for example "euro", "Dolar", "złoty" end up as indexes 0 = Dolar, 1 = euro, 2 =
        // złoty.
        Collections.sort(tmpTab, new CurrencyComparator());
        locActions = actions;
        locIsListReadOnly = isListReadOnly;
        locIsExternalIdSupported = isExternalIdSupported;
    }

    /**
     * Indeks waluty domyslnej na liscie
     *
     * @return indeks waluty domyslnej
     */
    @Override
    public int getDefaultAsListIndex() {
        // Returns the first entry flagged as default, or -1 when none is flagged, which includes
        // an empty list.
        for (int inx = 0; inx < tmpTab.size(); inx++) {
            if (tmpTab.get(inx).isDefaultCurrency()) {
                return inx;
            }
        }
        return -1;
    }

    /**
     * Ustawia waluty domyslna
     *
     * @param index indeks waluty domyslnej
     */
    @Override
    public void setDefaultAsListIndex(int index) {
        // Walks the whole list so that at most one entry stays default; an index outside the list,
        // such as 5 with three entries, clears the flag on all of them.
        for (int inx = 0; inx < tmpTab.size(); inx++) {
            if (inx == index) {
                tmpTab.get(index).setDefaultCurrency(true);
            } else {
                tmpTab.get(inx).setDefaultCurrency(false);
            }
        }
    }

    /**
     * Ilosc elementow na liscie
     *
     * @return ilosc
     */
    @Override
    public int getCount() {
        return tmpTab.size();
    }

    /**
     * Dla wybranego indeksu pobiera edytor waluty
     *
     * @return the_ICurrencyEditor interfejs
     * @throws CurrencyInvalidParameterException zly parametr
     */
    @Override
    public ICurrencyEditor getItemEditor(final int index, final boolean readOnly) throws CurrencyInvalidParameterException {
        // A read-only editor is allowed even for a read-only list; only write access is refused
        // here.
        if (!readOnly && isListReadOnly()) {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Lista_walut_nie_moze_byc_modyfikowana"));
        }

        // The bounds test keeps isCurrencyReadOnly from being called with a bad index; an
        // out-of-range index falls through to the final exception instead.
        if (!readOnly && index >= 0 && index < tmpTab.size() && isCurrencyReadOnly(index)) {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Wybrana_waluta_nie_moze_byc_modyfikowana"));
        }

        if (index >= 0 && index < tmpTab.size()) {
            return new ICurrencyEditor() {

                // Captures the index and the list element itself, not a copy; TCurrencyEditor
                // applies its setters straight to that object, so edits show in tmpTab at once and
                // its own duplicate serves only as the snapshot for cancelChanges.
                private int inx = index;
                private ICurrency curr = tmpTab.get(inx);
                private ICurrencyEditor currE = TRetailCurrencyFactory.createCurrencyEditor(curr, locIsExternalIdSupported);

                @Override
                public void acceptChanges() throws CurrencyInvalidParameterException {
                    // Rejects a name already used by another entry, ignoring case, by comparing
                    // the edited name against every slot except the one at the captured index; for
                    // example, renaming entry 1 to "EURO" fails when entry 0 is "euro".
                    for (int i = 0; i < tmpTab.size(); i++) {
                        if (i == inx) {
                            continue;
                        }
                        if (tmpTab.get(i).getName().compareToIgnoreCase(curr.getName()) == 0) {
                            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Waluta_o_podanej_nazwie_juz_istnieje"));
                        }
                    }
                    // The inner acceptChanges throws on a zero rate before anything is stored;
                    // only after it passes is the list re-sorted, since a new name can move the
                    // entry to another index.
                    currE.acceptChanges();
                    Collections.sort(tmpTab, new CurrencyComparator());
                    locIsModified = true;
                }

                @Override
                public void cancelChanges() {
                    // Restores name, code, abbreviation, rate, change payout and external
                    // identifier on the list entry from the snapshot taken when the editor was
                    // created.
                    locIsModified = false;
                    currE.cancelChanges();
                }

                @Override
                public String getAbbreviation() {
                    return currE.getAbbreviation();
                }

                @Override
                public String getCode() {
                    return currE.getCode();
                }

                @Override
                public String getName() {
                    return currE.getName();
                }

                @Override
                public INumber getRate() {
                    return currE.getRate();
                }

                @Override
                public boolean isChangePayoutAllowed() {
                    return currE.isChangePayoutAllowed();
                }

                @Override
                public boolean isModified() {
                    // Reports the single-item editor's own flag, which is set only after its
                    // acceptChanges succeeds, not the list-wide flag.
                    return currE.isModified();
                }

                @Override
                public void setAbbreviation(String abbreviation) {
                    currE.setAbbreviation(abbreviation);
                }

                @Override
                public void setChangePayoutAllowed(boolean state) {
                    currE.setChangePayoutAllowed(state);
                }

                @Override
                public void setCode(String code) throws CurrencyActionException {
                    currE.setCode(code);
                }

                @Override
                public void setName(String name) throws CurrencyActionException {
                    currE.setName(name);
                }

                @Override
                public void setRate(INumber rate) throws CurrencyActionException {
                    currE.setRate(rate);
                }

                /**
                 * Metoda zwracająca zewnętrzny identyfikator waluty
                 *
                 * @return zewnętrzny identyfikator waluty
                 */
                public String getExternalId() {
                    return currE.getExternalId();
                }

                /**
                 * Metoda zwracająca informacje, czy obsługiwany jest zewnętrzny
                 * identyfikator waluty
                 *
                 * @return true/false
                 */
                public boolean isExternalIdSupported() {
                    return currE.isExternalIdSupported();
                }

                /**
                 * Ustawienie zewnętrznego identyfikatora waluty
                 *
                 * @param the_externalId zewnętrzny identyfikator waluty
                 * @throws CurrencyActionException zbyt dlugi identyfikator
                 */
                public void setExternalId(String the_externalId) throws CurrencyActionException {
                    currE.setExternalId(the_externalId);
                }
            };
        } else {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Zadna_waluta_nie_zostala_wybrana"));
        }
    }

    /**
     * Kasuje waluty na indeksie
     *
     * @param index numer indeksu
     * @throws CurrencyInvalidParameterException zly parametr
     */
    @Override
    public void deleteItem(int index) throws CurrencyInvalidParameterException {
        if (isListReadOnly()) {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Lista_walut_nie_moze_byc_modyfikowana"));
        }

        if (index >= 0 && index < tmpTab.size() && isCurrencyReadOnly(index)) {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Wybrana_waluta_nie_moze_byc_modyfikowana"));
        }

        if (index >= 0 && index < tmpTab.size()) {
            // Only entries with a non-null identifier go to delTab for deletion in storage; an
            // entry added in this session and never written is simply dropped.
            if (!tmpTab.get(index).getId().isNull()) {
                delTab.add(tmpTab.get(index));
            }

            // The default flag is read before removal because the entry is gone afterwards; for
            // example, deleting default "euro" from [Dolar, euro, złoty] makes Dolar, now at index
            // 0, the default.
            boolean isDefault = tmpTab.get(index).isDefaultCurrency();
            tmpTab.remove(index);

            // Nothing is promoted when the list becomes empty, so getDefaultAsListIndex then
            // returns -1.
            if (tmpTab.size() > 0 && isDefault) {
                tmpTab.get(0).setDefaultCurrency(true);
            }

            locIsModified = true;
        } else {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Zadna_waluta_nie_zostala_wybrana"));
        }
    }

    /**
     * Zwraca id elementu z listy
     *
     * @param index numer indeksu
     * @return referencja
     * @throws CurrencyInvalidParameterException zly parametr
     */
    @Override
    public UdrIdentifier getIdAt(int index) throws CurrencyInvalidParameterException {
        if (index >= 0 && index < tmpTab.size()) {
            return tmpTab.get(index).getId();
        } else {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Zadna_waluta_nie_zostala_wybrana"));
        }
    }

    /**
     * Zwraca nazwe waluty z listy
     *
     * @param index numer indeksu
     * @return nazwa waluty
     * @throws CurrencyInvalidParameterException zly parametr
     */
    @Override
    public String getNameAt(int index) throws CurrencyInvalidParameterException {
        if (index >= 0 && index < tmpTab.size()) {
            // Returns a new String built from the stored name, so the caller does not receive the
            // entry's own String instance.
            return new String(tmpTab.get(index).getName());
        } else {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Zadna_waluta_nie_zostala_wybrana"));
        }
    }

    /**
     * Zwraca kurs waluty z listy
     *
     * @param index numer indeksu
     * @return kurs
     * @throws CurrencyInvalidParameterException zly parametr
     */
    @Override
    public INumber getRateAt(int index) throws CurrencyInvalidParameterException {
        if (index >= 0 && index < tmpTab.size()) {
            // The returned number is built by TNumbersFactory from the entry's rate rather than
            // being the rate object stored in the list.
            return TNumbersFactory.createNumber(tmpTab.get(index).getRate());
        } else {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Zadna_waluta_nie_zostala_wybrana"));
        }
    }

    /**
     * Zwraca abrewiatura waluty z listy
     *
     * @param index numer indeksu
     * @return abrewiatura waluty
     * @throws CurrencyInvalidParameterException zly parametr
     */
    @Override
    public String getAbbreviationAt(int index) throws CurrencyInvalidParameterException {
        if (index >= 0 && index < tmpTab.size()) {
            return new String(tmpTab.get(index).getAbbreviation());
        } else {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Zadna_waluta_nie_zostala_wybrana"));
        }
    }

    /**
     * Zwraca kod waluty z listy
     *
     * @param index numer indeksu
     * @return kod waluty
     * @throws CurrencyInvalidParameterException zly parametr
     */
    @Override
    public String getCodeAt(int index) throws CurrencyInvalidParameterException {
        if (index >= 0 && index < tmpTab.size()) {
            return new String(tmpTab.get(index).getCode());
        } else {
            throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Zadna_waluta_nie_zostala_wybrana"));
        }
    }

    /**
     * Daje referencje do edytora nowej waluty
     *
     * @return edytor nowej waluty
     * @throws CurrencyActionException lista tylko do odczytu
     */
    @Override
    public ICurrencyEditor createNewItemEditor() throws CurrencyActionException {
        if (isListReadOnly()) {
            throw new CurrencyActionException(Messages.getInstance().getString("TCurrencyListEditor.Lista_walut_nie_moze_byc_modyfikowana"));
        }

        return new ICurrencyEditor() {

            // A fresh currency from the factory that stays outside tmpTab until acceptChanges
            // succeeds; discarding the editor leaves the list unchanged.
            private ICurrency curr = TRetailCurrencyFactory.createCurrency();
            private ICurrencyEditor currE = TRetailCurrencyFactory.createCurrencyEditor(curr, locIsExternalIdSupported);

            @Override
            public void acceptChanges() throws CurrencyInvalidParameterException {
                // The rate check in the inner acceptChanges runs first; the name test then
                // compares against every entry without skipping any, since this currency is not
                // yet in the list.
                currE.acceptChanges();
                for (int i = 0; i < tmpTab.size(); i++) {
                    if (tmpTab.get(i).getName().compareToIgnoreCase(curr.getName()) == 0) {
                        throw new CurrencyInvalidParameterException(Messages.getInstance().getString("TCurrencyListEditor.Waluta_o_podanej_nazwie_juz_istnieje"));
                    }
                }

                // The first currency added to an empty list becomes the default, so a non-empty
                // list built this way always has one.
                if (tmpTab.size() == 0) {
                    curr.setDefaultCurrency(true);
                }

                // Appended and then re-sorted, so its final index follows its name and can differ
                // from getCount() before the call.
                tmpTab.add(curr);
                Collections.sort(tmpTab, new CurrencyComparator());
                locIsModified = true;
            }

            @Override
            public void cancelChanges() {
                // Only resets the flag; the new currency is not added, and a later acceptChanges
                // call on this editor can still add it.
                locIsModified = false;
            }

            @Override
            public String getAbbreviation() {
                return currE.getAbbreviation();
            }

            @Override
            public String getCode() {
                return currE.getCode();
            }

            @Override
            public String getName() {
                return currE.getName();
            }

            @Override
            public INumber getRate() {
                return currE.getRate();
            }

            @Override
            public boolean isChangePayoutAllowed() {
                return currE.isChangePayoutAllowed();
            }

            @Override
            public boolean isModified() {
                return currE.isModified();
            }

            @Override
            public void setAbbreviation(String abbreviation) {
                currE.setAbbreviation(abbreviation);
            }

            @Override
            public void setChangePayoutAllowed(boolean state) {
                currE.setChangePayoutAllowed(state);
            }

            @Override
            public void setCode(String code) throws CurrencyActionException {
                currE.setCode(code);
            }

            @Override
            public void setName(String name) throws CurrencyActionException {
                currE.setName(name);
            }

            @Override
            public void setRate(INumber rate) throws CurrencyActionException {
                currE.setRate(rate);
            }

            /**
             * Metoda zwracająca zewnętrzny identyfikator waluty
             *
             * @return zewnętrzny identyfikator waluty
             */
            public String getExternalId() {
                return currE.getExternalId();
            }
            /**
             * Metoda zwracająca informacje, czy obsługiwany jest zewnętrzny
             * identyfikator waluty
             *
             * @return true/false
             */
            public boolean isExternalIdSupported() {
                return currE.isExternalIdSupported();
            }

            /**
             * Ustawienie zewnętrznego identyfikatora waluty
             *
             * @param the_externalId zewnętrzny identyfikator waluty
             * @throws CurrencyActionException zbyt dlugi identyfikator
             */
            public void setExternalId(String the_externalId) throws CurrencyActionException {
                currE.setExternalId(the_externalId);
            }
        };
    }

    /**
     * Czy jest jakas modyfikacja
     *
     * @return true, jesli byla wykonana modyfikacja
     */
    @Override
    public boolean isModified() {
        // Set by any successful item or new-item acceptChanges, by deleteItem, and by each
        // successful storage call in acceptChanges.
        return locIsModified;
    }

    /**
     * Komparator walut wedlug nazwy, bez uwzglednienia wielkosci liter
     */
    private class CurrencyComparator implements Comparator<ICurrency> {

        /**
         * Orders by name ignoring case; the same rule is used by the duplicate-name checks, so two
         * names differing only in case cannot both be accepted.
         */
        @Override
       public int compare(ICurrency curr1, ICurrency curr2) {
            return curr1.getName().compareToIgnoreCase(curr2.getName());
        }
    }

    /**
     * Przywraca poprzednia konfiguracje
     */
    @Override
    public void cancelChanges() {
        // dispose does nothing, so tmpTab and delTab keep their in-memory edits after this call.
        locIsModified = false;
        dispose();
    }

    /**
     * Akceptuje modyfikacje.
     *
     * @throws CurrencyActionException blad zapisu lub usuwania
     */
    @Override
    public void acceptChanges() throws CurrencyActionException {
        // Deletions run before writes, and every remaining entry is written whether or not it
        // changed; the first failing call stops the loop and is rethrown, leaving earlier
        // deletions and writes done, while the deletion message also carries the cause's text.
        for (int inx = 0; inx < delTab.size(); inx++) {
            try {
                locActions.deleteCurrency(delTab.get(inx).getId());
                locIsModified = true;
            } catch (CurrencyActionException ex) {
                throw new CurrencyActionException(Messages.getInstance().getString("TCurrencyListEditor.Blad_podczas_usuwania_listy_jednostek_miary_z_bazy") + ex.getMessage(), ex);
            }
        }
        for (int inx = 0; inx < tmpTab.size(); inx++) {
            try {
                locActions.writeCurrency(tmpTab.get(inx).asUdr());
                locIsModified = true;
            } catch (CurrencyActionException ex) {
                throw new CurrencyActionException(Messages.getInstance().getString("TCurrencyListEditor.Blad_podczas_zapisu_listy_jednostek_miary_do_bazy"), ex);
            }
        }
        dispose();
    }

    /**
     * Nic nie robi
     */
    @Override
    public void dispose() {
    }

    /**
     * Czy lista może być edytowana
     *
     * @return true  - lista walut nie może być modyfikowana
     * false  - lista walut może być modyfikowana
     */
    @Override
    public boolean isListReadOnly() {
        return locIsListReadOnly;
    }

    /**
     * Czy wybrana waluta może być edytowana
     *
     * @param the_currencyIndex indeks waluty na liscie
     * @return true  - wybrana waluta nie może być modyfikowana false  -
     * wybrana waluta może być modyfikowana
     */
    @Override
    public boolean isCurrencyReadOnly(int the_currencyIndex) {
        // No bounds check here, so an index outside the list makes ArrayList throw
        // IndexOutOfBoundsException; the callers in this class test the range first.
        return tmpTab.get(the_currencyIndex).isReadOnly();
    }
}
