package pl.com.galnolix.udr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * Wartosc Long spoza zakresu int zamieniana na BigDecimal bez obcinania.
 */
class UdrFactoryTest {

	@Test
	void longBeyondIntRangeKeepsItsValue() {
		assertEquals(new BigDecimal("5000000000"), UdrFactory.getValueAsBigDecimal(5000000000L));
	}
}
