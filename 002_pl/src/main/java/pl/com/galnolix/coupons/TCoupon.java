/*
 * Package-private coupon object behind the factory's createCoupon and createBon. The first two
 * constructors build a coupon tied to a transaction and UUID, defaulting to type kupon, amount
 * type kwota, currency PLN and placeholder rule data. The third builds a standalone, always
 * accepted coupon with no transaction, stamped with the time of construction, and derives its
 * barcode from a stored base barcode. Because that base never changes, feelBarcodeWithAmount
 * always starts from the same value however often it is called, while fillCoupon overwrites
 * barcode, validity and image directly.
 */
package pl.com.galnolix.coupons;

import java.util.UUID;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

class TCoupon implements ICouponsPmtCoupon
{
	private final CouponType couponType;
	private final CouponAmountType couponAmountType;
	/**
	 * Barcode exactly as passed to a constructor; amount-based barcodes are always rebuilt from
	 * this, not from the current barcode.
	 */
	private final String locBaseBarcode;
	private String barcode;
	private INumber amount;
	private IDateTime validFrom;
	private IDateTime validTo;
	private final String couponId;
	private final String couponAuthId;
	private final ICouponsPmtTransaction transaction;
	private final String description;
	private final boolean accepted;
	private final IDateTime transactionTime;
	private final UUID transactionUUID;
	private final String currencyCode;
	/**
	 * Image set by fillCoupon; while it is null, getLogo falls back to the bundled coupon_logo.png
	 * resource.
	 */
	private JavaAwt_Image locImage = null;
	/**
	 * Only the third constructor sets this; the first two leave it false.
	 */
	private boolean isBarcodeBasedOnAmount = false;
	private ICouponsPmtCouponAddionalInfo addtionalInfo = null;
	
	/**
	 * Transaction-bound coupon with an empty auth id and placeholder rule data: ids -1 and empty
	 * strings.
	 */
	TCoupon(String barcode, INumber amount, IDateTime validFrom, IDateTime validTo, String couponId, boolean accepted, String description, IDateTime transactionTime, ICouponsPmtTransaction transaction, UUID transactionUUID)
	{
		this.barcode = barcode;
		this.locBaseBarcode = barcode;
		this.amount = amount;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.couponId = couponId;
		this.description = description;
		this.accepted = accepted;
		this.transaction = transaction;
		this.couponAmountType = CouponAmountType.kwota;
		this.transactionTime = transactionTime;	
		this.transactionUUID = transactionUUID;
		this.couponType = CouponType.kupon; 
		this.addtionalInfo = new TCouponAdditionalInfo(-1, -1, "", "", "", "");
		currencyCode = "PLN";
		this.couponAuthId = "";
	}
	
	/**
	 * Same as the previous constructor, except that it stores the given authorisation id.
	 */
	TCoupon(String barcode, INumber amount, IDateTime validFrom, IDateTime validTo, String couponId, boolean accepted, String description, IDateTime transactionTime, ICouponsPmtTransaction transaction, UUID transactionUUID, String couponAuthId)
	{
		this.barcode = barcode;
		this.locBaseBarcode = barcode;
		this.amount = amount;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.couponId = couponId;
		this.description = description;
		this.accepted = accepted;
		this.transaction = transaction;
		this.couponAmountType = CouponAmountType.kwota;
		this.transactionTime = transactionTime;	
		this.transactionUUID = transactionUUID;
		this.couponType = CouponType.kupon; 
		this.addtionalInfo = new TCouponAdditionalInfo(-1, -1, "", "", "", "");
		currencyCode = "PLN";
		this.couponAuthId = couponAuthId;
	}
	
	/**
	 * The barcode is assigned as the base first, because feelBarcodeWithAmount in the branch below
	 * reads locBaseBarcode.
	 */
	TCoupon(CouponType couponType, String barcode, INumber amount, IDateTime validFrom, IDateTime validTo, 
			String couponId, CouponAmountType amountType, String description, boolean isBarcodeBasedOnAmount, 
			boolean keepBarcode, ICouponsPmtCouponAddionalInfo addtionalInfo, String currencyCode)
	{
		this.couponType = couponType;
		this.barcode = barcode;
		this.locBaseBarcode = barcode;
		this.amount = amount;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.couponId = couponId;
		this.description = description;
		this.accepted = true;
		transaction = null;
		this.isBarcodeBasedOnAmount = isBarcodeBasedOnAmount;
		// keepBarcode wins and keeps the base barcode unchanged. Otherwise, an amount-based coupon
		// gets a five-digit amount suffix before TTools.calculateEAN13Sum. Otherwise, only
		// TTools.calculateEAN13Sum is applied to the base.
		if(keepBarcode)
			this.barcode = locBaseBarcode;
		else if(this.isBarcodeBasedOnAmount)
			feelBarcodeWithAmount(amount);
		else
			this.barcode = TTools.calculateEAN13Sum(locBaseBarcode);
		this.couponAmountType = amountType;
		transactionTime = TDateTimeFactory.createDateTime();	
		transactionUUID = null;
		this.addtionalInfo = addtionalInfo;
		this.currencyCode = currencyCode;
		this.couponAuthId = "";
	}
	
	
	@Override
	public String getBarcode()
	{
		return barcode;
	}

