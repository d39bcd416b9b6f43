package pl.com.galnolix.retail.pos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.pos.IPos.PosType;

/**
 * Typ kasy zamieniony na numer i z powrotem pozostaje tym samym typem.
 */
class TPosEditorFactoryTest {

	@Test
	void priceCheckerAndAndroBillerKeepTheirNumbers() {
		assertEquals(4, TPosEditorFactory.type2int(PosType.PriceChecker));
		assertEquals(PosType.AndroBiller,
				TPosEditorFactory.int2Type(TPosEditorFactory.type2int(PosType.AndroBiller)));
	}
}
