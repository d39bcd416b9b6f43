/*
 * Writes a print format (copy names, width, fit-to-page flag, format version and a tree of
 * sections holding positioned fields) to an indented UTF-8 XML file, and reads such a file back
 * into a format object. Saving walks the format depth first and emits one format element, nested
 * section elements and one empty field element per field. Each field element carries all of its
 * data in attributes. Reading runs a SAX parse in which TLocReadHandler rebuilds the section tree
 * in mutable TSection nodes, turns each top-level node into a factory-made section when it closes,
 * and builds a TDocumentFormat when the format element closes. The attribute names written by the
 * saving methods must match those each parse method looks up, so a change on one side needs the
 * same change on the other.
 */
package pl.com.galnolix.documentprinting.formats;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFormatFieldType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBoxLine;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldImage;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldImageDynamic;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldLine;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldTextStatic;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Klasa zapisu formatu wydruku Documents do pliku
 */
class TFormatFileSaving {
    /**
     * Written as the fileVersion attribute of every saved file; the reader treats a missing
     * fileVersion as 1 and reads fitToPageWidth and formatVersion only when the value is above 1.
     */
    private static final int CURRENT_FORMAT_FILE_VERSION = 3; 	//wersja formatu pliku

	/**
	 * Zapisuje plik formatu wydruku do wskazanej ścieżki
	 * @param format Format wydruku dokumentu
	 */
	void  saveFormatToFile(IDocumentFormat format, String  fileName) throws EDocumentPrintingException{
		// Declared outside the try so the catch block can close a stream opened before a failure;
		// any exception, including a SAXException from the serializer or one thrown by the
		// format's getters, is rethrown as EDocumentPrintingException naming the file.
		FileOutputStream strm = null;
		try{
			File f = new File(fileName);
			strm = new FileOutputStream(f);

			OutputFormat of = new OutputFormat( "XML", "UTF-8", true );
	        AttributesImpl atts = new AttributesImpl();

	        of.setIndenting(true);
	        XMLSerializer serializer = new XMLSerializer( strm, of );
	        ContentHandler hd = serializer.asContentHandler();

	        hd.startDocument();

	        // The attributes object is reused for the root element and later for nothing else
	        // here, so it starts empty before the root attributes are added.
	        atts.clear();

	        //Informacja o wersji pliku (atrybutu najwyższego poziomu) i formatu
	        atts.addAttribute("", "", "fileVersion", "", String.valueOf(CURRENT_FORMAT_FILE_VERSION));
	        atts.addAttribute("", "", "formatVersion", "", String.valueOf(format.getFormatVersion()));
	        atts.addAttribute("", "", "width", "", String.valueOf(format.getWidth()));
	        atts.addAttribute("", "", "fitToPageWidth", "", String.valueOf(format.getFitToPageWidth()));

	        // Copy names are joined into one comma-separated attribute, e.g. names "A,1" and "B"
	        // become "A.1,B"; a comma inside a name becomes a dot because the reader splits the
	        // attribute on commas, so such a name comes back with a dot. An empty name list yields
	        // an empty string.
	        StringBuilder copies = new StringBuilder();
			for( String copy : format.getCopiesNames() ){
				//przecinek jest separatorem nazw kopii, stąd w nazwie jest zmieniany na .
				String copynormalized = copy.replace(',', '.');
				copies.append(copynormalized + ",");
			}
			//ostatni przecinek
			if (copies.length() > 0 && copies.charAt(copies.length()-1)==',') copies.deleteCharAt(copies.length()-1);

	        atts.addAttribute("", "", "copies", "", convertPlOut(copies.toString()));
	        hd.startElement("","","format",atts);
	        // Sections are written in array order inside the format element, and the reader
	        // appends top-level sections to its list in that same order.
	        for( IDocumentFormatSection section : format.getSections() ){
	        	addSection(section, hd);
	        }

	        hd.endElement("","","format");
			hd.endDocument();

			// Closed here on success; the catch closes it only on failure and ignores a second
			// IOException so the original exception is the one reported.
			strm.close();
		} catch (Exception e) {
			if( strm != null ){
				try {strm.close(); }catch (IOException e2) {}
			}
			// The cause is kept, so the serializer or getter failure stays available to the
			// caller.
			throw new EDocumentPrintingException("Błąd podczas zapisu formatu wydruku do pliku " + fileName, e);
		}
	}

