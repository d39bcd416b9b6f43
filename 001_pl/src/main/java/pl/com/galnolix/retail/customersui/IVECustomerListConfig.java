/*
 * Gathers what the customer list view reads from its configuration. This covers the virtual keys
 * and icons for its actions and cursor moves, fonts, the scroll bar size and extra row size, flags
 * that permit adding, editing or deleting customers, the barcode and magnetic-stripe readers, and
 * the customer-type selection flags. The interface has no behaviour of its own, so an
 * implementation decides where each value comes from and whether it may change between calls.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;

/**
 * Interfejs do obsługi podstawowej konfiguracji VECustomerList.
 */
public interface IVECustomerListConfig {

    public IVirtualKey getKeyAcceptAll();


    public IVirtualKey getKeyEditItem();

    public IVirtualKey getKeyCancel();


    public IVirtualKey getKeyOk();


    public IVirtualKey getKeyInsert();


    public IVirtualKey getKeyDelete();




    public IVirtualKey getKeyCursorLeft();

    public IVirtualKey getKeyCursorRight();

    public IVirtualKey getKeyCursorUp();

    public IVirtualKey getKeyCursorDown();

    public IVirtualKey getKeyAddCard();

    public IVirtualKey getKeyEditCard();

    public IVirtualKey getKeyDeleteCard();

    public IVirtualKey getKeyContextSet();

    public IVirtualKey getKeyContextClear();

    public IVirtualIcon getIconCursorUp();

    public IVirtualIcon getIconCursorDown();

    public IVirtualIcon getIconCursorLeft();

    public IVirtualIcon getIconCursorRight();

    public IVirtualIcon getIconYes();

    public IVirtualIcon getIconCancel();

    public IVirtualIcon getIconAdd();

 

    public IVirtualIcon getIconEditItem();

    public IVirtualIcon getIconDelete();

    public IVirtualIcon getIconClearConditions();

    public IVirtualIcon getIconDeleteCard();

    public Font getButtonFont();

    public Font getTableFont();

    public Font getTextFieldFont();

    public Font getLabelFont();

    public boolean useVirtualKeyboard();

    public boolean isShowPanelNames();

    public int getScrollBarSize();

    public boolean isAddNewCustomerAllowed();

    public boolean isDeleteCustomerAllowed();

    public boolean isEditCustomerAllowed();

    public IBarcodeReader getBcdReader();

    public IMsrReader getMsrReader();

    /**
     * These are six separate booleans rather than one choice, so an implementation can report
     * several customer types as selected at the same time, or none.
     */
    public boolean isRetailCustomerSelected();

    public boolean isCustomerSelected();

    public boolean isManufacturerSelected();

    public boolean isSupplierSelected();

    public boolean isShopSelected();

    public boolean isCentralStoreSelected();

    public boolean isFilterTypeChangeAllowed();

    public int getRowExtraSize();

    public boolean isLicensePlateTab();
}
