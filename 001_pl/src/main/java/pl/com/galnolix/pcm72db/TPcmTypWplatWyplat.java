/*
 * Holds fourteen int constants numbered 0 through 13, each name fixed to a distinct code and with
 * no behaviour of its own, so any added code should take an unused value to keep the codes
 * distinct.
 */
package pl.com.galnolix.pcm72db;

public class TPcmTypWplatWyplat {
	public static final int tpdfNormalna = 0;
	public static final int tpdfOtwarcieZmianyKasjera = 1;
	public static final int tpdfZamkniecieZmianyKasjera = 2;
	public static final int tpdfZerowanieDrukarki = 3;
	public static final int tpdfDoladowanieKarty = 4;
	public static final int tpdfRozladowanieKarty = 5;
	public static final int tpdfZaplataZaRachunek = 6;
	public static final int tpdfZwrotParagonu = 7;
	public static final int tpdfBank = 8;
	public static final int ptdfOtwarcieSejfu = 9;
	public static final int ptdfZamkniecieSejfu = 10;
	public static final int ptdfWplataDoSejfu = 11;
	public static final int ptdfWyplataZSejfu = 12;
	public static final int ptdfRozliczenieSejfu = 13;
}
