/*
 * Holds one product barcode together with its multiplier, price level and name, and derives the
 * weighed-code data from a barcode format picked by the format source. Each constructor and
 * setCode ask the source for a format compatible with the code. On success the barcode keeps its
 * own duplicate of that format and is marked weighed; on an EBarcodeException it keeps no format
 * and is marked not weighed. getNormalizedCode, getConstantPart and the weighed-part methods all
 * depend on that flag and format, and either fall back to the raw code or throw. asUdr writes the
 * fields under the names the UDR constructor reads.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.barcode.IBarcodeFormat;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja interfejsu pl.com.galnolix.retail.product.IBarcode<br>
 */

class TBarcode implements IBarcode{
	
	// EAN, kod uniwersalny
	private String loc_code="";
	// parametry zwiazane ze skalowalnoscia
	private IBarcodeFormat loc_format=null;
	/**
	 * Only set to true together with a non-null loc_format, so methods that test this flag can
	 * then use the format safely.
	 */
	private boolean loc_isWeighed=false;
	// mnoznik kodu
	private INumber locMultiplier=TNumbersFactory.ONE; 
	// poziom cen przypisany do kodu
	int locPriceLevel=1;
	// nazwa przypisana do kodu
	String locName="";
	// fabryka formatow kodow kreskowych
	private IBarcodeFormatDS locBcdFmtDs=null;
	// identyfikator z bazy danych
	private UdrIdentifier DbId=null;
	// czy obiekt oznaczony jako skasowany
	private boolean IsDeleted=false;
	// konstruktor do duplikacji
	private TBarcode(){
		// These values are provisional: duplicate assigns every field, including DbId and the
		// format source, right after calling this constructor.
		IsDeleted=false;
		loc_code="";
		loc_format=null;
		DbId=null;
	}
	// konstruktor z danych udr
	TBarcode(UdrStruct Data,IBarcodeFormatDS FormatDS){
		super();
		// A UdrException on Code or BarCodeId only prints the stack trace. Every field not yet
		// read keeps its default value, so the object is still built, with DbId possibly null and
		// the code treated as not weighed.
		try{
			locBcdFmtDs=FormatDS;
			loc_code=Data.getFieldStringValue("Code");
			DbId=Data.getFieldIdentifierValue("BarCodeId").duplicateUdr();
			// A missing or unreadable Multiplier only prints the trace, and the multiplier stays
			// at its default of ONE.
			try {
				locMultiplier=TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("Multiplier"));
			} catch (UdrException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// PriceLevel and ProductName are optional fields; when they are absent, level 1 and an
			// empty name remain.
			if (Data.hasField("PriceLevel"))
				locPriceLevel=Data.getFieldIntegerValue("PriceLevel");
			if (Data.hasField("ProductName"))
				locName=new String(Data.getFieldStringValue("ProductName"));
			IsDeleted=false;
			try{
				// Only EBarcodeException is caught here, so a lookup that throws anything else
				// propagates out of the constructor.
				loc_format=locBcdFmtDs.getCompatibleBarcodeFormat(loc_code).duplicate(true);
				loc_isWeighed=true;
			} catch (EBarcodeException e) {
				loc_format=null;
				loc_isWeighed=false;
			}
			
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isDeleted(){
		return IsDeleted;
	}
	
	@Override
	public UdrStruct asUdr() {
		// Writes every field the UDR constructor reads, plus NormalizedCode computed from the
		// current format, so the struct can be read back by that constructor.
		TBasicUdrStruct rv=new TBasicUdrStruct();
		rv.addIdentifierValue("BarCodeId",DbId.duplicateUdr());
		rv.addStringValue("Code",new String(loc_code));
		rv.addStringValue("NormalizedCode",getNormalizedCode());
		rv.addBigDecimalValue("Multiplier",locMultiplier.asBigDecimal());
		rv.addIntegerValue("PriceLevel",new Integer(locPriceLevel));
		rv.addStringValue("ProductName",new String(locName));
		return rv;
	}

	@Override
	public UdrIdentifier getId() {
		return DbId.duplicateUdr();
	}
	
	@Override
	public boolean isReadOnly() {
		return false;
	}
	
	/**
	 * The format is duplicated, and the id too when withId is set, but the format source is shared with the copy.
	 */
	@Override
	public IBarcode duplicate(boolean withId) {
		TBarcode rv=new TBarcode();
		rv.IsDeleted=IsDeleted;
		rv.loc_code=loc_code;
		rv.loc_isWeighed=loc_isWeighed;
		rv.locMultiplier=TNumbersFactory.createNumber(locMultiplier);
		rv.locPriceLevel=locPriceLevel;
		rv.locName=locName;
		if (loc_format==null)
			rv.loc_format=null;
		else
			rv.loc_format=loc_format.duplicate(true);
		// Without withId the copy gets a null identifier, the same as a barcode built from a bare
		// code string.
		rv.DbId=withId ? DbId.duplicateUdr() : UdrFactory.createNullIdentifier();
		rv.locBcdFmtDs=this.locBcdFmtDs;
		return rv;
	}

	/**
	 * Builds a barcode with a null identifier and default values: multiplier ONE, price level 1
	 * and an empty name.
	 */
	TBarcode(String code, IBarcodeFormatDS formatDS){
		loc_code=code;
		locBcdFmtDs=formatDS;
		DbId=UdrFactory.createNullIdentifier();
		IsDeleted=false;
		try{
			loc_format=locBcdFmtDs.getCompatibleBarcodeFormat(loc_code).duplicate(true);
			loc_isWeighed=true;
		} catch (EBarcodeException e) {
			loc_format=null;
			loc_isWeighed=false;
		} catch (NullPointerException npe){
			loc_format=null;
			loc_isWeighed=false;
		}
	}

	// pobieranie kodu aktualnego
	@Override
	public String getCode(){
		return new String(loc_code);
	}
	
	// ustawianie kodu aktualnego
	@Override
	public void setCode(String code) throws EBarcodeException{
		// The new code is stored before the lookup, so it is kept even when no format fits; in
		// that case it simply becomes non-weighed and the lookup's EBarcodeException goes no
		// further.
		loc_code=code;
		try{
			loc_format=locBcdFmtDs.getCompatibleBarcodeFormat(loc_code).duplicate(true);
			loc_isWeighed=true;
		} catch (EBarcodeException e) {
			loc_format=null;
			loc_isWeighed=false;
		}
	}

	// pobieranie waznego kodu normalizowanego
	//  - jesli kod nie jest wazony lub nie da sie go znormalizowac,
	//    to pobierany jest kod oryginalny
	@Override
	public String getNormalizedCode(){
		// If the format cannot normalise the code, the raw code is returned instead of an error.
		if (loc_isWeighed){
			try{
				return new String(loc_format.getNormalizedCode(loc_code));
			} catch (EBarcodeException e) {
				return new String(loc_code);
			}
		}
		return new String(loc_code);
	}

	@Override
	public String getConstantPart(){
		// For a weighed code the format extracts the article number; on any format error, or when
		// the code is not weighed, the whole code is returned.
		if (loc_isWeighed){
			try{
				return new String(loc_format.getArticleNumber(loc_code));
			} catch (EBarcodeException e) {
				return new String(loc_code);
			}
		}
		return new String(loc_code);
	}
	
	// pobieranie informacji o wazeniu
	@Override
	public boolean isWeighed(){
		return loc_isWeighed;
	}
	
	@Override
	public IBarcodeFormat.WeighedPartInterpretation getWeighedPartInterpretation()
		throws EBarcodeException{
		if (!loc_isWeighed) throw new EBarcodeException(loc_code+Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		return loc_format.getWeighedPartInterpretation();
	}
	
	@Override
	public INumber getWeighedPartQuantity(INumber unitValue) 
		throws EBarcodeException{
		if (!loc_isWeighed) throw new EBarcodeException(loc_code+Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		// With VALUE the weighed digits are an amount, so the quantity is that amount divided by
		// the unit value, e.g. 12.50 / 5.00 gives 2.5. With QUANTITY the digits are returned as
		// they are. Any other interpretation throws.
		if (loc_format.getWeighedPartInterpretation()==IBarcodeFormat.WeighedPartInterpretation.VALUE)
			return TNumbersFactory.createNumber(getWeighedPartValue().divideStd(unitValue,3));
		if (loc_format.getWeighedPartInterpretation()==IBarcodeFormat.WeighedPartInterpretation.QUANTITY)
			return TNumbersFactory.createNumber(getWeighedPartValue());
		throw new EBarcodeException(Messages.getInstance().getString("TBarcode.TBarcode_nieoprogramowany_sposob_interpretacji_czesci_zmiennej"));
	}
	
	@Override
	public INumber getWeighedPartValue() 
		throws EBarcodeException{
		if (!loc_isWeighed) throw new EBarcodeException(loc_code+Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		// A weighed code containing '?' returns 0 and is never passed to the format's
		// getWeighedPart.
		if (isNormalized()) return TNumbersFactory.createNumber(0); 
		return TNumbersFactory.createNumber(loc_format.getWeighedPart(loc_code));
	}
	
	@Override
	public INumber getWeighedPartValue(INumber unitValue) 
		throws EBarcodeException{
		if (!loc_isWeighed) throw new EBarcodeException(loc_code+Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		// This is the reverse of the quantity method: VALUE returns the digits unchanged, and
		// QUANTITY multiplies them by the unit value, e.g. 2 x 5.00 gives 10.00.
		if (loc_format.getWeighedPartInterpretation()==IBarcodeFormat.WeighedPartInterpretation.VALUE)
			return TNumbersFactory.createNumber(getWeighedPartValue());
		if (loc_format.getWeighedPartInterpretation()==IBarcodeFormat.WeighedPartInterpretation.QUANTITY)
			return TNumbersFactory.createNumber(getWeighedPartValue().multiply(unitValue));
		throw new EBarcodeException(Messages.getInstance().getString("TBarcode.TBarcode_nieoprogramowany_sposob_interpretacji_czesci_zmiennej"));
	}

	@Override
	public IBarcodeFormat getCompatibleBarcodeFormat()
		throws EBarcodeException{
		// Returns the stored format instance itself, not a duplicate, so any change a caller makes
		// to it affects this barcode.
		if (loc_format==null) throw new EBarcodeException(loc_code+Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		return loc_format;
	}
	
	@Override
	public INumber getMultiplier(){
		return TNumbersFactory.createNumber(locMultiplier);
	}
	
	@Override
	public void setMultiplier(INumber multiplier){
		locMultiplier=TNumbersFactory.createNumber(multiplier);
	}

	/**
	 * True only for a weighed code that contains '?'.
	 */
	private boolean isNormalized(){
		if (loc_isWeighed){
			if (loc_code.contains("?")) return true;
		}
		return false;
	}

	@Override
	public int getPriceLevel() {
		return locPriceLevel;
	}

	@Override
	public void setPriceLevel(int priceLevel) {
		this.locPriceLevel=priceLevel;
	}

	@Override
	public String getName() {
		return locName;
	}

	@Override
	public void setName(String name) {
		locName=new String(name);
	}
}
