package pl.com.galnolix.retail.pos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Klasa implementująca edytor listy grup kasowych
 */
public class TPosGroupListEditor implements IPosGroupListEditor {
    /**
     * Kept sorted by upper-cased name after every load, add or edit, so indexes handed out by this
     * editor are only valid until the next change.
     */
    private ArrayList<IPosGroup> posGroupList;
    /**
     * Groups removed from the list that already had a stored identifier; acceptChanges deletes
     * these before writing the remaining ones.
     */
    private ArrayList<IPosGroup> delPosGroupList;
    /**
     * Set by any change to the list or any successful save. Only cancelChanges clears it.
     */
    private boolean locIsModified = false;
    private IPosListDataSource locPosMng = null;
    private ArrayList<IPos> posList;

    /**
     * Konstruktor ładujący konfigurację grup
     * @param locPosMng Źródło danych z którego bierzemy informacje o grupach kas
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy odczyt danych zakończy się niepowodzeniem
     */
    TPosGroupListEditor(IPosListDataSource locPosMng) throws PosPrinterInvalidParameterException {
        super();
        try {
            this.locPosMng = locPosMng;
            // The list of stations is read once here and is used only by deleteItem to refuse
            // removing a group that stations still point to.
            posGroupList = locPosMng.readPosGroup(true);
            posList = locPosMng.readPos(false);
            delPosGroupList = new ArrayList<>();
        } catch (PosListDsException e) {
            throw new PosPrinterInvalidParameterException("Błąd podczas odczytu z bazy listy grup kas", e);
        }
        // Sorting happens outside the try block, after both reads have succeeded.
        Collections.sort(posGroupList, new PosGroupComparator());
    }
    
    /**
     * Metoda zapisująca w bazie wszystkie zmiany wykonane na konfiguracji w edytorze
     * @throws pl.com.galnolix.retail.pos.PosPrinterActionException Rzucana w przypadku niepowodzenia podczas zapisu listy grup kasowych
     */
	@Override
    public void acceptChanges() throws PosPrinterActionException {
        // Deletes run before writes. A failure stops the loop with an exception, so earlier
        // deletes stay in the store while later deletes and all writes are skipped.
        for (int i = 0; i < delPosGroupList.size(); i++) {
            try {
                locPosMng.deletePosGroup(delPosGroupList.get(i).getPosGroupId());
                locIsModified = true;
            } catch (PosListDsException e) {
                throw new PosPrinterActionException("Błąd podczas usuwania grupy kas " + delPosGroupList.get(i).getName(), e);
            }
            
        }
        // Every group still in the list is written, whether or not it changed.
        for (int i = 0; i < posGroupList.size(); i++) {
            try {
                locPosMng.writePosGroup(posGroupList.get(i));
                locIsModified = true;
            } catch (PosListDsException e) {
                throw new PosPrinterActionException("Błąd podczas zapisu listy grup kas do bazy", e);
            }
        }
    }
    
    /**
     * Metoda służąca do cofnięcia wszystkich zmian wprowadzonych w edytorze
     */
    @Override
    public void cancelChanges() {
        locIsModified = false;
    }
    
    /**
     * Metoda pomocnicza do tworzenia edytora nowej grupy kasowej
     * @return Edytor grup kasowych
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana w przypadku niepoprawnych parametrów
     */
    @Override
    public IPosGroupEditor createNewItemEditor() throws PosPrinterInvalidParameterException {
        // The editor works on a fresh group that is not in the list. Nothing reaches the list
        // until its acceptChanges passes the name check.
        final IPosGroupEditor createNewItemEditor = new IPosGroupEditor() {
            private IPosGroup posGroup = new TPosGroup();
            private TPosGroupEditor posGroupEditor = new TPosGroupEditor(posGroup);
            
            /**
             * Metoda zapisująca zmiany w edytorze grupy kasowej
             * @throws pl.com.galnolix.retail.pos.PosPrinterActionException Rzucana gdy podczas zapisu wystąpi jakiś problem
             */
            @Override
            public void acceptChanges() throws PosPrinterActionException {
                // The inner editor commits first. The duplicate test then reads the committed name
                // from posGroup, not any pending value.
                posGroupEditor.acceptChanges();
                // Names must be unique ignoring case. For example, "Bar" is rejected when "BAR"
                // already exists, and then the list is left unchanged.
                for (int i = 0; i < posGroupList.size(); i++)
                    if (posGroupList.get(i).getName().equalsIgnoreCase(posGroup.getName()))
                        throw new PosPrinterActionException("Grupa kas o podanej nazwie już istnieje");
                posGroupList.add(posGroup);
                // Re-sorting after the add can move existing groups, so indexes taken earlier may
                // now point elsewhere.
                Collections.sort(posGroupList, new PosGroupComparator());
                locIsModified = true;
            }
            
            /**
             * Metoda wycofująca zmiany w edytorze grupy kasowej
             */
            @Override
            public void cancelChanges() {
            }

            /**
             * Metoda która zwraca nazwę nowej grupy
             * @return Nazwa grupy kas
             */
            @Override
            public String getName() {
                return posGroupEditor.getName();
            }
            
            /**
             * Metoda która sprawdza czy coś istnieje do zapisania w grupie kasowej
             * @return true, jeżeli grupa kasowa została zmodyfikowana
             */
            @Override
            public boolean isModified() {
                return posGroupEditor.isModified();
            }

            /**
             * Metoda ustawiająca nazwę grupy kasowej
             * @param name Nowa nazwa grupy kas
             */
            @Override
            public void setName(String name) {
                posGroupEditor.setName(name);
            }
        };
        return createNewItemEditor;
    }
    
