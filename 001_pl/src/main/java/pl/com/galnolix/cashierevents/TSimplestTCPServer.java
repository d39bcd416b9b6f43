package pl.com.galnolix.cashierevents;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/*
 *   TSimplestTCPServer.java
 *
 *   Prosta aplikacja konsolowa TCP server do testowania, czy dane wysłane z kasy poprawnie docierają 
 *
 *   Posseble command line parameters:
 *     port ( optional int port number for server socket. If omitted = 23).
 *
 */

public class TSimplestTCPServer {

    public static void main(String[] args) {
    	
    	TSimplestTCPServer app = new TSimplestTCPServer();

    	int port = 0;
    	
    	// Port 23 is used when no argument is given. A non-numeric argument or more than one
    	// argument exits with a message.
    	if (args.length == 0) port = 23;
    	else if (args.length == 1) {
    	    try {
        	    port = Integer.valueOf(args[0]);
	    	} catch (NumberFormatException e) {
	    		System.out.println("Bad IP port.\n");
	    		return;
	    	}
    	} else {
    		System.out.println("Use: TSimplestTCPServer [port]\n");
    		return;
    	}
    	
    	app.run(port);
    	    	
    }
    
    private void run(int port) {
    	
         ServerSocket serverTcpSocket = null;
         // A one-character buffer, so text is echoed as it arrives without waiting for a line end.
         char[] inputBuff = new char[1];
		try {
	    	System.out.println("Waiting for TCP client on port " + port + "...");
	    	serverTcpSocket = new ServerSocket(port);
	    	// Serves a single client and returns once that client has disconnected.
	    	serverTcpSocket.setSoTimeout(0);//setting the timeout to 0 is actually waiting forever
    		Socket clientSocket = serverTcpSocket.accept();
    		
    		System.out.println("Accepted connection with " + clientSocket.getInetAddress().getHostAddress() + ":" +
    			clientSocket.getPort() +"\n" + "[Ctrl-C] - disconnect");
    		BufferedReader buf = new BufferedReader( new InputStreamReader(clientSocket.getInputStream() ));

    		inputBuff[0] = 0;
    		do {           		
        		int read = buf.read(inputBuff);
        		// end of stream: the client has closed the connection
        		if (read == -1) break;
        		// The ETX character 0x03 ends the session and is not printed.
        		if (read == 1) if (inputBuff[0] != 0x03) System.out.print(inputBuff);
        	} while (inputBuff[0] != 0x03);

    		System.out.println("\nDisconnected.");
    		
    		// The server socket itself is never closed here. It is released when the JVM exits.
    		clientSocket.close();
    		
    	} catch (SocketTimeoutException e) { 
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
