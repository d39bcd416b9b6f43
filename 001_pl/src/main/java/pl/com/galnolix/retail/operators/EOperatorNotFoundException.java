/*
 * Checked exception raised when an operator cannot be found, with a message and optionally the
 * underlying cause.
 */
package pl.com.galnolix.retail.operators;

public class EOperatorNotFoundException extends Exception {

   private static final long serialVersionUID = 1L;

   public EOperatorNotFoundException(String message) {
      super(message);
   }

   public EOperatorNotFoundException(String message, Throwable ex) {
      super(message, ex);
   }
}
