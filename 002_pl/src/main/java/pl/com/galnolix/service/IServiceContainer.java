package pl.com.galnolix.service;

/**
 * Container of named services; names act as lookup keys, so each registered service should have a
 * distinct name.
 */
public interface IServiceContainer<E extends IServiceInfo> {
  /**
   * Dodaje nowy obiekt informacji o serwisie do kolekcji obiektów serwisów
   * 
   * @param _service nowy obiekt informacji o serwisie
   * @throws EServiceException @see EServiceException
   */
  void addService(E _service) throws EServiceException;

  E getServiceByName(String _serviceName) throws EServiceException;

  IServiceInfo[] getRegisteredServices();

  void disposeAll();
}
