/*
 * Runs a demo point-of-sale session that sells either phone top-ups or bill payments, but never
 * both on one receipt, by prompting the cashier through an editor listener and simulating server
 * delays. Each `addNext*` call checks the session state and the other list before adding items,
 * and moves the state from ss_1Initialized to ss_2Active. `acceptSession` sets ss_3Accepted,
 * `cancelSession` sets ss_4Cancelled, and the `removeAll*` methods return it to ss_1Initialized.
 * Printing walks whichever list is filled: it prints originals, waits for the cashier, then prints
 * copies. The printable inner classes mix fixed demo values with the session's cashier name, POS
 * number and shop info.
 */
package pl.com.galnolix.prepaid.devices.demo;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;

import pl.com.galnolix.prepaid.EPrepaidException;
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
 * One instance serves as both the prepaid and the bill session interface. The two item lists
 * decide at run time which kind the session really is.
 */
class TPrepaidSessionDemoPrepaid implements IPrepaidSession.IPrepaidSessionPrepaid,IPrepaidSession.IPrepaidSessionBill{

	/**
	 * Top-up line item built from the scanned product input plus the phone number and amount typed
	 * by the cashier. The transaction id and payment kind are fixed demo values.
	 */
	private class TPrepaidDemoItem implements IPrepaidItem.IPrepaidItemPrepaid{
	
		private final UdrIdentifier id;
		private final INumber value;
		private final String barcode;
		private final String phoneNo;
		
		/**
		 * The barcode is copied into a new String, while the product id is taken from the input as
		 * given.
		 */
		TPrepaidDemoItem(IPrepaidInput _input, INumber _value, String _phoneNo){
			barcode=new String(_input.getProductBarcode());
			id=_input.getProductId();
			value=_value;
			phoneNo=_phoneNo;
		}
	
		public String getBarcode() {
			return barcode;
		}
	
		public UdrIdentifier getId() {
			return id;
		}
	
		public EPrepaidItemType getType() {
			return EPrepaidItemType.sp_Prepaid;
		}
	
		public INumber getValue() {
			return value;
		}
	
		/**
		 * Builds a new printable on every call, so the original and the copy of one receipt differ
		 * only in the `bCopy` flag.
		 */
		IPrepaidPrintableData getPrintable(boolean bCopy){
			return new TPrepaidDemoPrintable(bCopy,phoneNo,value);
		}
	
		@Override
		public String getTransactionId() {
			return "0";
		}
	
		@Override
		public IPrepaidSession.EPrepaidSessionPayment getPayment() {			
			return IPrepaidSession.EPrepaidSessionPayment.sp_Other;
		}
	
		@Override
		public String getProductName() {
			return Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Doladowanie");
		}
	
	}

	/**
	 * Receipt data for one top-up; apart from the phone number, amount and the enclosing session's
	 * cashier, POS and shop, every field is a constant demo value.
	 */
	private class TPrepaidDemoPrintable implements IPrepaidPrintableData{
	
		private final boolean copy;
		private final String phoneNo;
		private final INumber value;
		
		TPrepaidDemoPrintable(boolean _copy,String _phoneNo,INumber _value){
			copy=_copy;
			phoneNo=_phoneNo;
			value=_value;
		}	
		
		/**
		 * Reads the enclosing session's field, so every receipt of a session shows the same
		 * cashier.
		 */
		public String getCashierName() {		
			return cashierName;
		}
	
		/**
		 * The copy gets a masked code and the original gets the full demo code, so only the
		 * original carries a usable code.
		 */
		public String getCode() {
			if(copy)
				return "*************"; //$NON-NLS-1$
			return "1234567890123"; //$NON-NLS-1$
		}
	
		/**
		 * Each call creates a calendar for the current moment, so repeated calls during one print
		 * can give slightly different times.
		 */
		public GregorianCalendar getDateTimeCurrent() {		
			return new GregorianCalendar();
		}
	
