/*
 * Turns an SQL template into a runnable statement by swapping four placeholders for either the
 * Arch or the Podst table names, as the archiwum flag selects.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

public class TCennikPodstSql {
    public static String prepare(String sql, boolean archiwum) {
        String asortTab = (archiwum ? "CennikArchAsort" : "CennikPodstAsort");
        String towTab = (archiwum ? "CennikArchTow" : "CennikPodstTow");
        String towNDTab = (archiwum ? "CennikArchTowNarzDost" : "CennikPodstTowNarzDost");
        String asortNDTab = (archiwum ? "CennikArchAsortNarzDost" : "CennikPodstAsortNarzDost");

        // Every occurrence of each placeholder is replaced; for example "from #towSklepTable#"
        // with archiwum true becomes "from CennikArchTow", and a null sql throws
        // NullPointerException.
        return sql.replaceAll("#towSklepTable#", towTab).replaceAll("#asortSklepTable#", asortTab)
                .replaceAll("#towNarzDostTable#", towNDTab).replaceAll("#asortNarzDostTable#", asortNDTab);
    }
}
