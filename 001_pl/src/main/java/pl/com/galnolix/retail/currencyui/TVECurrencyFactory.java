package pl.com.galnolix.retail.currencyui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.currency.ICurrencyEditor;
import pl.com.galnolix.retail.currency.ICurrencyListEditor;

/**
 * Fabryka wizualnych edytorów walut sklepowych.
 */
public class TVECurrencyFactory {

    /**
     * Buduje wizualny edytor waluty.
     *
     * @param parUiToolkit toolkit interfejsu uzytkonika
     * @param parEditor	edytor logiki biznesowej do edycji waluty
     * @param parBtnStdAcceptAll standardowy virtualny przycisk akceptacji
     * @param parBtnStdCancel standardowy virtualny przycisk anulowania
     * @param parBtnUp standardowy virtualny przycisk "w gore"
     * @param parBtnDown standardowy virtualny przycisk "w dol"
     * @param parIconYes ikona przycisku akceptująceg
     * @param parIconCancel kona przycisku anulującego
     * @param parLblFont czcionka etykiet pol edycyjnych
     * @param parTxtFont czcionka pol edycyjnych
     * @return wizualny edytor waluty
     */
    public static IVisualEditor createVECurrency(IUiToolkit parUiToolkit, ICurrencyEditor parEditor, IVirtualKey parBtnStdAcceptAll, IVirtualKey parBtnStdCancel, IVirtualKey parBtnUp, IVirtualKey parBtnDown, IVirtualIcon parIconYes, IVirtualIcon parIconCancel, Font parLblFont, Font parTxtFont) {
        // Passes the arguments straight through; the button keys and icons must not be null, since
        // create and setKeyboardContext use them without checks.
        return new TVECurrency(parUiToolkit, parEditor, parBtnStdAcceptAll, parBtnStdCancel, parBtnUp, parBtnDown,
                parIconYes, parIconCancel, parLblFont, parTxtFont);
    }

    /**
     * Buduje wizualną listę walut.
     *
     * @param parUiToolkit toolkit interfejsu uzytkownika
     * @param parEditor istniejacy edytor logiki biznesowej do edycji listy walut
     * @param parBtnStdAcceptAll standardowy virtualny przycisk akceptacji
     * @param parBtnStdAddDev standardowy virtualny przycisk dodania nowej
     * waluty do listy
     * @param parBtnStdModifyDev standardowy virtualny przycisk edycji waluty z
     * listy
     * @param parBtnStdDeleteDev standardowy virtualny przycisk usuniecia
     * waluty z listy
     * @param parBtnStdCancel standardowy virtualny przycisk anulowania
     * @param parBtnStdMainCurrency standardowy virtualny przycisk ustawienia
     * waluty podstawowej
     * @param parBtnStdNoDec standardowy virtualny przycisk usuniecia wartosci
     * poisllitery po przecinku w formacie wydruku
     * @param parBtnStdDec standardowy virtualny przycisk dodania wartosci po
     * przecinku w formacie wydruku
     * @param parIconYes ikona przycisku akceptująceg
     * @param parIconAdd ikona przycisku dodania
     * @param parIconModify ikona przycisk edycji
     * @param parIconDelete ikona przycisku usuniecia
     * @param parIconCancel ikona przycisku anulującego
     * @param parFontLbl czcionka etykiet pol edycyjnych
     * @param parFontTxt czcionka pol edycyjnych
     * @param parFontLblDown czcionka etykiet formatu na liscie walut
     * @return wizualna lista walut
     */
    public static IVisualEditor createVECurrencyList(IUiToolkit parUiToolkit, ICurrencyListEditor parEditor, IVirtualKey parBtnStdAcceptAll, IVirtualKey parBtnStdAddDev, IVirtualKey parBtnStdModifyDev, IVirtualKey parBtnStdDeleteDev, IVirtualKey parBtnStdCancel, IVirtualKey parBtnStdMainCurrency, IVirtualKey parBtnStdNoDec, IVirtualKey parBtnStdDec, IVirtualIcon parIconYes, IVirtualIcon parIconAdd, IVirtualIcon parIconModify, IVirtualIcon parIconDelete, IVirtualIcon parIconCancel, Font parFontLbl, Font parFontTxt, Font parFontLblDown) {
        // Passes the same shared toolkit and fonts used for the single-currency editor to the
        // list; the argument order here must match the constructor's exactly, because many of the
        // parameters share a type and a swap would still compile.
        return new TVECurrencyList(parUiToolkit, parEditor, parBtnStdAcceptAll, parBtnStdAddDev, parBtnStdModifyDev, parBtnStdDeleteDev,
                parBtnStdCancel, parBtnStdMainCurrency, parBtnStdNoDec, parBtnStdDec, parIconYes, parIconAdd, parIconModify, parIconDelete, parIconCancel,
                parFontLbl, parFontTxt, parFontLblDown);
    }
}
