/*
 * Opens a server socket on the given port and waits for one client. It greets the client with
 * response 220, then exchanges UTF-8 text lines. getRequest polls one line, and sendResponse
 * writes one line. lastTimeTicks records the last sent response or non-empty request.
 * processTimeouts throws once COMMUNICATION_TIMEOUT passes without either, and isAlive checks the
 * socket state. terminate closes every stream and socket; the constructor calls it before
 * rethrowing any setup failure.
 */
package pl.com.galnolix.positab;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.positab.TPosITABRequest.DATA_TYPE;
import pl.com.galnolix.positab.TPosITABResponse.RESPONSE_ID;
import pl.com.galnolix.positab.TPosITABTypes.CASH_REGISTER_VARIABLES;

public class TPosITABCommunication {

	/**
	 * All values are in milliseconds. This one is compared against lastTimeTicks in
	 * processTimeouts.
	 */
	private final int COMMUNICATION_TIMEOUT	= 10000;
	private final int CONNECTION_TIMEOUT 	= 5000;
	/**
	 * readLine throws after this wait with no data, and getRequest turns that into an empty
	 * request, so one poll blocks for at most about half a second.
	 */
	private final int READ_TIMEOUT = 500;

	private ServerSocket 	serverSocket 	= null;
	private Socket 			socket 			= null;
	private BufferedWriter 	dataOut 		= null;
	private BufferedReader 	dataIn 			= null;
	
	private long lastTimeTicks;
	
	private final IEventJournal log;
	private final boolean cfgFullLog;
	
	Format formatter;
	
	TPosITABCommunication(IEventJournal log, int cfgPort, boolean cfgFullLog) throws Exception {
	
		this.log = log;
		this.cfgFullLog = cfgFullLog;
		
		try
		{
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			System.out.println( formatter.format( Calendar.getInstance().getTime()) + "Pr\u00f3ba nawi\u0105zania po\u0142\u0105czenia na porcie "+cfgPort);
			
			serverSocket = new ServerSocket(cfgPort);
			// accept waits at most CONNECTION_TIMEOUT and then throws, which the catch below turns
			// into terminate plus rethrow.
			serverSocket.setSoTimeout(CONNECTION_TIMEOUT);
	
			socket = serverSocket.accept();
			// Linger off means close returns at once instead of waiting to send pending data.
			socket.setSoLinger(false, 0);
			socket.setSoTimeout(READ_TIMEOUT);
	
			dataOut = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			dataIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			
			System.out.println(formatter.format( Calendar.getInstance().getTime()) + "Nawi\u0105zano po\u0142\u0105czenie z klientem: "+socket.getInetAddress().toString() + ":" + socket.getPort());
			log.logEvent(Level.FINE, "Nawi\u0105zano po\u0142\u0105czenie z klientem: "+socket.getInetAddress().toString() + ":" + socket.getPort());
			
			// The greeting also sets lastTimeTicks, so the inactivity timeout counts from the
			// moment of connection.
			sendResponse(new TPosITABResponse(RESPONSE_ID.ID_220));
			
		}
		catch (Exception e)
		{
			// Frees the listening port before rethrowing, so a new instance can bind it again.
			terminate();
			throw e;
		}
	
	}
	
	public void terminate() {
		
		try
		{
			// The listening socket is closed together with the client socket, so one instance
			// serves exactly one client.
			if(serverSocket!=null)
				serverSocket.close();
			if(socket!=null)
				socket.close();
			if(dataOut!=null)
				dataOut.close();
			if(dataIn!=null)
				dataIn.close();

			serverSocket = null;
			socket = null;
			dataOut = null;
			dataIn = null;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}

	}
	
	public void isAlive() throws Exception {

		// Both checks report only the local socket state.
		if(socket.isClosed() || socket.isOutputShutdown())
			throw new Exception("Po\u0142\u0105czenie nieaktywne.");

	}
	
	public void processTimeouts() throws Exception {

		if(System.currentTimeMillis() - lastTimeTicks >= COMMUNICATION_TIMEOUT)
			throw new Exception("Po\u0142\u0105czenie zerwane - przekroczono timeout.");

	}
	
	public TPosITABRequest getRequest() {
		
		String text;
		TPosITABRequest request;

		try
		{

			text = dataIn.readLine();
			
			// Any read or parse failure lands in the catch and yields an empty request, so callers
			// never get an exception from getRequest.
			request = new TPosITABRequest(text);

			if(logMessage(request))
			{
				log.logEvent(Level.FINE, "<- "+ request.getRequestData());
				System.out.println(formatter.format( Calendar.getInstance().getTime()) + "<- "+ request.getRequestData());
			}

			// Only real requests refresh the timer, so empty polls do not keep an idle connection
			// alive.
			if(request.getType() != DATA_TYPE.EMPTY)
				lastTimeTicks = System.currentTimeMillis();
			
		} 
		catch (Exception e)
		{
			request = new TPosITABRequest();
		} 
		
		return request;

	}

	private boolean logMessage(TPosITABRequest request) {

		// GET of CS_EVENT or CS_SIGN is left out of the log unless cfgFullLog is set. A variable
		// name that is not a known constant makes valueOf throw, and that request is still logged.
		if(request.getType() == DATA_TYPE.EMPTY)
			return false;

		if(request.getType() == DATA_TYPE.GET && !cfgFullLog)
		{
			try 
			{
				CASH_REGISTER_VARIABLES cs = CASH_REGISTER_VARIABLES.valueOf(request.getData());
				
				if(cs == CASH_REGISTER_VARIABLES.CS_EVENT || cs == CASH_REGISTER_VARIABLES.CS_SIGN)
					return false;

				return true;
			} 
			catch (Exception e) 
			{
				return true;
			}
			
		}
		
		return true;

	}

	public void sendResponse(TPosITABResponse response) throws Exception {

		String data = response.getResponse();
		log.logEvent(Level.FINE, "-> "+ data);
		// Every response, the greeting included, refreshes the inactivity timer.
		lastTimeTicks = System.currentTimeMillis();
		System.out.println(formatter.format( Calendar.getInstance().getTime()) + "-> "+ data);
		
		dataOut.write(data);
		// Each response is one line with the platform line separator, flushed right away so the
		// client sees it without waiting.
		dataOut.newLine();
		dataOut.flush();

	}

}
