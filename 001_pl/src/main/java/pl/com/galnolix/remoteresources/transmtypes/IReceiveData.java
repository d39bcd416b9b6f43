/*
 * Received data holds either one UdrStruct or an iterator; getDataType tells which getter applies,
 * and the other getter may throw InvalidObjectException.
 */
package pl.com.galnolix.remoteresources.transmtypes;

import java.io.InvalidObjectException;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public interface IReceiveData {
    public enum ReceiveDataType {
        UdrStruct,
        UdrIterator
    }

    public ReceiveDataType getDataType();
    public UdrStruct getReceiveDataAsStruct() throws InvalidObjectException;
    public UdrClosableIterator getReceiveDataAsIterator() throws InvalidObjectException;
}
