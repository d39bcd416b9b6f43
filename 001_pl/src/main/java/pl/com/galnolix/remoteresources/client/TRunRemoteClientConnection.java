package pl.com.galnolix.remoteresources.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;

import pl.com.galnolix.clps.data.ERemoteConnectionException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.remoteresources.transmtypes.IGetNextPacket;
import pl.com.galnolix.remoteresources.transmtypes.TResourceTransmTypes;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udrchannel.IAsynchUdrChannel;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.IUdrPacket;
import pl.com.galnolix.udrchannel.UdrChannelException;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/** Klasa nadzoruje połączenie ze zdalnym serwerem zasobów */
class TRunRemoteClientConnection implements Runnable  {

     int ilePakietow = 0;
     
     private boolean locIsWaitingForPacket = false;
     private long locPacketCount=0;
     private IEventJournal locEventJournal;
     private String clientAddress = "";
     private Integer clientPort;
     private boolean FinishThread = false;
     private InputStream locInputStream = null;
     private OutputStream locOutputStream = null;
     private Socket locSocket = null;
     private boolean locIsCompressed = false;
     
     private IAsynchUdrChannel channel = null;
       
    private long locTimeout = 60000; 
    private long locLivenessTimeout = 60000; //po jakim czasie bez pakietow wysylamy ping
     
    private boolean sleepedThread = true; //czy ma taka mikro drzemkę? 
    private int sleepTime = 10; //po ilu milisekundach ma sie obudzic
    private int MAX_COUNT = 100;
    
    private long locTimeLastPacket = 0; //czas ostatniego pakietu (powinien byc ciagle ustawiany)
    

    private ArrayList<TTmpPacket> locDataToSendList = new ArrayList<TTmpPacket>(); //lista struktur do wyslania
    private ArrayList<TTmpPacket> locDataSendedList = new ArrayList<TTmpPacket>(); //lista tych pakietow, ktore czekaja na odpowiedz (tylko te co nie maja "tylko wyslij")
    private ArrayList<IUdrPacket> locReceivedPacketList = new ArrayList<IUdrPacket>(); // odebrane pakiety...
    
    private UdrChannelException locCommException = null;
    

    
    private ArrayList<TResourceTransmTypes.IStructIterator> locUdrIteratorList = new ArrayList<TResourceTransmTypes.IStructIterator>();
    private IConnectionStateListener locConnectionListener = null;
    
    private boolean locIsMsgToConsole = false;
    private boolean locPingSent = false; // czy ping juz wysylalem i czekam na odpowiedz
    
    private boolean locConnectionLostSignaled = false;
    
    private boolean locClosedAll = false; // zabezpiecza przed 2 krotnym zwolnieniem zasobow

    
    /**
     * Konstruktor obiektu
     * 
     *  @param locSocket
     *            , gniazdo polaczenia ze zdalnym serwerem
     * 
     *  @param locEventJournal
     *            , dziennik zdarzeń
     *  
     *  @param converter
     *            , konwerter identyfikatorow UDR
     *  
     * @param connectionLostSignaled
     *            , czy utrata polaczenia jest juz zasygnalizowana
     *  
     * @param timeout
     *            , jak dlugo czekac na odpowiedz
     *  
     * @param locIsCompressed
     *            , czy kanal ma byc kompresowany (nie dotyczy SSL)
     */
    TRunRemoteClientConnection(Socket locSocket, IEventJournal locEventJournal, IUdrIdentifierConverter converter, 
    		boolean connectionLostSignaled, int timeout, boolean locIsCompressed) throws IOException, UdrChannelException {
     	
        this.locSocket = locSocket;
        // Compression is enabled only on plain sockets; for an SSLSocket the flag stays false
        // whatever the caller passes.
        if(!(this.locSocket instanceof SSLSocket)) {
        	this.locIsCompressed = locIsCompressed;
        }
     	
    	setLocConnectionLostSignaled(connectionLostSignaled);
    	
        this.locOutputStream = this.locSocket.getOutputStream();
        this.locInputStream = this.locSocket.getInputStream();
        
        if( this.locIsCompressed ){
        	channel = UdrChannelFactory.createAsynchUdrChannelCompressed(this.locInputStream, this.locOutputStream);
        }
        else{
        	channel = UdrChannelFactory.createAsynchUdrChannel(this.locInputStream, this.locOutputStream);
        }
        
         channel.setUdrIdentifierConverter(converter);  

         try {
    		 // Gives the freshly created channel a short pause before the connection is used; an
    		 // interrupt only logs, and the constructor still completes.
    		 Thread.sleep(500 );
    	} catch (InterruptedException e) {
    		//watek przerwany
    		if (this.locEventJournal!=null) this.locEventJournal.logEvent(Level.INFO,"[TRunRemoteClientConnection:<init>] Wystąpił błąd przy wywołaniu funckji Thread.sleep ",e);
    	}        
        clientAddress = locSocket.getInetAddress().getHostAddress();
        clientPort = locSocket.getPort();
        clientAddress += ":" + clientPort.toString();
        
        // The journal is assigned only here, so a sleep interrupted above is never logged in this
        // constructor, because locEventJournal is still null at that point.
        this.locEventJournal = locEventJournal;
        
		if (this.locSocket instanceof SSLSocket) {
			if (this.locEventJournal != null) this.locEventJournal.logEvent(Level.INFO,"[TRunRemoteConnection:<init>] Połączenie SSL z serwerem o adresie IP " + clientAddress);
		} else {
			if (this.locEventJournal != null) this.locEventJournal.logEvent(Level.INFO,"[TRunRemoteConnection:<init>] Połączenie z serwerem o adresie IP " + clientAddress);
		}
        // The liveness clock starts at construction, so the first ping can go out no sooner than
        // locLivenessTimeout (60000 ms) after connecting.
        locTimeLastPacket = System.currentTimeMillis();
        locTimeout = timeout;
    }

