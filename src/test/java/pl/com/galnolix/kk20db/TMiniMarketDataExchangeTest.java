package pl.com.galnolix.kk20db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.pos72db.TDbLibVersionControlBase;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Import dokumentu dostawy z MiniMarketu do bazy PostgreSQL (wlasny schemat).
 */
class TMiniMarketDataExchangeTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "tminimarketdataexchangetest";

    private static void wykonaj(String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    private static void utworzSchemat() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT,
                "CREATE FUNCTION " + SCHEMAT + ".getdate() RETURNS TIMESTAMP AS 'SELECT now()::timestamp' LANGUAGE sql",
                "CREATE TABLE " + SCHEMAT + ".Pos (PosId INTEGER, PosGroupId INTEGER, Number INTEGER, Name VARCHAR(40), IsActive INTEGER,"
                        + " Type INTEGER, ExternalId VARCHAR(40), Creation TIMESTAMP, LastUpdate TIMESTAMP)",
                "INSERT INTO " + SCHEMAT + ".Pos VALUES (1, 1, 1, 'Kasa 1', 1, 0, '', now(), now())",
                "CREATE TABLE " + SCHEMAT + ".Receipt (ReceiptId SERIAL, PosId INTEGER, isActive INTEGER, Type INTEGER, IsPending INTEGER,"
                        + " PendingOwner VARCHAR(40), ExternalId VARCHAR(40), DocCounter INTEGER, DocNr VARCHAR(40), OperationDate TIMESTAMP,"
                        + " TotalBrutto NUMERIC(15,2), TotalNetto NUMERIC(15,2), TotalToPay NUMERIC(15,2), StoreId INTEGER,"
                        + " PrinterStatus INTEGER, Creation TIMESTAMP, LastUpdate TIMESTAMP)",
                "CREATE TABLE " + SCHEMAT + ".DocExt (PosId INTEGER, ReceiptId INTEGER, IssueDateTime TIMESTAMP, DeliveryDateTime TIMESTAMP,"
                        + " TotalRetailVat NUMERIC(15,2), Value1 NUMERIC(15,2), Value2 NUMERIC(15,2))");
    }

    private static TSqlKKDb polacz() throws Exception {
        return new TSqlKKDb(TSqlDbFactory.createDb(DriverManager.getConnection(URL + "?currentSchema=" + SCHEMAT, "postgres", ""),
                100, "test", 8, EventJournalFactory.createEventJournalConsole()), TDbLibVersionControlBase.VersionOfDatabase.ZERO);
    }

    /** Dokument: netto 100.00, VAT 23.00, brutto 123.00. */
    private static TBasicUdrStruct dokument() throws Exception {
        TBasicUdrStruct doc = new TBasicUdrStruct();
        doc.addStringValue("DocNumber", "PZ 1/2024");
        doc.addIntegerValue("DocumentType", 1001);
        doc.addDateValue("CreationDateTime", new Date());
        doc.addBigDecimalValue("TotalRetailBrutto", new BigDecimal("123.00"));
        doc.addBigDecimalValue("TotalRetailNetto", new BigDecimal("100.00"));
        doc.addBigDecimalValue("TotalRetailVat", new BigDecimal("23.00"));
        doc.addTableValue("VatRateRetailInfo", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        return doc;
    }

    @Test
    void deliveryDocWriteStoresSourceBruttoAsHeaderBrutto() throws Exception {
        utworzSchemat();
        try {
            TSqlKKDb db = polacz();
            IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
            TBasicUdrStruct doc = dokument();

            TMiniMarketDataExchange.deliveryDocWrite(doc, idFactory.createFromInt(1), false, db, idFactory, 1, null, false);

            try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT TotalBrutto, TotalNetto, TotalToPay FROM " + SCHEMAT + ".Receipt")) {
                rs.next();
                assertEquals(new BigDecimal("123.00"), rs.getBigDecimal(1), "TotalBrutto");
                assertEquals(new BigDecimal("100.00"), rs.getBigDecimal(2), "TotalNetto");
                assertEquals(new BigDecimal("123.00"), rs.getBigDecimal(3), "TotalToPay");
            }
        } finally {
            wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
        }
    }

    @Test
    void deliveryDocWriteRollsBackHeaderWhenItemProductCannotBeRead() throws Exception {
        utworzSchemat();
        try {
            TSqlKKDb db = polacz();
            IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
            // Pozycja z nienumerycznym identyfikatorem towaru: odczyt towaru sie nie udaje.
            TBasicUdrStruct pozycja = new TBasicUdrStruct();
            pozycja.addStringValue("ExternalId", "abc");
            TBaseUdrTable pozycje = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            pozycje.addElement(pozycja);
            TBasicUdrStruct zlyDoc = dokument();
            zlyDoc.addTableValue("DocItems", pozycje);

            assertThrows(EDataExchangeException.class,
                    () -> TMiniMarketDataExchange.deliveryDocWrite(zlyDoc, idFactory.createFromInt(1), false, db, idFactory, 1, null, false));
            // Nastepny, poprawny import na tej samej bazie nie moze zatwierdzic naglowka poprzedniego.
            TMiniMarketDataExchange.deliveryDocWrite(dokument(), idFactory.createFromInt(1), false, db, idFactory, 1, null, false);

            try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + SCHEMAT + ".Receipt")) {
                rs.next();
                assertEquals(1, rs.getInt(1), "naglowki w Receipt");
            }
        } finally {
            wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
        }
    }
}
