package pl.com.galnolix.retail.operatorui;

import java.util.ArrayList;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.operators.IOperatorEditor;
import pl.com.galnolix.retail.operators.IOperatorListEditor;
import pl.com.galnolix.retail.operators.IOperatorLoginVerifier;
import pl.com.galnolix.retail.operators.IPropertyOperatorDef;

/**
 * Fabryka factory renderera Operatora
 *
 */
public class TVEOperatorFactory {


	/**
	 * @param aUiToolkit interfejs narzędzi wykorzystywany przez wygenerowanego operatora
	 * @param aOperatorVerifier edytor weryfikatora operatorów
	 * @param aCfg konfiguracja operatorów
	 * @return komponent wizualny edytora operatora
	 */
	public static IVisualEditor createLoginDialog(
			  IUiToolkit aUiToolkit
			, IOperatorLoginVerifier aOperatorVerifier
			, ILoginDialogConfig aCfg) {
		// The login dialog is built on ILoginDialogConfig, not on the operator list config used by
		// the other editors.
		return new TLoginDialog(aUiToolkit, aOperatorVerifier, aCfg);
	}
	
	
	/**
	 * @param aUiToolkit interfejs narzędzi wykorzystywany przez wygenerowanego operatora
	 * @param aEditor edytowany obiekt
	 * @param aCfg konfiguracja operatorów
	 * @return komponent wizualny edytora operatora
	 */
	public static IVisualEditor createLoginChange(
			  IUiToolkit aUiToolkit
			, IOperatorEditor aEditor
			, IVEOperatorListConfig aCfg) {
		// Passes null as the change set, so a login change made through this path records no
		// monitoring entries.
		return new TVELoginChangeEditor(aUiToolkit, aEditor, aCfg, null);
	}
	
	
	
	/**
	 * @param aUiToolkit interfejs narzędzi wykorzystywany przez wygenerowanego operatora
	 * @param aEditor edytowany obiekt
	 * @param aCfg konfiguracja operatorów
	 * @return komponent wizualny edytora operatora
	 */
	public static IVisualEditor createOperatorEditor(
			  IUiToolkit aUiToolkit
			, IOperatorEditor aEditor
			, IVEOperatorListConfig aCfg
			, IMonitoring aMonitoring) {
		// This path always opens the operator editor in editable mode (true).
		return new TVEOperator(aUiToolkit, aEditor, aCfg, true, aMonitoring);
	}

	
	/**
	 * @param aUiToolkit interfejs narzędzi wykorzystywany przez wygenerowanego operatora
	 * @param aEditor edytowana lista operatorów
	 * @param aCfg konfiguracja operatorów
	 * @param aEditable true oznacza tryb edycji, w którym okno ma normalne wyposażenie przycisków,
	 * false oznacza tryb zwykły, w którym okno zawiera przycisk wyjście
	 * @return komponent wizualny edytora listy operatorów
	 */
	public static IVisualEditor createOperatorList(
			  IUiToolkit aUiToolkit
			, IOperatorListEditor aEditor
			, IVEOperatorListConfig aCfg
			, boolean aEditable, IMonitoring locMonitoring) {
		return new TVEOperatorList(aUiToolkit, aEditor, aCfg, aEditable, locMonitoring);
	}
	
	/**
	 * @param aUiToolkit interfejs narzędzi wykorzystywany przez wygenerowanego operatora
	 * @param aWlasciwoscOperatora właściwość operatora
	 * @param aCfg konfiguracja operatorów
	 * @return komponent wizualny edytora listy operatorów w trybie edycji
	 */
	public static IVisualEditor createOperatorList(
			  IUiToolkit aUiToolkit
			, IPropertyOperatorDef aWlasciwoscOperatora
			, IVEOperatorListConfig aCfg) {
		return new TVEOperatorList(aUiToolkit, aWlasciwoscOperatora, aCfg, true);
	}
	
	
	/**
	 * The table-type registry is shared, static and starts with only Operator. Code 61001 lists
	 * the key column names for each form.
	 */
	public static class TMonOperatorTableTypes implements TMonConstants.IMonTableNameTypes{
		
