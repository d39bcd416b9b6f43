/*
 * Runs a checkout session that collects either scanned bills or a single phone top-up, never both,
 * by prompting the cashier through an editor listener, then accepts the session and prints
 * receipts. Every method shares three fields: state_, prepaidItem_ and billItems_. Adding a bill
 * or top-up moves state_ from ss_1Initialized to ss_2Active, acceptSession sets ss_3Accepted,
 * cancelSession sets ss_4Cancelled, and the remove-all calls go back to ss_1Initialized. Receipt
 * data comes from fixed strings plus the session's cashier name, POS number and shop info. Server
 * work is replaced by 1.5 second pauses.
 */
package pl.com.galnolix.prepaid.devices.demo;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Only the add methods check state_. acceptSession and printReceipts act on whatever items are
 * present, so the caller must add items before accepting and accept before printing.
 */
class TPrepaidSessionDemoPrepaid implements IPrepaidSession {

	private final TPrepaidServiceDemo service_;
	private final IPrepaidPrinter printer_;
	private final String cashierName_;
	private final int posNo_;
	private final IShopInfo shopInfo_;
	/**
	 * A new session starts empty, and in this state both bills and a top-up are allowed.
	 */
	private EPrepaidSessionState state_ = EPrepaidSessionState.ss_1Initialized;
	/**
	 * Holds at most one top-up. A non-null value blocks any bill and any second top-up.
	 */
	private TPrepaidDemoItem prepaidItem_ = null;
	/**
	 * Grows across repeated addNextBill calls. Only removeBill, removeAllBills and cancelSession
	 * shrink it.
	 */
	private ArrayList<TBillDemoItem> billItems_ = new ArrayList<TBillDemoItem>();
	
	TPrepaidSessionDemoPrepaid(
			TPrepaidServiceDemo service, IPrepaidPrinter printer, String cashierName, int posNo,
			IShopInfo shopInfo) {
		super();
		service_ = service;
		printer_ = printer;
		cashierName_ = cashierName;
		posNo_ = posNo;
		shopInfo_ = shopInfo;
	}

	@Override
	public IPrepaidService getService() {
		return service_;
	}

	/**
	 * Bills may keep being added while the session is ss_2Active, so a second addNextBill call
	 * extends the same list.
	 */
	@Override
	public boolean isBillAllowed() {
		if (prepaidItem_ != null) {
			return false;
		}
		else {
			switch(state_) {
			case ss_1Initialized:
			case ss_2Active:
				return prepaidItem_ == null;
			default:
				return false;
			}
		}
	}

