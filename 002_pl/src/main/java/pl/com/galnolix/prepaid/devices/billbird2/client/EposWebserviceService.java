/*
 * Builds the JAX-WS Service that reads the WSDL and hands out proxies for EposWebservice. The
 * static block computes a default WSDL URL once per class load, storing either the URL or the
 * error. Constructors without a URL go through __getWsdlLocation, which rethrows that error.
 * getEposWebservicePort then binds the proxy to the named port.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "EposWebserviceService", 
                  wsdlLocation = "https://test3.billbird.pl/ws/eposws?wsdl",
                  targetNamespace = "http://ws.server.epos.gtech.com/") 
public class EposWebserviceService extends Service {

    /**
     * Null when URL parsing failed; in that case EPOSWEBSERVICESERVICE_EXCEPTION is set instead.
     */
    private static final URL EPOSWEBSERVICESERVICE_WSDL_LOCATION;
    /**
     * Deferring the error keeps class loading from failing, so constructors given their own URL
     * still work.
     */
    private static final WebServiceException EPOSWEBSERVICESERVICE_EXCEPTION;
    private static final QName EPOSWEBSERVICESERVICE_QNAME = new QName("http://ws.server.epos.gtech.com/", "EposWebserviceService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            // Only malformed syntax throws here; whether the file exists is not checked until a
            // Service reads it.
            url = new URL("file:/C:/Program%20Files/Java/jdk1.8.0_45/bin/eposws.xml");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        EPOSWEBSERVICESERVICE_WSDL_LOCATION = url;
        EPOSWEBSERVICESERVICE_EXCEPTION = e;
    }

    public EposWebserviceService(URL wsdlLocation) {
        super(wsdlLocation, EPOSWEBSERVICESERVICE_QNAME);
    }

    public EposWebserviceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the default WSDL location from the static block and throws the stored
     * WebServiceException if that URL could not be built.
     */
    public EposWebserviceService() {
        super(__getWsdlLocation(), EPOSWEBSERVICESERVICE_QNAME);
    }

    public EposWebserviceService(WebServiceFeature... features) {
        super(__getWsdlLocation(), EPOSWEBSERVICESERVICE_QNAME, features);
    }

    public EposWebserviceService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, EPOSWEBSERVICESERVICE_QNAME, features);
    }

    public EposWebserviceService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns EposWebservice
     */
    @WebEndpoint(name = "EposWebservicePort")
    public EposWebservice getEposWebservicePort() {
        // The port QName must name a port in the loaded WSDL; the proxy returned implements
        // EposWebservice.
        return super.getPort(new QName("http://ws.server.epos.gtech.com/", "EposWebservicePort"), EposWebservice.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
     *            on the proxy. Supported features not in the
     *            <code>features</code> parameter will have their default
     *            values.
     * @return returns EposWebservice
     */
    @WebEndpoint(name = "EposWebservicePort")
    public EposWebservice getEposWebservicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://ws.server.epos.gtech.com/", "EposWebservicePort"), EposWebservice.class, features);
    }

    /**
     * Returns the default WSDL location, rethrowing the error if it could not be built.
     */
    private static URL __getWsdlLocation() {
        // Rethrows the same exception object on each call rather than retrying the URL.
        if (EPOSWEBSERVICESERVICE_EXCEPTION != null) {
            throw EPOSWEBSERVICESERVICE_EXCEPTION;
        }
        return EPOSWEBSERVICESERVICE_WSDL_LOCATION;
    }

}