		static ArrayList<IMonTypeDef> tableTypes = new ArrayList<IMonTypeDef>();
		public static final IMonTypeDef Operator = TFactoryMonitoring.createTableName
				(61001, "Operator", "Uzytkownik", new String[]{"OperatorId"},
						new String[]{"UzId"}, new String[]{"ExternalId"});
		
		static{
			tableTypes.add(Operator);
		}
		
		@Override
		public IMonTypeDef[] getTableNameTypes() {
			// Returns a snapshot array, so later additions do not alter arrays already handed out.
			return tableTypes.toArray(new IMonTypeDef[0]);
		}

		@Override
		public void addTableNameTypes(IMonTypeDef[] aMonTypeDefs) {
			// Only definitions of type TableName are taken, and others are silently skipped.
			// Duplicates are not filtered.
			for (IMonTypeDef monTypeDef : aMonTypeDefs) {
				if(monTypeDef.getType() == IMonTypeDef.EType.TableName)
					tableTypes.add(monTypeDef);
			}
		}	
			
	}
	
	
	public static class TMonOperatorOperationTypes implements TMonConstants.IMonOperationTypes{
		
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();
		
		/**
		 * These fields stay null until initialize() runs, which happens only when an instance is
		 * constructed.
		 */
		public static IMonTypeDef OperatorAdd = null;
		public static IMonTypeDef OperatorDelete = null;
		public static IMonTypeDef OperatorChange = null;
		
		public  TMonOperatorOperationTypes(){
			initialize();
		}
		
		/**
		 * Each call creates new definitions and appends them to the static list. Constructing the
		 * class twice therefore leaves duplicate entries (for example 6 instead of 3) and rebinds
		 * the public fields to the latest objects.
		 */
		static void initialize(){
			TMonConstants.TMonCategories locCats = new TMonConstants.TMonCategories();
			OperatorAdd = TFactoryMonitoring.createOperation
					(60001, "Dodanie operatora", "Wykazy", 
							Messages.getInstance().getString("TVEOperatorFactory.Dodanie_operatora"), locCats.LNG_LISTS, null);
			operTypes.add(OperatorAdd);
			OperatorDelete = TFactoryMonitoring.createOperation
					(60002, "Usunięcie operatora", "Wykazy", 
							Messages.getInstance().getString("TVEOperatorFactory.Usuniecie_operatora"), locCats.LNG_LISTS, null);
			operTypes.add(OperatorDelete);
			OperatorChange = TFactoryMonitoring.createOperation
					(60003, "Edycja operatora", "Wykazy", 
							Messages.getInstance().getString("TVEOperatorFactory.Edycja_operatora"), locCats.LNG_LISTS, null);
			operTypes.add(OperatorChange);
		}

		@Override
		public IMonTypeDef[] getOperationTypes() {
			return operTypes.toArray(new IMonTypeDef[0]);
		}


		@Override
		public void addOperationTypes(IMonTypeDef[] aMonTypeDefs) {
			for (IMonTypeDef monTypeDef : aMonTypeDefs) {
				// Only OperationType definitions are accepted into the shared list.
				if(monTypeDef.getType() == IMonTypeDef.EType.OperationType)
					operTypes.add(monTypeDef);
			}
		}
		
	}

	public static class TMonOperatorChangeTypes implements TMonConstants.IMonValChangeTypes{

		static ArrayList<IMonTypeDef> valChangeTypes = new ArrayList<IMonTypeDef>();
		
