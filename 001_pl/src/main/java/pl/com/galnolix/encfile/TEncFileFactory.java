/*
 * Public entry point of the package: each method builds a fresh TEncFile or TEncTools, performs
 * one operation and discards it, so no state is kept between calls. The file methods hand the
 * password to TEncFile, which keys record encryption with an empty user name. The string helpers
 * convert bytes to the three-digits-per-byte form of TEncTools and back. encryptPasswd and
 * decryptPasswd add a length byte and random padding, so the clear text survives block padding.
 */
package pl.com.galnolix.encfile;

import java.util.Random;

/**
 * Fabryka metod dotycz¹cych operacji na plikach ENC.
 */
public final class TEncFileFactory {
	/**
	 * Tworzy obiekt parametru programu.
	 *
	 * @param name	 nazwa parametru.
	 * @param value	 wartoœæ parametru maksymalnie 100 znaków.
	 * @param group	 grupa parametru.
	 * @param isProtected czy parametr jest chroniony.
	 *
	 * @return parametr programu.
	 */
        public static ISerialParam createParam(String name, String value, String group, boolean isProtected){
            // No length check is made here; the 100-byte field size is applied only when the
            // record is written.
            return new TSerialParam(name, value, group, isProtected);
        }

	/**
	 * Odczytuje plik ENC i dekoduje go na tablicê wszystkich obiektów parametrów
         * programu.
	 *
	 * @param fileName nazwa pliku.
         * @param password has³o szyfruj¹ce plik.
	 * 
         * @return tablica obiektów parametrów programu.
         * @throws EEncCryptException rzucany w przypadku b³êdu.
         */
        public static ISerialParam[] readParamsFromFile(String fileName, String password)
            throws EEncCryptException{
          // A new TEncFile per call means concurrent calls never share an open file handle.
          return new TEncFile(password).readParams(fileName);
        }

	/**
	 * Zapisuje parametry programu do pliku ENC.
	 *
         * @param params tablica parametrów programy.
         * @param fileName nazwa pliku.
         * @param password has³o szyfruj¹ce plik.
	 *
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
        public static void writeParamsToFile(ISerialParam [] params, String fileName, String password)
            throws EEncCryptException{
          new TEncFile(password).writeParams(params, fileName);
        }

	/**
	 * Szyfruje tablicê bajtów po aktualnym kluczu.
	 *
         * @param isTriple <code>true</code> – szyfrowanie potrójnym algorytmem DES,
         * <code>false</code> – szyfrowanie pojedynczym algorytmem DES,
         * @param usrPswd has³o u¿ytkownika,
         * @param userName login u¿ytkownika,
         * @param decryptedData tablica bajtów,
         * @param withExtraBlock <code>false</code> – pusta tablica bajtów
         * kodowana jest jako jeden blok zer.
         * @return zaszyfrowany ci¹g.
	 *
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
        public static String encToolsBinaryEncryptToStr(boolean isTriple, String usrPswd, String userName, byte[] decryptedData, boolean withExtraBlock)
                throws EEncCryptException {
          return new TEncTools(isTriple, usrPswd, userName).binaryEncryptToStr(decryptedData, withExtraBlock);
        }

	/**
	 * Odszyfrowuje tablicê bajtów szyfrowan¹ po aktualnym kluczu.
	 *
	 * @param isTripple <code>true</code> – szyfrowanie potrójnym algorytmem DES,
         * <code>false</code> – szyfrowanie pojedynczym algorytmem DES,
	 * @param usrPswd has³o u¿ytkownika,
         * @param userName login u¿ytkownika,
         * @param encryptedData zaszyfrowany ci¹g.
	 *
         * @return tablica bajtów.
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
        public static byte [] encToolsBinaryDecryptToStr(boolean isTripple, String usrPswd, String userName, String encryptedData)
                throws EEncCryptException {
          // The input must be a multiple of 24 digits, and the result keeps any zero padding added
          // at encryption.
          return new TEncTools(isTripple, usrPswd, userName).binaryDecryptFromStr(encryptedData);
        }

        /**
	 * Szyfruje tablicê bajtów po podanym haœle.
         * Iloœæ bajtów do zaszyfrowania musi byæ wielokrotnoœci¹ 8.
	 *
         * @param usrPswd has³o u¿ytkownika,
	 * @param decryptedData tablica bajtów
         * @return zaszyfrowany ci¹g.
	 *
	 * @throws EEncCryptException rzucany w przypadku b³êdu.
	 */
	public static String encrypt(String usrPswd, byte [] decryptedData)
            throws EEncCryptException{
          // With a multiple of 8 no padding is added, but an empty array still encrypts to one
          // zero block of 24 digits, because withExtraBlock is false.
          if (decryptedData.length % 8 != 0)
            throw new EEncCryptException("Ilość bajtów do zakodowania musi być wielokrotnością 8");
          return new TEncTools(true, usrPswd, "").binaryEncryptToStr(decryptedData, false);
        }

