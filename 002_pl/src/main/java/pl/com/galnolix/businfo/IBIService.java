/*
 * A lookup service that opens transactions; TBIServicePool passes ETokenSet into the service
 * constructors.
 */
package pl.com.galnolix.businfo;

import pl.com.galnolix.service.IServiceInfo;

public interface IBIService extends IServiceInfo {
  
  public static enum ETokenSet {
    Aldelin,
    Galnolix
  }
  
  public IBITransaction createTransaction();
  
}
