package pl.com.galnolix.retail.customers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Kontrahent czytany z rekordu, w ktorym status VAT jest pusty (NULL w bazie), oraz kopia
 * kontrahenta ze zmienionymi domyslnymi formami platnosci.
 */
class TCustomerTest {

	private static TBasicUdrStruct record() {
		TBasicUdrStruct st = new TBasicUdrStruct();
		st.addIdentifierValue("CustomerId", UdrFactory.createNullIdentifier());
		st.addBooleanValue("IsDeleted", Boolean.FALSE);
		for (String f : new String[] { "Name", "City", "ZIPCode", "Street", "House", "Apartment", "Poczta",
				"Wojewodztwo", "Powiat", "Gmina", "BankName", "BankAccount", "NIP", "PhoneNumber" }) {
			st.addStringValue(f, "");
		}
		st.addIdentifierValue("CountryId", null);
		st.addTableValue("Cards", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
		st.addStringValue("NameOnTransfer1", "Jan Kowalski");
		return st;
	}

	@Test
	void nullVatStatusDoesNotStopReadingTheRecord() {
		TBasicUdrStruct st = record();
		st.addIntegerValue("CzynnyPodatnikVat", null);

		ICustomer cust = TCustomersFactory.createCustomer(st, null);

		assertEquals("Jan Kowalski", cust.getNameOnTransfer1());
	}

	@Test
	void changingPaymentTypesOfTheCopyLeavesTheOriginal() {
		ICustomer cust = TCustomersFactory.createCustomer(record(), null);
		cust.getDefaultPaymentTypeSet().add(IPaymentForm.PaymentType.CASH);

		ICustomer copy = cust.duplicate(false);
		copy.getDefaultPaymentTypeSet().add(IPaymentForm.PaymentType.MONEY_TRANSFER);

		assertEquals("[CASH]", cust.getDefaultPaymentTypeSet().toString());
	}
}
