package pl.com.galnolix.retail.customersui;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.retail.customers.ICustomerCardFormatEditor;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.IDiscountLevelEditor;
import pl.com.galnolix.retail.customers.IDiscountLevelListEditor;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;

/**
 * Fabryka widoków do edycji danych o kontrahentach.
 * Widoki które obsługują edycję opierają się na interfejsach zdefiniowanych
 * w pakiecie obsługującym dostęp do danych.
 */
public class TVECustomerFactory {

    /**
     * Metoda tworzy widok umożliwiający edycję danych kontrahenta. Drugi parametr
     * metody jest edytorem danych o tym kontrahencie.
     * @param uiToolKit realizuje powłokę techniczną aplikacji
     * @param ice edytor danych kontrahenta
     * @param wantToAddCard true, jeśli jest dostępna edycja listy kart rabatowych
     * @param conf konfiguracja edytora
     * @param isSettlement czy operacja jest wykorzystywana w ruchach finansowych
     * @param allowSave czy dopuszcza bezpośredni zapis w bazie
     * @param closeDialog czy po zapisie do bazy zamknac dialog
     * @return edytor umożliwiający edycję danych kontahenta
     */
    public static IVisualEditor createVECustomer(
            IUiToolkit uiToolKit,
            ICustomerEditor ice,
            boolean wantToAddCard,
            IVECustomerListConfig conf,
            boolean isSettlement,
            boolean allowSave,
            boolean closeDialog) {
	// All arguments are passed through unchanged; closeDialog applies only when allowSave lets the
	// view write to the database.
	return new TVECustomer(uiToolKit, ice, wantToAddCard, conf, isSettlement, allowSave, closeDialog);
    }

    /**
     * Metoda tworzy widok do edycji pojedynczego formatu karty kontahenta
     * @param uiToolKit realizuje powłokę aplikacji
     * @param cfe edytuje dane danych formatuu karty
     * @param conf konfiguracja edytora
     * @return edytor umożliwiający edycję formatu karty
     */
    public static IVisualEditor createVECustomerCardFormat(
            IUiToolkit uiToolKit,
            ICustomerCardFormatEditor cfe,
            IVECardFormatListConfig conf) {
        // The single format view takes the list config, so the same config object serves both the
        // list view and this one.
        return new TVECustomerCardFormat(uiToolKit, cfe, conf);
    }

    /**
     * Metoda tworz izdget edytujacy liste definicji formatow kart
     * @param uiToolKit realizuje powłokę aplikacji
     * @param cfle edytuje liste danymi formatowo kart
     * @param conf konfiguracja edytora
     */
    public static IVisualEditor createVECustomerCardFormatList(
            IUiToolkit uiToolKit,
            ICustomerCardFormatListEditor cfle,
            IVECardFormatListConfig conf) {
        // The returned view still needs create() from a container before it can be shown.
        return new TVECustomerCardFormatList(uiToolKit, cfle, conf);
    }

    /**
     * createVECutomerList - metoda tworzy edytor listy kontrahentów
     *
     * @param uiToolKit powłoka techniczna
     * @param ice edytor listy kontrahentów
     * @param isAdministrator czy zalogowany jest administratorem
     * @param db bieżąca konfiguracja
     * @param ilcdb bieżąca konfiguracja listy kontrahentów
     * @param isDiscountLevelAllowed czy jest abilitowana edycja rabatów
     * @param isWholeSeller czy edycja dotyczy hurtowni
     * @return edytor listy kontrahentów
     */
    public static IVisualEditor createVECutomerList(
            IUiToolkit uiToolKit,
            ICustomerListEditor ice,
            boolean isAdministrator,
            IVECustomerListConfig db,
            IVECustomerListColumnConfig ilcdb,
            boolean isDiscountLevelAllowed,
            boolean isWholeSeller) {
        // This overload builds the list from an ICustomerListEditor; createVECustomerList below
        // takes a property definition instead.
        return new TVECustomerList(uiToolKit, ice, isAdministrator, db, ilcdb, isDiscountLevelAllowed, isWholeSeller);
    }

    /**
     * createVECustomerList - metoda tworzy edytor listy kontrahentów
     *
     * @param uiToolKit powłoka techniczna
     * @param pcdfl edytor danych klienta
     * @param isAdministrator czy zalogowany jest administratorem
     * @param db bieżąca konfiguracja
     * @param ilcdb bieżąca konfiguracja listy kontrahentów
     * @param isDiscountLevelAllowed czy jest abilitowana edycja rabatów
     * @param isWholeSeller czy edycja dotyczy hurtowni
     * @return edytor listy kontrahentów
     */
    public static IVisualEditor createVECustomerList(
            IUiToolkit uiToolKit,
            IPropertyCustomerDefForList pcdfl,
            boolean isAdministrator,
            IVECustomerListConfig db,
            IVECustomerListColumnConfig ilcdb,
            boolean isDiscountLevelAllowed,
            boolean isWholeSeller) {
        // Same arguments as createVECutomerList except the data source, which is an
        // IPropertyCustomerDefForList here.
        return new TVECustomerList(uiToolKit, pcdfl, isAdministrator, db, ilcdb, isDiscountLevelAllowed, isWholeSeller);
    }

    /**
     * createVECustomerListWithTitle - metoda tworzy edytor listy kontrahentów
     *
     * @param uiToolKit powłoka techniczna
     * @param pcdfl edytor danych klienta
     * @param isAdministrator czy zalogowany jest administratorem
     * @param db bieżąca konfiguracja
     * @param ilcdb bieżąca konfiguracja listy kontrahentów
     * @param isDiscountLevelAllowed czy jest abilitowana edycja rabatów
     * @param title tytuł okna
     * @param isWholeSeller czy edycja dotyczy hurtowni
     * @return edytor listy kontrahentów
     */
    public static IVisualEditor createVECustomerListWithTitle(
            IUiToolkit uiToolKit,
            IPropertyCustomerDefForList pcdfl,
            boolean isAdministrator,
            IVECustomerListConfig db,
            IVECustomerListColumnConfig ilcdb,
            boolean isDiscountLevelAllowed,
            String title,
            boolean isWholeSeller) {
        // Like createVECustomerList, but sets the window title; title comes before isWholeSeller
        // in the argument order.
        return new TVECustomerList(uiToolKit, pcdfl, isAdministrator, db, ilcdb, isDiscountLevelAllowed, title, isWholeSeller);
    }

    /**
     * Metoda tworzy edytor definiujący pojedynczy poziom rabatu
     * @param uiToolKit realizuje powłokę techniczną aplikacji
     * @param dle edytor danych rabatu
     * @param conf konfiguracja wyglądu edytora
     * @return edytor umożliwiający edycję danych rabatu
     */
    public static IVisualEditor createVEDiscountLevel(
            IUiToolkit uiToolKit,
            IDiscountLevelEditor dle,
            IVEDiscountLevelListConfig conf) {
        // The single level editor shares the list's config type, so one config object serves both
        // views.
        return new TVEDiscountLevel(uiToolKit, dle, conf);
    }

    /**
     * Metoda tworzy edytor listy poziomów rabatów
     * @param uiToolKit powłoka aplikacji
     * @param dlle edytor przetwarzający dane rabatów
     * @param conf konfiguracja uzależniająca wygląd od parametrów aplikacji
     */
    public static IVisualEditor createVEDiscountLevelList(
            IUiToolkit uiToolKit,
            IDiscountLevelListEditor dlle,
            IVEDiscountLevelListConfig conf) {
        return new TVEDiscountLevelList(uiToolKit, dlle, conf);
    }
}
