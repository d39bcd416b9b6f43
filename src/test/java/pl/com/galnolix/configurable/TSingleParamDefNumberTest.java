package pl.com.galnolix.configurable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TSingleParamDefNumberTest {

	@Test
	void duplicateKeepsValue() {
		ISingleParamDefNumber param = SingleParamDefFactory.createSingleParamDefNumber("Waga", "Waga minimalna", "5", 0, 100, 0);
		param.setValue("42");

		assertEquals("42", param.duplicate().getValue());
	}
}
