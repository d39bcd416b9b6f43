package pl.com.galnolix.receiptviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Widokomat jak go uruchamia ReceiptViewerMainEntry: paragon wyslany na port z konfiguracji daje
 * pozycje (zwrot z minusem) i kwote do zaplaty.
 */
class ReceiptViewerStartTest {

	@TempDir
	Path dir;

	@Test
	void receiptSentToPortGivesLinesAndTotal() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File conf = dir.resolve("rv.conf").toFile();
		Files.writeString(conf.toPath(), "Section: LocalParams\nPort: " + port
				+ "\nScreen: 800:600:0:0\nEndSection: LocalParams\n");
		BlockingQueue<TReceiptViewerReceipt> received = new ArrayBlockingQueue<>(1);
		// okno bez ekranu nie powstaje (blad wypisany), serwer dziala
		new TReceiptViewer(conf.getPath(), false);
		TReceiptViewer.getServer().registerReceiptListener(received::add);
		try (Socket socket = connect(port)) {
			OutputStream out = socket.getOutputStream();
			out.write(("{\"status\":\"zmiana\",\"kasjer\":\"Anna\",\"wartoscporabacie\":\"7.50\",\"wartoscrabatu\":\"0.50\","
					+ "\"linie\":[{\"nazwatowaru\":\"Chleb\",\"cena\":\"4.00\",\"ilosc\":\"2\",\"jmnazwa\":\"szt\",\"wartosc\":\"8.00\"},"
					+ "{\"nazwatowaru\":\"Butelka\",\"cena\":\"0.50\",\"ilosc\":\"1\",\"jmnazwa\":\"szt\",\"wartosc\":\"0.50\",\"zwrot\":true}]}")
					.getBytes(StandardCharsets.UTF_8));
			out.flush();
			TReceiptViewerReceipt receipt = received.poll(10, TimeUnit.SECONDS);
			assertNotNull(receipt);
			assertEquals("Anna", receipt.getCashier());
			String shown = receipt.toString();
			assertEquals("Chleb\t\t4.0000\t*\t2.0000szt\t\t8.0000\n"
					+ "Butelka\t\t0.5000\t*\t-1.0000szt\t\t-0.5000\n"
					+ "Rabat: 0.50\nDo zapłaty: 7.50\nStatus: zmiana\n", shown);
		} finally {
			TReceiptViewer.shutdown();
		}
	}

	private static Socket connect(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (java.net.ConnectException e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}
}
