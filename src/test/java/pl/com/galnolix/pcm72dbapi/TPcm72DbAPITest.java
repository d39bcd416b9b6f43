package pl.com.galnolix.pcm72dbapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zapis paragonu przez TPcm72DbAPI (jak test.TestPcm72DbAPI) do bazy PostgreSQL z tabelami sklepu
 * (pcm72/pcmrepl/schema-postgresql.sql): dokument, pozycje, platnosci i stany magazynu.
 */
class TPcm72DbAPITest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";
    private static final String BAZA = "pcm72dbapi_paragon";

    private static void wykonaj(String baza, String schemat, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "postgres", ""); Statement st = c.createStatement()) {
            if (schemat != null)
                try (InputStream in = TPcm72DbAPITest.class.getResourceAsStream(schemat)) {
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
                        if (!sql.isBlank()) st.execute(sql);
                }
            for (String sql : polecenia) st.execute(sql);
        }
    }

    /** Wiersze zapytania jako tekst (kolumny rozdzielone ';'). */
    private static String wiersze(String sql) throws Exception {
        StringBuilder wynik = new StringBuilder();
        try (Connection c = DriverManager.getConnection(URL + BAZA, "postgres", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) wynik.append(rs.getString(i)).append(';');
        }
        return wynik.toString();
    }

    @Test
    void zapiszParagonZapisujeDokumentPozycjePlatnosciIZmniejszaStany() throws Exception {
        wykonaj("postgres", null, "DROP DATABASE IF EXISTS " + BAZA + " WITH (FORCE)", "CREATE DATABASE " + BAZA);
        wykonaj(BAZA, "/pl/com/galnolix/pcm72/pcmrepl/schema-postgresql.sql",
                "INSERT INTO Waluta (Nazwa, Kod, Kurs, Znaczenie, Aktywny) VALUES ('zloty', 'PLN', 1, 1, 1)",
                "INSERT INTO Konfig VALUES ('PosPaymentForm', '1', '10Gotowka'), ('PosPaymentForm', '3', '02Karta')",
                "INSERT INTO Magazyn VALUES (1, 'Sklep', 1)",
                "INSERT INTO Kasa (KasaId, MagId, Numer, Nazwa, Typ, Rodzaj, Aktywny) VALUES (22, 1, 1, 'Kasa 1', 'DF_PC_POS_7', 3, 1)",
                "INSERT INTO Towar (TowId, Nazwa, Stawka, CenaDet) VALUES (120, 'Bulka', 700, 1), (121, 'Gazeta', -1, 1.1)",
                "INSERT INTO Istw (TowId, MagId, StanMag, CenaMag) SELECT TowId, 1, 10, 0.5 FROM Towar");
        IEventJournal log = EventJournalFactory.createEventJournalConsole();
        TDaneParagonu dane = TPcm72DbAPI.createDaneParagonu();
        dane.setDate(TDateTimeFactory.createDateTime(2009, 3, 11, 11, 34, 20));
        dane.setPosId(22);
        dane.setUzId(19);
        dane.dodajLiniePar(120, TNumbersFactory.createNumber("2.0"), TNumbersFactory.createNumber("2.00"), 700);
        dane.dodajLiniePar(121, TNumbersFactory.createNumber("1.0"), TNumbersFactory.createNumber("1.10"), -1);
        dane.dodajPlatnosc(1, TNumbersFactory.createNumber("2.00"));
        dane.dodajPlatnosc(3, TNumbersFactory.createNumber("1.10"));

        int dokId = TPcm72DbAPI.zapiszParagon(TPcm72DbAPI.createPcmDb("", "org.postgresql.Driver", URL + BAZA, "postgres", "", log),
                dane, log, true, false);

        assertEquals(dokId + ";21;3.1000;1.1000;", wiersze("SELECT DokId, TypDok, Razem, Kwota5 FROM Dok"));
        assertEquals("120;2.0000;700;121;1.0000;-1;", wiersze("SELECT TowId, IloscPlus, Stawka FROM PozDok ORDER BY Kolejnosc"));
        assertEquals("00;2.00;02;1.10;", wiersze("SELECT substring(Tekst, 1, 7) FROM TekstDok WHERE DokId = " + dokId + " ORDER BY Znaczenie"));
        assertEquals("120;8.0000;121;9.0000;", wiersze("SELECT TowId, StanMag FROM Istw ORDER BY TowId"));
    }
}
