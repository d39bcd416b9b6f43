/*
 * Turns cashier events into short Polish text lines and hands each line to the abstract sendText,
 * which each transport subclass implements. Each notify method builds its text from some of its
 * arguments and calls sendText once per line. The constructor reads the shared CharSet and
 * SendBarcode settings once, so every item method sees the same values. Total lines are fixed at
 * 36 characters, and item lines size the product name so that name, space and amount add up to 36.
 */
package pl.com.galnolix.cashierevents;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

abstract class ACashierEventListener implements ICashierEventListener {

	protected final ISIngleSectionConfigParams cfgParams;
	protected final IEventJournal eventLog;
	
	protected final TTools.PlCharSet cfgCharSet;
	protected final boolean cfgSendBarcode;

	ACashierEventListener(ISIngleSectionConfigParams cfgParams, IEventJournal eventLog) {

		this.cfgParams = cfgParams;
		// The given journal is wrapped with the type tag CET. Entries logged here and in the
		// TCP/IP subclass carry that tag, while the serial subclass builds its own CES-tagged
		// journal.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("CET", eventLog);
				
		// CharSet defaults to ASCII. The TCP/IP subclass converts text with this value, while the
		// serial subclass reads the same key again, with default WINDOWS, into its own field.
		cfgCharSet = TTools.getCharSet(cfgParams.readParamAsStringWithDefault("CharSet", "ASCII"));
		// When true, every item, package-return and storno line is preceded by a separate BARCODE
		// line.
		cfgSendBarcode = cfgParams.readParamAsBooleanWithDefault("SendBarcode", false);
	}
	
	/**
	 * Receives one finished line, including its trailing newline; each subclass decides how the
	 * line is transported.
	 */
	protected abstract void sendText(String data);
		
	@Override
	public void notifyCashDrawerOpen(String cashierId) {
		sendText(">> Otwarcie szuflady <<\n");
	}

	@Override
	public void notifyCashIn(String cashierId, ICurrencyPayment[] payments) {
		
		sendText(">> Wpłata <<\n");
		// Writes one line per payment: the amount with two decimals, then the currency code. An
		// empty array yields only the header and the closing line; a null array throws
		// NullPointerException.
		for (int i = 0; i < payments.length; i++)
			sendText(String.format(">>    %s %s <<\n", payments[i].getTotalInCurrency().toStringFormatted("0.00"), payments[i].getCurrency().getCode()));
		sendText(">> <<\n");
	}

	@Override
	public void notifyCashOut(String cashierId, ICurrencyPayment[] payments) {
		
		sendText(">> Wypłata <<\n");
		for (int i = 0; i < payments.length; i++)
			sendText(String.format(">>    %s %s <<\n", payments[i].getTotalInCurrency().toStringFormatted("0.00"), payments[i].getCurrency().getCode()));
		sendText(">> <<\n");
	}
	
	@Override
	public void notifyDailyReport(String cashierId) {
		sendText(String.format(">> Raport dobowy fiskalny <<\n"));
	}

	@Override
	public void notifyReceiptAccepted(String cashierId, INumber amountToPay, INumber amountOfChange, int paymentType, String paymentName) {
		
		sendText("------------------------------------\n");
		// Amounts are right-aligned so that both lines are 36 characters: 6 + 27 + 3 for Razem and
		// 7 + 26 + 3 for Reszta. The extra newline leaves a blank line after the receipt.
		sendText(String.format("Razem:%27szł.\n", amountToPay.toStringFormatted("0.00")));
		sendText(String.format("Reszta:%26szł.\n\n", amountOfChange.toStringFormatted("0.00")));
	}

	@Override
	public void notifyReceiptAddProduct(int posId, String cashierId, String barcode, 
		String productName, INumber quantity, INumber price, INumber discountValue,
		INumber value, IVatRate vatRate, boolean canDiscount) {
		
		if (cfgSendBarcode)
			sendText("BARCODE: " + barcode + "\n");
		
		String qty = quantity.toStringFormatted("0.000");
		String prc = price.toStringFormatted("0.00");
		String val = String.format("%s x %szł.", qty, prc);
		// Both bounds of strMinMax are set to 35 minus the amount text's length, so name, space
		// and amount fill 36 columns. For example, quantity 2 and price 3.5 give "2.000 x 3.50zł."
		// (15 chars), which leaves a 20-column name.
		String nam = TTools.strMinMax(productName, 35-val.length(), 35-val.length(), ' ');
		
		sendText(nam + " " + val+"\n");
	}

