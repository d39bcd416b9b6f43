/*
 * Supplies everything the category-list dialog needs from outside: fonts for labels, fields,
 * buttons and the table, icons for each button, and the virtual keys that trigger them.
 * TVECategoryList reads the keys once in its constructors and uses isPosView to pick its layout
 * and size.
 */
package pl.com.galnolix.retail.productui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Interfejs konfiguracji edytora listy kategorii
 *
 */
public interface IVECategoryListConfig {

    Font getLabelFont();
    
    Font getTextFieldFont();
    
    Font getButtonFont();
    
    Font getFontTable();

    IVirtualIcon getIconChooseImage();    
    IVirtualIcon getIconClearImage();    
    
    IVirtualIcon getIconClear();
    IVirtualIcon getIconUp();
    IVirtualIcon getIconDown();
    IVirtualIcon getIconYes();
    IVirtualIcon getIconCancel();
    IVirtualIcon getIconAdd();
    IVirtualIcon getIconEdit();
    IVirtualIcon getIconRemove();
    
    IVirtualKey getStdCancel();
    IVirtualKey getStdAcceptAll();
    IVirtualKey getStdOk();
    IVirtualKey getTab();
    
    IVirtualKey getListInsert();
    IVirtualKey getListDelete();
    IVirtualKey getListEditItem();    
    IVirtualKey getKeyUp();
    IVirtualKey getKeyDown();

    boolean isPosView();
   
}
