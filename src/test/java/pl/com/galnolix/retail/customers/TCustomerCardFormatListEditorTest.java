package pl.com.galnolix.retail.customers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Edytor listy formatow kart: zmiana maski w edytorze pozycji, ktora zostala anulowana, nie moze
 * trafic do zapisu listy.
 */
class TCustomerCardFormatListEditorTest {

	private static ICustomerCardFormat.ICardFormatMask mask(final String prefix) {
		return new ICustomerCardFormat.ICardFormatMask() {
			public String getMask() { return "PPCCCC"; }
			public String getPrefixValue() { return prefix; }
			public String getCustomerCodeValue() { return "CCCC"; }
			public String getValidUntilValue() { return ""; }
			public String getDiscountLevelValue() { return ""; }
			public String getControlValue() { return ""; }
		};
	}

	@Test
	void cancelledItemMaskIsNotSavedWithTheList() throws Exception {
		ICustomerCardFormat format = TCustomersFactory.createCustomerCardFormat();
		format.setFormatMask(mask("12"));
		final List<String> written = new ArrayList<String>();
		ICustomerCardFormatListEditor.ICustomerCardFormatDs ds = new ICustomerCardFormatListEditor.ICustomerCardFormatDs() {
			public ICustomerCardFormat[] getActiveICustomerCardFormats() { return new ICustomerCardFormat[] { format }; }
			public void deleteCustomerCardFormat(UdrIdentifier id) { }
			public void writeCustomerCardFormat(ICustomerCardFormat el) { written.add(el.getFormatMask().getPrefixValue()); }
			public boolean isCustomerCardFormatListReadOnly() { return false; }
			public ICustomerCardFormat getCompatibleCustomerCardFormat(String cardCode) { return null; }
			public IDateTime getDefaultCustomerCardDateValidUntil() { return null; }
		};

		ICustomerCardFormatListEditor list = TCustomersFactory.createCustomerCardFormatListEditor(ds);
		ICustomerCardFormatEditor item = list.getItemEditor(0, true);
		item.setFormatMask(mask("99"));
		item.cancelChanges();
		list.acceptChanges();

		assertEquals("[12]", written.toString());
	}
}
