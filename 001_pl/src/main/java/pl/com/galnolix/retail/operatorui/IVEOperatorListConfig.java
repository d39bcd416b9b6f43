package pl.com.galnolix.retail.operatorui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;

/**
 * Configuration of the operator list editor: operator keys, icons, fonts and optional readers.
 * Icon and reader getters may return null, so callers must check before use.
 */
public interface IVEOperatorListConfig {

    /**
     * Metoda zwraca klawisz operatorski zatwierdzajacy calosc.
     *
     * @return obiekt klawisza operatorskiego
     */
    public IVirtualKey getKeyAcceptAll();

    /**
     * Metoda zwraca klawisz operatorski anulowania.
     *
     * @return obiekt klawisza operatorskiego
     */
    public IVirtualKey getKeyCancel();

    /**
     * Metoda zwraca klawisz operatorski, po naciśnięciu którego edytowany
     * wiersz jest zapisywany w wewnętrznej liście.
     */
    public IVirtualKey getKeyOk();

    /**
     * Metoda zwraca klawisz operatorski, po naciśnięciu którego powinien zostać
     * dodany nowy wiersz do wewnętrznej listy.
     */
    public IVirtualKey getKeyListInsert();

    /**
     * Metoda zwraca klawisz operatorski, po naciśnięciu którego powinien zostać
     * usunięty aktualny wiersz z wewnętrznej listy.
     */
    public IVirtualKey getKeyListDelete();

    /**
     * Metoda zwraca klawisz operatorski, po naciśnięciu którego powinna zostać
     * rozpoczęta edycja aktualnego wiersza.
     */
    public IVirtualKey getListEdit();

    /**
     * Metoda zwraca klawisz operatorski, po naciśnięciu którego powinno zostać
     * zmienione hasło operatora w edytowanym wierszu.
     */
    public IVirtualKey getKeyChangeLogin();

    /**
     * Metoda zwraca klawisz operatorski przesunięcia kursora w górę.
     */
    public IVirtualKey getKeyCursorUp();

    /**
     * Metoda zwraca klawisz operatorski do przesunięcia kursora w dół.
     */
    public IVirtualKey getKeyCursorDown();

    /**
     * Metoda zwraca true jeżeli mają być wyświetlone etykiety z nazwami pól w
     * panelu edycji operatora.
     */
    public boolean isShowPanelNames();

    /**
     * Metoda zwraca ikonke dla klawisza potwierdzajacego.
     *
     * @return obiekt IVirtualIcon, lub null
     */
    public IVirtualIcon getIconYes();

    /**
     * Metoda zwraca ikonke dla klawisza anulujacego.
     *
     * @return obiekt IVirtualIcon, lub null
     */
    public IVirtualIcon getIconCancel();

    /**
     * Metoda zwraca ikonke dla klawisza edycji.
     *
     * @return obiekt IVirtualIcon, lub null
     */
    public IVirtualIcon getIconEdit();

    /**
     * Metoda zwraca ikonke dla klawisza dodawania wiersza.
     *
     * @return obiekt IVirtualIcon, lub null
     */
    public IVirtualIcon getIconListInsert();

    /**
     * Metoda zwraca ikonke dla klawisza usuwania operatorów.
     *
     * @return obiekt IVirtualIcon, lub null
     */
    public IVirtualIcon getIconListDelete();

    /**
     * Metoda zwraca czcionkę używaną dla etykiet z nazwami pól w panelu
     * edycyjnym.
     */
    public Font getLabelFont();

    /**
     * Metoda zwraca czcionkę używaną dla pól tekstowych i combo
     */
    public Font getTextFieldFont();

    /**
     * Metoda zwraca czcionkę używaną dla przycisków
     */
    public Font getButtonFont();
    
    /**
     * Metoda zwraca czcionkę używaną w tabeli
     */
    public Font getTableFont();

    /**
     * Metoda zwraca obiekt czytnika kodów kreskowych.
     *
     * @return obiekt czytnika kodów kreskowych, lub null
     */
    public IBarcodeReader getBarcodeReader();

    /**
     * Metoda zwraca obiekt czytnika kart magnetycznych.
     *
     * @return obiekt czytnika MSR, lub null
     */
    public IMsrReader getMsrReader();

    /**
     * Zwraca true, jeżeli można edytować lokalne parametry kasjerów
     */
    public boolean isEditOfflineCashierParams();
}
