/*
 * Prints the non-fiscal documents of a fiscal printer driver by building each text line in Java
 * and sending it through the inherited printExLine calls. The documents are VAT invoices,
 * transport orders, preliminary bills, order numbers, extended cashier reports, card issue
 * confirmations, free text, cash in/out slips, card terminal day reports, card slips and kitchen
 * orders. Each document opens printout 200 with printExStart, sends every line with that same id
 * and closes it with printExStop. The static MAX_LINE_LEN is read from the printer in initialize
 * and returned by getPrintDocumentLineSize, which the layouts use for wrapping and padding.
 * Inherited configuration flags choose between layouts, and printer errors are rethrown as the
 * exception type of the calling interface.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomReport;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reuses the superclass protocol helpers (printExStart, printExLine, printExStop, sendAndReceive,
 * convertPl, prepareLine) and overrides the document layouts for this printer's line width.
 */
public class TFiscalPrinterAldelinBonoLanE extends TFiscalPrinterAldelinDelio403 implements IFiscalPrinter {
	/**
	 * Printable characters per line. It starts at 42 and may be replaced in initialize. Many fixed
	 * layouts below, such as the 42-dash separators and the item columns, are sums of field widths
	 * that equal 42, so they line up only at that default. Because the field is static, a value
	 * read by one instance is seen by every instance.
	 */
	private static int MAX_LINE_LEN = 42;

	/**
	 * Package-private, so instances are created from within this package; all ports, configuration
	 * and journal handling is left to the superclass.
	 */
	TFiscalPrinterAldelinBonoLanE(ISIngleSectionConfigParams cfg, ISIngleSectionConfigParams cfgExtra, IEventJournal journal,
			ISerialPort port) throws EFiscalPrinterException {

		super(cfg, cfgExtra, journal, port);
	}

	/**
	 * Runs the inherited initialization first, then asks the printer for its line width so that
	 * later layouts wrap to what the device reports.
	 */
	@Override
	public void initialize() throws EFiscalPrinterException {
		super.initialize();

			// line width reported by the printer; on any error the previous value is kept
			try {
				// selectWord takes word 1 of the reply split on carriage returns, strToIntDef
				// parses it with 44 passed as the default, and two columns are subtracted. A
				// parsed 44 therefore gives 42, the starting value, while a reply of 50 would give
				// 48.
				MAX_LINE_LEN = TTools.strToIntDef(TTools.selectWord(sendAndReceive("\u001bP3$i\u001b\\"), 1, "\r"), 44) - 2;
			} catch (Exception ex) {
			}
	}

	/**
	 * Every layout that calls this method follows the width found by initialize, unlike the
	 * fixed-width strings elsewhere in this file.
	 */
	@Override
	public int getPrintDocumentLineSize() {
		return MAX_LINE_LEN;
	}

