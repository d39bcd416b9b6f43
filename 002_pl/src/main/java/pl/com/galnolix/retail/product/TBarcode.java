/*
 * Represents a product barcode that may follow a weighed-item format. Whenever the code is set,
 * the barcode-format data source is asked for a compatible format. When one is found, the barcode
 * is marked weighed and keeps a duplicate of that format, and the weighed-part methods hand
 * parsing of the variable part to it. Non-weighed codes fall back to the raw code or raise
 * EBarcodeException. Instances are built either from a code or from a UDR record, and asUdr writes
 * back the same field names plus the normalized code.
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

@SuppressWarnings("serial")
class TBarcode implements IBarcode {

	private boolean IsDeleted = false;
	private String loc_code = "";
	/**
	 * Set together with loc_format: true only when the last format lookup succeeded. Every
	 * weighed-part method checks it before touching loc_format.
	 */
	private boolean loc_isWeighed = false;
	private IBarcodeFormat loc_format = null;
	private UdrIdentifier DbId = null;
	/**
	 * Defaults to one, so a record with an unreadable Multiplier still yields a usable factor.
	 */
	private INumber locMultiplier = TNumbersFactory.ONE;
	/**
	 * Stays 1 when the record has no PriceLevel field.
	 */
	int locPriceLevel = 1;
	String locName = "";
	
	/**
	 * Kept so that setCode can look up a format for a new code. duplicate hands the same source
	 * instance to the copy.
	 */
	private IBarcodeFormatDS locBcdFmtDs=null;
	
	@SuppressWarnings("unused")
	private TBarcode() {
		this.IsDeleted = false;
		this.loc_code = "";
		this.loc_format = null;
		this.DbId = null;
	}

	/**
	 * Builds an unsaved barcode with a null id. A null data source, or a null result from the
	 * lookup, raises NullPointerException inside the try. That exception is caught, so the barcode
	 * simply becomes non-weighed instead of failing to construct.
	 */
	TBarcode(String code,IBarcodeFormatDS bcdDs) {
		super();
		this.loc_code = code;
		locBcdFmtDs=bcdDs;
		this.DbId=UdrFactory.createNullIdentifier();
		this.IsDeleted=false;
		try {
			this.loc_format = locBcdFmtDs.getCompatibleBarcodeFormat(this.loc_code).duplicate(true);
			this.loc_isWeighed = true;
		} catch (EBarcodeException e) {			
			this.loc_format = null;
			this.loc_isWeighed = false;
		} catch (NullPointerException e) {
			this.loc_format = null;
			this.loc_isWeighed = false;
		}
	}

	/**
	 * Code and BarCodeId are required. A UdrException on either skips every later step, leaving
	 * the name, the price level and the non-weighed state at their defaults.
	 */
	TBarcode(UdrStruct us,IBarcodeFormatDS bcdDs) {
		super();
		try {
			locBcdFmtDs=bcdDs;
			this.loc_code = us.getFieldStringValue("Code");
			this.DbId=us.getFieldIdentifierValue("BarCodeId").duplicateUdr();
			try {
				// A missing or unreadable Multiplier is only printed, so the default of one
				// remains and construction continues.
				locMultiplier = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("Multiplier"));
			} catch (UdrException excp) {
				excp.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// PriceLevel
			if (us.hasField("PriceLevel")) {
				this.locPriceLevel = us.getFieldIntegerValue("PriceLevel");
			}

			// ProductName
			if (us.hasField("ProductName")) {
				this.locName = new String(us.getFieldStringValue("ProductName"));
			}

			this.IsDeleted=false;
			try {
				// The format lookup must come after Code is read, since it is keyed by the code.
				this.loc_format = locBcdFmtDs.getCompatibleBarcodeFormat(this.loc_code).duplicate(true);
				this.loc_isWeighed = true;
			} catch (EBarcodeException e) {
				this.loc_format = null;
				this.loc_isWeighed = false;
			}
		} catch (UdrException excp) {
			excp.printStackTrace();
		}
	}

	@Override
	public boolean isDeleted() {
		return this.IsDeleted;
	}

	@Override
	public UdrStruct asUdr() {
		// Field names match those the record constructor reads, so a written record can be read
		// back. NormalizedCode is extra and is derived from the current format.
		TBasicUdrStruct res = new TBasicUdrStruct();
		res.addIdentifierValue("BarCodeId", this.DbId.duplicateUdr());
		res.addStringValue("Code", new String(this.loc_code));
		res.addStringValue("NormalizedCode", this.getNormalizedCode());
		res.addBigDecimalValue("Multiplier",this.locMultiplier.asBigDecimal());
		res.addIntegerValue("PriceLevel", new Integer(this.locPriceLevel));
		res.addStringValue("ProductName", new String(this.locName));
		return res;
	}

	@Override
	public IBarcode duplicate(boolean retainId) {
		// Uses the private constructor and then copies every field; the DbId is kept only when
		// retainId is set.
		TBarcode res = new TBarcode();
		res.IsDeleted = this.IsDeleted;
		res.loc_code = this.loc_code;
		res.loc_isWeighed = this.loc_isWeighed;
		res.locMultiplier = TNumbersFactory.createNumber(this.locMultiplier);
		res.locPriceLevel = this.locPriceLevel;
		res.locName = this.locName;
		if (this.loc_format == null) res.loc_format = null;
		else res.loc_format = this.loc_format.duplicate(true);
		res.DbId = retainId ? this.DbId.duplicateUdr() : UdrFactory.createNullIdentifier();
		res.locBcdFmtDs=this.locBcdFmtDs;
		return res;
	}

	@Override
	public String getCode() {
		return new String(this.loc_code);
	}

	@Override
	public void setCode(String code) throws EBarcodeException {
		// The code is stored before the lookup, so a code with no compatible format is still kept,
		// as a non-weighed barcode. The format error is caught here rather than thrown to the
		// caller.
		this.loc_code = code;
		try {
			this.loc_format = this.locBcdFmtDs.getCompatibleBarcodeFormat(this.loc_code).duplicate(true);
			this.loc_isWeighed = true;
		} catch (EBarcodeException e) {
			this.loc_format = null;
			this.loc_isWeighed = false;
		}
	}

	@Override
	public String getNormalizedCode() {
		// Non-weighed codes are returned as they are. For weighed ones the format rewrites the
		// code, and a format error falls back to the raw code instead of propagating.
		if (!this.loc_isWeighed) return this.loc_code;
		try {
			return this.loc_format.getNormalizedCode(this.loc_code);
		} catch (EBarcodeException e) {
			return this.loc_code;
		}
	}

	@Override
	public String getConstantPart() {
		// Same fallback as getNormalizedCode, but a weighed code yields the format's article
		// number.
		if (!this.loc_isWeighed) return new String(this.loc_code);
		try {
			return new String(this.loc_format.getArticleNumber(this.loc_code));
		} catch (EBarcodeException e) {
			return new String(this.loc_code);
		}
	}

	@Override
	public boolean isWeighed() {
		return this.loc_isWeighed;
	}

	@Override
	public IBarcodeFormat.WeighedPartInterpretation getWeighedPartInterpretation() throws EBarcodeException {
		if (!this.loc_isWeighed) throw new EBarcodeException(this.loc_code + Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		return this.loc_format.getWeighedPartInterpretation();
	}

	@Override
	public INumber getWeighedPartQuantity(INumber pricePerItem) throws EBarcodeException {
		if (!this.loc_isWeighed) throw new EBarcodeException(this.loc_code + Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		// Under VALUE the weighed part is divided by pricePerItem through divideStd, so a part of
		// 12.50 at 5.00 per item gives 2.5. Under QUANTITY the part is returned as the quantity.
		// Any other interpretation throws.
		if (this.loc_format.getWeighedPartInterpretation() == IBarcodeFormat.WeighedPartInterpretation.VALUE) {
			return TNumbersFactory.createNumber(this.getWeighedPartValue().divideStd(pricePerItem, 3));
		} else if (this.loc_format.getWeighedPartInterpretation() == IBarcodeFormat.WeighedPartInterpretation.QUANTITY) {
			return TNumbersFactory.createNumber(this.getWeighedPartValue());
		} else throw new EBarcodeException(Messages.getInstance().getString("TBarcode.TBarcode_nieoprogramowany_sposob_interpretacji_czesci_zmiennej"));
	}

	@Override
	public INumber getWeighedPartValue() throws EBarcodeException {
		if (!this.loc_isWeighed) throw new EBarcodeException(this.loc_code + Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		// A code containing '?' counts as normalized (see isNormalized). Such a code yields zero
		// instead of being parsed by the format.
		if (this.isNormalized()) {
			return TNumbersFactory.createNumber(0);
		} else return TNumbersFactory.createNumber(this.loc_format.getWeighedPart(this.loc_code));
	}

	@Override
	public INumber getWeighedPartValue(INumber pricePerItem) throws EBarcodeException {
		if (!this.loc_isWeighed) throw new EBarcodeException(this.loc_code + Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		// Mirror of getWeighedPartQuantity. VALUE returns the part unchanged, while QUANTITY
		// multiplies it by pricePerItem, so 0.750 at 20.00 gives 15.00.
		if (this.loc_format.getWeighedPartInterpretation() == IBarcodeFormat.WeighedPartInterpretation.VALUE) {
			return TNumbersFactory.createNumber(this.getWeighedPartValue());
		} else if (this.loc_format.getWeighedPartInterpretation() == IBarcodeFormat.WeighedPartInterpretation.QUANTITY) {
			return TNumbersFactory.createNumber(this.getWeighedPartValue().multiply(pricePerItem));
		} else throw new EBarcodeException(Messages.getInstance().getString("TBarcode.TBarcode_nieoprogramowany_sposob_interpretacji_czesci_zmiennej"));
	}

	@Override
	public IBarcodeFormat getCompatibleBarcodeFormat() throws EBarcodeException {
		// Tests loc_format rather than loc_isWeighed, but the two are set together, so the outcome
		// matches.
		if (this.loc_format == null) throw new EBarcodeException(this.loc_code + Messages.getInstance().getString("TBarcode.nie_jest_kodem_wazonym"));
		return this.loc_format;
	}

	@Override
	public INumber getMultiplier() {
		return TNumbersFactory.createNumber(locMultiplier);
	}

	@Override
	public void setMultiplier(INumber multiplier) {
		this.locMultiplier=TNumbersFactory.createNumber(multiplier);
	}

	private boolean isNormalized() {
		// Only weighed codes can be normalized. A non-weighed code containing '?' still returns
		// false.
		if (!this.loc_isWeighed) return false;
		if (this.loc_code.contains("?")) return true;
		return false;
	}

	@Override
	public UdrIdentifier getId() {
		return this.DbId.duplicateUdr();
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public int getPriceLevel() {
		return this.locPriceLevel;
	}

	@Override
	public void setPriceLevel(int priceLevel) {
		this.locPriceLevel = priceLevel;
	}

	@Override
	public String getName() {
		return this.locName;
	}

	@Override
	public void setName(String name) {
		// A null name throws NullPointerException from the String constructor.
		this.locName = new String(name);
	}

}
