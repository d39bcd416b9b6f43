/*
 * Changes the VAT rate of a set of wares by building native SQL UPDATE strings and running them in
 * SQL Server tables. handleChange groups the wares by target rate and writes that rate and a slice
 * of ids into the shared params object. It then calls zmienStawkeVat for each slice, which in one
 * transaction updates the temporary pricelists and price schedules, then the main pricelist, then
 * the Towar table. The queries use ?1 for a comma-separated id list and ?2 for the old rate. Each
 * statement goes through TObjectUtil.handleBigIN, which passes the id collections to run it on.
 * Prices chosen for conversion are wrapped in dbo.cBrutto with the old rate and then dbo.cNetto
 * with the new one.
 */
package eu.galnolix.pccenniki.pcm.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TCennikEditorMode;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools.TStartEditParams;
import eu.galnolix.pccenniki.pcm.data.TGroupVatChangeParams.TVatChangeType;
import eu.galnolix.pcmdb.model.TVat;
import eu.galnolix.pcutils.TListBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TObjectUtil.IBigINProcessor;
import eu.galnolix.pcutils.TStringBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TGroupVatChangeTools {

    /**
     * Old rate used to recompute HarmCeny prices, read from the ware's Towar row; this is one
     * reason Towar is updated last in zmienStawkeVat.
     */
    private static final String NSQL_STAWKA_FROM_TOWAR_HZC = "(SELECT stawka FROM Towar t WHERE t.towId=HarmCeny.towId)";
    /**
     * %s takes the updated table's name, so the filter keeps only wares whose Towar rate still
     * equals the old rate bound to ?2.
     */
    private static final String NSQL_ONLY_WITH_VAT_PART = " AND EXISTS (SELECT 1 FROM Towar t "
            + " WHERE t.towId = %s.towId AND t.stawka = ?2 )";
    /**
     * Closes the parenthesis opened in buildMainPricelistUpdateQuery, so rows of the main
     * pricelist or of any CennikPodst with status 2 match.
     */
    private static final String NSQL_CENNIK_PODST_PART = " OR cennikPodstId IN(SELECT cennikPodstId "
            + "FROM CennikPodst WHERE status = 2)) ";
    /**
     * Keeps only CennikTowar rows whose Cennik has status 1, 3 or 5.
     */
    private static final String NSQL_CENNIK_PART = " AND EXISTS (SELECT 1 FROM Cennik c "
            + " WHERE c.cennikId = CennikTowar.cennikId AND status IN (1,3,5) )";
    /**
     * Deliberately left open after "harmTyp IN(": buildHZCUpdateQuery appends the type list and
     * both closing parentheses.
     */
    private static final String NSQL_HARM_WPIS_PART = " AND EXISTS "
            + " (SELECT 1 FROM HarmWpis hw WHERE hw.harmId = HarmCeny.harmId AND hw.uwzgledniony IN(0,1) "
            + " AND harmTyp IN(";
    /**
     * buildUpdateQuery treats index 0 as the purchase price and indexes 1 to 4 as sale prices;
     * buildTemporaryPricelistUpdateQuery skips index 0.
     */
    private final static String[] PRICES_NAMES = {"cenaEw", "cenaDet", "cenaHurt",
        "cenaNoc", "cenaDod"};

    public final static String CHANGE_VAT_DESC = "Zmiana stawki VAT na %s";
    /**
     * Aktualizuje datę zmiany wpisów harmonogramu cen (warunek na stawce z
     * HarmCeny).
     */
    public final static String NSQL_UPDATE_HARM_WPIS_STAWKA = " UPDATE HarmWpis SET zmiana = GETDATE()\r\n"
            + " WHERE EXISTS (SELECT 1 FROM HarmCeny hc \r\n"
            + " WHERE hc.HarmId = HarmWpis.HarmId \r\n"
            + " AND hc.TowId IN(?1) AND hc.Stawka = ?2 ) "
            + " AND uwzgledniony IN(0,1) ";
    /**
     * Aktualizuje datę zmiany wpisów harmonogramu cen (warunek na stawce z
     * Towar).
     */
    public final static String NSQL_UPDATE_HARM_WPIS = " UPDATE HarmWpis SET zmiana = GETDATE()\r\n"
            + " WHERE EXISTS (SELECT 1 FROM HarmCeny hc JOIN Towar t \r\n"
            + " ON (t.TowId = hc.TowId)\r\n"
            + " WHERE hc.HarmId = HarmWpis.HarmId \r\n"
            + " AND hc.TowId IN(?1) AND t.Stawka = ?2 ) "
            + " AND uwzgledniony IN(0,1) ";
    /**
     * Instancja
     */
    public final static TGroupVatChangeTools INSTANCE = new TGroupVatChangeTools();

    /**
     * Konstruktor prywatny
     */
    private TGroupVatChangeTools() {
        // INSTANCE is still null while its static initializer runs, so only that first
        // construction succeeds and any later one, for example through reflection, throws.
        if (INSTANCE != null) {
            throw new AssertionError();
        }
    }

    /**
     * Zwraca instancję klasy TGroupVatChangeTools
     */
    public static TGroupVatChangeTools getInstance() {
        return INSTANCE;
    }

    /**
     * Zmienia stawkę VAT towarów w cennikach tymczasowych, w cenniku
     * podstawowym oraz w tabeli towarów
     *
     * @param params - parametry
     * @param userId - userId operatora
     * @param db - baza danych
     */
    protected TTransactionInfo zmienStawkeVat(final TGroupVatChangeParams params,
            final Object userId, final TJPADatabase db) {
        TCennikPodstEnum.TCennikEditorMode mode = TCennikEditorMode.TOWAR;
        // Built from the database before the session opens; handleUpdateForMain later uses it to
        // start and then publish the main pricelist edit.
        final TStartEditParams editParams = TCennikPodstTools.buildStartEditParams(db,
                true, mode, TCennikEditorMode.SKLEP, params.getWareIds(), TCennikPodstTools.GLOWNY_CENNIK_ID, userId);
        final TJPASession se = db.createJPASession();
        try {
            // The three steps share one transaction, and Towar must go last: the pricelist and
            // schedule queries read the old rate from Towar, both to recompute prices and to
            // compare with ?2 when only-with-VAT is set.
            se.startTransaction();
            try {
                //-- do cenników temporary
                handleUpdateForTemporary(params, userId, se);
                //-- do cennik podstawowy
                handleUpdateForMain(params, editParams, se);
                //-- do tabeli towarów
                handleUpdateForWaresAndExtension(params, se);
                se.commit();
            } catch (Throwable t) {
                // Any Throwable, Errors included, undoes all three steps and is returned as a
                // failed TTransactionInfo with its message instead of being rethrown.
                se.rollback();
                return new TTransactionInfo().setMessage(t.getMessage()).setSuccess(false);
            }
        } finally {
            // Runs on every path, including the early return after a rollback.
            se.close();
        }
        return new TTransactionInfo().setMessage("").setSuccess(true);
    }

    public TTransactionInfo handleChange(final TGroupVatChangeParams params,
            final Object userId, final TJPADatabase db) {
        // Each key is a target rate; params is changed in place, so the newVat and wareIds set
        // here are what every query builder reads.
        for (final Integer stawka : params.getTowaryWgStatwek().keySet()) {
            params.setNewVat(stawka);
            final List<Object> towIds = new ArrayList<>();
            towIds.addAll((Collection) params.getTowaryWgStatwek().get(stawka));
            final int size = towIds.size();

            // Slices of 1000: 2500 ids give [0,1000), [1000,2000) and [2000,2500), each in its own
            // transaction. A failing slice stops the run, but slices and rates already committed
            // stay changed.
            if (size > 1000) {
                //-- po 1000 towarów na transakcję
                for (int i = 0; i < size; i += 1000) {
                    params.setWareIds(towIds.subList(i, (i + 1000 > size) ? size : (i + 1000)));
                    final TTransactionInfo info = zmienStawkeVat(params, userId, db);
                    if (!info.isSuccess()) {
                        return info;
                    }
                }
                continue;
            }
            // A group of 1000 or fewer ids runs in a single transaction.
            params.setWareIds(towIds);
            final TTransactionInfo info = zmienStawkeVat(params, userId, db);
            if (!info.isSuccess()) {
                return info;
            }
        }
        return new TTransactionInfo().setMessage("").setSuccess(true);
    }

    protected void handleUpdateForWaresAndExtension(final TGroupVatChangeParams params,
            final TJPASession session) {
        // A single Towar update that also refreshes the change date of rows whose rate differs,
        // built by buildWaresUpdateQuery.
        final String[] queries = {buildWaresUpdateQuery(params)};
        TObjectUtil.handleBigIN(new ArrayList(params.getWareIds()),
                new IBigINProcessor() {
                    @Override
                    public void handle(final Collection<?> ids) {
                        session.executeNativeQuery(queries,
                                TObjectUtil.getElementsSeparatedByComa(ids),
                                params.getFromVat());
                    }
                });
    }

    protected void handleUpdateForTemporary(final TGroupVatChangeParams params,
            final Object userId, final TJPASession session) {
        // Temporary pricelists and schedules are left alone unless the temporary option is set.
        if (!params.isTemporary()) {
            return;
        }
        final TListBuilder<String> queriesBuilder
                = new TListBuilder(buildTemporaryPricelistUpdateQuery(params));
        boolean stawkaExists = false;
        // This checks at run time whether HarmCeny has a stawka column; the HarmWpis filter and the
        // HarmCeny stawka assignment below depend on it.
        String sql = "SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE "
                + "[TABLE_NAME] = 'HarmCeny' AND [COLUMN_NAME] = 'stawka'";
        stawkaExists = session.getNativeQuerySingleResult(sql) != null;
        {
            if(stawkaExists){
                // Without only-with-VAT, ?2 becomes the compared column itself, so the condition
                // holds for every non-null rate and all schedule entries of the listed wares get a
                // new change date.
                sql = !params.isChangeOnlyWithVat()
                    ? NSQL_UPDATE_HARM_WPIS_STAWKA.replace("?2", "hc.stawka")
                    : NSQL_UPDATE_HARM_WPIS_STAWKA;
            } else {
            sql = !params.isChangeOnlyWithVat()
                    ? NSQL_UPDATE_HARM_WPIS.replace("?2", "t.stawka")
                    : NSQL_UPDATE_HARM_WPIS;
            }
            queriesBuilder.add(sql);
        }
        {
            // purchase false limits the update to schedules of harmTyp 0 and 1.
            final String updateHzc = buildHZCUpdateQuery(params, false, stawkaExists);
            if (!updateHzc.isEmpty()) {
                queriesBuilder.add(updateHzc);
            }
        }
        final List<String> queries = queriesBuilder.build();
        // For each id group the queries run in list order, CennikTowar, HarmWpis, then HarmCeny.
        // HarmWpis must precede HarmCeny because its stawka variant compares the HarmCeny rate
        // before it is overwritten.
        TObjectUtil.handleBigIN(new ArrayList(params.getWareIds()),
                new IBigINProcessor() {
                    @Override
                    public void handle(final Collection<?> ids) {
                        session.executeNativeQuery(
                                queries.toArray(new String[queries.size()]),
                                TObjectUtil.getElementsSeparatedByComa(ids),
                                params.getFromVat());
                    }
                });
    }

    protected void handleUpdateForMain(final TGroupVatChangeParams params,
            final TStartEditParams editParams, final TJPASession session) {
        // The edit is started before the CennikPodstTow rows are changed and confirmed and
        // published after them, all in the caller's transaction.
        TCennikPodstTools.startEditByParams(session, editParams);
        final String query = buildMainPricelistUpdateQuery(params);
        TObjectUtil.handleBigIN(new ArrayList(params.getWareIds()),
                new IBigINProcessor() {
                    @Override
                    public void handle(final Collection<?> ids) {
                        session.executeNativeQuery(
                                query, TObjectUtil.getElementsSeparatedByComa(ids),
                                params.getFromVat());
                    }
                });
        // getUserId must hold a Long; any other type throws ClassCastException, which
        // zmienStawkeVat turns into a failed result.
        TCennikPodstTools.confirmAndPublishCennikPodstByUser(session,
                (Long) editParams.getUserId(), String.format(CHANGE_VAT_DESC,
                        new TVat(params.getNewVat().intValue()).getNameWithPercent()));
    }

    private String buildHZCUpdateQuery(final TGroupVatChangeParams params,
            boolean purchase, boolean stawkaExists) {
        final TStringBuilder query = new TStringBuilder(" UPDATE HarmCeny SET ");
        boolean jestCoZmieniac = false;
        final String[] priceNames = {"cenaDet", "cenaDod", "cenaHurt",
            "cenaNoc"};
        // Commas go only between prices, with none trailing; the comma before stawka is added only
        // when HarmCeny has that column.
        for (int i = 0, n = priceNames.length; i < n; i++) {
            appendPriceUpdate(priceNames[i], NSQL_STAWKA_FROM_TOWAR_HZC, params, query);
            if (i + 1 < n) {
                query.append(" , ");
            }
            jestCoZmieniac = true;
        }
        if (stawkaExists){
            query.append(",");
        }
        if (stawkaExists){
            query.append("stawka=");
            query.append(params.getNewVat().toString());
            query.append(" ");
            jestCoZmieniac = true;
        }
        if (jestCoZmieniac) {
            appendWhereClause(params, " HarmCeny ", query);
            // Fills the harmTyp list and closes both IN and EXISTS; purchase true would select
            // types 2 and 3 instead.
            query.append(NSQL_HARM_WPIS_PART, purchase ? "2,3" : "0,1", "))");
            return query.toString();
        }
        return "";
    }

    private String buildWaresUpdateQuery(final TGroupVatChangeParams params) {
        final String updateQuery = buildUpdateQuery(" Towar ", PRICES_NAMES, params);
        // The first "stawka" is the one after SET, so with new rate 23 the result starts "SET
        // zmiana = case when stawka <> 23 then CURRENT_TIMESTAMP else zmiana end, stawka = 23".
        // The CASE sees the pre-update rate, so only rows whose rate really changes get a new
        // date.
        return updateQuery.replaceFirst("stawka", "zmiana = case when stawka <> "
                + params.getNewVat().toString() + " then CURRENT_TIMESTAMP else zmiana "
                + "end, stawka");
    }

    private String buildTemporaryPricelistUpdateQuery(final TGroupVatChangeParams params) {
        final String TAB_NAME = " CennikTowar ";
        final TStringBuilder query = new TStringBuilder(" UPDATE ", TAB_NAME,
                " SET stawka = ", params.getNewVat());
        // Always true when reached from handleUpdateForTemporary, so prices 1 to 4 are converted
        // there.
        if (params.isTemporary()) {
            //-- iteruje od 1, pominięcie "cenaEw" (poz. 0)
            for (int i = 1, n = PRICES_NAMES.length; i < n; i++) {
                query.append(" , ");
                appendPriceUpdate(PRICES_NAMES[i], " stawka ", params, query);
            }
        }
        appendWhereClause(params, TAB_NAME, query);
        query.append(NSQL_CENNIK_PART);
        return query.toString();
    }

    private String buildMainPricelistUpdateQuery(final TGroupVatChangeParams params) {
        final String TAB_NAME = " CennikPodstTow ";
        final String[] PRICE_NAMES = {"narzCenaZak", "narzCenaDet", "narzCenaHurt",
            "narzCenaNoc", "narzCenaDod"};
        final TStringBuilder query = new TStringBuilder(" UPDATE ", TAB_NAME,
                " SET stawka = ", params.getNewVat());
        // The rate is always set, but the price columns are converted only when isMain is also
        // true: index 0 with purchase CHANGE_NET, indexes 1 to 4 with sale CHANGE_NET.
        if (params.isMain() && (params.getPurchasePrices() == TVatChangeType.CHANGE_NET)) {
            query.append(" , ");
            appendPriceUpdate(PRICE_NAMES[0], " stawka ", params, query);
        }
        if (params.isMain() && (params.getSalePrices() == TVatChangeType.CHANGE_NET)) {
            for (int i = 1, n = PRICE_NAMES.length; i < n; i++) {
                query.append(" , ");
                appendPriceUpdate(PRICE_NAMES[i], " stawka ", params, query);
            }
        }
        appendWhereClause(params, TAB_NAME, query);
        // Opens the parenthesis that NSQL_CENNIK_PODST_PART closes.
        query.append(" AND (cennikPodstId = ", TCennikPodstTools.GLOWNY_CENNIK_ID);
        query.append(NSQL_CENNIK_PODST_PART);
        return query.toString();
    }

    /**
     * Buduje zapytanie do modyfikacji stawki od towarów i cenników
     *
     * @param table - nazwa tabeli do modyfikacji
     * @param pricesNames - tablica nazw cen w tabeli
     * @param params - parametry
     */
    public String buildUpdateQuery(final String table, final String[] pricesNames,
            final TGroupVatChangeParams params) {
        final TStringBuilder query = new TStringBuilder(" UPDATE ", table,
                " SET stawka = ", params.getNewVat());
        // Purchase conversion touches only pricesNames[0] and sale conversion every later name, so
        // the array order must be purchase first.
        if (params.getPurchasePrices() == TVatChangeType.CHANGE_NET) {
            query.append(" , ");
            appendPriceUpdate(pricesNames[0], " stawka ", params, query);
        }
        if (params.getSalePrices() == TVatChangeType.CHANGE_NET) {
            for (int i = 1, n = pricesNames.length; i < n; i++) {
                query.append(" , ");
                appendPriceUpdate(pricesNames[i], " stawka ", params, query);
            }
        }
        appendWhereClause(params, table, query);
        return query.toString();
    }

    /**
     * Appends priceName = cNetto(cBrutto(..)) to the query
     *
     * @param priceName - name of the column with price
     * @param vatName - name of the column in the table with VAT
     * @param params - parameters
     * @param query - query to append value
     */
    protected void appendPriceUpdate(final String priceName, final String vatName,
            final TGroupVatChangeParams params, final TStringBuilder query) {
        // With new rate 23 this appends "cenaDet =  dbo.cNetto(dbo.cBrutto(cenaDet, stawka ),23)
        // ". In an SQL UPDATE the rate column still reads the row's old value, even though stawka
        // is assigned in the same statement.
        query.append(priceName, String.format(
                " =  dbo.cNetto(dbo.cBrutto(%s,%s),%s) ",
                priceName, vatName, params.getNewVat()));
    }

    /**
     * Appends the where clause to the sql query
     *
     * @param params - parameters
     * @param table - table name
     * @param query - query to append condition
     */
    protected void appendWhereClause(final TGroupVatChangeParams params,
            final String table, final TStringBuilder query) {
        // ?1 receives the comma-separated ids; with only-with-VAT, rows also need a Towar rate
        // equal to ?2.
        query.append(" WHERE towId IN(?1) ");
        if (params.isChangeOnlyWithVat()) {
            query.append(String.format(NSQL_ONLY_WITH_VAT_PART, table));
        }
    }

}
