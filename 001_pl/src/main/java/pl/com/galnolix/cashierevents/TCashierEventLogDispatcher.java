/*
 * Records each cashier event as one Polish-language INFO line in an event journal, then forwards
 * the same call with the same arguments to every registered listener in the order they were added.
 * The constructor derives the journal from the system log passed in. It also captures the
 * point-of-sale name, which every message embeds together with the cashier. Every notify method
 * writes to the journal before forwarding, so the entry exists even if a listener then throws.
 * Listener exceptions are not caught, so one failing listener stops delivery to the listeners
 * after it.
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
 * Package-private; code outside the package obtains it through
 * TCashierEventsFactory.createCashierEventLogDispatcher as an ICashierEventDispatcher.
 */
class TCashierEventLogDispatcher implements ICashierEventDispatcher {

	/**
	 * Listeners in registration order; duplicates are not filtered, so a listener added twice
	 * receives each event twice.
	 */
	private ArrayList<ICashierEventListener> listeners = new ArrayList<ICashierEventListener>();
	
	/**
	 * Point-of-sale name inserted into every journal message; set once by the constructor.
	 */
	private String locPosName = "";
	/**
	 * Assigned by the constructor from the journal factory; the notify methods use it without a
	 * null check.
	 */
	private IEventJournal locLog = null;	
	
	@Override
	public void addListener(ICashierEventListener listener) {
		listeners.add(listener);
	}


	@Override
	public void dispose() {
		// Disposes every listener in turn but leaves them in the list and does not touch the
		// journal, so notify calls made after dispose still reach the disposed listeners.
		for (ICashierEventListener listener: listeners) listener.dispose();
	}


	@Override
	public void notifyCashDrawerOpen(String cashier) {
		
		String s = "";
		
		// Message pattern shared by the simple events: action text, then the point-of-sale name
		// and the cashier.
		s = "Otwarcie szuflady, kasa: " + locPosName + ", kasjer: " + cashier;
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyCashDrawerOpen(cashier);
	}


	@Override
	public void notifyCashIn(String cashier, ICurrencyPayment[] payments) {
		
		String s = "";
		
		// One journal line per payment, each with the amount at two decimals and the currency
		// code. An empty array writes nothing to the journal, but listeners are still called with
		// it; a null array throws before any listener is reached.
		for (int i = 0;i < payments.length;i++) {
			s = "Wpłata do kasy, kasa: " + locPosName + ", kasjer: " + cashier  + ", kwota: " +
					payments[i].getTotalInCurrency().toStringFormatted("0.00") + ", waluta: " + " " + payments[i].getCurrency().getCode();		
		
			locLog.logEvent(Level.INFO, s);
		}
		
		// Listeners receive the whole payment array in a single call, not one call per payment.
		for (ICashierEventListener listener: listeners) listener.notifyCashIn(cashier, payments);
	}

	@Override
	public void notifyCashOut(String cashier, ICurrencyPayment[] payments) {
		String s = "";
		
		// Same per-payment logging as cash in, one journal line for each payment in the array.
		for (int i = 0;i < payments.length;i++) {
			s = "Wypłata z kasy, kasa: " + locPosName + ", kasjer: " + cashier  + ", kwota: " +
					payments[i].getTotalInCurrency().toStringFormatted("0.00") + ", waluta: " + " " + payments[i].getCurrency().getCode();		
		
			locLog.logEvent(Level.INFO, s);
		}
		locLog.logEvent(Level.INFO, s);
		for (ICashierEventListener listener: listeners) listener.notifyCashOut(cashier, payments);
	}


	@Override
	public void notifyDailyReport(String cashier) {
		String s = "";
		
		s = "Raport fiskalny dobowy, kasa: " + locPosName + ", kasjer: " + cashier;
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyDailyReport(cashier);

	}


	@Override
	public void notifyReceiptAccepted(String cashier, INumber value, INumber change, int receiptNo, String receiptType) {
		String s = "";
		
		// The document label joins the receipt type and number with '#', so type "P" with number
		// 17 gives "(P#17)"; value and change are printed with two decimals.
		s = "Zapis dokumentu (" + receiptType + "#" + Integer.toString(receiptNo) +"), kasa: " + locPosName + ", kasjer: " + cashier  + ", wartość: " +
				value.toStringFormatted("0.00") + ", reszta: " + change.toStringFormatted("0.00");
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptAccepted(cashier, value, change, receiptNo, receiptType);

	}
	

