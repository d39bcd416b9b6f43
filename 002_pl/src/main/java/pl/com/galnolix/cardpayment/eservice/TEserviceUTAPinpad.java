/*
 * Implements the pinpad interface through an eService terminal on a serial port, reading card data
 * and verifying a PIN with the fleet task. The constructor reads the RS-232 connection string and
 * timeout from config and builds one terminal that every verify call reuses. verify locks the
 * editor, runs doTransaction and shows and stores the resulting verify info. doTransaction sends a
 * fleet start-application request with data "01" and loops over replies, showing progress until an
 * end-of-transaction code maps to a result. Any throwable is turned into an "other error" result
 * instead of propagating.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.IPinpadVisualEditorListener;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Obsługa transakcji dla technologii eService
 *
 */
class TEserviceUTAPinpad implements IPinpad
{

    /**
     * Used when ESV_RS232ConnectString is absent: COM4, 9600 baud, no parity, one stop bit, eight
     * data bits.
     */
    static private String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
    private final String cfgRs232ConnectString;
    private final int cfgTimeoutSec;
    private final IEventJournal log;
    private final TEserviceTerminal terminal;

    public TEserviceUTAPinpad( final ISerialPort pPort, final ISIngleSectionConfigParams pSampleConfig, final IEventJournal pEventLog )
    {
	cfgRs232ConnectString = pSampleConfig.readParamAsStringWithDefault( "ESV_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT );
	// The timeout defaults to 60 seconds when ESV_TimeoutSec is absent.
	cfgTimeoutSec = pSampleConfig.readParamAsIntWithDefault( "ESV_TimeoutSec", 60 );

	log = pEventLog;

	// Only the port, connection string and timeout come from config; medium is 0 and the TID, IP
	// and broadcast strings are empty.
	terminal = new TEserviceTerminal( pPort, pEventLog, cfgRs232ConnectString, cfgTimeoutSec, 0, "", "", "" );
    }

    @Override
    public boolean isCardReadingSupported()
    {
	return true;
    }

    @Override
    public boolean isSpoofDevice()
    {
	return false;
    }

    @Override
    public IPinpadVerifyInfo verify( final IPinpadVisualEditorListener pVisualEditor )
    {
	// Locked for the exchange; a returned result closes the editor, while a caught throwable
	// unlocks it.
	pVisualEditor.lockEditor();
	pVisualEditor.setMessage( "Nawiązywanie połączenia z terminalem UTA..." );

	try {
	    // Terminal refusals such as a wrong PIN come back as results, not exceptions, so they also
	    // take this path and close the editor after 1.5 s.
	    TEserviceUTAPinpadVerifyInfo vi = doTransaction( pVisualEditor );
	    pVisualEditor.setPinpadVerifyInfo( vi );
	    pVisualEditor.setMessage( vi.getResultMessage() );
	    TTools.sleep( 1500 );
	    pVisualEditor.closeEditor();
	    return vi;

	} catch( Throwable ex ) {
	    // Catches every throwable, including payment exceptions from the terminal calls, and
	    // embeds its message in a pr03_ErrorOther result.
	    log.logEvent( Level.WARNING, "<- " + ex.getMessage() );

	    TEserviceUTAPinpadVerifyInfo vi = new TEserviceUTAPinpadVerifyInfo( IPinpadVerifyInfo.EPinpadResult.pr03_ErrorOther, "Nie powiódł sie odczyt karty i weryfikacja PIN-u (" + ex.getMessage() + ")." );
	    pVisualEditor.setPinpadVerifyInfo( vi );
	    pVisualEditor.setMessage( ex.getMessage() );
	    pVisualEditor.unlockEditor();

	    return vi;
	}
    }

    //-------------------------------------------------------------------------|
    //                             PRIVATE
    //-------------------------------------------------------------------------|
    private TEserviceUTAPinpadVerifyInfo doTransaction( final IPinpadVisualEditorListener pVisualEditor ) throws ECardPaymentException
    {
	byte[] pBuffer;

	try {
	    // Opened inside the try so the finally block closes the port whether a result returns or
	    // an exception escapes.
	    terminal.openPort();

	    // Przygotuj pakiet
	    pBuffer = terminal.createPacket( TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_02Fleet, TEserviceTerminal.Operation.op_01StartApplication, "01" );

	    // Wyślij pakiet
	    terminal.sendAndCheck( pBuffer );

	    // PANEL CZEKA NA ODPOWIEDZ TERMINALA
	    while( true ) {
		// Replies not addressed to the PC or not for the fleet task are skipped, and reading
		// continues.
		pBuffer = terminal.readAndConfirm();
		TEservicePacket epInfo = new TEservicePacket( pBuffer );

		// Sprawdz czy odpowiedz jest OK
		if( epInfo._01upHeader != TEserviceTerminal.UPHeader.UP1_toPC || epInfo._02taskType != TEserviceTerminal.TaskType.tt_02Fleet )
		    continue;

		switch( epInfo._03operation ) {
		    //------------------------------------------------------------------------------------------------------------------------------------------
		    case op_52Progress:
			// Unparsable progress data becomes 9999.
			int nProgress = TTools.parseInt( epInfo._04data, 9999 );

			String sProgress = "";
			// Only codes 0 to 2 have text; any other code shows just the cancel hint.
			switch( nProgress ) {
			    case 0:
				sProgress = "Inicjacja terminala.";
				break;
			    case 1:
				sProgress = "Oczekiwanie na odczyt karty.";
				break;
			    case 2:
				sProgress = "Weryfikacja PIN.";
				break;
			}

			// The hint switches at 14 as in the card payment, so 9999 gets the second variant.
			if( nProgress < 14 )
			    pVisualEditor.setMessage( sProgress + "\n\nJeśli chcesz przerwać - naciśnij (X)." );
			else
			    pVisualEditor.setMessage( sProgress + "\n\nZnudzony(a)? Naciśnij (X)." );
			break;

		    //------------------------------------------------------------------------------------------------------------------------------------------
		    case op_51EndTransaction:
			// These defaults are returned when the success reply lacks the matching tags.
			String sPAN = "", sTRN = "";
			int nUTALocalTerminalNumber = 0;
			int nReturnCode = TTools.parseInt( epInfo._04data, 9999 );

			switch( nReturnCode ) {
			    case 0:
				// DF01 supplies the PAN, DF02 the TRN and DF03 the local terminal number, which
				// becomes 0 if not numeric. Unknown tags are ignored, and a repeated tag
				// overwrites the earlier value.
				for( TTag tag : epInfo._05tags ) {
				    switch( tag.getField() ) {
					case 0xDF01:
					    sPAN = tag.getValueAsAN();
					    break;

					case 0xDF02:
					    sTRN = tag.getValueAsAN();
					    break;

					case 0xDF03:
					    nUTALocalTerminalNumber = TTools.parseInt( tag.getValueAsAN(), 0 );
					    break;
				    }
				}
				return new TEserviceUTAPinpadVerifyInfo( TEserviceUTAPinpadVerifyInfo.EPinpadResult.pr00_Ok, "PIN zgodny", sPAN, sTRN, nUTALocalTerminalNumber );
			    case 1:
				return new TEserviceUTAPinpadVerifyInfo( TEserviceUTAPinpadVerifyInfo.EPinpadResult.pr01_ErrorReadingCard, "Błąd odczytu danych z karty magnetycznej" );
			    case 2:
				return new TEserviceUTAPinpadVerifyInfo( TEserviceUTAPinpadVerifyInfo.EPinpadResult.pr02_ErrorVerifyPIN, "Błąd weryfikacji kodu PIN" );
			    case 3:
				return new TEserviceUTAPinpadVerifyInfo( TEserviceUTAPinpadVerifyInfo.EPinpadResult.pr03_ErrorOther, "Inny błąd" );
			    case 4:
				return new TEserviceUTAPinpadVerifyInfo( TEserviceUTAPinpadVerifyInfo.EPinpadResult.pr04_TransactionCancelledByUser, "Operacja przerwana przez użytkownika" );
			    case 5:
				return new TEserviceUTAPinpadVerifyInfo( TEserviceUTAPinpadVerifyInfo.EPinpadResult.pr05_CardUnsupported, "Ta karta nie jest obsługiwana (spoza zakresu)" );
			    // Code 99 reports a malformed request and suggests one more attempt.
			    case 99:
				return new TEserviceUTAPinpadVerifyInfo( TEserviceUTAPinpadVerifyInfo.EPinpadResult.pr99_ErrorCommunication, "Niepoprawny komunikat z systemu kasowego (błędy format, niepoprawne wartości pól itp.). Spróbuj jeszcze chociaż raz." );

			    // Any unlisted code, including unparsable 9999, becomes pr03_ErrorOther with the
			    // code appended; for example 7 gives "Kod błędu: 7".
			    default:
				return new TEserviceUTAPinpadVerifyInfo( TEserviceUTAPinpadVerifyInfo.EPinpadResult.pr03_ErrorOther, "Operacja przerwana. Kod błędu: " + String.valueOf( nReturnCode ) );
			}

		}

	    }
	} finally {
	    // Only the port is closed here; the same terminal object is opened again on the next
	    // verify call.
	    terminal.closePort();
	}
    }

}
