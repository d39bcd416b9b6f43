/*
 * Static helpers for a replication command protocol that is carried in UDR structures. A request
 * is built by createUdr, which stores a command's wire name under "Function". An answer is read
 * with isResultOK, getParams and generateException, which look at its "Result", "Params" and
 * "Exception" fields. The generateUdr… methods turn exceptions into UDR structs and tables, and
 * the generateException…FromUdr methods turn them back. A cause chain is flattened into one
 * "CauseMessage" string, so a round trip rebuilds at most two levels of exception. The last method
 * reads a recipient number from a text file by searching for a tag.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/* Klasa impementująca funkcjonalność serwera replikacji rozproszonej */
public class TPcmReplCommWorker {
	
	/**
	 * Command codes of the protocol. Adding a constant also needs a case in getCommandName and a
	 * branch in getCommandByName, or that command cannot be sent or parsed.
	 */
	public enum SCSPcmReplCommandType {		
		startSession, 		
		stopSession,
		sendExceptionTab,
		sendAndReadTime,
		readAsortymenty,
		readJednMiary,
		readStawkiVat,
		readWaluty,
		readFormyPlatnPcm,
		readFormyPlatnPos7,
		readUzytkownicy,
		readSzablonyMenu,		
		readKategorie,
		readParametry,
		readArtykuly,
		readTowaryPelneDane,
		readTowaryTylkoCeny,
		readKorektyTowarow,
		readKontrahentow,
		readKorektyKontrahentow,
		readWzorceReceptur,
		readRegulyRabatowe,
		readKolejnyHarmWpis,
		readHarmCeny,
		readFormatyKodowWazonych,
		sendMagazynZeSklepu,
		sendUzytkownikaZeSklepu,
		sendWaluteZeSklepu,
		sendKaseZeSklepu,
		sendKontrahentaZeSklepu,
		sendArtykulZeSklepu,
		sendTowarZeSklepuPelneDane,
		sendTowarZeSklepuTylkoIstw,
		sendTowarZeSklepuTylkoCeny,
		sendDokumentZeSklepu,
		sendParagonZeSklepu,
		readKonfiguracjaReplikacji,
		readPlikiEdi,
		deletePlikiEdi,
		sendPlikEdi,
		sendPozDokZeSklepu,
		sendKoniecDokZeSklepu,
		sendCzasyReplikacji
	};	
		
	// --------------------------------
	private static class TLocExceptionInfo implements IStoreChainClientService.IStoreChainClientExceptionInfo {
		/**
		 * Moment of the exception, returned unchanged by getTime.
		 */
		private IDateTime locTime;
		/**
		 * Exception being reported. When rebuilt from UDR it is the result of
		 * generateExceptionFromUdr, so it can be null.
		 */
		private Throwable locTh;
		/**
		 * Holds both values as given, with no checks.
		 */
		public TLocExceptionInfo(IDateTime locTime, Throwable locTh) {
			this.locTime = locTime;
			this.locTh = locTh;
		}
		@Override
		public Throwable getThrowable() {
			return locTh;
		}
		@Override
		public IDateTime getTime() {
			return locTime;
		}
	}
			
	/**
	 * Nazwa zasobu:
	 * */
	public static String getResourceName() {
		// Fixed resource name, identical on every call.
		return "PcmReplResource";
	}
	
