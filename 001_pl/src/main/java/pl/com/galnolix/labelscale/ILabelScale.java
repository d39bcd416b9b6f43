package pl.com.galnolix.labelscale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Interfejs implementowany przez obsługę wag wyposażonych w drukarkę etykiet
 */
public interface ILabelScale extends IConfigurableDeviceBase {

    /**
     * Ustawia niezbędne narzędzia do komunikacji z aplikacją.
     *
     * @param cfgSection obszar dostępu do konfiguracji
     * @param properties narzędzie do przechowywania drobnych parametrów
     * @param dataSource dostęp do modelu biznesowego
     * @param workingDir lokalizacja danych
     * @param log lokalizacja logu (obsługa nie musi z tego korzystać)
     */
    public void setTools(ISIngleSectionConfigParams cfgSection, ILabelScaleProperties properties,
            ILabelScaleDataSource dataSource,
            String workingDir, IEventJournal log);

    /**
     * Ustawia obiekt do którego zgłaszane są postępy i informacje.
     *
     * @param ui obiekt do którego zgłaszane są postępy i informacje.
     */
    public void setStatusListener(ILabelScaleProgressListener ui);

    /**
     * Metoda do wymiany danych między komputerem a wagą.
     *
     * @param eType rodzaj operacji
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    public void export(ILabelScaleController.EExportType eType) throws ELabelScaleException;

    /**
     * Umożliwia przerwanie wykonywanej operacji.
     */
    public void abort();

}
