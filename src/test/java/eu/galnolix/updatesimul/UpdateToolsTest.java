package eu.galnolix.updatesimul;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import eu.galnolix.verupdate.HTTPDownloadFile;
import eu.galnolix.verupdate.VersionSync;
import eu.galnolix.verupdate.VersionSync.VersionSyncStatus;
import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;
import eu.galnolix.verupdate.launcher.JLauncher;

/**
 * Narzedzia aktualizacji: JLauncher wykonuje zadania swojego pliku conf (metoda statyczna i jar
 * przez manifest); UpdateSimul sprawdza wersje jar-a na serwerze HTTP, pobiera nowsza i po
 * pobraniu wersje sa rowne.
 */
class UpdateToolsTest {

	@TempDir
	Path dir;

	private static void writeJar(OutputStream out, String version, String mainClass) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ApplicationVersion", version);
		if (mainClass != null) {
			manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
			manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "lib.jar");
		}
		new JarOutputStream(out, manifest).close();
	}

	@Test
	void launcherRunsTasksOfConf() throws Exception {
		File jar = dir.resolve("app.jar").toFile();
		writeJar(new FileOutputStream(jar), "1.0", "eu.galnolix.verupdate.launcher.JLauncherInfoAnt");
		Path conf = dir.resolve("launcher.conf");
		String task = "Method: main\nArgsNum: 1\nArg0: [Ljava.lang.String;, " + dir.resolve("out%d.xml") + ", x\n"
				+ "Classpath: $" + jar + "\n";
		Files.writeString(conf, "Section: Tasks\nTaskNum: 2\nEndSection: Tasks\n"
				+ "Section: Task0\nClass: eu.galnolix.verupdate.launcher.JLauncherInfoAnt\n"
				+ String.format(task, 0) + "EndSection: Task0\n"
				+ "Section: Task1\nClass:\n" + String.format(task, 1).replace("Method: main", "Method: jar")
				+ "EndSection: Task1\n");

		new JLauncher(conf.toString());

		for (int i = 0; i < 2; i++)
			assertTrue(Files.readString(dir.resolve("out" + i + ".xml"))
					.contains("<property name=\"ApplicationVersion\" value=\"" + JLauncher.getApplicationVersion() + "\"/>"));
	}

	@Test
	void checksAndDownloadsNewerJar() throws Exception {
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		writeJar(served, "7.5.61.142", null);
		File app = dir.resolve("app").toFile();
		app.mkdirs();
		writeJar(new FileOutputStream(new File(app, "pcpos7.jar")), "7.5.61.140", null);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pcpos7.jar", exchange -> {
			exchange.sendResponseHeaders(200, served.size());
			exchange.getResponseBody().write(served.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pcpos7.jar";
			VersionSync versionSync = new VersionSync(url, app.getPath());
			assertEquals(VersionSyncStatus.STATUS_VERSIONSDIFFERENT, versionSync.compare().getStatus());

			HTTPDownloadFile download = new HTTPDownloadFile(url, app.getPath());
			download.download();
			assertEquals(HTTPDownloadFile.STATUS_COMPLETE, download.getStatus());
			assertArrayEquals(new int[] {7, 5, 61, 142},
					DynaVerCheck.getPcPosVersion("file", new File(app, "pcpos7.jar").getPath()));
			assertEquals(VersionSyncStatus.STATUS_VERSIONSEQUAL, versionSync.compare().getStatus());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void finishedDownloadShowsFullProgressBar() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in .ci/run)");
		byte[] served = new byte[500];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pcpos7.jar", exchange -> {
			exchange.sendResponseHeaders(200, served.length);
			exchange.getResponseBody().write(served);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pcpos7.jar";
			FProgressFrame[] frame = new FProgressFrame[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					frame[0] = new FProgressFrame(url, dir.toString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				frame[0].jButtonStartStop.doClick();
			});
			for (int i = 0; i < 100 && frame[0].httpDownloadFile.getStatus() != HTTPDownloadFile.STATUS_COMPLETE; i++)
				Thread.sleep(50);
			int[] value = new int[1];
			SwingUtilities.invokeAndWait(() -> value[0] = frame[0].jProgressBar.getValue());
			assertEquals(100, value[0]);
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void resumedDownloadKeepsWholeFile() throws Exception {
		byte[] served = new byte[1000];
		for (int i = 0; i < served.length; i++)
			served[i] = (byte) i;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pcpos7.jar", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, served.length - from);
			exchange.getResponseBody().write(served, from, served.length - from);
			exchange.close();
		});
		server.start();
		try {
			Files.write(dir.resolve("pcpos7.jar"), Arrays.copyOf(served, 400));
			HTTPDownloadFile download = new HTTPDownloadFile(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/pcpos7.jar", dir.toString());
			download.setSize(served.length);
			download.setDownloaded(400);
			download.download();
			assertEquals(HTTPDownloadFile.STATUS_COMPLETE, download.getStatus());
			assertArrayEquals(served, Files.readAllBytes(dir.resolve("pcpos7.jar")));
		} finally {
			server.stop(0);
		}
	}
}
