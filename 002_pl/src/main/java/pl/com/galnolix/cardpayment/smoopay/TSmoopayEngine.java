/*
 * Wraps the HTTP calls to the payment gateway's POS API: starting a payment, starting a refund,
 * polling a payment's status and cancelling it. The constructor reads host, login, encrypted
 * password and timeout from the config section and builds the Basic Authorization header once.
 * Each operation builds its URL from the base host and hands it to sendRequest, which writes an
 * optional form body, reads the whole reply from the normal or error stream, logs it and maps it
 * with Gson into a JsonResponse stamped with the HTTP status. Any failure is logged and rethrown
 * as ECardPaymentException. The connection and stream fields are overwritten by every sendRequest
 * call, so calls on one instance must not overlap.
 */
package pl.com.galnolix.cardpayment.smoopay;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.encfile.EEncCryptException;
import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TSmoopayEngine {

    /**
     * Base host from SPay_Host; each endpoint path, which starts with a slash, is appended to it
     * directly.
     */
    final String URL_BASE;
    final ISIngleSectionConfigParams configParams;
    final IEventJournal eventLog;
    
    /**
     * Holds milliseconds, not seconds, and is used for both the connect and the read timeout, e.g.
     * the default 35 becomes 35000.
     */
    final int cfgTimeoutSec;

    /**
     * Built once in the constructor and sent unchanged on each request.
     */
    private String basicAuth;
    
    /**
     * Per-request scratch state: sendRequest reassigns these on every call and they are not used
     * outside it.
     */
    HttpURLConnection conn = null;
    DataOutputStream dos = null;
    InputStream input = null;
    BufferedReader buffer = null;
	/**
	 * A single Gson instance, created in the constructor and reused for every reply.
	 */
	Gson gson = null;
	

    /**
     * Constants are matched by name against the status string in the JSON reply; Gson leaves the
     * field null for a string that matches no constant.
     */
    public static enum status {
  	  
  		pending,
  		cancel,
  		timeout,
  		success
  	  
    };
	
    
    TSmoopayEngine(ISIngleSectionConfigParams configParams, IEventJournal eventLog) {
        this.configParams = configParams;
        this.eventLog = eventLog;
		gson = new Gson();		
         
        URL_BASE = this.configParams.readParamAsStringWithDefault("SPay_Host", "https://api.smoopay.com");

		// Both default to empty, which still yields a header of the form "Basic " plus the encoded
		// ":".
		String   cfgLogin = this.configParams.readParamAsStringWithDefault("SPay_Login", ""); 
		String   cfgPassword = this.configParams.readParamAsStringWithDefault("SPay_Password", "");     
		
		// parametr w sekundach, przeliczany na milisekundy
		cfgTimeoutSec = this.configParams.readParamAsIntWithDefault("SPay_TimeoutSec", 35) * 1000;

        // If decryption fails the password keeps the value read from config and only a warning is
        // logged, so construction never fails here.
        try {
			 cfgPassword = TEncFileFactory.decryptPass(cfgPassword);
		  
		} catch (EEncCryptException e) {
			this.eventLog.logEvent(Level.WARNING, "Błąd podczas deszyfrowania hasła", e);
		}	
		
        // Credentials are joined as login:password and Base64-encoded, the standard HTTP Basic
        // scheme.
        String auth = cfgLogin + ":" + cfgPassword;
		basicAuth = "Basic " + TTools.base64Encode(auth);		        
    }

	/**
	 * Tworzenie nowej sesji płatności w serwisie Smoopay
	 * @param amount - INumber  - kwota
	 * @param currency - String - waluta
	 * @return  - JsonResponse - obiekt JSON mapujący response z serwera w formacie JSON
	 * @throws ECardPaymentException
	 */
	JsonResponse initPayment(INumber amount, String currency) throws ECardPaymentException {
		
		// Kwota płatności jest wysyłana w groszach.
		String request = String.format("amount=%s&currency=%s", 
				amount.multiply(TNumbersFactory.HUNDRED)
					.toStringFormattedNoTrailingZeros(0).toString(),
				currency);
		
		// The body built above is form-encoded without URL-escaping, e.g. 12.34 PLN becomes
		// amount=1234&currency=PLN.
		try {			

			URL url = new URL(getURLInit());

			//zapis do logu
			eventLog.logEvent(Level.INFO, "Inicjalizacja płatności: " + amount.toStringFormatted("0.00"));
			
			// POST with a body, so sendRequest enables output and writes it.
			JsonResponse data = sendRequest("POST", url, request);

			return data;
			
		} catch (Exception e) {
			
            // Every exception, runtime ones included, is logged in full and then wrapped, so
            // callers only need to handle ECardPaymentException.
            eventLog.logEvent(Level.SEVERE, e.getMessage(), e);		

            throw new ECardPaymentException("Błąd podczas inicjalizacji transakcji z Smoopay.\nSzczegóły w logu programu.", e);
		}	
		
	}


	/**
	 * 
	 * zakładanie zwrotu płatności
	 * 
	 * @param amount
	 * @param currency
	 * @param payment_id
	 * @param bill_id
	 * @return
	 * @throws ECardPaymentException
	 */
	JsonResponse initRefunds(INumber amount, String currency, String payment_id, String bill_id) throws ECardPaymentException {
		
		// Kwota zwrotu jest wysyłana w groszach.
		
		String request = String.format("amount=%s&currency=%s&payment_id=%s&bill_id=%s", 
				amount.multiply(TNumbersFactory.HUNDRED)
					.toStringFormattedNoTrailingZeros(0).toString(),
				currency,
				payment_id,
				bill_id
		);
		
		try {			

			// payment_id and bill_id go into the body as given, e.g. 10.00 PLN with ids 5678 and
			// 1234 gives amount=1000&currency=PLN&payment_id=5678&bill_id=1234.
			URL url = new URL(getURLRefunds());

			//zapis do logu
			eventLog.logEvent(Level.INFO, "Inicjalizacja zwrotu: " + amount.toStringFormatted("0.00"));
			
			JsonResponse data = sendRequest("POST", url, request);

			return data;
			
		} catch (Exception e) {
			
            eventLog.logEvent(Level.SEVERE, e.getMessage(), e);		

            throw new ECardPaymentException("Błąd podczas wykonania zwrotu do Smoopay.\nSzczegóły w logu programu.", e);
		}	
		
	}
	
	
	/**
	 * 
	 * Sprawdzanie statusu płatności w serwisie Smoopay
	 * 
	 * @param paymentID
	 * @return JsonResponse - obiekt JSON mapujący response z serwera w formacie JSON
	 * @throws ECardPaymentException
	 */
	JsonResponse checkStatus(String paymentID) throws ECardPaymentException {
		
		try {			

			URL url = new URL(getURLCheck(paymentID));
			
			// A null body makes sendRequest skip output entirely, as a GET must.
			JsonResponse data = sendRequest("GET", url, null);
			
			return data;
			
		} catch (Exception e) {
			
            eventLog.logEvent(Level.SEVERE, e.getMessage(), e);		

            throw new ECardPaymentException("Błąd podczas sprawdzania statusu transakcji z Smoopay.\nSzczegóły w logu programu.", e);
		}	
		
	}
		

	/**
	 * 
	 * stornowanie procedury płatności
	 * 
	 * @param paymentID
	 * @return JsonResponse - obiekt JSON mapujący response z serwera w formacie JSON
	 * @throws ECardPaymentException
	 */	
	JsonResponse cancel(String paymentID) throws ECardPaymentException {
		
		try {			

			URL url = new URL(getURLCancel(paymentID));			
			
			// An empty string, unlike null, still enables output and opens the output stream,
			// writing nothing.
			JsonResponse data = sendRequest("PUT", url, "");

			return data;
			
			
		} catch (Exception e) {
			
			
            eventLog.logEvent(Level.SEVERE, e.getMessage(), e);		

            throw new ECardPaymentException("Błąd podczas anulowania transakcji z Smoopay.\nSzczegóły w logu programu.", e);
		}	
		
	}
	
	/**
	 * 
	 * wysyła zapytanie do portalu Smoopay
	 * 
	 * @param method
	 * @param url
	 * @param request
	 * @return  JsonResponse - obiekt JSON mapujący response z serwera w formacie JSON
	 * @throws Exception
	 */	
	private JsonResponse sendRequest(String method, URL url, String request) throws Exception {
		
		
		// A new connection is opened per request; it is disconnected after the body is read.
		conn = (HttpURLConnection) url.openConnection();

		// Output must be enabled before getOutputStream is called, and only when a body exists.
		conn.setDoOutput(request != null);
		conn.setDoInput(true);
        conn.setConnectTimeout(cfgTimeoutSec);
        conn.setReadTimeout(cfgTimeoutSec);
		conn.setRequestMethod(method);
		
		// Set before the body is written, since request headers are sent no later than the body.
		conn.setRequestProperty("Authorization", basicAuth);				
		
		//request
		if (request != null) {
		
			// writeBytes sends the low byte of each char, which matches the ASCII form data built
			// by the callers.
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(request);
        
			dos.flush();
			// The stream is closed before getResponseCode so the request is complete when the
			// reply is read.
			dos.close();
		}
		
		
		// get response
		int responseCode = conn.getResponseCode();
		
		input = null;
		
		// 200 and 201 are read from the normal stream; any other code is read from the error
		// stream, so error JSON still reaches the caller.
		if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_CREATED) {
			
			input = conn.getInputStream();
			
		} else {
			
			input = conn.getErrorStream();
		}

        // Lines are concatenated without separators; JSON parsing does not depend on the line
        // breaks.
        buffer = new BufferedReader(new InputStreamReader(input));
        String content = buffer.readLine();
        String tmp = "";

        while ((tmp = buffer.readLine()) != null) {
        	
        	content += tmp;
        }
		
        buffer.close();
		conn.disconnect();

		//zapis do logu				
		eventLog.logEvent(Level.INFO, "Odpowiedź serwera: HTTP status code (" 
							          + responseCode + ") - "
							          + "JSON (" + content + ")");		
		
		// The HTTP code is stored on the parsed object so callers can act on it, e.g. cancel
		// treats 400 specially.
		JsonResponse data = gson.fromJson(content, JsonResponse.class);	
		
		data.setReturnCode(responseCode);		
		
		return data;
	}
	
	
	/**
	 * Each builder appends a fixed path to URL_BASE.
	 */
	private String getURLInit() {
		
		return new String(URL_BASE + "/pos/v1/payments/new");
	}

	
	private String getURLRefunds() {
		
		return new String(URL_BASE + "/pos/v1/refunds/new");
	}
	
	
	/**
	 * The payment id is inserted unescaped, e.g. id abc gives URL_BASE +
	 * "/pos/v1/payments/abc/status".
	 */
	private String getURLCheck(String paymentID) {
		
		return new String(URL_BASE + "/pos/v1/payments/" + paymentID + "/status");
	}	
	
	private String getURLCancel(String paymentID) {
		
		return new String(URL_BASE + "/pos/v1/payments/" + paymentID + "/cancel");
	}	
}
