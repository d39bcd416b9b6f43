package pl.com.galnolix.tango.packets.programming;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.tango.engine.TTangoPacket;

/**
 * Pakiet towaru #04 w formacie FTP Manager z pustym opisem towaru (ostatnie pole) jest przyjmowany.
 */
class TDType_I_PLUEx04Test {

	@Test
	void ftpPacketWithEmptyDescriptionIsAccepted() throws Exception {
		TTangoPacket packet = new TTangoPacket("D#04;1;5901234;Chleb;350;A;0;0;1;2;;1;5;10;20;0;;", true);

		TDType_I_PLUEx04 plu = new TDType_I_PLUEx04(packet);

		assertEquals("5901234", plu.Kod_towaru);
		assertEquals("", plu.Opis_towaru);
	}
}
