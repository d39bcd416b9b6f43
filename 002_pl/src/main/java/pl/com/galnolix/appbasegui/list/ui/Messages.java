package pl.com.galnolix.appbasegui.list.ui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Komunikaty
 * 
 */
public class Messages extends TJBundleMsgBase {
   /**
    * Referencja do instancji self
    */
   private static Messages locMsg = null;

   /**
    * Prywatny konstruktor - aby uzyskać staną instancję należy wywołać metodę
    * <code>getInstance</code>
    */
   private Messages() {

   }

   /**
    * Metoda zwracająca referencję do obiektu tej samej klasy
    * 
    * @return referecja do komunikatów
    */
   public static Messages getInstance() {
      // The instance is created lazily on first call and is never reset, so every caller shares
      // one object.
      if (locMsg == null)
         locMsg = new Messages();
      // createBundle runs on every call, not only when the instance is first created.
      locMsg.createBundle();
      return locMsg;
   }

   @Override
   public String getBundleNameJar() {
      // Resource bundle base name for this package's messages.
      return "pl.com.galnolix.appbasegui.list.ui.messages";
   }

}
