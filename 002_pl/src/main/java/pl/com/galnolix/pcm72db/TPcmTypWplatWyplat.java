/*
 * Defines fixed integer codes for the kinds of cash-in and cash-out operations and turns a code
 * into a display label in Polish or English. Each name method switches on the code and returns its
 * label, falling back to an empty string for any code without a case, so callers always get a
 * non-null string but cannot tell an unknown code from an unlabelled one.
 */
package pl.com.galnolix.pcm72db;

/**
 *
 * Klasa ułatwiająca obsługę typów PcmTypWPlatWyplat
 */
public class TPcmTypWplatWyplat {

    /**
     * The codes run from 0 to 21 without gaps, and both switch statements below match on these
     * exact values, so changing a value changes which label a stored code receives.
     */
    public final static int tpdfNormalna = 0;
    public final static int tpdfOtwarcieZmianyKasjera = 1;
    public final static int tpdfZamkniecieZmianyKasjera = 2;
    public final static int tpdfZerowanieDrukarki = 3;
    public final static int tpdfDoladowanieKarty = 4;
    public final static int tpdfRozladowanieKarty = 5;
    public final static int tpdfZaplataZaRachunek = 6;
    public final static int tpdfZwrotParagonu = 7;
    public final static int tpdfBank = 8;
    public final static int ptdfOtwarcieSejfu = 9;
    public final static int ptdfZamkniecieSejfu = 10;
    public final static int ptdfWplataDoSejfu = 11;
    public final static int ptdfWyplataZSejfu = 12;
    public final static int ptdfRozliczenieSejfu = 13;
    public final static int ptdfWyplataCashback = 14;
    public final static int ptdfWydanieKartyPodarunkowej = 15;
    public final static int pdftWplataNRB = 16;
    public final static int pdfWplataPaySafe = 17;
    public final static int ptdfWydanieKartyGiftCard = 18;
    public final static int tpdfWplataZaFakture = 19;
    public final static int pdftWyplataZaFaktKor = 20;
    public final static int tpdfWplataDoladEnerg = 21;

    /**
     * Codes 0 through 19 have a Polish label; 20, 21 and any other number, including negatives,
     * leave the result as the empty string.
     */
    public static String getNamePL(int type) {
	// The empty string is what gets returned when no case matches, because the switch has no
	// default branch.
	String result = "";
	switch (type) {
	    case tpdfNormalna:
		result = "normalna";
		break;
	    case tpdfOtwarcieZmianyKasjera:
		result = "otwarcie zmiany";
		break;
	    case tpdfZamkniecieZmianyKasjera:
		result = "zamknięcie zmiany";
		break;
	    case tpdfZerowanieDrukarki:
		result = "zerowanie drukarki";
		break;
	    case tpdfDoladowanieKarty:
		result = "doładowanie karty";
		break;
	    case tpdfRozladowanieKarty:
		result = "rozładowanie karty";
		break;
	    case tpdfZaplataZaRachunek:
		result = "zapłata za rachunek";
		break;
	    case tpdfZwrotParagonu:
		result = "zwrot do paragonu";
		break;
	    case tpdfBank:
		result = "bank";
		break;
	    case ptdfOtwarcieSejfu:
		result = "otwarcie sejfu";
		break;
	    case ptdfZamkniecieSejfu:
		result = "zamknięcie sejfu";
		break;
	    case ptdfWplataDoSejfu:
		result = "wpłata do sejfu";
		break;
	    case ptdfWyplataZSejfu:
		result = "wypłata z sejfu";
		break;
	    case ptdfRozliczenieSejfu:
		result = "rozliczenie sejfu";
		break;
	    case ptdfWyplataCashback:
		result = "cashback";
		break;
	    case ptdfWydanieKartyPodarunkowej:
		result = "wydanie karty podarunkowej";
		break;
	    case pdftWplataNRB:
		result = "wpłata NRB";
		break;
	    case pdfWplataPaySafe:
		result = "wpłata Paysafe";
		break;
	    case ptdfWydanieKartyGiftCard:
		result = "wydanie karty Gift Card";
		break;
	    case tpdfWplataZaFakture:
		result = "dla faktur VAT / WZ";
		break;
	}
	return result;
    }

    /**
     * Codes 0 through 18 have an English label; for 19, 20, 21 or any other number it returns the
     * empty string, so fewer codes get a label here than in the Polish method.
     */
    public static String getNameEN(int type) {
	String result = "";
	switch (type) {
	    case tpdfNormalna:
		result = "normal";
		break;
	    case tpdfOtwarcieZmianyKasjera:
		result = "shift open";
		break;
	    case tpdfZamkniecieZmianyKasjera:
		result = "shift close";
		break;
	    case tpdfZerowanieDrukarki:
		result = "printer clear";
		break;
	    case tpdfDoladowanieKarty:
		result = "card load";
		break;
	    case tpdfRozladowanieKarty:
		result = "card unload";
		break;
	    case tpdfZaplataZaRachunek:
		result = "bill";
		break;
	    case tpdfZwrotParagonu:
		result = "receipt refund";
		break;
	    case tpdfBank:
		result = "bank";
		break;
	    case ptdfOtwarcieSejfu:
		result = "safe open";
		break;
	    case ptdfZamkniecieSejfu:
		result = "safe close";
		break;
	    case ptdfWplataDoSejfu:
		result = "paument to safe";
		break;
	    case ptdfWyplataZSejfu:
		result = "payout from safe";
		break;
	    case ptdfRozliczenieSejfu:
		result = "safe clearing";
		break;
	    case ptdfWyplataCashback:
		result = "cashback";
		break;
	    case ptdfWydanieKartyPodarunkowej:
		result = "gift card";
		break;
	    case pdftWplataNRB:
		result = "payment svs";
		break;
	    case pdfWplataPaySafe:
		result = "payment paysafe";
		break;
	    // Codes 15 and 18 both yield "gift card" here, so the English label alone does not show
	    // which of the two codes was passed in.
	    case ptdfWydanieKartyGiftCard:
		result = "gift card";
		break;
	}
	return result;
    }
}
