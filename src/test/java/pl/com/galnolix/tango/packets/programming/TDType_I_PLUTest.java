package pl.com.galnolix.tango.packets.programming;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;

/**
 * Rekord PLU w formacie FTP Manager z pustym kodem tandemu, tak jak zapisuje go sama klasa, jest
 * odczytywany z powrotem.
 */
class TDType_I_PLUTest {

	@Test
	void ftpRecordWithEmptyTandemIsReadBack() throws Exception {
		TDType_I_PLU plu = new TDType_I_PLU(1, "5901234", "Chleb", 350, "A", 0, "0", 1, 2, "", true);

		TDType_I_PLU back = new TDType_I_PLU(plu.getPacket(TANGO_TYPE.FTP_MANAGER));

		assertEquals("5901234", back.Kod_towaru);
		assertEquals("", back.Tandem);
	}
}
