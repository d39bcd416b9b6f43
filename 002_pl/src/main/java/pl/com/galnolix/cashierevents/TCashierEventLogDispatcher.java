/*
 * Records each cashier event at a point of sale as an INFO entry in an event journal, then passes
 * the same call, with unchanged arguments, to every registered listener. The constructor wraps the
 * given journal and stores a station name, which is put into most messages. Every notify method
 * keeps the same order: build the text, write it, then call the listeners in the order they were
 * added. notifyMessage is the only notify method that skips the journal. Listeners are added with
 * addListener and released together by dispose.
 */
package pl.com.galnolix.cashierevents;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Package-private, so code outside the package gets an instance through
 * TCashierEventsFactory.createCashierEventLogDispatcher.
 */
class TCashierEventLogDispatcher implements ICashierEventDispatcher
{
	/**
	 * Kept in insertion order, and duplicates are allowed, so a listener added twice gets every
	 * event twice. Nothing removes entries. The loops use the list iterator, so a listener that
	 * calls addListener from inside a callback causes ConcurrentModificationException.
	 */
	private ArrayList<ICashierEventListener> listeners = new ArrayList<ICashierEventListener>();
	/**
	 * Written after the station label in the messages and set once by the constructor; a null name
	 * would appear as the text null.
	 */
	private String locPosName = "";
	/**
	 * Null until the constructor replaces it with the wrapped journal, so every notify method
	 * relies on construction having completed.
	 */
	private IEventJournal locLog = null;

	@Override
	public void notifyCashDrawerOpen( String locCasherCode ) {
		String message = "";
		// Plain concatenation turns a null cashier code into the text null rather than failing.
		message = "Otwarcie szuflady, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode;
		// The journal is written before any listener runs. If logEvent throws, the event reaches
		// no listener. If a listener throws, the listeners after it are skipped; the same holds in
		// every notify method.
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyCashDrawerOpen( locCasherCode );
	}

	@Override
	public void notifyCashIn( String locCasherCode, ICurrencyPayment[] payments ) {
		String message = "";
		// Writes one journal entry per payment, so two payments in different currencies give two
		// lines, each with its own amount and currency code. An empty array writes nothing but
		// still notifies listeners. A null array fails here, before any listener is called.
		for( int i = 0; i < payments.length; i++ ) {
		// The amount uses the pattern 0.00 and the currency appears only by its code.
		message = "Wpłata do kasy, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode
			+ ", kwota: " + payments[i].getTotalInCurrency().toStringFormatted("0.00")
			+ ", waluta:  " + payments[i].getCurrency().getCode();
		locLog.logEvent( Level.INFO, message );
		}
		// Listeners get the whole array in one call, not one call per payment.
		for( ICashierEventListener listener : listeners )
			listener.notifyCashIn( locCasherCode, payments );
	}

	@Override
	public void notifyCashOut( String locCasherCode, ICurrencyPayment[] payments ) {
		String message = "";
		// Uses the same per-payment logging as notifyCashIn, with the withdrawal wording and the
		// same empty and null behaviour.
		for( int i = 0; i < payments.length; i++ ) {
		message = "Wypłata z kasy, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode
			+ ", kwota: " + payments[i].getTotalInCurrency().toStringFormatted("0.00")
			+ ", waluta:  " + payments[i].getCurrency().getCode();
		locLog.logEvent( Level.INFO, message );
		}
		for( ICashierEventListener listener : listeners )
			listener.notifyCashOut( locCasherCode, payments );
	}

	@Override
	public void notifyDailyReport( String locCasherCode ) {
		String message = "";
		// Carries only the station name and cashier code, like the shift events below.
		message = "Raport fiskalny dobowy, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode;
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyDailyReport( locCasherCode );
	}

	@Override
	public void notifyReceiptAccepted( String locCasherCode, INumber locTotal, INumber locTendered, String locPayType, int locOrderNumber, String locDocType, ICashierEventsReceipt locReceipt ) {
		String message = "";
		// The header joins document type and order number, so type R with number 12 gives (R#12).
		// locPayType and locReceipt go to listeners but not into the journal text.
		message = "Zapis dokumentu (" + locDocType + "#" + Integer.toString(locOrderNumber) + "), kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode
			+ ", wartość: " + locTotal.toStringFormatted("0.00")
			+ ", reszta: " + locTendered.toStringFormatted("0.00");
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptAccepted( locCasherCode, locTotal, locTendered, 
				locPayType, locOrderNumber, locDocType, locReceipt );
	}

