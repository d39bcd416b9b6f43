/*
 * Runs an on-line UDP server for ELZAB LAN price checkers. A background thread listens on port
 * 1001 and hands each received packet to its own short-lived thread. That thread looks the scanned
 * barcode up in the data source and sends back a product price, customer points or a not-found
 * text. Display texts, beep, time, zero stripping and lookup order come from the parameters
 * registered in setParams and are read again for every answer. A map keyed by packet key drops
 * repeated requests; a key is removed on acknowledgement or by a cleanup run once it is over five
 * seconds old. start needs setTools to have run first, because the server takes the data source
 * and journal at that moment.
 */
package pl.com.galnolix.retail.pricechecker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

class TPcDevElzabL extends AbstractPriceChecker {
	
	/**
	 * Lookup order: customers then products, products then customers, customers only, or products
	 * only.
	 */
	private enum WorkMode {
        KLIENCI_POTEM_TOWARY
       ,TOWARY_POTEM_KLIENCI
       ,TYLKO_KLIENCI
       ,TYLKO_TOWARY
	}
	
	private enum EConfig {
		   Background
	      ,Beep
		  ,LeadingZeroDelete
		  ,ShowCurrency 
		  ,ShowCustomerCardPoints 
		  ,ShowInfoTime
		  ,ShowNoRecord 
		  ,ShowPrice 
		  ,WorkMode 
	}		
	
	/**
	 * Option labels for the WorkMode parameter; their order fixes each index, which getMode maps
	 * back: 0 products only, 1 products then customers, 2 customers only, 3 customers then
	 * products.
	 */
	private static final String workModeTab[]={WorkMode.TYLKO_TOWARY.name()
		                                      ,WorkMode.TOWARY_POTEM_KLIENCI.name()
		                                      ,WorkMode.TYLKO_KLIENCI.name()
		                                      ,WorkMode.KLIENCI_POTEM_TOWARY.name()};
	/**
	 * Created once by start and torn down by dispose; null until the device is started.
	 */
	private DeviceServer 	server=null;

	TPcDevElzabL(){
		 super(PriceCheckerDevice.ELZAB_LAN.getDeviceClassName()
				,"Moduł serwera pracujący on-line. Testowane na sprawdzarkach z protokołem:<br><b>v1.00 - v1.08</b>"
				+"<br>Wyświetlacz tekstowy"
				+"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*  LL"
				+"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*  LW"
				+"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*  LF"
				+"<br>Wyświetlacz graficzny"
				+"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*  LFG"
				,"ELZAB LL/LW/LF/LFG"
				,"ElzabLan");
	}
	
	
	/**
	 * Does nothing on a device that was never started.
	 */
	@Override
	public void dispose() {
		if (server!=null){
			server.dispose();
		}
	}
	
	/**
	 * Returns the character code of the first character of the parameter's value, so a value "A"
	 * gives 65; without the parameter, the code of "1" is used.
	 */
	byte getBackground(){
		byte result=(byte) "1".charAt(0);
		ISingleParamDef ui=configurable.getParam(EConfig.Background.toString());
		if (ui!=null){
			result=(byte)ui.getValue().charAt(0);
		}		
		return result;
	}

	/**
	 * Index 0 of the yes/no parameter gives no beep and any other index an OK beep; a missing
	 * parameter also gives OK.
	 */
	TPcLibElzabLan.BEEP getBeep(boolean fromNoRecord){
		TPcLibElzabLan.BEEP result=TPcLibElzabLan.BEEP.OK;
		ISingleParamDef ui=configurable.getParam(EConfig.Beep.toString());
		if (ui!=null){
			if (ui.getValueIndex()==0){
				result=TPcLibElzabLan.BEEP.NO;
			}
			else {
				result =TPcLibElzabLan.BEEP.OK;
			}
		}
		return result; 

	}
	
	/**
	 * Returns the configured label, or "PLN" when the parameter is missing; the customer,
	 * no-record and price getters below follow the same pattern with their own fallbacks.
	 */
	String getCurrencyString(){
		String result="PLN";
		ISingleParamDef ui=configurable.getParam(EConfig.ShowCurrency.toString());
		if (ui!=null){
			result=ui.getValue().substring(0);
		}		
		return result;
	}
	
