package pl.com.galnolix.retail.image;

/**
 * Obrazek odczytany ze źródła danych (np. tabela Image): jego zawartość w postaci bajtów pliku
 * graficznego.
 */
public class TPosImage {

	private byte[] locBytes = null;

	public TPosImage(byte[] bytes) {
		locBytes = bytes;
	}

	public byte[] getBytes() {
		return locBytes;
	}

}
