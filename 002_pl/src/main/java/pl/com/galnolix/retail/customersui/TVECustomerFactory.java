/*
 * Builds the customer, card-format and discount-level editors for the retail UI, and registers the
 * monitoring definitions that those editors' changes are logged under. The static factory methods
 * pass their arguments to the concrete editor constructors, filling some slots with fixed values,
 * and return the result as IVisualEditor. Three nested classes each keep a static list of
 * IMonTypeDef entries (operations, table names, value changes) that getters copy out and
 * add-methods extend. The operation and value-change fields stay null until an instance of their
 * class is built, because only the constructor runs their initialize(). createVECustomerParams
 * packs the TIN and sale/delivery check settings into an immutable private holder.
 */
package pl.com.galnolix.retail.customersui;

import java.util.ArrayList;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.businfo.TBIServicePool;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.customers.ICustomerCardFormatEditor;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.IDiscountLevelEditor;
import pl.com.galnolix.retail.customers.IDiscountLevelListEditor;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;
import pl.com.galnolix.retail.customers.TCustomerPrinterProvider;
import pl.com.galnolix.retail.customers.tin.TTINService;

/**
 * Has only static members and nested classes, so callers never need an instance of the outer
 * class.
 */
public class TVECustomerFactory {

	/**
	 * Creates the editor for a single customer. The caller's parameter order differs from the
	 * constructor's, so any change to TVECustomer's signature has to be traced argument by
	 * argument.
	 */
	public static IVisualEditor createVECustomer( IUiToolkit aToolkit,
			ICustomerEditor aEditor, boolean aIsReadOnly, IVECustomerListConfig aECustomerListCfg,
			TBIServicePool aDetailIS, boolean aIsDialog, boolean aIsRetailSystem,
			boolean aIsRetailPrice, TTINService aTINService, IVECustomerParams aVECustomerParams, boolean aIsModalParent	,TCustomerPrinterProvider aCustomerPrinterProvider) {

		 // aTINService comes before aIsDialog here, and aIsRetailPrice moves after aIsModalParent.
		 // The eighth argument is always false and the tenth always null; callers of this factory
		 // cannot set them.
		 TVECustomer ret=new TVECustomer( aToolkit, aEditor, aIsReadOnly, aECustomerListCfg, aDetailIS,  aTINService,  aIsDialog, false, aIsRetailSystem, null, aIsModalParent,aIsRetailPrice,aVECustomerParams,aCustomerPrinterProvider );
		return ret;
	}

	/**
	 * Creates the editor for one customer card format; the list configuration is passed on as its
	 * configuration.
	 */
	public static IVisualEditor createVECustomerCardFormat( IUiToolkit aToolkit,
				ICustomerCardFormatEditor aEditor, IVECardFormatListConfig aECustomerListCfg ) {
		// The last two constructor arguments are fixed at null and true; this factory never varies
		// them.
		TVECustomerCardFormat ret=new TVECustomerCardFormat( aToolkit, aEditor, aECustomerListCfg, null, true );
		return ret;
 	}

	/**
	 * Creates the card-format list editor. The caller supplies the monitoring object, unlike the
	 * IPropertyCustomerDefForList overloads below, which use the shared one.
	 */
	public static IVisualEditor createVECustomerCardFormatList( IUiToolkit aToolkit,
			ICustomerCardFormatListEditor aEditor, IVECardFormatListConfig aECustomerListCfg, IMonitoring aMonitoring ) {
		TVECustomerCardFormatList ret=new TVECustomerCardFormatList( aToolkit,aEditor,aECustomerListCfg,aMonitoring);
		return ret;
 	}

	
	/**
	 * Overload for an ICustomerListEditor source. Monitoring comes from the caller and no title is
	 * passed, so TVECustomerList's constructor without a title is chosen.
	 */
	public static IVisualEditor createVECustomerList( IUiToolkit aToolkit,
			ICustomerListEditor aEditor, boolean aIsReadOnly, IVECustomerListConfig aECustomerListCfg, IVECustomerListColumnConfig aECustomerListColCfg, 
			boolean aCanSearch, boolean aCanSort, boolean aCanPrint, boolean aCanExport, IMonitoring aMonitoring
			,boolean aIsDialog, boolean aIsRetailPrice, TBIServicePool aDetailIS, TTINService aTINService, IVECustomerParams aParams,ICheckChooseCustomer aChooseCustomer, TCustomerPrinterProvider aCustomerPrinterProvider) {

		// Arguments go through in exactly the order they are declared, so reordering either list
		// silently swaps the boolean flags.
		TVECustomerList ret=new TVECustomerList( aToolkit,aEditor,aIsReadOnly,aECustomerListCfg,aECustomerListColCfg,aCanSearch, aCanSort, aCanPrint, aCanExport,aMonitoring,aIsDialog,aIsRetailPrice,aDetailIS,aTINService,aParams,aChooseCustomer,aCustomerPrinterProvider);
		return ret;
	}	
	