	@Override
	public void notifyReceiptAddProduct( int locItemNumber, String locCasherCode, String locBarcode, String locProductName, INumber locQuantity,
			INumber locPrice, INumber locNewSumValue, INumber locItemDiscount, IVatRate locVatRate, boolean cleaned, ICashierEventsReceipt locReceipt ) {
		// Quantity uses the pattern 0.000 and every money value uses 0.00. The cleaned flag
		// reaches the listeners only.
		StringBuilder sb = new StringBuilder();
		sb.append("Dodanie pozycji na paragon, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		sb.append(", numer pozycji: ").append(locItemNumber).append(", kod kreskowy: ").append(locBarcode);
		sb.append(", produkt: ").append(locProductName).append(", ilość: ").append(locQuantity.toStringFormatted("0.000"));
		sb.append(", cena: ").append(locPrice.toStringFormatted("0.00")).append(", rabat w pozycji: ").append(locItemDiscount.toStringFormatted("0.00"));
		// The VAT rate appears by its name. A null rate or a null INumber argument throws while
		// the text is built, so no listener is called.
		sb.append(", nowa wartość paragonu: ").append(locNewSumValue.toStringFormatted("0.00")).append(" stawka vat: ").append(locVatRate.getName());
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptAddProduct( locItemNumber, locCasherCode, locBarcode, locProductName, locQuantity, 
				locPrice, locNewSumValue, locItemDiscount, locVatRate, cleaned, locReceipt );
	}

	@Override
	public void notifyReceiptChangeProduct(
			int locItemNumber, String locCasherCode, String locProductName,
			String locProductCode, INumber locQuantity, INumber locPrice,
			INumber locNewSumValue, INumber locItemDiscount, IVatRate locVatRate, boolean isSubTotal,
			ICashierEventsReceipt locReceipt ) {
		// Same layout as the add-product entry, but the product code takes the place of the
		// barcode. isSubTotal is only forwarded.
		StringBuilder sb = new StringBuilder();
		sb.append("Zmiana pozycji na paragonie, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		sb.append(", numer pozycji: ").append(locItemNumber).append(", produkt: ").append(locProductName);
		sb.append(", kod: ").append(locProductCode).append(", ilość: ").append(locQuantity.toStringFormatted("0.000"));
		sb.append(", cena: ").append(locPrice.toStringFormatted("0.00")).append(", rabat w pozycji: ").append(locItemDiscount.toStringFormatted("0.00"));
		sb.append(", nowa wartość paragonu: ").append(locNewSumValue.toStringFormatted("0.00")).append(", stawka vat: ").append(locVatRate.getName());
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptChangeProduct( locItemNumber, locCasherCode, locProductName, 
				locProductCode, locQuantity, locPrice, locNewSumValue, locItemDiscount, locVatRate, isSubTotal, locReceipt );
	}

	@Override
	public void notifyReceiptCanceled( String locCasherCode, INumber locNewSumValue, ICashierEventsReceipt locReceipt ) {
		StringBuilder sb = new StringBuilder();
		sb.append("Anulowanie paragonu, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		// The logged value is the total passed in locNewSumValue.
		sb.append(", wartość: ").append(locNewSumValue.toStringFormatted("0.00"));
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptCanceled( locCasherCode, locNewSumValue, locReceipt );
	}

	@Override
	public void notifyReceiptCustomerCard(String locCasherCode, String locCardNumber, ICashierEventsReceipt locReceipt) {
		StringBuilder sb = new StringBuilder();
		sb.append("Przypisanie karty rabatowej do paragonu, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		// The card number is written exactly as received.
		sb.append(", karta: ").append(locCardNumber);
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptCustomerCard( locCasherCode, locCardNumber, locReceipt );
	}

	@Override
	public void notifyReceiptPackageReturn( int locItemNumber, String locCasherCode, String locPackageCode, String locPackageName,
			INumber locQuantity, INumber locNewSumValue, INumber locTotal, INumber locUnitDiscount, IVatRate locVatRate, ICashierEventsReceipt locReceipt ) {
		// locVatRate is forwarded to listeners but does not appear in the journal entry.
		StringBuilder sb = new StringBuilder();
		sb.append("Zwrot opakowania na paragonie, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		sb.append(", numer pozycji: ").append(locItemNumber).append(", kod kreskowy: ").append(locPackageCode);
		sb.append(", opakowanie: ").append(locPackageName).append(", ilość: ").append(locQuantity.toStringFormatted("0.000"));
		sb.append(", cena: ").append(locNewSumValue.toStringFormatted("0.00")).append(", rabat w pozycji: ").append(locUnitDiscount.toStringFormatted("0.00"));
		sb.append(", nowa wartość paragonu: ").append(locTotal.toStringFormatted("0.00"));
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptPackageReturn( locItemNumber, locCasherCode, locPackageCode, locPackageName, 
				locQuantity, locNewSumValue, locTotal, locUnitDiscount, locVatRate, locReceipt );
	}

	@Override
	public void notifyReceiptChangePackageReturn( int locItemNumber, String locCasherCode, String locPackageName, String locPackageCode,
			INumber locQuantity, INumber locNewSumValue, INumber locTotal, INumber locUnitDiscount, IVatRate locVatRate, ICashierEventsReceipt locReceipt ) {
		// Here the parameters take the package name before the code, the reverse of
		// notifyReceiptPackageReturn, and the call to the listeners keeps that order.
		StringBuilder sb = new StringBuilder();
		sb.append("Zmiana pozycji: Zwrot opakowania na paragonie, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		sb.append(", numer pozycji: ").append(locItemNumber).append(", opakowanie: ").append(locPackageName);
		sb.append(", kod: ").append(locPackageCode).append(", ilość: ").append(locQuantity.toStringFormatted("0.000"));
		sb.append(", cena: ").append(locNewSumValue.toStringFormatted("0.00")).append(", rabat w pozycji: ").append(locUnitDiscount.toStringFormatted("0.00"));
		sb.append(", nowa wartość paragonu: ").append(locTotal.toStringFormatted("0.00"));
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptChangePackageReturn( locItemNumber, locCasherCode, locPackageName, locPackageCode, 
				locQuantity, locNewSumValue, locTotal, locUnitDiscount, locVatRate, locReceipt );
	}

	@Override
	public void notifyReceiptPercentDiscount( String locCasherCode,	INumber percents, INumber total, ICashierEventsReceipt locReceipt ) {
		StringBuilder sb = new StringBuilder();
		sb.append("Udzielenie rabatu procentowego na paragon, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		// The percentage is formatted with two decimals, like the money values.
		sb.append(", procent rabatu: ").append(percents.toStringFormatted("0.00"));
		sb.append(", nowa wartość paragonu: ").append(total.toStringFormatted("0.00"));
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptPercentDiscount( locCasherCode, percents, total, locReceipt );
	}

	@Override
	public void notifyReceiptValueDiscount( String locCasherCode, INumber locDiscount, INumber locNewTotal, ICashierEventsReceipt locReceipt ) {
		StringBuilder sb = new StringBuilder();
		sb.append("Udzielenie rabatu kwotowego na paragon, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		// Logs the discount amount and the receipt total after it, both with two decimals.
		sb.append(", kwota rabatu: ").append(locDiscount.toStringFormatted("0.00"));
		sb.append(", nowa wartość paragonu: ").append(locNewTotal.toStringFormatted("0.00"));
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptValueDiscount( locCasherCode, locDiscount, locNewTotal, locReceipt );
	}

	@Override
	public void notifyReceiptStornoItem( int locItemNumber, String locCasherCode, String locProductName, String locProductCode,
			INumber locQuantity, INumber locUnitRegularPrice, INumber locNewSumValue, ICashierEventsReceipt locReceipt ) {
		// Logs locUnitRegularPrice under the price label and locNewSumValue as the receipt value
		// after the removal.
		StringBuilder sb = new StringBuilder();
		sb.append("Usunięcie pozycji z paragonu, kasa: ").append(locPosName).append(", kasjer: ").append(locCasherCode);
		sb.append(", numer pozycji: ").append(locItemNumber).append(", produkt: ").append(locProductName);
		sb.append(", kod: ").append(locProductCode).append(", ilość: ").append(locQuantity.toStringFormatted("0.000"));
		sb.append(", cena: ").append(locUnitRegularPrice.toStringFormatted("0.00"));
		sb.append(", nowa wartość paragonu: ").append(locNewSumValue.toStringFormatted("0.00"));
		locLog.logEvent( Level.INFO, sb.toString() );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptStornoItem( locItemNumber, locCasherCode, locProductName, locProductCode, 
				locQuantity, locUnitRegularPrice, locNewSumValue, locReceipt );
	}

	@Override
	public void notifyReceiptRefund( String locCasherCode, int locItemNumber, String locReason, INumber locAmount ) {
		String message = "";
		// locItemNumber is left out of the journal text and only reaches the listeners.
		message = "Wystawienie zwrotu do paragonu, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode
			+ ", zwrot: " + locReason
			+ ", wartość zwrotu: " + locAmount.toStringFormatted("0.00");
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptRefund( locCasherCode, locItemNumber, locReason, locAmount );
	}

	@Override
	public void notifyReceiptInvoice( String locCasherCode, int locItemNumber, String locInvoiceNumber, INumber locInvoiceAmount ) {
		String message = "";
		// As in notifyReceiptRefund, locItemNumber is only forwarded. The invoice number is logged
		// as given.
		message = "Wystawienie faktury do paragonu, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode
			+ ", faktura: " + locInvoiceNumber
			+ ", wartość faktury: " + locInvoiceAmount.toStringFormatted("0.00");
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyReceiptInvoice( locCasherCode, locItemNumber, locInvoiceNumber, locInvoiceAmount );
	}

	@Override
	public void notifyServiceShiftClose( String locCasherCode ) {
		String message = "";
		// The service-shift and regular-shift events differ only in wording and in which listener
		// method they call.
		message = "Zamknięcie zmiany serwisowej, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode;
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyServiceShiftClose( locCasherCode );
	}

	@Override
	public void notifyServiceShiftOpen( String locCasherCode ) {
		String message = "";
		message = "Otwarcie zmiany serwisowej, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode;
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyServiceShiftOpen( locCasherCode );
	}

	@Override
	public void notifyShiftClose( String locCasherCode ) {
		String message = "";
		message = "Zamknięcie zmiany, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode;
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyShiftClose( locCasherCode );
	}

	@Override
	public void notifyShiftOpen( String locCasherCode ) {
		String message = "";
		message = "Otwarcie zmiany, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode;
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyShiftOpen( locCasherCode );
	}

	@Override
	public void notifyShiftReopen( String locCasherCode ) {
		String message = "";
		// notifyShiftSuspended and notifyShiftReopen form a pair around a break in the same shift.
		message = "Powrót z przerwy, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode;
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyShiftReopen( locCasherCode );
	}

	@Override
	public void notifyShiftSuspended( String locCasherCode ) {
		String message = "";
		message = "Przerwa, kasa: " + locPosName
			+ ", kasjer: " +  locCasherCode;
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener listener : listeners )
			listener.notifyShiftSuspended( locCasherCode );
	}

	/**
	 * The only constructor, so every instance has its journal and station name set before any
	 * notify call.
	 */
	TCashierEventLogDispatcher( IEventJournal aLog, String aPosName ) {
		locPosName = aPosName;
		// Entries go to a journal built by EventJournalFactory from aLog with the string CEL as
		// its type, not to aLog directly.
		locLog = EventJournalFactory.createTypeDependentEventJournal( "CEL", aLog );
	}

	@Override
	public void addListener(ICashierEventListener listener) {
		// There is no null or duplicate check; a null entry fails on the next event that is
		// dispatched.
		listeners.add( listener );
	}

	@Override
	public void dispose() {
		// Disposes each listener but leaves it in the list. Later events still reach it, and a
		// second dispose call disposes each listener again.
		for( ICashierEventListener listener : listeners )
			listener.dispose();
	}

	@Override
	public void notifyReceiptInitialize(ICashierEventsReceipt locReceipt) {
		// Fixed text with no station or cashier details.
		String message = "Inicjacja paragonu";
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener lISnr : listeners )
			lISnr.notifyReceiptInitialize( locReceipt );
	}

	@Override
	public void notifyReceiptChange(ICashierEventsReceipt locReceipt) {
		// Same fixed-text pattern as notifyReceiptInitialize.
		String message = "Aktualizacja paragonu";
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener lISnr : listeners )
			lISnr.notifyReceiptChange( locReceipt );
	}

	@Override
	public void notifyMessage(String aMessage) {
		// Writes no journal entry; the text goes straight to the listeners.
		for( ICashierEventListener lISnr : listeners )
			lISnr.notifyMessage( aMessage );
	}

	@Override
	public void notifyReceiptFreeze(String locId) {
		// %s turns a null id into the text null, so the formatting itself does not fail.
		String message = String.format("Zamrożenie rachunku, stolik nr %s", locId );
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener lISnr : listeners )
			lISnr.notifyReceiptFreeze( locId );
	}

	@Override
	public void notifyReceiptDefreeze(String locId) {
		// Mirrors notifyReceiptFreeze with the reopening wording.
		String message = String.format("Otwarcie rachunku, stolik nr %s", locId );
		locLog.logEvent( Level.INFO, message );
		for( ICashierEventListener lISnr : listeners )
			lISnr.notifyReceiptDefreeze( locId );
	}

}
