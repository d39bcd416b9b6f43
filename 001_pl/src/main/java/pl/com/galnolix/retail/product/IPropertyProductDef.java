/*
 * Extends IVEProductProperty so the value can be read as an IProduct, and nests two contracts. One
 * is an owner that gets and sets an IProduct. The other is a data source that reads, writes and
 * deletes products by UdrIdentifier, finds ids by barcode, reads info and quantity, and returns an
 * IProductTableView.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.productui.IVEProductProperty;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPropertyProductDef extends IVEProductProperty {
	
	public IProduct getValueAsProduct();
	
	public static interface IProductPropertyOwner {
		
		public IProduct getProduct();

		public void setProduct(IProduct value);

	}
	
	public static interface IPropertyProductDataSource {
		
		public boolean isListReadOnly();
		
		public boolean isExternalIdSupported();

		/**
		 * Each data-access method declares ProductActionException; readProduct returns a raw
		 * UdrStruct, while writeProduct takes an IProduct.
		 */
		public void deleteProduct(UdrIdentifier productId) throws ProductActionException;

		public void writeProduct(IProduct product) throws ProductActionException;

		public UdrStruct readProduct(UdrIdentifier productId) throws ProductActionException;

		public UdrIdentifier[] readProductIdByBarcode(String barcode) throws ProductActionException;

		public IProductInfo readProductInfoById(UdrIdentifier productId) throws ProductActionException;

		public IProductTableView getProductTable();

		public INumber getProductQuantity(UdrIdentifier productId) throws ProductActionException;

	}
}
