package pl.com.galnolix.tango.packets.programming;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.tango.engine.ITangoEngine;

/**
 * Rekord uslugi sieciowej w formacie FTP Manager bez parametrow opcjonalnych, tak jak zapisuje go
 * getPacket, jest odczytywany z powrotem.
 */
class TDType_A_NetworkServicesTest {

	@Test
	void ftpRecordWithEmptyOptionalParametersIsReadBack() throws Exception {
		TDType_A_NetworkServices service = new TDType_A_NetworkServices(1, 21, "192.168.1.10", 2121, 1, new BitSet(), "");

		TDType_A_NetworkServices back = new TDType_A_NetworkServices(service.getPacket(ITangoEngine.TANGO_TYPE.FTP_MANAGER));

		assertEquals(2121, back.Port_Zdalny);
		assertEquals("", back.Parametry_opcjonalne_uslugi);
	}
}
