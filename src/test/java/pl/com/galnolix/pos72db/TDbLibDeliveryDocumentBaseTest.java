package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Zapis nagłówka istniejącego dokumentu dostawy (TDbLibDeliveryDocumentBase.writeToReceipt) na bazie MariaDB.
 */
class TDbLibDeliveryDocumentBaseTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pos72db_deliverydocument";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    private static String zapytaj(String sql) throws Exception {
        StringBuilder wynik = new StringBuilder();
        try (Connection c = DriverManager.getConnection(URL + BAZA, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) wynik.append(rs.getString(i)).append(';');
        }
        return wynik.toString();
    }

    @Test
    void aktualizacjaDokumentuZapisujeOperatora() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA,
                    "CREATE FUNCTION getdate() RETURNS DATETIME RETURN NOW()",
                    "CREATE TABLE Receipt (ReceiptId INT, PosId INT, isActive INT, CustomerId INT, OperatorId INT, ShiftId INT,"
                            + " ExternalId VARCHAR(50), DocCounter INT, DocNr VARCHAR(50), Type INT, OperationDate DATETIME,"
                            + " TotalBrutto DECIMAL(15,4), TotalNetto DECIMAL(15,4), TotalToPay DECIMAL(15,4), StoreId INT,"
                            + " LastUpdate DATETIME, IsPending INT, PendingOwner VARCHAR(50))",
                    "INSERT INTO Receipt (ReceiptId, PosId, isActive, OperatorId, DocNr, Type) VALUES (100, 1, 1, 3, 'D/1', 5)");

            IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
            TBasicUdrStruct udr = new TBasicUdrStruct();
            udr.addIdentifierValue("DocId", idFactory.createFromTwoInt(1, 100));
            udr.addIntegerValue("DocumentType", 5);
            udr.addIdentifierValue("OperatorId", idFactory.createFromInt(7));
            udr.addDateValue("OperationDate", new Date());
            udr.addBigDecimalValue("TotalRetailBrutto", new BigDecimal("12.30"));
            udr.addBigDecimalValue("TotalRetailNetto", new BigDecimal("10.00"));
            udr.addBigDecimalValue("TotalToPay", new BigDecimal("12.30"));
            udr.addStringValue("DocNumber", "D/1");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Method zapis = TDbLibDeliveryDocumentBase.class.getDeclaredMethod("writeToReceipt", ISqlDbResource.class,
                    pl.com.galnolix.udr.UdrStruct.class, int.class, String.class, String.class, UdrIdentifier.class, int.class,
                    IUdrIdFactory.class, String.class, TDbLibVersionControlBase.VersionOfDatabase.class, boolean.class);
            zapis.setAccessible(true);
            zapis.invoke(null, res, udr, 0, "", "", idFactory.createFromInt(1), 1, idFactory, "",
                    TDbLibVersionControlBase.VersionOfDatabase.SIXTEEN, false);
            res.release();

            assertEquals("7;12.3000;", zapytaj("SELECT OperatorId, TotalBrutto FROM Receipt WHERE ReceiptId = 100 AND PosId = 1"));
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
