package pl.com.galnolix.labelscale;

import java.util.Iterator;

import pl.com.galnolix.retail.barcode.IBarcodeFormat;
import pl.com.galnolix.retail.product.IBarcode;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs do udostępniania obsłudze dostępu do modelu biznesowego.
 */
public interface ILabelScaleDataSource {

    /**
     * Czyta listę produktów do zapisu na wagę.
     *
     * @param deviceId identyfikator urządzenia w ramach konfiguracji
     * @return lista produktów
     * @throws pl.com.galnolix.labelscale.ELabelScaleException rzucany w przypadku
     * błędów
     */
    public Iterator<ILabelScaleProduct> readCompleteProductList(int deviceId) throws ELabelScaleException;

    /**
     * Czyta listę produktów do zapisu na wagę.
     *
     * @param deviceId identyfikator urządzenia w ramach konfiguracji
     * @param fromDate produkty zmodyfikowane po wskazanej dacie
     * @return lista produktów
     * @throws pl.com.galnolix.labelscale.ELabelScaleException rzucany w przypadku
     * błędów
     */
    public Iterator<ILabelScaleProduct> readProductListSince(int deviceId, IDateTime fromDate)
	    throws ELabelScaleException;

    /**
     * zapisuje relację produkt + PLU + status exportu
     *
     * @param deviceId identyfikator urządzenia w ramach konfiguracji
     * @param id identyfikator produktu
     * @param code kod na towarze do którego ta zmiana się odnosi
     * @param plu plu który zapisujemy
     * @param trState status
     * @return zapisany PLU
     * @throws pl.com.galnolix.labelscale.ELabelScaleException rzucany w przypadku
     * błędów
     */
    public IPlu savePLU(int deviceId, UdrIdentifier id, String code, int plu, boolean trState) throws ELabelScaleException;

    /**
     * usuwa PLU z bazy danych
     *
     * @param deviceId identyfikator urządzenia w ramach konfiguracji
     * @param id identyfikator produktu
     * @param code kod na towarze do którego ta zmiana się odnosi
     * @param plu plu który usuwamy
     *
     * @throws pl.com.galnolix.labelscale.ELabelScaleException rzucany w przypadku
     * błędów
     */
    public void removePLU(int deviceId, UdrIdentifier id, String code, int plu) throws ELabelScaleException;

    /**
     * Pobiera plu powiązany do danego produktu
     *
     * @param deviceId identyfikator urządzenia w ramach konfiguracji
     * @param id identyfikator produktu
     * @param code kod na towarze do którego ta zmiana się odnosi
     * @return powiązany PLU
     * @throws pl.com.galnolix.labelscale.ELabelScaleException rzucany w przypadku
     * błędów
     */
    public IPlu readPLU(int deviceId, UdrIdentifier id, String code) throws ELabelScaleException;

    /**
     * Odczytuje wszystkie statusy exportu plu ceny
     *
     * @param deviceId identyfikator urządzenia w ramach konfiguracji
     * @return iterator wszystkich PLU
     * @throws pl.com.galnolix.labelscale.ELabelScaleException rzucany w przypadku
     * błędów
     */
    public Iterator<IPlu> readAllPlu(int deviceId) throws ELabelScaleException;

    /**
     * Pobiera dostępne kody kreskowe
     *
     * @return tablica dostępnych kodów kreskowych
     */
    public IBarcodeFormat[] getActiveBarcodeFormats();

    /**
     * One stored link between a product, one of its barcodes and a scale PLU number. Export status
     * tells whether the last send succeeded.
     */
    public interface IPlu {

	public UdrIdentifier getUdrIdentifier();

	public IBarcode getBarcode();

	public int getPlu();

	public boolean getExportStatus();
    }
}
