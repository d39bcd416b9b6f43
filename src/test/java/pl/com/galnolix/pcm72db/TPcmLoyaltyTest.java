package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Zapis i odczyt regul punktowych (Konfig, grupa LPS_RulesConfiguration) na bazie PostgreSQL.
 */
class TPcmLoyaltyTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "tpcmloyalty_test";

    private final IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
    private ISqlDatabase db;

    private static void wykonaj(String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @BeforeEach
    void polacz() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT,
                "CREATE TABLE " + SCHEMAT + ".Konfig (ParGrupa VARCHAR(50) NOT NULL, ParNazwa VARCHAR(50) NOT NULL,"
                        + " ParWartosc VARCHAR(255) NOT NULL DEFAULT '', PRIMARY KEY (ParGrupa, ParNazwa))");
        db = TSqlDbFactory.createDb(DriverManager.getConnection(URL + "?currentSchema=" + SCHEMAT, "postgres", ""),
                100, "test", 8, EventJournalFactory.createEventJournalConsole());
    }

    @AfterEach
    void usun() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
    }

    /** Regula proporcjonalna: 1 punkt za kazde 10 zl, z przesunieciem punktow, gdy offset nie jest null. */
    private TBasicUdrStruct regula(int ruleId, String offset) {
        TBasicUdrStruct r = new TBasicUdrStruct();
        r.addStringValue("RuleType", "ProportionalValue");
        r.addStringValue("RuleName", "Regula " + ruleId);
        r.addIdentifierValue("RuleId", idFactory.createFromInt(ruleId));
        r.addBigDecimalValue("ValueForPoint", new BigDecimal("10.00"));
        r.addBigDecimalValue("Points", BigDecimal.ONE);
        r.addIntegerValue("RoundingMode", 1);
        if (offset != null) r.addBigDecimalValue("PointsOffset", new BigDecimal(offset));
        r.addBooleanValue("IsPackageValueExcluded", false);
        r.addIntegerValue("IsActive", 1);
        r.addTableValue("ExcludedAsort", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        r.addDateValue("data_utworzenia", new Date());
        return r;
    }

    private void zapisz(int counter, TBasicUdrStruct regula) throws Exception {
        TPcmLoyalty.CounterAndActiviti ca = new TPcmLoyalty.CounterAndActiviti();
        ca.counter = counter;
        ca.isActive = true;
        TPcmLoyalty.writeRuleToDatabase(ca, regula, db.getSingleResource(), true, idFactory);
    }

    @Test
    void resavingRuleOneKeepsRuleTen() throws Exception {
        zapisz(10, regula(20, null));
        zapisz(1, regula(5, null));
        zapisz(1, regula(5, null));

        assertEquals(2, TPcmLoyalty.readLoyaltyPointsRules(db.getSingleResource(), idFactory).length);
    }

    @Test
    void ruleOneIsFoundUnderItsOwnCounterWhileRuleTwelveIsStored() throws Exception {
        zapisz(5, regula(1, null));
        zapisz(9, regula(12, null));

        TPcmLoyalty.CounterAndActiviti ca = TPcmLoyalty.readCounterByRuleId(1, db.getSingleResource(), false);

        assertEquals(5, ca.counter);
    }

    @Test
    void pointsOffsetOfProportionalRuleIsReadBack() throws Exception {
        zapisz(1, regula(5, "3.00"));

        UdrStruct[] reguly = TPcmLoyalty.readLoyaltyPointsRules(db.getSingleResource(), idFactory);

        assertEquals(1, reguly.length);
        assertEquals(0, new BigDecimal("3").compareTo(reguly[0].getFieldBigDecimalValue("PointsOffset")));
    }
}
