package pl.com.galnolix.remoteresources.transmtypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/** An iterator whose next batch fails on the sending side. */
class TResourceTransmTypesTest {

    @Test
    void errorPacketRaisesTheSendersException() throws Exception {
        TBasicUdrStruct row = new TBasicUdrStruct();
        row.addStringValue("Kod", "A1");
        UdrStruct firstBatch = TResourceTransmTypes.createPacketForIterator(1L, 1,
                new TBaseUdrTable(UdrStruct.FieldType.STRUCT, new Object[] {row}));
        UdrStruct errorBatch = TResourceTransmTypes.createPacketUdrException(1L, new UdrException("Błąd odczytu towaru"));

        UdrClosableIterator it = TResourceTransmTypes.createTransmUdrClosableIterator(firstBatch, "P1",
                (itId, packetId) -> errorBatch);

        assertTrue(it.next());
        UdrException e = assertThrows(UdrException.class, it::next);
        assertEquals("Błąd odczytu towaru", e.getMessage());
    }
}
