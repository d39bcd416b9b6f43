package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Zapis dokumentu zamknięcia zmiany (TDbLibCashierClearing.shiftClearingDocWrite) na bazie MariaDB.
 */
class TDbLibCashierClearingTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pos72db_cashierclearing";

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
    void liczbyZwrotowIFakturDoParagonuTrafiajaDoSwoichKolumn() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA,
                    "CREATE FUNCTION getdate() RETURNS DATETIME RETURN NOW()",
                    "CREATE TABLE Currency (CurrencyId INT PRIMARY KEY, IsActive INT, Name VARCHAR(50), Rate DECIMAL(15,4), IsDefault INT,"
                            + " IsPayoutAllowed INT, Code VARCHAR(10), Abbreviation VARCHAR(10), ExternalId VARCHAR(50), HideOnPos INT,"
                            + " Creation DATETIME, LastUpdate DATETIME)",
                    "CREATE TABLE CCDescription (CCId INT, CashierId INT, ShiftId INT, DescType INT, Ordinal INT, Description VARCHAR(255))",
                    "CREATE TABLE CashierClearing (CCId INT AUTO_INCREMENT PRIMARY KEY, CashierId INT, ShiftId INT, OperatorId INT,"
                            + " OperationTime DATETIME, IsActive INT, Type INT, ShiftStart DATETIME, ShiftStop DATETIME,"
                            + " TotalCashIn DECIMAL(15,4), TotalCashOut DECIMAL(15,4), TotalDiscount DECIMAL(15,4), TotalReceiptCount INT,"
                            + " TotalCanceledReceiptCount INT, TotalCanceledReceiptValue DECIMAL(15,4), TotalStornoCount INT,"
                            + " TotalStornoValue DECIMAL(15,4), TotalDeposit DECIMAL(15,4), TotalDepositReturned DECIMAL(15,4),"
                            + " TotalDrawerOpenCount INT, TotalBreakInSec DECIMAL(15,4), TotalReceiptCouponCount INT,"
                            + " TotalReceiptCardCount INT, TotalReceiptCashCount INT, TotalBillCount INT, TotalBillValue DECIMAL(15,4),"
                            + " TotalPrepaidCount INT, TotalPrepaidValue DECIMAL(15,4), TotalPercentDiscount DECIMAL(15,4),"
                            + " TotalValueDiscount DECIMAL(15,4), TotalReceiptItemsSaleCount DECIMAL(15,4), TotalDiscountedReceiptCount INT,"
                            + " ExternalId VARCHAR(50), AutoShiftClearingType INT, Creation DATETIME, LastUpdate DATETIME,"
                            + " TotalRefundToReceiptCount INT, TotalInvoiceToReceiptCount INT, TotalInvoiceToReceiptValue DECIMAL(15,4),"
                            + " TotalInvoiceVATCount INT, TotalInvoiceVATValue DECIMAL(15,4))");

            IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
            TDbLibCashierClearing.setIdFactory(idFactory);
            TBasicUdrStruct data = new TBasicUdrStruct();
            data.addIdentifierValue("CashierId", idFactory.createFromInt(5));
            data.addIdentifierValue("shiftId", idFactory.createFromTwoInt(9, 5));
            data.addTableValue("CurrencyInfo", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
            data.addDateValue("ShiftStart", new Date());
            data.addDateValue("ShiftStop", new Date());
            for (String pole : new String[] { "TotalCashOut", "TotalDiscount", "TotalCanceledReceiptValue", "TotalStornoValue",
                    "TotalDeposit", "TotalDepositReturned" }) {
                data.addBigDecimalValue(pole, BigDecimal.ZERO);
            }
            for (String pole : new String[] { "TotalReceiptCount", "TotalCanceledReceiptCount", "TotalStornoCount",
                    "TotalDrawerOpenCount", "BreakInSec", "ReceiptWithCashCount", "ReceiptWithCardCount", "ReceiptWithCouponCount" }) {
                data.addIntegerValue(pole, 0);
            }
            data.addIntegerValue("TotalRefundToReceiptCount", 5);
            data.addIntegerValue("TotalInvoiceToReceiptCount", 3);

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            TDbLibCashierClearing.shiftClearingDocWrite(res, data, false, "", idFactory, true, false);

            assertEquals("5;3;", zapytaj("SELECT TotalRefundToReceiptCount, TotalInvoiceToReceiptCount FROM CashierClearing"));
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