	String getCustomerString(){
		String result="PUNKTY";
		ISingleParamDef ui=configurable.getParam(EConfig.ShowCustomerCardPoints.toString());
		if (ui!=null){
			result=ui.getValue().substring(0);
		}		
		return result;
	}
	
	
	/**
	 * True when the yes/no index is non-zero; search then strips leading zeros before the lookup.
	 */
	Boolean getDeleteLeadingZero() {
		boolean result=false;
		ISingleParamDef ui=configurable.getParam(EConfig.LeadingZeroDelete.toString());
		if (ui!=null){
			result=ui.getValueIndex()!=0;
		}		
		return result;
	}

	/**
	 * An index outside 0..3 keeps the products-only default.
	 */
	WorkMode getMode(){
		WorkMode result=WorkMode.TYLKO_TOWARY;
		ISingleParamDef ui=configurable.getParam(EConfig.WorkMode.toString());
		if (ui!=null){
			switch(ui.getValueIndex()){
			case 0:
				result=WorkMode.TYLKO_TOWARY;
				break;
			case 1:
				result=WorkMode.TOWARY_POTEM_KLIENCI;
				break;
			case 2:
				result=WorkMode.TYLKO_KLIENCI;
				break;
			case 3:
				result=WorkMode.KLIENCI_POTEM_TOWARY;
				break;
			}
		}		
		return result;
	}

	String getNoRecordString(){
		String result="BRAK TOWARU";
		ISingleParamDef ui=configurable.getParam(EConfig.ShowNoRecord.toString());
		if (ui!=null){
			result=ui.getValue().substring(0);
		}		
		return result;
	}

	String getPriceString(){
		String result="CENA";
		ISingleParamDef ui=configurable.getParam(EConfig.ShowPrice.toString());
		if (ui!=null){
			result=ui.getValue().substring(0);
		}		
		return result;
	}
	
	/**
	 * Parses the display time in seconds; a value that will not parse is printed and the default
	 * of 5 is kept.
	 */
	Integer getTime(){
		int result=5;
		ISingleParamDef ui=configurable.getParam(EConfig.ShowInfoTime.toString());
		try{
			if (ui!=null){
				result = Integer.parseInt(ui.getValue());
			}		
		}
		catch(Throwable th){
			th.printStackTrace();
		}
		return result;
	}
	

	/**
	 * Registers each parameter in destination under its short name, starting at its default value;
	 * the base constructor calls it before this class's constructor body runs.
	 */
	@Override
	void setParams(HashMap<String, ISingleParamDef> destination) {
		ISingleParamDef ui;
		// Indexed list whose default is workModeTab[0], products only; because getMode reads the
		// index, reordering workModeTab changes which mode each index means.
		ui=SingleParamDefFactory.createSingleParamDef(EConfig.WorkMode.toString()
				                                     ,ISingleParamDef.ParamValueType.vt_IndexedList
				                                     ,"Skąd pobierać informacje do serwera"
				                                     ,TPcDevElzabL.workModeTab[0]
				                                     ,TPcDevElzabL.workModeTab);
		ui.setValue(ui.getDefaultValue());		                                     
		destination.put(ui.getShortName(), ui);
		
		// Integer parameter with default 5 and bounds 0 and 99, read by getTime.
		ui=SingleParamDefFactory.createSingleParamDef(EConfig.ShowInfoTime.toString()
                 						             ,ISingleParamDef.ParamValueType.vt_Integer
                 				                     ,"Czas wyświetlania informacji z serwera (s.)"
                                                     ,"5"                  
                				                     ,0
                 				                     ,99);
        ui.setValue(ui.getDefaultValue());
        destination.put(ui.getShortName(), ui);


        ui=SingleParamDefFactory.createSingleParamDefYesNo(EConfig.Beep.toString()
      		               								  ,"Sygnał dźwiękowy po wyświetleniu informacji"
      		               								  ,true);     
        ui.setValue(ui.getDefaultValue());
        destination.put(ui.getShortName(), ui);


        ui=SingleParamDefFactory.createSingleParamDefYesNo(EConfig.LeadingZeroDelete.toString()
        								                  ,"Czy usuwać zera początkowe w zeskanowanym kodzie"
        								                  ,true);
        ui.setValue(ui.getDefaultValue());
        destination.put(ui.getShortName(), ui);


        // Choice between "PLN" and "ZŁ"; getCurrencyString returns it to be appended after the
        // price.
        ui=SingleParamDefFactory.createSingleParamDef(EConfig.ShowCurrency.toString()
	                                                 ,ISingleParamDef.ParamValueType.vt_StringList
	                                                 ,"Wyświetlany symbol waluty"
	                                                 ,"PLN"                  
	                                                 ,new String[]{"PLN","ZŁ"});
	    ui.setValue(ui.getDefaultValue());
	    destination.put(ui.getShortName(), ui);
		

	    ui=SingleParamDefFactory.createSingleParamDef(EConfig.ShowPrice.toString()
	  			                                   ,ISingleParamDef.ParamValueType.vt_String
	  			                                   ,"Wyświetlany symbol ceny"
	  			                                   ,"CENA"                  
	  				                               ,0
	  			                                   ,0);
        ui.setValue(ui.getDefaultValue());
        destination.put(ui.getShortName(), ui);


        ui=SingleParamDefFactory.createSingleParamDef(EConfig.ShowCustomerCardPoints.toString()
							                        ,ISingleParamDef.ParamValueType.vt_String
							                        ,"Wyświetlany symbol ilości pkt klienta"
							                        ,"PUNKTY"                  
								                    ,0
							                        ,0);
        ui.setValue(ui.getDefaultValue());
        destination.put(ui.getShortName(), ui);


        ui=SingleParamDefFactory.createSingleParamDef(EConfig.ShowNoRecord.toString()
		                                             ,ISingleParamDef.ParamValueType.vt_String
		                                             ,"Wyświetlany symbol jeżeli brak informacji"
		                                             ,"BRAK TOWARU O KODZIE" 
		                                             ,0
		                                             ,0);
        ui.setValue(ui.getDefaultValue());
        destination.put(ui.getShortName(), ui);


        // Sixteen single-character options; getBackground passes the chosen character's code on to
        // the display.
        ui=SingleParamDefFactory.createSingleParamDef(EConfig.Background.toString()
        		                                     ,ISingleParamDef.ParamValueType.vt_IndexedList
        		                                     ,"Tło na wyświetlaczu graficznym(tylko LFG)"
        		                                     ,"1"                  
        		                                     ,new String[]{"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"});
        ui.setValue(ui.getDefaultValue());
        destination.put(ui.getShortName(), ui);
        
    }


