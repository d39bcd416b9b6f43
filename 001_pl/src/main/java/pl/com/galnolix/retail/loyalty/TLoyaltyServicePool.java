package pl.com.galnolix.retail.loyalty;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Pula serwisów lojalnościowych
 */
public class TLoyaltyServicePool implements ILoyaltyServicePool {

    // Lista serwisów lojalnościowych
    private LinkedHashMap<String, ILoyaltyService> services = new LinkedHashMap<String, ILoyaltyService>();

    /**
     * Dodaje nowy serwis lojalnościowy
     *
     * @param service dodawany serwis
     */
    @Override
    public void addService(final ILoyaltyService service) {
        // Services are keyed by their unique name. Adding a second service with the same name
        // replaces the first, while its position in insertion order is kept.
        services.put(service.getNameUnique(), service);
    }

    /**
     * Zwraca domyślną sesję klienta, jako pierwszą z pierwszego napotkanego serwisu, który umie taka sesję utworzyć
     *
     * @return utworzona sesja
     * @throws ELoyaltyException gdy żaden serwis nie utworzy domyślnej sesji
     */
    @Override
    public ILoyaltyCustomerSession getFirstDefaultSession() throws ELoyaltyException {

        // Przeszukujemy serwisy w poszukiwaniu pierwszego nie z błędem w tworzeniu domyślnej sesji
        for (ILoyaltyService iLoyaltyService : services.values()) {

            // A service that throws is passed over silently, and the next one is tried in
            // registration order. The exception is thrown only when every service has failed.
            try {
                return iLoyaltyService.createDefaultCustomerSession();
            } catch (ELoyaltyException ee) {
            }
        }

        // Żaden z serwisów nie jest w stanie stworzyć domyślnej sesji
        throw new ELoyaltyException("Żaden z serwisów lojalnościowych nie obsługuje domyślnej sesji klienta");
    }

    /**
     * Zwraca serwis o określonej nazwie lub null, jeżeli nie zostaje znaleziony
     *
     * @param name nazwa serwisu
     * @return serwis o podanej nazwie
     */
    @Override
    public ILoyaltyService getServiceByName(final String name) {

        // Wybieramy serwis o podanej nazwie
        return services.get(name);
    }

    /**
     * Zwraca pierwszy serwis który obsługuje twarde nośniki o określonym kodzie lub null, jeżeli nie zostaje znaleziony
     *
     * @param cardCode      kod nośnika
     * @param checkPinpad   serwis jest zwracany tylko, jeżeli true i pinpad serwisu nie obsługuje odczytu kart
     * @return znaleziony serwis lub null
     */
    @Override
    public ILoyaltyService getServiceByCardCode(String cardCode, boolean checkPinpad) {

        // Przeszukujemy serwisy
        for (ILoyaltyService iLoyaltyService: services.values()) {
            // When checkPinpad is false this method always returns null. Only services whose
            // pinpad cannot read cards are asked about the code.
            if (checkPinpad && !iLoyaltyService.getPinpad().isCardReadingSupported()) {
                if (iLoyaltyService.isCardCodeSupported(cardCode)) return iLoyaltyService;
            }
        }
        return null;
    }

    /**
     * Zwraca nazwy zarejestrowanych serwisów
     *
     * @return zestaw serwisów
     */
    @Override
    public String[] getRegisteredServicesNames() {

        final Set<String> keys = services.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    /**
     * Zwalnia wszystkie serwisy
     */
    @Override
    public void dispose() {

        for (ILoyaltyService service : services.values())
            service.dispose();
    }

    /**
     * Zwraca zarejestrowane serwisy lojalnościowe
     *
     * @return zestaw serwisów
     */
    @Override
    public ILoyaltyService[] getRegisteredServices() {

        Collection<ILoyaltyService> values = services.values();
        return values.toArray(new ILoyaltyService[values.size()]);
    }
}
