/*
 * Supplies the text, row counts and visibility for a shift or cash-status report template printed
 * on a fiscal printer, taking every value from one IFPCustomShiftReportDef and the shop info. The
 * constructor does the one-off work: it wraps the shop name, picks the default-currency payment
 * and filters the foreign-currency payments. The print engine then calls getSectionRepetitionY to
 * learn how many rows each section gets, where 0 hides the section. It calls getField or
 * getFieldRepeatable for each field's text, and yOffset indexes the rows counted earlier. When
 * printZeroItems is false, zero totals hide their sections, and in by-cashier mode each payment
 * line shows the by-cashier amount, the recorded amount and their difference.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCashInBillType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.pos72db.Pos72ReceiptBill;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa pozwalająca na wydruk zbiorczego raportu z drukarki fiskalnej
 * Udostępnia mechanizm do wydruku raportu kasjerskiego
 *
 */
public class TAdapterFiscalCustomReport implements IDocumentPrintData {

	/**
	 * Copied from the report definition in the constructor. When true, getSectionRepetitionY skips
	 * the whole block of zero checks, so each total section prints once even at zero, and the
	 * constructor keeps every foreign currency.
	 */
	private boolean printZeroItems=false;
	private final IShopInfo shopInfo;
	private final IFPCustomShiftReportDef reportDef;
	private final EHeaderType headerType;
	/**
	 * Shop name split into lines no wider than PRINTER_LINE_LEN. Its length is the row count of
	 * ds_ShopName, and getFieldRepeatable indexes it by yOffset.
	 */
	private final String[] stringsShopName;
	/**
	 * Payment in the default currency, or a TEmptyPaymentDef of zeros when the report has none, so
	 * getField and the visibility checks can call it without a null test.
	 */
	private final IFPPayment paymentDef;
	/**
	 * Non-default-currency payments that passed the constructor's filter, kept in report order.
	 * Its length is the row count of ds_Currency.
	 */
	private final IFPPayment[] paymentOth;

	
	/**
	 * Names of sections whose row count comes from a list in the report. They are matched ignoring
	 * case in both getSectionRepetitionY and getFieldRepeatable, unlike the fixed sections, which
	 * are compared with equals.
	 */
	private String ds_DrawerStatusCashInByExtType = "ds_DrawerStatusCashInByExtTypeItems";
	private String ds_DrawerStatusCashOutByExtType = "ds_DrawerStatusCashOutByExtTypeItems";
	private String ds_PaymentFormHeader = "ds_PaymentFormHeader";
	private String ds_Bill = "ds_Bill";
	private String ds_BillByType = "ds_BillByTypeItems";
	private String ds_WZByPayment = "ds_WZByPayment";
    
	
	/**
	 * Each pair links the section whose visibility getSectionRepetitionY decides with the field
	 * that getField fills. If a template renames either side, the matching string here must change
	 * too, or the section falls back to one row and the field falls back to the placeholder text.
	 */
	private TFieldCustomReport f_ReceiptPerHour = new TFieldCustomReport("ds_ReceiptPerHour", "uf_ReceiptPerHour");
	private TFieldCustomReport f_TotalReceiptCount = new TFieldCustomReport("ds_TotalReceiptCount", "uf_TotalReceiptCount");
	private TFieldCustomReport f_TotalCanceledReceiptCount = new TFieldCustomReport("ds_TotalCanceledReceiptCount", "uf_TotalCanceledReceiptCount");
	private TFieldCustomReport f_TotalStornoCount = new TFieldCustomReport("ds_TotalStornoCount", "uf_TotalStornoCount");
	private TFieldCustomReport f_TotalReceiptItemsSaleCount = new TFieldCustomReport("ds_TotalReceiptItemsSaleCount", "uf_TotalReceiptItemsSaleCount");
	private TFieldCustomReport f_TotalInvoiceVATCount = new TFieldCustomReport("ds_TotalInvoiceVATCount", "uf_TotalInvoiceVATCount");
	private TFieldCustomReport f_TotalCashIn = new TFieldCustomReport("ds_TotalCashIn", "uf_TotalCashIn");
	private TFieldCustomReport f_TotalCashOut = new TFieldCustomReport("ds_TotalCashOut", "uf_TotalCashOut");
	private TFieldCustomReport f_TotalCashSale = new TFieldCustomReport("ds_TotalCashSale", "uf_TotalCashSale");
	private TFieldCustomReport f_TotalChange = new TFieldCustomReport("ds_TotalChange", "uf_TotalChange");
	private TFieldCustomReport f_TotalPrepaidCount = new TFieldCustomReport("ds_TotalPrepaidCount", "uf_TotalPrepaidCount");
	private TFieldCustomReport f_TotalPrepaid = new TFieldCustomReport("ds_TotalPrepaid", "uf_TotalPrepaid");
	private TFieldCustomReport f_BillCountTotalValue = new TFieldCustomReport("ds_BillCountTotalValue", "uf_BillCountTotalValue");
	private TFieldCustomReport f_TotalCashInForBill = new TFieldCustomReport("ds_TotalCashInForBill", "uf_TotalCashInForBill");
	private TFieldCustomReport f_TotalDeposit = new TFieldCustomReport("ds_TotalDeposit", "uf_TotalDeposit");
	private TFieldCustomReport f_TotalDepositReturned = new TFieldCustomReport("ds_TotalDepositReturned", "uf_TotalDepositReturned");
	private TFieldCustomReport f_TotalSale = new TFieldCustomReport("ds_TotalSale", "uf_TotalSale");
	private TFieldCustomReport f_TotalSaleWithoutPackages = new TFieldCustomReport("ds_TotalSaleWithoutPackages", "uf_TotalSaleWithoutPackages");
	private TFieldCustomReport f_TotalSaleWithoutReturns= new TFieldCustomReport("ds_TotalSaleWithoutReturns", "uf_TotalSaleWithoutReturns");
	private TFieldCustomReport f_TotalDiscount = new TFieldCustomReport("ds_TotalDiscount", "uf_TotalDiscount");
	private TFieldCustomReport f_TotalValueDiscount = new TFieldCustomReport("ds_TotalValueDiscount", "uf_TotalValueDiscount");
	private TFieldCustomReport f_TotalPercentDiscount = new TFieldCustomReport("ds_TotalPercentDiscount", "uf_TotalPercentDiscount");
	private TFieldCustomReport f_TotalReceiptDiscountCount = new TFieldCustomReport("ds_TotalReceiptDiscountCount", "uf_TotalReceiptDiscountCount");
	private TFieldCustomReport f_TotalInvoiceVatValue = new TFieldCustomReport("ds_TotalInvoiceVatValue", "uf_TotalInvoiceVatValue");
	private TFieldCustomReport f_TotalInvoiceVatValueCash = new TFieldCustomReport("ds_TotalInvoiceVatValueCash", "uf_TotalInvoiceVatValueCash");
	private TFieldCustomReport f_TotalInvoiceVatValuePaymentCard = new TFieldCustomReport("ds_TotalInvoiceVatValuePaymentCard", "uf_TotalInvoiceVatValuePaymentCard");
	private TFieldCustomReport f_TotalInvoiceVatValuePaymentCardDebit = new TFieldCustomReport("ds_TotalInvoiceVatValuePaymentCardDebit", "uf_TotalInvoiceVatValuePaymentCardDebit");
	private TFieldCustomReport f_TotalInvoiceVatValuePaymentCardCredit = new TFieldCustomReport("ds_TotalInvoiceVatValuePaymentCardCredit", "uf_TotalInvoiceVatValuePaymentCardCredit");
	private TFieldCustomReport f_TotalInvoiceVatValueMoneyTransfer = new TFieldCustomReport("ds_TotalInvoiceVatValueMoneyTransfer", "uf_TotalInvoiceVatValueMoneyTransfer");
	private TFieldCustomReport f_IloscWZPar = new TFieldCustomReport("ds_IloscWZPar", "uf_IloscWZPar");
	private TFieldCustomReport f_WartoscWZPar = new TFieldCustomReport("ds_WartoscWZPar", "uf_WartoscWZPar");
	private TFieldCustomReport f_IloscRW = new TFieldCustomReport("ds_IloscRW", "uf_IloscRW");
	private TFieldCustomReport f_WartoscRW = new TFieldCustomReport("ds_WartoscRW", "uf_WartoscRW");
	private TFieldCustomReport f_IloscWartoscWZ = new TFieldCustomReport("ds_IloscWartoscWZ", "uf_IloscWartoscWZ");

