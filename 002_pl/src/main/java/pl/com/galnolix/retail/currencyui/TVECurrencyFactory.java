/*
 * Static entry points that build the currency editor views, plus the monitoring type definitions
 * those views log against. createVECurrency always builds an editable TVECurrency, and
 * createVECurrencyList forwards its arguments to TVECurrencyList. Three nested classes keep shared
 * static lists of operation, table-name and value-change definitions; callers read these lists as
 * arrays and extend them with filtered additions. The operation and value-change classes fill
 * their fields only when an instance is constructed, while the table class fills its field on
 * class load.
 */
package pl.com.galnolix.retail.currencyui;

import java.awt.Font;
import java.util.ArrayList;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.currency.ICurrencyEditor;
import pl.com.galnolix.retail.currency.ICurrencyListEditor;

public class TVECurrencyFactory {
	
	/* Edytor waluty */
	/**************************************************************************/
	public static IVisualEditor createVECurrency(
			IUiToolkit locUiToolkit, 
		    ICurrencyEditor currEditor,
			/* Skroty */
			IVirtualKey locStdAcceptAll, 
			IVirtualKey locStdCancel,
			IVirtualKey locStdUP, 
			IVirtualKey locStdDown,
			
			/* Ikony przyciskow */
			IVirtualIcon locIconYes, 
			IVirtualIcon locIconCancel,
			
			/* Czcionki */
			Font locLblFont, 
			Font locTxtFont,
			/*MON*/
			TMonChangeSet monChangeset
			){	
		// Editability is always true through this method; only the change set decides whether
		// edits are logged.
		return new TVECurrency(	locUiToolkit, currEditor,
			/* Skroty */		locStdAcceptAll, locStdCancel, locStdUP, locStdDown,
			/* Ikony przyciskow */
			 				locIconYes, locIconCancel,
			/* Czcionki */ 	locLblFont, locTxtFont, true, monChangeset );

	}
	
	/* Edytor wykazu walut */
	/**************************************************************************/
	public static IVisualEditor createVECurrencyList( 
		IUiToolkit locUiToolkit, 
		ICurrencyListEditor currListEditor,
		/* Skroty */
		IVirtualKey locStdAcceptAll, 
		IVirtualKey locStdCancel, 
		IVirtualKey locStdUP, 
		IVirtualKey locStdDown,
		IVirtualKey locAddCurrency, 
		IVirtualKey locEditCurrency, 
		IVirtualKey locDeleteCurrency,	
		IVirtualKey locMainCurrency,
		/* Ikony przyciskow */
		IVirtualIcon locIconYes, 
		IVirtualIcon locIconCancel, 
		IVirtualIcon locIconAdd,
		IVirtualIcon locIconEdit, 
		IVirtualIcon locIconDelete, 
		/* Czcionki */
		Font locLblFont, 
		Font locTxtFont, 
		Font locTableHdFont,
		/*MON*/
		boolean locIsEditable,
		IMonitoring monitoring
		
		){
			
		// Arguments are forwarded in declaration order, with locIsEditable and monitoring last.
		return new TVECurrencyList( 
			    			     locUiToolkit,
								 currListEditor,
			/*Skroty*/       	   locStdAcceptAll, 
			                       locStdCancel, 
			                       locStdUP, 
			                       locStdDown,
								   locAddCurrency, 
								   locEditCurrency, 
								   locDeleteCurrency,
								   locMainCurrency,
			/*Ikony przyciskow*/   locIconYes, 
			                       locIconCancel, 
			                       locIconAdd,
								   locIconEdit, 
								   locIconDelete,
			/*Czcionki*/           locLblFont, 
			                       locTxtFont, 
			                       locTableHdFont, 
			                       locIsEditable,
			/*MON*/monitoring
		);
	}
	
	
	/**
	 * The operation definitions live in static fields and a static list shared by all instances,
	 * and the fields are null until the first instance is constructed.
	 */
	public static class TMonCurrencyOperationTypes implements TMonConstants.IMonOperationTypes{
		
		public static IMonTypeDef  CurrencyAdd;
		
		public static IMonTypeDef  CurrencyDelete;
	
		public static IMonTypeDef  CurrencyChange;		
		
		static  ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();
		
		/**
		 * Each construction reruns initialize, which reassigns the three fields and appends three
		 * more entries to the shared list; two instances leave six entries.
		 */
		public TMonCurrencyOperationTypes(){
			initialize();
		}
		
