/*
 * Public entry point that builds the loyalty service while its class stays package-private. An
 * ELoyaltyException raised while setting up the transport reaches the caller unchanged.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.serialport.ISerialPort;

public class TFactoryGlobsoft {

    public static ILoyaltyService createService(
            IUiToolkitBase ui,
            String homePath,
            ISerialPort serialPort,
            ISIngleSectionConfigParams cfgParams,
            IEventJournal journal) throws ELoyaltyException {
        // Each call makes a new service with its own exporter.
        return new TGlobsoftLoyaltyService(ui, homePath, 
                serialPort, cfgParams, journal);
    }
}
