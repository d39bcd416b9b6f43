/*
 * Wraps a version string read from the database as an ADbVersion that needs no resource or
 * journal, performs no update and always reports itself compatible. getVersion and toString both
 * return the string it was given.
 */
package pl.com.galnolix.kk20db.updates;

public class ReadKK20DbVersion extends ADbVersion{
	
	private String version = null;

	public ReadKK20DbVersion(String version){
		super(null, null, null);
		this.version = version;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
		return true;
	}

	@Override
	public void updateDatabaseToVersion() throws DbUpdateException {
		//Ta klasa nie wykonuje zadnej aktualizacji
	}
	
	@Override
	public String toString() {
		return version;
	}
}
