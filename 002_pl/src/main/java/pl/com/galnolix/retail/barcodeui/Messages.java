/*
 * Lazily creates a single shared instance that supplies this package's localized strings from the
 * named bundle, and getInstance calls createBundle on every call.
 */
package pl.com.galnolix.retail.barcodeui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

   private static Messages locMsg = null;

   private Messages()
   {
   }

   public static Messages getInstance()
   {
	   if( locMsg == null)
	   {  
		   locMsg = new Messages();
	   }

	   locMsg.createBundle();
	   return locMsg;
   }

   @Override
   public String getBundleNameJar()
   {
	   return "pl.com.galnolix.retail.barcodeui.messages";
   }

}
