/*
 * Gives code outside this package a public way to build the service and its configuration
 * descriptor, since TPEKAOService and TPEKAOConfigurableDevice are package-private. Both methods
 * only forward their arguments to the constructors.
 */
package pl.com.galnolix.cardpayment.pekao;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TPEKAOFactory {

    public static ICardPaymentService createService(String dataDir, String connectString, ISerialPort serialPort, IEventJournal eventLog, ICardPaymentPrinter printer, String parameters, boolean isCashBackAvailable) {
        // Each call builds a new service, which loads its stored key from dataDir while being
        // constructed.
        return new TPEKAOService(dataDir, connectString, serialPort, eventLog, printer, parameters, isCashBackAvailable);
    }

    public static IConfigurableDevice createConfigurable(IConfigParamController paramController) {
        return new TPEKAOConfigurableDevice(paramController);
    }
}
