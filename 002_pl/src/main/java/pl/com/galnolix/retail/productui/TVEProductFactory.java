/*
 * Static factory methods build the product, category and product-filter visual editors, each by
 * handing its arguments unchanged to one editor constructor. Three nested classes hold the
 * monitoring type definitions for this module: table names, operation types and value change
 * types. Each class keeps its definitions in a static list that all instances share. Getters
 * return that list as a fresh array, and add methods append only entries of the matching kind.
 * Table names are created when their class loads, but operation and value change types are created
 * only when an instance is constructed, so the static fields stay null until then.
 */
package pl.com.galnolix.retail.productui;

import java.util.ArrayList;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.IPropertyCategoryDef;
import pl.com.galnolix.retail.product.IPropertyProductDef;
import pl.com.galnolix.retail.product.TProductViewTableModel;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Holds no state of its own. Every factory method does one thing: it calls one editor constructor
 * with the caller's arguments in the same order. To change how an editor is wired, change its
 * constructor, not this class.
 */
public class TVEProductFactory {

	/**
	 * Tworzy nowy obiekt edycyjny
	 * 
	 * @param editor
	 *            instancja edytora
	 * @param productListEditor
	 *            instancja {@link IVEProductListConfig},
	 * @param barcodeReader
	 *            czytnik kodów kreskowych
	 * @param categoryListEditor
	 *            edytor listy kategorii
	 */
	public static IVisualEditor createVEProduct(IUiToolkit iUiToolkit, boolean editable, IProductEditor editor,
			IVEProductListConfig productListEditor, IBarcodeReader barcodeReader,
			IVECategoryListConfig categoryListEditor, boolean showAll, boolean sameProductGroup,
			IMonitoring monitoring, boolean editablePrices) {
		// The final constructor argument is always the literal true, so callers of this method
		// cannot choose it.
		return new TVEProduct(iUiToolkit, editable, editor, productListEditor, barcodeReader, categoryListEditor,
				showAll, sameProductGroup, monitoring, editablePrices, true);
	}

	/**
	 * This overload takes an IMonitoring object and returns the editor as IVisualEditor. The next
	 * overload takes the access list, sameProductGroup and a boolean monitoring flag, and returns
	 * TVEProductList. The compiler picks between them by the argument list.
	 */
	public static IVisualEditor createVEProductList(IUiToolkit mToolkit, IProductListEditor productListEditor,
			IVEProductListConfig productDetailsEditor, IBarcodeReader barcodeReader,
			IVECategoryListConfig categoryListEditor, boolean editable, boolean showAll,
			IMonitoring monitoring, IVEProductActionShowLot showLotEditor) {
		return new TVEProductList(mToolkit, productListEditor, productDetailsEditor, barcodeReader, categoryListEditor,
				editable, showAll, monitoring, showLotEditor);
	}

	/**
	 * Tworzy nowy obiekt edycyjny listy produktów. 
	 *
	 * @param mToolkit komunikator interfejsu użytkownika. 
	 * @param productListEditor edytor listy produktów. 
	 * @param barcodeReader czytnik kodów kreskowych. 
	 * @param categoryListEditor edytor listy kategorii. 
	 * @param editable czy obiekt ma być edytowalny. 
	 * 
	 * @return obiekt TVEProductList.
	 */
	public static TVEProductList createVEProductList(IUiToolkit mToolkit, IProductListEditor productListEditor,
			IVEProductListConfig productDetailsEditor, IBarcodeReader barcodeReader,
			IVECategoryListConfig categoryListEditor, boolean editable, boolean showAll, ArrayList<UdrIdentifier> acList, 
			boolean sameProductGroup,
			boolean monitoring, IVEProductActionShowLot showLotEditor) {
		// Unlike the overload above, monitoring here is a boolean and not an IMonitoring instance.
		// The acList and sameProductGroup values go straight to the TVEProductList constructor.
		return new TVEProductList(mToolkit, productListEditor, productDetailsEditor, barcodeReader, categoryListEditor,
				editable, showAll, acList, sameProductGroup, monitoring, showLotEditor);
	}

