package pl.com.galnolix.serialport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Port szeregowy terminala RS-232 (TSerialPortTerminal): biblioteka natywna zbudowana z
 * stubs/native, para pseudoterminali z socat; bajty zapisane na jednym koncu sa odczytane na
 * drugim, a odczyt bez danych konczy sie po czasie z bytesReceived() == 0.
 */
class TSerialPortNativeTest {

	@TempDir
	Path dir;

	static File buildNative() throws Exception {
		File out = new File("target/native");
		out.mkdirs();
		String inc = System.getProperty("java.home") + "/include";
		Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-O2", "-I" + inc, "-I" + inc + "/linux", "-o",
				new File(out, "nativeserialport_64.so").getPath(), "stubs/native/nativeserialport.c").inheritIO().start();
		assertTrue(gcc.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, gcc.exitValue());
		return out;
	}

	@Test
	void bytesWrittenAtOneEndAreReadAtTheOther() throws Exception {
		File lib = buildNative();
		Path a = dir.resolve("ttyA"), b = dir.resolve("ttyB");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b).start();
		try {
			for (int i = 0; i < 50 && !(Files.exists(a) && Files.exists(b)); i++)
				Thread.sleep(100);
			String conf = "|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
			ISerialPort sender = SerialPortFactory.createSerialPortNative(lib.getPath());
			ISerialPort receiver = SerialPortFactory.createSerialPortNative(lib.getPath());
			sender.open("Port:" + a + conf);
			receiver.open("Port:" + b + conf);
			assertTrue(receiver.isActive());
			receiver.setTimeout(300);

			byte[] sent = {'A', 'l', 'a', 0x00, (byte) 0xFF, '\n'};
			sender.write(sent, true);
			assertArrayEquals(sent, receiver.readBytes(sent.length));

			receiver.get();
			assertEquals(0, receiver.bytesReceived());
			sender.close();
			receiver.close();
		} finally {
			socat.destroy();
			socat.waitFor(10, TimeUnit.SECONDS); // socat removes its links before the folder is cleaned up
		}
	}
}
