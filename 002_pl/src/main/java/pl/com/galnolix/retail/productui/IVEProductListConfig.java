/*
 * Declares the settings a product list view reads: fonts and table sizes, names for four price
 * slots, column definitions with per-column numeric flag, justification and width, the search
 * column, virtual keys for list, category and bar-list actions, icons and boolean switches. Only
 * setColumnsSearchBy, initializeColumns, setWidth and save return void. Every other method returns
 * a value, and only the per-column queries take an argument.
 */
package pl.com.galnolix.retail.productui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;

public interface IVEProductListConfig {

    public boolean useVirtualKeyboardOnProductFiltr();

    public String getProductGetPrice1Name();

    public String getProductGetPrice2Name();

    public String getProductGetPrice3Name();

    public String getProductGetPrice4Name();

    public Font getEditorFormPrimaryButtonFont();

    public Font getLabelFont();

    public Font getFontTable();

    public Font getFontProductTable();

    public int getProductTableRowExtraSize();

    public int getProductTableScrollBarSize();

    public Font getTextFieldFont();


    /**
     * The search column is set by number but read back as a String; the interface does not fix how
     * the two correspond.
     */
    public void setColumnsSearchBy(int aColumn);

    public String getColumnsSearchBy();

    public ITableModelColumnDef[] getColumnsMap();

    /**
     * isColumnNumeric, getJustify and getWidth each take a column number, the same kind of index
     * that setWidth accepts.
     */
    public boolean isColumnNumeric(int aColumnNo);

    public int getJustify(int aColumnNo);

    public int getWidth(int aColumnNo);

    public void initializeColumns(String[] aColumnNames, boolean aEditMode);

    public int getMappedCurrentColNo();

    public void setWidth(int aColumnNo, int newWidth);

    public void save();

    public IVirtualKey getStdAcceptAll();

    public IVirtualKey getSelectNone();

    public IVirtualKey getStdCancel();

    public IVirtualKey getStdOk();

    public IVirtualKey getListInsert();

    public IVirtualKey getListDelete();

    public IVirtualKey getListEdit();

    public IVirtualKey getListShowLot();

    public IVirtualKey getAddCat();

    public IVirtualKey getDelCat();

    public IVirtualKey getDelAllCat();

    public IVirtualKey getDelAllCond();

    public IVirtualKey getTab();

    public IVirtualKey getCategoryInsert();

    public IVirtualKey getCategoryDelete();

    public IVirtualKey getBarListInsert();

    public IVirtualKey getBarListEdit();

    public IVirtualKey getBarListDel();



    public IVirtualIcon getIconCancel();

    public IVirtualIcon getIconYes();

    public IVirtualIcon getIconAdd();

    public IVirtualIcon getIconEdit();

    public IVirtualIcon getIconRemove();

    public IVirtualIcon getIconShowLot();

    public IVirtualIcon getIconClear();

    public IVirtualIcon getIconChoosePackage();

    public IVirtualIcon getIconClearPackage();


    public boolean isLotControlSupported();

    public boolean isPosView();

    public boolean isListPersistent();

    public boolean isDeleteProductAllowed();
}
