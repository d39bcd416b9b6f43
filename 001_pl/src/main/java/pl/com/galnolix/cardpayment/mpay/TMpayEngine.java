/*
 * Talks to the mPay server over HTTP or HTTPS. Each post method builds an mrcli2mpReq XML element,
 * adds the common client attributes from basicParams plus its own command code and fields, then
 * calls sendAndReceive, which posts the document and parses the reply into a TResponseParams.
 * sendAndReceive points the JVM-wide SSL key and trust store properties at one JKS file, keeps the
 * current connection and stream in gc and dos, and turns socket timeouts into
 * EReadTimeoutException. Every post method except postMPY converts that timeout into
 * ECardPaymentException. verifyKeyValidity checks the client certificate kept in the same file.
 */
package pl.com.galnolix.cardpayment.mpay;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;

class TMpayEngine {
	/**
	 * Alias of the client key entry in the keystore; it is the same alias ImportKey writes.
	 */
	private static final String SSL_PRIVATE_ALIAS = "mpayclient";
	/**
	 * Sent as xml_ver in every request.
	 */
	private static final String XML_PROTOCOL_VERSION = "017";

	private final String cfgHost;
	private final int cfgConnectTimeoutMs;
	private final int cfgReadTimeoutMs;
	private final String cfgSSLKeyStorageFile;
	private final String cfgSSLKeyStoragePassword;
	private final IEventJournal eventLog;
	private final TBasicParams basicParams;
	
	/**
	 * Connection and stream of the request in progress, overwritten by each sendAndReceive call,
	 * so calls on one engine must not overlap.
	 */
	private HttpURLConnection gc = null;
    private DataOutputStream dos = null;

	TMpayEngine(ISIngleSectionConfigParams configParams, IEventJournal eventLog, String cli_sess_id, String workingPath) {
		this.cfgHost = configParams.readParamAsStringWithDefault("MPY_Host", "http://203.0.113.61:3452/");
		// The configuration gives seconds, which are converted to milliseconds; for example, the
		// defaults 10 and 45 become 10000 and 45000.
		this.cfgConnectTimeoutMs = 1000 * configParams.readParamAsIntWithDefault("MPY_ConnectTimeoutSec", 10);
		this.cfgReadTimeoutMs = 1000 * configParams.readParamAsIntWithDefault("MPY_ReadTimeoutSec", 45);
		this.cfgSSLKeyStoragePassword = configParams.readParamAsStringWithDefault("MPY_SSLKeyStoragePassword", "changeit");
		this.eventLog = eventLog;
		// Client side of the common attributes: cli_id PCPOS7, cli_msg_id 0 and the given session
		// id, reused for every request of this engine.
		this.basicParams = new TBasicParams("PCPOS7", "0", cli_sess_id);
		// A separator is appended only when missing; for example, /pos and /pos/ both give
		// /pos/sslcerts.jks where the separator is /.
		this.cfgSSLKeyStorageFile = workingPath + (!workingPath.endsWith(File.separator) ? File.separator : "") + "sslcerts.jks";
	}

	/**
	 * Checks that the keystore holds the client certificate and that it is valid now. A missing
	 * file, a missing alias, or an expired or not-yet-valid certificate raises
	 * ECardPaymentException with a user message. Any other failure, such as a wrong password, is
	 * only logged as a warning, and the method returns normally.
	 */
	void verifyKeyValidity() throws ECardPaymentException {
	    java.security.cert.X509Certificate cert = null;
	    try {
	    	KeyStore ks = KeyStore.getInstance("JKS");
	    	ks.load(new FileInputStream(new File(this.cfgSSLKeyStorageFile)), this.cfgSSLKeyStoragePassword.toCharArray());

	    	cert = (java.security.cert.X509Certificate)ks.getCertificate(SSL_PRIVATE_ALIAS);
	    	if (cert == null)
	    		throw new ECardPaymentException("Brak certyfikatu klienta SSL o aliasie \"" + SSL_PRIVATE_ALIAS + "\", w pliku " + this.cfgSSLKeyStorageFile + ".");
	    	
	        // cert is non-null once this line is reached, which the expiry handlers below rely on
	        // when they read its dates.
	        cert.checkValidity();
	        
	    } catch (CertificateExpiredException ex) {
	    	throw new ECardPaymentException("Termin wa\u017cno\u015bci certyfikatu SSL up\u0142yn\u0105\u0142 dn.:\n"
	    			+ cert.getNotAfter().toString() + "\n"
	    			+ "Skontaktuj si\u0119 z mPay.");
	    	
	    } catch (CertificateNotYetValidException ex) {
	        throw new ECardPaymentException("Certyfikat SSL b\u0119dzie wa\u017cny od:\n"
	        		+ cert.getNotBefore().toString() + "\n"
	    			+ "Skontaktuj si\u0119 z mPay.");
	        
        } catch (FileNotFoundException ex) {
	        throw new ECardPaymentException("Brak pliku z certyfikatami: " + this.cfgSSLKeyStorageFile + ".");
	        
	    } catch (ECardPaymentException ex) {
	    	// Rethrown unchanged so the missing-alias message is not taken over by the catch-all
	    	// below.
	    	throw ex;
	    		    	
	    } catch (Exception ex) {
	    	this.eventLog.logEvent(Level.WARNING, "B\u0142\u0105d podczas walidacji klucza SSL", ex);
	        
	    }
	}

