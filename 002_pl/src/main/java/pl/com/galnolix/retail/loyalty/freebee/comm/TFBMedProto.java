/*
 * Sends method calls over a low-level transport as TFBCommPacket objects encoded as UTF-8 text,
 * and answers calls that arrive from the peer. sendAndReceive registers the packet id it expects,
 * sends the packet, then polls until the receive path, through onDataReceived and onResponse,
 * stores a packet with that id or the timeout passes. Incoming requests are handed to the method
 * listener, and its result or its exception is sent back as a response built from the request. The
 * caller's thread and the receiving path share the awaited id and the stored response, and these
 * change only inside the two synchronized methods.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Protokół medium level protocol for Freebee.
 */
class TFBMedProto implements IFBLowProto.IFBLowProtoListener {

    /**
     * Protocol version written into each outgoing request and into each reply built in onRequest.
     */
    private final static int PROTOCOL_VERSION = 1;
    private final boolean isServer;
    private final IFBMethodReceiveListener methodReceiveListener;
    private final IFBLowProto lowProto;
    private final String appVer;
    private final String lang;
    private final String tid;
    private final int responseTimeutMs;

    /**
     * Last request id handed out; sendAndReceive resets it to 0 once it reaches 999, so ids run
     * from 1 to 999 and then start again at 1.
     */
    private int lastId = 0;

    /**
     * Id of the response being waited for, where -1 means none; expectedPutResponse compares
     * incoming packets against it and drops any with another id.
     */
    private volatile int expectedResponsePacketId = -1;
    private volatile TFBCommPacket expectedResponse;

    private IEventJournal log;

    TFBMedProto(IEventJournal log,
            boolean isServer, IFBLowProto lowProto,
            IFBMethodReceiveListener methodReceiveListener,
            String applicationName, String applicationVersion,
            String tid, String lang, int responseTimeutMs) {
        this.log = log;
        this.lowProto = lowProto;

        // Identification text sent in every packet, built from the application name and version
        // plus the JVM vendor, JVM version and OS name of this process.
        appVer = String.format("%s ver. %s, JVM: %s %s, OS: %s",
                applicationName, applicationVersion,
                System.getProperty("java.vendor"),
                System.getProperty("java.version"),
                System.getProperty("os.name"));
        this.tid = tid;
        this.lang = lang;

        this.isServer = isServer;
        this.methodReceiveListener = methodReceiveListener;
        this.responseTimeutMs = responseTimeutMs;
        // Registered after all fields are set, so a packet delivered at once finds the listener
        // and identifiers ready.
        lowProto.setDataReceiveListener(this);
    }