    /**
     * Konstruktor obiektu - WERSJA DEBUGOWA. przyjmuje dodatkowo nazwę właściwą dla pliku debugowego
     * 
     *  @param locSocket
     *            , gniazdo polaczenia ze zdalnym serwerem
     * 
     *  @param locEventJournal
     *            , dziennik zdarzeń
     *  
     *  @param converter
     *            , konwerter identyfikatorow UDR
     *  
     * @param connectionLostSignaled
     *            , czy utrata polaczenia jest juz zasygnalizowana
     *  
     * @param timeout
     *            , nieuzywany w tej wersji
     *  
     * @param debugName
     *            , nazwa dla pliku debugowego
     */
    TRunRemoteClientConnection(Socket locSocket, IEventJournal locEventJournal, IUdrIdentifierConverter converter,
    		boolean connectionLostSignaled, int timeout, String debugName) throws IOException, UdrChannelException {
     	
        this.locSocket = locSocket;
        
    	setLocConnectionLostSignaled(connectionLostSignaled);
    	
        this.locOutputStream = this.locSocket.getOutputStream();
        this.locInputStream = this.locSocket.getInputStream();

        // The debug constructor never sets locTimeout, so sends and the expiry of waiting packets
        // use the 60000 ms default regardless of the timeout argument.
        channel = UdrChannelFactory.createAsynchUdrChannelDebug(this.locInputStream, this.locOutputStream, debugName);
        
         channel.setUdrIdentifierConverter(converter);         
         
         try {
    		 Thread.sleep(500 );
    	} catch (InterruptedException e) {
    		//watek przerwany
    		if (this.locEventJournal!=null) this.locEventJournal.logEvent(Level.INFO,"[TRunRemoteClientConnection:<init>] Wystąpił błąd przy wywołaniu funckji Thread.sleep ",e);
    	}        
        
        clientAddress = locSocket.getInetAddress().getHostAddress();
        clientPort = locSocket.getPort();
        clientAddress += ":" + clientPort.toString();
        
        this.locEventJournal = locEventJournal;
        
        if (this.locEventJournal!=null) this.locEventJournal.logEvent(Level.INFO,"[TRunRemoteConnection:<init>] Połączenie z serwerem o adresie IP " + clientAddress);
        locTimeLastPacket = System.currentTimeMillis();
    }

    
    /** Rozłącza połączenie ze zdalnym serwerem zasobow */
    public void closeConnection() {    
        // The guard makes repeated calls harmless. Both the receive thread, when the server sends
        // CloseConnection, and outside callers may reach this method.
        if (locClosedAll) return ;

    	// The finish request is set before the streams are closed, so the main loop stops even if
    	// flush or close throws.
    	setFinishRequest();

        try {	
            this.locOutputStream.flush();
            this.locInputStream.close();
            this.locOutputStream.close();
            this.locSocket.close();
            
        } catch (IOException e) {
            e.printStackTrace();
        }

    	
    	// The flag is set even after an IOException, so a failed close is never retried.
    	locClosedAll =true;
        if (locEventJournal!=null) locEventJournal.logEvent(Level.INFO,"[TRunRemoteClientConnection:closeConnection] Zamknięto połączenie z serwerem "+ clientAddress + "]");
    }

