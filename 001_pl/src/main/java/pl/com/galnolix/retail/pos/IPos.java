package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Interfejs danych stanowiska drukującego
 */
public interface IPos {

   // Dostępne typy stanowiska.
   // UWAGA: zmiana wartości w enumie wymaga zmiany map w klasie TPosEditorFactory

   public enum PosType {
      // Stanowisko dla wagi etykietującej
      LabelScale,
      // Stanowisko drukujące, nie obsługujące fiskalizacji
      MinimarketBackOffice,
      // Stanowisko administracyjne (tylko do odczytu)
      PosAdminBackOffice,
      // Stanowisko drukujące
      PosPrinter,
      /**
       * Returned by TPosEditorFactory.int2Type for stored codes outside 0..3; type2int turns it
       * into -1.
       */
      Reserved
   }

   /**
    * Konwertuje obiekt do postaci obiektu typu UDR
    * 
    * @return Obiekt typu UDR
    */
   UdrStruct asUdr();

   /**
    * Returns a separate copy; TPosEditor edits the copy and copies chosen fields back on accept.
    */
   IPos duplicate();

   String getExternalId();

   void setId(UdrIdentifier posid);

   UdrIdentifier getId();

   String getName();
   
   String getDeviceName();

   UdrIdentifier getPosGroupId();

   int getPosNumber();

   PosType getPosType();

   boolean isDeleted();

   /**
    * In TPos this is true only for PosAdminBackOffice.
    */
   boolean isReadOnly();

   void setExternalId(String id);

   void setName(String name);

   void setPosGroupId(UdrIdentifier posGroupId);

   void setPosNumber(int posNumber);

}