	/**
	 * Delegates to TUdrIdFactory, so each caller gets whatever factory that method produces.
	 */
	public static IUdrIdFactory createIdFactory() {
		return TUdrIdFactory.createIdFactory();
	}
	/**
	 * utworz kodowe nazwe rozkazu
	 * @param cmdType kod rozkazu
	 * @return String
	 * @throws EStoreServerConfigException
	 */	
	static String getCommandName(SCSPcmReplCommandType cmdType) throws EStoreServerConfigException	{
		// Each wire name is the constant's name with its first letter upper-cased, e.g.
		// readHarmCeny gives "ReadHarmCeny". Every constant has a case, so the default only fires
		// for a constant added without one. A null argument fails in the switch itself, before the
		// default is reached.
		switch (cmdType) {		
			case startSession: return new String("StartSession");
			case stopSession: return new String("StopSession");
			case sendAndReadTime: return new String("SendAndReadTime");
			case sendExceptionTab: return new String("SendExceptionTab");
			
			case readArtykuly: return new String("ReadArtykuly");
			case readAsortymenty: return new String("ReadAsortymenty");
			case readFormyPlatnPcm: return new String("ReadFormyPlatnPcm");
			case readFormyPlatnPos7: return new String("ReadFormyPlatnPos7");
			case readJednMiary: return new String("ReadJednMiary");
			case readKategorie: return new String("ReadKategorie");
			case readKontrahentow: return new String("ReadKontrahentow");
			case readKorektyKontrahentow: return new String("ReadKorektyKontrahentow");			
			case readKorektyTowarow: return new String("ReadKorektyTowarow");
			case readParametry: return new String("ReadParametry");
			case readRegulyRabatowe: return new String("ReadRegulyRabatowe");
			case readStawkiVat: return new String("ReadStawkiVat");			 
			case readSzablonyMenu: return new String("ReadSzablonyMenu");		         
			case readTowaryPelneDane: return new String("ReadTowaryPelneDane");
			case readTowaryTylkoCeny: return new String("ReadTowaryTylkoCeny");	
			case readUzytkownicy: return new String("ReadUzytkownicy");
			case readWaluty: return new String("ReadWaluty");		
			case readWzorceReceptur: return new String("ReadWzorceReceptur");
			case readFormatyKodowWazonych: return new String("ReadFormatyKodowWazonych");
			case readKolejnyHarmWpis: return new String("ReadKolejnyHarmWpis");
			case readHarmCeny: return new String("ReadHarmCeny");
				
			case sendArtykulZeSklepu: return new String("SendArtykulZeSklepu");
			case sendDokumentZeSklepu: return new String("SendDokumentZeSklepu");
			case sendPozDokZeSklepu: return new String("SendPozDokZeSklepu");
			case sendKoniecDokZeSklepu: return new String("SendKoniecDokZeSklepu");
			case sendKaseZeSklepu: return new String("SendKaseZeSklepu");			
			case sendKontrahentaZeSklepu: return new String("SendKontrahentaZeSklepu");			
			case sendMagazynZeSklepu: return new String("SendMagazynZeSklepu");			
			case sendParagonZeSklepu: return new String("SendParagonZeSklepu");
			case sendTowarZeSklepuPelneDane: return new String("SendTowarZeSklepuPelneDane");
			case sendTowarZeSklepuTylkoCeny: return new String("SendTowarZeSklepuTylkoCeny");
			case sendTowarZeSklepuTylkoIstw: return new String("SendTowarZeSklepuTylkoIstw");
			case sendUzytkownikaZeSklepu: return new String("SendUzytkownikaZeSklepu");
			case sendWaluteZeSklepu: return new String("SendWaluteZeSklepu");	
						
			case readKonfiguracjaReplikacji: return new String("ReadKonfiguracjaReplikacji");
			case readPlikiEdi: return new String("ReadPlikiEdi");
			case deletePlikiEdi: return new String("DeletePlikiEdi");
			case sendPlikEdi: return new String("SendPlikEdi");		
			case sendCzasyReplikacji: return new String("SendCzasyReplikacji");
		default: throw new EStoreServerConfigException("Nieprawidłowy typ rozkazu");
		}
	}	
	
