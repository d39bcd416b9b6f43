package pl.com.galnolix.cardpayment.polcard26;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Fabryka obsługi płatności przez terminal Polcard v. 2.6.<br>
 * Verifone Vx-510.
 */
public class TPolcard26Factory{
  /**
   * Tworzy obiekt {@link TPolcard26Service}
   * @param serialPort - istniejący obiekt portu szeregowego
   * @param configParams - obiekt klasy implementującej {@link ISIngleSectionConfigParams}
   * @param eventLog - dziennik zdarzeń
   * @return  referencja do {@link ICardPaymentService}
   */
  public static ICardPaymentService createServicePolcard26(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventLog){
    // The serial port is passed through as is; closing it is left to the service's dispose().
    return new TPolcard26Service(serialPort, configParams, eventLog);
  }
}