	/**
	 * Writes one section element, then its fields as empty field elements, then its subsections
	 * recursively inside it, so the XML nesting mirrors the section tree. The section element is
	 * started before atts is cleared and refilled for each field, so the section's own attributes
	 * are handed to the handler first.
	 */
	private void addSection(IDocumentFormatSection section, ContentHandler hd) throws SAXException{
		AttributesImpl atts = new AttributesImpl();
    	atts.clear();
        atts.addAttribute("", "", "type", "", section.getSectionType().toString());
        // Height and width go out as decimal integers and both flags as true or false, matching
        // the Integer.valueOf and Boolean.valueOf calls in the reader.
        atts.addAttribute("", "", "height", "", new Integer(section.getHeight()).toString());
        atts.addAttribute("", "", "width", "", new Integer(section.getWidth()).toString());
        atts.addAttribute("", "", "isPageLeadSection", "", String.valueOf(section.isPageLeadSection()));
        atts.addAttribute("", "", "printSectionBodyOnSubpages", "", String.valueOf(section.printSectionBodyOnSubpages()));
        atts.addAttribute("", "", "name", "", section.getName());
        hd.startElement("", "", "section", atts);

        // Every field gets the common attributes type, posX, posY, dynName, colorARGB and anchor;
        // the switch then adds the attributes for its kind, and a field whose object does not
        // implement the interface matching its type keeps only the common ones.
        for (IDocumentFormatFieldBase field : section.getFields()) {
        	atts.clear();
        	atts.addAttribute("", "", "type", "", field.getType().toString());
        	atts.addAttribute("", "", "posX", "", new Integer(field.getPosition().x).toString());
        	atts.addAttribute("", "", "posY", "", new Integer(field.getPosition().y).toString());

        	atts.addAttribute("", "", "dynName", "", field.getFieldDynamicReference());

        	Color color = field.getColor();
        	// Each channel is written as two upper-case hex digits in alpha, red, green, blue
        	// order, e.g. alpha 255 with red 255, green 0, blue 0 gives "FFFF0000".
        	atts.addAttribute("", "", "colorARGB", "",String.format("%02X%02X%02X%02X", color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()) ); //kolor zapisany szesnastkowo jako AARRGGBB

        	atts.addAttribute("", "", "anchor", "", field.getAnchor().toString());
        	// Copy name, page number and page count fields share the static text writer, so they
        	// carry text, width, justify and font attributes like plain static text.
        	switch(field.getType()){
        		case ftStaticText:
        			if(field instanceof IDocumentFormatFieldTextStatic){
        				addAttributes(((IDocumentFormatFieldTextStatic)field), atts);
        			}
        			break;
        		case ftDynamicText:
        			if(field instanceof IDocumentFormatFieldText){
        				addAttributes((IDocumentFormatFieldText)field, atts);
        			}
        			break;
        		case ftCopyName:
                	if(field instanceof IDocumentFormatFieldTextStatic ){
        				addAttributes(((IDocumentFormatFieldTextStatic)field),atts);
        			}
                	break;
        		case ftPageNo:
        				if(field instanceof IDocumentFormatFieldTextStatic){
        					addAttributes(((IDocumentFormatFieldTextStatic)field),atts);
        				}
        				break;
                case ftPageCount:
        				if(field instanceof IDocumentFormatFieldTextStatic){
        					addAttributes(((IDocumentFormatFieldTextStatic)field),atts);
        				}
        				break;
        		case ftBoxLine:
        			if(field instanceof IDocumentFormatFieldBoxLine){
        				addAttributes((IDocumentFormatFieldBoxLine)field,atts);
        			}
        			break;
        		case ftLine:
        			if(field instanceof IDocumentFormatFieldLine){
        				addAttributes((IDocumentFormatFieldLine)field,atts);
        			}
        			break;
        		case ftImage:
        			if(field instanceof IDocumentFormatFieldImage){
        				addAttributes((IDocumentFormatFieldImage)field,atts);
        			}
        			break;
        		case ftImageDynamic:
        			if(field instanceof IDocumentFormatFieldImageDynamic){
        				addAttributes((IDocumentFormatFieldImageDynamic)field,atts);
        			}
        			break;
        		case ftBarcode:
        			if(field instanceof IDocumentFormatFieldBarcode){
        				addAttributes((IDocumentFormatFieldBarcode)field,atts);
        			}
        			break;
        	}
        	// All field data lives in attributes, so the element is closed right after it is
        	// opened.
        	hd.startElement("", "", "field", atts);
        	hd.endElement("", "", "field");
        }

        // Subsections follow all fields of the section; on reading, a nested section element makes
        // the open section the new one's parent.
        for (IDocumentFormatSection subsection : section.getSubsections())
        	addSection(subsection, hd);

        hd.endElement("", "",  "section");
	}