	@Override
	public void notifyReceiptAddProduct(int posNo, String cashier, String barcode, String product, INumber quantity, INumber price,
			INumber newTotal, INumber discount, IVatRate rate, boolean isService) {
		String s = "";
		
		// Quantity is printed with three decimals and money with two, so quantity 1.5 appears as
		// 1.500 and price 3.2 as 3.20; isService is not written to the journal but is forwarded
		// unchanged.
		s = "Dodanie pozycji na paragon, kasa: " + locPosName + ", kasjer: " + cashier  + ", numer pozycji: " + posNo + ", kod kreskowy: " +
				barcode + ", produkt: " + product + ", ilość: " + quantity.toStringFormatted("0.000") + ", cena: " + price.toStringFormatted("0.00") + 
				", rabat w pozycji: " + discount.toStringFormatted("0.00") + 
				", nowa wartość paragonu: " + newTotal.toStringFormatted("0.00") + " stawka vat: " + rate.getName();
		
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptAddProduct(posNo, cashier, barcode, 
				product, quantity, price, newTotal, discount, rate, isService);

	}


	@Override
	public void notifyReceiptChangeProduct(int posNo, String cashier, String product, String code, INumber quantity, INumber price,
			INumber newTotal, INumber discount, IVatRate rate, boolean isService) {
		String s = "";
		
		// Same layout as an added item, but the product is identified by name and code instead of
		// by barcode.
		s = "Zmiana pozycji na paragonie, kasa: " + locPosName + ", kasjer: " + cashier  + ", numer pozycji: " + posNo + ", produkt: " +
				product + ", kod: " + code + ", ilość: "  + quantity.toStringFormatted("0.000") + ", cena: " + price.toStringFormatted("0.00") + 
				", rabat w pozycji: " + discount.toStringFormatted("0.00") + ", nowa wartość paragonu: " + newTotal.toStringFormatted("0.00") +
				", stawka vat: " + rate.getName();
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptChangeProduct(posNo, cashier, product, code, quantity, price, newTotal, discount, rate, isService);
		
	}


	@Override
	public void notifyReceiptCanceled(String cashier, INumber value) {
		String s = "";
		
		s = "Anulowanie paragonu, kasa: " + locPosName + ", kasjer: " + cashier  + ", wartość: " +
				value.toStringFormatted("0.00");		
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptCanceled(cashier, value);

	}


	@Override
	public void notifyReceiptCustomerCard(String cashier, String card) {
		String s = "";
		
		s = "Przypisanie karty rabatowej do paragonu, kasa: " + locPosName + ", kasjer: " + cashier  + ", karta: " +
				card;		
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptCustomerCard(cashier, card);

	}


	@Override
	public void notifyReceiptPackageReturn(int posNo, String cashier, String barcode, String name, INumber quantity, INumber price,
			INumber newTotal, INumber discount, IVatRate rate) {
		String s = "";
		
		// The VAT rate is forwarded to listeners but not written to this journal line.
		s = "Zwrot opakowania na paragonie, kasa: " + locPosName + ", kasjer: " + cashier  + ", numer pozycji: " + posNo + ", kod kreskowy: " +
				barcode + ", opakowanie: " + name + 
				", ilość: " + quantity.toStringFormatted("0.000") + ", cena: " + price.toStringFormatted("0.00") + 
				", rabat w pozycji: " + discount.toStringFormatted("0.00") + 
				", nowa wartość paragonu: " + newTotal.toStringFormatted("0.00");		
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptPackageReturn(posNo, cashier, barcode, name, quantity, price, newTotal, discount, rate);

	}


	@Override
	public void notifyReceiptChangePackageReturn(int posNo, String cashier, String name, String code, INumber quantity, INumber price,
			INumber newTotal, INumber discount, IVatRate rate) {
		String s = "";
		
		s = "Zmiana pozycji: Zwrot opakowania na paragonie, kasa: " + locPosName + ", kasjer: " + cashier  + ", numer pozycji: " + posNo + 
				", opakowanie: " + name + ", kod: " + code + ", ilość: " + quantity.toStringFormatted("0.000") + 
				", cena: " + price.toStringFormatted("0.00") + 
				", rabat w pozycji: " + discount.toStringFormatted("0.00") + 
				", nowa wartość paragonu: " + newTotal.toStringFormatted("0.00");		
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptChangePackageReturn(posNo, cashier, name, code, quantity, price, newTotal, discount, rate);

	}


	@Override
	public void notifyReceiptPercentDiscount(String cashier, INumber percent, INumber newTotal) {
		String s = "";
		
		// The percent uses the same two-decimal format as amounts, so a 5 percent discount appears
		// as 5.00.
		s = "Udzielenie rabatu procentowego na paragon, kasa: " + locPosName + ", kasjer: " + cashier  + ", procent rabatu: " +
				percent.toStringFormatted("0.00") + ", nowa wartość paragonu: " + newTotal.toStringFormatted("0.00");		
		locLog.logEvent(Level.INFO, s);		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptPercentDiscount(cashier, percent, newTotal);

	}


