package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Every read in this class follows one pattern. It builds a parameter struct and runs a
 * RunDbxReadStruct or RunDbxReadIterator on the calling thread. It then throws the server error,
 * returns the result, or falls through to one generic exception. That fall-through exception and
 * its SEVERE log cover two cases: no usable connection, and a finished call that gave neither an
 * error nor a result.
 */
public class TPcmReplClientService extends TBaseClientService {

	/**
	 * Pobiera informacje ze zmianami w Uzytkownikach
	 * @param dt - moment od ktorego przekazujemy rekordy
	 * @param lastId - id ostatniego rekordu ktory znamy
	 * @param importIkons - czy importowac ikony paskow narzedzi
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readUzytkownikow( IDateTime dt, int lastId, boolean importIkons ) throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readUzytkownikow]" );

		// The && order matters: getConnectionStatus() is not called when remoteRes is null. When
		// either check fails, no argument is read. So a null dt gives the connection exception
		// here, not a NullPointerException.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			// dt is dereferenced here. With a live connection, a null dt throws
			// NullPointerException before any request goes out.
			prm.addDateValue( "OstZmiana", dt.getTime() );
			prm.addIntegerValue( "OstUzId", new Integer(lastId) );
			// The flag is sent as the integer 1 or 0, not as a boolean value as readWzorceReceptur
			// does.
			prm.addIntegerValue( "ImportIkonPaskaNarz", 
					importIkons ? 1 : 0 );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readUzytkownicy, prm );
			// No listener is attached for this read; the result is taken only from the fields
			// checked below.
			readStruct.listener = null;
			// run() is called directly, so the read has ended by the time retErr and retStruct are
			// inspected. Those fields carry the whole outcome of the call.
			readStruct.run();

			// The error is checked before the result, so a server error wins even when a struct
			// also came back. It is rethrown exactly as received and without the SEVERE log. That
			// log is written only on the fall-through path below.
			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		// This is reached when the connection is missing and also when the server call returned
		// neither an error nor a struct. Callers cannot tell these cases apart by the message.
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	/**
	 * Pobiera informacje ze zmianami w Panelach
	 * @param dt - moment od ktorego przekazujemy rekordy
	 * @param lastId - id ostatniego rekordu ktory znamy
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */

	public UdrStruct readPanele( IDateTime dt, int lastId ) throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readPanele]" );

		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			// dt is dereferenced here. With a live connection, a null dt throws
			// NullPointerException before any request goes out.
			prm.addDateValue( "OstZmiana", dt.getTime() );
			prm.addIntegerValue( "OstPanelId", new Integer(lastId) );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readPanele, prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	
	
	/**
	 * Pobiera informacje o ProfilachPartii
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	
	public UdrStruct readProfilePartii() throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readProfilePartii]" );

		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readProfilePartii, prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}	
	
	
	
	/**
	 * Pobieranie informacji ze zmianami w Sklepach-Kasach
	 *
	 * @param lastId - id ostatniego rekordu
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readSklepKasy( int lastId )
		throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepKasy]" );

		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			prm.addIntegerValue( "OstKasaId", new Integer(lastId) );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( 
					remoteRes,
					locLog, 
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepKasy, 
					prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	/**
	 * Pobiera informacje ze zmianami w SklepArtykuly
	 *
	 * @param lastId - id ostatniego rekordu
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readSklepArtykuly( int lastId )
		throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepArtykuly]" );

		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			prm.addIntegerValue( "OstArtId", new Integer(lastId) );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( 
					remoteRes,
					locLog, 
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepArtykuly, 
					prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	/**
	 * Pobiera informacje ze zmianami w SklepMagazyny
	 *
	 * @param lastId - id ostatniego rekordu
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readSklepMagazyny( int lastId )
		throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepMagazyny]" );

		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			prm.addIntegerValue( "OstMagId", new Integer(lastId) );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( 
					remoteRes,
					locLog, 
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepMagazyny, 
					prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	/**
	 * Pobiera informacje ze zmianami w SklepPrtMag
	 * @param storeId - Id sklepu (dodawane tylko gdy wieksze od 0)
	 * @param id - id ostatniego towaru ktory znamy
	 * @param pmId - id ostatniego PM ktory znamy
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readSklepPrtMag( int storeId, int id, int pmId ) throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepPrtMag]" );

		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			prm.addIntegerValue( "OstTowId", new Integer(id) );
			prm.addIntegerValue( "OstPmId", new Integer(pmId) );
			// For storeId 0 or below the key is not sent at all, rather than sent with that value.
			if( storeId > 0 )
				prm.addIntegerValue( "sklepId", new Integer(storeId) );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepPrtMag, prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	
	/**
	 * Pobiera informacje ze zmianami w SklepSzczegPrtMag
	 * @param storeId - Id sklepu (dodawane tylko gdy wieksze od 0)
	 * @param id - id ostatniego towaru ktory znamy
	 * @param pmId - id ostatniego PM ktory znamy
	 * @param typDanych - ostatni typ danych
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	
	public UdrStruct readSklepSzczegPrtMag( int storeId, int id, int pmId, int typDanych ) throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepSzczegPrtMag]" );

		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			prm.addIntegerValue( "OstTowId", new Integer(id) );
			prm.addIntegerValue( "OstPmId", new Integer(pmId) );
			prm.addIntegerValue( "OstTypDanych", new Integer(typDanych) );
			// For storeId 0 or below the key is not sent at all, rather than sent with that value.
			if( storeId > 0 )
				prm.addIntegerValue( "SklepId", new Integer(storeId) );
			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepSzczegPrtMag, prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	
	
		/**
		 * Pobiera informacje ze zmianami w SklepRozPrtMag
		 * @param storeId - Id sklepu (dodawane tylko gdy wieksze od 0)
		 * @param id - id ostatniego towaru ktory znamy
		 * @param pmId - id ostatniego PM ktory znamy
		 * @param znaczenie - ostatnie znaczenie
		 * @param dokId - id ostatniego dokumentu
		 * @param kolejnosc - ostatnia kolejnosc
		 * @return - UdrStruct zwrocona przez serwer
		 * @throws EStoreServerDsException
		 */
		
		public UdrStruct readSklepRozPrtMag( int storeId, int id, int pmId, int znaczenie, int dokId, int kolejnosc ) throws EStoreServerDsException {
			//Log
			if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepRozPrtMag]" );

			if( (remoteRes != null) && getConnectionStatus() ) {
				//Odczyt ze zdalnego serwera
				TBasicUdrStruct prm = new TBasicUdrStruct();          
				prm.addIntegerValue( "OstTowId", new Integer(id) );
				prm.addIntegerValue( "OstPmId", new Integer(pmId) );
				prm.addIntegerValue( "OstZnaczenie", new Integer(znaczenie) );
				prm.addIntegerValue( "OstDokId", new Integer(dokId) );
				prm.addIntegerValue( "OstKolejnosc", new Integer(kolejnosc) );
				// For storeId 0 or below the key is not sent at all, rather than sent with that
				// value.
				if( storeId > 0 )
					prm.addIntegerValue( "SklepId", new Integer(storeId) );
				TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
						TPcmReplCommWorker.SCSPcmReplCommandType.readSklepRozPrtMag, prm );
				readStruct.listener = null;
				readStruct.run();

				if( readStruct.retErr != null ) 
					//Blad po stronie serwera
					throw readStruct.retErr;
				else 
					if( readStruct.retStruct != null )
						return readStruct.retStruct;
			}

			//Blad 
			if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		}
		
		/**
		 * Pobiera dzienne rozliczenia
		 * @param storeId - Id sklepu (dodawane tylko gdy wieksze od 0)
		 * @param dt - moment od ktorego przekazujemy rekordy
		 * @return - UdrStruct zwrocona przez serwer
		 * @throws EStoreServerDsException
		 */
		public UdrStruct readSklepDzienRozl( int storeId, IDateTime dt  ) throws EStoreServerDsException {
			//Log
			if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepDzienRozl]" );

			if( (remoteRes != null) && getConnectionStatus() ) {
				//Odczyt ze zdalnego serwera
				TBasicUdrStruct prm = new TBasicUdrStruct();          
				// dt is dereferenced here. With a live connection, a null dt throws
				// NullPointerException before any request goes out.
				prm.addDateValue( "OdDnia", dt.getTime() );
				// For storeId 0 or below the key is not sent at all, rather than sent with that
				// value.
				if( storeId > 0 )
					prm.addIntegerValue( "sklepId", new Integer(storeId) );

				TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
						TPcmReplCommWorker.SCSPcmReplCommandType.readSklepDzienRozl, prm );
				readStruct.listener = null;
				readStruct.run();

				if( readStruct.retErr != null ) 
					//Blad po stronie serwera
					throw readStruct.retErr;
				else 
					if( readStruct.retStruct != null )
						return readStruct.retStruct;
			}

			//Blad 
			if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		}		
		
		/**
		 * Pobiera zmiany w stanach magazynowych sklepu
		 * @param storeId Id sklepu dla ktorego pobieramy (dodawane tylko gdy wieksze od 0)
		 * @param dt - moment od ktorego przekazujemy rekordy
		 * @param towId - id ostatniego towaru ktory znamy
		 * @param pmId - id ostatniego PM ktory znamy
		 */
		
		public UdrStruct readSklepStanPrtMag( final int storeId, final IDateTime dt, final int towId, final int pmId ) throws EStoreServerDsException {
			//Odczyt
			if( (remoteRes!= null) && getConnectionStatus() ) {
				//Odczyt ze zdalnego serwera
				TBasicUdrStruct prm = new TBasicUdrStruct();        
				// This method logs no INFO entry on start, unlike the other reads. dt is
				// dereferenced here, so a null dt with a live connection throws
				// NullPointerException.
				prm.addDateValue( "OdDnia", dt.getTime() );
				prm.addIntegerValue( "OstTowId", new Integer(towId) );
				prm.addIntegerValue( "OstPmId", new Integer(pmId) );
				
				// For storeId 0 or below the key is not sent at all, rather than sent with that
				// value.
				if( storeId > 0 )
					prm.addIntegerValue( "sklepId", new Integer(storeId) );
								
				TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( 
					remoteRes, 
					locLog, 
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepStanPrtMag, 
					prm);
				readStruct.listener = null;
				readStruct.run();

				if( readStruct.retErr != null   ) 
					//Blad po stronie serwera
					throw readStruct.retErr;
				else if( readStruct.retStruct != null )
					return readStruct.retStruct;
			}
			
			//Blad 
			if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );	
			
		}
		
		
			/**
			 * Pobiera informacje ze zmianami w CentralaCentralHarmCeny
			 * @param harmId - id harmonogramu
			 * @param lastArtId - id ostatniego towaru ktory znamy
			 * @param table - nr seryjne sklepow
			 * @return - UdrStruct zwrocona przez serwer
			 * @throws EStoreServerDsException
			 */
			public UdrStruct readCentralaCentralHarmCeny( int harmId,
				int lastArtId, UdrTable table ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readCentralaCentralHarmCeny]" );

				if( (remoteRes!= null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					// harmId is autoboxed here rather than wrapped with new Integer. The value
					// sent is the same.
					prm.addIntegerValue( "HarmId", harmId );
					prm.addIntegerValue( "OstTowId", lastArtId );
					// table is added as given; this method neither checks it for null nor inspects
					// its rows.
					prm.addTableValue( "SklepNrSeryjne", table );
	
					TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes,
						locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readCentralaCentralHarmCeny, prm );
					readStruct.listener = null;
					readStruct.run();

					if( readStruct.retErr != null ) 
						//Blad po stronie serwera
						throw readStruct.retErr;
					// This is a separate if, not an else branch. Because the check above always
					// throws, the flow is the same as in the struct reads earlier in the class.
					if( readStruct.retStruct != null )
						return readStruct.retStruct;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			
			/**
			 * Pobiera informacje ze zmianami w HarmWpis
			 * @param dt - moment od ktorego przekazujemy rekordy
			 * @param lastId - id ostatniego rekordu ktory znamy
			 * @param table - nr seryjne sklepow
			 * @return - UdrClosableIterator - rekordy
			 * @throws EStoreServerDsException
			 */
			public UdrClosableIterator readCentralaCentralKolejnyHarmWpis( IDateTime dt, int lastId,
				UdrTable table ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readCentralaCentralKolejnyHarmWpis]" );

				if( (remoteRes != null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					// dt is dereferenced here. With a live connection, a null dt throws
					// NullPointerException before any request goes out.
					prm.addDateValue( "OstZmiana", dt.getTime() );
					prm.addIntegerValue( "LastHarmId", lastId );
					// table is added as given; this method neither checks it for null nor inspects
					// its rows.
					prm.addTableValue( "SklepNrSeryjne", table );
					
					TPcmReplClientLib.RunDbxReadIterator readIter = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readCentralaCentralKolejnyHarmWpis, prm );
					readIter.listener = null;
					readIter.run();
					if( readIter.retErr != null ) 
						//Blad po stronie serwera
						throw readIter.retErr;
					// The iterator is returned open and this method never closes it, so closing it
					// falls to the caller.
					if( readIter.retIter != null )
						return readIter.retIter;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( 
					Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( 
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			
			
		/**
			 * Pobiera informacje ze zmianami w HarmWpis
			 * @param dt - moment od ktorego przekazujemy rekordy
			 * @param lastId - id ostatniego rekordu ktory znamy
			 * @return - UdrClosableIterator - rekordy
			 * @throws EStoreServerDsException
			 */
			public UdrClosableIterator readKolejnyHarmWpis( IDateTime dt, int lastId )
				throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readKolejnyHarmWpis]" );

				if( (remoteRes != null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					// dt is dereferenced here. With a live connection, a null dt throws
					// NullPointerException before any request goes out.
					prm.addDateValue( "OstZmiana", dt.getTime() );
					prm.addIntegerValue( "LastHarmId", lastId );

					TPcmReplClientLib.RunDbxReadIterator readIter = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readKolejnyHarmWpis, prm );
					readIter.listener = null;
					readIter.run();
					if( readIter.retErr != null ) 
						//Blad po stronie serwera
						throw readIter.retErr;
					// The iterator is returned open and this method never closes it, so closing it
					// falls to the caller.
					if( readIter.retIter != null )
						return readIter.retIter;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			/**
			 * Pobiera informacje ze zmianami w HarmCeny
			 * @param harmId - id harmonogramu
			 * @param lastArtId - id ostatniego towaru ktory znamy
			 * @return - UdrStruct zwrocona przez serwer
			 * @throws EStoreServerDsException
			 */
			public UdrStruct readHarmCeny( int harmId, int lastArtId ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readHarmCeny]" );

				if( (remoteRes!= null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					prm.addIntegerValue( "HarmId", harmId );
					prm.addIntegerValue( "OstTowId", lastArtId );

					TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readHarmCeny, prm );
					readStruct.listener = null;
					readStruct.run();

					if( readStruct.retErr != null ) 
						//Blad po stronie serwera
						throw readStruct.retErr;
					// This is a separate if, not an else branch. Because the check above always
					// throws, the flow is the same as in the struct reads earlier in the class.
					if( readStruct.retStruct != null )
						return readStruct.retStruct;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			
			/**
			 * Pobiera formaty kodow wazonych
			 * @return - UdrClosableIterator - rekordy
			 * @throws EStoreServerDsException
			 */
			public UdrClosableIterator readFormatyKodowWazonych( ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readFormatyKodowWazonych]" );

				// No parameter struct is built for this read; null is handed to RunDbxReadIterator
				// as the parameter argument.
				if( (remoteRes != null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera

					TPcmReplClientLib.RunDbxReadIterator readIter = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readFormatyKodowWazonych, null );
					readIter.listener = null;
					readIter.run();
					if( readIter.retErr != null ) 
						//Blad po stronie serwera
						throw readIter.retErr;
					// The iterator is returned open and this method never closes it, so closing it
					// falls to the caller.
					if( readIter.retIter != null )
						return readIter.retIter;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			/**
			 * Pobiera wzorce receptur
			 * @param czyReceptury - czy pobierac receptury
			 * @param czyPrzesuniecia - czy pobierac przesuniecia
			 * @param czyZbiorcze - czy pobierac zbiorcze
			 * @return - UdrClosableIterator - rekordy
			 * @throws EStoreServerDsException
			 */
			public UdrClosableIterator readWzorceReceptur( boolean czyReceptury,
				boolean czyPrzesuniecia, boolean czyZbiorcze ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readWzorceReceptur]" );

				if( (remoteRes != null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					// Unlike the integer flag in readUzytkownikow, these three flags go as boolean
					// values under their own keys.
					prm.addBooleanValue( "CzyReceptury", czyReceptury );
					prm.addBooleanValue( "CzyPrzesuniecia", czyPrzesuniecia );
					prm.addBooleanValue( "CzyZbiorcze", czyZbiorcze );

					TPcmReplClientLib.RunDbxReadIterator readIter = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readWzorceReceptur, prm );
					readIter.listener = null;
					readIter.run();
					if( readIter.retErr != null ) 
						//Blad po stronie serwera
						throw readIter.retErr;
					// The iterator is returned open and this method never closes it, so closing it
					// falls to the caller.
					if( readIter.retIter != null )
						return readIter.retIter;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}

}
