/*
 * Holds one shared EposWebserviceService for the package, created on the first getInstance call
 * from the URL given at that time.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.net.URL;

import pl.com.galnolix.prepaid.devices.billbird2.client.EposWebserviceService;

public class TBillBird2WebService {
    private static TBillBird2WebService instance = null;
    private static EposWebserviceService service = null;

    private TBillBird2WebService(URL url) {
        service = new EposWebserviceService(url);
    }
    
    /**
     * Only the first call's URL is used. Later calls return the existing instance and ignore their
     * argument.
     */
    static TBillBird2WebService getInstance(URL url) {
        if (instance == null)
            instance = new TBillBird2WebService(url);
        return instance;
    }
    
    public EposWebserviceService getService() { 
    	return service;
    }

}
