/*
 * Checked exception for data-source failures on points of sale; the msgId argument is accepted,
 * but only the message and the optional cause are passed to Exception.
 */
package pl.com.galnolix.retail.pos;

public class PosListDsException extends Exception {

   private static final long serialVersionUID = 1L;

   public PosListDsException(String message, String msgId) {
      super(message);
   }

   public PosListDsException(String message) {
      super(message);
   }

   public PosListDsException(String message, String msgId, Throwable cause) {
      super(message, cause);
   }

   public PosListDsException(String message, Throwable cause) {
      super(message, cause);
   }
}
