/*
 * Loads a matrix format definition from a classpath resource or a disk file, parses it with SAX
 * into a TXMLHandler element tree, and then hands the root element to TMatrixFormat.createFromXML.
 * The stream is opened inside the try and closed in finally.
 */
package pl.com.galnolix.documentprinting.matrixprinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.utilities.xml.TXMLHandler;

public class TMatrixFormatSaving {
	
  public static TMatrixFormat readFormatFromFile( String formatFileName ) throws EDocumentPrintingException {
	
    InputStream formatInputStream = null;
    TXMLHandler xmlHandler = new TXMLHandler();
    
    try {
  	  //wczytaj plik xml
      XMLReader xmlReader = XMLReaderFactory.createXMLReader();
      //bez rozwijania zewnetrznych encji
      xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      xmlReader.setContentHandler( xmlHandler );
      xmlReader.setErrorHandler( xmlHandler );
      // A leading slash selects a classpath resource; any other name, such as "formats/inv.xml",
      // is opened as a file relative to the working directory.
      if( formatFileName.startsWith("/") )
        formatInputStream = new TMatrixFormatSaving().getClass().getResourceAsStream( formatFileName );
      else
        formatInputStream = new FileInputStream( new File(formatFileName) );
      InputSource inputSource = new InputSource( formatInputStream );
      xmlReader.parse( inputSource );
      
      //skonstruuj format dokumentu
      return TMatrixFormat.createFromXML( xmlHandler.getRootElement() );
    }
    catch( EDocumentPrintingException e ) {

  		// Format errors pass through unchanged so they are not wrapped twice; other exceptions are
  		// wrapped with the file name in the message.
  		throw e;
    }
    catch( Exception e ) {	
    	throw new EDocumentPrintingException( "B\u0142\u0105d podczas odczytu formatu wydruku z pliku " + formatFileName, e );
    }
    finally {
    	
      if( formatInputStream != null )
        try {
          // A close failure is ignored so it cannot replace the returned format or the exception
          // already thrown.
          formatInputStream.close();
        } catch( IOException e ) {
        }
    }
  }

  
}
