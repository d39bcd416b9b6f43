/*
 * Opens a TLS socket with key and trust stores given through JSSE system properties, sends one
 * encoded digit string and reads a short reply before closing.
 */
package test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import pl.com.galnolix.stela.tools.TTools;

public class TTestSSLConnection {

	public static void main(String[] args) {
		// JSSE reads these properties when the default SSL context is first created, so they must
		// be set before SSLSocketFactory.getDefault() runs.
		System.setProperty("javax.net.ssl.keyStore", "C:\\!\\!ssl\\DEMO-SSL\\sslcerts.jks");
		System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStore", "C:\\!\\!ssl\\DEMO-SSL\\sslcerts.jks");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");    
		
		try {
			SSLSocket sslsock2 = (SSLSocket)SSLSocketFactory.getDefault().createSocket("203.0.113.73", 9999);
			
			OutputStream out = sslsock2.getOutputStream();
			InputStream in = sslsock2.getInputStream();
			
			out.write(TTools.strLSBBytes("12345623445345345353"));

			byte out2[] = new byte[5];
			// read may fill fewer than five bytes, and returns -1 at end of stream.
			in.read(out2, 0, 5);

			sslsock2.close();
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
