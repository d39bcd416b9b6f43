package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Links one position identifier with one product group identifier; stored and removed through
 * IPosListDataSource.
 */
public interface IPosProductGroup {

   UdrIdentifier getPosId();

   UdrIdentifier getProductGroupId();

   void setPosId(UdrIdentifier posId);

   void setProductGroupId(UdrIdentifier productGroupId);

   /**
    * Konwertuje obiekt do postaci obiektu typu UDR
    * 
    * @return Obiekt typu UDR
    */
   UdrStruct asUdr();
}
