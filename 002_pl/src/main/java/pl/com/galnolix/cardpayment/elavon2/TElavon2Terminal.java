/*
 * Drives a card terminal over several TCP ports. It makes outgoing client connections on 5188
 * (transactions, optionally TLS), 5189 (status queries) and 5191 (settlement, optionally TLS), and
 * it listens on 5187 and 5190, where the terminal itself connects to send messages. Request
 * methods build tagged packets with TElavon2Packet and TElavon2Tag and send them through
 * writeToPED. readFromPED frames one reply by its length prefix and then drops and reopens the
 * client connection it read from. Background TElavonPEDServer threads accept connections on the
 * listening ports and park the last parsed packet in a field that getPacket hands out once.
 * openConnection must come before any request on a port, and the stream fields are static, so
 * every instance of this class shares them.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds the sockets of one terminal connection and exposes one method per terminal request. Send
 * methods only write; the matching reply is collected afterwards through getPacket.
 */
public class TElavon2Terminal {

	// Log zdarzen
	private final IEventJournal 				log;          	
	
	// Parametry zwiazane z  terminalem Elavon2
	private final String 						cfgTerminalIP;
	/**
	 * Handed both to connect and to setSoTimeout, and both of those read it as milliseconds.
	 */
	private final int 							cfgTimeoutSec;
	
	// Nasluchiwanie na PORCIE 5190
	private final ServerSocket server_socket_5190;	
	
	/**
	 * Created in the constructor. If that fails it stays null, and openConnection tries to create
	 * it again.
	 */
	private ServerSocket server_socket_5187 = null;	
	
	//Porty
	private static int PORT_5188 = 5188;  // Port dla transakcji
	private static int PORT_5189 = 5189;  // Port dla statusu i RESETU
	private static int PORT_5191 = 5191;  // Port dla zapytan odnosnie do settlementu		
	
	//Strumienie wejsciowe
	private static DataInputStream  DIS_PORT_5187 = null;
	/**
	 * Static, so the client streams opened by one instance are the ones every instance writes to
	 * and reads from.
	 */
	private static InputStream IS_PORT_5188 = null;
	private static InputStream IS_PORT_5189 = null;
	private static DataInputStream  DIS_PORT_5190 = null;
	private static InputStream IS_PORT_5191 = null;
	
	//Strumienie wyjsciowe
	private static DataOutputStream  DOS_PORT_5187 = null;
	private static OutputStream OS_PORT_5188 = null;
	private static OutputStream OS_PORT_5189 = null;
	private static DataOutputStream  DOS_PORT_5190 = null;
	private static OutputStream OS_PORT_5191 = null;
	
	//Gniazda
	private Socket socket_5187 = null;
	/**
	 * Plain sockets are used when sslConnection is false. The SSL sockets below replace the 5188
	 * and 5191 ones when it is true.
	 */
	private Socket socket_5188 = null;
	private Socket socket_5189 = null;
	private Socket socket_5190 = null;
	private Socket socket_5191 = null;
	
	private SSLSocket socket_5188_SSL = null;
	private SSLSocket socket_5191_SSL = null;
	
	
	// Nasluchiwanie zdarzen wewnetrznych PINPED
	Thread pedServer5187Thread = null;
	/**
	 * Set by openConnection and cleared by closeConnection. terminate() on the runnable is the
	 * only way the loop ends.
	 */
	TElavonPEDServer pedServer5187Runnable = null;
	
	Thread pedServer5190Thread = null;
	TElavonPEDServer pedServer5190Runnable = null;

	// repozytorium kluczy szyfrujacych
	private String keystorePath;
	private String keystorePassword = "CHANGE_ME_KEYSTORE_PASSWORD";
	
	/**
	 * Written by the server threads and read-and-cleared by getPacket. Each holds only the latest
	 * packet, so a second packet that arrives before getPacket is called replaces the first.
	 */
	TElavon2Packet packetFromServer5190 = null;  
	TElavon2Packet packetFromServer5187 = null;
	
	/**
	 * Chooses TLS for ports 5188 and 5191 only. Ports 5189, 5187 and 5190 are always plain TCP.
	 */
	boolean sslConnection;
	
	TElavon2Terminal(IEventJournal log , String dataDir, String cfgTerminalIP, int cfgTimeoutSec,
								ServerSocket server_socket_5190, boolean sslConnection) 
	{
		
		this.log                 = log;
		this.cfgTerminalIP       = cfgTerminalIP;
		this.cfgTimeoutSec       = cfgTimeoutSec;

		// Prefers an existing elavonClient.bks file in the data directory. Otherwise it falls back
		// to the .jks path whether or not that file exists, so a missing keystore only surfaces
		// when a TLS connection is opened.
		java.io.File f = new java.io.File(TTools.prepareDir(dataDir) + "elavonClient.bks");
		
		if(f.exists() && !f.isDirectory()) {
			this.keystorePath = TTools.prepareDir(dataDir) + "elavonClient.bks";
		}
		else {
			this.keystorePath = TTools.prepareDir(dataDir) + "elavonClient.jks";
		}
		
		this.server_socket_5190 = server_socket_5190;
		
		try {
			// Binds the terminal-event listener at construction. The 5190 listener, by contrast,
			// is supplied by the caller.
			server_socket_5187 = new ServerSocket(5187);
		} 
		catch (IOException e) {
				e.printStackTrace();
		}
		this.sslConnection = sslConnection;
	}
	
