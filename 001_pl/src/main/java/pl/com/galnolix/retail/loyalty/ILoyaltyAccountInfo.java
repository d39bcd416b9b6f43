package pl.com.galnolix.retail.loyalty;

import java.awt.image.BufferedImage;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs informacji o koncie lojalnościowym
 */
public interface ILoyaltyAccountInfo {

    /**
     * Pobiera nazwę serwisu
     *
     * @return
     */
    String getServiceName();

    /**
     * Pobiera nazwę klienta
     *
     * @return nazwa klienta, do wydruku na dokumencie.
     */
    String getCustomerName();

    /**
     * pobiera kod karty klienta do druku na dokumencie Zastosowanie: do
     * wyświetlenia w POS
     *
     * @return
     */
    String getCustomerCardCode();

    /**
     * Pobiera zdjęcie klienta uzyskane od pinpada
     *
     * @param progressListener
     * @return bitmapę ze zdjęciem
     * @throws ELoyaltyException
     */
    BufferedImage getCustomerPhoto(BlockingProgressListener progressListener) throws ELoyaltyException;

    /**
     * Informuje czy udostępnione jest zdjęcie klienta
     *
     * @return TRUE, przydane jest zdjęcie klienta
     */
    boolean isCustomerPhoto();

    /**
     * Sprawdza czy obsługiwane są saldo punktów
     *
     * @return TRUE, gdy obsługiwane są saldo punktów
     */
    boolean isPoints();

    /**
     * Pobiera saldo punktów lojalnościowych
     *
     * @return stan konta lojalnościowego w punktach
     */
    INumber getPoints();

    /**
     * Pobierz listę komunikatów dla wyświetlenia
     *
     * @return
     */
    ILoyaltyMessage[] getMessage();

    /**
     * Czyta historię konta lojalnościowego
     *
     * @return ITerator historii konta lojalnościowego
     * @throws ELoyaltyException
     */
    UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException;

    /**
     * Czy istnieje podawany dzienny limit sprzedaży
     *
     * @return
     */
    boolean isFleetPaymentCurrentLimit();

    /**
     * Pobiera dzienny limit sprzedaży
     *
     * @return
     */
    INumber getFleetPaymentCurrentLimit();

    /**
     * Czy istnieje podawana nazwa Klienta
     *
     * @return
     */
    boolean isFleetName();

    /**
     * Pobiera nazwę Klienta
     *
     * @return
     */
    String getFleetName();

    /**
     * Czy istnieje podawany numer umowy
     *
     * @return
     */
    boolean isFleetContract();

    /**
     * Pobiera numer umowy
     *
     * @return
     */
    String getFleetContract();

    /**
     * Czy istnieje podawany numer rejestracyjny samochodu
     *
     * @return
     */
    boolean isFleetCarLicencePlate();

    /**
     * Pobiera numer rejestracyjny samochodu
     *
     * @return
     */
    String getFleetCarLicencePlate();

    /**
     * Czy istnieje podawany stan licznika samochodu
     *
     * @return
     */
    boolean isFleetCarMileage();

    /**
     * Pobiera stan licznika samochodu
     *
     * @return
     */
    String getFleetCarMileage();

    /**
     * Czy istnieje podawana nazwa osoby korzystającej z samochodu
     *
     * @return
     */
    boolean isFleetCarDriverName();

    /**
     * Pobiera nazwę osoby korzystającej z samochodu
     *
     * @return
     */
    String getFleetCarDriverName();

    /**
     * Sprawdza czy numer rejestracyjny samochodu jest wymagany do realizacji
     * płatności, do rabatu
     *
     * @return
     */
    boolean getIsFleetMandatoryCarRegNo();

    /**
     * Sprawdza czy nazwa kierowcy jest wymagana do realizacji płatności, do
     * rabatu
     *
     * @return
     */
    boolean getIsFleetMandatoryCarDriverName();

    /**
     * Sprawdza czy stan licznika samochodu jest wymagany do realizacji
     * płatności, do rabatu
     *
     * @return
     */
    boolean getIsFleetMandatoryCarCounterValue();

    /**
     * Info o saldzie zakupowym
     *
     * @return
     */
    boolean isSaleLimitInfo();

    /**
     * Info o saldzie zakupowym
     *
     * @return
     */
    IStoreChainSaleLimitInfo getSaleLimitInfo();

}
