/*
 * Stores the connection settings as string parameters inside one named section of an
 * IConfigParamController, using the keys and default values that ADbEngineCfgDataSource passes to
 * read() and write().
 */
package pl.com.galnolix.utilities.swing.dbconf;

import java.util.logging.Level;

import javax.swing.JFrame;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.IEventJournal;

public class DbEngineCfgDataSourceImpl extends ADbEngineCfgDataSource implements IDbEngineCfgDataSource {

	private IConfigParamController ctrl;
	private String sectionName;

	public DbEngineCfgDataSourceImpl(String sectionName, IConfigParamController ctrl, IEventJournal journal, JFrame parent) {
		super(journal, parent);
		this.sectionName = sectionName;
		this.ctrl = ctrl;
	}

	@Override
	protected String read(String keyName, String defValue) {
		return ctrl.readParamAsStringWithDefault(sectionName, keyName, defValue);
	}

	@Override
	protected void write(String keyName, String value) {
		try {
			// A failed write is logged as SEVERE together with the key name and is not passed on,
			// so the setter that called it returns normally.
			ctrl.writeParamAsString(sectionName, keyName, value);
		} catch (Exception e) {
			logger.logEvent(Level.SEVERE, "Błąd zapisu parametru konfiguracji " + keyName, e);
		}
	}

}
