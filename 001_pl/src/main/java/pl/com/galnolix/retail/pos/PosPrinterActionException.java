/*
 * Checked exception for a failed editor action, such as committing changes or resolving a group
 * name; the second string argument never reaches Exception, only the message and the cause do.
 */
package pl.com.galnolix.retail.pos;

public class PosPrinterActionException extends Exception {

   private static final long serialVersionUID = 1L;

   public PosPrinterActionException(String message, String ms) {
      super(message);
   }

   public PosPrinterActionException(String message) {
      super(message);
   }

   public PosPrinterActionException(String message, String msgId, Throwable cause) {
      super(message, cause);
   }

   public PosPrinterActionException(String message, Throwable cause) {
      super(message, cause);
   }
}
