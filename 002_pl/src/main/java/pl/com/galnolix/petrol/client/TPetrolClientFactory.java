/*
 * Reads the client work mode from configuration and builds the matching petrol client service. It
 * also defines the monitoring operation types for dispenser actions. readWorkModeParam turns the
 * configured WorkMode text into an enum value. createPetrolClientService maps that value to the
 * live, demo or Spoof service. The live service is built with the section view from
 * createConfigParamsPetrolClientService. The nested operation-types class fills static fields and
 * a shared static list when it is constructed; getOperationTypes exposes them, and
 * addOperationTypes can extend them.
 */
package pl.com.galnolix.petrol.client;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;

public class TPetrolClientFactory {

	/**
	 * This section is read both by createConfigParamsPetrolClientService and by readWorkModeParam.
	 */
	public final static String ConfigSectionName 	= "ClientPetrolServer"; //$NON-NLS-1$
	public final static String WorkModeParamName	= "WorkMode";   //$NON-NLS-1$
	
	public static ISIngleSectionConfigParams createConfigParamsPetrolClientService(IConfigParamController params) {
		ISIngleSectionConfigParams rParams = AppConfigFactory.createSingleSectionParams(params, ConfigSectionName);
		return rParams;
	}
	
	/**
	 * If the key is missing, the value is the default INACTIVE name. Example: "demo" matches DEMO,
	 * ignoring case, while "off" matches no constant and leaves INACTIVE.
	 */
	public static IPetrolClientService.PetrolClientServiceType readWorkModeParam(IConfigParamController params) {
		IPetrolClientService.PetrolClientServiceType wm = IPetrolClientService.PetrolClientServiceType.INACTIVE;
			String strWm = 
					params.readParamAsStringWithDefault(ConfigSectionName, WorkModeParamName, wm.name());
			// The first constant whose name equals the text, ignoring case, wins; if none matches,
			// wm keeps its INACTIVE default.
			for(IPetrolClientService.PetrolClientServiceType w : IPetrolClientService.PetrolClientServiceType.values())
				if (strWm.equalsIgnoreCase(w.name())) {
					wm = w;
					break;
				}
			
			return wm;		
	}
		
	/**
	 * Only ACTIVE uses params and logger; DEMO and INACTIVE ignore them. A null wm throws
	 * NullPointerException at the switch.
	 */
	public static IPetrolClientService createPetrolClientService(IPetrolClientService.PetrolClientServiceType wm, 
			ISIngleSectionConfigParams params , IEventJournal logger) {
		IPetrolClientService rClient = null;
		
		switch (wm) {
		case ACTIVE:
		   rClient = new TPetrolClientService(params, logger);
		   break;
		case DEMO:
			rClient = new TPetrolClientServiceDemo();
		   break;
		case INACTIVE:
			rClient = new TPetrolClientServiceSpoof();
		   break;
		// Any other constant also falls back to the Spoof service.
		default:
			rClient = new TPetrolClientServiceSpoof();
		}
		
		return rClient;
	}
	/**
	 * Monitoring operation types for dispenser commands and button presses. They are held in
	 * public static fields so other code can refer to a given operation directly.
	 */
	public static class TMonPetrolClientOperationTypes implements TMonConstants.IMonOperationTypes {
		/**
		 * Each of these stays null until initialize runs, which happens only when an instance is
		 * constructed.
		 */
		public static IMonTypeDef          forceLockAllDispenser;
		public static IMonTypeDef          forceLockDispenser;
		public static IMonTypeDef          forceUnlockAllDispenser;
		public static IMonTypeDef          forceUnlockDispenser;
		public static IMonTypeDef          freeDispenser;
		public static IMonTypeDef		   fuelPriceChange;
		public static IMonTypeDef          prepayValue;
		public static IMonTypeDef 		   sqBookSale;
		public static IMonTypeDef          sqFreeSale;
		public static IMonTypeDef          unbookAll;
		public static IMonTypeDef          dispenserBtnPressed;
		public static IMonTypeDef          btnLockAllDispensers;
		public static IMonTypeDef          btnUnlockAllDispensers;
		public static IMonTypeDef          btnUnselectAllButtonsExcept;
		public static IMonTypeDef		   btnNightDay;
		
		/**
		 * Shared by all instances. It holds the types in the order initialize creates them,
		 * followed by anything that addOperationTypes appends.
		 */
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