	/**
	 * Used for dynamic text: the text attribute is written empty because the shown value comes
	 * from the dynName reference among the common attributes. Font style and size go out as
	 * decimal integers, which parseDynamicText reads back with Integer.valueOf.
	 */
	private void addAttributes(IDocumentFormatFieldText idfft, AttributesImpl atts){
		atts.addAttribute("", "", "text", "", "");
		atts.addAttribute("", "", "width", "", Integer.toString(idfft.getWidth()));
		atts.addAttribute("", "", "justify", "", idfft.getJustify().toString());

		atts.addAttribute("", "", "fntName", "", idfft.getFont().getName());
		atts.addAttribute("", "", "fntStyle", "", Integer.toString(idfft.getFont().getStyle()));
		atts.addAttribute("", "", "fntSize", "", Integer.toString(idfft.getFont().getSize()));
	}

	/**
	 * Type and rotation are written as enum strings, height as an integer, strap width through
	 * Double.toString so a fractional width such as 0.5 survives, and the description flag as true
	 * or false.
	 */
	private void addAttributes(IDocumentFormatFieldBarcode idffb, AttributesImpl atts){
		atts.addAttribute("", "", "bcdType", "", idffb.getBcdType().toString());
		atts.addAttribute("", "", "bcdHeight", "", Integer.toString(idffb.getHeight()));
		atts.addAttribute("", "", "bcdStrapWidth", "", Double.toString(idffb.getStrapWidth()));
		atts.addAttribute("", "", "bcdRotation", "", idffb.getRotation().toString());
		atts.addAttribute("", "", "isEanDescriptionUnder", "", Boolean.toString(idffb.isEanDescriptionUnder()) );
	}

	/**
	 * Static text writer, also used for copy name, page number and page count fields; the field
	 * value is passed through convertPlOut before being stored as text.
	 */
	private void addAttributes(IDocumentFormatFieldTextStatic idffts,AttributesImpl atts) {
		atts.addAttribute("", "", "text", "",convertPlOut(idffts.getFieldValue()) );
		atts.addAttribute("", "", "width", "", Integer.toString(idffts.getWidth()));
		atts.addAttribute("", "", "justify", "", idffts.getJustify().toString());

		atts.addAttribute("", "", "fntName", "", idffts.getFont().getName());
		atts.addAttribute("", "", "fntStyle", "", Integer.toHexString(idffts.getFont().getStyle()));
		atts.addAttribute("", "", "fntSize", "", Integer.toString(idffts.getFont().getSize()));
	}

	/**
	 * The box size is split into sizeX and sizeY from its Dimension, plus the border thickness;
	 * parseBox reads the same three names.
	 */
	private void addAttributes(IDocumentFormatFieldBoxLine idffbl, AttributesImpl atts) {
		atts.addAttribute("", "", "sizeX", "", Integer.toString(idffbl.getSize().width));
		atts.addAttribute("", "", "sizeY", "", Integer.toString(idffbl.getSize().height));
		atts.addAttribute("", "", "thickness", "", Integer.toString(idffbl.getThickness()));
	}

	/**
	 * A line is stored as its start (the common posX and posY) and its end point endX and endY,
	 * plus thickness.
	 */
	private void addAttributes(IDocumentFormatFieldLine idffl, AttributesImpl atts) {
		atts.addAttribute("", "", "endX", "", Integer.toString(idffl.getPositionEnd().x));
		atts.addAttribute("", "", "endY", "", Integer.toString(idffl.getPositionEnd().y));
		atts.addAttribute("", "", "thickness", "", Integer.toString(idffl.getThickness()));
	}

	/**
	 * Only the image file name is added; position and anchor come from the common attributes.
	 */
	private void addAttributes(IDocumentFormatFieldImage idffi, AttributesImpl atts) {
		atts.addAttribute("", "", "fileName", "", idffi.getFileName());
	}

