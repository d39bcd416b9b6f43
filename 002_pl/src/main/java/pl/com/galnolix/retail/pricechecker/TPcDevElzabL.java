/*
 * Runs a UDP listener on port 1001 that answers barcode queries from LAN price-checker terminals.
 * DeviceServer receives each datagram and hands it to a new ProcessingRemoteRequest thread. That
 * thread parses the packet and drops repeats using the key map the threads share. It then looks
 * the code up in the data source according to the configured work mode and sends the answer back
 * through the listener's socket. The parameters registered in setParams are read back by the
 * getters, which fall back to built-in defaults. start() creates the listener and dispose() stops
 * it.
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
	 * Decides which lookups search() runs and in which order; getMode() maps the configured index
	 * to these constants, not their declaration order.
	 */
	private enum WorkMode {
		KLIENCI_POTEM_TOWARY,
		TOWARY_POTEM_KLIENCI,
		TYLKO_KLIENCI,
		TYLKO_TOWARY;
	}

	/**
	 * The toString() of each constant is the key that setParams registers and that the getters
	 * read back from configurable.
	 */
	private enum EConfig {
		Background,
		Beep,
		LeadingZeroDelete,
		ShowCurrency,
		ShowCustomerCardPoints,
		ShowInfoTime,
		ShowNoRecord,
		ShowPrice,
		WorkMode;
	}

	/**
	 * Listener thread that owns the UDP socket and the map of in-flight requests, which every
	 * ProcessingRemoteRequest reads and writes.
	 */
	private class DeviceServer extends Thread {
		private IPriceCheckerDataSource ds = null;
		private IEventJournal logger = null;
		/**
		 * Maps a request key to the thread answering it. An entry leaves when an ACK arrives, or
		 * after 5 seconds through removeOldProcessingRemoteRequest. It is concurrent because
		 * request threads and the cleaner change it at the same time.
		 */
		private ConcurrentHashMap<String,ProcessingRemoteRequest> processimgMap =
			new ConcurrentHashMap<String, ProcessingRemoteRequest>();
		private DatagramSocket server = null;
		/**
		 * volatile so that run() sees the flag that dispose() sets from another thread.
		 */
		private volatile boolean stop = false;

		DeviceServer( IPriceCheckerDataSource ds, IEventJournal logger ) {
			this.logger = logger;
			this.ds = ds;
		}

		/**
		 * Closing the socket makes the blocked receive() in run() throw, and that exception is
		 * ignored because stop is already true. The loop then ends and join can return, so stop
		 * must be set before the close.
		 */
		void dispose() {
			stop = true;
			if( server != null )
				server.close();
			TTools.join( this );
			logger.logEvent( Level.INFO, "Zamknięcie serwera sprawdzarek ELZAB LL/LW/LF/LFG" );
		}

		/**
		 * Sweeps on a new thread so the receive loop is not delayed, once per received packet. A
		 * request started at 1000 ms is removed by any sweep after 6000 ms.
		 */
		private void removeOldProcessingRemoteRequest() {
			new Thread( new Runnable() {
				@Override
				public void run() {
					try {
						for( ProcessingRemoteRequest p: processimgMap.values() )
							if( System.currentTimeMillis() - p.getStartTime() > 5000 ) {
								processimgMap.remove( p.key );
								p.stop();
							}
					} catch( Throwable err ) {
						logger.logEvent( Level.WARNING, "Błąd przy usuwaniu starego wątku przetwarzania zdlanego zapytania", err );
					}
				}			
			}).start();		
		}

		@Override
		public void run() {
			while( !stop ) {
				if( server == null ) try {
					// The socket is opened inside the loop, so a failed bind is retried instead of
					// ending the thread.
					server = new DatagramSocket( 1001 );
					logger.logEvent( Level.INFO, "Aktywacja serwera sprawdzarek ELZAB LL/LW/LF/LFG na porcie 1001" );
				} catch( SocketException e ) {
					// Waits 600 × 100 ms, about 60 seconds, before the next bind attempt, and
					// checks stop at every step so dispose() is not held up.
					for( int nSecond = 600; ( nSecond > 0 ) && !stop; nSecond-- )
						TTools.sleep( 100 );
					logger.logEvent( Level.SEVERE, "Serwer sprawdzarek cen ELZAB nie może otworzyć portu socket nr 1001" );
				}
				if( server != null ) {
					// Each packet gets its own buffer because the request thread keeps the
					// DatagramPacket; a shared buffer would be overwritten by the next receive.
					// Datagrams longer than 80 bytes are truncated to 80.
					byte[] buf = new byte[80];
					DatagramPacket packet = new DatagramPacket( buf, buf.length );
					try {
						server.receive( packet );
						String host = packet.getAddress().getHostAddress();
						logger.logEvent( Level.FINEST, "[" + host + "] R: " + TPcLibElzabLan.toHexString(packet.getData()) );
						// Each datagram is handled on its own thread, so slow data-source lookups
						// do not block receiving.
						new ProcessingRemoteRequest( packet, ds, this, logger ).start();
						removeOldProcessingRemoteRequest();
					} catch(IOException e) {
						if( !stop )
							e.printStackTrace();
					}
				}
			}			
		}
	}

	/**
	 * Answers one datagram: parse it, skip it if the same key is already being handled, search,
	 * and reply.
	 */
	private class ProcessingRemoteRequest extends Thread {
		private IPriceCheckerDataSource dataSource = null;
		private DeviceServer devServer = null;
		private DatagramPacket inputPacket = null;
		/**
		 * Stays empty until run() reads the packet key; the cleaner removes map entries by this
		 * field.
		 */
		private String key = "";
		private IEventJournal logger = null;
		/**
		 * Set at construction, right after receive, and used both by the 5-second cleanup and by
		 * the timings in the log.
		 */
		private long start = System.currentTimeMillis();
		private static final String errorCustomer = "Błąd wyszukiwania klienta przez serwer sprawdzarek Elzab";
		private static final String errorProduct = "Błąd wyszukiwania produktów przez serwer sprawdzarek Elzab";		

		String getms() {
			return ( System.currentTimeMillis() - getStartTime() ) + " ms.";
		}

		long getStartTime() {
			return start;
		}

		ProcessingRemoteRequest( DatagramPacket pck,
							IPriceCheckerDataSource ds,
							DeviceServer server,
							IEventJournal logger ) {
			// Daemon, so pending lookups do not keep the JVM running.
			setDaemon( true );
			setName( "ElzabPriceCheckerRemoteRequest" );
			inputPacket = pck;
			dataSource = ds;
			devServer = server;
			this.logger = logger;
		}

		@Override
		public void run() {
			// przygotuj pakiet zdalnego zapytania
			TPcLibElzabLan.ElzabLanUdpPacket packet =
				new TPcLibElzabLan.ElzabLanUdpPacket( inputPacket );
			logger.logEvent( Level.FINEST, "[" + packet.getHost() + "] R: " + packet.getClearData() );
			// A packet that fails to parse is logged and dropped without any reply.
			if( packet.getError() != null ) {
				logger.logEvent( Level.SEVERE, "", packet.getError() );
				return;
			}
			// odbierz komunikat
			// pobierz kod zapytania
			key = packet.getKey();
			// odebrany pakiet jest potwierdzeniem odebrania odpowiedzi
			// więc kończymy przetwarzanie
			if( packet.isACK() ) {
				// The terminal confirms it got the answer, so the key is freed; a later packet
				// with the same key will be searched again.
				devServer.processimgMap.remove( key );
				return;
			}
			// sprawdź czy obsługiwane jest takie zapytanie
			// jeśli tak, to nie trzeba go ponownie przetwarzać
			ProcessingRemoteRequest p = devServer.processimgMap.get( key );
			// A terminal may resend a request while the first one is still being looked up; the
			// repeat ends here, and only the first thread replies.
			if( p != null ) {
				logger.logEvent( Level.FINEST, "Zapytanie jest już przetwarzane: " + key + " " + p.getms() );
				return;
			}
			// Registered before the search, so repeats that arrive during a slow lookup are
			// dropped.
			devServer.processimgMap.put( key, this );
			SearchResult result = search( packet );
			// jeżeli znaleziono towar, to wyślij odpowiednie polecenie
			if( result.product != null )
				sendPacket( packet.createAnswer(
                                    result.product.getName(),
                                    getPriceString(),
                                    result.product.getPrice().toStringFormatted("0.00") + " " + getCurrencyString(),
                                    getBeep(false),
                                    getTime()));
			else if( result.customer != null )
				// wyślij komunikat o punktach klienta
				sendPacket( packet.createAnswer(
                                    result.customer.getName(),
                                    getCustomerString(),
                                    "" + result.customer.getPoints().asLong(),
                                    getBeep(false),
                                    getTime()));
			else {
				// jeżeli nie znaleziono nikogo, to wyślij komunikat o braku
				String txt = "Brak informacji na serwerze dla zeskanowane kodu:[" +
							packet.getBarcode() + "]";
				// Logged as severe when a lookup threw, and as info when the code was just not
				// found; the terminal gets the same no-record answer in both cases.
				logger.logEvent( ( result.isError )?Level.SEVERE:Level.INFO, txt );
				sendPacket( packet.createAnswer(
                                    getNoRecordString(),
                                    packet.getBarcode(),
                                    "",
                                    getBeep(true),
                                    getTime()));
			}
		}

		/**
		 * Runs the lookups chosen by the work mode. An exception from the data source is logged
		 * and sets isError, but in the two-step modes the second lookup still runs. With zero
		 * stripping on, "000123" becomes "123" and "000" becomes "0", because the loop keeps at
		 * least one character.
		 */
		private SearchResult search( TPcLibElzabLan.ElzabLanUdpPacket packet ) {
			SearchResult result = new SearchResult();
			String code = packet.getBarcode();
			if( getDeleteLeadingZero() )
				//przygotuj kod do przeszukiwania
				while( code.startsWith("0") && ( code.length() > 1 ) )
					code = code.substring( 1 );
			switch( getMode() ) {
				case TOWARY_POTEM_KLIENCI:
					//wyszukaj towar
					try {
						result.product = dataSource.readProductByBarcode( code );
					} catch( EPriceCheckerException err ) {
						logger.logEvent( Level.WARNING, errorProduct, err );
						result.isError = true;
					}
					// A found product ends the search; a missing or failed product lookup falls
					// through to the customer lookup.
					if( result.product != null )
						break;
					//wyszukaj klienta
					try {
						result.customer = dataSource.readCustomerPoint( code );
					} catch( EPriceCheckerException err ) {
						logger.logEvent( Level.WARNING, errorCustomer, err );
						result.isError = true;
					}
					break;
				case TYLKO_KLIENCI:
					//wyszukaj klienta
					try {
						result.customer = dataSource.readCustomerPoint( code );
					} catch( EPriceCheckerException err ) {
						logger.logEvent( Level.WARNING, errorCustomer, err );
						result.isError = true;
					}
					break;
				case TYLKO_TOWARY:
					//wyszukaj towar
					try {
						result.product = dataSource.readProductByBarcode( code );
					} catch( EPriceCheckerException err ) {
						logger.logEvent( Level.WARNING, errorProduct, err );
						result.isError = true;
					}
					break;
				case KLIENCI_POTEM_TOWARY:
					//wyszukaj klienta
					try {
						result.customer = dataSource.readCustomerPoint( code );
					} catch( EPriceCheckerException err ) {
						logger.logEvent( Level.WARNING, errorCustomer, err );
						result.isError = true;
					}
					// Mirror of the product-first mode: a found customer ends the search,
					// otherwise the product lookup runs.
					if( result.customer != null )
						break;
					//wyszukaj towar
					try {
						result.product = dataSource.readProductByBarcode( code );
					} catch( EPriceCheckerException err ) {
						logger.logEvent( Level.WARNING, errorProduct, err );
						result.isError = true;
					}
					break;
			}
			return result;
		}

		/**
		 * Sends on the listener's socket, so the reply leaves from port 1001; a send failure is
		 * only logged.
		 */
		private void sendPacket( DatagramPacket pck ) {
			String s = "[" + pck.getAddress().getHostAddress() + "] " + getms() + " S: " + TPcLibElzabLan.toHexString( pck.getData() );
			logger.logEvent( Level.FINEST, s );
			try {
	            devServer.server.send(pck);
			} catch( IOException e ) {
				logger.logEvent( Level.SEVERE, "Nie można wysłać odpowiedzi", e );
			}
		}
	}

	/**
	 * search() sets at most one of customer and product, since each two-step mode only runs its
	 * second lookup when the first found nothing.
	 */
	private class SearchResult {
		IPriceCheckerDataSource.IPCCustomer customer = null;
		boolean isError = false;
		IPriceCheckerDataSource.IPCProduct product = null;
	}

	/**
	 * Label order matches the indexes that getMode() decodes: index 0 is TYLKO_TOWARY, which is
	 * also the default registered in setParams.
	 */
	private static final String[] workModeTab = { WorkMode.TYLKO_TOWARY.name(), WorkMode.TOWARY_POTEM_KLIENCI.name(), WorkMode.TYLKO_KLIENCI.name(), WorkMode.KLIENCI_POTEM_TOWARY.name() };

	/**
	 * Created by start(); dispose() stops it but does not clear the field, so a later start() on
	 * the same instance does nothing.
	 */
	private DeviceServer server = null;

	TPcDevElzabL() {
		super( PriceCheckerDevice.ELZAB_LAN.getDeviceClassName(),
			Messages.getInstance().getString("TPcDevElzabL.Modul_serwera_pracujacy_on_line_testowane_na_sprawdzarkach_z_protokolem") +
			"<b>v1.00 - v1.08</b><br>" +
			Messages.getInstance().getString("TPcDevElzabL.Wyswietlacz_tekstowy") +
			"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*  LL<br>" +
			"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*  LW<br>" +
			"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*  LF<br>" +
			Messages.getInstance().getString("TPcDevElzabL.Wyswietlacz_graficzny") +
			"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*  LFG" ,
			"ELZAB LL/LW/LF/LFG",
			"ElzabLan" );
	}

	@Override
	public void dispose() {
		if( server != null )
			server.dispose();
	}

	/**
	 * Sends the first character of the selected value as a byte, or '1' when the parameter is
	 * absent.
	 */
	byte getBackground() {
		 byte nRet = (byte)"1".charAt( 0 );
		 ISingleParamDef p = configurable.getParam( EConfig.Background.toString() );
		 if( p != null )
			 nRet = (byte)p.getValue().charAt( 0 );
		return nRet;		
	}

	/**
	 * Index 0 of the yes/no parameter gives BEEP.NO and any other index gives BEEP.OK; without the
	 * parameter the result is OK.
	 */
	TPcLibElzabLan.BEEP getBeep( boolean isError ) {
		TPcLibElzabLan.BEEP nRet = TPcLibElzabLan.BEEP.OK;
		ISingleParamDef p = configurable.getParam( EConfig.Beep.toString() );
		if( p != null )
			nRet = ( p.getValueIndex() == 0 )?TPcLibElzabLan.BEEP.NO:TPcLibElzabLan.BEEP.OK;
		return nRet;
	}

	String getCurrencyString() {
		String sRet = "PLN";
		ISingleParamDef p = configurable.getParam( EConfig.ShowCurrency.toString() );
		if( p != null )
			sRet = p.getValue();
		return sRet;
	}

	String getCustomerString() {
		String sRet = "PUNKTY";
		ISingleParamDef p = configurable.getParam( EConfig.ShowCustomerCardPoints.toString() );
		if( p != null )
			sRet = p.getValue();
		return sRet;
	}

	/**
	 * Any non-zero index of the yes/no list turns stripping on. With no parameter stripping is
	 * off, though setParams registers it with a default of true.
	 */
	Boolean getDeleteLeadingZero() {
		boolean bRet = false;
		ISingleParamDef p = configurable.getParam( EConfig.LeadingZeroDelete.toString() );
		if( p != null )
			bRet = ( p.getValueIndex() != 0 );
		return bRet;
	}

	/**
	 * A missing parameter, or an index outside 0..3, leaves TYLKO_TOWARY.
	 */
	WorkMode getMode() {
		WorkMode nRet = WorkMode.TYLKO_TOWARY;
		ISingleParamDef p = configurable.getParam( EConfig.WorkMode.toString() );
		if( p != null ) {
			switch( p.getValueIndex() ) {
				case 0:
					nRet = WorkMode.TYLKO_TOWARY;
					break;
				case 1:
					nRet = WorkMode.TOWARY_POTEM_KLIENCI;
					break;
				case 2:
					nRet = WorkMode.TYLKO_KLIENCI;
					break;
				case 3:
					nRet = WorkMode.KLIENCI_POTEM_TOWARY;
					break;
			}
		}
		return nRet;
	}

	String getNoRecordString() {
		String sRet = "BRAK TOWARU";
		ISingleParamDef p = configurable.getParam( EConfig.ShowNoRecord.toString() );
		if( p != null )
			sRet = p.getValue();
		return sRet;
	}

	String getPriceString() {
		String sRet = "CENA";
		ISingleParamDef p = configurable.getParam( EConfig.ShowPrice.toString() );
		if( p != null )
			sRet = p.getValue();
		return sRet;
	}

	/**
	 * A value that does not parse prints the stack trace and keeps the default of 5.
	 */
	Integer getTime() {
		int nRet = 5;
		ISingleParamDef p = configurable.getParam( EConfig.ShowInfoTime.toString() );
		try {
			if( p != null )
				nRet = Integer.parseInt( p.getValue() );
		} catch( Throwable err ) {
			err.printStackTrace();
		}
		return nRet;
	}

	/**
	 * Registers every parameter with its default already applied; the getters use their own
	 * defaults only when a key is missing from configurable.
	 */
	@Override
	void setParams( HashMap<String,ISingleParamDef> list ) {
		// An indexed list; getMode decodes the stored index in workModeTab order.
		ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(
				EConfig.WorkMode.toString(),
				ISingleParamDef.ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TPcDevElzabL.Skad_pobierac_informacje_do_serwera"),
				workModeTab[0], workModeTab );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
		// Integer range 0 to 99 with a default of 5, read by getTime().
		p = SingleParamDefFactory.createSingleParamDef(
				EConfig.ShowInfoTime.toString(),
				ISingleParamDef.ParamValueType.vt_Integer,
				Messages.getInstance().getString("TPcDevElzabL.Czas_wyswietlania_inforamcji_z_serwera"), "5", 0, 99 );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
		p = SingleParamDefFactory.createSingleParamDefYesNo(
				EConfig.Beep.toString(),
				Messages.getInstance().getString("TPcDevElzabL.Sygnal_dzwiekowy_po_wyswietlaniu_informajci"),
				true );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
		p = SingleParamDefFactory.createSingleParamDefYesNo(
				EConfig.LeadingZeroDelete.toString(),
				Messages.getInstance().getString("TPcDevElzabL.Czy_usuwac_zera_poczaktowe_w_zeskanowanym_kodzie"),
				true );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
		p = SingleParamDefFactory.createSingleParamDef(
				EConfig.ShowCurrency.toString(),
				ISingleParamDef.ParamValueType.vt_StringList,
				Messages.getInstance().getString("TPcDevElzabL.Wyswietlany_symbol_waluty"),
				"PLN", new String[] {"PLN", "ZŁ" } );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
		p = SingleParamDefFactory.createSingleParamDef(
				EConfig.ShowPrice.toString(),
				ISingleParamDef.ParamValueType.vt_String,
				Messages.getInstance().getString("TPcDevElzabL.Wyswietlany_symbol_ceny"),
				"CENA", 0, 0 );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
		p = SingleParamDefFactory.createSingleParamDef(
				EConfig.ShowCustomerCardPoints.toString(),
				ISingleParamDef.ParamValueType.vt_String,
				Messages.getInstance().getString("TPcDevElzabL.Wyswietlany_symbol_ilosci_punktow_klienta"),
				"PUNKTY", 0, 0 );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
		p = SingleParamDefFactory.createSingleParamDef(
				EConfig.ShowNoRecord.toString(),
				ISingleParamDef.ParamValueType.vt_String,
				Messages.getInstance().getString("TPcDevElzabL.Wyswietlany_symbol_jezeli_brak_informacji"),
                                Messages.getInstance().getString("TPcDevElzabL.Brak_towaru_o_kodzie"), 0, 0 );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
		// Sixteen choices; getBackground() passes on the first character of the selected one.
		p = SingleParamDefFactory.createSingleParamDef(
				EConfig.Background.toString(),
				ISingleParamDef.ParamValueType.vt_IndexedList,
				Messages.getInstance().getString("TPcDevElzabL.Tlo_na_wyswietlaczu_graficznym"),
				"1", new String[] {
					"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" } );
		p.setValue( p.getDefaultValue() );
		list.put( p.getShortName(), p );
	}

	@Override
	public void start() throws IConfigurableDeviceBase.EDeviceBase {
		// Starts the listener only once; it uses dataSource and logger as they are at this call.
		if( server == null ) {
			server = new DeviceServer( dataSource, logger );
			server.start();
		}
	}
}
