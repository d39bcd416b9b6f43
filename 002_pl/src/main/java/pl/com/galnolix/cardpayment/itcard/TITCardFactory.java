/*
 * Exposes a static method that builds a TITCardService from the given serial port, config
 * parameters, event journal and traffic-logging flag, and returns it as an ICardPaymentService.
 */
package pl.com.galnolix.cardpayment.itcard;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TITCardFactory
{
  public static ICardPaymentService createServiceITCard(ISerialPort port, ISIngleSectionConfigParams params, IEventJournal journal, boolean logTraffic)
  {
    return new TITCardService(port, params, journal, logTraffic);
  }
}
