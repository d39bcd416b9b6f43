/*
 * Supplies the printable text of a cash-in or cash-out (KP/KW) document to a print template, which
 * first asks how many times each named section repeats and then asks for each field by section,
 * row index and field name. The constructor wraps the shop name and the comment into 32-character
 * lines once, and these arrays give both the row counts and the row values, so they must stay in
 * step. Payments split into the first default-currency payment and all non-default ones, and the
 * counting and lookup methods use the same isDefault test. Unknown sections or fields come back as
 * marker text instead of failing.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCurrencyPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.TFiscalPrinterFactory;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Adapter danych dokumentu KP/KW na drukarce fiskalnej
 * 
 * 
 */
class TAdapterFiscalCashInOut implements IDocumentPrintData {

	// ///////////////////////////////////////
	private final IShopInfo shopInfo;
	private final IFPOperator operator;
	// // obrabiane dane
	private final String ecrNo;
	private final String customerName;
	private final String comment;
	/**
	 * True prints the ds_HeaderCashIn section, false prints ds_HeaderCashOut; exactly one of the
	 * two repeats once.
	 */
	private final boolean cashIn; // KP/KW
	/**
	 * Holds at most one expected default payment plus any number of foreign-currency payments;
	 * their order decides the ds_CurrencyValue row indexes.
	 */
	private final IFPCurrencyPayment[] payments;

	private final String stringsShopName[];
	private final String[] stringsComment;

	// // nazwy obslugiwanych sekcji
	private static final String ds_ShopName = "ds_ShopName";

	private static final String ds_Comment = "ds_Comment";

	private static final String ds_CurrencyValue = "ds_CurrencyValue";

	private static final String ds_DefaultCurrencyValue = "ds_DefaultCurrencyValue";

	private static final String ds_HeaderCashIn = "ds_HeaderCashIn";

	private static final String ds_HeaderCashOut = "ds_HeaderCashOut";

	private static final String ds_DocNumber = "ds_DocNumber";

	/**
	 * Width used to wrap multi-line text into template rows; a 40-character shop name becomes two
	 * ds_ShopName rows.
	 */
	private static final int PRINTER_LINE_LEN = 32;
	/**
	 * Controls whether the ds_DocNumber section prints; only the second constructor can set it
	 * true.
	 */
	private boolean isMatrixPrinterDataAdapter;
	private String docNumber;

	// //////////////////////////////////////////////////////////////////////////

	TAdapterFiscalCashInOut(IShopInfo shopInfo, IFPOperator operator, String eCRNumber, String customerName,
			String comment, boolean cashIn, IFPCurrencyPayment[] payments) {
		super();
		this.shopInfo = shopInfo;
		this.operator = operator;
		this.ecrNo = eCRNumber;
		this.customerName = customerName;
		this.comment = comment;
		this.cashIn = cashIn;
		this.payments = payments;

		this.stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);