	/*
	 * Otwarcie polaczenia z wybranymi portami
	 */
	public void openConnection(CONNECTION_PORT port_group) throws ECardPaymentException {
		// Any failure in this block is printed and rethrown as ECardPaymentException, and
		// connections opened earlier in the same call stay open.
		try {
		
			TrustManager sslTrustManager = null;
			SSLContext sslContext = null;
			File keyFile = null;
			FileInputStream keyFileStream = null;
			KeyStore keystore = null;
					
			X509Certificate terminalCertificate = null;
			X509TrustManager defaultTrustManager = null;
			
			if(sslConnection) {
				
				// The keystore and TLS context are needed only for the TLS ports. PORT_5189,
				// PORT_5187 and PORT_5190 skip this setup even in TLS mode.
				if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5188 || port_group == CONNECTION_PORT.PORT_5191) {
					
	    		    keyFile = new File(keystorePath);
	    		    
	    		    keyFileStream = new FileInputStream(keyFile);
	    			keystore = KeyStore.getInstance(KeyStore.getDefaultType());
				    keystore.load(keyFileStream, keystorePassword.toCharArray());
				    keyFileStream.close(); 
			
				    // The certificate stored under the alias terminalroot is the anchor used below
				    // to accept an unknown terminal chain after a failed handshake.
				    terminalCertificate = (X509Certificate) keystore.getCertificate("terminalroot");
				    
				    sslContext = SSLContext.getInstance("TLS");
				    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				    factory.init(keystore);
		
				    defaultTrustManager = (X509TrustManager)factory.getTrustManagers()[0];
				    
				    // Wraps the default trust manager so that the chain the terminal presents is
				    // recorded even when validation rejects it.
				    sslTrustManager = new TrustManager(defaultTrustManager);
				    sslContext.init(null, new TrustManager[] { sslTrustManager }, null);
					
				}
			    
			}
			
			
			// PORT_ALL covers 5188, 5189, 5187 and 5190 but never 5191, which must be opened on
			// its own with PORT_5191.
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5188) {
				
				if(sslConnection) {

					socket_5188_SSL = (SSLSocket)sslContext.getSocketFactory().createSocket(cfgTerminalIP, PORT_5188);
					socket_5188_SSL.setEnabledProtocols(new String[]{"SSLv3", "TLSv1"});
				    socket_5188_SSL.setSoTimeout(cfgTimeoutSec);
				    
				    try{
						socket_5188_SSL.startHandshake();
				    }
				    catch (SSLException e) {
				         // A failed handshake usually means the terminal chain is not yet in the
				         // keystore. The chain captured by the trust manager during that handshake
				         // is examined instead.
				         X509Certificate[] chain = sslTrustManager.chain;
				         
				         if (chain == null) {
				             throw new ECardPaymentException("Błąd podczas odczytu certyfikatów terminala");
				         }
				
				         int max = -1;
				         
				         boolean found = false;
				         
				         // Walks from the leaf upward. It stops at the first certificate signed by
				         // terminalroot, or as soon as chain[i] is not signed by chain[i+1].
				         // Example: in a chain of three where chain[1] verifies against
				         // terminalroot, found becomes true and max is 1.
				         for (int i = 0; i < chain.length; i++) {
				             X509Certificate sslCertificate = chain[i];
				
				             try {
				            	 sslCertificate.verify(terminalCertificate.getPublicKey());
				            	 found = true;
				            	 max = i;
				            	 break;
				             } 
				             catch (Exception ex) {
				            	 ;
				             }
				             try {
				            	 // Breaks the walk when the chain is not linked, so a certificate
				            	 // beyond the break is never tested against terminalroot.
				            	 if (i + 1 < chain.length) sslCertificate.verify(chain[i + 1].getPublicKey());
				             }
				             catch (Exception ex) {
				            	 break;
				             }
				         }
				         
				         if (!found) {
				        	 throw new ECardPaymentException("Niezgodny certyfikat terminala");
				         }
				          
				          // Adds chain[0..max] to the keystore under aliases of the form terminal
				          // IP, dash, subject name, and writes the keystore file back to disk. A
				          // later connection then trusts these certificates without repeating this
				          // step.
				          for (int i = 0; i <= max; i++) {
				        	  
				             X509Certificate sslCertificate = chain[i];
				             
				             keystore.setCertificateEntry(cfgTerminalIP + "-" + sslCertificate.getSubjectDN().getName(), sslCertificate);
				             
				             FileOutputStream fos = new FileOutputStream(keystorePath);
				             
				             keystore.store(fos, keystorePassword.toCharArray());
				             fos.close();
				          }
				                        
				          // Reloads the updated keystore from disk and builds a fresh TLS context
				          // from it, because the earlier context was initialised with the old
				          // trust material.
				          keyFileStream = new FileInputStream(keyFile);
					      keystore = KeyStore.getInstance(KeyStore.getDefaultType());
						  keystore.load(keyFileStream, keystorePassword.toCharArray());
						  keyFileStream.close();
		    			
						  sslContext = SSLContext.getInstance("TLS");
						  TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			    		  factory.init(keystore);
			    			
						  defaultTrustManager = (X509TrustManager)factory.getTrustManagers()[0];
			    			
						  // Utworzenie gniazda
						  sslTrustManager = new TrustManager(defaultTrustManager);
			    		
						  sslContext.init(null, new TrustManager[] { sslTrustManager }, null);
						  
						  socket_5188_SSL = (SSLSocket)sslContext.getSocketFactory().createSocket(cfgTerminalIP, PORT_5188);
						  socket_5188_SSL.setEnabledProtocols(new String[]{"SSLv3", "TLSv1"});
						  socket_5188_SSL.setSoTimeout(cfgTimeoutSec);
						  socket_5188_SSL.setKeepAlive(true);
			    		
						  // A second failure here is not caught locally. It ends openConnection
						  // with an ECardPaymentException.
						  socket_5188_SSL.startHandshake();
				    }
					
				    // Strumienie
				    OS_PORT_5188 = socket_5188_SSL.getOutputStream();
				    IS_PORT_5188  = socket_5188_SSL.getInputStream();
					
			    }
				else {
					// Plain mode: linger zero makes close() drop the connection at once, which
					// matters because readFromPED closes and reopens this socket after every
					// reply. The read timeout is fixed at 10 seconds.
					socket_5188 =  new Socket();
					socket_5188.connect(new InetSocketAddress(cfgTerminalIP, PORT_5188), cfgTimeoutSec);
					socket_5188.setKeepAlive(true);
					socket_5188.setSoLinger(true, 0);
					socket_5188.setSoTimeout(10000);
					socket_5188.setTcpNoDelay(true);
					
					OS_PORT_5188 = socket_5188.getOutputStream();
					IS_PORT_5188 = socket_5188.getInputStream();
				}
			}
	      	
