package pl.com.galnolix.utilities.swing.dbconf;

import java.util.prefs.Preferences;

import javax.swing.JFrame;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Keeps values in the user Preferences node of this class's package; an optional stamp prefixes
 * keys so several configurations can share that node.
 */
public class DbEngineCfgDataSourcePref extends ADbEngineCfgDataSource implements IDbEngineCfgDataSource {

	private Preferences pref;

	private String stamp;

	public DbEngineCfgDataSourcePref(IEventJournal logger) {
		this(logger, null);
	}

	public DbEngineCfgDataSourcePref(IEventJournal logger, JFrame parent) {
		super(logger, parent);
		// getClass() is the runtime class, so a subclass in another package would use a different
		// node.
		this.pref = Preferences.userNodeForPackage(getClass());
	}

	/**
	 * Zwraca klucz pod którym dany element konfiguracji będzie przechowywany.
	 * 
	 * @return klucz, poprzedzony stampem, jeśli jest ustawiony.
	 */
	private String getKey(String element) {
		// Keys are lower-cased, e.g. stamp "a" and "ConnectString" give "a.connectstring"; without
		// a stamp just "connectstring". Changing the stamp after writing makes earlier values
		// unreachable under the new prefix.
		return stamp == null ? element.toLowerCase() : stamp + "." + element.toLowerCase();
	}

	/**
	 * Zwraca identyfikator deklaracji, który pozwala na odróżnienie jej od innych.
	 * 
	 * @return identyfikator.
	 */
	public String getStamp() {
		return stamp;
	}

	/**
	 * Realizuje odczyt jednej z wartości konfiguracji połączenia.
	 * 
	 * @param keyName   nazwa parametru.
	 * @param defValue  wartość domyślna
	 */
	@Override
	protected String read(String keyName, String defValue) {
		return pref.get(getKey(keyName), defValue);
	}

	/**
	 * Ustawia nowy identyfikator deklaracji, który pozwala na odróżnienie jej od innych.
	 */
	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	/**
	 * Realizuje zapis jednej z wartości konfiguracji połączenia.
	 * 
	 * @param keyName nazwa parametru.
	 * @param value wartość parametru do zapisu.
	 */
	@Override
	protected void write(String keyName, String value) {
		pref.put(getKey(keyName), value);
	}

}
