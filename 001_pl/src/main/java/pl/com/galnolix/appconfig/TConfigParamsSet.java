/*
 * In-memory controller that keeps values in a map from section name to key-value map; nothing is
 * persisted, and commit does nothing. A section is created on first write and stays even when
 * emptied. Reading or removing a missing section or key throws EAppConfigException, so the
 * inherited WithDefault readers store their default here.
 */
package pl.com.galnolix.appconfig;

import java.util.HashMap;
import java.util.Iterator;

class TConfigParamsSet extends AbstractConfigParamController implements IConfigParamController {

	HashMap<String, HashMap<String, String>> cfgSections;

	TConfigParamsSet() {
		cfgSections = new HashMap<String, HashMap<String, String>>();
	}

	@Override
	public void commit() throws EAppConfigException {
	}

	@Override
	public String readParamAsString(String section, String key) throws EAppConfigException {
		// getSection throws first when the section is absent. A key stored with a null value also
		// reads as missing.
		String res = getSection(section).get(key);
		if (res == null)
			throw new EAppConfigException("Nie znaleziono parametru \"" + section + "/" + key + "\"");
		return res;
	}

	@Override
	public String readUserParamAsString(String section, String key, String defaultValue) throws EAppConfigException  {
			throw new EAppConfigException("Parametry konfiguracji użytkownika nie są obsługiwane");
	}

	@Override
	public void removeParam(String section, String key) throws EAppConfigException {
		if (getSection(section).remove(key) == null)
			throw new EAppConfigException("Nie znaleziono parametru \"" + section + "/" + key + "\"");
	}

	@Override
	public void removeParamGroupByMask(String section, String keyMask) throws EAppConfigException {
		HashMap<String, String> secMap = getSection(section);
		// Removal goes through the iterator, because removing from the map inside the loop would
		// throw ConcurrentModificationException. With mask "port", the keys "port1" and "portX" go
		// but "myport" stays, and an empty mask clears the whole section.
		for (Iterator<String> it = secMap.keySet().iterator(); it.hasNext();) {
			if (it.next().startsWith(keyMask)) {
				it.remove();
			}
		}
	}

	@Override
	public void writeParamAsString(String section, String key, String value) throws EAppConfigException {
		HashMap<String, String> sectionMap = cfgSections.get(section);
		if (sectionMap == null) {
			sectionMap = new HashMap<String, String>();
			cfgSections.put(section, sectionMap);
		}
		// an already present value is replaced
		sectionMap.put(key, value);
	}

	private HashMap<String, String> getSection(String section) throws EAppConfigException {
		HashMap<String, String> res = cfgSections.get(section);
		if (res == null)
			throw new EAppConfigException("Nie znaleziono sekcji o nazwie \"" + section + "\"");
		return res;
	}

}
