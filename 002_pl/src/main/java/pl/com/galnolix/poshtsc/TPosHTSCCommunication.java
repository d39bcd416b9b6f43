/*
 * Opens a server socket on a port, waits up to two seconds for one client, and then exchanges
 * length-prefixed JSON messages with it. Each message is a four-byte big-endian length followed by
 * that many UTF-8 bytes holding one JSON object. getRequest reads and parses one message,
 * sendResponse writes one, and terminate closes the sockets and streams. Logging skips ping
 * messages unless tracing is on.
 */
package pl.com.galnolix.poshtsc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

import org.json.JSONObject;
import org.json.JSONTokener;

import pl.com.galnolix.eventlog.IEventJournal;

public class TPosHTSCCommunication {

    /**
     * Accept timeout in milliseconds; if no client connects within it, accept throws
     * SocketTimeoutException and construction fails.
     */
    private final int TIMEOUT = 2000;
    private final IEventJournal log;
    private final boolean trace;

    private ServerSocket serverSocket = null;
    private Socket socket = null;
    private OutputStream out = null;
    private InputStream in = null;

    TPosHTSCCommunication(IEventJournal log, int port, boolean trace) throws Exception {
        this.log = log;
        this.trace = trace;
        try {
            System.out.println("Próba nawiązania połączenia na porcie " + port);
            serverSocket = new ServerSocket(port);
            serverSocket.setSoTimeout(TIMEOUT);
            socket = serverSocket.accept();
            socket.setKeepAlive(false);
            // With linger off, close returns at once and the system sends any unsent data in the
            // background.
            socket.setSoLinger(false, 0);
            out = socket.getOutputStream();
            in = socket.getInputStream();
            System.out.println("Nawiązano połączenie z klientem: " + socket.getInetAddress().toString() + ":" + socket.getPort());
            this.log.logEvent(Level.FINE, "Nawiązano połączenie z klientem: " + socket.getInetAddress().toString() + ":" + socket.getPort());
        } catch (Exception e) {
            // Releases whatever was opened before rethrowing, so a failed connection does not
            // leave the port bound.
            terminate();
            throw e;
        }
    }

    /**
     * Any Throwable raised while closing is swallowed, so this can run on the constructor's
     * failure path without replacing the original exception.
     */
    public void terminate() {
        try {
            serverSocket.close();
            socket.close();
            out.close();
            in.close();
        } catch (Throwable e) {
        }
    }

    /**
     * Any read, decode or parse failure, including a negative length, yields a message from the
     * no-argument constructor instead of an exception.
     */
    public TPosHTSCMessage getRequest() {
        TPosHTSCMessage message = null;
        try {
            byte[] header = new byte[4];
            readFully(header);
            byte[] body = readBody(getLenght(header));
            String s = new String(body, "UTF-8");
            JSONTokener jt = new JSONTokener(s);
            JSONObject d = new JSONObject(jt);

            message = new TPosHTSCMessage(d);

            // Logs every non-ping message, and pings only when trace is on; the logged JSON uses a
            // two-space indent.
            if (message.getType() != TPosHTSCData.DATA_TYPE.PING || message.getType() == TPosHTSCData.DATA_TYPE.PING && trace) {
                log.logEvent(Level.FINE, "<-\n" + d.toString(2));
                System.out.println("<-\n" + d.toString(2));
            }
        } catch (Exception e) {
            message = new TPosHTSCMessage();
        }
        return message;
    }

    // Reads until the buffer is full or the stream ends; a single read may return only part of the data.
    private void readFully(byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int count = in.read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                // On end of stream the unread header bytes stay zero; for example, if only two
                // zero bytes arrive, the length decodes as 0.
                break;
            }
            offset += count;
        }
    }

    // Reads the message body in chunks, so memory grows only with the data actually received.
    private byte[] readBody(int length) throws IOException {
        // A header with its top bit set decodes as negative, e.g. bytes 0x80, 0, 0, 0 give
        // -2147483648, and is rejected here.
        if (length < 0) {
            throw new IOException("Nieprawidłowa długość komunikatu: " + length);
        }
        byte[] chunk = new byte[8192];
        // Initial capacity is capped at one chunk, so a large declared length does not allocate
        // memory up front.
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int count = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // If the stream ends early, the bytes received so far are returned, fewer than
            // declared.
            if (count < 0) {
                break;
            }
            body.write(chunk, 0, count);
            remaining -= count;
        }
        return body.toByteArray();
    }

    public void sendResponse(TPosHTSCMessage response) throws Exception {
        if (response.getType() != TPosHTSCData.DATA_TYPE.PING || response.getType() == TPosHTSCData.DATA_TYPE.PING && trace) {
            log.logEvent(Level.FINE, "->\n" + response.getData().toString(2));
            System.out.println("->\n" + response.getData().toString(2));
        }
        // Sent compact, without the logging indentation; the length counts UTF-8 bytes, not
        // characters, so a two-byte letter adds 2.
        byte[] data = response.getData().toString().getBytes("UTF-8");
        byte[] lenght = getLenght(data.length);
        out.write(lenght);
        out.write(data);
        out.flush();
    }

    /**
     * Big-endian encoding: 300 is 0x0000012C, giving bytes 0, 0, 1, 44.
     */
    private byte[] getLenght(int value) {
        byte[] header = new byte[4];

        header[3] = (byte) (value & 0xFF);
        header[2] = (byte) ((value & 0xFF00) >> 8);
        header[1] = (byte) ((value & 0xFF0000) >> 16);
        header[0] = (byte) ((value & 0xFF000000) >> 24);

        return header;
    }

    /**
     * Inverse of the encoder: bytes 0, 0, 1, 44 give (1 << 8) + 44 = 300.
     */
    private int getLenght(byte[] header) {
        int result = 0;
        result = (header[3] & 0xFF) + ((header[2] & 0xFF) << 8) + ((header[1] & 0xFF) << 16) + ((header[0] & 0xFF) << 24);
        return result;
    }

}
