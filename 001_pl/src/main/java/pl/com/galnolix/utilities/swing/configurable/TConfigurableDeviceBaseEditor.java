package pl.com.galnolix.utilities.swing.configurable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import pl.com.galnolix.configurable.AbstractDeviceController;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;

/**
 * Klasa robocza narzedzia do edycji obiektów konfigurowalnych
 * znajduje zastosowanie w kontrolerach konkretnych lub te bazowe
 */
public class TConfigurableDeviceBaseEditor<D extends IConfigurableDeviceBase> {

    /** Przechowuje dodane urzadzenia, te nie mają w bazie wpisu*/
    private ConcurrentHashMap<Integer, LocalConfigDevice<D>> added = new ConcurrentHashMap<Integer, LocalConfigDevice<D>>();
    /** Rodzic*/
    private AbstractDeviceController<D> ctrl = null;
    /** Licznik wewnętrzny*/
    private int idCounter = 0;
    /** Lista urzadzen roboczych pobranych z kontrolera*/
    private ConcurrentHashMap<Integer, LocalConfigDevice<D>> work = new ConcurrentHashMap<Integer, LocalConfigDevice<D>>();
    /** Lista urzadzen, do usuniecia, posiada te które były na liście pracy (te z bazy - kontrolic przy edycji)*/
    private ConcurrentHashMap<Integer, LocalConfigDevice<D>> workDel = new ConcurrentHashMap<Integer, LocalConfigDevice<D>>();
    /** Mapa indeksów listy wyboru na nazwy klas urządzeń */
    private ConcurrentHashMap<Integer, String> mapClassName = new ConcurrentHashMap<Integer, String>();
    /** Lista instancji klas urządzeń zawartych w kontrolerze bazowym*/
    private ArrayList<D> list = new ArrayList<D>();

    /**
     * Kontruktor
     */
    public TConfigurableDeviceBaseEditor(AbstractDeviceController<D> controler) {
        super();
        ctrl = controler;
        //Budujemy listę roboczą z urządzeń kontrolera
        for (IConfigurableDeviceBase config:ctrl.getWorkingDevice()) {
            // Every working device gets a fresh local id from the shared counter, so ids never
            // clash with devices added later through createDevice; the map is keyed by that id,
            // not by anything stored in the database.
            LocalConfigDevice d = new LocalConfigDevice<IConfigurableDeviceBase>(getLocalId(), config, config.getConfigurable().getCfgClassName());
            work.put(d.getLocalId(), d);
        }
        int i = 0;
        // Index i only advances on success, so a class that fails to load leaves no gap: list
        // position n and mapClassName key n always name the same class.
        for (String className:ctrl.getAvailableDevices()) {
            try {
                list.add(ctrl.createDevice(className));
                mapClassName.put(i++, className);
            } catch (Throwable thr) {
                ctrl.getLog().logEvent(Level.SEVERE, "Błąd podczas ładowania klasy "+
                        "nowego urządzenia na listę wyboru: "+className, thr);
                thr.printStackTrace();
            }
        }
    }

    /**
     * Zwraca kolejny lokalny identyfikator urządzenia
     */
    synchronized private Integer getLocalId() {
        // Synchronized because ids come from both the constructor and createDevice; the first id
        // handed out is 1.
        return new Integer(++idCounter);
    }

    // Dostęp do danych

    Collection<LocalConfigDevice<D>> getWorkingDevice() {
        return work.values();
    }

    ArrayList<D> getAvailableDevices() {
        return list;
    }

    /**
     * zwara urządzenie o podanym indeksie
     * @param index
     * @return
     * @throws java.lang.Exception
     */
    D getDeviceByIndex(int index) throws Exception {
        // An out-of-range index is rewrapped as a checked exception so callers handle it like
        // other device errors.
        try {
            return list.get(index);
        } catch (IndexOutOfBoundsException ex) {
            throw new Exception("Brak urządzenia", ex);
        }
    }

    String getDeviceClassByIndex(int i) throws Exception {
        // Returns null rather than throwing for an index that has no class.
        return mapClassName.get(i);
    }

    /**
     * dostawca obiektu nowego urządzenia
     * @param className
     * @return 
     * @throws java.lang.Exception
     */
    LocalConfigDevice<D> createDevice(String className) throws Exception {
        try {
            // The new device is only kept in the added map; nothing reaches the controller until
            // accept.
            LocalConfigDevice<D> d = new LocalConfigDevice<D>(getLocalId(), ctrl.createDevice(className), className);
            added.put(d.getLocalId(), d);
            return d;
        } catch (Throwable t) {
            ctrl.getLog().logEvent(Level.SEVERE, "Błąd podczas tworzenia nowego urządzenia : "+className, t);
            // The original failure stays as the cause after it has been logged.
            throw new Exception(t);
        }

    }

    /**
     * Sprawdza czy dodana może być  kolejna instancja konkretnej klasy na liste wpaisów
     * @param className
     * @return 
     */
    int permisionAdd(String className) {
        // Counts both devices already in the working list and those added in this session.
        // Example: max 3, two working and one added of that class gives 0, meaning no more may be
        // added. The result can be negative.
        int max = ctrl.getInstanceMaxCount(className);
        int n = 0;
        for (LocalConfigDevice<D> d:work.values()) {
            if (d.getDevice().getConfigurable().getCfgClassName().compareTo(className) == 0) n++;
        }
        for (LocalConfigDevice<D> d:added.values()) {
            if (d.getDevice().getConfigurable().getCfgClassName().compareTo(className) == 0) n++;
        }
        return max - n;
    }

    /**
     * czy można edytować
     * @return
     */
    boolean isSerialization() {
        return ctrl.isSerialization();
    }

    /**
     * Usuwanie urzadzenia z listy pracy, lokalnej.
     * @param d
     */
    void remove(LocalConfigDevice<D> d) {
        // When the controller does not allow serialization, removal is silently ignored.
        if (!isSerialization()) return;
        // Only devices from the working list are moved to workDel, so that accept can delete them
        // from the controller; a device added in this session is just dropped and was never
        // stored.
        for (LocalConfigDevice<D> dd:work.values())  if (d.getLocalId() == dd.getLocalId()) {
            workDel.put(dd.getLocalId(), dd);
            work.remove(dd.getLocalId());
        }
        for (LocalConfigDevice<D> dd:added.values())  if (d.getLocalId() == dd.getLocalId()) {
            added.remove(dd.getLocalId());
        }
    }

    /**
     * Zatwierdzanie zmian
     */
    void accept() throws IConfigurableDeviceBase.EDeviceBase {
        // Order of application: updates first, then deletions, then inserts.
        if (!isSerialization()) return;
        for (LocalConfigDevice<D> d:work.values())
            ctrl.update(d.getDevice());
        for (LocalConfigDevice<D> d:workDel.values())
            ctrl.remove(d.getDevice());
        for (LocalConfigDevice<D> d:added.values())
            ctrl.insert(d.getClassName(), d.getDevice());
    }

}
