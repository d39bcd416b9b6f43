package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Prints the VAT invoice and the order number ticket as non-fiscal forms on this printer. Invoice
 * lines are laid out for 38 columns, and the order number ticket for 26.
 */
class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter {

	// **************************************************************************
	// ***                          Printing of VAT Invoice                   ***
	// **************************************************************************
	@Override
	public void vatInvoice(IInvoiceData invoiceData, IFPPayment[] payments,
			boolean isCopy) throws EFiscalPrinterException {
		final int PRINT_FORM_VAT_INVOICE = 42;
		String[] invoiceText = new String[2];
		// Only element 0 is used. It is a scratch buffer, rebuilt for each composed line.
		invoiceText[0] = new String();

		try {
			printFormStart(PRINT_FORM_VAT_INVOICE, 1);
			
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, "");
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, TTools.strCenter(convertPl("FAKTURA VAT"), 38 , ' '));
			if (invoiceData.isDuplicate()) {
				// The duplicate date is the current date at print time, not the document date.
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, TTools.strCenter(convertPl("DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")), 38 , ' '));				
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, "");
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Numer dokumentu: ") + invoiceData.getDocumentNumber());
			if (invoiceData.getDocumentDate() != null) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Data wystawienia: ") + invoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy"));
			}
			if (invoiceData.getDocumentDateOfSale() != null) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Data dokonania dostawy"));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("lub wykonania usługi: ") + invoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("Numer kasy: ") + invoiceData.getPosName());
			if (invoiceData.getBaseReceiptDocumentNumber()!=null && !invoiceData.getBaseReceiptDocumentNumber().isEmpty()){
				// A space is added after each comma so the word wrapper can break the list between
				// receipt numbers. The width is 21 because the "Numer systemowy: " prefix takes 17
				// of the 38 columns.
				String receipts[] = TTools.wrapWordsToStrings(invoiceData.getBaseReceiptDocumentNumber().replace(",", ", "), 21);
				for (int i=0; i<receipts.length;++i){
					if (i==0) {	
						printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("Numer systemowy: ")+receipts[i]);
					} else {
						// Continuation lines are indented by 17 spaces so the receipt numbers line
						// up under the first one.
						printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("                 ")+receipts[i]);
					}
				}			
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, "");
			if (isCopy) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, TTools.strCenter(convertPl("KOPIA"), 38 , ' '));
			} else {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, TTools.strCenter(convertPl("ORYGINAŁ"), 38 , ' '));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, "");
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Sprzedawca:"));
			// Names are wrapped over as many lines as needed. Street and city are each cut to a
			// single 38-column line.
			String[] myName = TTools.wrapWordsToStrings(invoiceData.getShopInfo().getName(), 38);
			for (int i = 0; i < myName.length; i++) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(myName[i]));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getShopInfo().getStreet(), 38)));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getShopInfo().getMiastoPoczta(), 38)));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("NIP: " + invoiceData.getShopInfo().getNip()));			
			if (invoiceData.getShopInfo().getBankAccount() != null && invoiceData.getShopInfo().getBankAccount().length() > 0) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Numer konta bankowego:"));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceData.getShopInfo().getBankAccount()));
			}
			
			if (invoiceData.getTaxPayerInfo()!=null) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Nabywca / Płatnik:"));
				String[] myTaxPayerName = TTools.wrapWordsToStrings(invoiceData.getTaxPayerInfo().getName(), 38);
				for (int i = 0; i < myTaxPayerName.length; i++) {
					printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(myTaxPayerName[i]));
				}			
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getStreet(), 38)));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getMiastoPoczta(), 38)));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("NIP: " + invoiceData.getTaxPayerInfo().getNip()));
			}

			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));
			// When no separate tax payer was printed, the customer is the buyer ("Nabywca /
			// Płatnik"). Otherwise the customer is labelled as the recipient ("Odbiorca").
			if (invoiceData.getTaxPayerInfo()==null) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Nabywca / Płatnik:"));
			} else {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Odbiorca:"));
			}
			String[] cutomerName = TTools.wrapWordsToStrings(invoiceData.getCustomerInfo().getName(), 38);
			for (int i = 0; i < cutomerName.length; i++) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(cutomerName[i]));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getCustomerInfo().getStreet(), 38)));
			printFormLine(
					PRINT_FORM_VAT_INVOICE,
					0x13, 
					convertPl(TTools.strMax(invoiceData.getCustomerInfo().getZIPCode() + " "
							+ invoiceData.getCustomerInfo().getCity(), 38)));
			if (invoiceData.getCustomerInfo().getDriveName()!=null && ! invoiceData.getCustomerInfo().getDriveName().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Kierowca: "+invoiceData.getCustomerInfo().getDriveName()));
			}
			if (invoiceData.getCustomerInfo().getRegistrationNumber()!=null && ! invoiceData.getCustomerInfo().getRegistrationNumber().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Numer rejestracyjny: "+invoiceData.getCustomerInfo().getRegistrationNumber()));
			}
			if (invoiceData.getCustomerInfo().getMeterInfo()!=null && ! invoiceData.getCustomerInfo().getMeterInfo().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Stan licznika: "+invoiceData.getCustomerInfo().getMeterInfo()));
			}
			if (invoiceData.getCustomerInfo().getCarType()!=null && ! invoiceData.getCustomerInfo().getCarType().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Typ samochodu: "+invoiceData.getCustomerInfo().getCarType()));
			}
			if (invoiceData.getCustomerInfo().getComment()!=null && ! invoiceData.getCustomerInfo().getComment().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(("Uwagi: "+invoiceData.getCustomerInfo().getComment()),38)));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("NIP: " + invoiceData.getCustomerInfo().getNip()));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));

			// The column header follows the same brutto or netto choice that picks the unit price
			// printed for each item.
			if (invoiceData.isSourceRetailValueBrutto())
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Nazwa     Ilość JM *Cena Jedn. Brutto "));
			else
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Nazwa      Ilość JM *Cena Jedn. Netto "));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(" Wart.Netto Stawka Podatek Wart.Brutto"));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));

			for (IInvoiceData.IInvoiceVATItem item : invoiceData.getItems()) {
				// Items with a nonzero discount, when discount lines are enabled, show the base
				// price followed by a separate discount line. Every other item shows its final
				// price on one line.
				if (!item.getDiscountValue().isZero() && cfgPrintLineDiscount) {
					invoiceText[0] = TTools.strMinMax(item.getProductName(), 18, 18, ' ');
					invoiceText[0] += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6,
							' ');
					invoiceText[0] += TTools.strPadRight(item.getUnitName(), 4, ' ');
					invoiceText[0] += " *";
					if (invoiceData.isSourceRetailValueBrutto())
						invoiceText[0] += TTools.strMinMax(item.getPriceBaseBrutto().toStringFormatted("0.00"), 8, 8,
								' ');
					else
						invoiceText[0] += TTools.strMinMax(item.getPriceBaseNetto().toStringFormatted("0.00"), 8, 8,
								' ');
				
					printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
					
					// A positive discount is printed negated under "Rabat". A negative value is a
					// markup; it is printed, also negated, only when cfgPrintNarzut is set, and
					// otherwise no line appears. The label gets 26 columns and the amount 12,
					// which makes 38.
					if (item.getDiscountValue().isPositive()) {
						invoiceText[0] = TTools.strMinMax("Rabat:", 26, 26, ' ');
						invoiceText[0] += TTools.strMinMax(item.getDiscountValue().negate()
								.toStringFormatted("0.00"), 12, 12, ' ');
						printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
					} else if (cfgPrintNarzut){
						invoiceText[0] = TTools.strMinMax("Narzut:", 26, 26, ' ');
						invoiceText[0] += TTools.strMinMax(item.getDiscountValue().negate()
								.toStringFormatted("0.00"), 12, 12, ' ');
						printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
						
					}
				} else {
					invoiceText[0] = TTools.strMinMax(item.getProductName(), 18, 18, ' ');
					invoiceText[0] += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6,
							' ');
					invoiceText[0] += TTools.strPadRight(item.getUnitName(), 4, ' ');
					invoiceText[0] += " *";
					if (invoiceData.isSourceRetailValueBrutto())
						invoiceText[0] += TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"), 8, 8, ' ');
					else
						invoiceText[0] += TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"), 8, 8, ' ');
	
					printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
				}
				// This second line per item always follows the name line: 2 + 9 + 3 + 1 + 8 + 15
				// columns. The brutto column is padded widest so the line fills 38.
				invoiceText[0] = "  " + TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), 9, 9, ' ');
				invoiceText[0] += TTools.strPadRight(item.getVatRate(), 3, ' ');
				invoiceText[0] += "%";
				invoiceText[0] += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), 8, ' ');
				invoiceText[0] += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), 15, ' ');
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto"));
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));

			for (int i = 0; i < invoiceData.getVatInfo().length; i++) {
				ISingleVatRateInfo vatInfo = invoiceData.getVatInfo()[i];
				// Each VAT summary row is 3 + 12 + 11 + 12 = 38 columns. A rate name longer than 2
				// characters plus "%" is cut to 3.
				invoiceText[0] = TTools.strMinMax(vatInfo.getVatRate().getName() + "%", 3, 3, ' ');
				invoiceText[0] += TTools.strPadRight(vatInfo.getNetto().toStringFormatted("0.00"), 12, ' ');
				invoiceText[0] += TTools.strPadRight(vatInfo.getVat().toStringFormatted("0.00"), 11, ' ');
				invoiceText[0] += TTools.strPadRight(vatInfo.getBrutto().toStringFormatted("0.00"), 12, ' ');
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
			}

			// The total row starts with 3 spaces so its amounts line up under the rate rows above.
			invoiceText[0] = "   " + TTools.strPadRight(invoiceData.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
			invoiceText[0] += TTools.strPadRight(invoiceData.getVatTotalVat().toStringFormatted("0.00"), 11, ' ');
			invoiceText[0] += TTools.strPadRight(invoiceData.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ');

			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));

			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));

			invoiceText[0] = invoiceData.getTotal().toStringFormatted("0.00");
			// Right-aligns the total within 38 columns by sizing the label to whatever room the
			// number leaves. For example, "123.45" is 6 characters, so "Razem: " is padded to 32
			// and the whole line is 38. The same pattern is used for every label and amount pair
			// below.
			invoiceText[0] = TTools.strMinMax("Razem: ", 38 - invoiceText[0].length(), 38 - invoiceText[0].length(),
					' ')
					+ invoiceText[0];
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, invoiceText[0]);

			// The returnable packages section appears only when the returned amount or the sold
			// amount is nonzero. Each part inside is then gated by its own amount.
			if ( !invoiceData.getPackagesReturnedAmount().isZero() || !  invoiceData.getPackagesSoldAmount().isZero()){
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("        Opakowania zwrotne            "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));
				if ( !invoiceData.getPackagesReturnedAmount().isZero()){
					for (IInvoiceData.IVatInvoicePackageItem emptyPack:invoiceData.getPackagesReturned()){
						invoiceText[0] = "Zwrot "+TTools.strMinMax(emptyPack.getProductName(), 12, 12, ' ');
						// The quantity and amount of a returned package are negated for printing.
						// The row is 6 + 12 + 4 + 1 + 7 + 8 = 38 columns.
						invoiceText[0] += TTools.strPadRight(emptyPack.getQuantity().negate().toStringFormatted("0"), 4, ' ');
						invoiceText[0] += "*";
						invoiceText[0] += TTools.strMinMax(emptyPack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						invoiceText[0] += TTools.strPadRight(emptyPack.getAmount().negate().toStringFormatted("0.00"), 8, ' ');
						printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
					}
				}
				if ( !invoiceData.getPackagesSoldAmount().isZero()){
					for (IInvoiceData.IVatInvoicePackageItem fullPack:invoiceData.getPackagesSold()){
						invoiceText[0] = "Sprz. "+TTools.strMinMax(fullPack.getProductName(), 12, 12, ' ');
						invoiceText[0] += TTools.strPadRight(fullPack.getQuantity().toStringFormatted("0"), 4, ' ');
						invoiceText[0] += "*";
						invoiceText[0] += TTools.strMinMax(fullPack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						invoiceText[0] += TTools.strPadRight(fullPack.getAmount().toStringFormatted("0.00"), 8, ' ');
						printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
					}
				}
				invoiceText[0] = invoiceData.getTotalPackages().toStringFormatted("0.00");
				invoiceText[0] = TTools.strMinMax("Razem: ", 38 - invoiceText[0].length(), 38 - invoiceText[0].length(),
						' ')	+ invoiceText[0];
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, "");

			invoiceText[0] = invoiceData.getValueToPay().toStringFormatted("0.00");
			invoiceText[0] = TTools.strMinMax("Do zapłaty: ", 38 - invoiceText[0].length(),
					38 - invoiceText[0].length(), ' ')
					+ invoiceText[0];
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));

			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("Słownie:"));
			// The amount in words is cut to one 38-column line, so longer text is lost.
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13,
					convertPl(TTools.strMax(TNumbersFactory.numberToText(invoiceData.getValueToPay()), 38)));
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, "");
			if (!invoiceData.getTotalDiscount().isZero()) {
				invoiceText[0] = invoiceData.getTotalDiscount().toStringFormatted("0.00");
				if (invoiceData.getTotalDiscount().isPositive()) {
					invoiceText[0] = TTools.strMinMax("Rabat: ", 38 - invoiceText[0].length(),
							38 - invoiceText[0].length(), ' ')
							+ invoiceText[0];
				} else {
					invoiceText[0] = TTools.strMinMax("Narzut: ", 38 - invoiceText[0].length(),
							38 - invoiceText[0].length(), ' ')
							+ invoiceText[0];
				}
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, invoiceText[0]);
			}
			
			if (invoiceData.getPaymentDate()!= null){
				// A date with type DAY prints "Płatne w dniu"; any other type prints "Płatne w
				// terminie". The type is read only when a payment date is present.
				if (invoiceData.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)){
					invoiceText[0] = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					invoiceText[0] = TTools.strMinMax("Płatne w dniu: ", 38 - invoiceText[0].length(),
						38 - invoiceText[0].length(), ' ')
						+ invoiceText[0];
					printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
				} else {
					invoiceText[0] = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					invoiceText[0] = TTools.strMinMax("Płatne w terminie: ", 38 - invoiceText[0].length(),
						38 - invoiceText[0].length(), ' ')
						+ invoiceText[0];
					printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));					
				}				
			}
			
			invoiceText[0] = invoiceData.getValuePaid().toStringFormatted("0.00");
			invoiceText[0] = TTools.strMinMax("Zapłacono: ", 38 - invoiceText[0].length(), 38 - invoiceText[0].length(),
					' ')
					+ invoiceText[0];
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("Forma płatności:"));
			String[] paymentText = TTools.wrapWordsToStrings(invoiceData.getPaymentMethod(), 38);
			for (int i = 0; i < paymentText.length; i++) {
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(paymentText[i]));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, "");

			if (cfgIsVatInvoiceSignature) {
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(TTools.strCenter(invoiceData.getCashierName(), 38, ' ')));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("  ..................................  "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("     imię, nazwisko, podpis osoby     "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(" upoważnionej do wystaw. faktury VAT  "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("  ..................................  "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("     imię, nazwisko, podpis osoby     "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(" upoważnionej do odbioru faktury VAT  "));
			}
			// This is reached only when every line printed. An exception above leaves this call
			// out.
			printFormEnd(PRINT_FORM_VAT_INVOICE);

		} catch(EFiscalPrinterException fptStop) {
			// Any printer failure inside the form is rethrown with an invoice-specific message,
			// keeping the original exception as the cause.
			throw new EFiscalPrinterException(
					"Błąd podczas wydruku faktury", fptStop);
		}
	}

	@Override
	public boolean isVatInvoiceSupported() {
		// This printer always reports invoice support, which matches vatInvoice above.
		return true;
	}


	@Override
	public void printOrderNumber(int orderNumber, String cashierName, String calledFor) throws EOrderNumberException {
		// Form 3 is opened with 0, unlike the invoice, which opens form 42 with 1. Lines here use
		// the two-text variant with an empty first field.
		final int PRINT_FORM_NUMER_ZLECENIA = 3;
		try {
			printFormStart(PRINT_FORM_NUMER_ZLECENIA, 0);
			try {
				printFormLine(PRINT_FORM_NUMER_ZLECENIA,0x00, "", "");
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", convertPl("      NUMER ZLECENIA      "));
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "");
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "Data:    "
						+ TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"));
				// "Kasjer:" plus 18 padded columns gives 25 characters, within the 26-column
				// ticket.
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "Kasjer:" + TTools.strPadRight(cashierName, 18, ' '));
				if (calledFor != null && calledFor.length() > 0) {
					printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "Numer stolika:" + TTools.strPadRight(calledFor, 12, ' '));
				}
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "");
				
				// With the order number limit on, 2 is passed to the ASCII-art renderer; otherwise
				// -1 is passed. Each resulting row is centered in 26 columns.
				String[] numberStrings = TTools.parseNumberToASCII(orderNumber, cfgOrderNumberLimit ? 2 : -1);
				for (int i = 0; i < numberStrings.length; i++) {
					printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", TTools.strCenter(numberStrings[i], 26, ' '));
				}
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "");
				
				String numberValue = Integer.toString(orderNumber);
				if ( cfgOrderNumberLimit ) {
					// only the last two digits are printed
					numberValue = numberValue.substring(numberValue.length() > 2 ? numberValue.length() - 2 : 0);
				} 
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "Numer: " + TTools.strPadRight(numberValue, 17, ' '));
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "");
			} finally {
				printFormEnd(PRINT_FORM_NUMER_ZLECENIA);
			}
		} catch (EFiscalPrinterException fptStop) {
			// The message key belongs to TFiscalPrinterThermal102 and is reused for this printer.
			throw new EOrderNumberException(
					Messages.getInstance().getString(
							"TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), fptStop);
		}


	}	

		
}
