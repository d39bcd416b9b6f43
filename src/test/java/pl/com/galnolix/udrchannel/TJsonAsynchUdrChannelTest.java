package pl.com.galnolix.udrchannel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;

/** Packets that arrive together in the stream are all received, in order. */
class TJsonAsynchUdrChannelTest {

	@Test
	void twoPacketsInOneStreamAreBothReceived() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		TJsonAsynchUdrChannel sender = new TJsonAsynchUdrChannel(new ByteArrayInputStream(new byte[0]), wire, false);
		for (int i = 1; i <= 2; i++) {
			TBasicUdrStruct data = new TBasicUdrStruct();
			data.addIntegerValue("nr", i);
			sender.send(data, "Pakiet", "id" + i, 0);
		}

		TJsonAsynchUdrChannel receiver = new TJsonAsynchUdrChannel(new ByteArrayInputStream(wire.toByteArray()), new ByteArrayOutputStream(), false);
		assertEquals("id1", receiver.receive().getId());
		IUdrPacket second = receiver.receive();
		assertEquals("id2", second.getId());
		assertEquals(Integer.valueOf(2), second.getData().getFieldIntegerValue("nr"));
	}
}
