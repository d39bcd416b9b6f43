/*
 * Creates stocktaking devices and the controllers that manage them. create builds a working
 * directory named stocktaking under the given path, prepares the shared config section and an
 * event journal tagged "STK", then picks the implementation by device type. Every failure inside
 * create, whether an exception or an error, reaches the caller as EStocktakingException.
 * createSpoofController offers a controller with no devices that refuses all changes.
 */
package pl.com.galnolix.retail.stocktaking;

import java.io.File;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public class TStocktakingDeviceFactory {
    public static enum StocktakingDevice {
        /**
         * Odpowiednik braku inwentaryzatora.
         */
        StocktakingDeviceSpoof,
        CipherLab8300,
        CipherLab8300AG
    }

    /**
     * The section holding both the controller's device list and the parameters handed to each
     * device.
     */
    public static final String ConfigSectionName = "StocktakingDevice";
    
    public static IStocktakingDevice create(StocktakingDevice type, 
            String workDir, IConfigParamController configController, 
            IEventJournal event) throws EStocktakingException {
        try {

            // Normalises the path so that "/data" and "/data/" both become "/data/stocktaking/" on
            // a system that uses "/" as the separator.
            if (!workDir.endsWith(File.separator)) {
                workDir = workDir + File.separator;
            }
            workDir = workDir + "stocktaking" + File.separator;
            
            File dir = new File(workDir);

            // mkdirs returns false when the directory already exists, so exists() separates that
            // case from a real failure.
            if (!dir.mkdirs() && !dir.exists()) {
                throw new RuntimeException("Brak katalogu dla inwentaryzatorów");
            }
            
            ISIngleSectionConfigParams c = createConfigStocktakingDevice(configController);
            IEventJournal eventJournal = EventJournalFactory.createTypeDependentEventJournal("STK", event);
            
            switch(type) {
                case StocktakingDeviceSpoof:
                    // The spoof device takes none of the prepared arguments, yet the directory has
                    // still been created above.
                    return new TDeviceSpoof();
                case CipherLab8300:
                    return new TDeviceCipherLab8300(workDir, c, eventJournal);
                case CipherLab8300AG:
                    return new TDeviceCPL8300AG(workDir, c, eventJournal);
                default:
                    throw new Exception("Nierozpoznany typ urządzenia: " + type.name());
            }
            
        } catch (Throwable ex) {
            // The RuntimeException, the default-branch Exception and, for example, a
            // NullPointerException from a null workDir all end up wrapped here; the message may be
            // null when the cause has none.
            throw new EStocktakingException(ex.getMessage(), ex);
        }
    }
    
    public static ISIngleSectionConfigParams createConfigStocktakingDevice(IConfigParamController controller) {
        return AppConfigFactory.createSingleSectionParams(controller, ConfigSectionName);
    }
    
    public static IStocktakingDeviceController createStocktakingDeviceController(
            String fileName, IConfigParamController configController,
            IEventJournal event) {
        // fileName becomes the controller's workdir, which create later extends with the
        // stocktaking subdirectory.
        return new TStocktakingDeviceController(fileName, configController, event);
    }

    public static IStocktakingDeviceController createSpoofController() {
        return new IStocktakingDeviceController() {
    
            @Override
            public IStocktakingDevice[] getAvailableDevices() {
                return new IStocktakingDevice[0];
            }

            @Override
            public boolean isAvailable(StocktakingDevice t) {
                return false;
            }

            @Override
            public boolean addDevice(StocktakingDevice device) {
                return false;
            }

            @Override
            public boolean removeDevice(StocktakingDevice t) {
                return false;
            }

        };    
    }
}
