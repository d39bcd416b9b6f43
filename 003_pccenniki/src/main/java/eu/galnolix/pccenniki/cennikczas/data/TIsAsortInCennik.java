/*
 * A Vaadin container filter over assortment ids that passes an item when the node or any
 * descendant is in the cennik's loaded id list. With negation set, it passes the opposite items.
 * As with the superclass, refresh must load the list first.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import com.vaadin.data.Container;
import com.vaadin.data.Item;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.pcm.data.TAsortHierarchy;

import java.util.Collection;

/*
 *  rekord klasy powinien reprezentować as,
przepuszcza item, jeśli dany as lub jakikolwiek jego potomek jest w cenniku
 */
public class TIsAsortInCennik extends TIconProviderAsortInCennik implements Container.Filter {

    private static final long serialVersionUID = 2186619394999041712L;

    protected boolean negation;

    public TIsAsortInCennik(TJPADatabase db, Object cennikId, TAsortHierarchy as) {
        super(db, cennikId, as);
        negation = false;
    }

    public TIsAsortInCennik(TJPADatabase db, Object cennikId, TAsortHierarchy as, boolean exists) {
        super(db, cennikId, as);
        negation = !exists;
    }

    // sprawdza rekurencyjnie podany as i jego potomków
    protected boolean existsInCennik(Object id) {
        if (allAdddedAsortIdList.contains(id)) {
            return true;
        }

        if (asorts.hasChildren(id)) {
            Collection<?> aux = asorts.getChildrenIds(id);
            for (Object c : aux) {
                
                if (existsInCennik(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
// ** account for EmptyAsRecord
        if ((long) itemId == -999999999L) {
            return true;
        } else if ((long) itemId < 0) {
            itemId = (Object) (-1L * (long) itemId);
        }

        return (negation) ? !existsInCennik(itemId) : existsInCennik(itemId);
    }

    @Override
    public boolean appliesToProperty(Object propertyId) {
        return false;
    }

}
