package pl.com.galnolix.utilities.datetime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Data i czas: kopia obiektu wskazuje ten sam moment co oryginał.
 */
class TDateTimeTest {

	@Test
	void duplicateKeepsMilliseconds() {
		IDateTime original = TDateTimeFactory.createDateTime(new Date(1700000000123L));

		IDateTime copy = original.duplicate();

		assertEquals(original.toStringUnified(), copy.toStringUnified(), "copy of the moment");
	}
}
