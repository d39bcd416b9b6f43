/*
 * Implements the gift-card service against a remote card server. The constructor reads connection
 * settings and builds the communication client. Each operation validates its input, asks the user
 * for an amount where needed, sends the request through the client and turns the parsed result
 * into the application's card objects. A non-zero response code becomes a native exception
 * carrying the client's description, and both native and communication exceptions are rewrapped as
 * EGiftCardsException, so callers catch one type. executeReverse reads back the identifiers, value
 * and processing code stored on a card built by activate or top-up.
 */
package pl.com.galnolix.giftcards.boncard;

import java.awt.Image;

import javax.swing.ImageIcon;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.giftcards.EGiftCardsException;
import pl.com.galnolix.giftcards.IGiftCard;
import pl.com.galnolix.giftcards.IGiftCardVisualEditorListener;
import pl.com.galnolix.giftcards.IGiftCardsService;
import pl.com.galnolix.giftcards.TGiftCard;
import pl.com.galnolix.giftcards.TGiftCardInfo;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

class TBoncardGcService implements IGiftCardsService {

	private final ISIngleSectionConfigParams cfgParams;
	final IEventJournal log;
	final TBoncardGcCommClient commClient;
	final boolean isKeyboardEnabled;
	
	TBoncardGcService(ISIngleSectionConfigParams cfgParams, IEventJournal journal)
	throws EGiftCardsException {
		
		// Pobranie konfiguracji
		this.cfgParams = cfgParams;
		// Journal.
		log = EventJournalFactory.createTypeDependentEventJournal("BCD", journal);

		// Ustawienia komunikacji
		String host = this.cfgParams.readParamAsStringWithDefault("Host_Address", "http://10.10.16.217/GCSWebService.php");
		// TID and MID default to "0" when the configuration lacks them.
		String tid = this.cfgParams.readParamAsStringWithDefault("TID", "0");
		String mid = this.cfgParams.readParamAsStringWithDefault("MID", "0");
		// Timeouty
		int connectionTimeout = 1000 * this.cfgParams.readParamAsIntWithDefault("ConnectionTimeout", 15);
		int readTimeout = 1000 * this.cfgParams.readParamAsIntWithDefault("ReadTimeout", 45);
		// używanie klawiatury "stetkiem"
		isKeyboardEnabled = this.cfgParams.readParamAsBooleanWithDefault("UseKeyboard", true);

		// The client gets its own journal of the same "BCD" type.
		IEventJournal j = EventJournalFactory.createTypeDependentEventJournal("BCD", journal);
		try {
			commClient = new TBoncardGcCommClient(host, tid, mid, connectionTimeout, readTimeout, j);
		} catch (EBoncardGcCommunicationException e) {
			// A client setup failure surfaces as EGiftCardsException, so no service object exists
			// without a client.
			throw new EGiftCardsException("Boncard (karty): nie można zainicjować komunikacji z serwerem.", e);
		}
		
	}

	@Override
	public String getName() {
		// Stored as the service name in every TGiftCard built by activate and top-up.
		return "BCDGiftCardsService";
	}

	@Override
	public String getDescription() {
		return "BonCard";
	}

	@Override
	public void dispose() {
	}

	@Override
	public IGiftCard executeActivate(IGiftCardVisualEditorListener editorLis,
			String barcode, String id, String idAuth)
			throws EGiftCardsException {
		try {
			// Card codes must be exactly 20 characters: the first 16 become the stored card number
			// and the last four are read as a yyMM expiry.
			if (barcode.length() != 20) throw new EGiftCardsException("Zła długość kodu karty");
			// Wybieramy wartość.
			INumber value = editorLis.getValue("Podaj wartość", 6, false);
			// A missing or zero amount is reported as a communication problem before anything is
			// sent.
			if ((value == null) || (value.isZero())) throw new EBoncardGcCommunicationException("Nie podano wartości.");
			// Wykonujemy transakcję.
			TBoncardGcResult r = commClient.executeActivate(barcode, value, id, idAuth);
			// Sprawdzamy wynik.
			IDateTime dateExp = null;
			// An unparsable expiry suffix leaves dateExp null instead of failing the activation.
			try { dateExp = TDateTimeFactory.createDateTime("yyMM", barcode.substring(16, 20)); } catch (EInvalidDateTimeException e) {}
			// Any code other than 0 is a rejection, and its text comes from
			// commClient.responseDescription.
			if (r.responseCode != 0) throw new EBoncardGcNativeException(r.responseCode, commClient.responseDescription(r.responseCode));
			// Activation records the balance reported in field 63, falling back to the entered
			// amount when the reply lacks it.
			return new TGiftCard(barcode.substring(0, 16), r.cardBalance != null ? r.cardBalance : value, TDateTimeFactory.createDateTime(), r.dateTrans,
					dateExp, getName(), r.systemTraceNo, r.transactionID.toString(), r.authIDResponse, r.processingCode);
		} catch (EBoncardGcNativeException e) {
			throw new EGiftCardsException(e.getMessage(), e);
		} catch (EBoncardGcCommunicationException e) {
			// The communication message is appended to a fixed prefix, and the original exception
			// stays attached as the cause.
			throw new EGiftCardsException("Problem z komunikacją podczas transakcji." + e.getMessage(), e);
		}
	}

