package pl.com.galnolix.udrchannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

public class UdrChannelFactory {

	
	/**
	 * utwórz obiekt obsługujący połączenie asynchroniczne /stwórz obiekt jsonowy używający 2 separowanych kanałów - dla wejścia i wyjścia/
	 * @param input
	 * @param output
	 * @return
	 * @throws UdrChannelException 
	 */
	public static IAsynchUdrChannel createJsonAsynchUdrChannel(InputStream input, OutputStream output, boolean czyKontrolowacTransmisje) throws UdrChannelException {
		
		return new TJsonAsynchUdrChannel(input, output, czyKontrolowacTransmisje);
		
	}
		
	
	
	/**
	 * utwórz obiekt obsługujący połączenie asynchroniczne /stwórz obiekt jsonowy używający 2 separowanych kanałów - dla wejścia i wyjścia/ + plik debug
	 * @param input
	 * @param output
	 * @return
	 * @throws UdrChannelException 
	 */
	public static IAsynchUdrChannel createJsonAsynchUdrChannelDebug(InputStream input, OutputStream output, String utworzPlikDebug) throws UdrChannelException {

		try {
			// utwórz obiekt zapisujący plik debug
			TDebugOutputFile dFile = new TDebugOutputFile(utworzPlikDebug);
			
			return new TJsonAsynchUdrChannel(input, output, dFile);
		
		} catch (IOException e) {
			
			throw new UdrChannelException(e.getMessage(), e);
		}
	}
	
	
	
	/**
	 * utwórz obiekt obsługujący połączenie asynchroniczne /stwórz podstawowy bez kompresji/
	 * @param input
	 * @param output
	 * @return
	 * @throws UdrChannelException 
	 */
	public static IAsynchUdrChannel createAsynchUdrChannel(InputStream input, OutputStream output) throws UdrChannelException {
		
		return new TAsynchUdrChannel(input, output);
		
	}
	
	
	/**
	 * utwórz obiekt obsługujący połączenie asynchroniczne /stwórz z kompresją
	 * @param input
	 * @param output
	 * @return
	 * @throws UdrChannelException 
	 */
	public static IAsynchUdrChannel createAsynchUdrChannelCompressed(InputStream input, OutputStream output) throws UdrChannelException {


		return new TAsynchUdrChannel(input, output, true);
		
	}
	
	
	/**
	 * utwórz obiekt obsługujący połączenie asynchroniczne /stwórz z kompresją + pliki debug
	 * @param input
	 * @param output
	 * @return
	 * @throws UdrChannelException 
	 */
	public static IAsynchUdrChannel createAsynchUdrChannelCompressedDebug(InputStream input, OutputStream output, String utworzPlikDebug) throws UdrChannelException {

		try {
			// utwórz obiekt zapisujący plik debug
			TDebugOutputFile dFile = new TDebugOutputFile(utworzPlikDebug);
			
			return new TAsynchUdrChannel(input, output, true, dFile);
			
		} catch (IOException e) {
			
			throw new UdrChannelException(e.getMessage(), e);
		}
	}
	
	
	/**
	 * utwórz obiekt obsługujący połączenie asynchroniczne /stwórz podstawowy bez kompresji + pliki debug
	 * @param input
	 * @param output
	 * @return
	 * @throws UdrChannelException 
	 */
	public static IAsynchUdrChannel createAsynchUdrChannelDebug(InputStream input, OutputStream output, String utworzPlikDebug) throws UdrChannelException {

		try {
			// utwórz obiekt zapisujący plik debug
			TDebugOutputFile dFile = new TDebugOutputFile(utworzPlikDebug);
			
			return new TAsynchUdrChannel(input, output, dFile);
			
		} catch (IOException e) {
			
			throw new UdrChannelException(e.getMessage(), e);
		}
	}
	
	
	/**
	 * stwórz wyjątek o zadanym komunikacie
	 * @param aMsg
	 * @return
	 */
	public static UdrChannelException createUdrChannelException(String aMsg) {
		
		return new UdrChannelException(aMsg);
	}
	
	
	/**
	 * stwórz wyjątek zawierający inny istniejący wyjątek jako wyjątek incydentalny
	 * @param aMsg
	 * @param e
	 * @return
	 */
	public static UdrChannelException createUdrChannelException(String aMsg, Exception e) {
		
		return new UdrChannelException(aMsg, e);
	}

	

	/** dokonywanie exportu zadanej struktury na żądanie
	 * @param a
	 * @throws Exception
	 */
	public static void exportUdr(UdrStruct a, IUdrIdentifierConverter locConv, OutputStream s) throws Exception {

		TUdrToAndFromXml exporter = new TUdrToAndFromXml(locConv);
		
		// exportuj bez otoczki
		exporter.export(a, "", "", new TXmlOutputStream(s));
	}
	
	
	
