/*
 * Holds one weighed-barcode format and reads 13-character codes with it. A code is laid out as a
 * prefix, then a fixed part of article digits that may begin with a PLU group id, then an optional
 * price-verifier digit, a variable part and a final check digit. The fields load from a UdrStruct
 * in the second constructor and are written back by asUdr under the same keys, with each enum
 * stored as its ordinal. The parsing methods share the private size helpers. They first pass input
 * through uzupelnijZeramiDo13Cyfr, so a short code that is exactly prefix plus fixed-part length
 * gets zero-padded before isWeighedBarcode checks it.
 */
package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * <p>
 * <strong>Implementacja lokalnego formatu kodu kresowego</strong>
 * </p>
 * 
 * <p>
 * Implementuje sposob przetwarzania i interpretacji
 * kodow kreskowych wazonych oraz ile miejsc po przecinku
 * ma czesc zmienna
 * </p>
 * 
 * <p>
 * Obiekty tej klasy sa <strong>bytami danych</strong>
 * </p>
 *
 */
class TBarcodeFormat implements IBarcodeFormat {

	// Attributes
	
	// - Flagi stanu rekordu
	private Boolean IsDeleted = false;
	private Boolean IsReadOnly = false;
	
	// - Pola formatu kodu odwzorowywane w strukturze UDR
	private String loc_prefix = ""; 
	/**
	 * The defaults give a four-digit fixed part with no PLU group and no verifier, and read the
	 * variable part with three decimal places.
	 */
	private PluGroupIdentifier loc_pluGroupIdentifier = PluGroupIdentifier.NONE;
	private ArticleNumberLength loc_articleNumberLength = ArticleNumberLength.FOUR;
	private boolean loc_hasPriceVerifier =  false;
	private WeighedPartInterpretation loc_weighedPartInterpretation = WeighedPartInterpretation.QUANTITY;
	private WeighedPartPrecision loc_weighedPartPrecision = WeighedPartPrecision.THOUSANDTH;
	private String loc_name = ""; 
	/**
	 * The no-argument constructor sets an empty identifier rather than null; setWriteResult uses
	 * isNull() on it to tell that the format is not yet stored.
	 */
	private UdrIdentifier DbId = null;
	
	// Constructors
	
	/**
	 * <p>
	 * Tworzy nowy obiekt formatu z wartosciami domyslnymi
	 * </p>
	 * 
	 */
	TBarcodeFormat() {
		
		// Do identyfikatora wprowadzony jest identyfikator pusty, nie zas <code>null</code>

		this.DbId = UdrFactory.createNullIdentifier();
	}
	
	/**
	 * <p>
	 * Tworzy nowy obiekt na podstawie rekordu
	 * </p>
	 * 
	 * @param initData rekord z danymi formatu
	 * @throws EBarcodeException jesli format nie odpowiada definicji
	 */
	TBarcodeFormat (UdrStruct initData) throws EBarcodeException {

		try {
			// The keys match those written by asUdr, so a record produced there can be read back
			// through this constructor.
			this.DbId = initData.getFieldIdentifierValue("BarcodeFormatId");
			
			this.IsDeleted = initData.getFieldBooleanValue("IsDeleted");
			this.IsReadOnly = initData.getFieldBooleanValue("IsReadOnly");

			this.loc_name = initData.getFieldStringValue("Name");
			
			this.loc_prefix = initData.getFieldStringValue("Prefix");
			
			// Only NumberLength is clamped, so a negative value becomes ONE; the other ordinals
			// index values() directly. Reordering any enum's constants would change what stored
			// records mean.
			Integer ordinal = initData.getFieldIntegerValue("NumberLength");
			if (ordinal.intValue() < 0)
				ordinal = 0;
			this.loc_articleNumberLength = ArticleNumberLength.values()[ordinal.intValue()];
			
			this.loc_pluGroupIdentifier = PluGroupIdentifier.values()[initData.getFieldIntegerValue("PluGroupIdentifier").intValue()];
			
			this.loc_hasPriceVerifier = initData.getFieldBooleanValue("PriceVerifier");
			
			this.loc_weighedPartInterpretation = WeighedPartInterpretation.values()[initData.getFieldIntegerValue("WeighedInterpretation").intValue()];
			
			this.loc_weighedPartPrecision = WeighedPartPrecision.values()[initData.getFieldIntegerValue("WeighedPrecision").intValue()];
				
		} catch (UdrException e) {
			e.printStackTrace();
			// The UdrException is printed, and a localized message is thrown in its place without
			// the cause attached.
			throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormat.Blad_podczas_tworzenia_formatu_kodu"));
		}
				
	}
	
	
	// Methods
	
