/*
 * Collects the lines, packaging, VAT totals, payments, foreign currency and extra info of one
 * receipt, then hands them to a template-driven document printer as row counts per ds_ section and
 * text per uf_ field. While the sale runs, printRecItem, stornoRecItem, printRecPackage and
 * stornoRecPackage add to and remove from the item and package lists. endFiscalReceipt then stores
 * the total, builds the sorted VAT table and fills the payment, currency and extra-info maps.
 * Printing must come after endFiscalReceipt, because uf_Total and the VAT, payment and currency
 * sections read state that it creates. Every line value goes through calculateItemValue with the
 * single ROUNDUP_METHOD.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Adapter zwracający dane wydruku bezfiskalnego.
 */
public class TAdapterFiscalReceipt implements IDocumentPrintData,
		IFiscalPrinter.IFPTransactionId {
	/**
	 * Source of the header fields: the shop name is wrapped into stringsShopName, and address,
	 * postal code, city and NIP are read live in getField.
	 */
	protected final IShopInfo shopInfo;
	protected final IFiscalPrinter.IFPOperator operator;
	/**
	 * ecrNumber and systemNo are printed as given and also parsed with Integer.valueOf for
	 * uf_Barcode, so that field throws NumberFormatException when either is not an integer.
	 */
	protected final String ecrNumber;
	protected final String systemNo;
	/**
	 * The shop name split into rows of at most PRINTER_LINE_LEN (32) characters; each element is
	 * one ds_ShopName row.
	 */
	protected final String[] stringsShopName;
	/**
	 * Footer lines; the ds_Footer row count is this array's length and uf_Footer indexes into it,
	 * so the array must not be null.
	 */
	protected final String[] cfgAddLines;
	/**
	 * When true and any item has a discount, items go to the ds_LineWithDiscount section and the
	 * ds_TotalDiscount row is hidden.
	 */
	protected boolean cfgPrintLineDiscount;

	/**
	 * Set only by endFiscalReceipt; until then it is null and uf_Total cannot be formatted.
	 */
	private INumber endTotal = null;

	/**
	 * Konstruktor.
	 * 
	 * @param _shopInfo
	 *            interfejs dostarczający informacje o sklepie do nagłówka
	 *            wydruku
	 * @param _operator
	 *            obiekt operatora
	 * @param _ecrNumber
	 *            numer kasy
	 * @param _systemNo
	 *            numer systemowy paragonu
	 * @param _openCloseReceiptSupported
	 *            flaga informująca czy obsługa paragonów otwartych i
	 *            zamkniętych jest dostępna w drukarce
	 * @param _airlineTicketInfo
	 *            informacje o bilecie linii lotniczej
	 * @param _addLines
	 *            dodatkowe wiersze
	 * @param _printLineDiscount
	 *            powinna wydrukować po raz osobny rabat liniowy
	 */
	public TAdapterFiscalReceipt(IShopInfo _shopInfo,
			IFiscalPrinter.IFPOperator _operator, String _ecrNumber,
			String _systemNo, boolean _openCloseReceiptSupported,
			IFiscalPrinter.IFPAirlineTicketInfo _airlineTicketInfo,
			String[] _addLines, boolean _printLineDiscount) {

		shopInfo = _shopInfo;
		operator = _operator;
		ecrNumber = _ecrNumber;
		systemNo = _systemNo;

		// The name is wrapped once here, so the row count from getSectionRepetitionY and the row
		// indices in getFieldRepeatable always refer to the same array.
		stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(),
				PRINTER_LINE_LEN);
		cfgAddLines = _addLines;
		cfgPrintLineDiscount = _printLineDiscount;
	}

	/*
	 * @see
	 * pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData#getImage(java
	 * .lang.String, java.lang.String)
	 */
	@Override
	public Image getImage(String _name, String _param) {
		// The receipt has no images, so every image slot in the template receives null.
		return null;
	}

	/*
	 * @see
	 * pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData#getSectionRepetitionY
	 * (java.lang.String)
	 */
		@Override
		public int getSectionRepetitionY(String _section) {

			// Maps each section name to its row count, and getFieldRepeatable is then called once
			// per row with _Yi from 0 to count-1.
			if (_section.equals("ds_ShopName"))
				return stringsShopName.length;

			// The two item sections exclude each other. If any item has a discount and
			// cfgPrintLineDiscount is set, all items go to ds_LineWithDiscount; otherwise all go
			// to ds_LineWithoutDiscount. For example, three items with one at 10% and the flag on
			// give 0 and 3.
			if (_section.equals("ds_LineWithoutDiscount"))
				if (isAnyLineDiscount && cfgPrintLineDiscount)
					return 0;
				else
					return recItems.size();

			if (_section.equals("ds_LineWithDiscount"))
				if (isAnyLineDiscount && cfgPrintLineDiscount)
					return recItems.size();
				else
					return 0;

			// recVatTable is empty until endFiscalReceipt runs calculateVatTable, so this section
			// prints no rows before then.
			if (_section.equals("ds_VatLine")) {
				return recVatTable.size();
			}
			// ds_Summa is a single row, shown only when at least one package line was sold or
			// returned.
			if (_section.equals("ds_Summa")) {
				if ((recPackagesSold.size() + recPackagesReturned.size()) == 0)
					return 0;
				return 1;
			}
			if (_section.equals("ds_PackageLineSold")) {
				return recPackagesSold.size();
			}
			if (_section.equals("ds_PackageLineReturned")) {
				return recPackagesReturned.size();
			}
			// Each payment section has one row when endFiscalReceipt stored a nonzero amount for
			// that form and none otherwise. The matching uf_Pmt field therefore only prints when
			// its map entry exists.
			if (_section.equals("ds_PmtCash")) {
				return recPaymentForm.get(EPaymentForm.Cash) == null ? 0 : 1;
			}
			if (_section.equals("ds_PmtCard")) {
				return recPaymentForm.get(EPaymentForm.Card) == null ? 0 : 1;
			}
			if (_section.equals("ds_PmtCredit")) {
				return recPaymentForm.get(EPaymentForm.Credit) == null ? 0 : 1;
			}
			if (_section.equals("ds_PmtCheck")) {
				return recPaymentForm.get(EPaymentForm.Check) == null ? 0 : 1;
			}
			if (_section.equals("ds_PmtMoneyTransfer")) {
				return recPaymentForm.get(EPaymentForm.MoneyTransfer) == null ? 0
						: 1;
			}
			if (_section.equals("ds_PmtResidual")) {
				return recPaymentForm.get(EPaymentForm.Residual) == null ? 0
						: 1;
			}
			if (_section.equals("ds_PmtCoupon")) {
				return recPaymentForm.get(EPaymentForm.Coupon) == null ? 0 : 1;
			}
			if (_section.equals("ds_PmtChange")) {
				return recPaymentForm.get(EPaymentForm.Change) == null ? 0 : 1;
			}
			if (_section.equals("ds_Currency")) {
				return recCurrency.size();
			}
			// The total-discount row is hidden when discounts are printed per line or when the
			// summed item discounts are zero.
			if (_section.equals("ds_TotalDiscount")) {
				return cfgPrintLineDiscount
						|| calculateTotalDiscount().isZero() ? 0 : 1;
			}
			// The extra-info sections follow the payment pattern: one row only when
			// endFiscalReceipt stored non-empty text for that info type.
			if (_section.equals("ds_AddTransactionNo")) {
				return recAddLines
						.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER) == null ? 0
						: 1;
			}
			if (_section.equals("ds_AddPoints")) {
				return recAddLines
						.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.LS_POINTS) == null ? 0
						: 1;
			}
			if (_section.equals("ds_AddPointsTotal")) {
				return recAddLines
						.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.LS_POINTS_TOTAL) == null ? 0
						: 1;
			}
			if (_section.equals("ds_AddCustomerCard")) {
				return recAddLines
						.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.CUSTOMER_CARD) == null ? 0
						: 1;
			}
			if (_section.equals("ds_AddCarLicensePlate")) {
				return recAddLines
						.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_LICENSE_PLATE) == null ? 0
						: 1;
			}
			if (_section.equals("ds_AddCarDriverName")) {
				return recAddLines
						.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_DRIVER_NAME) == null ? 0
						: 1;
			}
			if (_section.equals("ds_AddCarMileage")) {
				return recAddLines
						.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_MILEAGE) == null ? 0
						: 1;
			}
			if (_section.equals("ds_AddNip")) {
				return recAddLines
						.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.NIP_NUMBER) == null ? 0
						: 1;
			}

			if (_section.equals("ds_Footer"))
				return cfgAddLines.length;

			// Any other section name, including fixed header and summary sections, prints exactly
			// once.
			return 1;
		}

	/**
	 * Adds up before-minus-after values over items only, not packages, each rounded to 2 decimals.
	 * For example, 2 × 10.00 at 10% gives 20.00 - 18.00 = 2.00.
	 */
	private INumber calculateTotalDiscount() {
		INumber iTemp = TNumbersFactory.ZERO;
		for (TAfrRecItem rec : recItems) {
			iTemp = iTemp.add(calculateLineDiscountValue(rec.amount, rec.price,
					rec.discount));
		}
		return iTemp;
	}

	/**
	 * Every section is a single column, so _Xi in getFieldRepeatable is always 0.
	 */
	@Override
	public int getSectionRepetitionX(String arg0) {
		return 1;
	}

	/**
	 * No subsection is ever hidden; visibility is controlled only through row counts.
	 */
	@Override
	public boolean isSubsectionVisible(String arg0) {
		return true;
	}

	/*
	 * @see
	 * pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData#getFieldRepeatable
	 * (java.lang.String, int, int, java.lang.String)
	 */
	@Override
	public String getFieldRepeatable(String _section, int _Yi, int _Xi,
			String _field) {

		// _Yi is the row index within the section whose count getSectionRepetitionY returned. Both
		// item sections index recItems directly, because both count recItems.size().
		if (_field.equals("uf_ShopName")) {
			return stringsShopName[_Yi];
		}

		if (_field.equals("uf_ProdName")) {
			return recItems.get(_Yi).name;
		}
		if (_field.equals("uf_ProdQuantity")) {
			return recItems.get(_Yi).amount.toStringFormattedNoTrailingZeros(3);
		}
		if (_field.equals("uf_ProdUnitName")) {
			return recItems.get(_Yi).unitName;
		}
		if (_field.equals("uf_ProdPrice")) {
			return recItems.get(_Yi).price.toStringFormatted("0.00");
		}
		// The undiscounted line value, quantity × price rounded to 2 decimals, for example 3 ×
		// 1.99 = 5.97.
		if (_field.equals("uf_ProdValue")) {
			INumber iValue = calculateLineValueBeforeDiscount(
					recItems.get(_Yi).amount, recItems.get(_Yi).price);
			return iValue.toStringFormatted("0.00");
		}
		if (_field.equals("uf_ProdVatRate")) {
			return getVatRate(recItems.get(_Yi).vatRate);
		}

		// The rate column shows "--" without a discount and "value%" for a rate discount. It is
		// empty for an amount discount, whose value appears in the uf_ProdDiscountValue column.
		if (_field.equals("uf_ProdDiscountRate")) {
			IFiscalPrinter.IFPDiscount iDiscount = recItems.get(_Yi).discount;
			switch (iDiscount.getType()) {
			case NONE:
				return "--";
			case RATE:
				return iDiscount.getValue().toStringFormatted("0.00") + "%";
			case VALUE:
				return "";
			default:
				break;
			}
		}

		// A rate discount is shown as before minus after line value, so 2 × 10.00 at 10% gives
		// 2.00 formatted with the pattern -0.00. An amount discount prints the given amount with
		// the same pattern.
		if (_field.equals("uf_ProdDiscountValue")) {
			IFiscalPrinter.IFPDiscount iDiscount = recItems.get(_Yi).discount;
			switch (iDiscount.getType()) {
			case NONE:
				return "";
			case RATE:
				INumber iValue = calculateLineDiscountValue(
						recItems.get(_Yi).amount, recItems.get(_Yi).price,
						iDiscount);
				return iValue.toStringFormatted("-0.00");
			case VALUE:
				return iDiscount.getValue().toStringFormatted("-0.00");
			default:
				break;
			}
		}

		// Package rows come from the list chosen by the section name in selectPackRec.
		if (_field.equals("uf_PackQuantity")) {
			return selectPackRec(_section).get(_Yi).amount
					.toStringFormattedNoTrailingZeros(3);
		}
		if (_field.equals("uf_PackPrice")) {
			return selectPackRec(_section).get(_Yi).price
					.toStringFormatted("0.00");
		}
		// The package value after its discount, with "!" appended whenever the line carries any
		// discount type other than NONE.
		if (_field.equals("uf_PackValue")) {
			ArrayList<TAfrRecPackage> iRecPack = selectPackRec(_section);
			boolean isDiscount = iRecPack.get(_Yi).discount.getType() != IFiscalPrinter.FPDiscountType.NONE;
			INumber iValue = calculateLineValueAfterDiscount(
					iRecPack.get(_Yi).amount, iRecPack.get(_Yi).price,
					iRecPack.get(_Yi).discount);
			return iValue.toStringFormatted("0.00")
					+ (isDiscount ? "!" : "");
		}

		// VAT rows follow the order of recVatTable, which calculateVatTable sorts with taxable
		// rates first from highest to lowest and tax-free last.
		if (_field.equals("uf_VatRate")) {
			return getVatRate(recVatTable.get(_Yi).vatRate);
		}
		if (_field.equals("uf_VatBrt")) {
			return recVatTable.get(_Yi).vatBrt.toStringFormatted("0.00");
		}
		if (_field.equals("uf_VatNet")) {
			return recVatTable.get(_Yi).vatNet.toStringFormatted("0.00");
		}
		if (_field.equals("uf_VatVat")) {
			return recVatTable.get(_Yi).vatVat.toStringFormatted("0.00");
		}

		// Foreign-currency rows: the amount in that currency, the exchange rate to 4 decimals and
		// the converted value, as stored by endFiscalReceipt.
		if (_field.equals("uf_CurrAmount")) {
			return recCurrency.get(_Yi).amount.toStringFormatted("0.00");
		}
		if (_field.equals("uf_CurrRate")) {
			return recCurrency.get(_Yi).rate.toStringFormatted("0.0000");
		}
		if (_field.equals("uf_CurrValue")) {
			return recCurrency.get(_Yi).value.toStringFormatted("0.00");
		}
		if (_field.equals("uf_CurrName")) {
			return recCurrency.get(_Yi).name;
		}

		if (_field.equals("uf_Footer")) {
			return cfgAddLines[_Yi];
		}
		// An unknown row field comes back as "%" plus its name, so a template typo shows on the
		// printout.
		return "%" + _field;
	}

	/*
	 * @see
	 * pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData#getField(java
	 * .lang.String, java.lang.String)
	 */
	@Override
	public String getField(String _section, String _field) {

		// The clock is read on every call, so uf_DocDate and uf_DocTime come from separate reads
		// and can straddle midnight.
		IDateTime iTime = TDateTimeFactory.createDateTime();

		if (_field.equals("uf_ShopAddress"))
			return shopInfo.getStreet();

		if (_field.equals("uf_ShopPostalCode"))
			return shopInfo.getZIPCode();

		if (_field.equals("uf_ShopCity"))
			return shopInfo.getCity();

		if (_field.equals("uf_ShopNip"))
			return shopInfo.getNip();

		if (_field.equals("uf_DocDate"))
			return iTime.toStringFormatted("yyyy-MM-dd");

		if (_field.equals("uf_DocTime"))
			return iTime.toStringFormatted("HH:mm:ss");

		if (_field.equals("uf_DocNumber")) {
			return systemNo;
		}
		if (_field.equals("uf_DocPosName"))
			return ecrNumber;

		if (_field.equals("uf_DocCashierName"))
			return operator.getFirstName() + " " + operator.getFamilyName();

		// Zero-padded concatenation of 1 (4 digits), the ECR number (2), 1 (2) and the system
		// number (7). For example, ECR "3" and number "125" give "000103010000125". Wider values
		// are not cut, only made longer.
		if (_field.equals("uf_Barcode")) {
			return String.format("%04d%02d%02d%07d", 1,
					Integer.valueOf(ecrNumber), 1, Integer.valueOf(systemNo));
		}

		// The sum of the vatVat column of the VAT table.
		if (_field.equals("uf_VatTotal")) {
			return calculateVatTotal().toStringFormatted("0.00");
		}

		// uf_Total prints the value passed to endFiscalReceipt as is. uf_TotalWithPackages
		// recomputes items plus sold and returned packages; returned amounts are zero or negative,
		// so with positive prices they lower the sum.
		if (_field.equals("uf_Total")) {
			return endTotal.toStringFormatted("0.00");
		}
		if (_field.equals("uf_TotalWithPackages")) {
			return calculateTotalWithPackage().toStringFormatted("0.00");
		}

		// These lookups expect the map entry to exist. That holds when the field sits inside its
		// ds_Pmt section, whose row count is zero for a missing entry.
		if (_field.equals("uf_PmtCash"))
			return recPaymentForm.get(EPaymentForm.Cash).getValue()
					.toStringFormatted("0.00");
		if (_field.equals("uf_PmtCard"))
			return recPaymentForm.get(EPaymentForm.Card).getValue()
					.toStringFormatted("0.00");
		if (_field.equals("uf_PmtCredit"))
			return recPaymentForm.get(EPaymentForm.Credit).getValue()
					.toStringFormatted("0.00");
		if (_field.equals("uf_PmtCheck"))
			return recPaymentForm.get(EPaymentForm.Check).getValue()
					.toStringFormatted("0.00");
		if (_field.equals("uf_PmtCoupon"))
			return recPaymentForm.get(EPaymentForm.Coupon).getValue()
					.toStringFormatted("0.00");
		if (_field.equals("uf_PmtMoneyTransfer"))
			return recPaymentForm.get(EPaymentForm.MoneyTransfer).getValue()
					.toStringFormatted("0.00");
		if (_field.equals("uf_PmtResidual"))
			return recPaymentForm.get(EPaymentForm.Residual).getValue()
					.toStringFormatted("0.00");
		if (_field.equals("uf_PmtChange"))
			return recPaymentForm.get(EPaymentForm.Change).getValue()
					.toStringFormatted("0.00");

		if (_field.equals("uf_TotalDiscount"))
			return calculateTotalDiscount().toStringFormatted("0.00");

		// The stored extra-info text, or null when endFiscalReceipt saw no non-empty text of that
		// type.
		if (_field.equals("uf_AddTransactionNo"))
			return recAddLines
					.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER);
		if (_field.equals("uf_AddPoints"))
			return recAddLines
					.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.LS_POINTS);
		if (_field.equals("uf_AddPointsTotal"))
			return recAddLines
					.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.LS_POINTS_TOTAL);
		if (_field.equals("uf_AddCustomerCard"))
			return recAddLines
					.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.CUSTOMER_CARD);
		if (_field.equals("uf_AddCarLicensePlate"))
			return recAddLines
					.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_LICENSE_PLATE);
		if (_field.equals("uf_AddCarDriverName"))
			return recAddLines
					.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_DRIVER_NAME);
		if (_field.equals("uf_AddCarMileage"))
			return recAddLines
					.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_MILEAGE);
		if (_field.equals("uf_AddNip"))
			return recAddLines
					.get(IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType.NIP_NUMBER);

		// An unknown document field prints as "@name?", which marks it on the output.
		return "@" + _field + "?";
	}

	// --------------------------------------------------------------------------------------------

	private ArrayList<TAfrRecPackage> selectPackRec(String _section) {
		// Any section other than ds_PackageLineSold, including ds_PackageLineReturned, maps to the
		// returned list.
		if (_section.equals("ds_PackageLineSold")) {
			return recPackagesSold;
		} else {
			return recPackagesReturned;
		}
	}

	/**
	 * A tax-free rate prints as "zw"; other rates print as a percentage with at most 2 decimals.
	 */
	private String getVatRate(IFiscalPrinter.IFPVatRate _vatRate) {
		if (_vatRate.isTaxFree()) {
			return "zw";
		} else {
			return _vatRate.getValue().toStringFormattedNoTrailingZeros(2)
					+ "%";
		}
	}

	/**
	 * The discount amount is the undiscounted value minus the discounted value, rounded to 2
	 * decimals, so it matches what the printed columns imply.
	 */
	private INumber calculateLineDiscountValue(INumber _amount,
			INumber _price, IFiscalPrinter.IFPDiscount _discount) {

		return calculateLineValueBeforeDiscount(_amount, _price).subtract(
				calculateLineValueAfterDiscount(_amount, _price, _discount))
				.round(2);
	}

	/**
	 * Fixes the rounding branch of calculateItemValue used by every value on this printout, so
	 * line values, totals and the VAT table always agree.
	 */
	static final IFiscalPrinter.FPRecItemRoundupMethod ROUNDUP_METHOD = IFiscalPrinter.FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;

	/**
	 * The undiscounted value is computed by passing a zero NONE discount through the same
	 * calculation.
	 */
	private INumber calculateLineValueBeforeDiscount(INumber _amount,
			INumber _price) {
		return calculateItemValue(_amount, _price, new TAfrDiscount(
				TNumbersFactory.ZERO, IFiscalPrinter.FPDiscountType.NONE),
				ROUNDUP_METHOD);
	}

	private INumber calculateLineValueAfterDiscount(INumber _amount,
			INumber _price, IFiscalPrinter.IFPDiscount _discount) {
		return calculateItemValue(_amount, _price, _discount, ROUNDUP_METHOD);
	}

	/**
	 * Returns only the discounted line value. The chosen method decides whether a rate discount is
	 * rounded on the unit price or on the line value. A method not matched below leaves the result
	 * at zero.
	 */
	private INumber calculateItemValue(INumber _amount, INumber _price,
			IFiscalPrinter.IFPDiscount _discount,
			IFiscalPrinter.FPRecItemRoundupMethod _roundupMethod) {

		INumber iBeforeDiscount = TNumbersFactory.createNumber(0);
		INumber iAfterDiscount = TNumbersFactory.createNumber(0);
		INumber iRate = TNumbersFactory.createNumber(0);

		switch (_roundupMethod) {

		case DISCOUNT_IN_PRICE:

			switch (_discount.getType()) {
			case NONE:
				iBeforeDiscount = _amount.multiply(_price).round(2);
				iAfterDiscount = iBeforeDiscount;
				break;
			// The unit price is discounted and rounded first, then multiplied by quantity. For
			// example, 10 × 0.99 at 10% gives 0.891 → 0.89 per unit, then 8.90 for the line.
			case RATE:
				iRate = _discount.getValue().divideStd(
						TNumbersFactory.createNumber(100), 4);
				iAfterDiscount = _price.multiply(
						(TNumbersFactory.createNumber(1)).subtract(iRate))
						.round(2);
				iBeforeDiscount = _price;
				iAfterDiscount = _amount.multiply(iAfterDiscount).round(2);
				break;
			// An amount discount is subtracted once from the rounded line value, not per unit.
			case VALUE:
				iBeforeDiscount = _amount.multiply(_price).round(2);
				iAfterDiscount = iBeforeDiscount.subtract(_discount.getValue());
				break;
			}
			break;

		// The rate is applied to the rounded line value instead, so 10 × 0.99 at 10% gives 9.90 ×
		// 0.9 = 8.91.
		case DISCOUNT_IN_VALUE_1:

			iBeforeDiscount = _amount.multiply(_price).round(2);
			iBeforeDiscount = iBeforeDiscount.round(2);
			iAfterDiscount = iBeforeDiscount;

			switch (_discount.getType()) {
			case NONE:
				break;
			case RATE:
				iRate = _discount.getValue().divideStd(
						TNumbersFactory.createNumber(100), 4);
				iAfterDiscount = iAfterDiscount.multiply(
						(TNumbersFactory.createNumber(1)).subtract(iRate))
						.round(2);
				break;
			case VALUE:
				iAfterDiscount = iAfterDiscount.subtract(_discount.getValue());
				break;
			}

			break;

		// The discount amount is computed as value × percent / 100 to 2 decimals and then
		// subtracted, so 9.90 at 10% loses 0.99 and gives 8.91.
		case DISCOUNT_IN_VALUE_2:

			iBeforeDiscount = _amount.multiply(_price).round(2);
			iBeforeDiscount = iBeforeDiscount.round(2);
			iAfterDiscount = iBeforeDiscount;
			switch (_discount.getType()) {
			case NONE:
				break;
			case RATE:
				iAfterDiscount = iAfterDiscount.subtract(iAfterDiscount
						.multiply(_discount.getValue()).divideStd(
								TNumbersFactory.createNumber(100), 2));
				break;
			case VALUE:
				iAfterDiscount = iAfterDiscount.subtract(_discount.getValue());
				break;
			}

			break;
		}
		return iAfterDiscount;
	}

	/**
	 * Item values plus both package lists, each line computed after its own discount.
	 */
	private INumber calculateTotalWithPackage() {
		INumber iTemp = TNumbersFactory.ZERO;
		for (TAfrRecItem rec : recItems) {
			iTemp = iTemp.add(calculateItemValue(rec.amount, rec.price,
					rec.discount, ROUNDUP_METHOD));
		}
		for (TAfrRecPackage rec : recPackagesSold) {
			iTemp = iTemp.add(calculateItemValue(rec.amount, rec.price,
					rec.discount, ROUNDUP_METHOD));
		}
		for (TAfrRecPackage rec : recPackagesReturned) {
			iTemp = iTemp.add(calculateItemValue(rec.amount, rec.price,
					rec.discount, ROUNDUP_METHOD));
		}
		return iTemp;
	}

	private INumber calculateVatTotal() {
		INumber iTemp = TNumbersFactory.ZERO;
		for (TAfrRecVat rec : recVatTable) {
			iTemp = iTemp.add(rec.vatVat);
		}
		return iTemp;
	}

	/**
	 * Rebuilds the table from scratch, so a repeated call does not double amounts. All tax-free
	 * items share one row, and taxable items are grouped by numeric rate using compareTo. For
	 * example, items 10.00 at 23%, 5.00 at 23% and 3.00 tax-free give two rows, with gross 15.00
	 * and 3.00.
	 */
	private void calculateVatTable() {
		recVatTable.clear();
		TAfrRecVat ngVatItem;
		for (TAfrRecItem recItem : recItems) {
			ngVatItem = null;
			for (TAfrRecVat vatItem : recVatTable) {
				if (recItem.vatRate.isTaxFree() && vatItem.vatRate.isTaxFree()) {
					ngVatItem = vatItem;
					break;
				} else if (!recItem.vatRate.isTaxFree()
						&& !vatItem.vatRate.isTaxFree()
						&& recItem.vatRate.getValue().compareTo(
								vatItem.vatRate.getValue()) == 0) {
					ngVatItem = vatItem;
					break;
				}
			}

			if (ngVatItem == null) {
				ngVatItem = new TAfrRecVat(recItem.vatRate,
						TNumbersFactory.ZERO, TNumbersFactory.ZERO,
						TNumbersFactory.ZERO);
				recVatTable.add(ngVatItem);
			}
			// The row accumulates the item's discounted value as gross, and net and VAT are
			// rederived after each addition.
			ngVatItem.add(calculateItemValue(recItem.amount, recItem.price,
					recItem.discount, ROUNDUP_METHOD));
		}

		// sortuj tablicę VAT
		TAfrRecVat[] iArray = recVatTable
				.toArray(new TAfrRecVat[recVatTable.size()]);
		// The ordering comes from TAfrRecVat.compareTo: taxable rates first from highest to
		// lowest, then tax-free.
		Arrays.sort(iArray);
		recVatTable.clear();
		for (TAfrRecVat item : iArray) {
			recVatTable.add(item);
		}
	}

	// --------------------------------------------------------------------------------------------

   static protected final int PRINTER_LINE_LEN = 32;
   
   /**
    * One sale line exactly as passed to printRecItem. stornoRecItem compares every field to find
    * the line to remove.
    */
   protected class TAfrRecItem {

      public TAfrRecItem(String _name, String _unitName,
            IFiscalPrinter.IFPVatRate _vatRate, INumber _amount,
            INumber _price, IFiscalPrinter.IFPDiscount _discount) {
         name = _name;
         unitName = _unitName;
         vatRate = _vatRate;
         amount = _amount;
         price = _price;
         discount = _discount;
      }

      private final String name;
      private final String unitName;
      private final IFiscalPrinter.IFPVatRate vatRate;
      private final INumber amount;
      private final INumber price;
      private final IFiscalPrinter.IFPDiscount discount;

   }

   /**
    * One packaging line; the sign of its amount decides whether it sits in the sold or the
    * returned list.
    */
   protected class TAfrRecPackage {

      public TAfrRecPackage(String _name, INumber _amount,
            INumber _price, IFiscalPrinter.IFPDiscount _discount) {
         name = _name;
         amount = _amount;
         price = _price;
         discount = _discount;
      }

      private final String name;
      private final INumber amount;
      private final INumber price;
      private final IFiscalPrinter.IFPDiscount discount;

   }

   /**
    * Used by calculateLineValueBeforeDiscount to build a zero NONE discount.
    */
   protected class TAfrDiscount implements IFiscalPrinter.IFPDiscount {

      private TAfrDiscount(INumber _value,
            IFiscalPrinter.FPDiscountType _type) {
         value = _value;
         type = _type;
      }

      @Override
      public INumber getValue() {
         return value;
      }

      @Override
      public IFiscalPrinter.FPDiscountType getType() {
         return type;
      }

      private final INumber value;
      private final IFiscalPrinter.FPDiscountType type;
   }

   /**
    * One VAT table row. It accumulates gross value and derives net through its own IVatRate, which
    * is set to the same rate as the row.
    */
   protected class TAfrRecVat implements Comparable<TAfrRecVat> {

      public TAfrRecVat(IFiscalPrinter.IFPVatRate _vatRate, INumber _vatBrt,
            INumber _vatNet, INumber _vatVat) {
         vatRate = _vatRate;
         vatBrt = _vatBrt;
         vatNet = _vatNet;
         vatVat = _vatVat;
         // The field initializer for vr has already run at this point, so vr is usable. If the
         // rate is rejected, the stack trace is printed and the row is still created.
         try {
            vr.setNumericValue(vatRate.getValue());
            vr.setTaxFree(vatRate.isTaxFree());
         } catch (VatRateInvalidParameterException ex) {
            ex.printStackTrace();
         }
      }

      /**
       * Net is recomputed from the whole accumulated gross and rounded to 2 decimals, and VAT is
       * the difference. Net plus VAT therefore always equals gross exactly, with no per-item
       * rounding drift.
       */
      private void add(INumber _ammount) {
         vatBrt = vatBrt.add(_ammount);
         vatNet = vr.computeNettoFrom(vatBrt).round(2);
         vatVat = vatBrt.subtract(vatNet);
      }

      /**
       * Tax-free sorts after any taxable rate. Taxable rates compare in reverse, so 23% comes
       * before 8%.
       */
      @Override
      public int compareTo(TAfrRecVat _o) {
         if (vatRate.isTaxFree() && _o.vatRate.isTaxFree()) {
            return 0;
         } else if (vatRate.isTaxFree()) {
            return 1;
         } else if (_o.vatRate.isTaxFree()) {
            return -1;
         } else {
            return _o.vatRate.getValue().compareTo(vatRate.getValue());
         }
      }
      private IFiscalPrinter.IFPVatRate vatRate;
      private INumber vatBrt;
      private INumber vatNet;
      private INumber vatVat;
      private IVatRate vr = TRetailVatRateFactory.createVatRate();
   }

   /**
    * One foreign-currency payment, built only in endFiscalReceipt from a non-default-currency
    * payment.
    */
   protected class TAfrRecCurrency {

      public TAfrRecCurrency(INumber _amount, String _name, INumber _rate,
            INumber _value) {
         amount = _amount;
         name = _name;
         rate = _rate;
         value = _value;
      }

      private final INumber amount;
      private final String name;
      private final INumber rate;
      private final INumber value;
   }

   /**
    * Holds only the amount; the payment form is known from the recPaymentForm key it is stored
    * under.
    */
   protected class TAfrRecPaymentForm {

      public TAfrRecPaymentForm(EPaymentForm _type, INumber _amount) {
         amount = _amount;
      }

      private INumber amount;

      public INumber getValue() {
         return amount;
      }
   }

   /**
    * Keys of recPaymentForm. Each constant has a matching ds_Pmt section and uf_Pmt field.
    */
   public enum EPaymentForm {

      Cash,
      Card,
      Credit,
      Check,
      Coupon,
      MoneyTransfer,
      Residual,
      Change
   }

   /**
    * These references never change, but their contents are filled by the print, storno and end
    * methods and read by the IDocumentPrintData methods.
    */
   protected final ArrayList<TAfrRecItem> recItems = new ArrayList<>();
   protected final ArrayList<TAfrRecPackage> recPackagesSold = new ArrayList<>();
   protected final ArrayList<TAfrRecPackage> recPackagesReturned = new ArrayList<>();
   protected final ArrayList<TAfrRecVat> recVatTable = new ArrayList<>();
   protected final HashMap<EPaymentForm, TAfrRecPaymentForm> recPaymentForm = new HashMap<>();
   protected final ArrayList<TAfrRecCurrency> recCurrency = new ArrayList<>();
   protected final HashMap<IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType, String> recAddLines = new HashMap<>();

   /**
    * Appends the line and sets isAnyLineDiscount on the first discounted item. This method never
    * clears the flag; only stornoRecItem recomputes it.
    */
   void printRecItem(String _name, String _unitName, IFiscalPrinter.IFPVatRate _vatRate, INumber _quantity, INumber _unitPrice, IFiscalPrinter.IFPDiscount _discount) {
      recItems.add(new TAfrRecItem(_name, _unitName, _vatRate, _quantity, _unitPrice, _discount));
      if (_discount.getType() != IFiscalPrinter.FPDiscountType.NONE) {
         isAnyLineDiscount = true;
      }
   }

   /**
    * Removes the first line equal in name, quantity, price, tax-free flag, rate value, discount
    * type and discount value. Only one of several identical lines is removed, and nothing is
    * removed when no line matches.
    */
   void stornoRecItem(String _name, String _unitName, IFiscalPrinter.IFPVatRate _vatRate, INumber _quantity, INumber _unitPrice, IFiscalPrinter.IFPDiscount _discount) {
      TAfrRecItem iItem = null;
      for (TAfrRecItem trri : recItems) {
         if ((trri.amount.compareTo(_quantity) == 0)
                 && (trri.price.compareTo(_unitPrice) == 0)
                 && (trri.name.equals(_name))
                 && (trri.vatRate.isTaxFree() == _vatRate.isTaxFree())
                 && (trri.vatRate.getValue().compareTo(_vatRate.getValue()) == 0)
                 && (trri.discount.getType() == _discount.getType())
                 && (trri.discount.getValue().compareTo(_discount.getValue()) == 0)) {
            iItem = trri;
            break;
         }
      }
      if (iItem != null) {
         recItems.remove(iItem);
      }
      // przelicz flagę rabatów liniowych dla pozostałych pozycji
      isAnyLineDiscount = false;
      for (TAfrRecItem trri : recItems) {
         if (trri.discount.getType() != IFiscalPrinter.FPDiscountType.NONE) {
            isAnyLineDiscount = true;
            break;
         }
      }
   }

   /**
    * A positive amount means a sold package; a zero or negative amount means a returned one.
    */
   void printRecPackage(String _name, INumber _amount, INumber _unitPrice, IFiscalPrinter.IFPDiscount _discount) {
      if (_amount.isPositive()) {
         recPackagesSold.add(new TAfrRecPackage(_name, _amount, _unitPrice, _discount));
      } else {
         recPackagesReturned.add(new TAfrRecPackage(_name, _amount, _unitPrice, _discount));
      }
   }

   /**
    * The same sign rule picks the list. A match needs amount, price and name, and the discount is
    * not compared; only the first match is removed.
    */
   void stornoRecPackage(String _name, INumber _amount, INumber _unitPrice) {
      TAfrRecPackage iItem = null;
      ArrayList<TAfrRecPackage> recPack = _amount.isPositive() ? recPackagesSold : recPackagesReturned;
      for (TAfrRecPackage trrp : recPack) {
         if ((trrp.amount.compareTo(_amount) == 0)
                 && (trrp.price.compareTo(_unitPrice) == 0)
                 && (trrp.name.equals(_name))) {
            iItem = trrp;
            break;
         }
      }

      if (iItem != null) {
         recPack.remove(iItem);
      }
   }

   /**
    * Must run before printing. It stores the total, builds the VAT table from the current items,
    * then collects payments, currencies and extra info.
    */
   void endFiscalReceipt(INumber _total, IFiscalPrinter.IFPDiscount _discount, IFiscalPrinter.IFPPayment[] _payments, IFiscalPrinter.IFPTransactionExtInfo[] _extInfo) {
      endTotal = _total;
      calculateVatTable();

      // Only default-currency payments fill the form map, and only their nonzero parts. A later
      // payment with the same form replaces the earlier entry instead of adding to it.
      for (IFiscalPrinter.IFPPayment pay : _payments) {
         if (pay.isDefaultCurrency()) {
            if (!pay.getCashInCurrency().isZero()) {
               recPaymentForm.put(EPaymentForm.Cash, new TAfrRecPaymentForm(EPaymentForm.Cash, pay.getCashInCurrency()));
            }
            if (!pay.getCardInCurrency().isZero()) {
               recPaymentForm.put(EPaymentForm.Card, new TAfrRecPaymentForm(EPaymentForm.Card, pay.getCardInCurrency()));
            }
            if (!pay.getCreditInCurrency().isZero()) {
               recPaymentForm.put(EPaymentForm.Credit, new TAfrRecPaymentForm(EPaymentForm.Credit, pay.getCreditInCurrency()));
            }
            if (!pay.getChangeInCurrency().isZero()) {
               recPaymentForm.put(EPaymentForm.Change, new TAfrRecPaymentForm(EPaymentForm.Change, pay.getChangeInCurrency()));
            }
            if (!pay.getCheckInCurrency().isZero()) {
               recPaymentForm.put(EPaymentForm.Check, new TAfrRecPaymentForm(EPaymentForm.Check, pay.getCheckInCurrency()));
            }
            if (!pay.getMoneyTransferInCurrency().isZero()) {
               recPaymentForm.put(EPaymentForm.MoneyTransfer, new TAfrRecPaymentForm(EPaymentForm.MoneyTransfer, pay.getMoneyTransferInCurrency()));
            }
            if (!pay.getCouponInCurrency().isZero()) {
               recPaymentForm.put(EPaymentForm.Coupon, new TAfrRecPaymentForm(EPaymentForm.Coupon, pay.getCouponInCurrency()));
            }
            if (!pay.getResidualInCurrency().isZero()) {
               recPaymentForm.put(EPaymentForm.Residual, new TAfrRecPaymentForm(EPaymentForm.Residual, pay.getResidualInCurrency()));
            }
         }
      }

      // A non-default-currency payment with a nonzero getCash adds one currency row.
      // getCashInCurrency becomes its amount and getCash its value.
      for (IFiscalPrinter.IFPPayment pay : _payments) {
         if (!pay.isDefaultCurrency() && !pay.getCash().isZero()) {
            TAfrRecCurrency tacurr = new TAfrRecCurrency(pay.getCashInCurrency(),
                    pay.getCurrencyCode(), pay.getCurrencyRate(), pay.getCash());
            recCurrency.add(tacurr);
         }
      }
      // Empty texts are skipped so their ds_Add sections keep zero rows. A repeated info type
      // keeps the last text.
      for (IFiscalPrinter.IFPTransactionExtInfo info : _extInfo) {
         if (info.getInfo().length() != 0) {
            recAddLines.put(info.getType(), info.getInfo());
         }
      }
   }

   /**
    * True while at least one current item carries a discount; it selects the item section in
    * getSectionRepetitionY.
    */
   private boolean isAnyLineDiscount = false;
}