		/**
		 * Expiry is three months after the moment of the call; for example, a receipt printed on
		 * 15 January shows 15 April.
		 */
		public GregorianCalendar getDateTimeExpiration() {		
			GregorianCalendar g=new GregorianCalendar();
			g.add(GregorianCalendar.MONTH, 3);
			return g;
		}
	
		public HeaderTypes getHeaderType() {			
			return HeaderTypes.ACCEPT_TELEKOD;
		}
	
		/**
		 * Usage instructions appear only on the original; the copy gets an empty string.
		 */
		public String getInstructions() {		
			if(!copy)
				return "NA RAZ, DWA, TRZY? - w telefonie wpisz *123*TELEKOD# - naciśnij przycisk zadzwoń - zaczekaj na potwierdzenie (SMS)"; //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
	
		public String getPID() {			
			return "12345678"; //$NON-NLS-1$
		}
	
		public int getPOSNumber() {		
			return posNo;
		}
	
		public String getPacketNo() {			
			return "102234"; //$NON-NLS-1$
		}
	
		public String getPhoneNo() {		
			return phoneNo;
		}
	
		public String getSerialNo() {		
			return ""; //$NON-NLS-1$
		}
	
		public String getTID() {			
			return "100032144"; //$NON-NLS-1$
		}
	
		public String getTransactionNo() {			
			return "123"; //$NON-NLS-1$
		}
	
		public String getUID() {			
			return "1235548954545"; //$NON-NLS-1$
		}
	
		public INumber getValue() {			
			return value;
		}

		@Override
		public String getHashCode() {
			return "8956-2610-8852-5446-1090-4250";
		}

		@Override
		public IShopInfo getShopInfo() {
			return shopInfo;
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
			// Any failure while loading the bundled image, including a missing resource, is caught
			// and yields null, so printing goes on without a logo.
			try{
				return new ImageIcon(TPrepaidSessionDemoPrepaid.class.getResource("/pl/com/galnolix/prepaid/devices/demo/via_moje_prn.png")).getImage(); //$NON-NLS-1$
			}catch(Throwable ex){
				return null;
			}
		}		
	
	}

	/**
	 * Receipt data for one bill; the amounts are all taken from the wrapped bill item, so they
	 * stay consistent with what the cashier saw in `addNextBill`.
	 */
	private class TBillDemoPrintable implements IBillPrintableData{

		private final TBillDemoItem bill;
		
		TBillDemoPrintable(TBillDemoItem _item){
			bill=_item;
		}	
		
		public String getBillerName() {
			return bill.getIssuer();
		}
	
		public String getCashierName() {		
			return cashierName;
		}
	
		/**
		 * The payment date is one month after the moment of the call.
		 */
		public GregorianCalendar getDateInvoicePayment() {
			GregorianCalendar d=new GregorianCalendar();
			d.add(GregorianCalendar.MONTH, 1);
			return d;
		}
	
		public GregorianCalendar getDateTimeCurrent() {			
			return new GregorianCalendar();
		}
	
		public HeaderTypes getHeaderType() {			
			return HeaderTypes.ACCEPT_BILL;
		}
	
		public String getMarketingNotices() {			
			return "TPSA zawsze frontem do klienta!";      //$NON-NLS-1$
		}
	
		public String getPID() {			
			return "12354895454"; //$NON-NLS-1$
		}
	
		public int getPOSNumber() {		
			return posNo;
		}
	
		public String getProductCode() {
			return ""; //$NON-NLS-1$
		}
	
		public String getProductName() {
			// Combines the bill's reason, a joining text looked up by key, and the issuer,
			// matching the prompt shown while the bill was entered.
			return bill.getReason()+Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Dla")+bill.getIssuer(); //$NON-NLS-1$
		}
	
		public String getTID() {			
			return "100032144"; //$NON-NLS-1$
		}
	
		public int getTransactionNo() {			
			return 1;
		}
	
