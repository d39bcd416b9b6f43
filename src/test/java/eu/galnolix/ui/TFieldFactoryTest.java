package eu.galnolix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.shared.ui.datefield.Resolution;

import org.junit.jupiter.api.Test;

/**
 * Pole daty pokazuje godzinę przy rozdzielczości minut, a przy rozdzielczości dnia samą datę.
 */
class TFieldFactoryTest {

	@Test
	void poleZRozdzielczosciaMinutPokazujeGodzine() {
		assertEquals(TFieldFactory.DATE_TIME_FORMAT,
				TFieldFactory.createDateField("Data zatwierdzenia", Resolution.MINUTE).getDateFormat());
		assertEquals(TFieldFactory.DATE_FORMAT,
				TFieldFactory.createDateField("Data dostawy", Resolution.DAY).getDateFormat());
	}
}
