package pl.com.galnolix.msrreader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.serialport.ISerialPort;

class TMsrReaderCSTicketTest {

    @Test
    void cardNumberLongerThanSixteenDigitsIsNotReported() throws Exception {
        ConcurrentLinkedQueue<Byte> line = new ConcurrentLinkedQueue<>();
        int[] lastRead = new int[1];
        // Reader side of the line: a read without data returns 0 bytes received.
        ISerialPort port = (ISerialPort) Proxy.newProxyInstance(ISerialPort.class.getClassLoader(),
                new Class<?>[] { ISerialPort.class }, (p, m, a) -> {
                    switch (m.getName()) {
                        case "get":
                            Byte b = line.poll();
                            lastRead[0] = b == null ? 0 : 1;
                            return b == null ? (byte) 0 : b;
                        case "bytesReceived": return lastRead[0];
                        default: return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                    }
                });
        ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
                ISIngleSectionConfigParams.class.getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
                (p, m, a) -> m.getName().equals("readParamAsStringWithDefault") ? a[1] : null);
        TMsrReaderCSTicket reader = new TMsrReaderCSTicket(port, cfg, EventJournalFactory.createEventJournalConsole());
        BlockingQueue<String> cards = new ArrayBlockingQueue<>(10);
        reader.registerMsrListener((t1, t2, t3, t4) -> cards.add(t2));
        // a 17-digit number, then a normal card
        for (byte b : "*12345678901234567\r\n*1234\r\n".getBytes()) line.add(b);
        reader.connect();
        try {
            assertEquals("1234", cards.poll(5, TimeUnit.SECONDS));
        } finally {
            reader.disconnect();
        }
    }
}
