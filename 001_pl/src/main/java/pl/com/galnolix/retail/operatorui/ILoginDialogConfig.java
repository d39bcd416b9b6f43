package pl.com.galnolix.retail.operatorui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;

/**
 * Interfejs konfiguracji okna logowania
 */
public interface ILoginDialogConfig {

    /**
     * The login dialog starts in whichever of these modes getDefaultLoginType returns, and the key
     * from getKeySwitchLoginMode toggles between them.
     */
    enum LoginType {

        /**
         * Login by user identity, as opposed to a single code.
         */
        User,
        /**
         * Login by a code alone, which can also come from the optional barcode or magnetic card
         * reader.
         */
        Code
    };

    /**
     * Metoda zwraca true, jezeli ma byc widoczny przycisk OK.
     *
     * @return true, gdy widoczny ma byc przycisk OK
     */
    public boolean isOkBtnVisible();

    /**
     * Metoda zwraca true jezeli widoczny ma byc przycisk Cancel.
     *
     * @return true, gdy widoczny ma byc przycisk Cancel
     */
    public boolean isCancelBtnVisible();

    /**
     * Metoda zwraca true jezeli widoczny ma byc przycisk wyjscia z programu.
     *
     * @return true, gdy widoczny ma byc przycisk wyjscia z programu
     */
    public boolean isExitBtnVisible();

    /**
     * Metoda zwraca klawisz operatorski wyjscia z programu.
     *
     * @return obiekt klawisza operatorskiego
     */
    public IVirtualKey getKeyExitProgram();

    /**
     * Metoda zwraca klawisz operatorski, po ktorego nacisnieciu zakonczymy
     * logowanie pozytywnie.
     *
     * @return obiekt klawisza operatorskiego
     */
    public IVirtualKey getKeyOk();

    /**
     * Metoda zwraca klawisz operatorski, po ktorego nacisnieciu zakonczymy
     * logowanie negatywnie.
     *
     * @return obiekt klawisza operatorskiego
     */
    public IVirtualKey getKeyCancel();

    /**
     * Metoda zwraca klawisz operatorski przelaczajacy tryb logowania.
     *
     * @return obiekt klawisza operatorskiego
     */
    public IVirtualKey getKeySwitchLoginMode();

    /**
     * Metoda zwraca ikonke dla klawisza potwierdzajacego
     *
     * @return obiekt IVirtualIcon
     */
    public IVirtualIcon getIconYes();

    /**
     * Metoda zwraca ikonke dla klawisza anulujacego
     *
     * @return obiekt IVirtualIcon
     */
    public IVirtualIcon getIconCancel();
    
    /**
     * Metoda zwraca ikonke dla klawisza wychodzacego
     *
     * @return obiekt IVirtualIcon
     */
    public IVirtualIcon getIconExit();

    /**
     * Metoda zwraca ikonke dla klawisza przelaczajacego tryb logowania
     *
     * @return obiekt IVirtualIcon
     */
    public IVirtualIcon getIconSwitchLoginMode();

    /**
     * Metoda zwraca typ logowania, ktory powinien zostac domyslnie ustawiony.
     * Mozliwe opcje to LoginType.User lub LoginType.Code
     */
    public LoginType getDefaultLoginType();


    /**
     * Metoda zwraca tytul okna dialogowego logowania 
     */
    public String getDialogTitle();

    /**
     * Metoda zwraca gotowy (opcjonalny) czytnik kodu paskowego dla ekranu
     * logowania. Moze zwrocic null.
     *
     * @return obiekt obslugi czytnika
     */
    public IBarcodeReader getBcdReader();

    /**
     * Metoda zwraca gotowy (opcjonalny) czytnik kart magnetycznych dla
     * ekranu logowania. Moze zwrocic null.
     *
     * @return obiekt obslugi czytnika
     */
    public IMsrReader getMsrReader();

    /**
     * Zwraca czcionke dla etykiet
     */
    public Font getLblFont();

    /**
     * Zwraca czcionke dla pol tekstowych
     */
    public Font getTxtFieldFont();

    /**
     * Metoda zwraca true jezeli mamy uzywac ekranowej klawiatury
     *
     * @return true, gdy maja byc wyswietlone klawisze ekranowe
     */
    public boolean getUseVirtualKbd();

    /**
     * Metoda wykonywana przy wyjsciu z aplikacji podczas logowania
     */
    void actionExitApplication();
}
