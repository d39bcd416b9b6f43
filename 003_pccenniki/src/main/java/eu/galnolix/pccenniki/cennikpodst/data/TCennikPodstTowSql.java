/*
 * Builds SQL Server statement text and fragments that update rows of the #towSklepTable# table,
 * keyed by cennikPodstId, uzId, sklepId and towId, mostly by reconciling them with rows of
 * #asortSklepTable# (aliased cpa) that share the product's asId. Every builder method takes an
 * archiwum flag, and most pass their text to the inherited prepare with it. Markers ?1 to ?6 and
 * named markers such as ?proc or ?StatusZam are left in the text for the caller to fill. Some
 * builders return whole UPDATE or INSERT statements. The rest return a column assignment, a CASE
 * opener or an AND condition, to be joined with a prefix such as NSQL_UPDATE_TOW and a WHERE
 * clause such as NSQL_UPDATE_TOW_BY_ASORT_WHERE_CLAUSE.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

/**
 * Holds no state: every member is static and each call builds a fresh string, so the builders can
 * be called in any order and from any thread.
 */
public class TCennikPodstTowSql extends TCennikPodstSql {

    /**
     * Keeps only rows whose column ?1 is not already ?2. The explicit IS NULL branch is needed
     * because a NULL column makes the <> test unknown, which alone would drop the row. ?1 occurs
     * twice and sits in a column-name position, so it must be filled with an identifier, not a
     * bound value.
     */
    public static final String NSQL_CHECK_PROP_VALUE_FRAGMENT =
        " AND (#towSklepTable#.?1 <> ?2 OR #towSklepTable#.?1 IS NULL)";

    /**
     * Requires the joined assortment row's column ?1 to be 0 or NULL. An assortment row with that
     * column at any other value, 1 for example, keeps its products out of the update.
     */
    public static final String NSQL_CHECK_CPA_FRAGMENT = " AND (cpa.?1 = 0  OR cpa.?1 IS NULL)";

    /**
     * Correlated scalar subquery that computes a value for the current product row. It calls
     * dbo.cennikPodstWyliczCena with ?proc, ?value and ten columns taken from Towar, the row
     * itself and CennikPodstPozExt, joined on towid and, for the extension row, also on sklepid.
     * When no Towar or extension row matches, the subquery yields NULL, and so does whatever it is
     * assigned to.
     */
    private static String NSQL_PRICE_PROC(boolean archiwum) {

        String s =
            " (select  dbo.cennikPodstWyliczCena(?proc, ?value, t.stawka,t.cenaDet, "
                + "t.cenaDet, t.cenaEw, #towSklepTable#.narzCenaDet,#towSklepTable#.narzCenaDet,#towSklepTable#.narzCenaZak,"
                + "r.cenaDet,r.cenaDet,r.cenaZak) from Towar t, CennikPodstPozExt r "
                + " where #towSklepTable#.towid = t.towid and #towSklepTable#.towid = r.towid and #towSklepTable#.sklepid = r.sklepid)";
        return prepare(s, archiwum);
    }

    /**
     * Identical to NSQL_PRICE_PROC except that the fourth function argument is t.cenaEw instead of
     * t.cenaDet. It backs the NarzCenaZak assignments further down.
     */
    private static String NSQL_PRICE_PROC_FOR_ZAK_NETTO(boolean archiwum) {

        String s =
            " (select  dbo.cennikPodstWyliczCena(?proc, ?value, t.stawka,t.cenaEw, "
                + "t.cenaDet, t.cenaEw, #towSklepTable#.narzCenaDet,#towSklepTable#.narzCenaDet,#towSklepTable#.narzCenaZak,"
                + "r.cenaDet,r.cenaDet,r.cenaZak) from Towar t, CennikPodstPozExt r "
                + " where #towSklepTable#.towid = t.towid and #towSklepTable#.towid = r.towid and #towSklepTable#.sklepid = r.sklepid)";
        return prepare(s, archiwum);
    }

    /**
     * Returns only the opening "update ... set", with no WHERE clause. A caller that appends
     * assignments without also appending a WHERE clause would update every row of the table.
     */
    public static String NSQL_UPDATE_TOW(boolean archiwum) {
        String s = "update #towSklepTable# " + "set ";
        return prepare(s, archiwum);
    }

    /**
     * Copies value ?2 into column ?1 for price list ?3, user ?4 and stores ?6. Only products whose
     * assortment is in list ?5 qualify, and only where the matching assortment row (same store,
     * price list, user and asId) already holds ?2 in the same column. Example: with ?1 = BlokZmian
     * and ?2 = 1, a product row changes only where its assortment row in that store has BlokZmian
     * = 1.
     */
    public static String NSQL_UPDATE_PROPERTY_BY_ASORT(boolean archiwum) {
        String s =
            "update #towSklepTable# "
                + "set ?1 = ?2 "
                + "FROM #asortSklepTable# cpa WHERE #towSklepTable#.CennikPodstId =?3 AND #towSklepTable#.UzId =?4 "
                + "AND EXISTS (select 1 from Towar t WHERE t.asId IN (?5) AND t.towId = #towSklepTable#.towId and t.asid = cpa.asId)"
                + " AND #towSklepTable#.sklepId = cpa.sklepId " + "AND  cpa.?1 = ?2 "
                + "AND  cpa.CennikPodstId = #towSklepTable#.CennikPodstId "
                + "AND  cpa.UzId = #towSklepTable#.UzId "
                + "AND  cpa.sklepId IN (?6) ";
        return prepare(s, archiwum);
    }

    /**
     * Single-assortment variant. ?5 is compared with =, so it must be one id. No assortment row is
     * consulted, so every product of that assortment in stores ?6 gets ?1 = ?2 whatever the
     * assortment-level value is.
     */
    public static String NSQL_UPDATE_PROPERTY_BY_SINGLE_ASORT(boolean archiwum) {
        String s =
            "update #towSklepTable# "
                + "set ?1 = ?2 WHERE CennikPodstId =?3 AND UzId =?4 AND sklepId IN (?6) "
                + "AND EXISTS (select 1 from Towar t WHERE t.asId = ?5 AND t.towId = #towSklepTable#.towId )   ";
        return prepare(s, archiwum);
    }

