/*
 * Runs the NSQL_UPDATE_NOT_CONNECTED statement for a price list and user over the given goods and
 * shop ids. The goods ids are sent in slices of at most 1000.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TNotConnectedUpdater {

    private Long userId;
    private Object cennikId;
    private boolean archiwum;

    public TNotConnectedUpdater(Long userId, Object cennikId, boolean archiwum) {
        this.cennikId = cennikId;
        this.userId = userId;
        this.archiwum = archiwum;
    }

    public void update(final TJPASession session, final Collection<?> towIds, final Collection<?> sklepIds) {

        final int count = towIds.size();

        // At exactly 1000 the loop still runs, once. Below that, a single call carries all ids,
        // including an empty collection.
        if (count >= 1000) {
            final List<Object> selectedIds = new ArrayList<>(towIds);
            for (int i = 0; i < count; i += 1000) {
                // Example: 2500 ids give the slices [0,1000), [1000,2000) and [2000,2500). The end
                // index is capped at count.
                session.executeNativeQuery(TCennikPodstTowSql.NSQL_UPDATE_NOT_CONNECTED(archiwum), new Object[]{cennikId, userId, TObjectUtil.getElementsSeparatedByComa(selectedIds.subList(i,
                        (i + 1000 > count ? count : i + 1000))), TObjectUtil.getElementsSeparatedByComa(sklepIds)});
            }
        } else {
            session.executeNativeQuery(TCennikPodstTowSql.NSQL_UPDATE_NOT_CONNECTED(archiwum), new Object[]{cennikId, userId, TObjectUtil.getElementsSeparatedByComa(towIds), TObjectUtil
                    .getElementsSeparatedByComa(sklepIds)});
        }
    }
}
