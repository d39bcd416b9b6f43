/*
 * Supplies the printable text of a discount coupon to a print template. The constructor wraps the
 * shop name and the description into 38-character lines, which serve as the rows of the
 * ds_ShopName and ds_Description sections; all other fields are read from the shop info and the
 * coupon when requested. Unknown repeatable fields return "%name?" and unknown single fields
 * "@name?" as visible markers.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Adapter danych kuponu rabatowego na drukarce fiskalnej
 * 
 * 
 */
class TAdapterFiscalCoupon implements IDocumentPrintData {

	// ///////////////////////////////////////
	private final IShopInfo shopInfo;

	// // obrabiane dane
	private final ICouponsPmtCoupon coupon;
	private final String posNo;
	private final String stringsShopName[];
	private final String stringsDescription[];

	// // nazwy obslugiwanych sekcji
	private static final String ds_ShopName = "ds_ShopName";

	private static final String ds_Description = "ds_Description";

	/**
	 * Coupon lines are wrapped wider than the 32 characters used by the cash document and the
	 * daily report.
	 */
	private static final int PRINTER_LINE_LEN = 38;

	// //////////////////////////////////////////////////////////////////////////

	TAdapterFiscalCoupon(IShopInfo shopInfo, ICouponsPmtCoupon coupon, String posNo) {
		super();
		this.shopInfo = shopInfo;
		this.coupon = coupon;
		this.posNo = posNo;
		this.stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
		// An empty or null description still gives one blank row, so the ds_Description section
		// always repeats at least once.
		if (coupon.getDescription() != null && coupon.getDescription().length() > 0)
			this.stringsDescription = TTools.wrapWordsToStrings(coupon.getDescription(), PRINTER_LINE_LEN);
		else
			this.stringsDescription = new String[] { "" };
	}

	// //////////////////////////////////////////////////////////////////////////
	// Metody IDocumentPrintData

	/**
	 * Pobranie obrazka o podanej nazwie z repozytorium danych
	 */
	@Override
	public Image getImage(String dataSectionName, String imageName) {
		// Only "ig_Logo" returns an image, taken from the coupon's logo; any other image name gets
		// null.
		if (imageName.equals("ig_Logo"))
			return coupon.getLogo().getImage();

		return null;
	}

	/**
	 * Pobranie liczby powtorzen sekcji
	 */
	@Override
	public int getSectionRepetitionY(String dataSectionName) {

		// pobranie liczby powtorzen
		if (dataSectionName.equals(ds_ShopName))
			return stringsShopName.length;
		else if (dataSectionName.equals(ds_Description))
			return stringsDescription.length;
		else
			return 1;
	}

	/**
	 * Pobranie liczby powtorzen sekcji w poziomie
	 */
	@Override
	public int getSectionRepetitionX(String dataSectionName) {

		// pobranie liczby powtorzen
		return 1;
	}

	/**
	 * Informacja o tym czy okreslona podsekcja jest wyswietlana
	 */
	@Override
	public boolean isSubsectionVisible(String subsectionPath) {
		return false;
	}

	/**
	 * Pobranie wartosci pola z repozytorium danych
	 */
	@Override
	public String getFieldRepeatable(String dataSectionName, int indexY, int indexX, String fieldName) {
		// indexY must be below the length reported by getSectionRepetitionY for the same section.
		if (dataSectionName.equals(ds_ShopName)) {
			return stringsShopName[indexY];
		} else if (dataSectionName.equals(ds_Description)) {
			return stringsDescription[indexY];
		} else
			return "%" + fieldName + "?";
	}

	/**
	 * Pobranie wartosci pola z repozytorium danych
	 */
	@Override
	public String getField(String dataSectionName, String fieldName) {
		// /////////////////////////////////////////////
		// pola zawartosci
		if (fieldName.equals("uf_ShopAddress"))
			return shopInfo.getUlicaDomLokal();
		else if (fieldName.equals("uf_ShopAddress2"))
			return shopInfo.getMiastoPoczta();
		else if (fieldName.equals("uf_ShopPostalCode"))
			return shopInfo.getZIPCode();
		else if (fieldName.equals("uf_ShopCity"))
			return shopInfo.getCity();
		else if (fieldName.equals("uf_ShopNip"))
			return shopInfo.getNip();
		else if (fieldName.equals("uf_DocDate")) {
			// The print time is read when the field is requested; this format puts time before the
			// date, unlike the date-only fields below.
			return TDateTimeFactory.createDateTime().toStringFormatted("HH:mm dd-MM-yyyy");
		} else if (fieldName.equals("uf_PosNo"))
			return posNo;
		else if (fieldName.equals("uf_ValidForm")) {
			// A missing start or end date prints as empty text instead of failing.
			if (coupon.getValidFrom() != null)
				return coupon.getValidFrom().toStringFormatted("dd-MM-yyyy");
			else
				return "";
		} else if (fieldName.equals("uf_ValidTo")) {
			if (coupon.getValidTo() != null)
				return coupon.getValidTo().toStringFormatted("dd-MM-yyyy");
			else
				return "";
		} else if (fieldName.equals("uf_Description")) {
			if (coupon.getDescription() != null && coupon.getDescription().length() > 0)
				return "";
			else
				return "";
		} else if (fieldName.equals("uf_Amount")) {
			// Percent coupons print e.g. 15 as "15.00 %"; amount coupons append a currency suffix
			// instead.
			if (coupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent)
				return coupon.getAmount().toStringFormatted("0.00") + " %";
			else {
				// The suffix defaults to a resource text and is replaced by a space and the
				// coupon's own code when one is set, so 10 in EUR prints "10.00 EUR".
				String curCode = Messages.getInstance().getString("TAdapterFiscalCoupon.PLN");
				if (coupon.getCurrencyCode() != null && coupon.getCurrencyCode().length() > 0)
					curCode = " " + coupon.getCurrencyCode();
				return coupon.getAmount().toStringFormatted("0.00") + curCode;
			}
		} else if (fieldName.equals("uf_Barcode"))
			return coupon.getBarcode();
		else
			return "@" + fieldName + "?";
	}
}
