package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Pomocnicza klasa do kodowania/dekodowania starych cen zakupu i put.
 */

public class Pcm72TowStareCenyZak {

    /**
     * Id promocji zakupu dla której kodowane/dekodowane są ceny.
     */
    private int locHarmId;

    /**
     * Informacja czy promocja dla której kodowane/dekodowane są ceny jest
     * promocją centralną.
     */
    private boolean locCentrHarm;

    /**
     * Cena ewidencyjna obowiązująca przy starej promocji.
     */
    private INumber locCenaEw;

    /**
     * Metoda sprawdza czy podane w formie notatki i tym klase dane ze starymi
     * cenami zakupu zawierają numer promocji zakupu.
     *
     * @return true - dane zawierają numer promocji, false - dane nie zawierają
     * numeru promocji.
     */
    public boolean czyTrwaPromocja() {
        // Any non-negative id counts as a running promotion; -1 set by wyczysc is the only "no
        // promotion" marker, so id 0 is treated as valid.
        if (locHarmId >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Metoda sprawdza czy podane w formie notatki i tym klase dane ze starymi
     * cenami zakupu zawierają informację o tym że zdekodowane dane opisują
     * promocję zakupu centralną.
     *
     * @return true - dane zawierają informację o promocji centralnej.
     */
    public boolean czyPromocjaCentralna() {
        return locCentrHarm;
    }

    /**
     * Konstruktor inicjuje pola klasy na fabryczne wartości.
     */
    public Pcm72TowStareCenyZak() {
        // Fields start at the same defaults wyczysc uses, so a fresh object encodes to an empty
        // string.
        wyczysc();
    }

    /**
     * Metoda inicjuje pola klasy na fabryczne wartości.
     */
    public void wyczysc() {
        // The -1 sentinel is what czyTrwaPromocja and zakodujTekstNotatki test, so it must stay
        // negative.
        locHarmId = -1;
        locCentrHarm = false;
        locCenaEw = TNumbersFactory.ZERO;
    }

    /**
     * Metoda umożliwia ustawienie ceny ewidencyjnej obowiązującej przy starej
     * promocji zakupu.
     *
     * @param aCenaEwidencyjna
     * <ul>
     * <li>poziom dziesiętny <em>0.0000-</em>
     * </ul>
     */
    public void setCenaEw(INumber aCenaEwidencyjna) {
        locCenaEw = aCenaEwidencyjna;
    }

    /**
     * Metoda koduje zawartość pól klasy do postaci wygodnej dla notatki.
     * <p>
     * Tekst notatki wykorzystywany jest do przechowywania informacji pomocnej
     * przy wyliczaniu rabatów związanych z wygasłymi terminowymi promocjami
     * zakupu.
     *
     * @return zawartość pól klasy zakodowana do postaci tekstowej.
     */
    public String zakodujTekstNotatki() {

        String wRezultat = "";

        // With no promotion id the note text is empty, and wczytajStareCeny treats a blank note as
        // "no promotion".
        if (locHarmId < 0) {
            return wRezultat;
        }

        // Format is id;C|S;price, e.g. id 15, central, price 2.5 gives "15;C;2.5000".
        // dekodujTekstNotatki splits on the same ';' so the field order must match.
        wRezultat += locHarmId;
        wRezultat += ";";
        if (locCentrHarm) {
            wRezultat += "C";
        } else {
            wRezultat += "S";
        }
        wRezultat += ";";
        // Four decimals keep the price at the precision documented for setCenaEw.
        wRezultat += locCenaEw.toStringFormatted("0.0000");

        return wRezultat;
    }

    /**
     * Metoda dekoduje informację o starych cenach zakupu uzyskaną z notatki
     * zwiazanej z towarem.
     *
     * @param aTekstNotatki informacja o starych cenach zakupu zakodowana w
     * postaci tekstowej w notatce.
     * @return true - wygasła terminowa promocja zakupu.
     * @throws java.lang.Exception
     */
    public boolean dekodujTekstNotatki(String aTekstNotatki) throws Exception {
        String[] wElementy;

        try {

            // Fields are read positionally and the parse does not reset state, so missing trailing
            // fields leave earlier values in place; callers reset with wyczysc first.
            wElementy = aTekstNotatki.split("[;]");
            if (wElementy.length > 0) {
                // A non-numeric first field makes parseInt throw, which surfaces as Exception from
                // the catch below.
                locHarmId = Integer.parseInt(wElementy[0]);
            }
            // Only "C" (any case) marks a central promotion; any other value leaves the current
            // flag unchanged rather than setting false.
            if ((wElementy.length > 1) && wElementy[1].equalsIgnoreCase("C")) {
                locCentrHarm = true;
            }
            if (wElementy.length > 2) {
                locCenaEw = TNumbersFactory.createNumber(wElementy[2]);
            }

        } catch (Throwable tw) {
            // wewnetrzny blad
            throw new Exception(tw.getMessage(), tw);
        }

        return czyTrwaPromocja();
    }

    /**
     * Metoda odczytuje z bazy danych informację o starych cenach zakupu i put
     * zawartą w notatce z towarem.
     * <p>
     * Metoda daje informację czy wygasła promocja zakupu terminowa.
     *
     *
     * @param aResource obiekt SQLDBResource
     * @param aTowId kod towaru
     * @param aReleaseResource informacja o tym czy zasób ma być zamknięty na
     * wyjściu z metody
     * @return true: wygasła promocja zakupu terminowa.
     * @throws java.lang.Exception
     */
    public boolean wczytajStareCeny(ISqlDbResource aResource, int aTowId, boolean aReleaseResource) throws Exception {

        String wTekstNotatki;
        Pcm72Notatki wNotatki;

        // Reset before reading so a blank note or short text cannot leave values from an earlier
        // call.
        wyczysc();
        // czytamy notatke
        try {

            wNotatki = new Pcm72Notatki();
            wNotatki.read(aResource, aTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStaraCenaZak.getWartosc(), aReleaseResource);
            wTekstNotatki = wNotatki.getTekst();
            // A blank note returns false without decoding, since an empty string would fail
            // parseInt.
            if (wTekstNotatki.trim().isEmpty()) {
                return false;
            }

            // dekodujemy
            return dekodujTekstNotatki(wTekstNotatki);

        } catch (Throwable tw) {
            throw new Exception("Błąd odczytu starych cen towaru", tw);
        }

    }

    /**
     * Metoda zapisuje w bazie danych informację o starych cenach zakupu i put
     * towaru w notatce z towarem.
     * <p>
     * W notatce dodatkowo zapisuje zakodowaną informację o tym że towar był
     * objęty promocją zakupu.
     * <p>
     * Dane wymagane do zapisu: <em>kod towaru</em>
     *
     * @param aResource Obiekt SQLDBResource
     * @param aTowId Kod Towaru
     * @param aReleaseResource Informacja o tym czy zasób ma być zamknięty na
     * wyjściu z metody
     * @throws java.lang.Exception
     */
    public void zapiszStareCeny(ISqlDbResource aResource, int aTowId, boolean aReleaseResource) throws Exception {

        Pcm72Notatki wNotatki;

        try {

            wNotatki = new Pcm72Notatki();

            wNotatki.setTowId(aTowId);
            wNotatki.setKolejnosc(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStaraCenaZak.getWartosc());
            // An object with no promotion id stores an empty text here.
            wNotatki.setTekst(zakodujTekstNotatki());
            wNotatki.setKoniecLinii(0);

            wNotatki.store(true, aResource, aReleaseResource);

        } catch (Throwable tw) {
            throw new Exception("Błąd zapisu starych cen towaru", tw);
        }

    }

    /**
     * Metoda usuwa z bazy danych notatkę zwiazaną ze starymi cenami towaru.
     *
     *
     * @param aResource obiekt SQLDBResource
     * @param aTowId kod towaru
     * @param aReleaseResource informacja o tym czy zasób ma być zamknięty na
     * wyjściu z metody
     * @throws java.lang.Exception
     */
    public void usunStareCeny(ISqlDbResource aResource, int aTowId, boolean aReleaseResource) throws Exception {

        try {

            Pcm72Notatki.delete(aResource, aTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStaraCenaZak.getWartosc(), aReleaseResource);

        } catch (Throwable tw) {
            throw new Exception("Błąd usunięcia starych cen towaru", tw);
        }

    }

}
