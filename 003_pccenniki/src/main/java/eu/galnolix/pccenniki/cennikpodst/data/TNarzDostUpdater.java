/*
 * Applies a list of goods ids (towIds) or assortment ids (asIds) to the NarzDost rows of one price
 * list (cennikId) for one user (userId). Each handle* method runs a fixed sequence of SQL files
 * over the chosen id list, deletes that user's CennikPodstNarzDostTmp rows, then writes the
 * current akcja onto the affected rows. All SQL goes through TCennikPodstSql.prepare with the
 * archiwum flag and is bound to positional parameters in the same order. Callers set the id lists,
 * userId and akcja with the chained setters before calling a handle* or prepareToDelete* method.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TNarzDostUpdater {

    /**
     * Goods ids used by the *ForTowar methods; the *ForAsort methods use asIds instead.
     */
    private List<Object> towIds;
    /**
     * Shop ids shared by every query in executeQueries, joined once into the fourth parameter.
     */
    private List<Object> sklepIds;
    private List<Object> asIds;
    private Object cennikId;
    /**
     * Must be set before any handle* call, because usunFromNarzDostTmp calls userId.toString() and
     * would throw on null.
     */
    private Long userId;
    /**
     * Starts as BRAK; must stay non-null, since updateDostawcaTabAction calls akcja.getValue().
     */
    private TCennikPodstEnum.TDostawcaTabAction akcja;
    /**
     * Passed to TCennikPodstSql.prepare for every query, so one flag decides how all SQL text of
     * this instance is prepared.
     */
    private boolean archiwum = false;

    public TNarzDostUpdater(Object cennikId, boolean archiwum) {
        this.cennikId = cennikId;
        this.akcja = TCennikPodstEnum.TDostawcaTabAction.BRAK;
        this.archiwum = archiwum;
    }

    public List<Object> getTowIds() {

        return towIds;
    }

    public TNarzDostUpdater setTowIds(List<Object> towIds) {

        this.towIds = towIds;
        return this;
    }

    public List<Object> getSklepIds() {

        return sklepIds;
    }

    public TNarzDostUpdater setSklepIds(List<Object> sklepIds) {

        this.sklepIds = sklepIds;
        return this;
    }

    public List<Object> getAsIds() {

        return asIds;
    }

    public TNarzDostUpdater setAsIds(List<Object> asIds) {

        this.asIds = asIds;
        return this;
    }

    public Long getUserId() {
        return userId;
    }

    public TNarzDostUpdater setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public Object getCennikId() {

        return cennikId;
    }

    public TNarzDostUpdater setCennikId(Object cennikId) {

        this.cennikId = cennikId;
        return this;
    }

    public TNarzDostUpdater setAkcja(TCennikPodstEnum.TDostawcaTabAction akcja) {

        this.akcja = akcja;
        return this;
    }

    public void handleDodanieForTowar(final TJPASession session) throws Exception {

        // The three files run in array order within one executeNativeQuery call per id chunk: the
        // usun_emptylist file, then dodaj_tow, then dodaj_emptylist.
        executeQueries(session, towIds, TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_usun_emptylist_tow.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class,
                "cp_narzdost_dodaj_tow.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_dodaj_emptylist_tow.sql"));
        usunFromNarzDostTmp(session);
        updateDostawcaTabActionForTowar(session);
    }

    public void handleUsuwanieForTowar(final TJPASession session) throws Exception {

        executeQueries(session, towIds, TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_usun_emptylist_tow.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_usun_tow.sql"),
                TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_dodaj_emptylist_tow.sql"));
        usunFromNarzDostTmp(session);
        updateDostawcaTabActionForTowar(session);
    }

    public void handleNadpisanieForTowar(final TJPASession session) throws Exception {

        // Overwrite is clear-then-add: wyczysc_tow runs before dodaj_tow, both wrapped by the same
        // emptylist files as the add and remove paths.
        executeQueries(session, towIds, TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_usun_emptylist_tow.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class,
                "cp_narzdost_wyczysc_tow.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_dodaj_tow.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class,
                "cp_narzdost_dodaj_emptylist_tow.sql"));
        usunFromNarzDostTmp(session);
        updateDostawcaTabActionForTowar(session);
    }

    public void handleDodanieForAsort(final TJPASession session) throws Exception {

        executeQueries(session, asIds, TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_usun_emptylist_asort.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class,
                "cp_narzdost_dodaj_asort.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_dodaj_emptylist_asort.sql"));
        usunFromNarzDostTmp(session);
        updateDostawcaTabActionForAsort(session);
    }

    public void handleUsuwanieForAsort(final TJPASession session) throws Exception {

        executeQueries(session, asIds, TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_usun_emptylist_asort.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class,
                "cp_narzdost_usun_asort.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_dodaj_emptylist_asort.sql"));
        usunFromNarzDostTmp(session);
        updateDostawcaTabActionForAsort(session);
    }

    public void handleNadpisanieForAsort(final TJPASession session) throws Exception {

        executeQueries(session, asIds, TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_usun_emptylist_asort.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class,
                "cp_narzdost_wyczysc_asort.sql"), TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_dodaj_asort.sql"), TSimpleUtil.readSQLFromFile(
                TNarzDostUpdater.class, "cp_narzdost_dodaj_emptylist_asort.sql"));
        usunFromNarzDostTmp(session);
        updateDostawcaTabActionForAsort(session);
    }

    /**
     * Only writes the temporary rows; unlike the handle* methods it neither clears
     * CennikPodstNarzDostTmp nor updates akcja.
     */
    public void prepareToDeleteForTowar(final TJPASession session) {

        executeQueries(session, towIds, TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdosttmp_dodaj_tow.sql"));
    }

    public void prepareToDeleteForAsort(final TJPASession session) {

        executeQueries(session, asIds, TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdosttmp_dodaj_asort.sql"));
    }

    /**
     * Each query is prepared once up front, so the chunk loop below reuses the same text for every
     * chunk.
     */
    private void executeQueries(final TJPASession session, final List<?> otherIds, String... queries) {

        final List<String> preparedQueries = new ArrayList<>();
        for (String q : queries) {
            preparedQueries.add(TCennikPodstSql.prepare(q, archiwum));
        }

        final String sklepIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(sklepIds);
        // handleBigIN hands otherIds to handle() as collections of ids, and each collection runs
        // the whole query sequence again.
        TObjectUtil.handleBigIN(otherIds, new TObjectUtil.IBigINProcessor() {

            @Override
            public void handle(Collection<?> ids) {
                // Bound as ?1 cennikId, ?2 userId, ?3 the chunk's ids joined by commas, ?4 the
                // shop ids joined by commas; every query file in the array gets the same four
                // values.
                session.executeNativeQuery(preparedQueries.toArray(new String[0]), new Object[]{cennikId, userId, TObjectUtil.getElementsSeparatedByComa(ids), sklepIdsSeparatedByComa});
            }
        });
    }

    private void usunFromNarzDostTmp(final TJPASession session) {

        session.executeNativeQuery("delete from CennikPodstNarzDostTmp where CennikPodstId = " + userId.toString(), new Object[0]);
    }

    private void updateDostawcaTabActionForTowar(TJPASession session) {

        updateDostawcaTabAction(session, akcja, towIds,
                "UPDATE #towNarzDostTable# SET Akcja = ?1 WHERE cennikPodstId= ?2 AND uzId = ?3 AND towId IN(?4) ");
    }

    private void updateDostawcaTabActionForAsort(TJPASession session) {

        // Assortment changes are stamped twice: first on the asort table by asId, then on the
        // goods table for every towId whose Towar row has one of those asIds.
        updateDostawcaTabAction(
                session,
                akcja,
                asIds,
                " UPDATE #asortNarzDostTable# SET akcja = ?1 WHERE cennikPodstId = ?2 AND uzId = ?3 AND asId IN (?4)");
        updateDostawcaTabAction(session, akcja, asIds,
                "UPDATE #towNarzDostTable# SET Akcja = ?1 WHERE cennikPodstId= ?2 AND uzId = ?3 AND towId IN(SELECT t.towId FROM Towar t WHERE t.asId IN(?4))");
    }

    private void updateDostawcaTabAction(final TJPASession session, final TCennikPodstEnum.TDostawcaTabAction akcja, List<?> ids, final String query) {

        TObjectUtil.handleBigIN(ids, new TObjectUtil.IBigINProcessor() {

            @Override
            public void handle(Collection<?> ids) {
                // Bound as ?1 the action's value, ?2 cennikId, ?3 userId, ?4 the chunk's ids
                // joined by commas; the query is prepared again for each chunk.
                session.executeNativeQuery(TCennikPodstSql.prepare(query, archiwum), new Object[]{akcja.getValue(), cennikId, userId, TObjectUtil.getElementsSeparatedByComa(ids)});
            }
        });
    }
}
