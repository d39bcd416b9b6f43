package pl.com.galnolix.vendpayment.noatech;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.IEventJournal;

/** A device that closes the connection instead of answering gives an error, not an endless read. */
class TNtc2ClientTest {

	@Test
	void connectionClosedByDeviceEndsTheRead() throws Exception {
		IEventJournal log = (IEventJournal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventJournal.class }, (p, m, a) -> null);
		try (ServerSocket server = new ServerSocket(0)) {
			Thread device = new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read();
				} catch (Exception e) {
					// the client then sees the closed connection
				}
			});
			device.setDaemon(true);
			device.start();
			TNtc2Client client = new TNtc2Client("127.0.0.1:" + server.getLocalPort(), log);
			assertTimeoutPreemptively(Duration.ofSeconds(5),
					() -> assertThrows(ENtcSystemException.class, client::getStatus));
		}
	}
}
