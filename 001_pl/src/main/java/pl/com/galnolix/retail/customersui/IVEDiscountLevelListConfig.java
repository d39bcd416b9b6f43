/*
 * Supplies keys, icons and fonts to the discount-level list editor. The factory passes this same
 * type to the single discount-level editor too, so one implementation serves both windows.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Binder, który łączy edytor listy  poziomów rabatów z odpowiednią konfiguracją
 * poszczególnych komponentów edytora.
 */
public interface IVEDiscountLevelListConfig {

    IVirtualKey getKeyAcceptAll();

    IVirtualKey getKeyCancel();

    IVirtualKey getKeyInsert();

    IVirtualKey getKeyDelete();



    IVirtualKey getKeyEditItem();

    IVirtualIcon getIconCancel();

    IVirtualIcon getIconAdd();

    

    IVirtualIcon getIconEdit();

    IVirtualIcon getIconDelete();

    IVirtualIcon getIconYes();

 

    Font getFontTable();

 
 

    Font getLabelFont();

    Font getTextFieldFont();
}