        /**
         * Dekoduje zaszyfrowany ci¹g po podanym haœle.
         *
         * @param usrPswd has³o u¿ytkownika.
         * @param encryptedData zaszyfrowany ci¹g.
         * @return tablica bajtów.
         * @throws EEncCryptException rzucany w przypadku b³êdu
         */
        public static byte [] decrypt(String usrPswd, String encryptedData)
            throws EEncCryptException{
            // This uses the same empty user name as encrypt, so the key comes from usrPswd alone.
            return new TEncTools(true, usrPswd, "").binaryDecryptFromStr(encryptedData);
        }

        /**
         * Szyfruje has³o po podanym haœle.
         *
         * @param passwd has³o.
         * @param usrPswd has³o u¿ytkownika.
         * @return zaszyfrowany ci¹g.
         * @throws EEncCryptException rzucany w przypadku b³êdu.
         */
        public static String encryptPasswd(String passwd, String usrPswd)
            throws EEncCryptException{
          Random rn = new Random();
          // The bytes use the platform default charset, as does new String in decryptPasswd, so
          // both sides need the same default.
          byte [] buf = passwd.getBytes();
          // This counts the blocks for a length byte plus the password, rounded up: a 10-byte
          // password needs (11 + 7) / 8 = 2 blocks, raised to 6, giving 48 bytes; a 60-byte
          // password needs 8 blocks, or 64 bytes.
          int bufSize = ((buf.length + 1) + 7) / 8;
          if (bufSize < 6) {
            bufSize = 6;              // Minimalnie 6 bloków po 8 bajtów
          }
          byte [] encBuf = new byte[bufSize * 8];
          // Byte 0 holds the clear length, and only its low 8 bits are kept.
          encBuf[0] = (new Integer(buf.length)).byteValue();
          for (int i = 0; i < buf.length; i++)
            encBuf[i + 1] = buf[i];
          // Everything after the password is random, so the same password encrypts differently
          // each time; the 10-byte example gets 37 random bytes.
          byte [] tmpbuf = new byte[encBuf.length - (buf.length + 1)];
          rn.nextBytes(tmpbuf);
          for (int i = 0; i < tmpbuf.length; i++)
            encBuf[buf.length + 1 + i] = tmpbuf[i];
          // The buffer is always a multiple of 8 bytes, so the size check in encrypt passes.
          return encrypt(usrPswd, encBuf);
        }

        /**
         * Dekoduje zaszyfrowane has³o po podanym haœle.
         *
         * @param encPasswd has³o zaszyfrowane.
         * @param usrPswd has³o u¿ytkownika.
         * @return has³o jawne.
         * @throws EEncCryptException rzucany w przypadku b³êdu.
         */
	public static String decryptPasswd(String encPasswd, String usrPswd)
            throws EEncCryptException{
          byte [] decCodedTab = decrypt(usrPswd, encPasswd);
          // An empty input decrypts to no blocks, which gives an empty password.
          if (decCodedTab.length == 0)
            return "";
          // The length byte says how many following bytes are the password; the random tail is
          // ignored.
          byte len = decCodedTab[0];
          byte [] tab  = new byte[len];

          for (int i = 1; i < (len + 1); i++){
            tab[i - 1] = decCodedTab[i];
          }
          return new String(tab);
        }
}
