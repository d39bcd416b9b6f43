/*
 * Registry of services that can be looked up by name, listed, and disposed together. Each added
 * service is stored in two places: a name-keyed map used for lookup and disposal, and an
 * insertion-ordered list used for listing. Listing copies the list and sorts it so the service
 * named "Spoof" comes first. An empty lookup name is redirected to "Spoof".
 */
package pl.com.galnolix.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TServiceContainer<E extends IServiceInfo> implements
    IServiceContainer<E> {

  @Override
  public void addService(E _service) throws EServiceException {
    // A second service with the same name replaces the first in the map, so lookup and disposeAll
    // see only the newer one, while the list keeps both.
    locSrvTab.put(_service.getName(), _service);
    locSrvArr.add(_service);

  }

  @Override
  public E getServiceByName(String _serviceName) throws EServiceException {
    // An empty name is looked up as "Spoof", the entry the listing puts first.
    if (_serviceName.length() == 0) {
      _serviceName = "Spoof";
    }
    IServiceInfo locService = locSrvTab.get(_serviceName);
    if (locService == null) {
      throw new EServiceException("Serwis \"" + _serviceName
          + "\" nie został znaleziony.");
    } else {
      return (E)locService;
    }
  }

  @Override
  public IServiceInfo[] getRegisteredServices() {
    // Sorting a copy leaves the insertion-ordered list untouched for later calls.
    ArrayList<IServiceInfo> locList = new ArrayList<IServiceInfo>(locSrvArr);
    // The comparator ranks "Spoof" before everything and treats all other pairs as equal, so with
    // this stable sort the rest keep their insertion order.
    Collections.sort(locList, new TServicesComparator());
    return locList.toArray(new IServiceInfo[locList.size()]);
  }

  @Override
  public void disposeAll() {
    // Disposal walks the map values, so a service replaced under the same name is not disposed
    // here.
    Collection<E> locServicesInfo = locSrvTab.values();
    for (IServiceInfo locServiceInfo : locServicesInfo) {
      locServiceInfo.dispose();
    }

  }

  private class TServicesComparator implements Comparator<IServiceInfo> {
    @Override
    public int compare(IServiceInfo _arg0, IServiceInfo _arg1) {
      if (_arg0.getName().equals("Spoof")) {
        return _arg1.getName().equals("Spoof") ? 0 : -1;
      } else {
        return _arg1.getName().equals("Spoof") ? 1 : 0;
      }
    }
  }

  private final HashMap<String, E> locSrvTab = new HashMap<String, E>();
  private final ArrayList<E> locSrvArr = new ArrayList<E>();
}