		public int getTransactionSetNo() {
			return 125;
		}
	
		public String getUID() {			
			return "1235548954545"; //$NON-NLS-1$
		}
	
		public INumber getValCommission() {			
			return bill.getCommission();
		}
	
		public INumber getValInterest() {
			return bill.getInterest();
		}
	
		public INumber getValOriginalAmount() {			
			// Recovers the amount typed by the cashier: for a total of 202.99 with interest 2 and
			// commission 0.99, the result is 200.
			return bill.getValue().subtract(bill.getInterest()).subtract(bill.getCommission());
		}
	
		public INumber getValTotal() {
			return bill.getValue();
		}

		@Override
		public String getHashCode() {
			return "8956-2610-8852-5446-1090-4250";
		}

		@Override
		public String getProductBarcode() {
			return bill.getBarcode();
		}

		@Override
		public IShopInfo getShopInfo() {
			return shopInfo;
		}

		@Override
		public int getReceiptNumber() {
			return 0;
		}	
	}

	/**
	 * Bill line item; the amount typed by the cashier is kept as the net value, and interest and
	 * commission are recomputed on every call rather than stored.
	 */
	private class TBillDemoItem implements IPrepaidItem.IPrepaidItemBill{

		private final INumber netValue;
		private final String issuer;
		private final String reason;		
		private final String barcode;
		
		TBillDemoItem(String _issuer, String _reason, String _barcode, INumber _value){
			// The net value goes through the number factory, so the item holds its own `INumber`
			// built from the answer.
			netValue=TNumbersFactory.createNumber(_value);
			issuer=new String(_issuer);
			reason=new String(_reason);
			barcode=new String(_barcode);
		}	
		
		public INumber getCommission() {			
			// Commission is a fixed 0.99 per bill, whatever the amount.
			return TNumbersFactory.createNumber("0.99"); //$NON-NLS-1$
		}
	
		public INumber getInterest() {			
			// Interest is one hundredth of the net value, with a scale argument of 2; a net of 200
			// gives 2.
			return netValue.divideStd(TNumbersFactory.HUNDRED, 2);
		}
	
		public String getIssuer() {
			return issuer;
		}
	
		public String getReason() {		
			return reason;
		}
	
		public String getBarcode() {
			return barcode;
		}
	
		public EPrepaidItemType getType() {			
			return EPrepaidItemType.sp_Bill;
		}
	
		public INumber getValue() {
			// The total is net plus interest plus commission: a net of 200 gives 200 + 2 + 0.99 =
			// 202.99.
			return TNumbersFactory.sum(netValue, getInterest(), getCommission());
		}	
		
		IBillPrintableData getPrintable(){
			return new TBillDemoPrintable(this);
		}

		@Override
		public String getTransactionId() {			
			return "0"; //$NON-NLS-1$
		}

		@Override
		public EBillType getBillType() {			
			return EBillType.BILL;
		}
	}

	/**
	 * The session keeps its service, printer, cashier name, POS number and shop info for its whole
	 * life; the printables read the last three directly.
	 */
	private final TPrepaidServiceDemo service;
	private final IPrepaidPrinter printer;
	private final String cashierName;
	private final int posNo;
	private final IShopInfo shopInfo;
	/**
	 * The state is changed by adding items, accepting, cancelling and the `removeAll*` methods;
	 * removing a single item leaves it unchanged.
	 */
	private IPrepaidSession.EPrepaidSessionState state;
		
	/**
	 * At most one of these lists is filled at a time, because each add method refuses to run while
	 * the other list has entries.
	 */
	private ArrayList<TPrepaidDemoItem> prepaidItems;
	private ArrayList<TBillDemoItem> billItems;
	
	TPrepaidSessionDemoPrepaid(TPrepaidServiceDemo _service, IPrepaidPrinter _printer, String _cashierName, int _posNo, IShopInfo _shopInfo){
		service=_service;
		printer=_printer;
		state=IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
		cashierName=_cashierName;
		posNo=_posNo;
		prepaidItems=new ArrayList<TPrepaidDemoItem>();
		billItems=new ArrayList<TBillDemoItem>();
		shopInfo = _shopInfo;
	}
	
