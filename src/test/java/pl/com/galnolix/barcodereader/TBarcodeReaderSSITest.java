package pl.com.galnolix.barcodereader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.serialport.ISerialPort;

class TBarcodeReaderSSITest {

    @Test
    void packetWithLengthFieldOf128OrMoreDeliversTheWholeBarcode() throws Exception {
        ConcurrentLinkedQueue<Byte> line = new ConcurrentLinkedQueue<>();
        boolean[] rts = new boolean[1];
        int[] lastRead = new int[1];
        // Scanner side of the line: CTS follows RTS, reads without data time out with 0 bytes.
        ISerialPort port = (ISerialPort) Proxy.newProxyInstance(ISerialPort.class.getClassLoader(),
                new Class<?>[] { ISerialPort.class }, (p, m, a) -> {
                    switch (m.getName()) {
                        case "get":
                            Byte b = line.poll();
                            lastRead[0] = b == null ? 0 : 1;
                            if (b == null) Thread.sleep(5);
                            return b == null ? (byte) 0 : b;
                        case "bytesReceived": return lastRead[0];
                        case "setRTS": rts[0] = (Boolean) a[0]; return null;
                        case "isCTSHigh": return rts[0];
                        default: return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                    }
                });
        IBarcodeReaderParams params = (IBarcodeReaderParams) Proxy.newProxyInstance(
                IBarcodeReaderParams.class.getClassLoader(), new Class<?>[] { IBarcodeReaderParams.class }, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getSerialPortObject": return port;
                        case "getConnectString": return "COM1";
                        case "getPauseSequence": case "getUnPauseSequence": case "getBeepSequence": return new byte[] { 1 };
                        default: return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                    }
                });
        TBarcodeReaderSSI reader = new TBarcodeReaderSSI(new IBarcodeReaderParams[] { params },
                EventJournalFactory.createEventJournalConsole());
        BlockingQueue<String> read = new ArrayBlockingQueue<>(10);
        reader.registerBarcodeListener(code -> read.add(code));
        reader.connect();
        try {
            String code = "1234567890".repeat(13);
            // <length> 0xF3 0x00 0x00 <type> <code> <checksum MSB> <checksum LSB>; length = 5 + 130
            int len = 5 + code.length();
            line.add((byte) len);
            line.add((byte) 0xF3);
            line.add((byte) 0);
            line.add((byte) 0);
            line.add((byte) 0x1B);
            for (byte b : code.getBytes()) line.add(b);
            line.add((byte) 0);
            line.add((byte) 0);

            assertEquals(code, read.poll(5, TimeUnit.SECONDS));
        } finally {
            reader.disconnect();
        }
    }
}
