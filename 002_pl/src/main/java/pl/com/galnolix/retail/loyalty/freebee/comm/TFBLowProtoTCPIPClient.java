package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.io.IOException;
import java.net.Socket;

/**
 * Protokół niskiego poziomu: klient TCP/IP łączący się z serwerem FreeBee.
 */
class TFBLowProtoTCPIPClient extends AFBLowProtoTCPIP {

    private final String address;
    private final int port;

    TFBLowProtoTCPIPClient(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public void connect() throws EFBIOException {
        try {
            attachSocket(new Socket(address, port));
        } catch (IOException ex) {
            throw new EFBIOException("Nie można połączyć się z " + address + ":" + port, ex);
        }
    }
}
