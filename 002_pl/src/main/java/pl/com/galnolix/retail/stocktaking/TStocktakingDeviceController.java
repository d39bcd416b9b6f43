/*
 * Keeps the set of active stocktaking devices, stored as a list of device type names under the
 * Devices key. At construction every type is first marked inactive. Each stored name is then
 * parsed and instantiated through the factory, and unknown names or failed creations are logged
 * and skipped. devMap and list change together: a type is marked true only after its instance has
 * been added to list. addDevice and removeDevice update both and then rewrite the stored list from
 * list, so the configuration mirrors list order.
 */
package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;

class TStocktakingDeviceController implements IStocktakingDeviceController {

    private static String CFG="Devices";
    private EnumMap<TStocktakingDeviceFactory.StocktakingDevice, Boolean> devMap = new EnumMap<TStocktakingDeviceFactory.StocktakingDevice, Boolean>(TStocktakingDeviceFactory.StocktakingDevice.class);
    private ArrayList<IStocktakingDevice> list=new ArrayList<IStocktakingDevice>();
    private IEventJournal log=null;
    private String workdir=null;
    private IConfigParamController config=null;
    private ISIngleSectionConfigParams params=null;

    TStocktakingDeviceController(String workdir, IConfigParamController config,IEventJournal log) {
        this.workdir=workdir;
        this.config=config;
        this.log=log;
        this.params=TStocktakingDeviceFactory.createConfigStocktakingDevice(config);
        // A missing key yields an empty array, and then no device is active.
        String[] devices=params.readParamAsStringsWithDefault(CFG, new String[]{});
        //Wszyskie urzadzenia nie wybrane
        for(TStocktakingDeviceFactory.StocktakingDevice dev:TStocktakingDeviceFactory.StocktakingDevice.values()) {
            // Every enum value gets an entry, so devMap.get never returns null and the unboxing in
            // isAvailable and addDevice cannot fail for a valid type.
            devMap.put(dev,new Boolean(false));
        }
        //aktywowanie tych które sa w konfiguracji
        for(String dev:devices) {
            try {
                // valueOf is case-sensitive. An unknown name throws IllegalArgumentException,
                // which is caught below, and the remaining names are still processed.
                TStocktakingDeviceFactory.StocktakingDevice code=TStocktakingDeviceFactory.StocktakingDevice.valueOf(dev);
                if(!devMap.get(code)) {
                    // The instance is added and the type marked only after create succeeds. A
                    // failed creation leaves the type inactive.
                    IStocktakingDevice dv=TStocktakingDeviceFactory.create(code,workdir,config,log);
                    list.add(dv);
                    devMap.put(code,new Boolean(true));
                }
                else {
                    log.logEvent(Level.WARNING,
                            Messages.getInstance().getString("TStocktakingDeviceController.Urzadzenie_inwentaryzatora")+code.name()+
                                 Messages.getInstance().getString("TStocktakingDeviceController.Zostalo_juz_zainicjalizowane"));
                }
            }
            catch(EStocktakingException e) {
                log.logEvent(Level.SEVERE,
                             Messages.getInstance().getString("TStocktakingDeviceController.Blad_podczas_inicjalizacji_inwentaryzatora"),
                             e);

            }
            catch(IllegalArgumentException e) {
                log.logEvent(Level.SEVERE,
                             Messages.getInstance().getString("TStocktakingDeviceController.Blad_podczas_inicjalizacji_inwentaryzatora_brak_urzadzenia_o_nazwie")+dev+"]");
            }
        }
    }

    /**
     * Writes the type names in list order. The stored list therefore always matches what is active
     * in memory when the write succeeds.
     */
    private void writeWorkDevice() throws EAppConfigException {
        String[] tab=new String[list.size()];
        int cnt=0;
        for(IStocktakingDevice device:list) {
            tab[cnt++]=device.getDeviceType().name();
        }
        params.writeParamAsStrings(CFG, tab);
    }

    @Override
    public IStocktakingDevice[] getAvailableDevices() {
        return list.toArray(new IStocktakingDevice[list.size()]);
    }

    @Override
    public boolean isAvailable(TStocktakingDeviceFactory.StocktakingDevice dev) {
        return devMap.get(dev).booleanValue();
    }

    @Override
    public boolean addDevice(TStocktakingDeviceFactory.StocktakingDevice dev) {
        // The spoof device type is refused without any log entry.
        if(TStocktakingDeviceFactory.StocktakingDevice.StocktakingDeviceSpoof==dev) return false;    //atrapa nie może być aktywowana
        try {
            if(!devMap.get(dev)) {
                IStocktakingDevice idv=TStocktakingDeviceFactory.create(dev,workdir,config,log);
                list.add(idv);
                devMap.put(dev,new Boolean(true));
                // The instance is added to memory before the write, so if saving the configuration
                // fails, the device is still active for this session.
                writeWorkDevice();
                return true;
            }
            else {
                log.logEvent(Level.WARNING,
                             Messages.getInstance().getString("TStocktakingDeviceController.Urzadzenie_inwentaryzatora")+dev.name() + 
                             Messages.getInstance().getString("TStocktakingDeviceController.Zostalo_juz_zainicjalizowane"));
                return false;
            }
        }
        catch(EStocktakingException e) {
            log.logEvent(Level.SEVERE,
                         Messages.getInstance().getString("TStocktakingDeviceController.Blad_podczas_inicjalizacji_inwentaryzatora"),
                         e);
            return false;
        }
        catch(EAppConfigException e) {
            log.logEvent(Level.SEVERE,
                         Messages.getInstance().getString("TStocktakingDeviceController.Blad_podczas_inicjalizacji_inwentaryzatora"),
                         e);
            // Returns true because the device was activated; only the saved list failed to update.
            return true;
        }
    }

    @Override
    public boolean removeDevice(TStocktakingDeviceFactory.StocktakingDevice dev) {
        try {
            IStocktakingDevice tmp=null;
            // Only the first instance of the given type is removed. addDevice and the constructor
            // allow at most one per type.
            for(IStocktakingDevice lk:list) {
                if(lk.getDeviceType()==dev) {
                    tmp=lk;
                    break;
                }
            }
            if(tmp!=null) {
                list.remove(tmp);
                devMap.put(dev,new Boolean(false));
                writeWorkDevice();
                return true;
            }
            else {
                log.logEvent(Level.WARNING,
                             Messages.getInstance().getString("TStocktakingDeviceController.Urzadzenie_inwentaryzatora")+dev.name()+Messages.getInstance().getString("TStocktakingDeviceController.Nie_jest_zainicjalizowane"));
                return false;
            }
        }
        catch(EAppConfigException e) {
            log.logEvent(Level.SEVERE,
                         Messages.getInstance().getString("TStocktakingDeviceController.Blad_podczas_zatrzymywanie_inwentaryzatora"),
                         e);
            // The device is already out of list and devMap when saving fails, so it is reported as
            // removed although the stored list still names it.
            return true;
        }
    }
}
