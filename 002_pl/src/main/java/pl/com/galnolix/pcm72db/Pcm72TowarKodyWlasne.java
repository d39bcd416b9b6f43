package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * Pomocnicza klasa do odczytu konfiguracji kodów własnych
 */

public class Pcm72TowarKodyWlasne {

    private Pcm72Towar.SposobTworzeniaKoduWlasnego locJakTworzycKodWlasny;

    private String locPrefixKoduWlasnegoEan;
    
    private int locPierwszyNumerKoduWlasnego;

    private boolean locWykorzystanieZwolnionychKodow;

    /**
     * Konstruktor.
     *
     * Ustawia domyślne wartości konfiguracji, które mają zastosowanie jeżeli
     * nie udało się wczytać konfiguracji z bazy danych.
     */
    public Pcm72TowarKodyWlasne() {

        locJakTworzycKodWlasny = Pcm72Towar.SposobTworzeniaKoduWlasnego.NumerKolejny;
        // Defaults stay in effect for any setting that is missing or unreadable in the
        // configuration.
        locPrefixKoduWlasnegoEan = "200";
        locPierwszyNumerKoduWlasnego = 1;
        locWykorzystanieZwolnionychKodow = false;

    }

    /**
     * Metoda zwraca informację o tym jak tworzony jest kod własny.
     */
    public Pcm72Towar.SposobTworzeniaKoduWlasnego getSposobTworzeniaKoduWlasnego() {
        return locJakTworzycKodWlasny;
    }

    /**
     * Metoda zwraca prefiks ean, który jest stosowany przy tworzeniu kodu
     * własnego na bazie numeru kolejnego.
     *
     */
    public String getPrefixKoduWlasnegoEan() {
        return locPrefixKoduWlasnegoEan;
    }

    /**
     * Metoda zwraca pierwszy numer kodu własnego, który jest nadawany
     * kolejnemu towarowi.
     */
    public int getPierwszyNumerKoduWlasnego() {
        return locPierwszyNumerKoduWlasnego;
    }

    /**
     * Metoda sprawdza czy kody własne usunięte w wyniku usunięcia wykazów
     * mają być wykorzystywane ponownie, czy nowe numery nadawane są w
     * narastającej kolejności.
     *
     * @return
     * <p>
     * <em>true</em> - zwolnione numery kodów własnych mają być wykorzystywane
     * nagie wykazy.
     * <p>
     * <em>false</em> - nowe numery kodów własnych są zawsze nadawane w
     * narastającej kolejności.
     */
    public boolean getWykorzystanieZwolnionychKodow() {
        return locWykorzystanieZwolnionychKodow;
    }

    /**
     * Metoda wczytuje z bazy danych konfigurację kodów własnych.
     * @throws java.lang.Exception
     *
     */
    public void wczytajKonfiguracje(ISqlDbResource aResource) throws Exception {

        try {

            Pcm72Konfig tmpKonfig;

            String tmpDzial = "Wykazy";

            // sposob tworzenia kodu wlasnego
            tmpKonfig = Pcm72Konfig.wczytaj(aResource, tmpDzial, "JakTworzycKodWlasny", false);
            try {
                // Codes outside 0..2 and unparsable text keep the current mode.
                switch (Integer.parseInt(tmpKonfig.getParWartosc())) {

                    case 0:
                        locJakTworzycKodWlasny = Pcm72Towar.SposobTworzeniaKoduWlasnego.NumerKolejny;
                        break;
                    case 1:
                        locJakTworzycKodWlasny = Pcm72Towar.SposobTworzeniaKoduWlasnego.Ean8;
                        break;
                    case 2:
                        locJakTworzycKodWlasny = Pcm72Towar.SposobTworzeniaKoduWlasnego.Ean13;
                        break;
                    default:
                        // bez znaczenia czy pusto czy inna wartosc

                }
            } catch (Throwable tw) {
                // bez znaczenia czy pusto, błędne
            }

            // pierwszy numer kodu wlasnego
            tmpKonfig = Pcm72Konfig.wczytaj(aResource, tmpDzial, "PierwszyKodWlasny", false);
            try {
                // Any integer is accepted here without range checks; on parse failure the default
                // 1 stays.
                locPierwszyNumerKoduWlasnego = Integer.parseInt(tmpKonfig.getParWartosc());
            } catch (Throwable tw) {
                // bez znaczenia czy pusto, błędne
            }

            // prefix kodu wlasnego
            tmpKonfig = Pcm72Konfig.wczytaj(aResource, tmpDzial, "PrefixKoduWlasnego", false);
            try {
                int tmpPrefixKoduWlasnego = Integer.parseInt(tmpKonfig.getParWartosc());

                // Only 200..209 replaces the prefix; any other number keeps "200" or the previous
                // value.
                if (tmpPrefixKoduWlasnego >= 200 && tmpPrefixKoduWlasnego <= 209) {
                    locPrefixKoduWlasnegoEan = Integer.toString(tmpPrefixKoduWlasnego);
                }

            } catch (Throwable tw) {
                // bez znaczenia czy pusto, błędne
            }

            // wykorzystanie zwolnionych kodów własnych
            tmpKonfig = Pcm72Konfig.wczytaj(aResource, tmpDzial, "WykorzystanieZwolnionychKodow", false);
            try {
                // Any non-zero number turns reuse on; unreadable text keeps the current setting.
                switch (Integer.parseInt(tmpKonfig.getParWartosc())) {

                    case 0:
                        locWykorzystanieZwolnionychKodow = false;
                        break;
                    default:
                        // kazda wartosc rozna od zera oznacza wlaczenie
                        locWykorzystanieZwolnionychKodow = true;

                }
            } catch (Throwable tw) {
                // bez znaczenia czy pusto, błędne
            }

        } finally {

            // The resource is always released here, even on success, so callers cannot reuse it
            // after this call.
            if (aResource != null) {
                aResource.release();
            }

        }

    }


}
