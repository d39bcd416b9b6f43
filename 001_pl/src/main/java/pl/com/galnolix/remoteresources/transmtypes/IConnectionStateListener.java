/*
 * Callback for a connection reporting that its link was lost or restored.
 */
package pl.com.galnolix.remoteresources.transmtypes;

public interface IConnectionStateListener {
    public void connectionRestored();
    public void connectionLost();
}
