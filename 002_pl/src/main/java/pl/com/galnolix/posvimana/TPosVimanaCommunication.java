/*
 * Holds two TCP sockets to one SCO host, one read and one written, and frames each message as a
 * 22-byte header, the payload and a 15-byte trailer. The constructor opens both sockets or closes
 * whatever it opened and rethrows. getRequest reads a whole frame only once a full header is
 * waiting. sendResponse writes a response in the same frame. isAlive lets the engine notice a
 * closed socket.
 */
package pl.com.galnolix.posvimana;

import java.io.DataInputStream;
import java.net.Socket;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

public class TPosVimanaCommunication {

    private final IEventJournal log;

    private Socket socketRead = null;
    private Socket socketWrite = null;
    Format formatter;

    /**
     * Either socket failing to connect ends up in the catch, which closes the one already open
     * before rethrowing.
     */
    TPosVimanaCommunication(IEventJournal log, String cfgHost, int cfgPortRead, int cfgPortWrite) throws Exception {
        this.log = log;
        try {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println(formatter.format(Calendar.getInstance().getTime()) + "Próba nawiązania połączenia");
            socketRead = new Socket(cfgHost, cfgPortRead);
            socketWrite = new Socket(cfgHost, cfgPortWrite);
            System.out.println(formatter.format(Calendar.getInstance().getTime()) + "Nawiązano połączenie z SCO: " + socketRead.getInetAddress().toString());
            log.logEvent(Level.FINE, "Nawiązano połączenie z SCO: " + socketRead.getInetAddress().toString());
        } catch (Exception e) {
            terminate();
            throw e;
        }
    }

    /**
     * Close errors are printed and swallowed, so calling this repeatedly or after a failed
     * constructor does not throw.
     */
    public void terminate() {
        try {
            if (socketRead != null) {
                socketRead.close();
            }
            if (socketWrite != null) {
                socketWrite.close();
            }
            socketRead = null;
            socketWrite = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws if either socket is closed or has its output shut down; the engine treats that as a
     * lost connection.
     */
    public void isAlive() throws Exception {
        if (socketRead.isClosed() || socketRead.isOutputShutdown() || socketWrite.isClosed() || socketWrite.isOutputShutdown()) {
            throw new Exception("Połączenie nieaktywne.");
        }
    }

    public TPosVimanaRequest getRequest() {
        TPosVimanaRequest out = new TPosVimanaRequest();

        byte[] data = new byte[0];

        // The header is 16 bytes of "KioskPayloadLen=" plus 6 length digits; the trailer is 15
        // bytes.
        byte[] bufstart = new byte[(16 + 6)];
        byte[] bufend = new byte[15];

        try {
            // Only the header is checked against available(); the payload and trailer reads below
            // block until those bytes arrive.
            if (socketRead.getInputStream().available() < bufstart.length) {
                return out;
            }

            DataInputStream input = new DataInputStream(socketRead.getInputStream());

            input.readFully(bufstart);

            data = new byte[getLenght(bufstart)];

            input.readFully(data);

            // The trailer bytes are read to consume them but are not compared with anything.
            input.readFully(bufend);

            out = new TPosVimanaRequest(data);
            this.log.logEvent(Level.INFO, "<- " + out.getDataAsString());
        } catch (Exception e) {
            log.logEvent(Level.SEVERE, "Błąd podczas odbioru danych: " + e.toString());
        }

        return out;
    }

    private int getLenght(final byte[] buffer) throws Exception {
        String header = "";

        String start = "";
        String length = "";

        header = TTools.bytes2String(buffer);

        start = header.substring(0, 16);
        // For "KioskPayloadLen=000042", this gives "000042", which parses to 42 payload bytes.
        length = header.substring(16, (16 + 6));

        if (!start.equals("KioskPayloadLen=")) {
            throw new Exception("Błąd rozpoczęcia pakietu: " + start);
        }

        // Six digits cap the value at 999999, so int overflow cannot happen; a value such as
        // "-00001" parses to -1 and is rejected below.
        int value = Integer.parseInt(length);

        if (value < 0) {
            throw new Exception("Błędna długość pakietu: " + length);
        }

        return value;
    }

    public void sendResponse(final TPosVimanaResponse data) throws Exception {

        String headerFormat = "KioskPayloadLen=%06d";
        String footer = "EndKioskPayload";

        byte[] bufData = data.getDataAsOutputStream().toByteArray();

        // %06d zero-pads the byte count, for example 42 becomes "KioskPayloadLen=000042"; a
        // payload over 999999 bytes would produce a longer header than the reader expects.
        byte[] bufStart = String.format(headerFormat, bufData.length).getBytes();
        byte[] bufEnd = String.format(footer).getBytes();

        // The header, payload and trailer go to TTools.splitTables, and its result is written in
        // one write call.
        byte[] buffer = TTools.splitTables(bufStart, bufData, bufEnd);

        log.logEvent(Level.INFO, "-> " + data.getDataAsString());

        socketWrite.getOutputStream().write(buffer);
    }

}
