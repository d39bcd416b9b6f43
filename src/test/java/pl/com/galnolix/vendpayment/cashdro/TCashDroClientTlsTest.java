package pl.com.galnolix.vendpayment.cashdro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;

/**
 * The CashDro client against a local device that presents its own self-signed certificate, as the
 * device does.
 */
class TCashDroClientTlsTest {

    @TempDir
    Path dir;

    @Test
    void deviceCallLeavesOtherHttpsConnectionsChecked() throws Exception {
        String jks = dir.resolve("device.jks").toString();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cashdro",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1",
                "-validity", "2", "-storetype", "JKS", "-keystore", jks, "-storepass", "haslo12", "-keypass",
                "haslo12").inheritIO().start().waitFor();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(jks)) {
            ks.load(in, "haslo12".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "haslo12".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer device = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        device.setHttpsConfigurator(new HttpsConfigurator(ctx));
        device.createContext("/Cashdro3WS/index.php", ex -> {
            byte[] b = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        device.start();
        try {
            String host = "127.0.0.1:" + device.getAddress().getPort();
            ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { ISIngleSectionConfigParams.class },
                    (p, m, a) -> "Host_Address".equals(a[0]) ? host : a[1]);
            TVPaymentDeviceCashDro vpDev = new TVPaymentDeviceCashDro(cfg, EventJournalFactory.createEventJournalConsole(),
                    "CashDro", "CashDro", "CashDro", "1");
            TCashDroClient client = new TCashDroClient(vpDev, host, "operator", "haslo", "1");

            assertEquals(1, client.runOperation(new TCashDro_GetAlerts(client, "")).getInt("code"));
            assertThrows(SSLHandshakeException.class,
                    () -> new URL("https://" + host + "/Cashdro3WS/index.php").openConnection().getInputStream().close());
        } finally {
            device.stop(0);
        }
    }
}
