/*
 * Reads and writes rows of the Kontrahent table and reshapes them into UDR structures. The read
 * methods select rows whose Zmiana timestamp is at or after a given time, optionally only those
 * with KontrId above a given id, and order them by KontrId, so a caller can page through changes
 * by passing back the last id it saw. Those iterators hand each row to one of two nested row
 * converters, which build a fixed-position record and, when they hold a database resource, run
 * extra per-row reads for descriptions, registration plates, drivers and payer resources. The
 * write methods either map an external structure with English field names, or a structure keyed by
 * column names, onto INSERT or UPDATE statements. codeRezerwa1 and decodeRezerwa1 pack and unpack
 * trade-level, purchase-invoice and VAT options plus loyalty points in the Rezerwa1 text column.
 * Almost every method takes an ISqlDbResource and a releaseResource flag, which it forwards to the
 * factory call that runs its last statement.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.pcm72db.Pcm72KontrOpis.TPCMZnaczenieKontrOpis;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every method here is static and takes the database resource as an argument, so the class keeps
 * no state between calls; the nested enums and constants give names to integers stored in the
 * database or inside Rezerwa1.
 */
public class TPcmKontrahent { // NOI18N

    /**
     * Trade level stored in Rezerwa1 as ReceiverDefaultTradeLevel. The *_VAL integers are what
     * decodeRezerwa1 writes and what codeRezerwa1 reads back through getByInt. RETAIL is the
     * default: codeRezerwa1 emits no code for it, and decodeRezerwa1 falls back to it when no
     * level code is present.
     */
    public enum DefaultTradeLevel {
        RETAIL,
        WHOLESALE,
        NIGHT,
        ADDITIONAL;

        /**
         * These must stay compile-time int constants, because getByInt uses them as switch case
         * labels.
         */
        public static final int RETAIL_VAL = 0;
        public static final int WHOLESALE_VAL = 1;
        public static final int NIGHT_VAL = 2;
        public static final int ADDITIONAL_VAL = 3;

        /**
         * Maps a stored integer to the enum through the explicit *_VAL constants, not through
         * ordinal(), so reordering the enum constants does not change the mapping.
         */
        public static DefaultTradeLevel getByInt(int value) {
            switch (value) {
            case RETAIL_VAL:
                return RETAIL;
            case WHOLESALE_VAL:
                return WHOLESALE;
            case NIGHT_VAL:
                return NIGHT;
            case ADDITIONAL_VAL:
                return ADDITIONAL;
            // Any value outside 0..3 is read as RETAIL, the same as 0. For example, getByInt(7)
            // and getByInt(-1) both return RETAIL, and codeRezerwa1 then writes no level code for
            // it.
            default:
                return RETAIL;
            }
        }
    }

    /**
     * Purchase-price option stored in Rezerwa1 as SupplierBuyPriceOnInvoice. BY_CONFIG is the
     * default state: codeRezerwa1 writes no code for it, and decodeRezerwa1 starts from
     * BY_CONFIG_VAL.
     */
    public enum SupplierBuyPriveOnInvoice {
        AFTER_REBATE,
        BEFORE_REBATE,
        BY_CONFIG;

        public static final int AFTER_REBATE_VAL = 0;
        public static final int BEFORE_REBATE_VAL = 1;
        public static final int BY_CONFIG_VAL = 2;

        /**
         * Looks values up through the *_VAL constants, so the integer stored in the structure, not
         * the enum order, decides the result.
         */
        public static SupplierBuyPriveOnInvoice getByInt(int value) {
            switch (value) {
            case AFTER_REBATE_VAL:
                return AFTER_REBATE;
            case BEFORE_REBATE_VAL:
                return BEFORE_REBATE;
            case BY_CONFIG_VAL:
                return BY_CONFIG;
            // Unknown integers fall back to BY_CONFIG, the state that writes no token. For
            // example, getByInt(5) gives BY_CONFIG and codeRezerwa1 then adds nothing for this
            // option.
            default:
                return BY_CONFIG;
            }
        }
    }

    /**
     * Purchase-value option (net or gross) stored in Rezerwa1 as SupplierBuyValueOnInvoice.
     * BYCONFIG is the default that is left out of the encoded text.
     */
    public enum SupplierBuyValueOnInvoiceType {
        NETTO,
        BRUTTO,
        BYCONFIG;

        public static final int NETTO_VAL = 0;
        public static final int BRUTTO_VAL = 1;
        public static final int BYCONFIG_VAL = 2;

        /**
         * Same lookup pattern as the other option enums: the integer is matched against the *_VAL
         * constants and anything else becomes the default.
         */
        public static SupplierBuyValueOnInvoiceType getByInt(int value) {
            switch (value) {
            case NETTO_VAL:
                return NETTO;
            case BRUTTO_VAL:
                return BRUTTO;
            case BYCONFIG_VAL:
                return BYCONFIG;
            // Unmapped integers become BYCONFIG, so a corrupt or out-of-range stored value encodes
            // as "no explicit choice" and not as NETTO or BRUTTO.
            default:
                return BYCONFIG;
            }
        }
    }

    /**
     * VAT option stored in Rezerwa1 as SupplierComputeVatInAnyVatRate. YES is 0 and NO is 1, so
     * the integer order is not a boolean order, and CONFIG (2) is the default that codeRezerwa1
     * leaves out.
     */
    public enum ComputeVatInAnyVatRate {
        YES,
        NO,
        CONFIG;

        public static final int YES_VAL = 0;
        public static final int NO_VAL = 1;
        public static final int CONFIG_VAL = 2;

        /**
         * A lookup through the *_VAL constants; because YES_VAL is 0, a zero read from a structure
         * means YES, not NO.
         */
        public static ComputeVatInAnyVatRate getByInt(int value) {
            switch (value) {
            case YES_VAL:
                return YES;
            case NO_VAL:
                return NO;
            case CONFIG_VAL:
                return CONFIG;
            // Any other value falls back to CONFIG. For example, getByInt(9) returns CONFIG and no
            // PVat token is written.
            default:
                return CONFIG;
            }
        }
    }

    /**
     * Integer VAT-taxpayer status codes. Both row converters put spvCzynny in their
     * CzynnyPodatnikVat field by default and then map description text "0" to spvNiezarejestrowany
     * and "2" to spvZwolniony; any other text maps to spvCzynny.
     */
    public class TPCMStatusPodatnikaVat {  // NOI18N

        public static final int spvNiezarejestrowany = 0;
        public static final int spvCzynny = 1;
        public static final int spvZwolniony = 2;
    }

    /**
     * Metoda sprawdza czy wystapily zmiany w tabeli kontrahentów. Uwaga:
     * porównuje Zmiana>=, więc uwzględnia też zmiany z tego samego czasu.
     */
    static public boolean updateInKontrahent(IDateTime dCzasZmiany, int IdKontrahenta, boolean jestSamKlient, ISqlDbResource ires, boolean releaseResource) throws ESqlDbException {
        {
            // Existence check built as a TOP 1 query. When jestSamKlient is false, only receiver
            // rows (Odbiorca=1) count. The positional parameter holds only the timestamp; the id
            // is written into the text, so IdKontrahenta 25 appends " and KontrId>25", and -1 or
            // lower appends nothing.
            String sqlQ = "select top 1 * from Kontrahent where Zmiana>=? " + (jestSamKlient ? "" : " and Odbiorca=1"); // NOI18N
            if (IdKontrahenta > -1) {
                sqlQ += " and KontrId>" + IdKontrahenta; // NOI18N
            }

            // MySQL and PostgreSQL do not accept TOP after SELECT, so the statement is rebuilt
            // from the start with the same filters and a trailing "limit 1"; changing a filter
            // means changing both versions.
            if (ires.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || ires.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                sqlQ = "select * from Kontrahent where Zmiana>=? " + (jestSamKlient ? "" : " and Odbiorca=1"); // NOI18N
                if (IdKontrahenta > -1) {
                    sqlQ += " and KontrId>" + IdKontrahenta; // NOI18N
                }
                sqlQ += " limit 1"; // NOI18N
            }

            List<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
            // The single ? is the Zmiana bound, and it is inclusive, so a row stamped at exactly
            // dCzasZmiany counts as changed.
            params.add(TSqlDbFactory.createParam(1, dCzasZmiany));
            UdrStruct struct_kontrahent = TSqlDbFactory.readStructOrNullWithRowConv(ires, sqlQ, params, null, releaseResource);
            // The row content is not used; the method only reports whether at least one row
            // matched.
            return struct_kontrahent != null;
        }
    }

