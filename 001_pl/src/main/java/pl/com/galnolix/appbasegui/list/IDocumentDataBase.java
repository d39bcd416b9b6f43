/*
 * Buffer record for a document, adding position, operator, creation time and a numeric type.
 */
package pl.com.galnolix.appbasegui.list;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IDocumentDataBase extends IBufferData {

    UdrIdentifier getPosId();

    UdrIdentifier getOperatorId();

    IDateTime getCreation();

    int getType();

}
