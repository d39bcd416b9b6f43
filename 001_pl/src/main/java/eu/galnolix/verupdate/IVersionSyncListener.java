/*
 * Receives each comparison status with both version arrays, and any exception raised while
 * comparing.
 */
package eu.galnolix.verupdate;

public interface IVersionSyncListener {

	public void notifySyncStatus(VersionSync.VersionSyncStatus syncStatus, String syncStatusStr, int[] urlVerIndentChecker, int[] localVerIndentChecker);

	public void notifyErrorException(Exception exception);

}
