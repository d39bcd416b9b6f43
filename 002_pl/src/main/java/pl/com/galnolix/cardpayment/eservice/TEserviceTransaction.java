/*
 * Runs one card payment on an eService terminal. executePayment locks the visual editor and
 * rejects refunds for the plain eService subtype. It then calls doTransaction and writes either
 * acceptance or the exception text back into the payment editor. doTransaction opens a terminal
 * built from the service settings and may ask for a cashback amount. It sends a start-application
 * packet and loops over the terminal's replies until an end-of-transaction code returns or throws.
 * The cashBackAmount field links the two methods: executePayment clears it, doTransaction sets it,
 * and executePayment copies it to the editor on success.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa transakcji dla technologii eService
 */
class TEserviceTransaction implements ICardPaymentTransaction
{

    protected final ICardPaymentVisualEditorListener visualEditor;
    protected final TEserviceService service;
    /**
     * Null means a plain purchase; it becomes non-null only when the cashback dialog ends with Ok
     * or Yes.
     */
    protected INumber cashBackAmount = null;

    TEserviceTransaction( final ICardPaymentVisualEditorListener pVisualEditor, final TEserviceService pService )
    {
	visualEditor = pVisualEditor;
	service = pService;
    }

    /**
     * Wykonuje transakcje
     */
    @Override
    public void executePayment( final ICardPaymentEditor pEditor )
    {
	// The editor stays locked for the whole exchange; success closes it, and a payment exception
	// unlocks it so the decline message stays visible.
	visualEditor.lockEditor();

	visualEditor.setMessage( "Komunikacja z terminalem..." );
	// Cleared before each payment so a cashback entered for an earlier payment cannot leak into
	// this one's packet or result.
	cashBackAmount = null;
	try {
	    service.eventLog.logEvent( Level.FINE, String.format( "-> Rozpoczęcie transakcji na kwotę %szł", pEditor.getAmount().toStringFormatted( "0.00" ) ) );

	    // Sprawdz czy wlozona jest karta
	    visualEditor.getMSRTrack2( "" );

	    // Only the eService subtype refuses refunds here; for other subtypes the direction is
	    // passed on unchanged.
	    if( pEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund && service.subType == TEserviceService.EServiceSubType.eService )
		throw new ECardPaymentException( "Zwrot na kartę nie jest osługiwany przez terminal eService!" );
	    doTransaction( pEditor.getAmount(), pEditor.getPOSNumber(), pEditor.getPOSTransactionNumber(), pEditor, pEditor.getDirection() );
	    service.eventLog.logEvent( Level.FINE, String.format( "<- Rozpoczęcie transakcji na kwotę %szł", pEditor.getAmount().toStringFormatted( "0.00" ) ) );

	    // Ustaw parametry transakcji
	    pEditor.setAcceptance( true );
	    pEditor.setSessionFinished( true );
	    pEditor.setDeclinedMessage( "" );
	    pEditor.setAccountNumber( "" );
	    // The editor's cashback amount is touched only when the customer actually entered one.
	    if( cashBackAmount != null )
		pEditor.setAmountCashback( cashBackAmount );

	    visualEditor.setMessage( "Transakcja zaakceptowana." );
	    // Pauses 1.5 s so the acceptance message can be read before the editor closes.
	    TTools.sleep( 1500 );
	    visualEditor.closeEditor();

	} catch( ECardPaymentException ex ) {
	    // The same exception message is logged, stored as the decline reason and shown to the
	    // user.
	    service.eventLog.logEvent( Level.WARNING, "<- " + ex.getMessage() );
	    pEditor.setAcceptance( false );
	    pEditor.setSessionFinished( true );
	    pEditor.setDeclinedMessage( ex.getMessage() );
	    pEditor.setAccountNumber( "" );

	    visualEditor.setMessage( ex.getMessage() );
	    visualEditor.unlockEditor();
	}
    }