	/**
	 * A top-up needs a completely fresh session: no bills, no top-up and ss_1Initialized. So once
	 * anything has been added, no top-up can follow.
	 */
	@Override
	public boolean isPrepaidAllowed() {
		if (billItems_.size() != 0) {
			return false;
		}
		else if (prepaidItem_ != null) {
			return false;
		}
		else {
			switch(state_) {
			case ss_1Initialized:
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * Loops prompting for bills and returns only those added in this call, not the whole session
	 * list. A failed precondition or a cancelled amount ends up in the catch block.
	 */
	@Override
	public IPrepaidItem.IPrepaidItemBill[] addNextBill(IPrepaidVisualEditorListener editor) {
		ArrayList<TBillDemoItem> added = new ArrayList<>();
		// The two arrays are parallel. One random index selects from both, so each biller keeps
		// its matching bill type.
		String[] billers = new String[] {"Telekomunikacja Polska", "ReadersDigest", "Solid Security", "ENION", "LUKAS S.A.", "MSG Łódź"};
		String[] types =  new String[] {"Rach. nr 07122007", "Zapłata za zakup", "Ryczałt", "Zapł. za energię", "Rata kredytu", "Opł. za gaz"};
		try {
			if(!isBillAllowed()) {
				if (prepaidItem_ != null) {
					throw new EPrepaidException("Nie można mieszać rachunków z doładowaniami na jednym paragonie.");
				}
				else {
					throw new EPrepaidException("Operacja niedozwolona");
				}
			}
			// Keep scanning bills until the user cancels or enters an empty barcode
			while (true) {
				int index = TTools.getRandomInt(billers.length);
				String biller = billers[index];
				String type = types[index];
				editor.barcodeReaderEnable(true);
				editor.lockEditor(true);
				IPrepaidVisualEditorListener.IEditAnswer answer = editor.getAnswerText("Zeskanuj kod rachunku", false);
				editor.barcodeReaderEnable(false);
				// Cancel or an empty barcode is the normal way out of the loop. Bills already
				// added stay in the session.
				if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
					break;
				}
				String barcode = answer.getAsText();
				if (barcode.length() == 0) {
					break;
				}
				answer = editor.getAnswerNumber(type + " dla " +  biller + "\n\n\nWprowadź kwotę rachunku", false);
				// Cancelling at the amount prompt aborts the call. Any bills accepted earlier in
				// the same loop are still kept by the catch block.
				if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
					throw new EPrepaidException("Zrezygnowano z wprowadzenia rachunku");
				}
				INumber val =  answer.getAsNumber();
				TBillDemoItem item = new TBillDemoItem(biller, type, barcode, val);
				added.add(item);
				billItems_.add(item);
				// After the first bill the session becomes ss_2Active, which from then on rules
				// out a top-up.
				state_ = EPrepaidSessionState.ss_2Active;
				String totalVal = item.getValue().toStringFormatted("0.00");
				String interestVal = item.getInterest().toStringFormatted("0.00");
				String commissionVal = item.getCommission().toStringFormatted("0.00");
				// This is the base amount before charges. For an entry of 200.00 the item reports
				// interest 2.00, commission 0.99 and total 202.99, and subtracting both charges
				// gives back 200.00.
				String vatVal = item.getValue().subtract(item.getInterest()).subtract(item.getCommission()).toStringFormatted("0.00");
				String grantTotalVal = getBillsTotalValue(billItems_).toStringFormatted("0.00");
				editor.setMessage(String.format("%s dla %s\n%szł + %szł(opłata) + %szł(odsetki) = %szł\n\nRazem rachunków: %d\nRazem do zapłaty: %s",
						type,
						biller,
						vatVal,
						commissionVal,
						interestVal,
						totalVal,
						billItems_.size(),
						grantTotalVal));
				editor.waitForOk();
			}
			editor.lockEditor(false);
			editor.closeEditor(billsAsTab(added));
		}
		catch (Throwable e) {
			// If nothing was added in this call, an error screen is shown and the editor is left
			// for the cashier to close. Otherwise the error is dropped and the editor closes with
			// the bills entered so far.
			if (added.size() == 0) {
				showErrrorAndDisable(editor, new EPrepaidException(e.getMessage(), e));
			}
			else {
				editor.lockEditor(false);
				editor.closeEditor(billsAsTab(added));
			}
		}
		// This is an empty array when the call failed before any bill was added.
		return billsAsTab(added);
	}

	@Override
	public synchronized IPrepaidItem.IPrepaidItemPrepaid addNextPrepaid(IPrepaidVisualEditorListener editor, IPrepaidInput input) {
		try {
			if(!isPrepaidAllowed()) {
				throw new EPrepaidException("Operacja niedozwolona");
			}
			// Locks the editor and disables scanner, keypad, accept and close, so the cashier
			// cannot act while the prompts and the pause run.
			editor.lockEditor(true);
			editor.barcodeReaderEnable(false);
			editor.btnDisable(IPrepaidVisualEditorListener.ButtonType.BTN_ACCEPT);
			editor.btnDisable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE);
			editor.keyPadEnable(false);
			editor.setMessage("");
			addNextPrepaidLogical(editor, input);
			editor.lockEditor(false);
			editor.closeEditor(prepaidItem_);
			return prepaidItem_;
		}
		catch (Throwable e) {
			showErrrorAndDisable(editor, new EPrepaidException(e.getMessage(), e));
			return null;
		}
	}
	
