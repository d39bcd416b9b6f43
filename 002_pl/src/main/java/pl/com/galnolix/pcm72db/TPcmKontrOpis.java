package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

// Narzędzia pozwalające wygodniej czytać i zapisywać teksty
// przechowywane dla poszczególnych kontrahentów.
// Tabela KontrOpis zawiera po kilka pól tekstowych
// dla każdego kontrahenta. Konkretne wiersze w tabeli oznaczane są
// liczbowymi identyfikatorami zwanymi znaczeniem.
public class TPcmKontrOpis {

    // Klasa prezentująca jeden wpis w tabeli KontrOpis.
    // Ułatwia grupową pracę na wpisach.
    public static class KontrOpis {

        public KontrOpis(int kontrId) {
            this.kontrId = kontrId;
            // A new entry starts at the first registration-number meaning, 31, with empty text.
            znaczenie = NrRejestracyjnyStart;
            tekst = "";
        }

        public KontrOpis(int kontrId, int znaczenie, String tekst) {
            this.kontrId = kontrId;
            this.znaczenie = znaczenie;
            this.tekst = tekst;
        }

        public int getKontrId() {
            return kontrId;
        }

        public String getTekst() {
            return tekst;
        }

        public int getZnaczenie() {
            return znaczenie;
        }

        public void setKontrId(int value) {
            kontrId = value;
        }

        public void setTekst(String value) {
            tekst = value;
        }

        public void setZnaczenie(int value) {
            znaczenie = value;
        }

        public void write(ISqlDbResource aResource, boolean aRelease) throws ESqlDbException {
            // Any failure, including UdrException, comes back as ESqlDbException carrying the same
            // message.
            try {
                writeKontrOpis(getKontrId(), getZnaczenie(), getTekst(), aResource, aRelease);
            } catch (Exception E) {
                throw new ESqlDbException(E.getMessage(), E);
            }
        }

        private int kontrId;
        private int znaczenie;
        private String tekst;
    };

    // Zakres znaczeń, pod którymi zapisane są numery rejestracyjne samochodów.
    public static final int NrRejestracyjnyStart = 31;
    /**
     * Used as an inclusive upper bound, so 30 meanings, 31 to 60, are set aside for registration
     * numbers.
     */
    public static final int NrRejestracyjnyKoniec = 60;

    public final static int IdCentralneKontrahentaWpisywanePrzezUzytkownika = 79;
    public final static String znkoCentrIdJedenDrugiemu = "9";

