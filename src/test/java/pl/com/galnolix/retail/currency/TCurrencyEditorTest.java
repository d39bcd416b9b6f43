package pl.com.galnolix.retail.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Edytor waluty: rezygnacja ze zmian przywraca walucie wszystkie pola sprzed edycji.
 */
class TCurrencyEditorTest {

	@Test
	void cancelRestoresChangePayoutAndExternalId() throws Exception {
		ICurrency curr = TRetailCurrencyFactory.createCurrency();
		curr.setName("Euro");
		curr.setCode("EUR");
		curr.setRate(TNumbersFactory.createNumber("4.30"));
		curr.setChangePayoutAllowed(false);
		curr.setExternalId("EXT1");

		ICurrencyEditor editor = TRetailCurrencyFactory.createCurrencyEditor(curr, true);
		editor.setChangePayoutAllowed(true);
		editor.setExternalId("EXT2");
		editor.cancelChanges();

		assertFalse(curr.isChangePayoutAllowed(), "change payout allowed kept after cancel");
		assertEquals("EXT1", curr.getExternalId(), "external id kept after cancel");
	}
}
