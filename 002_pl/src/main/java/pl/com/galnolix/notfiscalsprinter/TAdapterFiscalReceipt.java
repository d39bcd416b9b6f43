/*
 * Builds an in-memory copy of one receipt and serves it to a document printer as section repeat
 * counts and field text. Package-private calls record the receipt: printRecItem and stornoRecItem
 * add and remove sale lines, and printRecPackage and stornoRecPackage do the same for packages.
 * endFiscalReceipt then stores the final total, builds the sorted VAT table and fills the payment,
 * coupon, currency and extra-info maps. The printer asks getSectionRepetitionY how many times each
 * "ds_" section repeats, with zero hiding it. It then fills "uf_" fields through getField and
 * getFieldRepeatable, which read those collections. endFiscalReceipt must run before printing,
 * because the VAT, payment and total data only exist after it.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPDiscountType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPRecItemRoundupMethod;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPAirlineTicketInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionId;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TAdapterFiscalReceipt implements IDocumentPrintData, IFPTransactionId {
	
	/*
	 * Stale do obliczen
	 */
	static final FPRecItemRoundupMethod ROUNDUP_METHOD= FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	
	/*
	 * Stale konfiguracyjne
	 */
	/**
	 * Zbior informacji o sklepie
	 */
	protected final IShopInfo shopInfo;
	/**
	 * Zbior informacji o operatorze
	 */
	protected final IFPOperator operator;
	/**
	 * Printed as uf_DocPosName and parsed as an integer into the two-digit middle part of
	 * uf_Barcode.
	 */
	protected final String ecrNumber;
	/**
	 * Printed as uf_DocNumber and parsed as an integer into the seven-digit tail of uf_Barcode.
	 */
	protected final String systemNo;
	/**
	 * Shop name split by TTools for a PRINTER_LINE_LEN (32) character line; each element is one
	 * repetition of ds_ShopName, indexed by itemIndex in uf_ShopName.
	 */
	protected final String [] stringsShopName;
	/**
	 * Footer lines; the array length is the ds_Footer repeat count and each element is returned
	 * for uf_Footer, so the array must not be null.
	 */
	protected final String [] cfgAddLines;
	/**
	 * Czy drukowac rabat przy liniach
	 */
	protected boolean cfgPrintLineDiscount;
	/**
	 * Czy drukowac VAT na paragonie
	 */
	protected boolean cfgPrintVatOnReceipt;

	/*
	 * Obsluga transakcji fiskalnej
	 */

	private INumber endTotal= null;
	/*
	 * Reprezentacja paragonu w pamieci. Dzieki temu mozemy miec podsumowania na
	 * poczatku wydruku np. niezaleznie od tego czy zablokujemy sumy pozycji czy
	 * nie.
	 */

	/**
	 * Pozycje
	 */
	protected final ArrayList<TAfrRecItem> recItems= new ArrayList<TAfrRecItem>();
	/**
	 * Opakowania sprzedane
	 */
	protected final ArrayList<TAfrRecPackage> recPackagesSold= new ArrayList<TAfrRecPackage>();
	/**
	 * Opakowania zwrócone
	 */
	protected final ArrayList<TAfrRecPackage> recPackagesReturned= new ArrayList<TAfrRecPackage>();
	/**
	 * Tabela VAT
	 */
	protected final ArrayList<TAfrRecVat> recVatTable= new ArrayList<TAfrRecVat>();
	/**
	 * Formy platnosci
	 */
	protected final HashMap<EPaymentForm, TAfrRecPaymentForm> recPaymentForm= new HashMap<EPaymentForm, TAfrRecPaymentForm>();
	/**
	 * Kupony
	 */
	protected final ArrayList<TAfrRecPaymentForm> recCoupons= new ArrayList<TAfrRecPaymentForm>();
	/**
	 * Waluty
	 */
	protected final ArrayList<TAfrRecCurrency> recCurrency= new ArrayList<TAfrRecCurrency>();
	/**
	 * Dodatkowe informacje o transakcji do zapamietania
	 */
	protected final HashMap<FPTransactionExtInfoType, String> recAddLines= new HashMap<FPTransactionExtInfoType, String>();
	/**
	 * Czy pojawil sie juz jakistam rabat przy pozycji, czy nie.
	 */
	protected boolean isAnyLineDiscount= false;
	/*
	 * Stale, ktore powinny być pobierane z drukarki
	 */
	protected static final int PRINTER_LINE_LEN= 32;

	/**
	 * Section name of the BDO block; getSectionRepetitionY compares it ignoring case, so "ds_bdo"
	 * or "DS_BDO" also match.
	 */
	private String ds_bdo = "ds_Bdo";
	
	/**
	 * When true the BDO section repeats once and shows uf_bdo from shopInfo; when false that
	 * section repeats zero times and is hidden.
	 */
	boolean isPrintBdo = false;
	
	/**
	 * Only stores configuration; shopInfo is dereferenced here to wrap its name, so it must not be
	 * null at construction.
	 */
	public TAdapterFiscalReceipt(IShopInfo shopInfo, IFPOperator operator,
			String ecrNumber, String systemNo, boolean departamentReceipt,
			IFPAirlineTicketInfo airlineTicketInfo, String[] cfgAddLines,
			boolean cfgPrintLineDiscount, boolean cfgPrintVatOnReceipt, boolean isPrintBdo) {
		super();
		this.shopInfo= shopInfo;
		this.operator= operator;
		this.ecrNumber= ecrNumber;
		this.systemNo= systemNo;
		stringsShopName= TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
		this.cfgAddLines= cfgAddLines;
		this.cfgPrintLineDiscount= cfgPrintLineDiscount;
		this.cfgPrintVatOnReceipt= cfgPrintVatOnReceipt;
		this.isPrintBdo = isPrintBdo;
	}



	/**
	 * One sale line exactly as passed to printRecItem; its fields are final and are read by the
	 * field getters, the VAT table build and the discount sums.
	 */
	protected class TAfrRecItem{
		private final String name;
		private final String unitName;
		private final IFPVatRate vatRate;
		private final INumber amount;
		private final INumber price;
		private final IFPDiscount discount;

		public TAfrRecItem(String name, String unitName, IFPVatRate vatRate,
				INumber amount, INumber price, IFPDiscount discount) {
			super();
			this.name= name;
			this.unitName= unitName;
			this.vatRate= vatRate;
			this.amount= amount;
			this.price= price;
			this.discount= discount;
		}
	}
	
	/**
	 * One package line; printRecPackage puts it in the sold or returned list by the sign of
	 * amount, so returned packages carry a non-positive amount.
	 */
	protected class TAfrRecPackage{
		private final String name;
		private final INumber amount;
		private final INumber price;
		private final IFPDiscount discount;

		public TAfrRecPackage(String name, INumber amount, INumber price, IFPDiscount discount) {
			super();
			this.name= name;
			this.amount= amount;
			this.price= price;
			this.discount= discount;
		}
	}

	/**
	 * One VAT-table row that accumulates the gross value of every line with the same rate and
	 * derives net and VAT from that gross.
	 */
	protected class TAfrRecVat implements Comparable<TAfrRecVat>{
		private IFPVatRate vatRate;
		private INumber vatBrt;
		private INumber vatNet;
		private INumber vatVat;
		private IVatRate vr;
		
		public TAfrRecVat(IFPVatRate vatRate, INumber vatBrt,
				INumber vatNet, INumber vatVat) {
			super();
			// vr is a retail VAT-rate object used only to compute net from gross; if setting its
			// value throws, the stack trace is printed and construction continues with vr as
			// created by the factory.
			this.vr =  TRetailVatRateFactory.createVatRate();
			this.vatRate = vatRate;
			this.vatBrt = vatBrt;
			this.vatNet = vatNet;
			this.vatVat = vatVat;
			try {
				vr.setNumericValue(this.vatRate.getValue());
				this.vr.setTaxFree(this.vatRate.isTaxFree());
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Gross is summed, but net is recomputed from the whole gross and rounded to cents each
		 * time, and VAT is gross minus net, so net plus VAT always equals gross. For example, if
		 * vr gives net 10.00 for gross 12.30, VAT is 2.30.
		 */
		private void add(INumber item){
			vatBrt= vatBrt.add(item);
			vatNet= vr.computeNettoFrom(vatBrt).round(2);
			vatVat= vatBrt.subtract(vatNet);
		}

		/**
		 * Orders rows for printing: taxable rates come before tax-free ones and higher rates come
		 * first, because the last branch compares o against this. Two tax-free rows compare as
		 * equal, so rates 8, zw and 23 sort to 23, 8, zw.
		 */
		@Override
		public int compareTo(TAfrRecVat o) {
			if (vatRate.isTaxFree() && o.vatRate.isTaxFree()){
				return 0;
			}else if (vatRate.isTaxFree()){
				return 1;
			}else if (o.vatRate.isTaxFree()){
				return -1;
			}else{
				return o.vatRate.getValue().compareTo(vatRate.getValue());
			}
		}
	};

	/**
	 * Keys of recPaymentForm, with at most one entry each; Coupon holds the total of all coupons,
	 * while single coupons go to recCoupons.
	 */
	public enum EPaymentForm{Cash, Card, Credit, Check, Coupon, MoneyTransfer, Residual, Change};

	/**
	 * Amount of one payment form; name stays "" unless given, and only coupons in recCoupons pass
	 * one, which is printed as "name:".
	 */
	protected class TAfrRecPaymentForm{
		private INumber value;
		private String name= "";

		public TAfrRecPaymentForm(EPaymentForm form, INumber value) {
			super();
			this.value= value;
		}
		
		public TAfrRecPaymentForm(EPaymentForm form, INumber value, String name) {
			super();
			this.value= value;
			this.name= name;
		}

		public INumber getValue() {
			return value;
		}
	}

	/**
	 * Payment in a foreign currency: amount comes from getCashInCurrency, value from getCash, name
	 * from the currency code, and rate is printed with four decimals.
	 */
	protected class TAfrRecCurrency{
		private final INumber amount;
		private final String name;
		private final INumber rate;
		private final INumber value;

		public TAfrRecCurrency(INumber amount, String name,
				INumber rate, INumber value) {
			super();
			this.amount= amount;
			this.name= name;
			this.rate= rate;
			this.value= value;
		}
	}

	/**
	 * Minimal discount holder with an empty name; calculateLineValueBeforeDiscount builds one with
	 * type NONE and zero value to price a line without its discount.
	 */
	protected class TAfrDiscount implements IFPDiscount{
		private final INumber value;
		private final FPDiscountType type;

		private TAfrDiscount(INumber value, FPDiscountType type) {
			super();
			this.value= value;
			this.type= type;
		}
		@Override
		public INumber getValue() {
			return value;
		}
		@Override
		public FPDiscountType getType() {
			return type;
		}
		@Override
		public String getName() {
			return "";
		}
	}

	@Override
	public Image getImage(String sectionName, String fieldName) {
		return null;
	}

	/**
	 * Returns how many times the named section is printed, where 0 hides it, and unknown names
	 * fall through to 1. Sale lines use exactly one of two layouts. With 3 lines, one discounted,
	 * and cfgPrintLineDiscount true, ds_LineWithDiscount gives 3 and ds_LineWithoutDiscount gives
	 * 0; with the flag false the counts swap.
	 */
	@Override
	public int getSectionRepetitionY(String sectionName) {
		if (sectionName.equals("ds_ShopName")){
			return stringsShopName.length;
		}else if (sectionName.equals("ds_LineWithoutDiscount")){
			return isAnyLineDiscount && cfgPrintLineDiscount ? 0 : recItems.size();
		}else if (sectionName.equals("ds_LineWithDiscount")){
			return isAnyLineDiscount && cfgPrintLineDiscount ? recItems.size() : 0;
		}else if (sectionName.equals("ds_VatLine")){
			return recVatTable.size();
		}else if (sectionName.equals("ds_Summa")){
			// The sum section appears once only when there is at least one sold or returned
			// package.
			return recPackagesSold.size()+recPackagesReturned.size() != 0 ? 1 : 0;
		}else if (sectionName.equals("ds_PackageLineSold")){
			return recPackagesSold.size();
		}else if (sectionName.equals("ds_PackageLineReturned")){
			return recPackagesReturned.size();
		}else if (sectionName.equals("ds_PmtCash")){
			// Each payment-form section appears once only if endFiscalReceipt stored a non-zero
			// amount for that form, which also guards the matching uf_Pmt field in getField.
			return recPaymentForm.get(EPaymentForm.Cash) == null ? 0 : 1;
		}else if (sectionName.equals("ds_PmtCard")){
			return recPaymentForm.get(EPaymentForm.Card) == null ? 0 : 1;
		}else if (sectionName.equals("ds_PmtCredit")){
			return recPaymentForm.get(EPaymentForm.Credit) == null ? 0 : 1;
		}else if (sectionName.equals("ds_PmtCheck")){
			return recPaymentForm.get(EPaymentForm.Check) == null ? 0 : 1;
		}else if (sectionName.equals("ds_PmtMoneyTransfer")){
			return recPaymentForm.get(EPaymentForm.MoneyTransfer) == null ? 0 : 1;
		}else if (sectionName.equals("ds_PmtResidual")){
			return recPaymentForm.get(EPaymentForm.Residual) == null ? 0 : 1;
		}else if (sectionName.equals("ds_PmtCoupon")){
			return recPaymentForm.get(EPaymentForm.Coupon) == null ? 0 : 1;
		}else if (sectionName.equals("ds_PmtChange")){
			return recPaymentForm.get(EPaymentForm.Change) == null ? 0 : 1;
		}else if (sectionName.equals("ds_PmtCoupons")){
			return recCoupons.size();
		}else if (sectionName.equals("ds_Currency")){
			return recCurrency.size();
		}else if (sectionName.equals("ds_TotalDiscount")){
			// The receipt-level discount is shown only when line discounts are not printed and the
			// summed discount of all lines is non-zero, so the discount never shows in both
			// places.
			return !cfgPrintLineDiscount && !calculateTotalDiscount().isZero() ? 1 : 0;
		}else if (sectionName.equals("ds_AddTransactionNo")){
			// Each extra-info section appears only when endFiscalReceipt stored non-empty text for
			// that type.
			return recAddLines.get(FPTransactionExtInfoType.TRANSACTION_NUMBER) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddPoints")){
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddPointsTotal")){
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_TOTAL) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddCustomerCard")){
			return recAddLines.get(FPTransactionExtInfoType.CUSTOMER_CARD) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddCarLicensePlate")){
			return recAddLines.get(FPTransactionExtInfoType.CAR_LICENSE_PLATE) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddCarDriverName")){
			return recAddLines.get(FPTransactionExtInfoType.CAR_DRIVER_NAME) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddCarMileage")){
			return recAddLines.get(FPTransactionExtInfoType.CAR_MILEAGE) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddNip")){
			return recAddLines.get(FPTransactionExtInfoType.NIP_NUMBER) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddCustomerName")){
			return recAddLines.get(FPTransactionExtInfoType.CUSTOMER_NAME) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddPointsIncome")){
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_INCOME) == null ? 0 : 1;
		}else if (sectionName.equals("ds_AddPointsOutcome")){
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_OUTCOME) == null ? 0 : 1;
		}else if (sectionName.equals("ds_Footer")){
			return cfgAddLines.length;
		}else if (sectionName.compareToIgnoreCase(ds_bdo) == 0){
			return this.isPrintBdo ? 1 : 0; 
		}else {
			// aby wyswietlic reszte sekcji
			return 1;
		}
	}

	/**
	 * Sums the per-line discount of sale lines only, each already rounded to cents; packages are
	 * excluded, and a negative RATE or VALUE markup lowers the sum.
	 */
	private INumber calculateTotalDiscount() {
		INumber result= TNumbersFactory.ZERO;
		for (TAfrRecItem item: recItems){
			result= result.add(calculateLineDiscountValue(item.amount, item.price, item.discount));
		}
		return result;
	}

	/**
	 * Every section is a single column; only vertical repetition varies.
	 */
	@Override
	public int getSectionRepetitionX(String sectionName) {
		return 1;
	}

	@Override
	public boolean isSubsectionVisible(String subsectionName) {
		return true;
	}

	/**
	 * Returns text for non-repeating fields by name only, ignoring the section. Payment and total
	 * fields dereference data that exists only after endFiscalReceipt and only when the matching
	 * section count is 1.
	 */
	@Override
	public String getField(String sectionName, String fieldName) {
		IDateTime time= TDateTimeFactory.createDateTime();
		if (fieldName.equals("uf_ShopAddress")){
			return shopInfo.getUlicaDomLokal();
		}else if (fieldName.equals("uf_ShopAddress2")){
			return shopInfo.getMiastoPoczta();
		}else if (fieldName.equals("uf_ShopPostalCode")){
			return shopInfo.getZIPCode();
		}else if (fieldName.equals("uf_ShopCity")){
			return shopInfo.getCity();
		}else if (fieldName.equals("uf_ShopNip")){
			return shopInfo.getNip();
		}else if (fieldName.equals("uf_DocDate")){
			return time.toStringFormatted("yyyy-MM-dd");
		}else if (fieldName.equals("uf_DocTime")){
			return time.toStringFormatted("HH:mm:ss");
		}else if (fieldName.equals("uf_DocNumber")){
			return systemNo;
		}else if (fieldName.equals("uf_DocPosName")){
			return ecrNumber;
		}else if (fieldName.equals("uf_DocCashierName")){
			// First and family name joined with one space.
			return operator.getFirstName()+" "+operator.getFamilyName();
		}else if (fieldName.equals("uf_DocCashierNameDbExternalId")){
			return operator.getDbExternalId();
		}else if (fieldName.equals("uf_DocCashierNameDbLocalId")){
			return operator.getDbLocalId();
		}else if (fieldName.equals("uf_DocCashierNameLogId")){
			return operator.getName();
		}else if (fieldName.equals("uf_Barcode")){
			// Four-digit 1, two-digit POS number, two-digit 1 and seven-digit document number,
			// each zero-padded. ecrNumber "3" and systemNo "1234" give "000103010001234". The
			// widths are minimums, so larger numbers make the code longer.
			return String.format("%04d%02d%02d%07d", 1, TTools.parseInt(ecrNumber, 0), 1, TTools.parseInt(systemNo, 0));
		}else if (fieldName.equals("uf_VatTotal")){
			return calculateVatTotal().toStringFormatted("0.00");
		}else if (fieldName.equals("uf_Total")){
			// endTotal is null until endFiscalReceipt runs, so this field must not be asked for
			// earlier.
			return endTotal.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_TotalWithPackages")){
			// Recomputed from lines and packages rather than taken from endTotal; returned
			// packages have non-positive amounts and so lower the result.
			return calculateTotalWithPackage().toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PmtCash")){
			// The map lookup gives null when no such payment was stored, which would throw here;
			// the template reaches this field only when ds_PmtCash counts 1.
			return recPaymentForm.get(EPaymentForm.Cash).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PmtCard")){
			return recPaymentForm.get(EPaymentForm.Card).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PmtCredit")){
			return recPaymentForm.get(EPaymentForm.Credit).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PmtCheck")){
			return recPaymentForm.get(EPaymentForm.Check).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PmtCoupon")){
			return recPaymentForm.get(EPaymentForm.Coupon).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PmtMoneyTransfer")){
			return recPaymentForm.get(EPaymentForm.MoneyTransfer).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PmtResidual")){
			return recPaymentForm.get(EPaymentForm.Residual).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PmtChange")){
			return recPaymentForm.get(EPaymentForm.Change).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_TotalDiscount")){
			return calculateTotalDiscount().toStringFormatted("0.00");
		}else if (fieldName.equals("uf_AddTransactionNo")){
			// These return null when the info type was not stored; the matching ds_Add section is
			// then hidden.
			return recAddLines.get(FPTransactionExtInfoType.TRANSACTION_NUMBER);
		}else if (fieldName.equals("uf_AddPoints")){
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS);
		}else if (fieldName.equals("uf_AddPointsTotal")){
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_TOTAL);
		}else if (fieldName.equals("uf_AddCustomerCard")){
			return recAddLines.get(FPTransactionExtInfoType.CUSTOMER_CARD);
		}else if (fieldName.equals("uf_AddCarLicensePlate")){
			return recAddLines.get(FPTransactionExtInfoType.CAR_LICENSE_PLATE);
		}else if (fieldName.equals("uf_AddCarDriverName")){
			return recAddLines.get(FPTransactionExtInfoType.CAR_DRIVER_NAME);
		}else if (fieldName.equals("uf_AddCarMileage")){
			return recAddLines.get(FPTransactionExtInfoType.CAR_MILEAGE);
		}else if (fieldName.equals("uf_AddNip")){
			return recAddLines.get(FPTransactionExtInfoType.NIP_NUMBER);
		}else if (fieldName.equals("uf_AddCustomerName")){
			return recAddLines.get(FPTransactionExtInfoType.CUSTOMER_NAME);
		}else if (fieldName.equals("uf_AddPointsIncome")){
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_INCOME);
		}else if (fieldName.equals("uf_AddPointsOutcome")){
			return recAddLines.get(FPTransactionExtInfoType.LS_POINTS_OUTCOME);
		}else if (fieldName.equals("uf_bdo")){
			return this.shopInfo.getBDO();
		}else {
			// Unknown names come back as a visible "@name?" marker on the printout instead of
			// failing.
			return "@"+fieldName+"?";
		}
	}

	/**
	 * Any section other than ds_PackageLineSold reads the returned list, so package fields must be
	 * asked for only from the two package sections.
	 */
	private ArrayList<TAfrRecPackage> selectPackRec(String sectionName){
		return sectionName.equals("ds_PackageLineSold") ? recPackagesSold : recPackagesReturned;
	}

	/**
	 * Zwraca stawke VAT jako tekst
	 */
	private String getVatRate(IFPVatRate vatRate) {
		// Tax-free rates print as "zw"; others use toStringFormattedNoTrailingZeros(2) followed by
		// "%".
		return vatRate.isTaxFree() ? "zw" : vatRate.getValue()
				.toStringFormattedNoTrailingZeros(2)+"%";
	}
	
	/**
	 * Returns one value for repetition itemIndex, which runs from 0 to the count from
	 * getSectionRepetitionY minus 1. The list is chosen by field name, except for packages (by
	 * section) and coupon fields (only in ds_PmtCoupons).
	 */
	@Override
	public String getFieldRepeatable(String sectionName, int itemIndex,
			int itemCount, String fieldName) {
		if (fieldName.equals("uf_ShopName")){
			return stringsShopName[itemIndex];
		}else if (fieldName.equals("uf_ProdName")){
			return recItems.get(itemIndex).name;
		}else if (fieldName.equals("uf_ProdQuantity")){
			return recItems.get(itemIndex).amount
					.toStringFormattedNoTrailingZeros(3);
		}else if (fieldName.equals("uf_ProdUnitName")){
			return recItems.get(itemIndex).unitName;
		}else if (fieldName.equals("uf_ProdPrice")){
			return recItems.get(itemIndex).price.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_ProdValue")){
			return calculateLineValueBeforeDiscount(recItems.get(itemIndex).amount, recItems.get(itemIndex).price).
					toStringFormatted("0.00");
		}else if (fieldName.equals("uf_ProdVatRate")){
			// With VAT printing off the rate column stays empty rather than being removed.
			return cfgPrintVatOnReceipt ? getVatRate(recItems.get(itemIndex).vatRate) : "";
		}else if (fieldName.equals("uf_ProdDiscountRate")){
			// NONE shows "--", RATE shows the percent, and VALUE shows nothing here because the
			// amount appears in uf_ProdDiscountValue.
			IFPDiscount discount= recItems.get(itemIndex).discount;
			switch (discount.getType()){
				case NONE: return "--";
				case RATE: return discount.getValue().toStringFormatted("0.00")+"%";
				case VALUE: return "";
				default: return "%"+fieldName;
			}
		}else if (fieldName.equals("uf_ProdDiscountValue")){
			// RATE prints the computed cent difference of the line. A positive VALUE prints with
			// the "-0.00" pattern to read as a deduction, and a markup is negated and printed
			// without that pattern.
			IFPDiscount discount= recItems.get(itemIndex).discount;
			switch (discount.getType()){
				case NONE: return "";
				case RATE: return calculateLineDiscountValue(recItems.get(itemIndex).amount, recItems.get(itemIndex).price, discount).
						toStringFormatted("-0.00");
				case VALUE: return discount.getValue().isPositive() ? discount.getValue().toStringFormatted("-0.00") : 
					discount.getValue().negate().toStringFormatted("0.00");
				default: return "%"+fieldName;
			}
		}else if (fieldName.equals("uf_ProdDiscountDescription")){
			// The label depends only on the sign of the discount value, so a zero RATE or VALUE
			// discount gets the markup text.
			IFPDiscount discount= recItems.get(itemIndex).discount;
			switch (discount.getType()){
				case NONE: return "---";
				case RATE: return (discount.getValue().signum() > 0) ? 
					Messages.getInstance().getString("TAdapterFiscalReceipt.Rabat") :
					Messages.getInstance().getString("TAdapterFiscalReceipt.Narzut");
				case VALUE: return (discount.getValue().signum() > 0) ? 
					Messages.getInstance().getString("TAdapterFiscalReceipt.Rabat") :
					Messages.getInstance().getString("TAdapterFiscalReceipt.Narzut");
				default: return "---";
			}
		}else if (fieldName.equals("uf_PackQuantity")){
			return selectPackRec(sectionName).get(itemIndex).amount
					.toStringFormattedNoTrailingZeros(3);
		}else if (fieldName.equals("uf_PackPrice")){
			return selectPackRec(sectionName).get(itemIndex).price.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_PackValue")){
			ArrayList<TAfrRecPackage> rec= selectPackRec(sectionName);
			// A package with any discount type other than NONE gets a "!" appended to its value.
			boolean discount= (rec.get(itemIndex).discount.getType() == FPDiscountType.NONE) ? false : true;
			INumber result= calculateLineValueAfterDiscount(
							rec.get(itemIndex).amount,
							rec.get(itemIndex).price,
							rec.get(itemIndex).discount);
			return result.toStringFormatted("0.00")+(discount ? "!" : "");
		}else if (fieldName.equals("uf_VatRate")){
			return getVatRate(recVatTable.get(itemIndex).vatRate);
		}else if (fieldName.equals("uf_VatBrt")){
			return recVatTable.get(itemIndex).vatBrt.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_VatNet")){
			return recVatTable.get(itemIndex).vatNet.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_VatVat")){
			return recVatTable.get(itemIndex).vatVat.toStringFormatted("0.00");
		}else if ((sectionName.equals("ds_PmtCoupons"))&&(fieldName.equals("uf_PmtValue"))){
			return recCoupons.get(itemIndex).value.toStringFormatted("0.00");
		}else if ((sectionName.equals("ds_PmtCoupons"))&&(fieldName.equals("uf_PmtName"))) {
			return recCoupons.get(itemIndex).name+":";
		}else if (fieldName.equals("uf_CurrAmount")){
			return recCurrency.get(itemIndex).amount.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_CurrRate")){
			return recCurrency.get(itemIndex).rate.toStringFormatted("0.0000");
		}else if (fieldName.equals("uf_CurrValue")){
			return recCurrency.get(itemIndex).value.toStringFormatted("0.00");
		}else if (fieldName.equals("uf_CurrName")){
			return recCurrency.get(itemIndex).name;
		}else if (fieldName.equals("uf_Footer")){
			return cfgAddLines[itemIndex];
		}else {
			// Unknown repeatable fields come back as a visible "%name" marker.
			return "%"+fieldName;
		}
	}

	/**
	 * Zwraca kwote rabatu za podana pozycje na paragonie
	 */
	private INumber calculateLineDiscountValue(INumber amount, INumber price, IFPDiscount discount) {
		// Discount is the undiscounted line value minus the discounted one, rounded to cents. For
		// amount 3, price 1.99 and RATE 10: 5.97 minus 3 × 1.79 (1.791 rounded) = 5.37, giving
		// 0.60.
		return calculateLineValueBeforeDiscount(amount, price).subtract(
				calculateLineValueAfterDiscount(amount, price, discount))
				.round(2);
	}

	/**
	 * Zwraca wartosc pozycji bez rabatu
	 */
	private INumber calculateLineValueBeforeDiscount(INumber amount, INumber price) {
		// Prices the line through the same method with a zero NONE discount, so before and after
		// values round the same way.
		return calculateItemValue(amount, price,
				new TAfrDiscount(TNumbersFactory.ZERO, FPDiscountType.NONE),
				ROUNDUP_METHOD);
	}

	/**
	 * Zwraca wartosc pozycji po rabacie
	 */
	private INumber calculateLineValueAfterDiscount(INumber amount, INumber price, IFPDiscount discount) {
		return calculateItemValue(amount, price, discount, ROUNDUP_METHOD);
	}

	/**
	 * Zwraca wartosc pozycji na paragonie
	 */
	private INumber calculateItemValue(INumber amount, INumber price, IFPDiscount discount, FPRecItemRoundupMethod method){
		// Prices one line by the given rounding method; callers here always pass ROUNDUP_METHOD,
		// which is DISCOUNT_IN_PRICE. For amount 10, price 0.99 and RATE 10, DISCOUNT_IN_PRICE
		// gives 10 × 0.89 = 8.90, while both value methods give 9.90 less 10% = 8.91. An unknown
		// method or discount type yields zero.
		INumber result= TNumbersFactory.createNumber(0);
		INumber temp0= TNumbersFactory.createNumber(0);
		INumber temp1= TNumbersFactory.createNumber(0);

		switch (method) {
		case DISCOUNT_IN_PRICE:
			switch (discount.getType()){
				case NONE: {
					result= amount.multiply(price).round(2);
					return result;					
				}
				// The rate is divided by 100 to four decimals and the unit price is reduced and
				// rounded to cents before it is multiplied by the amount, so the discount is
				// applied per unit.
				case RATE: {
					/*
					 * Cena z rabatem na pozycji.
					 */
					temp0= discount.getValue().divideStd(
									TNumbersFactory.createNumber(100), 4);
					temp0= price.multiply(TNumbersFactory.createNumber(1)
							.subtract(temp0)).round(2);
					result= amount.multiply(temp0).round(2);
					return result;
				}
				// The flat discount is subtracted from the rounded line value with no further
				// rounding; a negative value raises the line.
				case VALUE: {
					result= amount.multiply(price).round(2)
							.subtract(discount.getValue());
					return result;
				}
				default: return TNumbersFactory.createNumber(0);
			}
		// The rate is applied to the line value already rounded to cents, and the result is
		// rounded again.
		case DISCOUNT_IN_VALUE_1:
		{
			temp0= amount.multiply(price).round(2).round(2);
			switch (discount.getType()){
			case NONE:
				return temp0;
			case RATE:
			{
				temp1= discount.getValue()
						.divideStd(TNumbersFactory.createNumber(100), 4);
				temp0= temp0.multiply(TNumbersFactory.createNumber(1)
						.subtract(temp1)).round(2);
				break;
			}
			case VALUE:
				temp0= temp0.subtract(discount.getValue());
				break;
			default:
				temp0= TNumbersFactory.createNumber(0);
				break;
			}
			return temp0;
		}
		// The discount amount is computed as line value × rate / 100 to two decimals, then
		// subtracted: 9.90 × 10 / 100 = 0.99, leaving 8.91.
		case DISCOUNT_IN_VALUE_2:
		{
			temp0= amount.multiply(price).round(2).round(2);
			switch (discount.getType()){
			case NONE:
				return temp0;
			case RATE:
			{
				temp1= temp0.multiply(discount.getValue())
						.divideStd(TNumbersFactory.createNumber(100), 2);
				temp0= temp0.subtract(temp1);
				break;
			}
			case VALUE:
				temp0= temp0.subtract(discount.getValue());
				break;
			default:
				temp0= TNumbersFactory.createNumber(0);
				break;
			}
			return temp0;
		}
		default:
			return TNumbersFactory.createNumber(0);
		}
	}

	/**
	 * Zwraca sume wartosci pozycji wraz z opakowaniami
	 */
	private INumber calculateTotalWithPackage() {
		INumber result= TNumbersFactory.ZERO;
		for (TAfrRecItem item: recItems){
			result= result.add(calculateItemValue(item.amount, item.price, item.discount, ROUNDUP_METHOD));
		}
		for (TAfrRecPackage item: recPackagesSold){
			result= result.add(calculateItemValue(item.amount, item.price, item.discount, ROUNDUP_METHOD));
		}
		for (TAfrRecPackage item: recPackagesReturned){
			result= result.add(calculateItemValue(item.amount, item.price, item.discount, ROUNDUP_METHOD));
		}
		return result;
	}

	/**
	 * Zwraca sume VAT tabeli
	 */
	private INumber calculateVatTotal() {
		INumber result= TNumbersFactory.ZERO;
		for (TAfrRecVat vat: recVatTable){
			result= result.add(vat.vatVat);
		}
		return result;
	}

	/**
	 * Rebuilds the VAT table from scratch, so repeated calls do not double-count. All tax-free
	 * lines share one row and taxable lines share a row per numerically equal rate; packages are
	 * not included. Lines at 23% for 10.00 and 2.30 and at 8% for 5.00 give rows 23% with gross
	 * 12.30 and 8% with gross 5.00.
	 */
	private void calculateVatTable() {
		recVatTable.clear();
		for (TAfrRecItem item: recItems){
			TAfrRecVat rec= null;
			for (TAfrRecVat vat : recVatTable){
				if ((item.vatRate.isTaxFree())&&(vat.vatRate.isTaxFree())){
					/*
					 * Tylko jeden rekord dla zwolnionych
					 */
					rec= vat;
					break;
				}else if ((!item.vatRate.isTaxFree())&&(!vat.vatRate.isTaxFree())){
					/*
					 *  Jest rekord dla podanej stawki
					 */
					if (item.vatRate.getValue().compareTo(vat.vatRate.getValue()) == 0){
						rec= vat;
						break;
					}
				}
			}
			if (rec == null){
				rec= new TAfrRecVat(item.vatRate, TNumbersFactory.ZERO,
						TNumbersFactory.ZERO, TNumbersFactory.ZERO);
				recVatTable.add(rec);
			}
			// Each row is fed the discounted line value, so the VAT table matches the printed line
			// totals.
			rec.add(calculateItemValue(item.amount, item.price, item.discount, ROUNDUP_METHOD));
		}
		TAfrRecVat[] vats= new TAfrRecVat[recVatTable.size()];
		vats= recVatTable.toArray(vats);
		// Sorted with TAfrRecVat.compareTo, then copied back into the same list object that the
		// field getters index.
		Arrays.sort(vats);
		recVatTable.clear();
		for (TAfrRecVat vat: vats){
			recVatTable.add(vat);
		}
	}

	/**
	 * Appends the line; any discounted line switches every line to the discounted layout in
	 * getSectionRepetitionY.
	 */
	void printRecItem(String name, String unitName, IFPVatRate vatRate,
			INumber amount, INumber price, IFPDiscount discount) {
		recItems.add(new TAfrRecItem(name, unitName, vatRate, amount, price, discount));
		if (discount.getType() != FPDiscountType.NONE){
			isAnyLineDiscount= true;
		}
	}

	/**
	 * Removes the first line equal in amount, price, name, tax-free flag, rate, discount type and
	 * discount value; if none matches, nothing is removed. The layout flag is then recomputed from
	 * the remaining lines.
	 */
	void stornoRecItem(String name, String unitName, IFPVatRate vatRate,
			INumber amount, INumber price, IFPDiscount discount){
		for (TAfrRecItem item : recItems){
			/*
			 * Tutaj kasujemy pozycje ale tylko po warunkiem, ze parametry
			 * w obu rekordach sa takie same.
			 */
			if ((item.amount.compareTo(amount) == 0)&&
				(item.price.compareTo(price) == 0)&&
				(item.name.equals(name))&&
				(item.vatRate.isTaxFree() == vatRate.isTaxFree())&&
				(item.vatRate.getValue().compareTo(vatRate.getValue()) == 0)&&
				(item.discount.getType() == discount.getType())&&
				(item.discount.getValue().compareTo(discount.getValue()) == 0)){
				// Leaving the loop right after removing avoids the ConcurrentModificationException
				// that continuing the for-each would raise.
				recItems.remove(item);
				break;
			}
		}
		/*
		 * Od nowa ustalamy isAnyLineDiscount
		 */
		isAnyLineDiscount= false;
		// Another discounted line may still exist, so the flag is set only if one remains.
		for (TAfrRecItem item : recItems){
			if (item.discount.getType() != FPDiscountType.NONE){
				isAnyLineDiscount= true;
				break;
			}
		}
	}

	/**
	 * A non-positive amount files the package as returned; getSectionRepetitionY and selectPackRec
	 * depend on this split.
	 */
	void printRecPackage(String name, INumber amount, INumber price, IFPDiscount discount) {
		if (amount.isPositive()){
			recPackagesSold.add(new TAfrRecPackage(name, amount, price, discount));
		}else{
			recPackagesReturned.add(new TAfrRecPackage(name, amount, price, discount));
		}
	}

	/**
	 * Searches only the list matching the amount's sign and removes the first package equal in
	 * amount, price and name; the discount is not compared.
	 */
	void stornoRecPackage(String name, INumber amount, INumber price) {
		ArrayList<TAfrRecPackage> recPackages = amount.isPositive() ? recPackagesSold : recPackagesReturned;

		for (TAfrRecPackage item : recPackages){
			/*
			 * Tutaj kasujemy pozycje ale tylko po warunkiem, ze parametry
			 * w obu rekordach sa takie same.
			 */
			if ((item.amount.compareTo(amount) == 0)&&
				(item.price.compareTo(price) == 0)&&
				(item.name.equals(name))){
				
				// The break right after removal is required to avoid a
				// ConcurrentModificationException from the for-each loop.
				recPackages.remove(item);
				
				break;
			}
		}
	}
	
	/**
	 * Stores the total, builds the VAT table, then fills payment forms, coupons, currencies and
	 * extra info from the arrays, which must not be null. Payment forms and extra info are keyed
	 * maps, but coupons and currencies are only appended to, so one call per receipt is expected.
	 */
	void endFiscalReceipt(INumber endTotal, IFPDiscount discount, IFPPayment[] payments,
			IFPTransactionExtInfo[] infos) {
		this.endTotal= endTotal;
		calculateVatTable();
		/*
		 * Formy platnosci
		 */
		for (IFPPayment payment: payments){
			// Only default-currency payments give payment forms, and zero amounts are skipped so
			// their sections stay hidden. If several payments carry the same form, the last one's
			// amount replaces the earlier one.
			if (payment.isDefaultCurrency()){
				if (!payment.getCashInCurrency().isZero()){
					recPaymentForm.put(EPaymentForm.Cash, new TAfrRecPaymentForm(EPaymentForm.Cash,
							payment.getCashInCurrency()));
				}
				if (!payment.getCardInCurrency().isZero()){
					recPaymentForm.put(EPaymentForm.Card, new TAfrRecPaymentForm(EPaymentForm.Card,
							payment.getCardInCurrency()));
				}
				if (!payment.getCreditInCurrency().isZero()){
					recPaymentForm.put(EPaymentForm.Credit, new TAfrRecPaymentForm(EPaymentForm.Credit,
							payment.getCreditInCurrency()));
				}
				if (!payment.getChangeInCurrency().isZero()) {
					recPaymentForm.put(EPaymentForm.Change, new TAfrRecPaymentForm(EPaymentForm.Change,
							payment.getChangeInCurrency()));
				}
				/*
				 * Czeki uzywam jesli mam je w zestawie.
				 */
				if (!payment.getCheckInCurrency().isZero()){
					recPaymentForm.put(EPaymentForm.Check, new TAfrRecPaymentForm(EPaymentForm.Check,
							payment.getCheckInCurrency()));
				}
				if (!payment.getMoneyTransferInCurrency().isZero()){
					recPaymentForm.put(EPaymentForm.MoneyTransfer, new TAfrRecPaymentForm(EPaymentForm.MoneyTransfer,
							payment.getMoneyTransferInCurrency()));
				}
				/*
				 * Tu wrzucam CAŁA sumę kuponów. Kilka kuponów rozbijam później.
				 */
				if (!payment.getCouponInCurrency().isZero()){
					recPaymentForm.put(EPaymentForm.Coupon, new TAfrRecPaymentForm(EPaymentForm.Coupon,
							payment.getCouponInCurrency()));
				}
				if (!payment.getResidualInCurrency().isZero()){
					recPaymentForm.put(EPaymentForm.Residual, new TAfrRecPaymentForm(EPaymentForm.Residual,
							payment.getResidualInCurrency()));
				}
			}
		}
		/*
		 * Kupony, kazdy kupon w nazwie i w wartosci.
		 */
		for (IFPPayment payment: payments){
			if (payment.isDefaultCurrency()){
				if (
					!payment.getCoupon().isZero()
				){
					for (IFPExtPaymentDescription desc : payment.getCouponDescription()){
						TAfrRecPaymentForm paymentForm = new TAfrRecPaymentForm(EPaymentForm.Coupon, 
								desc.getValue(),
								desc.getName());
						recCoupons.add(paymentForm);
					}
				}
			}
		}
		/*
		 * Waluty
		 */
		for (IFPPayment payment: payments){
			// Each foreign-currency payment with non-zero cash adds one currency row; non-cash
			// forms in foreign currency are not listed.
			if (!payment.isDefaultCurrency()){
				if (!payment.getCash().isZero()){
					TAfrRecCurrency item = new TAfrRecCurrency(
							payment.getCashInCurrency(), payment.getCurrencyCode(), 
							payment.getCurrencyRate(), payment.getCash() );
					recCurrency.add(item);
				}
			}
		}
		/*
		 * Dodatkowe informacje o transakcji
		 */
		for (IFPTransactionExtInfo info : infos){
			if (info.getInfo().length() != 0){
				recAddLines.put(info.getType(), info.getInfo());
			}
		}
	}

}
