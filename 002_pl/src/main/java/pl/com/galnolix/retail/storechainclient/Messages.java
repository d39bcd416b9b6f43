/*
 * Keeps one shared message bundle for this package, created on first request and named by the
 * resource path below.
 */
package pl.com.galnolix.retail.storechainclient;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

  private static Messages locMsg = null;

  private Messages() {
  }

  public static Messages getInstance() {
    if (null == locMsg) locMsg = new Messages();
    // Runs on every call, not only when the instance is first created.
    locMsg.createBundle();
    return locMsg;
  }

  @Override
  public String getBundleNameJar() {
    return "pl.com.galnolix.retail.storechainclient.messages";
  }
}
