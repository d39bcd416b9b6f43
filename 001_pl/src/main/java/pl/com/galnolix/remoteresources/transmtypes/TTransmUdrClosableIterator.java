/*
 * Walks a remote result set that arrives in packets, one row at a time. The caller calls next()
 * before each getCurrentValue(). When next() runs past the rows held locally, it asks
 * IGetNextPacket for the next packet, using the iterator id from the current packet and the packet
 * id fixed at construction. The current packet and the row index are the only state the two
 * methods share.
 */
package pl.com.galnolix.remoteresources.transmtypes;

import pl.com.galnolix.clps.data.ERemoteConnectionException;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udrchannel.UdrChannelException;

class TTransmUdrClosableIterator implements UdrClosableIterator {
    private UdrStruct locIteratorData = null;
    private String locPacketId = null;
    private IGetNextPacket locConn = null;
    private Long locId = null;
    /**
     * Starts at -1, so the first next() moves it to row 0.
     */
    private int index = -1;

    TTransmUdrClosableIterator(UdrStruct iterData, String packetId, IGetNextPacket getNextPacket) {
        locIteratorData = iterData;
        locPacketId = packetId;
        locConn = getNextPacket;
    }

    @Override
    public void close() {
        // Dropping the packet is all close() does; the remote side is not contacted.
        locIteratorData = null;
    }

    @Override
    public UdrStruct getCurrentValue() throws UdrException {
        return (UdrStruct) TResourceTransmTypes.packetResultGetData(locIteratorData).getValue(index);
    }

    @Override
    public boolean next() throws UdrException {
        // Advances before checking, so after a false return the index points past the last row.
        index++;
        UdrTable tab = TResourceTransmTypes.packetResultGetData(locIteratorData);
        if (tab.getCount() > index) {
            return true;
        } else { // sprawdz, czy trzeba pobrac nastepna porcje danych z serwera
            int max = TResourceTransmTypes.packetResultMaxCount(locIteratorData);
            // A packet with fewer rows than the maximum ends the data. For example, with a maximum
            // of 100, a packet of 40 rows returns false once the index reaches 40. A full packet
            // of 100 rows triggers a fetch at index 100.
            if (tab.getCount() != max) {
                return false;
            }

            // pobierz nastepna paczke
            locId = TResourceTransmTypes.packetResultGetIteratorId(locIteratorData);
            try {
                locIteratorData = locConn.getNext(locId, locPacketId);
            } catch (ERemoteConnectionException ex) {
                throw new UdrException("Wystąpił błąd przy pobieraniu następnej paczki", ex);
            } catch (UdrChannelException ex) {
                throw new UdrException("Wystapil błąd przy pobieraniu nastepnej paczki", ex);

            }
            locId = TResourceTransmTypes.packetResultGetIteratorId(locIteratorData);
            // A packet that reports failure is handed to generateUdrExceptionFromPacket before its
            // rows are used.
            if (!TResourceTransmTypes.packetResultIsSuccess(locIteratorData))
                TResourceTransmTypes.generateUdrExceptionFromPacket(locIteratorData);

            // The fetched packet is read from its first row; a full packet followed by an empty
            // one yields false here.
            index = 0;
            tab = TResourceTransmTypes.packetResultGetData(locIteratorData);
            if (tab.getCount() > index)
                return true;
            else return false;
        }
    }
}
