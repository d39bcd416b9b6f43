/*
 * A serializable wrapper around the TAsort hierarchy of the database's connection cache. The
 * constructor resolves that hierarchy once, and each query method passes its id straight to it and
 * returns the answer unchanged.
 */
package eu.galnolix.pccenniki.pcm.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.cache.IPcmDbCache;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.servlet.TServletGlobals;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class TAsortHierarchy implements Serializable {

  private static final long serialVersionUID = -7921844963471242910L;

  protected TJPADatabase db = null;

  protected IPcmDbCache.IEntityHierarchy cache;

  /**
   * The hierarchy is looked up by the database's connection name through the servlet-wide
   * connections manager.
   */
  public TAsortHierarchy(TJPADatabase db)
  {
    this.db = db;
    cache = TServletGlobals.getConnectionsManager().getDbCache(db.getConnectionName()).getEntityHierarchy(TAsort.class);

  }

  public boolean hasChildren(Object id)
  {
    return cache.hasChildren(id);
  }

  public boolean isRoot(Object id)
  {
    return cache.isRoot(id);
  }

  public Object getParentId(Object id)
  {
    return cache.getParentId(id);
  }

  public List<Object> getAllDescendantIds(Object id)
  {
    return cache.getAllDescendantIds(id);
  }

  public Collection<?> getChildrenIds(Object id)
  {
    return cache.getChildrenIds(id);

  }

}
