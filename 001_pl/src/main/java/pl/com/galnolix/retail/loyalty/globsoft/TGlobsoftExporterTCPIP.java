/*
 * Sends each packet over a new TCP connection to the configured host and port, then reads a single
 * reply byte. Connect and read each wait at most 2000 ms. ACK ends the call, while NAK, a closed
 * stream, a timeout or any other byte becomes an ELoyaltyException for the base class's retry
 * loop. No connection outlives a call, so dispose has nothing to release.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;

class TGlobsoftExporterTCPIP extends AGlobsoftExporter {

    private final String ipHost;
    private final int ipPort;

    TGlobsoftExporterTCPIP(ISIngleSectionConfigParams cfgParams,
            IEventJournal journal) {
        super(cfgParams, journal);
        ipHost = cfgParams.
                readParamAsStringWithDefault("", "");
        // The port defaults to 1001.
        ipPort = cfgParams.
                readParamAsIntWithDefault("", 1001);
    }

    @Override
    void dispose() {
    }

    @Override
    protected void sendAndReceive(byte[] data) throws ELoyaltyException {
        Socket socket = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(ipHost, ipPort), 2000);
                // Without this timeout, is.read() could wait forever. With it, a silent terminal
                // raises SocketTimeoutException, an IOException that is wrapped below.
                socket.setSoTimeout(2000);
                is = socket.getInputStream();
                os = socket.getOutputStream();
            } catch (IOException ex) {
                // Connection failures are logged as severe, then wrapped with the cause kept.
                log.logEvent(Level.SEVERE, "openConnection() FAILED!");
                String msg = String.format("", ipHost, ipPort);
                throw new ELoyaltyException(msg, ex);
            }
            try {
                os.write(data);
                int r = is.read();
                // -1 means the peer closed the connection without answering.
                if (r == -1) {
                    throw new ELoyaltyException("Urządzenie nie odpowiada");
                }
                // 0x06 = ACK, 0x15 = NAK
                switch (r) {
                    case 0x06:
                        break;
                    case 0x15:
                        throw new ELoyaltyException("");
                    default:
                        throw new ELoyaltyException(String.format("Nieprawidłowa odpowiedź z urządzenia: 0x%02X", 
                                r));
                }
            } catch (IOException e) {
                throw new ELoyaltyException(e.getMessage(), e);
            }
        } finally {
            if (socket != null) {
                try {
                    // Closing the socket also closes its streams, so is and os need no separate
                    // close.
                    socket.close();
                } catch (IOException e) {
                    log.logEvent(Level.WARNING, "Błąd podczas zamykania połączenia TCP", e);
                } finally {
                    socket = null;
                }
            }
        }
    }
}
