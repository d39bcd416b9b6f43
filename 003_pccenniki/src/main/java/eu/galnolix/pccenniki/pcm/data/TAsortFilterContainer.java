/*
 * Fills a Vaadin hierarchical container with the assortment tree from the connection's cached
 * TAsort hierarchy, showing only what the given user may read or edit. loadData clears the
 * container, adds a fixed super-root item and walks the cache from each root through
 * loadAsortHierarchy. A node is kept when it or any descendant is accessible. A parent with at
 * least one directly accessible child also gets a leaf pseudo-item whose id is the negated parent
 * id. Rights are loaded once in the constructor and reused by every later loadData.
 */
package eu.galnolix.pccenniki.pcm.data;

import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.pcmdb.cache.IPcmDbCache;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.IEntityIconProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class TAsortFilterContainer extends HierarchicalContainer {

  private static final long serialVersionUID = 1L;

  public static final String P_NAZWA = "nazwa";
  public static final String P_IKONA = "ikona";

  private static final String SUPER_ROOT_CAPTION = "<wszystkie asortymenty>";
  private static final String FIRST_ITEM_CAPTION = "<bez podasortymentów>";

  /**
   * Id of the artificial top item above all kept roots; like the pseudo-items it is negative.
   */
  public static final long SUPER_ROOT_ITEM_ID = -999999999;

  protected IEntityIconProvider iconProvider = null;

  protected TJPADatabase db = null;

  protected IPcmDbCache.IEntityHierarchy asortCache;

  protected TCentralaUprawnienia uprawnienia;

  public TAsortFilterContainer(TJPADatabase db, Long userId)
  {
    this.db = db;
    this.asortCache = TServletGlobals.getConnectionsManager().getDbCache(db.getConnectionName()).getEntityHierarchy(TAsort.class);

    addContainerProperty(P_IKONA, Resource.class, null);
    addContainerProperty(P_NAZWA, String.class, "");

    uprawnienia = new TCentralaUprawnienia(db,userId);
    uprawnienia.load();
  }

  public void setIconProvider(IEntityIconProvider ip)
  {
    iconProvider = ip;
  }

  /**
   * Falls back to a fixed theme image when no provider was set.
   */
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
   * Walks the loaded container, not the cache. A child that has children contributes its negated
   * id, which is its pseudo-item id, followed by its own descendants; a leaf child contributes its
   * id. Ids must be Long for the negation, and a leaf yields an empty list.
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
   * The node starts as a leaf; it becomes a parent only when a child is later attached to it.
   */
  protected void createAsortItem(Object asId, Object parentId)
  {
    TAsort asort = (TAsort) asortCache.getEntity(asId);
    final Item item = addItem(asId);
    item.getItemProperty(P_NAZWA).setValue(asort.getNazwa());
    item.getItemProperty(P_IKONA).setValue(getItemIcon(asId));
    setParent(asId, parentId);
    setChildrenAllowed(asId, false);
  }

  protected boolean isAccessible(Object id)
  {
    return uprawnienia.hasEditRightToAsort(id) || uprawnienia.hasReadRightToAsort(id);
  }

  /**
   * Stops at the first accessible id; an empty collection gives false.
   */
  protected boolean isAccessibleAnyFromList(Collection<?> asIds)
  {
    Iterator<?> it = asIds.iterator();
    while (it.hasNext())
    {
      Object id = it.next();
      if (isAccessible(id))
        return true;
    }
    return false;
  }

  protected void loadAsortHierarchy(Object asId)
  {
    // A null or empty child list ends the recursion.
    Collection<?> childrenIds = asortCache.getChildrenIds(asId);

    if (childrenIds != null && childrenIds.size() > 0)
    {
      if (isAccessibleAnyFromList(childrenIds))
      {
        // Example: parent 15 gets the pseudo-item -15.
        Long firstItemId = -1 * (Long) asId;
        final Item firstItem = addItem(firstItemId);
        firstItem.getItemProperty(P_NAZWA).setValue(FIRST_ITEM_CAPTION);
        setChildrenAllowed(firstItemId, false);
        // Children must be allowed on asId before setParent, because HierarchicalContainer refuses
        // a parent that does not allow children.
        setChildrenAllowed(asId, true);
        setParent(firstItemId, asId);
      }

      Iterator<?> it = childrenIds.iterator();
      while (it.hasNext())
      {
        Object id = it.next();

        // A child the user cannot access is still added when some deeper descendant is accessible,
        // so the path down to that descendant is shown.
        if (isAccessible(id) || isAccessibleAnyFromList(asortCache.getAllDescendantIds(id)))
        {
          setChildrenAllowed(asId, true);
          createAsortItem(id, asId);
          loadAsortHierarchy(id);
        }

      }
    }
  }

  public void loadData()
  {
    removeAllItems();
    // The if covers only the refresh call; the block below always runs.
    if (iconProvider != null)
      iconProvider.refresh();
    {

      final Item supperRootItem = addItem(SUPER_ROOT_ITEM_ID);
      supperRootItem.getItemProperty(P_NAZWA).setValue(SUPER_ROOT_CAPTION);
      // Allowed before any root is attached, for the same setParent reason.
      setChildrenAllowed(SUPER_ROOT_ITEM_ID, true);
      Collection<?> rootIds = asortCache.getRootIds();

      Iterator<?> it = rootIds.iterator();
      while (it.hasNext())
      {
        Object id = it.next();

        if (isAccessible(id) || isAccessibleAnyFromList(asortCache.getAllDescendantIds(id)))
        {
          createAsortItem(id, SUPER_ROOT_ITEM_ID);
          loadAsortHierarchy(id);
        }

      }

    }
  }

}