	/**
	 * Tworzy nowy obiekt edycyjny
	 */
	public static TVEProductList createVEProductList(IUiToolkit iUiToolkit, IPropertyProductDef productListProperty,
			boolean editable, IVEProductListConfig productListEditor, IBarcodeReader barcodeReader,
			IVECategoryListConfig categoryListEditor, boolean showAll, boolean sameProductGroup,
			IVEProductActionShowLot showLotEditor) {
		// The editor is built from a product property definition rather than a list editor. No
		// monitoring argument reaches the constructor on this path.
		return new TVEProductList(iUiToolkit, productListProperty, editable, productListEditor, barcodeReader,
				categoryListEditor, showAll, sameProductGroup, showLotEditor);
	}

	public static IVisualEditor createVECategory(IUiToolkit iUiToolkit, ICategoryEditor editor,
			IVECategoryListConfig categoryDetailsEditor) {
		// The last two constructor arguments are fixed to true and null, and callers cannot set
		// them.
		return new TVECategory(iUiToolkit, editor, categoryDetailsEditor, true, null);
	}

	/**
	 * Three createVECategoryList overloads differ by their second parameter. This one takes a
	 * filter item, the next an ICategoryListEditor together with editable and monitoring, and the
	 * third a category property definition.
	 */
	public static IVisualEditor createVECategoryList(IUiToolkit iUiToolkit, IProductTableView.ICategoryFilterItem listFilter,
			IVECategoryListConfig categoryDetailsEditor) {
		return new TVECategoryList(iUiToolkit, listFilter, categoryDetailsEditor);
	}

	public static IVisualEditor createVECategoryList(IUiToolkit iUiToolkit, ICategoryListEditor editor,
			IVECategoryListConfig categoryDetailsEditor, boolean editable, IMonitoring monitoring) {
		return new TVECategoryList(iUiToolkit, editor, categoryDetailsEditor, editable, monitoring);
	}

	public static IVisualEditor createVECategoryList(IUiToolkit iUiToolkit, IPropertyCategoryDef categoryListProperty,
			IVECategoryListConfig categoryDetailsEditor) {
		return new TVECategoryList(iUiToolkit, categoryListProperty, categoryDetailsEditor);
	}

	/**
	 * The three button modes, the pen column name and the other values are passed through without
	 * any check. Any range rules for the modes lie with the TVEFiltrProduct constructor.
	 */
	public static IVisualEditor createVEFiltrProduct(IUiToolkit iUiToolkit,
			TProductViewTableModel model, int buttonMode0, int buttonMode1, int buttonMode2, boolean editable,
			String penColumnName, boolean showAll, IVEProductListConfig productListEditor) {
		return new TVEFiltrProduct(iUiToolkit, model, buttonMode0, buttonMode1, buttonMode2,
				editable, penColumnName, showAll, productListEditor);
	}

	/** 
	 * Utworzenie nazw tabel monitorowanych.
	 */ 
	public static class TMonProductTableTypes implements TMonConstants.IMonTableNameTypes {

		/**
		 * Each table definition gets a numeric id, two table names and three one-element column
		 * arrays. The ids 32001 to 32003 are distinct within this class. The group and category
		 * definitions below follow the same layout.
		 */
		public final static IMonTypeDef product = TFactoryMonitoring.createTableName(32001, 
				"Product", "Towar", new String[]{"ProductId"},  new String[]{"TowId"}, new String[]{"ExternalId"});
		
		public final static IMonTypeDef productGroup = TFactoryMonitoring.createTableName(32002, 
				"ProductGroup", "Asort", new String[]{"GroupId"},  new String[]{"AsId"}, new String[]{"ExternalId"});
		
