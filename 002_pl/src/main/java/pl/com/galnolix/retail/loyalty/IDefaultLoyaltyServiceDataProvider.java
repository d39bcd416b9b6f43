package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerDiscountLevel;
import pl.com.galnolix.retail.image.TPosImage;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Source of customer, card, discount-rule, points-rule and image data for the default loyalty
 * service. Methods that declare Exception pass read failures to the caller.
 */
public interface IDefaultLoyaltyServiceDataProvider {

    /**
     * Odczytaj dane klienta na podstawie karty.
     * @param card
     * @return
     */
    ICustomer readCustomerByCard(ICustomerCard card) throws Exception;
    
    /**
     * Odczytaj stan punktów na podstawie numeru karty.
     * @param cardCode Numer karty.
     * @return Ilość punktów
     */
    INumber readPointsByCard(String cardCode);
    
    /**
     * Odczytaj definicję poziomu rabatowego klienta.
     * 
     * @param level ID poziomu
     * @return Definicja poziomu rabatowego
     */
    ICustomerDiscountLevel readDiscountLevelByNumber(final int level) throws Exception;

    /**
     * Odczytaj karty rabatowe dla karty klienta.
     * 
     * @param cardCode Kod kary klienta
     * @return Lista kart rabatowych.
     */
     IPcmDiscountRule[] readDiscountRulesByCard(String cardCode);
     
     /**
      * Same as the one-argument overload, with an extra isActive filter passed as a nullable
      * Integer.
      */
     IPcmDiscountRule[] readDiscountRulesByCard(String cardCode, Integer isActive);

     /**
      * Stores a discount rate against the given card code.
      */
     void writeDiscountRate(String cardCode, INumber discountRate);
     
     /**
     * Odczytaj karty rabatowe dla nowego klienta.
     * 
     * @return Lista kart rabatowych.
     */
    IPcmDiscountRule.IPcmThresholdNewCustomerRule[] readRuleNewCustomer() throws Exception;

    /**
     * Zwraca listę reguł rabatowych odpowiadającą formom płatności w transakcji
     *
     * @return
     */
    IPaymentTypeDiscountRestriction[] getDiscountRestriction();

    /**
     * The flag is passed straight to the implementation, which decides whether the rule kind is
     * checked while reading.
     */
    ILoyaltyPointsRule[] readLoyaltyPointsRules(boolean varifyLoyaltyPointsRuleKind) throws Exception;
     
    /**
     * The returned iterator is closable, so the caller must close it after reading the history.
     */
    UdrClosableIterator readLoyaltyTransactionsHistory(String cardCode) throws Exception;

    IWebLoyaltyDiscountRule[] readWebLoyaltyDiscountRules(String cardCode);

    /**
     * Takes a nullable Integer status filter in addition to the card code.
     */
    IWebLoyaltyDiscountRule[] readWebLoyaltyDiscountRules(String cardCode, Integer ruleStatus);

    IWebLoyaltyDiscountRule[] readWebLoyaltyDiscountRules(final AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead ruleSource);

    IPcmDefaultDiscountRule[] readPCMDiscountDefaultRules();

    /**
     * Reads only rules whose type is in the given array, taken from the given source.
     */
    IWebLoyaltyDiscountRule[] readWebLoyaltyDiscountRulesByRuleType(IWebLoyaltyDiscountRule.WebLoyaltyRuleType[] ruleTypes, AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead ruleSource);

    /**
     * Reguły rabatowe dla serwisu lojalnościowego X.
     */
    IWebLoyaltyDiscountRule[] readWebRulesForXLoyaltyService();
    
    IStoreChainSaleLimitInfo readSaleLimitInfo(String cardCode, UdrIdentifier customerId) throws Exception;
    
    /**
     * Returns a mutable ArrayList of images for the given id and type.
     */
    ArrayList<TPosImage> readImage(Integer imagesId, String imagesType);
    
    public String getFirstDefaultCurrencyCode();

    /**
     * Payment-form rule for discounts: either forbids the discount rate for a payment type or
     * lowers it by a given reduction.
     */
    public interface IPaymentTypeDiscountRestriction {
        IPaymentForm.PaymentType getType();
        boolean isDiscountRateForbidden();
        INumber getDiscountRateReduction();
        
        /**
         * Exceptions to the forbidden rule, as strings.
         */
        String[] getExceptionsFromForbidden();
    }
}
