package pl.com.galnolix.utilities.numbers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.utilities.numbers.INumber.ROUNDING_MODE;

/** Rounding to two places in each mode gives a value at that position, with the sign kept. */
class TNumberTest {

	private static BigDecimal round(String value, ROUNDING_MODE mode) {
		return new TNumber(value).round(2, mode).asBigDecimal().stripTrailingZeros();
	}

	@Test
	void smallAmountsRoundedUpGiveOneGrosz() {
		assertEquals(new BigDecimal("0.01"), round("0.0001", ROUNDING_MODE.UP));
		assertEquals(new BigDecimal("-0.01"), round("-0.0001", ROUNDING_MODE.UP));
		assertEquals(new BigDecimal("0.01"), round("0.004", ROUNDING_MODE.UP));
	}

	@Test
	void ceilingFloorAndHalfDownFollowTheirMode() {
		assertEquals(new BigDecimal("1.24"), round("1.231", ROUNDING_MODE.CEILING));
		assertEquals(new BigDecimal("-1.23"), round("-1.231", ROUNDING_MODE.CEILING));
		assertEquals(new BigDecimal("1.23"), round("1.239", ROUNDING_MODE.FLOOR));
		assertEquals(new BigDecimal("-1.24"), round("-1.231", ROUNDING_MODE.FLOOR));
		assertEquals(new BigDecimal("1.12"), round("1.125", ROUNDING_MODE.HALF_DOWN));
		assertEquals(new BigDecimal("0.01"), round("0.004", ROUNDING_MODE.CEILING));
		assertEquals(0, round("0.005", ROUNDING_MODE.HALF_DOWN).signum());
	}
}