		this.stringsComment = TTools.wrapWordsToStrings(comment, PRINTER_LINE_LEN);
		// Defaults for the general constructor: no document number, and the ds_DocNumber section
		// is hidden.
		this.isMatrixPrinterDataAdapter = false;
		this.docNumber = "";
	}

	/**
	 * Konstruktor dla pojedynczej waluty i numeru dokumentu przekazanych
	 * bezposrednio przy wywolaniu druku dokumentu
	 */
	TAdapterFiscalCashInOut(IShopInfo shopInfo, IFPOperator operator, String eCRNumber, INumber value,
			String currencyCode, String customerName, String comment, boolean cashIn, String docsNumber,
			boolean isMatrixPrinterDataAdapter) {
		// Builds one payment whose value and converted value are equal at rate ONE; it is marked
		// default only when the code is "PLN" in any case, so "EUR" yields zero default rows and
		// one ds_CurrencyValue row.
		this(shopInfo, operator, eCRNumber, customerName, comment, cashIn,
				new IFPCurrencyPayment[] { TFiscalPrinterFactory.createFPCurrencyPayment("", "", currencyCode,
						currencyCode.equalsIgnoreCase("PLN"), value, TNumbersFactory.ONE, value) });
		this.docNumber = docsNumber;
		this.isMatrixPrinterDataAdapter = isMatrixPrinterDataAdapter;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Metody IDocumentPrintData

	/**
	 * Pobranie obrazka o podanej nazwie z repozytorium danych
	 */
	@Override
	public Image getImage(String dataSectionName, String imageName) {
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
		else if (dataSectionName.equals(ds_Comment))
			return stringsComment.length;
		else if (dataSectionName.equals(ds_HeaderCashIn))
			return cashIn ? 1 : 0;
		else if (dataSectionName.equals(ds_HeaderCashOut))
			return cashIn ? 0 : 1;
		else if (dataSectionName.equals(ds_DocNumber))
			if (isMatrixPrinterDataAdapter)
				return 1;
			else
				return 0;
		else if (dataSectionName.equals(ds_DefaultCurrencyValue)) {
			// The ds_DefaultCurrencyValue section repeats once if any payment is default, else it
			// is skipped, which keeps getDefaultCurrencyPayment from throwing during printing.
			boolean defaultCurrency = false;
			for (IFPCurrencyPayment payment : this.payments)
				if (payment.isDefault()) {
					defaultCurrency = true;
					break;
				}

			return defaultCurrency ? 1 : 0;
		} else if (dataSectionName.equals(ds_CurrencyValue)) {
			// Counts non-default payments; for [PLN default, EUR, USD] this returns 2, giving rows
			// 0 and 1 that getcurrencyPayment maps to EUR and USD.
			int i = 0;
			for (IFPCurrencyPayment payment : this.payments)
				if (!payment.isDefault())
					i++;
			return i;
		}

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
		// A lookup failure is printed as an error text in the field instead of stopping the
		// document.
		try {
			if (dataSectionName.equals(ds_ShopName)) {
				return stringsShopName[indexY];
			} else if (dataSectionName.equals(ds_Comment)) {
				return stringsComment[indexY];
			} else if (dataSectionName.equals(ds_DefaultCurrencyValue)) {
				IFPCurrencyPayment payment = getDefaultCurrencyPayment();
				if (fieldName.equals("uf_DefaultCurrencyValue"))
					return payment.getValue().toStringFormatted("0.00");
				else if (fieldName.equals("uf_DefaultCurrencyName"))
					return payment.getName();
				else if (fieldName.equals("uf_DefaultCurrencyNameAbbrev"))
					return payment.getNameAbbrev();
				else if (fieldName.equals("uf_DefaultCurrencyCode"))
					return payment.getCode();
				else
					return "%" + fieldName + "?";
			} else if (dataSectionName.equals(ds_CurrencyValue)) {
				// indexY must be below the count from getSectionRepetitionY, otherwise
				// getcurrencyPayment throws.
				IFPCurrencyPayment cpayment = getcurrencyPayment(indexY);
				IFPCurrencyPayment dpayment;
				try {
					dpayment = getDefaultCurrencyPayment();
				} catch (ENotFiscalPrinterException e) {
					// With no default payment, a zero-value PLN placeholder is used so the
					// default-currency labels on each foreign line still print.
					dpayment = TFiscalPrinterFactory.createFPCurrencyPayment("", "zł", "PLN", true, TNumbersFactory.ZERO,
							TNumbersFactory.ONE, TNumbersFactory.ZERO);
				}

				if (fieldName.equals("uf_CurrencyRate"))
					return cpayment.getRate().toStringFormattedNoTrailingZeros(4);
				else if (fieldName.equals("uf_CurrencyName"))
					return cpayment.getName();
				else if (fieldName.equals("uf_CurrencyNameAbbrev"))
					return cpayment.getNameAbbrev();
				else if (fieldName.equals("uf_CurrencyCode"))
					return cpayment.getCode();
				else if (fieldName.equals("uf_CurrencyValue"))
					return cpayment.getValue().toStringFormatted("0.00");
				else if (fieldName.equals("uf_DefaultCurrencyName"))
					return dpayment.getName();
				else if (fieldName.equals("uf_DefaultCurrencyNameAbbrev"))
					return dpayment.getNameAbbrev();
				else if (fieldName.equals("uf_DefaultCurrencyCode"))
					return dpayment.getCode();
				else
					return "%" + fieldName + "?";
			} else
				return "%" + fieldName + "?";
		} catch (ENotFiscalPrinterException e) {
			// The exception message goes straight into the printed field, prefixed with the error
			// label.
			return "Błąd: " + e.getMessage();
		}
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
		else if (fieldName.equals("uf_DocNumber"))
			return docNumber;
		else if (fieldName.equals("uf_DocDate")) {
			// The date is taken at the moment the field is read, not when the adapter was created.
			return TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd");
		} else if (fieldName.equals("uf_DocPosName"))
			return ecrNo;
		else if (fieldName.equals("uf_Value"))
			try {
				// Falls back to the first payment's value when no payment is default, and to ZERO
				// when there are none.
				IFPCurrencyPayment defpayment = getDefaultCurrencyPayment();
				return defpayment.getValue().toStringFormatted("0.00");
			} catch (ENotFiscalPrinterException e) {
				// brak waluty domyslnej - wartosc pierwszej platnosci
				if (payments.length > 0)
					return payments[0].getValue().toStringFormatted("0.00");
				return TNumbersFactory.ZERO.toString();
			}

		else if (fieldName.equals("uf_DocRightCashierName"))
			return operator.getFirstName() + " " + operator.getFamilyName();
		else if (fieldName.equals("uf_DocRightCustomerName"))
			return customerName;

		else
			return "@" + fieldName + "?";
	}

	/**
	 * Pobiera walute domyslna
	 */
	private IFPCurrencyPayment getDefaultCurrencyPayment() throws ENotFiscalPrinterException {
		// Returns the first default payment found; any later default payments are never read.
		for (IFPCurrencyPayment payment : this.payments) {
			if (payment.isDefault())
				return payment;
		}
		throw new ENotFiscalPrinterException("Błąd programisty - nie ma waluty domyślnej");
	}

	private IFPCurrencyPayment getcurrencyPayment(int indexY) throws ENotFiscalPrinterException {
		// i counts only non-default payments, so indexY is a position among them; in [EUR, PLN
		// default, USD], indexY 1 gives USD.
		int i = 0;
		for (IFPCurrencyPayment payment : this.payments) {
			if (!payment.isDefault()) {
				if (i == indexY)
					return payment;
				else
					i++;
			}
		}
		throw new ENotFiscalPrinterException("Błąd programisty - źle policzone waluty niedomyślne");
	}
}