	/**
	 * Only its section name is read: it shows or hides the whole default-currency payment block.
	 * getField does not look up its empty field name.
	 */
	private TFieldCustomReport f_DefCurrency = new TFieldCustomReport("ds_DefCurrency", "");
	private TFieldCustomReport f_DefCashInCurrency = new TFieldCustomReport("ds_DefCashInCurrency", "uf_DefCashInCurrency");
	private TFieldCustomReport f_DefCardInCurrency = new TFieldCustomReport("ds_DefCardInCurrency", "uf_DefCardInCurrency");
	private TFieldCustomReport f_DefCheckInCurrency = new TFieldCustomReport("ds_DefCheckInCurrency", "uf_DefCheckInCurrency");
	private TFieldCustomReport f_DefCouponInCurrency = new TFieldCustomReport("ds_DefCouponInCurrency", "uf_DefCouponInCurrency");
	private TFieldCustomReport f_DefCreditInCurrency = new TFieldCustomReport("ds_DefCreditInCurrency", "uf_DefCreditInCurrency");
	private TFieldCustomReport f_DefMoneyTransferInCurrency = new TFieldCustomReport("ds_DefMoneyTransferInCurrency", "uf_DefMoneyTransferInCurrency");
	private TFieldCustomReport f_DefResidualInCurrency = new TFieldCustomReport("ds_DefResidualInCurrency", "uf_DefResidualInCurrency");
	private TFieldCustomReport f_DefChangeInCurrency = new TFieldCustomReport("ds_DefChangeInCurrency", "uf_DefChangeInCurrency");

    /**
     * Fixed pair of a template section name and a field name, set at construction and only read
     * afterwards.
     */
    private class TFieldCustomReport {
        private String sectionName="";
        private String variableName="";
        TFieldCustomReport(String sectionName, String variableName) {
            this.sectionName = sectionName;
            this.variableName = variableName;
        }
    }
	
    /**
     * Fallback payment used when the report lists no default-currency payment. It reports currency
     * code PLN, rate one and default currency, empty strings and arrays, and zero for every
     * amount. The zero-item checks therefore hide the default-currency block, and getField formats
     * zero amounts instead of dereferencing null.
     */
    private class TEmptyPaymentDef implements IFPPayment {

		@Override public String getCurrencyCode() { return "PLN"; }
		@Override public INumber getCurrencyRate() { return TNumbersFactory.ONE; }
		@Override public boolean isDefaultCurrency() { return true; }
		@Override public INumber getCash() { return TNumbersFactory.ZERO; }
		@Override public INumber getCashInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getMoneyTransfer() { return TNumbersFactory.ZERO; }
		@Override public INumber getMoneyTransferInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getCard() { return TNumbersFactory.ZERO; }
		@Override public INumber getCardInCurrency() { return TNumbersFactory.ZERO; }
		@Override public IFPExtPaymentDescription[] getCardDescription() { return new IFPExtPaymentDescription[0]; }
		@Override public String getCardCode() { return ""; }
		@Override public INumber getCheck() { return TNumbersFactory.ZERO; }
		@Override public INumber getCheckInCurrency() { return TNumbersFactory.ZERO; }
		@Override public String getCheckNumber() { return ""; }
		@Override public INumber getCredit() { return TNumbersFactory.ZERO; }
		@Override public INumber getCreditInCurrency() { return TNumbersFactory.ZERO; }
		@Override public String getCreditCardCode() { return ""; }
		@Override public INumber getCoupon() { return TNumbersFactory.ZERO; }
		@Override public INumber getCouponInCurrency() { return TNumbersFactory.ZERO; }
		@Override public IFPExtPaymentDescription[] getCouponDescription() { return new IFPExtPaymentDescription[0]; }
		@Override public INumber getResidual() { return TNumbersFactory.ZERO; }
		@Override public INumber getResidualInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getTotal() { return TNumbersFactory.ZERO; }
		@Override public INumber getTotalInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getChange() { return TNumbersFactory.ZERO; }
		@Override public INumber getChangeInCurrency() { return TNumbersFactory.ZERO; }

		/**
		 * By-cashier amounts are zero as well, so the block is also hidden in by-cashier mode when
		 * this fallback is in use.
		 */
		@Override public INumber getCardByCashierInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getMoneyTransferByCashierInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getCashByCashierInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getCreditByCashierInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getCouponByCashierInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getCheckByCashierInCurrency() { return TNumbersFactory.ZERO; }
		@Override public INumber getResidualByCashierInCurrency() { return TNumbersFactory.ZERO; }
    }
    
	/**
	 * Character width used when wrapping the shop name in the constructor.
	 */
	private static final int PRINTER_LINE_LEN = 32;
	
	/**
	 * Selects which of the two header sections gets one row in getSectionRepetitionY; the other
	 * section gets 0 rows.
	 */
	enum EHeaderType {
		htCustomReport,
		htCashStatusReport
	}
	
