package pl.com.galnolix.prepaid.devices.payup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.prepaid.devices.payup.client.ProductType;

/**
 * Prepaid top-up through the PayUp web-service client, against a local SOAP endpoint that answers
 * what each test sets (by default: the purchase is refused).
 */
class TPayUpCommunicationClientTest {

    private static final String NS = "http://ams.com/service/prepaid/2016/06/06/integration";

    @TempDir
    Path dir;

    private HttpServer endpoint;
    private final AtomicReference<String> request = new AtomicReference<>();
    private volatile String answer = purchaseAnswer("<ns2:responseCode value='OPERATION_NOT_ALLOWED' description='Odmowa'/>");

    private static String purchaseAnswer(String body) {
        return "<?xml version='1.0' encoding='UTF-8'?><S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/'><S:Body>"
                + "<ns2:purchaseProductResponse xmlns:ns2='" + NS + "'><ns2:return>" + body
                + "</ns2:return></ns2:purchaseProductResponse></S:Body></S:Envelope>";
    }

    @BeforeEach
    void startEndpoint() throws Exception {
        endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoint.createContext("/PrepaidService", ex -> {
            request.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        endpoint.start();
    }

    @AfterEach
    void stopEndpoint() {
        endpoint.stop(0);
    }

    private TPayUpCommunicationClient client() throws Exception {
        File jks = dir.resolve("client.jks").toFile();
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(null, null);
        try (OutputStream os = new FileOutputStream(jks)) {
            ks.store(os, "haslo".toCharArray());
        }
        return new TPayUpCommunicationClient(EventJournalFactory.createEventJournalConsole(),
                "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/PrepaidService", "TID01",
                jks.getPath(), "haslo", jks.getPath(), "haslo");
    }

    private static ProductType productType() {
        ProductType pt = new ProductType();
        pt.setId("ORANGE10");
        pt.setProviderId("ORANGE");
        return pt;
    }

    @Test
    void topUpReturnsCodeOfPurchasedProduct() throws Exception {
        answer = purchaseAnswer("<ns2:responseCode value='OK' description='OK'/>"
                + "<ns2:product><ns2:code>123456789012</ns2:code><ns2:serialNumber>SN-1</ns2:serialNumber>"
                + "<ns2:expirationDate>2030-01-31T23:59</ns2:expirationDate></ns2:product>"
                + "<ns2:productTypeInfo><ns2:type><ns2:id>ORANGE10</ns2:id><ns2:providerId>ORANGE</ns2:providerId></ns2:type>"
                + "<ns2:displayName>Orange 10 zł</ns2:displayName><ns2:price>10.00 zł</ns2:price></ns2:productTypeInfo>");

        TPayUpPrepaidItem item = new TPayUpPrepaidItem(client().purchaseProduct("REQ-7", productType()), "REQ-7");

        assertTrue(request.get().contains("<tid>TID01</tid>"), request.get());
        assertTrue(request.get().contains("<requestId>REQ-7</requestId>"), request.get());
        assertEquals("123456789012", item.getBarcode());
        assertEquals("Orange 10 zł", item.getProductName());
        assertEquals("10.00", item.value.toStringFormatted("0.00"));
    }

    @Test
    void refusedTopUpThrowsWithServerDescription() throws Exception {
        TPayUpCommunicationClient client = client();
        EPayUpNativeException e = assertThrows(EPayUpNativeException.class,
                () -> client.purchaseProduct("REQ-8", productType()));
        assertTrue(e.getMessage().contains("Odmowa"), e.getMessage());
    }
}
