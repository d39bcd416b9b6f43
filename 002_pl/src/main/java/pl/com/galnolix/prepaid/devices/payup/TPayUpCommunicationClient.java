/*
 * Wraps a JAX-WS port for the remote prepaid server. The constructor builds a TLS socket factory
 * from a key store and a trust store, loads the WSDL from the classpath, and points the port at
 * the configured host with fixed timeouts. It also adds a SOAP logging handler. Each later call
 * sends the terminal ID fixed at construction. Failures are split into the server's own non-OK
 * answers and every other error, such as transport faults.
 */
package pl.com.galnolix.prepaid.devices.payup;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.devices.payup.client.PrepaidService;
import pl.com.galnolix.prepaid.devices.payup.client.PrepaidService_Service;
import pl.com.galnolix.prepaid.devices.payup.client.ProductType;
import pl.com.galnolix.prepaid.devices.payup.client.ProductTypeInfo;
import pl.com.galnolix.prepaid.devices.payup.client.PurchaseResponse;
import pl.com.galnolix.prepaid.devices.payup.client.ResponseCode;
import pl.com.galnolix.prepaid.devices.payup.client.ResponseCodeValue;
import pl.com.galnolix.stela.tools.TTools;

public class TPayUpCommunicationClient {

    final IEventJournal eventJournal;
    final PrepaidService server;
    /**
     * The terminal ID sent as the first argument of every purchase and reversal request.
     */
    final String tid;

    TPayUpCommunicationClient(IEventJournal eventJournal, String host, String posTID, String pathKeystore, String passKeystore, String pathTruststore, String passTruststore) throws Exception {
        this.eventJournal = eventJournal;
        this.tid = posTID;

        SSLSocketFactory sslSocketFactory = null;

        // A wrong path or password is logged to the event journal and rethrown, so no client is
        // built without its TLS material.
        try {
            sslSocketFactory = TTools.createSocketFactory(new File(pathKeystore), passKeystore, new File(pathTruststore), passTruststore);
        } catch (Exception e) {
            eventJournal.logEvent(Level.SEVERE, "Błąd ładowania jks serwisu.", e);
            throw new Exception("Błąd ładowania jks serwisu.", e);
        }

        // Looked up relative to this class's package, so the WSDL file must sit in the client
        // subpackage on the classpath.
        URL wsdlLocation = getClass().getResource("client/wsdl.xml");

        if (wsdlLocation == null) {
            eventJournal.logEvent(Level.SEVERE, "Problem z dostępem do wsdl.");
        }

        PrepaidService_Service service = new PrepaidService_Service(wsdlLocation);

        this.server = service.getPrepaidServiceIntegrationPort();

        BindingProvider bp = (BindingProvider) server;

        // Ustawienie adresu serwera i klucza SSL
        bp.getRequestContext().put("javax.xml.ws.service.endpoint.address", host);
        // These keys address the JAX-WS implementation bundled with the JDK. They make the port
        // use the configured TLS factory and wait up to 30000 ms for a response and 5000 ms to
        // connect.
        bp.getRequestContext().put("com.sun.xml.internal.ws.transport.https.client.SSLSocketFactory", sslSocketFactory);
        bp.getRequestContext().put("com.sun.xml.internal.ws.request.timeout", 30000); // timeout ms
        bp.getRequestContext().put("com.sun.xml.internal.ws.connect.timeout", 5000); // timeout ms

        // Dodanie loggera transakcji
        Binding binding = bp.getBinding();
        // getHandlerChain returns a copy, so the logging handler takes effect only after
        // setHandlerChain writes the list back.
        List<Handler> handlerChain = binding.getHandlerChain();
        handlerChain.add(new SOAPLoggingHandler(this.eventJournal));
        binding.setHandlerChain(handlerChain);
    }

    /**
     * Zakup produktu
     *
     * @param reqId
     * @param productTypeId
     * @throws pl.com.galnolix.prepaid.devices.payup.EPayUpCommunicationException
     */
    public PurchaseResponse purchaseProduct(String reqId, ProductType productTypeId) throws EPayUpCommunicationException, EPayUpNativeException {
        // A non-OK code becomes EPayUpNativeException carrying the server's description. Any other
        // failure, including a transport error or a missing response, is wrapped as
        // EPayUpCommunicationException with its toString text.
        try {
            PurchaseResponse r = server.purchaseProduct(tid, reqId, productTypeId);

            if (r.getResponseCode().getValue() != ResponseCodeValue.OK) {
                throw new EPayUpNativeException(r.getResponseCode().getDescription());
            }

            return r;
        } catch (EPayUpNativeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new EPayUpCommunicationException(ex.toString());
        }
    }

   /**
     * Wycofanie zakupu
     *
     * @param transactionId
     * @throws pl.com.galnolix.prepaid.devices.payup.EPayUpCommunicationException
     */
    public ResponseCode reversePurchase(String transactionId) throws EPayUpCommunicationException, EPayUpNativeException {
        try {
            // Uses the same error split as purchaseProduct, applied to the bare response code the
            // reversal returns.
            ResponseCode r = server.reversePurchase(tid, transactionId);

            if (r.getValue() != ResponseCodeValue.OK) {
                throw new EPayUpNativeException(r.getDescription());
            }

            return r;
        } catch (EPayUpNativeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new EPayUpCommunicationException(ex.toString());
        }
    }

   /**
     * Pobranie listy produktów
     *
     * @throws pl.com.galnolix.prepaid.devices.payup.EPayUpCommunicationException
     */
    public List<ProductTypeInfo> getProductList() throws EPayUpCommunicationException, EPayUpNativeException {
        try {
            // No response code is checked for the list, and every failure is wrapped as
            // EPayUpCommunicationException.
            return server.getProductTypes();
        } catch (Exception ex) {
            throw new EPayUpCommunicationException(ex.toString());
        }
    }

}
