package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyService;
import pl.com.galnolix.retail.loyalty.profitcard.TProfitCardLoyService;

/**
 * Interfejs usługi lojalnościowej zawierającej jedną lub wiele usług.
 *
 */
public interface ILoyaltyServicePool {

    /**
     * Zarejestruj kolejną usługę o danej nazwie
     *
     * @param custom
     */
    void addService(ILoyaltyService custom);

    /**
     * Zwróć rejestr zainstalowanych usług.
     *
     * @return
     */
    String[] getRegisteredServicesNames();

    /**
     * Zwróc usługę lojalnościową o danej nazwie.
     *
     * @param settingNameUnique
     * @return
     */
    ILoyaltyService getServiceByName(String settingNameUnique);

    /**
     * Zwróc usługę lojalnościową będącą w stanie obsłużyć daną kartę.
     *
     * @param cardCode
     * @param updateOnline Czy usługa ma być aktualizowana zdalnie
     * @return
     */
    ILoyaltyService getServiceByCardCode(String cardCode, boolean updateOnline);

    /**
     * Zwolnienie i zamykanie zasobów usługi loyalty.
     */
    void dispose();

    /**
     * Utwórz pierwszą dostępną sesję domyślną.
     *
     * @return
     */
    ILoyaltyCustomerSession getFirstDefaultSession() throws ELoyaltyException;

    /**
     * Czy dostępna jest usługa PCLoyalty.
     *
     * @return
     */
    boolean isPCLoyaltyServiceAvailable();

    /**
     * Zwróć usługę PC Loyalty jeśli jest dostepna.
     *
     * @return
     */
    TPCLoyaltyService getPCLoyaltyServiceAvailable();

    /**
     * Czy dostępna jest usługa ProfitCard.
     *
     * @return
     */
    boolean isMplatformServiceAvailable();

    /**
     * Zwróć usługę ProfitCard jeśli jest dostepna.
     *
     * @return
     */
    TProfitCardLoyService getProfitCardLoyaltyServiceAvailable();

    /**
     * Zwróć tablicę usług loyalty
     *
     * @return
     */
    ILoyaltyService[] getRegisteredServices();

}
