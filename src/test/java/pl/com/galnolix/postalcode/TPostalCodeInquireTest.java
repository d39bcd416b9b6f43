package pl.com.galnolix.postalcode;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Ustawienia ankiety kodu pocztowego, w ktorych HowOften ma wartosc "N" (limit nieustawiony).
 */
class TPostalCodeInquireTest {

	@Test
	void howOftenSetToNLeavesLimitUnsetAndKeepsSumLimit() throws Exception {
		TBasicUdrStruct setting = new TBasicUdrStruct();
		setting.addStringValue("HowOften", "N");
		setting.addStringValue("SumLowPoint", "100");
		setting.addStringValue("SumHighPoint", "N");
		setting.addStringValue("FromDate", "N");
		setting.addStringValue("ToDate", "N");
		setting.addStringValue("TimeInterval", "");

		IPostalCodeInquire inquire = TPostalCodeInquireFactory.createPostalCodeInquire(
				setting, TNumbersFactory.createNumber("50.00"), null);

		// suma 50 ponizej dolnego progu 100: nie pytamy o kod
		assertFalse(inquire.askForCode());
	}
}
