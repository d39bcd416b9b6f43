package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs dostępu do danych konta klienta.
 *
 */
public interface ILoyaltyAccountInfo {
    
    /**
     * Zwróć nazwę usługi lojalnościowej, z której dane zostały odczytane
     *
     * @return
     */
    String getServiceName();

    /**
     * Zwraca nazwisko klienta.
     *
     * @return
     */
    String getCustomerName();

    /**
     * Zwraca numer karty klienta
     *
     * @return
     */
    String getCustomerCardCode();

    /**
     * Zwraca aktualne zdjęcie klienta.
     * 
     * @return
     */
    JavaAwt_Image getCustomerPhoto(BlockingProgressListener progressListener) throws ELoyaltyException;
    
    /**
     * Tells whether a photo can be read, so that the blocking getCustomerPhoto call is made only
     * when one exists.
     */
    boolean isCustomerPhoto();

    /**
     * Czy dostępne informacje na temat stanu punktów klienta
     *
     * @return
     */
    boolean isPoints();

    /**
     * Ilość punktów stanowiąca saldo konta.
     *
     * @return
     */
    INumber getPoints();

    /**
     * Zwróć informację o typie wiadomości
     *
     * @return
     */
    ILoyaltyMessage[] getMessage();

    /**
     * Odczytaj historię transakcji lojalnościowych klienta.
     *
     * @return
     */
    UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException;

    /**
     * Each isFleetX flag reports whether the matching getter holds data, so callers should check
     * the flag before using the value.
     */
    boolean isFleetPaymentCurrentLimit();
    INumber getFleetPaymentCurrentLimit();
        
    boolean isFleetName();
    String getFleetName();
        
    boolean isFleetContract();
    String getFleetContract();
        
    boolean isFleetCarLicencePlate();
    String getFleetCarLicencePlate();
        
    boolean isFleetCarMileage();
    String getFleetCarMileage();
    
    boolean isFleetCarDriverName();
    String getFleetCarDriverName();

    /**
     * These flags say which fleet fields the cashier must fill in; they are separate from the
     * isFleetX availability checks.
     */
    boolean getIsFleetMandatoryCarRegNo();    
    boolean getIsFleetMandatoryCarDriverName();
    boolean getIsFleetMandatoryCarCounterValue();
    
    boolean isSaleLimitInfo();
    IStoreChainSaleLimitInfo getSaleLimitInfo();

    
    ILoyaltyServiceType getServiceType();

    /**
     * Identifies the loyalty backend that produced the account data.
     */
    public enum ILoyaltyServiceType
    {
        Default,
        PCLoyalty,
        FreeBee,
        Comarch,
        PCFlota,
        Globsoft,
        Pep,
        Pim,
        Nmv,
        LoyaltyPoint,
        ProfitCard;
    }
}
