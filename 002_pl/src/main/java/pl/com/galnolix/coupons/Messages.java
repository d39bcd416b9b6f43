/*
 * Lazily created singleton that reads strings from the coupons message bundle named below.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase
{
	private static Messages locMsg=null;
    private Messages(){}

    public static Messages getInstance()
    {
      if (locMsg==null) locMsg=new Messages();
      // Runs on every getInstance call, not only when the instance is first created.
      locMsg.createBundle();
      return locMsg; 
    }
    
	@Override
	public String getBundleNameJar()
	{
		return "pl.com.galnolix.coupons.messages";
	}
}
