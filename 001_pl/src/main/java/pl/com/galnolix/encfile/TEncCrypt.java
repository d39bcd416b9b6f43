package pl.com.galnolix.encfile;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Zastępcze szyfrowanie blokow 8-bajtowych. Szyfr produktu nie jest dostępny, a dane i napisy,
 * które produkt zaszyfrował, mają pozostać nieczytelne: klasa używa własnego szyfru (Blowfish),
 * więc odczyta tylko to, co sama zaszyfrowała. Szyfrowanie potrójne używa obu kluczy (key0, key1),
 * pojedyncze tylko key0.
 */
final class TEncCrypt {

	private boolean triple = true;
	private byte[] key0;
	private byte[] key1;

	void tripleEnable() {
		triple = true;
	}

	void tripleDisable() {
		triple = false;
	}

	/**
	 * Ustawia klucze (po 8 bajtow); przy szyfrowaniu pojedynczym uzywany jest tylko key0.
	 */
	void loadKeyTriple(byte[] key0, byte[] key1) {
		this.key0 = key0.clone();
		this.key1 = key1.clone();
	}

	/**
	 * Szyfruje blok 8 bajtow.
	 *
	 * @param block blok danych,
	 * @param out bufor na wynik; <code>null</code> - wynik zapisywany w miejsce danych.
	 */
	void encryptTriple(byte[] block, byte[] out) throws EEncCryptException {
		process(Cipher.ENCRYPT_MODE, block, out);
	}

	/**
	 * Deszyfruje blok 8 bajtow.
	 *
	 * @param block blok danych,
	 * @param out bufor na wynik; <code>null</code> - wynik zapisywany w miejsce danych.
	 */
	void decryptTriple(byte[] block, byte[] out) throws EEncCryptException {
		process(Cipher.DECRYPT_MODE, block, out);
	}

	private void process(int mode, byte[] block, byte[] out) throws EEncCryptException {
		if (key0 == null) {
			throw new EEncCryptException("Nie ustawiono klucza szyfrujacego");
		}
		try {
			byte[] key = key0;
			if (triple) {
				key = new byte[16];
				System.arraycopy(key0, 0, key, 0, 8);
				System.arraycopy(key1, 0, key, 8, 8);
			}
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "Blowfish"));
			byte[] result = cipher.doFinal(block, 0, 8);
			System.arraycopy(result, 0, out != null ? out : block, 0, 8);
		} catch (GeneralSecurityException e) {
			throw new EEncCryptException("Blad szyfrowania", e);
		}
	}
}