	/**
	 * Registers a NEW template operation. marker_echo and tpl_id are required; every optional
	 * argument is sent only when non-null, and feedback strings only when non-empty as well. A
	 * timeout is logged and rethrown as ECardPaymentException.
	 */
	TResponseParams postNEW(String marker_echo, String tpl_id, INumber new_amount_number, String feedback_ACK,
			String feedback_CNC, String feedback_ULK,
			String feedback_RVS, Integer valid_for_transactions, Integer valid_for_seconds)
			throws ECardPaymentException {

		if (marker_echo == null)
			throw new ECardPaymentException("marker_echo jest obowi\u0105zkowy");

		if (tpl_id == null)
			throw new ECardPaymentException("template_id jest obowi\u0105zkowy");

		final TXMLElement el = new TXMLElement("mrcli2mpReq", "");
		basicParams.toXML(el);
		el.addAttribute("mer_cmd", "NEW");
		el.addAttribute("marker_echo", marker_echo);
		el.addAttribute("template_id", tpl_id);

		if (new_amount_number != null) {
			// The amount is sent as an integer: it is multiplied by TNumbersFactory.HUNDRED and
			// converted with asInt, so with a factor of one hundred 12.34 goes out as 1234.
			int new_amount = new_amount_number.multiply(TNumbersFactory.HUNDRED).asInt();
			el.addAttribute("new_amount", String.valueOf(new_amount));
		}

		if (feedback_ACK != null && feedback_ACK.length() > 0)
			el.addAttribute("feedback_ACK", feedback_ACK);

		if (feedback_CNC != null && feedback_CNC.length() > 0)
			el.addAttribute("feedback_CNC", feedback_CNC);

		if (feedback_ULK != null && feedback_ULK.length() > 0)
			el.addAttribute("feedback_ULK", feedback_ULK);

		if (feedback_RVS != null && feedback_RVS.length() > 0)
			el.addAttribute("feedback_RVS", feedback_RVS);
		
		if (valid_for_transactions != null)
			el.addAttribute("valid_for_transactions", String.valueOf(valid_for_transactions));
		
		if (valid_for_seconds != null)
			el.addAttribute("valid_for_seconds", String.valueOf(valid_for_seconds));

		IXMLElement xmlResp;
		try {
			xmlResp = this.sendAndReceive(el);
		} catch (EReadTimeoutException ex) {
			this.eventLog.logEvent(Level.WARNING, "postNEW() timeout");
			throw new ECardPaymentException(ex.getMessage(), ex);
		}

		return new TResponseParams(xmlResp);
	}

	/**
	 * Sends DEL for the given template and terminal; unlike postNEW it checks neither argument for
	 * null.
	 */
	TResponseParams postDEL(String tpl_id, String term_id)
			throws ECardPaymentException {

		final TXMLElement el = new TXMLElement("mrcli2mpReq", "");
		basicParams.toXML(el);
		el.addAttribute("mer_cmd", "DEL");
		el.addAttribute("terminal_id", term_id);
		el.addAttribute("template_id", tpl_id);

		IXMLElement xmlResp;
		try {
			xmlResp = this.sendAndReceive(el);
		} catch (EReadTimeoutException ex) {
			this.eventLog.logEvent(Level.WARNING, "postDEL() timeout");
			throw new ECardPaymentException(ex.getMessage(), ex);
		}

		return new TResponseParams(xmlResp);
	}

