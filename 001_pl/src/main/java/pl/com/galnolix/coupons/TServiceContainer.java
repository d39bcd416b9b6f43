/*
 * Keeps services in a HashMap keyed by name, so registering a second service under the same name
 * replaces the first. A lookup turns an empty name into "Spoof" and throws EServiceException when
 * nothing matches. Listing returns a sorted array copy, and disposeAll calls dispose on each
 * service while keeping them registered.
 */
package pl.com.galnolix.coupons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TServiceContainer<E extends IServiceInfo> implements IServiceContainer<E> {

    private final HashMap<String, E> locSrvTab = new HashMap<String, E>();
    
    /**
     * Package-private, so instances come from TFactoryCouponsPmt.getServicePoll.
     */
    TServiceContainer() {
    }
    
    @Override
    public void addService(E info) throws EServiceException {
        locSrvTab.put(info.getName(), info);
    }
    
    @Override
    public E getServiceByName(String name) throws EServiceException {
        if (name.length() == 0) name = "Spoof";
        
        IServiceInfo info = locSrvTab.get(name);
        if (info == null) {
            throw new EServiceException("Serwis \"" + name + "\" nie został znaleziony.");
        }
        return (E) info;
    }
    
    @Override
    public IServiceInfo[] getRegisteredServices() {
        ArrayList<IServiceInfo> list = new ArrayList<IServiceInfo>(locSrvTab.values());
        Collections.sort(list, new TServicesComparator());
        return list.toArray(new IServiceInfo[list.size()]);     
    }   

    @Override
    public void disposeAll() {
        // Zwalniamy wszystkie zarejestrowane serwisy
        for (IServiceInfo srv : locSrvTab.values()) {
            srv.dispose();
        }        
    }
    
    private class TServicesComparator implements Comparator<IServiceInfo> {
        @Override
        public int compare(IServiceInfo o1, IServiceInfo o2) {
            // Only the first argument is checked: the result is -1 when its name is "Spoof" and 0
            // otherwise.
            if (o1.getName().equals("Spoof")) return -1;
            else return 0;
        }
    }
}