	public static SCSPcmReplCommandType getCommandByName(String argCmdName) throws EStoreServerConfigException {
		// Reverse of getCommandName, tested branch by branch and ignoring case, so "startsession"
		// and "STARTSESSION" both give startSession. A null name throws NullPointerException at
		// this first comparison rather than the config exception below. compareToIgnoreCase()==0
		// here means the same as equalsIgnoreCase in the later branches.
		if (argCmdName.compareToIgnoreCase("StartSession")==0) return SCSPcmReplCommandType.startSession;
		else
		if (argCmdName.compareToIgnoreCase("StopSession")==0) return SCSPcmReplCommandType.stopSession;
		else
		if (argCmdName.compareToIgnoreCase("SendAndReadTime")==0) return SCSPcmReplCommandType.sendAndReadTime;
		else
		if (argCmdName.compareToIgnoreCase("SendExceptionTab")==0) return SCSPcmReplCommandType.sendExceptionTab;
		else
		if (argCmdName.equalsIgnoreCase("ReadArtykuly")) return SCSPcmReplCommandType.readArtykuly;
		else
		if (argCmdName.equalsIgnoreCase("ReadAsortymenty")) return SCSPcmReplCommandType.readAsortymenty;
		else
		if (argCmdName.equalsIgnoreCase("ReadFormyPlatnPcm")) return SCSPcmReplCommandType.readFormyPlatnPcm;
		else
		if (argCmdName.equalsIgnoreCase("ReadFormyPlatnPos7")) return SCSPcmReplCommandType.readFormyPlatnPos7;
		else
		if (argCmdName.equalsIgnoreCase("ReadJednMiary")) return SCSPcmReplCommandType.readJednMiary;
		else
		if (argCmdName.equalsIgnoreCase("ReadKategorie")) return SCSPcmReplCommandType.readKategorie;
		else
		if (argCmdName.equalsIgnoreCase("ReadKontrahentow")) return SCSPcmReplCommandType.readKontrahentow;
		else
		if (argCmdName.equalsIgnoreCase("ReadKorektyKontrahentow")) return SCSPcmReplCommandType.readKorektyKontrahentow;
		else
		if (argCmdName.equalsIgnoreCase("ReadKorektyTowarow")) return SCSPcmReplCommandType.readKorektyTowarow;
		else
		if (argCmdName.equalsIgnoreCase("ReadParametry")) return SCSPcmReplCommandType.readParametry;
		else
		if (argCmdName.equalsIgnoreCase("ReadRegulyRabatowe")) return SCSPcmReplCommandType.readRegulyRabatowe;
		else
		if (argCmdName.equalsIgnoreCase("ReadStawkiVat")) return SCSPcmReplCommandType.readStawkiVat;
		else
		if (argCmdName.equalsIgnoreCase("ReadSzablonyMenu")) return SCSPcmReplCommandType.readSzablonyMenu;
		else
		if (argCmdName.equalsIgnoreCase("ReadTowaryPelneDane")) return SCSPcmReplCommandType.readTowaryPelneDane;
		else
		if (argCmdName.equalsIgnoreCase("ReadTowaryTylkoCeny")) return SCSPcmReplCommandType.readTowaryTylkoCeny;
		else
		if (argCmdName.equalsIgnoreCase("ReadUzytkownicy")) return SCSPcmReplCommandType.readUzytkownicy;
		else
		if (argCmdName.equalsIgnoreCase("ReadWaluty")) return SCSPcmReplCommandType.readWaluty;
		else
		if (argCmdName.equalsIgnoreCase("ReadWzorceReceptur")) return SCSPcmReplCommandType.readWzorceReceptur;
		else
		if (argCmdName.equalsIgnoreCase("ReadFormatyKodowWazonych")) return SCSPcmReplCommandType.readFormatyKodowWazonych;
		else
		if (argCmdName.equalsIgnoreCase("ReadKolejnyHarmWpis")) return SCSPcmReplCommandType.readKolejnyHarmWpis;
		else
		if (argCmdName.equalsIgnoreCase("ReadHarmCeny")) return SCSPcmReplCommandType.readHarmCeny;
									
		else
		if (argCmdName.equalsIgnoreCase("SendArtykulZeSklepu")) return SCSPcmReplCommandType.sendArtykulZeSklepu;
		else
		if (argCmdName.equalsIgnoreCase("SendDokumentZeSklepu")) return SCSPcmReplCommandType.sendDokumentZeSklepu;
		else
		if (argCmdName.equalsIgnoreCase("SendPozDokZeSklepu")) return SCSPcmReplCommandType.sendPozDokZeSklepu;
		else
		if (argCmdName.equalsIgnoreCase("SendKoniecDokZeSklepu")) return SCSPcmReplCommandType.sendKoniecDokZeSklepu;						
		else
		if (argCmdName.equalsIgnoreCase("SendKaseZeSklepu")) return SCSPcmReplCommandType.sendKaseZeSklepu;			
		else
		if (argCmdName.equalsIgnoreCase("SendKontrahentaZeSklepu")) return SCSPcmReplCommandType.sendKontrahentaZeSklepu;			
		else
		if (argCmdName.equalsIgnoreCase("SendMagazynZeSklepu")) return SCSPcmReplCommandType.sendMagazynZeSklepu;			
		else
		if (argCmdName.equalsIgnoreCase("SendParagonZeSklepu")) return SCSPcmReplCommandType.sendParagonZeSklepu;
		else
		if (argCmdName.equalsIgnoreCase("SendTowarZeSklepuPelneDane")) return SCSPcmReplCommandType.sendTowarZeSklepuPelneDane;		
		else
		if (argCmdName.equalsIgnoreCase("SendTowarZeSklepuTylkoCeny")) return SCSPcmReplCommandType.sendTowarZeSklepuTylkoCeny;		
		else
		if (argCmdName.equalsIgnoreCase("SendTowarZeSklepuTylkoIstw")) return SCSPcmReplCommandType.sendTowarZeSklepuTylkoIstw;		
		else
		if (argCmdName.equalsIgnoreCase("SendUzytkownikaZeSklepu")) return SCSPcmReplCommandType.sendUzytkownikaZeSklepu;		
		else
		if (argCmdName.equalsIgnoreCase("SendWaluteZeSklepu")) return SCSPcmReplCommandType.sendWaluteZeSklepu;
		else				
		if (argCmdName.equalsIgnoreCase("ReadKonfiguracjaReplikacji")) return SCSPcmReplCommandType.readKonfiguracjaReplikacji;			
		else
		if (argCmdName.equalsIgnoreCase("ReadPlikiEdi")) return SCSPcmReplCommandType.readPlikiEdi;
		else				
		if (argCmdName.equalsIgnoreCase("DeletePlikiEdi")) return SCSPcmReplCommandType.deletePlikiEdi;		
		else
		if (argCmdName.equalsIgnoreCase("SendPlikEdi")) return SCSPcmReplCommandType.sendPlikEdi;
		else
		if (argCmdName.equalsIgnoreCase("SendCzasyReplikacji")) return SCSPcmReplCommandType.sendCzasyReplikacji;
						
		// Reached only when no branch matched. The unknown name is put into the message to help
		// diagnosis.
		throw new EStoreServerConfigException("Nieprawidłowa nazwa rozkazu: "+argCmdName);
	}
	
