/*
 * Checked exception through which AUdrXmlStore reports I/O and conversion failures, keeping the
 * original as the cause.
 */
package pl.com.galnolix.udr;

public class EUdrXmlStoreException extends Exception {

   private static final long serialVersionUID = 1L;

   public EUdrXmlStoreException(String message) {
      super(message);
   }

   public EUdrXmlStoreException(String message, Throwable cause) {
      super(message, cause);
   }
}
