/*
 * Fills a Vaadin hierarchical container with the TAsort tree read through a JPA session, using an
 * optional JPQL primary filter and a sorter on nazwa. loadData opens one session, adds a fixed
 * super-root item and recurses from every root entity. Each node with children gets, as its first
 * child, a leaf pseudo-item whose id is the negated node id. No access rights are checked.
 * Container filters set through setFilter take effect when children are read back through the
 * getChildren override.
 */
package eu.galnolix.pccenniki.pcm.data;

import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.ui.IEntityIconProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class TContainerAsort extends HierarchicalContainer {

  private static final long serialVersionUID = -373301011798964988L;

  public static final String P_NAZWA = "nazwa";
  public static final String P_IKONA = "ikona";

  private static final String SUPER_ROOT_CAPTION = "<wszystkie asortymenty>";
  private static final String FIRST_ITEM_CAPTION = "<bez podasortymentów>";

  public static final long SUPER_ROOT_ITEM_ID = -999999999;

  protected IEntityIconProvider iconProvider = null;

  protected TJPQLSorter sorter = null;

  protected IJPQLFilter filter = null;

  protected TJPADatabase db = null;

  public TContainerAsort(TJPADatabase db)
  {
    this.db = db;
    sorter = new TJPQLSorter();
    sorter.addPropertySorter(TAsort.class, P_NAZWA, true);
    addContainerProperty(P_IKONA, Resource.class, null);
    addContainerProperty(P_NAZWA, String.class, "");
  }

  /**
   * Used by every root and children query, so a change takes effect on the next loadData.
   */
  public void setPrimaryFilter(IJPQLFilter f)
  {
    this.filter = f;
  }

  /**
   * Replaces all current container filters with the single given one.
   */
  public void setFilter(Filter f)
  {
    removeAllContainerFilters();
    addContainerFilter(f);
  }

  public void setIconProvider(IEntityIconProvider ip)
  {
    iconProvider = ip;
  }

  protected Resource getItemIcon(Object ItemId)
  {
    if (iconProvider == null)
    {
      return new ThemeResource("img/AsNew16.png");
    }
    else
    {
      return iconProvider.getEntityIcon(ItemId);
    }
  }

  /**
   * Same walk as in TAsortFilterContainer: a parent child gives its negated id and then its
   * descendants, while a leaf gives its id.
   */
  public Collection<Object> getAllDescendants(Object asId)
  {
    Collection<Object> ids = new ArrayList<Object>();
    if (hasChildren(asId))
    {
      Collection<Object> ids_aux = (Collection<Object>) getChildren(asId);
      for (Object c : ids_aux)
      {
        if (hasChildren(c))
        {
          ids.add(-1 * (Long) c); // virtual
          ids.addAll(getAllDescendants(c));
        }
        else
        {
          ids.add(c); // real
        }
      }
    }
    return ids;
  }

  /**
   * The ids are copied to an array before recursing so that appending descendants to ids does not
   * disturb the loop. Example: 1 has children 2 and 3, and 2 has child 4, which gives [2, 3, 4].
   */
  protected Collection<Object> loadAllDescendants(TJPASession se, Object asId)
  {
    Collection<Object> ids = se.getChildrenIdsOfEntity(TAsort.class, asId, this.filter, sorter);
    Object[] ids_a = ids.toArray();
    for (int i = 0; i < ids_a.length; i++)
    {
      Collection<Object> ids1 = loadAllDescendants(se, ids_a[i]);
      ids.addAll(ids1);
    }
    return ids;
  }

  /**
   * Reads the entity in the caller's session, which must still be open; the node starts as a leaf.
   */
  protected void createAsortItem(TJPASession se, Object asId, Object parentId)
  {
    TAsort asort = se.getEntity(TAsort.class, asId);
    final Item item = addItem(asId);
    item.getItemProperty(P_NAZWA).setValue(asort.getNazwa());
    item.getItemProperty(P_IKONA).setValue(getItemIcon(asId));
    setParent(asId, parentId);
    setChildrenAllowed(asId, false);
  }

  protected void refreshAsortHierarchy(TJPASession se, Object asId)
  {
    // The pseudo-item is added before the real children, so it comes first. Children are allowed
    // on asId before setParent, which needs that.
    Collection<?> childrenIds = se.getChildrenIdsOfEntity(TAsort.class, asId, filter, sorter);
    if (childrenIds.size() > 0)
    {

      Long firstItemId = -1 * (Long) asId;
      final Item firstItem = addItem(firstItemId);
      firstItem.getItemProperty(P_NAZWA).setValue(FIRST_ITEM_CAPTION);
      setChildrenAllowed(firstItemId, false);
      setChildrenAllowed(asId, true);
      setParent(firstItemId, asId);

      Iterator<?> it = childrenIds.iterator();
      while (it.hasNext())
      {
        Object id = it.next();
        createAsortItem(se, id, asId);
        refreshAsortHierarchy(se, id);
      }
    }
  }

  public void loadData()
  {
    removeAllItems();
    if (iconProvider != null)
      iconProvider.refresh();
    // All recursive reads share this one session, which is closed in finally even if loading
    // fails.
    TJPASession se = db.createJPASession();
    try
    {
      {

        final Item supperRootItem = addItem(SUPER_ROOT_ITEM_ID);
        supperRootItem.getItemProperty(P_NAZWA).setValue(SUPER_ROOT_CAPTION);
        setChildrenAllowed(SUPER_ROOT_ITEM_ID, true);
        Collection<?> rootIds = se.getRootEntityIdList(TAsort.class, filter, sorter);

        Iterator<?> it = rootIds.iterator();
        while (it.hasNext())
        {
          Object id = it.next();
          createAsortItem(se, id, SUPER_ROOT_ITEM_ID);
          refreshAsortHierarchy(se, id);
        }
      }
    }
    finally
    {
      se.close();
    }
  }

  protected boolean passesFilters(Object itemId, Item item)
  {
    // Every filter must pass; with no filters any item passes.
    Set<Filter> filters = this.getFilters();
    for (Filter f : filters)
    {
      if (!f.passesFilter(itemId, item))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public Collection<?> getChildren(Object itemId)
  {
    // A null from the superclass is passed through unchanged.
    Collection<?> allChildren = super.getChildren(itemId);
    if (allChildren == null)
      return null;

    Set<Filter> filters = this.getFilters();

    // Without filters the unfiltered collection is returned directly.
    if (filters.size() == 0)
      return allChildren;

    Collection<Object> filteredChildren = new ArrayList<Object>();
    for (Object c : allChildren)
    {
      // A negative id is a pseudo-item, judged by its parent's item, so it stays exactly when the
      // parent passes.
      if ((Long) c < 0)
      {
        if (passesFilters(itemId, getItem(itemId)))
          filteredChildren.add(c);
      }
      else
      {
        if (passesFilters(c, getItem(c)))
          filteredChildren.add(c);
      }
    }

    return filteredChildren;
  }

}
