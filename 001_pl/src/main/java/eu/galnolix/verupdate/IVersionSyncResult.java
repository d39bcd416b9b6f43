/*
 * Read-only view of one version comparison: the status, its description, and the URL and local
 * version arrays.
 */
package eu.galnolix.verupdate;

public interface IVersionSyncResult {
	// Status
	public VersionSync.VersionSyncStatus getStatus();

	// Opis statusu
	public String getStatusStr();

	// Wersja z lokalizacji przekazanego URL
	public int[] getVersionUrl();

	// Wersja z lokalizacji pliku lokalnego
	public int[] getVersioLocalFile();
}