	/**
	 * <p>
	 * <strong>Czy usuniety</strong>
	 * </p>
	 * 
	 * @return true jesli fomat zostal ustawiony jako usuniety
	 */
	public boolean isDeleted() {
		return IsDeleted; 
	}
	
	
	// - Duplikacja
	
	@Override
	public IBarcodeFormat duplicate(boolean withId) {
		
		// The fresh object starts with an empty id, so a copy made without withId counts as
		// unsaved.
		TBarcodeFormat newFormat = new TBarcodeFormat();
		newFormat.IsDeleted = this.IsDeleted;
		newFormat.loc_prefix = this.loc_prefix;
		newFormat.loc_pluGroupIdentifier = this.loc_pluGroupIdentifier;
		newFormat.loc_articleNumberLength = this.loc_articleNumberLength;
		newFormat.loc_hasPriceVerifier =  this.loc_hasPriceVerifier;
		newFormat.loc_weighedPartInterpretation = this.loc_weighedPartInterpretation;
		newFormat.loc_weighedPartPrecision = this.loc_weighedPartPrecision;
		newFormat.loc_name = this.loc_name;
		if (withId) {
			// The id is duplicated, so the two formats do not share one identifier object.
			newFormat.DbId = this.DbId.duplicateUdr();
		}
		
		return newFormat;
		
	}
	
	
	// - Nazwa formatu
	
	@Override
	public String getName() {
		// Returns a copy, while setName keeps the caller's reference.
		return new String(loc_name);
	}
	
	@Override
	public void setName(String str) {
		
		loc_name = str;
	}

	
	// - Prefix formatu
	
	@Override
	public String getPrefix() {
		
		return new String(loc_prefix);
	}
	
	@Override
	public void setPrefix(String str) {
		
		loc_prefix = str;
	}
	
	// - Dlugosc numeru artykulu

	@Override
	public ArticleNumberLength getArticleNumberLength() {
		return loc_articleNumberLength;
	}

	@Override
	public void setArticleNumberLength(ArticleNumberLength size) {
		// A shorter length shrinks the PLU group so it still fits. ONE forces NONE, and TWO turns
		// TWO_DIGITS into ONE_DIGIT.
		loc_articleNumberLength = size;
		
		// Identyfikator grupy PLU nie moze byc dluzszy niz numer artykulu pozwala
		if (loc_articleNumberLength == ArticleNumberLength.ONE) {
			loc_pluGroupIdentifier = PluGroupIdentifier.NONE;
		} else if (loc_articleNumberLength == ArticleNumberLength.TWO
				&& loc_pluGroupIdentifier == PluGroupIdentifier.TWO_DIGITS) {
			loc_pluGroupIdentifier = PluGroupIdentifier.ONE_DIGIT;
		}
	}
	
	// - Definicja PLU

	@Override
	public PluGroupIdentifier getPluGroupIdentifier() {
		return loc_pluGroupIdentifier;
	}

	@Override
	public void setPluGroupIdentifier(PluGroupIdentifier val) {
		// A group id longer than the fixed part allows is ignored without error, so set the
		// article number length first. For example, with length TWO a call with TWO_DIGITS keeps
		// the old value.
		if (val == PluGroupIdentifier.ONE_DIGIT && loc_articleNumberLength == ArticleNumberLength.ONE) {
			return;
		} else if (val == PluGroupIdentifier.TWO_DIGITS && (loc_articleNumberLength == ArticleNumberLength.ONE ||
				loc_articleNumberLength == ArticleNumberLength.TWO)) {
			return;
		}
		loc_pluGroupIdentifier = val;
	}

	// - Obecnosc cyfry weryfikujacej

	@Override
	public boolean isPriceVerifier() {
		return loc_hasPriceVerifier;
	}

	@Override
	public void setPriceVerifier(boolean val) {
		loc_hasPriceVerifier = val;
	}

	// - Interpretacja czesci zmiennej
	
	@Override
	public WeighedPartInterpretation getWeighedPartInterpretation() {
		return loc_weighedPartInterpretation;
	}
	