	/**
	 * @param argCmdType identyfikator rozkazu
	 * @return Udr struktura rozkazu
	 * @throws EStoreServerConfigException
	 */	
	public static TBasicUdrStruct createUdr(SCSPcmReplCommandType argCmdType) throws EStoreServerConfigException {
	    // The request holds only the "Function" field. Command arguments are added by callers,
	    // presumably under "Params", which getParams reads on the receiving side.
	    TBasicUdrStruct result = new TBasicUdrStruct();
	    // Throws EStoreServerConfigException for a command without a wire name, so no request is
	    // built for it.
	    result.addStringValue("Function", TPcmReplCommWorker.getCommandName(argCmdType)); 	     
		return result;
	}
	/**	 
	 * @param argAnswerUdr odpowiedz z serwera replikacji
	 * @return boolean
	 */
	public static boolean isResultOK(UdrStruct argAnswerUdr) {
		// Only an explicit true in "Result" counts as success. A false value gives false, and so
		// does a missing or unreadable field, which raises UdrException and is mapped to false
		// here.
		try {
			if (argAnswerUdr.getFieldBooleanValue("Result")) return true;
		} catch (UdrException e) { return false; }
		return false;		
	}
		
	/**	
	 * @param argUdr struktura rozkazu
	 * @return UdrStruct
	 * @throws UdrException
	 */
	public static UdrStruct getParams(UdrStruct argUdr) throws UdrException{
		// Returns the nested "Params" struct. A missing field raises UdrException, which is left
		// to the caller.
		return argUdr.getFieldStructValue("Params");
	}
		
	/** generuj wyjatek na podstawie struktury UDR
	 * @param argAnswerUdr odpowiedz z serwera replikacji
	 * @throws EStoreServerDsException
	 */
	public static void generateException(UdrStruct argAnswerUdr) throws EStoreServerDsException {
    	// Throws only when the answer holds an "Exception" struct with a "Message" field. In every
    	// other case the method returns normally, including when the struct is missing or a read
    	// fails, so a normal return does not prove the answer succeeded.
    	try {		
			String locMessage = null;
			String locCauseMessage = null;
	    	// A missing "Exception" field raises UdrException here, which the empty catch
	    	// swallows.
	    	UdrStruct locExcStruct = argAnswerUdr.getFieldStructValue("Exception");
			if (locExcStruct.hasField("Message")) locMessage = locExcStruct.getFieldStringValue("Message");
			if (locExcStruct.hasField("CauseMessage")) locCauseMessage = locExcStruct.getFieldStringValue("CauseMessage");
			if (locMessage != null) {
				EStoreServerDsException locExc;
				// The cause text becomes a plain Exception with no further chain, mirroring the
				// flattening done by generateUdrFromException.
				if (locCauseMessage!=null) locExc = new EStoreServerDsException(locMessage, new Exception(locCauseMessage));
				else locExc = new EStoreServerDsException(locMessage);
				throw locExc;
			}
		} catch (UdrException e) {}
	}
	
