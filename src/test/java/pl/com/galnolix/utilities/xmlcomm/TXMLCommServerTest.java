package pl.com.galnolix.utilities.xmlcomm;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.eventlog.EventJournalFactory;

/**
 * The HTTPS XML servers (both copies) started with client authentication, asked by a client that
 * trusts the server but has no certificate of its own.
 */
class TXMLCommServerTest {

    @TempDir
    Path dir;

    @Test
    void clientAuthenticationRefusesClientWithoutCertificate() throws Exception {
        String jks = createKeyStore();
        int port = freePort();
        TXMLCommServer server = new TXMLCommServer(port, 10, true, true, true, jks, "haslo12",
                EventJournalFactory.createEventJournalConsole());
        server.setListener(data -> data);
        server.start();
        try {
            assertClientWithoutCertificateRefused(port, jks);
        } finally {
            server.dispose();
        }
    }

    @Test
    void serverPackageCopyRefusesClientWithoutCertificate() throws Exception {
        String jks = createKeyStore();
        int port = freePort();
        pl.com.galnolix.utilities.xmlcomm.server.TXMLCommServer server =
                new pl.com.galnolix.utilities.xmlcomm.server.TXMLCommServer(port, 10, true, true, true, jks,
                        "haslo12", EventJournalFactory.createEventJournalConsole());
        server.setListener(data -> data);
        server.start();
        try {
            assertClientWithoutCertificateRefused(port, jks);
        } finally {
            server.dispose();
        }
    }

    private String createKeyStore() throws Exception {
        String jks = dir.resolve("server.jks").toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore", jks,
                "-storepass", "haslo12", "-keypass", "haslo12").inheritIO().start();
        keytool.waitFor();
        return jks;
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A client that trusts the server's certificate but has none of its own is refused. */
    private static void assertClientWithoutCertificateRefused(int port, String jks) throws Exception {
        KeyStore trusted = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(jks)) {
            trusted.load(in, "haslo12".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection con = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/").openConnection();
        con.setSSLSocketFactory(ctx.getSocketFactory());
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        assertThrows(IOException.class, () -> {
            try (OutputStream os = con.getOutputStream()) {
                os.write("<zapytanie/>".getBytes(StandardCharsets.UTF_8));
            }
            con.getResponseCode();
        });
    }
}