	/**
	 * Repeats the state checks from isPrepaidAllowed, because this method changes prepaidItem_ and
	 * state_.
	 */
	private void addNextPrepaidLogical(IPrepaidVisualEditorListener editor, IPrepaidInput input) throws EPrepaidException {
		if (state_ != EPrepaidSessionState.ss_1Initialized) {
			throw new EPrepaidException("Niedozwolona operacja");
		}
		if (prepaidItem_ != null) {
			throw new EPrepaidException("Niedozwolona operacja");
		}
		IPrepaidVisualEditorListener.IEditAnswer answer = editor.getAnswerText("Wprowadź numer telefonu", false);
		if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
			throw new EPrepaidException("Operacja przerwana");
		}
		String phoneNo = answer.getAsText();
		answer = editor.getAnswerNumber("Wprowadź wartość doładowania", false);
		if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
			throw new EPrepaidException("Operacja przerwana");
		}
		INumber value = answer.getAsNumber();
		// The item is stored before the pause. So if anything fails afterwards, prepaidItem_ is
		// already set even though addNextPrepaid returns null.
		prepaidItem_ = new TPrepaidDemoItem(input, value, phoneNo);
		editor.setMessage("Trwa komunikacja z serwerem pre-paid...");
		sleep(1500L);
		editor.setMessage("Transakcja zakończona");
		state_ = EPrepaidSessionState.ss_2Active;
	}
	
	@Override
	public void acceptSession(IPrepaidVisualAcceptanceListener editor, int operator, EPrepaidSessionPayment payment) throws EPrepaidException {
		editor.showMessage("\"Moje rachunki\": trwa akceptacja...");
		sleep(1500L);
		state_ = EPrepaidSessionState.ss_3Accepted;
	}

	@Override
	public void printReceipts(IPrepaidVisualAcceptanceListener editor) throws EPrepaidException {
		// Top-up receipts print before bill receipts. Normally at most one of the two branches
		// runs.
		if (prepaidItem_ != null) {
			printPrepaids(editor);
		}
		if (billItems_.size() != 0) {
			printBills(editor);
		}
	}

	private void printPrepaids(IPrepaidVisualAcceptanceListener editor) throws EPrepaidException {
		boolean retry;
		// Prints the customer original. The prompt to tear it off is shown only after a successful
		// print. If the cashier declines a retry, the method still goes on to print the copy.
		do {
			try {
				printer_.printPrepaid(prepaidItem_.getPrintable(false), false);
				retry = false;
				editor.waitForOk("\"Moje doładowania\": Oderwij wydruk dla klienta");
			}
			catch (EPrepaidPrinterException e) {
				retry = editor.getYesNo("Błąd podczas wydruku pokwitowania. Czy spróbować ponownie?");
			}
		} while (retry);
		// Prints the copy. Its printable masks the code and blanks the instructions, as
		// TPrepaidDemoPrintable shows.
		do {
			try {
				printer_.printPrepaid(prepaidItem_.getPrintable(true), true);
				retry = false;
			}
			catch (EPrepaidPrinterException e) {
				retry = editor.getYesNo("Błąd podczas wydruku pokwitowania. Czy spróbować ponownie?");
			}
		} while (retry);
	}

	/**
	 * Prints every bill's original, pauses for the cashier to tear them off, then prints every
	 * copy.
	 */
	private void printBills(IPrepaidVisualAcceptanceListener editor) throws EPrepaidException {
		printBills(editor, false);
		editor.waitForOk("\"Moje Rachunki\": oderwij wydruk dla klienta.");
		printBills(editor, true);
	}
	
	/**
	 * Prints each bill in order and retries a bill for as long as the cashier answers yes. For the
	 * second of three bills the message reads (2 z 3). The counter advances even when the cashier
	 * gives up on a failed bill.
	 */
	private void printBills(IPrepaidVisualAcceptanceListener editor, boolean copy) {
		int displayCounter = 1;
		int totalBills = billItems_.size();
		for(TBillDemoItem i : billItems_) {
			boolean retry;
			do {
				retry = false;
				editor.showMessage(String.format("Trwa wydruk pokwitowania... (%d z %d)", displayCounter, totalBills));
				try {
					printer_.printBill(i.getPrintable(), copy);
				}
				catch (Throwable e) {
					retry = editor.getYesNo("Błąd podczas wydruku.\n" + e.getMessage() + "\n\nCzy powtórzyć próbę?");
				}
			} while (retry);
			displayCounter++;
		}
	}
	
	@Override
	public void cancelSession() {
		prepaidItem_ = null;
		billItems_.clear();
		state_ = EPrepaidSessionState.ss_4Cancelled;
	}

	@Override
	public IPrepaidItem[] getPositions() {
		// The top-up is checked first. An empty session yields an empty array, not null.
		if (prepaidItem_ != null) {
			return new IPrepaidItem[] {prepaidItem_};
		}
		else if (billItems_.size() != 0) {
			return billsAsTab(billItems_);
		}
		else {
			return new IPrepaidItem[0];
		}
	}

	@Override
	public EPrepaidSessionState getState() {
		return state_;
	}

	@Override
	public EPrepaidSessionType getType() throws EPrepaidException {
		// The type is known only once an item exists. Asking on an empty session throws.
		if (prepaidItem_ != null) {
			return EPrepaidSessionType.st_Prepaid;
		}
		else if (billItems_.size() != 0) {
			return EPrepaidSessionType.st_Bill;
		}
		else {
			throw new EPrepaidException("Typ sesji jeszcze nie został określony");
		}
	}

	@Override
	public INumber getTotalValue() {
		// For bills this is the sum of each bill's total including interest and commission. For
		// example, bills of 100.00 and 50.00 give 101.99 + 51.49 = 153.48.
		if (prepaidItem_ != null) {
			return prepaidItem_.getValue();
		}
		else if (billItems_.size() != 0) {
			return getBillsTotalValue(billItems_);
		}
		else {
			return TNumbersFactory.ZERO;
		}
	}

	@Override
	public void removeBill(String barcode) throws EPrepaidException {
		// Removes only the first bill whose barcode matches exactly. Returning straight after the
		// removal stops the loop before the list can be read again. State is not changed, even
		// when the list becomes empty.
		for(IPrepaidItem.IPrepaidItemBill i : billItems_) {
			if (i.getBarcode().compareTo(barcode) == 0) {
				billItems_.remove(i);
				return;
			}
		}
		throw new EPrepaidException("Brak rachunku o kodzie " + barcode);
	}
	@Override
	public void removePrepaid(String barcode) throws EPrepaidException {
		// Removing the top-up sets the session back to ss_1Initialized, so a new top-up or bills
		// may be added.
		if (prepaidItem_.getBarcode().compareTo(barcode) == 0) {
			prepaidItem_ = null;
			state_ = EPrepaidSessionState.ss_1Initialized;
			return;
		}
		throw new EPrepaidException("Nie znaleziono doładowania o kodzie " + barcode);
	}

	@Override
	public void removeAllBills() throws EPrepaidException {
		// Resetting to ss_1Initialized makes a top-up possible again on the same session.
		billItems_.clear();
		state_ = EPrepaidSessionState.ss_1Initialized;
	}

	@Override
	public void removeAllPrepaids() throws EPrepaidException {
		prepaidItem_ = null;
		state_ = EPrepaidSessionState.ss_1Initialized;
	}

	/**
	 * An interrupt ends the pause early without being reported to the caller.
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
		}
		
	}
	
	/**
	 * Leaves only the close button working, so the cashier reads the error before closing. Closing
	 * hands the exception to closeEditor as the editor's result.
	 */
	private void showErrrorAndDisable(IPrepaidVisualEditorListener editor, final EPrepaidException error) {
		editor.btnDisableAll();
		editor.barcodeReaderEnable(false);
		editor.setMessage("Błąd podczas transakcji!\n" + error.getMessage());
		editor.lockEditor(false);
		editor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editor.closeEditor(error);
			}
		});
	}

	private INumber getBillsTotalValue(ArrayList<TBillDemoItem> items) {
		// Starts from ZERO, so an empty list totals zero.
		INumber r = TNumbersFactory.ZERO;
		for(IPrepaidItem.IPrepaidItemBill i : items) {
			r = r.add(i.getValue());
		}
		return r;
	}
	
	private IPrepaidItem.IPrepaidItemBill[] billsAsTab(ArrayList<TBillDemoItem> items) {
		// Copies into an array sized to the list. An empty list gives a zero-length array.
		IPrepaidItem.IPrepaidItemBill[] r = new IPrepaidItem.IPrepaidItemBill[items.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = items.get(i);
		}
		return r;
	}
	
	/**
	 * An inner class, so it reads the cashier name, POS number and shop info of the enclosing
	 * session at print time. copy_ selects the reduced copy variant.
	 */
	private class TPrepaidDemoPrintable implements IPrepaidPrintableData {

		private final boolean copy_;
		private final String phoneNo_;
		private final INumber value_;
		
		TPrepaidDemoPrintable(boolean copy, String phoneNo, INumber value) {
			super();
			copy_ = copy;
			phoneNo_ = phoneNo;
			value_ = value;
		}

		@Override
		public String getCashierName() {
			return cashierName_;
		}

		@Override
		public String getCode() {
			// The copy shows a masked code in place of the real one.
			if (copy_) {
				return "*************";
			}
			else {
				return "1234567890123";
			}
		}

		@Override
		public GregorianCalendar getDateTimeCurrent() {
			return new GregorianCalendar();
		}

		@Override
		public GregorianCalendar getDateTimeExpiration() {
			// The expiry date is three months from the moment this method is called, not from when
			// the item was added.
			GregorianCalendar r = new GregorianCalendar();
			r.add(GregorianCalendar.MONTH, 3);
			return r;
		}

		@Override
		public HeaderTypes getHeaderType() {
			return HeaderTypes.ACCEPT_TELEKOD;
		}

		@Override
		public String getInstructions() {
			// Only the original carries instructions for the customer. The copy's text is empty.
			if (copy_) {
				return "";
			}
			else {
				return "NA RAZ, DWA, TRZY? - w telefonie wpisz *123*TELEKOD# - naciśnij przycisk zadzwoń - zaczekaj na potwierdzenie (SMS)";
			}
		}

		@Override
		public String getPID() {
			return "12345678";
		}

		@Override
		public int getPOSNumber() {
			return posNo_;
		}

		@Override
		public String getPacketNo() {
			return "102234";
		}

		@Override
		public String getPhoneNo() {
			return phoneNo_;
		}

		@Override
		public String getSerialNo() {
			return "";
		}

		@Override
		public String getTID() {
			return "100032144";
		}

		@Override
		public String getTransactionNo() {
			return "123";
		}

		@Override
		public String getUID() {
			return "1235548954545";
		}

		@Override
		public INumber getValue() {
			return value_;
		}

		@Override
		public String getHashCode() {
			return "8956-2610-8852-5446-1090-4250";
		}

		@Override
		public IShopInfo getShopInfo() {
			return shopInfo_;
		}

		@Override
		public String getProductName() {
			return "Doładowanie";
		}

		@Override
		public String getPaymentName() {
			return "Gotówka";
		}

		@Override
		public Image getLogo() {
			try {
				// Loads the logo from the classpath each time it is asked for. If the resource is
				// missing or cannot be loaded, null is returned and no error is raised.
				return new ImageIcon(TPrepaidSessionDemoPrepaid.class.getResource("/pl/com/galnolix/prepaid/devices/demo/via_moje_prn.png")).getImage();
			} catch (Throwable e) {
				return null;
			}
		}
		
	}
	/**
	 * Reads its amounts live from the wrapped bill, so the printed figures always match that
	 * bill's getters.
	 */
	private class TBillDemoPrintable implements IBillPrintableData {

		private final TBillDemoItem bill_;
		
		TBillDemoPrintable(TBillDemoItem bill) {
			super();
			bill_ = bill;
		}

		@Override
		public String getBillerName() {
			return bill_.getIssuer();
		}

		@Override
		public String getCashierName() {
			return cashierName_;
		}

		@Override
		public GregorianCalendar getDateInvoicePayment() {
			// The invoice payment date is one month after the moment of the call.
			GregorianCalendar r = new GregorianCalendar();
			r.add(GregorianCalendar.MONTH, 1);
			return r;
		}

		@Override
		public GregorianCalendar getDateTimeCurrent() {
			return new GregorianCalendar();
		}

		@Override
		public HeaderTypes getHeaderType() {
			return HeaderTypes.ACCEPT_BILL;
		}

		@Override
		public String getMarketingNotices() {
			return "TPSA zawsze frontem do klienta!";
		}

		@Override
		public String getPID() {
			return "12354895454";
		}

		@Override
		public int getPOSNumber() {
			return posNo_;
		}

		@Override
		public String getProductCode() {
			return "";
		}

		@Override
		public String getProductName() {
			return bill_.getReason() + " dla " + bill_.getIssuer();
		}

		@Override
		public String getTID() {
			return "100032144";
		}

		@Override
		public int getTransactionNo() {
			return 1;
		}

		@Override
		public int getTransactionSetNo() {
			return 125;
		}

		@Override
		public String getUID() {
			return "1235548954545";
		}

		@Override
		public INumber getValCommission() {
			return bill_.getCommission();
		}

		@Override
		public INumber getValInterest() {
			return bill_.getInterest();
		}

		@Override
		public INumber getValOriginalAmount() {
			// Recomputes the base amount by subtracting interest and commission from the total,
			// the same way the entry message in addNextBill does.
			return bill_.getValue().subtract(bill_.getInterest()).subtract(bill_.getCommission());
		}

		@Override
		public INumber getValTotal() {
			return bill_.getValue();
		}

		@Override
		public String getHashCode() {
			return "8956-2610-8852-5446-1090-4250";
		}

		@Override
		public String getProductBarcode() {
			return bill_.getBarcode();
		}

		@Override
		public IShopInfo getShopInfo() {
			return shopInfo_;
		}
		
	}
	
	/**
	 * Takes its barcode and product id from the caller's input, and takes the value and phone
	 * number from the cashier's answers.
	 */
	private class TPrepaidDemoItem implements IPrepaidItem.IPrepaidItemPrepaid {

		private final String barcode_;
		private final UdrIdentifier id_;
		private final INumber value_;
		private final String phoneNo_;

		TPrepaidDemoItem(IPrepaidInput input, INumber value, String phoneNo) {
			super();
			barcode_ = new String(input.getProductBarcode());
			id_ = input.getProductId();
			value_ = value;
			phoneNo_ = phoneNo;
		}

		@Override
		public String getBarcode() {
			return barcode_;
		}
		
		@Override
		public UdrIdentifier getId() {
			return id_;
		}

		@Override
		public EPrepaidItemType getType() {
			return EPrepaidItemType.sp_Prepaid;
		}

		@Override
		public INumber getValue() {
			return value_;
		}
		
		/**
		 * Builds a new printable on each call. The flag chooses between the original and the copy.
		 */
		IPrepaidPrintableData getPrintable(boolean copy) {
			return new TPrepaidDemoPrintable(copy, phoneNo_, value_);
		}

		@Override
		public int getTransactionId() {
			return 0;
		}

		@Override
		public EPrepaidSessionPayment getPayment() {
			return EPrepaidSessionPayment.sp_Other;
		}

		@Override
		public String getProductName() {
			return "Doładowanie";
		}
		
	}
	
	/**
	 * Stores only the amount entered. Interest, commission and total are derived again on every
	 * call.
	 */
	private class TBillDemoItem implements IPrepaidItem.IPrepaidItemBill {

		/**
		 * Holds a new number created from the entered value.
		 */
		private final INumber netValue_;
		private final String issuer_;
		private final String reason_;
		private final String barcode_;

		TBillDemoItem(String issuer, String reason, String barcode, INumber value) {
			super();
			netValue_ = TNumbersFactory.createNumber(value);
			issuer_ = new String(issuer);
			reason_ = new String(reason);
			barcode_ = new String(barcode);
		}

		@Override
		public INumber getCommission() {
			// The commission is a flat 0.99 for every bill, whatever its amount.
			return TNumbersFactory.createNumber("0.99");
		}

		@Override
		public INumber getInterest() {
			// Interest is one hundredth of the base amount, to two decimal places: 200.00 gives
			// 2.00.
			return netValue_.divideStd(TNumbersFactory.HUNDRED, 2);
		}

		@Override
		public String getIssuer() {
			return issuer_;
		}

		@Override
		public String getReason() {
			return reason_;
		}

		@Override
		public String getBarcode() {
			return barcode_;
		}

		@Override
		public EPrepaidItemType getType() {
			return EPrepaidItemType.sp_Bill;
		}

		@Override
		public INumber getValue() {
			// The total is base plus interest plus commission: 200.00 + 2.00 + 0.99 = 202.99.
			return TNumbersFactory.sum(netValue_,  getInterest(),  getCommission());
		}
		
		IBillPrintableData getPrintable() {
			return new TBillDemoPrintable(this);
		}

		@Override
		public int getTransactionId() {
			return 0;
		}
		
	}

}
