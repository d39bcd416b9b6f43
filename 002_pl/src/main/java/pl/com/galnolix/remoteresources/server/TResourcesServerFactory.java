/*
 * Creates a resource server controller, whose constructor immediately starts the server thread.
 */
package pl.com.galnolix.remoteresources.server;

public class TResourcesServerFactory {

  public static IResourcesServerController createResourcesServerController(
    IResourcesServerController.ServerCtrlParams params)
    throws Exception
  {
    return new TResourcesServerController(params);
  }

}
