package pl.com.galnolix.cardpayment.eservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.galnolix.eventlog.EventJournalFactory;

/**
 * Ethernet line of the eService terminal, against a terminal stood in by local UDP sockets on
 * its broadcast port 5000 and its communication port 5010.
 */
class TEserviceTerminalTest {

    @Test
    @Timeout(value = 30, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void sendIsRepeatedWhenTheTerminalMissesTheFirstOne() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        AtomicInteger received = new AtomicInteger();
        try (DatagramSocket broadcast = new DatagramSocket(5000, loopback);
                DatagramSocket comm = new DatagramSocket(5010, loopback)) {
            broadcast.setSoTimeout(20000);
            comm.setSoTimeout(20000);
            // Answers the opening and the closing of the line with ':'.
            Thread line = new Thread(() -> {
                try {
                    for (int i = 0; i < 2; i++) {
                        DatagramPacket p = new DatagramPacket(new byte[16], 16);
                        broadcast.receive(p);
                        byte[] reply = new byte[16];
                        reply[0] = ':';
                        broadcast.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // line closed
                }
            });
            line.setDaemon(true);
            line.start();
            // The first packet gets no answer, the second one an ACK.
            Thread terminal = new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                        comm.receive(p);
                        if (received.incrementAndGet() == 2) {
                            comm.send(new DatagramPacket(new byte[]{0x06}, 1, p.getSocketAddress()));
                        }
                    }
                } catch (Exception e) {
                    // line closed
                }
            });
            terminal.setDaemon(true);
            terminal.start();

            TEserviceTerminal eservice = new TEserviceTerminal(null, EventJournalFactory.createEventJournalConsole(),
                    "", 3, 1, "12345678", "127.0.0.1", "127.0.0.1");
            eservice.openPort();
            try {
                eservice.sendAndCheck(new byte[]{0x02, '0', '1', 0x03, 0x32});
            } finally {
                eservice.closePort();
            }
            assertEquals(2, received.get());
        }
    }
}