	/**
	 * Lays out a whole VAT invoice as one printout: title, dates, seller, payer and recipient,
	 * item table, VAT summary, optional package deposits, amount due, payment data, GTU groups,
	 * comment and optional signature lines. The duplicate parameter only picks the KOPIA or
	 * ORYGINAŁ line, while invoiceData.isDuplicate() adds a separate duplicate notice. Only
	 * EFiscalPrinterException is wrapped; runtime exceptions from missing invoice parts pass
	 * through unchanged.
	 */
	@Override
	public void vatInvoice(IInvoiceData invoiceData, IFPPayment[] paymentList, boolean duplicate)
			throws EFiscalPrinterException {
		// Id of the printout that printExStart opens; every line of this invoice must carry the
		// same id until printExStop.
		int prnId = 200;

		new String();

		try {
			// Opens the printout before any line is sent; it is closed only by the printExStop at
			// the end of the try block.
			printExStart(prnId, 1, 8);
			// The name and number are wrapped to half of getDocumentLineLenght(), and each piece
			// is sent with the first boolean flag set, as the other heading lines are.
			String[] sss = TTools.wrapWordsToStrings(invoiceData.getDocumentName() + " " + invoiceData.getDocumentNumber(),
					getDocumentLineLenght() / 2);
			for (String s : sss) {
				printExLine(prnId, 1, convertPl(s), true, false, 0, true, 0);
			}

			// The duplicate notice carries today's date from TDateTimeFactory, not the original
			// invoice date.
			if (invoiceData.isDuplicate())
				printExLine(prnId, 1, convertPl("DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")), true,
						false, 0, true, 0);
			// The extra title is printed only when it is non-null and non-empty, and it is wrapped
			// to the full document width.
			if (invoiceData.getDocumentAdditionalTitle() != null && invoiceData.getDocumentAdditionalTitle().length() > 0) {
				String[] ssy = TTools.wrapWordsToStrings(invoiceData.getDocumentAdditionalTitle(), getDocumentLineLenght());
				for (String s : ssy) {
					printExLine(prnId, 1, convertPl(s), false, false, 0, true, 0);
				}
			}
			printExEmptyLine(prnId);

			// Each date line is optional. The date of sale takes two lines because its label alone
			// would use most of a line.
			if (invoiceData.getDocumentDate() != null)
				printExLine(prnId, 1, convertPl("Data wystawienia: ") + invoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy"),
						false, false, 0, false, 0);
			if (invoiceData.getDocumentDateOfSale() != null) {
				printExLine(prnId, 1, convertPl("Data dokonania dostawy"), false, false, 0, false, 0);
				printExLine(prnId, 1, convertPl("lub wykonania usługi: ") + invoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"),
						false, false, 0, false, 0);
			}

			// The POS name is always printed, even when it is empty.
			printExLine(prnId, 1, convertPl("Numer kasy: ") + invoiceData.getPosName(), false, false, 0, false, 0);

			// Receipt numbers are printed only when present. Adding a space after each comma lets
			// the word wrapper break between numbers, for example "A/1,A/2" becomes "A/1, A/2".
			if (invoiceData.getBaseReceiptDocumentNumber() != null && !invoiceData.getBaseReceiptDocumentNumber().isEmpty()) {
				// The wrap width is 23 because the label "Numer systemowy: " takes 17 columns, and
				// 17 + 23 = 40 fits the line.
				String[] receiptNumbers = TTools.wrapWordsToStrings(invoiceData.getBaseReceiptDocumentNumber().replace(",", ", "), 23);
				for (int i = 0; i < receiptNumbers.length; i++) {
					// Only the first piece carries the label. Later pieces are indented by 17
					// spaces so the numbers line up under the first one.
					if (i == 0)
						printExLine(prnId, 1, convertPl("Numer systemowy: ") + receiptNumbers[i], false, false, 0, false, 0);
					else
						printExLine(prnId, 1, convertPl("                 ") + receiptNumbers[i], false, false, 0, false, 0);
				}
			}

			// The copy marker depends only on the duplicate argument, not on
			// invoiceData.isDuplicate().
			if (duplicate)
				printExLine(prnId, 1, convertPl("KOPIA"), true, false, 0, true, 0);
			else
				printExLine(prnId, 1, convertPl("ORYGINAŁ"), true, false, 0, true, 0);
			// Separators are literal 42-dash strings and do not follow MAX_LINE_LEN.
			printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
			printExLine(prnId, 1, convertPl("Sprzedawca:"), false, false, 0, false, 0);
			// The seller name is word-wrapped to MAX_LINE_LEN. The street and city lines below are
			// sent as they are, without wrapping or trimming.
			sss = TTools.wrapWordsToStrings(invoiceData.getShopInfo().getName(), MAX_LINE_LEN);
			for (int i = 0; i < sss.length; i++) {
				printExLine(prnId, 1, convertPl(sss[i]), false, false, 0, true, 0);
			}
			printExLine(prnId, 1, convertPl(invoiceData.getShopInfo().getStreet()), false, false, 0, true, 0);
			printExLine(prnId, 1, convertPl(invoiceData.getShopInfo().getMiastoPoczta()), false, false, 0, true, 0);
			printExLine(prnId, 1, convertPl("NIP: " + invoiceData.getShopInfo().getNip()), false, false, 0, true, 0);

			// The bank account lines and the BDO line are printed only for non-empty values.
			if (invoiceData.getShopInfo().getBankAccount() != null && invoiceData.getShopInfo().getBankAccount().length() > 0) {
				printExLine(prnId, 1, convertPl("Numer konta bankowego:"), false, false, 0, true, 0);
				printExLine(prnId, 1, convertPl(invoiceData.getShopInfo().getBankAccount()), false, false, 0, true, 0);
			}

			if (invoiceData.getShopInfo().getBDO() != null && invoiceData.getShopInfo().getBDO().length() > 0)
				printExLine(prnId, 1, convertPl("Numer rejestrowy BDO: " + invoiceData.getShopInfo().getBDO()), false, false, 0, true, 0);
			// When a separate tax payer exists, this block becomes the "Nabywca / Płatnik"
			// section, and the customer block below is relabelled "Odbiorca".
			if (invoiceData.getTaxPayerInfo() != null) {
				printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
				printExLine(prnId, 1, convertPl("Nabywca / Płatnik:"), false, false, 0, false, 0);

				sss = TTools.wrapWordsToStrings(invoiceData.getTaxPayerInfo().getName(), MAX_LINE_LEN);

				for (int i = 0; i < sss.length; i++) {
					printExLine(prnId, 1, convertPl(sss[i]), false, false, 0, true, 0);
				}
				// Unlike the seller block, the payer's street and city are cut to MAX_LINE_LEN
				// with strMax instead of being sent whole.
				printExLine(prnId, 1, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getStreet(), MAX_LINE_LEN)), false, false, 0,
						true, 0);
				printExLine(prnId, 1, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getMiastoPoczta(), MAX_LINE_LEN)), false, false, 0,
						true, 0);
				printExLine(prnId, 1, convertPl("NIP: " + invoiceData.getTaxPayerInfo().getNip()), false, false, 0, true, 0);
			}

			printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
			// With no tax payer the customer is the buyer. With a tax payer present, the customer
			// only receives the goods.
			if (invoiceData.getTaxPayerInfo() == null)
				printExLine(prnId, 1, convertPl("Nabywca / Płatnik:"), false, false, 0, false, 0);
			else
				printExLine(prnId, 1, convertPl("Odbiorca:"), false, false, 0, false, 0);
			// The customer name wraps like the other names. The fields that follow are each
			// skipped when null or empty, except the NIP line, which is always printed.
			sss = TTools.wrapWordsToStrings(invoiceData.getCustomerInfo().getName(), MAX_LINE_LEN);
			for (int i = 0; i < sss.length; i++) {
				printExLine(prnId, 1, convertPl(sss[i]), false, false, 0, true, 0);
			}
			printExLine(prnId, 1, convertPl(invoiceData.getCustomerInfo().getStreet()), false, false, 0, true, 0);
			printExLine(prnId, 1, convertPl(invoiceData.getCustomerInfo().getMiastoPoczta()), false, false, 0, true, 0);
			if (invoiceData.getCustomerInfo().getDriveName() != null && !invoiceData.getCustomerInfo().getDriveName().isEmpty())
				printExLine(prnId, 1, convertPl("Kierowca: " + invoiceData.getCustomerInfo().getDriveName()), false, false, 0, true, 0);
			if (invoiceData.getCustomerInfo().getRegistrationNumber() != null && !invoiceData.getCustomerInfo().getRegistrationNumber().isEmpty())
				printExLine(prnId, 1, convertPl("Numer rejestracyjny: " + invoiceData.getCustomerInfo().getRegistrationNumber()), false, false,
						0, true, 0);
			if (invoiceData.getCustomerInfo().getMeterInfo() != null && !invoiceData.getCustomerInfo().getMeterInfo().isEmpty())
				printExLine(prnId, 1, convertPl("Stan licznika: " + invoiceData.getCustomerInfo().getMeterInfo()), false, false, 0, true, 0);
			if (invoiceData.getCustomerInfo().getCarType() != null && !invoiceData.getCustomerInfo().getCarType().isEmpty())
				printExLine(prnId, 1, convertPl("Typ samochodu: " + invoiceData.getCustomerInfo().getCarType()), false, false, 0, true, 0);
			if (invoiceData.getCustomerInfo().getComment() != null && !invoiceData.getCustomerInfo().getComment().isEmpty())
				printExLine(prnId, 1, convertPl("Uwagi: " + invoiceData.getCustomerInfo().getComment()), false, false, 0, true, 0);
			printExLine(prnId, 1, convertPl("NIP: " + invoiceData.getCustomerInfo().getNip()), false, false, 0, true, 0);
			printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

			// Two header lines describe the two-line item layout. The first line is name,
			// quantity, unit and unit price, with the price gross or net depending on
			// isSourceRetailValueBrutto. The second line holds net value, rate, tax and gross
			// value.
			if (invoiceData.isSourceRetailValueBrutto())
				printExLine(prnId, 1, convertPl("Nazwa         Ilość JM * Cena Jedn. Brutto"), false, false, 0, false, 0);
			else
				printExLine(prnId, 1, convertPl("Nazwa          Ilość JM * Cena Jedn. Netto"), false, false, 0, false, 0);
			printExLine(prnId, 1, convertPl("  Wart.Netto Stawka  Podatek   Wart.Brutto"), false, false, 0, false, 0);
			printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
			// Each item produces one or two lines with the name and price, one or two discount
			// lines when shown, and a line of values.
			IInvoiceData.IInvoiceVATItem[] itemList = invoiceData.getItems();
			for (final IInvoiceData.IInvoiceVATItem item : itemList) {
				String name = item.getProductName();
				// long names get a full line of their own, the rest goes to the item line
				if (name.length() > 21) {
					// A name longer than 21 characters is printed first, fixed at the full line
					// width. With MAX_LINE_LEN 42, a 50-character name prints its first 42
					// characters here and passes the last 8 on to the item line.
					printExLine(prnId, 1, convertPl(TTools.strMinMax(name, MAX_LINE_LEN, MAX_LINE_LEN, ' ')), false,
							false, 0, false, 0);
					// A name of 22 to 42 characters was printed whole, so the item line starts
					// with 21 blank columns.
					name = (name.length() > MAX_LINE_LEN) ? (name.substring(MAX_LINE_LEN)) : ("");
				}

				// With a non-zero discount and line discounts enabled, the item line shows the
				// base price before the discount, and a Rabat or Narzut line follows. Otherwise
				// the item line shows the final price and no discount line.
				if (!item.getDiscountValue().isZero() && cfgPrintLineDiscount) {
					// wsad do pierwszej linii
					String nameRabat = TTools.strMinMax(name, 21, 21, ' ');
					// Field widths 21 name + 6 quantity + 4 unit + 3 for " * " + 8 price add up to
					// 42. The quantity keeps up to three decimals without trailing zeros.
					nameRabat += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');

					nameRabat += TTools.strPadRight(item.getUnitName(), 4, ' ') + " * ";
					if (invoiceData.isSourceRetailValueBrutto())
						nameRabat += TTools.strMinMax(item.getPriceBaseBrutto().toStringFormatted("0.00"), 8, 8, ' ');
					else
						nameRabat += TTools.strMinMax(item.getPriceBaseNetto().toStringFormatted("0.00"), 8, 8, ' ');

					printExLine(prnId, 1, convertPl(nameRabat), false, false, 0, false, 0);

					// wiersz drugi
					if (item.getDiscountValue().isPositive()) {
						// A positive discount value is a rebate and is printed negated, so 5.00
						// shows as -5.00. The label and value widths of 26 + 16 fill 42 columns.
						nameRabat = TTools.strMinMax("Rabat:", 26, 26, ' ');
						nameRabat += TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"), 16, 16, ' ');
						printExLine(prnId, 1, convertPl(nameRabat), false, false, 0, false, 0);
					} else {
						// A negative discount value is a markup. It is printed only when
						// cfgPrintNarzut is set, and negating it turns -3.00 into 3.00.
						if (cfgPrintNarzut) {
							nameRabat = TTools.strMinMax("Narzut:", 26, 26, ' ');
							nameRabat += TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"), 16, 16, ' ');
							printExLine(prnId, 1, convertPl(nameRabat), false, false, 0, false, 0);
						}
					}

				} else {
					// wsad do pierwszej linii
					String nameRabat = TTools.strMinMax(name, 21, 21, ' ');
					nameRabat += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');

					nameRabat += TTools.strPadRight(item.getUnitName(), 4, ' ') + " * ";
					if (invoiceData.isSourceRetailValueBrutto())
						nameRabat += TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"), 8, 8, ' ');
					else
						nameRabat += TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"), 8, 8, ' ');

					printExLine(prnId, 1, convertPl(nameRabat), false, false, 0, false, 0);

				}

				// Widths 2 + 11 net + 4 rate + 1 for "%" + 8 tax + 16 gross add up to 42 columns.
				String posiotionLine = "  ";
				posiotionLine += TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), 11, 11, ' ');
				posiotionLine += TTools.strPadRight(item.getVatRate(), 4, ' ') + "%";
				posiotionLine += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), 8, ' ');
				posiotionLine += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), 16, ' ');
				printExLine(prnId, 1, convertPl(posiotionLine), false, false, 0, false, 0);

			}

			// The VAT summary has one row per rate followed by an unlabelled totals row.
			printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
			printExLine(prnId, 1, convertPl("St.VAT  Wart.Netto   Wart.VAT  Wart.Brutto"), false, false, 0, false, 0);
			printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
			{
				// getVatInfo() is called again on every pass and for each element, so it has to
				// return the same array each time.
				for (int j = 0; j < invoiceData.getVatInfo().length; j++) {
					ISingleVatRateInfo vatInfo = invoiceData.getVatInfo()[j];
					// Rate names are cut or padded to 4 columns including the "%". With the 12 +
					// 13 + 13 value columns, the row is 42 wide.
					String line = TTools.strMinMax(vatInfo.getVatRate().getName() + "%", 4, 4, ' ');
					line += TTools.strPadRight(vatInfo.getNetto().toStringFormatted("0.00"), 12, ' ');
					line += TTools.strPadRight(vatInfo.getVat().toStringFormatted("0.00"), 13, ' ');
					line += TTools.strPadRight(vatInfo.getBrutto().toStringFormatted("0.00"), 13, ' ');
					printExLine(prnId, 1, convertPl(line), false, false, 0, false, 0);
				}

				// The totals row puts four spaces in place of the rate, so its values line up
				// under the per-rate columns.
				String line = "    " + TTools.strPadRight(invoiceData.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
				line += TTools.strPadRight(invoiceData.getVatTotalVat().toStringFormatted("0.00"), 13, ' ');
				line += TTools.strPadRight(invoiceData.getVatTotalBrutto().toStringFormatted("0.00"), 13, ' ');
				printExLine(prnId, 1, convertPl(line), false, false, 0, false, 0);
			}
			printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);

			// The label is padded so that label and total together take 21 columns, half the
			// default line. For "123.45" (6 characters), the label is fixed at 15. The line is
			// sent with the same first flag as the title, which wraps at half width.
			String total = invoiceData.getTotal().toStringFormatted("0.00");
			printExLine(prnId, 1, TTools.strMinMax("Razem: ", 21 - total.length(), 21 - total.length(), ' ') + total, true, false, 0,
					false, 0);

			// The deposit section appears only when returned or sold packages have a non-zero
			// amount. Each sub-list is likewise printed only when its own amount is non-zero.
			if(!invoiceData.getPackagesReturnedAmount().isZero() || !invoiceData.getPackagesSoldAmount().isZero())
			{
				printExEmptyLine(prnId);

				printExLine(prnId, 1, convertPl("          Opakowania zwrotne              "), false, false, 0, false, 0);
				printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
				
				if(!invoiceData.getPackagesReturnedAmount().isZero())
				{
					// Returned packages print negated quantity and amount. The widths are 6 "Zwrot
					// " + 16 name + 4 quantity + 1 "*" + 7 price + 8 amount = 42.
					for (final IInvoiceData.IVatInvoicePackageItem packagesReturned : invoiceData.getPackagesReturned())
					{
						String qtyPrice = "Zwrot ";
						qtyPrice += TTools.strMinMax(packagesReturned.getProductName(), 16, 16, ' ');
						qtyPrice += TTools.strPadRight(packagesReturned.getQuantity().negate().toStringFormatted("0"), 4, ' ');
						qtyPrice += "*";
						qtyPrice += TTools.strMinMax(packagesReturned.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						qtyPrice += TTools.strPadRight(packagesReturned.getAmount().negate().toStringFormatted("0.00"), 8, ' ');
						printExLine(prnId, 1, convertPl(qtyPrice), false, false, 0, false, 0);
					}
				}
				
				if (!invoiceData.getPackagesSoldAmount().isZero())
				{
					// Sold packages use the same 42-column layout with a "Sprz. " prefix, and
					// their values are printed without negating.
					for (final IInvoiceData.IVatInvoicePackageItem packagesSold : invoiceData.getPackagesSold())
					{
						String qtyPrice = "Sprz. ";
						qtyPrice += TTools.strMinMax(packagesSold.getProductName(), 16, 16, ' ');
						qtyPrice += TTools.strPadRight(packagesSold.getQuantity().toStringFormatted("0"), 4, ' ');
						qtyPrice += "*";
						qtyPrice += TTools.strMinMax(packagesSold.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						qtyPrice += TTools.strPadRight(packagesSold.getAmount().toStringFormatted("0.00"), 8, ' ');
						printExLine(prnId, 1, convertPl(qtyPrice), false, false, 0, false, 0);
					}
				}
				
				// The right-alignment pattern used for all following label/value lines: padding =
				// MAX_LINE_LEN − label length − value length. For a total of "12.50" at width 42
				// that is 42 − 7 − 5 = 30 spaces, giving exactly 42 characters.
				String w = "Razem: ";
				w += TTools.strMinMax("", MAX_LINE_LEN - w.length() - invoiceData.getTotalPackages().toStringFormatted("0.00").length(), MAX_LINE_LEN - w.length() - invoiceData.getTotalPackages().toStringFormatted("0.00").length(), ' ');
				w += invoiceData.getTotalPackages().toStringFormatted("0.00");
				printExLine(prnId, 1, convertPl(w), false, false, 0, false, 0);

				printExLine(prnId, 1, convertPl("------------------------------------------"), false, false, 0, false, 0);
			}
			printExEmptyLine(prnId);
			// The amount due uses the same 21-column layout and first flag as the invoice total
			// above.
			String topay = invoiceData.getValueToPay().toStringFormatted("0.00");
			String line1 = TTools.strMinMax("Do zapłaty: ", 21 - topay.length(), 21 - topay.length(), ' ');
			line1 += topay;
			printExLine(prnId, 1, convertPl(line1), true, false, 0, false, 0); // 'Do zapłaty:'

			// The split-payment lines are printed only when both the net and the VAT split amounts
			// are non-zero; either one being zero skips both lines.
			if (!invoiceData.getTotalNettoSP().isZero() && !invoiceData.getTotalVatSP().isZero()) {
				String split1 = "W tym minimum podzieloną płatnością:";
				printExLine(prnId, 1, TTools.strMinMax(convertPl(split1), MAX_LINE_LEN, MAX_LINE_LEN, ' '), false, false, 0, false, 0);

				// prepareLine receives the net and VAT parts as left and right text within
				// MAX_LINE_LEN.
				split1 = prepareLine("Netto: " + invoiceData.getTotalNettoSP().toStringFormatted("0.00"),
						"VAT: " + invoiceData.getTotalVatSP().toStringFormatted("0.00"), MAX_LINE_LEN);
				printExLine(prnId, 1, convertPl(split1), false, false, 0, false, 0);
				
			}
			
			printExLine(prnId, 1, convertPl("Słownie:"), false, false, 0, false, 0);
			
			// The amount in words is cut with strMax to one line of MAX_LINE_LEN, not wrapped.
			printExLine(prnId, 1, convertPl(TTools.strMax(TNumbersFactory.numberToText(invoiceData.getValueToPay()), MAX_LINE_LEN)), false, false, 0, false, 0);
			
			
			printExEmptyLine(prnId);

			// A total discount is printed only when non-zero. This line is not passed through
			// convertPl.
			if (!invoiceData.getTotalDiscount().isZero())
			{
				String w;
				INumber val = invoiceData.getTotalDiscount();
				
				// A positive total is a rebate and a negative one a markup. Unlike the item lines,
				// the value is printed with its own sign, so a markup of -4.00 appears as "-4.00".
				if(val.isPositive())
				{
					w = "Rabat: ";
					w += TTools.strMinMax("", MAX_LINE_LEN - w.length() - val.toStringFormatted("0.00").length(), MAX_LINE_LEN - w.length() - val.toStringFormatted("0.00").length(), ' ');
					w += val.toStringFormatted("0.00");
				}
				else
				{
					w = "Narzut: ";
					w += TTools.strMinMax("", MAX_LINE_LEN - w.length() - val.toStringFormatted("0.00").length(), MAX_LINE_LEN - w.length() - val.toStringFormatted("0.00").length(), ' ');
					w += val.toStringFormatted("0.00");
				}
					
				printExLine(prnId, 1, w, false, false, 0, false, 0);
				
			}

			// TERMIN PLATNOSCI
			if (invoiceData.getPaymentDate() != null) {
				
				// A DAY payment type prints "Płatne w dniu", and every other type prints "Płatne w
				// terminie". Both print the same formatted payment date, right-aligned by the
				// padding pattern.
				if(invoiceData.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY))
				{
					String payTypeDayStr = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					String termin = "Płatne w dniu: ";
					termin += TTools.strMinMax("", MAX_LINE_LEN - termin.length() - payTypeDayStr.length(), MAX_LINE_LEN - termin.length() - payTypeDayStr.length(), ' ');
					termin += payTypeDayStr;
					printExLine(prnId, 1, convertPl(termin), false, false, 0, false, 0);
				}
				
				else
				{
					String payDate = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					String termin = "Płatne w terminie: ";
					termin += TTools.strMinMax("", MAX_LINE_LEN - termin.length() - payDate.length(), MAX_LINE_LEN - termin.length() - payDate.length(), ' ');
					termin += payDate;
					printExLine(prnId, 1, convertPl(termin), false, false, 0, false, 0);
				}
			}
			// The paid amount is always printed and right-aligned, followed by the payment method
			// word-wrapped to MAX_LINE_LEN.
			String z = "Zapłacono: ";
			String zapl = invoiceData.getValuePaid().toStringFormatted("0.00");
			z += TTools.strMinMax("", MAX_LINE_LEN - z.length() - zapl.length(), MAX_LINE_LEN - z.length() - zapl.length(), ' ');
			z += zapl;
			printExLine(prnId, 1, convertPl(z), false, false, 0, false, 0);
			printExLine(prnId, 1, convertPl("Forma płatności:"), false, false, 0, false, 0);
			sss = TTools.wrapWordsToStrings(invoiceData.getPaymentMethod(), MAX_LINE_LEN);
			for (final String s : sss) {
				printExLine(prnId, 1, convertPl(s), false, false, 0, false, 0);
			}

			// GRUPY GTU
			if (invoiceData.getGroupsGTU() != null && invoiceData.getGroupsGTU().length() > 0) {
				// The threshold MAX_LINE_LEN − 10 keeps room for the 10-character label "Grupy
				// GTU:". Up to 32 characters at width 42 share the label's line, and longer text
				// goes below it.
				if (invoiceData.getGroupsGTU().length() > MAX_LINE_LEN - 10) {
					printExLine(prnId, 1, convertPl("Grupy GTU:"), false, false, 0, false, 0);
					// Long GTU text is cut into pieces by TTools.split at MAX_LINE_LEN rather than
					// word-wrapped, unlike the comment below.
					String[] item_line = TTools.split(invoiceData.getGroupsGTU(), MAX_LINE_LEN);
					for (String line : item_line) {
						printExLine(prnId, 1, convertPl(line), false, false, 0, false, 0);
					}
				}
				else
				{
					// The label is padded to MAX_LINE_LEN minus the text length, so the groups end
					// at the right edge. With text of 32 or fewer characters the width is at least
					// 10, and the label is not cut.
					String groupsGTU = invoiceData.getGroupsGTU();
					groupsGTU = TTools.strMinMax("Grupy GTU:", MAX_LINE_LEN - groupsGTU.length(), MAX_LINE_LEN - groupsGTU.length(), ' ') + groupsGTU;
					printExLine(prnId, 1, convertPl(groupsGTU), false, false, 0, false, 0);
				}
			}

			// UWAGI
			if (invoiceData.getComment() != null && invoiceData.getComment().length() > 0) {
				// Same 10-column rule as the GTU groups for the "Komentarz:" label, but long
				// comments are word-wrapped.
				if (invoiceData.getComment().length() > MAX_LINE_LEN - 10) {
					printExLine(prnId, 1, convertPl("Komentarz:"), false, false, 0, false, 0);
					sss = TTools.wrapWordsToStrings(invoiceData.getComment(), MAX_LINE_LEN);
					for (String s : sss) {
						printExLine(prnId, 1, convertPl(s), false, false, 0, false, 0);
					}
				}
				else
				{
					String comment = invoiceData.getComment();
					comment = TTools.strMinMax("Komentarz:", MAX_LINE_LEN - comment.length(), MAX_LINE_LEN - comment.length(), ' ') + comment;
					printExLine(prnId, 1, convertPl(comment), false, false, 0, false, 0);
				}
			}

			printExEmptyLine(prnId);
			// The signature block is optional. The cashier name is printed first, followed by two
			// dotted lines, each with blank lines above for a handwritten signature.
			if (cfgIsVatInvoiceSignature) {
				printExLine(prnId, 1, convertPl(invoiceData.getCashierName()), false, false, 0, true, 0);

				printExEmptyLine(prnId);
				printExEmptyLine(prnId);

				printExLine(prnId, 1, convertPl("   ....................................   "), false, false, 0, false, 0);
				printExLine(prnId, 1, convertPl("       imię, nazwisko, podpis osoby       "), false, false, 0, false, 0);
				printExLine(prnId, 1, convertPl("  upoważnionej do wystawienia faktury VAT "), false, false, 0, false, 0);

				printExEmptyLine(prnId);
				printExEmptyLine(prnId);

				printExLine(prnId, 1, convertPl("   ....................................   "), false, false, 0, false, 0);
				printExLine(prnId, 1, convertPl("       imię, nazwisko, podpis osoby       "), false, false, 0, false, 0);
				printExLine(prnId, 1, convertPl("  upoważnionej do odbioru faktury VAT     "), false, false, 0, false, 0);
			}

			// Closes printout 200 once every section has been sent successfully.
			printExStop(prnId);

		} catch (EFiscalPrinterException pex) {
			// Wraps the printer error with a Polish message and keeps the original as the cause.
			throw new EFiscalPrinterException("Błąd podczas wydruku faktury", pex);
		}

	}

	/**
	 * Prints a transport or pickup slip for a customer with the current time, optional driver,
	 * phone, address and kitchen comment. Printer errors become ETransportOrderException with a
	 * message from the Messages bundle.
	 */
	@Override
	public void printTransportOrder(IPropertyCustomerDef customer, String comment, String deliveryDriverName, boolean isPickupOnSite,
			boolean nextShift) throws ETransportOrderException {

		final int prnId = 200;

		try {
			printExStart(prnId, 1, 8);

			// A pickup on site replaces the transport title. nextShift adds a note that the order
			// has changed.
			if (isPickupOnSite) {
				printExLine(prnId, 1, convertPl("ODBIÓR WŁASNY"), true, false, 0, true, 0);
			} else {
				printExLine(prnId, 1, convertPl("ZLECENIE TRANSPORTU"), true, false, 0, true, 0);
			}
			if (nextShift) {
				printExLine(prnId, 1, convertPl("NASTĄPIŁY ZMIANY"), true, false, 0, true, 0);
			}
			printExLine(prnId, 1, TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, true, 0);

			printExEmptyLine(prnId);

			// Customer name and driver lines are each skipped when missing. The driver line also
			// needs a non-empty name.
			if (customer.getCustomerName() != null)
				printExLine(prnId, 1, prepareLine("Nazwa klienta:", customer.getCustomerName(), getPrintDocumentLineSize()), false, false, 0,
						false, 0);

			if (deliveryDriverName != null && deliveryDriverName.length() > 0)
				printExLine(prnId, 1, prepareLine("Nazwa kierowcy:", deliveryDriverName, getPrintDocumentLineSize()), false, false, 0, false, 0);

			// Phone and address need the ICustomer object; when it is null, only the name, driver
			// and comment can appear.
			ICustomer c = customer.getCustomer();
			if (c != null) {
				if (c.getPhoneNumber() != null)
					printExLine(prnId, 1, prepareLine("Numer telefonu:", c.getPhoneNumber(), getPrintDocumentLineSize()), false, false, 0, false,
							0);
				// City and ZIP code are joined with a newline, e.g. "Warszawa" + "\n" + "00-001" =
				// 15 characters. That fits one line, so it is sent as a single printExLine.
				String address = "";
				if (c.getCity() != null)
					address += c.getCity() + "\n";
				if (c.getZIPCode() != null)
					address += c.getZIPCode();
				printExLine(prnId, 1, convertPl("Adres:"), false, false, 0, false, 0);
				// When the joined text is longer than the line, city and ZIP are sent as two
				// separate lines. When both are null, the address is empty and only the "Adres:"
				// label appears.
				if (address.length() > getPrintDocumentLineSize()) {
					printExLine(prnId, 1, convertPl(c.getCity()), false, false, 0, false, 0);
					printExLine(prnId, 1, c.getZIPCode(), false, false, 0, false, 0);
				} else if (address.length() > 0)
					printExLine(prnId, 1, convertPl(address), false, false, 0, false, 0);

				// The street, house and flat text is word-wrapped to the current line size.
				if (c.getUlicaDomLokal() != null) {
					String[] adres = TTools.wrapWordsToStrings(c.getUlicaDomLokal(), getPrintDocumentLineSize());
					for (String l : adres) {
						printExLine(prnId, 1, convertPl(l), false, false, 0, false, 0);
					}
				}
			}

			// A blank line separates the optional kitchen comment from the address block.
			if (comment != null && comment.length() > 0) {
				printExEmptyLine(prnId);
				printExLine(prnId, 1, prepareLine("Zamówienie kuchenne:", comment, getPrintDocumentLineSize()), false, false, 0, false, 0);
			}

			printExStop(prnId);

		} catch (EFiscalPrinterException pex) {
			throw new ETransportOrderException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), pex);
		}
	}

	/**
	 * Prints a pro-forma bill for the receipt items with per-item discounts, the VAT table, the
	 * total and an optional discount summary. There is no try block, so EFiscalPrinterException
	 * reaches the caller unchanged.
	 */
	@Override
	public void printPreliminaryBill(IFPPreliminaryBill preliminaryBill) throws EFiscalPrinterException {

		final int prnId = 200;

		INumber itemDiscountSum = TNumbersFactory.ZERO;
		// A running discount total is kept alongside the sum, because the summary line at the end
		// depends on both values.
		printExStart(prnId, 1, 8);
		printExLine(prnId, 1, convertPl("RACHUNEK"), true, false, 0, true, 0);
		printExEmptyLine(prnId);

		INumber sum = TNumbersFactory.ZERO;
		for (IFPReceiptItem i : preliminaryBill.getRecItems()) {
			printExLine(prnId, 1, TTools.strMinMax(convertPl(i.getName()), getPrintDocumentLineSize(), getPrintDocumentLineSize(), ' '), false, false, 0,
					false, 0);

			// Each item first gets its name on a line of its own, fixed to the line width, and
			// then a values line.
			INumber price = i.getPrice();
			INumber amount = i.getAmount();
			IFPDiscount discount = i.getDiscount();

			// Gross value before discount is price × amount rounded to 2 places; 10.00 × 3 gives
			// 30.00.
			INumber grossValue = price.multiply(amount).round(2);
			// calculateItemValue applies the discount with the inherited rounding method, and the
			// difference from the gross value is the discount. If the item comes to 27.00, the
			// discount is 30.00 − 27.00 = 3.00.
			INumber itemValue = calculateItemValue(amount, price, discount, getRecItemRoundupMethod());
			INumber itemDiscount = grossValue.subtract(itemValue);

			itemDiscountSum = itemDiscountSum.add(itemDiscount);

			// Items without a discount value print quantity, list price and gross value. The three
			// format fields of 8 spaces, 9, " x ", 9, two spaces and 9 span 40 columns.
			if (!i.getDiscount().getValue().isZero())
				if (cfgPrintLineDiscount) {
					printExLine(prnId, 1,
							convertPl(String.format("        %9s x %9s  %9s", amount.toStringFormatted("0.00"), price.toStringFormatted("0.00"),
									grossValue.toStringFormatted("0.00"))), false, false, 0, false, 0);
					// A rebate prints the discount negated (3.00 shows as -3.00). "RABAT%35s" and
					// "NARZUT%34s" both give 40 columns.
					if (i.getDiscount().getValue().isPositive())
						printExLine(prnId, 1, convertPl(String.format("RABAT%35s", itemDiscount.negate().toStringFormatted("0.00"))), false, false,
								0, false, 0);
					else
						printExLine(prnId, 1, convertPl(String.format("NARZUT%34s", itemDiscount.toStringFormatted("0.00"))), false, false, 0,
								false, 0);
				} else {
					// With line discounts off, the discount is folded into an average unit price.
					// itemValue / amount to 2 places, so 27.00 / 3 gives 9.00, and the line shows
					// the discounted value.
					final INumber averagePrice = itemValue.divideStd(amount, 2);
					printExLine(prnId, 1,
							convertPl(String.format("        %9s x %9s  %9s", amount.toStringFormatted("0.00"), averagePrice.toStringFormatted("0.00"),
									itemValue.toStringFormatted("0.00"))), false, false, 0, false, 0);
				}
			else
				printExLine(prnId, 1,
						convertPl(String.format("        %9s x %9s  %9s", amount.toStringFormatted("0.00"), price.toStringFormatted("0.00"),
								grossValue.toStringFormatted("0.00"))), false, false, 0, false, 0);

			// The bill total adds the discounted item values, not the gross ones.
			sum = sum.add(itemValue);
		}

		// vatSum adds each VAT record's tax value for the "Suma PTU" line.
		INumber vatSum = TNumbersFactory.ZERO;
		printExLine(prnId, 1, "________________________________________", false, false, 0, false, 0);
		// Each row has a fixed prefix, the rate without decimals plus "%", the gross amount in 10
		// columns and the tax in 8.
		for (IFPVatRecord r : preliminaryBill.getRecVatTable()) {
			printExLine(prnId, 1, convertPl(String.format("SP. OP.        %4s%% %10s %8s", r.getRate().getValue().toStringFormatted("0"),
					r.getBrutto().toStringFormatted("0.00"), r.getValue().toStringFormatted("0.00"))), false, false, 0, false, 0);
			vatSum = vatSum.add(r.getValue());
		}

		printExLine(prnId, 1, convertPl(String.format("                  Suma PTU: %12s", vatSum.toStringFormatted("0.00"))), false, false,
				0, false, 0);
		printExLine(prnId, 1, "________________________________________", false, false, 0, false, 0);
		printExLine(prnId, 1, convertPl(String.format("                  Suma PLN: %12s", sum.toStringFormatted("0.00"))), false, false, 0,
				false, 0);
		// The discount total is printed only when discounts were hidden in averaged prices, so it
		// is not shown twice alongside RABAT lines.
		if (!itemDiscountSum.isZero() && !cfgPrintLineDiscount) {
			printExEmptyLine(prnId);
			printExLine(prnId, 1, convertPl(String.format("Udzielono rabatów łącznie%15s", itemDiscountSum.toStringFormatted("0.00"))), false,
					false, 0, false, 0);
		}
		printExStop(prnId);
	}

	/**
	 * Prints an order number ticket: date, cashier, optional table, the number in large form and
	 * then as plain text. Printer errors become EOrderNumberException.
	 */
	@Override
	public void printOrderNumber(int orderNumber, String casherName, String tableNo) throws EOrderNumberException {
		final int prnId = 200;

		try {
			printExStart(prnId, 1, 8);
			printExLine(prnId, 1, convertPl("NUMER ZLECENIA"), true, false, 0, true, 0);
			printExEmptyLine(prnId);
			printExLine(prnId, 1, "Data:                   " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false,
					false, 0, false, 0);
			// The labels and padded values make 40-column lines, e.g. "Kasjer: " (8) + 32 and
			// "Numer: " (7) + 33.
			printExLine(prnId, 1, "Kasjer: " + TTools.strPadRight(casherName, 32, ' '), false, false, 0, false, 0);
			
			// The table line uses the three-argument printExLine overload and appears only for a
			// non-empty table number.
			if (null != tableNo && tableNo.length() > 0) 
				printExLine(prnId, 1, "Numer stolika:" + TTools.strPadRight(tableNo, 26, ' '));			

			printExEmptyLine(prnId);
			// parseNumberToASCII turns the number into text lines, limited to 2 digits when
			// cfgOrderNumberLimit is set and unlimited (-1) otherwise.
			String[] sss = TTools.parseNumberToASCII(orderNumber, cfgOrderNumberLimit ? 2 : -1);
			for (int i = 0; i < sss.length; i++)
				printExLine(prnId, 1, sss[i], true, false, 0, true, 0);

			printExEmptyLine(prnId);
			String num = Integer.toString(orderNumber);
			// With the limit on, only the last two digits are kept: 1234 becomes "34", while 7
			// stays "7" because substring starts at 0.
			if (cfgOrderNumberLimit)
				num = num.substring(num.length() > 2 ? num.length() - 2 : 0);
			printExLine(prnId, 1, "Numer: " + TTools.strPadRight(num, 33, ' '), false, false, 0, false, 0);

			printExStop(prnId);

		} catch (EFiscalPrinterException pex) {
			throw new EOrderNumberException("Błąd podczas wydruku raportu", pex);
		}
	}

	/**
	 * Only the "EXTENDED" report type is laid out here; any other value of
	 * cfgCashierShiftReportType uses the superclass report. In the extended report, each figure is
	 * printed only when printZero is set or the value is non-zero.
	 */
	@Override
	public void printCustomReport(IFiscalPrinter.IFPCustomShiftReportDef crCashier) throws EFiscalPrinterException {

		if (!cfgCashierShiftReportType.equals("EXTENDED")) {
			super.printCustomReport(crCashier);
		} else {

			boolean printZero = crCashier.isPrintZeroItems();
			int prnId = 200;

			printExStart(prnId, 1, 8);

			// The default locale's language picks the names of cash in/out types. "en" in any case
			// gives English names, and every other language gives Polish ones.
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();

			printExLine(prnId, 1, convertPl("RAPORT KASJERA"), true, false, 0, true, 0);
			printExEmptyLine(prnId);
			// The cashier line is laid out to a fixed 40 columns, while the other header lines use
			// getPrintDocumentLineSize().
			printExLine(prnId, 1, prepareLine("Kasjer:", formatCashierName(crCashier.getOperator()), 40));
			printExLine(prnId, 1, prepareLine("Data:",
					TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), getPrintDocumentLineSize()));
			printExLine(prnId, 1, prepareLine("Numer kasy:", crCashier.getECRNumber(), getPrintDocumentLineSize()));
			printExLine(prnId, 1, prepareLine("Zmianę otwarto:",
					crCashier.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), getPrintDocumentLineSize()));
			printExLine(prnId, 1, prepareLine("Zmianę zamknięto:",
					crCashier.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), getPrintDocumentLineSize()));
			printExEmptyLine(prnId);
			printExLine(prnId, 1, "----------------------------------------");
			printExLine(prnId, 1, prepareLine("Czas trwania zmiany:", TAdapterFiscalCustomReport.calculateShiftLengthTime(
					crCashier.getShiftBeginTime(), crCashier.getShiftEndTime()), getPrintDocumentLineSize()));
			printExLine(prnId, 1, prepareLine("Paragonów/godz.:", TAdapterFiscalCustomReport.calculateReceiptPerHour(
					crCashier.getTotalReceiptCount(), crCashier.getShiftBeginTime(), crCashier.getShiftEndTime()), getPrintDocumentLineSize()));
			printExLine(prnId, 1,
					prepareLine("Ilość parg. wystawionych:", String.valueOf(crCashier.getTotalReceiptCount()), getPrintDocumentLineSize()));
			printExLine(prnId, 1, prepareLine("Ilość parg. anulowanych:", String.valueOf(crCashier.getTotalCanceledReceiptCount()),
					getPrintDocumentLineSize()));
			printExLine(prnId, 1,
					prepareLine("Ilość pozycji wystornowanych:", String.valueOf(crCashier.getTotalStornoCount()), getPrintDocumentLineSize()));
			printExLine(prnId, 1, prepareLine("Ilość sprz. sztuk na parg.:",
					crCashier.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4), getPrintDocumentLineSize()));
			printExLine(prnId, 1,
					prepareLine("Ilość faktur VAT wyst.:", String.valueOf(crCashier.getTotalInvoiceVATCount()), getPrintDocumentLineSize()));
		
			printExLine(prnId, 1, "----------------------------------------");
			// The cash-in block appears when zeros are printed, the total is non-zero, or any
			// per-type entry exists. Each entry prints as "count / value", e.g. "3 / 150.00".
			if (printZero || (!crCashier.getTotalCashIn().isZero() || crCashier.getCashInByExtType().length > 0)) {
				printExLine(prnId, 1, prepareLine("Wpłaty (ilość/wartość):", crCashier.getTotalCashIn().toStringFormatted("0.00"),
						getPrintDocumentLineSize()));

				for (IFPCashInOutByExtType by : crCashier.getCashInByExtType()) {
					String name = "";
					if (language.equalsIgnoreCase("en"))
						name = " - " + TPcmTypWplatWyplat.getNameEN(by.getExtType());
					else {
						name = " - " + TPcmTypWplatWyplat.getNamePL(by.getExtType());
					}

					printExLine(prnId, 1, prepareLine(name,
							Integer.toString(by.getCount()) + " / " + by.getValue().toStringFormatted("0.00"), getPrintDocumentLineSize()));
				}
			}
			// Cash-out entries use the same rules and format as cash-in.
			if (printZero || (!crCashier.getTotalCashOut().isZero() || crCashier.getCashOutByExtType().length > 0)) {
				printExLine(prnId, 1, prepareLine("Wypłaty (ilość/wartość):", crCashier.getTotalCashOut().toStringFormatted("0.00"),
						getPrintDocumentLineSize()));

				for (IFPCashInOutByExtType by : crCashier.getCashOutByExtType()) {
					String name = "";
					if (language.equalsIgnoreCase("en"))
						name = " - " + TPcmTypWplatWyplat.getNameEN(by.getExtType());
					else {
						name = " - " + TPcmTypWplatWyplat.getNamePL(by.getExtType());
					}
					printExLine(prnId, 1, prepareLine(name,
							Integer.toString(by.getCount()) + " / " + by.getValue().toStringFormatted("0.00"), getPrintDocumentLineSize()));
				}
			}

			if (printZero || !crCashier.getTotalCashSale().isZero())
				printExLine(prnId, 1,
						prepareLine("Gotówka ze sprzedaży det.:", crCashier.getTotalCashSale().toStringFormatted("0.00"), getPrintDocumentLineSize()));
			if (printZero || !crCashier.getTotalChange().isZero())
				printExLine(prnId, 1, prepareLine("Wydane reszty: (sprzed. det.)", crCashier.getTotalChange().toStringFormatted("0.00"),
						getPrintDocumentLineSize()));

			if (printZero || crCashier.getTotalPrepaidCount() > 0)
				printExLine(prnId, 1, prepareLine("Ilość sprz. doładowań:", String.valueOf(crCashier.getTotalPrepaidCount()), getPrintDocumentLineSize()));
			if (printZero || !crCashier.getTotalPrepaid().isZero())
				printExLine(prnId, 1, prepareLine("Wartość doładowań:", crCashier.getTotalPrepaid().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || crCashier.getTotalBillCount() > 0)
				printExLine(prnId, 1, prepareLine("Ilość sprz. rachunków:", String.valueOf(crCashier.getTotalBillCount()), getPrintDocumentLineSize()));
			if (printZero || !crCashier.getTotalBill().isZero())
				printExLine(prnId, 1, prepareLine("Wartość rachunków:", crCashier.getTotalBill().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalCashInForBill().isZero())
				printExLine(prnId, 1, prepareLine("Gotówka z rachunków:", crCashier.getTotalCashInForBill().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalDeposit().isZero())
				printExLine(prnId, 1, prepareLine("Opakowania sprzedane:", crCashier.getTotalDeposit().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalDepositReturned().isZero())
				printExLine(prnId, 1,
						prepareLine("Opakowania zwrócone:", crCashier.getTotalDepositReturned().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalSale().isZero())
				printExLine(prnId, 1,
						prepareLine("Sprzedaż całk. det.:", crCashier.getTotalSale().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			// Sales without packaging = total sale − deposits sold + deposits returned. For
			// 1000.00 − 50.00 + 20.00, the line shows 970.00.
			if (printZero
					|| !crCashier.getTotalSale().subtract(crCashier.getTotalDeposit()).add(crCashier.getTotalDepositReturned()).isZero())
				printExLine(prnId, 1, prepareLine("Sprzedaż całk.(bez opk) det.:",
						crCashier.getTotalSale().subtract(crCashier.getTotalDeposit()).add(crCashier.getTotalDepositReturned()).toStringFormatted("0.00"),
						getPrintDocumentLineSize()));

			// Revenue without returns subtracts the cash paid out for returns from the total sale.
			if (printZero || !crCashier.getTotalSale().subtract(crCashier.getTotalCashOutConnectedWithReturns()).isZero())
				printExLine(prnId, 1, prepareLine("Utarg bez zwrotów:",
						crCashier.getTotalSale().subtract(crCashier.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00"), getPrintDocumentLineSize()));

			printExEmptyLine(prnId);

			if (printZero || !crCashier.getTotalDiscount().isZero())
				printExLine(prnId, 1,
						prepareLine("Rabaty łącznie (sprz. det.):", crCashier.getTotalDiscount().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalValueDiscount().isZero())
				printExLine(prnId, 1,
						prepareLine("Rabaty kwotowe (sprz. det.):", crCashier.getTotalValueDiscount().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalPercentDiscount().isZero())
				printExLine(prnId, 1,
						prepareLine("Rabaty procentowe (sprz. det.):", crCashier.getTotalPercentDiscount().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || crCashier.getReceiptWithDiscountCount().intValue() > 0)
				printExLine(prnId, 1, prepareLine("Ilość paragonów z rabatami:", crCashier.getReceiptWithDiscountCount().toString(), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalInvoiceVat().isZero())
				printExLine(prnId, 1,
						prepareLine("Wartość faktur VAT:", crCashier.getTotalInvoiceVat().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalInvoiceVatCash().isZero())
				printExLine(prnId, 1,
						prepareLine(" - zapłacone gotówką", crCashier.getTotalInvoiceVatCash().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalInvoiceVatPaymentCard().isZero())
				printExLine(prnId, 1,
						prepareLine(" - zapłacone kartą", crCashier.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalInvoiceVatPaymentCardDebit().isZero())
				printExLine(prnId, 1,
						prepareLine("    - Karta płat.", crCashier.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalInvoiceVatPaymentCardCredit().isZero())
				printExLine(prnId, 1,
						prepareLine("    - Karta kred.", crCashier.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || !crCashier.getTotalInvoiceVatMoneyTransfer().isZero())
				printExLine(prnId, 1,
						prepareLine(" - zapłacone przelewem", crCashier.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || crCashier.getWZCount().intValue() > 0) {
				printExLine(prnId, 1, prepareLine("WZ (ilość / wartość:)",
						crCashier.getWZCount().toString() + " / " + crCashier.getWZTotal().toStringFormatted("0.00"), getPrintDocumentLineSize()));
				for (IFPWZByPaymentType wz : crCashier.getWZByPaymentType())
					printExLine(prnId, 1, prepareLine(" " + wz.getName(), wz.getCountValue(), getPrintDocumentLineSize()));
			}
			if (printZero || crCashier.getWZParCount().intValue() > 0)
				printExLine(prnId, 1, prepareLine("Ilość WZ parag.", crCashier.getWZParCount().toString(), getPrintDocumentLineSize()));
			if (printZero || !crCashier.getWZParTotal().isZero())
				printExLine(prnId, 1, prepareLine("Wartość WZ parg.", crCashier.getWZParTotal().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			if (printZero || crCashier.getRWCount().intValue() > 0)
				printExLine(prnId, 1, prepareLine("Ilość RW", crCashier.getRWCount().toString(), getPrintDocumentLineSize()));
			if (printZero || !crCashier.getRWTotal().isZero())
				printExLine(prnId, 1, prepareLine("Wartość RW", crCashier.getRWTotal().toStringFormatted("0.00"), getPrintDocumentLineSize()));

			printExLine(prnId, 1, "--------------------------------------");
			// The first pass prints only default-currency entries, so they always come before any
			// foreign currency from the second pass.
			for (IFPPayment payment : crCashier.getPaymentInfo()) {
				if (payment.isDefaultCurrency()) {
					INumber card = payment.getCardInCurrency();
					INumber credit = payment.getCreditInCurrency();
					INumber check = payment.getCheckInCurrency();
					INumber coupon = payment.getCouponInCurrency();
					INumber moneyTransfer = payment.getMoneyTransferInCurrency();
					INumber residual = payment.getResidualInCurrency();
					INumber change = payment.getChangeInCurrency();
					INumber cash = payment.getCashInCurrency();

					// The whole entry, heading included, is skipped when printZero is off and all
					// eight amounts are zero. Otherwise each amount line is still checked on its
					// own.
					if (!(printZero || !(card.isZero()) || !(credit.isZero()) || !(check.isZero()) || !(coupon.isZero()) || !(moneyTransfer.isZero())
							|| !(residual.isZero()) || !(change.isZero()) || !(cash.isZero())))
						continue;

						printExLine(prnId, 1, TTools.strCenter(convertPl("Waluta domyślna"), getPrintDocumentLineSize(), ' '));

					if (printZero || !(card.isZero()))
						printExLine(prnId, 1, prepareLine("Karty płatnicze:", card.toStringFormatted("0.00"), getPrintDocumentLineSize()));

					if (printZero || !(credit.isZero()))
						printExLine(prnId, 1, prepareLine("Karty kredytowe:", credit.toStringFormatted("0.00"), getPrintDocumentLineSize()));

					if (printZero || !(check.isZero()))
						printExLine(prnId, 1, prepareLine("Czeki:", check.toStringFormatted("0.00"), getPrintDocumentLineSize()));

					if (printZero || !(coupon.isZero()))
						printExLine(prnId, 1, prepareLine("Bony:", coupon.toStringFormatted("0.00"), getPrintDocumentLineSize()));

					if (printZero || !(moneyTransfer.isZero()))
						printExLine(prnId, 1, prepareLine("Przelewy (paragony):", payment.getMoneyTransferInCurrency().toStringFormatted("0.00"), getPrintDocumentLineSize()));

					if (printZero || !(residual.isZero()))
						printExLine(prnId, 1, prepareLine("Inne f. płat.:", residual.toStringFormatted("0.00"), getPrintDocumentLineSize()));

					if (printZero || !(change.isZero()))
						printExLine(prnId, 1, prepareLine("Wydane reszty gotówką:", change.toStringFormatted("0.00"), getPrintDocumentLineSize()));

					if (printZero || !(cash.isZero()))
						printExLine(prnId, 1, prepareLine("STAN KASY:", cash.toStringFormatted("0.00"), getPrintDocumentLineSize()));
				}
			}
			// The second pass prints foreign currencies in the order getPaymentInfo returns them.
			for (IFPPayment payment : crCashier.getPaymentInfo()) {
				if (!payment.isDefaultCurrency()) {

					INumber change = payment.getChangeInCurrency();
					INumber cash = payment.getCashInCurrency();

					// A foreign currency is skipped only when printZero is off and both change and
					// cash are zero. Once shown, its rate with 4 decimals, change and cash are
					// always printed.
					if (!(printZero || !(change.isZero()) || !(cash.isZero()))) {
						continue;
					}
						

					printExLine(prnId, 1, TTools.strCenter(convertPl(payment.getCurrencyCode()), getPrintDocumentLineSize(), ' '));

					printExLine(prnId, 1, prepareLine("Aktualny kurs:", payment.getCurrencyRate().toStringFormatted("0.0000"), getPrintDocumentLineSize()));
					printExLine(prnId, 1, prepareLine("Wydane reszty tą walutą:", change.toStringFormatted("0.00"), getPrintDocumentLineSize()));
					printExLine(prnId, 1, prepareLine("STAN KASY:", cash.toStringFormatted("0.00"), getPrintDocumentLineSize()));
				}
			}

			printExStop(prnId);

		}
	}

	/**
	 * Prints a card issue confirmation with number and time, then the header, content and footer
	 * texts, each word-wrapped. Printer errors become EConfirmationException.
	 */
	@Override
	public void printConfirmation(IConfirmationAddNewCardPrintData confirmationData) throws EConfirmationException {
		final int prnId = 200;

		try {
			printExStart(prnId, 1, 8);
			printExEmptyLine(prnId);
			printExLine(prnId, 1, convertPl("POTWIERDZENIE WYDANIA KARTY"), true, false, 0, true, 0);
			printExLine(prnId, 1, convertPl("NR: ") + confirmationData.getCardNumber(), true, false, 0, true, 0);
			printExLine(prnId, 1, TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, true, 0);
			printExEmptyLine(prnId);

			String[] header = TTools.wrapWordsToStrings(confirmationData.getHeader(), getPrintDocumentLineSize());
			// When a text wraps to no lines, its section and the blank line after it are skipped;
			// the same applies to content and footer.
			if (header.length > 0) {
				for (String line : header)
					printExLine(prnId, 1, convertPl(line), false, false, 0, false, 0);
				printExEmptyLine(prnId);
			}

			String[] content = TTools.wrapWordsToStrings(confirmationData.getContent(), getPrintDocumentLineSize());
			if (content.length > 0) {
				for (String line : content)
					printExLine(prnId, 1, convertPl(line), false, false, 0, false, 0);
				printExEmptyLine(prnId);
			}

			String[] footer = TTools.wrapWordsToStrings(confirmationData.getFooter(), getPrintDocumentLineSize());
			if (footer.length > 0) {
				for (String line : footer)
					printExLine(prnId, 1, convertPl(line), false, false, 0, false, 0);
				printExEmptyLine(prnId);
			}

			printExStop(prnId);

		} catch (EFiscalPrinterException pex) {
			throw new EConfirmationException("Błąd podczas wydruku raportu", pex);
		}
	}

	/**
	 * Prints caller-supplied text lines and can then send a paper-cut line. Errors pass through as
	 * EFiscalPrinterException.
	 */
	@Override
	public void printDocument(String[] document, String paperCut) throws EFiscalPrinterException {
		final int prnId = 200;
		printExStart(prnId, 1, 8);

		List<String> newlines = new ArrayList<String>();
		// The width is read once, so every piece in this document uses the same value even if
		// initialize changes it meanwhile.
		int printDocumentLineSize = getPrintDocumentLineSize();
		for (String line : document) {
			// TTools.split breaks each input line by the width, and all pieces are collected
			// before printing starts.
			newlines.addAll(Arrays.asList(TTools.split(line, printDocumentLineSize)));
		}

		// Each piece goes through convertPl and is then fixed at exactly the line width by
		// strMinMax.
		for (String line : newlines)
			printExLine(prnId, 1, TTools.strMinMax(convertPl(line), printDocumentLineSize, printDocumentLineSize, ' '), false, false, 0, false, 0);

		// The cut text is sent under id 254 with argument 0 through the three-argument overload,
		// before printout 200 is closed.
		if (paperCut != null && paperCut.length() > 0)
			printExLine(254, 0, paperCut);

		printExStop(prnId);
	}

	/**
	 * Prints a cash-in or cash-out slip with cashier, cash box, optional customer tax number, one
	 * line per currency and an optional comment. Errors are rewrapped as EFiscalPrinterException.
	 */
	@Override
	protected void cashInOut(boolean cashInOut, IFPOperator operator, String cashBox, String customerTaxNumber, String comment,
			IFPCurrencyPayment[] currencyPayments) throws EFiscalPrinterException {

		final int prnId = 200;
		try {
			printExStart(prnId, 1, 8);

			if (cashInOut)
				printExLine(prnId, 1, convertPl("WPŁATA"), true, false, 0, true, 0);
			else
				printExLine(prnId, 1, convertPl("WYPŁATA"), true, false, 0, true, 0);

			printExLine(prnId, 1, prepareLine("Kasjer:", operator.getName(), getPrintDocumentLineSize()), false, false, 0, false, 0);
			printExLine(prnId, 1, prepareLine("Kasa:", cashBox, getPrintDocumentLineSize()), false, false, 0, false, 0);

			if (customerTaxNumber != null && customerTaxNumber.length() > 0) {
				printExLine(prnId, 1, prepareLine("Klient:", customerTaxNumber, getPrintDocumentLineSize()), false, false, 0, false, 0);
			}

			// Every currency payment gets its own line in the form "value code", with the label
			// chosen by cashInOut.
			for (IFPCurrencyPayment payment : currencyPayments)
				printExLine(prnId, 1, prepareLine(convertPl((cashInOut ? "Wpłata środków:" : "Wypłata środków:")), payment
						.getValue().toStringFormatted("0.00") + " " + payment.getCode(), getPrintDocumentLineSize()), false, false, 0, false, 0);

			if (comment != null && comment.length() > 0) {
				// A comment of up to 25 characters fits beside the 10-character "Komentarz:" label
				// on one line. Longer comments get the label alone, followed by word-wrapped
				// lines.
				if (comment.length() <= 25) {
					printExLine(prnId, 1, prepareLine("Komentarz:", comment, getPrintDocumentLineSize()), false, false, 0, false, 0);
				} else {
					printExLine(prnId, 1, "Komentarz:", false, false, 0, false, 0);
					String[] items = TTools.wrapWordsToStrings(comment, getPrintDocumentLineSize());

					for (final String i : items) {
						printExLine(prnId, 1, convertPl(i), false, false, 0, false, 0);
					}
				}
			}

			printExStop(prnId);

		} catch (EFiscalPrinterException pex) {
			throw new EFiscalPrinterException("Błąd podczas wydruku raportu", pex);
		}
	}

	/**
	 * Prints a card terminal end-of-day report: header, receipt range, TID/MID, count/amount lines
	 * per operation, optional DCC totals and optional transaction list. Printer errors become
	 * ECardPaymentPrinterException.
	 */
	@Override
	public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data, ICardPaymentPrinter.REPORT_MODE mode)
			throws ECardPaymentPrinterException {


			final int prnId = 200;
			try {
				printExStart(prnId, 1, 8);

				printExLine(prnId, 1, convertPl("ZAMKNIĘCIE DNIA"), true, false, 0, true, 0);
				printExLine(prnId, 1, data.getDate().toStringFormatted("dd.MM.yyyy HH:mm"), true, false, 0, true, 0);
				printExEmptyLine(prnId);

				printExLine(prnId, 1, prepareLine("od rach.:", data.getReceiptBegin(), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExLine(prnId, 1, prepareLine("do rach.:", data.getReceiptEnd(), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExLine(prnId, 1, prepareLine("TID:", data.getTID(), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExLine(prnId, 1, prepareLine("MID:", data.getMID(), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExEmptyLine(prnId);

				printExLine(prnId, 1, prepareLine("", "ilość   kwota", getPrintDocumentLineSize()), false, false, 0, false, 0);
				// Each value is a count padded to 3, a space and an amount padded to 8, so the
				// columns line up under the "ilość   kwota" header.
				printExLine(prnId, 1, prepareLine("Sprzedaż:", TTools.strPadRight(Integer.toString(data.getSaleNumber()), 3, ' ') + " "
						+ TTools.strPadRight(data.getSaleAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExLine(prnId, 1, prepareLine("Sprzedaż anul:", TTools.strPadRight(Integer.toString(data.getSaleCancelNumber()), 3, ' ') + " "
						+ TTools.strPadRight(data.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExLine(prnId, 1, prepareLine("Zwrot:", TTools.strPadRight(Integer.toString(data.getRefundNumber()), 3, ' ') + " "
						+ TTools.strPadRight(data.getRefundAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExLine(prnId, 1, prepareLine("Zwrot anul.:", TTools.strPadRight(Integer.toString(data.getRefundCancelNumber()), 3, ' ') + " "
						+ TTools.strPadRight(data.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExLine(prnId, 1, "-------------------------------------", false, false, 0, true, 0);
				printExLine(prnId, 1, prepareLine("Razem:", TTools.strPadRight(Integer.toString(data.getTotalNumber()), 3, ' ') + " "
						+ TTools.strPadRight(data.getTotalAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExEmptyLine(prnId);
				printExLine(prnId, 1, prepareLine("Wypłata got.:", TTools.strPadRight(Integer.toString(data.getCashBackNumber()), 3, ' ') + " "
						+ TTools.strPadRight(data.getCashBackAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
				printExEmptyLine(prnId);

				// The DCC block is printed when there is at least one DCC sale or refund.
				if (data.getDCCSaleNumber() != 0 || data.getDCCRefundNumber() != 0) {
					printExLine(prnId, 1, prepareLine("W tym DCC:", "", getPrintDocumentLineSize()), false, false, 0, false, 0);
					printExLine(prnId, 1, prepareLine("Sprzedaż:", TTools.strPadRight(Integer.toString(data.getDCCSaleNumber()), 3, ' ') + " "
							+ TTools.strPadRight(data.getDCCSaleAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
					printExLine(prnId, 1, prepareLine("Zwrot:", TTools.strPadRight(Integer.toString(data.getDCCRefundNumber()), 3, ' ') + " "
							+ TTools.strPadRight(data.getDCCRefundAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
					printExEmptyLine(prnId);
				}

					// The transaction list is printed when the flag is set or the mode is not
					// SIMPLIFIED. SIMPLIFIED with the flag set, or UNKNOWN without it, prints only
					// the TRANSAKCJE frame and no transaction lines.
					if (cfgPrintTransactionsOnSPReport || mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED) {
						printExLine(prnId, 1, "--------------TRANSAKCJE-------------", false, false, 0, true, 0);
						for (final TCardPaymentDailyReportData.TDailyReportTransaction t : data.getTransactions()) {
							String s = "";
							// Transaction types are shortened to a 2-letter code. Any type not
							// listed becomes "UN".
							switch (t.getType()) {
							case SALE:
								s = "S";
								break;
							case REFUND:
								s = "R";
								break;
							case REFUND_CANCEL:
								s = "RC";
								break;
							case SALE_CANCEL:
								s = "SC";
								break;
							default:
								s = "UN";
								break;
							}

							// The detailed four-line layout is used for EXTENDED, and for UNKNOWN
							// when cfgPrintTransactionsOnSPReport is set. Each line is cut to the
							// line size by strMax.
							if (mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED || (mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && cfgPrintTransactionsOnSPReport)) {
								// "%-2s %12s %26s" gives 2 + 1 + 12 + 1 + 26 = 42 columns: code,
								// transaction number and right-aligned time.
								printExLine(prnId, 1, TTools.strMax(String.format("%-2s %12s %26s", s, t.getTransactionNumber(), t.getDate()
										.toStringFormatted("HH:mm dd.MM.yy")), getPrintDocumentLineSize()), false, false, 0, false, 0);
								// "%16s %11s %13s" also makes 42 columns: card number cut to 16,
								// card name cut to 11, and the amount.
								printExLine(prnId, 1, TTools.strMax(String.format("%16s %11s %13s", TTools.strMax(t.getCardNumber(), 16),
										TTools.strMax(t.getCardName(), 11), t.getAmount().toStringFormatted("0.00")), getPrintDocumentLineSize()), false, false, 0, false, 0);

								String o = "";
								// The authorization detail is filled only when any of its three
								// parts is non-empty; otherwise o stays "", and the %30s field
								// prints as blanks before the cashback.
								if (t.getAuthorizationCode().length() > 0 || t.getAuthorizationMethod().length() > 0 || t.getCardReadMethod().length() > 0) {
									o = String.format("%-16s %-6s %6s", TTools.strMax(t.getAuthorizationCode(), 16), TTools.strMax(
											t.getAuthorizationMethod(), 4), TTools.strMax(t.getCardReadMethod(), 4));
								}

								// The 30-column authorization text and an 11-column cashback add
								// up to 42 with the separating space.
								printExLine(prnId, 1, TTools.strMax(String.format("%30s %11s", o, t.getCashback().toStringFormatted("0.00")), getPrintDocumentLineSize()), false, false, 0, false, 0);

								// A currency line is printed only for transactions with a non-zero
								// foreign currency amount.
								if (!t.getCurrencyAmount().isZero()) {
									printExLine(prnId, 1, TTools.strMax(String.format("%3s                   %10s%10s", t.getCurrencyName(),
											t.getCurrencyConversionRate().toStringFormatted("0.000"), t.getCurrencyAmount()
													.toStringFormatted("0.00")), getPrintDocumentLineSize()), false, false, 0, false, 0);
								}

								printExEmptyLine(prnId);
							} else if (mode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {
								// The NORMAL layout is one line per transaction: code, card name
								// cut to 7, number, cashback and amount.
								printExLine(prnId, 1, TTools.strMax(String.format("%-2s %7s%8s %9s %9s", s, TTools.strMax(t.getCardName(), 7),
										t.getTransactionNumber(), t.getCashback().toStringFormatted("0.00"), t.getAmount()
												.toStringFormatted("0.00")), getPrintDocumentLineSize()), false, false, 0, false, 0);
							}
						}
						printExLine(prnId, 1, "-------------------------------------", false, false, 0, true, 0);
					}

				printExStop(prnId);
			} catch (EFiscalPrinterException pex) {
				throw new ECardPaymentPrinterException("Błąd podczas wydruku raportu", pex);
			}
	}

	/**
	 * Prints a card slip for a signature-verified payment or refund. When both the DCC currency
	 * amount and the DCC rate are non-null and non-zero, the DCC version is printed instead.
	 */
	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

		if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero() && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
			printRTASDCC(data, copy);
			return;
		}

		// The same start/try/finally shape is used by every card slip method. printExStop runs
		// even when a line fails, but only after printExStart succeeded, since the start sits
		// outside the inner try.
		final int prnId = 200;
		try {
			printExStart(prnId, 1, 8);
			try {

				printEFTHeader(prnId, data, false);
				printExEmptyLine(prnId);

				// Transaction type "R" is a refund and asks to credit the account; any other type
				// asks for a charge.
				if (data.getTransactionType().compareTo("R") == 0) {
					printExLine(prnId, 1, convertPl("Proszę uznać moje konto"), false, false, 0, true, 0);
				} else {
					printExLine(prnId, 1, convertPl("Proszę obciążyć moje konto"), false, false, 0, true, 0);
				}

				printExEmptyLine(prnId);
				printExEmptyLine(prnId);

				printExLine(prnId, 1, convertPl("  ..................................  "), false, false, 0, true, 0);
				printExLine(prnId, 1, convertPl("podpis"), false, false, 0, true, 0);

				printEFTFooter(prnId, data, copy);
			} finally {
				printExStop(prnId);
			}
		} catch (EFiscalPrinterException e) {
			// Keeps the printer's message and cause in the card payment exception.
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * English DCC slip for signature-verified transactions. A copy states that the signature is
	 * correct, while the original gets a blank signature line with space around it.
	 */
	@Override
	public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
		final int prnId = 200;
		try {
			printExStart(prnId, 1, 8);
			try {

				printEFTHeaderDCC(prnId, data, false);

				printExEmptyLine(prnId);

				if (copy) {
					printExLine(prnId, 1, convertPl("Signature is correct"), false, false, 0, true, 0);
					printExEmptyLine(prnId);
				} else {
					printExEmptyLine(prnId);
					printExEmptyLine(prnId);
					printExLine(prnId, 1, convertPl("  ..................................  "), false, false, 0, true, 0);
					printExLine(prnId, 1, convertPl("Cardholder signature"), false, false, 0, true, 0);
					printExEmptyLine(prnId);
				}

				printEFTFooterDCC(prnId, data, copy);
			} finally {
				printExStop(prnId);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Slip for PIN-verified transactions, with the same DCC redirect as printRTAS.
	 */
	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
		if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero() && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
			printRTAPDCC(data, copy);
			return;
		}

		final int prnId = 200;
		try {
			printExStart(prnId, 1, 8);
			try {
				printEFTHeader(prnId, data, false);

				printExEmptyLine(prnId);
				printExLine(prnId, 1, convertPl("Transakcja potwierdzona"), false, false, 0, true, 0);
				printExLine(prnId, 1, convertPl("Kod PIN zgodny"), false, false, 0, true, 0);

				printEFTFooter(prnId, data, copy);
			} finally {
				printExStop(prnId);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * DCC slip for PIN-verified transactions. Refunds add "Signature not required", and "PIN
	 * Verified" is printed for every type.
	 */
	@Override
	public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
		final int prnId = 200;
		try {
			printExStart(prnId, 1, 8);

			try {
				printEFTHeaderDCC(prnId, data, false);

				if (data.getTransactionType().compareTo("R") == 0) {
					printExLine(prnId, 1, convertPl("Signature not required"), false, false, 0, true, 0);
				}

				printExLine(prnId, 1, convertPl("PIN Verified"), false, false, 0, true, 0);
				printExEmptyLine(prnId);

				printEFTFooterDCC(prnId, data, copy);
			} finally {
				printExStop(prnId);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Slip for transactions confirmed without signature or PIN. A contactless authorization method
	 * adds a line saying so.
	 */
	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
		if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero() && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
			printRTANDCC(data, copy);
			return;
		}

		final int prnId = 200;

		try {
			printExStart(prnId, 1, 8);
			try {
				printEFTHeader(prnId, data, false);

				printExEmptyLine(prnId);
				printExLine(prnId, 1, convertPl("Transakcja potwierdzona"), false, false, 0, true, 0);
				if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.CONTACTLESS) {
					printExLine(prnId, 1, convertPl("Karta bezstykowa"), false, false, 0, true, 0);
				}

				printEFTFooter(prnId, data, copy);
			} finally {
				printExStop(prnId);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * DCC version of printRTAN, with the same refund and contactless lines in English.
	 */
	@Override
	public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

		final int prnId = 200;

		try {
			printExStart(prnId, 1, 8);
			try {
				printEFTHeaderDCC(prnId, data, false);
				if (data.getTransactionType().compareTo("R") == 0) {
					printExLine(prnId, 1, convertPl("Signature not required"), false, false, 0, true, 0);
				}
				// Contactless
				if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.CONTACTLESS) {
					printExLine(prnId, 1, convertPl("Contactless"), false, false, 0, true, 0);
				}
				printExEmptyLine(prnId);
				printEFTFooterDCC(prnId, data, copy);
			} finally {
				printExStop(prnId);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Slip for a voided transaction. The header gets rtd true, so a non-refund shows
	 * "UNIEWAŻNIENIA", and an optional terminal message follows.
	 */
	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

		if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero() && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
			printRTDDCC(data, copy);
			return;
		}

		final int prnId = 200;

		try {
			printExStart(prnId, 1, 8);
			try {
				printEFTHeader(prnId, data, true);

				printExEmptyLine(prnId);

				printExLine(prnId, 1, convertPl("Transakcja unieważniona"), false, false, 0, true, 0);
				if (data.getMessageReceipt() != null && data.getMessageReceipt().length() > 0)
					printExLine(prnId, 1, convertPl(data.getMessageReceipt()), false, false, 0, true, 0);

				printEFTFooter(prnId, data, copy);
			} finally {
				printExStop(prnId);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * DCC void slip. The header prints "TRANSACTION VOIDED", and only the optional terminal
	 * message follows.
	 */
	public void printRTDDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

		final int prnId = 200;

		try {
			printExStart(prnId, 1, 8);

			try {
				printEFTHeaderDCC(prnId, data, true);

				printExEmptyLine(prnId);

				if (data.getMessageReceipt() != null && data.getMessageReceipt().length() > 0)
					printExLine(prnId, 1, convertPl(data.getMessageReceipt()), false, false, 0, true, 0);

				printEFTFooterDCC(prnId, data, copy);
			} finally {
				printExStop(prnId);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates to printRTD, passing showVoidOnAllReceipt as its copy argument, which selects the
	 * copy marker in the footer.
	 */
	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean showVoidOnAllReceipt) throws ECardPaymentPrinterException {
		printRTD(data, showVoidOnAllReceipt);
	}

	/**
	 * Same delegation as printRTE; both produce the void slip.
	 */
	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean showVoidOnAllReceipt) throws ECardPaymentPrinterException {

		printRTD(data, showVoidOnAllReceipt);
	}

	/**
	 * Common Polish header for card slips: title, date, POS and cashier, transaction and receipt
	 * numbers, TID/MID, card, masked card number with expiry, amount, cashback and approval code.
	 */
	protected void printEFTHeader(int prnId, ICardPaymentPrinter.IEFTPrintableData data, boolean rtd) throws EFiscalPrinterException {
		printExEmptyLine(prnId);

		printExLine(prnId, 1, convertPl("POTWIERDZENIE"), true, false, 0, true, 0);
		// The title's second line is "TRANSAKCJI UZNANIA" for refunds. Otherwise it is the void or
		// payment wording chosen by rtd.
		if (data.getTransactionType().compareTo("R") == 0) {
			printExLine(prnId, 1, convertPl("TRANSAKCJI UZNANIA"), true, false, 0, true, 0);
		} else {
			if (rtd)
				printExLine(prnId, 1, convertPl("UNIEWAŻNIENIA"), true, false, 0, true, 0);
			else
				printExLine(prnId, 1, convertPl("ZAPŁATY KARTĄ"), true, false, 0, true, 0);
		}

		printExEmptyLine(prnId);

		// "%1$tF %1$tT" prints the transaction date as yyyy-MM-dd and the time as HH:mm:ss from
		// the same argument.
		if (data.getDateTimeTransaction() != null)
			printExLine(prnId, 1, prepareLine("Data transakcji:", String.format("%1$tF %1$tT", data.getDateTimeTransaction()),
					getPrintDocumentLineSize()), false, false, 0, false, 0);

		printExLine(prnId, 1, prepareLine("Kasa: " + String.valueOf(data.getPOSNumber()), "Kasjer: " + data.getPOSCashierName(),
				getPrintDocumentLineSize()), false, false, 0, false, 0);

		printExLine(prnId, 1, prepareLine("Nr transakcji:", String.valueOf(data.getTransactionNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);

		// TID is laid out in 17 columns and MID in 21, and the two pieces are then placed on one
		// line of the full width.
		printExLine(prnId, 1, prepareLine(
				prepareLine("TID:", data.getCardAcceptorTerminalIdentification(),
						17),
				prepareLine(" MID:", data.getCardAcceptorIdentificationCodeMID(),
						21), getPrintDocumentLineSize()), false, false, 0, false, 0);

		printExLine(prnId, 1, prepareLine("Nr rachunku:", String.valueOf(data.getPOSTransactionNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);
		// Card name and card number lines are printed only when their text is non-empty. The card
		// name is cut to 26 characters.
		if (data.getCardName().length() > 0)
			printExLine(prnId, 1, prepareLine("Karta:", TTools.strMax(data.getCardName(), 26), getPrintDocumentLineSize()), false, false, 0, false, 0);

		if (data.getPrimaryAccountNumber_Receipt().length() > 0) {
			// Calendar MONTH is zero-based, hence the +1: a MONTH value of 2 prints "03". The year
			// is reduced to two digits with % 100.
			String rok = String.format("%02d", data.getDateExpiration().get(GregorianCalendar.YEAR) % 100);
			String miesiac = String.format("%02d", (1 + data.getDateExpiration().get(GregorianCalendar.MONTH)));

			// A two-digit year of "00" is treated as having no expiry, so both parts print as
			// "**".
			if (rok.equals("00")) {
				miesiac = "**";
				rok = "**";
			}

			printExLine(prnId, 1,
					prepareLine(data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")",
							"Ważna do:" + String.format("%s/%s", miesiac, rok), getPrintDocumentLineSize()),
					false, false, 0, false, 0);
		}

		printExEmptyLine(prnId);

		// The transaction amount arrives in minor units and is divided by 100 to 2 places: 12345
		// prints as 123.45.
		INumber transactionAmount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
		if (!transactionAmount.isZero()) {
			// A zero amount prints no line. Amount and cashback lines are laid out to half the
			// width and sent with the first flag set.
			if (!data.getTransactionType().equals("R"))
				printExLine(prnId, 1, prepareLine("Sprzedaż:", transactionAmount.toStringFormatted("0.00") + " PLN", getPrintDocumentLineSize() / 2), true, false, 0,
						false, 0);
			else
				printExLine(prnId, 1, prepareLine("Uznanie:", transactionAmount.toStringFormatted("0.00") + " PLN", getPrintDocumentLineSize() / 2), true, false, 0,
						false, 0);
		}

		if (!data.getCashbackAmountAuthorized().isZero())
			printExLine(prnId, 1, prepareLine("Cashback:", data.getCashbackAmountAuthorized().toStringFormatted("0.00") + " PLN", getPrintDocumentLineSize() / 2), true, false, 0, false, 0);

		if (data.getApprovalCode().length() > 0)
			printExLine(prnId, 1, prepareLine("Kod autoryzacji:", data.getApprovalCode(), getPrintDocumentLineSize()), false, false, 0, false, 0);
	}

	/**
	 * Polish footer: the copy or original marker, then each EMV field only when its text is
	 * non-empty.
	 */
	protected void printEFTFooter(int prnId, ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws EFiscalPrinterException {

		printExEmptyLine(prnId);

		if (copy) {
			printExLine(prnId, 1, convertPl("KOPIA"), true, false, 0, true, 0);
		} else {
			printExLine(prnId, 1, convertPl("ORYGINAL"), true, false, 0, true, 0);
		}
		printExEmptyLine(prnId);

		if (data.getEMV_AID().length() != 0) {
			printExLine(prnId, 1, prepareLine("AID:", data.getEMV_AID(), getPrintDocumentLineSize()), false, false, 0, false, 0);
		}

		if (data.getEMV_TC().length() != 0) {
			printExLine(prnId, 1, prepareLine("TC:", data.getEMV_TC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
		}
		if (data.getEMV_ATC().length() != 0) {
			printExLine(prnId, 1, prepareLine("ATC:", data.getEMV_ATC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
		}
		if (data.getEMV_AAC().length() != 0) {
			printExLine(prnId, 1, prepareLine("AAC:", data.getEMV_AAC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
		}
		if (data.getEMV_ARQC().length() != 0) {
			printExLine(prnId, 1, prepareLine("ARQC:", data.getEMV_ARQC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
		}
	}

	/**
	 * English DCC header. Unlike the Polish header, it always prints the expiry and card number
	 * lines and ends with the currency statement and the credit/charge request.
	 */
	@Override
	protected void printEFTHeaderDCC(int prnId, ICardPaymentPrinter.IEFTPrintableData data, boolean rtd) throws EFiscalPrinterException {

		printExLine(prnId, 1, prepareLine("POS ID:", String.valueOf(data.getPOSNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);
		printExLine(prnId, 1, prepareLine("Cashier:", convertPl(data.getPOSCashierName()), getPrintDocumentLineSize()), false, false, 0, false, 0);
		printExLine(prnId, 1, prepareLine("Slip number:", String.valueOf(data.getPOSTransactionNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);
		printExLine(prnId, 1, prepareLine("Tran. number:", String.valueOf(data.getTransactionNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);

		printExLine(prnId, 1, prepareLine("TID:", data.getCardAcceptorTerminalIdentification(), getPrintDocumentLineSize()), false, false, 0, false, 0);
		printExLine(prnId, 1, prepareLine("MID:", data.getCardAcceptorIdentificationCodeMID(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		printExLine(prnId, 1, prepareLine("Card:", data.getCardName(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		{
			String rok = String.format("%02d", data.getDateExpiration().get(GregorianCalendar.YEAR) % 100);
			String miesiac = String.format("%02d", (1 + data.getDateExpiration().get(GregorianCalendar.MONTH)));

			if (rok.equals("00")) {
				miesiac = "**";
				rok = "**";
			}

			printExLine(prnId, 1, prepareLine("Valid to:", String.format("%s/%s", miesiac, rok), getPrintDocumentLineSize()), false, false, 0, false, 0);
		}
		printExLine(prnId, 1,
				prepareLine(data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")", "",
						getPrintDocumentLineSize()),
				false, false, 0, false, 0);

		printExEmptyLine(prnId);

		// The void label takes precedence over the refund label, so a voided refund prints
		// "TRANSACTION VOIDED".
		if (rtd)
			printExLine(prnId, 1, "TRANSACTION VOIDED", true, false, 0, true, 0);
		else if (data.getTransactionType().compareTo("R") == 0)
			printExLine(prnId, 1, "REFUND", true, false, 0, true, 0);
		else
			printExLine(prnId, 1, "SALE", true, false, 0, true, 0);

		// The base amount is again in minor units divided by 100, while the foreign total later
		// uses getDCC_CurrencyAmount directly.
		INumber transactionAmount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
		printExLine(prnId, 1, prepareLine("Transaction Amount:", transactionAmount.toStringFormatted("0.00") + " PLN", getPrintDocumentLineSize()), false, false, 0, false, 0);

		if (!data.getCashbackAmountAuthorized().isZero())
			printExLine(prnId, 1, prepareLine("Cashback:", data.getCashbackAmountAuthorized().toStringFormatted("0.00"), getPrintDocumentLineSize()), false, false, 0, false, 0);

		// The rate is printed as "1 PLN = rate code", with up to 8 decimals and trailing zeros
		// removed.
		printExLine(prnId, 1, prepareLine("Exchange Rate:", "1 PLN = " + data.getDCC_ConversionRate().toStringFormattedNoTrailingZeros(8) + " " + data.getDCC_CurrencyShortcut(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		if (!data.getDCC_ConversionCommision().isZero())
			printExLine(prnId, 1, prepareLine("Commision:", data.getDCC_ConversionCommision().toStringFormatted("0.00"), getPrintDocumentLineSize()), false, false, 0, false, 0);

		// A markup line needs a non-empty markup. With its own text, the text and percentage are
		// word-wrapped when longer than the line and right-aligned when they fit; without text,
		// the "Fee/Mark-Up:" label is used.
		if (data.getDCC_ConversionMarkUp() != null && data.getDCC_ConversionMarkUp().length() != 0) {
			if (data.getDCC_ConversionMarkUpText() != null && data.getDCC_ConversionMarkUpText().length() != 0) {
				String txt = data.getDCC_ConversionMarkUpText() + " " + data.getDCC_ConversionMarkUp() + "%";
				if (txt.length() > getPrintDocumentLineSize()) {
					String[] sss = TTools.wrapWordsToStrings(txt, getPrintDocumentLineSize());
					for (String l : sss) {
						printExLine(prnId, 1, convertPl(l), false, false, 0, false, 0);
					}
				} else
					printExLine(prnId, 1, prepareLine(data.getDCC_ConversionMarkUpText(), data.getDCC_ConversionMarkUp() + "%", getPrintDocumentLineSize()), false, false, 0,
							false, 0);
			} else
				printExLine(prnId, 1, prepareLine("Fee/Mark-Up:", data.getDCC_ConversionMarkUp() + "%", getPrintDocumentLineSize()), false, false, 0, false, 0);
		}

		printExLine(prnId, 1, prepareLine("Transaction currency:", data.getDCC_CurrencyShortcut(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		printExEmptyLine(prnId);

		printExLine(prnId, 1, convertPl("Total Transaction"), true, false, 0, true, 0);
		printExLine(prnId, 1, convertPl("Amount"), true, false, 0, true, 0);
		printExLine(prnId, 1, convertPl(data.getDCC_CurrencyAmount().toStringFormatted("0.00") + " " + data.getDCC_CurrencyShortcut()), true, false, 0, true, 0);

		printExEmptyLine(prnId);

		String stat = new String();
		// A supplied statement has each literal backslash-n sequence turned into a real newline
		// before wrapping. Without one, a default disclosure naming the DCC service is built.
		if (data.getDCC_Statement() != null && data.getDCC_Statement().length() > 0) {
			stat = data.getDCC_Statement().replace("\\n", "\n");
		} else {
			stat = "This currency conversion is provided by " + data.getDCC_Service() + "\n";
			stat += "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
		}

		String[] txtTab = TTools.wrapWordsToStrings(stat, getPrintDocumentLineSize());
		for (String line : txtTab) {
			printExLine(prnId, 1, convertPl(line), false, false, 0, true, 0);
		}

		// Void slips skip the credit or charge request.
		if (!rtd) {
			printExEmptyLine(prnId);

			if (data.getTransactionType().compareTo("R") == 0) {
				printExLine(prnId, 1, "Please credit my account", false, false, 0, true, 0);
			} else {
				printExLine(prnId, 1, "Please charge my account", false, false, 0, true, 0);
			}
		}
	}

	/**
	 * English DCC footer: EMV fields and approval code when present, transaction date, original or
	 * cardholder copy marker, and the retain-receipt note.
	 */
	@Override
	protected void printEFTFooterDCC(int prnId, ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws EFiscalPrinterException {

		if (data.getEMV_AID().length() != 0)
			printExLine(prnId, 1, prepareLine("AID:", data.getEMV_AID(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		if (data.getEMV_TC().length() != 0)
			printExLine(prnId, 1, prepareLine("TC:", data.getEMV_TC(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		if (data.getEMV_ATC().length() != 0)
			printExLine(prnId, 1, prepareLine("ATC:", data.getEMV_ATC(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		if (data.getEMV_AAC().length() != 0)
			printExLine(prnId, 1, prepareLine("AAC:", data.getEMV_AAC(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		if (data.getEMV_ARQC().length() != 0)
			printExLine(prnId, 1, prepareLine("ARQC:", data.getEMV_ARQC(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		if (data.getApprovalCode().length() > 0)
			printExLine(prnId, 1, prepareLine("Auth. code:", data.getApprovalCode(), getPrintDocumentLineSize()), false, false, 0, false, 0);

		// Unlike the Polish header, this date line has no null check on the transaction time.
		printExLine(prnId, 1, prepareLine("Date:", String.format("%1$tF %1$tT", data.getDateTimeTransaction()), getPrintDocumentLineSize()), false, false, 0, false,
				0);

		if (copy) {
			printExLine(prnId, 1, "CARDHOLDER COPY", true, false, 0, true, 0);
		} else {
			printExLine(prnId, 1, "ORIGINAL", true, false, 0, true, 0);
		}

		printExEmptyLine(prnId);

		printExLine(prnId, 1, "Please retain receipt", false, false, 0, true, 0);
	}

	/**
	 * Prints a kitchen order as a table of line number, product and quantity, marking changes,
	 * cancellations, completed items and comments. Printer errors become EKitchenDocException.
	 */
	@Override
	public void printKitchenDoc(IDocDisplay doc) throws EKitchenDocException {

		final int prnId = 200;
		boolean isDeleted = false;

		try {
			printExStart(prnId, 1, 8);
			// The kitchen title is used when a table number is present and the plain title
			// otherwise. Either way, getGastroTableNo() must not be null here.
			printExLine(prnId, 1, doc.getGastroTableNo().length() > 0 ? "ZAMÓWIENIE KUCHENNE" : "ZAMÓWIENIE", true, false, 0, true, 0);
			printExEmptyLine(prnId);

			// A printer id of -1 marks a summary for the kitchen. It prints "Kuchnia" instead of
			// the POS number, and "Wszystkie zamówienia" instead of the order number.
			final boolean dokumentForKuchnia = (doc.getPosPrinterId() == -1);
			printExLine(prnId, 1, "Kasa: " + TTools.strPadRight((!dokumentForKuchnia ? "" + doc.getPosPrinterId() : "Kuchnia"), 32, ' '), false,
					false, 0, false, 0);

			if (doc.getGastroTableNo().length() > 0)
				printExLine(prnId, 1, "Dokument: " + TTools.strPadRight(doc.getDocName(), 30, ' '), false, false, 0, false, 0);
			printExLine(prnId, 1, "Czas: " + TTools.strPadRight(doc.getTime().toStringFormatted("HH:mm:ss"), 32, ' '), false, false, 0, false, 0);

			if (doc.getDeliveryDriverName() != null && doc.getDeliveryDriverName().length() > 0) {
				// The driver value "customerpickup" in any letter case prints a self-pickup line
				// instead of a driver name.
				if (doc.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
					printExLine(prnId, 1, TTools.strPadRight(convertPl("Odbiór własny"), getPrintDocumentLineSize(), ' '), false, false, 0, false, 0);
				} else {
					printExLine(prnId, 1, convertPl("Kierowca: " + TTools.strPadRight(doc.getDeliveryDriverName(), 28, ' ')), false, false, 0, false, 0);
				}
			}
			printExEmptyLine(prnId);

			printExLine(prnId, 1, convertPl(!dokumentForKuchnia ? "Zlecenie nr " + doc.getOrderNo() : "Wszystkie zamówienia"), false, false, 1, true, 0);
			
			// The table line is skipped for an empty number and for the value "-1".
			if(doc.getGastroTableNo() != null && doc.getGastroTableNo().length() > 0 && !doc.getGastroTableNo().equals("-1"))
			{
				printExLine(prnId, 1, "Stolik nr " + doc.getGastroTableNo(), true, false, 1, true, 0);
			}
			
			printExLine(prnId, 1, doc.getUserName() != null && doc.getUserName().length() > 0 ? doc.getUserName() : "", false, false, 0, true, 0);
			
			// A cancelled document prints "Anulowano" and sets isDeleted, which later marks every
			// quantity "anul." and suppresses the table-change and changed notes.
			if (doc.isDeleted()) {
				printExLine(prnId, 1, "Anulowano", false, false, 1, true, 0);
				isDeleted = true;
			}
			if (doc.isGastroTableChange())
				if (!doc.isDeleted())
					printExLine(prnId, 1, "Zaktualizowano nr stolika", false, false, 1, true, 0);
			if (doc.isChanged())
				if (!doc.isDeleted())
					printExLine(prnId, 1, convertPl("Nastąpiły zmiany"), false, false, 1, true, 0);
			// The connection-break note is printed regardless of the deleted state.
			if (doc.isError())
				printExLine(prnId, 1, convertPl("Przerwa w łączności"), false, false, 1, true, 0);
			printExEmptyLine(prnId);

			printExLine(prnId, 1, TTools.strMinMax("", getPrintDocumentLineSize(), getPrintDocumentLineSize(), '-'));
			// The header's column breaks fall on the same positions as the item rows below: 3
			// columns for the number, then "|", 27 for the product, then "|".
			String dokument = "LP | PRODUKT                   | " + convertPl("ILOŚĆ");

			printExLine(prnId, 1, dokument);
			printExLine(prnId, 1, TTools.strMinMax("", getPrintDocumentLineSize(), getPrintDocumentLineSize(), '-'));

			// Items are sorted before the loop, so the printed order is the one sortItems leaves.
			doc.sortItems();
			for (int i = 0; i < doc.getItemCount(); i++) {

				boolean inItemDone = false;

				// An item counts as done when its UUID equals the UUID of any entry in
				// getItemsDone(). An item with a null UUID is never done.
				for (int j = 0; j < doc.getItemsDone().length; j++) {

					if (doc.getItem(i).getUUID() != null && doc.getItem(i).getUUID().equals(doc.getItemsDone()[j].getUUID())) {
						inItemDone = true;
					}
				}

				String[] selectedComments = doc.getItem(i).getSelectedGastroComments();
				// An item order of 999 leaves the number column blank.
				String id = doc.getItem(i).getItemOrder() == 999 ? "" : Integer.toString(doc.getItem(i).getItemOrder());
				String name = convertPl(doc.getItem(i).getName());

				// Changed items that are not done get a "## " prefix. Set and formula items are
				// then prefixed with "-", so both marks can appear together.
				if (doc.getItem(i).isChanged())
					if (!inItemDone)
						name = "## " + name;

				if (doc.getItem(i).isGastroSetItem())
					name = "-" + name;
				else if (doc.getItem(i).isFormulaItem())
					name = "-" + name;

				// The quantity text is "anul." for a normal storno or a deleted document, "wyk."
				// for done items, empty for item id -6, and otherwise the number with 3 decimals.
				String ilosc = "";
				String sign = "";
				if (doc.getItem(i).getQuantity() != null) {

					// Writing "Normal".equals keeps a null storno type from throwing.
					if ((doc.getItem(i).isItemStorno() && "Normal".equals(doc.getItem(i).getStornoType())) || isDeleted) {
						ilosc = "anul.";
					} else {
						if (inItemDone)
							ilosc = "wyk.";
						else {
							if (doc.getItem(i).getItemId() == -6) {
							}
							else {

								INumber quantity = doc.getItem(i).getQuantity();
								// On a changed document the sign goes into its own column and the
								// quantity is made positive: -2 prints as "-" followed by "2.000".
								if (doc.isChanged()) {
									sign = quantity.isPositive() ? "+" : "-";
									if (quantity.isNegative())
										quantity = quantity.negate();
								}
								ilosc = quantity.toStringFormatted("0.000");
							}

						}
					}
				}

				String j = name.trim();

				// Names longer than 27 characters are cut to 24 plus "...", exactly 27. Shorter
				// names are padded to 27, so the second "|" always lands at column 32.
				if (j.length() > 27)
					j = j.substring(0, 24).concat("...");
				else
					j = TTools.strMinMax(j, 27, 27, ' ');

				// "1   | szybka strata  + 2,000" ;
				dokument = TTools.strMinMax(id, 3, 3, ' ') + "|";
				dokument += j;
				dokument += "|";
				dokument += sign;
				// The quantity fills what remains after the number, name, separators and sign. At
				// width 42 with a sign, that is 42 − 33 = 9 columns.
				dokument += TTools.strPadRight(ilosc, getPrintDocumentLineSize() - dokument.length(), ' ');

				printExLine(prnId, 1, dokument);

				String comment = doc.getItem(i).getCommentsToItem();
				if (comment != null && comment.length() > 0) {
					// Item comments are wrapped to 20 characters with CR and LF removed. The first
					// row carries the "* " marker and later rows are indented; each row is fixed
					// to 28 columns before the closing "|".
					String[] sss = TTools.wrapWordsToStrings(comment, 20);

					String lead = "" + TTools.strMinMax("", 3, 3, ' ') + "|  * ";
					for (int l = 0; l < sss.length; l++) {
						dokument = TTools.strMinMax(lead + convertPl(sss[l].replaceAll("(\\r|\\n)", "")), 28, 28, ' ') + "|        ";
						printExLine(prnId, 1, dokument);
						lead = "" + TTools.strMinMax("", 3, 3, ' ') + "|    ";
					}
				}

				// Selected comments are skipped for formula items. Each one prints as its own
				// starred row, cut or padded to 28 columns.
				if (!doc.getItem(i).isFormulaItem())
					if (selectedComments != null)
						for (int k = 0; k < selectedComments.length; k++) {
							dokument = TTools.strMinMax("   |  * " + convertPl(selectedComments[k].replaceAll("(\\r|\\n)", "")), 28, 28, ' ') + "|        ";
							printExLine(prnId, 1, dokument);
						}

			}

			printExLine(prnId, 1, TTools.strMinMax("", getPrintDocumentLineSize(), getPrintDocumentLineSize(), '-'));

			// The kitchen comment gets "## Komentarz" when it changed and "Komentarz" otherwise.
			// It is converted before wrapping, so wrapping works on the converted text.
			if (doc.getKitchenComment() != null && doc.getKitchenComment().length() > 0) {
				if (doc.isKitchenCommentChanged())
					printExLine(prnId, 1, "## Komentarz", false, false, 0, true, 0);
				else
					printExLine(prnId, 1, "Komentarz", false, false, 0, true, 0);

				String[] sss = TTools.wrapWordsToStrings(convertPl(doc.getKitchenComment()), getPrintDocumentLineSize());
				for (String l : sss) {
					printExLine(prnId, 1, l);
				}

			}

			printExEmptyLine(prnId);
			printExStop(prnId);

		} catch (EFiscalPrinterException e) {
			// Wraps the printer error with a Polish message about the kitchen order and keeps the
			// cause.
			throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", e);
		}

	}

}
