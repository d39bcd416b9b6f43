/*
 * Builds the payment objects for this package: two methods return the same TEserviceService class
 * set to the eService or pep sub-type, which picks its config key prefix and transaction class,
 * and a third passes the same port, config and journal to a TEserviceUTAPinpad.
 */
package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.serialport.ISerialPort;

public class TEserviceFactory {

    static public ICardPaymentService createServiceEservice(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventLog, boolean isCashBackAvailable) {
        return new TEserviceService(serialPort, configParams, eventLog, TEserviceService.EServiceSubType.eService, isCashBackAvailable);
    }

    /**
     * Unlike the eService variant, the pep service also reads connection type, TID and Ethernet
     * settings from config.
     */
    static public ICardPaymentService createServicePeP(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventLog, boolean isCashBackAvailable) {
        return new TEserviceService(serialPort, configParams, eventLog, TEserviceService.EServiceSubType.pep, isCashBackAvailable);
    }

    static public IPinpad createUTAPinpad(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventLog) {
        return new TEserviceUTAPinpad(serialPort, configParams, eventLog);
    }
}