    /**
     * Language of the JVM default locale, read once in the constructor. The value en selects
     * English names for cash-in and cash-out types; any other value selects Polish names.
     */
    private String locLang = "";
    
	/**
	 * Reads what it needs from the report once. paymentDef and paymentOth are fixed here and never
	 * filtered again, while the other getters read reportDef directly on each call.
	 */
	TAdapterFiscalCustomReport(IShopInfo shopInfo, IFPCustomShiftReportDef reportDef, EHeaderType headerType) {
		printZeroItems = reportDef.isPrintZeroItems();
		this.shopInfo = shopInfo;
		this.reportDef = reportDef;
		this.headerType = headerType;
		// Wrapped once here so that the row count and the per-row text come from the same array.
		stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
	    locLang = Locale.getDefault().getLanguage();
		
		// Starting from the zero fallback means paymentDef is set even if getPaymentInfo has no
		// default-currency entry.
		IFPPayment payment = new TEmptyPaymentDef();
		List<IFPPayment> listOtherPayment = new ArrayList<>();
		for (IFPPayment pym : reportDef.getPaymentInfo()) {
			// If more than one entry is flagged as the default currency, the last one wins,
			// because each match overwrites payment.
			if (pym.isDefaultCurrency()) {
				payment = pym;
			} else {
				// A foreign currency is kept when printZeroItems is set or when any of its amounts
				// is non-zero. Normal mode checks the recorded amounts including change.
				// By-cashier mode checks both by-cashier and recorded amounts but leaves out
				// change, so an entry whose only non-zero amount is change is kept in normal mode
				// and dropped in by-cashier mode.
				if (printZeroItems
						||
					(!this.reportDef.isPaymentFormByCashier() ? 
							(!pym.getCashInCurrency().isZero() || !pym.getCardInCurrency().isZero() || !pym.getCheckInCurrency().isZero() || !pym.getCouponInCurrency().isZero() ||
							 !pym.getCreditInCurrency().isZero() || !pym.getMoneyTransferInCurrency().isZero() || !pym.getResidualInCurrency().isZero() || !pym.getChangeInCurrency().isZero()) :
							(!pym.getCashByCashierInCurrency().isZero() || !pym.getCashInCurrency().isZero() || !pym.getCardByCashierInCurrency().isZero() || !pym.getCardInCurrency().isZero() ||
							 !pym.getCheckByCashierInCurrency().isZero() || !pym.getCheckInCurrency().isZero() || !pym.getCouponByCashierInCurrency().isZero() || !pym.getCouponInCurrency().isZero() ||
							 !pym.getCreditByCashierInCurrency().isZero() || !pym.getCreditInCurrency().isZero() || !pym.getMoneyTransferByCashierInCurrency().isZero() || !pym.getMoneyTransferInCurrency().isZero() ||
							 !pym.getResidualByCashierInCurrency().isZero() || !pym.getResidualInCurrency().isZero())
						)
				   ) {
					listOtherPayment.add(pym);
				}
			}
		}
		paymentDef = payment;
		// Array form so that getSectionRepetitionY and getFieldRepeatable can index rows directly.
		paymentOth = listOtherPayment.toArray(new IFPPayment[listOtherPayment.size()]);
	}

	
	/**
	 * Metoda zwraca obraz do sekcji
	 */
	@Override
	public Image getImage(String sectionName, String fieldName) {
		// No section of this report receives an image.
		return null;
	}

	
	/**
	 * zwraca ilosc powtorzen sekcji calego wzorca
	 */
	@Override
	public int getSectionRepetitionY(String sectionName) {
		// Fixed sections come first. The shop name gets one row per wrapped line, the currency
		// block one row per kept foreign payment, and exactly one of the two headers gets a row,
		// chosen by headerType.
		if (sectionName.equals("ds_ShopName")) return stringsShopName.length;
		if (sectionName.equals("ds_HeaderCustomReport")) return headerType == EHeaderType.htCustomReport ? 1 : 0;
		if (sectionName.equals("ds_HeaderCashStatusReport")) return headerType == EHeaderType.htCashStatusReport ? 1 : 0;
		if (sectionName.equals("ds_Currency")) return paymentOth.length;

		// List-driven sections get one row per list entry whatever printZeroItems is, so an empty
		// list hides them. ds_Bill is a single heading shown only when at least one bill type
		// exists, and ds_PaymentFormHeader appears only in by-cashier mode.
		if (sectionName.compareToIgnoreCase(ds_DrawerStatusCashInByExtType)==0)
			return reportDef.getCashInByExtType().length;
		if (sectionName.compareToIgnoreCase(ds_DrawerStatusCashOutByExtType)==0)
			return reportDef.getCashOutByExtType().length;
		if (sectionName.compareToIgnoreCase(ds_PaymentFormHeader)==0)
			return (reportDef.isPaymentFormByCashier() ? 1 : 0);
		if (sectionName.compareToIgnoreCase(ds_Bill)==0)
			return (reportDef.getCashInBillTypes().length > 0 ? 1 : 0);
		if (sectionName.compareToIgnoreCase(ds_BillByType)==0)
			return reportDef.getCashInBillTypes().length;
		if (sectionName.compareToIgnoreCase(ds_WZByPayment)==0)
			return reportDef.getWZByPaymentType().length;
		
		
		// In this block each total section gets 0 rows when its value is zero. With printZeroItems
		// set, the block is skipped and the method falls through to return 1.
		if (!printZeroItems) {
			
			// Receipts per hour always prints, even when there are no receipts.
			if (sectionName.equals(f_ReceiptPerHour.sectionName)) return 1;
			// Plain int counts are compared with 0; INumber totals use isZero.
			if (sectionName.equals(f_TotalReceiptCount.sectionName)) return reportDef.getTotalReceiptCount() == 0 ? 0 : 1;
			if (sectionName.equals(f_TotalCanceledReceiptCount.sectionName)) return reportDef.getTotalCanceledReceiptCount() == 0 ? 0 : 1;
			if (sectionName.equals(f_TotalStornoCount.sectionName)) return reportDef.getTotalStornoCount() == 0 ? 0 : 1;
			if (sectionName.equals(f_TotalInvoiceVATCount.sectionName)) return reportDef.getTotalInvoiceVATCount() == 0 ? 0 : 1;
			// The cash-in and cash-out totals stay visible while any per-type entry exists, even
			// if the total itself is zero.
			if (sectionName.equals(f_TotalCashIn.sectionName)) return (reportDef.getTotalCashIn().isZero() && reportDef.getCashInByExtType().length == 0) ? 0 : 1;
			if (sectionName.equals(f_TotalCashOut.sectionName)) return (reportDef.getTotalCashOut().isZero() && reportDef.getCashOutByExtType().length == 0) ? 0 : 1;
			if (sectionName.equals(f_TotalCashSale.sectionName)) return reportDef.getTotalCashSale().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalChange.sectionName)) return reportDef.getTotalChange().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalPrepaid.sectionName)) return reportDef.getTotalPrepaid().isZero() ? 0 : 1;			
			if (sectionName.equals(f_TotalPrepaidCount.sectionName)) return reportDef.getTotalPrepaidCount() == 0 ? 0 : 1;

			if (sectionName.equals(f_TotalCashInForBill.sectionName)) return reportDef.getTotalCashInForBill().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalDeposit.sectionName)) return reportDef.getTotalDeposit().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalDepositReturned.sectionName)) return reportDef.getTotalDepositReturned().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalSale.sectionName)) return reportDef.getTotalSale().isZero() ? 0 : 1;
			// Derived totals are tested on the same arithmetic that getField prints. For example,
			// a sale of 100.00 with 100.00 of cash paid out for returns hides the row because the
			// difference is zero.
			if (sectionName.equals(f_TotalSaleWithoutReturns.sectionName)) return reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).isZero() ? 0 : 1;
			
			if (sectionName.equals(f_TotalReceiptItemsSaleCount.sectionName)) return reportDef.getTotalReceiptItemsCount().isZero() ? 0 : 1;
			// These counts are INumber values, so they are compared through intValue.
			if (sectionName.equals(f_TotalReceiptDiscountCount.sectionName)) return reportDef.getReceiptWithDiscountCount().intValue() == 0 ? 0 : 1;

			// Same formula as the printed value: sale minus deposit plus returned deposit. For
			// example, 100.00 − 5.00 + 2.00 = 97.00, so the row shows.
			if (sectionName.equals(f_TotalSaleWithoutPackages.sectionName)) return reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned()).isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalDiscount.sectionName)) return reportDef.getTotalDiscount().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalValueDiscount.sectionName)) return reportDef.getTotalValueDiscount().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalPercentDiscount.sectionName)) return reportDef.getTotalPercentDiscount().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalInvoiceVatValue.sectionName)) return reportDef.getTotalInvoiceVat().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalInvoiceVatValueCash.sectionName)) return reportDef.getTotalInvoiceVatCash().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalInvoiceVatValueMoneyTransfer.sectionName)) return reportDef.getTotalInvoiceVatMoneyTransfer().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalInvoiceVatValuePaymentCard.sectionName)) return reportDef.getTotalInvoiceVatPaymentCard().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalInvoiceVatValuePaymentCardDebit.sectionName)) return reportDef.getTotalInvoiceVatPaymentCardDebit().isZero() ? 0 : 1;
			if (sectionName.equals(f_TotalInvoiceVatValuePaymentCardCredit.sectionName)) return reportDef.getTotalInvoiceVatPaymentCardCredit().isZero() ? 0 : 1;
			
			if (sectionName.equals(f_IloscWartoscWZ.sectionName)) return reportDef.getWZCount().intValue() == 0 ? 0 : 1;
			if (sectionName.equals(f_IloscWZPar.sectionName)) return reportDef.getWZParCount().intValue() == 0 ? 0 : 1;
			if (sectionName.equals(f_WartoscWZPar.sectionName)) return reportDef.getWZParTotal().isZero() ? 0 : 1;			
			if (sectionName.equals(f_IloscRW.sectionName)) return reportDef.getRWCount().intValue() == 0 ? 0 : 1;
			if (sectionName.equals(f_WartoscRW.sectionName)) return reportDef.getRWTotal().isZero() ? 0 : 1;
			
			// Hidden only when both the summed bill count and the summed value are zero. getField
			// repeats the same loop to print count / value.
			if (sectionName.equals(f_BillCountTotalValue.sectionName)) {
				int count = 0;
				INumber total = TNumbersFactory.ZERO;
				for (IFPCashInBillType billInfo : reportDef.getCashInBillTypes()) {
					count += billInfo.getCount();
					total = total.add(billInfo.getValue());
				}
				return (count == 0 && total.isZero()) ? 0 : 1;
			}
			// The default-currency block hides only when every amount checked is zero. As in the
			// constructor's filter, change is checked in normal mode but not in by-cashier mode.
			if (sectionName.equals(f_DefCurrency.sectionName)) {
				if(!reportDef.isPaymentFormByCashier()) {
					return (paymentDef.getCashInCurrency().isZero() && paymentDef.getCardInCurrency().isZero() && paymentDef.getCheckInCurrency().isZero() && paymentDef.getCouponInCurrency().isZero() &&
							paymentDef.getCreditInCurrency().isZero() && paymentDef.getMoneyTransferInCurrency().isZero() && paymentDef.getResidualInCurrency().isZero() && paymentDef.getChangeInCurrency().isZero())
								? 0 : 1;					
				} else {
					return (paymentDef.getCashByCashierInCurrency().isZero() && paymentDef.getCashInCurrency().isZero() && paymentDef.getCardByCashierInCurrency().isZero() && paymentDef.getCardInCurrency().isZero() &&
							paymentDef.getCheckByCashierInCurrency().isZero() && paymentDef.getCheckInCurrency().isZero() && paymentDef.getCouponByCashierInCurrency().isZero() && paymentDef.getCouponInCurrency().isZero() &&
							paymentDef.getCreditByCashierInCurrency().isZero() && paymentDef.getCreditInCurrency().isZero() && paymentDef.getMoneyTransferByCashierInCurrency().isZero() && paymentDef.getMoneyTransferInCurrency().isZero() &&
							paymentDef.getResidualByCashierInCurrency().isZero() && paymentDef.getResidualInCurrency().isZero())
								? 0 : 1;					
				}
			}			
			// In by-cashier mode a payment line stays visible if either the by-cashier amount or
			// the recorded amount is non-zero, because getField then prints both amounts and their
			// difference.
			if (sectionName.equals(f_DefCashInCurrency.sectionName)) {				
				if(!reportDef.isPaymentFormByCashier()) {
					return paymentDef.getCashInCurrency().isZero() ? 0 : 1;					
				} else {
					return (paymentDef.getCashByCashierInCurrency().isZero() && paymentDef.getCashInCurrency().isZero())
								? 0 : 1;					
				}
			}			
			if (sectionName.equals(f_DefCardInCurrency.sectionName)) {
				if(!reportDef.isPaymentFormByCashier()) {
					return paymentDef.getCardInCurrency().isZero() ? 0 : 1;					
				} else {
					return (paymentDef.getCardByCashierInCurrency().isZero() && paymentDef.getCardInCurrency().isZero())
								? 0 : 1;					
				}
			}			
			if (sectionName.equals(f_DefCheckInCurrency.sectionName)) {
	            if (!reportDef.isPaymentFormByCashier()) {
					return paymentDef.getCheckInCurrency().isZero() ? 0 : 1;					
				} else {
					return (paymentDef.getCheckByCashierInCurrency().isZero() && paymentDef.getCheckInCurrency().isZero())
								? 0 : 1;					
				}
            }
			if (sectionName.equals(f_DefCouponInCurrency.sectionName)) {
				if(!reportDef.isPaymentFormByCashier()) {
					return paymentDef.getCouponInCurrency().isZero() ? 0 : 1;					
				} else {
					return (paymentDef.getCouponByCashierInCurrency().isZero() && paymentDef.getCouponInCurrency().isZero())
							? 0 : 1;					
				}				
			}
			if (sectionName.equals(f_DefCreditInCurrency.sectionName)) {
				if(!reportDef.isPaymentFormByCashier()) {
					return paymentDef.getCreditInCurrency().isZero() ? 0 : 1;					
				} else {
					return (paymentDef.getCreditByCashierInCurrency().isZero() && paymentDef.getCreditInCurrency().isZero())
							? 0 : 1;					
				}				
			}
			if (sectionName.equals(f_DefMoneyTransferInCurrency.sectionName)) {
				if(!reportDef.isPaymentFormByCashier()) {
					return paymentDef.getMoneyTransferInCurrency().isZero() ? 0 : 1;					
				} else {
					return (paymentDef.getMoneyTransferByCashierInCurrency().isZero() && paymentDef.getMoneyTransferInCurrency().isZero())
							? 0 : 1;					
				}				
			}
			if (sectionName.equals(f_DefResidualInCurrency.sectionName)) {
				if(!reportDef.isPaymentFormByCashier()) {
					return paymentDef.getResidualInCurrency().isZero() ? 0 : 1;					
				} else {
					return (paymentDef.getResidualByCashierInCurrency().isZero() && paymentDef.getResidualInCurrency().isZero())
							? 0 : 1;					
				}				
			}
			// In by-cashier mode the change line is always hidden while zero items are suppressed,
			// matching the empty strings getField returns for it in that mode.
			if (sectionName.equals(f_DefChangeInCurrency.sectionName)) {
				if(!reportDef.isPaymentFormByCashier()) {				
					return paymentDef.getChangeInCurrency().isZero() ? 0 : 1;					
				} else {
					return 0;					
				}				
			}	
		}
		// Sections not named above get one row, and so does every total section when
		// printZeroItems is set.
		return 1;
	}

	
	/**
	 * zwraca ilosc powtorzen sekcji w poziomie
	 */
	@Override
	public int getSectionRepetitionX(String sectionName) {
		// No section repeats horizontally.
		return 1;
	}

	
	/**
	 * zwraca czy podsekcja jest widoczna
	 */
	@Override
	public boolean isSubsectionVisible(String sectionName) {
		// Every subsection reports as visible; sections are hidden only through a row count of 0.
		return true;
	}

	
	/**
	 * metoda zwraca pole repeatowalne tekstowe
	 */
	@Override
	public String getFieldRepeatable(String sectionName, int yOffset, int xOffset, String fieldName) {

		if (sectionName.equals("ds_ShopName")) {
			// yOffset runs from 0 to stringsShopName.length − 1, the row count returned for
			// ds_ShopName.
			return stringsShopName[yOffset];
		}
		if (sectionName.equals("ds_Currency")) {
			// yOffset indexes paymentOth, whose length was returned as the ds_Currency row count.
			// The rate is formatted with four decimals and the amounts with two.
			if (fieldName.equals("uf_CurrCurrencyCode")) return paymentOth[yOffset].getCurrencyCode(); 
			if (fieldName.equals("uf_CurrCurrencyRate")) return paymentOth[yOffset].getCurrencyRate().toStringFormatted("0.0000"); 
			if (fieldName.equals("uf_CurrChangeInCurrency")) return paymentOth[yOffset].getChangeInCurrency().toStringFormatted("0.00"); 
			if (fieldName.equals("uf_CurrTotalInCurrency")) return paymentOth[yOffset].getTotalInCurrency().toStringFormatted("0.00");

			// Normal mode leaves the Left and Center columns blank and prints the recorded cash.
			// By-cashier mode prints the by-cashier amount on the left, the recorded amount in the
			// center and their difference in the main field: 120.00 left and 100.00 center give
			// 20.00.
			if(!reportDef.isPaymentFormByCashier()) {			
				if (fieldName.equals("uf_CurrCashInCurrencyLeft")) return "";
				if (fieldName.equals("uf_CurrCashInCurrencyCenter")) return "";
				if (fieldName.equals("uf_CurrCashInCurrency")) return paymentOth[yOffset].getCashInCurrency().toStringFormatted("0.00");
			} else {
				if (fieldName.equals("uf_CurrCashInCurrencyLeft")) return paymentOth[yOffset].getCashByCashierInCurrency().toStringFormatted("0.00");
				if (fieldName.equals("uf_CurrCashInCurrencyCenter")) return paymentOth[yOffset].getCashInCurrency().toStringFormatted("0.00");
				if (fieldName.equals("uf_CurrCashInCurrency")) return paymentOth[yOffset].getCashByCashierInCurrency().subtract(paymentOth[yOffset].getCashInCurrency()).toStringFormatted("0.00");
			}
		} 
		else if (sectionName.equalsIgnoreCase(ds_DrawerStatusCashInByExtType)) { 
			// The yOffset bound stops indexing past the list; an out-of-range row falls through to
			// the placeholder at the end. The type name comes from the English or Polish lookup
			// according to locLang and is indented behind a dash.
			if (fieldName.equals("uf_WplataWgPodtypuNazwa") && yOffset < reportDef.getCashInByExtType().length) {
                String wplata ="";
                if (locLang.equalsIgnoreCase("en")) {
				    wplata = "   - " + TPcmTypWplatWyplat.getNameEN(reportDef.getCashInByExtType()[yOffset].getExtType());
                }
                else {
                    wplata = "   - " + TPcmTypWplatWyplat.getNamePL(reportDef.getCashInByExtType()[yOffset].getExtType());
                }
				return wplata;
			}
			// Prints the count and the value of one cash-in type, for example 3 / 150.00.
			if (fieldName.equals("uf_WplataWgPodtypuWartosc") && yOffset < reportDef.getCashInByExtType().length)
				return Integer.toString(reportDef.getCashInByExtType()[yOffset].getCount()) +
						" / " + reportDef.getCashInByExtType()[yOffset].getValue().toStringFormatted("0.00"); 
		}
		else if (sectionName.equalsIgnoreCase(ds_DrawerStatusCashOutByExtType)) { 
			// Same layout as the cash-in rows, taken from getCashOutByExtType.
			if (fieldName.equals("uf_WyplataWgPodtypuNazwa") && yOffset < reportDef.getCashOutByExtType().length) {
                String wyplata = "";
                if (locLang.equalsIgnoreCase("en")) {
				    wyplata = "   - " + TPcmTypWplatWyplat.getNameEN(reportDef.getCashOutByExtType()[yOffset].getExtType());
                }
                else {
                    wyplata = "   - " + TPcmTypWplatWyplat.getNamePL(reportDef.getCashOutByExtType()[yOffset].getExtType());
                }
				return wyplata;
			}
			if (fieldName.equals("uf_WyplataWgPodtypuWartosc") && yOffset < reportDef.getCashOutByExtType().length)
				return Integer.toString(reportDef.getCashOutByExtType()[yOffset].getCount()) +
						" / " + reportDef.getCashOutByExtType()[yOffset].getValue().toStringFormatted("0.00"); 
		}
		else if (sectionName.equalsIgnoreCase(ds_PaymentFormHeader)) { 
			// Column headings for by-cashier mode are looked up through Messages by key. The
			// section only has a row in that mode.
			if (fieldName.equals("uf_PaymentFormHeader2_0"))
				return Messages.getInstance().getString("TAdapterFiscalCustomReport.Zamkn"); 
			if (fieldName.equals("uf_PaymentFormHeader2_1"))
				return Messages.getInstance().getString("TAdapterFiscalCustomReport.Zmiany"); 
			if (fieldName.equals("uf_PaymentFormHeader1_0"))
				return Messages.getInstance().getString("TAdapterFiscalCustomReport.Wg"); 
			if (fieldName.equals("uf_PaymentFormHeader1_1"))
				return Messages.getInstance().getString("TAdapterFiscalCustomReport.Zapisow"); 
			if (fieldName.equals("uf_PaymentFormHeader0"))
				return Messages.getInstance().getString("TAdapterFiscalCustomReport.Roznice"); 
		}
		else if (sectionName.equalsIgnoreCase(ds_BillByType)) { 
			// Bill type names always use the Polish lookup, unlike the cash-in and cash-out types,
			// which follow locLang.
			if (fieldName.equals("uf_BillByTypeName") && yOffset < reportDef.getCashInBillTypes().length)
				return "   - " + Pos72ReceiptBill.getTypeNamePL(reportDef.getCashInBillTypes()[yOffset].getType());
			// The value is indented under its name and shown as count / amount.
			if (fieldName.equals("uf_BillByTypeValue") && yOffset < reportDef.getCashInBillTypes().length)
				return "     " + Integer.toString(reportDef.getCashInBillTypes()[yOffset].getCount()) +
						" / " + reportDef.getCashInBillTypes()[yOffset].getValue().toStringFormatted("0.00"); 
		}
		else if (sectionName.equalsIgnoreCase(ds_WZByPayment)) { 
			// Name and count-value text are passed through as each entry supplies them.
			if (fieldName.equals("uf_WZPaymentTypeName") && yOffset < reportDef.getWZByPaymentType().length)
				return reportDef.getWZByPaymentType()[yOffset].getName();
			if (fieldName.equals("uf_WZPaymentCountValue") && yOffset < reportDef.getWZByPaymentType().length)
				return reportDef.getWZByPaymentType()[yOffset].getCountValue(); 
		}
		// Any unmatched section, field or row returns % plus the field name plus ?, so a template
		// field this adapter does not serve shows up on the printout. getField uses @ instead,
		// which tells which lookup missed.
		return "%" + fieldName + "?"; 
	}

	
	/**
	 * metoda zwraca pole tekstowe
	 */
	@Override
	public String getField(String sectionName, String fieldName) {
		
		// Matching uses the field name alone and ignores sectionName, so a field name means the
		// same thing in every section.
		if (fieldName.equals("uf_ShopAddress")) return shopInfo.getUlicaDomLokal();
	    if (fieldName.equals("uf_ShopAddress2")) return shopInfo.getMiastoPoczta();
		if (fieldName.equals("uf_ShopPostalCode")) return shopInfo.getZIPCode();
	    if (fieldName.equals("uf_ShopCity")) return shopInfo.getCity();
	    if (fieldName.equals("uf_ShopNip")) return shopInfo.getNip();
		// Both cashier fields call getOperator, so the report must carry an operator whenever the
		// template uses them. The name is first name and family name joined by a space.
		if (fieldName.equals("uf_CashierName")) return reportDef.getOperator().getFirstName() + " " + reportDef.getOperator().getFamilyName();
		if (fieldName.equals("uf_CashierId")) return reportDef.getOperator().getName();
		// Uses the clock at the moment the field is requested, not a time stored in the report.
		if (fieldName.equals("uf_DocDateTime")) return TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
		if (fieldName.equals("uf_DocPosName")) return reportDef.getECRNumber(); 

		if (fieldName.equals("uf_ShiftBeginTime")) return reportDef.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
		if (fieldName.equals("uf_ShiftEndTime")) return reportDef.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
		// Formatted by calculateShiftLengthTime, for example 2h 30m 45s.
		if (fieldName.equals("uf_ShiftLengthTime")) return calculateShiftLengthTime(reportDef.getShiftBeginTime(), reportDef.getShiftEndTime());		

		//////////// REPORT ///////////////
		if (fieldName.equals(f_ReceiptPerHour.variableName)) return calculateReceiptPerHour(reportDef.getTotalReceiptCount(), reportDef.getShiftBeginTime(), reportDef.getShiftEndTime()); 
		// Counts print as plain integers through String.valueOf; money amounts use the 0.00
		// pattern.
		if (fieldName.equals(f_TotalReceiptCount.variableName)) return String.valueOf(reportDef.getTotalReceiptCount());
		if (fieldName.equals(f_TotalCanceledReceiptCount.variableName)) return String.valueOf(reportDef.getTotalCanceledReceiptCount());
		if (fieldName.equals(f_TotalStornoCount.variableName)) return String.valueOf(reportDef.getTotalStornoCount());
		if (fieldName.equals(f_TotalInvoiceVATCount.variableName)) return String.valueOf(reportDef.getTotalInvoiceVATCount());
		if (fieldName.equals(f_TotalCashIn.variableName)) return reportDef.getTotalCashIn().toStringFormatted("0.00"); 
		if (fieldName.equals(f_TotalCashOut.variableName)) return reportDef.getTotalCashOut().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalCashSale.variableName)) return reportDef.getTotalCashSale().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalChange.variableName)) return reportDef.getTotalChange().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalPrepaid.variableName)) return reportDef.getTotalPrepaid().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalPrepaidCount.variableName)) return String.valueOf(reportDef.getTotalPrepaidCount());

		// Bill count and bill total have no TFieldCustomReport pair, so no zero check in
		// getSectionRepetitionY applies to them.
		if (fieldName.equals("uf_TotalBillCount")) return String.valueOf(reportDef.getTotalBillCount());
		if (fieldName.equals("uf_TotalBill")) return reportDef.getTotalBill().toStringFormatted("0.00");

		if (fieldName.equals(f_TotalCashInForBill.variableName)) return reportDef.getTotalCashInForBill().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalDeposit.variableName)) return reportDef.getTotalDeposit().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalDepositReturned.variableName)) return reportDef.getTotalDepositReturned().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalSale.variableName)) return reportDef.getTotalSale().toStringFormatted("0.00");
		// Sale total reduced by cash paid out for returns, for example 500.00 − 40.00 = 460.00.
		if (fieldName.equals(f_TotalSaleWithoutReturns.variableName)) return reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00");
		// The item count uses the no-trailing-zeros formatter with 4 as its argument, unlike the
		// fixed two-decimal money fields.
		if (fieldName.equals(f_TotalReceiptItemsSaleCount.variableName)) return reportDef.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4);
		if (fieldName.equals(f_TotalReceiptDiscountCount.variableName)) return reportDef.getReceiptWithDiscountCount().toString();
		if (fieldName.equals(f_TotalSaleWithoutPackages.variableName)) return reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned()).toStringFormatted("0.00");
		if (fieldName.equals(f_TotalDiscount.variableName)) return reportDef.getTotalDiscount().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalValueDiscount.variableName)) return reportDef.getTotalValueDiscount().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalPercentDiscount.variableName)) return reportDef.getTotalPercentDiscount().toStringFormatted("0.00");
		// Currency code of paymentDef, which is PLN when the fallback payment is in use.
		if (fieldName.equals("uf_DefCurrencyCode")) return paymentDef.getCurrencyCode(); 
		if (fieldName.equals(f_TotalInvoiceVatValue.variableName)) return reportDef.getTotalInvoiceVat().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalInvoiceVatValueCash.variableName)) return reportDef.getTotalInvoiceVatCash().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalInvoiceVatValueMoneyTransfer.variableName)) return reportDef.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalInvoiceVatValuePaymentCard.variableName)) return reportDef.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalInvoiceVatValuePaymentCardDebit.variableName)) return reportDef.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00");
		if (fieldName.equals(f_TotalInvoiceVatValuePaymentCardCredit.variableName)) return reportDef.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00");
		
		if (fieldName.equals("uf_IloscWZ")) return reportDef.getWZCount().toString(); 
		if (fieldName.equals("uf_WartoscWZ")) return reportDef.getWZTotal().toStringFormatted("0.00");
		// Combined count and total shown as count / value, for example 4 / 230.50. The uf_IloscWZ
		// and uf_WartoscWZ fields above print the two parts separately.
		if (fieldName.equals(f_IloscWartoscWZ.variableName)) return reportDef.getWZCount().toString() + " / " + reportDef.getWZTotal().toStringFormatted("0.00");
		if (fieldName.equals("uf_WartoscWZGotowka")) return reportDef.getWZCashTotal().toStringFormatted("0.00");
		// Card total is the debit and credit totals added together, for example 30.00 + 20.00 =
		// 50.00. The next two fields print each part on its own.
		if (fieldName.equals("uf_WartoscWZKarta")) return reportDef.getWZCardDebitTotal().add(reportDef.getWZCardCreditTotal()).toStringFormatted("0.00");
		if (fieldName.equals("uf_WartoscWZKartaPlatnicza")) return reportDef.getWZCardDebitTotal().toStringFormatted("0.00");
		if (fieldName.equals("uf_WartoscWZKartaKredytowa")) return reportDef.getWZCardCreditTotal().toStringFormatted("0.00");
		if (fieldName.equals("uf_WartoscWZNieZaplacono")) return reportDef.getWZNotPaid().toStringFormatted("0.00");
		if (fieldName.equals(f_IloscWZPar.variableName)) return reportDef.getWZParCount().toString();
		if (fieldName.equals(f_WartoscWZPar.variableName)) return reportDef.getWZParTotal().toStringFormatted("0.00");
		if (fieldName.equals(f_IloscRW.variableName)) return reportDef.getRWCount().toString(); 
		if (fieldName.equals(f_WartoscRW.variableName)) return reportDef.getRWTotal().toStringFormatted("0.00"); 
		// Sums count and value over all bill types, the same loop the section check uses. An empty
		// list gives a count of 0 and the zero total.
		if (fieldName.equals(f_BillCountTotalValue.variableName)) {
			int count = 0; INumber total = TNumbersFactory.ZERO;
			for (IFPCashInBillType billInfo : reportDef.getCashInBillTypes()) {
				count += billInfo.getCount();
				total = total.add(billInfo.getValue());
			}

			return String.valueOf(count) + " / " + total.toStringFormatted("0.00");
		}
		// Default-currency payment fields. In normal mode the main field is the recorded amount
		// and Left/Center are blank. In by-cashier mode Center is the recorded amount, Left is the
		// by-cashier amount and the main field is their difference.
		if(!reportDef.isPaymentFormByCashier()) {
			if (fieldName.equals(f_DefCashInCurrency.variableName)) return paymentDef.getCashInCurrency().toStringFormatted("0.00"); 
			if (fieldName.equals("uf_DefCashInCurrencyLeft")) return "";
			if (fieldName.equals("uf_DefCashInCurrencyCenter")) return "";
			if (fieldName.equals(f_DefCardInCurrency.variableName)) return paymentDef.getCardInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCardInCurrencyLeft")) return "";
			if (fieldName.equals("uf_DefCardInCurrencyCenter")) return "";
			if (fieldName.equals(f_DefCheckInCurrency.variableName)) return paymentDef.getCheckInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCheckInCurrencyLeft")) return "";
			if (fieldName.equals("uf_DefCheckInCurrencyCenter")) return "";
			if (fieldName.equals(f_DefCouponInCurrency.variableName)) return paymentDef.getCouponInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCouponInCurrencyLeft")) return "";
			if (fieldName.equals("uf_DefCouponInCurrencyCenter")) return "";
			if (fieldName.equals(f_DefCreditInCurrency.variableName)) return paymentDef.getCreditInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCreditInCurrencyLeft")) return "";
			if (fieldName.equals("uf_DefCreditInCurrencyCenter")) return "";
	        if (fieldName.equals(f_DefMoneyTransferInCurrency.variableName)) return paymentDef.getMoneyTransferInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefMoneyTransferInCurrencyLeft")) return "";
			if (fieldName.equals("uf_DefMoneyTransferInCurrencyCenter")) return "";
			if (fieldName.equals(f_DefResidualInCurrency.variableName)) return paymentDef.getResidualInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefResidualInCurrencyLeft")) return "";
			if (fieldName.equals("uf_DefResidualInCurrencyCenter")) return "";
			if (fieldName.equals(f_DefChangeInCurrency.variableName)) return paymentDef.getChangeInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefChangeInCurrencyLeft")) return "";
			if (fieldName.equals("uf_DefChangeInCurrencyCenter")) return "";
		} else {
			// Example: a by-cashier card amount of 250.00 against a recorded 260.00 prints Left
			// 250.00, Center 260.00 and a difference of −10.00 in the main field.
			if (fieldName.equals("uf_DefCashInCurrencyCenter")) return paymentDef.getCashInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCashInCurrencyLeft")) return paymentDef.getCashByCashierInCurrency().toStringFormatted("0.00");
			if (fieldName.equals(f_DefCashInCurrency.variableName)) return paymentDef.getCashByCashierInCurrency().subtract(paymentDef.getCashInCurrency()).toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCardInCurrencyCenter")) return paymentDef.getCardInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCardInCurrencyLeft")) return paymentDef.getCardByCashierInCurrency().toStringFormatted("0.00");
			if (fieldName.equals(f_DefCardInCurrency.variableName)) return paymentDef.getCardByCashierInCurrency().subtract(paymentDef.getCardInCurrency()).toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCheckInCurrencyCenter")) return paymentDef.getCheckInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCheckInCurrencyLeft")) return paymentDef.getCheckByCashierInCurrency().toStringFormatted("0.00");
			if (fieldName.equals(f_DefCheckInCurrency.variableName)) return paymentDef.getCheckByCashierInCurrency().subtract(paymentDef.getCheckInCurrency()).toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCouponInCurrencyCenter")) return paymentDef.getCouponInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCouponInCurrencyLeft")) return paymentDef.getCouponByCashierInCurrency().toStringFormatted("0.00");
			if (fieldName.equals(f_DefCouponInCurrency.variableName)) return paymentDef.getCouponByCashierInCurrency().subtract(paymentDef.getCouponInCurrency()).toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCreditInCurrencyCenter")) return paymentDef.getCreditInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefCreditInCurrencyLeft")) return paymentDef.getCreditByCashierInCurrency().toStringFormatted("0.00");
			if (fieldName.equals(f_DefCreditInCurrency.variableName)) return paymentDef.getCreditByCashierInCurrency().subtract(paymentDef.getCreditInCurrency()).toStringFormatted("0.00");
	        if (fieldName.equals("uf_DefMoneyTransferInCurrencyCenter")) return paymentDef.getMoneyTransferInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefMoneyTransferInCurrencyLeft")) return paymentDef.getMoneyTransferByCashierInCurrency().toStringFormatted("0.00");
			if (fieldName.equals(f_DefMoneyTransferInCurrency.variableName)) return paymentDef.getMoneyTransferByCashierInCurrency().subtract(paymentDef.getMoneyTransferInCurrency()).toStringFormatted("0.00");
			if (fieldName.equals("uf_DefResidualInCurrencyCenter")) return paymentDef.getResidualInCurrency().toStringFormatted("0.00");
			if (fieldName.equals("uf_DefResidualInCurrencyLeft")) return paymentDef.getResidualByCashierInCurrency().toStringFormatted("0.00");
			if (fieldName.equals(f_DefResidualInCurrency.variableName)) return paymentDef.getResidualByCashierInCurrency().subtract(paymentDef.getResidualInCurrency()).toStringFormatted("0.00");
			if (fieldName.equals("uf_DefChangeInCurrencyCenter")) return paymentDef.getChangeInCurrency().toStringFormatted("0.00");			
			// No by-cashier change amount is used, so in this mode only the recorded change
			// prints, in Center, and the other two change fields are blank.
			if (fieldName.equals("uf_DefChangeInCurrencyLeft")) return "";
			if (fieldName.equals(f_DefChangeInCurrency.variableName)) return "";
		}
		// Reached by any field name not handled above; the @ marker keeps the gap visible on the
		// printout.
		return "@" + fieldName + "?";
	}

	/*
	 * Oblicza srednia ilosc paragonow na godzine
	 * @param receiptCount ilosc paragonow
	 * @param shiftBeginTime godzina rozpoczęcia zmiany
	 * @param shiftEndTime godzina zakonczenia zmiany
	 */
    public static String calculateReceiptPerHour(int receiptCount, IDateTime shiftBeginTime, IDateTime shiftEndTime){
		// Receipts per hour is receiptCount × (3,600,000 ms ÷ shift length in ms), with the ratio
		// computed by divideStd with 4. For example, an 8-hour shift is 28,800,000 ms, which gives
		// a ratio of 0.125, so 40 receipts print as 5.00.
		long shiftBeginTimeInMilis = shiftBeginTime.getCalendar().getTimeInMillis();
    	
    	INumber value = TNumbersFactory.createNumber(shiftEndTime.getCalendar().getTimeInMillis() - shiftBeginTimeInMilis);
    	
    	INumber lengthInHour = TNumbersFactory.createNumber(3600000);
    	
    	// The ratio is computed before multiplying by the count, so any rounding done in divideStd
    	// is scaled up by receiptCount.
    	lengthInHour = lengthInHour.divideStd(value, 4);
    	INumber receiptCountInNumber = TNumbersFactory.createNumber(receiptCount);
    	INumber result =  receiptCountInNumber.multiply(lengthInHour);
    	
    	return  result.toStringFormatted("0.00");
    }
    
    /*
     * Oblicza dlugosc zmiany
     * @param shiftBeginTime godzina rozpoczęcia zmiany
	 * @param shiftEndTime godzina zakonczenia zmiany
     */
    public static String calculateShiftLengthTime(IDateTime shiftBeginTime, IDateTime shiftEndTime) {

		// Splits the millisecond difference into whole hours, then remaining minutes, then
		// remaining seconds, using integer division and dropping leftover milliseconds. For
		// example, 9,045,000 ms gives 2 h with 1,845,000 ms left, then 30 m with 45,000 ms left,
		// then 45 s.
		long shiftBeginTimeInMilis = shiftBeginTime.getCalendar().getTimeInMillis();
		long shiftMillisLength = shiftEndTime.getCalendar().getTimeInMillis() - shiftBeginTimeInMilis;
		long shiftHours = shiftMillisLength / 3600000;
		long shiftMin = (shiftMillisLength - (shiftHours*3600000)) / 60000;
		long shiftSec = (shiftMillisLength - (shiftHours*3600000) - (shiftMin*60000)) / 1000;

		// Hours are not padded and can exceed 24; minutes and seconds are padded to two digits,
		// for example 2h 05m 09s.
		return String.format("%dh %02dm %02ds", shiftHours, shiftMin, shiftSec);

        }
        
}