	/**
	 * Sends MPY for a terminal. Unlike the other post methods it lets EReadTimeoutException reach
	 * the caller, so the caller can tell a timeout apart from other failures.
	 */
	TResponseParams postMPY(String term_id) throws ECardPaymentException, EReadTimeoutException {

		final TXMLElement el = new TXMLElement("mrcli2mpReq", "");
		this.basicParams.toXML(el);
		el.addAttribute("mer_cmd", "MPY");
		el.addAttribute("terminal_id", term_id);

		final IXMLElement xmlResp = this.sendAndReceive(el);

		return new TResponseParams(xmlResp);
	}

	/**
	 * Sends RLK for an existing long transaction id with a new amount. The amount is required
	 * here: a null value fails with NullPointerException before any request is sent.
	 */
	TResponseParams postRLK(String marker_echo, String tran_id_long, INumber new_amount_number, String feedback_ACK) throws ECardPaymentException {

		final TXMLElement el = new TXMLElement("mrcli2mpReq", "");
		basicParams.toXML(el);
		el.addAttribute("mer_cmd", "RLK");
		el.addAttribute("marker_echo", marker_echo);
		el.addAttribute("tran_id_long", tran_id_long);
		el.addAttribute("new_amount", String.valueOf(new_amount_number.multiply(TNumbersFactory.HUNDRED).asInt()));

		if (feedback_ACK != null && feedback_ACK.length() > 0)
			el.addAttribute("feedback_ACK", feedback_ACK);

		IXMLElement xmlResp;
		try {
			xmlResp = this.sendAndReceive(el);
		} catch (EReadTimeoutException ex) {
			this.eventLog.logEvent(Level.WARNING, "postRLK() timeout");
			throw new ECardPaymentException(ex.getMessage(), ex);
		}

		return new TResponseParams(xmlResp);
	}

	/**
	 * Sends CNC for a transaction, adding feedback_CNC only when non-empty; timeouts are wrapped
	 * as in postNEW.
	 */
	TResponseParams postCNC(String marker_echo, String tran_id_long, String feedback_CNC)	throws ECardPaymentException {

		final TXMLElement el = new TXMLElement("mrcli2mpReq", "");
		this.basicParams.toXML(el);
		el.addAttribute("mer_cmd", "CNC");
		el.addAttribute("marker_echo", marker_echo);
		el.addAttribute("tran_id_long", tran_id_long);

		if (feedback_CNC != null && feedback_CNC.length() > 0)
			el.addAttribute("feedback_CNC", feedback_CNC);

		IXMLElement xmlResp;
		try {
			xmlResp = this.sendAndReceive(el);
		} catch (EReadTimeoutException ex) {
			this.eventLog.logEvent(Level.WARNING, "postCNC() timeout");
			throw new ECardPaymentException(ex.getMessage(), ex);
		}

		return new TResponseParams(xmlResp);
	}

