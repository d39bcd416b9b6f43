package pl.com.galnolix.configurable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TSingleParamDefFileTest {

	@Test
	void duplicateKeepsValue() {
		ISingleParamDefFile param = SingleParamDefFactory.createSingleParamDefForFile("Wzor", "Plik wzoru", "wzor.xml", "wzor.xml");
		param.setValue("wzory/wzor.xml");

		assertEquals("wzory/wzor.xml", param.duplicate().getValue());
	}
}
