package pl.com.galnolix.mutex;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * Single-instance guard: holding a listening socket on a fixed port makes a second process fail
 * when binding the same port.
 */
public class TSimpleMutex {
	private ServerSocket locSocket=null;
	private int locPort=0;
        
        private TSimpleMutex(int port) {
            locPort=port;
            locSocket=null;
        }
        
        /**
         * Tworzy socket, który ma za zadanie pilnować ze jest tylko jedna
         * instancja programu.
         * @param port - port, na którym powinien zostać utworzony socket.
         *               Sposób działania w przypadku: 
         *               port >0      - pilnuje ze jest "pogram" jest uruchomiony tylko raz
         *               port ==0     - brak pilnowania. funkcja create() nie robi nic.
         */
        public static TSimpleMutex create(int port) {
            return new TSimpleMutex(port);
        }

	/**
	 * Throws when the port is already bound, which is how a running instance is detected; the
	 * socket must stay open for the lifetime of the program.
	 */
	public void create() throws Exception{
            if(locPort==0) return;
            try{    
                    locSocket = new ServerSocket(locPort);
            }catch(UnknownHostException e){
                    throw new Exception("Błąd utworzenia Socketa", e); 
            }catch(IOException e){
                    throw new Exception("Błąd utworzenia Socketa", e); 
            }
	}
	
	/**
	 * Safe to call when create() did nothing or failed, since the socket is then null.
	 */
	public void close(){
		if(locSocket!=null){
			try {
				locSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
