package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Obsługa modelu drukarki Elzab Mera 401, oparta na sterowniku EFV Mera
 */
public class TFiscalPrinterElzabMera401 extends TFiscalPrinterElzabMeraEFV201 {

	/**
	 * Set once initialize succeeds, so repeated calls do nothing.
	 */
	private boolean initialized = false;

	TFiscalPrinterElzabMera401(ISIngleSectionConfigParams config, ISIngleSectionConfigParams altConfig, 
			IEventJournal eventJournal, ISerialPort serialPort) {
		super(config, altConfig, eventJournal, serialPort);
	}
	
	
	/**
	 * Inicjalizacja drukarki
	 * Koryguje zegar drukarki i odczytuje stawki VAT; wykonywana tylko raz
	 * 
	 */
	@Override
	public void initialize( ) throws EFiscalPrinterException {
		if( initialized )
			return;
		
		// Set before the work so a clock failure, which is only logged, does not cause a retry.
		initialized = true;
		
		// korekta zegara drukarki; blad jest tylko logowany
		try {
			correctPrinterClock( false );
		} catch( EFiscalPrinterException ex ) {
			// The structured error text is used when present, otherwise the exception message.
			EFiscalPrinterException.IFPErrorDescription ed = ex.getErrorDescription();
			
			locEventJournal.logEvent( Level.WARNING, 
					ed != null ? ex.getErrorDescription().getMessage() : ex.getMessage(), ex );
		}
		
		try {
			readVatRates();
		} catch( EFiscalPrinterException ex ) {
			// A VAT rate read failure clears the flag, so the next initialize call runs the whole
			// sequence again, including the clock correction.
			initialized = false;
			throw ex;
		}
	}
	
	
	/**
	 * Na modelu Mera 401 podsuma nie jest drukowana.
	 * 
	 */
	@Override
	public void printSubTotal( ) throws EFiscalPrinterException {
		// pusta metoda
	}
	
}
