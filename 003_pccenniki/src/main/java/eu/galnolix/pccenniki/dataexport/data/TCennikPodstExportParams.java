/*
 * Serializable holder for export settings: shop ids, product ids or a product filter, extra
 * parameters and the export mode. The two constructors decide how products are chosen, either by
 * an id list or by a filter. Every setter returns the same instance, so calls can be chained, for
 * example new TCennikPodstExportParams(s, t, mode).setParameters(p).
 */
package eu.galnolix.pccenniki.dataexport.data;

import eu.galnolix.jpadb.IJPQLFilter;

import java.io.Serializable;
import java.util.Collection;

public class TCennikPodstExportParams implements Serializable
{
    private static final long                serialVersionUID = 1L;

    /**
     * These are unchecked wildcard collections. Java serialization of this object succeeds only if
     * the collections and filter stored here are themselves serializable.
     */
    private Collection<?>                    sklepIds;
    private Collection<?>                    towIds;
    private Collection<?>                    parameters;
    private TCennikPodstExportMode           exportMode;
    private IJPQLFilter                      towFilter;

    /**
     * Selects products by explicit ids. towFilter stays null, and parameters stays null until
     * setParameters is called.
     */
    public TCennikPodstExportParams(
            Collection<?> sklepIds, Collection<?> towIds, TCennikPodstExportMode exportMode)
    {
        this.sklepIds = sklepIds;
        this.towIds = towIds;
        this.exportMode = exportMode;
    }

    /**
     * Selects products by filter instead. towIds is left null, so code reading this object has to
     * cope with either of the two being absent.
     */
    public TCennikPodstExportParams(
            Collection<?> sklepIds, TCennikPodstExportMode exportMode, IJPQLFilter towFilter)
    {
        this.sklepIds = sklepIds;
        this.exportMode = exportMode;
        this.towFilter = towFilter;
    }

    public Collection<?> getSklepIds()
    {
        return sklepIds;
    }

    /**
     * Like every setter here, it returns this so calls can be chained.
     */
    public TCennikPodstExportParams setSklepIds(Collection<?> sklepIds)
    {
        this.sklepIds = sklepIds;
        return this;
    }

    public Collection<?> getTowIds()
    {
        return towIds;
    }

    public TCennikPodstExportParams setTowIds(Collection<?> towIds)
    {
        this.towIds = towIds;
        return this;
    }

    public TCennikPodstExportMode getExportMode()
    {
        return exportMode;
    }

    public TCennikPodstExportParams setExportMode(TCennikPodstExportMode exportMode)
    {
        this.exportMode = exportMode;
        return this;
    }

    public IJPQLFilter getTowFilter()
    {
        return towFilter;
    }

    public TCennikPodstExportParams setTowFilter(IJPQLFilter towFilter)
    {
        this.towFilter = towFilter;
        return this;
    }

    public Collection<?> getParameters()
    {
        return parameters;
    }

    public TCennikPodstExportParams setParameters(Collection<?> parameters)
    {
        this.parameters = parameters;
        return this;
    }
}
