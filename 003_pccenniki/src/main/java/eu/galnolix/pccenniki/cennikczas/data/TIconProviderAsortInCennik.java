/*
 * Selects a tree icon for each assortment node according to how many of its leaf descendants
 * belong to the current cennik. refresh loads the assortment ids for that cennik through a named
 * query into allAdddedAsortIdList. getEntityIcon then checks the node itself and walks the
 * TAsortHierarchy. Until refresh runs, the list is empty and every node gets the default icon.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.pcm.data.TAsortHierarchy;
import eu.galnolix.ui.IEntityIconProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TIconProviderAsortInCennik implements IEntityIconProvider {

    private static final long serialVersionUID = 2107596876585293567L;

    /**
     * A grey icon marks a node that is itself in the cennik or whose leaf descendants are all in
     * it. A green-grey icon marks a parent with only some of them in it.
     */
    protected static final Resource byTowAddedAsortIcon = new ThemeResource("img/AsNew16Grey.png");
    protected static final Resource defaultAsortIcon = new ThemeResource("img/AsNew16.png");
    protected static final Resource parentOfByTowAddedAsortIcon = new ThemeResource("img/AsNew16GreenGrey.png");
    protected static final int INX_CENNIKASORTID = 0;
    protected static final int INX_ASORTID = 1;
    protected static final int INX_AKTYWNY = 2;

    protected Object cennikId = null;
    protected TAsortHierarchy asorts = null;
    protected List<Object> allAdddedAsortIdList = null;
    protected TJPADatabase db = null;

    /**
     * When as is null, a new TAsortHierarchy is built from db, so a hierarchy passed in can be
     * shared with other users.
     */
    public TIconProviderAsortInCennik(TJPADatabase db, Object cennikId, TAsortHierarchy as) {
        this.db = db;
        if (as == null) {
            asorts = new TAsortHierarchy(db);
        } else {
            asorts = as;
        }

        this.cennikId = cennikId;
        allAdddedAsortIdList = new ArrayList<>();
    }

    // uzupełnia allAdddedAsortIdList
    protected void selectByTowAddedAsorts() {
        allAdddedAsortIdList = db.getNamedQueryResultList("TCennikTowar.selectAsIdByCennikId", new Object[]{cennikId});
    }

    @Override
    public void refresh() {
        allAdddedAsortIdList = db.getNamedQueryResultList("TCennikTowar.selectAsIdByCennikId", new Object[]{cennikId});
    }

    // sprawdza, czy wszystkie najniżej położone as-y poniżej podanego są w cenniku
    protected boolean hasAllDescendantsInCennik(Object asId) {
        Collection<?> aux = asorts.getChildrenIds(asId);

        for (Object c : aux) {
            if (asorts.hasChildren(c)) {
                if (!hasAllDescendantsInCennik(c)) {
                    return false;
                }
            } else if (!allAdddedAsortIdList.contains(c)) {
                return false;
            }
        }
        return true;
    }

    // sprawdza, czy którykolwiek z potomków podanego as-a jest w cenniku
    protected boolean hasAnyDescendantInCennik(Object asId) {
        List<Object> aux = asorts.getAllDescendantIds(asId);

        for (Object c : aux) {
            if (allAdddedAsortIdList.contains(c)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Resource getEntityIcon(Object entityId) {
        if (allAdddedAsortIdList.contains(entityId)) {
            return byTowAddedAsortIcon;
        } else if (asorts.hasChildren(entityId)) {
            // The "any" check runs first so that a parent with no descendants in the cennik falls
            // through to the default icon. Example: with two leaves and one of them listed, "any"
            // is true and "all" is false, so the green-grey icon is returned.
            if (hasAnyDescendantInCennik(entityId)) {
                if (hasAllDescendantsInCennik(entityId)) {
                    return byTowAddedAsortIcon;

                } else {
                    return parentOfByTowAddedAsortIcon;
                }
            }
        }
        return defaultAsortIcon;
    }
    
    /**
     * This does not reload the list. refresh must be called afterwards, or icons keep reflecting
     * the previous cennik.
     */
    public void setCennikId(Object id){
        cennikId = id;
    }    
}
