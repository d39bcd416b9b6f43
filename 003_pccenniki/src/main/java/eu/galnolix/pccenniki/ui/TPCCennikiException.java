/*
 * Defines the module's exception type and the Polish message patterns it is raised with. The
 * patterns cover a missing base price list, a wrong status or type, locked records, and failures
 * while activating, approving, saving, pricing, processing or deleting a price list. Most patterns
 * hold one or two %s placeholders. The varargs constructor passes a pattern and its values on to
 * TAppException, while the single-argument constructor passes a fixed message.
 */
package eu.galnolix.pccenniki.ui;

import eu.galnolix.ui.TAppException;

/** 
 * Wyjątek modułu PCCenniki
 *
 */
public class TPCCennikiException extends TAppException {

    private static final long serialVersionUID = 1969999652764046679L;

    public static final String ERRM_CENNIK_BRAK = "Brak cennika podstawowego dla sklepu %s";
    public static final String ERRM_BRAK_TOWARU_W_CENNIKU_PODSTAWOWYM = "W cenniku istnieją towary, których nie ma w cenniku podstawowym dla sklepu %s";
    public static final String ERRM_CENNIK_BRAK_SKLEPOW = "Cennik %s nie został przypisany do żadnego sklepu";
    public static final String ERRM_CENNIK_BRAK_TOWAROW = "Cennik %s nie ma przydzielonych żadnych towarów";
    /**
     * Takes two values: the shop first, then the number of its existing base price list.
     */
    public static final String ERRM_SKLEP_MA_INNYCENNIK = "Sklep %s ma już cennik podstawowy nr %s";
    public static final String ERRM_CENNIK_STRUKTURA = "Błędna struktura cennika %s";
    public static final String ERRM_CENNIK_KOPIA_ROBOCZA = "Istnieje już kopia robocza cennika %s";
    public static final String ERRM_CENNIK_ZMIANA_CEN = "Istnieje już rekord planowanej zmiany cen cennika %s";
    public static final String ERRM_USUWANIE_CENNIKA_ROBOCZY = "Nie można usuwać cennika o statusie %s";
    public static final String ERRM_ZATWIERDZANIE_CENNIK_ZATWIERDZONY = "Nie można zatwierdzać cennika o statusie %s";
    public static final String ERRM_CENNIK_HZC = "Błędna struktura danych HZC dla cennika %s";
    public static final String ERRM_CENNIK_TYP = "Nieodpowiedni typ cennika %s";
    /**
     * The patterns from here to ERRM_USUWANIE_CENNIKA take two values: the price list first, then
     * the error text.
     */
    public static final String ERRM_AKTYWACJA_CENNIKA = "Wystąpił błąd przy aktywacji cennika %s: %s";
    public static final String ERRM_ZATWIERDZANIE_CENNIKA = "Wystąpił błąd przy zatwierdzaniu cennika %s: %s";
    public static final String ERRM_ZAPIS_CENNIKA = "Wystąpił błąd przy zapisie cennika %s: %s";
    public static final String ERRM_PRZELICZANIE_CEN = "Wystąpił błąd podczas wyliczania cen w cenniku %s: %s";
    public static final String ERRM_PROCESOWANIE_CENNIKA = "Wystąpił błąd przy procesowaniu cennika %s: %s";
    public static final String ERRM_USUWANIE_CENNIKA = "Wystąpił błąd przy usuwaniu wersji roboczej cennika %s: %s";
    /**
     * This pattern and the next have no placeholder, so they suit the single-argument constructor.
     */
    public static final String ERRM_PRZYDZIELANIE_TOWARU = "Wystąpił błąd przy przydzielaniu towarów do sklepów";
    public static final String ERRM_NIEMOZLIWE_PRZEJECIE_REKORDU = "Akcja niemożliwa do wykonania! Istnieją rekordy "
            + "przejęte do edycji przez innego użytkownika."
            + "Sprawdź parametry ogólne dla aplikacji PCCenniki i ponów próbę.";
    /**
     * Takes two values: what the working copy is created for, then the error text.
     */
    public static final String ERRM_CP_NOWA_WERSJA_ROBOCZA = "Wystąpił błąd przy tworzeniu wersji roboczej cennika cennika dla %s: %s";

    /**
     * Pass the values in the same order as the pattern's placeholders.
     */
    public TPCCennikiException(String m, Object... p) {
        super(m, p);
    }

    public TPCCennikiException(String m) {
        super(m);
    }

}
