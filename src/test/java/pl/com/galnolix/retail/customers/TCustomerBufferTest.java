package pl.com.galnolix.retail.customers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Bufor kontrahentow: kolejne aktualizacje zmieniaja karty dwoch kontrahentow po kolei; stara
 * karta drugiego kontrahenta nie moze zostac w buforze.
 */
class TCustomerBufferTest {

	private static UdrStruct customer(int id, String cardCode, int cardId, int cardType) throws Exception {
		TBasicUdrStruct st = new TBasicUdrStruct();
		st.addIdentifierValue("CustomerId", TUdrIdFactory.createIdFactory().createFromInt(id));
		st.addBooleanValue("IsDeleted", Boolean.FALSE);
		for (String f : new String[] { "Name", "City", "ZIPCode", "Street", "House", "Apartment", "Poczta",
				"Wojewodztwo", "Powiat", "Gmina", "BankName", "BankAccount", "NIP", "PhoneNumber" }) {
			st.addStringValue(f, "K" + id);
		}
		st.addIdentifierValue("CountryId", null);
		TBasicUdrStruct card = new TBasicUdrStruct();
		card.addIdentifierValue("CustomerCardId", TUdrIdFactory.createIdFactory().createFromInt(cardId));
		card.addStringValue("CardCode", cardCode);
		card.addBooleanValue("Lock", Boolean.FALSE);
		card.addBooleanValue("IsDeleted", Boolean.FALSE);
		card.addIntegerValue("CardType", Integer.valueOf(cardType));
		TBaseUdrTable cards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		cards.addElement(card);
		st.addTableValue("Cards", cards);
		return st;
	}

	private static UdrClosableIterator rows(final UdrStruct... recs) {
		return new UdrClosableIterator() {
			private int pos = -1;
			public void close() { }
			public boolean next() { return ++pos < recs.length; }
			public UdrStruct getCurrentValue() { return recs[pos]; }
			public String getSql() { return ""; }
		};
	}

	@Test
	void replacedCardOfTheSecondCustomerIsGone() throws Exception {
		IEventJournal journal = (IEventJournal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventJournal.class }, (p, m, a) -> null);
		ICustomerCardFormatListEditor.ICustomerCardFormatDs formats = (ICustomerCardFormatListEditor.ICustomerCardFormatDs) Proxy
				.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { ICustomerCardFormatListEditor.ICustomerCardFormatDs.class }, (p, m, a) -> {
							throw new ECustomerException("brak formatu");
						});
		ICustomerBuffer buf = TCustomersFactory.createCustomerBuffer(journal, null, formats, null);

		buf.updateWithResultSet(rows(customer(1, "111", 11, 1), customer(2, "222", 21, 2)), true);
		buf.updateWithResultSet(rows(customer(1, "333", 12, 3)), true);
		buf.updateWithResultSet(rows(customer(2, "444", 22, 4)), true);

		assertEquals(0, buf.getCardType("222"));
		assertEquals(4, buf.getCardType("444"));
	}
}