	@Override
	public void notifyReceiptChangeProduct(int posId, String cashierId, String productName, 
		String barcode, INumber quantity, INumber price, INumber discountValue,
		INumber value, IVatRate vatRate, boolean canDiscount) {
		
		// Reuses the add-product layout with a (ZMIANA) name prefix, so the barcode line and width
		// rule are the same.
		notifyReceiptAddProduct(posId, cashierId, barcode, "(ZMIANA) " + productName, quantity, price, discountValue, value, vatRate, canDiscount);
	}

	@Override
	public void notifyReceiptCanceled(String cashierId, INumber amountToPay) {
		sendText(">> Paragon anulowany <<\n");
	}

	@Override
	public void notifyReceiptCustomerCard(String cashierId, String customerCardNumber) {
		sendText(">> Karta klienta: " + customerCardNumber + " <<\n");
	}

	@Override
	public void notifyReceiptInvoice(String cashierId, int invoiceNr, String invoiceNumber, INumber invoiceNettoValue) {
		sendText(">> Faktura do paragonu <<\n");
	}


	@Override
	public void notifyReceiptPackageReturn(int posId, String cashierId, String barcode, String productName, 
		INumber quantity, INumber price, INumber discountValue, INumber value, IVatRate vatRate) {
		
		if (cfgSendBarcode)
			sendText("BARCODE: " + barcode + "\n");
		
		// Quantity is negated so a returned package prints as a negative count, for example 1
		// becomes -1.000.
		String qty = quantity.negate().toStringFormatted("0.000");
		String prc = price.toStringFormatted("0.00");
		String val = String.format("%s x %szł.", qty, prc);
		// The (ZWR.OP.) prefix is added here, so a changed package return, which delegates with
		// (ZMIANA), shows as (ZWR.OP.) (ZMIANA) name.
		String nam = TTools.strMinMax("(ZWR.OP.) " + productName, 35-val.length(), 35-val.length(), ' ');
		
		sendText(nam + " " + val+"\n");
	}

	@Override
	public void notifyReceiptChangePackageReturn(int posId, String cashierId,  String productName, String barcode,
		INumber quantity, INumber price, INumber discountValue,	INumber value, IVatRate vatRate) {
		
		notifyReceiptPackageReturn(posId, cashierId, barcode, "(ZMIANA) " + productName, quantity, price, discountValue, value, vatRate);
	}

	@Override
	public void notifyReceiptPercentDiscount(String cashierId, INumber discountPercent, INumber discountValue) {
		
		// Only the percent is shown; discountValue is not used.
		sendText(">> Rabat na paragon: " + discountPercent.toStringFormatted("0.00") + "% <<\n");
	}

	@Override
	public void notifyReceiptValueDiscount(String cashierId, INumber discountValue, INumber discountPercent) {
		
		// Only the amount is shown; discountPercent is not used.
		sendText(">> Rabat na paragon: " + discountValue.toStringFormatted("0.00") + " <<\n");
	}

	@Override
	public void notifyReceiptRefund(String cashierId, int invoiceNr, String invoiceNumber, INumber invoiceNettoValue) {
		sendText(">> Zwrot do paragonu <<\n");
	}

	@Override
	public void notifyReceiptStornoItem(int posId, String cashierId, String productName, String barcode, 
		INumber quantity, INumber price, INumber value) {
		
		if (cfgSendBarcode)
			sendText("BARCODE: " + barcode + "\n");
		
		// Storno lines follow the package-return layout, with a negated quantity and a (STORNO)
		// name prefix.
		String qty = quantity.negate().toStringFormatted("0.000");
		String prc = price.toStringFormatted("0.00");
		String val = String.format("%s x %szł.", qty, prc);
		String nam = TTools.strMinMax("(STORNO) " + productName, 35-val.length(), 35-val.length(), ' ');
		
		sendText(nam + " " + val+"\n");
	}

	/**
	 * Service shift open and close produce no output.
	 */
	@Override
	public void notifyServiceShiftClose(String cashierId) {
		
	}

	@Override
	public void notifyServiceShiftOpen(String cashierId) {
		
	}

	@Override
	public void notifyShiftClose(String cashierId) {
		
		// The cashier id is passed through TTools.strMax with a limit of 10.
		sendText(">> Zamknięcie zmiany: " + TTools.strMax(cashierId, 10) + " <<\n");
	}

	@Override
	public void notifyShiftOpen(String cashierId) {
		
		sendText(">> Otwarcie zmiany: " + TTools.strMax(cashierId, 10) + " <<\n");
	}

	@Override
	public void notifyShiftReopen(String cashierId) {
		
		sendText(">> Wznowienie pracy kasjera <<\n");
	}

	@Override
	public void notifyShiftSuspended(String cashierId) {
		
		sendText(">> Wstrzymanie pracy kasjera <<\n");
	}

}