	public IPrepaidService getService(){
		return service;
	}
	
	/**
	 * Bills are refused as soon as any top-up is on the session. Otherwise they are allowed only
	 * while the session is initialized or active, never after acceptance or cancellation.
	 */
	public boolean isBillAllowed() {
		if(!prepaidItems.isEmpty())
			return false;
		
		switch(state){
			case ss_1Initialized:
			case ss_2Active:
				// na jednym paragonie nie mozna mieszac rachunkow z prepaid
				if(prepaidItems.isEmpty())
					return true;					
				return false;
			default:
				return false;
		}
	}
	
	public boolean isPrepaidAllowed() {		
		// Top-ups are refused while any bill is present, and after the session leaves the
		// initialized or active states.
		if(billItems.size()!=0)
			return false;
		
		switch(state){
			case ss_1Initialized:
			case ss_2Active:
				return true;
			default:
				return false;
		}		
	}

	/**
	 * Repeatedly prompts for a bill barcode and amount until the cashier cancels or scans nothing.
	 * It returns only the bills added during this call, while `billItems` keeps every bill of the
	 * session.
	 */
	public IPrepaidItem.IPrepaidItemBill[] addNextBill(IPrepaidVisualEditorListener _visualEditor){	
		ArrayList<TBillDemoItem> bills=new ArrayList<TBillDemoItem>();
		final String[] issuers={"Telekomunikacja Polska", "ReadersDigest","Solid Security","ENION","LUKAS S.A.","MSG Łódź"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ 
		final String[] reasons={"Rach. nr 07122007", "Zapłata za zakup", "Ryczałt", "Zapł. za energię", "Rata kredytu", "Opł. za gaz"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ 
		
		try{
			
			// The error text tells apart a mixing conflict with top-ups from a session in the
			// wrong state.
			if(!isBillAllowed()){
				if(!prepaidItems.isEmpty())
					throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Nie_mozna_mieszac_rachunkow_z_doladowaniami_na_jednym_paragonie")); //$NON-NLS-1$
				else
					throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Operacja_niedozwolona")); //$NON-NLS-1$
			}
			
			for(;;){		
				// One random index picks the issuer and its reason together, so the two arrays
				// must stay the same length and in matching order.
				int index=TTools.getRandomInt(issuers.length);
				final String _issuer=issuers[index];			
				final String _reason=reasons[index];
				
				// The barcode reader is on only while the barcode prompt is open, and is switched
				// off right after the answer.
				_visualEditor.barcodeReaderEnable(true);			
				_visualEditor.lockEditor(true);
				
				final IPrepaidVisualEditorListener.IEditAnswer answerBarcode=_visualEditor.getAnswerText(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Zeskanuj_kod_rachunku"), false);				 //$NON-NLS-1$
				_visualEditor.barcodeReaderEnable(false);
				
				// Cancelling, or answering with an empty barcode, ends the loop normally, so the
				// bills entered so far are kept and the editor is closed.
				if(answerBarcode.getAnswer()==IPrepaidVisualEditorListener.EditAnswer.CANCEL || answerBarcode.getAsText().length()==0)
					break;
				
				String _barcode=answerBarcode.getAsText();
				
				IPrepaidVisualEditorListener.IEditAnswer answerNumber=_visualEditor.getAnswerNumber(_reason+Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Dla")+_issuer+Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Wprowadz_kwote_rachunku"), false); //$NON-NLS-1$ //$NON-NLS-2$
						
				// Cancelling at the amount prompt throws. The catch below then either shows an
				// error, if this call added nothing, or closes with the bills already added.
				if(answerNumber.getAnswer()==IPrepaidVisualEditorListener.EditAnswer.CANCEL)
					throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Zrezygnowano_z_wprowadzania_rachunku")); //$NON-NLS-1$
				
				INumber _value=answerNumber.getAsNumber();		
				
				TBillDemoItem bill=new TBillDemoItem(_issuer, _reason, _barcode, _value);
				bills.add(bill);
				// The bill goes into both the per-call list and the session list before the state
				// changes to active.
				billItems.add(bill);
				
				state=IPrepaidSession.EPrepaidSessionState.ss_2Active;				
				
				// formatowanie komunikatu
				String vall=bill.getValue().toStringFormatted("0.00"); //$NON-NLS-1$
				String intr=bill.getInterest().toStringFormatted("0.00"); //$NON-NLS-1$
				String cnnt=bill.getCommission().toStringFormatted("0.00"); //$NON-NLS-1$
				// Net = total − interest − commission; for a 200 entry the message shows 200.00 +
				// 0.99 + 2.00 = 202.99.
				String vnet=bill.getValue().subtract(bill.getInterest()).subtract(bill.getCommission()).toStringFormatted("0.00"); //$NON-NLS-1$
				String all=getBillsTotalValue(billItems).toStringFormatted("0.00"); //$NON-NLS-1$
				
				// The running total covers every bill on the session, not only those from this
				// call.
				_visualEditor.setMessage(String.format("%s dla %s\n%szł + %szł(opłata) + %szł(odsetki) = %szł\n\nRazem rachunków: %d\nRazem do zapłaty: %s",_reason,_issuer,vnet,cnnt,intr,vall,billItems.size(),all));
				
				_visualEditor.waitForOk();
			}
			
			// zamknij zakladke sesji - umieszczajac na liscie tylko te rachunki dla ktorych zakonczona logika
			_visualEditor.lockEditor(false);
			// The editor lock is released before the editor is closed.
			_visualEditor.closeEditor(billsAsTab(bills));

		}catch(Throwable ex){
			// With nothing added, the editor is left open with an error and only its close button
			// enabled; otherwise the failure is hidden and the partial result is closed normally.
			if(bills.size()==0){			
				showErrrorAndDisable(_visualEditor, new EPrepaidException(ex.getMessage(),ex));			
			}else{
				_visualEditor.lockEditor(false);
				_visualEditor.closeEditor(billsAsTab(bills));
			}
		}
		
		// Callers get the same array contents that were passed to `closeEditor`, or an empty array
		// after an error.
		return billsAsTab(bills);
	}
	
	/**
	 * Synchronized, so two concurrent calls cannot both pass the three-item check.
	 */
	synchronized public IPrepaidItem.IPrepaidItemPrepaid[] addNextPrepaid(IPrepaidVisualEditorListener _visualEditor,IPrepaidInput _input){
		ArrayList<TPrepaidDemoItem> items=new ArrayList<TPrepaidDemoItem>();
		
		try{			
			if(!isPrepaidAllowed())
				throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Operacja_nie_dozwolona")); //$NON-NLS-1$
			
			// The editor is locked, with every input disabled, while the simulated server exchange
			// runs.
			_visualEditor.lockEditor(true);
			_visualEditor.barcodeReaderEnable(false);
			_visualEditor.btnDisable(IPrepaidVisualEditorListener.ButtonType.BTN_ACCEPT);
			_visualEditor.btnDisable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE);
			_visualEditor.keyPadEnable(false);
			_visualEditor.setMessage(""); //$NON-NLS-1$
			
			TPrepaidDemoItem item=addNextPrepaidLogical(_visualEditor, _input);			
			// A fourth top-up is rejected only after its dialog and the simulated delay have
			// already finished; the item that was built is discarded.
			if(prepaidItems.size()==3){
				throw new EPrepaidException("Operacja odrzucona.");
			}
			prepaidItems.add(item);
			items.add(item);
			
			// zamknij zakladke sesji - umieszczajac na liscie tylko te doladowania dla ktorych zakonczona logika
			_visualEditor.lockEditor(false);
			_visualEditor.closeEditor(prepaidsAsTab(items));
			
		}catch(Throwable ex){			
			// The per-call list is empty whenever the failure happened before the item was added,
			// so in that case only the error view is shown.
			if(items.size()==0)
				showErrrorAndDisable(_visualEditor, new EPrepaidException(ex.getMessage(),ex));
			else{				
				_visualEditor.lockEditor(false);
				_visualEditor.closeEditor(prepaidsAsTab(items));
			}
		}
		
		return prepaidsAsTab(items);
	}	
	
	/**
	 * Pyta o numer telefonu i wartosc doladowania, symuluje komunikacje z serwerem i zwraca nowa pozycje.
	 */
	private TPrepaidDemoItem addNextPrepaidLogical(IPrepaidVisualEditorListener _visualEditor, IPrepaidInput _input) throws EPrepaidException{
		// Both prompts throw on cancel, so a half-entered top-up never reaches the session lists.
		IPrepaidVisualEditorListener.IEditAnswer answerPhone=_visualEditor.getAnswerText(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Wprowadz_numer_telefonu"), false); //$NON-NLS-1$
		if(answerPhone.getAnswer()==IPrepaidVisualEditorListener.EditAnswer.CANCEL)
			throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Operacja_przerwana")); //$NON-NLS-1$
		String _phoneNo=answerPhone.getAsText();
		
		IPrepaidVisualEditorListener.IEditAnswer answerNumber=_visualEditor.getAnswerNumber(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Wprowadz_wartosc_doladowania"), false); //$NON-NLS-1$
		if(answerNumber.getAnswer()==IPrepaidVisualEditorListener.EditAnswer.CANCEL)
			throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Operacja_przerwana")); //$NON-NLS-1$		
		INumber _value=answerNumber.getAsNumber();
				
		TPrepaidDemoItem item=new TPrepaidDemoItem(_input, _value, _phoneNo);
		
		_visualEditor.setMessage(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Trwa_komunikacja_z_serwerem_prepaid")); //$NON-NLS-1$
		
		// Blocks the calling thread for 1.5 seconds to imitate a server round trip.
		sleep(1500);
		
		_visualEditor.setMessage(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Transkacja_zakonczona")); //$NON-NLS-1$
		
		// The state becomes active here, before the caller applies the three-item limit, so a
		// rejected fourth top-up still leaves the session active.
		this.state=IPrepaidSession.EPrepaidSessionState.ss_2Active;
		
		return item;
	}

	public IPrepaidSession.EPrepaidSessionState getState() {	
		return state;
	}

	/**
	 * Top-ups are checked first. An empty session has no type and throws, so callers must add an
	 * item first.
	 */
	public IPrepaidSession.EPrepaidSessionType getType() throws EPrepaidException {
		if(prepaidItems.size()!=0)
			return IPrepaidSession.EPrepaidSessionType.st_Prepaid;
		
		if(billItems.size()!=0)
			return IPrepaidSession.EPrepaidSessionType.st_Bill;
		
		throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Typ_sesji_nie_zostal_okreslony")); //$NON-NLS-1$
	}

	/**
	 * Returns zero for an empty session instead of throwing, unlike `getType`.
	 */
	public INumber getTotalValue() {
		if(prepaidItems.size()!=0)
			return getPrepaidsTotalValue(prepaidItems);
			
		if(billItems.size()!=0)
			return getBillsTotalValue(billItems);		
	
		return TNumbersFactory.ZERO;
	}

	/**
	 * Cancelling clears both lists, so `getPositions` and `getTotalValue` then return an empty
	 * array and zero.
	 */
	public void cancelSession() {
		prepaidItems.clear();
		billItems.clear();
		state=IPrepaidSession.EPrepaidSessionState.ss_4Cancelled;
	}

	/**
	 * Shows a progress message, waits 1.5 seconds and marks the session accepted.
	 */
	public void acceptSession(IPrepaidVisualAcceptanceListener _visualAcceptance,int _documentNo,IPrepaidSession.EPrepaidSessionPayment[] _payments) throws EPrepaidException{
		_visualAcceptance.showMessage(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Moje_rachunki_trwa_akceptacja")); //$NON-NLS-1$
		sleep(1500);
		state=IPrepaidSession.EPrepaidSessionState.ss_3Accepted;
	}
	
	/**
	 * Prints whichever list is filled; with no items it prints nothing.
	 */
	public void printReceipts(IPrepaidVisualAcceptanceListener _visualAcceptance) throws EPrepaidException {
		if(prepaidItems.size()!=0)
			printPrepaids(_visualAcceptance);
		if(billItems.size()!=0)
			printBills(_visualAcceptance);
	}

	/**
	 * Originals first, then a pause for the cashier to hand the customer's part over, then copies.
	 * The order matters because originals and copies carry different code and instruction text.
	 */
	private void printPrepaids(IPrepaidVisualAcceptanceListener _visualAcceptance) throws EPrepaidException {		
		printPrepaids(_visualAcceptance,false);
		_visualAcceptance.waitForOk(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Moje_doladowania_oderwij_wydruk_dla_klienta")); //$NON-NLS-1$
		printPrepaids(_visualAcceptance,true);
	}

	/**
	 * Shows a 1-based progress counter, such as 2 of 3, for each top-up receipt.
	 */
	private void printPrepaids(IPrepaidVisualAcceptanceListener _visualAcceptance, boolean _copy){
		int count=prepaidItems.size();
		int index=1;
		for(TPrepaidDemoItem item:prepaidItems){
			// A print error asks whether to retry. Answering no skips this receipt and moves on to
			// the next item instead of aborting the whole run.
			do{
				_visualAcceptance.showMessage(String.format(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Trwa_wydruk_pokwitowania"),index,count)); //$NON-NLS-1$
				
				boolean retry=false;
				
				try {					
					printer.printPrepaid(item.getPrintable(_copy), _copy);										
				}catch (Throwable e){
					retry=_visualAcceptance.getYesNo(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Blad_podczas_wydruku")+e.getMessage()+Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Czy_powtorzyc_probe")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				
				if(!retry)
					break;
			}while(true);
			index++;
		}
	}
	
	/**
	 * Same original, pause, copy sequence as for top-ups.
	 */
	private void printBills(IPrepaidVisualAcceptanceListener _visualAcceptance) throws EPrepaidException {		
		printBills(_visualAcceptance,false);
		_visualAcceptance.waitForOk(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Moje_rachunki_oderwij_wydruk_dla_klienta")); //$NON-NLS-1$
		printBills(_visualAcceptance,true);
	}

	/**
	 * Same per-item retry loop as for top-ups, but the error's stack trace is also written out
	 * before asking.
	 */
	private void printBills(IPrepaidVisualAcceptanceListener _visualAcceptance, boolean _copy){
		int count=billItems.size();
		int index=1;
		for(TBillDemoItem item:billItems){
			do{
				_visualAcceptance.showMessage(String.format(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Trwa_wydruk_pokwitowania"),index,count)); //$NON-NLS-1$
				
				boolean retry=false;
				
				try {
					printer.printBill(item.getPrintable(), _copy);
				} catch (Throwable e){
					e.printStackTrace();
					retry=_visualAcceptance.getYesNo(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Blad_podczas_wydruku")+e.getMessage()+Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Czy_powtorzyc_probe")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				
				if(!retry)
					break;
			}while(true);
			index++;
		}
	}
	
	/**
	 * Returns the top-ups if there are any, otherwise the bills, otherwise an empty array.
	 */
	public IPrepaidItem[] getPositions() {		
		if(prepaidItems.size()!=0)
			return prepaidsAsTab(prepaidItems);
			
		if(billItems.size()!=0)
			return billsAsTab(billItems);			
		
		return new IPrepaidItem[0];
	}

	public void removeBill(String _barcode, INumber _value) throws EPrepaidException{
		// The first bill whose barcode matches is removed. Returning right away avoids going on
		// with the for-each after the list was changed, which would fail.
		for(IPrepaidItem.IPrepaidItemBill bill:billItems)
			if(bill.getBarcode().compareTo(_barcode)==0){
				billItems.remove(bill);
				return;
			}
		throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Brak_rachunku_o_kodzie")+_barcode); //$NON-NLS-1$
	}

	public void removePrepaid(String _barcode) throws EPrepaidException {
		// Like `removeBill`, only the first match is removed, and an unknown barcode throws.
		for(IPrepaidItem.IPrepaidItemPrepaid prepaid:prepaidItems)
			if(prepaid.getBarcode().compareTo(_barcode)==0){
				prepaidItems.remove(prepaid);
				return;
			}
	
		throw new EPrepaidException(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Nie_znaleziono_doladowania_o_kodzie")+_barcode); //$NON-NLS-1$
	}

	/**
	 * Clearing the bills also resets the state, so the session may then take top-ups again.
	 */
	public void removeAllBills() throws EPrepaidException {
		billItems.clear();	
		state=IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
	}

	public void removeAllPrepaids() throws EPrepaidException {
		prepaidItems.clear();
		state=IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
	}

	/**
	 * An interrupt cuts the wait short and is swallowed without being passed on to the caller.
	 */
	private void sleep(long _ms){
		try{
			Thread.sleep(_ms);
		}catch(InterruptedException ex){	
		}
	}
	
	/**
	 * Leaves the editor unlocked, with only the close button working; pressing it closes the
	 * editor with the failure as its result.
	 */
	private void showErrrorAndDisable(IPrepaidVisualEditorListener _visualEditor,EPrepaidException _e ){
		_visualEditor.btnDisableAll();
		_visualEditor.barcodeReaderEnable(false);
		_visualEditor.setMessage(Messages.getInstance().getString("TPrepaidSessionDemoPrepaid.Blad_podczas_transakcji")+_e.getMessage()); //$NON-NLS-1$
		_visualEditor.lockEditor(false);
		_visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
					
			public void actionPerformed(ActionEvent actionevent) {				
					_visualEditor.closeEditor(_e);				
			}
		});
	}
	
	/**
	 * Sums the item values starting from zero, so an empty list gives zero.
	 */
	private INumber getPrepaidsTotalValue(ArrayList<TPrepaidDemoItem> _items){
		INumber n=TNumbersFactory.ZERO;
		for(IPrepaidItem i:_items)
			n=n.add(i.getValue());
		return n;
	}

	private INumber getBillsTotalValue(ArrayList<TBillDemoItem> _items){
		INumber n=TNumbersFactory.ZERO;
		for(IPrepaidItem i:_items)
			n=n.add(i.getValue());
		return n;
	}
	
	/**
	 * Copies the list into an array in list order, so the caller gets a snapshot that later list
	 * changes do not affect.
	 */
	private IPrepaidItem.IPrepaidItemPrepaid[] prepaidsAsTab(ArrayList<TPrepaidDemoItem> _items){
		IPrepaidItem.IPrepaidItemPrepaid []arr=new IPrepaidItem.IPrepaidItemPrepaid[_items.size()];
		for(int i=0;i<arr.length;i++)
				arr[i]=_items.get(i);
		return arr;
	}
	
	private IPrepaidItem.IPrepaidItemBill[] billsAsTab(ArrayList<TBillDemoItem> _items){
		IPrepaidItem.IPrepaidItemBill []arr=new IPrepaidItem.IPrepaidItemBill[_items.size()];
		for(int i=0;i<arr.length;i++)
				arr[i]=_items.get(i);
		return arr;
	}
}