	@Override
	public void setWeighedPartInterpretation(WeighedPartInterpretation mode) {
		
		loc_weighedPartInterpretation = mode;
	}
	
	// - Dokladnosc czesci zmiennej

	@Override
	public WeighedPartPrecision getWeighedPartPrecision() {
		return loc_weighedPartPrecision;
	}
	
	@Override
	public void setWeighedPartPrecision(WeighedPartPrecision newPres) {

		this.loc_weighedPartPrecision = newPres;
	}
	
	

	
	// - Format wyswietlania
	
	
	@Override
	public String getDisplayFormat() {
		
		// The pattern keeps the prefix as is, then uses G for each PLU group digit, S for each
		// remaining article digit, K for the verifier, ? for the variable part and a final K for
		// the check digit.
		String buffer = "";				// Zawiera przetwarzany format
		String groupid = "";
		String scale = "";
		String hpvsp = "";
		String filler = "";
				
		// - Zakodowana informacja o numerze grupy
		switch (loc_pluGroupIdentifier) {
		
		case ONE_DIGIT:
			groupid = groupid + "G";
			break;
		case TWO_DIGITS:
			groupid = groupid + "GG";
		default:
		}

		
		// - Interpretacja czesci stalej
		switch (loc_articleNumberLength) {
		
		// scale covers only the article digits left after the group id, that is the length minus
		// the group digits; FOUR with ONE_DIGIT gives SSS.
		case ONE:
			scale = "S" ;
			switch (loc_pluGroupIdentifier) {
			
			case ONE_DIGIT:
				scale = "";
				break;
			case TWO_DIGITS:
				scale = "";
				break;
			default:
			}
			break;
			
		case TWO:
			scale = "SS" ;
			switch (loc_pluGroupIdentifier) {
			
			case ONE_DIGIT:
				scale = "S";
				break;
			case TWO_DIGITS:
				scale = "";
				break;
			default:
			}
			break;
			
		case THREE:
			scale = "SSS" ;
			switch (loc_pluGroupIdentifier) {
			
			case ONE_DIGIT:
				scale = "SS";
				break;
			case TWO_DIGITS:
				scale = "S";
				break;
			default:
			}
			break;
			
		case FOUR:
			scale = "SSSS" ;
			switch (loc_pluGroupIdentifier) {
			
			case ONE_DIGIT:
				scale = "SSS";
				break;
			case TWO_DIGITS:
				scale = "SS";
				break;
			default:
			}
			break;
			
		case FIVE:
			scale = "SSSSS" ;
			switch (loc_pluGroupIdentifier) {
			
			case ONE_DIGIT:
				scale = "SSSS";
				break;
			case TWO_DIGITS:
				scale = "SSS";
				break;
			default:
			}
			break;
			
		case SIX:
			scale = "SSSSSS" ;
			switch (loc_pluGroupIdentifier) {
			
			case ONE_DIGIT:
				scale = "SSSSS";
				break;
			case TWO_DIGITS:
				scale = "SSSS";
				break;
			default:
			}
			break;
			
		case SEVEN:
			scale = "SSSSSSS";
			switch (loc_pluGroupIdentifier) {
			
			case ONE_DIGIT:
				scale = "SSSSSS";
				break;
			case TWO_DIGITS:
				scale = "SSSSS";
				break;
			default:
			}
			break;
		
		case EIGTH:
			scale = "SSSSSSSS";
			switch (loc_pluGroupIdentifier) {
			
			case ONE_DIGIT:
				scale = "SSSSSSS";
				break;
			case TWO_DIGITS:
				scale = "SSSSSS";
				break;
			default:
			}
			break;
		}
		
		
		
		if (loc_hasPriceVerifier) {
			hpvsp = "K";
		}
		
		
		// Dopelnienie znakami "?" do co najmniej 13 znakow, z cyfra kontrolna na koncu
		while (buffer.length() < 13) {

			// Each pass adds one ? and rebuilds the whole string, so at least one ? appears.
			// Prefix "2", ONE_DIGIT, FOUR and a verifier give 2GSSSK??????K, which is 13
			// characters.
			filler = filler + "?";

			buffer = loc_prefix + 
						groupid +
						scale + 
						hpvsp +
						filler +
						"K";
		}
		
		return new String(buffer);
		
	}
	
	
	// - Test, czy zadany kod kreskowy jest zgodny z formatem
	