	/**
	 * A second call while a server exists does nothing, so only one listening thread is created
	 * per device.
	 */
	@Override
	public void start() throws IConfigurableDeviceBase.EDeviceBase {
		if (server==null){
			server=new DeviceServer(dataSource, logger);
			server.start();
		}
	}
	
	/**
	 * Listener thread: it owns the UDP socket, starts one ProcessingRemoteRequest per packet and
	 * holds the in-progress map it shares with those threads.
	 */
	private class DeviceServer  extends Thread  {
		private IPriceCheckerDataSource 	ds=null;
	    private IEventJournal 				logger=null;
	    /**
	     * Maps a request key to the thread answering it; request threads and cleanup threads
	     * modify it concurrently.
	     */
	    private ConcurrentHashMap<String, ProcessingRemoteRequest> processimgMap=new ConcurrentHashMap<String, ProcessingRemoteRequest>();
	    private DatagramSocket 				server=null;
	    /**
	     * Volatile, so the flag set by dispose on another thread is seen by the receive loop.
	     */
	    private volatile boolean 			stop=false;
	    
	    DeviceServer(IPriceCheckerDataSource ds, IEventJournal logger){
	    	this.logger=logger;
	    	this.ds=ds;
	    }
	    
	    /**
	     * Sets stop before closing the socket, so the exception from the blocked receive is
	     * treated as shutdown and not printed; then it calls TTools.join on this thread and logs
	     * the shutdown.
	     */
	    void dispose(){
	    	stop=true;
	    	if (server!=null) {
	    		server.close();
	    	}
	    	TTools.join(this);
	   		logger.logEvent(Level.INFO, "Zamknięcie serwera sprawdzarek ELZAB LL/LW/LF/LFG");
	    }
	    