		public final static IMonTypeDef Category = TFactoryMonitoring.createTableName(32003, 
				"Category", "Parametr", new String[]{"CategoryId"},  new String[]{"ParId"}, new String[]{"ExternalId"});
		
		/**
		 * Package-private and static, so every instance of the class and every caller of
		 * addTableNameTypes share this single list. It starts out holding product, productGroup
		 * and Category, in that order.
		 */
		static ArrayList<IMonTypeDef> tableTypes = new ArrayList<IMonTypeDef>();
		
		static{
			// Java runs static initializers in textual order. These adds therefore see the three
			// fields already assigned; if the block sat above the field declarations, it would add
			// nulls.
			tableTypes.add(product);
			tableTypes.add(productGroup);
			tableTypes.add(Category);
		}

		@Override
		public IMonTypeDef[] getTableNameTypes() {
			// Returns a new array sized to the list, so toArray fills it and nothing the caller
			// does to it changes the list. After one addTableNameTypes call with two table-name
			// entries, this returns five elements instead of three.
			return tableTypes.toArray(new IMonTypeDef[tableTypes.size()]);
		}
		
		@Override
		public void addTableNameTypes(IMonTypeDef [] tableTypes) {
			// A null array makes the for-each throw NullPointerException, and so does a null
			// element when getType is called on it. Duplicates are not checked, so passing product
			// again puts it in the list twice.
			for (IMonTypeDef tableType : tableTypes) {
				if (tableType.getType() == IMonTypeDef.EType.TableName) {
					// The class name qualifies the list because the parameter has the same name
					// and hides the static field.
					TMonProductTableTypes.tableTypes.add(tableType);
				}
			}
		}
		

	}

	public static class TMonProductOperationTypes implements TMonConstants.IMonOperationTypes {

		/**
		 * These static fields, like the rest below, are null until initialize runs. That happens
		 * when the first instance is constructed or when code in this package calls initialize.
		 */
		public static IMonTypeDef productEdit;
		public static IMonTypeDef productAdd;
		public static IMonTypeDef productDelete;
		public static IMonTypeDef groupEdit;
		public static IMonTypeDef groupAdd;
		public static IMonTypeDef groupDelete;
		public static IMonTypeDef categoryEdit;
		public static IMonTypeDef categoryAdd;
		public static IMonTypeDef categoryDelete;
		public static IMonTypeDef gastroSetAdd;
		public static IMonTypeDef gastroSetEdit;
		
		/**
		 * Starts empty. Only initialize and addOperationTypes fill it.
		 */
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();
		
		/**
		 * Every construction calls initialize again. A second instance reassigns each field to new
		 * definitions and appends eleven more entries, so getOperationTypes then returns 22
		 * elements.
		 */
		public TMonProductOperationTypes () {
			initialize();
		}

