package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

/**
 * The factory for all of communication object in [upper, medium, low level] protocols.
 */
public class TFactoryFreeBeeProtocol {

    /**
     * Create a TCPIP client low level protocol
     * @param address Server address
     * @param port Port
     * @return IFBLowProto
     */
    static public IFBLowProto createLowProtoTCPIPClient(String address, int port) {
        return new TFBLowProtoTCPIPClient(address, port);
    }

    /**
     * Create a TCPIP server low level protocol
     * @param port Port
     * @return IFBLowProto
     */
    static public IFBLowProto createLowProtoTCPIPServer(int port) {
        return new TFBLowProtoTCPIPServer(port);
    }

    /**
     * Create a RS-232 low level protocol
     * @param log Event journal
     * @param portName Port name
     * @param baudRate Baud rate
     * @param parity Parity
     * @param dataBits Data bits
     * @return IFBLowProto
     * @throws EFBIOException Exception IO
     */
    static public IFBLowProto createLowProtoRS232(IEventJournal log, String portName, String baudRate, String parity, int dataBits) throws EFBIOException {
        try {
            ISerialPort portInit = SerialPortFactory.createSerialPortNative(portName);
            return new TFBLowProtoRS232(log, portInit, baudRate, parity, dataBits);
        } catch (ESerialPortException ex) {
            String msg = "Błąd podczas ładowania biblioteki obsługi portu szeregowego";
            log.logEvent(Level.SEVERE, msg, ex);
            throw new EFBIOException(msg, ex);
        }
    }

    /**
     * Create a server upper level protocol
     * @param log Event journal
     * @param uppProtoListener Handles the methods received by the server.
     * @param lowProto Low level protocol
     * @param applicationName Name of application
     * @param applicationVersion Version of application
     * @param tid TID - terminal id
     * @param lang Language
     * @param responseTimeoutMs Response timeout
     * @return IFBUppProtoServer
     */
    static public IFBUppProtoServer createServer(IEventJournal log,
            IFBUppProtoClient uppProtoListener,
            IFBLowProto lowProto,
            String applicationName, String applicationVersion,
            String tid, String lang, int responseTimeoutMs) {
        return new TFBUppProtoServer(log, uppProtoListener, lowProto, applicationName, applicationVersion, tid, lang, responseTimeoutMs);
    }

    /**
     * Create a client upper level protocol.
     * @param log Event journal
     * @param uppProtoListener Handles the methods received by the client.
     * @param lowProto Low level protocol
     * @param applicationName Name of application
     * @param applicationVersion Version of application
     * @param tid TID - terminal id
     * @param lang Language
     * @param responseTimeoutMs Response timeout
     * @return IFBUppProtoClient
     */
    static public IFBUppProtoClient createClient(IEventJournal log,
            IFBUppProtoServer uppProtoListener,
            IFBLowProto lowProto,
            String applicationName, String applicationVersion,
            String tid, String lang, int responseTimeoutMs) {
        return new TFBUppProtoClient(log, uppProtoListener, lowProto, applicationName, applicationVersion, tid, lang, responseTimeoutMs);
    }

}
