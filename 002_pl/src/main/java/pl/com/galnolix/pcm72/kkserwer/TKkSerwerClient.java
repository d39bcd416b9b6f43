/*
 * Talks to a label-printing server over a TCP socket, exchanging one JSON object per request and
 * one per reply. create connects, and if that fails and a start command is given, it launches the
 * server process and keeps retrying for about five seconds. The request methods build JSON and
 * pass it through sendAndReceive, which writes a newline-terminated object and parses one object
 * back from the socket. They wrap each reply in TKkSerwerInfo or TKkSerwerStatus, which convert
 * the Polish text from the Windows set to UTF-8. All requests share one socket and its streams,
 * and each reply is read before the method returns.
 */
package pl.com.galnolix.pcm72.kkserwer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

public class TKkSerwerClient {
	private Socket clientSocket = null;
	private OutputStream os = null;
	private InputStream is = null;
	private IEventJournal locLog = null;
	
	/**
	 * Metoda tworzy i zwraca obiekt klienta serwera.
	 * A jeśli nie uda się z nim połączyć, to uruchamia program serwera i
	 * próbuje jeszcze raz. Jeśli i to się nie uda, to rzuca wyjątek.
	 * @param host
	 * @param port
	 * @param locLog
	 * @param serverCommand - polecenie uruchomienia serwera
	 * @return
	 * @throws Exception
	 */
	public static TKkSerwerClient create(String host, int port,
						IEventJournal locLog, String serverCommand) throws Exception{
		// Any Throwable from the first attempt, not only a refused connection, leads to the
		// server-start path.
		try{
			return new TKkSerwerClient(host, port, locLog);
		}catch (Throwable e) {
			// An empty command disables starting the server, and the first failure is passed on
			// wrapped in an Exception.
			if(serverCommand.length()==0)
				throw new Exception(e.getMessage(), e);
			
			Process	serverProcess = null;
			// With a one-element array, the whole command string is the program to run and is not
			// split into arguments. The started process is not waited for.
			serverProcess = 
					Runtime.getRuntime().exec(new String[]{serverCommand});
			
			// Each failed attempt sleeps 100 ms before the time check, so if connections are
			// refused quickly, about 50 attempts fit in the 5000 ms window.
			long start = System.currentTimeMillis();
			// Retries the connection for at most about 5 seconds, because a started process may
			// not be listening yet.
			while(true){
				try{
					return new TKkSerwerClient(host, port, locLog);
				}catch (Exception e2) {
					Thread.sleep(100);
				}
				if(System.currentTimeMillis()-start >5*1000)
					break;
			}
			
			// Last attempt; its failure goes to the caller.
			return new TKkSerwerClient(host, port, locLog);
		}
	}
	
	/**
	 * Connects inside the constructor. If getting a stream fails after the socket has opened, the
	 * socket is closed before the error is rethrown, so a failed construction does not leave a
	 * connection open.
	 */
	private TKkSerwerClient(String host, int port, IEventJournal locLog) throws Exception {
		try{
			clientSocket = new Socket(host, port);
			os = clientSocket.getOutputStream();
			is = clientSocket.getInputStream();
			this.locLog = locLog;
		}
		catch (Throwable e) {
			if(clientSocket!=null)
				clientSocket.close();
			throw new Exception(e.getMessage(), e);
		}
	}
	
