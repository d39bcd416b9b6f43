/*
 * Lazily creates one shared Messages instance that serves this package's resource bundle.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

  private static Messages locMsg = null;

  private Messages() {
    super();
  }

  public static Messages getInstance() {
    if (locMsg == null) {
      locMsg = new Messages();
    }
    // createBundle runs on every getInstance call, not only when the instance is first created.
    locMsg.createBundle();
    return locMsg;
  }

  public String getBundleNameJar() {
    return "pl.com.galnolix.retail.currency.messages";
  }

}
