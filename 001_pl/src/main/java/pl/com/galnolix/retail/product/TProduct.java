/*
 * Holds one retail product in memory. It is built either blank or from a UDR struct read from the
 * store, edited through getters and setters, copied with duplicate, and turned back into a UDR
 * struct by asUdr for writing, after which setWriteResult takes over the assigned id and deleted
 * flag. Each price level is held as a net and gross pair that stay consistent through the current
 * VAT rate. Barcodes and category values live in lists, and the default barcode is tracked as an
 * index into the barcode list. Unit name, product group, category details and the package product
 * are stored only as identifiers and are read on demand through the injected product data source;
 * read failures are either logged to the event journal or rethrown as
 * ProductPropertyNotFoundException.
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

/**
 * Many getters hand out copies, such as new strings, new numbers, duplicated barcodes, VAT rates
 * and identifiers, so a caller editing a returned object does not change this product; changes go
 * through the setters.
 */
public class TProduct implements IProduct {
	protected INumber		locPackageWeight	= TNumbersFactory.ZERO;
	protected String		locDescription1		= "";
	protected String		locDescription2		= "";
	protected String		locDescription3		= "";
	protected String		locDescription4		= "";
	protected String		locDescription5		= "";
	/**
	 * Zero is also the value taken when the source record has no CustomerAge field.
	 */
	protected int			locCustomerAge		= 0;

	protected boolean		IsDeleted			= false;
	/**
	 * Sentinel for loc_defaultBarcode meaning no barcode is marked as default; any other value is
	 * an index into loc_barcodes.
	 */
	protected static final int	NO_DEFAULT_BARCODE	= -1;

	protected String			loc_name				= "";
	protected boolean			loc_isActive			= true;
	protected String			loc_abbrevname			= "";
	/**
	 * Every net/gross conversion in the price setters and in the reading constructor goes through
	 * this rate, so it has to be set before prices are assigned.
	 */
	protected IVatRate		loc_vatRate			= null;
	/**
	 * Only the identifier is kept; getUnitName reads the full unit name through locProdDs on each
	 * call.
	 */
	protected UdrIdentifier		loc_unitName			= null;
	protected UdrIdentifier		loc_productGroup		= null;
	/**
	 * Each price level has a _net and a _brt field. A setter stores the value it is given on one
	 * side and derives the other side with loc_vatRate, so the pair always describes the same
	 * price.
	 */
	protected INumber			loc_price1_net			= TNumbersFactory.createNumber(0);
	protected INumber			loc_price2_net			= TNumbersFactory.createNumber(0);
	protected INumber			loc_price3_net			= TNumbersFactory.createNumber(0);
	protected INumber			loc_price4_net			= TNumbersFactory.createNumber(0);
	protected INumber			loc_price1_brt			= TNumbersFactory.createNumber(0);
	protected INumber			loc_price2_brt			= TNumbersFactory.createNumber(0);
	protected INumber			loc_price3_brt			= TNumbersFactory.createNumber(0);
	protected INumber			loc_price4_brt			= TNumbersFactory.createNumber(0);
	protected INumber			loc_pricePurchase_net	= TNumbersFactory.createNumber(0);
	protected INumber			loc_pricePurchase_brt	= TNumbersFactory.createNumber(0);
	protected INumber			loc_priceMin_net		= TNumbersFactory.createNumber(0);
	protected INumber			loc_priceMin_brt		= TNumbersFactory.createNumber(0);
	/**
	 * The reading constructor and setIsFuel can replace this with FUEL, and isFuel is just a check
	 * for that value.
	 */
	protected ProductType		loc_type				= ProductType.ARTICLE;
	/**
	 * Identifier of another product record used as this product's package; a null reference or a
	 * null identifier both mean no package.
	 */
	protected UdrIdentifier		loc_package				= null;
	protected PriceModify		loc_priceModifyLevel	= PriceModify.ALWAYS;
	protected String			loc_pkwiu				= "";
	protected String			loc_indeks				= "";
	protected boolean			loc_isExisable			= false;
	protected boolean			loc_isQuantityRequired	= false;
	protected boolean			loc_isWeightRequired	= false;
	protected boolean			loc_isSeparateFiscalPrinter	= false;	// oznaczenie czy artykuł ma być fiskalizowany oddzielną drukarką fiskalną
	protected boolean			loc_isLotControl		= false;
	protected boolean			loc_isLocalProduct		= false;
	protected boolean			isSerialNumberRequired	= false;

	protected String			loc_externalId			= "";

	/**
	 * Barcode order matters because loc_defaultBarcode stores a position in this list, and
	 * removeBarcode shifts that position when it removes an earlier entry.
	 */
	protected ArrayList<IBarcode>	loc_barcodes	= new ArrayList<IBarcode>();
	/**
	 * loc_category and loc_categoryParent are parallel lists: entry n of the first is a category
	 * value id and entry n of the second is the id of the category it belongs to. Every add, set
	 * and remove touches both at the same index.
	 */
	protected ArrayList<UdrIdentifier>	loc_category			= new ArrayList<UdrIdentifier>();
	protected ArrayList<UdrIdentifier>	loc_categoryParent	= new ArrayList<UdrIdentifier>();
	protected int					loc_defaultBarcode				= NO_DEFAULT_BARCODE;
	protected int					loc_KitchenPrinterNumber		= 0;

	/**
	 * Holds a null identifier until the record is first written; setWriteResult then fills in the
	 * id the store assigned.
	 */
	protected UdrIdentifier		DbId			= null;
	protected BigDecimal		loc_Quantity	= TNumbersFactory.ZERO.asBigDecimal();

	/**
	 * The three injected services are passed on unchanged to copies and to the package product, so
	 * all related products share the same data sources and journal.
	 */
	protected IBarcodeFormatDS			locBcdFmtDs			= null;
	protected IProductAdditionalDS		locProdDs			= null;
	protected IEventJournal				locLog				= null;
	private INumber				locAdditionalDiscount	= TNumbersFactory.ZERO;

	private String[]				locGastroComments		= new String[0];

	IZestawEditor	locZestawEditor			= null;

