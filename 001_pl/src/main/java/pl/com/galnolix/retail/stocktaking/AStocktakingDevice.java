/*
 * Base for stocktaking devices that keeps the identity passed by a subclass constructor and a list
 * of parameter definitions backed by one config section. configure gives the editor copies of the
 * parameters. Only when the edit is accepted does it replace the list with the edited copies and
 * write each value to the section. loadConfig refreshes the live parameters from the section,
 * using each parameter's default where no value is stored.
 */
package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.retail.stocktaking.TStocktakingDeviceFactory.StocktakingDevice;

public abstract class AStocktakingDevice implements IStocktakingDevice {

	@Override
	public String getDeviceManufacturer() {
		return locManufacturer;
	}

	@Override
	public String getDeviceName() {
		return locName;
	}

	@Override
	public StocktakingDevice getDeviceType() {
		return locType;
	}

	@Override
	public String getDeviceVersion() {
		return locVersion;
	}

	@Override
	public boolean configure(IConfigEditor locEditor) throws Exception {

		boolean ok = false;

		// przygotowanie parametrów do edycji
		ISingleParamDef[] paramDef = new ISingleParamDef[locParams.size()];
		for (int i = 0; i < locParams.size(); i++) {
			paramDef[i] = locParams.get(i).duplicate();
		}

		// edycja parametrów i zapisanie ich do klasy
		ok = locEditor.editConfig(paramDef);
		if (ok) {
			// The list is rebuilt from the edited copies, so its length and order stay the same as
			// before the edit.
			locParams.clear();
			for (int i = 0; i < paramDef.length; i++) {
				locParams.add(paramDef[i]);
				// If a write throws, configure exits with the list only partly rebuilt.
				locConfig.writeParamAsString(paramDef[i].getShortName(), paramDef[i].getValue());
			}
		}
		return ok;
	}

	@Override
	public String getName() {
		return locName;
	}

	protected void loadConfig() {

		for (int i = 0; i < locParams.size(); i++) {

			ISingleParamDef p = locParams.get(i);
			p.setValue(locConfig.readParamAsStringWithDefault(p.getShortName(), p.getDefaultValue()));
		}
	}

	// wartości domyślne będą poprawiane poprzez konstruktory dziedziczących klas

	protected String locName = "";
	protected StocktakingDevice locType = null;
	protected String locVersion = "";
	protected String locManufacturer = "";
	/**
	 * Subclasses fill this list. configure and loadConfig work on it, so locConfig must be set
	 * before either of them runs.
	 */
	protected ArrayList<ISingleParamDef> locParams = new ArrayList<>();
	protected ISIngleSectionConfigParams locConfig = null;

	protected AStocktakingDevice(String name, StocktakingDevice type, String version, String manufacturer, ISIngleSectionConfigParams config) {
		locName = name;
		locType = type;
		locVersion = version;
		locManufacturer = manufacturer;
		locConfig = config;

	}

}