			if(port_group==CONNECTION_PORT.PORT_5191) {
				
				if(sslConnection) {
					
					// The TLS context was built in the block above only because PORT_5191 is one
					// of the groups that triggers keystore loading.
					socket_5191_SSL = (SSLSocket)sslContext.getSocketFactory().createSocket(cfgTerminalIP, PORT_5191);
					socket_5191_SSL.setEnabledProtocols(new String[]{"SSLv3", "TLSv1"});
					socket_5191_SSL.setSoTimeout(cfgTimeoutSec);
					    
					try{
						socket_5191_SSL.startHandshake();
					}
					catch (SSLException e) {
					     X509Certificate[] chain = sslTrustManager.chain;
					     
					     if (chain == null) {
					    	 throw new ECardPaymentException("Błąd podczas odczytu certyfikatów terminala");
					     }
					     
					     int max = -1;
					     boolean found = false;
					     
					     for (int i = 0; i < chain.length; i++) {
					         X509Certificate sslCertificate = chain[i];
					             
					         try {
					        	 sslCertificate.verify(terminalCertificate.getPublicKey());
					             found = true;
					             max = i;
					             break;
					         } 
					         catch (Exception ex) {
					        	 ;
					         }
					         try {
					        	 if (i + 1 < chain.length) sslCertificate.verify(chain[i + 1].getPublicKey());
					         }
					         catch (Exception ex) {
					        	 break;
					         }
					     }
					         
					     if (!found) {
					    	 throw new ECardPaymentException("Niezgodny certyfikat terminala");
					     }
					          
					     for (int i = 0; i <= max; i++) {
					         
					    	 X509Certificate sslCertificate = chain[i];
					             
					         keystore.setCertificateEntry(cfgTerminalIP + "-" + sslCertificate.getSubjectDN().getName(), sslCertificate);
					             
					         FileOutputStream fos = new FileOutputStream(keystorePath);
					         keystore.store(fos, keystorePassword.toCharArray());
					         fos.close();
					     }
					                        
					     // Same recovery as for 5188, but built in separate locals. The shared
					     // sslContext and trust manager keep the state from before the new
					     // certificates were stored.
					     keyFileStream = new FileInputStream(keyFile);
					     KeyStore keystore1 = KeyStore.getInstance(KeyStore.getDefaultType());
					     keystore1.load(keyFileStream, keystorePassword.toCharArray());
					     keyFileStream.close();
					     
					     SSLContext sslContext1 = SSLContext.getInstance("TLS");
					     
					     TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					     factory.init(keystore1);
					     
					     X509TrustManager defaultTrustManager1 = (X509TrustManager)factory.getTrustManagers()[0];
					     TrustManager sslTrustManager1 = new TrustManager(defaultTrustManager1);
					     sslContext1.init(null, new TrustManager[] { sslTrustManager1 }, null);
					     socket_5191_SSL = (SSLSocket)sslContext1.getSocketFactory().createSocket(cfgTerminalIP, PORT_5191);
					     socket_5191_SSL.setEnabledProtocols(new String[]{"SSLv3", "TLSv1"});
					     socket_5191_SSL.setSoTimeout(cfgTimeoutSec);
					     socket_5191_SSL.setKeepAlive(true);
					     socket_5191_SSL.startHandshake();
					}
					    
					OS_PORT_5191 = socket_5191_SSL.getOutputStream();
					IS_PORT_5191 = socket_5191_SSL.getInputStream();    
					
				}
				else {
					socket_5191 =  new Socket();
					socket_5191.connect(new InetSocketAddress(cfgTerminalIP, PORT_5191), cfgTimeoutSec);
					socket_5191.setKeepAlive(true);
					socket_5191.setSoLinger(true, 0);
					socket_5191.setSoTimeout(10000);
					socket_5191.setTcpNoDelay(true);
					
					OS_PORT_5191 = socket_5191.getOutputStream();
					IS_PORT_5191 = socket_5191.getInputStream();
				}
			}
	      	    
