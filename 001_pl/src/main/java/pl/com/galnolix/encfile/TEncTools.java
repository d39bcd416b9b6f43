package pl.com.galnolix.encfile;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Klasa implementuj¹ca pomocnicze metody szyfruj¹ce / deszyfruj¹ce treœæ pliku
 * ENC.
 */
final class TEncTools {

	/**
	 * Zwraca zakodowany ci¹g cyfr dla zadanej tabeli bajtów.
	 *
	 * @param decryptedData tablica bajtów do zakodowania.
         * @param withExtraBlock <code>false</code> – pusta tablica bajtów
         * kodowana jest jako jeden blok zer.
	 *
	 * @return zaszyfrowany ci¹g d³ugoœci trzykrotnie wiêkszej od liczby
	 * elementów tablicy dope³nionej do wielokrotnoœci 8. Element liczony jest jako 3 znaki sk³adaj¹ce siê
	 * z wartoœci dziesiêtnej bajtu.
	 * np:[ 000 024 000 225..... ]
         * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
        String binaryEncryptToStr(byte[] decryptedData, boolean withExtraBlock)
                throws EEncCryptException {
        String retval = "";
        byte[] cBuf = new byte[8];

        int encListAmount = (decryptedData.length + 7) / 8;
        if ((encListAmount == 0) && !withExtraBlock) {
          encListAmount = 1;
        }

        for (int i = 0; i < encListAmount; i++) {
          for (int j = 0; j < 8; j++) {
            int itmp = (i * 8) + j;
            if (itmp < decryptedData.length) {
              cBuf[j] = decryptedData[itmp];
            } else {
              cBuf[j] = 0;
            }
          }
          crypt.encryptTriple(cBuf, null);
          for (int j = 0; j < 8; j++) {
            retval += String.format("%03d", cBuf[j] & 0xFF);
          }
        }
        return retval;
      }

	/**
	 * Dekoduje ci¹g cyfr wygenerowany przez metode binaryEncryptToStr(byte[], boolean).
	 *
	 * @param encryptedData Ci¹g cyfr zakodowany wczeœniej.
	 *
	 * @return Tablica bajtów zaszyfrowanego Stringa.
         * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
        byte[] binaryDecryptFromStr(String encryptedData)
                throws EEncCryptException {
        int i, j, ix;
        int itmp;
        byte[] cBuf = new byte[8];

        if ((encryptedData.length() % 24) != 0)
          throw new EEncCryptException("Rozmiar bloku do zdekodowania musi być podzielny przez 24 (3 cyfry * 8 bajtów)");

        byte[] decryptedTab = new byte[encryptedData.length() / 3];
        ix = 0;

        int encListAmount = (encryptedData.length() / 24);
        for (i = 0; i < encListAmount; i++) {
          for (j = 0; j < 8; j++) {
            itmp = 3 * ((i * 8) + j);
            try {
                cBuf[j] =
                    (byte) (Integer.valueOf(encryptedData.substring(itmp, itmp + 3)).intValue() & 0xff);
            }
            catch(NumberFormatException nFEx){
                throw new EEncCryptException("Nieprawidłowy ciąg do zdekodowania");
            }
          }
          crypt.decryptTriple(cBuf, null);
          for (j = 0; j < 8; j++) {
            decryptedTab[ix++] = cBuf[j];
          }
        }
        return decryptedTab;
      }

    // region Metody prywatne

	/**
	 * Wstawia klucz szyfruj¹cy na podstawie hase³. Wykonywane domyœlnie w konstruktorze klasy.
	 * @param usrPswd has³o u¿ytkownika,
         * @param userName login u¿ytkownika,
	 */
	private void setKeys(String usrPswd, String userName) {
          int i;

          byte [] domyslnyKlucz = new byte[16];
          for (i = 0; i < 16; i++) {
            domyslnyKlucz[i] = 0;
            if (usrPswd.length() > i)
              domyslnyKlucz[i] ^= toUpperPl(usrPswd.charAt(i));
            if (userName.length() > i)
              domyslnyKlucz[i] ^= toUpperPl(userName.charAt(i));
          }

          byte key0[] = TTools.subTable(domyslnyKlucz, 0, 8);
          byte key1[] = TTools.subTable(domyslnyKlucz, 8, 8);
          crypt.loadKeyTriple(key0, key1);
	}

        private byte toUpperPl(char c) {
            return TTools.strLSBBytes(TTools.convertPl(
                    String.valueOf(Character.toUpperCase(c)),
                    TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS))[0];
        }

	// endregion Metody prywatne


    // region Konstruktory
	/**
	 * Tworzy obiekt i ustawia klucz szyfruj¹cy na podstawie przekazanego
         * has³a oraz loginu.
         *
         * @param isTriple <code>true</code> szyfrowanie potrójne DES,
         *<code>false</code> szyfrowanie pojedyncze DES,
         * @param usrPswd has³o u¿ytkownika,
         * @param userName login u¿ytkownika.
	 */
	TEncTools(boolean isTriple, String usrPswd, String userName) {
		this.crypt = new TEncCrypt();
		if (isTriple) crypt.tripleEnable();
		else          crypt.tripleDisable();
		setKeys(usrPswd, userName);
	}

    // endregion Konstruktory

	private final TEncCrypt crypt;
}
