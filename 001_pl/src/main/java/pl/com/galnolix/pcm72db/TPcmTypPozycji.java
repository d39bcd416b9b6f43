package pl.com.galnolix.pcm72db;

/**
 * Position type codes; the values are stored as integers, so existing numbers must not change.
 */
public class TPcmTypPozycji {
	public static final int tpInfo = 0;					// pozycja tylko informacyjna
	public static final int tpPrzychod = 1;				// przychód zewnętrzny
	public static final int tpObrot = 2;				// obrót wewnętrzny
	public static final int tpRemanent = 3;				// bilans - otwarcie lub zamknięcie
	public static final int tpRozchod = 4;				// rozchód zewnętrzny
	public static final int tpBlokada = 5;				// blokada
	public static final int tpPrzecena = 6;				// przecena stanu
	public static final int tpRozliczenie = 7;			// rozliczenie zlecenia
}
