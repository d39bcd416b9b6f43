package pl.com.galnolix.retail.pos;

/**
 * Wyjątek sygnalizujący powstanie konfliktu nazw stanowisk podczas zapisu ich
 * listy.
 */
public class EPosNameConflict extends Exception {

   private static final long serialVersionUID = 1L;

   /**
    * Declared by IPosListDataSource.writePos and IPosListEditor.acceptChanges, so callers of both
    * must handle it.
    */
   public EPosNameConflict(String message) {
      super(message);
   }

   public EPosNameConflict(Throwable cause) {
      super(cause);
   }

   public EPosNameConflict(String message, Throwable cause) {
      super(message, cause);
   }
}
