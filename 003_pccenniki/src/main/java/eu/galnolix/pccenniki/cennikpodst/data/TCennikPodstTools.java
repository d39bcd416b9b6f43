/*
 * Drives the editing lifecycle of a base price list kept in CennikPodst* tables, using native SQL.
 * Starting an edit records the user's session status and then takes rows, writing the user's id
 * into UzId and restoring working columns from their Poprz* copies. It then copies supplier lists
 * held under ZATWIERDZONY_UZ_ID to the user and clears the FCeny and FIstotne flags. The copy and
 * the clear match only rows whose UzId is already the user's, so the take must come first. A
 * configuration parameter switches takes to a forced mode that ignores who holds a row.
 * Confirmation creates a TCennikArch entity, fills it from SQL files read beside this class and
 * closes the edit session with a status.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.rapzmcen.data.TRapZmCenTools;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class TCennikPodstTools {

    /**
     * Passed as the main price list id to both removal steps in likwidacjaTowarow_obsluga.
     */
    public final static Long GLOWNY_CENNIK_ID = 1L;
    /**
     * UzId under which the approved supplier rows live. Every start-edit path copies
     * CennikPodst*NarzDost rows that have this uzId onto the editing user, and skips any row the
     * user already has with the same list, store, group or item, and supplier.
     */
    public final static Long ZATWIERDZONY_UZ_ID = -1L;

    /**
     * True only when the store is non-null, has an export confirmation time, and the value
     * DateUtil.dateTimeAfter derives from that time and opoznienieEksportu minutes lies before
     * LocalDate.now().toDate(). That is midnight at the start of today in the default zone, not
     * the current instant. Example: a derived time of yesterday 23:30 is before today's midnight,
     * so the result is true; a derived time later today gives false.
     */
    public static boolean isBrakEksportu(final int opoznienieEksportu, final TSklep sklep) {
        return sklep != null && sklep.getPotwEksport()
                != null && DateUtil.dateTimeAfter(sklep.getPotwEksport(), opoznienieEksportu, DateUtil.TimeUnit.MINUTE).before(LocalDate.now().toDate());
    }

    /**
     * For every CennikPodstTow row of list ?1 that user ?2 holds with BlokDostawcow = 1, inserts
     * one CennikPodstTowNarzDost row per supplier that Dostawca lists for that item, with Akcja 0.
     * The NOT EXISTS does not look at kontrId. Once any supplier row exists for that user, list,
     * item and store, nothing more is added for it, so a second run adds nothing.
     */
    private static String SQL_NARZUC_FROM_KK = " INSERT INTO CennikPodstTowNarzDost(CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja) " + " SELECT ct.cennikPodstId, ct.sklepId, ct.towId, d.kontrId, ct.uzId, 0 " + " FROM CennikPodstTow ct JOIN Dostawca d on (ct.towid = d.towid) "
            + " WHERE ct.cennikPodstId = ?1 " + " AND ct.uzId = ?2 " + " AND ct.blokDostawcow = 1 " + " AND NOT EXISTS (SELECT * FROM CennikPodstTowNarzDost cd "
            + " where cd.uzId = ct.uzId " + " and cd.cennikPodstId = ct.cennikPodstId " + " and cd.towId = ct.towId " + " and cd.sklepId = ct.sklepId )";

    /**
     * The array order, list id then user id, must match ?1 and ?2 of SQL_NARZUC_FROM_KK; swapping
     * them would select rows of the wrong list and user.
     */
    public static void narzucDostawcowKK(final TJPASession session, final Long userId, final Long cennikPodstId) {
        session.executeNativeQuery(SQL_NARZUC_FROM_KK, new Object[]{cennikPodstId, userId});
    }

    /**
     * Sets FIstotne = 1 on every row of the list held by the user, regardless of store or item. ?1
     * is the user and ?2 the list, the reverse of the order SQL_NARZUC_FROM_KK uses.
     */
    public static void updateFIstotneForSubmitAll(final TJPASession session, final Long userId, final Long cennikPodstId) {
        final String query = " UPDATE CennikPodstTow " + "SET FIstotne = 1 " + "WHERE uzId = ?1 " + "AND cennikPodstId = ?2 ";
        session.executeNativeQuery(query, new Object[]{userId, cennikPodstId});
    }

    /**
     * Takes every group row and item row of the list that nobody holds and that the user's type-2
     * store and group permissions cover. It then copies the approved supplier lists to the user
     * and clears the change flags; each step uses only the user id, the list id and
     * ZATWIERDZONY_UZ_ID.
     */
    public static void startEditAll(final TJPASession session, final Long userId, final Long cennikPodstId) {

        // Arguments come in pairs: each take query, then the exact substring that
        // prepareStartEditQuery removes in forced mode. The removed text must match the query
        // character for character, spaces included. String.replace matches literally, and a
        // mismatch leaves the query whole without any error. The group take skips a group in a
        // store when any item of that group in that store and list is held by a user other than
        // ?1. Rows with UzId NULL never block, because a comparison with NULL is not true.
        startEdit(session, userId, cennikPodstId,
                "Update CennikPodstAsort SET "
                + "CennikPodstAsort.UzId = ?1, CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
                + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
                + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
                + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
                + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
                + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
                + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
                + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny "
                + "FROM CennikUprAsort cua,CennikUprSklep cus "
                + "WHERE cus.SklepId = CennikPodstAsort.SklepId "
                + "AND cua.AsId = CennikPodstAsort.AsId "
                + "AND cus.Typ = 2 "
                + "AND cua.Typ = 2 "
                + "AND cua.UzId = ?2 "
                + "AND cus.UzId = ?3 "
                + "AND CennikPodstAsort.UzId IS NULL "
                + "AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                + "WHERE ct.towId = t.towId "
                + "AND t.asId =CennikPodstAsort.AsId "
                + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  "
                + "AND ct.UzId<> ?1) \r\n "
                + "AND CennikPodstAsort.CennikPodstId =?4 ",
                "AND CennikPodstAsort.UzId IS NULL AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                + "WHERE ct.towId = t.towId "
                + "AND t.asId =CennikPodstAsort.AsId "
                + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  AND ct.UzId<> ?1) ",
                "Update CennikPodstTow SET "
                + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                + " CennikPodstTow.FCeny = 0, "
                + " CennikPodstTow.FIstotne = 0 "
                + " FROM CennikPodstTow WHERE exists( select 1 from CennikUprAsort,Towar t "
                + " where CennikUprAsort.AsId = t.AsId "
                + " and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2 "
                + " and t.towId = CennikPodstTow.towId ) "
                + "AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) "
                + "AND CennikPodstTow.UzId IS NULL\r\n "
                + "AND CennikPodstTow.CennikPodstId = ?4 ",
                "AND CennikPodstTow.UzId IS NULL");

        // Copies the approved supplier lists (uzId ZATWIERDZONY_UZ_ID) onto the user for the group
        // and item rows the user now holds. It must run after the takes because it joins on
        // cpa.uzId or cpt.uzId = ?1. The NOT EXISTS stops an identical row for the user from being
        // inserted twice. Both statements share one array: ?1 user, ?2 list, ?3 approved uzId.
        session.executeNativeQuery(
                new String[]{
                    "INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
                    + "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 "
                    + "FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa "
                    + "WHERE cpa.cennikPodstId = copy.cennikPodstId "
                    + "AND cpa.sklepId = copy.sklepId "
                    + "AND cpa.asId = copy.asId "
                    + "AND copy.cennikPodstId = ?2 "
                    + "AND copy.uzid = ?3 "
                    + "AND cpa.uzId = ?1 "
                    + "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd "
                    + "WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.asId = copy.asId "
                    + "AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) ",
                    " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                    + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                    + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                    + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                    + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                    + " AND copy.cennikPodstId =?2 "
                    + " AND cpt.uzId = ?1 "
                    + " AND copy.uzId =?3 "
                    + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                    + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                    + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                    + " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "
                },
                new Object[]{
                    userId,
                    cennikPodstId,
                    ZATWIERDZONY_UZ_ID
                }
        );
        // Clears FIstotne and FCeny on all the user's rows of the list. This includes rows the
        // user held before this call, which the take skipped because their UzId was not NULL.
        session.executeNativeQuery(" UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                + "WHERE uzId = ?1 AND cennikPodstId = ?2 ",
                new Object[]{
                    userId,
                    cennikPodstId
                });
    }

    /**
     * Takes chosen item rows in chosen stores for the user. The forced flag is read and the
     * session status saved once, and the store ids are joined once and reused. The item ids go
     * through TObjectUtil.handleBigIN; for each collection it hands back, the take, the supplier
     * copy and the flag clear run in that order. towIds is cast to List, so a Collection that is
     * not a List throws ClassCastException.
     */
    public static void startEditOnlyTowar(final TJPASession session, final Long userId, final Long cennikPodstId, final Collection<?> sklepIds, final Collection<?> towIds) {
        final boolean powerTake = isDoEdycjiSilowo(session.getDatabase());
        saveStartEditSession(session, userId, cennikPodstId);
        final String sklepIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(sklepIds);
        // Permission-filtered take limited to the ?5 stores and ?6 items. Forced mode removes only
        // the UzId IS NULL test, so rows already held by anyone are taken, while the permission
        // checks still apply.
        final String takeQuery = prepareStartEditQuery("Update CennikPodstTow SET "
                + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                + " CennikPodstTow.FCeny = 0, "
                + " CennikPodstTow.FIstotne = 0 "
                + " FROM CennikPodstTow WHERE exists( select 1 from CennikUprAsort,Towar t "
                + " where CennikUprAsort.AsId = t.AsId "
                + " and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2 "
                + " and t.towId = CennikPodstTow.towId ) "
                + "AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) "
                + "AND CennikPodstTow.UzId IS NULL\r\n "
                + "AND CennikPodstTow.CennikPodstId = ?4 "
                + " AND CennikPodstTow.SklepId IN (?5) "
                + " AND CennikPodstTow.TowId IN (?6) ",
                "AND CennikPodstTow.UzId IS NULL",
                powerTake);

        TObjectUtil.handleBigIN((List) towIds, new TObjectUtil.IBigINProcessor() {
            @Override
            public void handle(Collection<?> ids) {
                String towIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(ids);
                // The four leading values are passed as strings (userId + ""), unlike the Long
                // values used elsewhere. The placeholder order differs between the three
                // statements: the take wants stores at ?5 and items at ?6, the copy wants stores
                // at ?4 and items at ?5, and the clear wants stores at ?3 and items at ?4.
                session.executeNativeQuery(takeQuery, new Object[]{userId + "", userId + "", userId + "", cennikPodstId + "", sklepIdsSeparatedByComa, towIdsSeparatedByComa});
                session.executeNativeQuery(" INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                        + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                        + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                        + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                        + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                        + " AND copy.cennikPodstId =?2 "
                        + " AND cpt.uzId = ?1 "
                        + " AND copy.uzId =?3 "
                        + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                        + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                        + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                        + " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "
                        + " AND cpt.towId IN (?5) "
                        + " AND cpt.sklepId IN(?4) ", new Object[]{userId, cennikPodstId, ZATWIERDZONY_UZ_ID, sklepIdsSeparatedByComa, towIdsSeparatedByComa});
                // Clears the flags only for this batch's items in the chosen stores, including
                // items the user already held before the call.
                session.executeNativeQuery(" UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                        + "WHERE uzId = ?1 AND cennikPodstId = ?2 "
                        + " AND towId IN(?4) AND sklepId IN(?3) ", new Object[]{userId, cennikPodstId, sklepIdsSeparatedByComa, towIdsSeparatedByComa});
            }
        });

    }

    /**
     * Takes item rows for a task without consulting the permission tables or the forced-edit
     * parameter. Only rows with UzId NULL in the given list, stores and items are taken. sklepId
     * and towId are strings placed directly into the IN placeholders.
     */
    public static void startEditOnlyTowarByTask(final TJPASession session, final Long userId, final Long cennikPodstId, final String sklepId, final String towId) {
        saveStartEditSession(session, userId, cennikPodstId);
        String takeQuery = "Update CennikPodstTow SET "
                + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                + " CennikPodstTow.FCeny = 0, "
                + " CennikPodstTow.FIstotne = 0 "
                + " FROM CennikPodstTow WHERE "
                + "CennikPodstTow.UzId IS NULL\r\n "
                + "AND CennikPodstTow.CennikPodstId = ?4 "
                + " AND CennikPodstTow.SklepId IN (?5) "
                + " AND CennikPodstTow.TowId IN (?6) ";
        // Only ?1, ?4, ?5 and ?6 appear in this statement, so the array must still hold six values
        // in this order for those positions to line up.
        session.executeNativeQuery("Update CennikPodstTow SET "
                + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                + " CennikPodstTow.FCeny = 0, "
                + " CennikPodstTow.FIstotne = 0 "
                + " FROM CennikPodstTow WHERE "
                + "CennikPodstTow.UzId IS NULL\r\n "
                + "AND CennikPodstTow.CennikPodstId = ?4 "
                + " AND CennikPodstTow.SklepId IN (?5) "
                + " AND CennikPodstTow.TowId IN (?6) ",
                new Object[]{userId + "", userId + "", userId + "", cennikPodstId + "", sklepId, towId});
        // Commits the take right away and opens a new transaction. The rows therefore stay held
        // even if the supplier copy or the flag clear fails. Those two statements run in the new
        // transaction, which this method leaves open for the caller to finish.
        session.commit();
        session.startTransaction();
        // Same supplier copy as in startEditOnlyTowar: stores at ?4, items at ?5, approved uzId at
        // ?3.
        session.executeNativeQuery(" INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                + " AND copy.cennikPodstId =?2 "
                + " AND cpt.uzId = ?1 "
                + " AND copy.uzId =?3 "
                + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                + " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "
                + " AND cpt.towId IN (?5) "
                + " AND cpt.sklepId IN(?4) ", new Object[]{userId, cennikPodstId, ZATWIERDZONY_UZ_ID, sklepId, towId});
        // Clears the flags for the task's items and stores held by the user; stores are ?3 and
        // items ?4.
        session.executeNativeQuery(" UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                + "WHERE uzId = ?1 AND cennikPodstId = ?2 "
                + " AND towId IN(?4) AND sklepId IN(?3) ", new Object[]{userId, cennikPodstId, sklepId, towId});
    }

    /**
     * Marks the given items of one store in the list as active (aktywny = 1), whoever holds them.
     * towIds are joined into one comma-separated string for the IN placeholder.
     */
    public static void przydzielTowaryDoSklepow(final TJPASession session, final Long cennikPodstId, final Object sklepId, final Collection<Object> towIds) {
        final String query = "update cennikpodsttow set aktywny=1 where cennikpodstid=?1 and sklepId =?2 and towid in(?3)";
        session.executeNativeQuery(query, new Object[]{cennikPodstId, sklepId, TObjectUtil.getElementsSeparatedByComa(towIds)});
    }

    /**
     * Sends one insert per item, each with the same list, archive and store ids. An empty
     * collection inserts nothing, and a repeated id is sent twice.
     */
    public static void insertIntoCennikTowPrzydzial(final TJPASession session, final Long cennikId, final Long cennikArchId, final Object sklepId, final Collection<Object> towIds) {
        final String query = "insert into cennikTowPrzydzial "
                + "(cennikId, cennikArchId, sklepId, towId) "
                + "VALUES (?1,?2,?3,?4)";
        for (Object towId : towIds) {
            session.executeNativeQuery(query, new Object[]{cennikId, cennikArchId, sklepId, towId});
        }
    }

    /**
     * Sets blokZmian = 1 on the given items of one store in the list, whoever holds them. The ids
     * are joined into one string as in przydzielTowaryDoSklepow.
     */
    public static void ustawBlokadeInnychZmian(final TJPASession session, final Long cennikPodstId, final Object sklepId, final Collection<Object> towIds) {
        final String query = "update cennikpodsttow "
                + "set blokZmian=1 "
                + "where cennikpodstid = ?1 "
                + "and sklepId = ?2 "
                + "and towid in(?3)";
        session.executeNativeQuery(query, new Object[]{cennikPodstId, sklepId, TObjectUtil.getElementsSeparatedByComa(towIds)});
    }

    /**
     * Same three-step sequence as startEditAll, limited to rows whose Aktywny is NULL. The take
     * tests Aktywny before its SET restores it from PoprzAktywny. The supplier copy and the flag
     * clear test it afterwards, so they match only held rows whose restored Aktywny is still NULL.
     */
    public static void startEditNotConnected(final TJPASession session, final Long userId, final Long cennikPodstId) {

        startEdit(session, userId, cennikPodstId,
                "Update CennikPodstAsort SET "
                + "CennikPodstAsort.UzId = ?1, CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
                + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
                + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
                + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
                + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
                + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
                + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
                + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny "
                + "FROM CennikUprAsort cua,CennikUprSklep cus "
                + "WHERE cus.SklepId = CennikPodstAsort.SklepId "
                + "AND cua.AsId = CennikPodstAsort.AsId "
                + "AND cus.Typ = 2 "
                + "AND cua.Typ = 2 "
                + "AND cua.UzId = ?2 "
                + "AND cus.UzId = ?3 "
                + "AND CennikPodstAsort.UzId IS NULL "
                + "AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                + "WHERE ct.towId = t.towId "
                + "AND t.asId =CennikPodstAsort.AsId "
                + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  "
                + "AND ct.UzId<> ?1) \r\n "
                + "AND CennikPodstAsort.CennikPodstId =?4 "
                + " AND CennikPodstAsort.Aktywny IS NULL ",
                "AND CennikPodstAsort.UzId IS NULL AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                + "WHERE ct.towId = t.towId "
                + "AND t.asId =CennikPodstAsort.AsId "
                + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  AND ct.UzId<> ?1) ",
                "Update CennikPodstTow SET "
                + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                + " CennikPodstTow.FCeny = 0, "
                + " CennikPodstTow.FIstotne = 0 "
                + " FROM CennikPodstTow WHERE exists( select 1 from CennikUprAsort,Towar t "
                + " where CennikUprAsort.AsId = t.AsId "
                + " and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2 "
                + " and t.towId = CennikPodstTow.towId ) "
                + "AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) "
                + "AND CennikPodstTow.UzId IS NULL\r\n "
                + "AND CennikPodstTow.CennikPodstId = ?4 "
                + " AND CennikPodstTow.Aktywny IS NULL",
                "AND CennikPodstTow.UzId IS NULL");

        // Both supplier copies add an aktywny IS NULL filter on the held row. Otherwise the
        // parameters and duplicate guard are as in startEditAll.
        session.executeNativeQuery(
                new String[]{
                    "INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
                    + "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 "
                    + "FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa "
                    + "WHERE cpa.cennikPodstId = copy.cennikPodstId "
                    + "AND cpa.sklepId = copy.sklepId "
                    + "AND cpa.asId = copy.asId "
                    + "AND copy.cennikPodstId = ?2 "
                    + "AND copy.uzid = ?3 "
                    + "AND cpa.uzId = ?1 "
                    + "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd "
                    + "WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.asId = copy.asId "
                    + "AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "
                    + " AND cpa.aktywny IS NULL ",
                    " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                    + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                    + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                    + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                    + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                    + " AND copy.cennikPodstId =?2 "
                    + " AND cpt.uzId = ?1 "
                    + " AND copy.uzId =?3 "
                    + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                    + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                    + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                    + " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "
                    + " AND cpt.aktywny IS NULL "
                },
                new Object[]{
                    userId,
                    cennikPodstId,
                    ZATWIERDZONY_UZ_ID
                }
        );
        // Clears the flags only on the user's rows of the list whose aktywny is NULL; other rows
        // the user holds keep their flags.
        session.executeNativeQuery(" UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                + "WHERE uzId = ?1 AND cennikPodstId = ?2 "
                + " AND aktywny IS NULL ",
                new Object[]{
                    userId,
                    cennikPodstId
                });

    }

    /**
     * Shared body of startEditAll and startEditNotConnected. It reads the forced-edit parameter,
     * marks the user's status row as editing, then runs the group take before the item take, each
     * passed through prepareStartEditQuery. Both takes get userId at ?1..?3 and the list id at ?4.
     * ?1 is written into UzId and excluded in the group NOT EXISTS, ?2 selects CennikUprAsort rows
     * and ?3 CennikUprSklep rows.
     */
    private static void startEdit(final TJPASession session, final Long userId, final Long cennikPodstId, final String takeByAsortQuery, final String notTakenPartByAsort, final String takeByTowarQuery, final String notTakenPartByTowar) {
        final boolean silowo = isDoEdycjiSilowo(session.getDatabase());
        saveStartEditSession(session, userId, cennikPodstId);
        session.executeNativeQuery(prepareStartEditQuery(takeByAsortQuery, notTakenPartByAsort, silowo),
                new Object[]{
                    userId,
                    userId,
                    userId,
                    cennikPodstId
                });
        session.executeNativeQuery(prepareStartEditQuery(takeByTowarQuery, notTakenPartByTowar, silowo),
                new Object[]{
                    userId,
                    userId,
                    userId,
                    cennikPodstId
                });
    }

    /**
     * Takes a user-chosen subset, always limited to sklepIds. With viewByTowarySelected, otherIds
     * are item ids processed in handleBigIN batches. Otherwise asortWithSubAsort are group ids for
     * CennikPodstAsort, and otherIds are group ids whose items, found through Towar.asId, are
     * taken from CennikPodstTow. In that branch each collection is joined and passed whole,
     * without batching.
     */
    public static void startEditSelected(final TJPASession session, final Long userId, final Long cennikPodstId, final Collection<?> sklepIds, final Collection<Object> asortWithSubAsort, final Collection<?> otherIds, final boolean viewByTowarySelected) {
        final boolean silowo = isDoEdycjiSilowo(session.getDatabase());
        saveStartEditSession(session, userId, cennikPodstId);
        final String sklepIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(sklepIds);
        if (viewByTowarySelected) {
            final String takeQuery = prepareStartEditQuery("Update CennikPodstTow SET "
                    + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                    + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                    + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                    + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                    + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                    + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                    + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                    + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                    + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                    + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                    + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                    + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                    + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                    + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                    + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                    + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                    + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                    + " CennikPodstTow.FCeny = 0, "
                    + " CennikPodstTow.FIstotne = 0 "
                    + " FROM CennikPodstTow WHERE exists( select 1 from CennikUprAsort,Towar t "
                    + " where CennikUprAsort.AsId = t.AsId "
                    + " and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2 "
                    + " and t.towId = CennikPodstTow.towId ) "
                    + "AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) "
                    + "AND CennikPodstTow.UzId IS NULL\r\n "
                    + "AND CennikPodstTow.CennikPodstId = ?4 "
                    + " AND CennikPodstTow.SklepId IN (?5) "
                    + " AND CennikPodstTow.TowId IN (?6) ",
                    "AND CennikPodstTow.UzId IS NULL",
                    silowo);
            // otherIds is copied into an ArrayList, so any Collection is accepted here; each batch
            // runs the take, the supplier copy and the flag clear for its item ids.
            TObjectUtil.handleBigIN(new ArrayList<Object>(otherIds), new TObjectUtil.IBigINProcessor() {
                @Override
                public void handle(Collection<?> ids) {
                    String elementsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(ids);
                    session.executeNativeQuery(takeQuery, new Object[]{userId + "", userId + "", userId + "", cennikPodstId + "", sklepIdsSeparatedByComa, elementsSeparatedByComa});
                    session.executeNativeQuery(" INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                            + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                            + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                            + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                            + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                            + " AND copy.cennikPodstId =?2 "
                            + " AND cpt.uzId = ?1 "
                            + " AND copy.uzId =?3 "
                            + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                            + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                            + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                            + " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "
                            + " AND cpt.towId IN (?5) "
                            + "AND cpt.sklepId IN (?4) ", new Object[]{userId, cennikPodstId, ZATWIERDZONY_UZ_ID, sklepIdsSeparatedByComa, elementsSeparatedByComa});
                    session.executeNativeQuery(" UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                            + "WHERE uzId = ?1 AND cennikPodstId = ?2 "
                            + " AND towId IN(?4) AND sklepId IN(?3) ", new Object[]{userId, cennikPodstId, sklepIdsSeparatedByComa, elementsSeparatedByComa});
                }
            });
        } else {
            // Group take for the selected stores (?5) and groups (?6). Forced mode removes both
            // the UzId IS NULL test and the held-by-others NOT EXISTS, since the whole removed
            // part appears in the query.
            String takeQuery = prepareStartEditQuery("Update CennikPodstAsort SET "
                    + "CennikPodstAsort.UzId = ?1, CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
                    + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
                    + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
                    + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
                    + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
                    + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
                    + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
                    + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
                    + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny "
                    + "FROM CennikUprAsort cua,CennikUprSklep cus "
                    + "WHERE cus.SklepId = CennikPodstAsort.SklepId "
                    + "AND cua.AsId = CennikPodstAsort.AsId "
                    + "AND cus.Typ = 2 "
                    + "AND cua.Typ = 2 "
                    + "AND cua.UzId = ?2 "
                    + "AND cus.UzId = ?3 "
                    + "AND CennikPodstAsort.UzId IS NULL "
                    + "AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                    + "WHERE ct.towId = t.towId "
                    + "AND t.asId =CennikPodstAsort.AsId "
                    + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                    + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  "
                    + "AND ct.UzId<> ?1) \r\n "
                    + "AND CennikPodstAsort.CennikPodstId =?4 "
                    + " AND CennikPodstAsort.SklepId IN (?5) "
                    + "AND CennikPodstAsort.AsId IN (?6) ",
                    "AND CennikPodstAsort.UzId IS NULL AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                    + "WHERE ct.towId = t.towId "
                    + "AND t.asId =CennikPodstAsort.AsId "
                    + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                    + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  AND ct.UzId<> ?1) ",
                    silowo);

            // As in the item branch, the user and list values are passed as strings at ?1..?4.
            session.executeNativeQuery(takeQuery,
                    new Object[]{
                        userId + "", userId + "", userId + "", cennikPodstId + "", sklepIdsSeparatedByComa, TObjectUtil.getElementsSeparatedByComa(asortWithSubAsort)
                    });

            // Copies the approved group-level supplier lists for the selected groups and stores
            // that the user now holds. Here groups are ?5 and stores ?4, the reverse of the take's
            // order.
            session.executeNativeQuery("INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
                    + "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 "
                    + "FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa "
                    + "WHERE cpa.cennikPodstId = copy.cennikPodstId "
                    + "AND cpa.sklepId = copy.sklepId "
                    + "AND cpa.asId = copy.asId "
                    + "AND copy.cennikPodstId = ?2 "
                    + "AND copy.uzid = ?3 "
                    + "AND cpa.uzId = ?1 "
                    + "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd "
                    + "WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.asId = copy.asId "
                    + "AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "
                    + " AND cpa.asId IN(?5) "
                    + "AND cpa.sklepID IN(?4) ",
                    new Object[]{
                        userId,
                        cennikPodstId,
                        ZATWIERDZONY_UZ_ID,
                        sklepIdsSeparatedByComa,
                        TObjectUtil.getElementsSeparatedByComa(asortWithSubAsort)
                    }
            );

            // Item take for every item whose Towar.asId is in otherIds, in the selected stores;
            // forced mode drops only the UzId IS NULL test.
            takeQuery = prepareStartEditQuery("Update CennikPodstTow SET "
                    + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                    + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                    + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                    + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                    + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                    + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                    + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                    + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                    + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                    + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                    + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                    + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                    + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                    + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                    + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                    + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                    + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                    + " CennikPodstTow.FCeny = 0, "
                    + " CennikPodstTow.FIstotne = 0 "
                    + " FROM CennikPodstTow WHERE exists( select 1 from CennikUprAsort,Towar t "
                    + " where CennikUprAsort.AsId = t.AsId "
                    + " and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2 "
                    + " and t.towId = CennikPodstTow.towId ) "
                    + "AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) "
                    + "AND CennikPodstTow.UzId IS NULL\r\n "
                    + "AND CennikPodstTow.CennikPodstId = ?4 "
                    + " AND CennikPodstTow.SklepId IN (?5) "
                    + "AND CennikPodstTow.TowId IN (select tow.towId From Towar tow WHERE tow.asId IN(?6)) ",
                    "AND CennikPodstTow.UzId IS NULL",
                    silowo);

            session.executeNativeQuery(takeQuery, new Object[]{userId + "", userId + "", userId + "", cennikPodstId + "", sklepIdsSeparatedByComa, TObjectUtil.getElementsSeparatedByComa(otherIds)});
            // Copies the approved item-level supplier lists for items of the otherIds groups now
            // held by the user, in the selected stores.
            session.executeNativeQuery(" INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                    + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                    + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                    + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                    + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                    + " AND copy.cennikPodstId =?2 "
                    + " AND cpt.uzId = ?1 "
                    + " AND copy.uzId =?3 "
                    + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                    + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                    + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                    + " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "
                    + " AND cpt.towId IN (SELECT t.towId FROM Towar t WHERE t.asId IN(?5)) "
                    + " AND cpt.sklepId IN(?4) ", new Object[]{userId, cennikPodstId, ZATWIERDZONY_UZ_ID, sklepIdsSeparatedByComa, TObjectUtil.getElementsSeparatedByComa(otherIds)});
            // Clears the flags on the user's items of the selected groups and stores, including
            // items held before the call; stores are ?3 and groups ?4.
            session.executeNativeQuery(" UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                    + "WHERE uzId = ?1 AND cennikPodstId = ?2 "
                    + " AND towId IN (SELECT t.towID FROM Towar t WHERE t.asID IN (?4)) "
                    + "AND sklepId IN(?3) ", new Object[]{userId, cennikPodstId, sklepIdsSeparatedByComa, TObjectUtil.getElementsSeparatedByComa(otherIds)});
        }
    }

    /**
     * In forced mode (silowo), replaces every occurrence of the not-taken condition with
     * whitespace, so the query also takes rows held by others; otherwise the query comes back
     * unchanged. Example: in an item take, "AND CennikPodstTow.UzId IS NULL\r\n AND ..." becomes "
     * \r\n \r\n AND ...". If notTakenPart does not occur exactly as written, nothing is replaced
     * and the normal rule applies.
     */
    private static String prepareStartEditQuery(final String takeQuery, final String notTakenPart, final boolean silowo) {
        if (silowo) {
            return takeQuery.replace(notTakenPart, " \r\n ");
        }
        return takeQuery;
    }

    /**
     * Forced mode is on only when cennikDoEdycjiSilowo reads "1". Any other value, or null, gives
     * false, because equalsIgnoreCase(null) returns false.
     */
    public static boolean isDoEdycjiSilowo(TJPADatabase db) {
        return "1".equalsIgnoreCase(TParamUtil.readValue(db, TParamUtil.TParamEnum.cennikDoEdycjiSilowo));
    }

    /**
     * Creates an archive list owned by the user with the approval date set to now, closes the
     * user's editing as approved, and then confirms and publishes the list at once.
     */
    public static TCennikArch confirmAndPublishCennikPodstByUser(final TJPASession se, final Long userId, final String opis) {
        final TCennikArch cennik = scheduleCennikPodstConfirmation(se, userId, opis, null);
        //Natychmiastowe zatwierdzenie
        confirmAndPublishCennik(se, cennik.getCennikPodstId());
        return cennik;
    }

    /**
     * Task variant: userId becomes the owner, the creation SQL also receives taskUzId, and the
     * edit session closed is that of taskUzId. Publishing follows immediately.
     */
    public static TCennikArch confirmAndPublishCennikPodstByTask(final TJPASession se, final Long userId, final String opis, final Long taskUzId) {
        final TCennikArch cennik = scheduleCennikPodstConfirmationForTasks(se, userId, opis, null, taskUzId);
        //Natychmiastowe zatwierdzenie
        confirmAndPublishCennik(se, cennik.getCennikPodstId());
        return cennik;
    }

    /**
     * Declared synchronized static, so calls within one JVM run one at a time on the class lock.
     * The confirmation SQL runs first, and TRapZmCenTools.handleCennikConfirmation then works on
     * the same list in the same session.
     */
    public synchronized static void confirmAndPublishCennik(final TJPASession se, final Long cennikId) {
        // The parameter value is passed to the SQL file as ?2 without conversion.
        final String autoUsuwanie = TParamUtil.readValue(se.getDatabase(), TParamUtil.TParamEnum.cennikTowaryOdlaczoneAutoUsuwanie);
        final String sql = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_zatwierdz_cennik.sql");
        se.executeNativeQuery(sql, new Object[]{cennikId, autoUsuwanie});

        TRapZmCenTools.handleCennikConfirmation(se, cennikId);
    }

    /**
     * Returns the distinct item ids of an archived list, converted to integer in SQL. This
     * overload reads inside the caller's session; the one below reads through the database object.
     */
    public static Collection<Object> getTowIdsFromCennikArch(final TJPASession se, final Long cennikId) {
        final String sql = "select distinct convert(integer,towId) from CennikArchTow where cennikPodstId = ?1";
        final Collection<Object> towIds = se.getNativeQueryResultList("select distinct convert(integer,towId) from CennikArchTow where cennikPodstId = ?1", new Object[]{cennikId});
        return towIds;
    }

    public static Collection<Object> getTowIdsFromCennikArch(final TJPADatabase db, final Long cennikId) {
        final String sql = "select distinct convert(integer,towId) from CennikArchTow where cennikPodstId = ?1";
        final Collection<Object> towIds = db.getNativeQueryResultList("select distinct convert(integer,towId) from CennikArchTow where cennikPodstId = ?1", new Object[]{cennikId});
        return towIds;
    }

    /**
     * Creates the archive entity, then runs cp_utworz_cennik_do_zatwierdzenia.sql with the new id
     * and the user. It then runs cp_zakoncz_edycje.sql to close the user's editing with status
     * ZATWIERDZONY. A null planZatw sets the approval date to the current time.
     */
    public static TCennikArch scheduleCennikPodstConfirmation(final TJPASession se, final Long userId, final String opis, final Date planZatw) {
        final TCennikArch cennikDoZatw = createCennikArchEntity(se, userId, opis, planZatw);
        String query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_utworz_cennik_do_zatwierdzenia.sql");
        se.executeNativeQuery(query, new Object[]{cennikDoZatw.getCennikPodstId(), userId});

        query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_zakoncz_edycje.sql");
        se.executeNativeQuery(query, new Object[]{userId, TCennikPodstEnum.TUzStatus.ZATWIERDZONY.getValue()});
        return cennikDoZatw;
    }

    /**
     * Differs from scheduleCennikPodstConfirmation in three points: the creation SQL file, the
     * extra taskUzId parameter, and the user whose edit session is closed, which is taskUzId
     * rather than userId.
     */
    public static TCennikArch scheduleCennikPodstConfirmationForTasks(final TJPASession se, final Long userId, final String opis, final Date planZatw, final Long taskUzId) {
        final TCennikArch cennikDoZatw = createCennikArchEntity(se, userId, opis, planZatw);
        String query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_utworz_cennik_do_zatwierdzenia_by_task.sql");
        se.executeNativeQuery(query, new Object[]{cennikDoZatw.getCennikPodstId(), userId, taskUzId});

        query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_zakoncz_edycje.sql");
        se.executeNativeQuery(query, new Object[]{taskUzId, TCennikPodstEnum.TUzStatus.ZATWIERDZONY.getValue()});
        return cennikDoZatw;
    }

    /**
     * Creates a new archive entity, then runs cp_kopiuj_cennikarch.sql with the new id, the source
     * list's id and the user, in that order.
     */
    public static TCennikArch createCennikArchCopy(final TJPASession se, final Long userId, final TCennikArch cennik, final String opis, final Date planZatw) {
        final TCennikArch cennikCopy = createCennikArchEntity(se, userId, opis, planZatw);
        String query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_kopiuj_cennikarch.sql");
        se.executeNativeQuery(query, new Object[]{cennikCopy.getCennikPodstId(), cennik.getCennikPodstId(), userId});
        return cennikCopy;
    }

    /**
     * Runs the two TCennikArchTools_Likwidacja steps in order, Prepare then Update, each with
     * GLOWNY_CENNIK_ID and the given archive list. mode reaches only Prepare; sql_date reaches
     * both.
     */
    public static void likwidacjaTowarow_obsluga(final TJPASession se, final Long userId, final TCennikArch cennik, final String sql_date, Integer mode) {
        TCennikArchTools_Likwidacja.TowDoLikwidacji_Prepare(se, sql_date, userId, GLOWNY_CENNIK_ID, cennik.getCennikPodstId(), mode);
        TCennikArchTools_Likwidacja.TowDoLikwidacji_Update(se, sql_date, userId, GLOWNY_CENNIK_ID, cennik.getCennikPodstId());
    }

    /**
     * Builds and inserts a TCennikArch owned by the user, created now, with status
     * DO_ZATWIERDZENIA and no confirmation. Callers read getCennikPodstId right after this returns
     * and pass it to SQL, so the id must be set once insertEntity finishes.
     */
    private static TCennikArch createCennikArchEntity(final TJPASession se, final Long userId, final String opis, final Date planZatw) {
        final TCennikArch cennik = new TCennikArch();

        cennik.setOpis(opis);
        // Loads the owner entity by id; the double cast lets the result of getEntity be assigned
        // as TUzytkownik.
        cennik.setWlasciciel((TUzytkownik)(Object)se.getEntity(TUzytkownik.class, userId));
        cennik.setUtworzony(new Date());
        // A null planZatw means approval now, so the creation time and the approval date both come
        // from new Date().
        if (planZatw == null) {
            cennik.setDataZatw(new Date());
        } else {
            cennik.setDataZatw(planZatw);
        }

        cennik.setZatwierdzony(null);
        cennik.setStatusAsEnum(TCennikPodstEnum.TStatus.DO_ZATWIERDZENIA);

        se.insertEntity(cennik);
        return cennik;
    }

    /**
     * Distinct users holding any row for the given items, in any list and store; rows with no
     * holder are skipped.
     */
    private final static String NSQL_GET_UZID = "select distinct uzid from cennikpodsttow where uzid is not null and towid in (?1) ";

    /**
     * Each result is cast to BigDecimal, so a driver that returns another numeric type makes this
     * throw ClassCastException. No matching rows give an empty list.
     */
    public static List<BigDecimal> getUzIdFromCennikPodstTowByTowar(final TJPADatabase db, final Collection<Object> towids) {
        List<BigDecimal> uzids = new ArrayList<BigDecimal>();
        List<Object> users = db.getNativeQueryResultList(NSQL_GET_UZID, new Object[]{TObjectUtil.getElementsSeparatedByComa(towids)});
        BigDecimal uz;
        for (Object user : users) {
            uz = (BigDecimal) user;
            uzids.add(uz);
        }
        return uzids;
    }

    /**
     * Ends the user's editing with status ODCZYT. It uses the same cp_zakoncz_edycje.sql that
     * confirmation runs with ZATWIERDZONY.
     */
    public static void cancelEditSession(final TJPASession se, final Long userId) {
        final String query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_zakoncz_edycje.sql");
        se.executeNativeQuery(query, new Object[]{userId, TCennikPodstEnum.TUzStatus.ODCZYT.getValue()});
    }

    /**
     * Cancels editing of selected positions for several users. For items, the SQL runs once per
     * handleBigIN batch of otherIds; for groups it runs once with all ids. Both SQL files take
     * users, ids and stores, in that order.
     */
    public static void cancelEditSessionForSelectedPos(final TJPASession se, final Collection<?> userIds, final Collection<?> sklepIds, final Collection<?> otherIds, final boolean byAsort) {
        final String userIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(userIds);
        final String sklepIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(sklepIds);
        if (!byAsort) {
            final String query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_przerwij_edycje_dla_wybranych_tow.sql");
            TObjectUtil.handleBigIN(new ArrayList<Object>(otherIds), new TObjectUtil.IBigINProcessor() {
                @Override
                public void handle(Collection<?> ids) {
                    se.executeNativeQuery(query, new Object[]{userIdsSeparatedByComa, TObjectUtil.getElementsSeparatedByComa(ids), sklepIdsSeparatedByComa});
                }
            });
        } else {
            final String query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_przerwij_edycje_dla_wybranych_asort.sql");
            se.executeNativeQuery(query, new Object[]{userIdsSeparatedByComa, TObjectUtil.getElementsSeparatedByComa(otherIds), sklepIdsSeparatedByComa});
        }
    }

    /**
     * Reads the status row for one list and user through a JDBCEngine result set. Returns a
     * TCennikPodstStatusUz built from the first row. Returns null when there is no row, or when a
     * SQLException occurs, which is printed and not rethrown. The three dates are read with
     * getDate, as java.sql.Date values.
     */
    public static TCennikPodstStatusUz readCennikStatusForUser(final TJPADatabase db, final Long cennikId, final Long uzId) {
        final JDBCEngine engine = new JDBCEngine(db);
        final String sql = "select przejData, planZatwData, zatwData, status "
                + "from CennikPodstStatusUz where CennikPodstId = ?1 and uzId = ?2";
        ResultSet rs = null;
        try {
            rs = engine.getQueryResultSet(sql, new Object[]{cennikId, uzId});
            if (rs != null && rs.next()) {
                // The key is filled from the arguments, not from the row, since the query filters
                // on exactly these two values.
                final TCennikPodstStatusUzPK pk = new TCennikPodstStatusUzPK();
                pk.setCennikPodstId(cennikId);
                pk.setUzId(uzId);

                final TCennikPodstStatusUz status = new TCennikPodstStatusUz();
                status.setPrimaryKey(pk);
                status.setStatus(rs.getShort("status"));
                status.setPlanZatwData(rs.getDate("planZatwData"));
                status.setZatwData(rs.getDate("zatwData"));
                status.setPrzejData(rs.getDate("przejData"));

                return status;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Closes the statement, the result set and the engine only when a result set was
            // obtained. The finally block also runs after the return inside try.
            if (rs != null) {
                try {
                    rs.getStatement().close();
                    rs.close();
                    engine.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Sets status 2 and przejData to now on the existing status row of this list and user. When no
     * such row exists, nothing is inserted and nothing changes.
     */
    private static void saveStartEditSession(final TJPASession se, final Long userId, final Long cennikId) {
        final String sql = "update CennikPodstStatusUz set status = 2, przejData = getdate() where cennikPodstId = ?1 and uzId = ?2";
        se.executeNativeQuery(sql, new Object[]{cennikId, userId});
    }

    /**
     * Runs the statements prepared by buildStartEditParams for all selected ids, in handleBigIN
     * batches. Each batch runs every take, then every supplier copy, then every clear. The ids
     * land at ?5, ?4 and ?3 respectively, matching the builder's placeholders. This method neither
     * saves the session status nor reads checkResult. selectedIds must be non-null, or the
     * ArrayList copy throws NullPointerException.
     */
    public static void startEditByParams(final TJPASession session, final TCennikPodstTools.TStartEditParams params) {
        TObjectUtil.handleBigIN(new ArrayList<Object>(params.getSelectedIds()), new TObjectUtil.IBigINProcessor() {
            @Override
            public void handle(Collection<?> ids) {
                String elementsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(ids);
                session.executeNativeQuery(params.getQueries(), new Object[]{params.getUserId(), params.getUserId(), params.getUserId(), params.getCennikId(), elementsSeparatedByComa});
                session.executeNativeQuery(params.getNarzDostQueries(), new Object[]{params.getUserId(), params.getCennikId(), ZATWIERDZONY_UZ_ID, elementsSeparatedByComa});
                session.executeNativeQuery(params.getClearFCenyAndFIstotneQueries(), new Object[]{params.getUserId(), params.getCennikId(), elementsSeparatedByComa});
            }
        });
    }

    /**
     * Prepares the statements for one start-edit action and runs the taken-by-others check once.
     * The check gets {cennikId, ids, userId} built from at most the first 1000 ids. With 2500 ids,
     * only the first 1000 are checked, while startEditByParams later processes all 2500. SKLEP
     * uses detailMode, ASORT selects groups, and any other selector mode is treated as items.
     */
    public static TCennikPodstTools.TStartEditParams buildStartEditParams(final TJPADatabase db, final boolean powerTake, final TCennikPodstEnum.TCennikEditorMode selectorMode, final TCennikPodstEnum.TCennikEditorMode detailMode, final Collection<?> selectedIds, final Object cennikId, final Object userId) {
        String selectedIdsAsString = "";
        // Fewer than 1000 ids are all kept. 1000 or more keep the first 1000 in the collection's
        // iteration order, and exactly 1000 keeps all of them.
        if (selectedIds.size() < 1000) {
            selectedIdsAsString = TObjectUtil.getElementsSeparatedByComa(selectedIds);
        } else {
            selectedIdsAsString = TObjectUtil.getElementsSeparatedByComa(new ArrayList<Object>(selectedIds).subList(0, 1000));
        }
        TCennikPodstTools.TStartEditParams result = new TCennikPodstTools.TStartEditParams();
        result.setParams(new Object[]{cennikId, selectedIdsAsString, userId});
        result.setSelectedIds(selectedIds);
        result.setUserId(userId);
        result.setCennikId(cennikId);

        switch (selectorMode) {
            case SKLEP: {
                builStartEditQueriesForSklep(detailMode, result, db, powerTake);
                break;
            }
            case ASORT: {
                buildStartEditQueriesForAsort(result, db, powerTake);
                break;
            }
            default: {
                buildStartEditQueriesForTowar(result, db, powerTake);
                break;
            }
        }
        return result;
    }

    /**
     * Group selection: takes the selected groups (?5) and all items whose Towar.asId is among
     * them. The supplier-copy prefixes end inside their NOT EXISTS. neUzidAsort adds the user test
     * and the closing parenthesis, and only after it is the IN(?4) filter appended. Changing that
     * order would put the filter inside the subquery or leave the parenthesis unclosed.
     */
    private static void buildStartEditQueriesForAsort(final TCennikPodstTools.TStartEditParams result, final TJPADatabase db, final boolean silowo) {
        String takeQuery = "Update CennikPodstAsort SET "
                + "CennikPodstAsort.UzId = ?1, CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
                + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
                + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
                + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
                + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
                + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
                + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
                + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny "
                + "FROM CennikUprAsort cua,CennikUprSklep cus "
                + "WHERE cus.SklepId = CennikPodstAsort.SklepId "
                + "AND cua.AsId = CennikPodstAsort.AsId "
                + "AND cus.Typ = 2 "
                + "AND cua.Typ = 2 "
                + "AND cua.UzId = ?2 "
                + "AND cus.UzId = ?3 "
                + "AND CennikPodstAsort.UzId IS NULL "
                + "AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                + "WHERE ct.towId = t.towId "
                + "AND t.asId =CennikPodstAsort.AsId "
                + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  "
                + "AND ct.UzId<> ?1) \r\n "
                + "AND CennikPodstAsort.CennikPodstId =?4 "
                + " AND CennikPodstAsort.AsId IN(?5) ";
        String notTakenPartByAsort = "AND CennikPodstAsort.UzId IS NULL AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                + "WHERE ct.towId = t.towId "
                + "AND t.asId =CennikPodstAsort.AsId "
                + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  AND ct.UzId<> ?1) ";
        // Closes the NOT EXISTS of both supplier-copy prefixes below; it must be appended before
        // any filter.
        String neUzidAsort = " AND nd.uzId = ?1 ) ";

        String takeTowarQuery = "Update CennikPodstTow SET "
                + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                + " CennikPodstTow.FCeny = 0, "
                + " CennikPodstTow.FIstotne = 0 "
                + " FROM CennikPodstTow WHERE exists( select 1 from CennikUprAsort,Towar t "
                + " where CennikUprAsort.AsId = t.AsId "
                + " and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2 "
                + " and t.towId = CennikPodstTow.towId ) "
                + "AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) "
                + "AND CennikPodstTow.UzId IS NULL\r\n "
                + "AND CennikPodstTow.CennikPodstId = ?4 "
                + " AND CennikPodstTow.TowId IN (select tow.towId From Towar tow WHERE tow.asId IN(?5)) ";
        String notTakenPartByTowar = "AND CennikPodstTow.UzId IS NULL";
        String insertNarzDost = " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                + " AND copy.cennikPodstId =?2 "
                + " AND cpt.uzId = ?1 "
                + " AND copy.uzId =?3 "
                + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                + " AND nd.kontrId = copy.kontrId";

        String insertNarzDostAsort = "INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
                + "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 "
                + "FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa "
                + "WHERE cpa.cennikPodstId = copy.cennikPodstId "
                + "AND cpa.sklepId = copy.sklepId "
                + "AND cpa.asId = copy.asId "
                + "AND copy.cennikPodstId = ?2 "
                + "AND copy.uzid = ?3 "
                + "AND cpa.uzId = ?1 "
                + "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd "
                + "WHERE nd.cennikPodstId = copy.cennikPodstId "
                + "AND nd.sklepId = copy.sklepId "
                + "AND nd.asId = copy.asId "
                + "AND nd.kontrId = copy.kontrId";

        // Clears the flags on the user's items that belong to the selected groups; the group ids
        // are ?3.
        String clearFikstotneFiceny = " UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                + "WHERE uzId = ?1 AND cennikPodstId = ?2 "
                + " AND towId IN (SELECT t.towID FROM Towar t WHERE t.asID IN (?3)) ";

        // The check query runs now, against db, before any take has happened; its single result is
        // kept for the caller in checkResult.
        result.setCheckResult(db.getNativeQuerySingleResult(TCennikPodstAsort.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_ASORT, result.getParams()))
                .setQueries(new String[]{
                    prepareStartEditQuery(takeQuery, notTakenPartByAsort, silowo),
                    prepareStartEditQuery(takeTowarQuery, notTakenPartByTowar, silowo)
                })
                .setNarzDostQueries(new String[]{
                    insertNarzDostAsort + neUzidAsort + " AND cpa.asId IN(?4) ",
                    insertNarzDost + neUzidAsort + " AND cpt.towId IN (SELECT t.towId FROM Towar t WHERE t.asId IN(?4)) "
                })
                .setClearFCenyAndFIstotneQueries(new String[]{
                    clearFikstotneFiceny
                });
    }

    /**
     * Store selection. With detailMode ASORT it takes group rows and item rows of the selected
     * stores and checks against group rows. Any other detail mode takes only item rows and checks
     * against item rows. The store-wide flag clear is set in both cases.
     */
    private static void builStartEditQueriesForSklep(TCennikPodstEnum.TCennikEditorMode detailMode, final TCennikPodstTools.TStartEditParams result, final TJPADatabase db, final boolean silowo) {
        String takeSklepQuery = "Update CennikPodstAsort SET "
                + "CennikPodstAsort.UzId = ?1, CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
                + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
                + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
                + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
                + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
                + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
                + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
                + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny "
                + "FROM CennikUprAsort cua,CennikUprSklep cus "
                + "WHERE cus.SklepId = CennikPodstAsort.SklepId "
                + "AND cua.AsId = CennikPodstAsort.AsId "
                + "AND cus.Typ = 2 "
                + "AND cua.Typ = 2 "
                + "AND cua.UzId = ?2 "
                + "AND cus.UzId = ?3 "
                + "AND CennikPodstAsort.UzId IS NULL "
                + "AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                + "WHERE ct.towId = t.towId "
                + "AND t.asId =CennikPodstAsort.AsId "
                + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  "
                + "AND ct.UzId<> ?1) \r\n "
                + "AND CennikPodstAsort.CennikPodstId =?4 "
                + " AND CennikPodstAsort.SklepId IN (?5) ";
        String notTakenPartBySklep = "AND CennikPodstAsort.UzId IS NULL AND NOT   EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
                + "WHERE ct.towId = t.towId "
                + "AND t.asId =CennikPodstAsort.AsId "
                + "AND  ct.sklepId = CennikPodstAsort.sklepId "
                + "and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  AND ct.UzId<> ?1) ";
        // Closes the NOT EXISTS of the store supplier copies before the store filter is appended.
        String neUzidSklep = " AND nd.uzId = ?1 ) ";

        String takeTowarQuery = "Update CennikPodstTow SET "
                + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                + " CennikPodstTow.FCeny = 0, "
                + " CennikPodstTow.FIstotne = 0 "
                + " FROM CennikPodstTow WHERE exists( select 1 from CennikUprAsort,Towar t "
                + " where CennikUprAsort.AsId = t.AsId "
                + " and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2 "
                + " and t.towId = CennikPodstTow.towId ) "
                + "AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) "
                + "AND CennikPodstTow.UzId IS NULL\r\n "
                + "AND CennikPodstTow.CennikPodstId = ?4 "
                + " AND CennikPodstTow.SklepId IN (?5)";
        String notTakenPartByTowar = "AND CennikPodstTow.UzId IS NULL";

        String insertNarzDostSklep = "INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
                + "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 "
                + "FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa "
                + "WHERE cpa.cennikPodstId = copy.cennikPodstId "
                + "AND cpa.sklepId = copy.sklepId "
                + "AND cpa.asId = copy.asId "
                + "AND copy.cennikPodstId = ?2 "
                + "AND copy.uzid = ?3 "
                + "AND cpa.uzId = ?1 "
                + "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd "
                + "WHERE nd.cennikPodstId = copy.cennikPodstId "
                + "AND nd.sklepId = copy.sklepId "
                + "AND nd.asId = copy.asId "
                + "AND nd.kontrId = copy.kontrId";

        String insertNarzDostTowar = " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                + " AND copy.cennikPodstId =?2 "
                + " AND cpt.uzId = ?1 "
                + " AND copy.uzId =?3 "
                + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                + " AND nd.kontrId = copy.kontrId";

        // Clears the flags on all of the user's rows in the selected stores (?3) of the list.
        String clearFikstotneFiceny = " UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                + "WHERE uzId = ?1 AND cennikPodstId = ?2 "
                + " AND sklepId IN(?3) ";

        // Only a group detail view also takes and copies group rows; both branches keep the store
        // ids at ?5 for takes and ?4 for copies.
        if (detailMode == TCennikPodstEnum.TCennikEditorMode.ASORT) {
            result.setCheckResult(db.getNativeQuerySingleResult(TCennikPodstAsort.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_SKLEP, result.getParams()))
                    .setQueries(new String[]{
                        prepareStartEditQuery(takeSklepQuery, notTakenPartBySklep, silowo),
                        prepareStartEditQuery(takeTowarQuery, notTakenPartByTowar, silowo)
                    })
                    .setNarzDostQueries(new String[]{
                        insertNarzDostSklep + neUzidSklep + " AND cpa.sklepId IN(?4) ",
                        insertNarzDostTowar + neUzidSklep + " AND cpt.sklepId IN (?4) "
                    });
        } else {
            result.setCheckResult(db.getNativeQuerySingleResult(TCennikPodstTow.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_SKLEP, result.getParams()))
                    .setQueries(new String[]{
                        prepareStartEditQuery(takeTowarQuery, notTakenPartByTowar, silowo)
                    })
                    .setNarzDostQueries(new String[]{
                        insertNarzDostTowar + neUzidSklep + " AND cpt.sklepId IN (?4) "
                    });
        }
        // Set outside the branches because the same store-wide clear applies whichever rows were
        // taken.
        result.setClearFCenyAndFIstotneQueries(new String[]{
            clearFikstotneFiceny
        });
    }

    /**
     * Item selection: one take, one supplier copy and one clear, all limited to the selected item
     * ids, with the item-level taken-by-others check.
     */
    private static void buildStartEditQueriesForTowar(final TCennikPodstTools.TStartEditParams result, final TJPADatabase db, final boolean silowo) {
        String takeTowarQuery = "Update CennikPodstTow SET "
                + "CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, "
                + "CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, "
                + "CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak, "
                + "CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, "
                + "CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, "
                + "CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak, "
                + "CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet, "
                + " CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt, "
                + " CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc, "
                + "CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod, "
                + " CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta, "
                + " CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
                + " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie, "
                + " CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, "
                + "CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
                + " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana, "
                + " CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny, "
                + " CennikPodstTow.FCeny = 0, "
                + " CennikPodstTow.FIstotne = 0 "
                + " FROM CennikPodstTow WHERE exists( select 1 from CennikUprAsort,Towar t "
                + " where CennikUprAsort.AsId = t.AsId "
                + " and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2 "
                + " and t.towId = CennikPodstTow.towId ) "
                + "AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) "
                + "AND CennikPodstTow.UzId IS NULL\r\n "
                + "AND CennikPodstTow.CennikPodstId = ?4 "
                + " AND CennikPodstTow.TowId IN (?5) ";
        String notTakenPartByTowar = "AND CennikPodstTow.UzId IS NULL";

        String insertNarzDostTowar = " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "
                + " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1 "
                + "FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "
                + " WHERE copy.cennikPodstId= cpt.cennikPodstId "
                + "AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "
                + " AND copy.cennikPodstId =?2 "
                + " AND cpt.uzId = ?1 "
                + " AND copy.uzId =?3 "
                + " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "
                + " WHERE nd.cennikPodstId = copy.cennikPodstId "
                + "AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "
                + " AND nd.kontrId = copy.kontrId";

        String clearFikstotneFiceny = " UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 "
                + "WHERE uzId = ?1 AND cennikPodstId = ?2 "
                + " AND towId IN(?3) ";
        // Closes the NOT EXISTS of the item supplier copy before the item filter IN (?4) is
        // appended.
        String neUzidTowar = " AND nd.uzId = ?1 ) ";

        result.setCheckResult(db.getNativeQuerySingleResult(TCennikPodstTow.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_TOWAR, result.getParams()))
                .setQueries(new String[]{
                    prepareStartEditQuery(takeTowarQuery, notTakenPartByTowar, silowo)
                })
                .setNarzDostQueries(new String[]{
                    insertNarzDostTowar + neUzidTowar + " AND cpt.towId IN (?4) "
                })
                .setClearFCenyAndFIstotneQueries(new String[]{
                    clearFikstotneFiceny
                });
    }

    /**
     * Carries the prepared SQL and values from buildStartEditParams to startEditByParams. Every
     * setter returns this, so calls can be chained.
     */
    public static final class TStartEditParams {

        /**
         * Full selection; startEditByParams batches over all of it, not over the 1000-id prefix
         * used in params.
         */
        private Collection<?> selectedIds;
        /**
         * Single result of the taken-by-others check, run while the statements were being built.
         */
        private Object checkResult;

        private Object userId;
        private Object cennikId;
        /**
         * Take statements: ?1..?3 user, ?4 list, ?5 ids; run first in each batch.
         */
        private String[] queries;
        /**
         * Supplier copies: ?1 user, ?2 list, ?3 ZATWIERDZONY_UZ_ID, ?4 ids; run after the takes
         * because they join on rows the user holds.
         */
        private String[] narzDostQueries;
        /**
         * Flag clears: ?1 user, ?2 list, ?3 ids; run last in each batch.
         */
        private String[] clearFCenyAndFIstotneQueries;
        /**
         * Used only for the check query: list id, joined ids (at most 1000) and user id, in that
         * order.
         */
        private Object[] params;

        public Object getUserId() {
            return userId;
        }

        public TStartEditParams setUserId(Object userId) {
            this.userId = userId;
            return this;
        }

        public Object getCennikId() {
            return cennikId;
        }

        public TStartEditParams setCennikId(Object cennikId) {
            this.cennikId = cennikId;
            return this;
        }

        public Object[] getParams() {
            return params;
        }

        public TStartEditParams setParams(Object[] params) {
            this.params = params;
            return this;
        }

        public Object getCheckResult() {
            return checkResult;
        }

        public String[] getQueries() {
            return queries;
        }

        public String[] getNarzDostQueries() {
            return narzDostQueries;
        }

        public Collection<?> getSelectedIds() {
            return selectedIds;
        }

        public String[] getClearFCenyAndFIstotneQueries() {
            return clearFCenyAndFIstotneQueries;
        }

        public TStartEditParams setClearFCenyAndFIstotneQueries(String[] clearFCenyAndFIstotneQueries) {
            this.clearFCenyAndFIstotneQueries = clearFCenyAndFIstotneQueries;
            return this;
        }

        public TStartEditParams setSelectedIds(Collection<?> selectedIds) {
            this.selectedIds = selectedIds;
            return this;
        }

        public TStartEditParams setCheckResult(Object checkResult) {
            this.checkResult = checkResult;
            return this;
        }

        public TStartEditParams setQueries(String[] queries) {
            this.queries = queries;
            return this;
        }

        public TStartEditParams setNarzDostQueries(String[] narzDostQueries) {
            this.narzDostQueries = narzDostQueries;
            return this;
        }
    }
}
