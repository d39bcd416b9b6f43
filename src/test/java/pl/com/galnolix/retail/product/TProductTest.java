package pl.com.galnolix.retail.product;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;

/**
 * Produkt zapisany jako nieaktywny wraca z rekordu jako nieaktywny.
 */
class TProductTest {

	@Test
	void inactiveFlagIsReadBackFromTheRecord() throws Exception {
		TBasicUdrStruct rekord = new TBasicUdrStruct();
		rekord.addBooleanValue("IsActive", Boolean.FALSE);
		rekord.addIdentifierValue("ProductId", UdrFactory.createNullIdentifier());
		rekord.addBooleanValue("IsDeleted", Boolean.FALSE);
		rekord.addStringValue("Name", "Kawa");

		IProduct produkt = TRetailProductFactory.createProduct(rekord, null, null, null);

		assertFalse(produkt.isActive());
	}
}
