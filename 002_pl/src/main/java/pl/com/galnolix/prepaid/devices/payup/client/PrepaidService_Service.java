/*
 * JAX-WS client factory for PrepaidService proxies. A static initializer parses a fixed WSDL
 * location once, and the no-URL constructors pass it to Service. The other constructors take a
 * caller-supplied WSDL location and, optionally, a service name. getPrepaidServiceIntegrationPort
 * then asks the underlying Service for a proxy bound to one named port.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "PrepaidService", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", wsdlLocation = "https://203.0.113.10:58644/ams-service-prepaid/PrepaidService?wsdl")
public class PrepaidService_Service
        extends Service {

    /**
     * Exactly one of these two holds a value after class loading: the parsed location, or the
     * exception recording why it could not be parsed.
     */
    private final static URL PREPAIDSERVICE_WSDL_LOCATION;
    private final static WebServiceException PREPAIDSERVICE_EXCEPTION;
    private final static QName PREPAIDSERVICE_QNAME = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "PrepaidService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("https://203.0.113.10:58644/ams-service-prepaid/PrepaidService?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        PREPAIDSERVICE_WSDL_LOCATION = url;
        PREPAIDSERVICE_EXCEPTION = e;
    }

    /**
     * Fails with the stored WebServiceException, through __getWsdlLocation, if the fixed location
     * was malformed; otherwise Service reads the WSDL from that location when constructed.
     */
    public PrepaidService_Service() {
        super(__getWsdlLocation(), PREPAIDSERVICE_QNAME);
    }

    public PrepaidService_Service(WebServiceFeature... features) {
        super(__getWsdlLocation(), PREPAIDSERVICE_QNAME, features);
    }

    /**
     * Uses the given WSDL location instead of the fixed one, which avoids both the stored
     * exception and any fetch from the built-in address.
     */
    public PrepaidService_Service(URL wsdlLocation) {
        super(wsdlLocation, PREPAIDSERVICE_QNAME);
    }

    public PrepaidService_Service(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, PREPAIDSERVICE_QNAME, features);
    }

    public PrepaidService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public PrepaidService_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return returns PrepaidService
     */
    @WebEndpoint(name = "PrepaidServiceIntegrationPort")
    public PrepaidService getPrepaidServiceIntegrationPort() {
        // The port QName must name a port of this service in the WSDL that the Service was built
        // from.
        return super.getPort(new QName("http://ams.com/service/prepaid/2016/06/06/integration", "PrepaidServiceIntegrationPort"), PrepaidService.class);
    }

    /**
     *
     * @param features A list of {@link javax.xml.ws.WebServiceFeature} to
     * configure on the proxy. Supported features not in the
     * <code>features</code> parameter will have their default values.
     * @return returns PrepaidService
     */
    @WebEndpoint(name = "PrepaidServiceIntegrationPort")
    public PrepaidService getPrepaidServiceIntegrationPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://ams.com/service/prepaid/2016/06/06/integration", "PrepaidServiceIntegrationPort"), PrepaidService.class, features);
    }

    /**
     * Rethrows the same stored exception on every call instead of returning a null location, so a
     * bad built-in address surfaces as a WebServiceException at construction.
     */
    private static URL __getWsdlLocation() {
        if (PREPAIDSERVICE_EXCEPTION != null) {
            throw PREPAIDSERVICE_EXCEPTION;
        }
        return PREPAIDSERVICE_WSDL_LOCATION;
    }

}
