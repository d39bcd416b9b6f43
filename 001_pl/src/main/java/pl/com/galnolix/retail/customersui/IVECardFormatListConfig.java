/*
 * Supplies the virtual keys, icons and fonts that the card-format list window and each
 * single-format dialog it opens read. The list view takes its keys in its constructor and its
 * icons and table font when it builds the window.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;

public interface IVECardFormatListConfig {

    IVirtualKey getKeyAcceptAll();

    IVirtualKey getKeyCancel();

    IVirtualKey getKeyOk();

    IVirtualKey getKeyInsert();

    IVirtualKey getKeyDelete();

    IVirtualIcon getIconYes();

    IVirtualIcon getIconCancel();

    IVirtualIcon getIconInsert();

    IVirtualIcon getIconDelete();

    Font getFontTable();

    Font getButtonFont();

    Font getLabelFont();

    Font getTextFieldFont();

    IVirtualKey getKeyEditItem();

    IVirtualIcon getIconEditItem();
}
