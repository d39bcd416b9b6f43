/*
 * Listener registration for a version comparison, plus a setter that takes a boolean upgrade flag.
 */
package eu.galnolix.verupdate;

public interface IVersionSyncProcess {

	public void addListener(IVersionSyncListener imdErr);

	public void removeListener(IVersionSyncListener imdErr);

	public void setOnlyUpgradeAllowed(boolean isUpgradeAllowed);

}
