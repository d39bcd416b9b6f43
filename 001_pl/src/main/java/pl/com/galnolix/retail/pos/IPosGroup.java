/*
 * A stored point-of-sale group with an identifier, a name and a deletion flag, which can be copied
 * and converted to a UDR structure.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface IPosGroup {

   UdrIdentifier getPosGroupId();

   boolean isDeleted();

   String getName();

   void setName(String s);

   IPosGroup duplicate();

   UdrStruct asUdr();
}