	/**
	 * Closing the socket also closes both of its streams; an IOException here is only printed.
	 */
	public void close(){
		try {
			if(clientSocket!=null)
				clientSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the object's text plus a newline, then parses exactly one JSON object from the input
	 * stream, blocking until that object is complete. writeBytes sends only the low eight bits of
	 * each char, so the text must already be in a one-byte encoding.
	 */
	private JSONObject sendAndReceive(	JSONObject jsontToSend, 
										long timeout) throws Exception{
		try{
			DataOutputStream  outToServer = new DataOutputStream(clientSocket.getOutputStream());
			String str = jsontToSend.toString() + "\n";
			outToServer.writeBytes(str);
			// os and outToServer write to the same socket stream.
			os.flush();
			JSONTokener jsontokener = new JSONTokener(is);
			JSONObject jsonResponse = new JSONObject(jsontokener);
			return jsonResponse;
		}catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
	}
	
	/**
	 * Sends {"info":""} and expects info to be an array whose first object carries blad,
	 * ostrzezenie, zajety and wersja. A missing key or an empty array throws, and the error is
	 * rewrapped as an Exception.
	 */
	public TKkSerwerInfo askServerInfo() throws Exception{
		try{
			JSONObject jsontToSend = new JSONObject();
			jsontToSend.put("info","");
			JSONObject jsonResponse = sendAndReceive(jsontToSend, 0);
			JSONArray jsArray = jsonResponse.getJSONArray("info");
			JSONObject obj = jsArray.getJSONObject(0);
			return new TKkSerwerInfo(	
					obj.getString("blad"), 
					obj.getString("ostrzezenie"), 
					obj.getString("zajety"), 
					obj.getString("wersja"));
		}catch (Throwable e) {	
			throw new Exception(e.getMessage(), e);
		}
	}
	
	
	/**
	 * The item fills the fields object itself. JSONObject.append wraps each value in an array, so
	 * for a count of 3 the request is {"params":[{"ilosc":"3"}],"fields":[{...}]}, with the count
	 * sent as a string.
	 */
	public TKkSerwerStatus printEtykietke(TPolaEtykietkiTowaru towar, int count) throws Exception{
		try{
			JSONObject fields = new JSONObject();
			towar.fill(fields);
			
			JSONObject params = new JSONObject();
			params.put("ilosc", Integer.toString(count));
			
			JSONObject jsontToSend = new JSONObject();
			jsontToSend.append("params", params);
			jsontToSend.append("fields", fields);
			
			JSONObject jsonResponse = sendAndReceive(jsontToSend, 0);
			
			// Only the status string of the reply is used.
			return new TKkSerwerStatus(jsonResponse.getString("status"));
			
		}catch (Throwable e) {	
			throw new Exception(e.getMessage(), e);
		}
	}
	
	public void flush() throws Exception{
		try{
			JSONObject jsontToSend = new JSONObject();
			// The reply is parsed but discarded; only a send, read or parse failure reaches the
			// caller.
			jsontToSend.put("order","drukuj");
			sendAndReceive(jsontToSend, 0);
		}catch (Throwable e) {	
			throw new Exception(e.getMessage(), e);
		}
	}
	
	
	
	/**
	 * Runs a stand-alone manual exchange with a server on localhost:9999, using its own socket
	 * rather than any client instance. It sends a label, an info request, a second label and the
	 * zeruj order, reading each reply as one text line and printing both sides. Exceptions are
	 * printed, not thrown.
	 */
	public static void testPrn() throws Exception{
		
		try{
			Socket clientSocket = new Socket("localhost", 9999);
			DataOutputStream  outToServer = new DataOutputStream(clientSocket.getOutputStream());
			BufferedReader inFromServer = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			JSONObject fields = new JSONObject();
			// The Polish letters are converted from UTF-8 to the Windows set before sending, to
			// suit the one-byte writeBytes.
			fields.put("nazwa", TTools.convertPl("ą ć ę ł ń ó ś ż ź", TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS));
			fields.put("nazwa_skr", "Nazwa skrócona towaru");
			fields.put("kod_kresk", "2008");
			fields.put("cena_det", "9999,99");
			fields.put("cena_hurt", "9999,99");
			fields.put("cena_noc", "9999,99");
			fields.put("cena_dod", "9999,99");
			fields.put("cena_zak", "9999,99");
			fields.put("opis_1", "Opis pierwszy");
			fields.put("opis_2", "Opis drugi");
			fields.put("dostawca_ns", "Nazwa skrócona dostawcy");
			fields.put("dostawca_kod", "Kod dostawcy");
			fields.put("data_biez", "17.10.2013");
			fields.put("data_dok", "01.01.2000");
			fields.put("termin_wazn", "01.01.2000");
			fields.put("jm", "kg");
			fields.put("cena_za_", "9999,99");
			fields.put("cena_za_hurt", "9999,99");
			fields.put("cena_za_noc", "9999,99");
			fields.put("producent_ns", "Nazwa skrócona producenta");
			fields.put("producent_kod", "Kod producenta");
			fields.put("pkwiu", "11.11.11-11.11");
			fields.put("sww", "23");
			fields.put("opis_3", "Opis trzeci");
			fields.put("opis_4", "Opis czwarty");
			fields.put("notatki", "Notatki");
			fields.put("cena_w_euro", "9999,99");
			fields.put("kurs_euro", "4,00");
			fields.put("opis_partii_1", "Opis partii pierwszy");
			fields.put("opis_partii_2", "Opis partii pierwszy");
			fields.put("opis_partii_3", "Opis partii pierwszy");
			fields.put("nr_doc", "123456789");
			fields.put("nr_faktury", "123456789");
			fields.put("ilosc_towaru", "1");
			
			JSONObject params = new JSONObject();
			params.put("ilosc", "18");
			
			
			JSONObject jsontToSend = new JSONObject();
			jsontToSend.append("params", params);
			jsontToSend.append("fields", fields);
			System.out.println("KLIENT: " + jsontToSend.toString());
			outToServer.writeBytes(jsontToSend.toString()+'\n');
			String odpowiedzKlienta = inFromServer.readLine();
			System.out.println("SERWER: " + odpowiedzKlienta);
			
			TTools.sleep(500);
			
			jsontToSend = new JSONObject();
			jsontToSend.put("info","");
			System.out.println("KLIENT: " + jsontToSend.toString());
			outToServer.writeBytes(jsontToSend.toString()+'\n');
			odpowiedzKlienta = inFromServer.readLine();
			System.out.println("SERWER: " + odpowiedzKlienta);
			
				
			
			fields = new JSONObject();
			fields.put("nazwa", "Nazwa towaru");
			fields.put("nazwa_skr", "Nazwa skrócona towaru");
			fields.put("kod_kresk", "2008");
			fields.put("cena_det", "9999,99");
			fields.put("cena_hurt", "9999,99");
			fields.put("cena_noc", "9999,99");
			fields.put("cena_dod", "9999,99");
			fields.put("cena_zak", "9999,99");
			fields.put("opis_1", "Opis pierwszy");
			fields.put("opis_2", "Opis drugi");
			fields.put("dostawca_ns", "Nazwa skrócona dostawcy");
			fields.put("dostawca_kod", "Kod dostawcy");
			fields.put("data_biez", "17.10.2013");
			fields.put("data_dok", "01.01.2000");
			fields.put("termin_wazn", "111");
			fields.put("jm", "kg");
			fields.put("cena_za_", "9999,99");
			fields.put("cena_za_hurt", "9999,99");
			fields.put("cena_za_noc", "9999,99");
			fields.put("producent_ns", "Nazwa skrócona producenta");
			fields.put("producent_kod", "Kod producenta");
			fields.put("pkwiu", "11.11.11-11.11");
			fields.put("sww", "23");
			fields.put("opis_3", "Opis trzeci");
			fields.put("opis_4", "Opis czwarty");
			fields.put("notatki", "Notatki");
			fields.put("cena_w_euro", "9999,99");
			fields.put("kurs_euro", "4,00");
			fields.put("opis_partii_1", "Opis partii pierwszy");
			fields.put("opis_partii_2", "Opis partii pierwszy");
			fields.put("opis_partii_3", "Opis partii pierwszy");
			fields.put("nr_doc", "1345");
			fields.put("nr_faktury", "faktura");
			fields.put("ilosc_towaru", "1777");
			
			params = new JSONObject();
			params.put("ilosc", "10");
			jsontToSend = new JSONObject();
			jsontToSend.append("params", params);
			jsontToSend.append("fields", fields);
			System.out.println("KLIENT: " + jsontToSend.toString());
			outToServer.writeBytes(jsontToSend.toString()+'\n');
			odpowiedzKlienta = inFromServer.readLine();
			System.out.println("SERWER: " + odpowiedzKlienta);
			
			
			jsontToSend = new JSONObject();
			jsontToSend.put("order","zeruj");
			System.out.println("KLIENT: " + jsontToSend.toString());
			outToServer.writeBytes(jsontToSend.toString()+'\n');
			odpowiedzKlienta = inFromServer.readLine();
			System.out.println("SERWER: " + odpowiedzKlienta);
			
			clientSocket.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * As an inner class, each instance is tied to a client. Only askServerInfo builds it, and its
	 * constructor converts all four strings from the Windows set to UTF-8 once.
	 */
	public class TKkSerwerInfo{
		private String locBlad = "";
		private String locOstrzezenie = "";
		private String locZajety = "";
		private String locWersja = "";
		
		public String getBlad(){
			return locBlad;
		}	
		public String getOstrzezenie(){
			return locOstrzezenie;
		}
		public String getZajety(){
			return locZajety;
		}
		public String getWersja(){
			return locWersja;
		}
		
		/**
		 * Zwraca true jeśli serwer jest bez błędów i ostrzeżeń oraz nie jest zajęty.
		 * @return
		 */
		public boolean isOk(){
			// Any non-empty blad, ostrzezenie or zajety gives false; for example, zajety "1" with
			// the rest empty gives false. wersja is ignored.
			if(	locBlad.length()==0 &&
				locOstrzezenie.length()==0 &&
				locZajety.length()==0)
				return true;
			return false;
		}
		
		private TKkSerwerInfo(String blad, 
						String ostrzezenie, 
						String zajety,
						String wersja){
			locBlad = TTools.convertPl(blad,TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8);
			locOstrzezenie = TTools.convertPl(ostrzezenie,TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8); 
			locZajety = TTools.convertPl(zajety,TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8); 
			locWersja = TTools.convertPl(wersja,TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8); 
		}
		
		
		public String toString(){
			return new StringBuilder()
			.append("blad:").append(locBlad).append('\n')
			.append("ostrzezenie:").append(locOstrzezenie).append('\n')
			.append("zajety:").append(locZajety).append('\n')
			.append("wersja:").append(locWersja)
			.toString();
		}
	}

	/**
	 * Only printEtykietke builds this, from the reply's status string. locStatus starts as
	 * ServerBusy and keeps that value both for ok and for any unlisted code, so isOK has to be
	 * checked before getStatus is read.
	 */
	public class TKkSerwerStatus{
		private String locStatusStr = "";
		private boolean locIsOk = false;
		private KkSerwerStatus locStatus = KkSerwerStatus.ServerBusy;
		
		public boolean isOK() {
			return locIsOk; 
		}
		
		public KkSerwerStatus getStatus(){
			return locStatus;
		}
		
		private TKkSerwerStatus(String status){
			locStatusStr = TTools.convertPl(status,TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8); 
			// Matching uses the raw status, ignoring case, not the converted copy that is kept for
			// toString.
			if(status.equalsIgnoreCase("ok")){
				locIsOk = true;
				return;
			}
			locIsOk = false;
			// err#00 to err#05 map, in order, to the six constants of KkSerwerStatus.
			if(status.equalsIgnoreCase("err#00"))
				locStatus = KkSerwerStatus.ServerBusy;
			else if(status.equalsIgnoreCase("err#01"))
				locStatus = KkSerwerStatus.DataError;
			else if(status.equalsIgnoreCase("err#02"))
				locStatus = KkSerwerStatus.JsonNotRecognized;
			else if(status.equalsIgnoreCase("err#03"))
				locStatus = KkSerwerStatus.OrderNotRecognized;
			else if(status.equalsIgnoreCase("err#04"))
				locStatus = KkSerwerStatus.LabelDataError;
			else if(status.equalsIgnoreCase("err#05"))
				locStatus = KkSerwerStatus.LabelFormatUnknown;
		}
		
		public String toString(){
			return new StringBuilder()
			.append("status:").append(locStatusStr)
			.toString();
		}
	}
	
	/**
	 * The constants follow the order of the codes err#00 to err#05 that TKkSerwerStatus decodes.
	 */
	public enum KkSerwerStatus{
		ServerBusy,
		DataError,
		JsonNotRecognized,
		OrderNotRecognized,
		LabelDataError,
		LabelFormatUnknown,
	}
}
