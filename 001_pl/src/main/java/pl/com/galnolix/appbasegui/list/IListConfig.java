package pl.com.galnolix.appbasegui.list;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.appbasegui.list.ui.JDimensionListChooser;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs konfiguracji dla listy, inne dla kasy a inne dla serwera gdzie
 * pobieramy je z innego miejsca
 *
 */
public interface IListConfig {

    /**
     * Identifies the configuration source.
     */
    public String getConfigString();
    /**
     * Czcionka bazowa dla butonow do karty edycji
     */
    public Font getEditorFormPrimaryButtonFont();


      /**
     * Czcionka bazowa dla labelu
     */
    public Font getLabelFont();
    
    /**
     * Czcionka bazowa dla tabeli
     */
    public Font getFontTable();

      /**
     * Czcionka bazowa dla textfield
     */
    public Font getTextFieldFont();



    /**
     * Zwraca listę kolumn zapamietanych przez uzytkownika. Format nazwy kolumny
     * & szerokość
     *
     *
     */
    public TVEColumnsEditor.IColumnList getVisibleColumns();

    /**
     * Domyslne sortowanie w danym module
     *
     *
     */
    public String getDefaultSortedColumn();

    /**
     * Stores the sort used when the user has not chosen one.
     */
    public void setDefaulSortedColumn(String defaultSort);

    public TVEColumnsEditor.IColumnsEditorButtonDefinition getColumnsEditorButtonDefinition();

    /**
     * Zapisywanie ustawien uzytkownika kolumn  tabeli w danym module
   
     * @param c1
     */
    public void saveColumns(TVEColumnsEditor.IColumnList c1);

    /**
     * Zapisuje szerokosc dla danej kolumny
     * @param columnName
     * @param width
     */
    public void saveColumnWidth(String columnName, int width);

    /**
     * Czy uzytkownik wybral namalowanie sum pod listami
     */
    public boolean readShowSummary();

    public void saveShowSummary(boolean b);

    /**
     * Ustalenie rodzaju kolumn, ktore mają być wsumowane.Sumowane są wartosci
     * liczbowe.
     *
     *
     */
    public boolean isColumnNumeric(String columnName);

    /**
     * Przycisk w dół
     */
    public IButtonDefinition getDown();

    /**
     * Button definitions used to build the list toolbar.
     */
    public IButtonDefinition getOkBtn();

    public IButtonDefinition getSaveBtn();

    public IButtonDefinition getEscBtn();

    public IButtonDefinition getHelpBtn();

    /**
     * Dodawanie nowego elementu do listy
     *
     * @param useReciresoAlias
     *
     */
    public IButtonDefinition getAddElementBtn(boolean useReciresoAlias);

    /**
     * Edycja elementu listy
     *
     */
    public IButtonDefinition getEditElementBtn();

    /**
     * Usuwanie elementu listy
     *
     * @param useReciressoAlias
     *
     */
    public IButtonDefinition getDeleteElementBtn(boolean useReciressoAlias);

    /**
     * Usuwanie wielu elementow listy
     */
    public IButtonDefinition getDeleteManyElementsBtn();

    public IButtonDefinition getAddCategoryBtn();

    public IButtonDefinition getDeleteCategoryBtn();

    public IButtonDefinition getEditCategoryBtn();

    public IButtonDefinition getClearCategoryBtn();

    public IButtonDefinition getClearConditBtn();

    public IButtonDefinition getColumnConfigBtn();

    public IButtonDefinition getPrintBtn();

    public IButtonDefinition getOOBtn();

    public IButtonDefinition getExcelBtn();

    public boolean isMultiLineButtonPanel();

    public IButtonDefinition getSelectAllBtn();

    public IButtonDefinition getDeSelectAllBtn();

    /**
     * The flag selects an alternative definition of the button.
     */
    public IButtonDefinition getSelectAllBtn(boolean isReci);

    public IButtonDefinition getDeSelectAllBtn(boolean isReci);

    /**
     * Restores a saved position stored under a key; setPropertyPosition writes it.
     */
    public int getSavedPropertyPosition(String key);

    public void setPropertyPosition(String key, int value);


    /**
     * Active Inactive
     */
    public IVirtualIcon getRecycleIcon();

    /**
     * Icons for inactive and restore actions, matching getRecycleIcon.
     */
    public IVirtualIcon getUnRecycleIcon();

    public IVirtualIcon getI24_Exit();

    /**
     * Navigation buttons for single-row and page scrolling.
     */
    public IButtonDefinition getUpButton();

    public IButtonDefinition getPageUpButton();


    public IButtonDefinition getDownButton();

    public IButtonDefinition getPageDownButton();


     /**
      * Remembered size and position of the hint window.
      */
     public Dimension getHintSize();

    public void setHintSize(Dimension dim);

    public Point getHintLocation();

    public void setHintLocation(Point p);



    /**
     * Saved default period bounds and single date for date filters.
     */
    public IDateTime getStartPeriod();

    public IDateTime getEndPeriod();

    public IDateTime getDate();


     public void setStartPeriod(IDateTime date);

    public void setEndPeriod(IDateTime date);

    public void setDate(IDateTime date);

    /**
     * Transfers chooser settings both ways; apply and save use the same stored keys.
     */
    public void applyConfigToDimListChooser(JDimensionListChooser listChooser);

    public void saveDimListChooserToConfig(JDimensionListChooser listChooser);

    
    /**
     * Persists whether a central property is active; read back with getActivitiOfCentralProperty.
     */
    public void saveCentralPropertyActivitiToConfig(IList.ICentralPropertyDef property);
    
    public boolean getActivitiOfCentralProperty(IList.ICentralPropertyDef property);
    
}
