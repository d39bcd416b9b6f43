/*
 * Creates the label scale controller and supplies lookup data for the six built-in device classes.
 * The lookup data covers display names and the monitoring operation definitions that the
 * controller's worker passes to putEvent for each export type.
 */
package pl.com.galnolix.labelscale;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IDeviceConfigProvider;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;

public class TLabelScaleFactory {

    public static ILabelScaleController createLabelScaleService(ISIngleSectionConfigParams cfgSection, IDeviceConfigProvider cfgProvider, ILabelScaleDataSource dataSource,
            String workingDir, IEventJournal log) throws ELabelScaleException {

        return new TLabelScaleController(cfgSection, cfgProvider, dataSource, workingDir, log);
    }
	
	public static String getDeviceName(String className) {

		String result = "";
		// Matches the same class names as TLabelScaleController.createDevice. Any other name gives
		// an empty string.
		if (className.equals("pl.com.galnolix.labelscale.TLabelScale_CASCL5000")) {
			result = "CAS CL 5000";
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_DibalK")) {
			// Dibal names come from Messages; the other display names are fixed text.
			result = Messages.getInstance().getString("TLabelScaleFactory.Dibal_Seria_K"); //$NON-NLS-1$
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_Dibal500")) {
			result = Messages.getInstance().getString("TLabelScaleFactory.Dibal_Seria_500"); //$NON-NLS-1$
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_DigiSM")) {
			result = "Digi SM";
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_Elzab")) {
			result = "Elzab"; //$NON-NLS-1$
		}
		else if(className.equals("pl.com.galnolix.labelscale.TLabelScale_MedesaBasic")) {
			result = "Medesa Basic USB";
		}
		return result;
	}
	
	/**
	 * All state here is static, so every instance shares the same five fields and list.
	 */
	public static class TMonLabelScaleOperationTypes implements TMonConstants.IMonOperationTypes {

		/**
		 * These fields stay null until initialize runs, yet the controller's worker passes them to
		 * putEvent.
		 */
		public static IMonTypeDef ClearAll;
		public static IMonTypeDef ClearPosProductExport;
		public static IMonTypeDef Exchange;
		public static IMonTypeDef SendAll;
		public static IMonTypeDef Update;

		/**
		 * Collects the built-in definitions and any added through addOperationTypes.
		 */
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

		public TMonLabelScaleOperationTypes() {
			initialize();
		}

		/**
		 * Creates five definitions with codes 160001 to 160005 and appends them. A second call
		 * reassigns the fields and appends another five, because the list is not cleared.
		 */
		static void initialize() {
			TMonConstants.TMonCategories categories = new TMonConstants.TMonCategories();
			ClearAll = TFactoryMonitoring.createOperation(160001, "Kasowanie wszystkich towarów z urządzenia", "Waga elektroniczna", Messages.getInstance().getString("TLabelScaleFactory.Kasowanie_wszystkich_towarow_z_urzadzenia"), categories.LNG_SCALE, null);
			operTypes.add(ClearAll);
			ClearPosProductExport = TFactoryMonitoring.createOperation(160002, "Czyszczenie nadanych numerów PLU i flag eksportu", "Waga elektroniczna", Messages.getInstance().getString("TLabelScaleFactory.Czyszczenie_nadanych_numerow_PLU_i_flag_eksportu"), categories.LNG_SCALE, null);
			operTypes.add(ClearPosProductExport);
			Exchange = TFactoryMonitoring.createOperation(160003, "Zmiana listy towarów", "Waga elektroniczna", Messages.getInstance().getString("TLabelScaleFactory.Zmiana_listy_towarow"), categories.LNG_SCALE, null);
			operTypes.add(Exchange);
			SendAll = TFactoryMonitoring.createOperation(160004, "Eksport wszystkich towarów do wagi", "Waga elektroniczna", Messages.getInstance().getString("TLabelScaleFactory.Eksport_wszystkich_towarow_do_wagi"), categories.LNG_SCALE, null);
			operTypes.add(SendAll);
			Update = TFactoryMonitoring.createOperation(160005, "Aktualizacja towarów, które uległy zmianie", "Waga elektroniczna", Messages.getInstance().getString("TLabelScaleFactory.Aktualizacja_towarow_ktore_ulegly_zmianie"), categories.LNG_SCALE, null);
			operTypes.add(Update);
		}

		@Override
		public IMonTypeDef[] getOperationTypes() {
			// Returns a new array of the list's current contents.
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}

		@Override
		public void addOperationTypes(IMonTypeDef[] operTypes) {
			for (IMonTypeDef lt : operTypes) {
				// Keeps only entries of type OperationType. The parameter shadows the static
				// field, so the field is reached through the class name.
				if (lt.getType() == IMonTypeDef.EType.OperationType) {
					TMonLabelScaleOperationTypes.operTypes.add(lt);
				}
			}
		}

	}

	
}
