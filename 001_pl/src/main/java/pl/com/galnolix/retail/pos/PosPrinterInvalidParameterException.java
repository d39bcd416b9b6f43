/*
 * Checked exception thrown by the editors' index-taking and item-creating methods when an argument
 * is rejected; the msgId argument is not kept, and only the message and the optional cause are
 * handed to Exception.
 */
package pl.com.galnolix.retail.pos;

public class PosPrinterInvalidParameterException extends Exception {

   private static final long serialVersionUID = 1L;

   public PosPrinterInvalidParameterException(String message, String msgId) {
      super(message);
   }

   public PosPrinterInvalidParameterException(String message) {
      super(message);
   }

   public PosPrinterInvalidParameterException(String message, String msgId, Throwable cause) {
      super(message, cause);
   }

   public PosPrinterInvalidParameterException(String message, Throwable cause) {
      super(message, cause);
   }
}
