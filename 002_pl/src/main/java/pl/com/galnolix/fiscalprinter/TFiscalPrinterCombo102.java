package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Obsługa modelu drukarki Combo 102
 */
class TFiscalPrinterCombo102 extends TFiscalPrinterCombo101Ext {

	TFiscalPrinterCombo102( ISIngleSectionConfigParams config, ISIngleSectionConfigParams altConfig, IEventJournal eventJournal,
			ISerialPort serialPort ) {
		super( config, altConfig, eventJournal, serialPort );
	}

	/**
	 * Zakańcza drukowanie faktury
	 * Rabat i płatności nie są wykorzystywane
	 *  
	 * @param id identyfikator odebrany przy drukowaniu nagłówka
	 * @param amount całkowita kwota do zapłaty
	 * @throws EFiscalPrinterException
	 */
	@Override
	public void vatInvoiceEnd( IFPTransactionId id, INumber amount, IFPDiscount vatBound,
			IFPPayment[] payments, IFPTransactionExtInfo[] extInfo ) throws EFiscalPrinterException {
		// kontroluj czy podano rozpoczecie faktury
		throwBadReceiptId( id );

		try {
			// dodaj linie informacji kierowcy
			printTransInfo( extInfo, amount );
			
			// The total sent to the printer comes from the transaction id, not from the amount
			// argument, and is passed as an integer with two implied decimals, e.g. 123.45 becomes
			// 12345.
			TParamOut tp = new TParamOut( "to", TTools.num2Int( ((TCombo101TransactionId)id).totalFV, 2 ));
			// This flag is the only difference from the ComboOnline version of this method.
			TParamOut pe = new TParamOut( "fe", true ); // druk e-faktury
			
			// zakoncz fakture podajac kwote calkowita, limit czasu 20 s
			sendAndReceive( new TPacketOut( "trend", tp, pe), 20000 );
			
		} catch( EFiscalPrinterException e ) {
			// Cancelling after any failure leaves the printer with no half-finished invoice; the
			// original error is still rethrown to the caller.
			sendAndReceive( new TPacketOut( "prncancel" )); // anuluj wydruk po bledzie
			throw e;
		}
		
		debugIt( "", Messages.getInstance().getString( "TFiscalPrinterCombo102.###_Zakonczono_poprawnie" ), 0 );
		
		// Cleared only after a successful end; on failure the id stays set.
		openedReceiptId = null;
	}
	
	
	/**
	 * Dodaje linie informacji kierowcy do faktury
	 * @param infoArr dodatkowe dane transakcji
	 * @param amount kwota sprzedazy
	 */
	public void printTransInfo( IFPTransactionExtInfo[] infoArr, INumber amount ) {
		// Errors here are only logged, so a failed comment never stops the invoice from being
		// closed.
		try {
			String str = convertPl( Messages.getInstance().getString( "TFiscalPrinterCombo102.Zaplacono_" )) + 
						 amount.toStringFormatted( "0.00" ) + "\n";
			
			// All lines are joined into one "nc" comment, each ending with a newline; an empty
			// array still sends the paid-amount line. A null array throws NullPointerException,
			// which the catch below does not handle.
			for( IFPTransactionExtInfo ti : infoArr ) {
				switch( ti.getType() ) {
					case CAR_LICENSE_PLATE:
						// Each info line is cut to 40 characters, and the cut can drop the
						// trailing newline.
						str = str + TTools.strMax( convertPl( Messages.getInstance().getString( "TFiscalPrinterCombo102.Nr_rejestracyjny_pojazdu_" ) + 
						ti.getInfo() + "\n"), 40 );
						break;
					case CAR_MILEAGE:
						str = str + TTools.strMax( convertPl( Messages.getInstance().getString( "TFiscalPrinterCombo102.Stan_licznika_pojazdu_" ) + 
						ti.getInfo() + "\n"), 40 );
						break;
					// Other info types are skipped.
					default:
						break;
				}
			}

			TParamOut nc = new TParamOut( "nc", str );
			
			sendAndReceive( new TPacketOut( "trfvcomment", nc ));
			
		} catch( EFiscalPrinterException ex ) {
			// zaloguj tylko niepowodzenie, bez przerywania faktury
			locEventJournal.logEvent( Level.SEVERE, 
					Messages.getInstance().getString( "TFiscalPrinterCombo102.Blad_podczas_drukowania_linii_dodatkowych_faktury" ), ex );
		}
	}
	
}