    protected void doTransaction( INumber pAmount, int pPOSNumber, int pPOSTransactionNumber, ICardPaymentEditor pEditor, ICardPaymentEditor.CP_Direction pDirection ) throws ECardPaymentException
    {

	// A fresh terminal is built for every transaction from the service's current settings, and the
	// finally block closes its port.
	TEserviceTerminal pTerminal = new TEserviceTerminal( service.serialPort, service.eventLog, service.cfgRs232ConnectString, service.cfgTimeoutSec, service.cfgMedium, service.cfgTID, service.cfgIP, service.cfgBroadcast );

	TTag df01;
	byte[] pBuffer;
	ICardPaymentVisualEditorListener.IVEExtInfo xi = null;

	try {
	    // Opened inside the try so that the finally block releases the port on every exit,
	    // including the success return.
	    pTerminal.openPort();

	    // Obsluga gotowki
	    if( service.isCashBackAvailable && !pEditor.getManualSale() && visualEditor.getYesNo( "Czy zapłata z wypłatą gotówki (CashBack)?" ) ) {
		// Repeats the cashback dialog while it returns some result other than Ok, Cancel or Yes; a
		// null dialog result also ends the loop.
		do {
		    xi = visualEditor.getExtInfo( ICardPaymentVisualEditorListener.EVEDialogType.OkCancel, "Płatność kartą", "Podaj kwotę wypłaty CashBack", ICardPaymentVisualEditorListener.EVEInputMode.Amount, 7, 30, ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER, null );
		} while( xi != null && xi.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok && xi.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Cancel && xi.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes );

		// Cancel or a null result leaves cashBackAmount null, so a plain purchase packet is built
		// instead.
		if( xi != null && (xi.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok || xi.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes) ) {
		    // cashBackAmount is a field, reset at the start of each executePayment.
		    cashBackAmount = TNumbersFactory.createNumber( xi.getResultText() );
		}
	    }

	    // Przygotuj pakiet
	    // Tag DF02 <kwota transakcji>
	    TTag dfdf21 = TTag.createBCDValue( ( byte) 0xDF, ( byte) 0x02, pAmount, 4, true );

	    // cash_back 0,8 Tryb pracy pakietu "Zakup z wypłatą gotówki"
	    if( cashBackAmount != null ) {
		// Cashback mode sends three tags in order: DF01 with mode bytes 0x00 0x08, the DF02
		// amount, and DF0C holding the cashback in the same BCD form as the amount.
		TTag df0108 = TTag.createDF01( ( byte) 0x00, ( byte) 0x08 );
		TTag df010C = TTag.createBCDValue( ( byte) 0xDF, ( byte) 0x0C, cashBackAmount, 4, true );
		pBuffer = pTerminal.createPacket( TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_01CardPayment, TEserviceTerminal.Operation.op_01StartApplication, "", df0108, dfdf21, df010C );
	    } else {
		// Without cashback only the DF01 mode tag 0x00 0x01 and the DF02 amount are sent.
		df01 = TTag.createDF01( ( byte) 0x00, ( byte) 0x01 );
		pBuffer = pTerminal.createPacket( TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_01CardPayment, TEserviceTerminal.Operation.op_01StartApplication, "", df01, dfdf21 );
	    }

	    // Wyślij pakiet
	    pTerminal.sendAndCheck( pBuffer );

	    // PANEL CZEKA NA ODPOWIEDZ TERMINALA
	    while( true ) {
		// Replies not addressed to the PC or not for the card-payment task are skipped by the
		// check below, and reading simply continues.
		pBuffer = pTerminal.readAndConfirm();
		TEservicePacket epInfo = new TEservicePacket( pBuffer );

		// Sprawdz czy odpowiedz jest OK
		if( epInfo._01upHeader != TEserviceTerminal.UPHeader.UP1_toPC || epInfo._02taskType != TEserviceTerminal.TaskType.tt_01CardPayment )
		    continue;

		// Operations other than progress and end-of-transaction fall through the switch, so the
		// loop reads the next packet.
		switch( epInfo._03operation ) {
		    //------------------------------------------------------------------------------------------------------------------------------------------
		    case op_52Progress:
			System.out.println( "op_52Progress: " + epInfo._04data );
			// 9999 is kept when the data is not an integer; it yields empty text and the second
			// hint because it is at least 14.
			int nProgress = 9999;
			try {
			    nProgress = Integer.valueOf( epInfo._04data );
			} catch( NumberFormatException ex ) {
			}

			String sProgress = "";
			switch( nProgress ) {
			    case 0:
				sProgress = "Inicjacja terminala.";
				break;
			    case 1:
				sProgress = "Oczekiwanie na odczyt karty.";
				break;
			    case 2:
				sProgress = "Weryfikacja PIN, podpisu, dowodu, itp...";
				break;
			    case 3:
				sProgress = "Trwa drukowanie.";
				break;
			    case 4:
				sProgress = "Głosowa autoryzacja transakcji.";
				break;
			    default:
				// Codes 10 to 19 report connection attempts; the attempt number is the code minus
				// 10, so 12 gives "Druga". Code 10 gives 0, which getNumber maps to its fallback
				// text.
				if( nProgress >= 10 && nProgress <= 19 )
				    sProgress = "Łączenie. " + getNumber( nProgress - 10 ) + " próba.";
				break;
			}

			// Codes 0 to 13 get the plain cancel hint; 14 and above get the other hint, including
			// the fourth and later connection attempts and unparsable data.
			if( nProgress < 14 )
			    visualEditor.setMessage( sProgress + "\n\nJeśli chcesz przerwać - naciśnij CANCEL." );
			else
			    visualEditor.setMessage( sProgress + "\n\nZnudzony(a)? Naciśnij CANCEL." );

			break;

		    //------------------------------------------------------------------------------------------------------------------------------------------
		    case op_51EndTransaction:
			// Unparsable data keeps 9999 and ends in the default branch, producing "Kod błędu:
			// 9999".
			int nReturnCode = 9999;

			try {
			    nReturnCode = Integer.valueOf( epInfo._04data );
			} catch( NumberFormatException ex ) {
			}

			switch( nReturnCode ) {
			    case 0:
				// Code 0 is the only normal return, so it is the only path on which executePayment
				// marks the payment accepted.
				return;

			    case 1:
				throw new ECardPaymentException( "Transakcja odrzucona przez host autoryzacyjny." );
			    case 2:
				throw new ECardPaymentException( "Transakcja odrzucona. Inna przyczyna." );

			    case 95:
				throw new ECardPaymentException( "Docelowa aplikacja nie odpowiada." );
			    case 96:
				throw new ECardPaymentException( "Nieznany adresat komunikatu (pole \"identyfikator zadania\")." );
			    case 97:
				throw new ECardPaymentException( "Terminal nie jest gotowy do rozpoczęcia następnej transakcji – proszę ponowić próbę (sugerowana pauza: 1[s])." );
			    case 98:
				throw new ECardPaymentException( "Błąd wewnętrzny terminala." );
			    case 99:
				throw new ECardPaymentException( "Niepoprawny komunikat z systemu kasowego." );

			    default:
				throw new ECardPaymentException( "Transakcja przerwana. Kod błędu: " + nReturnCode );
			}

		}

	    }

	} catch( ECardPaymentException ex ) {
	    // Payment exceptions pass through unchanged so their text reaches the editor; any other
	    // throwable is logged and wrapped in a generic payment exception.
	    throw ex;
	} catch( Throwable ex ) {
	    service.eventLog.logEvent( Level.SEVERE, "Wystapił błąd typu \"Throwable\"", ex );
	    throw new ECardPaymentException( "Poważny błąd podczas komunikacji z terminalem.", ex );
	} finally {
	    pTerminal.closePort();
	}
    }

    /**
     * Maps 1 to 9 to Polish ordinal words; any other value, including 0 and negatives, returns the
     * fallback text.
     */
    protected String getNumber( int nNumber )
    {
	switch( nNumber ) {
	    case 1:
		return "Pierwsza";
	    case 2:
		return "Druga";
	    case 3:
		return "Trzecia";
	    case 4:
		return "Czwarta";
	    case 5:
		return "Piąta";
	    case 6:
		return "Szósta";
	    case 7:
		return "Siódma";
	    case 8:
		return "Ósma";
	    case 9:
		return "Dziewiąta";

	}
	return "To już niestety n-ta";

    }

    @Override
    public boolean isLastTransactionAvailable()
    {
	// Delegates directly to the service, so this transaction keeps no record of earlier payments
	// itself.
	return service.isLastTransactionAvailable();
    }

}
