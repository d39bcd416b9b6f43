package pl.aldelin.celto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Demo terminala Celto uruchomione jak z README: biblioteka CeltoLib zbudowana z stubs/native,
 * linia terminala stubs/native/celto-line.py; platnosc odrzucona, a z "approve" przyjeta.
 */
class TCeltoDemoTest {

	@BeforeAll
	static void buildNative() throws Exception {
		new File("target/native").mkdirs();
		String inc = System.getProperty("java.home") + "/include";
		Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-O2", "-I" + inc, "-I" + inc + "/linux", "-o",
				"target/native/libCeltoLib.so", "stubs/native/celtolib.c").inheritIO().start();
		assertTrue(gcc.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, gcc.exitValue());
	}

	private static String runDemo(String... lineArgs) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String[] cmd = new String[lineArgs.length + 3];
		cmd[0] = "python3";
		cmd[1] = "stubs/native/celto-line.py";
		cmd[2] = String.valueOf(port);
		System.arraycopy(lineArgs, 0, cmd, 3, lineArgs.length);
		Process line = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/celto-line.log")).start();
		try {
			// linia gotowa, gdy jej port jest w stanie LISTEN (0A)
			String listen = String.format("0100007F:%04X 00000000:0000 0A", port);
			for (int i = 0; i < 50 && !Files.readString(Path.of("/proc/net/tcp")).contains(listen); i++)
				Thread.sleep(100);
			ProcessBuilder demo = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Dsun.stdout.encoding=UTF-8", "-Djava.library.path=target/native", "-cp",
					System.getProperty("java.class.path"), TCeltoDemo.class.getName()).redirectErrorStream(true)
					.redirectOutput(new File("target/celto-demo.log"));
			demo.environment().put("CELTO_LINE", "127.0.0.1:" + port);
			Process p = demo.start();
			boolean ended = p.waitFor(60, TimeUnit.SECONDS);
			p.destroyForcibly();
			String out = Files.readString(Path.of("target/celto-demo.log"), StandardCharsets.UTF_8);
			assertTrue(ended, out);
			assertEquals(0, p.exitValue());
			assertTrue(out.contains("JNEFTRelease()"), out);
			return out;
		} finally {
			line.destroy();
		}
	}

	@Test
	void paymentDeclinedAndWithApproveAccepted() throws Exception {
		String declined = runDemo();
		assertTrue(declined.contains("CeltoStatusText: Włóż kartę"), declined);
		assertTrue(declined.contains("CeltoStatusCode: 150\nCeltoStatusText: Odmowa\nCeltoErrorCode: 5"), declined);

		String accepted = runDemo("approve");
		assertTrue(accepted.contains("CeltoStatusCode: 2\nCeltoStatusText: Transakcja zaakceptowana\nCeltoErrorCode: 0"), accepted);
		assertTrue(accepted.contains("CeltoYieldPrinter: true"), accepted);
		assertFalse(accepted.contains("CeltoErrorCode: 5"), accepted);
	}
}
