package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Protokół niskiego poziomu po porcie szeregowym. Bajty odbierane są w porcjach: porcja jest
 * przekazywana dalej, gdy przez czas timeoutMs nie nadejdzie kolejny bajt.
 */
class TFBLowProtoRS232 implements IFBLowProto {

    private final IEventJournal log;
    private final ISerialPort serialPort;
    private final String portConfig;
    private final int timeoutMs;
    private volatile IFBLowProtoListener dataReceiveListener;
    private volatile boolean active = false;

    /**
     * @param portConfig ustawienia portu w postaci przyjmowanej przez ISerialPort.open(String),
     * np. "Port:COM1|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8"
     * @param password nieużywane
     * @param timeoutMs czas ciszy na łączu kończący porcję danych
     */
    TFBLowProtoRS232(IEventJournal log, ISerialPort serialPort, String portConfig, String password, int timeoutMs) {
        this.log = log;
        this.serialPort = serialPort;
        this.portConfig = portConfig;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void setDataReceiveListener(IFBLowProtoListener dataReceiveListener) {
        this.dataReceiveListener = dataReceiveListener;
    }

    @Override
    public synchronized void sendData(byte[] sendData) throws EFBIOException {
        try {
            serialPort.write(sendData, true);
        } catch (ESerialPortException ex) {
            throw new EFBIOException("Błąd zapisu do portu szeregowego", ex);
        }
    }

    @Override
    public void connect() throws EFBIOException {
        try {
            serialPort.open(portConfig);
        } catch (ESerialPortException ex) {
            throw new EFBIOException("Nie można otworzyć portu szeregowego: " + portConfig, ex);
        }
        active = true;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "FreeBee RS-232");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        long lastByteTime = 0;
        while (active) {
            try {
                int n = serialPort.bytesReceived();
                if (n > 0) {
                    chunk.write(serialPort.readBytes(n));
                    lastByteTime = System.currentTimeMillis();
                } else if (chunk.size() > 0 && System.currentTimeMillis() - lastByteTime >= timeoutMs) {
                    IFBLowProtoListener l = dataReceiveListener;
                    if (l != null) {
                        l.onDataReceived(chunk.toByteArray());
                    }
                    chunk.reset();
                } else {
                    Thread.sleep(10);
                }
            } catch (ESerialPortException ex) {
                if (active) {
                    log.logEvent(Level.SEVERE, "Błąd odczytu z portu szeregowego", ex);
                }
                return;
            } catch (java.io.IOException | InterruptedException ex) {
                return;
            }
        }
    }

    @Override
    public void dispose() {
        active = false;
        serialPort.close();
    }
}
