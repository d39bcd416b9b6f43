/*
 * Sends one named operation to a cash device's web service over HTTPS and returns the reply as a
 * JSONObject. runOperation builds the URL from the host, the operation's wire name and the
 * operation's own query parameters. sendAndReceive then opens the connection and reads the body
 * through readAll, which rewrites quoted nested objects before parsing. Operation subclasses
 * supply their parameters through getParams, and the getters expose the operator login, password
 * and POS id given at construction.
 */
package pl.com.galnolix.vendpayment.cashdro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

class TCashDroClient implements ICashDroClient {
	
	/*
	 * Dane sterownika
	 */
	TVPaymentDeviceCashDro vpDev;

	/*
	 * Adres serwera 
	 */
	String host;

	/*
	 * Port
	 */
	int port = 443;

	/**
	 * Login operatora  
	 */
	String name;
	

	/**
	 * Hasło operatora
	 */
	String password;

	
	/**
	 * ID stanowiska kasowego
	 */
	String posid;

	
	/**
	 * Konstruktor
	 * @param vpDev
	 * @param host
	 * @param name
	 * @param password
	 * @param posid
	 */
	TCashDroClient(TVPaymentDeviceCashDro vpDev, String host, String name, String password, String posid) {
		this.vpDev = vpDev;
		this.host = host;
		this.name = name;
		this.password = password;
		this.posid = posid;
	}

	@Override
	public JSONObject runOperation(ACashDroOperation operation) throws Exception {
	    vpDev.log.logEvent(Level.FINE, "-> runOperation()");
	    StringBuilder url = new StringBuilder(String.format("https://%s/Cashdro3WS/index.php?", host));
	    // The enum's toString returns its wire name, so ASK_OPERATION gives
	    // "operation=askOperation".
	    url.append(String.format("operation=%s", operation.operation.toString()));
	    // getParams must not return null, since isEmpty is called on it; an empty string adds no
	    // "&". Parameters are appended as given, with no encoding here.
	    if(!operation.getParams().isEmpty()) {
	    	url.append("&").append(operation.getParams());
	    }
	    String urlString = url.toString();
	    
        vpDev.log.logEvent(Level.FINEST, "-> " + urlString);
	    
	    
	    // Network and JSON parsing exceptions are not caught here and propagate to the caller.
	    JSONObject result = sendAndReceive(urlString);

        vpDev.log.logEvent(Level.FINEST, "<- " + result.toString());
        vpDev.log.logEvent(Level.FINE, "<- runOperation()");
        
	    return result;
	}
	
	private JSONObject sendAndReceive(String urlString) throws Exception {
	    vpDev.log.logEvent(Level.FINE, "-> sendAndReceive()");

	    // Create a trust manager that does not validate certificate chains
	    TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
	            @Override
	            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
	                return null;
	            }
	            @Override
	            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	            }
	            @Override
	            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	            }
	        }
	    };

	    // Create all-trusting host name verifier
	    HostnameVerifier allHostsValid = new HostnameVerifier() {
	        @Override
	        public boolean verify(String hostname, SSLSession session) {
	            return true;
	        }
	    };

	    // Install the all-trusting trust manager on this connection only
	    SSLContext sc = SSLContext.getInstance("SSL");
	    sc.init(null, trustAllCerts, new SecureRandom());
	    
	    URL url = new URL(urlString);
	    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
	    urlConnection.setSSLSocketFactory(sc.getSocketFactory());
	    urlConnection.setHostnameVerifier(allHostsValid);
	    // getInputStream sends the request; the finally block closes this stream whether parsing
	    // succeeds or throws.
	    InputStream inputStream = urlConnection.getInputStream();
	    try {
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
	    	String jsonText = readAll(reader);
	        // JSONObject throws a JSONException if the rewritten text is not a single JSON object.
	        JSONObject result = new JSONObject(jsonText);
    	    vpDev.log.logEvent(Level.FINE, "<- sendAndReceive()");
	    	return result;
	    } finally {
	        inputStream.close();
	    }
	}

	private String readAll(Reader rd) throws IOException {
	    vpDev.log.logEvent(Level.FINE, "-> readAll()");
		StringBuilder sb = new StringBuilder();
	    int cp;
	    // read returns -1 only at end of stream; each UTF-16 unit is appended as one char.
	    while ((cp = rd.read()) != -1) {
	      sb.append((char) cp);
	    }
	    String result = sb.toString();
	    // These three steps unwrap objects sent as quoted strings, e.g. {"d":"{\"a\":1}"} becomes
	    // {"d":{\"a\":1}"}, then {"d":{\"a\":1}}, then {"d":{"a":1}}. The last step removes every
	    // backslash, including escapes inside ordinary string values.
	    result = result.replaceAll("\\\"\\{", "\\{");
	    result = result.replaceAll("\\}\\\"", "\\}");
	    result = result.replaceAll("\\\\", "");
	    vpDev.log.logEvent(Level.FINE, "<- readAll()");
	    return result;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getPosid() {
		return posid;
	}
	
	/**
	 * An operation is a type, a device user login and a client; each subclass only decides the
	 * query parameters.
	 */
	static abstract class ACashDroOperation {
		
		/**
		 * Each constant carries the exact operation name that is put into the request URL.
		 */
		enum ECashDroOperationType {
			START_OPERATION("startOperation"),
			ACKNOWLEDGE_OPERATION_ID("acknowledgeOperationId"),
			ASK_OPERATION("askOperation"),
			FINISH_OPERATION("finishOperation"),
			SET_OPERATION_IMPORTED("setOperationImported"),
			GET_PIECES_CURRENCY("getPiecesCurrency"),
			GET_ALERTS("getAlerts"),
			ASK_OPERATION_EXECUTING("askOperationExecuting"),
			ASK_PENDING_OPERATIONS("askPendingOperations");

			String value;

			private ECashDroOperationType(String value) {
				this.value = value;
			}

			@Override
			public String toString() {
				return this.value;
			}
		};
		
		
		/**
		 * Operacja
		 */
		ECashDroOperationType operation;
		
		/**
		 * Login użytkownika sterownika, który ma wykonać operację.
		 */
		String posuser;
		
		/**
		 * runOperation reads only operation and getParams, not this field.
		 */
		ICashDroClient client;
		
		ACashDroOperation(
				ICashDroClient client, 
				ECashDroOperationType operation, 
				String posuser) {
			this.operation = operation;
			this.posuser = posuser;
			this.client = client; 
		}
		/**
		 * Must return a non-null string without a leading "&", because runOperation adds the
		 * separator itself; an empty string sends only the operation name.
		 */
		abstract String getParams();
	}
}
