package pl.com.galnolix.appconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TConfigParamsSetTest {

	@Test
	void secondWriteReplacesValue() throws Exception {
		IConfigParamController config = AppConfigFactory.createConfigParamController();
		config.writeParamAsString("PetrolService", "ServerIP", "127.0.0.1");
		config.writeParamAsString("PetrolService", "ServerIP", "192.168.1.20");

		assertEquals("192.168.1.20", config.readParamAsString("PetrolService", "ServerIP"));
	}
}