	@Override
	public void notifyReceiptValueDiscount(String cashier, INumber value, INumber newTotal) {
		String s = "";
		
		s = "Udzielenie rabatu kwotowego na paragon, kasa: " + locPosName + ", kasjer: " + cashier  + ", kwota rabatu: " +
				value.toStringFormatted("0.00") + ", nowa wartość paragonu: " + newTotal.toStringFormatted("0.00");		
		locLog.logEvent(Level.INFO, s);				
		for (ICashierEventListener listener: listeners) listener.notifyReceiptValueDiscount(cashier, value, newTotal);

	}


	@Override
	public void notifyReceiptStornoItem(int posNo, String cashier, String product, String code, INumber quantity, INumber price, INumber newTotal) {
		String s = "";
		
		// Storno lines carry no discount or VAT rate; only position, product, code, quantity,
		// price and the new receipt total are logged.
		s = "Usunięcie pozycji z paragonu, kasa: " + locPosName + ", kasjer: " + cashier  + ", numer pozycji: " + posNo +  
				", produkt: " + product + ", kod: " + code + ", ilość: " + quantity.toStringFormatted("0.000") + 
				", cena: " + price.toStringFormatted("0.00") + 
				", nowa wartość paragonu: " + newTotal.toStringFormatted("0.00");		
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptStornoItem(posNo, cashier, product, code, quantity, price, newTotal);
		
	}

	@Override
	public void notifyReceiptRefund(String cashier, int receiptNo, String refund, INumber value) {
		String s = "";
		
		// receiptNo is forwarded to listeners, but only the refund identifier and its value appear
		// in the journal.
		s = "Wystawienie zwrotu do paragonu, kasa: " + locPosName + ", kasjer: " + cashier  + ", zwrot: " +
				refund + ", wartość zwrotu: " + value.toStringFormatted("0.00");		
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptRefund(cashier, receiptNo, refund, value);

		
	}


	@Override
	public void notifyReceiptInvoice(String cashier, int receiptNo, String invoice, INumber value) {
		String s = "";
		
		// As with refunds, receiptNo reaches listeners but is not part of the journal message.
		s = "Wystawienie faktury do paragonu, kasa: " + locPosName + ", kasjer: " + cashier  + ", faktura: " +
				invoice + ", wartość faktury: " + value.toStringFormatted("0.00");		
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyReceiptInvoice(cashier, receiptNo, invoice, value);
		
	}

	@Override
	public void notifyServiceShiftClose(String cashier) {
		
		String s = "";
		
		s = "Zamknięcie zmiany serwisowej, kasa: " + locPosName + ", kasjer: " + cashier;
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyServiceShiftClose(cashier);

	}


	@Override
	public void notifyServiceShiftOpen(String cashier) {
		
		String s = "";
		
		s = "Otwarcie zmiany serwisowej, kasa: " + locPosName + ", kasjer: " + cashier;
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyServiceShiftOpen(cashier);
		
	}


	@Override
	public void notifyShiftClose(String cashier) {
		
		String s = "";
		
		s = "Zamknięcie zmiany, kasa: " + locPosName + ", kasjer: " + cashier;
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyShiftClose(cashier);

		
	}


	@Override
	public void notifyShiftOpen(String cashier) {
		
		String s = "";
		
		s = "Otwarcie zmiany, kasa: " + locPosName + ", kasjer: " + cashier;
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyShiftOpen(cashier);
		
	}


	@Override
	public void notifyShiftReopen(String cashier) {
		
		String s = "";
		
		s = "Powrót z przerwy, kasa: " + locPosName + ", kasjer: " + cashier;
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyShiftReopen(cashier);

		
	}


	@Override
	public void notifyShiftSuspended(String cashier) {
		
		String s = "";
		
		s = "Przerwa, kasa: " + locPosName + ", kasjer: " + cashier;
		locLog.logEvent(Level.INFO, s);
		
		for (ICashierEventListener listener: listeners) listener.notifyShiftSuspended(cashier);

	}

	
	//	konstruktor obiektu 
	//
	TCashierEventLogDispatcher(IEventJournal systemLog, String posName) {
		locPosName = posName;
		// systemLog is only used to build this dispatcher's own journal through the factory with a
		// fixed type tag; the dispatcher keeps no other reference to it.
		locLog = EventJournalFactory.createTypeDependentEventJournal("CEL", systemLog);
	}

}