    private synchronized boolean getIsWaitingForPacket(){
    	return locIsWaitingForPacket;
    }
    
    private synchronized void setIsWaitingForPacket(boolean locIsWaitingForPacket){
    	this.locIsWaitingForPacket = locIsWaitingForPacket;
    }
    
    /** Kod tego watku */
    @Override
    public void run() {
        // Main loop. Each pass starts the receiver if it is idle, sends at most one queued packet,
        // checks liveness and expires overdue requests. With sleepTime 10, at most about 100
        // packets are sent per second.
        while ( ! isFinishRequested() ) {
        	
        	// RuntimeException jest przechwytywany ponizej, zeby watek dzialal dalej
        	try{
        		//jesli nie czekam jeszcze na pakiet, uruchamiam watek odbierajacy

        		if ( ! getIsWaitingForPacket() ) {

        			Runnable task=
        					new Runnable() {
        						public void run(){        						
        							boolean locWithException=false;
        							try{
        								//watek z wiszacym receive
        								IUdrPacket tmpPacket = channel.receive();
        								// This counter is not synchronized and is written only
        								// from the receiver thread.
        								ilePakietow++;
        								TResourceTransmTypes.PacketType tmpType = TResourceTransmTypes.typeFromString(tmpPacket.getDesc());
        								if (locIsMsgToConsole) System.out.println("Przyszlo: " + tmpType + ", Id:" + tmpPacket.getId());

        								switch (tmpType) {                   	

        								case PingRequest:
        									doSendPingResponse(tmpPacket.getData());
        									break;

        								case PingResponse:
        									if (locIsMsgToConsole) System.out.println("Przyszlo: PingResponse");
        									break;

        								case UdrData:
        									if (locIsMsgToConsole) System.out.println("Przyszlo: UdrData");
        									break;

        								case RegisterResource:
        									setResponsePacket(tmpPacket, true);
        									break;

        								case LockResource:
        									setResponsePacket(tmpPacket, true);
        									break; 

        									// dotarlo zamkniecie z serwera!
        								case CloseConnection:
        									closeConnection();
        									break; 

        								case Message:
        									setMessagePacket(tmpPacket);
        									break; 

        								case NextIteratorData:
        									setNextIteratorPacket(tmpPacket);
        									break; 

        								case Response:

        								case Result :

        								case IteratorResponse:
            								setResponsePacket(tmpPacket, true);
            								break; 
            								
        								default:
        									setResponsePacket(tmpPacket, true);
        									break;
        								}                        		
        								// Any successfully handled packet proves the link is
        								// alive. It resets the ping timer and, if a loss was
        								// signalled earlier, reports the connection as restored.
        								activityCheckReset();

        							} catch (UdrChannelException e) {
        								locWithException=true; 
        								// A channel error is stored so that a caller blocked in
        								// receiveStruct gets it as an exception.
        								setResponseException(e);

        							} catch (Exception e) {
        								locWithException=true;

        							}finally{
        								if(locWithException){
        									// After a failed receive, the next receiver is delayed
        									// by 5 s so a broken channel does not start a new
        									// thread every loop pass.
        									try {Thread.sleep(5000);} catch (InterruptedException e) {};
        								}
        								setIsWaitingForPacket(false);
        							}
        						}
        					};

        			// This must be set before start; otherwise the next loop pass could see false
        			// and start a second receiver.
        			setIsWaitingForPacket(true);
        			Thread t= new Thread(task,"PacketWaiting - RemoteResourcesClient");     		
        			t.setDaemon(true);
        			t.start();
        		}

        		// a jesli mam cos do wyslania, to wysylam!
        		TTmpPacket tmpPacket=getPacketToSend();
            
        		if (tmpPacket != null) {// jest struktura do nadania
        			try {
        				//jak mi odpowiedzi nie trzeba, to nie trzymam go juz nigdzie indziej
        				if ( ! tmpPacket.locSendOnly){
        					synchronized (this) {
        						tmpPacket.locTimeSendData =System.currentTimeMillis();
        						locDataSendedList.add(tmpPacket); //wysylam pakiet i czekam na odpowiedz
        					}
        				}

        				channel.send(tmpPacket.locData, tmpPacket.locDesc,tmpPacket.locId,locTimeout);

        				if (locIsMsgToConsole) System.out.println("Wyslane [channel.send]: "+tmpPacket.locDesc+ ", Id:" + tmpPacket.locId);

        			} catch (UdrChannelException e) {
        				synchronized (this) {
        					locDataSendedList.remove(tmpPacket);
        				}
        				// A failed send is reported through the shared error slot and not retried;
        				// the packet is lost.
        				setResponseException(e);  // jak wyslanie sie nie udalo, to komunikat "czekajacy" dostanie tez wyjatek
        			}  
        		}            	

        		//jesli juz za dlugo nic: czas na pinga!
        		if ( isTimeForPing() ) { 
        			try {
        				doSendPingRequest();
        			}
        			catch (Exception e) {        				
        			}     	   
        		}

        		//przeterminowanie pakietow czekajacych na odpowiedz
        		setTimeOutException();


        	}
        	catch (RuntimeException e){
        		e.printStackTrace();
        	}

        	if (sleepedThread) {
        		//gotow watek, niech sobie poczeka
        		try {
        			Thread.sleep(sleepTime);
        		} catch (InterruptedException e) {
        			//watek zostal przerwany w czasie spania...
        			if (locEventJournal!=null) {
        				locEventJournal.logEvent(Level.INFO,"[TRunRemoteClientConnection:run] Wystąpił błąd przy wywołaniu funckji Thread.sleep ",e);
        			}
        			// An interrupt during the pause ends the loop on the next check.
        			setFinishRequest();
        		}
        	}
        }

        if (locEventJournal!=null) locEventJournal.logEvent(Level.INFO,"[TRunRemoteClientConnection:run] Koniec działania wątku połączeniowego z serwerem zdalnym [" + clientAddress + "]");
    }


