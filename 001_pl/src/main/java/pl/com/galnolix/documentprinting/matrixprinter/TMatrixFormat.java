/*
 * Holds a matrix-printer document format parsed from an XML element: the copy names and an ordered
 * array of text sections. The constructor is private, so createFromXML is the only way to build
 * one; it checks the file version, splits the copies attribute on commas and turns each "section"
 * child into a TMatrixFormatSection. The getters are package-private and return the stored arrays
 * themselves.
 */
package pl.com.galnolix.documentprinting.matrixprinter;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TMatrixFormat
{
	/**
	 * Wspierana przez program wersja formatu plikow definiujacych dokumenty
	 */
	private static final int CURRENT_FORMAT_FILE_VERSION = 1;
	
	private final String[] copies;
	private final TMatrixFormatSection[] sections;
	
	private TMatrixFormat( String[] copies, TMatrixFormatSection[] sections ) {
		this.copies = copies;
		this.sections = sections;
	}
	
	static TMatrixFormat createFromXML( IXMLElement formatElement ) throws EDocumentPrintingException {
		
		try {
			//wczytaj wersje formatu
			int formatFileVersion = Integer.valueOf(formatElement.getAttributes().getValue( "fileVersion" ));
			// Any version up to the current one passes, so fileVersion 2 is rejected while 1 or 0
			// is accepted.
			if( formatFileVersion > CURRENT_FORMAT_FILE_VERSION )
				throw new EDocumentPrintingException("Nieznana wersja formatu wydruku: " + formatFileVersion);

			//wczytaj nazwy kopii
			String[] copies = TTools.strSplit( formatElement.getAttributes().getValue("copies"), "," );
	      
	      //wczytaj sekcje
			List<TMatrixFormatSection> sectionsList = new ArrayList<TMatrixFormatSection>();
	      for( IXMLElement sectionElement : formatElement.getSubelements() ) {
	      	
	      	if( sectionElement.getName().equals("section") )
	      		sectionsList.add( TMatrixFormatSection.createFromXML(sectionElement) );
	      }
	      TMatrixFormatSection[] sections = sectionsList.toArray(new TMatrixFormatSection[sectionsList.size()]); 
	      
	      return new TMatrixFormat( copies, sections );
		}		
	  catch( Throwable e ) {
	  	// Every failure lands here, including a missing or non-numeric fileVersion and the version
	  	// exception thrown above, which ends up as the cause of this one.
	  	throw new EDocumentPrintingException( "B\u0142\u0105d odczytu formatu dokumentu", e ); 
	  }
  }

	TMatrixFormatSection[] getSections() {
	
		return sections;
	}

	String[] getCopies() {
	
	  return copies;
  }
}
