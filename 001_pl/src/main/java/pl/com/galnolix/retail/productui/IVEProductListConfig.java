/*
 * Gathers the settings a product-list editor reads: whether the product filter uses a virtual
 * keyboard, four price names, fonts, virtual keys and icons for list, category, barcode and
 * condition actions, and flags for lot control and POS layout. Unlike the category config it also
 * carries changeable column state: column definitions, a numeric flag, justification and width per
 * column, the search-by column and the current mapped column, together with setters and a save
 * call.
 */
package pl.com.galnolix.retail.productui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;

public interface IVEProductListConfig {
    
    boolean useVirtualKeyboardOnProductFiltr();   
    
    String getProductGetPrice1Name();
    
    String getProductGetPrice2Name();
    
    String getProductGetPrice3Name();
    
    String getProductGetPrice4Name();
    
    Font getEditorFormPrimaryButtonFont();
    
    Font getLabelFont();
    
    Font getFontTable();

    Font getTextFieldFont();
    
    /**
     * The setter takes an int while getColumnsSearchBy returns a String, so callers cannot assume
     * a value comes back in the form it was set.
     */
    void setColumnsSearchBy(int newValue);
    
    String getColumnsSearchBy();
    
    ITableModelColumnDef[] getColumnsMap();
    
    boolean isColumnNumeric(int colNo);
    
    int getJustify(int colNo);
    
    int getWidth(int colNo);
    
    void initializeColumns(String[] cols);
            
    int getMappedCurrentColNo();
    
    void setWidth(int column, int width);
    
    void save();

    IVirtualKey getStdAcceptAll();
    IVirtualKey getStdCancel();
    IVirtualKey getStdOk();  
    IVirtualKey getListInsert();
    IVirtualKey getListDelete();
    IVirtualKey getListEdit();    
    IVirtualKey getAddCat();    
    IVirtualKey getDelCat();   
    IVirtualKey getDelAllCat();
    IVirtualKey getDelAllCond();
    IVirtualKey getTab();

    IVirtualKey getCategoryInsert();
    IVirtualKey getCategoryDelete();

    IVirtualKey getBarListInsert();
    IVirtualKey getBarListEdit();
    IVirtualKey getBarListDel();

    IVirtualIcon getIconCancel();
    IVirtualIcon getIconYes();
    IVirtualIcon getIconAdd();
    IVirtualIcon getIconEdit();
    IVirtualIcon getIconRemove();
    IVirtualIcon getIconClear();    
    
    IVirtualIcon getIconChoosePackage();
    IVirtualIcon getIconClearPackage();

    boolean isLotControlSupported();
    
    boolean isPosView();

}
