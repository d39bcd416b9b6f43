package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Funkcje do obsługi drukarki Elzab Mera 301 (protokół drukarek Elzab Omega).
 */
public class TFiscalPrinterElzabMera301 extends TFiscalPrinterOmega14 {

  TFiscalPrinterElzabMera301( ISIngleSectionConfigParams config,
          ISIngleSectionConfigParams cfgPrintDoc,
          IEventJournal dayJournal,
          ISerialPort serial) {
    super( config, cfgPrintDoc, dayJournal, serial);
  }

  /**
   * Wysyła rozkaz bez oczekiwania na potwierdzenie, po czym sprawdza status drukarki i zgłasza
   * jej błąd (jak przy wysyłaniu pozycji paragonu).
   */
  protected boolean sendAndCheck( int seq, String text ) throws EFiscalPrinterException {
    return sendAndCheck( seq, text, false, true, true, false );
  }

  /**
   * Zgłasza błąd o kodzie odesłanym przez drukarkę po zakończeniu ramki; kod 0 - brak błędu.
   */
  protected void getError( byte errorCode ) throws EFiscalPrinterException {
    if( errorCode != 0 ){
      throw new EFiscalPrinterException( Messages.getInstance().getString( "TFiscalPrinterOmega14.Rozkaz_odrzucony_Sprawdz_drukare" ),
              getErrorDescription( EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorCode & 0xFF ) );
    }
  }
}
