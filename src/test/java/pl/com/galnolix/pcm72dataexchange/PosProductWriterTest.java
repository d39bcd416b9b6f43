package pl.com.galnolix.pcm72dataexchange;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Zapis towaru z kasy do bazy sklepu PostgreSQL (pcm72/pcmrepl/schema-postgresql.sql, wlasny schemat):
 * towar o tym samym kodzie domyslnym juz jest w bazie (TowId 7), wiec zapis go aktualizuje.
 */
class PosProductWriterTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "posproductwritertest";
    private static final String URL_SCHEMATU = URL + "?currentSchema=" + SCHEMAT;

    private static void wykonaj(String url, String schemat, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
            if (schemat != null)
                try (InputStream in = PosProductWriterTest.class.getResourceAsStream(schemat)) {
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
                        if (!sql.isBlank()) st.execute(sql);
                }
        }
    }

    @BeforeEach
    void utworzBaze() throws Exception {
        wykonaj(URL, null, "DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT);
        wykonaj(URL_SCHEMATU, "/pl/com/galnolix/pcm72/pcmrepl/schema-postgresql.sql");
        wykonaj(URL_SCHEMATU, null, "INSERT INTO Towar (TowId, Nazwa, Kod, AsId, JMId, Opis4) VALUES (7, 'Jablka', '2000001', 1, 1, '')");
    }

    @AfterEach
    void usunBaze() throws Exception {
        wykonaj(URL, null, "DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
    }

    /** Towar z kasy: kod domyslny 2000001, bez wymagan wagi i ilosci. */
    private static TBasicUdrStruct towar() {
        TBasicUdrStruct unit = new TBasicUdrStruct();
        unit.addStringValue("ExternalId", "1");
        TBasicUdrStruct product = new TBasicUdrStruct();
        product.addIdentifierValue("ProductId", TUdrIdFactory.createIdFactory().createFromInt(5));
        product.addStringValue("AsortymentId", "1");
        product.addStructValue("UnitName", unit);
        product.addStringValue("VatRateExternalId", "23");
        product.addTableValue("categories", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        product.addIntegerValue("Type", 0);
        product.addBooleanValue("isFuel", false);
        product.addBooleanValue("IsDeleted", false);
        product.addStringValue("Name", "Jablka luz");
        product.addStringValue("AbbrevName", "Jablka");
        product.addStringValue("Description4", "");
        product.addStringValue("PKWIU", "");
        for (int i = 1; i <= 4; i++) product.addBigDecimalValue("Price" + i + "Brutto", new BigDecimal("4.92"));
        product.addIntegerValue("IsExisable", 0);
        product.addStringValue("DefaultBarcode", "2000001");
        product.addTableValue("Barcodes", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        product.addIntegerValue("kitchenprinternumber", 0);
        product.addIntegerValue("PriceModifyLevel", 0);
        product.addBooleanValue("isWeightRequired", false);
        product.addBooleanValue("isQuantityRequired", false);
        return product;
    }

    /** Zapisuje towar i zwraca wartosc kolumny zapisanego wiersza Towar. */
    private static String zapisz(TBasicUdrStruct product, String kolumna) throws Exception {
        int towId = new PosProductWriter(false).write(TSqlDbFactory.createDb(DriverManager.getConnection(URL_SCHEMATU, "postgres", ""),
                100, "test", 8, EventJournalFactory.createEventJournalConsole()).getSingleResource(), product, 1, "test");
        assertEquals(7, towId);
        try (Connection c = DriverManager.getConnection(URL_SCHEMATU, "postgres", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT " + kolumna + " FROM Towar WHERE TowId = " + towId)) {
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    void writeStoresWeightRequiredFlagInOpis4() throws Exception {
        TBasicUdrStruct product = towar();
        product.addBooleanValue("isWeightRequired", true);

        assertEquals("@WR", zapisz(product, "Opis4"));
    }

    @Test
    void writeStoresThePriceLevelOfTheDefaultBarcode() throws Exception {
        TBasicUdrStruct barcode = new TBasicUdrStruct();
        barcode.addBooleanValue("IsDefault", true);
        barcode.addIntegerValue("PriceLevel", 2);
        barcode.addStringValue("Code", "2000001");
        TBaseUdrTable barcodes = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        barcodes.addElement(barcode);
        TBasicUdrStruct product = towar();
        product.addTableValue("Barcodes", barcodes);

        assertEquals("2", zapisz(product, "PoziomCen"));
    }
}