	/**
	 * Posts one XML request and returns the root of the parsed reply. The request is serialized
	 * twice in ISO-8859-2, first to a buffer for the log and the Content-Length header, then to
	 * the connection, so both writes must produce the same bytes.
	 */
	private IXMLElement sendAndReceive(final IXMLElement el) throws ECardPaymentException, EReadTimeoutException {
		// These are process-wide properties, so they also apply to other TLS connections the JVM
		// opens; the same file serves as both key store and trust store.
		System.setProperty("javax.net.ssl.keyStore", this.cfgSSLKeyStorageFile);
		System.setProperty("javax.net.ssl.keyStorePassword", this.cfgSSLKeyStoragePassword);
		System.setProperty("javax.net.ssl.trustStore", this.cfgSSLKeyStorageFile);
        System.setProperty("javax.net.ssl.trustStorePassword", this.cfgSSLKeyStoragePassword);

        try {
			//--- Log
        	final TXMLHandler reqxml = new TXMLHandler();
        	final ByteArrayOutputStream bap = new java.io.ByteArrayOutputStream();
			reqxml.writeXMLDocument(el, bap, "ISO-8859-2");
			this.eventLog.logEvent(Level.FINEST, bap.toString("ISO-8859-2"));
			//--- Log

			final URL u = new URL(this.cfgHost);
			final URLConnection c = u.openConnection();

			 // Only HTTPS connections get the custom hostname verifier; a plain http host uses no
			 // TLS.
			 if ( c instanceof javax.net.ssl.HttpsURLConnection )
		        ((javax.net.ssl.HttpsURLConnection)c).setHostnameVerifier( new THostnameVerifier() );

			this.gc = (HttpURLConnection) c;
			this.gc.setConnectTimeout(this.cfgConnectTimeoutMs);
			this.gc.setReadTimeout(this.cfgReadTimeoutMs);
			this.gc.setDoOutput(true);
			this.gc.setDoInput(true);
			this.gc.setAllowUserInteraction(false);
			this.gc.setUseCaches(false);
			this.gc.setRequestMethod("POST");
			this.gc.addRequestProperty("Cache-Control", "no-cache");
			this.gc.addRequestProperty("Pragma", "no-cache");
			this.gc.addRequestProperty("Accept", "text/xml");
			this.gc.addRequestProperty("From", "pos.contact@vendor.example");
			this.gc.addRequestProperty("Host", this.cfgHost);
			this.gc.addRequestProperty("User-Agent", "PCPOS7");
			this.gc.addRequestProperty("Content-Type", "text/xml");
			this.gc.addRequestProperty("Content-Encoding", "identity");
			// Length of the buffered copy, which must equal the number of bytes later written to
			// dos.
			this.gc.addRequestProperty("Content-Length", String.valueOf(bap.size()));

			this.gc.connect();

			this.dos = new DataOutputStream(this.gc.getOutputStream());
			reqxml.writeXMLDocument(el, this.dos, "ISO-8859-2");
			
			// getResponseCode completes the exchange and reads the status line; any status other
			// than 200 is treated as an error.
			final int rcode = this.gc.getResponseCode();
			if (rcode != HttpURLConnection.HTTP_OK) {
				final String msg = this.gc.getResponseMessage();
				// This exception is caught by the catch-all at the end of the method, logged there
				// and replaced by the generic read-error exception, so the status text appears
				// only in the log and as the cause.
				throw new ECardPaymentException(String.format("Serwer HTTP mPay zwr\u00f3ci\u0142 b\u0142\u0105d: \"" + "%d %s\"", rcode, msg == null ? "" : msg));
			}

			final TXMLHandler xmlHandler = new TXMLHandler();
			// The reply is parsed with SAX into a tree held by TXMLHandler, with external general
			// and parameter entities switched off.
			final XMLReader reader = XMLReaderFactory.createXMLReader();
			// zewnetrzne encje w odpowiedzi serwera nie sa rozwijane
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setContentHandler(xmlHandler);
			reader.setErrorHandler(xmlHandler);
			reader.parse(new InputSource(this.gc.getInputStream()));
			final IXMLElement root = xmlHandler.getRootElement();

			//--- Log
			final java.io.ByteArrayOutputStream baip = new java.io.ByteArrayOutputStream();
			xmlHandler.writeXMLDocument(root, baip, "ISO-8859-2");
			this.eventLog.logEvent(Level.FINEST, baip.toString("UTF-8"));
			//--- Log

			this.dos.close();
			// After a successful exchange the output stream is closed and the connection released
			// before the root is returned.
			this.gc.disconnect();
			return root;

		} catch (java.net.SocketTimeoutException ex) {
			// Both connect and read timeouts arrive as SocketTimeoutException and become an
			// EReadTimeoutException that carries no message.
			throw new EReadTimeoutException();
			
		} catch (Exception ex) {
			// Every other failure, including a non-200 status and XML parse errors, is logged as
			// SEVERE with its cause and rethrown as ECardPaymentException.
			this.eventLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
			throw new ECardPaymentException("B\u0142\u0105d podczas odczytu danych z mPay.\n" + "Szczeg\u00f3\u0142y w logu programu.", ex);
		}
	}

	/**
	 * Accepts a host exactly when the JDK default verifier does, then invalidates the session so a
	 * later connection cannot resume it.
	 */
	private class THostnameVerifier implements HostnameVerifier{
		@Override
		public boolean verify(String hostname, SSLSession session) {
			  final boolean ok = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			  session.invalidate();
			  return ok;
		}
	}

	/*------------------------------------------------------------------------------*
	 *                                                                              *
	 *   Globalne parametry obektowej reprezentacji dokumentów XML dla mPay         *
	 *                                                                              *
	 *------------------------------------------------------------------------------*/
	class TBasicParams {
		/**
		 * Attributes shared by requests and responses; mer_cmd is filled only from responses and
		 * is never written by toXML.
		 */
		final String xml_ver;
		final String mer_cmd;
		final String cli_id;
		final String cli_msg_id;
		final String cli_sess_id;

