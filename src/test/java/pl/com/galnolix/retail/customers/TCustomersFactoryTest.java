package pl.com.galnolix.retail.customers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Analiza NIP: litera wpisana przez pomylke w krajowy numer daje zla cyfre kontrolna.
 */
class TCustomersFactoryTest {

	@Test
	void taxNumberWithALetterFailsTheChecksum() {
		TCustomersFactory.AnalizaNipWynik w = TCustomersFactory.analizaNip("123-456-3O-18");

		assertTrue(w.krajowyNip);
		assertFalse(w.cyfraKontrolnaOk);
	}
}
