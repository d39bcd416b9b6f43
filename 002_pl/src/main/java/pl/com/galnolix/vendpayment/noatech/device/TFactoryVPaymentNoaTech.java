package pl.com.galnolix.vendpayment.noatech.device;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.vendpayment.EVPaymentException;
import pl.com.galnolix.vendpayment.IVPaymentDevice;

/**
 * Fabryka do tworzenia sterownika dla urządzenia NoaTech.
 */
public class TFactoryVPaymentNoaTech {
    
    /**
     * Utworzenie sterownika do urządzenia NoaTech.
     * 
     * @param config Parametry konfiguracyjne.
     * @param eventLog Loger.
     * @param cash Nieużywany.
     * @param cashDeposit Przekazywany do klienta protokołu w wersji 1.
     * @param cashDisposable Przekazywany do klienta protokołu w wersji 1.
     * @return Nowe urządzenie.
     * @throws pl.com.galnolix.vendpayment.EVPaymentException Błąd inicjowania.
     */
    public static IVPaymentDevice createService(
            ISIngleSectionConfigParams config,
            IEventJournal eventLog,
            String cash, String cashDeposit, String cashDisposable) throws EVPaymentException
    {
        // The device is built and its status poller thread started immediately, so every call
        // creates a running thread that only dispose() stops.
        return new TVPaymentDeviceNoaTech(config, eventLog, cash, cashDeposit, cashDisposable);
    }

    /**
     * Utworzenie obsługi konfiguracji sterownika.
     * 
     * @param cfg Kontroler parametrów konfiguracyjnych.
     * @return Utworzona obsługa konfiguracji.
     */
    public static IConfigurableDevice createConfigurable(IConfigParamController cfg)
    {
        // Only wraps the controller; the single parameter it exposes is defined in createParams of
        // the returned object.
        return new TVPaymentConfigurableDeviceNoaTech(cfg);
    }
    
}