	/**
	 * Adds nothing: a dynamic image is fully described by the common attributes, and
	 * parseImageDynamic reads only posX, posY, anchor and dynName.
	 */
	private void addAttributes(IDocumentFormatFieldImageDynamic idffi, AttributesImpl atts) {
	}

	/**
	 * Returns the text unchanged; it is the one hook applied to the copy list and static text on
	 * saving, with convertPlIn as its counterpart on reading.
	 */
	private String convertPlOut(String text){
		return text;
	}

	/**
	 * Returns the text unchanged; applied to the copies attribute and to static text values while
	 * reading.
	 */
	private String convertPlIn(String text){
		return text;
	}

	/**
	 * Wczytuje format wydruku z pliku
	 * @param fileName String nazwa pliku, który należy wczytać; nazwa zaczynająca się od "/"
	 *                 oznacza odwołanie do definicji wbudowanej w moduł
	 */
	IDocumentFormat readFormatFromFile(String  fileName) throws EDocumentPrintingException{
		// A name starting with "/" is loaded as a classpath resource through this class, any other
		// as a file path. Any failure, whether a parse error, a missing file or a document without
		// a closed format element, is rethrown as EDocumentPrintingException naming the file.
		InputStream strm = null;
		try{
			XMLReader xr = XMLReaderFactory.createXMLReader();
			// Both external entity features are switched off so the parser does not load entities
			// from outside the document.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// One handler instance serves both content and error callbacks and holds all parse
			// state, so a new one is made for each read.
			TLocReadHandler handler = new TLocReadHandler();
			xr.setContentHandler(handler);
			xr.setErrorHandler(handler);

			//Jeżeli nazwa zaczyna się od znaku "/" to znaczy, że to odwołanie do zasobu zawartego w jar
			if (fileName.startsWith("/")) {
				// getResourceAsStream returns null when the resource is absent.
				strm = getClass().getResourceAsStream(fileName);
			}
			//W przeciwnym razie to plik zewnętrzny
			else {
				strm = new FileInputStream(new File(fileName));
			}
			xr.parse(new InputSource(strm));
			strm.close();

			// getFormat itself throws when no format element was closed, so that exception reaches
			// the catch and is wrapped like any other.
			if( handler.getFormat() == null )throw new Exception();
			return handler.getFormat();
		} catch (Exception e) {
			if( strm != null ){
				try {strm.close(); }catch (IOException e2) {}
			}
			throw new EDocumentPrintingException("Błąd podczas odczytu formatu wydruku z pliku " + fileName, e);
		}
	}

	/**
	 * Klasa wewnętrzna modułu, implementuje IDocumentFormat jako prosty przekaźnik danych
	 */
	private class TDocumentFormat implements IDocumentFormat{
		/**
		 * Holds the values collected by the handler; the getters return the same arrays the
		 * constructor received, without copying.
		 */
		private final String []                 copies;
		private final IDocumentFormatSection [] sections;
		private final int                       width;
		private final boolean					fitToPageWidth;
		private final int						formatVersion;

		TDocumentFormat(String [] _copies ,
                        IDocumentFormatSection[] _sections,
                        int _width, boolean _fitToPageWidth, int _formatVersion) {
			copies  = _copies;
			sections= _sections;
			width   = _width;
			fitToPageWidth = _fitToPageWidth;
			formatVersion = _formatVersion;
		}

		/**
		 * Zwraca nazwy kopii
		 */
		public String[] getCopiesNames(){
			return copies;
		}

		/**
		 * Tablica obiektów IDocumentFormatSection
		 */
		public IDocumentFormatSection[] getSections(){
			return sections;
		}

		/**
		 * Szerokość formatu
		 */
		public int getWidth(){
			return width;
		}

		public boolean getFitToPageWidth() {
			return fitToPageWidth;
		}

		@Override
		public int getFormatVersion() {
			return formatVersion;
		}

	}