	    /**
	     * Started on a fresh thread after each received packet. It drops map entries older than
	     * 5000 ms and stops their threads, so a key that was never acknowledged can be processed
	     * again.
	     */
	    private void removeOldProcessingRemoteRequest(){
			new Thread(new Runnable(){
				@Override
				public void run(){
					try{
						for (ProcessingRemoteRequest request:processimgMap.values()){
							if (System.currentTimeMillis()-request.getStartTime()>5*1000){
								processimgMap.remove(request.key);
								request.stop();
							}
						}						
					}
					catch (Throwable th){
						logger.logEvent(Level.WARNING,"Błąd przy usuwaniu starego wątku przetwarzania zdlanego zapytania", th);
					}
				}
			}).start();
	    }

	    
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			while(!stop){
				if (server==null){
					try {
						// Binds fixed UDP port 1001 on all local addresses.
						server=new DatagramSocket(1001);
						logger.logEvent(Level.INFO, "Aktywacja serwera sprawdzarek ELZAB LL/LW/LF/LFG na porcie 1001");
					} catch (SocketException e) {
						// On bind failure it waits 600 × 100 ms = 60 s, checking stop every 100 ms
						// so dispose is not held up, then logs and retries on the next pass.
						int iter=6*100;
						while (iter>0 && !stop){
							iter--;
							TTools.sleep(100);
						}
						logger.logEvent(Level.SEVERE, "Serwer sprawdzarek cen ELZAB nie może otworzyć portu socket nr 1001");
					}				
				}
				if (server!=null){
					// A new 80-byte buffer for each packet, because the packet goes to the request
					// thread while the loop receives the next one; longer datagrams are cut to 80
					// bytes.
					DatagramPacket in=new DatagramPacket(new byte[80], 80);
					try {
						server.receive(in);
						String host=in.getAddress().getHostAddress();
						logger.logEvent(Level.FINEST, "["+host+"] R: "+TPcLibElzabLan.toHexString(in.getData()));
						ProcessingRemoteRequest t = new ProcessingRemoteRequest(in, ds, this, logger);
						t.start();
						removeOldProcessingRemoteRequest();
					} catch (IOException e) {
						// Once dispose has closed the socket, receive fails; stop is already true,
						// so nothing is printed and the loop ends.
						if (!stop){
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
		
	/**
	 * Lookup outcome: search sets at most one of product and customer, and isError records any
	 * data-source exception.
	 */
	private class SearchResult {
		boolean isError= false;
		IPriceCheckerDataSource.IPCProduct  product=null;
		IPriceCheckerDataSource.IPCCustomer customer=null;
	}
	
	
	/**
	 * Daemon thread that answers one request packet; its key and start time let the server spot
	 * duplicates and expire it.
	 */
	private class ProcessingRemoteRequest    extends Thread  {
	    private final static String errorProduct="Błąd wyszukiwania towaru przez serwer sprawdzarek Elzab";
		private final static String errorCustomer="Błąd wyszukiwania klienta przez serwer sprawdzarek Elzab";
		private IPriceCheckerDataSource dataSource=null;
		private DeviceServer devServer=null;
		private DatagramPacket inputPacket=null;
		private String key="";
		private IEventJournal logger=null;
		/**
		 * Set when the receive loop creates the object; the cleanup compares the age against 5000
		 * ms.
		 */
		private long start=System.currentTimeMillis();
		
		ProcessingRemoteRequest(     DatagramPacket inputPacket
				                    ,IPriceCheckerDataSource dataSource
				                    ,DeviceServer devServer
				                    ,IEventJournal logger){
			this.setDaemon(true);
			this.setName("ElzabPriceCheckerRemoteRequest");
			this.inputPacket=inputPacket;			
			this.dataSource=dataSource;
			this.devServer=devServer;
			this.logger=logger;
		}
		
		String getms(){
			return (System.currentTimeMillis()-getStartTime())+" ms.";
		}
		
		long getStartTime(){
			return start;
		}

		
		@Override
		public void run(){
			TPcLibElzabLan.ElzabLanUdpPacket input =new TPcLibElzabLan.ElzabLanUdpPacket(inputPacket);
			logger.logEvent(Level.FINEST,"["+input.getHost()+"] R: "+input.getClearData());
			// A packet that fails to parse is only logged and gets no answer.
			if (input.getError()==null){
				key=input.getKey();
				// An acknowledgement ends the exchange, so the same key may be processed again.
				if (input.isACK()){
					devServer.processimgMap.remove(key);
				}
				else {
					// If a thread is still registered for this key, the packet is a repeat and is
					// dropped without an answer; otherwise this thread registers itself before
					// searching.
					ProcessingRemoteRequest thread=devServer.processimgMap.get(key);
					if (thread!=null){
						logger.logEvent(Level.FINEST,"Zapytanie jet już przetwarzane: "+key+" "+thread.getms());
						return;
					}
					else {
						devServer.processimgMap.put(key, this);
					}
					
					
					SearchResult sr=search(input);
					if (sr.product!=null){
						// The third text is the price formatted with pattern "0.00", then a space
						// and the currency label.
						DatagramPacket out=input.createAnswer(sr.product.getName()
								                             ,TPcDevElzabL.this.getPriceString()
								                             ,sr.product.getPrice().toStringFormatted("0.00")+" "+TPcDevElzabL.this.getCurrencyString()
								                             ,TPcDevElzabL.this.getBeep(false)
								                             ,TPcDevElzabL.this.getTime());
						sendPacket(out);
					}
					else if (sr.customer!=null) {
						// The customer answer shows the name, the points label and the points as a
						// whole number from asLong.
						DatagramPacket out=input.createAnswer(sr.customer.getName()
								                             ,TPcDevElzabL.this.getCustomerString()
								                             ,""+sr.customer.getPoints().asLong()
								                             ,TPcDevElzabL.this.getBeep(false)
								                             ,TPcDevElzabL.this.getTime());
						sendPacket(out);
					}
					else {
						// Nothing found: logged as SEVERE if a lookup threw and as INFO if the
						// code is simply unknown; the checker then shows the no-record text with
						// the scanned code.
						String msg="Brak informacji na serwerze dla zeskanowane kodu:["+input.getBarcode()+"]";
						logger.logEvent(sr.isError? Level.SEVERE:Level.INFO, msg);
						DatagramPacket out=input.createAnswer(TPcDevElzabL.this.getNoRecordString()
								                            , input.getBarcode()
								                            , ""
								                            , TPcDevElzabL.this.getBeep(true)
								                            , TPcDevElzabL.this.getTime());
						sendPacket(out);
					}
				}
			}
			else {
				logger.logEvent(Level.SEVERE,"", input.getError());
			}
		}
		
		/**
		 * When zero stripping is on, leading zeros are removed but the last character is kept, so
		 * "000123" becomes "123" and "000" becomes "0". The data source is then queried in the
		 * configured order. The second lookup runs only when the first left its result null, which
		 * also happens after the first lookup throws.
		 */
		private SearchResult search(TPcLibElzabLan.ElzabLanUdpPacket input) {
			SearchResult sr=new SearchResult();
			String barcode=input.getBarcode();
			if (TPcDevElzabL.this.getDeleteLeadingZero()){
				while (barcode.startsWith("0") && barcode.length()>1){
					barcode=barcode.substring(1 );
				}	
			}
			switch(TPcDevElzabL.this.getMode()){
			case KLIENCI_POTEM_TOWARY:
				try {
					sr.customer=dataSource.readCustomerPoint(barcode);
				} catch (EPriceCheckerException e) {
					 logger.logEvent(Level.WARNING, errorCustomer, e);
					 sr.isError=true;
				}
				if (sr.customer==null){
					try {
						sr.product=dataSource.readProductByBarcode(barcode);
					} catch (EPriceCheckerException e) {
						 logger.logEvent(Level.WARNING, errorProduct, e);
						 sr.isError=true;
					}				
				}
				break;
			case TOWARY_POTEM_KLIENCI:
				try {
					sr.product=dataSource.readProductByBarcode(barcode);
				} catch (EPriceCheckerException e) {
					logger.logEvent(Level.WARNING, errorProduct, e);
					sr.isError=true;
				}
				if (sr.product==null){
					try {						
						sr.customer=dataSource.readCustomerPoint(barcode);
					} catch (EPriceCheckerException e) {
						logger.logEvent(Level.WARNING, errorCustomer, e);
						sr.isError=true;
					}
				}
				break;
			case TYLKO_KLIENCI:
				try {
					sr.customer=dataSource.readCustomerPoint(barcode);
				} catch (EPriceCheckerException e) {
					logger.logEvent(Level.WARNING, errorCustomer, e);
					sr.isError=true;
				}
		    	break;
			case TYLKO_TOWARY:
				try {
					sr.product=dataSource.readProductByBarcode(barcode);
				} catch (EPriceCheckerException e) {
					logger.logEvent(Level.WARNING, errorProduct, e);
					sr.isError=true;
				}
			    break;
			default:
				break;
			}
			return sr;
		}

		
		/**
		 * Every request thread sends through the listener's socket; a send failure is logged and
		 * the request ends without a retry.
		 */
		private void sendPacket(DatagramPacket out){
			String host="["+out.getAddress().getHostAddress()+"] ";
			String msg=host+this.getms()+" S: "+TPcLibElzabLan.toHexString(out.getData());
			logger.logEvent(Level.FINEST,msg);
			try {
				devServer.server.send(out);
			} catch (IOException e) {
				logger.logEvent(Level.SEVERE, "Nie można wysłać odpowiedzi", e);
			}
			
		}
		
	}

	

}