	/**
	 * Builds an empty product. It gets a null id, a default VAT rate and a null package
	 * identifier, while the unit name and product group stay null references, which getUnitName
	 * and getGroup turn into default objects.
	 */
	protected TProduct(IBarcodeFormatDS dsInjection, IProductAdditionalDS prdInjection, IEventJournal logInjection) {
		DbId 			= UdrFactory.createNullIdentifier();
		loc_vatRate 	= TRetailVatRateFactory.createVatRate();
		IsDeleted 		= false;
		loc_package 	= UdrFactory.createNullIdentifier();

		locBcdFmtDs		= dsInjection;
		locProdDs		= prdInjection;
		locLog			= logInjection;
	}
	/**
	 * Loads a product from a store record. All reads run inside one try block, so a UdrException
	 * prints its stack trace and leaves the object with only the fields read before the failure.
	 * ProductPropertyNotFoundException, which the default-barcode check can throw, is not caught
	 * here and reaches the caller.
	 */
	protected TProduct(UdrStruct udr, IBarcodeFormatDS dsInjection, IProductAdditionalDS prdInjection, IEventJournal logInjection)
	throws ProductPropertyNotFoundException {
		try {
			locLog			= logInjection;
			locBcdFmtDs		= dsInjection;
			locProdDs		= prdInjection;

			DbId 			= (UdrIdentifier)udr.getFieldIdentifierValue("ProductId");
			IsDeleted 		= (Boolean)udr.getFieldBooleanValue("IsDeleted");
			loc_name 		= (String)udr.getFieldStringValue("Name");
			// AbbrevName is optional; when it is absent the field keeps its empty-string default.
			if(udr.hasField("AbbrevName")) {
				loc_abbrevname 	= (String)udr.getFieldStringValue("AbbrevName");
			}
			// The VAT rate is read before any price because every price branch below derives its
			// missing side from it.
			loc_vatRate 	= (IVatRate)TRetailVatRateFactory.createVatRate((UdrStruct)udr.getFieldStructValue("VatRate"));

			loc_unitName 	= (UdrIdentifier)udr.getFieldIdentifierValue("UnitNameId");
			loc_productGroup= (UdrIdentifier)udr.getFieldIdentifierValue("ProductGroupId");
			// The net field takes precedence: when both Price1Netto and Price1Brutto are present,
			// the gross value is recomputed from the net and the stored gross is ignored. When
			// neither is present, both sides stay at zero. Levels 2 to 4 and the purchase price
			// follow the same rule.
			if (udr.hasField("Price1Netto")) {
				loc_price1_net 	= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("Price1Netto"));
				loc_price1_brt	= loc_vatRate.computeBruttoFrom(loc_price1_net);
			} else if(udr.hasField("Price1Brutto")) {
				loc_price1_brt	= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("Price1Brutto"));
				loc_price1_net	= loc_vatRate.computeNettoFrom(loc_price1_brt);
			}
			
