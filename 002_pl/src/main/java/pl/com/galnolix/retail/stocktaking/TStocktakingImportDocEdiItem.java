/*
 * Represents one counted product line: barcode, quantity, retail price, product name and record
 * type are set through setters, and every other item attribute returns null, an empty string or an
 * empty value. The constructor fills all five fields, so the getters for them return non-null
 * values until a setter stores null. addQuantity lets the owning document merge duplicate barcodes
 * by adding one item's quantity to another.
 */
package pl.com.galnolix.retail.stocktaking;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.documentimport.IDocumentEdiItem;
import pl.com.galnolix.retail.documentimport.TPriceValueInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Inwentaryzowany towar.
 */
class TStocktakingImportDocEdiItem implements IDocumentEdiItem {
	private String barcode;
	private INumber quantity;
	private IPriceInfo price;
	private String productName;
	private EdiItemRecordType recordType;
	
	/**
	 * Quantity starts at zero so addQuantity works even when setQuantity was never called.
	 */
	TStocktakingImportDocEdiItem() {
		this.barcode = "";
		this.quantity = TNumbersFactory.ZERO;
		this.price = new TPriceValueInfo(TNumbersFactory.ZERO);
		this.productName = "";
		this.recordType = EdiItemRecordType.None;
	}
	
	void addQuantity(INumber addQuantity) {
		// The sum is assigned back to the field, so quantity 2 plus 3 leaves this item at 5 while
		// the added item is untouched.
		this.quantity = this.quantity.add(addQuantity);
	}

	@Override
	public String getBarcode() {
		return this.barcode;
	}

	@Override
	public String getSavedBarcode() {
		return "";
	}

	@Override
	public IDiscount getDiscount() {
		return null;
	}

	@Override
	public INumber getOriginalQuantity() {
		return null;
	}

	@Override
	public String getPkwiu() {
		return null;
	}

	@Override
	public String getProductGroup() {
		return null;
	}

	@Override
	public String getSerialNumber() {
		return "";
	}

	@Override
	public String getProductId() {
		return null;
	}

	@Override
	public Integer getPriceLevel() {
		return null;
	}

	@Override
	public String getProductName() {
		return this.productName;
	}

	@Override
	public INumber getQuantity() {
		return this.quantity;
	}

	@Override
	public IPriceInfo getRetailValue() {
		// Returns the price wrapper built by setPrice, or a zero price from the constructor.
		return this.price;
	}

	@Override
	public String getUnitName() {
		return null;
	}

	@Override
	public IVatRate getVatRate() {
		return null;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setPrice(INumber aPrice) {
		// A new price wrapper is created on each call, so earlier results of getRetailValue keep
		// the old price.
		this.price = new TPriceValueInfo(aPrice);
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setQuantity(INumber quantity) {
		this.quantity = quantity;
	}
	
	public void setRecordType(EdiItemRecordType aRecordType) {
		this.recordType = aRecordType;
	}

	@Override
	public IPriceInfo getRetailPriceValue() {
		return null;
	}

	@Override
	public UdrIdentifier getDbId() {
		return UdrFactory.createNullIdentifier();
	}

	@Override
	public UdrTable getLotInfo() {
		// An empty STRUCT table is built on each call, so callers never share one instance.
		return new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	}

	@Override
	public INumber getOldRetailPriceNetto() {
		return null;
	}

	@Override
	public INumber getPurchasePriceNetto() {
		return null;
	}

	@Override
	public INumber getRetailPriceNetto() {
		return null;
	}

	@Override
	public INumber getPurchasePriceBrutto() {
		return null;
	}

	@Override
	public INumber getRetailPriceBrutto() {
		return null;
	}

	@Override
	public int isPriceValueQuantity() {
		return 0;
	}

	@Override
	public INumber getOrginalPurchaseTotalBrutto() {
		return null;
	}

	@Override
	public INumber getOrginalPurchaseTotalNetto() {
		return null;
	}

	@Override
	public EdiItemRecordType getRecordType() {
		// setRecordType accepts null, so this falls back to None and never returns null.
		return this.recordType == null ? EdiItemRecordType.None : this.recordType;
	}

	@Override
	public Integer getOrdinal() {
		// -1 is returned as the ordinal for every item.
		return -1;
	}

	@Override
	public UdrIdentifier[] getLotId() {
		return new UdrIdentifier[0];
	}
	
}