    /**
     * Reads the pcmparRegulyRabatowe configuration parameter and treats it as on only when its
     * trimmed text is "1", so " 1 " is on and "0", "2" or "yes" are off. Errors from the
     * configuration read propagate as Exception; the read methods below wrap them in
     * ESqlDbException.
     */
    static public boolean czyObslugaTypuKarty(ISqlDbResource ires) throws Exception {
        String sValue = Pcm72Konfig.getParamWartosc(ires, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparRegulyRabatowe);
        sValue = sValue.trim();
        if (sValue.equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }

    /**
     * Returns an unbounded iterator over changed counterparties, ordered by KontrId, with each row
     * converted by TKontrahentUdrRowConverter. ToJoinSklep joins Sklep and returns every changed
     * row; without it only receivers (Odbiorca=1) come back. getKontoId both adds the
     * KontrahentKontoId column and tells the converter to read registration plates in the
     * per-account form. The caller owns the returned iterator and must close it.
     */
    static public UdrClosableIterator readUpdateInKontrahent(IDateTime dCzasZmiany, int IdKontrahenta, boolean ToJoinSklep, boolean getKontoId,
        ISqlDbResource ires, final boolean releaseResource) throws ESqlDbException {
        String sqlQuery = "";
        boolean objslugujTypKarty = false;
        // The card-type setting is read before the query is built, because the converter needs it
        // for every row to decide whether TypKarty copies PoziomRabatu or stays 0.
        try {
            objslugujTypKarty = czyObslugaTypuKarty(ires);
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        String selectKontoId = "";
        if (getKontoId) {
            // Correlated subquery that returns one active loyalty-account id per counterparty.
            // MySQL and PostgreSQL use LIMIT 1 and other engines use TOP 1. The alias
            // KontrahentKontoId must match the name the converters look up.
            if (ires.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || ires.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                selectKontoId = ", (Select KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1 limit 1)  AS KontrahentKontoId ";
            } else {
                selectKontoId = ", (Select TOP 1 KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1)  AS KontrahentKontoId ";
            }
        }
        final boolean joinSklep = ToJoinSklep;
        UdrClosableIterator udrIterator;
        // The left outer join keeps counterparties that have no Sklep row; for them IsShop, Rola
        // and NrSklepu come back NULL, which the converter turns into false, false and 0.
        if (joinSklep) {
            sqlQuery = "SELECT K.*, S.SklepId as IsShop, S.Rola as Rola, S.NrSklepu as NrSklepu " + selectKontoId + // NOI18N
                " FROM Kontrahent K LEFT OUTER JOIN Sklep S ON (K.KontrId = S.SklepId) WHERE K.Zmiana >= :dZmiana "; // NOI18N
            if (IdKontrahenta > -1) {
                sqlQuery += " and K.KontrId>:dKontrId "; // NOI18N
            }
            // Ordering by KontrId is what lets a caller continue a large read by passing the last
            // KontrId it processed as IdKontrahenta on the next call.
            sqlQuery += " order by K.KontrId"; // NOI18N
        } else {
            // Without the shop join, only rows marked as receivers are returned, in addition to
            // the Zmiana filter.
            sqlQuery = "SELECT K.* " + selectKontoId + " FROM Kontrahent K "; // NOI18N
            sqlQuery += " WHERE K.Zmiana>=:dZmiana AND K.Odbiorca=1 "; // NOI18N
            if (IdKontrahenta > -1) {
                sqlQuery += " and K.KontrId>:dKontrId "; // NOI18N
            }
            sqlQuery += " order by K.KontrId"; // NOI18N
        }
        // Named parameters are used here, unlike the positional ones in updateInKontrahent; both
        // names are supplied whichever clauses the text ended up containing.
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dZmiana", dCzasZmiany)); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("dKontrId", IdKontrahenta)); // NOI18N
        // The converter receives the same resource, so it can run its per-row reads (descriptions,
        // plates, drivers, payer resources) while the iterator is open; releaseResource is
        // forwarded unchanged.
        udrIterator = TSqlDbNamedFactory.readIteratorWithRowConv(ires, sqlQuery, params, new TKontrahentUdrRowConverter(ires, objslugujTypKarty, getKontoId), releaseResource);

        return udrIterator;
    }

    /**
     * Paged version of readUpdateInKontrahent: same filters, ordering and converter, but at most
     * 500 rows per call. For example, the first call with IdKontrahenta -1 returns the 500 lowest
     * KontrId values changed since dCzasZmiany; passing the largest KontrId from that batch
     * returns the next 500, and an empty batch ends the loop.
     */
    static public UdrClosableIterator readUpdateInKontrahentPaczka(IDateTime dCzasZmiany, int IdKontrahenta, boolean ToJoinSklep, boolean getKontoId,
        ISqlDbResource ires, final boolean releaseResource) throws ESqlDbException {
        String sqlQuery = "";
        boolean objslugujTypKarty = false;
        try {
            // As in the unbounded read, the card-type flag must be known before any row is
            // converted; a configuration failure becomes ESqlDbException with the original as its
            // cause.
            objslugujTypKarty = czyObslugaTypuKarty(ires);
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        String selectKontoId = "";
        // Adds the single active loyalty-account id as KontrahentKontoId, with the same
        // engine-specific LIMIT/TOP wording as the unbounded read.
        if (getKontoId) {
            if (ires.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || ires.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {

                selectKontoId = ", (Select KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1 limit 1)  AS KontrahentKontoId ";
            } else {
                selectKontoId = ", (Select TOP 1 KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1)  AS KontrahentKontoId ";
            }
        }
        final boolean joinSklep = ToJoinSklep;
        UdrClosableIterator udrIterator;
        if (joinSklep) {
            String sV = "SELECT K.*, S.SklepId as IsShop, S.Rola as Rola, S.NrSklepu as NrSklepu "; // NOI18N
            if (ires.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || ires.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                sV = "SELECT K.*, S.SklepId as IsShop, S.Rola as Rola, S.NrSklepu as NrSklepu "; // NOI18N
            }
            // The joined query returns changed rows of any kind (suppliers, receivers, shops),
            // because this branch has no Odbiorca filter.
            sqlQuery = sV + selectKontoId + // NOI18N
                " FROM Kontrahent K LEFT OUTER JOIN Sklep S ON (K.KontrId = S.SklepId) WHERE K.Zmiana >= :dZmiana "; // NOI18N
            if (IdKontrahenta > -1) {
                sqlQuery += " and K.KontrId>:dKontrId "; // NOI18N
            }
            sqlQuery += " order by K.KontrId"; // NOI18N
        } else {
            String sV = "SELECT K.* "; // NOI18N
            if (ires.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || ires.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                sV = "SELECT K.* "; // NOI18N

            }
            // The non-joined query keeps the receiver-only filter, so the two branches can return
            // different sets of rows for the same time and id.
            sqlQuery = sV + selectKontoId + " FROM Kontrahent K "; // NOI18N
            sqlQuery += " WHERE K.Zmiana>=:dZmiana AND K.Odbiorca=1 "; // NOI18N
            if (IdKontrahenta > -1) {
                sqlQuery += " and K.KontrId>:dKontrId "; // NOI18N

            }
            sqlQuery += " order by K.KontrId"; // NOI18N
        }
        // The 500-row cap is applied to the finished statement, after ORDER BY, so each batch is
        // the lowest remaining KontrId values and not an arbitrary 500 rows.
        sqlQuery = TSqlDbNamedFactory.limitSql(ires, 500, sqlQuery);
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dZmiana", dCzasZmiany)); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("dKontrId", IdKontrahenta)); // NOI18N

        // The iterator is returned open; releaseResource is passed on to the factory together with
        // the statement.
        udrIterator = TSqlDbNamedFactory.readIteratorWithRowConv(ires, sqlQuery, params, new TKontrahentUdrRowConverter(ires, objslugujTypKarty, getKontoId), releaseResource);

        return udrIterator;
    }

    /**
     * Counts rows with Zmiana at or after dCzasZmiany, across all kinds of counterparty, and
     * returns true when the count is above zero. A non-negative IdKontrahenta is written into the
     * text as " and KontrId > <id>". A failure reading the ile field is rethrown as
     * ESqlDbException.
     */
    static public boolean readStaliKlienciBezDanychOsobowychIlosc(IDateTime dCzasZmiany, int IdKontrahenta, ISqlDbResource ires, final boolean releaseResource)
        throws ESqlDbException {
        String sqlQuery = "select count(Zmiana) ile from Kontrahent where Zmiana>=:dZmiana "; // NOI18N
        if (IdKontrahenta > -1) {
            sqlQuery += " and KontrId > " + IdKontrahenta; // NOI18N
        }
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dZmiana", dCzasZmiany)); // NOI18N
        UdrStruct str = TSqlDbNamedFactory.readStructOrNullWithRowConv(ires, sqlQuery, params, null, releaseResource);
        try {
            // The alias ile names the count column, so the value is read by that name; a count of
            // 0 gives false and any positive count gives true.
            if (str.getFieldIntegerValue("ile") > 0) {
                return true;
            }
            return false;
        } catch (UdrException ex) {
            throw new ESqlDbException("Sprawdzenie klientów po czasie", ex); // NOI18N
        }
    }

    /**
     * Unbounded, unpaged read of every changed row joined with Sklep, ordered by KontrId, passed
     * through TKontrahentTylkoStaliKlienciUdrRowConverter, which blanks name, address and contact
     * data except for central-warehouse rows.
     */
    static public UdrClosableIterator readStaliKlienciBezDanychOsobowych(IDateTime dCzasZmiany, int IdKontrahenta, ISqlDbResource ires, final boolean releaseResource)
        throws ESqlDbException {
        String sqlQuery = null;
        sqlQuery = "select k.*, s.SklepId as IsShop, s.Rola as Rola, s.NrSklepu as NrSklepu from Kontrahent k left outer join Sklep s on (k.KontrId = s.SklepId) where Zmiana>=:dZmiana"; // NOI18N
        // The id filter is added only for non-negative ids, so -1 means start from the beginning.
        if (IdKontrahenta > -1) {
            sqlQuery += " and KontrId>:dKontrId"; // NOI18N
        }
        sqlQuery += " order by k.KontrId";
        UdrClosableIterator udrIterator;
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dZmiana", dCzasZmiany)); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("dKontrId", IdKontrahenta)); // NOI18N

        // The card-type flag is read after the parameters are built but before the iterator is
        // created, because the converter takes it at construction.
        boolean objslugujTypKarty = false;
        try {
            objslugujTypKarty = TPcmKontrahent.czyObslugaTypuKarty(ires);
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        // The converter gets the resource so it can read description rows and KthTypOs data for
        // each counterparty.
        udrIterator = TSqlDbNamedFactory.readIteratorWithRowConv(ires, sqlQuery, params, new TKontrahentTylkoStaliKlienciUdrRowConverter(ires, objslugujTypKarty), releaseResource);

        return udrIterator;
    }

    /**
     * Paged version of the reduced-data read. Here KontrId>:dKontrId is always in the text, so a
     * caller starts with -1 (every id above -1 qualifies) and then passes the largest KontrId of
     * the previous batch; each call returns at most 500 rows ordered by KontrId.
     */
    static public UdrClosableIterator readStaliKlienciBezDanychOsobowychPaczka(IDateTime dCzasZmiany, int IdKontrahenta, boolean getKontoId, ISqlDbResource ires,
        final boolean releaseResource) throws ESqlDbException {
        String sqlQuery = null;
        String selectKontoId = "";
        // When requested, the KontrahentKontoId column is added so the reduced-data converter can
        // fill its KontrahentKontoId field; without it that field stays null.
        if (getKontoId) {
            if (ires.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || ires.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                selectKontoId = ", (Select KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1 limit 1)  AS KontrahentKontoId ";
            } else {
                selectKontoId = ", (Select TOP 1 KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1)  AS KontrahentKontoId ";
            }
        }
        // Non-MySQL/PostgreSQL form puts the 500-row cap as TOP right after SELECT, ahead of the
        // column list.
        sqlQuery = "select top 500 k.*, s.SklepId as IsShop, s.Rola as Rola, s.NrSklepu as NrSklepu " + selectKontoId + " from Kontrahent k left outer join Sklep s on (k.KontrId = s.SklepId) where Zmiana>=:dZmiana and KontrId>:dKontrId order by k.KontrId";
        if (ires.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || ires.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
            // The MySQL and PostgreSQL variant uses LIMIT in place of TOP.
            sqlQuery = "select k.*, s.SklepId as IsShop, s.Rola as Rola, s.NrSklepu as NrSklepu " + selectKontoId + " from Kontrahent k left outer join Sklep s on (k.KontrId = s.SklepId) where Zmiana>=:dZmiana and KontrId>:dKontrId order by k.KontrId limit 500";
        }
        UdrClosableIterator udrIterator;
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dZmiana", dCzasZmiany)); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("dKontrId", IdKontrahenta)); // NOI18N

        boolean objslugujTypKarty = false;
        try {
            objslugujTypKarty = TPcmKontrahent.czyObslugaTypuKarty(ires);
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        // Unlike TKontrahentUdrRowConverter, this converter takes no account flag; getKontoId only
        // decides whether the extra column is selected.
        udrIterator = TSqlDbNamedFactory.readIteratorWithRowConv(ires, sqlQuery, params, new TKontrahentTylkoStaliKlienciUdrRowConverter(ires, objslugujTypKarty), releaseResource);

        return udrIterator;
    }

    /**
     * Clears IndeksCentr on every row in one unconditional UPDATE. Zmiana is left as it was, so
     * the change-based reads above will not treat these rows as changed.
     */
    static public void deleteAllIndeksCentr(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
        TSqlDbNamedFactory.write(resource, "UPDATE Kontrahent SET IndeksCentr=''", TSqlDbNamedFactory.createEmptyParamList(), "", releaseResource); // NOI18N
    }

    //-- SELECT

    static public UdrStruct kontrahentRead(int KontrId, ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
        // Returns the raw row, with no converter, or null when KontrId does not exist; field names
        // are the table's column names.
        String sql = "SELECT * FROM Kontrahent WHERE KontrId=:KontrId"; // NOI18N
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add((TSqlDbNamedFactory.createParam("KontrId", KontrId))); // NOI18N
        UdrStruct str = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, releaseResource);

        return str;
    }

    /**
     * Reads one row through TKontrahentUdrRowConverter built with no arguments. That converter
     * holds no resource, so it runs no per-row reads: LicensePlates is an empty table,
     * CarDriverNames is "", the description-based fields keep their defaults and TypKarty is 0.
     */
    static public UdrStruct kontrahentReadForSynch(int KontrId, ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException {
        String sql;
        sql = "SELECT Kontrahent.* " + // NOI18N
            " FROM Kontrahent " + // NOI18N
            "WHERE KontrId=:KontrId "; // NOI18N
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add((TSqlDbNamedFactory.createParam("KontrId", KontrId))); // NOI18N

        // No Sklep join is made here, so IsShop, MagazynCentralny and NrSklepu come out as false,
        // false and 0.
        UdrStruct str = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, new TKontrahentUdrRowConverter(), releaseResource);

        return str;
    }

    /**
     * Returns the card code only for a receiver row; a non-receiver or missing id gives null. The
     * field is read in lower case, the same spelling as in the select list.
     */
    static public String readKodKartyByKontrid(int kontrid, ISqlDbResource resource, final boolean releaseResource) throws ESqlDbException, UdrException {
        String sql = "SELECT kodkarty FROM Kontrahent where kontrid = ? AND Odbiorca=1";
        List<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, kontrid));
        // Returns null when there is no matching Odbiorca row.
        UdrStruct locKontrStruct = TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, params, null, releaseResource);
        return locKontrStruct == null ? null : locKontrStruct.getFieldStringValue("kodkarty");
    }

    //-- INSERT

	private static String kontrahentInsert(){ 
		// Positional INSERT with one ? per column. Zmiana is not a parameter: GETDATE() stamps the
		// row with the database server's clock. The order of column names here must match the
		// parameter indexes 1..36 set in writeKontrahent.
		return  "INSERT INTO Kontrahent(" +  // NOI18N 
				"nazwa,naprzelewie1,naprzelewie2,skrot, ulica,kod,miasto,telefon, " +  // NOI18N 
				" fax,email,bank,konto , nip,staly,dostawca,rabatdost, " +  // NOI18N 
				" formaplatdost,termPlatDost,czasRealZam,producent, " +  // NOI18N 
				" odbiorca,rabatodb,formaplatodb,termplatodb, " +  // NOI18N 
				"maxkredyt,maxpotermplat,kodkarty,kartaaktywna, " +  // NOI18N 
				"termwaznkarty, poziomrabatu, nranalityki, kodKontr, " +  // NOI18N 
				"zakPracChron, aktywny, rezerwa1,rezerwa2," +  // NOI18N 
				"zmiana " +  // NOI18N 
				") " +  // NOI18N 
				"Values(?,?,?,?, " +  // NOI18N 
				"?,?,?,?, " +  // NOI18N 
				"?,?,?,?, " +  // NOI18N 
				"?,?,?,?, " +  // NOI18N 
				"?,?,?,?,  " +  // NOI18N 
				"?,?,?,?, " +  // NOI18N 
				"?,?,?,?, " +  // NOI18N 
				"?,?,?,?, " +  // NOI18N 
				"?,?,?,?," +  // NOI18N 
				"GETDATE()" +  // NOI18N 
				")"; // NOI18N 
	}
	
    /**
     * Inserts a new counterparty from an externally shaped structure whose fields have English
     * names (name, city, zipcode, Cards and so on). Each value is used only when the field exists,
     * is non-null and has the expected Java type; otherwise the default below stays. Strings are
     * cut to column widths before binding. The result is whatever TSqlDbFactory.write returns for
     * sTableName.
     */
    static public int writeKontrahent(final UdrStruct structKontrahent, ISqlDbResource ires, String sTableName, final boolean releaseResource) throws UdrException,
        ESqlDbException {

        IDateTime Permanent = null;
        try {
            // Default card expiry: 31 December four years after the current year, so a current
            // year Y gives 31 December of Y+4. If that date cannot be built, the current date and
            // time are used.
            Permanent = TDateTimeFactory.createDateTime(TDateTimeFactory.createDateTime().getYear() + 4, 12, 31);
        } catch (EInvalidDateTimeException ex) {
            Permanent = TDateTimeFactory.createDateTime();
        }

        // The SQL text comes from kontrahentInsert, whose column order the parameter indexes
        // further down depend on.
        String sql = kontrahentInsert();

        // kontrahent
 
		String locNazwa = ""; // NOI18N 
		String locNaPrzelewie1 = ""; 
		String locNaPrzelewie2 = ""; 
		String locSkrot = ""; 
		String locUlica = ""; 
		String locKod = ""; 
		String locMiasto = ""; 
		String locTelefon = ""; 
		String locFax = ""; 
		String locEMail = ""; 
		String locBank = ""; 
		String locKonto = ""; 
		String locNIP = ""; 
		// Role flags, terms and discounts default to 0, so a structure that carries only a name
		// inserts a counterparty with no roles.
		Integer locStaly = 0; 
		Integer locDostawca = 0; 
		BigDecimal locRabatDost = new BigDecimal(0); 
		Integer locFormaPlatDost = 0; 
		Integer locTermPlatDost = 0; 
		Integer locCzasRealZam = 0; 
		Integer locProducent = 0; 
		Integer locOdbiorca = 0; 
		BigDecimal locRabatOdb = new BigDecimal(0); 
		Integer locFormaPlatOdb = 0; 
		Integer locTermPlatOdb = 0; 
		BigDecimal locMaxKredyt = new BigDecimal(0); 
		// MaxPoTermPlat defaults to -1, the same value writeOrUpdateKontrahent uses when inserting
		// without that field.
		Integer locMaxPoTermPlat = -1; 
		String locKodKarty = ""; 
		Integer locKartaAktywna = 0; 
		// Card expiry starts as the computed default and is replaced only when the first card in
		// Cards carries a Date.
		Timestamp locTermWaznKarty = new Timestamp(Permanent.getTime().getTime()); 
		Integer locPoziomRabatu = 0; 
		String locNrAnalityki = ""; 
		String locKodKontr = ""; 
		Integer locZakPracChron = 0; 
		// New counterparties are written as active; nothing in the input structure can change this
		// value.
		int locAktywny = 1; 
		String locRezerwa1 = ""; 
		String locRezerwa2 = ""; 

		
		// Three-step check used for every optional field: hasField avoids reading a missing field,
		// the null test skips empty values, and the instanceof test keeps a mistyped value (for
		// example a number under "name") from reaching a typed getter.
		if (structKontrahent.hasField( "name" )) {
			if (structKontrahent.getFieldObjectValue( "name" ) != null) {
				if (structKontrahent.getFieldObjectValue( "name" ) instanceof String) 
					locNazwa = structKontrahent.getFieldStringValue( "name" );
			}
		}
		
		if (structKontrahent.hasField( "city" )) { 
			if (structKontrahent.getFieldObjectValue( "city" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "city" ) instanceof String) 
					locMiasto = structKontrahent.getFieldStringValue( "city" ); 
			} 
		} 

		if (structKontrahent.hasField( "zipcode" )) { 
			if (structKontrahent.getFieldObjectValue( "zipcode" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "zipcode" ) instanceof String) 
					locKod = structKontrahent.getFieldStringValue( "zipcode" ); 
			} 
		} 

		if (structKontrahent.hasField( "street" )) { 
			if (structKontrahent.getFieldObjectValue( "street" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "street" ) instanceof String) 
					locUlica = structKontrahent.getFieldStringValue( "street" ); 
			} 
		} 