    /**
     * AND condition that drops a product row when any SklepIstw row for that store and product,
     * reached through SklepTowar, has StanMag other than 0. Products with no SklepIstw row at all
     * stay in.
     */
    public static String NOT_EXISTS_NO_ZERO_STATE_WARE(boolean archiwum) {
        String s =
            " AND NOT EXISTS (select 1 from SklepIstw si "
                + " JOIN SklepTowar st ON (st.sklepId = si.sklepId AND st.sklepTowId = si.sklepTowId) "
                + " WHERE si.sklepId = #towSklepTable#.sklepId "
                + " AND st.towId = #towSklepTable#.towId AND "
                + " si.StanMag <> 0 )";
        return prepare(s, archiwum);
    }

    /**
     * Sets column ?1 to ?2 on products listed in ?5 for price list ?3, user ?4 and stores ?6,
     * joining each product to the assortment row with its asId in the same store. Unlike
     * NSQL_UPDATE_PROPERTY_BY_ASORT, the join does not compare cpa.UzId. NSQL_CHECK_CPA_FRAGMENT
     * then lets through only products whose assortment row has ?1 at 0 or NULL. With
     * withValueCheck true, rows already holding ?2 are skipped; with false they are rewritten with
     * the same value.
     */
    public static String NSQL_UPDATE_PROPERTY_BY_TOW(boolean archiwum, boolean withValueCheck) {
        String s =
            "update #towSklepTable# "
                + "set ?1 = ?2 "
                + "FROM #asortSklepTable# cpa WHERE #towSklepTable#.CennikPodstId =?3 AND #towSklepTable#.UzId =?4 "
                + "AND  #towSklepTable#.towId IN (?5)  "
                + "AND exists (select 1 from Towar t where t.asId = cpa.asId  AND t.towId = #towSklepTable#.towId) "
                + " AND cpa.CennikPodstId = #towSklepTable#.CennikPodstId "
                + NSQL_CHECK_CPA_FRAGMENT
                + " AND cpa.sklepId = #towSklepTable#.sklepId "
                + " AND #towSklepTable#.sklepId IN (?6) "
                + (withValueCheck ? NSQL_CHECK_PROP_VALUE_FRAGMENT : "");
        return prepare(s, archiwum);
    }

    /**
     * Always uses the value-checked form of NSQL_UPDATE_PROPERTY_BY_TOW and adds one more test. A
     * row is updated only if no SklepIstw row with nonzero StanMag exists for that product in the
     * assortment row's store, which the join makes equal to the product row's store. The combined
     * text, already prepared inside the call, goes through prepare again.
     */
    public static String NSQL_UPDATE_PROPERTY_BY_TOW_WITH_ZERO_INVENTORY(boolean archiwum) {
        String s =
            NSQL_UPDATE_PROPERTY_BY_TOW(archiwum, true)
                + "  "
                + "AND NOT EXISTS (SELECT 1 FROM SklepIstw si JOIN SklepTowar st \r\n\t\t\t "
                + " ON (st.sklepTowId = si.sklepTowId and st.SklepId = si.sklepId) WHERE si.StanMag<> 0 and \r\n\t\t\t "
                + " cpa.sklepId = si.SklepId and #towSklepTable#.towId = st.towId)";
        return prepare(s, archiwum);
    }

    /**
     * Recomputes narzCenaDet for products ?5 in stores ?6 of price list ?3 and user ?4 through
     * dbo.cennikPodstWyliczCena, with ?1 and ?2 as its first two arguments. Only rows with aktywny
     * = 1 and blokCenSp = 1 are touched. The inner join to CennikPodstPozExt also skips products
     * that have no extension row for that store.
     */
    public static String NSQL_UPDATE_CENA_DET(boolean archiwum) {
        String s =
            "update #towSklepTable# "
                + "set narzCenaDet =  dbo.cennikPodstWyliczCena(?1, ?2, t.stawka,t.cenaDet, t.cenaDet, t.cenaEw, ct.narzCenaDet,ct.narzCenaDet,ct.narzCenaZak,r.cenaDet,r.cenaDet,r.cenaZak) "
                + "from #towSklepTable# ct, Towar t, CennikPodstPozExt r "
                + " where ct.towid = t.towid and ct.towid = r.towid and ct.sklepid = r.sklepid "
                + "and ct.cennikPodstId =?3 AND ct.uzId =?4 "
                + " and ct.towid in (?5) and ct.sklepId IN (?6) "
                + " and ct.aktywny = 1 "
                + " and ct.blokCenSp = 1 ";
        return prepare(s, archiwum);
    }

    /**
     * Same statement for narzCenaNoc. The function's fourth, seventh and tenth arguments become
     * t.cenaNoc, ct.narzCenaNoc and r.cenaNoc, while the cenaDet, cenaEw and narzCenaZak columns
     * stay in the other slots.
     */
    public static final String NSQL_UPDATE_CENA_NOC(boolean archiwum) {
        String s =
            "update #towSklepTable# "
                + "set narzCenaNoc =  dbo.cennikPodstWyliczCena(?1, ?2, t.stawka,t.cenaNoc, t.cenaDet, t.cenaEw, ct.narzCenaNoc,ct.narzCenaDet,ct.narzCenaZak,r.cenaNoc,r.cenaDet,r.cenaZak) "
                + "from #towSklepTable# ct, Towar t, CennikPodstPozExt r "
                + " where ct.towid = t.towid and ct.towid = r.towid and ct.sklepid = r.sklepid "
                + "and ct.cennikPodstId =?3 AND ct.uzId =?4 "
                + " and ct.towid in (?5) and ct.sklepId IN (?6) "
                + " and ct.aktywny = 1 "
                + " and ct.blokCenSp = 1 ";
        return prepare(s, archiwum);
    }

