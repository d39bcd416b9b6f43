package pl.com.galnolix.retail.loyalty;

/**
 * Registry of loyalty services; lookups return null when nothing matches.
 */
public interface ILoyaltyServicePool {

    /**
     * Rejestruje serwis lojalnościowy w puli serwisów
     *
     * @param service
     */
    public void addService(ILoyaltyService service);

    /**
     * Pobiera pierwszy domyślny bezparametrowy kanał klienta lojalnościowego
     * zarejestrowanego serwisu
     *
     * @return obiekt sesji klienta lub null, gdy nie zarejestrowano żadnego
     * dostawcy lub żaden z dostawców nie jest domyślnym
     * @throws ELoyaltyException
     */
    public ILoyaltyCustomerSession getFirstDefaultSession() throws ELoyaltyException;

    /**
     * Pobierz serwis lojalnościowy po nazwie unikatowej
     *
     * @param name
     * @return
     */
    public ILoyaltyService getServiceByName(String name);

    /**
     * Pobiera referencję do serwisu, który obsłuży wskazany kod karty.
     *
     * @param cerdcode kod karty, dla którego szukany jest serwis
     * @param noEmptyCardCode TRUE, gdy przy pustym kodzie karty zwracany ma
     * być null
     * @return obiekt serwisu lub null- żaden ze znanych serwisów nie obsłuży
     * podanego kodu karty
     */
    public ILoyaltyService getServiceByCardCode(String cerdcode, boolean noEmptyCardCode);

    /**
     * Pobiera stringi reprezentujące nazwy serwisów zarejestrowane w puli
     *
     * @return pobiera nazwy zarejestrowanych
     */
    public String[] getRegisteredServicesNames();

    /**
     * Pobiera listę zarejestrowanych w puli serwisów
     *
     * @return tablica reprezentująca listę obiektów zarejestorowanych
     * serwisów w puli
     */
    public ILoyaltyService[] getRegisteredServices();

    /**
     * Zwalnia wszystkie zasoby
     */
    void dispose();

}
