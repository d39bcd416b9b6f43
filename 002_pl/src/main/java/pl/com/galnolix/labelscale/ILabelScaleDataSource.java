package pl.com.galnolix.labelscale;

import java.util.Iterator;

import pl.com.galnolix.retail.barcode.IBarcodeFormat;
import pl.com.galnolix.retail.product.IBarcode;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Storage of products and of the PLU numbers assigned per device, keyed by product identifier and
 * normalized barcode.
 */
public interface ILabelScaleDataSource {

    public static interface IPlu {
        UdrIdentifier getUdrIdentifier();
        IBarcode getBarcode();
        int getPlu();
        boolean getExportStatus();
    }
    
    /**
     * Used for et_SendAll and et_ClearAll; the update export uses readProductListSince.
     */
    Iterator<ILabelScaleProduct> readCompleteProductList(int aDeviceId)
            throws ELabelScaleException;
    
    Iterator<ILabelScaleProduct> readProductListSince(int aDeviceId, IDateTime aDT)
            throws ELabelScaleException;
    
    /**
     * TExpBuf passes -1 as aPlu to request a newly assigned number and reads the result from the
     * returned record.
     */
    IPlu savePLU(int aDeviceId, UdrIdentifier aUdrIdentifier, String aBarcode, 
            int aPlu, boolean aExportStatus) throws ELabelScaleException;
    
    /**
     * All four values identify the entry; TExpBuf passes the normalized barcode.
     */
    void removePLU(int aDeviceId, UdrIdentifier aUdrIdentifier, String aBarcode, 
            int aPlu) throws ELabelScaleException;
    
    IPlu readPLU(int aDeviceId, UdrIdentifier aUdrIdentifier, String aBarcode) 
            throws ELabelScaleException;
    
    /**
     * Zwraca iterator po PLU dla danego urządzenia.
     * 
     * @param aDeviceId
     * @return iterator
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    Iterator<IPlu> readAllPlu(int aDeviceId)
            throws ELabelScaleException;
    
    /**
     * Zwraca kody kreskowe ze wszystkich aktywnych grup kodów kreskowych.
     */
    IBarcodeFormat[] getActiveBarcodeFormats();

    /**
     * Czyta generyczne dane dla konkretnej wagi.
     * 
     * @param aDeviceId
     * @param aName
     * @return
     * @throws ELabelScaleException
     */
    String readProperty(int aDeviceId, String aName) 
            throws ELabelScaleException;
    
    /**
     * Zapisuje generyczne dane dla konkretnej wagi. 
     * 
     * @param aDeviceId
     * @param aName
     * @param aValue
     * @throws ELabelScaleException
     */
    void writeProperty(int aDeviceId, String aName, String aValue) 
            throws ELabelScaleException;
}