	/**
	 * Overload for an IPropertyCustomerDefForList source. It takes no monitoring parameter and
	 * supplies the window title itself.
	 */
	public static IVisualEditor createVECustomerList( IUiToolkit aToolkit,
			IPropertyCustomerDefForList aEditor, boolean aIsReadOnly, IVECustomerListConfig aECustomerListCfg, IVECustomerListColumnConfig aECustomerListColCfg, 
			boolean aCanSearch, boolean aCanSort, boolean aCanPrint, boolean aCanExport,boolean aIsDialog, boolean aIsRetailPrice, TBIServicePool aDetailIS, TTINService aTINService, IVECustomerParams aParams,ICheckChooseCustomer aChooseCustomer, TCustomerPrinterProvider aCustomerPrinterProvider) {

		// The title is looked up from Messages by key on every call, so it follows whatever
		// language Messages currently serves.
		String title=Messages.getInstance().getString( "TVECustomerList.Lista_klientow" );
		// TFactoryMonitoring.sharedMonitoring is read here at call time, so whatever instance that
		// shared field holds now is passed to the list.
		TVECustomerList ret=new TVECustomerList( aToolkit,aEditor,aIsReadOnly,aECustomerListCfg,aECustomerListColCfg,aCanSearch, aCanSort, aCanPrint, aCanExport,TFactoryMonitoring.sharedMonitoring,aIsDialog,aIsRetailPrice,aDetailIS,aTINService,aParams,aChooseCustomer,title,aCustomerPrinterProvider);
		return ret;
	}	
	
	/**
	 * Same as the overload above, except the caller gives the title. Note that aTitle sits after
	 * aCanSearch in this parameter list but is passed near the end of the constructor call.
	 */
	public static IVisualEditor createVECustomerListWithTitle( IUiToolkit aToolkit,
											IPropertyCustomerDefForList aEditor,boolean aIsReadOnly,
											IVECustomerListConfig aECustomerListCfg,
											IVECustomerListColumnConfig aECustomerListColCfg,
											boolean aCanSearch,String aTitle,
											boolean aCanSort, boolean aCanPrint, boolean aCanExport,
											boolean aIsDialog, boolean aIsRetailPrice,
											TBIServicePool aDetailIS, TTINService aTINService,
											IVECustomerParams aParams,ICheckChooseCustomer aChooseCustomer
											,TCustomerPrinterProvider aCustomerPrinterProvider) {

		// aTitle replaces the Messages lookup; a null title is passed on unchanged.
		TVECustomerList ret=new TVECustomerList( aToolkit,aEditor,aIsReadOnly,aECustomerListCfg,aECustomerListColCfg,aCanSearch, aCanSort, aCanPrint, aCanExport,TFactoryMonitoring.sharedMonitoring,aIsDialog,aIsRetailPrice,aDetailIS,aTINService,aParams,aChooseCustomer,aTitle,aCustomerPrinterProvider);
		return ret;
	}		
	
	
	/**
	 * Creates the editor for one discount level; the last two constructor arguments are fixed at
	 * null and true, as for the card-format editor.
	 */
	public static IVisualEditor createVEDiscountLevel( IUiToolkit aToolkit,
				IDiscountLevelEditor aEditor, IVEDiscountLevelListConfig aEDiscountLevelConfig ) {
		TVEDiscountLevel res = new TVEDiscountLevel( aToolkit, aEditor, aEDiscountLevelConfig, null, true );
		return res;
 	}

