/*
 * Computes and caches derived display properties for price-list position keys by running native
 * SQL. loadProperties picks the properties by the key's exact class, asks getQuery for the SQL and
 * getArgumentValues for its positional arguments, and stores each result through the inherited
 * cachePropertyValue. prepare fills table placeholders with live or archive table names, depending
 * on the archiwum flag given at construction. Every key also gets the two Konfig values cached.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TAbstractPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennikPodstPozExtPK;
import eu.galnolix.ui.TApplication;

public class TCennikPodstPropProvider extends TAbstractPropertyProvider {
    /**
     * Yields 1 when some price list with Status 3 and typ 2 lists item ?2 and is active for store
     * ?1, else 0. Arguments therefore come as {sklepId, towId}.
     */
    private static final String NSQL_IS_W_PROMOCJI =
        "select case when exists (select 1 from Cennik c WHERE c.Status = 3 and c.typ = 2 and\r\n"
        + "exists (select 1 from CennikTowar ct WHERE ct.CennikId = c.CennikId\r\n"
        + "and ct.TowId = ?2)\r\n"
        + "and exists (select 1 from CennikSklep cs WHERE cs.CennikId = c.cennikId \r\n"
        + "and cs.SklepId = ?1 and cs.aktywny=1)) then 1 else 0 end";

    /**
     * Takes no arguments and returns the raw parWartosc text, with no parsing.
     */
    private static final String NSQL_IS_CENTRALA = "SELECT parWartosc FROM Konfig WHERE ParGrupa = '_ModulyDod' AND ParNazwa = 'CentralaSieci'";
    private static final String NSQL_REPLIKACJA_STATUSZAM = "SELECT parWartosc FROM Konfig WHERE ParGrupa = 'ReplTow' AND ParNazwa = 'StatusZam'";

    /**
     * Counts the matching suppliers and returns text: 'brak dostawców' for none, the supplier's
     * name for one, or the count, so three rows give "3 dostawców". The uzId subquery picks rows
     * stored under user ?4 when the position belongs to that user, otherwise rows stored under -1.
     */
    private static final String NSQL_TOW_NARZ_DOST =
		"\tselect\r\n" + 
        "           case when count(*) = 0 then 'brak dostawców'\r\n"+
        "           when count(*) = 1 then MIN(d.Nazwa) \r\n" +
        "           else convert(varchar(10),count(*)) + ' dostawców' end \r\n"+
        "            from #towNarzDostTable# snd, Kontrahent d \r\n"+
        "            where snd.KontrId = d.KontrId\r\n"+
		"\t\t\t and snd.cennikPodstId = ?1 \r\n"+
		"\t\t\t and snd.SklepId = ?2 \r\n"+
		"\t\t\t and snd.TowId = ?3 \r\n"+
		"\t\t\t AND snd.uzId = (SELECT (CASE WHEN cpt.uzId = ?4 THEN ?4 ELSE -1 END) FROM #towSklepTable# cpt WHERE cpt.cennikPodstId = snd.cennikPodstId AND\r\n"+
		"\t\t\t cpt.sklepId = snd.sklepId AND cpt.TowId = snd.TowId)";

    /**
     * Same supplier summary as the item query, but keyed by assortment group AsId.
     */
    private static final String NSQL_ASORT_NARZ_DOST =
        "select case when count(*) = 0 then 'brak dostawców' when count(*) = 1 then MIN(d.Nazwa) else convert(varchar(10),count(*)) + ' dostawców' end from #asortNarzDostTable# snd, Kontrahent d where snd.KontrId = d.KontrId and  snd.CennikPodstId = ?1 " +
		" and snd.SklepId = ?2 "+
		" and snd.AsId = ?3 "+
		"AND snd.uzId = (SELECT CASE WHEN cpa.uzId = ?4 THEN ?4 ELSE -1 END FROM #asortSklepTable# cpa WHERE cpa.cennikPodstId = snd.cennikPodstId AND cpa.sklepId =  snd.sklepId AND cpa.asId = snd.asId)";

    /**
     * Read once when the provider is created, so a later user change is not seen. It is passed as
     * ?4 in the supplier queries.
     */
    private Long userId = TApplication.getApp().getUserInfo().getUserId();

    private boolean archiwum = false;

    public TCennikPodstPropProvider(boolean archiwum) {
        this.archiwum = archiwum;
    }

    /**
     * Placeholder tokens contain no regex metacharacters, so replaceAll matches them literally;
     * for example, with archiwum true, #towSklepTable# becomes CennikArchTow.
     */
    private String prepare(String sql) {
        String asortTab = archiwum ? "CennikArchAsort" : "CennikPodstAsort";
        String towTab = archiwum ? "CennikArchTow" : "CennikPodstTow";
        String towNDTab = archiwum ? "CennikArchTowNarzDost" : "CennikPodstTowNarzDost";
        String asortNDTab = archiwum ? "CennikArchAsortNarzDost" : "CennikPodstAsortNarzDost";

        return sql.replaceAll("#towSklepTable#", towTab).
                replaceAll("#asortSklepTable#", asortTab).
                replaceAll("#towNarzDostTable#", towNDTab).
                replaceAll("#asortNarzDostTable#", asortNDTab);
    }

    @Override
    protected void loadProperties(Object entityId) {

        String query = null;
        Object[] args = null;
        Object value = null;

        // Exact class equality is used, so a subclass of a key type gets only the two Konfig
        // properties below.
        if (TCennikPodstAsortPK.class.equals(entityId.getClass())) {
            query = getQuery(entityId.getClass(), "narzDostawcy");
            args = getArgumentValues(entityId, "narzDostawcy");
            value = session.getNativeQuerySingleResult(query, args);
            cachePropertyValue(entityId, "narzDostawcy", value);
        } else if (TCennikPodstTowPK.class.equals(entityId.getClass()) ||
                   TCennikPodstPozExtPK.class.equals(entityId.getClass())) {

            // TCennikPodstPozExtPK keys skip the supplier summary and only get the promotion flag.
            if (TCennikPodstTowPK.class.equals(entityId.getClass())) {
                query = getQuery(entityId.getClass(), "narzDostawcy");
                args = getArgumentValues(entityId, "narzDostawcy");
                value = session.getNativeQuerySingleResult(query, args);
                cachePropertyValue(entityId, "narzDostawcy", value);
            }

            query = getQuery(entityId.getClass(), "wPromocjiAsBoolean");
            args = getArgumentValues(entityId, "wPromocjiAsBoolean");
            value = session.getNativeQuerySingleResult(query, args);
            // The query result goes through its string form into a Short, so 1 becomes TBoolean's
            // value for 1. A null result becomes "null", and Short.valueOf throws
            // NumberFormatException.
            cachePropertyValue(entityId,
                               "wPromocjiAsBoolean",
                               TEntity.getEnumValue(TEntity.TBoolean.values(), Short.valueOf("" + value)));
        }

        // Runs for every key, including classes not matched above, because these queries depend
        // only on Konfig.
        query = getQuery(entityId.getClass(), "centrala");
        value = session.getNativeQuerySingleResult(query);
        cachePropertyValue(entityId, "centrala", value);

        query = getQuery(entityId.getClass(), "replStatusZam");
        value = session.getNativeQuerySingleResult(query);
        cachePropertyValue(entityId, "replStatusZam", value);

    }

    /**
     * Konfig properties are checked before the class, so they resolve for any class. An unknown
     * class and property pair returns null.
     */
    @Override
    protected String getQuery(Class<?> clazz, Object propertyId) {

        if (propertyId.equals("centrala")) {
            return NSQL_IS_CENTRALA;
        }

        if (propertyId.equals("replStatusZam")) {
            return NSQL_REPLIKACJA_STATUSZAM;
        }

        if (TCennikPodstPozExtPK.class.equals(clazz) ||
            clazz.equals(TCennikPodstTowPK.class)) {

            if (propertyId.equals("narzDostawcy")) {
                return prepare(NSQL_TOW_NARZ_DOST);
            }

            if (propertyId.equals("wPromocjiAsBoolean")) {
                return NSQL_IS_W_PROMOCJI;
            }
        }

        if (clazz.equals(TCennikPodstAsortPK.class)
            && propertyId.equals("narzDostawcy")) {
            return prepare(NSQL_ASORT_NARZ_DOST);
        }
        return null;
    }

    /**
     * The array order must match the ?n placeholders of the SQL that getQuery returns. Here
     * instanceof is used, unlike the exact class checks in loadProperties. Any unmatched pair
     * returns null.
     */
    @Override
    protected Object[] getArgumentValues(Object entityId, Object propertyId) {
        if (entityId instanceof TCennikPodstTowPK) {

            TCennikPodstTowPK primaryKey = (TCennikPodstTowPK)entityId;

            if (propertyId.equals("narzDostawcy")) {
                // The order {cennikPodstId, sklepId, towId, userId} lines up with ?1 to ?4 of the
                // item supplier query.
                return new Object[]{primaryKey.getCennikPodstId(), primaryKey.getSklepId(), primaryKey.getTowId(), userId};
            } else if ("wPromocjiAsBoolean".equals(propertyId)) {
                // The store comes first, because the promotion query binds the store to ?1 and the
                // item to ?2.
                return new Object[]{primaryKey.getSklepId(), primaryKey.getTowId()};
            }
        } else if (entityId instanceof TCennikPodstAsortPK) {
            if (propertyId.equals("narzDostawcy")) {
                TCennikPodstAsortPK primaryKey = (TCennikPodstAsortPK)entityId;
                return new Object[]{primaryKey.getCennikPodstId(), primaryKey.getSklepId(), primaryKey.getAsId(), userId};
            }
        } else if (entityId instanceof TCennikPodstPozExtPK) {
            if ("wPromocjiAsBoolean".equals(propertyId)) {
                return new Object[]{((TCennikPodstPozExtPK)entityId).getSklepId(), ((TCennikPodstPozExtPK)entityId).getTowId()};
            }
        }
        return null;
    }
}
