/*
 * Singleton message source for this package: getInstance lazily creates the one instance and calls
 * createBundle on every call.
 */
package pl.com.galnolix.retail.operators;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase
{

	private static Messages locMsg=null;

	private Messages()
	{

	}

	public static Messages getInstance()
	{
		if(locMsg==null) locMsg=new Messages();	
		locMsg.createBundle();
		return locMsg;
	}

	public String getBundleNameJar()
	{
		// Bundle base name that createBundle resolves the message keys against.
		return "pl.com.galnolix.retail.operators.messages";  //$NON-NLS-1$
	}

	

}