    /**
     * Czeka na odpowiedz o podanym identyfikatorze; jesli ustawiony jest blad komunikacji, rzuca go jako wyjatek
     * @throws UdrChannelException 
     *
     */
    IUdrPacket receiveStruct(String packetId) throws UdrChannelException{
        // Polls every sleepTime ms. It returns the matching response, throws a stored channel
        // error, or throws if the connection is marked lost or closed. It has no timeout of its own and
        // relies on setTimeOutException to set an error for an overdue request.
        while (true) {
            // sprawdz komunikat
        	IUdrPacket tmpPacket = getResponsePacket(packetId);        	 
            if (tmpPacket != null) { // jest odpowiedz na zadanie
            	// A found response also clears id-less packets and any pending error, so they do
            	// not affect the next request.
            	clearResponseData();
            	return tmpPacket;
            }

            UdrChannelException tmpCommException = getResponseException();
            if (tmpCommException != null) {
                // The error is cleared before it is thrown, so it is reported to one waiting
                // caller only.
                clearResponseData();
                throw tmpCommException;
            }

            if ( getLocConnectionLostSignaled() ) {
                throw UdrChannelFactory.createUdrChannelException("[TRunRemoteClientConnection:receiveStruct] Brak połączenia z zasobem zdalnym [locConnectionLostSignaled is TRUE]");
            }

            if ( isFinishRequested() ) {
                throw UdrChannelFactory.createUdrChannelException("[TRunRemoteClientConnection:receiveStruct] Połączenie z zasobem zdalnym zostało zamknięte");
            }
            
            if (sleepedThread) {
                //gotow watek, niech sobie poczeka
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    //watek zostal przerwany w czasie spania...
                    if (locEventJournal!=null){
                        locEventJournal.logEvent(Level.INFO,"[TRunRemoteClientConnection:receiveStruct] Wystąpił błąd przy wywołaniu funkcji Thread.sleep ",e);
                    }
                    throw UdrChannelFactory.createUdrChannelException("[TRunRemoteClientConnection:receiveStruct] Przerwanie w trakcie funkcji Thread.sleep]");
                }
            }
        }
    }

    /** Wysyła dane zgodne z podanym struktura UDR (asynchronicznie tzn z zapisem w buforze i z mozliwoscia wyslania wiekszej ilosci zleceń bez oczekiwania na odpowiedz)
     * @param 
     * locUdrStruct Struktura UDR do wyslania 
     *
     * @return jednoznaczny identyfikator transakcji
     */
    String sendStruct(String desc, UdrStruct locUdrStruct) {
        String id = generatePacketId();
        if (locIsMsgToConsole) System.out.println("[sendStruct]: "+desc+ ", Id: " + id);
        sendStructWithPacketId(desc, locUdrStruct, id);
        // The id is returned as a separate copy of the generated string.
        return new String(id);
    }

    private synchronized String generatePacketId(){
    		// musi byc unikalny, dlatego synchronized
    		return new Long(locPacketCount++).toString();
    }
    
    /** Rejestruje iterator i wysyla pierwsza porcje jego danych
     * 
     * @param desc
     * @param locUdrIterator
     * @return identyfikator pakietu
     */
    String sendIterator(String desc, UdrClosableIterator locUdrIterator) {
    	String id=generatePacketId();
    	// The iterator is registered first so its id can be put in the first data packet. Later
    	// portions are sent in reply to NextIteratorData requests.
    	Long locId=TResourceTransmTypes.addUdrIteratorToList(locUdrIteratorList,locUdrIterator);
    	sendIteratorStruct(desc, id, locId);   
    	return id;
    }

    
    /** wysylam dane z iteratora */
    private void sendIteratorStruct(String desc,  String id, Long locId){
    	UdrTable serwerStrDane;
    	try {
			serwerStrDane= TResourceTransmTypes.getUdrTableFormStructIteratorListById(locUdrIteratorList,locId,MAX_COUNT,locEventJournal);
		} catch (UdrException e) {
			// A read failure is sent to the server as an error packet under the same packet id, in
			// place of the data.
			setPacketToSend(desc, TResourceTransmTypes.createPacketUdrException(locId,e),false,id); 
			return;
		}
		// Each portion holds at most MAX_COUNT (100) rows taken from the iterator.
		setPacketToSend(desc, TResourceTransmTypes.createPacketForIterator(locId,MAX_COUNT,serwerStrDane),false,id); 
    }
    
    /** Wysyła dane zgodne z podanym struktura UDR z podanym identyfikatorem pakietu (asynchronicznie, przez kolejke wysylania)
     * @param 
     * locUdrStruct Struktura UDR do wyslania 
     
     */
    void sendStructWithPacketId(String desc,  UdrStruct locUdrStruct, String locPacketId) {
    	// Any error or id-less response left over from an earlier request is cleared before the
    	// new request is queued.
    	clearResponseData();
    	setPacketToSend(desc, locUdrStruct,false,locPacketId);
    }
        
    /** Wysyłam i czekam na odpowiedź
     * @param desc
     * @param locUdrStruct
     * @return odpowiedz (IUdrPacket)
     * @throws UdrChannelException, 
     */
    IUdrPacket sendStructAndReceiveStruct(String desc,UdrStruct locUdrStruct) throws UdrChannelException{
    	if (locIsMsgToConsole) System.out.println("Wysyłam i czekam [sendAndReceive]: "+desc);
    	String id=sendStruct(desc, locUdrStruct);
    	return receiveStruct(id);
    }
    /** Wysyłam ale nie czekam na odpowiedź (pakiet nie trafia na liste czekajacych na odpowiedz)
     * @param desc
     * @param locUdrStruct
     * @throws UdrChannelException
     */
     void sendStructOnly(String desc,UdrStruct locUdrStruct)throws UdrChannelException{
    	if (locIsMsgToConsole) System.out.println("Tylko wysyłam: "+desc);
    	// Send-only packets use an empty id. The pause gives the sender loop time to send the
    	// packet before the caller continues.
    	setPacketToSend(desc, locUdrStruct, true, "");
     	try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
			//watek przerwany
			if (locEventJournal!=null) locEventJournal.logEvent(Level.INFO,"[TRunRemoteClientConnection:sendStructOnly] Wystąpił błąd przy wywołaniu funckji Thread.sleep ",e);
		}     	
    }
        
    /** Ustawia obiekt powiadamiany o utracie i przywroceniu polaczenia zdalnego
     * @param connectionListener - obiekt nasluchujacy stanu polaczenia
     */
    void  setConnectionListener(IConnectionStateListener connectionListener){
    	locConnectionListener=connectionListener;
    }
    
    private synchronized void setFinishRequest() {
        FinishThread = true;
    }

    private synchronized boolean isFinishRequested(){
        return FinishThread;
    }

    /** Dodaje pakiet do kolejki wysylania
     * @param locDesc - opis
     * @param data - dane do wyslania
     * @param sendOnly - czy ma tylko wyslac
     * @param locId - Id komunikatu
     */
    private synchronized void setPacketToSend(String locDesc,  UdrStruct data, boolean sendOnly, String locId){
    	locDataToSendList.add(new TTmpPacket(locDesc,data,sendOnly,locId));    	
        // Queuing a new packet leaves a pending channel error for the caller waiting on it.
    }
    
    /** Pobiera z kolejki dane do wyslania
     * @return pierwszy pakiet z kolejki albo null, gdy kolejka jest pusta
     */
    private synchronized TTmpPacket getPacketToSend(){
    	if (locDataToSendList.size() == 0) return null;
    	// The queue is FIFO: packets are sent in the order they were queued.
    	return locDataToSendList.remove(0); //z przodu
    }

    /** usuwa z listy czekajacych na odpowiedz pakiety o podanym id */
    private synchronized void  removeFromSendedList(String id){
    	for (int i = locDataSendedList.size() - 1; i >= 0; i--) {
			// Ids are compared case-insensitively, and every entry with the id is removed,
			// including duplicates.
			if(locDataSendedList.get(i).locId.compareToIgnoreCase(id)==0){
				locDataSendedList.remove(i);
			}
    	}
    }

    /** aktualizuje czas wyslania, zeby pakiet nie zostal przeterminowany
     *  zanim otrzyma odpowiedz serwerowa */
    private synchronized void  changeSendTimeInSendedList(String id, Long time){
    	for (int i = locDataSendedList.size() - 1; i >= 0; i--) {
			if(locDataSendedList.get(i).locId.compareToIgnoreCase(id)==0){
				// Restarting the send time lets long exchanges, such as iterator portions or
				// messages, go past locTimeout without being expired.
				locDataSendedList.get(i).locTimeSendData=time;			}
    	}
    }
        
    /** Dodaje odebrany pakiet do listy odpowiedzi
     * @param locReceivedPacket - otrzymany pakiet
     * @param doRemoveFromSendedList - jesli ma byc usunięty z listy danych czekajacych na odpowiedz
     */
    private synchronized void setResponsePacket(IUdrPacket locReceivedPacket, boolean doRemoveFromSendedList){
    	if (locIsMsgToConsole) System.out.println("Jestem w funkcji setResponsePacket. Type: " + locReceivedPacket.getDesc()+", removeFromSended:"+doRemoveFromSendedList);
    	
    	locReceivedPacketList.add(locReceivedPacket);
    	if (doRemoveFromSendedList){
            removeFromSendedList(locReceivedPacket.getId());
    	}
    }

    /** Ustawia blad komunikacji */
    private synchronized void setResponseException(UdrChannelException  e){
    	locCommException=e;
    }

    /** pobiera i usuwa z listy odebranych pakietow odpowiedz o podanym identyfikatorze
     * @param packetId - identyfikator szukanego pakietu
     * @return odpowiedz albo null, gdy jej jeszcze nie ma
     */
    private synchronized IUdrPacket getResponsePacket(String packetId){
    	try{
	    	// The block before and after the search only prints diagnostics. It runs only when
	    	// locIsMsgToConsole is set.
	    	if (locReceivedPacketList.size()>1){
				if (locIsMsgToConsole) System.out.println("Mam więcej niż 1 odpowiedź w kolejce: "+locReceivedPacketList.size());
				
				for(int i=0 ; i<locReceivedPacketList.size();i++ ){
		    		IUdrPacket iii=(IUdrPacket)locReceivedPacketList.get(i);		    			
		    		if (locIsMsgToConsole) System.out.print(iii.getDesc()+":"+iii.getId()+"|");
		    	}
				if (locIsMsgToConsole) System.out.println();		    	
			
	    	}
	    	for(int i=0 ; i<locReceivedPacketList.size();i++ ){
	    			IUdrPacket iii=(IUdrPacket)locReceivedPacketList.get(i);
		    		
		    		if (locIsMsgToConsole) System.out.println("Mam jakąś odpowiedz w kolejce. Typ: "+iii.getDesc() +", id:"+iii.getId() +". Szukam ID="+packetId);
		    		
		    		// The first packet whose id matches, ignoring case, is removed and returned.
		    		// Packets for other ids stay queued for their own callers.
		    		if(iii.getId().compareToIgnoreCase(packetId)==0){
		                if (locIsMsgToConsole) System.out.println("Zwrocilem odpowiedz");
		                return (IUdrPacket)locReceivedPacketList.remove(i);
		    		}
	    	}
	    	return null;  			
    	} finally {
	    	if (locReceivedPacketList.size()>1){
				if (locIsMsgToConsole) System.out.println("Po wszystkim nadal mam  więcej niż 1 odpowiedź w kolejce:"+locReceivedPacketList.size());
				
				for(int i=0 ; i<locReceivedPacketList.size();i++ ){
		    		IUdrPacket iii=(IUdrPacket)locReceivedPacketList.get(i);		    			
		    		if (locIsMsgToConsole) System.out.print(iii.getDesc()+":"+iii.getId()+"|");
		    	}
				if (locIsMsgToConsole) System.out.println();		    	
			}  
    	}
    }

    /** pobierz blad komunikacji (null, gdy go nie ma)
     * @return ustawiony blad komunikacji
     */
    private synchronized UdrChannelException getResponseException(){
    	return locCommException;
    }
    
    /** usuwa z listy odebranych pakiety bez identyfikatora i zeruje blad komunikacji */
    private synchronized void clearResponseData(){
    	for (int i = locReceivedPacketList.size()-1; i>=0; i-- ){
    		IUdrPacket tmpRecQue= (IUdrPacket)locReceivedPacketList.get(i);
    		// Id-less packets, such as pushed messages, can never match a request id, so they are
    		// dropped here instead of piling up.
    		if( tmpRecQue.getId().length() == 0) locReceivedPacketList.remove(i);
        }
    	locCommException=null;
    }
        
    private void doSendPingRequest() throws UdrChannelException{
    	UdrStruct locStruct = TResourceTransmTypes.createPacketPingRequest();
    	// The ping is marked as sent and the clock restarted before the send. If no packet arrives
    	// within the next locLivenessTimeout, isTimeForPing reports the connection as lost.
    	locPingSent=true;
    	locTimeLastPacket=System.currentTimeMillis();//trzeba przyjac, ze ping zostal wyslany
    	channel.send(locStruct, TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.PingRequest),"",locTimeout);
    }

    private void doSendPingResponse(UdrStruct locStruct) throws UdrChannelException{
    	
    	String locId="";
        // If the request has no readable Id, the reply carries an empty id.
        try {locId=locStruct.getFieldStringValue("Id");} catch (UdrException e) {}
    	
    	locStruct= TResourceTransmTypes.createPacketPingResponse(locId);
    	
    	channel.send(locStruct,TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.PingResponse),"",locTimeout);
    }

    private void activityCheckReset(){
    	locTimeLastPacket = System.currentTimeMillis();
    	locPingSent=false;
    	if (getLocConnectionLostSignaled()){
    		//czyli wczesniej sygnalizowalem, ze nie ma polaczenia
    		if (locConnectionListener!=null){
    			locConnectionListener.connectionRestored();
    		}
    		setLocConnectionLostSignaled(false);
       	}
    }
    private boolean isTimeForPing(){
    	// With both timeouts at 60000 ms, a ping goes out after 60 s of silence. Loss is signalled
    	// after about 60 s more if nothing arrives.
    	if (System.currentTimeMillis() - locTimeLastPacket > locLivenessTimeout ){
    		//obecnie juz powinien byc ping
    		if (locPingSent) {// a na ping nie ma odpowiedzi -> sygnalizujemy utrate polaczenia
    			// The listener is notified only once per loss. activityCheckReset resets the flag
    			// when traffic resumes.
    			if ((locConnectionListener!=null) && ( ! getLocConnectionLostSignaled() )){ // jesli jeszcze tego nie sygnalizowalem
        			locConnectionListener.connectionLost();    			
        		}
        		setLocConnectionLostSignaled(true);
    		} else {
    			return true;
    		}
    	}
    	return false;
    }
 
    private synchronized void setTimeOutException() {
    	for (int i = locDataSendedList.size()-1; i >= 0; i-- ){
    		TTmpPacket tmpPacketData = locDataSendedList.get(i);
     		// Requests are expired 100 ms before locTimeout. For example, with 60000 ms, a request
     		// sent at t=0 fails at about t=59901 ms. Only the last expired request's error stays
     		// in the single error slot.
     		if (System.currentTimeMillis() - tmpPacketData.locTimeSendData >locTimeout - 100){
     			setResponseException(UdrChannelFactory.createUdrChannelException("Upłynął czas oczekiwania na dane [packetDesc:"+tmpPacketData.locDesc+" i packetId: "+tmpPacketData.locId+"]: "+locTimeout+" ms." ));   
     			locDataSendedList.remove(i);
     		}
    	}
    }

    /** Obsluga komunikatu od serwera: jesli wymaga odpowiedzi, pakiet zdejmowany jest z listy czekajacych,
     *  w przeciwnym razie odswiezany jest jego czas wyslania */
    private void setMessagePacket(IUdrPacket locReceivedPacket)throws UdrException{
    	
    	// If a message needs an answer, it completes the waiting request. If not, it is kept as an
    	// extra packet and the request's timer is restarted, so the real answer can still come.
    	if(TResourceTransmTypes.packetMessageIsAswerNeeded(locReceivedPacket.getData())){
    		setResponsePacket(locReceivedPacket, true);}
    	else {
    		setResponsePacket(locReceivedPacket, false); // ma czekac na odp
    	      changeSendTimeInSendedList(locReceivedPacket.getId(), System.currentTimeMillis());

    	}
    }
    /** Obsluga zadania kolejnej porcji danych iteratora - odswieza czas i odsyla dane */
    private void setNextIteratorPacket(IUdrPacket locReceivedPacket)throws UdrException{
    	 changeSendTimeInSendedList(locReceivedPacket.getId(), System.currentTimeMillis());
    	 // The server names the iterator by its registered id. The reply reuses the request's
    	 // packet id so the server can match it.
    	 Long locId=TResourceTransmTypes.packetResultGetIteratorId(locReceivedPacket.getData());
    	 sendIteratorStruct(TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.IteratorResponse),locReceivedPacket.getId(),locId);
    }
 
    
    private synchronized boolean getLocConnectionLostSignaled() {
		return locConnectionLostSignaled;
	}


	private synchronized void setLocConnectionLostSignaled(
			boolean locConnectionLostSignaled) {
		this.locConnectionLostSignaled = locConnectionLostSignaled;
	}



	IGetNextPacket getNextPacket(){
    	return new IGetNextPacket(){
			@Override
			public UdrStruct getNext(Long iteratorId, String packetId)throws ERemoteConnectionException, UdrChannelException{
				// This sets the same 10 ms poll interval used by default; the finally block sets
				// it again.
				sleepTime=10;
				try{
					sendStructWithPacketId(TResourceTransmTypes.typeToString(TResourceTransmTypes.PacketType.NextIteratorData),TResourceTransmTypes.createPacketForNextIterator(iteratorId),packetId);
			    	IUdrPacket tmpPacket=receiveStruct(packetId);
			    	try {
			        	// Any answer other than IteratorResponse is turned into a channel error.
			        	if (TResourceTransmTypes.typeFromString(tmpPacket.getDesc()) != TResourceTransmTypes.PacketType.IteratorResponse) {
			        		throw UdrChannelFactory.createUdrChannelException("[TRunREmoteClientConnection:getNextPacket] Nieprawidłowa odpowiedź serwera, opis pakietu:"+
			        				tmpPacket.getDesc()+"[zamiast: "+TResourceTransmTypes.PacketType.IteratorResponse+"]");
			        	}
			        	return tmpPacket.getData();

			    	} catch (UdrException e) {
			    		throw UdrChannelFactory.createUdrChannelException("[TRunREmoteClientConnection:getNextPacket] Wystąpił błąd podczas przetwarzania danych otrzymanych z serwera",e);
			    	} catch (Exception e) {
			    		throw UdrChannelFactory.createUdrChannelException("[TRunREmoteClientConnection:getNextPacket] Wystąpił błąd podczas przetwarzania danych otrzymanych z serwera",e);
			    	}
				} finally {
					sleepTime=10;
				
				}
			
			}
		};
    }
    
  

    
    private class TTmpPacket{ // przechowuje dane pakietu do wyslania
    	String locDesc="";
    	String locId="";
        UdrStruct locData=null; 
        boolean locSendOnly=false; // czy mam tylko wyslac, czy czekac na komunikat zwrotny
        /**
         * This is zero until the packet is actually sent. Only sent packets that expect an answer
         * get a real time.
         */
        long locTimeSendData=0;// uwaga czas bedzie ustawiony pozniej!!!
        
        TTmpPacket(String desc,UdrStruct data, boolean sendOnly, String id){
        	locDesc=desc;
        	locData=data;
        	locSendOnly=sendOnly;
        	locId=id;  
        }
    };
}
