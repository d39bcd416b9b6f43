/*
 * Holds one comparison outcome exactly as passed to the constructor: the status, its description
 * and the two version arrays. The constructor overwrites the field defaults, so a null array
 * passed for a step that never ran is returned as null, not as an empty array.
 */
package eu.galnolix.verupdate;

public class TVersionSyncResult implements IVersionSyncResult {

	// Status
	private VersionSync.VersionSyncStatus locStatus;
	// Opis statusu
	private String locStatusStr = "";
	// Wersja z lokalizacji przekazanego URL
	private int[] locVersionUrl = new int[0];
	// Wersja z lokalizacji pliku lokalnego
	private int[] locVersionLocal = new int[0];

	public TVersionSyncResult(VersionSync.VersionSyncStatus locStatus, String locStatusStr, int[] locVersionUrl, int[] locVersionLocal) {
		this.locStatus = locStatus;
		this.locStatusStr = locStatusStr;
		this.locVersionUrl = locVersionUrl;
		this.locVersionLocal = locVersionLocal;
	}

	@Override
	public VersionSync.VersionSyncStatus getStatus() {
		return locStatus;
	}

	@Override
	public String getStatusStr() {
		return locStatusStr;
	}

	@Override
	public int[] getVersioLocalFile() {
		return locVersionLocal;
	}

	@Override
	public int[] getVersionUrl() {
		return locVersionUrl;
	}

}
