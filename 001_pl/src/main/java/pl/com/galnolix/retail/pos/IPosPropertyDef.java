package pl.com.galnolix.retail.pos;

/**
 * Property whose value is chosen as an index into the list from getPosListEditor.
 */
public interface IPosPropertyDef {

   /**
    * Zwraca edytor dla listy stanowisk
    * 
    * @return Edytor listy stanowisk
    */
   IPosListEditor getPosListEditor();

   /**
    * Dana typu List Box, zwraca wartość indeksu zaznaczonego elementu listy
    * 
    * @return Indeks zaznaczonego elementu listy
    */
   int getValueAsListIndex();

   /**
    * Dana typu List Box, przyjmuje wartość indeksu zaznaczonego elementu listy
    */
   void setValueAsListIndex(int index);

   void setNullValue();

}
