package pl.dorlavio.evoucher;

import java.io.File;

/**
 * Prosty wrapper na bibliotekę evcli.dll
 * 
 *
 */
public final class TEVCliNative {

	/**
	 * Ustala nazwę biblioteki na podstawie właściwości systemowej os.name, a następnie ładuje
	 * bibliotekę z podanego katalogu. Wyjątek jeśli system nie jest jeszcze zaimplementowany
	 * 
	 * @param libraryDir katalog, w którym znajduje się biblioteka
	 * @throws TEvCliException
	 */
	public TEVCliNative(String libraryDir) throws TEvCliException {
		// zdefiniuj w jakim systemie jesteśmy
		String nazwaSystemu = System.getProperty("os.name");
		// na razie obsługuj tylko windows
		if (!nazwaSystemu.contains("Windows")) {
			// The check uses a substring match on os.name, so any name containing Windows passes.
			throw new TEvCliException(
					"Obsługa deszyfrowania telekodów (evcli.dll)  nie jest zaimplementowana dla tego systemu operacyjnego. Obecnie pracujesz na: "
							+ nazwaSystemu);
		}

		// jeśli windows to ustaw nazwę biblioteki - evcli.dll
		String libraryName = null;
		if (nazwaSystemu.contains("Windows")) {
			libraryName = "evcli.dll";
		} else if (nazwaSystemu.contains("Linux")) {
			libraryName = "evcli.so";
		} else {
			throw new TEvCliException("Niezdefiniowana nazwa biblioteki dla systemu: " + nazwaSystemu);
		}

		// utwórz pełną ścieżkę, z separatorem lub bez na końcu katalogu
		String fullPathToLibrary;
		// Adds the separator only when it is missing, so on Windows both C:\lib\ and C:\lib give
		// C:\lib\evcli.dll.
		if (libraryDir.endsWith(File.separator)) {
			fullPathToLibrary = libraryDir + libraryName;
		} else {
			fullPathToLibrary = libraryDir + File.separator + libraryName;
		}

		// załaduj bibliotekę
		try {
			// System.load needs an absolute file path. A missing or unloadable library raises
			// UnsatisfiedLinkError, an Error rather than an Exception, so the Throwable branch
			// catches it. Every load failure therefore reaches callers as a TEvCliException.
			System.load(fullPathToLibrary);
		} catch (Exception e) {
			// przerzuć wyjątek dalej
			throw new TEvCliException("Błąd podczas ładowania biblioteki " + fullPathToLibrary, e);
		} catch (Throwable e) {
			// przerzuć wyjątek dalej
			throw new TEvCliException("Błąd typu \"throwable\" podczas ładowania biblioteki " + fullPathToLibrary, e);
		}
	}

	/**
	 * Deszyfruje podane dane przez bibliotekę natywną.
	 * 
	 * @param dane
	 * @return rozkodowany slip
	 * @throws TEvCliException
	 */
	public native String decryptPrepaid(byte[] dane) throws TEvCliException;

	/**
	 * Przekazuje do biblioteki natywnej klucz: ścieżkę do pliku z kluczem i jego zawartość.
	 * 
	 * @param sciezkaDoPlikuZKluczem
	 * @param zawartoscPlikuZKluczem
	 * @throws TEvCliException
	 */
	public native void storeKey(String sciezkaDoPlikuZKluczem, byte[] zawartoscPlikuZKluczem) throws TEvCliException;
}
