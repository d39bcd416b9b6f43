/*
 * Read-only snapshot of one product record linked to a barcode. All values are taken from the UDR
 * record in the constructor, and only getters follow.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TBarcodeProductExists {
	private String barcode="";
	private String productName="";
	private String externald="";
	private boolean isMainCode=false;
	
	private Integer productId=null;
	/**
	 * A missing ProductName or IsMainCode makes the UDR accessor throw UdrException, which
	 * propagates. When those fields are absent, ProductId stays null and ExternalId stays empty.
	 */
	public TBarcodeProductExists(String barcode, UdrStruct dsData) throws UdrException {
		super();
		this.barcode = barcode;
		this.productName = dsData.getFieldStringValue("ProductName");
		this.isMainCode = dsData.getFieldBooleanValue("IsMainCode");		
		if (dsData.hasField("ProductId"))
			this.productId = dsData.getFieldIntegerValue("ProductId");		
		
		if(dsData.hasField("ExternalId")) {
			this.externald = dsData.getFieldStringValue("ExternalId");
		}
	}
	public String getBarcode() {
		return barcode;
	}
	public String getProductName() {
		return productName;
	}
	public String getExternald() {
		return externald;
	}
	public boolean isMainCode() {
		return isMainCode;
	}
	public Integer getProductId() {
		return productId;
	}
}
