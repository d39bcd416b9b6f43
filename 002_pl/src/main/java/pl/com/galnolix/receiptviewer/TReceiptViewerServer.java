/*
 * Listens on a TCP port on a background thread, accepts one client and reads a stream of UTF-8
 * JSON objects from it. Each object becomes a receipt passed to every registered listener. Most
 * errors restart listening by stopping and starting a fresh thread, while a failed bind only stops
 * it. The sockets and reader are fields shared between the worker thread and stopServer.
 */
package pl.com.galnolix.receiptviewer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TReceiptViewerServer {
	
	ServerSocket serverSocket = null;
	Socket socket = null;
	BufferedReader bufferReader = null;
	Thread receiptViewerServerThread = null;
	TReceiptViewerServerTread receiptViewerServerRunnable = null;
	private ArrayList<IReceiptListener> locListeners = new ArrayList<IReceiptListener>();
	int portNumber; 
	
	private class TReceiptViewerServerTread implements Runnable {
		/**
		 * Volatile so that terminate, called from another thread, is seen by the read loop.
		 */
		private volatile boolean execute = true;
		
		public TReceiptViewerServerTread() {
	    }
		
		public void terminate() {
			this.execute = false;
	    }
		
		@Override
		public void run() {
			try {
				
				if(execute) {
					serverSocket = new ServerSocket(portNumber);
					// accept waits at most 2000 ms. A timeout throws into the generic catch, which
					// restarts while execute is true, so the server cycles until a client
					// connects.
					serverSocket.setSoTimeout(2000);
					
					socket = serverSocket.accept();
				    bufferReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
				}				    
				
				while(execute == true) {
				    if(socket.isClosed() == true) {
				    	stopServer();
				    	startServer();
				    }
				    else {
				    	//Tworze obiekt z danymi JSON
						JSONTokener tokener = new JSONTokener(bufferReader);				
						JSONObject jobj = new JSONObject(tokener);
						
						TReceiptViewerReceipt obj = new TReceiptViewerReceipt(jobj);
						
						callListeners(obj);
				    }
				}
			    		
			}
			catch(BindException e) {
				stopServer();
			}
			catch(Exception e) {
				// Restarts only if terminate has not been called, so stopServer does not trigger a
				// new thread.
				if(execute) {
					stopServer();
					startServer();
				}
			}
		}
	}
	
	TReceiptViewerServer(int portNumber) {
		this.portNumber = portNumber;
	}
	
	public void startServer() {
		//uruchom wątek obsługi połączenia
		receiptViewerServerRunnable = new TReceiptViewerServerTread();
		receiptViewerServerThread = new Thread(receiptViewerServerRunnable, "TReceiptViewerServerTread");
		receiptViewerServerThread.start();
	}
	
	public void stopServer() {
		if(receiptViewerServerRunnable != null) {
			receiptViewerServerRunnable.terminate();
		}
		
		//poczekaj na zakończenie komunikacji
		try {
			if(receiptViewerServerThread != null) {
				// Waits at most 100 ms. The sockets are closed afterwards regardless, which makes
				// a blocked read or accept throw and ends the thread.
				receiptViewerServerThread.join(100);
			}
		} catch (InterruptedException e) {}
		
		if(serverSocket != null) {
			//zamknij komunikację
			try {serverSocket.close();} catch (IOException e) {}
			serverSocket = null;
		}
		
		if(socket != null) {
			try {socket.close();} catch (IOException e) {}
			socket = null;
		}
		
		if(bufferReader != null) {
			try {bufferReader.close();} catch (IOException e) {}
			bufferReader = null;
		}
	}
	
	public synchronized void registerReceiptListener(IReceiptListener rl) {
		locListeners.add(rl);
    }
	
	public synchronized void removeReceiptListener(IReceiptListener rl) {
		locListeners.remove(rl);
    }
	
	public synchronized void removeAllBarcodeListeners() {
		locListeners.clear();
    }	
	
	/**
	 * Synchronized with register and remove so the list cannot change during iteration. Listeners
	 * run on the server thread.
	 */
	private synchronized void callListeners(TReceiptViewerReceipt receipt) {
		Iterator<IReceiptListener> i = locListeners.iterator();
		while(i.hasNext()) {
			i.next().notifyReceipt(receipt);
		}
	}
}