		static void initialize() {
			// A fresh TMonCategories instance supplies the LNG_PRODUCT and LNG_LISTS category
			// values used by the calls below.
			TMonConstants.TMonCategories categories = new TMonConstants.TMonCategories();

			// Each operation takes an id, a fixed description, a group label, a localized text
			// looked up by key through Messages, a category and null. The ids run from 31001 to
			// 31011, in the same order the entries go into the list.
			productEdit = TFactoryMonitoring.createOperation(31001, 
					"Edycja towaru", "Towar", Messages.getInstance().getString("TVEProductFactory.Edycja_towaru"),
					categories.LNG_PRODUCT, null);
			operTypes.add(productEdit);
			
			productAdd = TFactoryMonitoring.createOperation(31002, 
					"Dodanie towaru", "Towar", Messages.getInstance().getString("TVEProductFactory.Dodanie_towaru"), 
					categories.LNG_PRODUCT, null);
			operTypes.add(productAdd);
			
			productDelete = TFactoryMonitoring.createOperation(31003, 
					"Usunięcie towaru", "Towar", Messages.getInstance().getString("TVEProductFactory.Usuniecie_towaru"),
					categories.LNG_PRODUCT, null);
			operTypes.add(productDelete);
			
			// Product group operations still use the "Towar" group label and LNG_PRODUCT, just
			// like the product operations above.
			groupEdit = TFactoryMonitoring.createOperation(31004, 
					"Edycja asortymentu", "Towar", Messages.getInstance().getString("TVEProductFactory.Edycja_asortymentu"),
					categories.LNG_PRODUCT, null);
			operTypes.add(groupEdit);
			
			groupAdd = TFactoryMonitoring.createOperation(31005, 
					"Dodanie asortymentu", "Towar", Messages.getInstance().getString("TVEProductFactory.Dodanie_asortymentu"),
					categories.LNG_PRODUCT, null);
			operTypes.add(groupAdd);
			
			groupDelete = TFactoryMonitoring.createOperation(31006, 
					"Usunięcie asortymentu", "Towar", Messages.getInstance().getString("TVEProductFactory.Usuniecie_asortymentu"),
					categories.LNG_PRODUCT, null);
			operTypes.add(groupDelete);
			
			// From here on, category and set operations switch to the "Wykazy" label and the
			// LNG_LISTS category.
			categoryEdit = TFactoryMonitoring.createOperation(31007, 
					"Edycja kategorii", "Wykazy", Messages.getInstance().getString("TVEProductFactory.Edycja_kategorii"),
					categories.LNG_LISTS, null);
			operTypes.add(categoryEdit);
						
			categoryAdd = TFactoryMonitoring.createOperation(31008, 
					"Dodanie kategorii", "Wykazy", Messages.getInstance().getString("TVEProductFactory.Dodanie_kategorii"),
					categories.LNG_LISTS, null);
			operTypes.add(categoryAdd);
						
			categoryDelete = TFactoryMonitoring.createOperation(31009, 
					"Usunięcie kategorii", "Wykazy", Messages.getInstance().getString("TVEProductFactory.Usuniecie_kategorii"),
					categories.LNG_LISTS, null);
			operTypes.add(categoryDelete);

			// The set operations come in add-then-edit order, 31010 then 31011, and there is no
			// delete. The product, group and category entries use edit, add, delete order.
			gastroSetAdd = TFactoryMonitoring.createOperation(31010, 
					"Dodanie zestawu", "Wykazy", Messages.getInstance().getString("TVEProductFactory.Dodanie_zestawu"),
					categories.LNG_LISTS, null);
			operTypes.add(gastroSetAdd);
			
			gastroSetEdit = TFactoryMonitoring.createOperation(31011, 
					"Edycja zestawu", "Wykazy", Messages.getInstance().getString("TVEProductFactory.Edycja_zestawu"),
					categories.LNG_LISTS, null);
			operTypes.add(gastroSetEdit);
			
		}

		@Override
		public IMonTypeDef[] getOperationTypes() {
			// Returns a new array copy of the shared list. It holds no elements until an instance
			// has been constructed or addOperationTypes has been called.
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}
		
		@Override
		public void addOperationTypes(IMonTypeDef [] operTypes) {
			// A null array or a null element throws here. Entries whose type is not OperationType
			// are skipped without notice.
			for (IMonTypeDef operType : operTypes) {
				// Qualified with the class name because the operTypes parameter hides the static
				// list of the same name.
				if (operType.getType() == IMonTypeDef.EType.OperationType)
					TMonProductOperationTypes.operTypes.add(operType);
			}
		}
		
	}

