/*
 * Static factory that hands out client-side objects of the remote resources package behind
 * interfaces: a server address holder, remote resource proxies with and without TLS, and stop
 * requests for a running server. Each method forwards its arguments to a package constructor of
 * TRemoteResource or TRemoteServerStop, filling in fixed values where a shorter overload leaves a
 * parameter out. No state is kept between calls, so the methods can be called in any order and
 * each call returns a new object.
 */
package pl.com.galnolix.remoteresources.client;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;

public class TRemoteClientFactory {

  /**    SERVER    */

  public static TBaseClientService.ISrvAdress createSrvAdress(String ip, int port){
    return new TLocSrvAdress(ip, port);
  }

  /** Prywatne **/

  static private class TLocSrvAdress implements TBaseClientService.ISrvAdress {

    private String ip = "";
    private int port = 0;

    public TLocSrvAdress(String ip, int port){
      this.ip = ip;
      this.port = port;
    }

    @Override
    public String getIp() {
      return ip;
    }

    @Override
    public int getPort() {
      return port;
    }

  }

  /** END SERVER **/

  /** BEGINNING CLIENT **/

  /** bez szyfrowania **/
  public static IRemoteResource createRemoteResource(String hostName, int hostPort, String resourceName,
    String resourceType, IAppVersion version, IEventJournal locEventJournal, int timeout,
                                                     boolean compressed, boolean json,
                                                     boolean memoryReportEnabled) throws EClientException
  {
    // Plain overload: passes null for the identifier converter and an empty end certificate name,
    // and moves the journal ahead of the version to match the constructor's parameter order.
    return new TRemoteResource(hostName, hostPort, resourceName, resourceType, locEventJournal, null, version,
      timeout, compressed, json, "", memoryReportEnabled);
  }

  /**
   * Lets the caller supply the identifier converter and the end certificate name that the plain
   * overload fixes to null and empty.
   */
  public static IRemoteResource createRemoteResource(String hostName, int hostPort, String resourceName,
                                                     String resourceType, IUdrIdentifierConverter udrIdentifierConverter,
                                                     IAppVersion version, IEventJournal locEventJournal, int timeout,
                                                     boolean compressed, boolean json, String endCertName,
                                                     boolean memoryReportEnabled) throws EClientException
  {
    return new TRemoteResource(hostName, hostPort, resourceName, resourceType, locEventJournal, udrIdentifierConverter,
                               version, timeout, compressed, json, endCertName,
      memoryReportEnabled);
  }

  /**
   * A constructor cannot take locSkipNoErrMsg, so this builds an empty object, sets the field
   * first and only then runs doConstructor with the same arguments as the overload above;
   * reversing these two steps would run the setup with the field still at its default.
   */
  public static IRemoteResource createRemoteResource(String hostName, int hostPort, String resourceName,
                                                     String resourceType, IUdrIdentifierConverter udrIdentifierConverter,
                                                     IAppVersion version, IEventJournal locEventJournal, int timeout,
                                                     boolean compressed, boolean json, String endCertName,
                                                     boolean memoryReportEnabled, boolean locSkipNoErrMsg) throws EClientException
  {
    TRemoteResource remoteResource = new TRemoteResource();
    remoteResource.locSkipNoErrMsg = locSkipNoErrMsg;
    remoteResource.doConstructor(hostName, hostPort, resourceName, resourceType, locEventJournal,
                                 udrIdentifierConverter, version, timeout, compressed, json, endCertName,
                                 memoryReportEnabled);
    return remoteResource;
  }

  // !!! tylko do debugowania
  public static IRemoteResource createRemoteResourceDebug(String hostName, int hostPort, String resourceName,
                                                          String resourceType, IUdrIdentifierConverter udrIdentifierConverter,
                                                          IAppVersion version, IEventJournal locEventJournal, int timeout,
                                                          String serverName, boolean isLoc, boolean json) throws EClientException
  {
    // Debugging variant: instead of the compression flag and end certificate name it passes
    // serverName and isLoc, and it has no memory report flag.
    return new TRemoteResource(hostName, hostPort, resourceName, resourceType, locEventJournal, udrIdentifierConverter,
                               version, timeout, serverName, isLoc, json);
  }

  /** szyfrowane **/
  public static IRemoteResource createSslRemoteResource(String hostName, int hostPort,
                                                               String resourceName,
                                                               String resourceType,
                                                               String locClientStoreFile, String locClientStorePass,
                                                               String locTrustedCertRepoFile, String locTrustedCertRepoPass,
                                                               IAppVersion version, IEventJournal locEventJournal,
                                                               IUdrIdentifierConverter udrIdentifierConverter, int timeout,
                                                               String endCertName, boolean locCompressed,
                                                               boolean json)
                                                        throws Exception
  {
    // TLS variant that reads the client key store and the trusted certificate store from files; it
    // declares plain Exception, so callers must handle more than EClientException.
    return new TRemoteResource(hostName, hostPort, resourceName, resourceType, locClientStoreFile, locClientStorePass,
                               locTrustedCertRepoFile, locTrustedCertRepoPass, locEventJournal, udrIdentifierConverter,
                               version, timeout, endCertName, locCompressed, json);
  }

  public static IRemoteResource createSslRemoteResourceByte(String hostName, int hostPort,
                                                                   byte[] locClientStore, String locClientStorePass,
                                                                   byte[] locTrustedCertRepo, String locTrustedCertRepoPass,
                                                                   String resourceName,
                                                                   String resourceType,
                                                                   IAppVersion version, IEventJournal locEventJournal,
                                                                   IUdrIdentifierConverter udrIdentifierConverter, int timeout,
                                                                   String endCertName, boolean locCompressed,
                                                                   boolean json)
                                                            throws Exception
  {
    // Same as the file-based TLS variant but takes both stores as byte arrays; here the stores
    // come before the resource name and type in the parameter list.
    return new TRemoteResource(hostName, hostPort, locClientStore, locClientStorePass, locTrustedCertRepo,
                               locTrustedCertRepoPass, resourceName, resourceType, locEventJournal, udrIdentifierConverter,
      version, timeout, endCertName, locCompressed, json);
  }

  /** stop request **/
  public static IRemoteServerStop createStopRequest(String hostName, int port,
                                                           IEventJournal locEventJournal,
                                                           boolean compressed, boolean json)
                                                    throws EClientException
  {
    // Plain stop request; the constructor only stores its arguments, and the connection is opened
    // when stopServer is called.
    return new TRemoteServerStop(hostName, port, locEventJournal, compressed, json);
  }

  public static IRemoteServerStop createStopRequest(String hostName, int port,
                                                           IEventJournal locEventJournal, boolean json,
                                                           String locClientStoreFile, String locClientStorePass,
                                                           String locTrustedCertRepoFile, String locTrustedCertRepoPass)
                                                    throws EClientException
  {
    // TLS stop request: this constructor always turns compression off, and TLS is used only if all
    // four store strings are non-empty, otherwise stopServer falls back to a plain socket.
    return new TRemoteServerStop(hostName, port, locEventJournal, json, locClientStoreFile, locClientStorePass,
                                 locTrustedCertRepoFile, locTrustedCertRepoPass);
  }

  public static IRemoteServerStop createStopRequest(String hostName, int port,
                                                           IEventJournal locEventJournal, boolean compressed)
                                                    throws EClientException
  {
    // Shortest overload: JSON is always false.
    return new TRemoteServerStop(hostName, port, locEventJournal, compressed, false);
  }

  /** END CLIENT **/


}
