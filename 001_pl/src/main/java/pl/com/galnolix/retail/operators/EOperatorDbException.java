/*
 * Checked exception for operator database failures, with a message and optionally the underlying
 * cause.
 */
package pl.com.galnolix.retail.operators;

public class EOperatorDbException extends Exception {

   private static final long serialVersionUID = 1L;

   public EOperatorDbException(String string) {
      super(string);
   }

   public EOperatorDbException(String string, Throwable ex) {
      super(string, ex);
   }
}
