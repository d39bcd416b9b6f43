/*
 * Checked exception for task failures; its constructors are protected, so only this package and
 * subclasses can create one.
 */
package pl.com.galnolix.utilities.concurrent;

public class TaskException extends Exception
{
   private static final long serialVersionUID = 1L;

   protected TaskException() {
   }

   protected TaskException(String message, Throwable throwable) {
      super( message, throwable );
   }

   protected TaskException(String message) {
      super( message );
   }

   protected TaskException(Throwable throwable) {
      super( throwable );
   }
}
