/*
 * Sends a stop command to a resource server and then drops the connection. The constructors only
 * store the host, port, flags and optional store file names. stopServer opens a TLS socket through
 * createSSL when all four store strings are non-empty, otherwise a plain socket. It runs a
 * TRunRemoteClientConnection on a daemon thread, sends the StopServer packet over it and closes it
 * after fixed waits. Every failure is logged as SEVERE when a journal is present and rethrown as
 * EClientException.
 */
package pl.com.galnolix.remoteresources.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.UdrChannelException;

class TRemoteServerStop implements IRemoteServerStop {

  private String locHostAddress = "";
  private int locHostPort = 0;
  private IEventJournal locEventJournal = null;
  private boolean locCompressed = false;
  private boolean locJson = false;

  // SSL data
  private String locClientStoreFile = "";
  private String locClientStorePass = "";
  private String locTrustedCertRepoFile = "";
  private String locTrustedCertRepoPass = "";
  private SSLContext locSslContext = null;
  private SSLSocketFactory locSslSocketFactory = null;

  TRemoteServerStop(String hostAddress, int port, IEventJournal eventJournal, boolean compressed, boolean json)
    throws EClientException
  {
    // new String throws NullPointerException on a null host, so a missing host is rejected here
    // before any connection is tried.
    locHostAddress = new String(hostAddress);
    locHostPort = port;
    locEventJournal = eventJournal;
    locCompressed = compressed;
    locJson = json;
  }

  TRemoteServerStop(String hostAddress, int port, IEventJournal eventJournal, boolean json,
                    String clientStoreFile, String clientStorePass,
                    String trustedCertRepoFile, String trustedCertRepoPass)
                      throws EClientException
  {
    locHostAddress = new String(hostAddress);
    locHostPort = port;
    locEventJournal = eventJournal;
    // Compression is fixed off for the TLS constructor.
    locCompressed = false;
    locJson = json;
    locClientStoreFile = clientStoreFile;
    locClientStorePass = clientStorePass;
    locTrustedCertRepoFile = trustedCertRepoFile;
    locTrustedCertRepoPass = trustedCertRepoPass;
  }

  /**
   * Builds a TLS socket already connected to the stored host and port: a PKCS12 client store
   * supplies the key managers and a JKS store the trust managers, and the resulting context and
   * factory are kept in fields. Any Throwable, including errors, is rewrapped as an Exception with
   * the same message.
   */
  private Socket createSSL() throws Exception {

    try{

      KeyManagerFactory clientKeyManagerFactory = KeyManagerFactory.getInstance("SunX509");
      KeyStore clientStore = KeyStore.getInstance("PKCS12");

      clientStore.load(new FileInputStream(this.locClientStoreFile), this.locClientStorePass.toCharArray());
      clientKeyManagerFactory.init(clientStore, locClientStorePass.toCharArray());

      TrustManagerFactory clientTrustManagerFactory = TrustManagerFactory.getInstance("SunX509");
      KeyStore trustStore = KeyStore.getInstance("JKS");

      trustStore.load(new FileInputStream(this.locTrustedCertRepoFile), this.locTrustedCertRepoPass.toCharArray());
      clientTrustManagerFactory.init(trustStore);
      this.locSslContext = SSLContext.getInstance("TLS");

      this.locSslContext.init(clientKeyManagerFactory.getKeyManagers(), clientTrustManagerFactory.getTrustManagers(), null);
      this.locSslSocketFactory = this.locSslContext.getSocketFactory();

      return this.locSslSocketFactory.createSocket(this.locHostAddress, this.locHostPort);

    } catch (Throwable ex) {

      throw new Exception(ex.getMessage(), ex);

    }

  }

  public void stopServer() throws EClientException{
    try{

      Socket clientSocket = null;

      // Plain mode is chosen when any of the four strings is empty; the first constructor leaves
      // all four empty, so it always uses a plain socket.
      if(this.locClientStoreFile.length()>0 && this.locClientStorePass.length()>0
        && this.locTrustedCertRepoFile.length()>0 && this.locTrustedCertRepoPass.length()>0 )
      { // używa SSL
        clientSocket = createSSL();
      } else {
        clientSocket = new Socket(locHostAddress, locHostPort);
      }

      TRunRemoteClientConnection con = new TRunRemoteClientConnection(clientSocket,
                                                                locEventJournal, null,
                                                                false, 10000,
                                                                locCompressed, locJson);
      // The thread is a daemon, so the connection thread does not by itself keep the JVM running.
      Thread th = new Thread(con,"ServerStop");
      th.setDaemon(true);
      th.start();

      // The 500 ms pause gives the connection thread time to start before sending; an interrupt
      // here is ignored.
      try { Thread.sleep(500); } catch (InterruptedException ex){}

      // wysylam struktura zatrzymania seerwera(Kill)
      UdrStruct locPacketKill = TResourceTransmTypes.createPacketStopServer();
      con.sendStruct(TResourceTransmTypes.typeToString(
                               TResourceTransmTypes.PacketType.StopServer), locPacketKill);

      // Waits 2 s so the packet can go out before closing, so the call blocks at least 2.5 s in
      // total; an interrupt here lands in the generic Exception branch.
      Thread.sleep(2000);

      con.closeConnection();

    } catch (IOException ex) {

      if(locEventJournal!=null)
        locEventJournal.logEvent(Level.SEVERE, "Błąd podczas zatrzymywania serwera", ex);
      throw new EClientException("Błąd podczas zatrzymywania serwera", ex);

    } catch (UdrChannelException ex) {

        if(locEventJournal!=null)
          locEventJournal.logEvent(Level.SEVERE, "Błąd podczas zatrzymywania serwera", ex);
        throw new EClientException("Błąd podczas zatrzymywania serwera", ex);

    } catch (Exception ex) {

        if(locEventJournal!=null)
            locEventJournal.logEvent(Level.SEVERE, "Błąd podczas zatrzymywania serwera", ex);
        throw new EClientException("Błąd podczas zatrzymywania serwera", ex);
    }
  }
}
