/*
 * Lazily creates one shared Messages instance; every getInstance call rebuilds its bundle, named
 * for this package's messages resource.
 */
package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase{
    
    private static Messages locMsg = null;
    
    private Messages(){
    }

    
    public static Messages getInstance(){
	if (locMsg == null){
	    locMsg = new Messages();
	}
	locMsg.createBundle();
	return locMsg;
    }
    
    @Override
    public String getBundleNameJar() {
	return "pl.com.galnolix.retail.documentimport.messages";
    }
}
