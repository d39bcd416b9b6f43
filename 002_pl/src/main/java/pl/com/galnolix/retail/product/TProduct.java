/*
 * Holds one product record in memory and converts it to and from a UdrStruct field map. The
 * loading constructor reads named fields, treating many as optional, and asUdr writes them back,
 * mostly under the same names. Each price (four levels, purchase and minimum) is kept as a net and
 * gross pair, and every price setter rebuilds the other half through the current VAT rate.
 * Barcodes are held in a list with the default tracked by position, and categories as two parallel
 * id lists. Unit name, group, package and category values are looked up through
 * IProductAdditionalDS when asked for. duplicate builds a copy through the three-argument
 * constructor, and setWriteResult takes the identifier assigned after a write.
 */
package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.category.CategoryPropertyNotFoundException;
import pl.com.galnolix.retail.category.ICategory;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.category.TCategoryFactory;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.unitname.TRetailUnitNameFactory;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TProduct implements IProduct {
	
	/**
	 * Shares the TNumbersFactory.ZERO instance until set; setPackageWeight and duplicate store a
	 * number re-created through createNumber instead of the caller's object.
	 */
	protected INumber locPackageWeight = TNumbersFactory.ZERO;
	
	protected String locDescription1 = "";
	protected String locDescription2 = "";
	protected String locDescription3 = "";
	protected String locDescription4 = "";
	protected String locDescription5 = "";

	/**
	 * Zero when CustomerAge is absent from the loaded struct; asUdr always writes it back.
	 */
	protected int locCustomerAge = 0;
	
	/**
	 * Read from IsDeleted on load and refreshed by setWriteResult; no setter shown here changes
	 * it.
	 */
	protected boolean IsDeleted = false;
	/**
	 * Sentinel for loc_defaultBarcode meaning no barcode is marked default; it cannot clash with a
	 * real list position because positions start at zero.
	 */
	protected static final int NO_DEFAULT_BARCODE = -1;

    protected String loc_name = "";
    protected boolean loc_isActive = true;
    protected String loc_abbrevname = "";
    /**
     * Both constructors replace this null: the empty one with a default rate from
     * TRetailVatRateFactory, the loading one with the rate read from the VatRate struct. Every
     * price setter converts through it.
     */
    protected IVatRate loc_vatRate = null;
    /**
     * The unit name, product group and loc_catGroup are held only as identifiers and stay null
     * after the three-argument constructor; getUnitName and getGroup resolve theirs through
     * locProdDs on each call.
     */
    protected UdrIdentifier loc_unitName = null;
    protected UdrIdentifier loc_productGroup = null;
    protected UdrIdentifier loc_catGroup = null;

    /**
     * Each price level is stored twice, net and gross; the setters below always write both members
     * of a pair, deriving one from the other through loc_vatRate, so callers can read either form
     * without converting.
     */
    protected INumber loc_price1_net = TNumbersFactory.createNumber( 0 );
    protected INumber loc_price2_net = TNumbersFactory.createNumber( 0 );
    protected INumber loc_price3_net = TNumbersFactory.createNumber( 0 );
    protected INumber loc_price4_net = TNumbersFactory.createNumber( 0 );

    protected INumber loc_price1_brt = TNumbersFactory.createNumber( 0 );
    protected INumber loc_price2_brt = TNumbersFactory.createNumber( 0 );
    protected INumber loc_price3_brt = TNumbersFactory.createNumber( 0 );
    protected INumber loc_price4_brt = TNumbersFactory.createNumber( 0 );

    /**
     * Purchase price pair; asUdr writes only the net value, so after a round trip the loading
     * constructor recomputes the gross one from it.
     */
    protected INumber loc_pricePurchase_net = TNumbersFactory.createNumber( 0 );
    protected INumber loc_pricePurchase_brt = TNumbersFactory.createNumber( 0 );

    /**
     * Minimum price pair, handled like the others; the loading constructor resets it to zero
     * before checking its optional fields.
     */
    protected INumber loc_priceMin_net = TNumbersFactory.createNumber( 0 );
    protected INumber loc_priceMin_brt = TNumbersFactory.createNumber( 0 );

    /**
     * Defaults to one and is replaced only when PriceForUnit is present and not null.
     */
    protected INumber locPriceForUnitCoeff = TNumbersFactory.ONE;

    /**
     * Set from the Type field, but an IsFuel field that is true overrides it with FUEL; setIsFuel
     * also rewrites it.
     */
    protected ProductType loc_type = ProductType.ARTICLE;

    /**
     * Identifier of the product used as this product's package; isPackageDefined treats both null
     * and a null identifier as no package.
     */
    protected UdrIdentifier loc_package = null;

    protected PriceModify loc_priceModifyLevel = PriceModify.ALWAYS;

    protected String loc_pkwiu = "";

    protected String loc_indeks = "";

    /**
     * Loaded from integer fields (IsExisable, IsSeparateFiscalPrinter) or boolean fields (the
     * three required flags); asUdr writes each back in the same integer or boolean form.
     */
    protected boolean loc_isExisable = false;
    protected boolean loc_isQuantityRequired = false;
    protected boolean loc_isWeightRequired = false;
    protected boolean loc_isVisualVerifyRequired = false;
    protected boolean loc_isSeparateFiscalPrinter = false;

	/**
	 * Loaded from the LotControl field and written back under that name.
	 */
	protected int  loc_lotProfileId = 0;
	protected boolean loc_isLocalProduct = false;

	// ustawienie na true powoduje, ze obsługa produktu zawsze wymaga podawania numeru seryjnego
	protected boolean isSerialNumberRequired = false;
	
    protected String loc_externalId = "";
    /**
     * Order matters: loc_defaultBarcode is a position in this list, so any insertion or removal
     * must keep that index on the same entry.
     */
    protected ArrayList<IBarcode> loc_barcodes = new ArrayList<IBarcode>();
    /**
     * Parallel lists: entry i of loc_category is a category value id and entry i of
     * loc_categoryParent is the id of the category it belongs to. Every add, set and remove here
     * touches both at the same index, so their lengths stay equal.
     */
    protected ArrayList<UdrIdentifier> loc_category = new ArrayList<UdrIdentifier>();
    protected ArrayList<UdrIdentifier> loc_categoryParent = new ArrayList<UdrIdentifier>();
    /**
     * Position in loc_barcodes of the default barcode, or NO_DEFAULT_BARCODE.
     */
    protected int loc_defaultBarcode = NO_DEFAULT_BARCODE;
    
    /**
     * When set through setKitchenPrinterNumberTab, the single number mirrors the table's first
     * element and is zero for an empty table.
     */
    protected int loc_KitchenPrinterNumber = 0;
    protected int [] loc_KitchenPrinterNumberTab  = {};
    
    /**
     * A null identifier marks a product not yet written; setWriteResult fills it from the write
     * result.
     */
    protected UdrIdentifier DbId = null;
    /**
     * Loaded from Quantity and written back by asUdr; no getter or setter is shown.
     */
    protected BigDecimal loc_Quantity = TNumbersFactory.ZERO.asBigDecimal();

    /**
     * Passed on to every product this class creates, including copies from duplicate and package
     * products from getPackage.
     */
    protected IBarcodeFormatDS locBcdFmtDs = null;
    protected IProductAdditionalDS locProdDs = null;
    protected IEventJournal locLog = null;

    /**
     * Zero unless AdditionalDiscount is loaded or set; the setter stores a re-created number.
     */
    private INumber locAdditionalDiscount = TNumbersFactory.ZERO;
    
    /**
     * Starts as an empty array rather than null, so asUdr can iterate it without a check.
     */
    private String[] locGastroComments = new String[0];
    
    /**
     * Stays null unless the loaded struct has a GastroSet field or setZestawEditor is called;
     * asUdr writes GastroSet only when it is set.
     */
    IZestawEditor locZestawEditor = null;
    
    private boolean locDanieNaWage = false;
    private INumber locQuantityInBullPack = TNumbersFactory.ZERO;
    
    /**
     * Assigned only by the loading constructor and duplicate; it is exposed through getStatusOrd
     * alone.
     */
    private int locStatusOrd = 0;
 	/**
 	 * Null unless the loaded Article struct carries an ArticleId.
 	 */
 	private TProductArticle locProductArticle = null;

	/**
	 * Builds a blank product with a null identifier, so setWriteResult accepts an id later. It
	 * also sets a default VAT rate, a null package identifier and an empty kitchen printer table,
	 * and leaves names, prices and flags at the field defaults. The unit name, group and
	 * loc_catGroup ids stay null.
	 */
	protected TProduct(IBarcodeFormatDS bcdfmtds, IProductAdditionalDS prdds, IEventJournal log) {
		DbId = UdrFactory.createNullIdentifier();
		loc_vatRate = TRetailVatRateFactory.createVatRate();
		IsDeleted = false;
		loc_package = UdrFactory.createNullIdentifier();
		locBcdFmtDs = bcdfmtds;
		locProdDs = prdds;
		locLog = log;
		loc_KitchenPrinterNumberTab = new int[0];
	}

	/**
	 * Loads a product from a field struct. Fields read without a hasField check are treated as
	 * required, and the rest keep their defaults when absent. The VAT rate is read before any
	 * price because the missing half of every price pair is derived from it.
	 */
	protected TProduct(UdrStruct source, IBarcodeFormatDS bcdfmtds, IProductAdditionalDS prdds, IEventJournal log) throws ProductPropertyNotFoundException {
		try {
			locLog = log;  // przechowanie logu dla kolejnych wywolan
			locBcdFmtDs = bcdfmtds;
			locProdDs = prdds;
			
            // ProductId, IsDeleted, Name, VatRate and the unit, group and CatGroupId identifiers
            // are read without a presence check, unlike the optional fields guarded by hasField.
            DbId = source.getFieldIdentifierValue( "ProductId" );
            IsDeleted = source.getFieldBooleanValue( "IsDeleted" );
            if (source.hasField("IsActive"))
            	loc_isActive = source.getFieldBooleanValue( "IsActive" );
            loc_name = source.getFieldStringValue( "Name" );
            if (source.hasField("AbbrevName"))
            	loc_abbrevname = source.getFieldStringValue( "AbbrevName" );
            loc_vatRate = TRetailVatRateFactory.createVatRate( source.getFieldStructValue( "VatRate" ) );
            loc_unitName = source.getFieldIdentifierValue( "UnitNameId" );
            loc_productGroup = source.getFieldIdentifierValue( "ProductGroupId" );
            loc_catGroup = source.getFieldIdentifierValue("CatGroupId");
            // Net takes precedence: when both Price1Netto and Price1Brutto are present, only the
            // net value is used and gross is recomputed. A struct holding only Price1Brutto =
            // 12.30 stores 12.30 as gross and derives net with computeNettoFrom; with neither
            // field both stay zero. Levels 2 to 4, purchase and minimum follow the same pattern.
            if (source.hasField("Price1Netto")) {
	            loc_price1_net = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "Price1Netto" ) );
	            loc_price1_brt = loc_vatRate.computeBruttoFrom(loc_price1_net);
            }
            else
            if (source.hasField("Price1Brutto")) {
	            loc_price1_brt = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "Price1Brutto" ) );
	            loc_price1_net = loc_vatRate.computeNettoFrom(loc_price1_brt);
            }

            if (source.hasField("Price2Netto")) {
	            loc_price2_net = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "Price2Netto" ) );
	            loc_price2_brt = loc_vatRate.computeBruttoFrom(loc_price2_net);
            }
            else
            if (source.hasField("Price2Brutto")) {
	            loc_price2_brt = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "Price2Brutto" ) );
	            loc_price2_net = loc_vatRate.computeNettoFrom(loc_price2_brt);
            }
            
            if (source.hasField("Price3Netto")) {
	            loc_price3_net = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "Price3Netto" ) );
	            loc_price3_brt = loc_vatRate.computeBruttoFrom(loc_price3_net);
            }
            else
            if (source.hasField("Price3Brutto")) {
	            loc_price3_brt = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "Price3Brutto" ) );
	            loc_price3_net = loc_vatRate.computeNettoFrom(loc_price3_brt);
            }
            
            if (source.hasField("Price4Netto")) {
	            loc_price4_net = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "Price4Netto" ) );
	            loc_price4_brt = loc_vatRate.computeBruttoFrom(loc_price4_net);
            }
            else
            if (source.hasField("Price4Brutto")) {
                loc_price4_brt = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "Price4Brutto" ) );
                loc_price4_net = loc_vatRate.computeNettoFrom(loc_price4_brt);
            }
            
            // The purchase price takes net from PricePurchase, not from PricePurchaseNetto, and
            // gross from PricePurchaseBrutto.
            if (source.hasField("PricePurchase")) {
	            loc_pricePurchase_net = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "PricePurchase" ) );
	            loc_pricePurchase_brt = loc_vatRate.computeBruttoFrom(loc_pricePurchase_net);
            }
            else
            if (source.hasField("PricePurchaseBrutto")) {
	            loc_pricePurchase_brt = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "PricePurchaseBrutto" ) );
	            loc_pricePurchase_net = loc_vatRate.computeNettoFrom(loc_pricePurchase_brt);
            }
            
            // Reset before the checks, so a struct without either minimum field yields a zero
            // pair.
            loc_priceMin_net = TNumbersFactory.ZERO;
            loc_priceMin_brt = TNumbersFactory.ZERO;
            if (source.hasField("PriceMinNetto")) {
	            loc_priceMin_net = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "PriceMinNetto" ) );
	            loc_priceMin_brt = loc_vatRate.computeBruttoFrom(loc_priceMin_net);
            }
            else
            if (source.hasField("PriceMinBrutto")) {
	            loc_priceMin_brt = TNumbersFactory.createNumber( source.getFieldBigDecimalValue( "PriceMinBrutto" ) );
	            loc_priceMin_net = loc_vatRate.computeNettoFrom(loc_priceMin_brt);
            }
            
            // Type and PriceModifyLevel are integers mapped to enums by TRetailProductFactory; the
            // IsFuel check further down may still replace the type.
            loc_type = TRetailProductFactory.convertType( source.getFieldIntegerValue( "Type" ).intValue() );
            loc_package = source.getFieldIdentifierValue( "PackageId" );
            loc_priceModifyLevel = TRetailProductFactory.convertPriceModify( source.getFieldIntegerValue( "PriceModifyLevel" ).intValue() );
            // PKWIU and Indeks are checked by object value, so a null field leaves the
            // empty-string default instead of storing null.
            if (source.getFieldObjectValue( "PKWIU" ) != null)
                loc_pkwiu = source.getFieldStringValue( "PKWIU" );
            if (source.getFieldObjectValue( "Indeks" ) != null)
                loc_indeks = source.getFieldStringValue( "Indeks" );
            // Stored as integers; only the value 1 means true, so 0, 2 or any other number gives
            // false.
            loc_isExisable = (source.getFieldIntegerValue( "IsExisable" ).intValue() == 1);
            loc_isSeparateFiscalPrinter = (source.getFieldIntegerValue( "IsSeparateFiscalPrinter" ).intValue() == 1);
            loc_externalId = source.getFieldStringValue( "ExternalId" );
            loc_Quantity = source.getFieldBigDecimalValue( "Quantity" );
            
            // Needs both presence and a non-null value; otherwise the coefficient stays at one.
            if (source.hasField("PriceForUnit") && (source.getFieldObjectValue( "PriceForUnit" ) != null)) {
            	locPriceForUnitCoeff = TNumbersFactory.createNumber(source.getFieldBigDecimalValue( "PriceForUnit" ));
            }
            
            // PackageWeight, CustomerAge and the three required flags are reset in an else branch,
            // so absent fields always end at their defaults.
            if (source.hasField("PackageWeight"))
            	locPackageWeight = TNumbersFactory.createNumber(source.getFieldBigDecimalValue("PackageWeight"));
            else
            	locPackageWeight = TNumbersFactory.ZERO;
            
            if (source.hasField("CustomerAge"))
            	locCustomerAge = source.getFieldIntegerValue("CustomerAge");
            else
            	locCustomerAge = 0;
            
            if (source.hasField("IsQuantityRequired"))
            	loc_isQuantityRequired = source.getFieldBooleanValue("IsQuantityRequired");
            else
            	loc_isQuantityRequired = false;
            
            if (source.hasField("IsWeightRequired"))
            	loc_isWeightRequired = source.getFieldBooleanValue("IsWeightRequired");
            else
            	loc_isWeightRequired = false;

            if (source.hasField("IsVisualVerifyRequired"))
            	loc_isVisualVerifyRequired = source.getFieldBooleanValue("IsVisualVerifyRequired");
            else
            	loc_isVisualVerifyRequired = false;
            
            // A single KitchenPrinterNumber builds a one-element table; if KitchenPrinterNumberTab
            // is also present it replaces that table entirely while the single number is kept. For
            // example, KitchenPrinterNumber = 3 with a table of 5 and 7 gives number 3 and table
            // {5, 7}.
            if(source.hasField("KitchenPrinterNumber")) {
            	loc_KitchenPrinterNumber = source.getFieldIntegerValue("KitchenPrinterNumber");
            	loc_KitchenPrinterNumberTab= new int[1];
            	loc_KitchenPrinterNumberTab[0]=loc_KitchenPrinterNumber;
            } else {
            	loc_KitchenPrinterNumber = 0;
            	loc_KitchenPrinterNumberTab=new int[0];
            }
            if(source.hasField("KitchenPrinterNumberTab")) {
            	loc_KitchenPrinterNumberTab = new int[source.getFieldTableValue("KitchenPrinterNumberTab").getCount()];
            	// Each element is cast to Integer and unboxed; the table is fetched again on each
            	// pass.
            	for (int i=0; i < source.getFieldTableValue("KitchenPrinterNumberTab").getCount(); i++)
            		loc_KitchenPrinterNumberTab[i] = (Integer)source.getFieldTableValue("KitchenPrinterNumberTab").getValue(i);
            }
            
            // Runs after Type was mapped, so IsFuel = true wins over whatever Type said; IsFuel
            // false or absent leaves the mapped type.
            if ((source.hasField( "IsFuel" )) && (source.getFieldBooleanValue( "IsFuel" )))
                loc_type = ProductType.FUEL;
            
			// No else branch: without LotControl the profile id keeps its default of zero.
			if (source.hasField("LotControl"))
            	loc_lotProfileId = source.getFieldIntegerValue("LotControl");
            
			if (source.hasField("IsLocalProduct"))
            	loc_isLocalProduct = source.getFieldBooleanValue("IsLocalProduct");
            else
				loc_isLocalProduct = false;
			
			// Re-created from the BigDecimal value; zero when the field is absent.
			if (source.hasField("AdditionalDiscount"))
            	locAdditionalDiscount = TNumbersFactory.createNumber(
            							source.getFieldBigDecimalValue("AdditionalDiscount"));
			else
				locAdditionalDiscount = TNumbersFactory.ZERO;
            
			// Each description is taken only when present; missing ones keep the empty default.
			if (source.hasField("Description1")) {
            	locDescription1 = source.getFieldStringValue("Description1");
            }
			if (source.hasField("Description2")) {
            	locDescription2 = source.getFieldStringValue("Description2");
            }
			if (source.hasField("Description3")) {
            	locDescription3 = source.getFieldStringValue("Description3");
            }
			if (source.hasField("Description4")) {
            	locDescription4 = source.getFieldStringValue("Description4");
            }
			if (source.hasField("Description5")) {
            	locDescription5 = source.getFieldStringValue("Description5");
            }

			// Without this field the flag stays false; isSerialNumberRequired still consults the
			// product group.
			if (source.hasField("IsSerialNumberRequired")) {
				isSerialNumberRequired = source.getFieldBooleanValue("IsSerialNumberRequired");
			}
			
            // Each table entry is a barcode struct converted with the barcode format data source;
            // the order here fixes the positions used by loc_defaultBarcode.
            UdrTable barcodes = source.getFieldTableValue( "Barcodes" );
            for (int i=0; i<barcodes.getCount(); i++)
                loc_barcodes.add( TRetailProductFactory.createBarcode( (UdrStruct)barcodes.getValue( i ), locBcdFmtDs ) );
            
            // An empty DefaultBarcode means no default. Otherwise the code is parsed and matched
            // by normalized code against the loaded list. The loop does not stop at a match, so
            // with duplicates the last match becomes the default. A code not in the list raises
            // ProductPropertyNotFoundException, which is not a UdrException and so leaves the
            // constructor.
            String bcd = source.getFieldStringValue( "DefaultBarcode" );
            if (bcd.compareTo( "" ) == 0) {
                loc_defaultBarcode = NO_DEFAULT_BARCODE;
            }
            else {
                IBarcode bcdo = TRetailProductFactory.createBarcode( bcd, locBcdFmtDs );
                for (int i=0; i<loc_barcodes.size(); i++)
                    if (loc_barcodes.get( i ).getNormalizedCode().compareTo( bcdo.getNormalizedCode() ) == 0)
                        loc_defaultBarcode = i;
                if (loc_defaultBarcode == NO_DEFAULT_BARCODE)
                    throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Nie_znaleziono_domyslnego_barkodu") + bcd + Messages.getInstance().getString("TProduct.Nie_znaleziono_na_liscie_barkodow") );
            }
            
            // Fills the two parallel category lists from the CatVal and Cat fields of each entry,
            // keeping them the same length.
            UdrTable categories = source.getFieldTableValue( "Categories" );
            for (int i=0; i<categories.getCount(); i++) {
                loc_category.add( ((UdrStruct)categories.getValue( i )).getFieldIdentifierValue( "CatVal" ) );
                loc_categoryParent.add( ((UdrStruct)categories.getValue( i )).getFieldIdentifierValue( "Cat" ) );
            }
            
            // odczytanie ustawień zestawu gastro
            if (source.hasField("GastroSet")) {
            	// asRecipe stays empty when zestawjakoreceptura is absent; both values are passed
            	// to TZestawEditor.
            	UdrStruct zestawStruct = source.getFieldStructValue("GastroSet");
            	String asRecipe = "";
            	if (source.hasField("zestawjakoreceptura"))
               		asRecipe = source.getFieldStringValue("zestawjakoreceptura");             		
            	locZestawEditor = new TZestawEditor(zestawStruct, asRecipe);
            }
            
            // odczytanie uwag gastro
            if (source.hasField("GastroComments")) {
            	// Sized from the table count, replacing the empty default; each element is cast to
            	// String.
            	UdrTable comments = source.getFieldTableValue( "GastroComments" ); 
            	locGastroComments = new String[comments.getCount()];
            	for (int i=0; i<locGastroComments.length; i++)
            		locGastroComments[i] = (String)comments.getValue(i);
            }
            
            // False when DanieNaWage is absent; asUdr always writes it.
            if (source.hasField("DanieNaWage")) {
            	locDanieNaWage = source.getFieldBooleanValue("DanieNaWage");
            } else {
            	locDanieNaWage = false;
            }
            
            String fieldName = "QuantityInBullPack";
            // Needs a non-null value as well as the field; otherwise locQuantityInBullPack stays
            // zero.
            if (source.hasField(fieldName) && source.getFieldBigDecimalValue(fieldName) != null)
            	locQuantityInBullPack = TNumbersFactory.createNumber(source.getFieldBigDecimalValue(fieldName));
            
            fieldName = "StatusOrd";
            if (source.hasField(fieldName) && source.getFieldIntegerValue(fieldName) != null)
            	locStatusOrd = source.getFieldIntegerValue(fieldName);
            
            // artykuly dodatkowe
            fieldName = "Article";
            // An Article struct without ArticleId leaves locProductArticle null; only ArticleId
            // and Name are read from it.
            if (source.hasField(fieldName)) {
            	if (source.getFieldStructValue(fieldName).hasField("ArticleId")) {
            		Integer articleId = source.getFieldStructValue(fieldName).getFieldIntegerValue("ArticleId");
                	String articleName = source.getFieldStructValue(fieldName).getFieldStringValue("Name");
                	locProductArticle = new TProductArticle(articleId, articleName);
            	}
            }
		} catch (UdrException ex) {
			// A UdrException from any read ends loading at that point. Its stack trace is printed
			// and the constructor returns normally, leaving the fields read so far set and the
			// rest at their defaults.
			ex.printStackTrace();
		}
	}

    @Override
    public boolean isDeleted() {
        return IsDeleted;
    }

    @Override
    public IProduct duplicate(boolean copyId) {
    	
    	// Builds the copy with the three-argument constructor and the same data sources, then
    	// assigns fields one by one. Identifiers go through duplicateUdr, the VAT rate and
    	// barcodes through their own duplicate, and numbers through TNumbersFactory.createNumber.
    	// With copyId false the copy keeps the null identifier from the constructor, so after it
    	// is written, setWriteResult gives it a new id.
    	TProduct prd = new TProduct(locBcdFmtDs,locProdDs,locLog);

        prd.IsDeleted = IsDeleted;

        prd.loc_name = loc_name;
        
        prd.loc_isActive = loc_isActive;
        
        prd.loc_abbrevname = loc_abbrevname;

        prd.loc_vatRate = loc_vatRate.duplicate(true);
        
	    // A null identifier stays null in the copy rather than being duplicated.
	    if (loc_unitName != null)
	    	prd.loc_unitName = loc_unitName.duplicateUdr();
	    else
	    	prd.loc_unitName = null;
	    
	    if (loc_productGroup != null)
	    	prd.loc_productGroup = loc_productGroup.duplicateUdr();
	    else
	    	prd.loc_productGroup = null;
	    
	    if (loc_catGroup != null)
	    	prd.loc_catGroup = loc_catGroup.duplicateUdr();
	    else
	    	prd.loc_catGroup = null;

        prd.loc_price1_net = TNumbersFactory.createNumber( loc_price1_net );
        prd.loc_price2_net = TNumbersFactory.createNumber( loc_price2_net );
        prd.loc_price3_net = TNumbersFactory.createNumber( loc_price3_net );
        prd.loc_price4_net = TNumbersFactory.createNumber( loc_price4_net );

        prd.loc_price1_brt = TNumbersFactory.createNumber( loc_price1_brt);
        prd.loc_price2_brt = TNumbersFactory.createNumber( loc_price2_brt );
        prd.loc_price3_brt = TNumbersFactory.createNumber( loc_price3_brt );
        prd.loc_price4_brt = TNumbersFactory.createNumber( loc_price4_brt );
        
        prd.loc_pricePurchase_net = TNumbersFactory.createNumber( loc_pricePurchase_net );
        prd.loc_pricePurchase_brt = TNumbersFactory.createNumber( loc_pricePurchase_brt );
        
        prd.loc_priceMin_net = TNumbersFactory.createNumber( loc_priceMin_net );
        prd.loc_priceMin_brt = TNumbersFactory.createNumber( loc_priceMin_brt );

        prd.locPriceForUnitCoeff= TNumbersFactory.createNumber(locPriceForUnitCoeff);

        prd.loc_type = loc_type;

        if (loc_package != null)
        	prd.loc_package = loc_package.duplicateUdr();
        else
        	prd.loc_package = null;

        prd.loc_priceModifyLevel = loc_priceModifyLevel;

        prd.loc_pkwiu = loc_pkwiu;

        prd.loc_isExisable = loc_isExisable;
        prd.loc_isQuantityRequired = loc_isQuantityRequired;
        prd.loc_isWeightRequired = loc_isWeightRequired;
        prd.loc_isVisualVerifyRequired = loc_isVisualVerifyRequired;
        // The single kitchen printer number is copied separately from the table, so any difference
        // between them left by the loading constructor carries over.
        prd.loc_KitchenPrinterNumber=loc_KitchenPrinterNumber;
        // A new table of the same length is filled element by element, so later writes into one
        // product's table do not reach the other.
        prd.loc_KitchenPrinterNumberTab = new int[loc_KitchenPrinterNumberTab.length];
        for (int i=0; i < loc_KitchenPrinterNumberTab.length; i++)
        	prd.loc_KitchenPrinterNumberTab[i] = loc_KitchenPrinterNumberTab[i]; 
        prd.loc_isSeparateFiscalPrinter = loc_isSeparateFiscalPrinter;
        
        prd.loc_externalId = loc_externalId;
		prd.loc_lotProfileId = loc_lotProfileId;
		prd.loc_isLocalProduct = loc_isLocalProduct;
        
        prd.locAdditionalDiscount = TNumbersFactory.createNumber(locAdditionalDiscount);
        
        prd.locDescription1 = locDescription1;
        prd.locDescription2 = locDescription2;
        prd.locDescription3 = locDescription3;
        prd.locDescription4 = locDescription4;
        prd.locDescription5 = locDescription5;

        for (int i=0; i<loc_barcodes.size(); i++)
            prd.loc_barcodes.add( loc_barcodes.get( i ).duplicate( true ) );
        
        // Copies both category lists in one loop, relying on them having equal length.
        for (int i=0; i<loc_category.size(); i++) {
            prd.loc_category.add( loc_category.get( i ).duplicateUdr() );
            prd.loc_categoryParent.add( loc_categoryParent.get( i ).duplicateUdr() );
        }
        // The default position can be copied unchanged because the barcodes were copied in the
        // same order.
        prd.loc_defaultBarcode = loc_defaultBarcode;
        
        prd.locPackageWeight = TNumbersFactory.createNumber(locPackageWeight);
        
        prd.locCustomerAge = locCustomerAge;

        if (copyId)
            prd.DbId = DbId.duplicateUdr();
        
        if (locZestawEditor != null)
        	prd.locZestawEditor = locZestawEditor.duplicate();

    	// Goes through setGastroComments, which copies each string again into its own array.
    	if (locGastroComments != null) {
    		String[] v = new String[locGastroComments.length];
    		for (int i=0; i<locGastroComments.length; i++)
    			v[i] = new String(locGastroComments[i]);
    		prd.setGastroComments(v);
    	}
    	
    	prd.locDanieNaWage = locDanieNaWage;
    	prd.locQuantityInBullPack = TNumbersFactory.createNumber(locQuantityInBullPack);
    	
    	prd.locStatusOrd = locStatusOrd;
    	
    	if (locProductArticle != null) {
    		prd.locProductArticle = locProductArticle.duplicate();
    	}

    	return prd;
    }

    @Override
    public String getName() {
        return new String( loc_name );
    }

    @Override
    public void setName(String productName) {
        loc_name = productName;
    }
    
    @Override
    public void setActive(boolean active) {
        this.loc_isActive = active;
    }

    @Override
    public boolean isActive() {
        return loc_isActive;
    }
        
    @Override
    public String getAbbrevName() {
        return new String( loc_abbrevname );
    }

    @Override
    public void setAbbrevName(String productAbbrevName) {
    	loc_abbrevname = productAbbrevName;
    }    

    @Override
    public IVatRate getVatRate() {
        // Callers get a duplicate, so changing the returned rate leaves this product untouched.
        return loc_vatRate.duplicate( true );
    }

    @Override
    public void setVatRate(IVatRate vat) {
        // Stores a duplicate of the given rate but leaves stored prices alone: each net and gross
        // pair keeps the values computed under the old rate until its setter is called again.
        loc_vatRate = vat.duplicate( true );
    }

    @Override
    public INumber getDefaultPurchasePrice(boolean bruttoSrc) {
    	// Returns a number re-created from the stored one: gross when bruttoSrc is true, net when
    	// false.
    	if (bruttoSrc)
    		return TNumbersFactory.createNumber( loc_pricePurchase_brt);
    	else
    		return TNumbersFactory.createNumber( loc_pricePurchase_net );
    }

    @Override
    public void setDefaultPurchasePrice(INumber price, boolean bruttoSrc) {
    	// With bruttoSrc true the given number becomes gross and net is derived with
    	// computeNettoFrom; with false it becomes net and gross comes from computeBruttoFrom. The
    	// caller's object itself is stored, and the minimum and level price setters work the same
    	// way.
    	if (bruttoSrc) {
    		loc_pricePurchase_net = loc_vatRate.computeNettoFrom(price);
    		loc_pricePurchase_brt = price;
    	}
    	else {
    		loc_pricePurchase_net = price;
    		loc_pricePurchase_brt = loc_vatRate.computeBruttoFrom(price);
    	}
    }

    @Override
    public INumber getPriceMin( boolean bruttoSrc) {
    	if (bruttoSrc)
    		return TNumbersFactory.createNumber( loc_priceMin_brt);
    	else
    		return TNumbersFactory.createNumber( loc_priceMin_net );
    }

    @Override
    public void setPriceMin(INumber price, boolean bruttoSrc) {
    	if (bruttoSrc) {
    		loc_priceMin_net = loc_vatRate.computeNettoFrom(price);
    		loc_priceMin_brt = price;
    	}
    	else {
    		loc_priceMin_net = price;
    		loc_priceMin_brt = loc_vatRate.computeBruttoFrom(price);
    	}
    }

    @Override
    public INumber getPrice1(boolean bruttoSrc) {
    	if (bruttoSrc)
    		return TNumbersFactory.createNumber( loc_price1_brt );
    	else
    		return TNumbersFactory.createNumber( loc_price1_net );
    }

    @Override
    public void setPrice1(INumber price, boolean bruttoSrc) {
    	// setPrice1(x, true) stores x as gross and sets net to computeNettoFrom(x) at the current
    	// rate; setPrice1(x, false) does the reverse.
    	if (bruttoSrc) {
    		loc_price1_net = loc_vatRate.computeNettoFrom(price);
    		loc_price1_brt = price;
    	}
    	else {
    		loc_price1_net = price;
    		loc_price1_brt = loc_vatRate.computeBruttoFrom(price);
    	}
    }

    @Override
    public INumber getPrice2(boolean bruttoSrc) {
    	if (bruttoSrc)
    		return TNumbersFactory.createNumber( loc_price2_brt );
    	else
    		return TNumbersFactory.createNumber( loc_price2_net );
    }

    @Override
    public void setPrice2(INumber price, boolean bruttoSrc) {
    	if (bruttoSrc) {
    		loc_price2_net = loc_vatRate.computeNettoFrom(price);
    		loc_price2_brt = price;
    	}
    	else {
    		loc_price2_net = price;
    		loc_price2_brt = loc_vatRate.computeBruttoFrom(price);
    	}
    }

    @Override
    public INumber getPrice3( boolean bruttoSrc) {
    	if (bruttoSrc)
    		return TNumbersFactory.createNumber( loc_price3_brt );
    	else
    		return TNumbersFactory.createNumber( loc_price3_net );
    }

    @Override
    public void setPrice3(INumber price, boolean bruttoSrc) {
    	if (bruttoSrc) {
    		loc_price3_net = loc_vatRate.computeNettoFrom(price);
    		loc_price3_brt = price;
    	}
    	else {
    		loc_price3_net = price;
    		loc_price3_brt = loc_vatRate.computeBruttoFrom(price);
    	}
    }

    @Override
    public INumber getPrice4(boolean bruttoSrc) {
    	if (bruttoSrc)
    		return TNumbersFactory.createNumber( loc_price4_brt );
    	else
    		return TNumbersFactory.createNumber( loc_price4_net );
    }

    @Override
    public void setPrice4(INumber price, boolean bruttoSrc) {
    	if (bruttoSrc) {
    		loc_price4_net = loc_vatRate.computeNettoFrom(price);
    		loc_price4_brt = price;
    	}
    	else {
    		loc_price4_net = price;
    		loc_price4_brt = loc_vatRate.computeBruttoFrom(price);
    	}
    }

    @Override
    public IUnitName getUnitName() {
        // Resolves the stored identifier through locProdDs on every call. A null identifier, or a
        // ProductInvalidParameterException logged at WARNING level, ends with the default from
        // TRetailUnitNameFactory.createUnitName().
        IUnitName name = null;
        try {
            if (loc_unitName != null)
                name = TRetailUnitNameFactory.createUnitName( locProdDs.readUnitName( loc_unitName ) );
        }
        catch (ProductInvalidParameterException ex) {
        	locLog.logEvent(Level.WARNING, "", ex);
        }
        if (name == null)
            name = TRetailUnitNameFactory.createUnitName();
        return name;
    }

    @Override
    public void setUnitName(IUnitName unitName) {
        // Keeps only a duplicate of the unit's identifier; the unit object itself is not held.
        loc_unitName = unitName.getId().duplicateUdr();
    }

    @Override
    public ProductType getProductType() {
        return loc_type;
    }

    @Override
    public void setProductType(ProductType productType) {
        loc_type = productType;
    }

    @Override
    public IProductGroup getGroup() {
    	// Same lookup-and-fallback pattern as getUnitName: a missing property or an invalid
    	// parameter from the data source is logged and replaced by an empty group from the
    	// factory.
    	IProductGroup group = null;
        try {
            if (loc_productGroup != null)
                group = TRetailProductFactory.createProductGroup( locProdDs.readProductGroup( loc_productGroup ) );
        } catch (ProductPropertyNotFoundException ex) {
        	locLog.logEvent(Level.WARNING, "", ex);
        }
        catch (ProductInvalidParameterException ex) {
        	locLog.logEvent(Level.WARNING, "", ex);
        }
        if (group == null)
            group = TRetailProductFactory.createProductGroup();
        return group;
    }

    @Override
    public void setGroup(IProductGroup group) {
        loc_productGroup = group.getId().duplicateUdr();
    }

    @Override
    public int getBarcodeCount() {
        return loc_barcodes.size();
    }

    @Override
    public IBarcode getBarcode(int index) throws ProductPropertyNotFoundException {
    	// Valid positions run from 0 to getBarcodeCount() - 1; the returned barcode is a
    	// duplicate, so editing it does not change the list.
    	if (index >= 0 && index < loc_barcodes.size())
    		return loc_barcodes.get(index).duplicate( true );
    	else
    		throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kodu_o_tym_identyfikatorze"), "");
    }
    
    @Override
    public void setBarcode(int index, IBarcode barcode) throws ProductPropertyNotFoundException {
    	// Stores a duplicate at the position and leaves loc_defaultBarcode alone, so if that
    	// position was the default, the new barcode becomes the default.
    	if (index >= 0 && index < loc_barcodes.size())
    		loc_barcodes.set(index, barcode.duplicate( true ) );
    	else
    		throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kodu_o_tym_identyfikatorze"), "" );   	
    }
    
    @Override
    public void removeBarcode(IBarcode barcode) throws ProductPropertyNotFoundException {
        // The loop stops after the first match with i one past it, hence i - 1 below. The default
        // position is then kept on the same entry: removing the default clears it and removing an
        // earlier entry shifts it down. With barcodes A, B, C and default 2 (C), removing A ends
        // with i = 1, removes position 0 and sets the default to 1, still C.
        boolean removed = false;
        int i;
        for (i=0; (i<loc_barcodes.size()) && (!removed); i++)
            if (loc_barcodes.get( i ).getNormalizedCode().compareTo( barcode.getNormalizedCode() ) == 0)
                removed = true;
        if (removed) {
            loc_barcodes.remove(i-1);
            if (i-1 == loc_defaultBarcode)
                loc_defaultBarcode = NO_DEFAULT_BARCODE;
            else
            if ((i-1) < loc_defaultBarcode)
                loc_defaultBarcode--;
        }
        else
            throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Nie_znaleziono_kodu_do_usuniecia_na_liscie"), "" );
    }

    @Override
    public void addBarcode(IBarcode barcode, int priceLevel, String name) {
        // A barcode whose normalized code is already listed is ignored without error, so name and
        // priceLevel are not applied to the existing entry. A new barcode is duplicated, given the
        // name and price level, and appended, which leaves the default position valid.
        boolean added = false;
        for (int i=0; i<loc_barcodes.size(); i++)
            if (loc_barcodes.get( i ).getNormalizedCode().compareTo( barcode.getNormalizedCode() ) == 0)
                added = true;
        if (!added) {
        	IBarcode newBarcode = barcode.duplicate( true );
        	newBarcode.setName( name );
        	newBarcode.setPriceLevel( priceLevel );
            loc_barcodes.add( newBarcode );
        }
    }

    @Override
    public int getBarcodePriceLevel(String barcodeString) throws ProductPropertyNotFoundException {
        // barcodeString is compared as given against each normalized code, so it must already be
        // in normalized form to match. An exception while checking a barcode prints its trace and
        // returns price level 1; no match throws.
        int i=0;
        while (i<loc_barcodes.size()) {
            try {
                if (loc_barcodes.get( i ).getNormalizedCode().compareTo( barcodeString ) == 0) {
                    return loc_barcodes.get( i ).getPriceLevel();
                }
            } catch (Exception e) {
            	e.printStackTrace();
				return 1;
			}
            i++;
        }
        throw new ProductPropertyNotFoundException( Messages.getInstance().getString( "TProduct.Na_liscie_brak_barkodu" ) + barcodeString, "" );
    }

    @Override
    public String getBarcodeProductName( String barcodeString ) throws ProductPropertyNotFoundException {
    	
    	// Scans the whole list without stopping, so the last matching barcode's name wins. A blank
    	// name, or no match, falls back to the product name; exceptions are printed and skipped.
    	String s = "";
    	for( int i = 0; i< loc_barcodes.size(); i++ ){
    		try{
				if( loc_barcodes.get( i ).getNormalizedCode().compareTo( barcodeString ) == 0 )
					s = loc_barcodes.get( i ).getName();
			}catch( Exception e ){
				e.printStackTrace();
			}
    	}
    	
    	if( s.trim().length() == 0 )
    		s = loc_name;
    	
    	return new String(s);
    }

    
    /**Zmienia poziom ceny dla barkodu
     * 
     * @param indexBarcode
     * @param priceLevel
     * @throws ProductPropertyNotFoundException
     */
    @Override
    public void setBarcodePriceLevel(int indexBarcode, int priceLevel) throws ProductPropertyNotFoundException {
		// Changes the stored barcode in place, unlike setBarcode; the index is not checked here,
		// so an out-of-range value raises the list's IndexOutOfBoundsException rather than
		// ProductPropertyNotFoundException.
		loc_barcodes.get( indexBarcode ).setPriceLevel( priceLevel );
	}
    
    /**Zmienia nazwę dla barkodu
     * 
     * @param indexBarcode
     * @param name
     * @throws ProductPropertyNotFoundException
     */
    @Override
    public void setBarcodeProductName( int indexBarcode, String name ) throws ProductPropertyNotFoundException{
    	// Edits the stored barcode in place with the same unchecked index as setBarcodePriceLevel.
    	loc_barcodes.get( indexBarcode ).setName( name );
    }

    @Override
    public INumber getBarcodeMultiplier(String barcodeString) throws ProductPropertyNotFoundException {
        // Matches barcodeString against normalized codes as getBarcodePriceLevel does; an
        // exception during the check returns zero instead of propagating, and no match throws.
        for (int i=0; i<loc_barcodes.size(); i++) {
            try {
                if (loc_barcodes.get( i ).getNormalizedCode().compareTo( barcodeString ) == 0)
                    return TNumbersFactory.createNumber( loc_barcodes.get( i ).getMultiplier() );
            } catch (Exception e) {
            	return TNumbersFactory.createNumber( 0 );
			}
        }
        throw new ProductPropertyNotFoundException( Messages.getInstance().getString( "TProduct.Na_liscie_brak_barkodu" ) + barcodeString, "" );
    }

    @Override
    public IBarcode getDefaultBarcode() throws ProductPropertyNotFoundException {
        // The sentinel means there is no default at all, and a position at or beyond the list size
        // is stale; either case throws before the list is read.
        if (loc_defaultBarcode == NO_DEFAULT_BARCODE)
            throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_domyslnego_barkodu"), "");
        if (loc_defaultBarcode >= loc_barcodes.size())
            throw new ProductPropertyNotFoundException( "Błąd wewnętrzny programu - nieprawidłowa zmienna defaultBarcode", "");
        return loc_barcodes.get( loc_defaultBarcode ).duplicate( true );
    }

    @Override
    public void setAsDefaultBarcode(IBarcode barcode) {
        // A barcode already in the list just becomes the default at its position. Otherwise it is
        // appended through addBarcode with price level 1 and an empty name, and the last position
        // becomes the default. The duplicate check in addBarcode cannot skip it because no match
        // was found here.
        boolean found = false;
        for (int i=0; i<loc_barcodes.size(); i++)
            if (loc_barcodes.get( i ).getNormalizedCode().compareTo( barcode.getNormalizedCode() ) == 0) {
                found = true;
                loc_defaultBarcode = i;
                break;
            }
        if (!found) {
            addBarcode( barcode, 1, "");
            loc_defaultBarcode = loc_barcodes.size()-1;
        }
    }

    @Override
    public boolean isPackageDefined() {
        if (loc_package == null)
            return false;
        else
            if (loc_package.isNull())
                return false;
            else
                return true;
    }

    @Override
    public IProduct getPackage() throws ProductPropertyNotFoundException {
    	// Loads the package product through locProdDs into a new TProduct that shares this
    	// product's data sources. With no package, an empty product with a null identifier is
    	// returned instead of null; a read failure is wrapped in ProductPropertyNotFoundException.
    	TProduct prd = null;
        try {
            if ((loc_package != null) && (!loc_package.isNull()))
                prd = new TProduct(locProdDs.readProduct( loc_package ),locBcdFmtDs,locProdDs,locLog);
        } catch (ProductInvalidParameterException ex) {
            throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Blad_odczytu_opakowania_z_bazy"), "", ex );
        }
        if (prd == null)
            prd = new TProduct(locBcdFmtDs,locProdDs,locLog);
        return prd;
    }

    @Override
    public void setPackage(IProduct packageProd) {
        // Keeps only a duplicate of the package product's identifier.
        loc_package = packageProd.getId().duplicateUdr();
    }

    @Override
    public PriceModify getPriceModifyLevel() {
        return loc_priceModifyLevel;
    }

    @Override
    public void setPriceModifyLevel(PriceModify priceModifyLevel) {
        loc_priceModifyLevel = priceModifyLevel;
    }

    @Override
    public String getPkwiu() {
        return new String( loc_pkwiu );
    }

    @Override
    public void setPkwiu(String pkwiu) {
        loc_pkwiu = pkwiu;
    }

    @Override
    public String getIndeks() {
        return new String( loc_indeks );
    }

    @Override
    public void setIndeks(String indeks) {
        loc_indeks = indeks;
    }

    @Override
    public boolean isExisable() {
        return loc_isExisable;
    }

    @Override
    public void setExisable(boolean exisable) {
        loc_isExisable = exisable;
    }

    @Override
    public boolean isQuantityRequired() {
        return loc_isQuantityRequired;
    }

    @Override
    public boolean isWeightRequired() {
        return loc_isWeightRequired;
    }

    @Override
    public void setQuantityRequired(boolean required) {
        loc_isQuantityRequired = required;
    }

    @Override
    public void setWeightRequired(boolean required) {
        loc_isWeightRequired = required;
    }

    @Override
    public void setVisualVerifyRequired(boolean required) {
        loc_isVisualVerifyRequired = required;
    }

    @Override
    public boolean isVisualVerifyRequired() {
        return loc_isVisualVerifyRequired;
    }

    @Override
    public boolean isAdditionalFiscalPrinter() {
        return loc_isSeparateFiscalPrinter;
    }

    @Override
    public void setAdditionalFiscalPrinter(boolean separateFP) {
        loc_isSeparateFiscalPrinter = separateFP;
    }

    @Override
    public boolean isFuel() {
        if (loc_type == ProductType.FUEL)
            return true;
        else
            return false;
    }

    @Override
    public void setIsFuel(boolean b) {
        // false always sets ARTICLE, so any previous non-fuel type is replaced by ARTICLE too.
        if (b)
            loc_type = ProductType.FUEL;
        else
            loc_type = ProductType.ARTICLE;
    }

    @Override
    public int getLotProfileId() {
        return loc_lotProfileId;
    }

    @Override
    public UdrIdentifier getId() {
        return DbId.duplicateUdr();
    }

    @Override
    public void setBarcodeMultiplier(int barcodeIndex, INumber numberMultiplier) throws ProductPropertyNotFoundException {
    	loc_barcodes.get( barcodeIndex ).setMultiplier( numberMultiplier );
    }

    @Override
    public boolean isIcon() {
        // Icons are not held here: isIcon is false, getIcon returns null and setIcon ignores its
        // argument.
        return false;
    }

    @Override
    public BufferedImage getIcon() throws ProductPropertyNotFoundException {
        return null;
    }

    @Override
    public void setIcon(BufferedImage icon) {
    }

    @Override
    public int getCategoryValuesCount() {
        return loc_category.size();
    }

    @Override
    public ICategoryValue getCategoryValue(int index) throws ProductPropertyNotFoundException {
        // The index is checked against loc_category; the parallel parent list has the same length
        // because every change updates both.
        if ((index < 0) || (index >= loc_category.size()))
            throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"));
        try {
            // Reads the whole parent category and scans its values for the one whose identifier
            // equals the stored value id, returning that value object. A value no longer in its
            // category, and each failure type from reading or building the category, surfaces as
            // ProductPropertyNotFoundException with the same message.
            ICategory cat = TCategoryFactory.createCategory( locProdDs.readCategory( loc_categoryParent.get( index ) ) );
            for (int i=0; i<cat.getValuesCount(); i++) {
                if (cat.getValue( i ).getId().compareUdr( loc_category.get( index ) ) == 0) {
                    return cat.getValue( i );
                }
            }
            throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem") );
        } catch (UdrException e) {
        	throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem") );
		} catch (CategoryPropertyNotFoundException e) {
			throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"), e );
		} catch (ProductInvalidParameterException e) {
			throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"), e );
		}
    }

    @Override
    public void setCategoryValue(int index, ICategoryValue value) throws ProductPropertyNotFoundException {
        if ((index < 0) || (index >= loc_category.size()))
            throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"));
        // Stores the value's id and its parent category's id at the same position, keeping the two
        // lists aligned; the ids are stored as returned, without duplicateUdr.
        loc_category.set( index, value.getId() );
        loc_categoryParent.set( index, value.getParentCategory().getId() );
    }

    @Override
    public void removeCategoryValue(int index) throws ProductPropertyNotFoundException {
        if ((index < 0) || (index >= loc_category.size()))
            throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"));
        // Removes from both lists, so later entries shift down together.
        loc_category.remove( index );
        loc_categoryParent.remove( index );
    }

    @Override
    public void addCategoryValue(ICategoryValue value) {
        // Appends to both lists with no check for a value already present.
        loc_category.add( value.getId() );
        loc_categoryParent.add( value.getParentCategory().getId() );
    }

    @Override
    public boolean isReadOnly() {
        // Always false; asUdr writes IsReadOnly as false to match.
        return false;
    }

	@Override
	public int getCustomerAge() {
		return locCustomerAge;
	}

	@Override
	public INumber getPackageWeight() {
		// Returns the stored number itself, while setPackageWeight stores a re-created one.
		return locPackageWeight;
	}

	@Override
	public void setCustomerAge(int customerAge) {
		locCustomerAge = customerAge;
	}

	@Override
	public void setPackageWeight(INumber packageWeight) {
		locPackageWeight = TNumbersFactory.createNumber(packageWeight);
	}

    @Override
    public UdrStruct asUdr() {
        // Builds a new struct, mostly under the field names the loading constructor reads, and
        // adds IsReadOnly and VatRateId.
        TBasicUdrStruct source = new TBasicUdrStruct();
        source.addBooleanValue( "IsActive", loc_isActive );
        source.addIdentifierValue( "ProductId", DbId.duplicateUdr() );
        source.addBooleanValue( "IsDeleted", new Boolean( IsDeleted ) );
        source.addBooleanValue( "IsReadOnly", new Boolean( false ) );
        source.addStringValue( "Name", new String( loc_name ) );
        source.addStringValue( "AbbrevName", new String( loc_abbrevname ) );
        source.addStructValue( "VateRate", loc_vatRate.asUdr() );
        source.addIdentifierValue( "VatRateId", loc_vatRate.getId().duplicateUdr() );
        // loc_catGroup is written as null when unset; the unit and group identifiers are
        // duplicated directly, so they must be set before this call.
        source.addIdentifierValue( "UnitNameId", loc_unitName.duplicateUdr() );
        source.addIdentifierValue( "ProductGroupId", loc_productGroup.duplicateUdr() );
        source.addIdentifierValue( "CatGroupId", loc_catGroup != null ? loc_catGroup.duplicateUdr() : null);

        // Both net and gross of every level are written, but on reload the net field takes
        // precedence and gross is recomputed from the rate.
        source.addBigDecimalValue( "Price1Netto", loc_price1_net.asBigDecimal() );
        source.addBigDecimalValue( "Price2Netto", loc_price2_net.asBigDecimal() );
        source.addBigDecimalValue( "Price3Netto", loc_price3_net.asBigDecimal() );
        source.addBigDecimalValue( "Price4Netto", loc_price4_net.asBigDecimal() );

        source.addBigDecimalValue( "Price1Brutto", loc_price1_brt.asBigDecimal() );
        source.addBigDecimalValue( "Price2Brutto", loc_price2_brt.asBigDecimal() );
        source.addBigDecimalValue( "Price3Brutto", loc_price3_brt.asBigDecimal() );
        source.addBigDecimalValue( "Price4Brutto", loc_price4_brt.asBigDecimal() );

        // The purchase net price is written under both PricePurchase and PricePurchaseNetto; its
        // gross value is not written and is derived again from PricePurchase when read back.
        source.addBigDecimalValue( "PricePurchase", loc_pricePurchase_net.asBigDecimal() );
        source.addBigDecimalValue( "PricePurchaseNetto", loc_pricePurchase_net.asBigDecimal() );

        source.addBigDecimalValue( "PriceMinNetto", loc_priceMin_net.asBigDecimal() );
        source.addBigDecimalValue( "PriceMinBrutto", loc_priceMin_brt.asBigDecimal());

        source.addBigDecimalValue( "PriceForUnit", locPriceForUnitCoeff.asBigDecimal() );
        
        // The enum goes back to an integer through the reverse convertType mapping.
        source.addIntegerValue( "Type", TRetailProductFactory.convertType( loc_type ) );

        source.addBigDecimalValue("PackageWeight",locPackageWeight.asBigDecimal());
        
        source.addIntegerValue("CustomerAge", new Integer(locCustomerAge));
        
        source.addStringValue("Description1", new String(locDescription1));
        source.addStringValue("Description2", new String(locDescription2));
        source.addStringValue("Description3", new String(locDescription3));
        source.addStringValue("Description4", new String(locDescription4));
        source.addStringValue("Description5", new String(locDescription5));
        
        // A null package is written as a null identifier instead of null.
        source.addIdentifierValue( "PackageId", (loc_package == null) ? UdrFactory.createNullIdentifier() : loc_package.duplicateUdr() );
        source.addIntegerValue( "PriceModifyLevel", TRetailProductFactory.convertPriceModify( loc_priceModifyLevel ) );

        source.addStringValue( "PKWIU", new String( loc_pkwiu ) );
        source.addStringValue( "Indeks", new String( loc_indeks ) );
        // Integer-encoded flags are written as 1 or 0, matching the loading constructor's test for
        // 1.
        source.addIntegerValue( "IsExisable", loc_isExisable ? new Integer( 1 ) : new Integer( 0 ) );
        source.addBooleanValue("IsQuantityRequired", new Boolean(loc_isQuantityRequired));
        source.addBooleanValue("IsWeightRequired", new Boolean(loc_isWeightRequired));
        source.addBooleanValue("IsVisualVerifyRequired", new Boolean(loc_isVisualVerifyRequired));
        source.addIntegerValue("KitchenPrinterNumber",loc_KitchenPrinterNumber);
        
        // Any Throwable while building the table is caught with nothing done, and
        // KitchenPrinterNumberTab is then left out of the struct; KitchenPrinterNumber above is
        // still written.
        try {
        	TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
        	for (int i=0; i < loc_KitchenPrinterNumberTab.length; i++)
        		t.addElement(new Integer(loc_KitchenPrinterNumberTab[i]));
         	source.addTableValue("KitchenPrinterNumberTab", t);
        } catch (Throwable e) {
				
        }
        source.addIntegerValue( "IsSeparateFiscalPrinter", loc_isSeparateFiscalPrinter ? new Integer( 1 ) : new Integer( 0 ) );
        // IsFuel is written from the type, and the loading constructor lets it override Type.
        source.addBooleanValue( "IsFuel", new Boolean( loc_type == ProductType.FUEL ) );
        source.addIntegerValue("LotControl",loc_lotProfileId);
        source.addBooleanValue("IsLocalProduct", new Boolean(loc_isLocalProduct));
        source.addBigDecimalValue("AdditionalDiscount", locAdditionalDiscount.asBigDecimal());
        source.addStringValue("ExternalId", new String(loc_externalId));
        // loc_Quantity is passed through createNumber before being converted back to BigDecimal.
        source.addBigDecimalValue("Quantity",TNumbersFactory.createNumber(loc_Quantity).asBigDecimal());

        // A barcode whose asUdr fails is printed and left out of the table, so later barcodes take
        // lower positions in the written struct.
        TBaseUdrTable barcodes = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

        for (int i=0; i<loc_barcodes.size(); i++) {
            try {
                barcodes.addElement( loc_barcodes.get( i ).asUdr() );
            } catch (UdrException e) {

                e.printStackTrace();
            }
        }
        source.addTableValue( "Barcodes", barcodes );
        
        // With no default barcode, or a stale position, getDefaultBarcode throws; the trace is
        // printed and DefaultBarcode is not written.
        try {
            source.addStringValue( "DefaultBarcode", new String( getDefaultBarcode().getNormalizedCode() ) );
        } catch (ProductPropertyNotFoundException e) {
            e.printStackTrace();
        }
        
        // Each category pair is written as a struct with CatVal and Cat, the names the loading
        // constructor reads.
        TBaseUdrTable categories = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
        for (int i=0; i<loc_category.size(); i++) {
            TBasicUdrStruct category = new TBasicUdrStruct();
            category.addIdentifierValue( "CatVal", loc_category.get( i ).duplicateUdr() );
            category.addIdentifierValue( "Cat", loc_categoryParent.get( i ).duplicateUdr() );
            try {
                categories.addElement( category );
            } catch (UdrException e) {
                
                e.printStackTrace();
            }
        }
        source.addTableValue( "Categories", categories );

        // zestaw gastro
        if (getZestawEditor() != null) {
        	source.addStructValue("GastroSet", getZestawEditor().asUdr());
        }
        
        // uwagi gastro
        TBaseUdrTable comments = new TBaseUdrTable(UdrStruct.FieldType.STRING);
        for (int i=0; i<locGastroComments.length; i++) {
        	try {
        		comments.addElement(locGastroComments[i]);
        	} catch(UdrException e) {
        		e.printStackTrace();
        	}
        }
        // Always written, as an empty table when there are no comments.
        source.addTableValue("GastroComments", comments);

        source.addBooleanValue("DanieNaWage", locDanieNaWage);
        
        source.addBigDecimalValue("QuantityInBullPack", locQuantityInBullPack.asBigDecimal());
        
        source.addIntegerValue("StatusOrd", locStatusOrd);
        
        // artykuly dodatkowe
        if(locProductArticle != null) {
        	// Only the article id is written, as a top-level ArticleId field.
        	source.addIntegerValue("ArticleId", locProductArticle.getArticleId());
        }
        
        return source;
    }

    @Override
    public void setWriteResult(UdrStruct src) throws UdrException {
        // Only a product with a null identifier takes ProductId from the write result, so an
        // existing id is never replaced; IsDeleted is refreshed in both cases.
        if (DbId.isNull())
            DbId = src.getFieldIdentifierValue( "ProductId" ).duplicateUdr();
        IsDeleted = src.getFieldBooleanValue( "IsDeleted" );
    }
    @Override
	public String getExternalId() {
		return loc_externalId;
	}
    @Override
	public void setExternalId(String externalId) {
		this.loc_externalId = new String(externalId);
	}
    @Override
	public int[] getKitchenPrinterNumberTab() {
		// Returns the stored array itself, so writes into it change this product's table without
		// updating loc_KitchenPrinterNumber.
		return loc_KitchenPrinterNumberTab;
	}
    @Override
	public void setKitchenPrinterNumberTab(int[] kitchenPrinterNumberTab) {
		// Keeps the caller's array and sets the single number to its first element, or 0 for an
		// empty table; for example, {4, 6} gives number 4.
		loc_KitchenPrinterNumberTab = kitchenPrinterNumberTab;
		if (kitchenPrinterNumberTab.length==0)
			loc_KitchenPrinterNumber = 0;
		else
			loc_KitchenPrinterNumber = kitchenPrinterNumberTab[0];
	}

    @Override
	public INumber getAdditionalDiscount() {
		return locAdditionalDiscount;
	}

    @Override
	public void setAdditionalDiscount(INumber additionalDiscount) {
		locAdditionalDiscount = TNumbersFactory.createNumber(additionalDiscount);
	} 
	
    @Override
	public String getDescription(int descNum) {
		// Only numbers 1 to 5 name a description; any other returns an empty string, and
		// setDescription ignores it.
		switch (descNum) {
		case 1: return locDescription1;
		case 2: return locDescription2;
		case 3: return locDescription3;
		case 4: return locDescription4;
		case 5: return locDescription5;
		}
		return "";
	}

    @Override
	public void setDescription(int descNum, String description) {
		switch (descNum) {
		case 1: locDescription1 = description; break;
		case 2: locDescription2 = description; break;
		case 3: locDescription3 = description; break;
		case 4: locDescription4 = description; break;
		case 5: locDescription5 = description; break;
		}
	}

    @Override
   	public void setGastroComments(String[] gastroComments) {
   		
   		// Copies into a new array with each element re-created, so later changes to the caller's
   		// array do not reach this product; getGastroComments, by contrast, returns the stored
   		// array.
   		locGastroComments = new String[gastroComments.length];
   		for (int i=0; i<locGastroComments.length; i++)
   			locGastroComments[i] = new String(gastroComments[i]);
   		
   	}
   	@Override
   	public String[] getGastroComments() {
   		
   		return locGastroComments;
   	}

    @Override
	public boolean isLocalProduct() {
		return loc_isLocalProduct;
	}

    @Override
	public void setIsLocalProduct(boolean localProduct) {
		loc_isLocalProduct = localProduct;
	}

    @Override
	public void setId(UdrIdentifier id) {
		DbId = id.duplicateUdr();
	}


	@Override
	public boolean isSerialNumberRequired() {
		// The product's own flag short-circuits: only when it is false is the group read through
		// getGroup, which queries locProdDs and falls back to an empty group on failure. A product
		// with the flag false in a group that requires serial numbers returns true.
		return isSerialNumberRequired || getGroup().isSerialNumberRequired();
	}

	@Override
	public IZestawEditor getZestawEditor() {
		return locZestawEditor;
	}

	@Override
	public void setZestawEditor(IZestawEditor gastroSet) {
		// Stores the editor object itself; duplicate is where it gets copied.
		locZestawEditor = gastroSet;
	}

	@Override
	public INumber getPriceForUnitCoeff() {
		return locPriceForUnitCoeff;
	}
	
	@Override
	public void setPriceForUnitCoeff(INumber priceForUnit) {
		// Stores the given number as is, while the loading constructor and duplicate build new
		// ones.
		locPriceForUnitCoeff = priceForUnit; 
	}

	@Override
	public boolean isDanieNaWage() {
		return locDanieNaWage;
	}

	@Override
	public void setDanieNaWage(boolean danieNaWage) {
		locDanieNaWage = danieNaWage;
	}

	@Override
	public UdrIdentifier getCatGroupId() {
		// Returns the stored identifier itself, not a duplicate; it may be null when no CatGroupId
		// was loaded or set.
		return loc_catGroup;
	}
	
	@Override
	public void setCatGroupId(UdrIdentifier catId) {
		loc_catGroup = catId;
	}

	@Override
	public INumber getQuantityInBullPack() {
		return locQuantityInBullPack;
	}

	@Override
	public void setQuantityInBullPack(INumber quantityInBullPack) {
		// Stores the given number as is; asUdr converts it with asBigDecimal, so it must not be
		// null.
		this.locQuantityInBullPack = quantityInBullPack;
	}

	@Override
	public int getStatusOrd() {
		return locStatusOrd;
	}

	@Override
	public TProductArticle getProductArticle() {
		// Null unless the loaded Article struct had an ArticleId or this product was duplicated
		// from one that had it.
		return locProductArticle;
		
	}

}
