package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Obsługa modelu drukarki DuoPro 302, oparta na sterowniku DuoPro 310
 */
class TFiscalPrinterDuoPro302 extends TFiscalPrinterDuoPro310 implements IFiscalPrinter {
	
	/**
	 * Reuses the DuoPro 310 protocol; only cancelling and extra lines differ.
	 */
	TFiscalPrinterDuoPro302( ISIngleSectionConfigParams config, ISIngleSectionConfigParams altConfig, 
			IEventJournal eventJournal, ISerialPort serialPort ) throws EFiscalPrinterException {
		super( config, altConfig, eventJournal, serialPort );
	}

	/**
	 * Anuluje paragon
	 * 
	 * @throws EFiscalPrinterException
	 */
	@Override
	public void cancelReceipt() throws EFiscalPrinterException {
		// The local receipt state is reset before the cancel command is sent, so it is cleared
		// even when the command fails.
		resetReceipt();

		// komenda anulowania transakcji
		sendAndCheck( calculateChecksum( "\u001bP0$e" ), 2000 );
	}
	
	/**
	 * Tworzy tekst z dodatkowymi liniami informacji o transakcji.
	 * Na drukarce modelu DuoPro 302 dodatkowe linie nie są drukowane, stąd 
	 * zwracana wartość to pusty string ("").
	 * 
	 * @param info dodatkowe dane dla sprzedaży
	 * @return zawsze pusty string
	 */
	@Override
	protected String createAdditionalLines( IFPTransactionExtInfo[] info ) {
		// No extra lines are ever printed on this model, whatever info is passed.
		return "";
	}
}