	/** wygeneruj strukture do przekazania wyjatku
	 * @param e wyjatek
	 * @return UdrStruct
	 */
    public static UdrStruct generateUdrFromException(Exception e) {
    	// Counterpart of generateException: the message goes under "Message" and the messages of
    	// the whole cause chain go into one "CauseMessage" string.
    	TBasicUdrStruct result = new TBasicUdrStruct();    	
    	String locCauseMessage = "";
    	result.addStringValue("Message", e.getMessage());
    	Throwable th = e.getCause();
    	// Walks every cause and appends each message followed by the platform line separator.
    	// Example: e caused by A("x") caused by B("y") gives "x", separator, "y", separator. A
    	// null message is appended as the text "null" by Java string concatenation.
    	while (th != null) {
    		locCauseMessage += th.getMessage();
        	locCauseMessage += System.getProperty("line.separator"); 
    		th = th.getCause();
    	}
    	// Every loop pass adds a separator, so the length is non-zero exactly when e has a cause.
    	// "CauseMessage" is therefore present only for exceptions that have one.
    	if (locCauseMessage.length() > 0) result.addStringValue("CauseMessage", locCauseMessage);
    	return result;
    }
   
    /**
     * Same encoding as generateUdrFromException, accepting any Throwable so Errors can be reported
     * too.
     */
    public static UdrStruct generateUdrFromThrowable(Throwable e) {
    	TBasicUdrStruct result = new TBasicUdrStruct();    	
    	String locCauseMessage = "";
    	result.addStringValue("Message", e.getMessage());
    	Throwable th = e.getCause();
    	while (th != null) {
    		locCauseMessage += th.getMessage();
        	locCauseMessage += System.getProperty("line.separator"); 
    		th = th.getCause();
    	}
    	if (locCauseMessage.length() > 0) result.addStringValue("CauseMessage", locCauseMessage);
    	return result;
    }

    public static UdrTable generateUdrTabFromException(Exception[] tabE) throws UdrException{
    	// Elements are STRUCTs, one per exception, in array order. An empty array gives an empty
    	// table.
    	TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    	for (int i=0; i<tabE.length; i++)
    		result.addElement(generateUdrFromException(tabE[i]));    	
    	return result;
    }
    
    public static UdrTable generateUdrTabFromException(Throwable[] tabE) throws UdrException {
    	// Throwable overload of the method above, encoding each element with
    	// generateUdrFromThrowable.
    	TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    	for (int i=0; i<tabE.length; i++)
    		result.addElement(generateUdrFromThrowable(tabE[i]));
    	return result;
    }
    
    /**
     * Each element pairs the encoded throwable under "Exception" with its moment under "Time".
     * generateExceptionInfoTabFromUdrTable reads these two names back, so they must stay in step.
     */
    public static UdrTable generateUdrTabFromExceptionInfo(IStoreChainClientService.IStoreChainClientExceptionInfo[] tabE) throws UdrException {
    	TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    	for (int i=0; i<tabE.length; i++) {
    		TBasicUdrStruct elem = new TBasicUdrStruct();
    		elem.addStructValue("Exception", generateUdrFromThrowable(tabE[i].getThrowable()));
    		// Stores the value returned by the IDateTime's getTime as the UDR date field.
    		elem.addDateValue("Time", tabE[i].getTime().getTime());
    	    result.addElement(elem);
    	}
    	return result;
    }
    
