package pl.com.galnolix.barcodereader;

/**
 * Implementations receive codes from the listener thread and should return quickly.
 */
public interface BarcodeListener {
	/**Metoda wywoływana po zeskanowaniu kodu kreskowego.
	 * Jeśli dalsze próby przekazania kodu do tego listenera są niewskazane powinna zwrócić true.
	 * Nie wolno blokować tej metody oczekując np. na actionPerformed. 
	 * 
	 * @param barcode - kod kreskowy
	 * @return true jeśli tego kodu już nie zgłaszać. False jeśli kod ma być później
	 * ponownie zgłoszony temu listenerowi.
	 */
	public boolean notifyBarcode(String barcode);
}