    // Pobiera treść wpisu dla podanego kontrahenta i wskazanego numeru w tabeli KontrOpis.
    public static String getTekst(final int kontrId,
            final int znaczenie,
            ISqlDbResource resource,
            boolean release) throws ESqlDbException, UdrException {
        try {
            String preparedSQL
                    = "SELECT ko.Tekst AS Tekst FROM KontrOpis ko "
                    + "WHERE ko.KontrId = :kontrId AND ko.Znaczenie = :znaczenie";

            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
            paramList.add(TSqlDbNamedFactory.createParam("znaczenie", znaczenie));

            UdrStruct kontrOpis
                    = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, preparedSQL, paramList, null, false);
            return (kontrOpis == null) ? null : kontrOpis.getFieldStringValue("Tekst");
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

    // Pobiera wpisy dla podanego kontrahenta w tabeli KontrOpis.
    // Aby móc przekazać wynikową listę, używa wewnętrznej klasy KontrOpis.
    public static List<KontrOpis> getTekst(final int kontrId,
            final int znaczenieFrom, // dolna granica zakresu również wliczona do wyników
            final int znaczenieTo, // górna granica zakresu również wliczona do wyników
            final boolean addEvenIfEmpty,
            ISqlDbResource resource,
            boolean release) throws ESqlDbException {

        // Odczytujemy wszystkie wpisy podanego kontrahenta
        // o znaczeniach z zadanego zakresu.
        String preparedSQL
                = "SELECT Znaczenie,Tekst FROM KontrOpis WHERE "
                + "KontrId=:kontrId "
                + "AND Znaczenie>:z1 AND Znaczenie<:z2 "
                + "ORDER BY Znaczenie";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
        // Both range ends are inclusive; the bounds are widened by one around strict comparisons,
        // so 31..60 queries Znaczenie>30 AND Znaczenie<61.
        params.add(TSqlDbNamedFactory.createParam("z1", znaczenieFrom - 1));
        params.add(TSqlDbNamedFactory.createParam("z2", znaczenieTo + 1));

        ArrayList<KontrOpis> result = new ArrayList<KontrOpis>();
        try {
            UdrClosableIterator iterator
                    = TSqlDbNamedFactory.readIteratorWithRowConv(resource, preparedSQL, params, null, false);
            while (iterator.next()) {
                KontrOpis o = new KontrOpis(kontrId,
                        iterator.getCurrentValue().getFieldIntegerValue("Znaczenie"),
                        iterator.getCurrentValue().getFieldStringValue("Tekst"));
                // A null Tekst is treated like an empty one; empty texts are
                // skipped unless addEvenIfEmpty is true.
                if (o.getTekst() != null && o.getTekst().length() > 0) {
                    result.add(o);
                } else {
                    if (addEvenIfEmpty) {
                        result.add(o);
                    }
                }
            }
            iterator.close();
        } catch (Exception E) {
            throw new ESqlDbException("Nie można odczytać listy tekstów w KontrOpis", E);
        } finally {
            if (release) {
                resource.release();
            }
        }

        return result;
    }

    // Odczytuje listę numerów rejestracyjnych samochodów zapisaną
    // dla bieżącego kontrahenta, rozdzieloną średnikami.
    public static String readCarsRegNo(int kontrId,
            ISqlDbResource resource, boolean release) throws ESqlDbException {

        try {
            // Czytamy listę nr rejestracyjnych.
            List<KontrOpis> tabRegNo;
            // Empty entries are left out, so the joined list never has empty items between
            // semicolons; with no entries the result is "".
            tabRegNo = getTekst(kontrId, NrRejestracyjnyStart, NrRejestracyjnyKoniec, false, resource, false);

            StringBuilder lelement = new StringBuilder();

            for (KontrOpis rolaKon : tabRegNo) {
                if (lelement.length() > 0) {
                    // The separator is added only before the second and later items, for example
                    // "A;B;C" with no trailing semicolon.
                    lelement.append(';');
                }
                lelement.append(rolaKon.getTekst());
            }
            return lelement.toString();
        } catch (Exception E) {
            throw new ESqlDbException("Nie można odczytać listy nr rejestracyjnych samochdów", E);
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

    // Sprawdza, czy istnieje wiersz dla podanego kontrahenta i znaczenia.
    private static boolean istniejeWpis(int kontrId, int znaczenie,
            ISqlDbResource resource) throws ESqlDbException, UdrException {
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
        paramList.add(TSqlDbNamedFactory.createParam("znaczenie", znaczenie));
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                "SELECT ko.Znaczenie AS Znaczenie FROM KontrOpis ko "
                + "WHERE ko.KontrId = :kontrId AND ko.Znaczenie = :znaczenie",
                paramList, null, false) != null;
    }

    // Zapisuje podany tekst w wierszu danego kontrahenta opatrzonym podanym znaczeniem.
    public static void writeKontrOpis(int kontrId,
            int znaczenie,
            String tekst,
            ISqlDbResource resource,
            boolean release) throws ESqlDbException, UdrException {

        try {
            String preparedSQL = "";
            // Insert or update is chosen by checking first whether the row exists.
            if (!istniejeWpis(kontrId, znaczenie, resource)) {
                preparedSQL
                        = "INSERT INTO KontrOpis(KontrId, Znaczenie, Tekst) "
                        + "VALUES (:kontrId, :znaczenie, :tekst)";
            } else {
                preparedSQL
                        = "UPDATE KontrOpis "
                        + "SET Tekst = :tekst "
                        + "WHERE KontrId = :kontrId "
                        + "AND Znaczenie = :znaczenie";
            }

            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
            paramList.add(TSqlDbNamedFactory.createParam("znaczenie", znaczenie));
            paramList.add(TSqlDbNamedFactory.createParam("tekst", tekst));

            // An empty comment string is passed to the write call.
            TSqlDbNamedFactory.write(resource, preparedSQL, paramList, "", false);
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

}