	@Override
	public IGiftCard executeTopUp(IGiftCardVisualEditorListener editorLis,
			String barcode, String id, String idAuth)
			throws EGiftCardsException {
		try {
			if (barcode.length() != 20) throw new EGiftCardsException("Zła długość kodu karty");
			// Wybieramy wartość.
			INumber value = editorLis.getValue("Podaj wartość", 6, false);
			if ((value == null) || (value.isZero())) throw new EBoncardGcCommunicationException("Nie podano wartości.");
			// Wykonujemy transakcję.
			TBoncardGcResult r = commClient.executeTopUp(barcode, value, id, idAuth);
			// Sprawdzamy wynik.
			IDateTime dateExp = null;
			try { dateExp = TDateTimeFactory.createDateTime("yyMM", barcode.substring(16, 20)); } catch (EInvalidDateTimeException e) {}
			if (r.responseCode != 0) throw new EBoncardGcNativeException(r.responseCode, commClient.responseDescription(r.responseCode));
			// Top-up records the transaction amount from field 4 instead of the balance, again
			// falling back to the entered amount.
			return new TGiftCard(barcode.substring(0, 16), r.amountTrans != null ? r.amountTrans : value, TDateTimeFactory.createDateTime(), r.dateTrans,
					dateExp, getName(), r.systemTraceNo, r.transactionID.toString(), r.authIDResponse, r.processingCode);
		} catch (EBoncardGcNativeException e) {
			throw new EGiftCardsException(e.getMessage(), e);
		} catch (EBoncardGcCommunicationException e) {
			throw new EGiftCardsException("Problem z komunikacją podczas transakcji." + e.getMessage(), e);
		}
	}

	@Override
	public TGiftCardInfo executeCheck(IGiftCardVisualEditorListener editorLis,
			String barcode, String id) throws EGiftCardsException {
		try {
			if (barcode.length() != 20) throw new EGiftCardsException("Zła długość kodu karty");
			// A check sends the full 20-character code and does not prompt for an amount.
			TBoncardGcResult r = commClient.executeCheck(barcode, id);
			// Sprawdzamy wynik.
			if (r.responseCode != 0) throw new EBoncardGcNativeException(r.responseCode, commClient.responseDescription(r.responseCode));
			// Balance and expiry are null if the reply lacked field 63 or 14.
			return new TGiftCardInfo(barcode, r.cardBalance, null, r.dateExp, null);
		} catch (EBoncardGcCommunicationException e) {
			// Unlike activate and top-up, check and reverse pass on only the exception's text and
			// drop the cause.
			throw new EGiftCardsException(e.toString());
		} catch (EBoncardGcNativeException e) {
			throw new EGiftCardsException(e.toString());
		}
	}

	@Override
	public void executeReverse(IGiftCard card, String id)
			throws EGiftCardsException {
		try {
			// The reversal request is built entirely from data on the card: its code, expiry, id,
			// value, auth id and processing code.
			TBoncardGcResult r = commClient.executeReversal(card.getBarcode(), card.getValidTo(), card.getGiftCardId(), card.getValue(), id,
					card.getGiftCardAuthId(), card.getProcessingCode());
			// Sprawdzamy wynik.
			if (r.responseCode != 0) throw new EBoncardGcNativeException(r.responseCode, commClient.responseDescription(r.responseCode));
		} catch (EBoncardGcCommunicationException e) {
			throw new EGiftCardsException(e.toString());
		} catch (EBoncardGcNativeException e) {
			throw new EGiftCardsException(e.toString());
		}
	}
	
	// Ikonka
	private Image img = null;
	@Override
	public Image getServiceIcon() {
		// The icon is loaded from the classpath on the first call and cached for later calls.
		if (img == null)
			img = new ImageIcon(TBoncardGcService.class.getResource("/pl/com/galnolix/giftcards/boncard/GcBoncard.png")).getImage();
		return img;
	}

	@Override
	public boolean isKeyboardEnabled() {
		// Set from the UseKeyboard setting, which is true by default.
		return isKeyboardEnabled;
	}
	
	@Override
	public int getTypWplaty() {
		return 15;
	}

}