		if (structKontrahent.hasField( "bankname" )) { 
			if (structKontrahent.getFieldObjectValue( "bankname" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "bankname" ) instanceof String) 
					locBank = structKontrahent.getFieldStringValue( "bankname" ); 
			} 
		} 

		
		if (structKontrahent.hasField( "bankAccount" )) { 
			if (structKontrahent.getFieldObjectValue( "bankAccount" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "bankAccount" ) instanceof String) 
					locKonto = structKontrahent.getFieldStringValue( "bankAccount" ); 
			} 
		} 

		
		if (structKontrahent.hasField( "nip" )) { 
			if (structKontrahent.getFieldObjectValue( "nip" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "nip" ) instanceof String) 
					locNIP = structKontrahent.getFieldStringValue( "nip" ); 
			} 
		} 

		if (structKontrahent.hasField( "phonenumber" )) { 
			if (structKontrahent.getFieldObjectValue( "phonenumber" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "phonenumber" ) instanceof String) 
					locTelefon = structKontrahent.getFieldStringValue( "phonenumber" ); 
			} 
		} 
		
		if (structKontrahent.hasField( "email" )) { 
			if (structKontrahent.getFieldObjectValue( "email" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "email" ) instanceof String) 
					locEMail = structKontrahent.getFieldStringValue( "email" ); 
			} 
		} 

		// DiscountLevel goes to PoziomRabatu unchanged; only an Integer is accepted.
		if (structKontrahent.hasField( "DiscountLevel" )) { 
			if (structKontrahent.getFieldObjectValue( "DiscountLevel" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "DiscountLevel" ) instanceof Integer) 
					locPoziomRabatu = structKontrahent.getFieldIntegerValue( "DiscountLevel" ); 
			} 
		} 

		
		// The incoming discount is a percentage and RabatOdb stores a fraction: moving the decimal
		// point two places left turns 15 into 0.15. The converters do the reverse when they fill
		// DiscountRate.
		if (structKontrahent.hasField( "DiscountRate" )) { 
			if (structKontrahent.getFieldObjectValue( "DiscountRate" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "DiscountRate" ) instanceof BigDecimal) 
					locRabatOdb = TNumbersFactory.createNumber(structKontrahent.getFieldBigDecimalValue( "DiscountRate" )).moveDecimalPoint(-2).asBigDecimal();
			} 
		} 

		
		if (structKontrahent.hasField( "AbbrevName" )) { 
			if (structKontrahent.getFieldObjectValue( "AbbrevName" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "AbbrevName" ) instanceof String) 
					locSkrot = structKontrahent.getFieldStringValue( "AbbrevName" ); 
			} 
		} 

		
		// Points are encoded into Rezerwa1 starting from an empty option string, so a counterparty
		// inserted here has no trade-level or supplier option codes, only the loyalty part.
		if (structKontrahent.hasField( "LoyaltyPoints" )) { 
			if (structKontrahent.getFieldObjectValue( "LoyaltyPoints" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "LoyaltyPoints" ) instanceof BigDecimal) { 
					locRezerwa1 = TPcmLoyalty.zakodujPunkty("", TNumbersFactory.createNumber(structKontrahent.getFieldBigDecimalValue( "LoyaltyPoints" ))); 
				} 
			} 
		} 

		// IsRetailCustomer is checked first. IsCustomer is consulted only when that left Odbiorca
		// at 0, so IsRetailCustomer=false with IsCustomer=true still gives Odbiorca 1, while
		// IsRetailCustomer=true always wins.
		if (structKontrahent.hasField( "IsRetailCustomer" )) { 
			if (structKontrahent.getFieldObjectValue( "IsRetailCustomer" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "IsRetailCustomer" ) instanceof Boolean) 
					locOdbiorca = structKontrahent.getFieldBooleanValue( "IsRetailCustomer" ) ? 1 : 0; 
			} 
		} 

		if (locOdbiorca == 0) { 
			if (structKontrahent.hasField( "IsCustomer" )) { 
				if (structKontrahent.getFieldObjectValue( "IsCustomer" ) != null) { 
					if (structKontrahent.getFieldObjectValue( "IsCustomer" ) instanceof Boolean) 
						locOdbiorca = structKontrahent.getFieldBooleanValue( "IsCustomer" ) ? 1 : 0; 
				} 
			} 
		} 
 
		if (structKontrahent.hasField( "IsManufacturer" )) { 
			if (structKontrahent.getFieldObjectValue( "IsManufacturer" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "IsManufacturer" ) instanceof Boolean) 
					locProducent = structKontrahent.getFieldBooleanValue( "IsManufacturer" ) ? 1 : 0; 
			} 
		} 

		if (structKontrahent.hasField( "IsSupplier" )) { 
			if (structKontrahent.getFieldObjectValue( "IsSupplier" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "IsSupplier" ) instanceof Boolean) 
					locDostawca = structKontrahent.getFieldBooleanValue( "IsSupplier" ) ? 1 : 0; 
			} 
		} 

		
		if (structKontrahent.hasField( "IsShop" )) { 
			if (structKontrahent.getFieldObjectValue( "IsShop" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "IsShop" ) instanceof Boolean) {
				}
			} 
		} 

		
		if (structKontrahent.hasField( "IsCentralStore" )) { 
			if (structKontrahent.getFieldObjectValue( "IsCentralStore" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "IsCentralStore" ) instanceof Boolean) {
				}
			} 
		} 

		// Only the first element of the Cards table is used; a counterparty has a single card
		// code, activity flag and expiry in this table.
		if (structKontrahent.hasField( "Cards" )) { 
			if (structKontrahent.getFieldObjectValue( "Cards" ) != null) { 
				if (structKontrahent.getFieldObjectValue( "Cards" ) instanceof UdrTable) { 
					UdrTable table = structKontrahent.getFieldTableValue( "Cards" );
					if (table.getCount() > 0) { 
						UdrStruct structCard = (UdrStruct)table.getValue( 0 );
						
						if (structCard.hasField( "Date" )) {
							if (structCard.getFieldObjectValue( "Date" ) != null) { 
								if (structCard.getFieldObjectValue( "Date" ) instanceof Date) 
									locTermWaznKarty = new Timestamp(structCard.getFieldDateValue( "Date" ).getTime()); 
							} 
						} 
						
						// Lock is inverted into KartaAktywna: Lock=true stores 0 (inactive),
						// Lock=false stores 1. Without a Lock value the default 0 stays, so a card
						// given without Lock is inserted as inactive.
						if (structCard.hasField( "Lock" )) { 
							if (structCard.getFieldObjectValue( "Lock" ) != null) {
								if (structCard.getFieldObjectValue( "Lock" ) instanceof Boolean) 
									locKartaAktywna = structCard.getFieldBooleanValue( "Lock" ) ? 0 : 1; 
							} 
						} 
						
						// The card code is cut to 20 characters when bound as parameter 27.
						if (structCard.hasField( "CardCode" )) { 
							if (structCard.getFieldObjectValue( "CardCode" ) != null) { 
								if (structCard.getFieldObjectValue( "CardCode" ) instanceof String) 
									locKodKarty = structCard.getFieldStringValue( "CardCode" ); 
							} 
						} 
					} 
				} 
			} 
		} 

			
		//-- values

		List<ISqlDbStatementBaseParam> sqlParams = TSqlDbFactory.createEmptyParamList();

		// Each index must match the position of its column in kontrahentInsert, and strMax lengths
		// follow the column widths used in all writers here: for example, a 130-character name is
		// stored as its first 120 characters.
		sqlParams.add(TSqlDbFactory.createParam(1, strMax(locNazwa, 120))); // kontrahent.nazwa
		sqlParams.add(TSqlDbFactory.createParam(2, strMax(locNaPrzelewie1, 40))); // kontrahent.naprzelewie1
		sqlParams.add(TSqlDbFactory.createParam(3, strMax(locNaPrzelewie2, 40))); // kontrahent.naprzelewie2
		sqlParams.add(TSqlDbFactory.createParam(4, strMax(locSkrot, 40))); // kontrahent.skrot
		sqlParams.add(TSqlDbFactory.createParam(5, strMax(locUlica, 60))); // kontrahent.ulica
		sqlParams.add(TSqlDbFactory.createParam(6, strMax(locKod, 10))); // kontrahent.kod
		sqlParams.add(TSqlDbFactory.createParam(7, strMax(locMiasto, 40))); // kontrahent.miasto
		sqlParams.add(TSqlDbFactory.createParam(8, strMax(locTelefon, 60))); // kontrahent.telefon
		sqlParams.add(TSqlDbFactory.createParam(9, strMax(locFax, 60))); // kontrahent.fax
		sqlParams.add(TSqlDbFactory.createParam(10, strMax(locEMail, 60))); // kontrahent.email
		sqlParams.add(TSqlDbFactory.createParam(11, strMax(locBank, 60))); // kontrahent.bank
		sqlParams.add(TSqlDbFactory.createParam(12, strMax(locKonto, 60))); // kontrahent.konto
		sqlParams.add(TSqlDbFactory.createParam(13, strMax(locNIP, 40))); // kontrahent.nip
		sqlParams.add(TSqlDbFactory.createParam(14, locStaly)); // kontrahent.staly
		sqlParams.add(TSqlDbFactory.createParam(15, locDostawca)); // kontrahent.dostawca
		sqlParams.add(TSqlDbFactory.createParam(16, locRabatDost)); // kontrahent.rabatdost
		sqlParams.add(TSqlDbFactory.createParam(17, locFormaPlatDost)); // kontrahent.formaplatdost
		sqlParams.add(TSqlDbFactory.createParam(18, locTermPlatDost)); // kontrahent.termPlatDost
		sqlParams.add(TSqlDbFactory.createParam(19, locCzasRealZam)); // kontrahent.czasRealZam
		sqlParams.add(TSqlDbFactory.createParam(20, locProducent)); // kontrahent.producent
		sqlParams.add(TSqlDbFactory.createParam(21, locOdbiorca)); // kontrahent.odbiorca
		sqlParams.add(TSqlDbFactory.createParam(22, locRabatOdb)); // kontrahent.rabatodb
		sqlParams.add(TSqlDbFactory.createParam(23, locFormaPlatOdb)); // kontrahent.formaplatodb
		sqlParams.add(TSqlDbFactory.createParam(24, locTermPlatOdb)); // kontrahent.termplatodb
		sqlParams.add(TSqlDbFactory.createParam(25, locMaxKredyt)); // kontrahent.maxkredyt
		sqlParams.add(TSqlDbFactory.createParam(26, locMaxPoTermPlat)); // kontrahent.maxpotermplat
		sqlParams.add(TSqlDbFactory.createParam(27, strMax(locKodKarty, 20))); // kontrahent.kodkarty
		sqlParams.add(TSqlDbFactory.createParam(28, locKartaAktywna)); // kontrahent.kartaaktywna
		// Bound as a java.sql.Timestamp built from the chosen date, either the first card's Date
		// or the default four-year expiry.
		sqlParams.add(TSqlDbFactory.createParam(29, locTermWaznKarty)); // kontrahent.termwaznkarty
		sqlParams.add(TSqlDbFactory.createParam(30, locPoziomRabatu)); // kontrahent.poziomrabatu
		sqlParams.add(TSqlDbFactory.createParam(31, strMax(locNrAnalityki, 20))); // kontrahent.nranalityki
		sqlParams.add(TSqlDbFactory.createParam(32, strMax(locKodKontr, 20))); // kontrahent.kodKontr
		sqlParams.add(TSqlDbFactory.createParam(33, locZakPracChron)); // kontrahent.zakPracChron
		sqlParams.add(TSqlDbFactory.createParam(34, locAktywny)); // kontrahent.aktywny
		sqlParams.add(TSqlDbFactory.createParam(35, strMax(locRezerwa1, 40))); // kontrahent.rezerwa1
		sqlParams.add(TSqlDbFactory.createParam(36, strMax(locRezerwa2, 40))); // kontrahent.rezerwa2
		
		//-------------------------------------------------------
		
        return TSqlDbFactory.write(ires, sql, sqlParams, sTableName, releaseResource);
    }

    //-- select kontrid, indeks centr

    static public UdrClosableIterator kontrahentReadIdAndIndeksCentr(ISqlDbResource ires, final boolean releaseResource) throws ESqlDbException {

        // Reads id, central index and the role flags of every row with no filter; the caller must
        // close the iterator.
        String sql = "SELECT KontrId,IndeksCentr,Staly,Producent,Dostawca,Odbiorca FROM Kontrahent"; // NOI18N

        UdrClosableIterator udrIterator = TSqlDbFactory.readIteratorWithRowConv(ires, sql, TSqlDbFactory.createEmptyParamList(), null, releaseResource);

        return udrIterator;
    }

    static public UdrClosableIterator kontrahentReadIdAndCentraKontrIdForJD(ISqlDbResource ires, final boolean releaseResource) throws ESqlDbException {

        // Takes the central index from a KontrOpis row with Znaczenie 9, the same value
        // writeZnaczenieCentrKontrId stores, and aliases it as IndeksCentr so callers can treat
        // both reads alike. The WHERE clause on the joined table removes counterparties that have
        // no such description row, so the outer join acts like an inner join here.
        String sql = "SELECT K.KontrId,Staly,Producent,Dostawca,Odbiorca,KO.Tekst AS IndeksCentr FROM Kontrahent K LEFT OUTER JOIN KontrOpis KO ON K.KontrId=KO.KontrID WHERE KO.Znaczenie=9"; // NOI18N

        UdrClosableIterator udrIterator = TSqlDbFactory.readIteratorWithRowConv(ires, sql, TSqlDbFactory.createEmptyParamList(), null, releaseResource);

        return udrIterator;
    }

    //------------------

    static public UdrClosableIterator kontrahentReadIdAndNIP(ISqlDbResource ires, final boolean releaseResource) throws ESqlDbException {

        // Returns id and NIP for every row, with no converter and no filtering; empty or NULL NIP
        // values are returned as they are.
        String sql = "SELECT KontrId, NIP FROM Kontrahent"; // NOI18N

        UdrClosableIterator udrIterator = TSqlDbFactory.readIteratorWithRowConv(ires, sql, TSqlDbFactory.createEmptyParamList(), null, releaseResource);

        return udrIterator;
    }

    /**
     * Each true flag adds an "= 1" condition and the conditions are combined with AND; a false
     * flag adds no condition (it does not mean "= 0"). For example, (true, false, true, false)
     * counts rows with Dostawca=1 AND Odbiorca=1. Returns 0 when no row or no KontrahentCount
     * field comes back.
     */
    static public int readCustomersCountForType(boolean bIsDostawca, boolean bIsProducent, boolean bIsOdbiorca,
        boolean bIsAktywny, ISqlDbResource ires, final boolean releaseResource) throws UdrException, ESqlDbException {
        String sql = "SELECT COUNT(*) AS KontrahentCount FROM Kontrahent WHERE 1=1"; // NOI18N
        if (bIsDostawca) {
            sql += " AND Dostawca=1"; // NOI18N
        }
        if (bIsProducent) {
            sql += " AND Producent=1"; // NOI18N
        }
        if (bIsOdbiorca) {
            sql += " AND Odbiorca=1"; // NOI18N
        }
        if (bIsAktywny) {
            sql += " AND Aktywny=1"; // NOI18N
        }
        UdrStruct udrCustomersCount = TSqlDbNamedFactory.readStructOrNullWithRowConv(ires, sql, TSqlDbNamedFactory.createEmptyParamList(), null, releaseResource);
        if (udrCustomersCount != null && udrCustomersCount.hasField("KontrahentCount")) { // NOI18N
            return udrCustomersCount.getFieldIntegerValue("KontrahentCount");
        } else {
            return 0;
        }
    }

    static public void updateIndeksCentr(Integer IdKontrahenta, String IndeksCentr, ISqlDbResource ires, boolean releaseResource) throws UdrException,
        ESqlDbException {
        // Sets the central index of one counterparty without touching Zmiana, so change-based
        // reads do not see this update.
        String sql = "UPDATE Kontrahent SET IndeksCentr=:indeksCentr WHERE KontrId=:kontrId"; // NOI18N

        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("kontrId", IdKontrahenta)); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("indeksCentr", IndeksCentr)); // NOI18N

        TSqlDbNamedFactory.write(ires, sql, params, "", releaseResource); // NOI18N
    }

    /**
     * Replaces the Znaczenie 9 description of one counterparty: the old rows are deleted, then one
     * new row with TekstCentr is inserted. Znaczenie is bound as the string "9".
     */
    static public void writeZnaczenieCentrKontrId(Integer IdKontrahentCentr, String TekstCentr, ISqlDbResource ires, boolean releaseResource) throws UdrException,
        ESqlDbException {
        // usunięcie dotychczasowej wartości ZnaczenieCentrKontrId
        String sqlDelete = "DELETE FROM KontrOpis WHERE KontrId=:KontrId AND Znaczenie=:Znaczenie"; // NOI18N

        List<ISqlDbStatementBaseParam> paramsDelete = TSqlDbNamedFactory.createEmptyParamList();
        paramsDelete.add(TSqlDbNamedFactory.createParam("kontrId", IdKontrahentCentr)); // NOI18N
        paramsDelete.add(TSqlDbNamedFactory.createParam("Znaczenie", "9")); // NOI18N

        // The delete passes false for releaseResource so the resource stays available for the
        // insert; only the second write uses the caller's flag.
        TSqlDbNamedFactory.write(ires, sqlDelete, paramsDelete, "", false); // NOI18N

        // dodać nowy znaczenie centr kontr id
        String sqlInsert = "INSERT INTO KontrOpis(KontrId,Znaczenie,Tekst) VALUES (:KontrId,:Znaczenie,:Tekst)"; // NOI18N

        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("kontrId", IdKontrahentCentr)); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Znaczenie", "9")); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Tekst", TekstCentr)); // NOI18N

        TSqlDbNamedFactory.write(ires, sqlInsert, params, "", releaseResource); // NOI18N
    }

    /**
     * Named-parameter UPDATE or INSERT over the same column set, including AkwId, CentrKontrId and
     * IndeksCentr; the UPDATE is keyed by KontrId. writeNewKontrahent must supply a parameter for
     * every name that appears here.
     */
    private static String saveKontrahent(boolean isUpdate) {
        if (isUpdate) {
            return "UPDATE Kontrahent SET AkwId=:AkwId, Nazwa=:Nazwa, NaPrzelewie1=:NaPrzelewie1, NaPrzelewie2=:NaPrzelewie2, Skrot=:Skrot, Ulica=:Ulica, Kod=:Kod, Miasto=:Miasto, Telefon=:Telefon, Fax=:Fax, EMail=:EMail, Bank=:Bank, Konto=:Konto, NIP=:NIP, Staly=:Staly, Dostawca=:Dostawca, RabatDost=:RabatDost, FormaPlatDost=:FormaPlatDost, TermPlatDost=:TermPlatDost, CzasRealZam=:CzasRealZam, Producent=:Producent, Odbiorca=:Odbiorca, RabatOdb=:RabatOdb, FormaPlatOdb=:FormaPlatOdb, TermPlatOdb=:TermPlatOdb, MaxKredyt=:MaxKredyt, MaxPoTermPlat=:MaxPoTermPlat, KodKarty=:KodKarty, KartaAktywna=:KartaAktywna, TermWaznKarty=:TermWaznKarty, PoziomRabatu=:PoziomRabatu, NrAnalityki=:NrAnalityki, KodKontr=:KodKontr, ZakPracChron=:ZakPracChron, Aktywny=:Aktywny, Rezerwa1=:Rezerwa1, Rezerwa2=:Rezerwa2, CentrKontrId=:CentrKontrId, Zmiana=:Zmiana, IndeksCentr=:IndeksCentr WHERE KontrId=:KontrId"; // NOI18N
        }
        return "INSERT INTO Kontrahent(AkwId,Nazwa,NaPrzelewie1,NaPrzelewie2,Skrot,Ulica,Kod,Miasto,Telefon,Fax,EMail,Bank,Konto,NIP,Staly,Dostawca,RabatDost,FormaPlatDost,TermPlatDost,CzasRealZam,Producent,Odbiorca,RabatOdb,FormaPlatOdb,TermPlatOdb,MaxKredyt,MaxPoTermPlat,KodKarty,KartaAktywna,TermWaznKarty,PoziomRabatu,NrAnalityki,KodKontr,ZakPracChron,Aktywny,Rezerwa1,Rezerwa2,CentrKontrId,Zmiana,IndeksCentr) VALUES(:AkwId,:Nazwa,:NaPrzelewie1,:NaPrzelewie2,:Skrot,:Ulica,:Kod,:Miasto,:Telefon,:Fax,:EMail,:Bank,:Konto,:NIP,:Staly,:Dostawca,:RabatDost,:FormaPlatDost,:TermPlatDost,:CzasRealZam,:Producent,:Odbiorca,:RabatOdb,:FormaPlatOdb,:TermPlatOdb,:MaxKredyt,:MaxPoTermPlat,:KodKarty,:KartaAktywna,:TermWaznKarty,:PoziomRabatu,:NrAnalityki,:KodKontr,:ZakPracChron,:Aktywny,:Rezerwa1,:Rezerwa2,:CentrKontrId,:Zmiana,:IndeksCentr)"; // NOI18N
    }

    /**
     * Same statements as saveKontrahent plus ZmianaKk20Synch, which writeNewKontrahentForSynch
     * fills with the same timestamp as Zmiana.
     */
    private static String saveKontrahentForSynch(boolean isUpdate) {
        if (isUpdate) {
            return "UPDATE Kontrahent SET AkwId=:AkwId, Nazwa=:Nazwa, NaPrzelewie1=:NaPrzelewie1, NaPrzelewie2=:NaPrzelewie2, Skrot=:Skrot, Ulica=:Ulica, Kod=:Kod, Miasto=:Miasto, Telefon=:Telefon, Fax=:Fax, EMail=:EMail, Bank=:Bank, Konto=:Konto, NIP=:NIP, Staly=:Staly, Dostawca=:Dostawca, RabatDost=:RabatDost, FormaPlatDost=:FormaPlatDost, TermPlatDost=:TermPlatDost, CzasRealZam=:CzasRealZam, Producent=:Producent, Odbiorca=:Odbiorca, RabatOdb=:RabatOdb, FormaPlatOdb=:FormaPlatOdb, TermPlatOdb=:TermPlatOdb, MaxKredyt=:MaxKredyt, MaxPoTermPlat=:MaxPoTermPlat, KodKarty=:KodKarty, KartaAktywna=:KartaAktywna, TermWaznKarty=:TermWaznKarty, PoziomRabatu=:PoziomRabatu, NrAnalityki=:NrAnalityki, KodKontr=:KodKontr, ZakPracChron=:ZakPracChron, Aktywny=:Aktywny, Rezerwa1=:Rezerwa1, Rezerwa2=:Rezerwa2, CentrKontrId=:CentrKontrId, Zmiana=:Zmiana,ZmianaKk20Synch=:ZmianaKk20Synch, IndeksCentr=:IndeksCentr WHERE KontrId=:KontrId"; // NOI18N
        }
        return "INSERT INTO Kontrahent(AkwId,Nazwa,NaPrzelewie1,NaPrzelewie2,Skrot,Ulica,Kod,Miasto,Telefon,Fax,EMail,Bank,Konto,NIP,Staly,Dostawca,RabatDost,FormaPlatDost,TermPlatDost,CzasRealZam,Producent,Odbiorca,RabatOdb,FormaPlatOdb,TermPlatOdb,MaxKredyt,MaxPoTermPlat,KodKarty,KartaAktywna,TermWaznKarty,PoziomRabatu,NrAnalityki,KodKontr,ZakPracChron,Aktywny,Rezerwa1,Rezerwa2,CentrKontrId,Zmiana,IndeksCentr,ZmianaKk20Synch) VALUES(:AkwId,:Nazwa,:NaPrzelewie1,:NaPrzelewie2,:Skrot,:Ulica,:Kod,:Miasto,:Telefon,:Fax,:EMail,:Bank,:Konto,:NIP,:Staly,:Dostawca,:RabatDost,:FormaPlatDost,:TermPlatDost,:CzasRealZam,:Producent,:Odbiorca,:RabatOdb,:FormaPlatOdb,:TermPlatOdb,:MaxKredyt,:MaxPoTermPlat,:KodKarty,:KartaAktywna,:TermWaznKarty,:PoziomRabatu,:NrAnalityki,:KodKontr,:ZakPracChron,:Aktywny,:Rezerwa1,:Rezerwa2,:CentrKontrId,:Zmiana,:IndeksCentr,:ZmianaKk20Synch)"; // NOI18N
    }

    /**
     * Inserts or fully updates a counterparty from a structure keyed by column names. Every column
     * field is read without a hasField check, except KontrId, AkwId, CentrKontrId and IndeksCentr.
     * Zmiana is taken from the structure, not from the server clock. For an update the caller's
     * KontrId is returned and the write result is discarded; for an insert the write result for
     * sTableName is returned.
     */
    static public int writeNewKontrahent(final UdrStruct structKontrahent, ISqlDbResource ires, String sTableName, final boolean releaseResource) throws UdrException,
        ESqlDbException {
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        // obecność KontrId oznacza aktualizację istniejącego kontrahenta
        boolean isUpdate = false;
        // The presence of KontrId alone decides between UPDATE and INSERT, so a structure read
        // from the database (which carries KontrId) is always saved as an update.
        if (structKontrahent.hasField("KontrId")) {
            params.add(TSqlDbNamedFactory.createParam("KontrId", structKontrahent.getFieldIntegerValue("KontrId"))); // NOI18N
            isUpdate = true;
        }
        // Strings are cut to the column widths before binding, for example Kod to 10 and NIP to 40
        // characters.
        params.add(TSqlDbNamedFactory.createParam("Nazwa", strMax(structKontrahent.getFieldStringValue("Nazwa"), 120))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("NaPrzelewie1", strMax(structKontrahent.getFieldStringValue("NaPrzelewie1"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("NaPrzelewie2", strMax(structKontrahent.getFieldStringValue("NaPrzelewie2"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Skrot", strMax(structKontrahent.getFieldStringValue("Skrot"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Ulica", strMax(structKontrahent.getFieldStringValue("Ulica"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Kod", strMax(structKontrahent.getFieldStringValue("Kod"), 10))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Miasto", strMax(structKontrahent.getFieldStringValue("Miasto"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Telefon", strMax(structKontrahent.getFieldStringValue("Telefon"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Fax", strMax(structKontrahent.getFieldStringValue("Fax"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("EMail", strMax(structKontrahent.getFieldStringValue("EMail"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Bank", strMax(structKontrahent.getFieldStringValue("Bank"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Konto", strMax(structKontrahent.getFieldStringValue("Konto"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("NIP", strMax(structKontrahent.getFieldStringValue("NIP"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Staly", structKontrahent.getFieldIntegerValue("Staly"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Dostawca", structKontrahent.getFieldIntegerValue("Dostawca"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("RabatDost", structKontrahent.getFieldBigDecimalValue("RabatDost"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("FormaPlatDost", structKontrahent.getFieldIntegerValue("FormaPlatDost"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("TermPlatDost", structKontrahent.getFieldIntegerValue("TermPlatDost"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("CzasRealZam", structKontrahent.getFieldIntegerValue("CzasRealZam"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Producent", structKontrahent.getFieldIntegerValue("Producent"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Odbiorca", structKontrahent.getFieldIntegerValue("Odbiorca"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("RabatOdb", structKontrahent.getFieldBigDecimalValue("RabatOdb"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("FormaPlatOdb", structKontrahent.getFieldIntegerValue("FormaPlatOdb"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("TermPlatOdb", structKontrahent.getFieldIntegerValue("TermPlatOdb"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("MaxKredyt", structKontrahent.getFieldBigDecimalValue("MaxKredyt"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("MaxPoTermPlat", structKontrahent.getFieldIntegerValue("MaxPoTermPlat"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("KodKarty", strMax(structKontrahent.getFieldStringValue("KodKarty"), 20))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("KartaAktywna", structKontrahent.getFieldIntegerValue("KartaAktywna"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("TermWaznKarty", structKontrahent.getFieldDateValue("TermWaznKarty"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("PoziomRabatu", structKontrahent.getFieldIntegerValue("PoziomRabatu"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("NrAnalityki", strMax(structKontrahent.getFieldStringValue("NrAnalityki"), 20))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("KodKontr", strMax(structKontrahent.getFieldStringValue("KodKontr"), 20))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("ZakPracChron", structKontrahent.getFieldIntegerValue("ZakPracChron"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Aktywny", structKontrahent.getFieldIntegerValue("Aktywny"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Rezerwa1", strMax(structKontrahent.getFieldStringValue("Rezerwa1"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Rezerwa2", strMax(structKontrahent.getFieldStringValue("Rezerwa2"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Zmiana", structKontrahent.getFieldDateValue("Zmiana"))); // NOI18N
        // The three optional columns are bound as typed NULLs when absent, so every named
        // parameter in the statement has a value and the column gets SQL NULL instead of a zero or
        // an empty string.
        if (structKontrahent.hasField("AkwId")) {
            params.add(TSqlDbNamedFactory.createParam("AkwId", structKontrahent.getFieldIntegerValue("AkwId"))); // NOI18N
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("AkwId", ISqlDbStatementBaseParam.ParamType.INTEGER)); // NOI18N
        }
        if (structKontrahent.hasField("CentrKontrId")) {
            params.add(TSqlDbNamedFactory.createParam("CentrKontrId", structKontrahent.getFieldIntegerValue("CentrKontrId"))); // NOI18N
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("CentrKontrId", ISqlDbStatementBaseParam.ParamType.INTEGER)); // NOI18N
        }
        if (structKontrahent.hasField("IndeksCentr")) {
            params.add(TSqlDbNamedFactory.createParam("IndeksCentr", strMax(structKontrahent.getFieldStringValue("IndeksCentr"), 40))); // NOI18N
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("IndeksCentr", ISqlDbStatementBaseParam.ParamType.STRING)); // NOI18N
        }
        // The update passes an empty table name and returns the KontrId it was given, so the
        // caller gets the same kind of id back in both branches.
        if (isUpdate) {
            TSqlDbNamedFactory.write(ires, saveKontrahent(isUpdate), params, "", releaseResource); // NOI18N
            return structKontrahent.getFieldIntegerValue("KontrId");
        }
        return TSqlDbNamedFactory.write(ires, saveKontrahent(isUpdate), params, sTableName, releaseResource);
    }

    /**
     * Same mapping as writeNewKontrahent, but both Zmiana and ZmianaKk20Synch come from the
     * database server clock plus 150 ms, so the two columns always hold the identical value. A
     * missing server time stops the write with ESqlDbException. Returns KontrId for an update, or
     * the write result for an insert.
     */
    static public int writeNewKontrahentForSynch(final UdrStruct structKontrahent, ISqlDbResource ires, String sTableName, final boolean releaseResource)
        throws Exception {
        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        // obecność KontrId oznacza aktualizację istniejącego kontrahenta
        boolean isUpdate = false;
        // As in writeNewKontrahent, a KontrId field means update; the id is bound once and used
        // only in the UPDATE's WHERE clause.
        if (structKontrahent.hasField("KontrId")) {
            params.add(TSqlDbNamedFactory.createParam("KontrId", structKontrahent.getFieldIntegerValue("KontrId"))); // NOI18N
            isUpdate = true;
        }
        params.add(TSqlDbNamedFactory.createParam("Nazwa", strMax(structKontrahent.getFieldStringValue("Nazwa"), 120))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("NaPrzelewie1", strMax(structKontrahent.getFieldStringValue("NaPrzelewie1"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("NaPrzelewie2", strMax(structKontrahent.getFieldStringValue("NaPrzelewie2"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Skrot", strMax(structKontrahent.getFieldStringValue("Skrot"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Ulica", strMax(structKontrahent.getFieldStringValue("Ulica"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Kod", strMax(structKontrahent.getFieldStringValue("Kod"), 10))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Miasto", strMax(structKontrahent.getFieldStringValue("Miasto"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Telefon", strMax(structKontrahent.getFieldStringValue("Telefon"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Fax", strMax(structKontrahent.getFieldStringValue("Fax"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("EMail", strMax(structKontrahent.getFieldStringValue("EMail"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Bank", strMax(structKontrahent.getFieldStringValue("Bank"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Konto", strMax(structKontrahent.getFieldStringValue("Konto"), 60))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("NIP", strMax(structKontrahent.getFieldStringValue("NIP"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Staly", structKontrahent.getFieldIntegerValue("Staly"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Dostawca", structKontrahent.getFieldIntegerValue("Dostawca"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("RabatDost", structKontrahent.getFieldBigDecimalValue("RabatDost"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("FormaPlatDost", structKontrahent.getFieldIntegerValue("FormaPlatDost"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("TermPlatDost", structKontrahent.getFieldIntegerValue("TermPlatDost"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("CzasRealZam", structKontrahent.getFieldIntegerValue("CzasRealZam"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Producent", structKontrahent.getFieldIntegerValue("Producent"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Odbiorca", structKontrahent.getFieldIntegerValue("Odbiorca"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("RabatOdb", structKontrahent.getFieldBigDecimalValue("RabatOdb"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("FormaPlatOdb", structKontrahent.getFieldIntegerValue("FormaPlatOdb"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("TermPlatOdb", structKontrahent.getFieldIntegerValue("TermPlatOdb"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("MaxKredyt", structKontrahent.getFieldBigDecimalValue("MaxKredyt"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("MaxPoTermPlat", structKontrahent.getFieldIntegerValue("MaxPoTermPlat"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("KodKarty", strMax(structKontrahent.getFieldStringValue("KodKarty"), 20))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("KartaAktywna", structKontrahent.getFieldIntegerValue("KartaAktywna"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("TermWaznKarty", structKontrahent.getFieldDateValue("TermWaznKarty"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("PoziomRabatu", structKontrahent.getFieldIntegerValue("PoziomRabatu"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("NrAnalityki", strMax(structKontrahent.getFieldStringValue("NrAnalityki"), 20))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("KodKontr", strMax(structKontrahent.getFieldStringValue("KodKontr"), 20))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("ZakPracChron", structKontrahent.getFieldIntegerValue("ZakPracChron"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Aktywny", structKontrahent.getFieldIntegerValue("Aktywny"))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Rezerwa1", strMax(structKontrahent.getFieldStringValue("Rezerwa1"), 40))); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("Rezerwa2", strMax(structKontrahent.getFieldStringValue("Rezerwa2"), 40))); // NOI18N
        // AkwId, CentrKontrId and IndeksCentr fall back to typed NULL parameters, matching
        // writeNewKontrahent.
        if (structKontrahent.hasField("AkwId")) {
            params.add(TSqlDbNamedFactory.createParam("AkwId", structKontrahent.getFieldIntegerValue("AkwId"))); // NOI18N
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("AkwId", ISqlDbStatementBaseParam.ParamType.INTEGER)); // NOI18N
        }
        if (structKontrahent.hasField("CentrKontrId")) {
            params.add(TSqlDbNamedFactory.createParam("CentrKontrId", structKontrahent.getFieldIntegerValue("CentrKontrId"))); // NOI18N
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("CentrKontrId", ISqlDbStatementBaseParam.ParamType.INTEGER)); // NOI18N
        }
        if (structKontrahent.hasField("IndeksCentr")) {
            params.add(TSqlDbNamedFactory.createParam("IndeksCentr", strMax(structKontrahent.getFieldStringValue("IndeksCentr"), 40))); // NOI18N
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("IndeksCentr", ISqlDbStatementBaseParam.ParamType.STRING)); // NOI18N
        }

        // czas zmiany pobierany z serwera bazy
        IDateTime serverTime = TSqlDbNamedFactory.readServerTime(ires, false);
        // Null here means the server time could not be read; nothing has been written yet, so no
        // partial update can result.
        if (serverTime == null) {
            throw new ESqlDbException("Błąd przy odczycie daty z serwera"); // NOI18N
        }
        // The server time T is stored as T plus 150 ms in both timestamp columns; for example
        // 12:00:00.000 is written as 12:00:00.150.
        serverTime.addMiliseconds(150);
        params.add(TSqlDbNamedFactory.createParam("Zmiana", serverTime)); // NOI18N
        params.add(TSqlDbNamedFactory.createParam("ZmianaKk20Synch", serverTime)); // NOI18N

        // The update discards the write result and returns the caller's KontrId; the insert
        // returns the factory's result for sTableName.
        if (isUpdate) {
            TSqlDbNamedFactory.write(ires, saveKontrahentForSynch(isUpdate), params, "", releaseResource); // NOI18N
            return structKontrahent.getFieldIntegerValue("KontrId");
        }
        return TSqlDbNamedFactory.write(ires, saveKontrahentForSynch(isUpdate), params, sTableName, releaseResource);
    }

    // usunięcie logiczne - oznaczenie kontrahenta jako nieaktywnego
    static public void deleteKontrahent(Integer IdKontrahenta, ISqlDbResource ires, final boolean releaseResource) throws ESqlDbException {
        // Marks the counterparty inactive and leaves the row in place; Zmiana is not changed, so
        // change-based reads do not pick this up unless zmianaKontrahent is also called.
        String sql = "UPDATE Kontrahent SET Aktywny=0 WHERE KontrId=:KontrId"; // NOI18N

        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("KontrId", IdKontrahenta)); // NOI18N

        TSqlDbNamedFactory.write(ires, sql, params, "", releaseResource); // NOI18N
    }

    static public void zmianaKontrahent(Integer IdKontrahenta, ISqlDbResource ires, final boolean releaseResource) throws ESqlDbException {
        // Stamps Zmiana with the server's GETDATE() for one row, so the next read of changes since
        // an earlier time will return it.
        String sql = "UPDATE Kontrahent SET Zmiana=GETDATE() WHERE KontrId=:KontrId"; // NOI18N

        List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("KontrId", IdKontrahenta)); // NOI18N

        TSqlDbNamedFactory.write(ires, sql, params, "", releaseResource); // NOI18N
    }

    //-- CONVERTER ---------------------------------------------------------------------//

    //-- kontrahent (SELECT *)

    static public class TKontrahentTylkoStaliKlienciUdrRowConverter implements UdrRowConverter {

        /**
         * Resource for the per-row description and KthTypOs reads; when it is null those reads are
         * skipped and the fields keep their defaults.
         */
        private ISqlDbResource dbRes = null;

        /**
         * When true, convertRow copies PoziomRabatu into TypKarty; otherwise TypKarty is always 0.
         */
        private boolean locObslugujTypKarty = false;

        /**
         * The resource given here is used from inside convertRow for every row, while the outer
         * iterator is still reading.
         */
        public TKontrahentTylkoStaliKlienciUdrRowConverter(ISqlDbResource ires, boolean objslugujTypKarty) {
            dbRes = ires;
            locObslugujTypKarty = objslugujTypKarty;
        }

        /**
         * Defines the output layout of 66 fields at positions 0..65; the input map is ignored.
         * Each position here must match the convertedRow index filled in convertRow, and the order
         * is part of the record format, since convertRow returns a plain array.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("Kontrid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Kod", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Miasto", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Ulica", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Bank", new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Konto", new TUdrColumnMapItem(6, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("NIP", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Telefon", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("KodKarty", new TUdrColumnMapItem(9, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("KartaAktywna", new TUdrColumnMapItem(10, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("TermWaznKarty", new TUdrColumnMapItem(11, UdrStruct.FieldType.DATE)); // NOI18N
            columnMap.put("Zmiana", new TUdrColumnMapItem(12, UdrStruct.FieldType.DATE)); // NOI18N
            columnMap.put("Aktywny", new TUdrColumnMapItem(13, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("PoziomRabatu", new TUdrColumnMapItem(14, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("Producent", new TUdrColumnMapItem(15, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("Odbiorca", new TUdrColumnMapItem(16, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("Staly", new TUdrColumnMapItem(17, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("Dostawca", new TUdrColumnMapItem(18, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("LoyaltyPoints", new TUdrColumnMapItem(19, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("Skrot", new TUdrColumnMapItem(20, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("KodKontr", new TUdrColumnMapItem(21, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Fax", new TUdrColumnMapItem(22, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("EMail", new TUdrColumnMapItem(23, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("IndeksCentr", new TUdrColumnMapItem(24, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Sklep", new TUdrColumnMapItem(25, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("DiscountRate", new TUdrColumnMapItem(26, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("LicensePlates", new TUdrColumnMapItem(27, UdrStruct.FieldType.TABLE)); // NOI18N
            columnMap.put("CarDriverNames", new TUdrColumnMapItem(28, UdrStruct.FieldType.STRING)); // NOI18N

            columnMap.put("RabatDost", new TUdrColumnMapItem(29, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("TermPlatDost", new TUdrColumnMapItem(30, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("CzasRealZam", new TUdrColumnMapItem(31, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("RabatOdb", new TUdrColumnMapItem(32, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("TermPlatOdb", new TUdrColumnMapItem(33, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("MaxKredyt", new TUdrColumnMapItem(34, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("MaxPoTermPlat", new TUdrColumnMapItem(35, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("Rezerwa1", new TUdrColumnMapItem(36, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Rezerwa2", new TUdrColumnMapItem(37, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("PoziomCenSprzedazy", new TUdrColumnMapItem(38, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("MagazynCentralny", new TUdrColumnMapItem(39, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("TypKarty", new TUdrColumnMapItem(40, UdrStruct.FieldType.INTEGER)); // NOI18N

            columnMap.put("TylkoStaliKlienci", new TUdrColumnMapItem(41, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("NrDomu", new TUdrColumnMapItem(42, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("NrLokalu", new TUdrColumnMapItem(43, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Poczta", new TUdrColumnMapItem(44, UdrStruct.FieldType.STRING)); // NOI18N

            columnMap.put("Wojewodztwo", new TUdrColumnMapItem(45, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Powiat", new TUdrColumnMapItem(46, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Gmina", new TUdrColumnMapItem(47, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("isCustomerNoReplicateToPos", new TUdrColumnMapItem(48, UdrStruct.FieldType.BOOLEAN)); // NOI18N

            columnMap.put("KontrKrajId", new TUdrColumnMapItem(49, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("KontrahentKontoId", new TUdrColumnMapItem(50, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("OdbPlatnik", new TUdrColumnMapItem(51, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("DostPlatnik", new TUdrColumnMapItem(52, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("ZgodaPrzetwarzania", new TUdrColumnMapItem(53, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("FormaPlatOdb", new TUdrColumnMapItem(54, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("CentralnyIdentyfikatorFlotowy", new TUdrColumnMapItem(55, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("CzynnyPodatnikUE", new TUdrColumnMapItem(56, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("CzynnyPodatnikNonUE", new TUdrColumnMapItem(57, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("CzynnyPodatnikVat", new TUdrColumnMapItem(58, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("BlokadaSprzedazy", new TUdrColumnMapItem(59, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("NaPrzelewie1", new TUdrColumnMapItem(60, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("NaPrzelewie2", new TUdrColumnMapItem(61, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("CzynnyPodatnikVatDataSpr", new TUdrColumnMapItem(62, UdrStruct.FieldType.DATE)); // NOI18N

            columnMap.put("Osoba", new TUdrColumnMapItem(63, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("KthTypOs", new TUdrColumnMapItem(64, UdrStruct.FieldType.TABLE)); // NOI18N
            columnMap.put("OkresRozliczeniowy", new TUdrColumnMapItem(65, UdrStruct.FieldType.STRING)); // NOI18N

            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] sqlColumns) throws UdrException {
            // Must equal the number of entries defined in convertColumnMap; a new field needs both
            // a map entry and a slot here.
            final int columnCount = 66;
            Object[] convertedRow = new Object[columnCount];

            // The key is normalised through getKeyIdAsInt and kept in kontrId, because the
            // description and KthTypOs reads below use it.
            int kontrId = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get("Kontrid").getColumnNumber()]);
            convertedRow[0] = kontrId;
            // The real name is replaced by "Klient " followed by the card code, for example
            // "Klient 1234"; a central warehouse gets its real name back further down.
            convertedRow[1] = "Klient " + sqlColumns[columnMap.get("KodKarty").getColumnNumber()];
            // Postal code, street, bank, account, NIP and phone start as empty strings; only
            // Miasto is copied as read from the row.
            convertedRow[2] = "";
            convertedRow[3] = sqlColumns[columnMap.get("Miasto").getColumnNumber()];
            convertedRow[4] = "";
            convertedRow[5] = "";
            convertedRow[6] = "";
            convertedRow[7] = "";
            convertedRow[8] = "";

            convertedRow[9] = sqlColumns[columnMap.get("KodKarty").getColumnNumber()];
            convertedRow[10] = sqlColumns[columnMap.get("KartaAktywna").getColumnNumber()];
            // An inactive card (KartaAktywna 0) hides the card code. The cast assumes the column
            // arrives as Integer.
            if ((Integer)convertedRow[10] == 0) {
                convertedRow[9] = "";
            }
            convertedRow[11] = sqlColumns[columnMap.get("TermWaznKarty").getColumnNumber()];
            convertedRow[12] = sqlColumns[columnMap.get("Zmiana").getColumnNumber()];
            convertedRow[13] = sqlColumns[columnMap.get("Aktywny").getColumnNumber()];
            convertedRow[14] = sqlColumns[columnMap.get("PoziomRabatu").getColumnNumber()];

            // Stored integer flags become booleans only for the value 1; 0, 2 or any other number
            // gives false.
            convertedRow[15] = ((Integer)sqlColumns[columnMap.get("Producent").getColumnNumber()]) == 1;
            convertedRow[16] = ((Integer)sqlColumns[columnMap.get("Odbiorca").getColumnNumber()]) == 1;
            convertedRow[17] = ((Integer)sqlColumns[columnMap.get("Staly").getColumnNumber()]) == 1;
            convertedRow[18] = ((Integer)sqlColumns[columnMap.get("Dostawca").getColumnNumber()]) == 1;

            // Rezerwa1 carries the options and the loyalty points; decodeRezerwa1 returns defaults
            // for a null value, so LoyaltyPoints is 0 then.
            UdrStruct structOpcje = TPcmKontrahent.decodeRezerwa1((String)sqlColumns[columnMap.get("Rezerwa1").getColumnNumber()]);
            BigDecimal ile = BigDecimal.ZERO;
            // Zero takes a short path; a non-zero integer becomes a BigDecimal, and any failure
            // converting it falls back to zero instead of failing the row.
            if (structOpcje.getFieldIntegerValue("LoyaltyPoints") == 0) {
                ile = BigDecimal.ZERO;
            } else {
                try {
                    ile = new BigDecimal(structOpcje.getFieldIntegerValue("LoyaltyPoints").intValue());
                } catch (Exception e) {
                    ile = BigDecimal.ZERO;
                }
            }
            convertedRow[19] = ile;

            // The stored trade level 0..3 becomes PoziomCenSprzedazy 1..4, for example wholesale
            // (1) becomes 2. Any other value keeps the preset 1.
            convertedRow[38] = 1;
            switch (structOpcje.getFieldIntegerValue("ReceiverDefaultTradeLevel")) {
            case 0:
                convertedRow[38] = 1;
                break;
            case 1:
                convertedRow[38] = 2;
                break;
            case 2:
                convertedRow[38] = 3;
                break;
            case 3:
                convertedRow[38] = 4;
                break;
            }

            // Skrot, Fax and EMail stay blank in this converter, even for a central warehouse;
            // only KodKontr and IndeksCentr are copied.
            convertedRow[20] = "";
            convertedRow[21] = sqlColumns[columnMap.get("KodKontr").getColumnNumber()];

            convertedRow[22] = "";
            convertedRow[23] = "";

            convertedRow[24] = sqlColumns[columnMap.get("IndeksCentr").getColumnNumber()];

            // IsShop exists only when the query joined Sklep; a non-null shop id means the
            // counterparty has a Sklep row.
            convertedRow[25] = columnMap.get("IsShop") != null ? (sqlColumns[columnMap.get("IsShop").getColumnNumber()] != null ? true : false)
                                                               : false; // czy jest sklepem!

            // DiscountRate is RabatOdb as a percentage: 0.15 becomes 15. A missing or NULL
            // RabatOdb leaves zero.
            convertedRow[26] = BigDecimal.ZERO;
            if (columnMap.containsKey("RabatOdb") && sqlColumns[columnMap.get("RabatOdb").getColumnNumber()] != null) {
                convertedRow[26] = TNumbersFactory.createNumber((BigDecimal)sqlColumns[columnMap.get("RabatOdb").getColumnNumber()]).moveDecimalPoint(2).asBigDecimal();
            }

            // No plates or drivers are read in this converter: LicensePlates is always an empty
            // table and CarDriverNames an empty string.
            try {
                UdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                convertedRow[27] = table;
                convertedRow[28] = "";
            } catch (Throwable ex) {
                throw new UdrException(ex.getMessage(), ex);
            }

            // The casts below replace these defaults with the column values, so a NULL in the
            // database reaches the record as null, not as zero or "".
            convertedRow[29] = TNumbersFactory.ZERO.asBigDecimal();
            convertedRow[30] = 0;
            convertedRow[31] = 0;
            convertedRow[32] = TNumbersFactory.ZERO.asBigDecimal();
            convertedRow[33] = 0;
            convertedRow[34] = TNumbersFactory.ZERO.asBigDecimal();
            convertedRow[35] = 0;
            convertedRow[36] = "";
            convertedRow[37] = "";
            convertedRow[29] = (BigDecimal)sqlColumns[columnMap.get("RabatDost").getColumnNumber()];
            convertedRow[30] = (Integer)sqlColumns[columnMap.get("TermPlatDost").getColumnNumber()];
            convertedRow[31] = (Integer)sqlColumns[columnMap.get("CzasRealZam").getColumnNumber()];
            convertedRow[32] = (BigDecimal)sqlColumns[columnMap.get("RabatOdb").getColumnNumber()];
            convertedRow[33] = (Integer)sqlColumns[columnMap.get("TermPlatOdb").getColumnNumber()];
            convertedRow[34] = (BigDecimal)sqlColumns[columnMap.get("MaxKredyt").getColumnNumber()];
            convertedRow[35] = (Integer)sqlColumns[columnMap.get("MaxPoTermPlat").getColumnNumber()];
            convertedRow[36] = (String)sqlColumns[columnMap.get("Rezerwa1").getColumnNumber()];
            convertedRow[37] = (String)sqlColumns[columnMap.get("Rezerwa2").getColumnNumber()];

            // Rola 2 sets MagazynCentralny; without the Sklep join, or with a NULL role, the flag
            // is false.
            if (columnMap.get("Rola") != null && sqlColumns[columnMap.get("Rola").getColumnNumber()] != null) {
                convertedRow[39] = (((Integer)sqlColumns[columnMap.get("Rola").getColumnNumber()]) == 2);
            } else {
                convertedRow[39] = false;
            }

            // For a central warehouse the identity fields blanked above are filled again from the
            // row, so only ordinary customers are anonymised.
            if ((Boolean)convertedRow[39] == true) {
                // wykrycie magazynu centralnego
                convertedRow[1] = sqlColumns[columnMap.get("Nazwa").getColumnNumber()];
                convertedRow[2] = sqlColumns[columnMap.get("Kod").getColumnNumber()];
                convertedRow[3] = sqlColumns[columnMap.get("Miasto").getColumnNumber()];
                convertedRow[4] = sqlColumns[columnMap.get("Ulica").getColumnNumber()];
                convertedRow[5] = sqlColumns[columnMap.get("Bank").getColumnNumber()];
                convertedRow[6] = sqlColumns[columnMap.get("Konto").getColumnNumber()];
                convertedRow[7] = sqlColumns[columnMap.get("NIP").getColumnNumber()];
                convertedRow[8] = sqlColumns[columnMap.get("Telefon").getColumnNumber()];
            }

            // TypKarty mirrors PoziomRabatu only when the card-type rule from configuration is on.
            convertedRow[40] = new Integer(0);
            if (locObslugujTypKarty) {
                convertedRow[40] = sqlColumns[columnMap.get("PoziomRabatu").getColumnNumber()];
            }

            // Always true in this converter, which is how consumers can tell these records from
            // the full ones; the other converter uses position 41 for NrSklepu.
            convertedRow[41] = new Boolean(true); // tylko stali klienci
            //-------------------------------------------------------------------------------//
            // nowe dane
            //-------------------------------------------------------------------------------//

            convertedRow[42] = "";
            // Optional address columns are copied only when they exist in the result and are
            // non-null; otherwise they stay "".
            if (columnMap.get("NrDomu") != null && sqlColumns[columnMap.get("NrDomu").getColumnNumber()] != null) {
                convertedRow[42] = (String)sqlColumns[columnMap.get("NrDomu").getColumnNumber()];
            }

            convertedRow[43] = "";
            if (columnMap.get("NrLokalu") != null && sqlColumns[columnMap.get("NrLokalu").getColumnNumber()] != null) {
                convertedRow[43] = (String)sqlColumns[columnMap.get("NrLokalu").getColumnNumber()];
            }

            convertedRow[44] = "";
            if (columnMap.get("Poczta") != null && sqlColumns[columnMap.get("Poczta").getColumnNumber()] != null) {
                convertedRow[44] = (String)sqlColumns[columnMap.get("Poczta").getColumnNumber()];
            }

            //-------------------------------------------------------------------------------//
            // dodatkowe wartości
            //-------------------------------------------------------------------------------//

            // domyślne dane
            convertedRow[45] = "";
            convertedRow[46] = "";
            convertedRow[47] = "";
            convertedRow[48] = false; //"isCustomerNoReplicateToPos"
            convertedRow[51] = false;
            convertedRow[52] = false;
            convertedRow[55] = null;
            convertedRow[56] = true;
            convertedRow[57] = true;
            convertedRow[58] = TPCMStatusPodatnikaVat.spvCzynny;
            convertedRow[59] = false;
            convertedRow[62] = null;
            convertedRow[65] = "";

            // odczyt danych z opisów kontrahenta
            try {
                if (dbRes != null) {
                    // All wanted description kinds are fetched in one call for this counterparty.
                    // This converter does not request znkoOpcje, so ZgodaPrzetwarzania is never
                    // taken from descriptions here.
                    int[] znaczenia = {TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoGmina.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoNieReplikowacDoPOS.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc(),

                        TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoCentralnyIdentyfikatorFlotowy.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikUE.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikNonUE.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoBlokadaSprzedazy.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoOkresRozliczeniowy.getWartosc()
                    };
                    ArrayList opisy = null;
                    opisy = Pcm72KontrOpis.wczytajWiele(dbRes, kontrId, znaczenia, false);

                    // Each description is matched to one field by its Znaczenie; if two rows share
                    // a Znaczenie, the later one in the list wins.
                    for (int i = 0; i < opisy.size(); i++) {
                        Pcm72KontrOpis opisu = (Pcm72KontrOpis)opisy.get(i);
                        if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc()) {
                            convertedRow[45] = opisu.getTekst();
                        } else {
                            if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc()) {
                                convertedRow[46] = opisu.getTekst();
                            } else {
                                if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoGmina.getWartosc()) {
                                    convertedRow[47] = opisu.getTekst();
                                } else {
                                    if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoNieReplikowacDoPOS.getWartosc()) {
                                        // Flags stored as text are true only for "1"; any other
                                        // text, including "", gives false.
                                        convertedRow[48] = opisu.getTekst().equalsIgnoreCase("1");
                                    } else {
                                        if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc()) {
                                            convertedRow[51] = opisu.getTekst().equalsIgnoreCase("1");
                                        } else {
                                            if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc()) {
                                                convertedRow[52] = opisu.getTekst().equalsIgnoreCase("1");
                                            } else {
                                                if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoCentralnyIdentyfikatorFlotowy.getWartosc()) {
                                                    convertedRow[55] = opisu.getTekst();
                                                } else {
                                                    if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikUE.getWartosc()) {
                                                        // The EU flags are inverted tests: only "0" gives
                                                        // false, so "", "1" or any other text keeps them
                                                        // true.
                                                        convertedRow[56] = !opisu.getTekst().equalsIgnoreCase("0");
                                                    } else {
                                                        if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikNonUE.getWartosc()) {
                                                            convertedRow[57] = !opisu.getTekst().equalsIgnoreCase("0");
                                                        } else {
                                                            if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc()) {
                                                                // VAT status text maps as "0" to
                                                                // spvNiezarejestrowany, "2" to spvZwolniony, and
                                                                // anything else (for example "1" or "") to
                                                                // spvCzynny.
                                                                int val = TPCMStatusPodatnikaVat.spvCzynny;
                                                                if (opisu.getTekst().equalsIgnoreCase("0")) {
                                                                    val = TPCMStatusPodatnikaVat.spvNiezarejestrowany;
                                                                } else {
                                                                    if (opisu.getTekst().equalsIgnoreCase("2")) {
                                                                        val = TPCMStatusPodatnikaVat.spvZwolniony;
                                                                    } else {
                                                                        val = TPCMStatusPodatnikaVat.spvCzynny;
                                                                    }
                                                                }
                                                                convertedRow[58] = val;
                                                            } else {
                                                                if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoBlokadaSprzedazy.getWartosc()) {
                                                                    convertedRow[59] = opisu.getTekst().equalsIgnoreCase("1");
                                                                } else {
                                                                    if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc()) {
                                                                        // The check date is stored as yyyyMMdd text; text
                                                                        // that cannot be parsed throws and, through the
                                                                        // catch below, fails the whole row.
                                                                        convertedRow[62] = TDateTimeFactory.createDateTime("yyyyMMdd",
                                                                            opisu.getTekst()).getTime();
                                                                    } else {
                                                                        if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoOkresRozliczeniowy.getWartosc()) {
                                                                            convertedRow[65] = opisu.getTekst();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                // Any failure in the description reads, including date parsing, becomes a
                // UdrException with the original as its cause, which stops the conversion of this
                // row.
                throw new UdrException(ex.getMessage(), ex);
            }

            // The country id is normalised with getKeyIdAsInt when present and stays null
            // otherwise.
            convertedRow[49] = null;
            if (columnMap.get("KontrKrajId") != null && sqlColumns[columnMap.get("KontrKrajId").getColumnNumber()] != null) {
                convertedRow[49] = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get("KontrKrajId").getColumnNumber()]);

            }

            //KontrahentKontoId
            convertedRow[50] = null;
            // KontrahentKontoId is present only when the query added the loyalty-account subquery;
            // a counterparty without an active account gets null.
            if (columnMap.get("KontrahentKontoId") != null && sqlColumns[columnMap.get("KontrahentKontoId").getColumnNumber()] != null) {
                convertedRow[50] = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get("KontrahentKontoId").getColumnNumber()]);
            }

            // Always false in this converter, since the options description is not read.
            convertedRow[53] = false; // ZgodaPrzetwarzania "ZgodaPrzetwarzania"

            convertedRow[54] = null; // FormaPlat "FormaPlat"
            // FormaPlatOdb is read as a key id, so a NULL payment form gives null here instead of
            // 0.
            if (columnMap.get("FormaPlatOdb") != null && sqlColumns[columnMap.get("FormaPlatOdb").getColumnNumber()] != null) {
                convertedRow[54] = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get("FormaPlatOdb").getColumnNumber()]);
            }

            // NaPrzelewie1/2 keep null when absent, unlike the address fields above, which default
            // to "".
            String colName1 = "NaPrzelewie1";
            convertedRow[60] = null;
            if (columnMap.get(colName1) != null && sqlColumns[columnMap.get(colName1).getColumnNumber()] != null) {
                convertedRow[60] = (String)sqlColumns[columnMap.get(colName1).getColumnNumber()]; // "NaPrzelewie1"
            }

            String colName2 = "NaPrzelewie2";
            convertedRow[61] = null;
            if (columnMap.get(colName2) != null && sqlColumns[columnMap.get(colName2).getColumnNumber()] != null) {
                convertedRow[61] = (String)sqlColumns[columnMap.get(colName2).getColumnNumber()]; // "NaPrzelewie2"
            }

            String colName3 = "Osoba";
            convertedRow[63] = null;
            if (columnMap.get(colName3) != null && sqlColumns[columnMap.get(colName3).getColumnNumber()] != null) {
                convertedRow[63] = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get(colName3).getColumnNumber()]); // "Osoba"
            }

            // Starts as an empty table; it is replaced only when a resource is held and
            // Pcm72KthTypOs reports its table exists, and any failure in that read fails the row.
            UdrTable KthTypOs_table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            try {
                //KthTypOs
                if (dbRes != null && Pcm72KthTypOs.isExistsTable()) {
                    KthTypOs_table = Pcm72KthTypOs.wczytajAsUdrTable(dbRes, kontrId, false);
                }
            } catch (Throwable ex) {
                throw new UdrException(ex.getMessage(), ex);
            }
            convertedRow[64] = KthTypOs_table;

            return convertedRow;
        }

    }

    /**
     * Full-data converter producing 68 fields. Unlike the reduced one it keeps identity and
     * contact data, reads registration plates and drivers, reads the options description for
     * ZgodaPrzetwarzania, and adds payer data, NrSklepu and KontrahentKontoId at their own
     * positions.
     */
    static public class TKontrahentUdrRowConverter implements UdrRowConverter {

        /**
         * When null (no-argument constructor), every per-row read is skipped and the record holds
         * only the row's own columns plus defaults.
         */
        private ISqlDbResource dbRes = null;

        private boolean locObslugujTypKarty = false;

        /**
         * Chooses how plates are read: true lists each Pcm72NrRej of the counterparty, false
         * builds one entry from TPcmKontrOpis.readCarsRegNo. The read methods above pass their
         * getKontoId argument here.
         */
        private boolean locObslugujKonta = false;

        /**
         * All three values are fixed for the converter's lifetime and apply to every row of one
         * iterator.
         */
        public TKontrahentUdrRowConverter(ISqlDbResource ires, boolean objslugujTypKarty, boolean objslugujKonta) {
            dbRes = ires;
            locObslugujTypKarty = objslugujTypKarty;
            locObslugujKonta = objslugujKonta;
        }

        /**
         * Used for single-row synchronisation reads: no resource, card type off, accounts off.
         */
        public TKontrahentUdrRowConverter() {
        }

        /**
         * Output layout of 68 fields at positions 0..67; the positions differ from the reduced
         * converter from 41 on (NrSklepu, KontrahentKontoId, payer fields), so the two records are
         * not interchangeable by index.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("Kontrid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Kod", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Miasto", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Ulica", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Bank", new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Konto", new TUdrColumnMapItem(6, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("NIP", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Telefon", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("KodKarty", new TUdrColumnMapItem(9, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("KartaAktywna", new TUdrColumnMapItem(10, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("TermWaznKarty", new TUdrColumnMapItem(11, UdrStruct.FieldType.DATE)); // NOI18N
            columnMap.put("Zmiana", new TUdrColumnMapItem(12, UdrStruct.FieldType.DATE)); // NOI18N
            columnMap.put("Aktywny", new TUdrColumnMapItem(13, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("PoziomRabatu", new TUdrColumnMapItem(14, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("Producent", new TUdrColumnMapItem(15, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("Odbiorca", new TUdrColumnMapItem(16, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("Staly", new TUdrColumnMapItem(17, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("Dostawca", new TUdrColumnMapItem(18, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("LoyaltyPoints", new TUdrColumnMapItem(19, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("Skrot", new TUdrColumnMapItem(20, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("KodKontr", new TUdrColumnMapItem(21, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Fax", new TUdrColumnMapItem(22, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("EMail", new TUdrColumnMapItem(23, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("IndeksCentr", new TUdrColumnMapItem(24, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Sklep", new TUdrColumnMapItem(25, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("DiscountRate", new TUdrColumnMapItem(26, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("LicensePlates", new TUdrColumnMapItem(27, UdrStruct.FieldType.TABLE)); // NOI18N
            columnMap.put("CarDriverNames", new TUdrColumnMapItem(28, UdrStruct.FieldType.STRING)); // NOI18N

            columnMap.put("RabatDost", new TUdrColumnMapItem(29, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("TermPlatDost", new TUdrColumnMapItem(30, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("CzasRealZam", new TUdrColumnMapItem(31, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("RabatOdb", new TUdrColumnMapItem(32, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("TermPlatOdb", new TUdrColumnMapItem(33, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("MaxKredyt", new TUdrColumnMapItem(34, UdrStruct.FieldType.BIGDECIMAL)); // NOI18N
            columnMap.put("MaxPoTermPlat", new TUdrColumnMapItem(35, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("Rezerwa1", new TUdrColumnMapItem(36, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Rezerwa2", new TUdrColumnMapItem(37, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("PoziomCenSprzedazy", new TUdrColumnMapItem(38, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("MagazynCentralny", new TUdrColumnMapItem(39, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("TypKarty", new TUdrColumnMapItem(40, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("NrSklepu", new TUdrColumnMapItem(41, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("KontrahentKontoId", new TUdrColumnMapItem(42, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("NrDomu", new TUdrColumnMapItem(43, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("NrLokalu", new TUdrColumnMapItem(44, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Poczta", new TUdrColumnMapItem(45, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Wojewodztwo", new TUdrColumnMapItem(46, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Powiat", new TUdrColumnMapItem(47, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("Gmina", new TUdrColumnMapItem(48, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("isCustomerNoReplicateToPos", new TUdrColumnMapItem(49, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("KontrKrajId", new TUdrColumnMapItem(50, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("OdbPlatnik", new TUdrColumnMapItem(51, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("DostPlatnik", new TUdrColumnMapItem(52, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("PlatnikKontrahenta", new TUdrColumnMapItem(53, UdrStruct.FieldType.STRUCT)); // NOI18N
            columnMap.put("KontrahentPlatnikiem", new TUdrColumnMapItem(54, UdrStruct.FieldType.TABLE)); // NOI18N
            columnMap.put("ZgodaPrzetwarzania", new TUdrColumnMapItem(55, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("FormaPlatOdb", new TUdrColumnMapItem(56, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("CentralnyIdentyfikatorFlotowy", new TUdrColumnMapItem(57, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("CzynnyPodatnikUE", new TUdrColumnMapItem(58, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("CzynnyPodatnikNonUE", new TUdrColumnMapItem(59, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("CzynnyPodatnikVat", new TUdrColumnMapItem(60, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("BlokadaSprzedazy", new TUdrColumnMapItem(61, UdrStruct.FieldType.BOOLEAN)); // NOI18N
            columnMap.put("NaPrzelewie1", new TUdrColumnMapItem(62, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("NaPrzelewie2", new TUdrColumnMapItem(63, UdrStruct.FieldType.STRING)); // NOI18N
            columnMap.put("CzynnyPodatnikVatDataSpr", new TUdrColumnMapItem(64, UdrStruct.FieldType.DATE)); // NOI18N

            columnMap.put("Osoba", new TUdrColumnMapItem(65, UdrStruct.FieldType.INTEGER)); // NOI18N
            columnMap.put("KthTypOs", new TUdrColumnMapItem(66, UdrStruct.FieldType.TABLE)); // NOI18N
            columnMap.put("OkresRozliczeniowy", new TUdrColumnMapItem(67, UdrStruct.FieldType.STRING)); // NOI18N

            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] sqlColumns) throws UdrException {
            // Must equal the number of positions defined in convertColumnMap.
            final int columnCount = 68;
            Object[] convertedRow = new Object[columnCount];

            // The normalised key is reused for the plates, drivers, descriptions, payer and
            // KthTypOs reads below.
            int kontrid = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get("Kontrid").getColumnNumber()]);
            convertedRow[0] = kontrid;
            convertedRow[1] = sqlColumns[columnMap.get("Nazwa").getColumnNumber()];
            convertedRow[2] = sqlColumns[columnMap.get("Kod").getColumnNumber()];
            convertedRow[3] = sqlColumns[columnMap.get("Miasto").getColumnNumber()];
            convertedRow[4] = sqlColumns[columnMap.get("Ulica").getColumnNumber()];
            convertedRow[5] = sqlColumns[columnMap.get("Bank").getColumnNumber()];
            convertedRow[6] = sqlColumns[columnMap.get("Konto").getColumnNumber()];
            convertedRow[7] = sqlColumns[columnMap.get("NIP").getColumnNumber()];
            convertedRow[8] = sqlColumns[columnMap.get("Telefon").getColumnNumber()];

            convertedRow[9] = sqlColumns[columnMap.get("KodKarty").getColumnNumber()];
            convertedRow[10] = sqlColumns[columnMap.get("KartaAktywna").getColumnNumber()];
            // A card with KartaAktywna 0 has its code hidden, as in the reduced converter.
            if ((Integer)convertedRow[10] == 0) {
                convertedRow[9] = "";
            }
            convertedRow[11] = sqlColumns[columnMap.get("TermWaznKarty").getColumnNumber()];
            convertedRow[12] = sqlColumns[columnMap.get("Zmiana").getColumnNumber()];
            convertedRow[13] = sqlColumns[columnMap.get("Aktywny").getColumnNumber()];
            convertedRow[14] = sqlColumns[columnMap.get("PoziomRabatu").getColumnNumber()];

            // Only the stored value 1 becomes true for each role flag.
            convertedRow[15] = ((Integer)sqlColumns[columnMap.get("Producent").getColumnNumber()]) == 1;
            convertedRow[16] = ((Integer)sqlColumns[columnMap.get("Odbiorca").getColumnNumber()]) == 1;
            convertedRow[17] = ((Integer)sqlColumns[columnMap.get("Staly").getColumnNumber()]) == 1;
            convertedRow[18] = ((Integer)sqlColumns[columnMap.get("Dostawca").getColumnNumber()]) == 1;

            UdrStruct structOpcje = TPcmKontrahent.decodeRezerwa1((String)sqlColumns[columnMap.get("Rezerwa1").getColumnNumber()]);
            BigDecimal ile = BigDecimal.ZERO;
            // Loyalty points come from Rezerwa1; zero or a conversion failure gives BigDecimal
            // zero.
            if (structOpcje.getFieldIntegerValue("LoyaltyPoints") == 0) {
                ile = BigDecimal.ZERO;
            } else {
                try {
                    ile = new BigDecimal(structOpcje.getFieldIntegerValue("LoyaltyPoints").intValue());
                } catch (Exception e) {
                    ile = BigDecimal.ZERO;
                }
            }
            convertedRow[19] = ile;

            convertedRow[38] = 1;
            // Trade level 0..3 becomes 1..4, for example NIGHT (2) becomes 3; other values keep 1.
            switch (structOpcje.getFieldIntegerValue("ReceiverDefaultTradeLevel")) {
            case 0:
                convertedRow[38] = 1;
                break;
            case 1:
                convertedRow[38] = 2;
                break;
            case 2:
                convertedRow[38] = 3;
                break;
            case 3:
                convertedRow[38] = 4;
                break;
            }

            convertedRow[20] = sqlColumns[columnMap.get("Skrot").getColumnNumber()];
            convertedRow[21] = sqlColumns[columnMap.get("KodKontr").getColumnNumber()];

            convertedRow[22] = sqlColumns[columnMap.get("Fax").getColumnNumber()];
            convertedRow[23] = sqlColumns[columnMap.get("EMail").getColumnNumber()];

            convertedRow[24] = sqlColumns[columnMap.get("IndeksCentr").getColumnNumber()];

            // IsShop is set only when the Sklep join found a row for this counterparty.
            convertedRow[25] = columnMap.get("IsShop") != null ? (sqlColumns[columnMap.get("IsShop").getColumnNumber()] != null ? true : false)
                                                               : false; // czy jest sklepem!

            convertedRow[26] = BigDecimal.ZERO;
            // RabatOdb 0.05 becomes DiscountRate 5; a NULL discount stays zero.
            if (columnMap.containsKey("RabatOdb") && sqlColumns[columnMap.get("RabatOdb").getColumnNumber()] != null) {
                convertedRow[26] = TNumbersFactory.createNumber((BigDecimal)sqlColumns[columnMap.get("RabatOdb").getColumnNumber()]).moveDecimalPoint(2).asBigDecimal();
            }

            // Without a resource the plates table is empty and drivers are "". With accounts on,
            // each registration record becomes one element; with accounts off, a single element
            // holds the LicensePlate string from the descriptions.
            try {
                TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                if (dbRes != null) {
                    if (locObslugujKonta) {
                        for (Pcm72NrRej nrRej : Pcm72NrRej.wczytajNrRejKontrahenta(dbRes, kontrid, false)) {
                            table.addElement(nrRej.toUdr(false));
                        }
                    } else {
                        TBasicUdrStruct obiekt = new TBasicUdrStruct();
                        obiekt.addStringValue("LicensePlate", TPcmKontrOpis.readCarsRegNo(kontrid, dbRes, false));
                        table.addElement(obiekt);
                    }
                }

                convertedRow[27] = table;
                // Drivers come back from TPcmOsoba.readDrivers as one string for the counterparty.
                convertedRow[28] = dbRes == null ? "" : TPcmOsoba.readDrivers(kontrid, dbRes, false);
            } catch (Throwable ex) {
                throw new UdrException(ex.getMessage(), ex);
            }

            // These defaults are replaced right below by the raw column values, so database NULLs
            // pass through as null.
            convertedRow[29] = TNumbersFactory.ZERO.asBigDecimal();
            convertedRow[30] = 0;
            convertedRow[31] = 0;
            convertedRow[32] = TNumbersFactory.ZERO.asBigDecimal();
            convertedRow[33] = 0;
            convertedRow[34] = TNumbersFactory.ZERO.asBigDecimal();
            convertedRow[35] = 0;
            convertedRow[36] = "";
            convertedRow[37] = "";
            convertedRow[29] = (BigDecimal)sqlColumns[columnMap.get("RabatDost").getColumnNumber()];
            convertedRow[30] = (Integer)sqlColumns[columnMap.get("TermPlatDost").getColumnNumber()];
            convertedRow[31] = (Integer)sqlColumns[columnMap.get("CzasRealZam").getColumnNumber()];
            convertedRow[32] = (BigDecimal)sqlColumns[columnMap.get("RabatOdb").getColumnNumber()];
            convertedRow[33] = (Integer)sqlColumns[columnMap.get("TermPlatOdb").getColumnNumber()];
            convertedRow[34] = (BigDecimal)sqlColumns[columnMap.get("MaxKredyt").getColumnNumber()];
            convertedRow[35] = (Integer)sqlColumns[columnMap.get("MaxPoTermPlat").getColumnNumber()];
            convertedRow[36] = (String)sqlColumns[columnMap.get("Rezerwa1").getColumnNumber()];
            convertedRow[37] = (String)sqlColumns[columnMap.get("Rezerwa2").getColumnNumber()];

            // Rola 2 marks a central warehouse; here it only sets the flag, since no fields were
            // blanked.
            if (columnMap.get("Rola") != null && sqlColumns[columnMap.get("Rola").getColumnNumber()] != null) {
                convertedRow[39] = (((Integer)sqlColumns[columnMap.get("Rola").getColumnNumber()]) == 2);
            } else {
                convertedRow[39] = false;
            }

            convertedRow[40] = new Integer(0);
            if (locObslugujTypKarty) {
                convertedRow[40] = sqlColumns[columnMap.get("PoziomRabatu").getColumnNumber()];
            }

            // NrSklepu exists only with the Sklep join; otherwise, or when NULL, it is 0.
            convertedRow[41] = new Integer(0);
            if (columnMap.containsKey("NrSklepu") && sqlColumns[columnMap.get("NrSklepu").getColumnNumber()] != null) {
                convertedRow[41] = (Integer)sqlColumns[columnMap.get("NrSklepu").getColumnNumber()];
            }
            //-------------------------------------------------------------------------------//
            // nowe dane
            //-------------------------------------------------------------------------------//

            convertedRow[42] = null;
            // Present only when the loyalty-account subquery was selected; null when there is no
            // active account.
            if (columnMap.get("KontrahentKontoId") != null && sqlColumns[columnMap.get("KontrahentKontoId").getColumnNumber()] != null) {
                convertedRow[42] = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get("KontrahentKontoId").getColumnNumber()]);
            }

            // Optional address parts default to "" when missing from the result or NULL.
            convertedRow[43] = "";
            if (columnMap.get("NrDomu") != null && sqlColumns[columnMap.get("NrDomu").getColumnNumber()] != null) {
                convertedRow[43] = (String)sqlColumns[columnMap.get("NrDomu").getColumnNumber()];
            }

            convertedRow[44] = "";
            if (columnMap.get("NrLokalu") != null && sqlColumns[columnMap.get("NrLokalu").getColumnNumber()] != null) {
                convertedRow[44] = (String)sqlColumns[columnMap.get("NrLokalu").getColumnNumber()];
            }

            convertedRow[45] = "";
            if (columnMap.get("Poczta") != null && sqlColumns[columnMap.get("Poczta").getColumnNumber()] != null) {
                convertedRow[45] = (String)sqlColumns[columnMap.get("Poczta").getColumnNumber()];
            }

            //-------------------------------------------------------------------------------//
            // dodatkowe wartości
            //-------------------------------------------------------------------------------//

            // domyślne dane
            convertedRow[46] = "";
            convertedRow[47] = "";
            convertedRow[48] = "";
            convertedRow[49] = false; //"isCustomerNoReplicateToPos"

            convertedRow[51] = false;
            convertedRow[52] = false;

            convertedRow[55] = false;
            convertedRow[58] = true;
            convertedRow[59] = true;
            convertedRow[60] = TPCMStatusPodatnikaVat.spvCzynny;
            convertedRow[61] = false;
            convertedRow[64] = null;
            convertedRow[67] = "";

            // odczyt danych z opisów kontrahenta
            try {
                if (dbRes != null) {
                    // Unlike the reduced converter, znkoOpcje is requested so the consent flag can
                    // be read from the options description.
                    int[] znaczenia = {TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoGmina.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoNieReplikowacDoPOS.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoOpcje.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoCentralnyIdentyfikatorFlotowy.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikUE.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikNonUE.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoBlokadaSprzedazy.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc(),
                        TPCMZnaczenieKontrOpis.znkoOkresRozliczeniowy.getWartosc()
                    };
                    ArrayList opisy = null;
                    opisy = Pcm72KontrOpis.wczytajWiele(dbRes, kontrid, znaczenia, false);

                    // Each description overwrites one field; when several rows share a Znaczenie,
                    // the later one wins.
                    for (int i = 0; i < opisy.size(); i++) {
                        Pcm72KontrOpis opisu = (Pcm72KontrOpis)opisy.get(i);
                        if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc()) {
                            convertedRow[46] = opisu.getTekst();
                        } else {
                            if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc()) {
                                convertedRow[47] = opisu.getTekst();
                            } else {
                                if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoGmina.getWartosc()) {
                                    convertedRow[48] = opisu.getTekst();
                                } else {
                                    if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoNieReplikowacDoPOS.getWartosc()) {
                                        convertedRow[49] = opisu.getTekst().equalsIgnoreCase("1");
                                    } else {
                                        if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc()) {
                                            convertedRow[51] = opisu.getTekst().equalsIgnoreCase("1");
                                        } else
                                            if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc()) {
                                                convertedRow[52] = opisu.getTekst().equalsIgnoreCase("1");
                                            } else if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoOpcje.getWartosc()) {
                                                // The options text is parsed with
                                                // TPcmKontrahentOpcje; a true consent sets the
                                                // field, and false leaves the default untouched.
                                                if (new Pcm72Kontrahent.TPcmKontrahentOpcje(opisu.getTekst()).getZgodaPrzetwarzania()) {
                                                    convertedRow[55] = true;
                                                }
                                            } else {
                                                if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoCentralnyIdentyfikatorFlotowy.getWartosc()) {
                                                    convertedRow[57] = opisu.getTekst();
                                                } else {
                                                    if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikUE.getWartosc()) {
                                                        // Only "0" clears an EU flag; any other text,
                                                        // including "", keeps it true.
                                                        convertedRow[58] = !opisu.getTekst().equalsIgnoreCase("0");
                                                    } else {
                                                        if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikNonUE.getWartosc()) {
                                                            convertedRow[59] = !opisu.getTekst().equalsIgnoreCase("0");
                                                        } else {
                                                            if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc()) {
                                                                // "0" gives spvNiezarejestrowany, "2" gives
                                                                // spvZwolniony, and every other text gives
                                                                // spvCzynny.
                                                                int val = TPCMStatusPodatnikaVat.spvCzynny;
                                                                if (opisu.getTekst().equalsIgnoreCase("0")) {
                                                                    val = TPCMStatusPodatnikaVat.spvNiezarejestrowany;
                                                                } else {
                                                                    if (opisu.getTekst().equalsIgnoreCase("2")) {
                                                                        val = TPCMStatusPodatnikaVat.spvZwolniony;
                                                                    } else {
                                                                        val = TPCMStatusPodatnikaVat.spvCzynny;
                                                                    }
                                                                }
                                                                convertedRow[60] = val;
                                                            } else {
                                                                if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoBlokadaSprzedazy.getWartosc()) {
                                                                    convertedRow[61] = opisu.getTekst().equalsIgnoreCase("1");
                                                                } else {
                                                                    if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc()) {
                                                                        // yyyyMMdd text is parsed into a date; unparseable
                                                                        // text throws and fails the row through the catch
                                                                        // below.
                                                                        convertedRow[64] = TDateTimeFactory.createDateTime("yyyyMMdd",
                                                                            opisu.getTekst()).getTime();
                                                                    } else {
                                                                        if (opisu.getZnaczenie() == TPCMZnaczenieKontrOpis.znkoOkresRozliczeniowy.getWartosc()) {
                                                                            convertedRow[67] = opisu.getTekst();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                    }
                                }
                            }
                        }
                    }

                    // zasób płatnika
                    TBasicUdrStruct struct = new TBasicUdrStruct();
                    // Reads this counterparty's resource for the type 1096; ExtId is its type text
                    // without the first character, so a type "O42" would give ExtId "42". With no
                    // resource, the struct stays empty.
                    Pcm72Zasob zasob = Pcm72Zasob.wczytajZasob(dbRes, kontrid, 1096, false);
                    if (zasob != null) {
                        struct.addStringValue("ExtId", zasob.getTyp().substring(1));
                    }
                    convertedRow[53] = struct;

                    // kontrahenci płatnicy
                    ArrayList zasoby = Pcm72Zasob.wczytajZasobyByTyp(dbRes, "O" + String.valueOf(kontrid), 1096, false);
                    TBaseUdrTable zasobyTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    for (Pcm72Zasob zas : (ArrayList<Pcm72Zasob>)zasoby) {
                        TBasicUdrStruct obiektZasobu = new TBasicUdrStruct();
                        obiektZasobu.addStringValue("ExtId", String.valueOf(zas.getId()));
                        zasobyTable.addElement(obiektZasobu);
                    }
                    convertedRow[54] = zasobyTable;
                }

            } catch (Throwable ex) {
                // Any failure among the description and payer reads becomes a UdrException with
                // the original as cause.
                throw new UdrException(ex.getMessage(), ex);
            }

            // The country id is normalised when present, otherwise null.
            convertedRow[50] = null;
            if (columnMap.get("KontrKrajId") != null && sqlColumns[columnMap.get("KontrKrajId").getColumnNumber()] != null) {
                convertedRow[50] = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get("KontrKrajId").getColumnNumber()]);

            }

            // The payment form is null when the column is missing or NULL, not 0.
            convertedRow[56] = null; // FormaPlat "FormaPlat"
            if (columnMap.get("FormaPlatOdb") != null && sqlColumns[columnMap.get("FormaPlatOdb").getColumnNumber()] != null) {
                convertedRow[56] = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get("FormaPlatOdb").getColumnNumber()]);
            }

            // NaPrzelewie1/2 keep null when missing, unlike the address fields, which use "".
            String colName1 = "NaPrzelewie1";
            convertedRow[62] = null;
            if (columnMap.get(colName1) != null && sqlColumns[columnMap.get(colName1).getColumnNumber()] != null) {
                convertedRow[62] = (String)sqlColumns[columnMap.get(colName1).getColumnNumber()]; // "NaPrzelewie1"
            }

            String colName2 = "NaPrzelewie2";
            convertedRow[63] = null;
            if (columnMap.get(colName2) != null && sqlColumns[columnMap.get(colName2).getColumnNumber()] != null) {
                convertedRow[63] = (String)sqlColumns[columnMap.get(colName2).getColumnNumber()]; // "NaPrzelewie2"
            }

            // Osoba is normalised as a key id when present; otherwise null.
            String colName3 = "Osoba";
            convertedRow[65] = null;
            if (columnMap.get(colName3) != null && sqlColumns[columnMap.get(colName3).getColumnNumber()] != null) {
                convertedRow[65] = UdrFactory.getKeyIdAsInt(sqlColumns[columnMap.get(colName3).getColumnNumber()]); // "Osoba"
            }

            // Empty table unless a resource is held and the KthTypOs table exists; a read failure
            // fails the row.
            UdrTable KthTypOs_table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            try {
                //KthTypOs
                if (dbRes != null && Pcm72KthTypOs.isExistsTable()) {
                    KthTypOs_table = Pcm72KthTypOs.wczytajAsUdrTable(dbRes, kontrid, false);
                }
            } catch (Throwable ex) {
                throw new UdrException(ex.getMessage(), ex);
            }
            convertedRow[66] = KthTypOs_table;

            return convertedRow;
        }

    }

    /**
     * Cuts text to at most max characters, so ("ABCDEF", 4) gives "ABCD" and shorter text comes
     * back unchanged. A null text throws NullPointerException from length(), so callers must pass
     * non-null strings.
     */
    private static String strMax(String text, int max) {
        if (text.length() > max) {
            text = text.substring(0, max);
        }
        return text;
    }

    /**
     * For receivers whose Zmiana is earlier than dCzas, clears Skrot and stamps Zmiana with the
     * server time, so these rows count as changed from now on. The write itself never releases the
     * resource; the finally block releases it when asked, even when the UPDATE throws.
     */
    static public void updateUsunSkrotOdbiorcowGdzieZmianaMniejszaNiz(IDateTime dCzas, ISqlDbResource ires, final boolean releaseResource) throws ESqlDbException {
        String sqlQuery = "";
        List<ISqlDbStatementBaseParam> parms = TSqlDbNamedFactory.createEmptyParamList();
        sqlQuery = "UPDATE Kontrahent SET Skrot = '', Zmiana = getDate() WHERE Zmiana < :zmiana" + //NOI18N
            " AND Odbiorca = 1"; //NOI18N
        parms.add(TSqlDbNamedFactory.createParam("zmiana", dCzas));
        try {
            TSqlDbNamedFactory.write(ires, sqlQuery, parms, "", false);
        } finally {
            if (releaseResource) {
                ires.release();
            }
        }
    }

    /**
     * Partial update or full insert from a column-keyed structure. With KontrId, only fields
     * present in the structure are assigned, and Zmiana is always set, from the structure or from
     * the current local time. Without KontrId, every column is inserted, with a fixed default for
     * each missing field. The resource is released in finally when releaseResource is true,
     * whichever branch ran or threw.
     */
    static public int writeOrUpdateKontrahent(final UdrStruct structKontrahent, ISqlDbResource ires, String sTableName, final boolean releaseResource) throws UdrException,
        ESqlDbException {
        try {
            String sSQL = "";
            List<ISqlDbStatementBaseParam> parmsSdb = TSqlDbNamedFactory.createEmptyParamList();

            // The SET list is built one assignment at a time, each ending with a comma that is
            // trimmed later; a field absent from the structure keeps its current value in the
            // table.
            if (structKontrahent.hasField("KontrId")) {
                sSQL = "UPDATE Kontrahent SET";

                if (structKontrahent.hasField("Nazwa")) {
                    sSQL += " Nazwa = :nazwa,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nazwa", structKontrahent.getFieldStringValue("Nazwa"))); // NOI18N
                }

                if (structKontrahent.hasField("NaPrzelewie1")) {
                    sSQL += " NaPrzelewie1 = :naPrzelewie1,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("naPrzelewie1", structKontrahent.getFieldStringValue("NaPrzelewie1"))); // NOI18N
                }

                if (structKontrahent.hasField("NaPrzelewie2")) {
                    sSQL += " NaPrzelewie2 = :naPrzelewie2,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("naPrzelewie2", structKontrahent.getFieldStringValue("NaPrzelewie2"))); // NOI18N
                }

                if (structKontrahent.hasField("Skrot")) {
                    sSQL += " Skrot = :skrot,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("skrot", structKontrahent.getFieldStringValue("Skrot"))); // NOI18N
                }

                if (structKontrahent.hasField("Ulica")) {
                    sSQL += " Ulica = :ulica,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("ulica", structKontrahent.getFieldStringValue("Ulica"))); // NOI18N
                }

                if (structKontrahent.hasField("Kod")) {
                    sSQL += " Kod = :kod,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kod", structKontrahent.getFieldStringValue("Kod"))); // NOI18N
                }

                if (structKontrahent.hasField("Miasto")) {
                    sSQL += " Miasto = :miasto,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("miasto", structKontrahent.getFieldStringValue("Miasto"))); // NOI18N
                }

                if (structKontrahent.hasField("Telefon")) {
                    sSQL += " Telefon = :telefon,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("telefon", structKontrahent.getFieldStringValue("Telefon"))); // NOI18N
                }

                if (structKontrahent.hasField("Fax")) {
                    sSQL += " Fax = :fax,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("fax", structKontrahent.getFieldStringValue("Fax"))); // NOI18N
                }

                if (structKontrahent.hasField("EMail")) {
                    sSQL += " EMail = :eMail,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("eMail", structKontrahent.getFieldStringValue("EMail"))); // NOI18N
                }

                if (structKontrahent.hasField("Bank")) {
                    sSQL += " Bank = :bank,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("bank", structKontrahent.getFieldStringValue("Bank"))); // NOI18N
                }

                if (structKontrahent.hasField("Konto")) {
                    sSQL += " Konto = :konto,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("konto", structKontrahent.getFieldStringValue("Konto"))); // NOI18N
                }

                if (structKontrahent.hasField("NIP")) {
                    sSQL += " NIP = :nip,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nip", structKontrahent.getFieldStringValue("NIP"))); // NOI18N
                }

                if (structKontrahent.hasField("Staly")) {
                    sSQL += " Staly = :staly,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("staly", structKontrahent.getFieldIntegerValue("Staly"))); // NOI18N
                }

                if (structKontrahent.hasField("Dostawca")) {
                    sSQL += " Dostawca = :dostawca,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("dostawca", structKontrahent.getFieldIntegerValue("Dostawca"))); // NOI18N
                }

                if (structKontrahent.hasField("RabatDost")) {
                    sSQL += " RabatDost = :rabatDost,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rabatDost", structKontrahent.getFieldBigDecimalValue("RabatDost"))); // NOI18N
                }

                if (structKontrahent.hasField("FormaPlatDost")) {
                    sSQL += " FormaPlatDost = :formaPlatDost,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("formaPlatDost", structKontrahent.getFieldIntegerValue("FormaPlatDost"))); // NOI18N
                }

                if (structKontrahent.hasField("TermPlatDost")) {
                    sSQL += " TermPlatDost = :termPlatDost,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("termPlatDost", structKontrahent.getFieldIntegerValue("TermPlatDost"))); // NOI18N
                }

                if (structKontrahent.hasField("CzasRealZam")) {
                    sSQL += " CzasRealZam = :czasRealZam,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("czasRealZam", structKontrahent.getFieldIntegerValue("CzasRealZam"))); // NOI18N
                }

                if (structKontrahent.hasField("Producent")) {
                    sSQL += " Producent = :producent,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("producent", structKontrahent.getFieldIntegerValue("Producent"))); // NOI18N
                }

                if (structKontrahent.hasField("Odbiorca")) {
                    sSQL += " Odbiorca = :odbiorca,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("odbiorca", structKontrahent.getFieldIntegerValue("Odbiorca"))); // NOI18N
                }

                if (structKontrahent.hasField("RabatOdb")) {
                    sSQL += " RabatOdb = :rabatOdb,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rabatOdb", structKontrahent.getFieldBigDecimalValue("RabatOdb"))); // NOI18N
                }

                if (structKontrahent.hasField("FormaPlatOdb")) {
                    sSQL += " FormaPlatOdb = :formaPlatOdb,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("formaPlatOdb", structKontrahent.getFieldIntegerValue("FormaPlatOdb"))); // NOI18N
                }

                if (structKontrahent.hasField("TermPlatOdb")) {
                    sSQL += " TermPlatOdb = :termPlatOdb,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("termPlatOdb", structKontrahent.getFieldIntegerValue("TermPlatOdb"))); // NOI18N
                }

                if (structKontrahent.hasField("MaxKredyt")) {
                    sSQL += " MaxKredyt = :maxKredyt,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("maxKredyt", structKontrahent.getFieldBigDecimalValue("MaxKredyt"))); // NOI18N
                }

                if (structKontrahent.hasField("MaxPoTermPlat")) {
                    sSQL += " MaxPoTermPlat = :maxPoTermPlat,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("maxPoTermPlat", structKontrahent.getFieldIntegerValue("MaxPoTermPlat"))); // NOI18N
                }

                if (structKontrahent.hasField("KodKarty")) {
                    sSQL += " KodKarty = :kodKarty,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kodKarty", structKontrahent.getFieldStringValue("KodKarty"))); // NOI18N
                }

                if (structKontrahent.hasField("KartaAktywna")) {
                    sSQL += " KartaAktywna = :kartaAktywna,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kartaAktywna", structKontrahent.getFieldIntegerValue("KartaAktywna"))); // NOI18N
                }

                if (structKontrahent.hasField("TermWaznKarty")) {
                    sSQL += " TermWaznKarty = :termWaznKarty,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("termWaznKarty", structKontrahent.getFieldDateValue("TermWaznKarty"))); // NOI18N
                }

                if (structKontrahent.hasField("PoziomRabatu")) {
                    sSQL += " PoziomRabatu = :poziomRabatu,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("poziomRabatu", structKontrahent.getFieldIntegerValue("PoziomRabatu"))); // NOI18N
                }

                if (structKontrahent.hasField("NrAnalityki")) {
                    sSQL += " NrAnalityki = :nrAnalityki,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nrAnalityki", structKontrahent.getFieldStringValue("NrAnalityki"))); // NOI18N
                }

                if (structKontrahent.hasField("KodKontr")) {
                    sSQL += " KodKontr = :kodKontr,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kodKontr", structKontrahent.getFieldStringValue("KodKontr"))); // NOI18N
                }

                if (structKontrahent.hasField("ZakPracChron")) {
                    sSQL += " ZakPracChron = :zakPracChron,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("zakPracChron", structKontrahent.getFieldIntegerValue("ZakPracChron"))); // NOI18N
                }

                if (structKontrahent.hasField("Aktywny")) {
                    sSQL += " Aktywny = :aktywny,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("aktywny", structKontrahent.getFieldIntegerValue("Aktywny"))); // NOI18N
                }

                if (structKontrahent.hasField("Rezerwa1")) {
                    sSQL += " Rezerwa1 = :rezerwa1,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rezerwa1", structKontrahent.getFieldStringValue("Rezerwa1"))); // NOI18N
                }

                if (structKontrahent.hasField("Rezerwa2")) {
                    sSQL += " Rezerwa2 = :rezerwa2,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rezerwa2", structKontrahent.getFieldStringValue("Rezerwa2"))); // NOI18N
                }

                // Zmiana is always part of the update, so even a structure with only KontrId
                // changes the row's timestamp and makes it visible to change-based reads.
                if (structKontrahent.hasField("Zmiana")) {
                    sSQL += " Zmiana = :zmiana,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("zmiana", structKontrahent.getFieldDateValue("Zmiana"))); // NOI18N
                } else {
                    sSQL += " Zmiana = :zmiana,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("zmiana", TDateTimeFactory.createDateTime().getTime())); // NOI18N
                }

                if (structKontrahent.hasField("IndeksCentr")) {
                    sSQL += " IndeksCentr = :indeksCentr,";
                    parmsSdb.add(TSqlDbNamedFactory.createParam("indeksCentr", structKontrahent.getFieldStringValue("IndeksCentr"))); // NOI18N
                }

                // Removes the last comma before WHERE; for example " Nazwa = :nazwa, Zmiana =
                // :zmiana," becomes " Nazwa = :nazwa, Zmiana = :zmiana WHERE KontrId = :kontrId".
                if (sSQL.endsWith(",")) {
                    sSQL = sSQL.substring(0, sSQL.length() - 1);
                    sSQL += " WHERE KontrId = :kontrId";

                    parmsSdb.add(TSqlDbNamedFactory.createParam("kontrId", structKontrahent.getFieldIntegerValue("KontrId")));
                    // The write passes false so the resource stays open until the finally block,
                    // which releases it once, according to the caller's flag.
                    TSqlDbNamedFactory.write(ires, sSQL, parmsSdb, "", false); // NOI18N

                    return structKontrahent.getFieldIntegerValue("KontrId");
                } else {
                    return structKontrahent.getFieldIntegerValue("KontrId");
                }

            } else {
                // The INSERT names every column with named parameters, and each needs a value, so
                // every absent field below binds a default.
                sSQL = "INSERT INTO Kontrahent(" +
                    "Nazwa, NaPrzelewie1, NaPrzelewie2, Skrot, Ulica, Kod, Miasto, Telefon, Fax, EMail, Bank, Konto, NIP, Staly, Dostawca, RabatDost, FormaPlatDost, " +
                    "TermPlatDost, CzasRealZam, Producent, Odbiorca, RabatOdb, FormaPlatOdb, TermPlatOdb, MaxKredyt, MaxPoTermPlat, KodKarty, KartaAktywna, TermWaznKarty, " +
                    "PoziomRabatu, NrAnalityki, KodKontr, ZakPracChron, Aktywny, Rezerwa1, Rezerwa2, Zmiana, IndeksCentr) " +
                    "VALUES(:nazwa, :naPrzelewie1, :naPrzelewie2, :skrot, :ulica, :kod, :miasto, :telefon, :fax, :eMail, :bank, :konto, :nip, :staly, :dostawca, :rabatDost, " +
                    ":formaPlatDost, :termPlatDost, :czasRealZam, :producent, :odbiorca, :rabatOdb, :formaPlatOdb, :termPlatOdb, :maxKredyt, :maxPoTermPlat, :kodKarty, :kartaAktywna, " +
                    ":termWaznKarty, :poziomRabatu, :nrAnalityki, :kodKontr, :zakPracChron, :aktywny, :rezerwa1, :rezerwa2, :zmiana, :indeksCentr)";

                if (structKontrahent.hasField("Nazwa")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nazwa", structKontrahent.getFieldStringValue("Nazwa"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nazwa", "")); // NOI18N
                }

                if (structKontrahent.hasField("NaPrzelewie1")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("naPrzelewie1", structKontrahent.getFieldStringValue("NaPrzelewie1"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("naPrzelewie1", "")); // NOI18N
                }

                if (structKontrahent.hasField("NaPrzelewie2")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("naPrzelewie2", structKontrahent.getFieldStringValue("NaPrzelewie2"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("naPrzelewie2", "")); // NOI18N
                }

                if (structKontrahent.hasField("Skrot")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("skrot", structKontrahent.getFieldStringValue("Skrot"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("skrot", "")); // NOI18N
                }

                if (structKontrahent.hasField("Ulica")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("ulica", structKontrahent.getFieldStringValue("Ulica"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("ulica", "")); // NOI18N
                }

                if (structKontrahent.hasField("Kod")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kod", structKontrahent.getFieldStringValue("Kod"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kod", "")); // NOI18N
                }

                if (structKontrahent.hasField("Miasto")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("miasto", structKontrahent.getFieldStringValue("Miasto"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("miasto", "")); // NOI18N
                }

                if (structKontrahent.hasField("Telefon")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("telefon", structKontrahent.getFieldStringValue("Telefon"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("telefon", "")); // NOI18N
                }

                if (structKontrahent.hasField("Fax")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("fax", structKontrahent.getFieldStringValue("Fax"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("fax", "")); // NOI18N
                }

                if (structKontrahent.hasField("EMail")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("eMail", structKontrahent.getFieldStringValue("EMail"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("eMail", "")); // NOI18N
                }

                if (structKontrahent.hasField("Bank")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("bank", structKontrahent.getFieldStringValue("Bank"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("bank", "")); // NOI18N
                }

                if (structKontrahent.hasField("Konto")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("konto", structKontrahent.getFieldStringValue("Konto"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("konto", "")); // NOI18N
                }

                if (structKontrahent.hasField("NIP")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nip", structKontrahent.getFieldStringValue("NIP"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nip", "")); // NOI18N
                }

                // Insert defaults differ by column: Staly, CzasRealZam, KartaAktywna and Aktywny
                // default to 1, MaxPoTermPlat to -1, money fields to 0, text fields to "", and
                // IndeksCentr to NULL.
                if (structKontrahent.hasField("Staly")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("staly", structKontrahent.getFieldIntegerValue("Staly"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("staly", new Integer(1))); // NOI18N
                }

                if (structKontrahent.hasField("Dostawca")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("dostawca", structKontrahent.getFieldIntegerValue("Dostawca"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("dostawca", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("RabatDost")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rabatDost", structKontrahent.getFieldBigDecimalValue("RabatDost"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rabatDost", new BigDecimal(0.0))); // NOI18N
                }

                if (structKontrahent.hasField("FormaPlatDost")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("formaPlatDost", structKontrahent.getFieldIntegerValue("FormaPlatDost"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("formaPlatDost", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("TermPlatDost")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("termPlatDost", structKontrahent.getFieldIntegerValue("TermPlatDost"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("termPlatDost", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("CzasRealZam")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("czasRealZam", structKontrahent.getFieldIntegerValue("CzasRealZam"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("czasRealZam", new Integer(1))); // NOI18N
                }

                if (structKontrahent.hasField("Producent")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("producent", structKontrahent.getFieldIntegerValue("Producent"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("producent", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("Odbiorca")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("odbiorca", structKontrahent.getFieldIntegerValue("Odbiorca"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("odbiorca", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("RabatOdb")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rabatOdb", structKontrahent.getFieldBigDecimalValue("RabatOdb"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rabatOdb", new BigDecimal(0.0))); // NOI18N
                }

                if (structKontrahent.hasField("FormaPlatOdb")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("formaPlatOdb", structKontrahent.getFieldIntegerValue("FormaPlatOdb"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("formaPlatOdb", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("TermPlatOdb")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("termPlatOdb", structKontrahent.getFieldIntegerValue("TermPlatOdb"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("termPlatOdb", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("MaxKredyt")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("maxKredyt", structKontrahent.getFieldBigDecimalValue("MaxKredyt"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("maxKredyt", new BigDecimal(0.0))); // NOI18N
                }

                if (structKontrahent.hasField("MaxPoTermPlat")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("maxPoTermPlat", structKontrahent.getFieldIntegerValue("MaxPoTermPlat"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("maxPoTermPlat", new Integer(-1))); // NOI18N
                }

                if (structKontrahent.hasField("KodKarty")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kodKarty", structKontrahent.getFieldStringValue("KodKarty"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kodKarty", "")); // NOI18N
                }

                if (structKontrahent.hasField("KartaAktywna")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kartaAktywna", structKontrahent.getFieldIntegerValue("KartaAktywna"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kartaAktywna", new Integer(1))); // NOI18N
                }

                if (structKontrahent.hasField("TermWaznKarty")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("termWaznKarty", structKontrahent.getFieldDateValue("TermWaznKarty"))); // NOI18N
                } else {
                    // Default card expiry is today at midnight; if setting the time fails, the
                    // stack trace is printed and the current date and time are used.
                    IDateTime date = TDateTimeFactory.createDateTime();
                    try {
                        date.setTime(0, 0, 0);
                    } catch (EInvalidDateTimeException ex) {
                        ex.printStackTrace();
                    }

                    parmsSdb.add(TSqlDbNamedFactory.createParam("termWaznKarty", date)); // NOI18N
                }

                if (structKontrahent.hasField("PoziomRabatu")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("poziomRabatu", structKontrahent.getFieldIntegerValue("PoziomRabatu"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("poziomRabatu", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("NrAnalityki")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nrAnalityki", structKontrahent.getFieldStringValue("NrAnalityki"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("nrAnalityki", "")); // NOI18N
                }

                if (structKontrahent.hasField("KodKontr")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kodKontr", structKontrahent.getFieldStringValue("KodKontr"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("kodKontr", "")); // NOI18N
                }

                if (structKontrahent.hasField("ZakPracChron")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("zakPracChron", structKontrahent.getFieldIntegerValue("ZakPracChron"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("zakPracChron", new Integer(0))); // NOI18N
                }

                if (structKontrahent.hasField("Aktywny")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("aktywny", structKontrahent.getFieldIntegerValue("Aktywny"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("aktywny", new Integer(1))); // NOI18N
                }

                if (structKontrahent.hasField("Rezerwa1")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rezerwa1", structKontrahent.getFieldStringValue("Rezerwa1"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rezerwa1", "")); // NOI18N
                }

                if (structKontrahent.hasField("Rezerwa2")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rezerwa2", structKontrahent.getFieldStringValue("Rezerwa2"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("rezerwa2", "")); // NOI18N
                }

                // Without Zmiana, the insert is stamped with the application's current time, not
                // the database server's.
                if (structKontrahent.hasField("Zmiana")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("zmiana", structKontrahent.getFieldDateValue("Zmiana"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("zmiana", TDateTimeFactory.createDateTime().getTime())); // NOI18N
                }

                if (structKontrahent.hasField("IndeksCentr")) {
                    parmsSdb.add(TSqlDbNamedFactory.createParam("indeksCentr", structKontrahent.getFieldStringValue("IndeksCentr"))); // NOI18N
                } else {
                    parmsSdb.add(TSqlDbNamedFactory.createNullParam("indeksCentr", ISqlDbStatementBaseParam.ParamType.STRING)); // NOI18N
                }

                // Insert result for sTableName is returned; the resource is released in finally,
                // not by the write.
                return TSqlDbNamedFactory.write(ires, sSQL, parmsSdb, sTableName, false);
            }
        } finally {
            // Runs after both the update and insert branches and after exceptions, so the resource
            // is released exactly once when requested.
            if (releaseResource) {
                ires.release();
            }
        }
    }

    /**
     * Builds the Rezerwa1 text: one code for each option that differs from its default, joined
     * with semicolons, then passed with the loyalty points to TPcmLoyalty.zakodujPunkty. Default
     * options write nothing, which matches the starting values in decodeRezerwa1, so they read
     * back the same. Example: level 1, buy price 0, value 2, VAT 1 gives "PozSpHurt;ZakPoRb;PVatN"
     * before the points are added.
     */
    static public String codeRezerwa1(UdrStruct struct) throws UdrException {
        List<String> codes = new ArrayList<>();
        int i;
        // RETAIL and any value getByInt maps to RETAIL add no code.
        if (struct.hasField("ReceiverDefaultTradeLevel")) {
            DefaultTradeLevel level = DefaultTradeLevel.getByInt(struct.getFieldIntegerValue("ReceiverDefaultTradeLevel"));
            switch (level) {
            case ADDITIONAL: {
                codes.add("PozSpDod");
                break;
            }
            case NIGHT: {
                codes.add("PozSpNoc");
                break;
            }
            case WHOLESALE: {
                codes.add("PozSpHurt");
                break;
            }
            default:
                break;
            }
        }
        // BY_CONFIG, including unknown integers, adds no code.
        if (struct.hasField("SupplierBuyPriceOnInvoice")) {
            SupplierBuyPriveOnInvoice buy = SupplierBuyPriveOnInvoice.getByInt(struct.getFieldIntegerValue("SupplierBuyPriceOnInvoice"));
            switch (buy) {
            case AFTER_REBATE: {
                codes.add("ZakPoRb");
                break;
            }
            case BEFORE_REBATE: {
                codes.add("ZakPrzedRb");
                break;
            }
            default:
                break;
            }
        }

        // BYCONFIG, including unknown integers, adds no code.
        if (struct.hasField("SupplierBuyValueOnInvoice")) {
            SupplierBuyValueOnInvoiceType value = SupplierBuyValueOnInvoiceType.getByInt(struct.getFieldIntegerValue("SupplierBuyValueOnInvoice"));
            switch (value) {
            case BRUTTO: {
                codes.add("ZakBrutto");
                break;
            }
            case NETTO: {
                codes.add("ZakNetto");
                break;
            }
            default:
                break;
            }
        }

        // CONFIG, including unknown integers, adds no code; YES (0) writes PVatT and NO (1) writes
        // PVatN.
        if (struct.hasField("SupplierComputeVatInAnyVatRate")) {
            ComputeVatInAnyVatRate value = ComputeVatInAnyVatRate.getByInt(struct.getFieldIntegerValue("SupplierComputeVatInAnyVatRate"));
            switch (value) {
            case NO: {
                codes.add("PVatN");
                break;
            }
            case YES: {
                codes.add("PVatT");
                break;
            }
            default:
                break;
            }
        }
        // kody rozdzielane średnikiem, jak oczekuje decodeRezerwa1
        String result = "";
        // A separator goes only between codes, so one code gives "ZakNetto" and none gives "".
        for (i = 0; i < codes.size(); i++) {
            result += codes.get(i);
            if (i != codes.size() - 1) {
                result += ";";
            }
        }

        // Points are added only when the field is present; the same encoding is read back by
        // decodeRezerwa1 through TPcmLoyalty.dekodujIloscPunktow.
        if (struct.hasField("LoyaltyPoints")) {
            result = TPcmLoyalty.zakodujPunkty(result, TNumbersFactory.createNumber(struct.getFieldIntegerValue("LoyaltyPoints").intValue()));
        }

        return result;
    }

    /**
     * Returns a structure with all five fields. Defaults are set first, so a null or code-free
     * Rezerwa1 still gives RETAIL, BY_CONFIG, BYCONFIG, CONFIG and 0 points. Codes are matched
     * case-insensitively, unknown tokens are ignored, and the loyalty points are decoded from the
     * whole text at the end.
     */
    static public UdrStruct decodeRezerwa1(String rezerwa1) {
        int i;
        TBasicUdrStruct result = new TBasicUdrStruct();
        result.addIntegerValue("ReceiverDefaultTradeLevel", DefaultTradeLevel.RETAIL_VAL);
        result.addIntegerValue("SupplierBuyPriceOnInvoice", SupplierBuyPriveOnInvoice.BY_CONFIG_VAL);
        result.addIntegerValue("SupplierBuyValueOnInvoice", SupplierBuyValueOnInvoiceType.BYCONFIG_VAL);
        result.addIntegerValue("SupplierComputeVatInAnyVatRate", ComputeVatInAnyVatRate.CONFIG_VAL);
        result.addIntegerValue("LoyaltyPoints", 0);
        // Null returns the defaults at once, with LoyaltyPoints 0 and no call to the points
        // decoder.
        if (rezerwa1 == null) {
            return result;
        }
        // Splits on ';' (the brackets form a regex character class). An empty string gives one
        // empty token; a string made only of separators, such as ";;", gives an empty array and
        // returns the defaults without decoding points.
        String[] codes = rezerwa1.split("[;]");
        if (codes == null || codes.length == 0) {
            return result;
        }
        // Tokens are read in order, and a later token of the same group is written after an
        // earlier one; for example "PozSpHurt;PozSpNoc" ends with the NIGHT level.
        for (i = 0; i < codes.length; i++) {
            String code = codes[i];
            if (code.equalsIgnoreCase("PozSpDod")) {
                result.addIntegerValue("ReceiverDefaultTradeLevel", DefaultTradeLevel.ADDITIONAL_VAL);
            } else if (code.equalsIgnoreCase("PozSpNoc")) {
                result.addIntegerValue("ReceiverDefaultTradeLevel", DefaultTradeLevel.NIGHT_VAL);
            } else if (code.equalsIgnoreCase("PozSpHurt")) {
                result.addIntegerValue("ReceiverDefaultTradeLevel", DefaultTradeLevel.WHOLESALE_VAL);
            } else if (code.equalsIgnoreCase("ZakPoRb")) {
                result.addIntegerValue("SupplierBuyPriceOnInvoice", SupplierBuyPriveOnInvoice.AFTER_REBATE_VAL);
            } else if (code.equalsIgnoreCase("ZakPrzedRb")) {
                result.addIntegerValue("SupplierBuyPriceOnInvoice", SupplierBuyPriveOnInvoice.BEFORE_REBATE_VAL);
            } else if (code.equalsIgnoreCase("ZakBrutto")) {
                result.addIntegerValue("SupplierBuyValueOnInvoice", SupplierBuyValueOnInvoiceType.BRUTTO_VAL);
            } else if (code.equalsIgnoreCase("ZakNetto")) {
                result.addIntegerValue("SupplierBuyValueOnInvoice", SupplierBuyValueOnInvoiceType.NETTO_VAL);
            } else if (code.equalsIgnoreCase("PVatN")) {
                result.addIntegerValue("SupplierComputeVatInAnyVatRate", ComputeVatInAnyVatRate.NO_VAL);
            } else if (code.equalsIgnoreCase("PVatT")) {
                result.addIntegerValue("SupplierComputeVatInAnyVatRate", ComputeVatInAnyVatRate.YES_VAL);
            }
        }
        // Points are decoded from the full original text, not from the split tokens, so they are
        // found wherever TPcmLoyalty placed them.
        result.addIntegerValue("LoyaltyPoints", TPcmLoyalty.dekodujIloscPunktow(rezerwa1).asInteger());
        return result;
    }

}