		/**
		 * Every block follows the same steps. createOperation gets a numeric code, a Polish name,
		 * a group label, a localized description from the client Messages bundle, the dispenser
		 * category and the application type. The result goes into its field and is appended to
		 * operTypes.
		 */
		static void initialize() {
			// A new categories object supplies LNG_DISPENSER, which every operation in this method
			// uses.
			TMonConstants.TMonCategories lCategories = new TMonConstants.TMonCategories();
			
			// Each description key must exist in the client messages bundle, because the text is
			// looked up here while the type is being built.
			forceLockAllDispenser = TFactoryMonitoring.createOperation(120001, "Zablokowanie wszystkich dystrybutorów", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Zablokowanie_wszystkich_dystrybutorow"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(forceLockAllDispenser);
	
			forceLockDispenser = TFactoryMonitoring.createOperation(120002, "Bezwzględne zablokowanie dystrybutora", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Bezwzględne_zablokowanie_dystrybutora"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(forceLockDispenser);
			
			forceUnlockAllDispenser = TFactoryMonitoring.createOperation(120003, "Odblokowanie wszystkich dystrybutorów", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Odblokowanie_wszystkich_drystrybutorow"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(forceUnlockAllDispenser);
			
			forceUnlockDispenser = TFactoryMonitoring.createOperation(120004, "Bezwglęne odblokowanie dystrybutora", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Bezwzgledne_odblokowanie_dystrybutora"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(forceUnlockDispenser);
			
			freeDispenser = TFactoryMonitoring.createOperation(120005, "Uwolnienie dystrybutora", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Uwolnienie_dystrybutora"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(freeDispenser);
	
			fuelPriceChange = TFactoryMonitoring.createOperation(120006, "Polecenie zmiany ceny paliwa", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Polecenie_zmiany_ceny_paliwa"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(fuelPriceChange);
			
			prepayValue = TFactoryMonitoring.createOperation(120007, "Polecenie nalania paliwa za określoną kwotę", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Polecenie_nalania_paliwa_za_okreslona_kwote"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(prepayValue);
			
			sqBookSale = TFactoryMonitoring.createOperation(120008, "Rezerwacja lub derezerwacja transakcji", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Rezerwacja_lub_derezerwacja_transakcji"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(sqBookSale);
			
			sqFreeSale = TFactoryMonitoring.createOperation(120009, "Usunięcie transakcji kolejkowej", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Usuniecie_transakcji_kolejkowej"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(sqFreeSale);

			unbookAll = TFactoryMonitoring.createOperation(120010, "Usunięcie wszystkich transakcji wydanych przez kasę", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Usuniecie_wszystkich_transakcji_wydanych_przez_kase"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(unbookAll);
			
			dispenserBtnPressed = TFactoryMonitoring.createOperation(120011, "Naciśnięcie klawisza dystrybutora", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Nacisniecie_klawisza_dystrybutora"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(dispenserBtnPressed);
			
			btnLockAllDispensers = TFactoryMonitoring.createOperation(120012, "Naciśnięcie klawisza blokady wszystkich dystrybutorów", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Nacisniecie_klawisza_blokady_wszystkich_dystrybutorow"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(btnLockAllDispensers);
	
			btnUnlockAllDispensers = TFactoryMonitoring.createOperation(120013, "Naciśnięcie klawisza zwolnienia blokady wszystkich dystrybutorów", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Nacisniecie_klawisza_zwolnienei_blokady_wszystkich_dystrybutorow"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(btnUnlockAllDispensers);
	
			btnUnselectAllButtonsExcept = TFactoryMonitoring.createOperation(120014, "Naciśnięcie klawisza odznaczającego klawisze toggle", 
					"Dystrubytory", Messages.getInstance().getString("TPetrolClientFactory.Nacisniecie_klawisza_odznaczajacego_klawisza_toggle"), 
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(btnUnselectAllButtonsExcept);
			
			// Codes run one after another from the first block; this is the fifteenth and last of
			// them.
			btnNightDay = TFactoryMonitoring.createOperation(120015,
					"Naciśnięcie klawisza przełączającego tryb dzienny i nocny",
					"Dystrubytory",
					Messages
							.getInstance().getString(
									"TPetrolClientFactory.Nacisniecie_klawisza_przelaczajacego_tryb_dzienny_i_nocny"), //$NON-NLS-1$
					lCategories.LNG_DISPENSER, TMonConstants.TMonAppTypes.PcPos7Petrol);
			operTypes.add(btnNightDay);
		}
		
		/**
		 * Constructing an instance is what fills the static fields and the list, so create one
		 * before reading them.
		 */
		public TMonPetrolClientOperationTypes() {
			initialize();
		}
		
		@Override
		public IMonTypeDef[] getOperationTypes() {
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}
		
		@Override
		public void addOperationTypes(IMonTypeDef[] opTypes) {
			for (IMonTypeDef t: opTypes) {
				if (t.getType() == IMonTypeDef.EType.OperationType) {
					operTypes.add(t);
				}
			}
		}
	}
}
