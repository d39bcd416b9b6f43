// Stand-in for com.asysteml.csl_funkcje, the client library of the PIM loyalty service (vendor
// library, not served by Maven Central). Opening checks that the service answers on its host and
// port and hands out a connection handle; the vendor's wire protocol is not part of the stand-in,
// so reading a card and writing a record end with the error code ERR_NO_PROTOCOL, which the
// caller treats as any failed call of the service.
package com.asysteml;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class csl_funkcje {

    /** The service could not be reached. */
    public static final long ERR_CONNECT = -1;
    /** The handle is not an open connection. */
    public static final long ERR_HANDLE = -2;
    /** The call needs the vendor's protocol, which the stand-in does not have. */
    public static final long ERR_NO_PROTOCOL = -3;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Socket> connections = new ConcurrentHashMap<Long, Socket>();

    /** Opens a connection; returns its handle (greater than 0) or a negative error code. */
    public long asysteml_otwarcie(String host, int port, String shopId, long password) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing open
            }
            return ERR_CONNECT;
        }
        long handle = nextHandle.getAndIncrement();
        connections.put(handle, socket);
        return handle;
    }

    public void asysteml_zamkniecie(long handle) {
        Socket socket = connections.remove(handle);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Reads the record of a card into result; returns 0 or a negative error code. */
    public long asysteml_odczytaj_karte(long handle, String cardCode, StringBuffer result) {
        return connections.containsKey(handle) ? ERR_NO_PROTOCOL : ERR_HANDLE;
    }

    /** Writes a points record; returns 0 or a negative error code. */
    public long asysteml_zapisz_rekord(long handle, String record) {
        return connections.containsKey(handle) ? ERR_NO_PROTOCOL : ERR_HANDLE;
    }
}