	public boolean isWeighedBarcode(String str) {
		
		// For prefix "2" and length FOUR, the input "21234" becomes "2123400000000" before the
		// checks.
		str = uzupelnijZeramiDo13Cyfr(str);
		if (str.length() != 13)
			return false;
		
		if (!str.startsWith(this.loc_prefix))
			return false;
		
		// Only the fixed part has to be digits. The variable part is not checked, so a normalized
		// code containing ? still passes, and getWeighedPart tests for ? itself.
		String anlString = str.substring(getPrefixSize(), getPrefixSize() + getAnlSize());
		for (int i = 0; i < anlString.length(); i++ ) {
			char c = anlString.charAt(i);
			if (!Character.isDigit(c))
				return false;
		}

		return true;
		
	}

	@Override
	public String getNormalizedCode(String str) throws EBarcodeException {

		String buffer = "";
		
		str = uzupelnijZeramiDo13Cyfr(str);
		if (!isWeighedBarcode(str)) {
			
			// A code that does not fit this format comes back as given, apart from the zero
			// padding above.
			return str;
			
		}
		
		// Prefiks i czesc stala zostaja, reszta jest dopelniana do 13 znakow
		buffer = str.substring(0, getPrefixSize() + getAnlSize());
		
		// With prefix "2" and FOUR, the code "2123456789012" becomes "21234????????".
		while (buffer.length() < 13) {			
			buffer = buffer + "?";
		}

		return buffer;
	}	
	
	@Override
	public INumber getWeighedPart(String str) throws EBarcodeException {
		
		str = uzupelnijZeramiDo13Cyfr(str);
		if (!isWeighedBarcode(str)) {

			throw new EBarcodeException(str+Messages.getInstance().getString("TBarcodeFormat.nie_jest_poprawnym_kodem_wazonym"));
			
		}
		
		// This check is needed because isWeighedBarcode accepts ? in the variable part, as in
		// output from getNormalizedCode.
		if (str.contains("?")) {

			throw new EBarcodeException(str + Messages.getInstance().getString("TBarcodeFormat.jest_kodem_znormalizowanym_nie_mozna_odczytac_wartosci_z_czesci_zmiennej"));

		}
		
		// Czesc zmienna: od konca czesci stalej i cyfry weryfikujacej do cyfry kontrolnej
		String weightedValue = new String(str.substring(getPrefixSize() + 
														getAnlSize() + 
														getHpvSize(),
														12));

		// The variable part runs from the end of the fixed part and verifier up to index 12,
		// leaving out the check digit. For prefix "2", FOUR, no verifier and THOUSANDTH,
		// "2123401234567" gives "0123456" with movement -3.
		int movement = 0;		
		switch (loc_weighedPartPrecision) {
		case THOUSANDTH:
			movement = -3;
			break;
		case HUNDREDTH:
			movement = -2;
			break;
		case TENTH:
			movement = -1;
			break;
		case INTEGRAL:
			movement = 0;
		}
		
		return TNumbersFactory.createNumber(weightedValue).
					moveDecimalPoint(movement);				

	}
	
	
	@Override
	public String getArticleNumber(String str) throws EBarcodeException {

		String buffer = "";
		
		str = uzupelnijZeramiDo13Cyfr(str);
		if (!isWeighedBarcode(str)) {

			throw new EBarcodeException(str + Messages.getInstance().getString("TBarcodeFormat.nie_jest_poprawnym_kodem_wazonym"));		
			
		} else {
		
			// Wyluskanie numeru artykulu (bez prefiksu i identyfikatora grupy PLU)
			buffer = str.substring(getPrefixSize() + getPgiSize(), getPrefixSize() + getAnlSize());
	
			// The PLU group digits at the start of the fixed part are skipped. With prefix "2",
			// FOUR and ONE_DIGIT, "2912345678901" yields "123".
			return buffer;

		}

	}
	
	
	private int getPrefixSize() {		
		return this.loc_prefix.length();
	}
	
	/**
	 * Gives the number of PLU group digits at the start of the fixed part: 0, 1 or 2.
	 */
	private int getPgiSize() {

		switch (loc_pluGroupIdentifier) {
		
		case ONE_DIGIT:
			return 1;
		case TWO_DIGITS:
			return 2;
		default:
			return 0;
		
		}
		
	}
	