    /**
     * narzCenaHurt counterpart of NSQL_UPDATE_CENA_DET, with the hurt columns in the fourth,
     * seventh and tenth argument slots. The same aktywny and blokCenSp filters apply.
     */
    public static String NSQL_UPDATE_CENA_HURT(boolean archiwum) {
        String s =
            "update #towSklepTable# "
                + "set narzCenaHurt =  dbo.cennikPodstWyliczCena(?1, ?2, t.stawka,t.cenaHurt, t.cenaDet, t.cenaEw, ct.narzCenaHurt,ct.narzCenaDet,ct.narzCenaZak,r.cenaHurt,r.cenaDet,r.cenaZak) "
                + "from #towSklepTable# ct, Towar t, CennikPodstPozExt r "
                + " where ct.towid = t.towid and ct.towid = r.towid and ct.sklepid = r.sklepid "
                + "and ct.cennikPodstId =?3 AND ct.uzId =?4 "
                + " and ct.towid in (?5) and ct.sklepId IN (?6) "
                + " and ct.aktywny = 1 "
                + " and ct.blokCenSp = 1 ";
        return prepare(s, archiwum);
    }

    /**
     * narzCenaDod counterpart, built the same way with cenaDod, narzCenaDod and r.cenaDod in the
     * row-specific slots.
     */
    public static String NSQL_UPDATE_CENA_DOD(boolean archiwum) {
        String s =
            "update #towSklepTable# "
                + "set narzCenaDod =  dbo.cennikPodstWyliczCena(?1, ?2, t.stawka,t.cenaDod, t.cenaDet, t.cenaEw, ct.narzCenaDod,ct.narzCenaDet,ct.narzCenaZak,r.cenaDod,r.cenaDet,r.cenaZak) "
                + "from #towSklepTable# ct, Towar t, CennikPodstPozExt r "
                + " where ct.towid = t.towid and ct.towid = r.towid and ct.sklepid = r.sklepid "
                + "and ct.cennikPodstId =?3 AND ct.uzId =?4 "
                + " and ct.towid in (?5) and ct.sklepId IN (?6) "
                + " and ct.aktywny = 1 "
                + " and ct.blokCenSp = 1 ";
        return prepare(s, archiwum);
    }

    /**
     * narzCenaZak counterpart. It passes t.cenaEw and r.cenaZak in the row-specific slots and
     * filters on blokCenyZak = 1 instead of blokCenSp.
     */
    public static String NSQL_UPDATE_CENA_ZAK(boolean archiwum) {
        String s =
            "update #towSklepTable# "
                + "set narzCenaZak =  dbo.cennikPodstWyliczCena(?1, ?2, t.stawka,t.cenaEw, t.cenaDet, t.cenaEw, ct.narzCenaZak,ct.narzCenaDet,ct.narzCenaZak,r.cenaZak,r.cenaDet,r.cenaZak) "
                + "from #towSklepTable# ct, Towar t, CennikPodstPozExt r "
                + " where ct.towid = t.towid and ct.towid = r.towid and ct.sklepid = r.sklepid "
                + "and ct.cennikPodstId =?3 AND ct.uzId =?4 "
                + " and ct.towid in (?5) "
                + " and ct.sklepId IN (?6) "
                + " and ct.aktywny = 1 "
                + " and ct.blokCenyZak = 1 ";
        return prepare(s, archiwum);
    }

    public static String NSQL_UPDATE_PROPERTY_BY_TOW_WITH_ACTIVE_CHECK(
        boolean archiwum,
        boolean withValueCheck) {
        // The appended aktywny = 1 condition names the table CennikPodstTow as written, not
        // through the #towSklepTable# marker, and this method does not call prepare on it.
        return NSQL_UPDATE_PROPERTY_BY_TOW(archiwum, withValueCheck)
            + " AND CennikPodstTow.aktywny = 1 ";
    }

