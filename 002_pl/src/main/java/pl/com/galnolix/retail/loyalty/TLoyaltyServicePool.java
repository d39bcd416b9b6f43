/*
 * Keeps loyalty services keyed by their unique name in insertion order and answers lookups over
 * them. Adding a service under a name already present replaces the earlier entry but, as
 * LinkedHashMap does, keeps its original position. The scanning lookups return the first match in
 * that order. The availability helpers first look for a service registered under a fixed name.
 * They then fall back to the composite registered under TManyLoyaltyService.NAME_MANY and ask it
 * for its inner service.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

import pl.com.galnolix.retail.loyalty.many.TManyLoyaltyService;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyService;
import pl.com.galnolix.retail.loyalty.profitcard.TProfitCardLoyService;

/**
 * Implementacja pojemnika serwisów lojalnościowych.
 */
public class TLoyaltyServicePool implements ILoyaltyServicePool
{
  public TLoyaltyServicePool()
  {
  }

  /**
   * Lista usług lojalnościowych.
   *
   * Ponieważ jest to "set" obiektów to, żeby można było szybko i wygodnie do nich dostawać się,
   * dodajemy je do LinkedHashMap.
   */
  private LinkedHashMap<String, ILoyaltyService> services = new LinkedHashMap<String, ILoyaltyService>();

  @Override
  public void addService(ILoyaltyService service)
  {
    services.put(service.getNameUnique(), service);
  }

  @Override
  public ILoyaltyCustomerSession getFirstDefaultSession() throws ELoyaltyException
  {
    // Returns the session from the first service whose createDefaultCustomerSession does not throw
    // ELoyaltyException. Any other exception type is not caught here and ends the search.
    for (ILoyaltyService service : services.values()) {
      try {
        return service.createDefaultCustomerSession();
      } catch (ELoyaltyException ex) {
        // NOP, do próbowania kolejne usługi
      }
    }
    // Reached when the pool is empty or when every service threw ELoyaltyException.
    throw new ELoyaltyException("Żaden z serwisów lojalnościowych nie obsługuje domyślnej sesji klienta");
  }

  @Override
  public ILoyaltyService getServiceByName(String serviceName)
  {
    return services.get(serviceName);
  }

  @Override
  public ILoyaltyService getServiceByCardCode(String cardCode, boolean isRegisteredIdentifier)
  {
    // A service matches only when the identifier is registered, its pinpad cannot read cards
    // itself, and it accepts the code. With isRegisteredIdentifier false, the method returns null
    // for any input.
    for (ILoyaltyService service : services.values())
      if (isRegisteredIdentifier && !service.getPinpad().isCardReadingSupported() && service.isCardCodeSupported(cardCode))
        return service;
    return null;
  }

  @Override
  public String[] getRegisteredServicesNames()
  {
    Set keys = services.keySet();
    // The array follows insertion order. The cast is needed because toArray on the raw Set is
    // typed to return Object[].
    return (String[])keys.toArray(new String[keys.size()]);
  }

  @Override
  public void dispose()
  {
    // Disposes every service but keeps it in the map, so later lookups still return it.
    for (ILoyaltyService service : services.values())
      service.dispose();

  }

  @Override
  public ILoyaltyService[] getRegisteredServices()
  {
    Collection values = services.values();
    return (ILoyaltyService[])values.toArray(new ILoyaltyService[values.size()]);
  }

  @Override
  public boolean isPCLoyaltyServiceAvailable()
  {
    // PcLoyalty
    if (getServiceByName("PcLoyalty")!=null)
      return true;

    // lub Many z PcLoyalty
    ILoyaltyService manyServ = getServiceByName(TManyLoyaltyService.NAME_MANY);
    // The cast requires the entry under NAME_MANY to be a TManyLoyaltyService.
    if ((manyServ!=null) && (((TManyLoyaltyService)manyServ).getPCLoyaltyService()!=null))
      return true;

    return false;
  }

  @Override
  public boolean isMplatformServiceAvailable()
  {
    // MPlatform
    if (getServiceByName("MPlatform")!=null)
      return true;

    // lub Many z MPlatform
    ILoyaltyService manyServ = getServiceByName(TManyLoyaltyService.NAME_MANY);
    if ((manyServ!=null) && (((TManyLoyaltyService)manyServ).getMPlatformLoyaltyService()!=null))
      return true;

    return false;
  }

  @Override
  public TPCLoyaltyService getPCLoyaltyServiceAvailable()
  {
    // PcLoyalty
    ILoyaltyService svc = getServiceByName("PcLoyalty");
    // Casts without a type check, so the service registered as "PcLoyalty" must be a
    // TPCLoyaltyService.
    if (svc!=null)
      return (TPCLoyaltyService) svc;

    // lub Many z PcLoyalty
    ILoyaltyService manyServ = getServiceByName(TManyLoyaltyService.NAME_MANY);
    // Once the composite exists, its inner service is returned as it is, which may itself be null.
    if (manyServ!=null)
      return ((TManyLoyaltyService)manyServ).getPCLoyaltyService();

    return null;
  }

  @Override
  public TProfitCardLoyService getProfitCardLoyaltyServiceAvailable()
  {
    // ProfitCardLoyalty
    ILoyaltyService svc = getServiceByName("ProfitCardLoyalty");
    if (svc!=null)
      return (TProfitCardLoyService) svc;

    // lub Many z ProfitCardLoyalty
    ILoyaltyService manyServ = getServiceByName(TManyLoyaltyService.NAME_MANY);
    if (manyServ!=null)
      return (TProfitCardLoyService)((TManyLoyaltyService)manyServ).getProfitCardService();

    return null;
  }
}