		static void initialize(){
			// Each definition gets a numeric id, fixed labels, a localized label from Messages and
			// the lists category, with null as the last argument.
			TMonConstants.TMonCategories monCategories = new TMonConstants.TMonCategories();
				
			CurrencyAdd = TFactoryMonitoring.createOperation( 40001, 
					"Dodanie waluty", 
					"Wykazy", 
					Messages.getInstance().getString("TVECurrencyFactory.Dodanie_waluty"), 
					monCategories.LNG_LISTS, 
					null
			);
			operTypes.add( CurrencyAdd );	
			
			CurrencyDelete = TFactoryMonitoring.createOperation( 40002, 
					"Usunięcie waluty", 
					"Wykazy", 
					Messages.getInstance().getString("TVECurrencyFactory.Usuniecie_waluty"), 
					monCategories.LNG_LISTS, 
					null
			);
			operTypes.add( CurrencyDelete );	
			
			CurrencyChange = TFactoryMonitoring.createOperation( 40003, 
					"Edycja waluty", 
					"Wykazy", 
					Messages.getInstance().getString("TVECurrencyFactory.Edycja_waluty"), 
					monCategories.LNG_LISTS, 
					null
			);
			
			operTypes.add( CurrencyChange );	
			
		}
		
		
		@Override
		public IMonTypeDef[] getOperationTypes() {
			// Copies the shared list into a new array, so changes to the returned array do not
			// reach the list.
			return  operTypes.toArray( new IMonTypeDef[operTypes.size()] );
		}

		@Override
		public void addOperationTypes(IMonTypeDef[] types) {
			// Appends only definitions typed as operations; other types are skipped silently, and
			// duplicates are not checked.
			for( IMonTypeDef typeDef: types)
				if( typeDef.getType() == IMonTypeDef.EType.OperationType )
					operTypes.add( typeDef );
			
		}
		
	};
	
	/**
	 * Unlike the other two classes, this one builds its definition in a static initializer, so it
	 * exists as soon as the class loads and enters the list once.
	 */
	public static class TMonCurrencyTableTypes implements TMonConstants.IMonTableNameTypes{
		
		public final static IMonTypeDef Currency;
		
	
		
		static  ArrayList<IMonTypeDef> tableTypes = new ArrayList<IMonTypeDef>();
		
		static {
		
			Currency  = TFactoryMonitoring.createTableName(	41001,
					"Currency", 
					"Waluta", 
					new String[]{ "CurrencyId" }, 
					new String[]{ "WalId" },
					new String[]{ "ExternalId" } );
			
			tableTypes.add( Currency );
			
		}

		@Override
		public IMonTypeDef[] getTableNameTypes(){
			// Returns a new array copy of the shared list.
			return  tableTypes.toArray( new IMonTypeDef[tableTypes.size()] );			
		}

		@Override
		public void addTableNameTypes(IMonTypeDef[] types) {
			// Appends only table-name definitions; other types are skipped.
			for( IMonTypeDef typeDef : types)
				if( typeDef.getType() == IMonTypeDef.EType.TableName)
					tableTypes.add( typeDef );
			
		}

		
			
	}
	/**
	 * TVECurrency.accept reads these fields when it records name, rate and code changes. They stay
	 * null until an instance is constructed, so one must exist before any change is logged.
	 */
	public static class TMonCurrencyChangeTypes implements TMonConstants.IMonValChangeTypes{
		
		public static IMonTypeDef currencyName;
		public static IMonTypeDef currencyRate;
		public static IMonTypeDef currencyCode;
		
		static  ArrayList<IMonTypeDef> valChangeTypes = new ArrayList<IMonTypeDef>();
		
		public TMonCurrencyChangeTypes(){
			// Like the operation types, each construction reassigns the fields and appends three
			// more entries to the shared list.
			initialize();
		}
		static void initialize(){
			
			currencyName = TFactoryMonitoring.createValueChangeType(	
					42001, 
					"Zmiana nazwy waluty", 
					Messages.getInstance().getString("TVECurrencyFactory.Zmiana_nazwy_waluty") 
			);
			
			valChangeTypes.add( currencyName );
			
			currencyRate = TFactoryMonitoring.createValueChangeType(	42002, 
							"Zmiana kursu wymiany", 
							Messages.getInstance().getString("TVECurrencyFactory.Zmiana_kursu_wymiany") 
			);
			
			valChangeTypes.add( currencyRate );
			
			currencyCode = TFactoryMonitoring.createValueChangeType(	42003, 
					"Zmiana kodu waluty", 
					Messages.getInstance().getString("TVECurrencyFactory.Zmiana_kodu_waluty")
			);
			
			valChangeTypes.add( currencyCode );
			
		}
		@Override
		public IMonTypeDef[] getValChangeTypes() {
			return valChangeTypes.toArray( new IMonTypeDef[valChangeTypes.size()] );
		}

		@Override
		public void addValChangeTypes( IMonTypeDef[] types) {
			// Appends only value-change definitions; other types are skipped, and duplicates are
			// not checked.
			for( IMonTypeDef type : types)
				if( type.getType() == IMonTypeDef.EType.ValChangeType )
					valChangeTypes.add( type );
			
		}	
	};
}