    /**
     * Assignment fragment for Aktywny. A product row keeps its value when its assortment row for
     * price list ?1 in the same store has Aktywny = 1; otherwise it takes ?Aktywny. The asId is
     * looked up in Towar by towId. If no Towar row matches, the comparison is with NULL, EXISTS is
     * false and the row takes ?Aktywny. Example: with ?Aktywny = 0 and an assortment row at
     * Aktywny = 1, the product keeps its current value.
     */
    public static String NSQL_UPDATE_AKTYWNY(boolean archiwum) {
        String s =
            " Aktywny =("
                + "\r\n\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.Aktywny = 1)"
                + "\r\n\t\t\t\tTHEN #towSklepTable#.Aktywny"
                + "\r\n ELSE ?Aktywny "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * BlokDostawcow counterpart: an assortment row with BlokDostawcow = 1 preserves the product's
     * value; otherwise ?BlokDost is written.
     */
    public static String NSQL_UPDATE_BLOK_DOST(boolean archiwum) {
        String s =
            " BlokDostawcow ="
                + "\r\n\t\t\t (case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.BlokDostawcow = 1)"
                + "\r\n\t\t\t\tTHEN #towSklepTable#.BlokDostawcow "
                + "\r\n\t\t\t\tELSE ?BlokDost "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Adds "or aktywny<>1" to the WHEN, so inactive product rows also keep their BlokDostawcow. A
     * NULL aktywny makes that test unknown rather than true, so such a row still depends on the
     * assortment check alone.
     */
    public static String NSQL_UPDATE_BLOK_DOST_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            " BlokDostawcow ="
                + "\r\n\t\t\t (case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.BlokDostawcow = 1) or #towSklepTable#.aktywny<>1 "
                + "\r\n\t\t\t\tTHEN #towSklepTable#.BlokDostawcow "
                + "\r\n\t\t\t\tELSE ?BlokDost "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * BlokCenyZak counterpart: the value is kept when the assortment row has BlokCenyZak = 1;
     * otherwise it is set to ?BlokCenyZak.
     */
    public static String NSQL_UPDATE_BLOK_CENY_ZAK(boolean archiwum) {
        String s =
            " BlokCenyZak =("
                + "\r\n\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.BlokCenyZak = 1 )"
                + "\r\n\t\t\t\tTHEN #towSklepTable#.BlokCenyZak  "
                + "\r\n\t\t\t\tELSE ?BlokCenyZak "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * As NSQL_UPDATE_BLOK_CENY_ZAK, but product rows with a non-null aktywny other than 1 also
     * keep their BlokCenyZak.
     */
    public static String NSQL_UPDATE_BLOK_CENY_ZAK_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            " BlokCenyZak =("
                + "\r\n\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.BlokCenyZak = 1 ) OR #towSklepTable#.aktywny<>1 "
                + "\r\n\t\t\t\tTHEN #towSklepTable#.BlokCenyZak  "
                + "\r\n\t\t\t\tELSE ?BlokCenyZak "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * BlokCenSp counterpart of the same pattern, with ?BlokCenSp as the replacement value.
     */
    public static String NSQL_UPDATE_BLOK_CEN_SP(boolean archiwum) {
        String s =
            " BlokCenSp =("
                + "\r\n\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.BlokCenSp = 1 )"
                + "\r\n\t\t\t\tTHEN #towSklepTable#.BlokCenSp "
                + "\r\n\t\t\t\tELSE ?BlokCenSp "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Also preserves BlokCenSp on product rows whose aktywny is a non-null value other than 1.
     */
    public static String NSQL_UPDATE_BLOK_CEN_SP_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            " BlokCenSp =("
                + "\r\n\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.BlokCenSp = 1 ) or #towSklepTable#.aktywny<>1 "
                + "\r\n\t\t\t\tTHEN #towSklepTable#.BlokCenSp "
                + "\r\n\t\t\t\tELSE ?BlokCenSp "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * BlokZmian counterpart: ?BlokZmian is written unless the assortment row has BlokZmian = 1.
     */
    public static String NSQL_UPDATE_BLOK_ZMIAN(boolean archiwum) {
        String s =
            " BlokZmian =("
                + "\r\n\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.BlokZmian = 1)"
                + "\r\n\t\t\t\tTHEN #towSklepTable#.BlokZmian "
                + "\r\n\t\t\t\tELSE ?BlokZmian "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Also preserves BlokZmian on product rows with a non-null aktywny other than 1.
     */
    public static String NSQL_UPDATE_BLOK_ZMIAN_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            " BlokZmian =("
                + "\r\n\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId"
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId)"
                + "\r\n\t\t\t\tand cpa.BlokZmian = 1) or #towSklepTable#.aktywny<>1  "
                + "\r\n\t\t\t\tTHEN #towSklepTable#.BlokZmian "
                + "\r\n\t\t\t\tELSE ?BlokZmian "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Opens the StatusZam CASE and stops at the end of its WHEN condition. The condition holds
     * when the assortment row is active and its StatusZam is not -1. There is no THEN, ELSE or
     * END, so the text is valid only after a caller appends them. Example: an assortment row with
     * aktywny = 1 and StatusZam = -1 does not match, so the product row takes the new value.
     */
    private static String NSQL_UPDATE_STATUS_ZAM_BASE(boolean archiwum) {
        String s =
            "    StatusZam =("
                + "\r\n "
                + "\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId "
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId) "
                + "\r\n\t\t\t\tand ( cpa.aktywny = 1 AND cpa.StatusZam <> -1) ) "
                + "\r\n";
        return prepare(s, archiwum);
    }

    /**
     * Opens the StatusZam CASE with an empty WHEN and no assortment test. The caller must write
     * the whole condition right after the trailing "when".
     */
    private static String NSQL_UPDATE_STATUS_ZAM_BASE_PCM7(boolean archiwum) {
        String s =
            "    StatusZam =("
                + "\r\n "
                + "\t\t\t case when ";
        return prepare(s, archiwum);
    }

    /**
     * Completes the base: the product keeps its StatusZam while the assortment condition holds,
     * and gets ?StatusZam otherwise. The finished text is prepared again, after the base was
     * already prepared.
     */
    public static String NSQL_UPDATE_STATUS_ZAM(boolean archiwum) {
        String s =
            NSQL_UPDATE_STATUS_ZAM_BASE(archiwum)
                + "\t\t\t\tTHEN #towSklepTable#.StatusZam "
                + "\r\n\t\t\t\tELSE ?StatusZam "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Adds "or aktywny<>1" before THEN, so product rows with a non-null aktywny other than 1 also
     * keep their StatusZam.
     */
    public static final String NSQL_UPDATE_STATUS_ZAM_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            NSQL_UPDATE_STATUS_ZAM_BASE(archiwum) + " or #towSklepTable#.aktywny<>1  "
                + " \r\n"
                + "\t\t\t\tTHEN #towSklepTable#.StatusZam "
                + "\r\n\t\t\t\tELSE ?StatusZam "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Built on the empty-condition opener, so only the product row's own aktywny decides. A
     * non-null aktywny other than 1 keeps StatusZam. Rows with aktywny = 1 or NULL fall to ELSE
     * and get ?StatusZam.
     */
    public static final String NSQL_UPDATE_STATUS_ZAM_WITH_ACTIVE_CHECK_PCM7(boolean archiwum) {
        String s =
            NSQL_UPDATE_STATUS_ZAM_BASE_PCM7(archiwum)
                + " #towSklepTable#.aktywny <> 1 "
                + "\r\n"
                + "  THEN #towSklepTable#.StatusZam"
                + " \r\n  "
                + "ELSE ?StatusZam \r\n    END)";
        return prepare(s, archiwum);
    }

    /**
     * Opens the DoKiedyPrzyjecie CASE with the same WHEN test as the StatusZam base, keyed on the
     * assortment row's aktywny and StatusZam. Like that base, it needs THEN, ELSE and END
     * appended.
     */
    private static String NSQL_UPDATE_DO_KIEDY_PRZYJ_BASE(boolean archiwum) {
        String s =
            "    DoKiedyPrzyjecie =("
                + "\r\n "
                + "\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId "
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId) "
                + "\r\n\t\t\t\tand ( cpa.aktywny = 1 AND cpa.StatusZam <> -1) ) "
                + "\r\n";
        return prepare(s, archiwum);
    }

    /**
     * Empty-condition opener for DoKiedyPrzyjecie, for callers that write their own test after
     * "when".
     */
    private static String NSQL_UPDATE_DO_KIEDY_PRZYJ_BASE_PCM7(boolean archiwum) {
        String s =
            "    DoKiedyPrzyjecie =("
                + "\r\n "
                + "\t\t\t case when ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps the product's DoKiedyPrzyjecie while the assortment condition holds; otherwise writes
     * ?DoKiedyPrzyjecie.
     */
    public static String NSQL_UPDATE_DO_KIEDY_PRZYJ(boolean archiwum) {
        String s =
            NSQL_UPDATE_DO_KIEDY_PRZYJ_BASE(archiwum)
                + "\t\t\t\tTHEN #towSklepTable#.DoKiedyPrzyjecie "
                + "\r\n\t\t\t\tELSE ?DoKiedyPrzyjecie "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Also keeps DoKiedyPrzyjecie on product rows with a non-null aktywny other than 1.
     */
    public static final String NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            NSQL_UPDATE_DO_KIEDY_PRZYJ_BASE(archiwum) + " or #towSklepTable#.aktywny<>1  "
                + " \r\n"
                + "\t\t\t\tTHEN #towSklepTable#.DoKiedyPrzyjecie "
                + "\r\n\t\t\t\tELSE ?DoKiedyPrzyjecie "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    
    /**
     * Also keeps the current value when the product row's statusZam is not 3. With a NULL
     * statusZam that test is unknown, and the assortment check alone decides. Example: statusZam =
     * 3 with no qualifying assortment row gives ?DoKiedyPrzyjecie.
     */
    public static final String NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_STATUS_CHECK(boolean archiwum) {
        String s =
            NSQL_UPDATE_DO_KIEDY_PRZYJ_BASE(archiwum) + " or #towSklepTable#.statusZam<>3  "
                + " \r\n"
                + "\t\t\t\tTHEN #towSklepTable#.DoKiedyPrzyjecie "
                + "\r\n\t\t\t\tELSE ?DoKiedyPrzyjecie "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }
    
    /**
     * Combines both extra tests. The value is kept if the assortment condition holds, the row is
     * inactive, or its statusZam is not 3. So ?DoKiedyPrzyjecie reaches only rows where none of
     * these is true, such as an active row with statusZam = 3 and no qualifying assortment row.
     */
    public static final String NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_ACTIVE_AND_STATUS_CHECK(boolean archiwum) {
        String s =
            NSQL_UPDATE_DO_KIEDY_PRZYJ_BASE(archiwum) + " or #towSklepTable#.aktywny<>1  " 
            + " or #towSklepTable#.statusZam<>3 "
            + "\r\n"
                + "\t\t\t\tTHEN #towSklepTable#.DoKiedyPrzyjecie "
                + "\r\n\t\t\t\tELSE ?DoKiedyPrzyjecie "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Skips the assortment test entirely. ?DoKiedyPrzyjecie is written wherever neither aktywny<>1
     * nor StatusZam<>3 is true, for example aktywny = 1 and StatusZam = 3. It is also written when
     * a NULL leaves both tests short of true.
     */
    public static final String NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_ACTIVE_AND_STATUS_CHECK_PCM7(boolean archiwum) {
        String s =
            NSQL_UPDATE_DO_KIEDY_PRZYJ_BASE_PCM7(archiwum)
                + " #towSklepTable#.aktywny <> 1 or #towSklepTable#.StatusZam <> 3 "
                + "\r\n"
                + "  THEN #towSklepTable#.DoKiedyPrzyjecie"
                + " \r\n  "
                + "ELSE ?DoKiedyPrzyjecie \r\n    END)";
        return prepare(s, archiwum);
    }
    
    /**
     * Opens the NarzCenaOtwarta CASE. ISNULL maps a NULL NarzCenaOtwarta on the assortment row to
     * -1, so an assortment row holding NULL or -1 does not protect the product row. Any other
     * value on an active assortment row does protect it.
     */
    private static String NSQL_UPDATE_NARZ_CENA_OTWARTA_PART(boolean archiwum) {
        String s =
            "    NarzCenaOtwarta =("
                + "\r\n "
                + "\t\t\t case when exists(select 1 "
                + "\r\n\t\t\t\tfrom #asortSklepTable# cpa where "
                + "\r\n\t\t\t\tcpa.cennikPodstId = ?1 and cpa.sklepId = #towSklepTable#.sklepId "
                + "\r\n\t\t\t\tand cpa.asId = (select asId from towar t where t.towId = #towSklepTable#.towId) "
                + "\r\n\t\t\t\tand ( cpa.aktywny = 1 AND ISNULL(cpa.NarzCenaOtwarta,-1)<>-1 ) ) "
                + "\r\n";
        return prepare(s, archiwum);
    }

    /**
     * Empty-condition opener for NarzCenaOtwarta, completed by the PCM7 variant below.
     */
    private static String NSQL_UPDATE_NARZ_CENA_OTWARTA_PART_PCM7(boolean archiwum) {
        String s =
            "    NarzCenaOtwarta =("
                + "\r\n "
                + "\t\t\t case when ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaOtwarta where the assortment condition holds; otherwise writes
     * ?NarzCenaOtwarta.
     */
    public static String NSQL_UPDATE_NARZ_CENA_OTWARTA(boolean archiwum) {
        String s =
            NSQL_UPDATE_NARZ_CENA_OTWARTA_PART(archiwum)
                + "\t\t\t\tTHEN #towSklepTable#.NarzCenaOtwarta "
                + "\r\n\t\t\t\tELSE ?NarzCenaOtwarta "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Also keeps NarzCenaOtwarta on product rows with a non-null aktywny other than 1.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            NSQL_UPDATE_NARZ_CENA_OTWARTA_PART(archiwum) + " or #towSklepTable#.aktywny<>1  "
                + " \r\n"
                + "\t\t\t\tTHEN #towSklepTable#.NarzCenaOtwarta "
                + "\r\n\t\t\t\tELSE ?NarzCenaOtwarta "
                + "\r\n\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Also keeps the value on product rows whose blokCenSp is a non-null value other than 1. Such
     * a row never receives ?NarzCenaOtwarta, whatever its assortment row says.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_BLOK_CHECK(boolean archiwum) {
        String s =
            NSQL_UPDATE_NARZ_CENA_OTWARTA_PART(archiwum) + " OR #towSklepTable#.blokCenSp <> 1 "
                + "\r\n"
                + "  THEN #towSklepTable#.NarzCenaOtwarta"
                + " \r\n  "
                + "ELSE ?NarzCenaOtwarta \r\n    END)";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaOtwarta when the assortment condition holds, the row is inactive, or blokCenSp
     * is not 1.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_ACTIVE_BLOK_CHECK(
        boolean archiwum) {
        String s =
            NSQL_UPDATE_NARZ_CENA_OTWARTA_PART(archiwum)
                + " OR #towSklepTable#.aktywny <> 1 OR #towSklepTable#.blokCenSp <> 1 "
                + "\r\n"
                + "  THEN #towSklepTable#.NarzCenaOtwarta"
                + " \r\n  "
                + "ELSE ?NarzCenaOtwarta \r\n    END)";
        return prepare(s, archiwum);
    }

    /**
     * Decides on the product row alone. ?NarzCenaOtwarta goes to rows where neither aktywny<>1 nor
     * blokCenSp<>1 is true, for example aktywny = 1 and blokCenSp = 1.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_ACTIVE_BLOK_CHECK_PCM7(
        boolean archiwum) {
        String s =
            NSQL_UPDATE_NARZ_CENA_OTWARTA_PART_PCM7(archiwum)
                + " #towSklepTable#.aktywny <> 1 OR #towSklepTable#.blokCenSp <> 1 "
                + "\r\n"
                + "  THEN #towSklepTable#.NarzCenaOtwarta"
                + " \r\n  "
                + "ELSE ?NarzCenaOtwarta \r\n    END)";
        return prepare(s, archiwum);
    }

    /**
     * Looks at one source row of the same table, identified by ?sourceTowId and ?sourceSklepId
     * within price list ?1 and user ?2. If that row exists with BlokCenyZak = 0, the target keeps
     * its NarzCenaZak. If the source row is missing or has another BlokCenyZak, ?NarzCenaZak is
     * written. The test never refers to the row being updated, so one statement takes the same
     * branch for every row.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_ZAK(boolean archiwum) {
        String s =
            "\t\t\tNarzCenaZak = (case "
                + "\t\t\t\twhen exists(select 1 from #towSklepTable# cpt "
                + "\t\t\t\t\t\t\t where cpt.cennikPodstId=?1 and "
                + "\t\t\t\t\t\t\t\tcpt.UzId = ?2 and cpt.towId = ?sourceTowId"
                + " \t\t\t\t\t\t\t\tand cpt.sklepId = ?sourceSklepId "
                + "                                and cpt.BlokCenyZak = 0)"
                + "\t\t\t\tTHEN #towSklepTable#.NarzCenaZak"
                + "\t\t\tELSE ?NarzCenaZak"
                + "\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * NarzCenaDet counterpart, gated on the source row's BlokCenSp = 0 instead of BlokCenyZak.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_DET(boolean archiwum) {
        String s =
            " NarzCenaDet = (case "
                + "\t\t\t\twhen exists(select 1 from #towSklepTable# cpt "
                + "\t\t\t\t\t\t\t where cpt.cennikPodstId=?1 and "
                + "\t\t\t\t\t\t\t\tcpt.UzId = ?2 and cpt.towId = ?sourceTowId "
                + " \t\t\t\t\t\t\t\tand cpt.sklepId = ?sourceSklepId "
                + "                                and cpt.BlokCenSp = 0)"
                + "\t\t\t\tTHEN #towSklepTable#.NarzCenaDet \t\t\tELSE ?NarzCenaDet"
                + "\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * NarzCenaHurt counterpart, also gated on the source row's BlokCenSp = 0.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_HURT(boolean archiwum) {
        String s =
            " NarzCenaHurt= (case "
                + "\t\t\t\twhen exists(select 1 from #towSklepTable# cpt "
                + "\t\t\t\t\t\t\t where cpt.cennikPodstId=?1 and "
                + "\t\t\t\t\t\t\t\tcpt.UzId = ?2 and cpt.towId = ?sourceTowId"
                + " \t\t\t\t\t\t\t\tand cpt.sklepId = ?sourceSklepId "
                + "                                and cpt.BlokCenSp = 0)"
                + "\t\t\t\tTHEN #towSklepTable#.NarzCenaHurt \t\t\tELSE ?NarzCenaHurt"
                + "\t\t\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * NarzCenaNoc counterpart with the same BlokCenSp gate on the source row.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_NOC(boolean archiwum) {
        String s =
            " NarzCenaNoc = (case "
                + "\t\t\t\twhen exists(select 1 from #towSklepTable# cpt "
                + "\t\t\t\t\t\t\t where cpt.cennikPodstId=?1 and "
                + "\t\t\t\t\t\t\t\tcpt.UzId = ?2 and cpt.towId = ?sourceTowId"
                + " \t\t\t\t\t\t\t\tand cpt.sklepId = ?sourceSklepId "
                + "                                and cpt.BlokCenSp = 0)"
                + "\t\t\t\tTHEN #towSklepTable#.NarzCenaNoc \t\t\tELSE ?NarzCenaNoc"
                + "\t\t\tEND)  ";
        return prepare(s, archiwum);
    }

    /**
     * NarzCenaDod counterpart with the same BlokCenSp gate on the source row.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_DOD(boolean archiwum) {
        String s =
            " NarzCenaDod = (case "
                + "\t\t\t\twhen exists(select 1 from #towSklepTable# cpt "
                + "\t\t\t\t\t\t\t where cpt.cennikPodstId=?1 and "
                + "\t\t\t\t\t\t\t\tcpt.UzId = ?2 and cpt.towId = ?sourceTowId"
                + " \t\t\t\t\t\t\t\tand cpt.sklepId = ?sourceSklepId "
                + "                                and cpt.BlokCenSp = 0)"
                + "\t\t\t\tTHEN #towSklepTable#.NarzCenaDod \t\t\tELSE ?NarzCenaDod"
                + "\t\t\tEND)  ";
        return prepare(s, archiwum);
    }

    /**
     * Plain NarzCenaZak assignment with no guard. The returned text is not passed through prepare
     * here; only the subquery inside it was.
     */
    public static String NSQL_UPDATE_NARZ_CENA_ZAK_BY_PROC(boolean archiwum) {
        return " NarzCenaZak = " + NSQL_PRICE_PROC_FOR_ZAK_NETTO(archiwum);
    }

    /**
     * Keeps NarzCenaZak on rows whose aktywny is a non-null value other than 1, and writes the
     * computed value on all others, including rows with a NULL aktywny.
     */
    public static String NSQL_UPDATE_NARZ_CENA_ZAK_BY_PROC_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            "\tNarzCenaZak = (case when #towSklepTable#.aktywny<> 1 \t"
                + "THEN #towSklepTable#.NarzCenaZak\t"
                + "ELSE "
                + NSQL_PRICE_PROC_FOR_ZAK_NETTO(archiwum)
                + " END) ";
        return prepare(s, archiwum);
    }

    /**
     * Guards on BlokCenSp rather than BlokCenyZak. A non-null BlokCenSp other than 1 keeps
     * NarzCenaZak; every other row is recomputed.
     */
    public static String NSQL_UPDATE_NARZ_CENA_ZAK_BY_PROC_WITH_BLOK_CHECK(boolean archiwum) {
        String s =
            " NarzCenaZak = (case when #towSklepTable#.BlokCenSp<> 1 "
                + "\tTHEN #towSklepTable#.NarzCenaZak"
                + "\tELSE "
                + NSQL_PRICE_PROC_FOR_ZAK_NETTO(archiwum)
                + "\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaZak if either Aktywny or BlokCenSp is a non-null value other than 1. Only the
     * remaining rows are recomputed.
     */
    public static String NSQL_UPDATE_NARZ_CENA_ZAK_BY_PROC_WITH_ACTIVE_BLOK_CHECK(boolean archiwum) {
        String s =
            " NarzCenaZak = (case when #towSklepTable#.Aktywny<>1 or #towSklepTable#.BlokCenSp<> 1 "
                + "\tTHEN #towSklepTable#.NarzCenaZak"
                + "\tELSE "
                + NSQL_PRICE_PROC_FOR_ZAK_NETTO(archiwum)
                + " END) ";
        return prepare(s, archiwum);
    }

    /**
     * Unguarded NarzCenaDet assignment from NSQL_PRICE_PROC, which is not passed through prepare a
     * second time.
     */
    public static String NSQL_UPDATE_NARZ_CENA_DET_BY_PROC(boolean archiwum) {
        return " NarzCenaDet = " + NSQL_PRICE_PROC(archiwum);
    }

    /**
     * Keeps NarzCenaDet on rows with a non-null aktywny other than 1 and recomputes the rest.
     */
    public static String NSQL_UPDATE_NARZ_CENA_DET_BY_PROC_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            " NarzCenaDet = (case when #towSklepTable#.aktywny <>1 "
                + "\tTHEN #towSklepTable#.NarzCenaDet "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + " END) ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaDet on rows with a non-null BlokCenSp other than 1 and recomputes the rest.
     */
    public static String NSQL_UPDATE_NARZ_CENA_DET_BY_PROC_WITH_BLOK_CHECK(boolean archiwum) {
        String s =
            " NarzCenaDet = (case "
                + "\tWHEN  #towSklepTable#.BlokCenSp<>1 "
                + "\tTHEN #towSklepTable#.NarzCenaDet "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + "\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaDet when either aktywny or BlokCenSp is a non-null value other than 1.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_DET_BY_PROC_WITH_ACTIVE_BLOK_CHECK(
        boolean archiwum) {
        String s =
            " NarzCenaDet = (case "
                + "\twhen  #towSklepTable#.aktywny <>1 or #towSklepTable#.BlokCenSp<>1 "
                + "\tTHEN #towSklepTable#.NarzCenaDet "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + "\tEND) ";
        return prepare(s, archiwum);
    }

    /**
     * Assigns NarzCenaHurt from NSQL_PRICE_PROC, whose arguments are the cenaDet-based columns. It
     * differs from NSQL_UPDATE_NARZ_CENA_DET_BY_PROC only in the target column, unlike
     * NSQL_UPDATE_CENA_HURT, which passes hurt columns.
     */
    public static String NSQL_UPDATE_NARZ_CENA_HURT_BY_PROC(boolean archiwum) {
        return " NarzCenaHurt = " + NSQL_PRICE_PROC(archiwum);
    }

    /**
     * Keeps NarzCenaHurt on rows with a non-null aktywny other than 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_HURT_BY_PROC_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            " NarzCenaHurt= (case "
                + "\t WHEN   #towSklepTable#.aktywny <>1 "
                + "\tTHEN #towSklepTable#.NarzCenaHurt "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + " END) ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaHurt on rows with a non-null BlokCenSp other than 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_HURT_BY_PROC_WITH_BLOK_CHECK(boolean archiwum) {
        String s =
            " NarzCenaHurt= (case "
                + "\twhen  #towSklepTable#.BlokCenSp<>1"
                + "\tTHEN #towSklepTable#.NarzCenaHurt "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + " END) ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaHurt where the row is inactive or BlokCenSp is not 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_HURT_BY_PROC_WITH_ACTIVE_BLOK_CHECK(boolean archiwum) {
        String s =
            " NarzCenaHurt= (case "
                + "\tWHEN  #towSklepTable#.aktywny <>1 or #towSklepTable#.BlokCenSp<>1 "
                + "\tTHEN #towSklepTable#.NarzCenaHurt "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + "END) ";
        return prepare(s, archiwum);
    }

    /**
     * NarzCenaNoc gets the same cenaDet-based computed expression as NarzCenaDet.
     */
    public static String NSQL_UPDATE_NARZ_CENA_NOC_BY_PROC(boolean archiwum) {
        return " NarzCenaNoc = " + NSQL_PRICE_PROC(archiwum);
    }

    /**
     * Keeps NarzCenaNoc on rows with a non-null aktywny other than 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_NOC_BY_PROC_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            " NarzCenaNoc = (case "
                + "\t WHEN   #towSklepTable#.aktywny <>1 "
                + "\t THEN #towSklepTable#.NarzCenaNoc "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + "\tEND)  ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaNoc on rows with a non-null BlokCenSp other than 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_NOC_BY_PROC_WITH_BLOK_CHECK(boolean archiwum) {
        String s =
            " NarzCenaNoc = (case "
                + "\twhen   #towSklepTable#.BlokCenSp<>1"
                + "\t THEN #towSklepTable#.NarzCenaNoc "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + " END)  ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaNoc where the row is inactive or BlokCenSp is not 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_NOC_BY_PROC_WITH_ACTIVE_BLOK_CHECK(boolean archiwum) {
        String s =
            " NarzCenaNoc = (case "
                + "\t when   #towSklepTable#.aktywny <>1 or #towSklepTable#.BlokCenSp<>1 "
                + "\t THEN #towSklepTable#.NarzCenaNoc "
                + "\t ELSE "
                + NSQL_PRICE_PROC(archiwum)
                + " END)  ";
        return prepare(s, archiwum);
    }

    /**
     * NarzCenaDod likewise gets the cenaDet-based computed expression, without a guard.
     */
    public static final String NSQL_UPDATE_NARZ_CENA_DOD_BY_PROC(boolean archiwum) {
        return " NarzCenaDod = " + NSQL_PRICE_PROC(archiwum);
    }

    /**
     * Keeps NarzCenaDod on rows with a non-null aktywny other than 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_DOD_BY_PROC_WITH_ACTIVE_CHECK(boolean archiwum) {
        String s =
            "\tNarzCenaDod = (case "
                + "\twhen   #towSklepTable#.aktywny <>1 "
                + "\tTHEN #towSklepTable#.NarzCenaDod "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + " END)  ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaDod on rows with a non-null BlokCenSp other than 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_DOD_BY_PROC_WITH_BLOK_CHECK(boolean archiwum) {
        String s =
            " NarzCenaDod = (case "
                + "\twhen   #towSklepTable#.BlokCenSp<>1 "
                + "\tTHEN #towSklepTable#.NarzCenaDod "
                + "\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + "\tEND)  ";
        return prepare(s, archiwum);
    }

    /**
     * Keeps NarzCenaDod where the row is inactive or BlokCenSp is not 1.
     */
    public static String NSQL_UPDATE_NARZ_CENA_DOD_BY_PROC_WITH_ACTIVE_BLOK_CHECK(boolean archiwum) {
        String s =
            "\tNarzCenaDod = (case "
                + "\t\t\t\twhen   #towSklepTable#.aktywny <>1 or #towSklepTable#.BlokCenSp<>1 "
                + "\t\t\t\tTHEN #towSklepTable#.NarzCenaDod "
                + "\t\t\tELSE "
                + NSQL_PRICE_PROC(archiwum)
                + " END)  ";
        return prepare(s, archiwum);
    }

    /**
     * WHERE clause for the assignment fragments: price list ?1, user ?2, stores ?4, and products
     * whose Towar row has an asId in list ?3. ?1 and ?2 mean price list and user here just as in
     * the CASE fragments above, so one value can fill each marker throughout a combined statement.
     */
    public static final String NSQL_UPDATE_TOW_BY_ASORT_WHERE_CLAUSE(boolean archiwum) {

        String s =
            "\tWHERE cennikPodstId = ?1  AND uzId = ?2 "
                + "\tand towId IN(select t.towId from towar t where t.towId = #towSklepTable#.towId and t.asId IN(?3)) "
                + "and sklepId IN(?4) ";

        return prepare(s, archiwum);
    }

    /**
     * AND condition keeping only product rows whose assortment row in the same store, price list
     * and user is active. It correlates on the row's own cennikPodstId and uzId, so it needs no
     * markers.
     */
    public static final String NSQL_WITH_ACTIVE_CHECK_BY_ASORT(boolean archiwum) {

        String s =
            " and exists(select 1 from #asortSklepTable# cpa "
                + " where cpa.asId = (select t.asId from Towar t where t.towId =  #towSklepTable#.towId) "
                + "and cpa.sklepId = #towSklepTable#.sklepId "
                + " and cpa.aktywny = 1 and cpa.cennikPodstId = #towSklepTable#.cennikPodstId  and cpa.uzId = #towSklepTable#.uzId )";

        return prepare(s, archiwum);
    }

    /**
     * Complete UPDATE that sets Aktywny to 0 only where it is still NULL, for price list ?1, user
     * ?2, products ?3 and stores ?4. Rows already at 0 or 1 are untouched, so a second run changes
     * nothing further.
     */
    public static String NSQL_UPDATE_NOT_CONNECTED(boolean archiwum) {

        String s =
            "UPDATE #towSklepTable# set Aktywny = 0 "
            + "WHERE Aktywny IS NULL AND "
            + "cennikPodstId =?1 and "
            + "uzId =?2 and "
            +  "towId IN(?3)"
            + " and sklepId IN(?4)";

        return prepare(s, archiwum);
    }
    
    /**
     * Each product row of price list ?1 and user ?2 in stores ?4, from assortments ?3, with
     * Aktywny = 1 and BlokDostawcow = 1, is paired with every kontrId row stored for source store
     * ?6 and assortment ?5. One row is inserted per pair, under ?1 and ?2. The product's own
     * assortment row must also carry BlokDostawcow = 1. Example: 3 qualifying product rows and 2
     * source rows insert 6 rows. The statement has no test for rows already present in the target
     * table.
     */
    public static String NSQL_COPY_NARZDOST_BY_SKLEP_ASORT(boolean archiwum) {

        String s = "insert into #towNarzDostTable#(cennikPodstId,sklepId,towId,kontrId,uzId)"
            + " select ?1,cpt.sklepId,cpt.towId,copy.kontrId,?2"
            + " from #towNarzDostTable# copy, #towSklepTable# cpt"
            + " where cpt.cennikPodstId = ?1 and cpt.sklepId IN(?4) and"
            + " cpt.towId IN(select t.towId from towar t where t.asId IN(?3)) and "
            + "cpt.UzId = ?2 and cpt.BlokDostawcow = 1"
            + " and cpt.Aktywny = 1 and copy.sklepId =?6 and copy.asId =?5"
            + " and copy.cennikPodstId = ?1 AND copy.uzId = ?2"
            + " and exists("
            + " select 1 from #asortSklepTable# cpa where cpa.cennikPodstId = cpt.cennikPodstId "
            + " and cpa.BlokDostawcow = 1 and cpa.sklepId = cpt.sklepId and cpa.asId = (select t.asId from Towar t where t.towId = cpt.towId) )";

        return prepare(s, archiwum);
    }

}
