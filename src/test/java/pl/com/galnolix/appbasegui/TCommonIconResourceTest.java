package pl.com.galnolix.appbasegui;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class TCommonIconResourceTest {

	@Test
	void initIconsFillsReturnIcon() {
		TCommonIconResource.initIcons("/pl/com/galnolix/resources/", 60);

		assertNotNull(TCommonIconResource.RETURN);
	}
}
