/*
 * Read-only view of a sale transaction. It covers header data (refund flag, car plate, driver,
 * mileage, system, ECR and cashier numbers, card codes, time), then totals, then per-item details
 * reached by index. Amounts come as INumber, the time as IDateTime and ids as UdrIdentifier. Only
 * the cashier name and number, the loyalty card code and the indexed item getters declare
 * ELoyaltyException.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ISaleTransactionInfo {
	
	public boolean isReceiptRefund();
	public String getCarLicensePlate();
	public String getCarDriverName();
	public String getCarMileageValue();
	/**
	 * Transaction-level discount as a plain number, unlike getItemDiscount, which returns an
	 * IDiscount carrying a type.
	 */
	public INumber getValueDiscount();
	public String getSystemNumber();
	public String getEcrNumber();
	public String getCashierNumber() throws ELoyaltyException;
	public String getCashierName() throws ELoyaltyException;
	public String getLoyaltyCardCode() throws ELoyaltyException;
	public String getPaymentCardCode();
	public IDateTime getTransactionTime();
	public UdrIdentifier getCashierId();
	/**
	 * Six totals: the transaction's base value, value and packages value, plus the last added
	 * items' value, transaction value and packages value.
	 */
	public INumber getTransactionBaseValue();
	public INumber getLastAddedItemsValue();
	public INumber getLastAddedItemsTransactionValue();
	public INumber getLastAddedPackagesItemsValue();
	public INumber getTransactionValue();
	public INumber getTransactionPackagesValue();
	
	
	/**
	 * Count of items that the indexed getters below address.
	 */
	public int getItemsCount();
	public IProductGroup getItemProductGroup(int index) throws ELoyaltyException;
	public IVatRate getItemProductVatRate(int index) throws ELoyaltyException;
	public IUnitName getItemProductUnitName(int index) throws ELoyaltyException;
	public UdrIdentifier getItemProductCode(int index) throws ELoyaltyException;
	public String getItemProductDefaultBarcode(int index) throws ELoyaltyException;
	public String getItemProductName(int index) throws ELoyaltyException;
	public INumber getItemQuantity(int index) throws ELoyaltyException;
	public INumber getItemBasePrice(int index) throws ELoyaltyException;
	public INumber getItemPurchasePrice(int index) throws ELoyaltyException;
	public INumber getItemBaseValue(int index) throws ELoyaltyException;
	public INumber getItemValue(int index) throws ELoyaltyException;
	public INumber getItemValueNet(int index) throws ELoyaltyException;
	public INumber getItemValueVat(int index) throws ELoyaltyException;
	/**
	 * Item discount as an IDiscount, separate from the product's additional discount number.
	 */
	public IDiscount getItemDiscount(int index) throws ELoyaltyException;
	public INumber getItemProductAdditionalDiscount(int index) throws ELoyaltyException;
	public IProduct.ProductType getItemProductType(int index) throws ELoyaltyException;
	public int getItemUniqueId(int index) throws ELoyaltyException;
	/**
	 * Per-item flags: return, storno, price change allowed and discount for card allowed.
	 */
	public boolean isItemReturn(int index) throws ELoyaltyException;
	public boolean isItemStorno(int index) throws ELoyaltyException;
	public boolean isItemPriceChangeAllowed(int index) throws ELoyaltyException;
	public boolean isItemDiscountForCardAllowed(int index) throws ELoyaltyException;
	

}