	/** dokonywanie exportu zadanej struktury na żądanie + dokonywanie exportu opisu otoczki
	 * @param a
	 * @throws Exception
	 */
	public static void exportUdrFull(UdrStruct a, String pDesc, String pId, IUdrIdentifierConverter locConv, OutputStream s) throws Exception {

		TUdrToAndFromXml exporter = new TUdrToAndFromXml(locConv);
		
		// exportuj z otoczką
		exporter.export(a, pDesc, pId, new TXmlOutputStream(s));
	}

	
	
	
	/** dokonywanie importu zadanej struktury z żądania /udrStruktura bez otoczki - pakietu/
	 * @return
	 * @throws UdrChannelException
	 */
    public static UdrStruct importUdr(IUdrIdentifierConverter locConv, InputStream s) throws UdrChannelException {

		// reprezentacja sax'a na potrzeby reinterpretacji xml
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		// wyłącz encje zewnętrzne
		try {
			// These settings stop the parser from fetching external entities and DTDs named in
			// incoming XML; parsers that do not know a feature throw, and that is ignored.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser nie obsługuje tych ustawień
		}
		
    	SAXParser saxParser = null;
    	TUdrToAndFromXml importer = new TUdrToAndFromXml(locConv);
    	
    	UdrStruct _res = null;
    	EXmlConversionException _nestedExc = null;
    	

    	try {
    		
    		// pobierz parser
    		saxParser = factory.newSAXParser();
    		
    		// dokonaj parsowania strumienia doprowadzając go do momentu znalezienia zakończenia udrstruktury
    		// lub rezultatu końcowego
    		try {
    			// The wrapper keeps the parser from closing the caller's stream, so further
    			// packets can be read from the same stream after this one.
    			saxParser.parse(new TNonClosableInputStream(s), importer);
    		}
         	catch (SAXException e) {
         		// pakiet zakończony
         	}
    			
    		
            if (importer.isCompleted()) {
            
				// zwróć duplikat struktury
				_res = UdrFactory.duplicateUdrStruct(importer.getImportedUdr()); 
            
            } else {
            	
            	throw new UdrChannelException("Odebrany pakiet nie jest kompletny");
            }
            
    		
    	} catch (ParserConfigurationException | SAXException e) {
    	
    		throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
    
    	} catch (IOException e) {
    		
    		throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
        
    	} catch (EXmlConversionException e) {
    		
    		throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
        
    	} catch (UdrException e) {
    		
    		throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
        
    	}
		
    	return _res;
	}

	

	/**
	 * metoda importująca przyjęcie struktury wraz z odebraną otoczką o charakterze danych pakietu
	 * @param s
	 * @return
	 * @throws UdrChannelException
	 */
    public static IUdrPacket importUdrFull(IUdrIdentifierConverter locConv, InputStream s) throws UdrChannelException {

		// reprezentacja sax'a na potrzeby reinterpretacji xml
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		// wyłącz encje zewnętrzne
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser nie obsługuje tych ustawień
		}
		
    	SAXParser saxParser = null;
    	TUdrToAndFromXml importer = new TUdrToAndFromXml(locConv);
    	
    	TUdrPacket _resPakiet = null;
    	EXmlConversionException _nestedExc = null;
    	

    	try {
    		
    		// pobierz parser
    		saxParser = factory.newSAXParser();
    		
    		// dokonaj parsowania strumienia doprowadzając go do momentu znalezienia zakończenia udrstruktury
    		// lub rezultatu końcowego
    		try {
    			saxParser.parse(new TNonClosableInputStream(s), importer);
    		}
         	catch (SAXException e) {
         		// pakiet zakończony
         	}
    			
    		
            if (importer.isCompleted()) {
            
				// zwróć pakiet z opisem, strukturą i identyfikatorem
				_resPakiet = new TUdrPacket(importer.getPacketDesc(), importer.getImportedUdr(), importer.getPacketId());
            
            } else {
            
            	throw new UdrChannelException("Odebrany pakiet nie jest kompletny");
            }
            
    		
    	} catch (ParserConfigurationException | SAXException e) {
    	
    		throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
    
    	} catch (IOException e) {
    		
    		throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
        
    	} catch (EXmlConversionException e) {
    		
    		throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
        
    	}
		
    	return _resPakiet;

	}


    
    /**
     * Builds a converter backed by a new identifier factory, for passing to the import and export
     * methods.
     */
    public static IUdrIdentifierConverter createIdConverter() {
    	
    	return new TUdrIdConverter(TUdrIdFactory.createIdFactory());
    }
}