    JSONObject sendAndReceive(String method, JSONObject params) throws EFBNativeError, EFBIOException {
        // Worked example: with lastId at 998 this call gets id 999 and lastId is reset, so the
        // next call gets 1.
        int myId = ++lastId;
        if (lastId >= 999) {
            lastId = 0;
        }
        // A server sends RequestAsync with id myId + 1000 (1001 to 1999), so its ids do not
        // overlap a client's 1 to 999; a client sends a plain Request.
        TFBCommPacket packet = new TFBCommPacket(isServer ? TFBCommPacket.EPacketType.RequestAsync : TFBCommPacket.EPacketType.Request,
                PROTOCOL_VERSION,
                appVer,
                method,
                new GregorianCalendar(),
                isServer ? (myId + 1000) : myId,
                tid, lang, params, null);

        //Ustaw na co oczekujemy...
        expectedCheckForResponse(packet.packetId);
        log("SYNC >>>>>>:", packet);

        // The id is registered before sending because expectedPutResponse keeps a packet only if
        // its id is already awaited; a reply arriving before registration would be lost.
        try {
            String sPackData = packet.toString(0);
            byte[] data = sPackData.getBytes("UTF-8");
            lowProto.sendData(data);
        } catch (UnsupportedEncodingException ex) {
            throw new EFBIOException("Błąd konwersji strony kodowej", ex);
        }
        TFBCommPacket expectedResponse = null;
        // Polls every 20 ms until responseTimeutMs has passed; each poll without a match registers
        // the same id again, so a response stored in between is still found on the next poll.
        long tEnd = System.currentTimeMillis() + responseTimeutMs;
        while (System.currentTimeMillis() < tEnd) {
            expectedResponse = expectedCheckForResponse(packet.packetId);
            if (expectedResponse != null) {
                log("SYNC <<<<<<:", expectedResponse);
                // An error or exception result is turned into the matching exception here, so the
                // caller gets params only on success.
                throwIfErrorPacket(expectedResponse);
                return expectedResponse.params;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        // Reached when no response with this id arrived within the timeout.
        throw new EFBIOException("Brak odpowiedzi");
    }

    /**
     * No result, or result Ok, returns normally; Error becomes EFBNativeError carrying the peer's
     * error number and message, and Exception becomes EFBIOException carrying the message.
     */
    private void throwIfErrorPacket(TFBCommPacket packet) throws EFBNativeError, EFBIOException {
        TFBResult result = packet.result;
        if (result != null) {
            switch (result.resultCode) {
                case Ok:
                    return;
                case Error:
                    throw new EFBNativeError(result.errorNo, result.message);
                case Exception:
                    throw new EFBIOException(result.message);
            }
        }
    }

    /**
     * Called by the low-level transport with the bytes of one received packet. Requests of either
     * kind go to the method listener and responses of either kind go to the waiting
     * sendAndReceive; bytes that fail to parse are printed and dropped.
     */
    @Override
    public void onDataReceived(byte[] data) {
        try {
            TFBCommPacket packet = new TFBCommPacket(data);
            switch (packet.packetType) {
                case Request:
                    onRequest(packet);
                    break;
                case Response:
                    onResponse(packet);
                    break;
                case RequestAsync:
                    onRequest(packet);
                    break;
                case ResponseAsync:
                    onResponse(packet);
                    break;
            }
        } catch (EFBPacketParseException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If the stored response has the given id, returns it and clears both fields; otherwise
     * records the id as awaited, drops any stored packet and returns null. The first call in
     * sendAndReceive therefore only registers the id.
     */
    private synchronized TFBCommPacket expectedCheckForResponse(int packetId) {
        TFBCommPacket retVal = null;
        if (expectedResponse != null && expectedResponse.packetId == packetId) {
            retVal = expectedResponse;
            expectedResponsePacketId = -1;
            expectedResponse = null;
        } else {
            expectedResponsePacketId = packetId;
            expectedResponse = null;
        }
        return retVal;
    }

    /**
     * Keeps the packet only if its id is the one awaited right now, so a late reply to a timed-out
     * request is ignored.
     */
    private synchronized void expectedPutResponse(TFBCommPacket packet) {
        if (expectedResponsePacketId == packet.packetId) {
            this.expectedResponse = packet;
        }
    }

    /**
     * Falls back to the platform default charset if UTF-8 is unavailable; send errors are printed
     * and not passed on to the caller.
     */
    private void sendResponse(TFBCommPacket packet) throws EFBIOException {
        try {
            byte[] data;
            try {
                data = packet.toString(0).getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                data = packet.toString(0).getBytes();
            }
            lowProto.sendData(data);
        } catch (EFBIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that delivered the data, so the reply is sent before onDataReceived
     * returns. The listener's return value becomes the reply params; EFBNativeError is answered
     * with an error packet and EFBIOException with an exception packet, and the requesting side's
     * throwIfErrorPacket turns these back into the same exception types.
     */
    private void onRequest(TFBCommPacket packet) {
        try {
            JSONObject ret = methodReceiveListener.onPacketReceived(packet.method, packet.params);
            sendResponse(TFBCommPacket.createResponsePacket(packet, ret, appVer, tid, PROTOCOL_VERSION));
        } catch (EFBNativeError ex) {
            TFBCommPacket errPack = TFBCommPacket.createErrorPacket(packet, ex, appVer, tid, PROTOCOL_VERSION);
            try {
                sendResponse(errPack);
            } catch (EFBIOException ex1) {
                ex1.printStackTrace();
            }
        } catch (EFBIOException ex) {
            TFBCommPacket errPack = TFBCommPacket.createExceptionPacket(packet, ex, appVer, tid, PROTOCOL_VERSION);
            try {
                sendResponse(errPack);
            } catch (EFBIOException ex1) {
                ex1.printStackTrace();
            }
        }
    }

    private void onResponse(TFBCommPacket packet) {
        expectedPutResponse(packet);
    }

    /**
     * Writes the title and then the packet's toString(1) form, both at FINEST level.
     */
    private void log(String title, TFBCommPacket packet) {
        log.logEvent(Level.FINEST, title);
        log.logEvent(Level.FINEST, packet.toString(1));
    }
}