			// The status port is always plain TCP, with a 15-second read timeout.
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5189) {
				socket_5189 =  new Socket();
				socket_5189.connect(new InetSocketAddress(cfgTerminalIP, PORT_5189), cfgTimeoutSec);
				socket_5189.setKeepAlive(true);
				socket_5189.setSoLinger(true, 0);
				socket_5189.setTcpNoDelay(true);
				socket_5189.setSoTimeout(15000);
				
				OS_PORT_5189 = socket_5189.getOutputStream();
				IS_PORT_5189 = socket_5189.getInputStream();
			}
	      	    
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5187) {
				// Recreates the listener when closeConnection has closed and cleared it. If
				// binding fails again, no 5187 server thread is started.
				if(server_socket_5187 == null) {
					try {
						server_socket_5187 = new ServerSocket(5187);
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(server_socket_5187 != null) {
					pedServer5187Runnable = new TElavonPEDServer(SERVER_TYPE.SERVER_5187);
					pedServer5187Thread = new Thread(pedServer5187Runnable, "TElavon2TerminalServer5187Tread");
					pedServer5187Thread.start();
				}
			}
			
			// Each call starts a new 5190 thread. Call closeConnection on PORT_5190 first, or an
			// older thread keeps running on the same listening socket.
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5190) {	
				pedServer5190Runnable = new TElavonPEDServer(SERVER_TYPE.SERVER_5190);
				pedServer5190Thread = new Thread(pedServer5190Runnable, "TElavon2TerminalServer5190Tread");
				pedServer5190Thread.start();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw new ECardPaymentException("Błąd podczas nazwiązania połączenia", e);	
		}
    }
	
	/*
	 * Zamkniecie polaczenia odebrania/wylaczenia potoku
	 */
	public void closeConnection(CONNECTION_PORT port_group) {
		// Every exception is swallowed, so a failure on one port group leaves the remaining groups
		// of a PORT_ALL call unclosed.
		try {
			// Stops the 5187 loop and also closes the listening socket, which openConnection
			// recreates the next time it is called.
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5187) {
				if(pedServer5187Runnable!=null) pedServer5187Runnable.terminate();
				pedServer5187Runnable = null;
				pedServer5187Thread = null;
				DIS_PORT_5187 = null;
				DOS_PORT_5187 = null;
				server_socket_5187.close();
				server_socket_5187 = null;
	      	}
			
			// Closes whichever of the plain and SSL sockets exists, then clears the streams so
			// later writes on this port need a new openConnection.
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5188) {
				if(socket_5188 != null) socket_5188.close();
				if(socket_5188_SSL != null) socket_5188_SSL.close();
	            socket_5188 = null;
	            socket_5188_SSL = null;
	            IS_PORT_5188 = null;
	            OS_PORT_5188 = null;
			}
			
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5189) {
				if(socket_5189 != null) socket_5189.close();
	            socket_5189 = null; 
	            IS_PORT_5189 = null;
	            OS_PORT_5189 = null;
			}
			
			// Only stops the 5190 thread and clears its streams. The caller-supplied 5190 listener
			// and any accepted socket_5190 are not closed here.
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5190) {
				if(pedServer5190Runnable!=null) pedServer5190Runnable.terminate();
				pedServer5190Runnable = null;
				pedServer5190Thread = null;
				DIS_PORT_5190 = null;
				DOS_PORT_5190 = null;
			}
			
			if(port_group==CONNECTION_PORT.PORT_ALL || port_group==CONNECTION_PORT.PORT_5191) {
				if(socket_5191 != null) socket_5191.close();
				if(socket_5191_SSL != null) socket_5191_SSL.close();
	            socket_5191 = null;
	            socket_5191_SSL = null;
	            IS_PORT_5191 = null;
	            OS_PORT_5191 = null;
			}
		}
		catch (Exception e) {
			;
		}
    }
	
	/*
	 * Sprawdzenie dostepnosci PED'a
	 */
	public void checkPED(boolean transactionStarted) throws ECardPaymentException, IOException {
		
		TElavon2Packet packet = new TElavon2Packet();
		
		// Sends a status request with no tags and reads the single reply. readFromPED then
		// reconnects port 5189 before returning.
		this.writeToPED(CONNECTION_PORT.PORT_5189, TElavon2Packet.createPacket("1C00")); 
		
		packet.parsePacket(this.readFromPED(CONNECTION_PORT.PORT_5189));
		
		TElavon2Tag deviceStatusT_524292 = packet.getTag(524292); 
    	
		if(deviceStatusT_524292==null) throw new ECardPaymentException("Błąd odczytu statusu urządzenia");
	    
		// A status of 1 counts as idle. The method accepts idle when no transaction has started
		// and non-idle when one has; the two other combinations throw.
		if(deviceStatusT_524292.getDataN()!=1) {
			if(!transactionStarted) {
				throw new ECardPaymentException("Terminal zajęty");		
			}
		}
		if(deviceStatusT_524292.getDataN()==1 && transactionStarted) throw new ECardPaymentException("Terminal w stanie IDLE pomimo rozpoczęcia transakcji, sprawdź terminal");
		
	}
	
	/*
	 * Sprawdzenie statusu PED'a
	 */
	public TElavon2Tag checkPEDStatus() throws ECardPaymentException, IOException {
		
		TElavon2Packet packet = new TElavon2Packet();
		
		// Resets the 15-second timeout in case setTimeOut changed it. This needs socket_5189 to be
		// open.
		socket_5189.setSoTimeout(15000);
		this.writeToPED(CONNECTION_PORT.PORT_5189, TElavon2Packet.createPacket("1C00")); 
		
		packet.parsePacket(this.readFromPED(CONNECTION_PORT.PORT_5189));
		
		TElavon2Tag deviceStatusT_524292 = packet.getTag(524292); 
    	
		if(deviceStatusT_524292==null) throw new ECardPaymentException("Błąd odczytu statusu urządzenia");
		
		return deviceStatusT_524292;
		
	}
	
	/*
	 * Wysylanie paragonu/drukowanie
	 */
	public void transactionReceipt(boolean withPrint) throws ECardPaymentException, IOException {
		
		TElavon2Packet packet = new TElavon2Packet();
		
		TElavon2Tag isAutoPrintT_65544 = new TElavon2Tag();
		// The tag carries 1 or 0 depending on whether the terminal should print the receipt.
		isAutoPrintT_65544.createTagN(new byte[]{0x00, 0x08, 0x00, 0x00}, 1, (withPrint)?1:0);
		
		this.writeToPED(CONNECTION_PORT.PORT_5188, TElavon2Packet.createPacket("1900", isAutoPrintT_65544));
		
	    // The reply is parsed but not inspected. Reading it still matters, because readFromPED
	    // reconnects port 5188 afterwards.
	    packet.parsePacket(this.readFromPED(CONNECTION_PORT.PORT_5188));
		
	}
	
	
	/*
	 * Sprawdzenie czy mozliwa transakcja
	 */
	public boolean checkEligibility() throws ECardPaymentException, IOException {
		
		TElavon2Packet packet = new TElavon2Packet();
		
        // Sprawdzenie mozliwosci wykonania operacji
        TElavon2Tag transactionCodeT_131075 = new TElavon2Tag();
        transactionCodeT_131075.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x09}, 1, 5);
        // Sends the eligibility query on the transaction port and waits for its reply.
        this.writeToPED(CONNECTION_PORT.PORT_5188, TElavon2Packet.createPacket("0100", transactionCodeT_131075));
		
        packet.parsePacket(this.readFromPED(CONNECTION_PORT.PORT_5188));

        // Sprawdzenie czy operacja mozliwa
    	TElavon2Tag inappCancellationT_131127 = packet.getTag(131127); 
    	
    	// A missing tag, or a value of 0, means the operation cannot proceed, and this is reported
    	// as an exception rather than a false return.
    	if(inappCancellationT_131127==null || inappCancellationT_131127.getDataN()==0) throw new ECardPaymentException("Brak możliowści wykonania operacji dla karty lub operacja anulowana");
        
    	TElavon2Tag cardPresentT_131128 = packet.getTag(131128); 
    	
    	// Returns true only when the card-present tag exists with value 1. A missing tag or any
    	// other value gives false.
    	if(cardPresentT_131128==null) return false;
    	
    	if(cardPresentT_131128.getDataN()==1) return true;
		
		return false;
		
	}
	
	/*
	 * Do transakcji
	 */
	public void doTransactionSale(INumber amount, int invoiceNo, INumber cashback) throws ECardPaymentException {

	    TElavon2Tag invoiceNumberT_131072 = new TElavon2Tag();
	    invoiceNumberT_131072.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x00}, 2, invoiceNo);
	    
        TElavon2Tag amountT_131073 = new TElavon2Tag();
	    // Converts the amount to an integer count of hundredths. Example: 12.34 multiplied by
	    // HUNDRED gives 1234, written into a 12-position field.
	    amountT_131073.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x01}, 12, amount.multiply(TNumbersFactory.HUNDRED).asInt());
	    
	    TElavon2Tag transactionCodeT_131077 = new TElavon2Tag();
	    transactionCodeT_131077.createTagS(new byte[]{0x00, 0x02, 0x00, 0x05}, 19, "Sprzedaz");
	    
	    TElavon2Tag signatureT_131099 = new TElavon2Tag();
	    signatureT_131099.createTagN(new byte[]{0x00, 0x02, 0x00, (byte)0x9B}, 1, 1);
	    
	    TElavon2Tag receiptT_131113 = new TElavon2Tag();
	    receiptT_131113.createTagN(new byte[]{0x00, 0x02, 0x00, (byte)0x89}, 1, 1);
	    
	    
		// A null or zero cashback takes the plain sale branch. Otherwise the packet adds the
		// cashback amount and label, and the transaction-code tag carries 5 instead of 0.
		if(cashback!=null && !cashback.isZero()) {
			
		    TElavon2Tag cashbackAmountT_131074 = new TElavon2Tag();
	        cashbackAmountT_131074.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x02}, 12, cashback.multiply(TNumbersFactory.HUNDRED).asInt());
	        TElavon2Tag cashbackCodeT_131078 = new TElavon2Tag();
	        cashbackCodeT_131078.createTagS(new byte[]{0x00, 0x02, 0x00, 0x06}, 19, "Cashback");
		    TElavon2Tag transactionCodeT_131081 = new TElavon2Tag();
		    transactionCodeT_131081.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x09}, 1, 5);
		    
		    // Write only. The terminal's answer is fetched later with getPacket on PORT_5188 or
		    // arrives through the server ports.
		    writeToPED(CONNECTION_PORT.PORT_5188, TElavon2Packet.createPacket("0200", invoiceNumberT_131072, amountT_131073, cashbackAmountT_131074, transactionCodeT_131081, 
																															transactionCodeT_131077, cashbackCodeT_131078, signatureT_131099, receiptT_131113));
			
		}
		else {
		    TElavon2Tag transactionCodeT_131081 = new TElavon2Tag();
		    transactionCodeT_131081.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x09}, 1, 0);
		    
		    writeToPED(CONNECTION_PORT.PORT_5188, TElavon2Packet.createPacket("0200", invoiceNumberT_131072, amountT_131073, transactionCodeT_131081, transactionCodeT_131077, signatureT_131099, receiptT_131113));
		}    
		
	}
	
	/*
	 * Do zwrotu
	 */
	public void doTransactionRefund(INumber amount, int invoiceNo) throws ECardPaymentException {

	    TElavon2Tag invoiceNumberT_131072 = new TElavon2Tag();
	    invoiceNumberT_131072.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x00}, 2, invoiceNo);
	    
        TElavon2Tag amountT_131073 = new TElavon2Tag();
	    amountT_131073.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x01}, 12, amount.multiply(TNumbersFactory.HUNDRED).asInt());
	    
	    TElavon2Tag transactionCodeT_131077 = new TElavon2Tag();
	    transactionCodeT_131077.createTagS(new byte[]{0x00, 0x02, 0x00, 0x05}, 19, "Zwrot");
	    
	    TElavon2Tag transactionCodeT_131081 = new TElavon2Tag();
	    // Refunds use code 1 and, unlike sales, send no receipt tag.
	    transactionCodeT_131081.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x09}, 1, 1);
	    
	    TElavon2Tag signatureT_131099 = new TElavon2Tag();
	    signatureT_131099.createTagN(new byte[]{0x00, 0x02, 0x00, (byte)0x9B}, 1, 1);
	    
		writeToPED(CONNECTION_PORT.PORT_5188, TElavon2Packet.createPacket("0200", invoiceNumberT_131072, amountT_131073, transactionCodeT_131081, transactionCodeT_131077, signatureT_131099));
		
	}
	
	
	/*
	 * Do anulowania
	 */
	public void doTransactionCancel(int invoiceNo) throws ECardPaymentException {

	    TElavon2Tag invoiceNumberT_131072 = new TElavon2Tag();
	    invoiceNumberT_131072.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x00}, 2, invoiceNo);
	    
        TElavon2Tag amountT_131073 = new TElavon2Tag();
	    // A cancellation always carries a zero amount and identifies the transaction by invoice
	    // number alone. Its code tag is two positions wide, holding 14.
	    amountT_131073.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x01}, 12, 0);
	    
	    TElavon2Tag transactionCodeT_131077 = new TElavon2Tag();
	    transactionCodeT_131077.createTagS(new byte[]{0x00, 0x02, 0x00, 0x05}, 19, "Anulowanie");
	    
	    TElavon2Tag voidCodeT_131081 = new TElavon2Tag();
	    voidCodeT_131081.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x09}, 2, 14);
	    
		writeToPED(CONNECTION_PORT.PORT_5188, TElavon2Packet.createPacket("0200", invoiceNumberT_131072, amountT_131073, voidCodeT_131081, transactionCodeT_131077));
		
	}
	
	/*
	 * Settlement
	 */
	public void doSettlement(int invoiceNo) throws ECardPaymentException {
		
	    TElavon2Tag invoiceNumberT_131072 = new TElavon2Tag();
	    // The settlement request carries only the invoice number. Port 5191 must have been opened
	    // with PORT_5191, because PORT_ALL never opens it.
	    invoiceNumberT_131072.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x00}, 2, invoiceNo);

		// Wysylanie na etap nasluchiwania 5191
		writeToPED(CONNECTION_PORT.PORT_5191, TElavon2Packet.createPacket("0800", invoiceNumberT_131072));
		
	}
	
	/*
	 * Wysylanie do PIN PED Get settlement data
	 */
	public void getSettlementData(int invoiceNo, int requestCode) throws ECardPaymentException {
		
	    TElavon2Tag invoiceNumberT_131072 = new TElavon2Tag();
	    invoiceNumberT_131072.createTagNC(new byte[]{0x00, 0x02, 0x00, 0x00}, 2, invoiceNo);
	    
        TElavon2Tag requestCodeT_131130 = new TElavon2Tag();
	    // requestCode is passed through unchanged in a one-position numeric tag.
	    requestCodeT_131130.createTagN(new byte[]{0x00, 0x02, 0x00, 0x3A}, 1, requestCode);
	    
		writeToPED(CONNECTION_PORT.PORT_5191, TElavon2Packet.createPacket("0900", invoiceNumberT_131072, requestCodeT_131130));
	}
	
	/*
	 * Funkcja zwracajaca odpowiedz na wczesniej wyslane zapytanie
	 */
	public TElavon2Packet getPacket(CONNECTION_PORT port) throws ECardPaymentException, IOException {
		
		TElavon2Packet packet = null;
		
		// For the server ports this never blocks: it returns the packet parked by the background
		// thread, or null if none has arrived, and clears the field so each packet is returned
		// once.
		if(port == CONNECTION_PORT.PORT_5187) {
			if(packetFromServer5187 != null) {
				packet = packetFromServer5187;
				packetFromServer5187 = null;
			}
		}
		else if(port == CONNECTION_PORT.PORT_5190) {  
			if(packetFromServer5190 != null) {  
				packet = packetFromServer5190;
				packetFromServer5190 = null;
			}
		}
		else {
			// For client ports it blocks on readFromPED until a whole packet arrives or the socket
			// timeout fires, after which that port is reconnected.
			packet = new TElavon2Packet();  
			packet.parsePacket(this.readFromPED(port));
		}
		
		return packet;
	}
	
	/**
	 * The only public way to reply on the server ports 5187 and 5190, whose output streams exist
	 * only while a terminal connection is accepted.
	 */
	public void sendPacket(CONNECTION_PORT port, byte[] bytes) throws ECardPaymentException {
		this.writeToPED(port, bytes);
	}
	
	
	public void setTimeOut(CONNECTION_PORT port_group, int timeout) {
		
		try {
			// Same port grouping as openConnection: PORT_ALL covers 5188 and 5189, and 5191 is set
			// only when named directly. The socket for the current mode must exist, and
			// SocketException is ignored.
			if(port_group == CONNECTION_PORT.PORT_ALL || port_group == CONNECTION_PORT.PORT_5188) {
				if(sslConnection) socket_5188_SSL.setSoTimeout(timeout);
				else              socket_5188.setSoTimeout(timeout);
			}
			if(port_group == CONNECTION_PORT.PORT_ALL || port_group == CONNECTION_PORT.PORT_5189) {
				socket_5189.setSoTimeout(timeout);
			}
			if(port_group == CONNECTION_PORT.PORT_5191) {
				if(sslConnection) socket_5191_SSL.setSoTimeout(timeout);
				else			  socket_5191.setSoTimeout(timeout);
			}
		} 
		catch (SocketException e) {
			;
		}
			
	}
	
	/*
	 * Wysylanie pakietu do outputStream
	 */
	private void writeToPED(CONNECTION_PORT port, byte[] message) throws ECardPaymentException {
		
		// The outgoing bytes are logged before the write, so the log shows the attempt even when
		// the write then fails.
		log.logEvent(Level.INFO, "-> " + port.toString() + " " + TTools.bytes2LogString(message));
		
		try {
			// The stream for the port must already be open, from openConnection or from a
			// connection accepted by a server thread. Only IOException is converted into
			// ECardPaymentException.
			if(port == CONNECTION_PORT.PORT_5187) DOS_PORT_5187.write(message); 
			if(port == CONNECTION_PORT.PORT_5188) OS_PORT_5188.write(message);
			if(port == CONNECTION_PORT.PORT_5189) OS_PORT_5189.write(message);
			if(port == CONNECTION_PORT.PORT_5190) DOS_PORT_5190.write(message);
			if(port == CONNECTION_PORT.PORT_5191) OS_PORT_5191.write(message);
		} 
		catch (IOException e) {
			throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
		}
	}
	
	/*
	 * Odebranie pakietu z wybranego portu
	 */
	private byte[] readFromPED(CONNECTION_PORT port) throws ECardPaymentException, IOException {
		
		int  length = -1;
		int  read = 0;
		int  bytes_read = 0;
		byte[] bytes  = null;

		// Reads one byte at a time into a list, because the total size is known only after the
		// fourth byte.
		ArrayList<Byte> b = new ArrayList<Byte>();		

		try {			
			do {	
				if(port == CONNECTION_PORT.PORT_5187) read = DIS_PORT_5187.read();
				if(port == CONNECTION_PORT.PORT_5188) read = IS_PORT_5188.read();
				if(port == CONNECTION_PORT.PORT_5189) read = IS_PORT_5189.read();
				if(port == CONNECTION_PORT.PORT_5190) read = DIS_PORT_5190.read();
				if(port == CONNECTION_PORT.PORT_5191) read = IS_PORT_5191.read();
				
			    // End of stream before the declared length is reached is reported as
			    // ECardPaymentException, not IOException.
			    if (read == -1) {
			    	throw new ECardPaymentException("Błąd podczas odczytu danych z portu TCP");
			    } 
			    else {
			    	b.add((byte)read);
			    	bytes_read++;
			    	
			    }
				
			    if(b.size()>=4) {
					// The first four bytes are the data length, least significant byte first.
					// Example: 10 00 00 00 is reversed to 00 00 00 10, parsed as hex 16, and 8
					// header bytes give length 24, so the loop stops once 24 bytes have been read.
					if(b.size()==4) {
						// dlugosc danych (little endian) plus 8 bajtow naglowka
						byte[] tmp = new byte[]{(byte)b.get(3),(byte)b.get(2),(byte)b.get(1),(byte)b.get(0)};
						// length stays -1 until four bytes arrive, so the loop condition cannot
						// match earlier.
						length = Integer.parseInt(TTools.bytes2HexString(tmp), 16) + 8;
						tmp = null;
					}
				}
			}
			while (length != bytes_read);
			
			//zamiana arrayListy na tablice bajtow
	    	bytes = new byte[b.size()];
	    	for(int i=0; i<bytes.length; i++) bytes[i] = b.get(i);
	    	
			log.logEvent(Level.INFO, "<- " + port.toString() + " " + TTools.bytes2LogString(bytes));
	    	
	    	//PORT 5187 i 5190 nie wymagają zamykania połączenia
			if((port != CONNECTION_PORT.PORT_5190) && (port != CONNECTION_PORT.PORT_5187)) {
		    	// Client ports get a fresh connection after every reply. The next request on 5188,
		    	// 5189 or 5191 therefore goes over a new socket, and a failed reopen makes this
		    	// read throw even though the bytes were received.
		    	closeConnection(port);
		    	openConnection(port);
			}
	    	
			return bytes;
				
		} 
		catch (IOException e) {
			// Timeouts and socket errors surface as IOException. The ECardPaymentException raised
			// for end of stream passes through unwrapped.
			throw new IOException("Błąd podczas odczytu danych z portu TCP", e);
		} 
	}

	/*
	 * Pobiera dodatkowy tekst do komunikatu na podstawie wartosci pola result 
	 */
	public String getTransactionStatusResult(int status) {
		String result = null;
	
		// Maps the terminal's result code to Polish text. Codes 5 and 10 share the same text, and
		// any code outside 1 to 14 returns null.
		switch (status) {
			case 1: result = "brak autoryzacji"; break;
			case 2: result = "transakcja nie powiodła się przed lub w czasie wprowadzania karty"; break;
			case 3: result = "nie można autoryzować - transakcja zatwierdzona przez hosta, ale odrzucona przez kartę"; break;
			case 4: result = "nie można przetworzyć - skierowanie głosowe odmówiło z powodu braku numeru polecającego"; break;
			case 5: result = "błąd połączenia"; break;
			case 6: result = "unieważniono np awaria zasilania, odrzucenie podpisu"; break;
			case 7: result = "anulowano"; break;
			case 8: result = "nieprawidłowe hasło"; break;
			case 9: result = "przekroczono maksymalną kwotę"; break;
			case 10: result = "błąd połączenia"; break;
			case 11: result = "przekroczono timeout"; break;
			case 12: result = "faktura nie znaleziona"; break;
			case 13: result = "przekroczonoa limit CashBack"; break;
			case 14: result = "CashBack niedozwolony"; break;
		}
		return result;
	}
	
	/**
	 * Zwalnia połączenie serwera głównego (port 5190), na którym odpowiedziano na żądanie terminala
	 */
	public void releaseServer() {
		// Called after replying on 5190. Clearing socket_5190 is what lets the server thread
		// accept the next terminal connection.
		releaseServer(SERVER_TYPE.SERVER_5190);
	}
	
	public void releaseServer(SERVER_TYPE type) {
		
		// Exceptions from close are ignored. The fields are cleared only when close succeeds, so
		// an IOException leaves the old socket and streams in place.
		if(type == SERVER_TYPE.SERVER_5187) {
			//Serwer na monit o wyciagnieciu karty
			try {
				socket_5187.close();
				socket_5187 = null;
				DIS_PORT_5187 = null;
				DOS_PORT_5187 = null;
			} 
			catch (IOException e) {
				;
			}
		}
			
		if(type == SERVER_TYPE.SERVER_5190) {
			//Serwer glowny
			try {
				socket_5190.close();
				socket_5190 = null;
				DIS_PORT_5190 = null;
				DOS_PORT_5190 = null;
			} 
			catch (IOException e) {
				;
			}
		}
	}

	/**
	 * PORT_ALL is interpreted by each method that takes it, and the ports it covers differ between
	 * openConnection, closeConnection and setTimeOut.
	 */
	enum CONNECTION_PORT {PORT_5187, PORT_5188, PORT_5189, PORT_5190, PORT_5191, PORT_ALL};
	
	//rodzaj serwera
	protected enum SERVER_TYPE {SERVER_5187, SERVER_5190};	
		
	/*
	 * Klasa  obsługująca serwery TCP dla PED'a (pobiera wiadomosc, odpowiada serwerowi PED, a sama nastepnie czeka na pozniejsza prosbe o pakiet)
	 */
	class TElavonPEDServer implements Runnable {
		 	 
		/**
		 * volatile, so terminate() called from another thread is seen by the run loop.
		 */
		private volatile boolean  			execute = true;
		private	SERVER_TYPE 				type;
	 
		public TElavonPEDServer(SERVER_TYPE type) {
			this.type = type;
		}
		
		public void terminate() {
			execute = false;
		}
		 
		public void run() {
			// Each pass handles one accept or read. The one-second accept timeout makes the loop
			// return regularly to check execute.
			while(execute) {
				if(type == SERVER_TYPE.SERVER_5187) {	
					try {	
							// Accepts a new terminal connection only when none is held. An accept
							// timeout throws, is swallowed below, and the loop retries.
							if(socket_5187 == null) {
								socket_5187 = null;
								DIS_PORT_5187 = null;
								DOS_PORT_5187 = null;
								server_socket_5187.setSoTimeout(1000);
								socket_5187 = server_socket_5187.accept();
								DIS_PORT_5187 = new DataInputStream(socket_5187.getInputStream());
								DOS_PORT_5187 = new DataOutputStream(socket_5187.getOutputStream());
							}
						    
						    TElavon2Packet packet = new TElavon2Packet();
						    // Blocks until a whole packet arrives. readFromPED leaves ports 5187
						    // and 5190 connected afterwards.
						    packet.parsePacket(readFromPED(CONNECTION_PORT.PORT_5187));
						    
						    // Parked before any reply is sent, so getPacket on PORT_5187 also sees
						    // messages this loop answers itself.
						    packetFromServer5187 = packet;
						    
						    switch(packet.getMessageType()) {
			       
								// Message type 0x2100 is answered immediately with a 2101 packet
								// carrying a zero-valued tag, and then the connection is closed so
								// the next terminal call is accepted afresh.
								case 0x2100: {
									//msgType: 0x2100 -> 0x2101 
										TElavon2Tag programmableButtonsTransmissionT_524310 = new TElavon2Tag();
											programmableButtonsTransmissionT_524310.createTagN(new byte[]{0x00, 0x08, 0x00, 0x16}, 1, 0);
										sendPacket(CONNECTION_PORT.PORT_5187, TElavon2Packet.createPacket("2101", programmableButtonsTransmissionT_524310));
										//Zamykanie socketa
										releaseServer(SERVER_TYPE.SERVER_5187);
										break;			
						        }	
								// Unrecognised types are only logged. The socket stays open, and
								// the next pass reads again on it.
								default: {
									log.logEvent(Level.WARNING, "<- PORT_5187 Nierozpoznany pakiet :" + packet.getMessageType());
									break;	
								}
       						}
						} catch (Exception e) {
							
						}
				}
				if(type == SERVER_TYPE.SERVER_5190) {	
					try {	
							// Reads exactly one packet per accepted connection. Nothing more is
							// read until releaseServer clears socket_5190, which gives the order
							// getPacket(PORT_5190), sendPacket(PORT_5190, reply), releaseServer().
							if(socket_5190 == null) {
								server_socket_5190.setSoTimeout(1000);
								socket_5190 = server_socket_5190.accept();
								DIS_PORT_5190 = new DataInputStream(socket_5190.getInputStream());
								DOS_PORT_5190 = new DataOutputStream(socket_5190.getOutputStream());
								TElavon2Packet packet = new TElavon2Packet();  
								packet.parsePacket(readFromPED(CONNECTION_PORT.PORT_5190));
							    packetFromServer5190 = packet;
							}
				    	}
					catch (Exception e) {
						// Accept timeouts and read errors are swallowed. After a failed read
						// socket_5190 stays set, and no further accept happens until it is
						// released.
						;
					}
				}	
			}
		}
	}
	
	//sprawdzenie ceryfikatow
	private static class TrustManager implements X509TrustManager {
		 
		private final X509TrustManager delegate;
		/**
		 * Holds the chain from the most recent checkServerTrusted call and is null before any
		 * handshake. One instance is created per TLS context.
		 */
		private X509Certificate[] chain;
	 
		TrustManager(X509TrustManager delegate) {
			this.delegate = delegate;
		}
	 
		/**
		 * Returns the last recorded server chain instead of a fixed issuer list. Before a
		 * handshake this is null.
		 */
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			return chain;
		}
	 
		/**
		 * Client authentication is not handled by this manager: any call fails at once.
		 */
		public void checkClientTrusted(java.security.cert.X509Certificate[] certificates, String authType) throws CertificateException {
	       throw new UnsupportedOperationException();
		}
		
	    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	    	// The chain is saved before delegating, so it is available even when the delegate
	    	// throws CertificateException and the handshake fails.
	    	this.chain = chain;
	       	delegate.checkServerTrusted(chain, authType);
	    }
		
	}
	
}
