package pl.com.galnolix.cardpayment.polcard26;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Obsługa płatności przez terminal Polcard v. 2.6<br>
 * Verifone Vx-510
 */
class TPolcard26Service implements ICardPaymentService {
  /**
   * Used when P26_RS232ConnectString is missing from the configuration.
   */
  private static String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR_19200|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
  
  final ISIngleSectionConfigParams configParams;
  final IEventJournal eventLog;
  /**
   * Fixed at 0, which the transaction treats as RS-232, so the TCP/IP branches there are never
   * taken.
   */
  final int cfgMedium = 0;
  final String cfgRs232ConnectString;

  final ISerialPort serialPort;

  /**
   * Inicjalizacja serwisu
   * @param serialPort - istniejący obiekt klasy, implementującej port szeregowy
   * @param configParams - obiekt klasy, implementującej konfigurację danego
   *   sklepu
   * @param eventLog - dziennik zdarzeń
   */
  TPolcard26Service(
      ISerialPort serialPort,
      ISIngleSectionConfigParams configParams,
      IEventJournal eventLog){
    
    super();
    this.configParams = configParams;
    // Wraps the given journal with the "P26" type tag, so this service's entries can be told apart
    // from the rest.
    this.eventLog = EventJournalFactory.createTypeDependentEventJournal("P26", eventLog);
    this.cfgRs232ConnectString = configParams.readParamAsStringWithDefault("P26_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
    
    this.serialPort = serialPort;
  }

  /**
   * Tworzy nowy obiekt obsługi transakcji
   * @param visualEditor - referencja do {@link ICardPaymentVisualEditorListener}
   * @return Wygenerowana referencja do {@link ICardPaymentTransaction}
   */
  @Override
  public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
    return new TPolcard26Transaction(visualEditor, this);
  }

  /**
   * Zwalnia obiekt - zamyka port szeregowy
   */
  @Override
  public void dispose() {
    // The port may be null or already closed; close is called only when it is active.
    if(serialPort!=null){
      if(serialPort.isActive())
        serialPort.close();
    }
  }

  /**
   * Czy serwis jest aktywny?
   * @return zawsze true
   */
  @Override
  public boolean isActive() {
    return true;
  }

  /**
   * Czy poprzez {@link ICardPaymentVisualEditorListener#getMSRTrack2(java.lang.String) } mogę
   * nakazać urządzeniu oczekiwać na przeciągnięcie karty magnetycznej na
   * czytniku?
   * @return czy użytkownik ma za zadanie przeciągnąć karte?
   */
  @Override
  public boolean isFeatureWaitForCardSwipe() {
    return false;
  }

  /**
   * Pobiera nazwę serwisu
   * @return the name
   */
  @Override
  public String getName() {
    return "Polcard26";
  }

  /**
   * Pobiera opis serwisu do wyświetlania użytkownikowi
   * @return the description
   */
  @Override
  public String getDescription() {
    return "Terminal Polcard wer. 2.6 VeriFone Vx-510";
  }

    @Override
    public boolean isDailyReportAvailable() {
        return false;
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return false;
    }
}