	/**
	 * Gives the fixed-part length in digits, PLU group digits included, with the same mapping as
	 * getDlugoscCzesciStalej.
	 */
	private int getAnlSize() {
		
		switch (loc_articleNumberLength) {
		
		case ONE:
			return 1;
		case TWO:
			return 2;
		case THREE:
			return 3;
		case FOUR:
			return 4;
		case FIVE:
			return 5;
		case SIX:
			return 6;
		case SEVEN:
			return 7;
		case EIGTH:
			return 8;
		default:
			return 0;
		}
			
	}

	/**
	 * Gives one position for the verifier digit between the fixed and variable parts when it is
	 * enabled.
	 */
	private int getHpvSize() {
		
		if (loc_hasPriceVerifier) {
			return 1;
		} else {
			return 0;
		}

		
	}
	
	@Override
	public UdrIdentifier getId() {
		
		// Returns a duplicate, so the caller gets its own identifier instead of this format's.
		return DbId.duplicateUdr();
	}

	@Override
	public boolean isReadOnly() {
		return IsReadOnly;
	}
	
	@Override
	public UdrStruct asUdr() {
		// Fields are written under the keys that the UdrStruct constructor reads, with enums as
		// ordinals and new copies of the id, strings and flags.
		TBasicUdrStruct result = new TBasicUdrStruct();
		
		result.addIdentifierValue("BarcodeFormatId", this.DbId.duplicateUdr()); 
		
		result.addBooleanValue("IsDeleted", new Boolean(IsDeleted.booleanValue()));
		result.addBooleanValue("IsReadOnly", new Boolean(IsReadOnly.booleanValue()));

		
		result.addStringValue("Name", new String(this.loc_name));
		result.addStringValue("Prefix", new String(this.loc_prefix));
		
		result.addIntegerValue("NumberLength", new Integer(this.loc_articleNumberLength.ordinal()));
		result.addIntegerValue("PluGroupIdentifier", new Integer(this.loc_pluGroupIdentifier.ordinal()));
		result.addBooleanValue("PriceVerifier", new Boolean(this.loc_hasPriceVerifier));
		result.addIntegerValue("WeighedInterpretation", new Integer(this.loc_weighedPartInterpretation.ordinal()));
		result.addIntegerValue("WeighedPrecision", new Integer(this.loc_weighedPartPrecision.ordinal()));
		
		return result;
				
	}

	@Override
	public void setWriteResult(UdrStruct record) throws UdrException {
		
		// Identyfikator przejmowany tylko przez format jeszcze niezapisany
		if (this.DbId.isNull()) {
			// Only an unsaved format with an empty id adopts the generated id, and a stored format
			// keeps its own. The deleted flag is taken on every call.
			this.DbId = record.getFieldIdentifierValue("BarcodeFormatId").duplicateUdr();
		}
		
		this.IsDeleted = record.getFieldBooleanValue("IsDeleted").booleanValue();
		
	}
	
	
	
	/**
	 * <p>
	 * <strong>Uzyskanie dlugosci (w cyfrach) czesci stalej kodu</strong>
	 * </p>
	 * 
	 * @return liczba cyfr w czesci stalej
	 */
	private int getDlugoscCzesciStalej() {
		
		switch (loc_articleNumberLength) {
		case ONE:
			return 1;
		case TWO:
			return 2;
		case THREE:
			return 3;
		case FOUR:
			return 4;
		case FIVE:
			return 5;
		case SIX:
			return 6;
		case SEVEN:
			return 7;
		case EIGTH:
			return 8;
		default:
			return 0;
		}
	
	}
	
	/**
	 * <p>
	 * <strong>Uzupelnia argument do kodu 13-cyfrowego dopelniajac go cyframi 0</strong>
	 * </p>
	 * 
	 *<p>
	 * Uzupelniany jest tylko argument o dlugosci prefiksu plus czesci stalej;
	 * kazdy inny jest zwracany bez zmian
	 * </p>
	 * 
	 * @param argument argument do znormalizowania
	 * @return 13-cyfrowy kod z cyframi zero dopisanymi za czescia stala lub argument bez zmian
	 */
	private String uzupelnijZeramiDo13Cyfr(String argument) {
		
		// Any other length, a full 13-digit code included, is returned untouched. When padding
		// does happen, the zeros fill the verifier, the variable part and the check digit.
		if (argument.length() != this.loc_prefix.length() + getDlugoscCzesciStalej()) {
			return argument;
		}
		
		String buffer = argument;
		while (buffer.length() < 13) {	
			buffer = buffer + "0";
		}
		return buffer;
	}
	

}
