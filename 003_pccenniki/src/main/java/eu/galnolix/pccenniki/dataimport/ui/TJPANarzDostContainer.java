/*
 * Serves the rows of one price import as a two-level tree, grouped by product when mode is 1 and
 * by supplier NIP digits otherwise. Root ids are strings made of "-" followed by the product id or
 * the NIP digits, and leaf ids are row ids; every method tells them apart by that leading "-".
 * rootItemIds builds the groups with native SQL and registers them in index2EntityId. getChildren
 * lists a group's row ids, getParent rebuilds the group id from a row, and getItem returns either
 * a placeholder entity for a group or the loaded row with its supplier matched by NIP. setMode
 * switches the grouping and drops the current filter.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.data.Item;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAContainer;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcmdb.model.TTowar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

public class TJPANarzDostContainer extends TJPAContainer {

    private static final long serialVersionUID = 1736452076899929440L;
    /**
     * The import whose rows are shown; every query and filter here is restricted to it.
     */
    Long cennikImportId;

    /**
     * 1 groups by product; any other value groups by supplier NIP digits.
     */
    int mode;

    public TJPANarzDostContainer(Class<? extends TEntity> type, TJPADatabase jpaDb, Long cennikImportId, int mode) {
        super((Class) type, jpaDb);
        this.cennikImportId = cennikImportId;
        this.mode = mode;

    }

    public Long getCennikImportId() {
        return cennikImportId;
    }

    @Override
    public void setCennikImportId(Long cennikImportId) {
        this.cennikImportId = cennikImportId;
    }

    @Override
    public Item getItem(Object itemId) {
        // Leaf ids are row ids. The supplier is found by comparing NIP digits only, so differently
        // formatted NIPs still match. When no supplier matches the row keeps its own supplier;
        // when more than one does, the first match is used.
        if (!(itemId.toString().startsWith("-"))) {

            // Each result row is [kontrId, nipDostawcy] for suppliers whose NIP digits equal those
            // of the row's supplier NIP.
            List<?> kontrIdRows = jpaSession.getEntityManager().createNativeQuery(
                    "select kontrId , nipDostawcy From Kontrahent , CennikImportPoz "
                    + "where dbo.udf_GetNumeric(nip) = dbo.udf_GetNumeric(nipDostawcy) and cennikImportPozId = ?1"
            ).setParameter(1, Long.valueOf(itemId.toString())).getResultList();

            TCennikImportPoz poz = jpaSession.getEntity(TCennikImportPoz.class, Long.valueOf(itemId.toString()));
            if (!kontrIdRows.isEmpty()) {
            Object[] kontrIdRow = (Object[]) kontrIdRows.get(0);
            TKontrahent kontrahent = jpaSession.getEntity(TKontrahent.class, Long.valueOf(kontrIdRow[0].toString()));
            poz.setKontrahent(kontrahent);
            // The matched supplier's NIP is replaced by the row's NIP text as written in the
            // import.
            poz.getKontrahent().setNip(kontrIdRow[1].toString());
            }

            TJPAItem item = new TJPAItem(poz, this);
            return item;
        } else {
            // A group gets a transient row carrying only its product or supplier, so the tree can
            // show a caption for it.
            TCennikImportPoz cp = new TCennikImportPoz();
            // Strips the "-": for example "-123" becomes "123".
            String finalItemId = itemId.toString().substring(1);

            if (mode == 1) {
                TTowar towar = jpaSession.getEntity(TTowar.class, Long.valueOf(finalItemId));
                cp.setTowar(towar);
            } else {
                // getSingleResult expects exactly one supplier with these digits; under JPA it
                // throws when there are none or several.
                Object kontrId = jpaSession.getEntityManager().createNativeQuery("select kontrId From Kontrahent where dbo.udf_GetNumeric(nip) = ?1 ")
                        .setParameter(1, finalItemId).getSingleResult();
                TKontrahent kontrahent = jpaSession.getEntity(TKontrahent.class, Long.valueOf(kontrId.toString()));
                cp.setKontrahent(kontrahent);
            }

            TJPAItem item = new TJPAItem(cp, this);
            return item;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Collection<?> getChildren(Object itemId) {
        // A disabled container reports no children for any id.
        if (!isEnabled()) {
            return new ArrayList();
        } else {
            IJPQLFilter f = null;
            TJPQLSorter sorter = new TJPQLSorter();
            // Assumes a root id; for a leaf id the first digit would be dropped.
            String finalItemId = itemId.toString().substring(1);

            if (mode == 1) {
                // Product mode uses only the import and product conditions, sorted by product
                // name.
                f = TJPQLFilterFactory.and(new IJPQLFilter[]{
                        TJPQLFilterFactory.equal(TCennikImportPoz.class, "cennikImport.cennikImportId", cennikImportId),
                        TJPQLFilterFactory.equal(TCennikImportPoz.class, "towar.towId", Long.valueOf(finalItemId))
                });
                sorter.addPropertySorter(TCennikImportPoz.class, "towar.nazwa", false);
                return jpaSession.getEntityIdList(TCennikImportPoz.class, f, sorter);
            } else {
                // Supplier mode combines the current filter with the import condition.
                f = TJPQLFilterFactory.equal(TCennikImportPoz.class, "cennikImport.cennikImportId", cennikImportId);
                f = TJPQLFilterFactory.and(new IJPQLFilter[]{filter, f});

                // Ids passing the filter are collected as Longs. The native query then finds the
                // rows whose NIP digits match the group, and only those that also pass the filter
                // are kept, in the native query's order.
                List<Object> filterIds = jpaSession.getEntityIdList(TCennikImportPoz.class, f, null);
                Iterator<Object> it = filterIds.iterator();
                ArrayList<Long> filterIdSet = new ArrayList<Long>();
                while (it.hasNext()) {
                    filterIdSet.add(Long.valueOf(it.next().toString()));
                }

                List<Object> nativeIds = jpaSession.getNativeQueryResultList("Select cp.CennikImportPozId FROM cennikImportPoz as cp "
                        + "WHERE cp.cennikImportId = ?1 AND dbo.udf_GetNumeric(cp.nipDostawcy) = ?2",
                        new Object[]{cennikImportId, finalItemId});

                ArrayList<Long> result = new ArrayList<>();
                it = nativeIds.iterator();

                while (it.hasNext()) {
                    Long temp = Long.valueOf(it.next().toString());
                    if (filterIdSet.contains(temp)) {
                        result.add(temp);
                    }
                }

                return result;
            }

        }
    }

    /**
     * Sets the named parameters that exist in the query from the given map.
     *
     * @param q query to prepare
     * @param fParams parameter values by name
     */
    protected static void prepareQueryWithNamedParams(Query q,
            Map<String, Object> fParams) {
        // A null map does nothing; names the query does not declare are skipped, so one map can
        // serve queries with different parameter sets.
        if (fParams == null) {
            return;
        }
        for (String paramName : fParams.keySet()) {
            if (q.getParameter(paramName) != null) {
                q.setParameter(paramName, fParams.get(paramName));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getParent(Object itemId) {
        if (!isEnabled()) {
            return null;
        } else {
            if (!(itemId.toString().startsWith("-"))) {
                TCennikImportPoz e = (TCennikImportPoz) getEntity(Long.valueOf(itemId.toString()));
                if (mode == 1) {
                    // A child's parent is rebuilt from its entity. In supplier mode it is built
                    // from the row's NIP digits, the same way as the root ids.
                    return "-" + e.getTowar().getTowId();
                } else {
                    // The digits are cast to varchar so that "-" plus the digits matches the ids
                    // produced by rootItemIds.
                    Object nipDigits = jpaSession.getEntityManager().createNativeQuery(
                            "select cast(dbo.udf_GetNumeric(nipDostawcy) as varchar) From CennikImportPoz where cennikImportPozId = ?1")
                            .setParameter(1, Long.valueOf(itemId.toString())).getSingleResult();
                    return "-" + nipDigits;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public Collection<?> rootItemIds() {
        // Product groups are "-" plus towId, ordered by product name; the name column is used only
        // for ordering.
        String sqlTow = "select ('-' + cast(cennikimportpoz.towId as varchar)) , MAX(towar.Nazwa) from cennikimportpoz "
                + "join towar on cennikimportpoz.towId = towar.towId  where cennikimportid = " + cennikImportId + " "
                + "GROUP BY  ('-' + cast(cennikimportpoz.towId as varchar)) "
                + "ORDER BY MAX(towar.Nazwa) ";

        // The inner join keeps only rows whose NIP digits match some supplier, so rows with an
        // unknown NIP fall under no group.
        String sqlKontr = "select ('-' + cast(dbo.udf_GetNumeric(cennikimportpoz.nipDostawcy) as varchar)) , MAX(kontrahent.Nazwa) from cennikimportpoz "
                + "join Kontrahent on dbo.udf_GetNumeric(cennikimportpoz.nipDostawcy) = dbo.udf_GetNumeric(Kontrahent.nip) "
                + "where cennikimportid = " + cennikImportId + " GROUP BY ('-' + cast(dbo.udf_GetNumeric(cennikimportpoz.nipDostawcy) as varchar )) "
                + "ORDER BY MAX(Kontrahent.Nazwa)";

        Collection<Object[]> auxRootIds = getJPADatabase().getNativeQueryResultList(
                mode == 1 ? sqlTow : sqlKontr, new Object[0]);

        Collection<Object> result = new ArrayList<>();

        for (Object[] o : auxRootIds) {
            result.add(o[0].toString());
        }
        // Root ids are registered in the inherited index2EntityId whenever any of them is missing
        // from it.
        if (!this.index2EntityId.containsAll(result)) {
            index2EntityId.addAll(result);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @throws UnsupportedOperationException This operation is not allowed for
     * now
     */
    public boolean setParent(Object itemId, Object newParentId)
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Children are allowed only for root items.
     *
     * @param itemId Item id
     * @return true if the item id is a root id (starts with "-")
     */
    public boolean areChildrenAllowed(Object itemId) {
        // Equal to hasChildren, which is true for every root id, even one with no rows left after
        // filtering.
        return hasChildren(itemId);
    }

    /**
     * {@inheritDoc}
     *
     * @throws UnsupportedOperationException This operation is not allowed for
     * now
     */
    public boolean setChildrenAllowed(Object itemId, boolean areChildrenAllowed)
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRoot(Object itemId) {
        if (!isEnabled()) {
            return false;
        } else {
            boolean isroot
                    = false;
            // A root is any id starting with "-", and only while the container is enabled.
            if (itemId.toString().startsWith("-")) {
                isroot = true;
            }
            return isroot;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasChildren(Object itemId) {
        boolean hasChildren
                = false;
        // Unlike isRoot, this does not check whether the container is enabled.
        if (itemId.toString().startsWith("-")) {
            hasChildren = true;
        }
        return hasChildren;
    }

    public boolean removeItem(Object itemId) throws UnsupportedOperationException {
        // Removes nothing; it only reports the editable flag.
        return editable;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Sets the grouping mode and clears the current filter.
     *
     * @param mode grouping mode
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
        // Clears the filter that getChildren combines with the import condition in supplier mode.
        this.filter = null;
    }
}