			if (udr.hasField("Price2Netto")) {
				loc_price2_net 	= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("Price2Netto"));
				loc_price2_brt	= loc_vatRate.computeBruttoFrom(loc_price2_net);
			} else if(udr.hasField("Price2Brutto")) {
				loc_price2_brt	= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("Price2Brutto"));
				loc_price2_net	= loc_vatRate.computeNettoFrom(loc_price2_brt);
			}

			if (udr.hasField("Price3Netto")) {
				loc_price3_net 	= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("Price3Netto"));
				loc_price3_brt	= loc_vatRate.computeBruttoFrom(loc_price3_net);
			} else if(udr.hasField("Price3Brutto")) {
				loc_price3_brt	= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("Price3Brutto"));
				loc_price3_net	= loc_vatRate.computeNettoFrom(loc_price3_brt);
			}

			if (udr.hasField("Price4Netto")) {
				loc_price4_net 	= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("Price4Netto"));
				loc_price4_brt	= loc_vatRate.computeBruttoFrom(loc_price4_net);
			} else if(udr.hasField("Price4Brutto")) {
				loc_price4_brt	= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("Price4Brutto"));
				loc_price4_net	= loc_vatRate.computeNettoFrom(loc_price4_brt);
			}
			
			if(udr.hasField("PricePurchase")) {
				loc_pricePurchase_net= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("PricePurchase"));
				loc_pricePurchase_brt= loc_vatRate.computeBruttoFrom(loc_pricePurchase_net);
			} else if(udr.hasField("PricePurchaseBrutto")) {
				loc_pricePurchase_brt = TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("PricePurchaseBrutto"));
				loc_pricePurchase_net = loc_vatRate.computeNettoFrom(loc_pricePurchase_brt);
			}

			// Both minimum prices are reset to zero first, so a record with neither PriceMinNetto
			// nor PriceMinBrutto gives a zero minimum price.
			loc_priceMin_net = TNumbersFactory.ZERO;
			loc_priceMin_brt = TNumbersFactory.ZERO;
			if (udr.hasField("PriceMinNetto")) {
				loc_priceMin_net= TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("PriceMinNetto"));
				loc_priceMin_brt= loc_vatRate.computeBruttoFrom(loc_priceMin_net);
			} else {
				if(udr.hasField("PriceMinBrutto")) {
					loc_priceMin_brt = TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("PriceMinBrutto"));
					loc_priceMin_net = loc_vatRate.computeNettoFrom(loc_priceMin_brt);
				}
			}

			// Type and PriceModifyLevel arrive as integer codes and are mapped to enums by the
			// factory; asUdr uses the reverse conversions.
			loc_type 		= TRetailProductFactory.convertType(((Integer)udr.getFieldIntegerValue("Type")).intValue());
			loc_package 	= udr.getFieldIdentifierValue("PackageId");
			loc_priceModifyLevel 	= TRetailProductFactory.convertPriceModify(((Integer)udr.getFieldIntegerValue("PriceModifyLevel")).intValue());

			// A null PKWIU or Indeks leaves the empty-string default in place, so the getters can
			// wrap the value in new String without a null check.
			if (udr.getFieldObjectValue("PKWIU") != null)	loc_pkwiu 	= (String)udr.getFieldStringValue("PKWIU");
			if (udr.getFieldObjectValue("Indeks") != null)	loc_indeks 	= (String)udr.getFieldStringValue("Indeks");

			// These two flags are stored as integers, and only the value 1 counts as true; 0, 2 or
			// any other value gives false.
			loc_isExisable 	= (((Integer)udr.getFieldIntegerValue("IsExisable")).intValue() == 1);

			loc_isSeparateFiscalPrinter = (((Integer)udr.getFieldIntegerValue("IsSeparateFiscalPrinter")).intValue() == 1);

			// ExternalId and Quantity are read without a presence check, unlike most of the
			// optional fields around them.
			loc_externalId	= (String)udr.getFieldStringValue("ExternalId");
			loc_Quantity	= (BigDecimal)udr.getFieldBigDecimalValue("Quantity");
			
			if(udr.hasField("PackageWeight")) {
				locPackageWeight = TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("PackageWeight"));
			} else {
				locPackageWeight = TNumbersFactory.ZERO;
			}

			if(udr.hasField("CustomerAge")) {
				locCustomerAge = (int)udr.getFieldIntegerValue("CustomerAge");
			} else {
				locCustomerAge = 0;
			}

			if(udr.hasField("IsQuantityRequired")) {
				loc_isQuantityRequired = (boolean)udr.getFieldBooleanValue("IsQuantityRequired");
			} else {
				loc_isQuantityRequired = false;
			}

			if(udr.hasField("IsWeightRequired")) {
				loc_isWeightRequired = (boolean)udr.getFieldBooleanValue("IsWeightRequired");
			} else {
				loc_isWeightRequired = false;
			}

			if(udr.hasField("KitchenPrinterNumber")) {
				loc_KitchenPrinterNumber = (int)udr.getFieldIntegerValue("KitchenPrinterNumber");
			} else {
				loc_KitchenPrinterNumber = 0;
			}
			
			// This runs after Type has been converted, so a true IsFuel overrides whatever type
			// the record gave. A false or missing IsFuel leaves the converted type as it is.
			if(udr.hasField("IsFuel")) {
				if((boolean)udr.getFieldBooleanValue("IsFuel")) {
					loc_type = ProductType.FUEL;
				}
			}
			if(udr.hasField("IsLotControl")) {
				loc_isLotControl = (boolean)udr.getFieldBooleanValue("IsLotControl");
			} else {
				loc_isLotControl = false;
			}
			if(udr.hasField("IsLocalProduct")) {
				loc_isLocalProduct = (boolean)udr.getFieldBooleanValue("IsLocalProduct");
			} else {
				loc_isLocalProduct = false;
			}
			if(udr.hasField("AdditionalDiscount")) {
				locAdditionalDiscount = TNumbersFactory.createNumber((BigDecimal)udr.getFieldBigDecimalValue("AdditionalDiscount"));
			} else {
				locAdditionalDiscount = TNumbersFactory.ZERO;
			}
			if(udr.hasField("Description1")) {
				locDescription1	= (String)udr.getFieldStringValue("Description1");
			}
			if(udr.hasField("Description2")) {
				locDescription2	= (String)udr.getFieldStringValue("Description2");
			}
			if(udr.hasField("Description3")) {
				locDescription3	= (String)udr.getFieldStringValue("Description3");
			}
			if(udr.hasField("Description4")) {
				locDescription4	= (String)udr.getFieldStringValue("Description4");
			}
			if(udr.hasField("Description5")) {
				locDescription5	= (String)udr.getFieldStringValue("Description5");
			}
			// Only the product's own flag is stored here; isSerialNumberRequired also consults the
			// product group.
			if(udr.hasField("IsSerialNumberRequired")) {
				this.isSerialNumberRequired	= udr.getFieldBooleanValue("IsSerialNumberRequired");
			}

			// Each barcode row is turned into an IBarcode through the factory with the injected
			// format data source, which determines how codes are normalized for all later
			// comparisons.
			UdrTable barcodes	= udr.getFieldTableValue("Barcodes");
			for(int n = 0; n < barcodes.getCount(); n++)  {
				loc_barcodes.add(TRetailProductFactory.createBarcode((UdrStruct)barcodes.getValue(n), locBcdFmtDs));
			}
			// The default barcode is stored as a code string, not an index. An empty string means
			// no default; otherwise it is parsed the same way as the list entries and matched by
			// normalized code.
			String defbcd = (String)udr.getFieldStringValue("DefaultBarcode");
			if(defbcd.compareTo("") == 0) {
				loc_defaultBarcode = NO_DEFAULT_BARCODE;
			} else {
				IBarcode lookupbcd = TRetailProductFactory.createBarcode(defbcd, locBcdFmtDs);
				// The loop has no break, so if several barcodes share the normalized code, the
				// last one wins; for example, matches at positions 0 and 2 set the index to 2.
				for(int n = 0; n < loc_barcodes.size(); n++) {
					if(((IBarcode)loc_barcodes.get(n)).getNormalizedCode().compareTo(lookupbcd.getNormalizedCode()) == 0) {
						loc_defaultBarcode = n;
					}
				}
				// A default code that matches no barcode in the list makes the whole load fail
				// instead of leaving the product without a default.
				if(loc_defaultBarcode == NO_DEFAULT_BARCODE) {
					throw new ProductPropertyNotFoundException(
							 Messages.getInstance().getString("TProduct.Nie_znaleziono_domyslnego_barkodu") + defbcd + Messages.getInstance().getString("TProduct.Nie_znaleziono_na_liscie_barkodow"));
				}
			}

			// Each category row supplies the value id (CatVal) and its parent category id (Cat),
			// which are appended at the same index of the two parallel lists.
			UdrTable categories	= udr.getFieldTableValue("Categories");
			for(int n = 0; n < categories.getCount(); n++)  {
				loc_category.add(((UdrStruct)categories.getValue(n)).getFieldIdentifierValue("CatVal"));
				loc_categoryParent.add(((UdrStruct)categories.getValue(n)).getFieldIdentifierValue("Cat"));
			}

			//gastro:
			if(udr.hasField("GastroSet")){
				// The optional set definition is wrapped in a TZestawEditor; when GastroSet is
				// absent the editor stays null and asUdr writes no GastroSet field.
				UdrStruct zestaw=udr.getFieldStructValue("GastroSet");
				locZestawEditor=new TZestawEditor(zestaw);
			}
			if(udr.hasField("GastroComments")){
				// Each table element is cast directly to String, so the table is expected to hold
				// string elements, which is how asUdr writes it.
				UdrTable comments=udr.getFieldTableValue("GastroComments");
				locGastroComments=new String[comments.getCount()];
				for(int i=0;i<locGastroComments.length;i++){
					locGastroComments[i]=(String)comments.getValue(i);
				}
			}
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}

	public boolean isDeleted() {
		return IsDeleted;
	}

	/**
	 * Builds a copy through the blank constructor and then copies the fields across, duplicating
	 * numbers, identifiers, barcodes and the VAT rate so the copy shares none of them with this
	 * product. When id is false the copy keeps the null id from the blank constructor.
	 */
	public  IProduct duplicate(boolean id)
	{
		TProduct retval 	= new TProduct(locBcdFmtDs, locProdDs, locLog);
		retval.IsDeleted 	= IsDeleted;
		retval.loc_name 	= loc_name;
		retval.loc_isActive = loc_isActive;
		retval.loc_abbrevname = loc_abbrevname;
		// Null checks are needed for the unit name, group and package identifiers because the
		// blank constructor leaves the first two null and setters may replace any of them.
		retval.loc_vatRate 	= loc_vatRate.duplicate(true);
		if (loc_unitName != null)
			retval.loc_unitName 	= (UdrIdentifier)loc_unitName.duplicateUdr();
		else
			retval.loc_unitName 	= null;
		if (loc_productGroup != null)
			retval.loc_productGroup = (UdrIdentifier)loc_productGroup.duplicateUdr();
		else
			retval.loc_productGroup = null;
		retval.loc_price1_net 		= TNumbersFactory.createNumber(loc_price1_net);
		retval.loc_price2_net 		= TNumbersFactory.createNumber(loc_price2_net);
		retval.loc_price3_net 		= TNumbersFactory.createNumber(loc_price3_net);
		retval.loc_price4_net 		= TNumbersFactory.createNumber(loc_price4_net);
		retval.loc_price1_brt 		= TNumbersFactory.createNumber(loc_price1_brt);
		retval.loc_price2_brt 		= TNumbersFactory.createNumber(loc_price2_brt);
		retval.loc_price3_brt 		= TNumbersFactory.createNumber(loc_price3_brt);
		retval.loc_price4_brt 		= TNumbersFactory.createNumber(loc_price4_brt);
		retval.loc_pricePurchase_net 	= TNumbersFactory.createNumber(loc_pricePurchase_net);
		retval.loc_pricePurchase_brt 	= TNumbersFactory.createNumber(loc_pricePurchase_brt);
		retval.loc_priceMin_net 		= TNumbersFactory.createNumber(loc_priceMin_net);
		retval.loc_priceMin_brt 		= TNumbersFactory.createNumber(loc_priceMin_brt);
		retval.loc_type = loc_type;
		if (loc_package != null)
			retval.loc_package 		= (UdrIdentifier)loc_package.duplicateUdr();
		else
			retval.loc_package 		= null;
		retval.loc_priceModifyLevel = loc_priceModifyLevel;
		retval.loc_pkwiu 		= loc_pkwiu;
		retval.loc_isExisable 	= loc_isExisable;
		retval.loc_isQuantityRequired 	= loc_isQuantityRequired;
		retval.loc_isWeightRequired 	= loc_isWeightRequired;
		retval.loc_KitchenPrinterNumber = loc_KitchenPrinterNumber;
		retval.loc_isSeparateFiscalPrinter = loc_isSeparateFiscalPrinter;
		retval.loc_externalId	= loc_externalId;
		retval.loc_isLotControl = loc_isLotControl;
		retval.loc_isLocalProduct = loc_isLocalProduct;
		retval.locAdditionalDiscount = TNumbersFactory.createNumber(locAdditionalDiscount);
		retval.locDescription1	= locDescription1;
		retval.locDescription2	= locDescription2;
		retval.locDescription3	= locDescription3;
		retval.locDescription4	= locDescription4;
		retval.locDescription5	= locDescription5;

		int n;

		// Barcodes are copied in their original order, so loc_defaultBarcode copied further down
		// points at the matching barcode in the copy.
		for(n = 0; n < loc_barcodes.size(); n++)
		{
			retval.loc_barcodes.add(loc_barcodes.get(n).duplicate(true));
		}
		// The loop is bounded by loc_category alone and reads loc_categoryParent at the same
		// index, which relies on the two lists always having the same length.
		for(n = 0; n < loc_category.size(); n++)
		{
			retval.loc_category.add((UdrIdentifier)loc_category.get(n).duplicateUdr());
			retval.loc_categoryParent.add((UdrIdentifier)loc_categoryParent.get(n).duplicateUdr());
		}

		retval.loc_defaultBarcode = loc_defaultBarcode;
		retval.locPackageWeight = TNumbersFactory.createNumber(locPackageWeight);
		retval.locCustomerAge = locCustomerAge;

		// A copy made with id true refers to the same store record as this product.
		if(id) {
			retval.DbId			= (UdrIdentifier)DbId.duplicateUdr();
		}
		if(locZestawEditor!=null){
			retval.locZestawEditor=locZestawEditor.duplicate();
		}
		// Each comment string is copied, and setGastroComments then copies the array again.
		if(locGastroComments!=null){
			String[] comments=new String[locGastroComments.length];
			for(int i=0;i<locGastroComments.length;i++){
				comments[i]=new String(locGastroComments[i]);
			}
			retval.setGastroComments(comments);
		}
		return (IProduct)retval;
	}

	public String getName() {
		return new String(loc_name);
	}

	public void setName(String pName) {
		loc_name = pName;
	}

	public void setActive(boolean pActive) {
		loc_isActive = pActive;
	}

	public boolean isActive() {
		return loc_isActive;
	}

	public String getAbbrevName() {
		return new String(loc_abbrevname);
	}

	public void setAbbrevName(String pName) {
		loc_abbrevname = pName;
	}

	/**
	 * Both the getter and the setter duplicate the rate, so changing the rate object afterwards
	 * never affects this product's stored prices or conversions.
	 */
	public IVatRate getVatRate() {
		return loc_vatRate.duplicate(true);
	}

	public void setVatRate(IVatRate vatRate) {
		loc_vatRate = vatRate.duplicate(true);
	}

	public INumber getDefaultPurchasePrice(boolean isGrossPrice) {
		if(isGrossPrice) {
			return TNumbersFactory.createNumber(loc_pricePurchase_brt);
		} else {
			return TNumbersFactory.createNumber(loc_pricePurchase_net);
		}
	}

	/**
	 * isGrossPrice says which side priceDefault is. That side is stored as given and the other
	 * side is derived with the current VAT rate. For example, setting a gross price G stores G as
	 * the gross value and computeNettoFrom(G) as the net value.
	 */
	public void setDefaultPurchasePrice(INumber priceDefault,
			boolean isGrossPrice) {
		if(isGrossPrice) {
			loc_pricePurchase_net = loc_vatRate.computeNettoFrom(priceDefault);
			loc_pricePurchase_brt = priceDefault;
		} else {
			loc_pricePurchase_net = priceDefault;
			loc_pricePurchase_brt = loc_vatRate.computeBruttoFrom(priceDefault);
		}
	}

	/**
	 * Reads the minimum price on either side. The gross and net values come from the same pair, so
	 * both describe one price.
	 */
	public INumber getPriceMin(boolean isGrossPrice) {
		if(isGrossPrice) {
			return TNumbersFactory.createNumber(loc_priceMin_brt);
		} else {
			return TNumbersFactory.createNumber(loc_priceMin_net);
		}
	}

	public void setPriceMin(INumber priceMin, boolean isGrossPrice) {
		if(isGrossPrice) {
			loc_priceMin_net = loc_vatRate.computeNettoFrom(priceMin);
			loc_priceMin_brt = priceMin;
		} else {
			loc_priceMin_net = priceMin;
			loc_priceMin_brt = loc_vatRate.computeBruttoFrom(priceMin);
		}
	}

	public INumber getPrice1(boolean isGrossPrice) {
		if(isGrossPrice) {
			return TNumbersFactory.createNumber(loc_price1_brt);
		} else {
			return TNumbersFactory.createNumber(loc_price1_net);
		}
	}

	/**
	 * Uses the same rule as the purchase-price setter: the side named by isGrossPrice is kept and
	 * the other side is derived from it. setPrice2 to setPrice4 work the same way for their
	 * levels.
	 */
	public void setPrice1(INumber price1, boolean isGrossPrice) {
		if(isGrossPrice) {
			loc_price1_net = loc_vatRate.computeNettoFrom(price1);
			loc_price1_brt = price1;
		} else {
			loc_price1_net = price1;
			loc_price1_brt = loc_vatRate.computeBruttoFrom(price1);
		}
	}

	public INumber getPrice2(boolean isGrossPrice) {
		if(isGrossPrice) {
			return (INumber)TNumbersFactory.createNumber(loc_price2_brt);
		} else {
			return (INumber)TNumbersFactory.createNumber(loc_price2_net);
		}
	}

	public void setPrice2(INumber price2, boolean isGrossPrice) {
		if(isGrossPrice) {
			loc_price2_net = loc_vatRate.computeNettoFrom(price2);
			loc_price2_brt = price2;
		} else {
			loc_price2_net = price2;
			loc_price2_brt = loc_vatRate.computeBruttoFrom(price2);
		}
	}

	public INumber getPrice3(boolean isGrossPrice) {
		if(isGrossPrice) {
			return (INumber)TNumbersFactory.createNumber(loc_price3_brt);
		} else {
			return (INumber)TNumbersFactory.createNumber(loc_price3_net);
		}
	}

	public void setPrice3(INumber price3, boolean isGrossPrice) {
		if(isGrossPrice) {
			loc_price3_net = loc_vatRate.computeNettoFrom(price3);
			loc_price3_brt = price3;
		} else {
			loc_price3_net = price3;
			loc_price3_brt = loc_vatRate.computeBruttoFrom(price3);
		}
	}

	public INumber getPrice4(boolean isGrossPrice) {
		if(isGrossPrice) {
			return (INumber)TNumbersFactory.createNumber(loc_price4_brt);
		} else {
			return (INumber)TNumbersFactory.createNumber(loc_price4_net);
		}
	}

	public void setPrice4(INumber price4, boolean isGrossPrice) {
		if(isGrossPrice) {
			loc_price4_net = loc_vatRate.computeNettoFrom(price4);
			loc_price4_brt = price4;
		} else {
			loc_price4_net = price4;
			loc_price4_brt = loc_vatRate.computeBruttoFrom(price4);
		}
	}

	/**
	 * Resolves the stored unit-name id through the data source. A null id or a read failure, which
	 * is logged at WARNING, gives a default unit name instead of null, so callers always receive
	 * an object.
	 */
	public IUnitName getUnitName() {
		IUnitName retval = null;
		try {
			if(loc_unitName != null)
			retval = TRetailUnitNameFactory.createUnitName(
					(UdrStruct)locProdDs.readUnitName(loc_unitName));
		} catch (ProductInvalidParameterException e) {
			locLog.logEvent(Level.WARNING, "", e);
		}
		if(retval == null) {
			retval = TRetailUnitNameFactory.createUnitName();
		}
		return retval;
	}

	public void setUnitName(IUnitName unitName) {
		// Only the id of the given unit name is kept; its other data is read again by getUnitName.
		loc_unitName = (UdrIdentifier)unitName.getId().duplicateUdr();
	}

	public ProductType getProductType() {
		return loc_type;
	}

	public void setProductType(ProductType productType) {
		loc_type = productType;
	}

	/**
	 * Reads the group through the data source on each call. Both read exceptions are logged and
	 * replaced by a default group, so callers such as isLotControl and isSerialNumberRequired
	 * never receive null from here.
	 */
	public IProductGroup getGroup() {
		IProductGroup retval = null;
		try {
			if(loc_productGroup != null)
				retval = TRetailProductFactory.createProductGroup(
						(UdrStruct)locProdDs.readProductGroup(loc_productGroup));

		} catch (ProductPropertyNotFoundException e) {
			locLog.logEvent(Level.WARNING, "", e);
		} catch (ProductInvalidParameterException e) {
			locLog.logEvent(Level.WARNING, "", e);
		}
		if(retval == null) {
			retval = TRetailProductFactory.createProductGroup();
		}
		return retval;
	}

	public void setGroup(IProductGroup group) {
		loc_productGroup = (UdrIdentifier)group.getId().duplicateUdr();
	}

	public int getBarcodeCount() {
		return loc_barcodes.size();
	}

	/**
	 * Valid indexes run from 0 to getBarcodeCount() - 1; anything else raises
	 * ProductPropertyNotFoundException. The returned barcode is a copy.
	 */
	public IBarcode getBarcode(int n) throws ProductPropertyNotFoundException {
		if((n < 0) || (n >= loc_barcodes.size())) {
			throw new ProductPropertyNotFoundException(
					Messages.getInstance().getString("TProduct.Brak_kodu_o_tym_identyfikatorze"), "");
		}
		return loc_barcodes.get(n).duplicate(true);
	}

	/**
	 * Replaces the barcode at n with a copy and leaves loc_defaultBarcode unchanged, so if n was
	 * the default, the new barcode becomes the default.
	 */
	public void setBarcode(int n, IBarcode barcode)
	throws ProductPropertyNotFoundException {
		if((n < 0) || (n >= loc_barcodes.size())) {
			throw new ProductPropertyNotFoundException(
					Messages.getInstance().getString("TProduct.Brak_kodu_o_tym_identyfikatorze"), "");
		}
		loc_barcodes.set(n, barcode.duplicate(true));
	}

	/**
	 * Finds the first barcode with the same normalized code. After the loop, n equals the list
	 * size only when nothing matched, which is the error case.
	 */
	public void removeBarcode(IBarcode barcode) throws ProductPropertyNotFoundException
	{
		int n;

		for(n = 0; n < loc_barcodes.size(); n++) {
			if(loc_barcodes.get(n).getNormalizedCode().compareTo(barcode.getNormalizedCode()) == 0) {
				break;
			}
		}
		if(n >= loc_barcodes.size()) {
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Nie_znaleziono_kodu_do_usuniecia_na_liscie"), "");
		}

		// Keeps the default index pointing at the same barcode. With default 3, removing position
		// 1 makes it 2; removing position 3 clears it; removing position 5 leaves it at 3.
		loc_barcodes.remove(n);
		if (loc_defaultBarcode == n)			loc_defaultBarcode = NO_DEFAULT_BARCODE;
		else if(loc_defaultBarcode > n)			loc_defaultBarcode--;
	}

	/**
	 * A barcode whose normalized code is already in the list is ignored without error, and the
	 * existing entry's name and price level stay unchanged.
	 */
	public void addBarcode(IBarcode barcode, int priceLvl, String prodName) {
		int n;

		for(n = 0; n < loc_barcodes.size(); n++) {
			if(loc_barcodes.get(n).getNormalizedCode().compareTo(barcode.getNormalizedCode()) == 0) {
				return;
			}
		}
		// A copy is stored, so the name and price level set here do not change the caller's
		// barcode.
		IBarcode bcd = barcode.duplicate(true);
		bcd.setName(prodName);
		bcd.setPriceLevel(priceLvl);
		loc_barcodes.add((IBarcode)bcd);
	}

	/**
	 * code is compared directly with each stored normalized code, so callers must pass the code in
	 * normalized form. An unknown code raises ProductPropertyNotFoundException.
	 */
	public int getBarcodePriceLevel(String code) throws ProductPropertyNotFoundException {
		int n;

		for(n = 0; n < loc_barcodes.size(); n++) {
			try {
				if(loc_barcodes.get(n).getNormalizedCode().compareTo(code) == 0) {
					return loc_barcodes.get(n).getPriceLevel();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
		}
		throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Na_liscie_brak_barkodu") + code, "");
	}

	/**
	 * The search does not stop at the first hit, so the last matching barcode's name is used. A
	 * blank name or an unknown code both fall back to the product name, and unlike the price-level
	 * lookup this method never throws for a missing code.
	 */
	public String getBarcodeProductName(String code) throws ProductPropertyNotFoundException {
		int n;
		String prodname = "";

		for(n = 0; n < loc_barcodes.size(); n++) {
			try {
				if(loc_barcodes.get(n).getNormalizedCode().compareTo(code) == 0) {
					prodname = loc_barcodes.get(n).getName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(prodname.trim().length() == 0) {
			prodname = loc_name;
		}
		return new String(prodname);
	}

	/**
	 * This setter and the two below do no range check of their own, so an invalid n raises
	 * ArrayList's IndexOutOfBoundsException instead of ProductPropertyNotFoundException. They
	 * change the stored barcode in place.
	 */
	public void setBarcodePriceLevel(int n, int priceLvl) throws ProductPropertyNotFoundException {
		loc_barcodes.get(n).setPriceLevel(priceLvl);
	}

	public void setBarcodeProductName(int n, String productName) throws ProductPropertyNotFoundException {
		loc_barcodes.get(n).setName(productName);
	}

	public void setBarcodeMultiplier(int n, INumber mult) throws ProductPropertyNotFoundException {
		loc_barcodes.get(n).setMultiplier(mult);
	}

	/**
	 * Returns a copy of the matching barcode's multiplier. An exception while reading an entry
	 * returns zero, and an unknown code raises ProductPropertyNotFoundException.
	 */
	public INumber getBarcodeMultiplier(String code) throws ProductPropertyNotFoundException {
		int n;

		for(n = 0; n < loc_barcodes.size(); n++) {
			try {
				if(loc_barcodes.get(n).getNormalizedCode().compareTo(code) == 0) {
					return TNumbersFactory.createNumber(loc_barcodes.get(n).getMultiplier());
				}
			} catch (Exception e) {
				return TNumbersFactory.createNumber(0);
			}
		}
		throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Na_liscie_brak_barkodu") + code, "");
	}

	/**
	 * The first check covers a product with no default. The second catches an index left beyond
	 * the end of the list, which the list-changing methods in this class otherwise prevent.
	 */
	public IBarcode getDefaultBarcode() throws ProductPropertyNotFoundException {
		if(loc_defaultBarcode == NO_DEFAULT_BARCODE) {
			throw new ProductPropertyNotFoundException(
					Messages.getInstance().getString("TProduct.Brak_domyslnego_barkodu"), "");
		} else if(loc_defaultBarcode >= loc_barcodes.size()) {
			throw new ProductPropertyNotFoundException(
					"B\u0142\u0105d wewn\u0119trzny programu - nieprawid\u0142owa zmienna defaultBarcode", "");
		}
		return loc_barcodes.get(loc_defaultBarcode).duplicate(true);
	}

	/**
	 * An existing barcode with the same normalized code becomes the default. Otherwise the barcode
	 * is appended with price level 1 and an empty name, so getBarcodeProductName falls back to the
	 * product name for it.
	 */
	public void setAsDefaultBarcode(IBarcode barcode) {
		int n;

		for(n = 0; n < loc_barcodes.size(); n++) {
			if(loc_barcodes.get(n).getNormalizedCode().compareTo(barcode.getNormalizedCode()) == 0) {
				loc_defaultBarcode = n;
				return;
			}
		}
		// addBarcode only skips codes that are already present, and the loop above has just ruled
		// that out, so the new barcode is always the last entry.
		addBarcode(barcode, 1, "");
		loc_defaultBarcode = loc_barcodes.size() - 1;
	}

	/**
	 * Both a null reference and a null identifier count as having no package.
	 */
	public boolean isPackageDefined() {
		if (loc_package == null)
			return false;
		else if(loc_package.isNull())
			return false;
		return true;
	}

	/**
	 * Builds the package as a full TProduct from the record the data source returns, sharing this
	 * product's services. When no package is set, a blank product is returned instead of null. A
	 * read failure is rethrown with the original exception as cause.
	 */
	public IProduct getPackage() throws ProductPropertyNotFoundException {
		TProduct retval = null;

		try {
			if (loc_package != null && !loc_package.isNull())
			{
				retval = new TProduct(
						(UdrStruct)locProdDs.readProduct(loc_package), locBcdFmtDs, locProdDs, locLog);
			}
		}
		catch (ProductInvalidParameterException e) {
			throw new ProductPropertyNotFoundException(
					Messages.getInstance().getString("TProduct.Blad_odczytu_opakowania_z_bazy"), "", e);
		}
		if(retval == null) {
			retval = new TProduct(locBcdFmtDs, locProdDs, locLog);
		}
		return (IProduct)retval;
	}

	public void setPackage(IProduct pack)
	{
		loc_package = (UdrIdentifier)pack.getId().duplicateUdr();
	}

	public PriceModify getPriceModifyLevel() {
		return loc_priceModifyLevel;
	}

	public void setPriceModifyLevel(PriceModify lvl) {
		loc_priceModifyLevel = lvl;
	}

	public String getPkwiu() {
		return new String(loc_pkwiu);
	}

	public void setPkwiu(String pkwiu) {
		loc_pkwiu = pkwiu;
	}

	public String getIndeks() {
		return new String(loc_indeks);
	}

	public void setIndeks(String indeks) {
		loc_indeks = indeks;
	}

	public boolean isExisable() {
		return loc_isExisable;
	}

	public void setExisable(boolean exisable) {
		loc_isExisable = exisable;
	}

	public boolean isQuantityRequired() {
		return loc_isQuantityRequired;
	}

	public boolean isWeightRequired() {
		return loc_isWeightRequired;
	}

	public void setQuantityRequired(boolean quantityRequired) {
		loc_isQuantityRequired = quantityRequired;
	}

	public void setWeightRequired(boolean weightRequired) {
		loc_isWeightRequired = weightRequired;
	}

	public boolean isAdditionalFiscalPrinter() {
		return loc_isSeparateFiscalPrinter;
	}

	public void setAdditionalFiscalPrinter(boolean addFisc) {
		loc_isSeparateFiscalPrinter = addFisc;
	}

	public boolean isFuel() {
		if(loc_type == ProductType.FUEL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Passing false always sets ARTICLE, so any other type the product had is replaced.
	 */
	public void setIsFuel(boolean isFuel) {
		if(isFuel) {
			loc_type = ProductType.FUEL;
		} else{
			loc_type = ProductType.ARTICLE;
		}
	}

	public boolean isLotControl() {
		if(getGroup().getName().contains("@LCR")) {
			return true;
		} else {
			return loc_isLotControl;
		}
	}

	public void setIsLotControl(boolean isLotControl) {
		this.loc_isLotControl = isLotControl;
	}

	/**
	 * Callers get a copy, so changing it does not change this product's identity; setId and
	 * setWriteResult are the ways to change it.
	 */
	public UdrIdentifier getId() {
		return (UdrIdentifier)DbId.duplicateUdr();
	}

	/**
	 * This class has no icon support: isIcon is always false, getIcon always returns null, and
	 * setIcon discards its argument.
	 */
	public boolean isIcon() {
		return false;
	}
	public BufferedImage getIcon() throws ProductPropertyNotFoundException {
		return null;
	}
	public void setIcon(BufferedImage icon) {
	}

	public int getCategoryValuesCount() {
		return loc_category.size();
	}

	/**
	 * Loads the parent category of entry n through the data source and returns its value whose id
	 * matches the stored value id. A bad index, a value id that is not found and any read failure
	 * all become ProductPropertyNotFoundException with the same message.
	 */
	public ICategoryValue getCategoryValue(int n) throws ProductPropertyNotFoundException {
		int q;

		if(n < 0 || n >= loc_category.size()) {
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"));
		}
		try
		{
			ICategory cat = TCategoryFactory.createCategory(
					(UdrStruct)locProdDs.readCategory(loc_categoryParent.get(n)));
			for(q = 0; q < cat.getValuesCount(); q++) {
				if(cat.getValue(q).getId().compareUdr(loc_category.get(n)) == 0) {
					return cat.getValue(q);
				}
			}
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"));
		} catch (UdrException e) {
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"));
		} catch (CategoryPropertyNotFoundException e) {
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"), e);
		} catch (ProductInvalidParameterException e) {
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"), e);
		}
	}
	/**
	 * Replaces both parallel entries at n so the value and its parent category stay paired.
	 */
	public void setCategoryValue(int n, ICategoryValue value) throws ProductPropertyNotFoundException {
		if(n >= 0 && n < loc_category.size()) {
			loc_category.set(n, (UdrIdentifier)value.getId());
			loc_categoryParent.set(n, (UdrIdentifier)value.getParentCategory().getId());
		} else {
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"));
		}
	}
	/**
	 * Removing from both lists at the same index keeps later entries paired; a single removal
	 * would shift one list against the other.
	 */
	public void removeCategoryValue(int n) throws ProductPropertyNotFoundException {
		if(n >= 0 && n < loc_category.size()) {
			loc_category.remove(n);
			loc_categoryParent.remove(n);
		} else {
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProduct.Brak_kategorii_pod_wskazanym_indeksem"));
		}
	}
	public void addCategoryValue(ICategoryValue value){
		loc_category.add((UdrIdentifier)value.getId());
		loc_categoryParent.add((UdrIdentifier)value.getParentCategory().getId());
	}

	public boolean isReadOnly() {
		return false;
	}

	public int getCustomerAge() {
		return locCustomerAge;
	}

	public INumber getPackageWeight() {
		return locPackageWeight;
	}

	public void setCustomerAge(int age) {
		locCustomerAge = age;
	}

	public void setPackageWeight(INumber weight) {
		locPackageWeight = TNumbersFactory.createNumber(weight);
	}
	/**
	 * Builds the record written to the store. Field names follow the reading constructor for most
	 * values, and the net and gross sides of each price are both written.
	 */
	public UdrStruct asUdr() {
		TBasicUdrStruct udrProduct = new TBasicUdrStruct();

		udrProduct.addBooleanValue("IsActive", loc_isActive);
		udrProduct.addIdentifierValue("ProductId", 					DbId.duplicateUdr());
		udrProduct.addBooleanValue("IsDeleted", new Boolean(IsDeleted));
		udrProduct.addBooleanValue("IsReadOnly", new Boolean(false));
		udrProduct.addStringValue("Name", 							new String(loc_name));
		udrProduct.addStringValue("AbbrevName", 					new String(loc_abbrevname));
		udrProduct.addStructValue("VateRate", 						(UdrStruct)loc_vatRate.asUdr());
		udrProduct.addIdentifierValue("VatRateId", 					(UdrIdentifier)loc_vatRate.getId().duplicateUdr());
		udrProduct.addIdentifierValue("UnitNameId", 				(UdrIdentifier)loc_unitName.duplicateUdr());
		udrProduct.addIdentifierValue("ProductGroupId", 			(UdrIdentifier)loc_productGroup.duplicateUdr());
		udrProduct.addBigDecimalValue("Price1Netto", 				loc_price1_net.asBigDecimal());
		udrProduct.addBigDecimalValue("Price2Netto", 				loc_price2_net.asBigDecimal());
		udrProduct.addBigDecimalValue("Price3Netto", 				loc_price3_net.asBigDecimal());
		udrProduct.addBigDecimalValue("Price4Netto", 				loc_price4_net.asBigDecimal());
		udrProduct.addBigDecimalValue("Price1Brutto", 				loc_price1_brt.asBigDecimal());
		udrProduct.addBigDecimalValue("Price2Brutto", 				loc_price2_brt.asBigDecimal());
		udrProduct.addBigDecimalValue("Price3Brutto", 				loc_price3_brt.asBigDecimal());
		udrProduct.addBigDecimalValue("Price4Brutto", 				loc_price4_brt.asBigDecimal());
		udrProduct.addBigDecimalValue("PricePurchase", 				loc_pricePurchase_net.asBigDecimal());
		udrProduct.addBigDecimalValue("PricePurchaseNetto", 		loc_pricePurchase_net.asBigDecimal());
		udrProduct.addBigDecimalValue("PriceMinNetto", 				loc_priceMin_net.asBigDecimal());
		udrProduct.addBigDecimalValue("PriceMinBrutto", 			loc_priceMin_brt.asBigDecimal());
		udrProduct.addIntegerValue("Type", 							TRetailProductFactory.convertType(loc_type));
		udrProduct.addBigDecimalValue("PackageWeight", 				locPackageWeight.asBigDecimal());
		udrProduct.addIntegerValue("CustomerAge", 					new Integer(locCustomerAge));
		udrProduct.addStringValue("Description1",					new String(locDescription1));
		udrProduct.addStringValue("Description2",					new String(locDescription2));
		udrProduct.addStringValue("Description3",					new String(locDescription3));
		udrProduct.addStringValue("Description4",					new String(locDescription4));
		udrProduct.addStringValue("Description5",					new String(locDescription5));
		// A missing package is written as a null identifier, so the field is always present in the
		// record.
		udrProduct.addIdentifierValue("PackageId", 					loc_package == null ? UdrFactory.createNullIdentifier(): loc_package.duplicateUdr());
		udrProduct.addIntegerValue("PriceModifyLevel", 				TRetailProductFactory.convertPriceModify(loc_priceModifyLevel));
		udrProduct.addStringValue("PKWIU", 							new String(loc_pkwiu));
		udrProduct.addStringValue("Indeks", 						new String(loc_indeks));
		// These two flags are written as integers 1 and 0, matching the == 1 test used when
		// reading.
		udrProduct.addIntegerValue("IsExisable", 					loc_isExisable ? new Integer(1) : new Integer(0));
		udrProduct.addBooleanValue("IsQuantityRequired", 			new Boolean(loc_isQuantityRequired));
		udrProduct.addBooleanValue("IsWeightRequired", 				new Boolean(loc_isWeightRequired));
		udrProduct.addIntegerValue("KitchenPrinterNumber", 			loc_KitchenPrinterNumber);
		udrProduct.addIntegerValue("IsSeparateFiscalPrinter", 		loc_isSeparateFiscalPrinter ? new Integer(1) : new Integer(0));
		// The fuel flag is derived from the product type rather than stored separately, so the
		// reading constructor restores FUEL from it.
		udrProduct.addBooleanValue("IsFuel",						new Boolean(loc_type == ProductType.FUEL));
		udrProduct.addBooleanValue("IsLotControl",					new Boolean(loc_isLotControl));
		udrProduct.addBooleanValue("IsLocalProduct",				new Boolean(loc_isLocalProduct));
		udrProduct.addBigDecimalValue("AdditionalDiscount",			locAdditionalDiscount.asBigDecimal());
		udrProduct.addStringValue("ExternalId", 						new String(loc_externalId));
		udrProduct.addBigDecimalValue("Quantity",					TNumbersFactory.createNumber(loc_Quantity).asBigDecimal());

		// Each barcode is written as its own struct. A barcode that fails to convert is skipped
		// after printing its stack trace, and the remaining ones are still written.
		TBaseUdrTable barcodes = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for(int n = 0; n < loc_barcodes.size(); n++)  {
			try {
				barcodes.addElement((UdrStruct)(loc_barcodes.get(n)).asUdr());
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}
		udrProduct.addTableValue("Barcodes", 						barcodes);
		// When there is no default barcode, getDefaultBarcode throws and the DefaultBarcode field
		// is left out of the record; the stack trace is printed and writing continues.
		try {
			udrProduct.addStringValue("DefaultBarcode",				new String(getDefaultBarcode().getNormalizedCode()));
		} catch (ProductPropertyNotFoundException e) {
			e.printStackTrace();
		}

		// Each category pair becomes one struct with the same CatVal and Cat names the reading
		// constructor expects.
		TBaseUdrTable categories = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for(int n = 0; n < loc_category.size(); n++)  {
			TBasicUdrStruct cat = new TBasicUdrStruct();
			cat.addIdentifierValue("CatVal",						 loc_category.get(n).duplicateUdr());
			cat.addIdentifierValue("Cat",							 loc_categoryParent.get(n).duplicateUdr());
			try {
				categories.addElement((UdrStruct)cat);
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}
		udrProduct.addTableValue("Categories", 						categories);


		if(getZestawEditor()!=null){
			udrProduct.addStructValue("GastroSet",getZestawEditor().asUdr());
		}
		// The comments table is always written, even when empty, whereas GastroSet is written only
		// when a set editor is present.
		TBaseUdrTable comments = new TBaseUdrTable(UdrStruct.FieldType.STRING);
		for(int i=0;i<locGastroComments.length;i++){
			try{
				comments.addElement(locGastroComments[i]);
			}catch (UdrException e){
				e.printStackTrace();
			}
		}
		udrProduct.addTableValue("GastroComments",comments);

		return (UdrStruct)udrProduct;
	}

	/**
	 * Takes the store's reply after a write. The id is taken only while this product still has a
	 * null id, meaning it was new; an existing id is kept. The deleted flag is always refreshed.
	 */
	public void setWriteResult(UdrStruct result) throws UdrException {
		if(DbId.isNull()) {
			DbId = (UdrIdentifier)result.getFieldIdentifierValue("ProductId").duplicateUdr();
		}
		IsDeleted = result.getFieldBooleanValue("IsDeleted");
	}

	public String getExternalId() {
		return loc_externalId;
	}

	public void setExternalId(String externalId) {
		loc_externalId = new String(externalId);
	}

	public int getKitchenPrinterNumber() {
		return loc_KitchenPrinterNumber;
	}

	public void setKitchenPrinterNumber(int numer) {
		loc_KitchenPrinterNumber	 = numer;
	}

	public INumber getAdditionalDiscount() {
		return locAdditionalDiscount;
	}

	public void setAdditionalDiscount(INumber discount) {
		locAdditionalDiscount = TNumbersFactory.createNumber(discount);
	}

	/**
	 * Descriptions are numbered 1 to 5; any other number returns an empty string.
	 */
	public String getDescription(int i) {
		switch(i){
			case 1:
				return locDescription1;
			case 2:
				return locDescription2;
			case 3:
				return locDescription3;
			case 4:
				return locDescription4;
			case 5:
				return locDescription5;
			default:
				return "";
		}
	}

	/**
	 * Numbers outside 1 to 5 are ignored without error.
	 */
	public void setDescription(int n, String description) {
		switch(n){
		case 1:
			this.locDescription1=description;
			break;
		case 2:
			this.locDescription2=description;
			break;
		case 3:
			this.locDescription3=description;
			break;
		case 4:
			this.locDescription4=description;
			break;
		case 5:
			this.locDescription5=description;
			break;
		default:
		}
	}

	/**
	 * Copies the array and each string, so later changes to the caller's array do not reach this
	 * product.
	 */
	public void setGastroComments(String[] komentarze) {
		this.locGastroComments=new String[komentarze.length];
		for(int i=0;i<locGastroComments.length;i++){
			this.locGastroComments[i]=new String(komentarze[i]);
		}
	}

	public String[] getGastroComments() {
		return this.locGastroComments;
	}

	public boolean isLocalProduct() {
		return this.loc_isLocalProduct;
	}

	public void setIsLocalProduct(boolean isLocalProduct) {
		this.loc_isLocalProduct=isLocalProduct;
	}

	public void setId(UdrIdentifier productId) {
		this.DbId=(UdrIdentifier)productId.duplicateUdr();
	}

	/**
	 * True when either the product's own flag or its group requires a serial number. The group is
	 * read from the data source on each call.
	 */
	public boolean isSerialNumberRequired() {
		return this.isSerialNumberRequired || getGroup().isSerialNumberRequired();
	}

	public IZestawEditor getZestawEditor() {
		return this.locZestawEditor;
	}

	public void setZestawEditor(IZestawEditor zestaw) {
		this.locZestawEditor=zestaw;
	}
}