		/**
		 * Reads the common attributes from a response. All five must be present or
		 * ECardPaymentException is thrown, which also guarantees that mer_cmd is non-null for
		 * TResponseParams.
		 */
		TBasicParams(final IXMLElement response) throws ECardPaymentException {
			final Attributes atrs = response.getAttributes();
			this.xml_ver = atrs.getValue("xml_ver");
			this.mer_cmd = atrs.getValue("mer_cmd");
			this.cli_id = atrs.getValue("cli_id");
			this.cli_msg_id = atrs.getValue("cli_msg_id");
			this.cli_sess_id = atrs.getValue("cli_sess_id");

			if (this.xml_ver == null || this.mer_cmd == null
					|| this.cli_id == null || this.cli_msg_id == null
					|| this.cli_sess_id == null)
				throw new ECardPaymentException("Brak obowi\u0105zkowego atrybutu w rekordzie przychodz\u0105cym od mPay");
		}

		/**
		 * Request-side values: the protocol version is fixed and mer_cmd stays null, because each
		 * post method adds its own command attribute.
		 */
		TBasicParams(String client_id, String client_cli_msg_id, String client_cli_sess_id) {
			this.xml_ver = XML_PROTOCOL_VERSION;
			this.mer_cmd = null;
			this.cli_id = client_id;
			this.cli_msg_id = client_cli_msg_id;
			this.cli_sess_id = client_cli_sess_id;
		}

		/**
		 * Writes four attributes; the caller adds mer_cmd.
		 */
		void toXML(final TXMLElement el) {
			el.addAttribute("xml_ver", this.xml_ver);
			el.addAttribute("cli_id", this.cli_id);
			el.addAttribute("cli_msg_id", this.cli_msg_id);
			el.addAttribute("cli_sess_id", this.cli_sess_id);
		}
	}

	/*------------------------------------------------------------------------------*
	 *                                                                              *
	 *   Obiektowa reprezentacja otrzymanego z mPay dokumentu XML                   *
	 *                                                                              *
	 *------------------------------------------------------------------------------*/
	class TResponseParams extends TBasicParams {
		/**
		 * pending is mandatory and errno defaults to 0 when absent; all the string fields are
		 * copied as they arrive and may be null.
		 */
		final int pending;
		final int errno;
		final String marker_echo;
		final String template_id;
		final String terminal_id;
		final String object_id;
		final String tran_id_year;
		final String tran_id_short;
		final String tran_id_long;
		final String expiration_ts;
		final String mer_passwd;
		final String user_msisdn;
		
		final String begin_ts;
		final String end_ts;

		TResponseParams(final IXMLElement response) throws ECardPaymentException {
			super(response);

			try {

				final Attributes atrs = response.getAttributes();
				// A missing or non-numeric pending makes Integer.valueOf throw
				// NumberFormatException, which is handled below in the same way as a bad errno.
				this.pending = Integer.valueOf(atrs.getValue("pending")).intValue();
				final String errno = atrs.getValue("errno");
				this.errno = errno == null ? 0 : Integer.valueOf(errno).intValue();

				this.marker_echo = atrs.getValue("marker_echo");
				this.template_id   = atrs.getValue("template_id");
				this.terminal_id   = atrs.getValue("terminal_id");
				this.object_id    = atrs.getValue("object_id");

				this.tran_id_year  = atrs.getValue("tran_id_year");
				this.tran_id_short = atrs.getValue("tran_id_short");
				this.tran_id_long  = atrs.getValue("tran_id_long");
				this.expiration_ts = atrs.getValue("expiration_ts");
				this.mer_passwd = atrs.getValue("mer_passwd");
				this.user_msisdn = atrs.getValue("user_msisdn");
				
				this.begin_ts = atrs.getValue("begin_ts");
				this.end_ts = atrs.getValue("end_ts");

			} catch (NumberFormatException ex) {
				final String msg = "Nieprawid\u0142owa warto\u015b\u0107 atrybutu otrzymanego od mPay";
				// eventLog is the enclosing engine's journal, reachable because this is an inner
				// class.
				eventLog.logEvent(Level.SEVERE, msg, ex);
				throw new ECardPaymentException(msg, ex);
			}

			// A NEW reply with errno 0 must carry terminal_id, object_id and marker_echo; replies
			// with any other errno skip this check.
			if (this.mer_cmd.equals("NEW")) {
				if (this.errno == 0 && (this.terminal_id == null || this.object_id == null || this.marker_echo == null)) {
					throw new ECardPaymentException("Brak obowi\u0105zkowego atrybutu w rekordzie przychodz\u0105cym od mPay");
				}
			}
		}
	}
}
