package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Protokół niskiego poziomu: serwer TCP/IP. Nasłuchuje na porcie i obsługuje ostatnio
 * podłączonego klienta.
 */
class TFBLowProtoTCPIPServer extends AFBLowProtoTCPIP {

    private final int port;
    private volatile ServerSocket serverSocket;

    TFBLowProtoTCPIPServer(int port) {
        this.port = port;
    }

    @Override
    public void connect() throws EFBIOException {
        final ServerSocket ss;
        try {
            ss = new ServerSocket(port);
        } catch (IOException ex) {
            throw new EFBIOException("Nie można nasłuchiwać na porcie " + port, ex);
        }
        serverSocket = ss;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        attachSocket(ss.accept());
                    }
                } catch (IOException ex) {
                    // gniazdo serwera zamknięte
                }
            }
        }, "FreeBee TCP/IP server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void dispose() {
        ServerSocket ss = serverSocket;
        serverSocket = null;
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException ex) {
            }
        }
        super.dispose();
    }
}
