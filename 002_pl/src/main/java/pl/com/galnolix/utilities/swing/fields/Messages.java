package pl.com.galnolix.utilities.swing.fields;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
   private static Messages locMsg = null;

   private Messages() {
   }

   /**
    * Metoda statyczna umo¿liwiaj¹ca jednorazowe przypisanie obiektu do zmiennej
    * locMsg, a jednocześnie wymumuszenie ponownego ustawienia właściwego pliku
    * z stringami po przełączeniu się na inny.
    */
   public static Messages getInstance() {
      // The instance is created lazily and not synchronized, so concurrent first calls could each
      // build one.
      if (locMsg == null) {
         locMsg = new Messages();
      }

      // The bundle is rebuilt on every call so that strings follow a language switch.
      locMsg.createBundle();

      return locMsg;
   }

   @Override
   public String getBundleNameJar() {
      return "pl.com.galnolix.utilities.swing.fields.messages";
   }
}
