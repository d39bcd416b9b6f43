/*
 * Fetches the next packet of an iteration, keyed by transaction id and an identifier string.
 */
package pl.com.galnolix.remoteresources.transmtypes;

import pl.com.galnolix.clps.data.ERemoteConnectionException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.UdrChannelException;

public interface IGetNextPacket {
    public UdrStruct getNext(Long transId, String urdId) throws ERemoteConnectionException, UdrChannelException;
}
