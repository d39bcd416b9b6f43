/*
 * Settings for a customer list: an IVirtualKey for each action and cursor move, IVirtualIcon
 * images, four fonts, layout sizes and whether a virtual keyboard is used. It also covers which
 * add, edit and delete actions are allowed, the barcode and MSR readers, which kinds of party are
 * selected, and flags for the license plate tab, card adding and synchronization.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;

public interface IVECustomerListConfig {
	
	IVirtualKey getKeyAcceptAll();

	IVirtualKey getKeyEditItem();

	IVirtualKey getKeyCancel();

	IVirtualKey getKeyOk();

	IVirtualKey getKeyInsert();

	IVirtualKey getKeyDelete();

	IVirtualKey getKeyCursorLeft();

	IVirtualKey getKeyCursorRight();

	IVirtualKey getKeyCursorUp();

	IVirtualKey getKeyCursorDown();

	IVirtualKey getKeyAddCard();

	IVirtualKey getKeyEditCard();

	IVirtualKey getKeyDeleteCard();
	
	IVirtualKey getKeyContextSet();

	IVirtualKey getKeyContextClear();

	IVirtualIcon getIconCursorUp();

	IVirtualIcon getIconCursorDown();

	IVirtualIcon getIconCursorLeft();

	IVirtualIcon getIconCursorRight();

	IVirtualIcon getIconYes();

	IVirtualIcon getIconCancel();

	IVirtualIcon getIconAdd();

	IVirtualIcon getIconEditItem();

	IVirtualIcon getIconDelete();
	
	IVirtualIcon getIconClearConditions();
	
	IVirtualIcon getIconDeleteCard();
	
	Font getButtonFont();

	Font getTableFont();

	Font getTextFieldFont();

	Font getLabelFont();

	boolean useVirtualKeyboard();

	boolean isShowPanelNames();

	int getScrollBarSize();

	boolean isAddNewCustomerAllowed();

	boolean isDeleteCustomerAllowed();

	boolean isEditCustomerAllowed();

	IBarcodeReader getBcdReader();

	IMsrReader getMsrReader();

	boolean isRetailCustomerSelected();

	boolean isCustomerSelected();

	boolean isManufacturerSelected();

	boolean isSupplierSelected();

	boolean isShopSelected();

	boolean isCentralStoreSelected();

	boolean isFilterTypeChangeAllowed();

	int getRowExtraSize();

	boolean isLicensePlateTab();

	boolean isLicensePlateTabEditable();

	/**
	 * Unlike the other getters this one takes an argument, whether the current customer already
	 * has its own set of cards, so an implementation can answer differently per customer.
	 */
	boolean isAddNewCustomerCard(boolean aCurrentCustomerHasHisSetOfCards);
	
	boolean isPosPremiumSynchronization();
}
