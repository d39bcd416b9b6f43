/*
 * Sends one XML request by HTTP POST to a fixed endpoint and prints the request, the final URL,
 * the status line and the response body to standard output. run does the steps in order: it sets
 * the JSSE keystore and truststore system properties, opens the connection, installs this object
 * as hostname verifier when the connection is HTTPS, sets the headers, writes the body, and reads
 * the status before the body. Any exception ends the run with a stack trace.
 */
package test;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class THttpConnection implements HostnameVerifier {
  public static void main(String[] args) {
    new THttpConnection().run();
  }
  
  private void run(){
    try {
      HttpURLConnection conn = null;
      DataOutputStream dos = null;
      DataInputStream dis = null;
      String url = "http://203.0.113.61:3452/";
      
      // The JSSE default SSL context reads these properties when it is first created, so they must
      // be set before the first HTTPS connection is opened. One store file serves as both key
      // store and trust store.
      System.setProperty("javax.net.ssl.keyStore", "C:\\Instrukcje\\mPay\\certs\\mPay.jks");
      System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
      System.setProperty("javax.net.ssl.trustStore", "C:\\Instrukcje\\mPay\\certs\\mPay.jks");
      System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
      
      // The body uses \r\n line ends and only ASCII characters. writeBytes below sends one byte
      // per char, so the bytes sent match the Content-Length header built from data.length().
      String data =
        "<?xml version=\"1.0\" encoding=\"iso-8859-2\"?>\r\n" +
        "<mrcli2mpReq\r\n" +
        "  xml_ver=\"017\"\r\n" +
        "  cli_id=\"a\"\r\n" +
        "  cli_msg_id=\"a\"\r\n" +
        "  cli_sess_id=\"123456789001\"\r\n" +
        "  mer_cmd=\"DEL\"\r\n" +
        "  terminal_id=\"220012\"\r\n" +
        "  template_id=\"220012\">\r\n" +
        "</mrcli2mpReq>\r\n";
      
      URLConnection co = new URL(url).openConnection();
      
      // Only an HTTPS connection has a hostname verifier. For a plain http URL this branch is
      // skipped.
      if (co instanceof HttpsURLConnection){
        ((HttpsURLConnection)co).setHostnameVerifier(this);
      }
      
      conn = (HttpURLConnection)co;
      
      conn.setDoOutput(true); 
      conn.setDoInput(true);
      conn.setAllowUserInteraction(false);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      conn.addRequestProperty("Cache-Control", "no-cache");
      conn.addRequestProperty("Pragma", "no-cache");
      conn.addRequestProperty("Accept", "text/xml");
      conn.addRequestProperty("From", "tester@vendor.example");
      conn.addRequestProperty("Host", url);
      conn.addRequestProperty("User-Agent", "PCPOS7");
      conn.addRequestProperty("Content-Type", "text/xml");
      conn.addRequestProperty("Content-Encoding", "identity");
      conn.addRequestProperty("Content-Length", String.valueOf(data.length()));
      // A read that blocks longer than 10 * 1000 ms, or 10 s, fails with an exception, which the
      // outer catch handles.
      conn.setReadTimeout(10 * 1000);

      conn.connect();
      
     
      dos = new DataOutputStream(conn.getOutputStream());
      
      dos.writeBytes(data);
      // Closing the output stream finishes the request body before the response is read.
      dos.close();

      // getResponseCode waits for the server's status line, so it has to come after the body is
      // written.
      int errCode = conn.getResponseCode();
      String err = conn.getResponseMessage();
      System.out.println( data );
      System.out.println( conn.getURL() );
      System.out.println( errCode + " " + err );
      System.out.println( "" );

      // For an error status (4xx or 5xx), getInputStream throws IOException, which lands in the
      // outer catch.
      dis = new DataInputStream(conn.getInputStream());
      BufferedReader  reader = new BufferedReader(new InputStreamReader(dis));
      String line,out="";
      
      try {
        while((line = reader.readLine()) != null){
          System.out.println( line );
        }
      } catch(IOException ex) {
        ex.printStackTrace();
      }

      conn.disconnect();
 
    }catch (Exception e) {
      e.printStackTrace();
    } 
  }

  /**
   * Delegates to the JVM's default verifier, so hostname checks work as if no custom verifier were
   * set.
   */
  @Override
  public boolean verify(String hostname, SSLSession session) {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
