package pl.com.galnolix.cardpayment.itcard;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.eventlog.EventJournalFactory;

/**
 * Reading a packet from an IT Card terminal over Ethernet, stood in by a local TCP socket.
 */
class TITCardTerminalTest {

    @Test
    void connectionClosedInsidePacketIsAnError() throws Exception {
        try (ServerSocket line = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread terminal = new Thread(() -> {
                try (Socket s = line.accept()) {
                    OutputStream out = s.getOutputStream();
                    // Announces 5 bytes, sends 2 of them and closes the connection.
                    out.write(new byte[] { 0x00, 0x05, 0x11, 0x22 });
                    out.flush();
                } catch (Exception e) {
                    // the test fails on the client side
                }
            });
            terminal.start();

            TITCardTerminal itCard = new TITCardTerminal(null, EventJournalFactory.createEventJournalConsole(), 1, "",
                    5000, line.getInetAddress().getHostAddress(), line.getLocalPort());
            itCard.openPort();
            try {
                itCard.setTimeout(5000);
                assertThrows(ECardPaymentException.class, itCard::readPacket);
            } finally {
                itCard.closePort();
                terminal.join(5000);
            }
        }
    }
}
