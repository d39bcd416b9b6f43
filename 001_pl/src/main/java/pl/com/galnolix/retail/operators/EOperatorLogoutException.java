/*
 * Describes why logging an operator out failed, through separate boolean flags that callers query
 * one by one. The flags come straight from the four-flag constructor, from a single cause, or, for
 * a wrapped failure, as the other-error flag alone. getMessage is not overridden, so only the
 * message constructor gives a non-null message.
 */
package pl.com.galnolix.retail.operators;

public class EOperatorLogoutException extends Exception {

   public enum LogoutExceptionCause {

      LogoutShiftNotOpened,
      LogoutInsufficientPrivileges,
      LogoutCancelled,
      LogoutSessionCannotBeClosed,
      LogoutOtherError
   };
   private static final long serialVersionUID = 1L;
   private boolean locShiftNotOpened = false;
   private boolean locInsufficientPrivileges = false;
   private boolean locOperationCancelled = false;
   private boolean locSessionCannotBeClosed = false;
   private boolean locOtherError = false;
   private LogoutExceptionCause locCause = LogoutExceptionCause.LogoutOtherError;

   /**
    * Takes the flags as given, so several can be true together. In this constructor other-error is
    * false.
    */
   public EOperatorLogoutException(boolean shiftNotOpened,
           boolean insufficientPrivileges,
           boolean operationCancelled,
           boolean sessionCannotBeClosed) {
      this.locShiftNotOpened = shiftNotOpened;
      this.locInsufficientPrivileges = insufficientPrivileges;
      this.locOperationCancelled = operationCancelled;
      this.locSessionCannotBeClosed = sessionCannotBeClosed;
      this.locOtherError = false;
   }

   public EOperatorLogoutException(LogoutExceptionCause cause) {
      this.locShiftNotOpened = false;
      this.locInsufficientPrivileges = false;
      this.locOperationCancelled = false;
      this.locSessionCannotBeClosed = false;
      this.locOtherError = false;
      // Each cause sets exactly one flag, and a null cause throws NullPointerException here.
      switch (cause) {
         case LogoutCancelled:
            locOperationCancelled = true;
            break;
         case LogoutInsufficientPrivileges:
            locInsufficientPrivileges = true;
            break;
         case LogoutSessionCannotBeClosed:
            locSessionCannotBeClosed = true;
            break;
         case LogoutShiftNotOpened:
            locShiftNotOpened = true;
            break;
         // LogoutOtherError sets the same flag as the message constructor, so isOtherError cannot
         // tell them apart.
         case LogoutOtherError:
            locOtherError = true;
            break;
         default:
            break;
      }
   }

   /**
    * Keeps the message and cause, and marks the failure as other-error with every specific flag
    * false.
    */
   public EOperatorLogoutException(String message, Exception ex) {
      super(message, ex);
      this.locShiftNotOpened = false;
      this.locInsufficientPrivileges = false;
      this.locOperationCancelled = false;
      this.locSessionCannotBeClosed = false;
      this.locOtherError = true;
   }

   public boolean isShiftNotOpened() {
      return this.locShiftNotOpened;
   }

   public boolean isInsufficientPrivileges() {
      return this.locInsufficientPrivileges;
   }

   public boolean isOperationCancelled() {
      return this.locOperationCancelled;
   }

   public boolean isSessionCannotBeClosed() {
      return this.locSessionCannotBeClosed;
   }

   public boolean isOtherError() {
      return locOtherError;
   }
}
