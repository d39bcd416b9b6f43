package pl.com.galnolix.barcodereader;

import pl.com.galnolix.soundsource.ISoundSource;

/**
 * Reader for one or more serial scanners delivering codes to registered listeners.
 */
public interface IBarcodeReader extends ISoundSource {
	public void connect() throws EBarcodeReaderException;
	public void disconnect() throws EBarcodeReaderException;
	/**
	 * 0 passes every repeat of the same code; a positive value drops repeats that arrive within
	 * that many milliseconds of the previous read.
	 */
	public void acceptRepeatedBarcodeAfter(int afterMillis);
	public void pauseScanner(boolean pause);
    /** 
     * Dodaje listener, który będzie dostawał kolejne zeskanowane kody kreskowe.
     * 
     * @param barcodeListener - listener kodu kreskowego.
     */
	public void registerBarcodeListener(BarcodeListener barcodeListener);
    /** 
     * Usuwa listener, który będzie dostawał kolejne zeskanowane kody kreskowe.
     * 
     * @param barcodeListener - listener kodu kreskowego.
     */
	public void removeBarcodeListener(BarcodeListener barcodeListener);
    /** 
     * Usuwa wszystkie listener, które dostawały kolejne zeskanowane kody kreskowe.
     */
	public void removeAllBarcodeListeners();
	
	/**
	 * Sprawdza, czy na liście odebranych kodów znajduje się jakiś nie 
	 * wysłany do listenerów.
	 * @return true jeśli jest jakiś nie przeczytany kod kreskowy. 
	 */
	
	public boolean isAnyBarcodeWaiting();

}
