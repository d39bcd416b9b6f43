/*
 * Keeps the set of stocktaking devices enabled in the configuration and lets callers add or remove
 * them at run time. The constructor reads device type names from the Devices parameter of the
 * StocktakingDevice config section and creates one device per distinct type through
 * TStocktakingDeviceFactory. Two structures are kept in step: list holds the created devices, and
 * devMap records per type whether one of them is present. addDevice and removeDevice change both,
 * then rewrite the configured names with writeWorkDevice so the next construction loads the same
 * set.
 */
package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.stocktaking.TStocktakingDeviceFactory.StocktakingDevice;

class TStocktakingDeviceController implements IStocktakingDeviceController {
    /**
     * Key inside the StocktakingDevice section whose value is the array of enabled device type
     * names.
     */
    private static String CFG = "Devices";

    /**
     * Set to true when a device of that type enters list and back to false when it leaves, so each
     * type appears in list at most once.
     */
    private EnumMap<StocktakingDevice, Boolean> devMap = new EnumMap(StocktakingDevice.class);
    private ArrayList<IStocktakingDevice> list = new ArrayList<IStocktakingDevice>();
    
    private IEventJournal log = null;
    private String workdir = null;

    private IConfigParamController config = null;
    private ISIngleSectionConfigParams params = null;

    TStocktakingDeviceController(String workdir, IConfigParamController config, IEventJournal log) { 
        this.workdir = workdir;
        
        this.config = config;
        this.log = log;
        
        this.params = TStocktakingDeviceFactory.createConfigStocktakingDevice(config);
        
        // With no stored value the default empty array leaves list empty and every type
        // unavailable.
        String concatList[] = params.readParamAsStringsWithDefault(CFG, new String[0]);
        
        // Załadowanie informacji o wszystkich dostępnych typach
        for (StocktakingDevice t: StocktakingDevice.values()) {
            // Prefilling every enum value means devMap.get never returns null for a non-null type,
            // which keeps the Boolean unboxing in the checks below from failing.
            devMap.put(t, new Boolean(false));
        }
        
        // Załadowanie listy zadeklarowanych urządzeń
        for (String s: concatList) {
            try {
                // valueOf needs the exact constant name, so "cipherlab8300" throws
                // IllegalArgumentException and is logged by the second catch. Unlike addDevice,
                // this loop also accepts StocktakingDeviceSpoof.
                StocktakingDevice t = StocktakingDevice.valueOf(s);
                // A repeated name, such as CipherLab8300 listed twice, creates the first device
                // and only logs a warning for the second.
                if (!devMap.get(t)) {
                    IStocktakingDevice dev = 
                            TStocktakingDeviceFactory.create(t, workdir, config, log);
                    list.add(dev);
                    devMap.put(t, true);
                } else {
                    log.logEvent(Level.WARNING, "Urządzenie Inventaryzatora [" +
                            t.name() + "] zostało już zaincjalizowane");
                }
            } catch (EStocktakingException ex) {
                log.logEvent(Level.SEVERE, "Błąd podczas inicjalizacji inwentaryzatora", ex);
            } catch (IllegalArgumentException ex) {
                log.logEvent(Level.SEVERE, "Błąd podczas inicjalizacji inwentaryzatorów. " +
                        "Brak urządzenia o nazwie [" + s + "]");
            } 
        }
    }
    
    /**
     * Saves the types of list in list order. With list holding one CipherLab8300AG device, the
     * stored value becomes {"CipherLab8300AG"}.
     */
    private void writeWorkDevice() throws EAppConfigException {
        String concatList[] = new String[list.size()];
        int i = 0;
        for (IStocktakingDevice d: list) { 
            concatList[i ++] = d.getDeviceType().name();
        }

        params.writeParamAsStrings(CFG, concatList);
    }
    
    @Override
    public IStocktakingDevice[] getAvailableDevices() {
        IStocktakingDevice[] devices = new IStocktakingDevice[list.size()];

        // Returns a new array, so callers changing it do not alter list.
        return list.toArray(devices);
    }

    @Override
    public boolean isAvailable(StocktakingDevice t) {
        return devMap.get(t);
    }

    @Override
    public boolean addDevice(StocktakingDevice device) {
        // The spoof type stands for no device and can never be added this way.
        if (StocktakingDevice.StocktakingDeviceSpoof == device) {
            return false;
        }
        try {
            if (!devMap.get(device)) {
                IStocktakingDevice dev = 
                        TStocktakingDeviceFactory.create(device, workdir, config, log);
                list.add(dev);
                devMap.put(device, true);
            } else {
                log.logEvent(Level.WARNING, "Urządzenie Inventaryzatora [" +
                        device.name() + "] zostało już zaincjalizowane");
                return false;
            }
        } catch (EStocktakingException ex) {
            log.logEvent(Level.SEVERE, "Błąd podczas inicjalizacji inwentaryzatora", ex);
            return false;
        }
        
        
        try {
            writeWorkDevice();
        } catch (EAppConfigException ex) {
            log.logEvent(Level.SEVERE, "Błąd podczas inicjalizacji inwentaryzatora", ex);
            // The device is already in list and devMap, so it counts as added even though saving
            // failed; the stored names then lack it until a later successful write.
            return true;
        }
        
        return true;
    }

    @Override
    public boolean removeDevice(StocktakingDevice t) {
        try {
            IStocktakingDevice dev = null;
            // Only the first device of the requested type is taken, which is enough because the
            // adding paths allow one per type.
            for (IStocktakingDevice d: list) {
                if (d.getDeviceType() == t) {
                    dev = d;
                    break;
                }
            }
            
            if (dev != null) {
                list.remove(dev);
                devMap.put(t, false);
                writeWorkDevice();
            } else {
                log.logEvent(Level.WARNING, "Urządzenie Inventaryzatora [" +
                        t.name() + "] nie jest zaincjalizowane");
                return false;
            }
        } catch (EAppConfigException ex) {
            log.logEvent(Level.SEVERE, "Błąd podczas zatrzymywania inwentaryzatora", ex);
            // The device has already been removed from memory when saving fails, so the call still
            // reports success.
            return true;
        }
        
        return true;
    }

}