		/**
		 * Null until a TMonOperatorChangeTypes instance is created. TVELoginChangeEditor reads
		 * login and cardCode as they are, so initialization must happen before a login change is
		 * recorded.
		 */
		public static IMonTypeDef langauage = null;  //Zmiana języka operatora
		public static IMonTypeDef role = null;  //Zmiana Roli operatora
		public static IMonTypeDef externalId = null;  //Zmiana ExternalId operatora
		public static IMonTypeDef cashierNumber = null;  //Zmiana NumerKasjera operatora
		public static IMonTypeDef prepaidPassword = null;  //Zmiana PrepaidPassword operatora
		public static IMonTypeDef prepaidUser = null;  //Zmiana PrepaidUser operatora
		public static IMonTypeDef description = null;  //Zmiana Opis operatora
		public static IMonTypeDef familyName = null;  //Zmiana Nazwisko operatora
		public static IMonTypeDef firstName = null;  //Zmiana Imie operatora
		public static IMonTypeDef login = null;  //Zmiana Login operatora (Identyfikator)
		public static IMonTypeDef cardCode = null;  //Zmiana kodu karty operatora
		public static IMonTypeDef carDriver = null;  //Zmiana flagi CzyKierowca

		
		public  TMonOperatorChangeTypes(){
			initialize();
		}
		
		/**
		 * Codes run from 62001 to 62012 in declaration order. As with the operation types, every
		 * call appends another full set of 12 to the static list.
		 */
		static void initialize(){
				langauage = TFactoryMonitoring.createValueChangeType
						(62001,"Zmiana języka", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_jezyka"));
				valChangeTypes.add(langauage);
				role = TFactoryMonitoring.createValueChangeType
						(62002,"Zmiana roli", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_roli"));	
				valChangeTypes.add(role);
				externalId = TFactoryMonitoring.createValueChangeType
						(62003,"Zmiana ExternalId", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_ExternalId"));
				valChangeTypes.add(externalId);
				cashierNumber = TFactoryMonitoring.createValueChangeType
						(62004,"Zmiana numeru kasjera", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_numeru_kasjera"));
				valChangeTypes.add(cashierNumber);
				prepaidPassword = TFactoryMonitoring.createValueChangeType
						(62005,"Zmiana hasła do serwisu prepaidów", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_hasla_do_serwisu_prepaidow"));
				valChangeTypes.add(prepaidPassword);
				prepaidUser = TFactoryMonitoring.createValueChangeType
						(62006,"Zmiana loginu do serwisu prepaidów", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_loginu_do_serwisu_prepaidow"));
				valChangeTypes.add(prepaidUser);
				description = TFactoryMonitoring.createValueChangeType
						(62007,"Zmiana opisu kasjera", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_opisu_kasjera"));
				valChangeTypes.add(description);
				familyName = TFactoryMonitoring.createValueChangeType
						(62008,"Zmiana nazwiska kasjera", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_nazwiska_kasjera"));
				valChangeTypes.add(familyName);
				firstName = TFactoryMonitoring.createValueChangeType
						(62009,"Zmiana imienia kasjera", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_imienia_kasjera"));
				valChangeTypes.add(firstName);
				login = TFactoryMonitoring.createValueChangeType
						(62010,"Zmiana loginu kasjera", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_loginu_kasjera"));
				valChangeTypes.add(login);
				cardCode = TFactoryMonitoring.createValueChangeType
						(62011,"Zmiana kodu karty", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_kodu_karty"));	
				valChangeTypes.add(cardCode);
				carDriver = TFactoryMonitoring.createValueChangeType
						(62012,"Zmiana flagi Czy Kierowca", Messages.getInstance().getString("TVEOperatorFactory.Zmiana_flagi_czy_kierowca"));
				valChangeTypes.add(carDriver);
		}


		@Override
		public IMonTypeDef[] getValChangeTypes() {
			// Returns a presized snapshot array of the current list.
			return valChangeTypes.toArray(new IMonTypeDef[valChangeTypes.size()]);
		}


		@Override
		public void addValChangeTypes(IMonTypeDef[] aMonTypeDefs) {
			for (IMonTypeDef monTypeDef : aMonTypeDefs) {
				// Only ValChangeType definitions are accepted, and the rest are ignored.
				if(monTypeDef.getType() == IMonTypeDef.EType.ValChangeType)
					valChangeTypes.add(monTypeDef);
			}		
			
		}	
		
	}

	

}