	public static class TMonProductChangeTypes implements TMonConstants.IMonValChangeTypes {

		
		/**
		 * Like the other fields below, this stays null until initialize runs through the
		 * constructor.
		 */
		public static IMonTypeDef productName;
		public static IMonTypeDef abbrevName;
		public static IMonTypeDef priceMin;
		public static IMonTypeDef price1, price2, price3, price4;
		public static IMonTypeDef defaultPurchasePrice;
		public static IMonTypeDef additionalDiscount;
		public static IMonTypeDef kitchenPrinterNumber;
		public static IMonTypeDef pkwiu;
		public static IMonTypeDef exisable;
		public static IMonTypeDef externalId;
		public static IMonTypeDef description;
		public static IMonTypeDef gastroComment;
		public static IMonTypeDef productGroupName;
		public static IMonTypeDef categoryName;
		public static IMonTypeDef gastroSetName;
		public static IMonTypeDef gastroSetPrice1;
		public static IMonTypeDef gastroSetBarcode;
		public static IMonTypeDef gastroSetUnit;
		public static IMonTypeDef gastroSetProductGroup;
		public static IMonTypeDef gastroSetVatRate;
		public static IMonTypeDef gastroSetElementName;
		public static IMonTypeDef gastroSetPriceType;
		public static IMonTypeDef gastroSetElementPrice;
		public static IMonTypeDef gastroSetIngredientType;
		public static IMonTypeDef gastroSetElementAddProduct;
		public static IMonTypeDef gastroSetElementDelProduct;
		public static IMonTypeDef gastroSetElementAdd;
		public static IMonTypeDef gastroSetElementRemove;
		
		/**
		 * Shared by all instances. Only initialize and addValChangeTypes add to it.
		 */
		static ArrayList<IMonTypeDef> valChangeTypes = new ArrayList<IMonTypeDef>();
		

		
		/**
		 * Each construction appends another 31 definitions and replaces every field. After two
		 * instances exist, getValChangeTypes returns 62 elements.
		 */
		public TMonProductChangeTypes () {
			initialize();
		}

