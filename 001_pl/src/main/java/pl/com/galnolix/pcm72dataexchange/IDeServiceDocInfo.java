/*
 * Read-only contract for one service document: its document, remote and local ids, its timestamp
 * and its POS number.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IDeServiceDocInfo {

    int getDokid();

    UdrIdentifier getRemoteId();

    int getLocalId();

    IDateTime getDateTime();

    int getPosNumber();
}