	/**
	 * Creates the discount-level list editor. This is the only list factory with a plain read-only
	 * flag and no search, sort, print or export switches.
	 */
	public static IVisualEditor createVEDiscountLevelList( IUiToolkit aToolkit,
			IDiscountLevelListEditor aEditor, IVEDiscountLevelListConfig aEDiscountLevelListConfig, boolean aReadOnly, IMonitoring aMonitoring ) {
		TVEDiscountLevelList res = new TVEDiscountLevelList( aToolkit, aEditor, aEDiscountLevelListConfig, aReadOnly, aMonitoring );
		return res;
	}

	/**
	 * Defines the nine logged operations on card formats, discount levels and customers.
	 */
	public static class TMonCustomerOperationTypes implements TMonConstants.IMonOperationTypes {
		
		/**
		 * These public static fields are null until the first TMonCustomerOperationTypes is
		 * constructed, because only initialize() assigns them and only the constructor calls it.
		 */
		public static IMonTypeDef cardFormatAdd;
		public static IMonTypeDef cardFormatDelete;
		public static IMonTypeDef cardFormatEdit;
		
		public static IMonTypeDef discountLevelAdd;
		public static IMonTypeDef discountLevelDelete;
		public static IMonTypeDef discountLevelEdit;

		public static IMonTypeDef customerAdd;
		public static IMonTypeDef customerDelete;
		public static IMonTypeDef customerEdit;
		
		/**
		 * Building an instance is what fills the static fields and operTypes; code that reads
		 * cardFormatAdd or the others must make sure one has been built first.
		 */
		public TMonCustomerOperationTypes() {
			initialize();	
		}
		
		/**
		 * Shared by all instances and by the static fields. It holds the entries from initialize()
		 * plus any accepted by addOperationTypes, in the order they were added.
		 */
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();
		