	/**
	 * Klasa handlera odczytu XML
	 */
	private class TLocReadHandler extends DefaultHandler {
		/**
		 * Collects the format element's attributes and the finished top-level sections until the
		 * closing format tag combines them into format; currentSection points at the innermost
		 * section being read, or is null between top-level sections.
		 */
		private LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
		private TSection currentSection                     = null;
		private IDocumentFormat format                      = null;
		private String[] formatCopies                       = new String[0];
		private int formatWidth                             = 0;
		private boolean formatFitToPageWidth				= false;
		/**
		 * Starts at 1 and is replaced from the format element's fileVersion attribute when
		 * present.
		 */
		private int fileVersion								= 1;
		/**
		 * Set from the attribute for file versions above 1 and fixed at 1 otherwise.
		 */
		private int formatVersion;

		/**
		 * Returns the format built when the closing format element was seen, and throws if the
		 * document had none.
		 */
		IDocumentFormat getFormat() throws EDocumentPrintingException{
			if( format == null )throw new EDocumentPrintingException("Błąd odczytu formatu wydruku dokumentu");
			return format;
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Any exception from a missing or malformed attribute (Integer.valueOf on null, an
			// unknown enum name) or from a field outside any section (null currentSection) is
			// caught as Throwable and rethrown as SAXException, which ends the parse. Element
			// names are matched ignoring case.
			try{
				if( qName.equalsIgnoreCase("format")){
					formatWidth  = Integer.valueOf(atts.getValue("width"));
					// The width attribute is required; the copies string is split on commas, the
					// separator the saving side guarantees by replacing commas inside names.
					formatCopies = TTools.strSplit(convertPlIn(atts.getValue("copies")), "," );

					//wersja pliku określa, które atrybuty formatu są dostępne
					String fversion = atts.getValue("fileVersion");
					if(fversion == null)
						fileVersion = 1;							//brak atrybutu fileVersion oznacza plik v.1
					else
						fileVersion = Integer.valueOf(fversion);
					// Version 1 files have neither fitToPageWidth nor formatVersion. From version
					// 2 a missing formatVersion makes Integer.valueOf fail, while a missing
					// fitToPageWidth reads as false through Boolean.valueOf.
					if(fileVersion>1){								//fileV>=2 - format zawiera atrybuty fitToPageWidth i formatVersion
						formatFitToPageWidth = Boolean.valueOf(atts.getValue("fitToPageWidth"));
						formatVersion = Integer.valueOf(atts.getValue("formatVersion"));
					}
					else{											//fileV=1 - dopasowanie do szerokości strony
						// For version 1 the flag is derived from the width alone: exactly 1945 or
						// 1950 gives true, any other width such as 2000 gives false.
						switch(formatWidth){						//wynika z szerokości formatu
							case 1945:
							case 1950:
								formatFitToPageWidth = true;
								break;
							default:
								formatFitToPageWidth = false;
								break;
						}
						formatVersion = 1;
					}
				}
				else if(qName.equalsIgnoreCase("section") ){
					// With no open section this is a top-level section; otherwise it becomes a
					// child of the open one and then current, forming a stack through
					// parentSection that endElement unwinds.
					if( currentSection == null ){
						currentSection = new TSection();
					}else{
						TSection section = new TSection();
						section.parentSection = currentSection;
						currentSection.subsections.add(section);
						currentSection = section;
					}
					// type and height are required, and type must be an ESectionType constant
					// name. The name is taken as it stands, so a missing attribute gives null
					// rather than the empty default. width, isPageLeadSection and
					// printSectionBodyOnSubpages are optional and keep the TSection defaults when
					// absent.
					currentSection.type    = ESectionType.valueOf(atts.getValue("type"));
					currentSection.height  = Integer.valueOf(atts.getValue("height"));
					currentSection.name    = atts.getValue("name");
					String width           = atts.getValue("width");
					if( width != null ){
						currentSection.width = Integer.valueOf(width); 
					}
					String isPageLeadSection = atts.getValue("isPageLeadSection");
					if( isPageLeadSection != null ){
						currentSection.isPageLeadSection = Boolean.valueOf(isPageLeadSection);
					}
					String printSectionBodyOnSubpages = atts.getValue("printSectionBodyOnSubpages");
					if( printSectionBodyOnSubpages != null ){
						currentSection.printSectionBodyOnSubpages = Boolean.valueOf(printSectionBodyOnSubpages);
					}
				}else if(qName.equalsIgnoreCase("field")){
					// The type name selects a parse method, and each result is appended to the
					// current section's field list in document order.
					EDocFormatFieldType fldType = EDocFormatFieldType.valueOf(atts.getValue("type"));
					switch(fldType){
						case ftStaticText:
							currentSection.fields.addLast(parseStaticText(atts));
							break;
                        case ftCopyName:
                            currentSection.fields.addLast(parseCopyName(atts));
                            break;
                        case ftPageNo:
                            currentSection.fields.addLast(parsePageNo(atts));
                            break;
                        case ftPageCount:
                            currentSection.fields.addLast(parsePageCount(atts));
                            break;
                        case ftDynamicText:
                            currentSection.fields.addLast(parseDynamicText(atts));
                            break;
                        case ftBoxLine:
                            currentSection.fields.addLast(parseBox(atts));
                            break;
                        case ftLine:
                            currentSection.fields.addLast(parseLine(atts));
                            break;
                        case ftImage:
                            currentSection.fields.addLast(parseImage(atts));
                            break;
                        case ftImageDynamic:
                            // Dynamic images are inserted at the front instead of appended, so
                            // they precede all other fields of their section in reverse file
                            // order, e.g. file order text, img1, img2 gives img2, img1, text.
                            currentSection.fields.addFirst(parseImageDynamic(atts));
                            break;
                        case ftBarcode:
                            currentSection.fields.addLast(parseBarcode(atts));
                			break;
					}
				}
			}catch (Throwable e) {
				throw new SAXException("Błąd podczas parsowania pola: " + qName + e.getMessage() );
			}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Field elements are empty, so their closing tag needs no work.
			if( qName.equalsIgnoreCase("field")){
			}else if( qName.equalsIgnoreCase("section")){
				// A closing subsection returns to its parent. A closing top-level section is
				// converted, with all its subsections, into a factory section and added to the
				// list, and currentSection goes back to null.
				if(currentSection.parentSection != null ){
					currentSection = currentSection.parentSection;
				}else{
					sections.add(createSection(currentSection));
					currentSection = null;
				}
			}else if(qName.equalsIgnoreCase("format")){
				// The collected top-level sections are copied into an array in file order and
				// combined with the stored format attributes; the list is then cleared.
				IDocumentFormatSection[] sctns = new IDocumentFormatSection[sections.size()];
				sctns = sections.toArray(sctns);
				format = new TDocumentFormat(formatCopies,sctns,formatWidth, formatFitToPageWidth, formatVersion);
				sections.clear();
			}
		}

		/**
		 * Converts a TSection tree bottom-up: fields keep their list order, and each subsection is
		 * converted recursively before the factory builds the parent.
		 */
		private IDocumentFormatSection createSection(TSection tmpSection) {
        	IDocumentFormatFieldBase[] fields = new IDocumentFormatFieldBase[tmpSection.fields.size()];
        	fields = tmpSection.fields.toArray(fields);
        	IDocumentFormatSection[] subsections = new IDocumentFormatSection[tmpSection.subsections.size()];
        	for (int i = 0; i < subsections.length; i++)
        		subsections[i] = createSection(tmpSection.subsections.get(i));

			return TDocumentFormatFactory.createSection(tmpSection.name, fields, tmpSection.height,
					tmpSection.width, tmpSection.type, tmpSection.isPageLeadSection, 
					tmpSection.printSectionBodyOnSubpages, subsections);
		}

		/**
		 * Mutable node used only while parsing; its defaults apply when the matching section
		 * attributes are absent.
		 */
		private class TSection{
			private ESectionType type          = null;
			private int  height                = 0;
			/**
			 * -1 marks that the file gave no width attribute.
			 */
			private int  width                 = -1;
			private String name                = "";
			private boolean isPageLeadSection  = false;            
			/**
			 * Defaults to true when the attribute is missing.
			 */
			private boolean printSectionBodyOnSubpages = true;     
			private LinkedList<IDocumentFormatFieldBase> fields  = new LinkedList<IDocumentFormatFieldBase>();
			private LinkedList<TSection> subsections = new LinkedList<TSection>(); 
			private TSection parentSection     = null;
		}
		
		/**
		 * All six attributes (position, size, thickness and anchor) are required; a missing one
		 * makes Integer.valueOf or valueOf throw.
		 */
		private IDocumentFormatFieldBoxLine parseBox(Attributes atts) {
	        int drawPosCurrentX = Integer.valueOf(atts.getValue("posX"));
	        int drawPosCurrentY = Integer.valueOf(atts.getValue("posY"));
	        int sizeX           = Integer.valueOf(atts.getValue("sizeX"));
	        int sizeY           = Integer.valueOf(atts.getValue("sizeY"));
	        int thickness       = Integer.valueOf(atts.getValue("thickness"));
	        EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(atts.getValue("anchor")); 
			return TDocumentFormatFactory.createBox(drawPosCurrentX, drawPosCurrentY,
                    sizeX, sizeY, thickness, anchor);
		}

		/**
		 * Reads start point, end point and thickness and passes the two Points to the factory.
		 */
		private IDocumentFormatFieldLine parseLine(Attributes atts) {
			IDocumentFormatFieldLine result;
	        int drawPosCurrentX = Integer.valueOf(atts.getValue("posX"));
	        int drawPosCurrentY = Integer.valueOf(atts.getValue("posY"));
            int drawPosEndX     = Integer.valueOf(atts.getValue("endX"));
            int drawPosEndY     = Integer.valueOf(atts.getValue("endY"));
	        int thickness       = Integer.valueOf(atts.getValue("thickness"));
	        result = TDocumentFormatFactory.createLine(new Point(drawPosCurrentX, drawPosCurrentY),
                            new Point(drawPosEndX, drawPosEndY), thickness);
			return result;
		}

		/**
		 * Text is run through convertPlIn, the inverse hook of the saving side; font style and
		 * size are parsed as decimal integers, and the font is built from name, style and size.
		 */
		private IDocumentFormatFieldTextStatic parseStaticText(
				Attributes atts) {
	        int posX               = Integer.valueOf(atts.getValue("posX"));
	        int posY               = Integer.valueOf(atts.getValue("posY"));
	        String text            = convertPlIn(atts.getValue("text"));
	        EDocFieldAnchorType anchor  = EDocFieldAnchorType.valueOf(atts.getValue("anchor"));
	        int width              = Integer.valueOf(atts.getValue("width"));
	        EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(atts.getValue("justify"));
	        
	        String fntName         = atts.getValue("fntName");
	        int fntStyle           = Integer.valueOf(atts.getValue("fntStyle"));
	        int fntSize            = Integer.valueOf(atts.getValue("fntSize"));
	        Font font              = new Font(fntName,fntStyle,fntSize);
			return TDocumentFormatFactory.createTextStatic(text,new Point(posX,posY),anchor,font,width,justify);
		}

		/**
		 * The stored text attribute is not read; dynName is passed to the factory as the field's
		 * value reference.
		 */
		private IDocumentFormatFieldText parseDynamicText(
				Attributes atts) {
	        int posX               = Integer.valueOf(atts.getValue("posX"));
	        int posY               = Integer.valueOf(atts.getValue("posY"));
	        String dynName         = atts.getValue("dynName");
	        EDocFieldAnchorType anchor  = EDocFieldAnchorType.valueOf(atts.getValue("anchor"));
	        int width              = Integer.valueOf(atts.getValue("width"));
	        EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(atts.getValue("justify"));
	        
	        String fntName         = atts.getValue("fntName");
	        int fntStyle           = Integer.valueOf(atts.getValue("fntStyle"));
	        int fntSize            = Integer.valueOf(atts.getValue("fntSize"));
	        Font font              = new Font(fntName,fntStyle,fntSize);
			return TDocumentFormatFactory.createTextDynamic(dynName,new Point(posX,posY),anchor,font,width,justify);
		}
		
		/**
		 * Page count, page number and copy name fields share the static text layout but read
		 * neither text nor dynName.
		 */
		private IDocumentFormatFieldTextStatic parsePageCount(Attributes atts) {
	        int posX               = Integer.valueOf(atts.getValue("posX"));
	        int posY               = Integer.valueOf(atts.getValue("posY"));
	        EDocFieldAnchorType anchor  = EDocFieldAnchorType.valueOf(atts.getValue("anchor"));
	        int width              = Integer.valueOf(atts.getValue("width"));
	        EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(atts.getValue("justify"));
	        
	        String fntName         = atts.getValue("fntName");
	        int fntStyle           = Integer.valueOf(atts.getValue("fntStyle"));
	        int fntSize            = Integer.valueOf(atts.getValue("fntSize"));
	        Font font              = new Font(fntName,fntStyle,fntSize);
			return TDocumentFormatFactory.createPageCount(new Point(posX,posY),anchor,font,width,justify);
		}

		private IDocumentFormatFieldTextStatic parsePageNo(Attributes atts) {
	        int posX               = Integer.valueOf(atts.getValue("posX"));
	        int posY               = Integer.valueOf(atts.getValue("posY"));
	        EDocFieldAnchorType anchor  = EDocFieldAnchorType.valueOf(atts.getValue("anchor"));
	        int width              = Integer.valueOf(atts.getValue("width"));
	        EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(atts.getValue("justify"));
	        
	        String fntName         = atts.getValue("fntName");
	        int fntStyle           = Integer.valueOf(atts.getValue("fntStyle"));
	        int fntSize            = Integer.valueOf(atts.getValue("fntSize"));
	        Font font              = new Font(fntName,fntStyle,fntSize);
			return TDocumentFormatFactory.createPageNo(new Point(posX,posY),anchor,font,width,justify);
		}
		
		private IDocumentFormatFieldTextStatic parseCopyName(Attributes atts) {
	        int posX               = Integer.valueOf(atts.getValue("posX"));
	        int posY               = Integer.valueOf(atts.getValue("posY"));
	        EDocFieldAnchorType anchor  = EDocFieldAnchorType.valueOf(atts.getValue("anchor"));
	        int width              = Integer.valueOf(atts.getValue("width"));
	        EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(atts.getValue("justify"));
	        
	        String fntName         = atts.getValue("fntName");
	        int fntStyle           = Integer.valueOf(atts.getValue("fntStyle"));
	        int fntSize            = Integer.valueOf(atts.getValue("fntSize"));
	        Font font              = new Font(fntName,fntStyle,fntSize);
			return TDocumentFormatFactory.createCopyName(new Point(posX,posY),anchor,font,width,justify);
		}

		/**
		 * The file name is passed with the coordinates as separate integers rather than a Point.
		 */
		private IDocumentFormatFieldImage parseImage(Attributes atts) {
	        int posX               = Integer.valueOf(atts.getValue("posX"));
	        int posY               = Integer.valueOf(atts.getValue("posY"));
	        EDocFieldAnchorType anchor  = EDocFieldAnchorType.valueOf(atts.getValue("anchor"));
	        String fileName        = atts.getValue("fileName");
			return TDocumentFormatFactory.createImage(fileName,posX,posY,anchor);
		}

		/**
		 * A dynamic image is given only its dynName reference with position and anchor.
		 */
		private IDocumentFormatFieldImageDynamic parseImageDynamic(Attributes atts) {
	        int posX               = Integer.valueOf(atts.getValue("posX"));
	        int posY               = Integer.valueOf(atts.getValue("posY"));
	        EDocFieldAnchorType anchor  = EDocFieldAnchorType.valueOf(atts.getValue("anchor"));
	        String dynName         = atts.getValue("dynName");
			
	        return TDocumentFormatFactory.createImageDynamic(dynName,posX,posY,anchor);
		}
		
		/**
		 * Type and rotation must be enum constant names, and height and strap width are required.
		 * A missing isEanDescriptionUnder reads as false through Boolean.parseBoolean.
		 */
		private IDocumentFormatFieldBarcode parseBarcode(Attributes atts) {
	        int posX               = Integer.valueOf(atts.getValue("posX"));
	        int posY               = Integer.valueOf(atts.getValue("posY"));
	        String dynName         = atts.getValue("dynName");
	        IDocumentFormatFieldBarcode.BcdType barType = IDocumentFormatFieldBarcode.BcdType.valueOf(atts.getValue("bcdType"));
	        IDocumentFormatFieldBarcode.Rotation barRotation = IDocumentFormatFieldBarcode.Rotation.valueOf(atts.getValue("bcdRotation"));
	        int barHeight         = Integer.valueOf(atts.getValue("bcdHeight"));
	        double barWidth       = Double.parseDouble(atts.getValue("bcdStrapWidth"));
	        boolean isEanDescriptionUnder = Boolean.parseBoolean(atts.getValue("isEanDescriptionUnder"));
	        EDocFieldAnchorType anchor  = EDocFieldAnchorType.valueOf(atts.getValue("anchor"));
			return TDocumentFormatFactory.createBarcode(new Point(posX,posY),dynName,barType,barHeight, barWidth, barRotation, isEanDescriptionUnder , anchor );
		}
	}
}
