/*
 * Registry of services of type E that finds them by name, lists them and disposes of them
 * together.
 */
package pl.com.galnolix.coupons;

public interface IServiceContainer<E extends IServiceInfo> {
    public void disposeAll();
    public E getServiceByName(String name) throws EServiceException;
    public void addService(E info) throws EServiceException;
    public IServiceInfo[] getRegisteredServices();
}