		/**
		 * Each value change type gets an id, a fixed description and a localized text from
		 * Messages. Unlike the operations, there is no group label or category. The ids run from
		 * 30001 to 30031, in list order.
		 */
		static void initialize() {
			
			productName = TFactoryMonitoring.createValueChangeType(30001, 
					"Zmiana nazwy", Messages.getInstance().getString("TVEProductFactory.Zmiana_nazwy")); 
			valChangeTypes.add(productName);
			abbrevName = TFactoryMonitoring.createValueChangeType(30002, 
					"Zmiana nazwy skróconej", Messages.getInstance().getString("TVEProductFactory.Zmiana_nazwy_skroconej")); 
			valChangeTypes.add(abbrevName);
			priceMin = TFactoryMonitoring.createValueChangeType(30003, 
					"Zmiana ceny minimalnej", Messages.getInstance().getString("TVEProductFactory.Zmiana_ceny_minimalnej")); 
			valChangeTypes.add(priceMin);
			// The four price levels take consecutive ids, 30004 to 30007. Level n therefore maps
			// to id 30003 + n.
			price1 = TFactoryMonitoring.createValueChangeType(30004, 
					"Zmiana ceny na poziomie 1", Messages.getInstance().getString("TVEProductFactory.Zmiana_ceny_na_poziomie1")); 
			valChangeTypes.add(price1);
			price2 = TFactoryMonitoring.createValueChangeType(30005, 
					"Zmiana ceny na poziomie 2", Messages.getInstance().getString("TVEProductFactory.Zmiana_ceny_na_poziomie2")); 
			valChangeTypes.add(price2);
			price3 = TFactoryMonitoring.createValueChangeType(30006, 
					"Zmiana ceny na poziomie 3", Messages.getInstance().getString("TVEProductFactory.Zmiana_ceny_na_poziomie3")); 
			valChangeTypes.add(price3);
			price4 = TFactoryMonitoring.createValueChangeType(30007, 
					"Zmiana ceny na poziomie 4", Messages.getInstance().getString("TVEProductFactory.Zmiana_ceny_na_poziomie4")); 
			valChangeTypes.add(price4);
			defaultPurchasePrice = TFactoryMonitoring.createValueChangeType(30008, 
					"Zmiana ceny domyślnej zakupu", Messages.getInstance().getString("TVEProductFactory.Zmiana_ceny_domyslnej_zakupu")); 
			valChangeTypes.add(defaultPurchasePrice);
			additionalDiscount = TFactoryMonitoring.createValueChangeType(30009, 
					"Zmiana dodatkowego rabatu procentowego", Messages.getInstance().getString("TVEProductFactory.Zmiana_dodatkowego_rabatu_procentowego")); 
			valChangeTypes.add(additionalDiscount);
			kitchenPrinterNumber = TFactoryMonitoring.createValueChangeType(30010, 
					"Zmiana numeru drukarki kuchennej", Messages.getInstance().getString("TVEProductFactory.Zmiana_numeru_drukarki_kuchennej")); 
			valChangeTypes.add(kitchenPrinterNumber);
			pkwiu = TFactoryMonitoring.createValueChangeType(30011, 
					"Zmiana kodu PKWiU", Messages.getInstance().getString("TVEProductFactory.Zmiana_kodu_PKWiU")); 
			valChangeTypes.add(pkwiu);
			exisable = TFactoryMonitoring.createValueChangeType(30012, 
					"Zmiana typu czy akcyzowy", Messages.getInstance().getString("TVEProductFactory.Zmiana_typu_czy_akcyzowy")); 
			valChangeTypes.add(exisable);
			externalId = TFactoryMonitoring.createValueChangeType(30013, 
					"Zmiana identyfikatora ExternalId", Messages.getInstance().getString("TVEProductFactory.Zmiana_identyfikatora_ExternalId")); 
			valChangeTypes.add(externalId);
			description = TFactoryMonitoring.createValueChangeType(30014, 
					"Zmiana opisu towaru", Messages.getInstance().getString("TVEProductFactory.Zmiana_opisu_towaru")); 
			valChangeTypes.add(description);
			gastroComment = TFactoryMonitoring.createValueChangeType(30015, 
					"Zmiana komentarza gastro", Messages.getInstance().getString("TVEProductFactory.Zmiana_komentarza_gastro")); 
			valChangeTypes.add(gastroComment);
			productGroupName = TFactoryMonitoring.createValueChangeType(30016, 
					"Zmiana nazwy asortymentu", Messages.getInstance().getString("TVEProductFactory.Zmiana_nazwy_asortymentu")); 
			valChangeTypes.add(productGroupName);
			categoryName = TFactoryMonitoring.createValueChangeType(30017, 
					"Zmiana nazwy kategorii", Messages.getInstance().getString("TVEProductFactory.Zmiana_nazwy_kategorii")); 
			valChangeTypes.add(categoryName);
			// The set-related entries begin here at 30018 and run to the end of the list at 30031.
			gastroSetName = TFactoryMonitoring.createValueChangeType(30018, 
					"Zmiana nazwy zestawu", Messages.getInstance().getString("TVEProductFactory.Zmiana_nazwy_zestawu")); 
			valChangeTypes.add(gastroSetName);
			gastroSetPrice1 = TFactoryMonitoring.createValueChangeType(30019, 
					"Zmiana ceny zestawu na poziomie 1", Messages.getInstance().getString("TVEProductFactory.Zmiana_ceny_zestawu_na_poziomie1")); 
			valChangeTypes.add(gastroSetPrice1);
			gastroSetBarcode = TFactoryMonitoring.createValueChangeType(30020, 
					"Zmiana kodu kreskowego zestawu", Messages.getInstance().getString("TVEProductFactory.Zmiana_kodu_kreskowego_zestawu")); 
			valChangeTypes.add(gastroSetBarcode);
			gastroSetUnit = TFactoryMonitoring.createValueChangeType(30021, 
					"Zmiana jednostki miary zestawu", Messages.getInstance().getString("TVEProductFactory.Zmiana_jednostki_miary_zestawu")); 
			valChangeTypes.add(gastroSetUnit);
			gastroSetProductGroup = TFactoryMonitoring.createValueChangeType(30022, 
					"Zmiana asortymentu zestawu", Messages.getInstance().getString("TVEProductFactory.Zmiana_asortymentu_zestawu")); 
			valChangeTypes.add(gastroSetProductGroup);
			gastroSetVatRate = TFactoryMonitoring.createValueChangeType(30023, 
					"Zmiana stawki VAT zestawu", Messages.getInstance().getString("TVEProductFactory.Zmiana_stawki_VAT_zestawu")); 
			valChangeTypes.add(gastroSetVatRate);
			gastroSetElementName = TFactoryMonitoring.createValueChangeType(30024, 
					"Zmiana nazwy składnika zestawu", Messages.getInstance().getString("TVEProductFactory.Zmiana_nazwy_skladnika_zestawu")); 
			valChangeTypes.add(gastroSetElementName);
			gastroSetPriceType = TFactoryMonitoring.createValueChangeType(30025, 
					"Zmiana typu ceny składnika zestawu", Messages.getInstance().getString("TVEProductFactory.Zmiana_typu_ceny_skladnika_zestawu")); 
			valChangeTypes.add(gastroSetPriceType);
			gastroSetElementPrice = TFactoryMonitoring.createValueChangeType(30026, 
					"Zmiana ceny składnika zestawu", Messages.getInstance().getString("TVEProductFactory.Zmiana_ceny_skladnika_zestawu")); 
			valChangeTypes.add(gastroSetElementPrice);
			gastroSetIngredientType = TFactoryMonitoring.createValueChangeType(30027, 
					"Zmiana typu wybory składnika", Messages.getInstance().getString("TVEProductFactory.Zmiana_typu_wyboru_skladnika")); 
			valChangeTypes.add(gastroSetIngredientType);
			// These four entries, ids 30028 to 30031, record products or components being added to
			// or removed from a set, not edited values.
			gastroSetElementAddProduct = TFactoryMonitoring.createValueChangeType(30028, 
					"Dodanie towaru do składnika zestawu", Messages.getInstance().getString("TVEProductFactory.Dodanie_towaru_do_skladnika_zestawu")); 
			valChangeTypes.add(gastroSetElementAddProduct);
			gastroSetElementDelProduct = TFactoryMonitoring.createValueChangeType(30029, 
					"Usunięcie towaru ze składnika zestawu", Messages.getInstance().getString("TVEProductFactory.Usuniecie_towaru_ze_skladnika_zestawu")); 
			valChangeTypes.add(gastroSetElementDelProduct);
			gastroSetElementAdd = TFactoryMonitoring.createValueChangeType(30030, 
					"Dodanie składnika do zestawu gastronomicznego", Messages.getInstance().getString("TVEProductFactory.Dodanie_skladnika_do_zestawu_gastronomicznego")); 
			valChangeTypes.add(gastroSetElementAdd);
			gastroSetElementRemove = TFactoryMonitoring.createValueChangeType(30031, 
					"Usunięcie składnika z zestawu gastronomicznego", Messages.getInstance().getString("TVEProductFactory.Usuniecie_skladnika_z_zestawu_gastronomicznego")); 
			valChangeTypes.add(gastroSetElementRemove);
		}
		
		@Override
		public IMonTypeDef[] getValChangeTypes() {
			// Returns a fresh array copy. Its length is 31 after one construction, plus any
			// ValChangeType entries appended since.
			return valChangeTypes.toArray(new IMonTypeDef[valChangeTypes.size()]);
		}

		@Override
		public void addValChangeTypes(IMonTypeDef [] valChangeTypes) {
			// A null array or a null element throws. Entries whose type is not ValChangeType are
			// dropped, and duplicates are appended again.
			for (IMonTypeDef valChangeType : valChangeTypes) {
				// Qualified with the class name because the valChangeTypes parameter hides the
				// static list.
				if (valChangeType.getType() == IMonTypeDef.EType.ValChangeType)
					TMonProductChangeTypes.valChangeTypes.add(valChangeType);
			}
		}

	}
	

}
