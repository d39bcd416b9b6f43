/*
 * Gives subclasses static factories for controlled operations and access roles. An operation is
 * identified only by its key code, and two operations match when their keys are equal ignoring
 * case.
 */
package pl.com.galnolix.retail.operators;

/**
 * Bazowa klasa kontrolera uprawnien, udostepnia tworzenie kontrolowanych
 * operacji i rol dostepu.
 */
public abstract class APrivilegeController implements IPrivilegeController{

   protected static IControlledOperation createOperation(String keyCode){
      return new TControlledOperation(keyCode);
   }
   
   private static class TControlledOperation implements IControlledOperation{

      private String locKeyCode = "";
      
      public TControlledOperation(String keyCode){
         this.locKeyCode = keyCode;
      }

      /**
       * Compares the keys with equalsIgnoreCase, so "sale" matches "SALE". A null argument, or a
       * key stored as null, throws NullPointerException.
       */
      @Override
      public boolean equalsTo(IControlledOperation operation) {
         if(this.locKeyCode.equalsIgnoreCase(operation.getOperationKey()))
            return true;
         return false;
      }

      @Override
      public String getOperationKey() {
         return locKeyCode;
      }
      
   }

   protected static AccessRole createAccessRole(String roleKey,String roleEnumValue){
      return new TAccessRole(roleKey, roleEnumValue);
   }
   
}