    /** przygotuj obiekt wyjatku z opisu UDR wyjatku
     * @param argUdr opis UDR wyjatku
     * @return wyjatek lub null, gdy brak komunikatu
     */
    public static Exception generateExceptionFromUdr(UdrStruct argUdr) {
    	// Returns null when "Message" is absent or any field read fails, so callers must expect
    	// null entries. A present "CauseMessage" becomes a single cause holding the whole joined
    	// text.
    	try {
    		String locMessage = null;
			String locCauseMessage = null;
			if (argUdr.hasField("Message")) locMessage = argUdr.getFieldStringValue("Message");
			if (argUdr.hasField("CauseMessage")) locCauseMessage = argUdr.getFieldStringValue("CauseMessage");
			if (locMessage == null) return null;
			else {
				Exception locExc;
				if (locCauseMessage != null)  locExc = new Exception(locMessage, new Exception(locCauseMessage));				
				else locExc = new Exception(locMessage);
				return locExc;
			}
    	} catch (UdrException e) { return null; }    	
    }
    // zbuduj wyjatki na podstawie struktury UDR
    public static Exception[] generateExceptionTabFromUdrTable(UdrTable argTab) {
    	// The array has one slot per table element, in table order. A slot stays null where
    	// generateExceptionFromUdr returned null.
    	Exception[] result = new Exception[argTab.getCount()];
    	for (int i=0; i<argTab.getCount(); i++) {
    		// Assumes every element is a UdrStruct; any other element type raises
    		// ClassCastException.
    		result[i] = generateExceptionFromUdr((UdrStruct)argTab.getValue(i));
    	}
    	return result;
    }

    /**
     * Unlike generateExceptionTabFromUdrTable, a missing "Time" or "Exception" field is not caught
     * and propagates to the caller. Only the inner message fields fall back to a null exception.
     */
    public static IStoreChainClientService.IStoreChainClientExceptionInfo[] generateExceptionInfoTabFromUdrTable(UdrTable argTab) throws Exception {
    	IStoreChainClientService.IStoreChainClientExceptionInfo[] result = new IStoreChainClientService.IStoreChainClientExceptionInfo[argTab.getCount()];
    	for (int i=0; i<argTab.getCount(); i++) {
    		// The stored date is wrapped back into an IDateTime through TDateTimeFactory.
    		IDateTime time = TDateTimeFactory.createDateTime( ((UdrStruct)argTab.getValue(i)).getFieldDateValue("Time") );
    		Exception exc = generateExceptionFromUdr( ((UdrStruct)argTab.getValue(i)).getFieldStructValue("Exception"));
    		result[i] = new TLocExceptionInfo(time, exc);
    	}
    	return result;
    }
        
	/**
	 * Each element must be an Integer. Any other type raises ClassCastException, and a null
	 * element raises NullPointerException when it is unboxed.
	 */
	public static int[] generateVersionTabFromUdrTab(UdrTable argTab) {
		int[] result = new int[argTab.getCount()];
    	for (int i=0; i<argTab.getCount(); i++) {
    		result[i] = ((Integer)argTab.getValue(i)).intValue();
    	}
    	return result;
	}
	
	/**
	 * Odczytuje odbiorce ze strukury pliku EDI
	 * @param arg0 sciezka do pliku
	 * @return Odbiorca
	 */
	public static int ediOdczytajNrOdbiorcy(String arg0) throws FileNotFoundException {				    																
        // Opened read-only, outside the try block, so a missing file surfaces as
        // FileNotFoundException instead of -1.
        RandomAccessFile plikEdi = new RandomAccessFile(arg0,"r");
        try
        {
          // -1 is returned when no line holds the tag or when reading or parsing fails.
          int result = -1;
          // Kept in lower case because it is matched against a lower-cased copy of each line,
          // which makes the search ignore case.
          String odbiorcaTag = "nrodbiorcywsiecisklepow:";
          String linia = plikEdi.readLine();
          String lowerCasedLinia;
          while ( linia != null )
          {
            lowerCasedLinia = linia.toLowerCase();          								
	        // Only the first line containing the tag is used, because of the break below.
	        int i = lowerCasedLinia.indexOf(odbiorcaTag);			
	        if ( i != -1 )
	        {
	          // The number is taken from everything after the tag on the original line, trimmed.
	          // Example: "NrOdbiorcyWSieciSklepow: 17" gives 17. Any text after the number makes
	          // parseInt fail, and the catch below turns that into -1.
	          result = Integer.parseInt(linia.substring(i + odbiorcaTag.length()).trim());
	          break;
	        }	       
			linia = plikEdi.readLine(); 
		  }
          return result;
        } catch (Throwable e) {
        	e.printStackTrace();
        	return -1;
        }        
        finally
        {
        	// Runs on every path after the file was opened, so the file handle is released even
        	// when parsing fails. A failure to close is only printed.
        	try {
			  plikEdi.close();
			} catch (IOException e) {
			  e.printStackTrace();
			}
        }       		  
	}
		
}
