package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Wspólna część protokołu niskiego poziomu po TCP/IP: wysyła bajty do gniazda i przekazuje
 * każdą odebraną porcję danych do obiektu odbierającego.
 */
abstract class AFBLowProtoTCPIP implements IFBLowProto {

    private volatile IFBLowProtoListener dataReceiveListener;
    private volatile Socket socket;

    @Override
    public void setDataReceiveListener(IFBLowProtoListener dataReceiveListener) {
        this.dataReceiveListener = dataReceiveListener;
    }

    @Override
    public synchronized void sendData(byte[] sendData) throws EFBIOException {
        Socket s = socket;
        if (s == null) {
            throw new EFBIOException("Brak połączenia");
        }
        try {
            OutputStream os = s.getOutputStream();
            os.write(sendData);
            os.flush();
        } catch (IOException ex) {
            throw new EFBIOException("Błąd wysyłania danych", ex);
        }
    }

    /**
     * Przyjmuje nowe połączenie (poprzednie jest zamykane) i uruchamia wątek odbierający dane.
     */
    protected void attachSocket(final Socket newSocket) {
        closeSocket();
        socket = newSocket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[65536];
                try {
                    InputStream is = newSocket.getInputStream();
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        IFBLowProtoListener l = dataReceiveListener;
                        if (l != null) {
                            l.onDataReceived(Arrays.copyOf(buf, n));
                        }
                    }
                } catch (IOException ex) {
                    // gniazdo zamknięte
                }
                if (socket == newSocket) {
                    closeSocket();
                }
            }
        }, "FreeBee TCP/IP");
        reader.setDaemon(true);
        reader.start();
    }

    protected void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ex) {
            }
        }
    }

    @Override
    public void dispose() {
        closeSocket();
    }
}