    /**
     * Metoda delegująca usunięcie grupy kasowej o wskazanym indeksie
     * @param index Indeks grupy kasowej do usunięcia
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy indeks jest niepoprawny lub do grupy są przypisane kasy
     */
    @Override
    public void deleteItem(int index) throws PosPrinterInvalidParameterException {
        // An index outside 0..size-1 is reported as no group having been selected.
        if (index >= 0 && index < posGroupList.size()) {
            // A group with a null identifier has never been stored. It is only dropped from the
            // list and never queued for deletion.
            if (!(posGroupList.get(index).getPosGroupId().isNull())) {
                String locNames = "";
                int posCnt = 0;
                for (int i = 0; i < posList.size(); i++)
                    if (posList.get(i).getPosGroupId().toString().equals(posGroupList.get(index).getPosGroupId().toString())) {
                        if (locNames.length() != 0)
                            locNames += ", ";
                        locNames += posList.get(i).getName();
                        posCnt++;
                    }
                // Refusing here leaves both the list and the deletion queue unchanged.
                if (posCnt > 0)
                    throw new PosPrinterInvalidParameterException("Żądanej grupy kas nie można usunąć ponieważ są do niej przypisane kasy : " +
                        locNames + ". Zmień konfiguracje kas jeżeli chcesz usunąć tą grupę.");
                delPosGroupList.add(posGroupList.get(index));
            }
            posGroupList.remove(index);
            locIsModified = true;
        } else
            throw new PosPrinterInvalidParameterException("Żadna grupa kas nie została wybrana");
        
    }

    /**
     * Metoda zwracająca ilość grup kasowych na liście
     * @return ilość aktualnych grup kasowych
     */
    @Override
    public int getCount() {
        return posGroupList.size();
    }

    /**
     * Metoda zwracająca identyfikator grupy kasowej o podanym indeksie
     * @param index Indeks wybranej grupy kasowej
     * @return Identyfikator wybranej grupy kasowej
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana w przypadku podania niepoprawnego indeksu
     */
    @Override
    public UdrIdentifier getIdAt(int index) throws PosPrinterInvalidParameterException {
        if (index >= 0 && index < posGroupList.size())
            return posGroupList.get(index).getPosGroupId();
        else
            throw new PosPrinterInvalidParameterException("Żadna grupa kas nie została wybrana");
    }
    
    /**
     * Metoda zwracająca edytor grupy kasowej o podanym indeksie
     * @param index Indeks grupy kasowej z listy grup kasowych
     * @return Edytor grupy kasowej
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy wybrany indeks nie istnieje na liście
     */
    @Override
    public IPosGroupEditor getItemEditor(final int index) throws PosPrinterInvalidParameterException {
        if (index >= 0 && index < posGroupList.size()) {
            final IPosGroupEditor result = new IPosGroupEditor() {
                private int inx = index;
                private IPosGroup orig = posGroupList.get(index);
                // The edits go to a copy of the group. The list entry is replaced only when
                // acceptChanges succeeds, so an abandoned editor leaves the list as it was.
                private IPosGroup pos = orig.duplicate();
                private TPosGroupEditor posEditor = new TPosGroupEditor(pos);

                @Override
                public void acceptChanges() throws PosPrinterActionException {
                    posEditor.acceptChanges();
                    inx = -1;
                    for (int i = 0; i < posGroupList.size(); i++)
                        if (posGroupList.get(i) == orig)
                            inx = i;
                    if (inx < 0)
                        throw new PosPrinterActionException("Żadna grupa kas nie została wybrana");
                    for (int i = 0; i < posGroupList.size(); i++) {
                        // The slot being edited is skipped so that keeping the same name, in any
                        // case, does not count as a clash with itself.
                        if (i == inx)
                            continue;
                        if (posGroupList.get(i).getName().equalsIgnoreCase(pos.getName()))
                            throw new PosPrinterActionException("Grupa kas o podanej nazwie już istnieje");
                    }
                    // inx is looked up again at the time of accepting, because the list is
                    // re-sorted after every change and the group may have moved.
                    posGroupList.set(inx, pos);
                    orig = pos;
                    // The edited name may change the group's place in the order, so inx and other
                    // earlier indexes stop matching the list after this.
                    Collections.sort(posGroupList, new PosGroupComparator());
                    locIsModified = true;
                }

                @Override
                public void cancelChanges() {
                }

                @Override
                public String getName() {
                    return posEditor.getName();
                }

                @Override
                public boolean isModified() {
                    return posEditor.isModified();
                }

                @Override
                public void setName(String newName) {
                    posEditor.setName(newName);
                }
            };
            return result;
        } else
            throw new PosPrinterInvalidParameterException("Żadna grupa kas nie została wybrana");
    }
    
    /**
     * Metoda zwracająca nazwę grupy kasowej o wskazanym indeksie
     * @param index Indeks grupy kasowej z listy grup kasowych
     * @return Nazwa grupy kasowej
     * @throws pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException Rzucana gdy wybrany indeks nie istnieje na liście
     */
    @Override
    public String getNameAt(int index) throws PosPrinterInvalidParameterException {
        if (index >= 0 && index < posGroupList.size())
            return posGroupList.get(index).getName();
        else
            throw new PosPrinterInvalidParameterException("Żadna grupa kas nie została wybrana");
    }

    /**
     * Metoda informująca czy lista grup kasowych została zmodyfikowana
     * @return true, jeżeli lista została zmodyfikowana
     */
    @Override
    public boolean isModified() {
        return locIsModified;
    }

    /**
     * Klasa komparatora do sortowania listy grup kasowych
     */
    private class PosGroupComparator implements Comparator<IPosGroup> {

        @Override
        public int compare(IPosGroup o1, IPosGroup o2) {
            // Names are upper-cased before comparing, so the order ignores case, matching the
            // case-insensitive uniqueness checks above.
            return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
        }        
    }
    
}