	/**
	 * Leaves locBaseBarcode as it is, so a later feelBarcodeWithAmount rebuilds from the
	 * constructor's barcode, not from the one given here.
	 */
	@Override
	public void fillCoupon(String barcode, IDateTime valid_from, IDateTime valid_to,JavaAwt_Image locImage)
	{
		// A 16-character barcode is stored unchanged; any other length goes through
		// TTools.calculateEAN13Sum.
		if(barcode.length() == 16)
			this.barcode = barcode;
		else
			this.barcode = TTools.calculateEAN13Sum(barcode);
		this.validFrom = valid_from;
		this.validTo = valid_to;
		this.locImage = locImage;
	}
	
	@Override
	public INumber getAmount()
	{
		return amount;
	}
	
	@Override
	public IDateTime getValidFrom()
	{
		return validFrom;
	}
	
	@Override
	public IDateTime getValidTo()
	{
		return validTo;
	}
	
	@Override
	public String getCouponId()
	{
		return couponId;
	}

	@Override
	public String getDescription()
	{
		return description;
	}
	
	@Override
	public ICouponsPmtTransaction getTransaction()
	{
		return transaction;
	}
	
	/**
	 * Changes only the amount; the barcode keeps whatever amount it was built with until
	 * feelBarcodeWithAmount is called.
	 */
	@Override
	public void setAmount(INumber amount)
	{
		this.amount = amount;
	}
	
	@Override
	public void feelBarcodeWithAmount(INumber amount) 
	{
		// amount is appended to the base barcode as five zero-padded digits
		int amountExp = amount.asInt();
		// Amounts above 99999 are capped so the suffix stays five digits; for example, 123456
		// becomes 99999.
		if(amountExp > 99999)
			amountExp = 99999;
		// Prefixing five zeros and keeping the last five characters pads the value, e.g. 42 gives
		// "0000042", then "00042".
		String exp = "00000" + amountExp + "";
		exp = exp.substring(exp.length() - 5);
		// Base plus suffix goes through TTools.calculateEAN13Sum and replaces barcode; calling
		// again with another amount replaces the suffix rather than adding a second one.
		this.barcode = TTools.calculateEAN13Sum(locBaseBarcode + exp);
	}
	
	@Override
	public CouponAmountType getCouponAmountType()
	{
		return couponAmountType;
	}
	
	@Override
	public boolean isAccepted() 
	{
		return accepted;
	}
	
	@Override
	public IDateTime getTtransactionTime()
	{
		return transactionTime;
	}
	
	/**
	 * Needs a transaction UUID, which only the first two constructors set; the third leaves it
	 * null.
	 */
	@Override
	public String getTransactionId()
	{
		return transactionUUID.toString();
	}
	
	@Override
	public boolean isBarcodeBasedOnAmount() 
	{
		return isBarcodeBasedOnAmount;
	}
	
	/**
	 * Returns the fillCoupon image if one was set; otherwise it reads the resource again on every
	 * call, and any Throwable while reading yields null instead of propagating.
	 */
	@Override
	public JavaAwt_Image getLogo() 
	{
		if(locImage != null)
			return locImage;
		try
		{
			return TAndroSharedTools.readImage(TCoupon.class, "/pl/com/galnolix/coupons/coupon_logo.png");
		}
		catch(Throwable e)
		{
			return null;
		}
	}
	@Override
	public CouponType getCouponType() 
	{
		return couponType;
	}

	@Override
	public ICouponsPmtCouponAddionalInfo getAdditionalInfo() 
	{
		return addtionalInfo;
	}
	
	@Override
	public String getCurrencyCode() 
	{
		return currencyCode;
	}

	@Override
	public String getCouponAuthId() 
	{
		return couponAuthId;
	}


	
}
