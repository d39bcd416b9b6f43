/*
 * Describes a prepaid product chosen before editing: its barcode, name and catalogue identifier.
 */
package pl.com.galnolix.prepaid;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IPrepaidInput {
	
	String getProductBarcode();
	String getProductName();
	UdrIdentifier getProductId();
}
