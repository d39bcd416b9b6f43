/*
 * Declares the read-only view of one imported document line: codes, quantities, net and gross
 * prices, discount, VAT rate, lot data and product descriptors. Importers such as
 * AbstractDocFileImporter subclasses build it through createProductItem.
 */
package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IDocumentEdiItem {

    /** Informacja o LOTcie pozycji dokumentu
     */
    UdrTable getLotInfo();

    /**
     * The constants grow step by step from a bare barcode up to barcode, quantity, price and name.
     */
    enum EdiItemRecordType
    {
	None,
	Barcode,
	BarcodeQuantity,
	BarcodeQuantityPrice,
	BarcodeQuantityPriceName
    }
    
    EdiItemRecordType getRecordType();
        
    String getBarcode();
    
    String getSavedBarcode();
    
    INumber getQuantity();
    
    INumber getOriginalQuantity();
    
    INumber getOldRetailPriceNetto();
    INumber getRetailPriceNetto();
    
    INumber getRetailPriceBrutto();
    
    INumber getPurchasePriceNetto();
    INumber getPurchasePriceBrutto();
    
    IDiscount getDiscount();
    
    String getProductName();
    
    IVatRate getVatRate();
    
    String getUnitName();
    
    String getProductId();
    
    Integer getPriceLevel();
   
    /** Czy dana wartosc cenow ma byc traktowana jako wartosc sprzedazy czy zakup?
     *  wartosc 0=nie; 1=tak; -1 = nie ustawiono
     */
    int isPriceValueQuantity();
    
    INumber getOrginalPurchaseTotalBrutto();
    INumber getOrginalPurchaseTotalNetto();
    
    UdrIdentifier getDbId();
    
    String getSerialNumber();
    /** Zwraca nazwe grupy towarowej
     */
    String getProductGroup();
    /** Zwraca PKWiU
     */
    String getPkwiu();   
    /**
     * These two return a price together with its gross flag, so callers need not guess net or
     * gross.
     */
    IPriceInfo getRetailPriceValue();
    IPriceInfo getRetailValue();

    public Integer getOrdinal();

    /**
     * Pairs a price with a flag telling whether it is gross; TPriceValueInfo implements it.
     */
    public interface IPriceInfo
    {
	public INumber getPrice();
    	public boolean isBrutto();
    }

    public UdrIdentifier[] getLotId();
}