		/**
		 * Each run creates nine new definitions, reassigns the nine static fields and appends the
		 * nine to operTypes without clearing the list first. getOperationTypes therefore returns
		 * one set of nine per constructed instance.
		 */
		static void initialize() {
			// Supplies the LNG_LISTS category that all nine operations share below.
			TMonConstants.TMonCategories cat = new TMonConstants.TMonCategories(); 
			// Every operation is created with a numeric code, a fixed Polish name, the fixed group
			// label "Wykazy", a localized name from Messages, the lists category and a null last
			// argument. The codes run from 70001 to 70009 in the order shown.
			cardFormatAdd = TFactoryMonitoring.createOperation( 70001, "Dodanie nowego formatu karty klienta", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Dodanie_nowego_formatu_karty_klienta" ), cat.LNG_LISTS, null );
			// Each definition is appended right after it is created, so list order matches
			// creation order: card format, then discount level, then customer, each as add,
			// delete, edit.
			operTypes.add( cardFormatAdd );
			cardFormatDelete = TFactoryMonitoring.createOperation( 70002, "Usunięcie formatu karty klienta", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Usuniecie_formatu_karty_klienta" ), cat.LNG_LISTS, null );
			operTypes.add( cardFormatDelete );
			cardFormatEdit = TFactoryMonitoring.createOperation( 70003, "Edycja formatu karty klienta", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Edycja_formatu_karty_klienta" ), cat.LNG_LISTS, null );
			operTypes.add( cardFormatEdit );

			// Discount-level operations continue the numbering at 70004 to 70006.
			discountLevelAdd = TFactoryMonitoring.createOperation( 70004, "Dodanie nowego poziomu rabatu", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Dodanie_nowego_poziomu_rabatu" ), cat.LNG_LISTS, null );
			operTypes.add( discountLevelAdd );
			discountLevelDelete = TFactoryMonitoring.createOperation( 70005, "Usunięcie poziomu rabatu", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Usuniecie_poziomu_rabatu" ), cat.LNG_LISTS, null );
			operTypes.add( discountLevelDelete );
			discountLevelEdit = TFactoryMonitoring.createOperation( 70006, "Edycja poziomu rabatu", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Edycja_poziomu_rabatu" ), cat.LNG_LISTS, null );
			operTypes.add( discountLevelEdit );

			// Customer operations take 70007 to 70009, which closes the 700xx block used here.
			customerAdd = TFactoryMonitoring.createOperation( 70007, "Dodanie nowego klienta", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Dodanie_nowego_klienta" ), cat.LNG_LISTS, null );
			operTypes.add( customerAdd );
			customerDelete = TFactoryMonitoring.createOperation( 70008, "Usunięcie klienta", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Usuniecie_klienta" ), cat.LNG_LISTS, null );
			operTypes.add( customerDelete );
			customerEdit = TFactoryMonitoring.createOperation( 70009, "Edycja klienta", "Wykazy", Messages.getInstance().getString( "TVECustomerFactory.Edycja_klienta" ), cat.LNG_LISTS, null );
			operTypes.add( customerEdit );
		}
		
		/**
		 * Returns a fresh array sized to the list, so callers may change the array without
		 * touching operTypes. The result is empty if no instance has been built and nothing has
		 * been added.
		 */
		public IMonTypeDef[] getOperationTypes() { return operTypes.toArray( new IMonTypeDef[ operTypes.size() ] ); }

		/**
		 * Merges definitions from elsewhere into the shared list. Entries of any other EType are
		 * dropped without notice, and duplicates are not checked.
		 */
		public void addOperationTypes( IMonTypeDef[] aOperTypes ) {
			for( IMonTypeDef oper : aOperTypes ) {
				// A null array, or a null element in it, throws NullPointerException here before
				// anything after it is added; entries that came before it stay added.
				if( oper.getType() == IMonTypeDef.EType.OperationType )
					operTypes.add( oper );
			}
		}
	}
	
	/**
	 * Defines the three tables that monitoring records refer to.
	 */
	public static class TMonCustomerTableTypes implements TMonConstants.IMonTableNameTypes {
		
		/**
		 * Unlike the operation and value-change fields, these are final and set in the static
		 * block, so they are ready as soon as the class loads, without any instance.
		 */
		public static final IMonTypeDef CustomerCardFormat;
		public static final IMonTypeDef DiscountLevel;
		public static final IMonTypeDef Customer;
		
		/**
		 * Has nothing to do, because the static block has already filled tableTypes; building
		 * instances never adds duplicates here.
		 */
		public TMonCustomerTableTypes() {
		}
		
		/**
		 * Holds the three built-in tables in the order CustomerCardFormat, DiscountLevel,
		 * Customer, followed by any accepted through addTableNameTypes.
		 */
		static ArrayList<IMonTypeDef> tableTypes = new ArrayList<IMonTypeDef>();
		
		static {
			// The second argument is the table name and the fourth a one-element key-column array;
			// the codes run 71001 to 71003.
			CustomerCardFormat = TFactoryMonitoring.createTableName( 71001, "CustomerCardFormat", null, new String[]{"CardFormatId"}, null, null );
			tableTypes.add( CustomerCardFormat );
			DiscountLevel = TFactoryMonitoring.createTableName( 71002, "DiscountLevel", null, new String[]{"LevelNumber"}, null, null );
			tableTypes.add( DiscountLevel );
			// Only Customer fills the third argument and the last two arrays; the other two tables
			// pass null in those slots.
			Customer = TFactoryMonitoring.createTableName( 71003, "Customer", "Kontrahent", new String[]{"CustomerId"}, new String[]{"KontrId"}, new String[]{"ExternalId"} );
			tableTypes.add( Customer );
		}
		
		/**
		 * Returns a new array, so callers cannot change tableTypes through it.
		 */
		public IMonTypeDef[] getTableNameTypes() { return tableTypes.toArray( new IMonTypeDef[ tableTypes.size() ] ); }

		/**
		 * Keeps only entries whose type is TableName and ignores the rest without notice; no
		 * duplicate check is made.
		 */
		public void addTableNameTypes( IMonTypeDef[] aTableTypes ) {
			for( IMonTypeDef table : aTableTypes ) {
				// A null array or element throws NullPointerException here, and entries added
				// before it are kept.
				if( table.getType() == IMonTypeDef.EType.TableName )
					tableTypes.add( table );
			}
		}
	}
	
	/**
	 * Defines the 36 kinds of field-value change logged for card formats, discount levels and
	 * customers.
	 */
	public static class TMonCustomerChangeTypes implements TMonConstants.IMonValChangeTypes {
		/**
		 * As with the operation types, all these static fields are null until a
		 * TMonCustomerChangeTypes instance has been constructed.
		 */
		public static IMonTypeDef cardFormatMask;
		public static IMonTypeDef cardFormatPrefix;
		public static IMonTypeDef cardFormatCode;
		public static IMonTypeDef cardFormaValidUntil;
		public static IMonTypeDef cardFormatDiscountLevel;
		public static IMonTypeDef cardFormatControlValue;

		/**
		 * The two discount-level change types, 72007 and 72008.
		 */
		public static IMonTypeDef discountLevel;
		public static IMonTypeDef discountValue;
		
		/**
		 * Field declaration order is not registration order: customerEmail is declared after
		 * customerPhone but created with 72029, after cardCodeDelete.
		 */
		public static IMonTypeDef customerName;
		public static IMonTypeDef customerAbbrevName;
		public static IMonTypeDef customerCity;
		public static IMonTypeDef customerZIPCode;
		public static IMonTypeDef customerStreet;
		public static IMonTypeDef customerBank;
		public static IMonTypeDef customerPhone;
		public static IMonTypeDef customerEmail;
		public static IMonTypeDef customerNIP;
		public static IMonTypeDef customerDiscount;
		public static IMonTypeDef isRetailCustomer;
		public static IMonTypeDef isCustomer;
		public static IMonTypeDef isManufacturer;
		public static IMonTypeDef isSupplier;
		public static IMonTypeDef isShop;
		public static IMonTypeDef isCentralStore;
		public static IMonTypeDef discountRate;
		public static IMonTypeDef priceLevel;
		public static IMonTypeDef cardCode;
		public static IMonTypeDef cardDisabled;
		public static IMonTypeDef cardCodeDelete;
		public static IMonTypeDef customerHouse;
		public static IMonTypeDef customerApartment;
		public static IMonTypeDef customerPoczta;
		public static IMonTypeDef customerWojewodztwo;
		public static IMonTypeDef customerPowiat;
		public static IMonTypeDef customerGmina;
		public static IMonTypeDef customerKraj;
		
		/**
		 * Each construction reruns initialize(), which reassigns all 36 fields to new objects and
		 * appends another 36 entries to the shared list.
		 */
		public TMonCustomerChangeTypes() {
			initialize();	
		}
		
		/**
		 * Static and shared across instances; it grows by 36 for each constructed instance, plus
		 * whatever addValChangeTypes accepts.
		 */
		static ArrayList<IMonTypeDef> valChangeTypes = new ArrayList<IMonTypeDef>();
		
		/**
		 * Creates each change type with a sequential code from 72001 to 72036, a fixed Polish
		 * description and a localized label from Messages, then appends it. Unlike operations, no
		 * category or group is passed.
		 */
		static void initialize() {
			// The card-format changes are 72001 to 72006: mask, prefix, code, validity date,
			// discount level and control value.
			cardFormatMask = TFactoryMonitoring.createValueChangeType( 72001, "Zmiana maski formatu karty", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_maski_formatu_karty" ) );
			valChangeTypes.add( cardFormatMask );
			cardFormatPrefix = TFactoryMonitoring.createValueChangeType( 72002, "Zmiana prefixu formatu karty", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_prefixu_formatu_karty" ) );
			valChangeTypes.add( cardFormatPrefix );
			cardFormatCode = TFactoryMonitoring.createValueChangeType( 72003, "Zmiana kodu formatu karty", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_kodu_formatu_karty" ) );
			valChangeTypes.add( cardFormatCode );
			cardFormaValidUntil = TFactoryMonitoring.createValueChangeType( 72004, "Zmiana daty ważności formatu karty", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_daty_waznosci_formatu_karty" ) );
			valChangeTypes.add( cardFormaValidUntil );
			// The fixed description string is stored exactly as written; only the Messages text is
			// looked up by key.
			cardFormatDiscountLevel = TFactoryMonitoring.createValueChangeType( 72005, "miana rabatu formatu karty", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_rabatu_formatu_karty" ) );
			valChangeTypes.add( cardFormatDiscountLevel );
			cardFormatControlValue = TFactoryMonitoring.createValueChangeType( 72006, "Zmiana wartości kontrolnej formatu karty", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_wartosci_kontrolnej_formatu_karty" ) );
			valChangeTypes.add( cardFormatControlValue );
			
			discountLevel = TFactoryMonitoring.createValueChangeType( 72007, "Zmiana poziomu rabatu", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_poziomu_rabatu" ) );
			valChangeTypes.add( discountLevel );
			discountValue = TFactoryMonitoring.createValueChangeType( 72008, "Zmiana wartości rabatu", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_wartosci_rabatu" ) );
			valChangeTypes.add( discountValue );
			
			// The customer changes start here at 72009. Name, address, bank, phone, NIP and
			// discount come first, then the role flags from 72018 to 72023.
			customerName = TFactoryMonitoring.createValueChangeType( 72009, "Zmiana nazwy klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_nazwy_klienta" ) );
			valChangeTypes.add( customerName );
			customerAbbrevName = TFactoryMonitoring.createValueChangeType( 72010, "Zmiana nazwy skróconej klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_nazwy_skroconej_klienta" ) );
			valChangeTypes.add( customerAbbrevName );
			customerCity = TFactoryMonitoring.createValueChangeType( 72011, "Zmiana miasta klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_miasta_klienta" ) );
			valChangeTypes.add( customerCity );
			customerZIPCode = TFactoryMonitoring.createValueChangeType( 72012, "Zmiana kodu pocztowego klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_kodu_pocztowego_klienta" ) );
			valChangeTypes.add( customerZIPCode );
			customerStreet = TFactoryMonitoring.createValueChangeType( 72013, "Zmiana ulicy klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_ulicy_klienta" ) );
			valChangeTypes.add( customerStreet );
			customerBank = TFactoryMonitoring.createValueChangeType( 72014, "Zmiana banku klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_banku_klienta" ) );
			valChangeTypes.add( customerBank );
			customerPhone = TFactoryMonitoring.createValueChangeType( 72015, "Zmiana telefonu klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_telefonu_klienta" ) );
			valChangeTypes.add( customerPhone );
			customerNIP = TFactoryMonitoring.createValueChangeType( 72016, "Zmiana NIPu klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_NIPu_klienta" ) );
			valChangeTypes.add( customerNIP );
			customerDiscount = TFactoryMonitoring.createValueChangeType( 72017, "Zmiana poziomu rabatu klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_poziomu_rabatu_klienta" ) );
			valChangeTypes.add( customerDiscount );
			isRetailCustomer = TFactoryMonitoring.createValueChangeType( 72018, "Zmiana czy klient stały", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_czy_klient_staly" ) );
			valChangeTypes.add( isRetailCustomer );
			isCustomer = TFactoryMonitoring.createValueChangeType( 72019, "Zmiana czy jest odbiorcą", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_czy_jest_odbiorca" ) );
			valChangeTypes.add( isCustomer );
			isManufacturer = TFactoryMonitoring.createValueChangeType( 72020, "Zmiana czy jest producentem", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_czy_jest_producentem" ) );
			valChangeTypes.add( isManufacturer );
			isSupplier = TFactoryMonitoring.createValueChangeType( 72021, "Zmiana czy jest dostawcą", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_czy_jest_dostawca" ) );
			valChangeTypes.add( isSupplier );
			isShop = TFactoryMonitoring.createValueChangeType( 72022, "Zmiana czy jest to sklep", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_czy_jest_to_sklep" ) );
			valChangeTypes.add( isShop );
			isCentralStore = TFactoryMonitoring.createValueChangeType( 72023, "Zmiana czy jest to magazyn centralny", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_czy_jest_to_magazyn_centralny" ) );
			valChangeTypes.add( isCentralStore );
			discountRate = TFactoryMonitoring.createValueChangeType( 72024, "Zmiana wartości rabatu procentowego", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_wartosci_rabatu_procentowego" ) );
			valChangeTypes.add( discountRate );
			priceLevel = TFactoryMonitoring.createValueChangeType( 72025, "Zmiana poziomu cen", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_poziomu_cen" ) );
			valChangeTypes.add( priceLevel );
			cardCode = TFactoryMonitoring.createValueChangeType( 72026, "Zmiana kodu karty klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_kodu_karty_klienta" ) );
			valChangeTypes.add( cardCode );
			cardDisabled = TFactoryMonitoring.createValueChangeType( 72027, "Zmiana czy karta aktywna", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_czy_karta_aktywna" ) );
			valChangeTypes.add( cardDisabled );
			cardCodeDelete = TFactoryMonitoring.createValueChangeType( 72028, "Usunięte karty kodu klienta", Messages.getInstance().getString( "TVECustomerFactory.Usuniecie_karty_kodu_klienta" ) );
			valChangeTypes.add( cardCodeDelete );
			// The email type is created here, after the card types, so its code 72029 falls
			// between card deletion and the address details.
			customerEmail = TFactoryMonitoring.createValueChangeType( 72029, "Zmiana emaila klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_emaila_klienta" ) );
			valChangeTypes.add( customerEmail );
			// The remaining address parts, from house number to country, take codes 72030 to
			// 72036.
			customerHouse = TFactoryMonitoring.createValueChangeType( 72030, "Zmiana numeru domu klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_numeru_domu_klienta" ) );
			valChangeTypes.add( customerHouse );
			customerApartment = TFactoryMonitoring.createValueChangeType( 72031, "Zmiana numeru lokalu klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_numeru_lokalu_klienta" ) );
			valChangeTypes.add( customerApartment );
			customerPoczta = TFactoryMonitoring.createValueChangeType( 72032, "Zmiana poczty klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_poczty_klienta" ) );
			valChangeTypes.add( customerPoczta );
			customerWojewodztwo = TFactoryMonitoring.createValueChangeType( 72033, "Zmiana województwa klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_wojewodztwa_klienta" ) );
			valChangeTypes.add( customerWojewodztwo );
			customerPowiat = TFactoryMonitoring.createValueChangeType( 72034, "Zmiana powiatu klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_powiatu_klienta" ) );
			valChangeTypes.add( customerPowiat );
			customerGmina = TFactoryMonitoring.createValueChangeType( 72035, "Zmiana gminy klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_gminy_klienta" ) );
			valChangeTypes.add( customerGmina );
			customerKraj = TFactoryMonitoring.createValueChangeType( 72036, "Zmiana kraju klienta", Messages.getInstance().getString( "TVECustomerFactory.Zmiana_kraju_klienta" ) );
			valChangeTypes.add( customerKraj );
			
		}
		
		/**
		 * Returns a new array of everything accumulated so far. It is empty until an instance
		 * exists or addValChangeTypes has accepted something.
		 */
		public IMonTypeDef[] getValChangeTypes() { return valChangeTypes.toArray( new IMonTypeDef[ valChangeTypes.size() ] ); }

		/**
		 * Accepts only entries of type ValChangeType; anything else is skipped without notice, and
		 * duplicates are kept.
		 */
		public void addValChangeTypes( IMonTypeDef[] aValChangeTypes ) {
			for( IMonTypeDef val : aValChangeTypes ) {
				// A null array or element throws NullPointerException here, after any earlier
				// entries were already added.
				if( val.getType() == IMonTypeDef.EType.ValChangeType )
					valChangeTypes.add( val );
			}
		}
	}
	

	/**
	 * Builds the parameter object that the customer editors take as IVECustomerParams. Each
	 * argument is stored as given, with no validation and no defaulting.
	 */
	public static IVECustomerParams createVECustomerParams(IVECustomerParams.CheckType aCheckTINCustomerType,
			boolean aIsFindCustomerByTaxNumberType, IVECustomerParams.CheckType aControlSaleForCustomerTaxPayerVat,
			IVECustomerParams.CheckType aControlSaleForCustomerTaxPayerUE,
			IVECustomerParams.CheckType aControlSaleForCustomerNonUE,
			IVECustomerParams.CheckType aControlDeliveryForCustomerTaxPayerVat,
			IVECustomerParams.CheckType aControlDeliveryForCustomerTaxPayerUE, 
			IVECustomerParams.CheckType aControlDeliveryForCustomerNonUE, IVECustomerParams.CheckUniqueTIN aCheckUniqueTINCustomer ){
		// The arguments go to TCustomerParams in the same order, so the six sale/delivery
		// CheckType slots, which share one type, must not be shuffled.
		IVECustomerParams ret=new TCustomerParams(aCheckTINCustomerType,aIsFindCustomerByTaxNumberType,aControlSaleForCustomerTaxPayerVat,
				aControlSaleForCustomerTaxPayerUE,aControlSaleForCustomerNonUE,aControlDeliveryForCustomerTaxPayerVat,aControlDeliveryForCustomerTaxPayerUE,
				aControlDeliveryForCustomerNonUE, aCheckUniqueTINCustomer);	
		return ret;
	}

	/**
	 * Private, so instances come only from createVECustomerParams. It has no setters, so the
	 * values are fixed once built.
	 */
	private static class TCustomerParams implements IVECustomerParams {
		/**
		 * These initial values are always overwritten by the single constructor. The NO defaults
		 * never apply, and a null argument stays null.
		 */
		private boolean isFindCustomerByTaxNumber=false;
		private CheckType checkTINCustomerType=null;		
		private CheckUniqueTIN checkUniqueTINCustomer=null;		
		private CheckType controlSaleForCustomerTaxPayerVat=CheckType.NO;
		private CheckType controlSaleForCustomerTaxPayerUE=CheckType.NO;
		private CheckType controlSaleForCustomerNonUE=CheckType.NO;
		private CheckType controlDeliveryForCustomerTaxPayerVat=CheckType.NO;
		private CheckType controlDeliveryForCustomerTaxPayerUE=CheckType.NO;
		private CheckType controlDeliveryForCustomerNonUE=CheckType.NO;
		
		/**
		 * Copies each argument into its field and does nothing else. A null CheckType or
		 * CheckUniqueTIN is kept and later returned by its getter.
		 */
		public TCustomerParams(CheckType aCheckTINCustomerType,boolean aIsFindCustomerByTaxNumberType,
				CheckType aControlSaleForCustomerTaxPayerVat,CheckType aControlSaleForCustomerTaxPayerUE,CheckType aControlSaleForCustomerNonUE,
				CheckType aControlDeliveryForCustomerTaxPayerVat,CheckType aControlDeliveryForCustomerTaxPayerUE,CheckType aControlDeliveryForCustomerNonUE,
				CheckUniqueTIN aCheckUniqueTINCustomer){
			this.checkTINCustomerType=aCheckTINCustomerType;
			this.isFindCustomerByTaxNumber=aIsFindCustomerByTaxNumberType;
			this.controlSaleForCustomerTaxPayerVat=aControlSaleForCustomerTaxPayerVat;
			this.controlSaleForCustomerTaxPayerUE=aControlSaleForCustomerTaxPayerUE;
			this.controlSaleForCustomerNonUE=aControlSaleForCustomerNonUE;
			this.controlDeliveryForCustomerTaxPayerVat=aControlDeliveryForCustomerTaxPayerVat;
			this.controlDeliveryForCustomerTaxPayerUE=aControlDeliveryForCustomerTaxPayerUE;
			this.controlDeliveryForCustomerNonUE=aControlDeliveryForCustomerNonUE;
			this.checkUniqueTINCustomer=aCheckUniqueTINCustomer;
		}
		

		/**
		 * Returns the TIN check mode exactly as passed, and may be null.
		 */
		public IVECustomerParams.CheckType getParamCheckTINCustomerType() {
			return checkTINCustomerType;
		}
		

		/**
		 * Returns the TIN uniqueness mode exactly as passed, and may be null.
		 */
		public IVECustomerParams.CheckUniqueTIN getParamCheckUniqueTINCustomer() {
			return checkUniqueTINCustomer;
		}
		
		/**
		 * Plain stored flag; it defaults to false only because the boolean parameter cannot be
		 * null.
		 */
		public boolean isFindCustomerByTaxNumber(){
			return this.isFindCustomerByTaxNumber;
		}
		
		/**
		 * The three sale getters return the sale-control modes for the VAT payer, UE and non-UE
		 * cases, each exactly as passed.
		 */
		public IVECustomerParams.CheckType getParamControlSaleForCustomerTaxPayerVat() {
			return this.controlSaleForCustomerTaxPayerVat;
		}

		public IVECustomerParams.CheckType getParamControlSaleForCustomerTaxPayerUE() {
			return this.controlSaleForCustomerTaxPayerUE;
		}

		public IVECustomerParams.CheckType getParamControlSaleForCustomerNonUE() {
			return this.controlSaleForCustomerNonUE;
		}
		
		/**
		 * The three delivery getters mirror the sale ones for the same three customer cases.
		 */
		public IVECustomerParams.CheckType getParamControlDeliveryForCustomerTaxPayerVat() {
			return this.controlDeliveryForCustomerTaxPayerVat;
		}

		public IVECustomerParams.CheckType getParamControlDeliveryForCustomerTaxPayerUE() {
			return this.controlDeliveryForCustomerTaxPayerUE;
		}

		public IVECustomerParams.CheckType getParamControlDeliveryForCustomerNonUE() {
			return this.controlDeliveryForCustomerNonUE;
		}
	}

	
}
