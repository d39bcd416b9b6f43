package pl.com.galnolix.appbasegui.list;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;

import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.appbasegui.list.ui.JDimensionListChooser;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListenerExtended;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumEditableDef;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;

/**
 * Interfejs bazowy dla modelu listy
 *
 *
 *
 *
 */
public interface IList extends ITableModelExtended, ITableColumnFilter,
        IDbIdDataFilter, IBufferDataChangeListenerExtended {


    public String getTitle();

    /**
     * Returns whether the row passes the currently active filters.
     */
    public boolean CheckByFiltr(int rowNo);

    public IBuffer getBuffer();


    /**
     * Uniwersalna metoda do komórki
     *
     * @param rowNo
     * @param columnName
     *
     */
    public Object getValueAt(int rowNo, String columnName);


    /**
     * Metoda z sortowaniem według 1 kolumny i w sposób a lub d
        * @param a11 (mini kolumna do sortowania)
        * @param asc
     */
    public Comparator<IIndexRec> getComparator(String a11, boolean asc);

    /**
     * Metoda pobiera komparator do sortowania elementow list
     *
     * @param s - klucz sortowania
     *
     *
     */
    public Comparator<String> getComparator(String s);

    /**
     * Zwraca numer wiersza dla podanego klucza
     * 
     * @param key
     *  
     */
    public int getRowNumberByKey(UdrIdentifier key);
    
    /**
     * Reverse of getRowNumberByKey.
     */
    public UdrIdentifier getKeyByRowNumber(int no);

    /**
     * Zaznaczanie wszystkich check boxow po ustawieniu trybu pracy w tabeli
     *
     *
     */
    public void setChecks(boolean b);

    /**
     * Czy jestesmy w trybie zaznaczania check boxow
     */
    public boolean isChecks();

    /**
     * Together with setOneFromMany and setCanBeEmpty, this sets the rules for how many items may
     * be checked.
     */
    public void setCardinal(boolean b);

    /**
     * @param b jesli ma byc wybrany jeden element z wielu po zaznaczeniu.
     */
    public void setOneFromMany(boolean b);

    public void setCanBeEmpty(boolean b);

    public boolean isOneFromMany();

    void selectAll();

    void deSelectAll();

    /**
     * Uniwersalny metod zwracajacy wybrane elementy
     */
    public UdrIdentifier[] getCheckedItems();
    

    /**
     * @return liste zaznaczonych elementow w postaci listy id
     */
    List<UdrIdentifier> getCheckedItemsList();


    /**
     * Uniwersalna metoda ustawiania wybranych elementow
     *
     * @param ids
     */
    public void setCheckedItems(UdrIdentifier[] ids);

    /**
     * Uniwersalna metoda do zmiany stanu checka w zaleznosci od numeru wiersza
     * w kluczowej liscie , co jest uniwersalne numeracja story zarowno dla
     * trybu powiazanych ,roznych liscie i nie powiazanych
     *
     * @param nr
     */
    public void changeCheckItem(int nr);

    /**
     * Dodanie nowego elementu
     *
     */
    public void addNewItem();


    /**
     * Edycja wybranego elementu  
     *
     */
    public void editItem(UdrIdentifier key);

    /**
     * Read-only counterpart of editItem.
     */
    public void showItem(UdrIdentifier id);


    /**
     * Usuniecie wybraneg elementu
     *
     */
    public void deleteItem(UdrIdentifier key);

    /**
     * Przywrocenie wybranego usunietego elementu
     *
     */
    public void restoreItem(UdrIdentifier id);

    /**
     * Czy element jest aktywny (nieusuniety)
     *
     * @param key
     *
     */
    public boolean isItemActive(UdrIdentifier key);

    /**
     * Uniwersalna metoda zwracajaca dostepne kolumny
     * 
     * 
     */
    public TVEColumnsEditor.IColumnList getAvailableColumns();

    /**
     * Applies the user's column choice; getAvailableColumns gives the full set.
     */
    public void setColumns(TVEColumnsEditor.IColumnList cl);

    /**
     * Czyszczenie ukrywania kolumn
     */
    public void clearColumnsHiding();

    /**
     * Per-row read-only flag; isListReadOnly covers the whole list.
     */
    public boolean isObjectReadOnly(int row);

    public void setTableDataChangeListener(ITableDataChangeListener listener);

    public void removeTableDataChangeListener();

    public ITableDataChangeListener getTableChangeListener();

    public void dispose();


    //-------------- Filtering ----------------
    /**
     * Czy ustawiony zostal jakikolwiek filtr
     *
     *
     */

    public boolean isCategoryActive();


    /**
     * Aktywny filtr drzewa kategorii
     */

    public boolean isCategoryTreeActive();

    //Dane do Wyswietlenia
    /**
     * Pobieranie komorek filtrow do kategorii
     *
     */
    public IProductTableView.ICategoryFilterList getCategoryFilterList();

    /**
     * Nacisniecie przycisk zastosuj  tylko raz i dlatego nie jest filtrowane
     * real time
     */
    public void applyCategoryFilter();


    /**
     * Id factory do naszego uzytku
     */
    public IUdrIdFactory getIdFact();


    /**
     * Aktywne filtry na poziomie typu
     *
     */
    public boolean isTypeActive();


    /**
     * Komorki do fitrowania po cechach
     *
     * */
    public IPropertyFilterList getPropertyFilterList();


    /**
     * Nacisniecie przycisk zastosuj dla filtra cech
     */
    public void applyPropertyFilter();

    public boolean isListReadOnly();

    public void setListReadOnly(boolean edytor);



    /**
     * konfiguracja ktora jest uzywana
     */
    public IListConfig getListConfig();



    /**
     * List of buttons which add special behaviour to the default list
     */
    public List<ButtonDefWithAction> getOptionalButtons();

    /**
     *
     * Wybrana kolumna przez uzytkownika do sortowania lub domyslna
     *
     *
     */
    public String getSortedColumn();

    /**
     * Restricts the list to the given ids.
     */
    public void showOnlyIds(IDbIdFilterContainer include);

    /**
     * Pobieranie poziomu naglowka tabeli
     */
    public int getTableHeaderLevel();

    /**
     * The kinds of filter a list can apply.
     */
    public static enum ListFilterType {

        ALL, COLUMN, CATEGORY, PROPERTY, EX_ID, SHOW_ID

    };

    /**
     * Decides which accessor of ICentralPropertyDef holds the value: getDate, getPeriod, getList
     * or the simple list.
     */
    public static enum CentralPropertyType {
        DEFAULT, DATE, PERIOD, LIST, SIMPLELIST, CUSTOME;
    }

     /**
     * @return ilość bierzących filtrów "wkładkowych" 
     */
    public int getDatePropertyFilterCount();
    
    /**
     * 
     * @param nr - numer "wkładki" 0 based
     * @return nazwa "wkładki"
     */
    public String getDatePropertyName(int nr);
    
    /**
     *  Ustawienie dat dla filtra z wybranym nr
     * 
     * @param nr - nr "wkładki"
     */
    public void setDatePropertyValue(int nr, IDateTime date1, IDateTime date2, DatePropertyFilter filter);
    
    /**
     * Maps a column name to its model index.
     */
    int getColumnNrByName(String key);
    
    
    /**
     * Metoda pobiera kolor dla danego wiersza z bufora
     * 
     * @param row
     * @param col - indeks kolumny
     * @return 
     */
    Color getBackgroundColor(int row, int col);
    
    /**
     * Odpowiada za włączenie {@link #getBackgroundColor(int, int) }
     * @param column 
     * @return 
     */
     boolean hasDifferentColorsForRows(int column);
     
    
    /**
     * When true, editability is decided row by row.
     */
    public boolean hasDifferentEditableForRows(); 

    /**
     * Ustawia zewnetrzny akceptor wyboru elementow listy
     *
     */
    void setExternalListChoiceAcceptor(IListChoiceAcceptor a);
    
    /**
     * Asks the external acceptor, if one is set, whether the current selection may be accepted.
     */
    public boolean isListChoiceAccepted();

   List<String> getCheckedItemsDescription();  
   
     /**
      * Filter on a date property: none, equal to date1, or between date1 and date2.
      */
     public static enum DatePropertyFilter {
        
                NONE,
                EQ,
                BETWEEN

    }

         
  /**
   * Properties available for filtering, indexed from 0 up to getPropertyCount().
   */
  public static interface IPropertyFilterList{
      
        public int getPropertyCount();
      
        public ICentralPropertyDef getProperty(int no);
  }  
    
     /**
      * A property the list can filter by, with its value held in the form given by
      * getPropertyType.
      */
     public static interface ICentralPropertyDef{


        public String getName();

        public String getVisibleName();

        public IList.CentralPropertyType getPropertyType();

        public IDateTime getDate();

        public void setDate(IDateTime date);

        public IDateTime[] getPeriod();

        public IList getList();

        public List<UdrIdentifier> getCheckedItemsList();
        
        public List<String> getCheckedItemsSimpleList();
        
        public void setCheckedItemsSimpleList(List<String> list);

        public boolean isAllChecked();

        public void setCheckedItemsList(List<UdrIdentifier> checkedItemsList);

        public ICentralPropertyEnumEditableDef getDefault();

        public boolean isActive();

        /**
         * Returns a boolean that callers should check after changing the state.
         */
        public boolean setActive(boolean state);

        public JDimensionListChooser getSelector(TKbdContext kbdContext);

  }
    
    public static interface ICentralPropertyEnumEditableDef extends IPropertyEnumEditableDef {

        public String getName(); // Nazwa wewnetrzna

        public String getVisibleName(); // Nazwa zewnetrzna

        public String getValueAsVisibleName();
       
        public IEnumValueList getPropertyNameDomain();

    }
    /**
     * Lets the caller veto accepting the chosen elements.
     */
    public static interface IListChoiceAcceptor {

        public boolean isSelectedElementsAccepted(IList list);

    }
    
    /**
     * An extra button together with the action it runs.
     */
    public static interface ButtonDefWithAction {

        IButtonDefinition getButtonDefinition();

        void buttonAction();

    }
}
