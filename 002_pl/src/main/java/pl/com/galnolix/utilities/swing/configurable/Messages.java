package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/** 
 * Klasa 'singleton' z komunikatami pakietu
 */
public class Messages extends TJBundleMsgBase {

	 
	/**
	 * Lazily created without synchronisation, so getInstance should be called from one thread.
	 */
	private static Messages locMsg = null;
	
	 
	private Messages() {		 
	}

	/**
	 * 
	* @return the instance of this singleton
	*/
	 
	public static Messages getInstance() {
		if (locMsg == null) {
			locMsg = new Messages();
		}
		// createBundle runs on every call, not only the first.
		locMsg.createBundle();
		
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
	    return "pl.com.galnolix.utilities.swing.configurable.messages";
	}
    				  
} // class Messages
