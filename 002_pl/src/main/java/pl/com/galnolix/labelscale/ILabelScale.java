/*
 * Contract for one label-scale driver. setTools supplies the configuration section, data source,
 * working directory and journal. setStatusListener attaches progress reporting, export sends data
 * for a given export type, and abort asks running work to stop.
 */
package pl.com.galnolix.labelscale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.eventlog.IEventJournal;

public interface ILabelScale extends IConfigurableDeviceBase {
    
    void setTools(ISIngleSectionConfigParams aCfgSection,
            ILabelScaleDataSource aDataSource,
            String aWorkingDir,
            IEventJournal aEventLog);
    
    void setStatusListener(ILabelScaleProgressListener aUI);
    
    /**
     * Eksportuje dane.
     * 
     * @param aExportType
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    void export(ILabelScaleController.EExportType aExportType)
            throws ELabelScaleException;
    
    void abort();
}
