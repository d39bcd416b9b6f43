package pl.com.galnolix.cardpayment.pep;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Serial line of the PeP terminal, against a port stood in by a queue of the terminal's bytes.
 */
class TPePTerminalTest {

    /** Port giving the queued bytes one by one and reporting a timeout once they run out. */
    private static ISerialPort port(Deque<Byte> in, ByteArrayOutputStream out) {
        boolean[] got = new boolean[1];
        return (ISerialPort) Proxy.newProxyInstance(TPePTerminalTest.class.getClassLoader(), new Class<?>[]{ISerialPort.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isActive":
                            return true;
                        case "get":
                            got[0] = !in.isEmpty();
                            return got[0] ? in.poll() : (byte) 0;
                        case "bytesReceived":
                            return got[0] ? 1 : 0;
                        case "write":
                            out.write((byte[]) args[0]);
                            return null;
                        default:
                            return null;
                    }
                });
    }

    @Test
    void frameReadWithoutTimeoutIsAcceptedOnItsChecksum() throws Exception {
        byte[] frame = {0x02, '0', '1', 0x03, '0' ^ '1' ^ 0x03};
        Deque<Byte> in = new ArrayDeque<>();
        for (byte b : frame) {
            in.add(b);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TPePTerminal terminal = new TPePTerminal(port(in, out), EventJournalFactory.createEventJournalConsole(),
                0, "12345678", "", 5, "", "");

        assertArrayEquals(frame, terminal.readAndConfirmWithoutTimeOutException());
        assertArrayEquals(new byte[]{0x06}, out.toByteArray());
    }
}
