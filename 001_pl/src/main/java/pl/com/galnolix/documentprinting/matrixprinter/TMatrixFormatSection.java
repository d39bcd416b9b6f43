/*
 * Represents one section of a matrix format: its type, its name and the text lines it prints.
 * createFromXML reads the type and name attributes and collects the value of every "line" child in
 * document order, skipping other children.
 */
package pl.com.galnolix.documentprinting.matrixprinter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;
import pl.com.galnolix.utilities.xml.IXMLElement;

class TMatrixFormatSection {

	private final ESectionType sectionType;
	private final String sectionName;
	private final String[] lines;

	private TMatrixFormatSection( ESectionType sectionType, String sectionName, String[] lines ) {

		this.sectionType = sectionType;
		this.sectionName = sectionName;
		this.lines = lines;
  }

	/**
	 * kreuje obiekt definujacy sekcje odczytana z pliku xml
	 */
	static TMatrixFormatSection createFromXML( IXMLElement sectionElement ) throws EDocumentPrintingException {
	
		//wczytaj typ sekcji
		Attributes sectionAttributes = sectionElement.getAttributes();
		// valueOf needs the exact constant name, such as TableLine; a missing or unknown type
		// throws an unchecked exception that TMatrixFormat.createFromXML wraps.
		ESectionType sectionType = ESectionType.valueOf( sectionAttributes.getValue("type") );
		
		//wczytaj nazwe sekcji
		String sectionName = sectionAttributes.getValue("name");
		
		//wczytaj linie tekstu sekcji
		List<String> linesList = new ArrayList<String>();
		for( IXMLElement lineElement : sectionElement.getSubelements() ) {
			
			if( lineElement.getName().equals("line") )
				linesList.add( lineElement.getValue() );
		}
		String[] lines = linesList.toArray( new String[linesList.size()] ); 
		
		return new TMatrixFormatSection( sectionType, sectionName, lines ); 
  }

	ESectionType getSectionType() {
	
	  return sectionType;
  }

	String getSectionName() {
	
		return sectionName;
  }

	String[] getLines() {
	
		return lines;
  }
}
