/*
 * Saves a document print format as XML and rebuilds it from such XML. Saving walks the format's
 * sections depth-first with a StAX writer, writing one format element, nested section elements,
 * and one field element per field; each field's attributes depend on its type tag. Reading runs a
 * SAX parse whose handler keeps the innermost open section as mutable state and collects fields
 * into it. When a top-level section closes, the handler turns that section tree into section
 * objects through TDocumentFormatFactory, and it builds a TDocumentFormat when the format element
 * closes. Any failure on either path is rethrown as EDocumentPrintingException carrying the file
 * name.
 */
package pl.com.galnolix.documentprinting.formats;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode.BcdType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode.Rotation;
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
 * Holds no state of its own, so one instance can save and read any number of files; the read
 * handler and the format object it returns are created anew for each read.
 */
class TFormatFileSaving {

	/**
	 * Returns its argument unchanged, so copy names and static text are written exactly as the
	 * model holds them.
	 */
	private String convertPlOut(String s) {
		return s;
	}

	/**
	 * Returns its argument unchanged, so copy names and static text come back exactly as stored in
	 * the file.
	 */
	private String convertPlIn(String s) {
		return s;
	}
	/**
	 * Written into every saved file as fileVersion; the reader treats any value above 1 as a file
	 * that carries fitToPageWidth and formatVersion itself.
	 */
	private static final int CURRENT_FORMAT_FILE_VERSION = 3;

	/**
	 * Metoda zapisuje obiekt {@link IDocumentFormat} to pliku.
	 */
	void saveFormatToFile(IDocumentFormat format, String documentFormatFileName) throws EDocumentPrintingException {
		// Kept outside the try so the catch block can close it when any step after opening fails;
		// the partly written file is left on disk.
		FileOutputStream fos = null;
		try {
			// Written as character data after each end tag so that every element starts on its own
			// line of the output.
			String lineSep = System.getProperty("line.separator");

			File file = new File(documentFormatFileName);
			fos = new FileOutputStream(file);
			XMLOutputFactory xof = XMLOutputFactory.newInstance();
			// The writer encodes into the stream as UTF-8, matching the encoding declared in the
			// next step's XML header.
			XMLStreamWriter xmlw = xof.createXMLStreamWriter(fos, "UTF-8");
			xmlw.writeStartDocument("UTF-8", "1.0");
			xmlw.writeStartElement("", "format", "");
			xmlw.writeAttribute("fileVersion", String.valueOf(CURRENT_FORMAT_FILE_VERSION));
			xmlw.writeAttribute("formatVersion", String.valueOf(format.getFormatVersion()));
			xmlw.writeAttribute("width", String.valueOf(format.getWidth()));
			xmlw.writeAttribute("fitToPageWidth", String.valueOf(format.getFitToPageWidth()));

			// Joins the copy names into one comma-separated attribute, e.g. names "A,1" and "B"
			// become "A.1,B"; the comma inside a name is swapped for a dot, so reading it back
			// yields two names rather than three.
			StringBuilder copies = new StringBuilder();
			for (String s : format.getCopiesNames()) {
				s = s.replace(',', '.');
				copies.append(s + ",");
			}
			// Drops the trailing comma left by the loop; with no copy names the builder stays
			// empty and the attribute is written as an empty string.
			if (copies.length() > 0 && copies.charAt(copies.length() - 1) == ',') {
				copies.deleteCharAt(copies.length() - 1);
			}
			xmlw.writeAttribute("copies", convertPlOut(copies.toString()));

			xmlw.writeCharacters(lineSep);
			// Sections are written only after all format attributes, because StAX allows
			// attributes only while the start tag is still open.
			for (IDocumentFormatSection section : format.getSections()) {
				addSection(section, xmlw, lineSep);
			}
			xmlw.writeEndElement();
			xmlw.writeCharacters(lineSep);
			xmlw.writeEndDocument();
			xmlw.flush();
			// Closed here on success; on any exception the catch block closes it instead, and the
			// close error there is ignored so that the original cause is the one reported.
			fos.close();
		} catch (Exception ex) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}

			// Every failure, whether I/O, XML or a null returned by the model, reaches the caller
			// as this one exception type with the file name and the cause attached.
			throw new EDocumentPrintingException("Błąd podczas zapisu formatu wydruku do pliku " + documentFormatFileName, ex);
		}
	}

	/**
	 * Writes one section element and recurses for subsections, so nesting in the XML mirrors the
	 * section tree. The handler rebuilds the tree by that nesting. Fields are written before
	 * subsections, so the direct fields of a section always precede its child section elements.
	 */
	private void addSection(IDocumentFormatSection section, XMLStreamWriter xmlw, String lineSep) throws Exception {
		// Section attributes are type, height, width, the two flags and name; the reader also
		// accepts printOddLinesGreyed, which is not written here and therefore defaults to false
		// when read back.
		xmlw.writeStartElement("", "section", "");
		xmlw.writeAttribute("type", section.getSectionType().toString());
		xmlw.writeAttribute("height", new Integer(section.getHeight()).toString());
		xmlw.writeAttribute("width", new Integer(section.getWidth()).toString());
		xmlw.writeAttribute("isPageLeadSection", String.valueOf(section.isPageLeadSection()));
		xmlw.writeAttribute("printSectionBodyOnSubpages", String.valueOf(section.printSectionBodyOnSubpages()));
		xmlw.writeAttribute("name", section.getName());
		xmlw.writeCharacters(lineSep);

		// Each field gets the common attributes type, posX, posY, dynName, colorARGB and anchor,
		// then the attributes specific to its type.
		for (IDocumentFormatFieldBase field : section.getFields()) {
			xmlw.writeStartElement("", "field", "");
			xmlw.writeAttribute("type", field.getType().toString());
			xmlw.writeAttribute("posX", new Integer(field.getPosition().x).toString());
			xmlw.writeAttribute("posY", new Integer(field.getPosition().y).toString());
			xmlw.writeAttribute("dynName", field.getFieldDynamicReference());

			// Colour is packed as eight hex digits in alpha, red, green, blue order; opaque green
			// (255, 0, 128, 0) becomes "FF008000".
			Color c = field.getColor();
			xmlw.writeAttribute("colorARGB",
					String.format("%02X%02X%02X%02X", c.getAlpha(), c.getRed(), c.getGreen(), c.getBlue()));
			xmlw.writeAttribute("anchor", field.getAnchor().toString());

			// Each branch checks the interface before casting, so a field whose type tag does not
			// match its implementation gets only the common attributes and no ClassCastException.
			switch (field.getType()) {
			case ftBarcode:
				if (field instanceof IDocumentFormatFieldBarcode)
					addAttributes((IDocumentFormatFieldBarcode) field, xmlw);
				break;

			case ftStaticText:
			case ftCopyName:
			case ftPageNo:
			case ftPageCount:
				if (field instanceof IDocumentFormatFieldTextStatic) {
					addAttributes((IDocumentFormatFieldTextStatic) field, xmlw);
				}
				break;

			case ftDynamicText:
				if (field instanceof IDocumentFormatFieldText) {
					addAttributes((IDocumentFormatFieldText) field, xmlw);
				}
				break;

			case ftBoxLine:
				if (field instanceof IDocumentFormatFieldBoxLine) {
					addAttributes((IDocumentFormatFieldBoxLine) field, xmlw);
				}
				break;

			case ftLine:
				if (field instanceof IDocumentFormatFieldLine) {
					addAttributes((IDocumentFormatFieldLine) field, xmlw);
				}
				break;

			case ftImage:
				if (field instanceof IDocumentFormatFieldImage) {
					addAttributes((IDocumentFormatFieldImage) field, xmlw);
				}
				break;

			case ftImageDynamic:
				if (field instanceof IDocumentFormatFieldImageDynamic) {
					addAttributes((IDocumentFormatFieldImageDynamic) field, xmlw);
				}
				break;

			}

			// The end tag and line separator follow the type-specific attributes; a field element
			// never has children.
			xmlw.writeEndElement();
			xmlw.writeCharacters(lineSep);
		}

		// Subsection elements are opened while this section's element is still open, which is what
		// nests them inside it in the file.
		for (IDocumentFormatSection subsection : section.getSubsections()) {
			addSection(subsection, xmlw, lineSep);
		}

		xmlw.writeEndElement();
		xmlw.writeCharacters(lineSep);
	}

	/**
	 * Used for dynamic text: the text attribute is always written empty, because the reader takes
	 * the text of a dynamic field from the common dynName attribute.
	 */
	private void addAttributes(IDocumentFormatFieldText field, XMLStreamWriter xmlw) throws XMLStreamException {
		xmlw.writeAttribute("text", "");
		xmlw.writeAttribute("width", Integer.toString(field.getWidth()));
		xmlw.writeAttribute("justify", field.getJustify().toString());
		xmlw.writeAttribute("fntName", field.getFont().getName());
		xmlw.writeAttribute("fntStyle", Integer.toString(field.getFont().getStyle()));
		xmlw.writeAttribute("fntSize", Integer.toString(field.getFont().getSize()));
	}

	/**
	 * Stores the barcode settings that parseBarcode reads back; the barcode content name travels
	 * in the common dynName attribute.
	 */
	private void addAttributes(IDocumentFormatFieldBarcode field, XMLStreamWriter xmlw) throws XMLStreamException {
		xmlw.writeAttribute("bcdType", field.getBcdType().toString());
		xmlw.writeAttribute("bcdHeight", Integer.toString(field.getHeight()));
		// Written with Double.toString, so a value such as 0.5 is stored as "0.5", which
		// Double.parseDouble reads back exactly.
		xmlw.writeAttribute("bcdStrapWidth", Double.toString(field.getStrapWidth()));
		xmlw.writeAttribute("bcdRotation", field.getRotation().toString());
		xmlw.writeAttribute("isEanDescriptionUnder", Boolean.toString(field.isEanDescriptionUnder()));

	}

	/**
	 * Used for static text, copy name, page number and page count fields; only static text needs
	 * the text attribute on reading, the other three are rebuilt from position, anchor, width,
	 * justify and font.
	 */
	private void addAttributes(IDocumentFormatFieldTextStatic field, XMLStreamWriter xmlw) throws XMLStreamException {
		xmlw.writeAttribute("text", convertPlOut(field.getFieldValue()));
		xmlw.writeAttribute("width", Integer.toString(field.getWidth()));
		xmlw.writeAttribute("justify", field.getJustify().toString());
		xmlw.writeAttribute("fntName", field.getFont().getName());
		xmlw.writeAttribute("fntStyle", Integer.toHexString(field.getFont().getStyle()));
		xmlw.writeAttribute("fntSize", Integer.toString(field.getFont().getSize()));
	}

	/**
	 * A box is stored as its size and line thickness; its corner is the common posX and posY.
	 */
	private void addAttributes(IDocumentFormatFieldBoxLine field, XMLStreamWriter xmlw) throws XMLStreamException {
		xmlw.writeAttribute("sizeX", Integer.toString(field.getSize().width));
		xmlw.writeAttribute("sizeY", Integer.toString(field.getSize().height));
		xmlw.writeAttribute("thickness", Integer.toString(field.getThickness()));
	}

	/**
	 * A line is stored as its end point and thickness; its start point is the common posX and
	 * posY.
	 */
	private void addAttributes(IDocumentFormatFieldLine field, XMLStreamWriter xmlw) throws XMLStreamException {
		xmlw.writeAttribute("endX", Integer.toString(field.getPositionEnd().x));
		xmlw.writeAttribute("endY", Integer.toString(field.getPositionEnd().y));
		xmlw.writeAttribute("thickness", Integer.toString(field.getThickness()));

	}

	/**
	 * An image needs only its file name beyond the common attributes.
	 */
	private void addAttributes(IDocumentFormatFieldImage field, XMLStreamWriter xmlw) throws XMLStreamException {
		xmlw.writeAttribute("fileName", field.getFileName());
	}

	/**
	 * Writes nothing, because a dynamic image is rebuilt from the common posX, posY, anchor and
	 * dynName alone.
	 */
	private void addAttributes(IDocumentFormatFieldImageDynamic field, XMLStreamWriter xmlw) {
	}

	/**
	 * Metoda tworzy obiekt {@link IDocumentFormat} na podstawie odczytanego pliku.
	 */
	IDocumentFormat readFormatFromFile(String documentFormatFileName) throws EDocumentPrintingException {
		// Kept outside the try so the catch block can close it after a parse failure.
		InputStream is = null;
		try {
			TLocReadHandler readHandler = new TLocReadHandler();
			// Names under this package root are loaded from the classpath next to this class;
			// every other name is opened as a file-system path.
			if (documentFormatFileName.startsWith("/pl/com/galnolix")) {
				is = this.getClass().getResourceAsStream(documentFormatFileName);
			} else {
				is = new FileInputStream(new File(documentFormatFileName));
			}

			// A new factory and parser are made for each call, so concurrent reads share no parser
			// state.
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// external entities are never resolved while reading format files
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The handler accumulates the whole format during this call; the result exists only
			// after the closing format element has been seen.
			parserFactory.newSAXParser().parse(is, readHandler);
			is.close();
			// A document whose format element never closed leaves the format null, and the read is
			// treated as failed.
			if (readHandler.getFormat() == null)
				throw new Exception();
			return readHandler.getFormat();
		} catch (Exception e) {
			// Any exception, including a missing file, an unknown enum name in an attribute or a
			// malformed number, ends here; the stream is closed quietly and the error is rethrown
			// with the file name.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
			throw new EDocumentPrintingException("Błąd podczas odczytu formatu wydruku z pliku " + documentFormatFileName, e);
		}
	}

	/**
	 * SAX handler holding the read state for one file: currentSection is the innermost open
	 * section, and finished top-level sections are collected in sections until the format element
	 * closes.
	 */
	private class TLocReadHandler extends DefaultHandler {

		/**
		 * Mutable section under construction; fields and subsections are gathered while the
		 * element is open and converted to final section objects by createSection.
		 */
		private class TSection {

			private IDocumentFormatSection.ESectionType type = null;
			private int height = 0;
			/**
			 * Stays -1 when the file carries no width for the section.
			 */
			private int width = -1;
			private String name = "";
			private boolean isPageLeadSection = false;
			/**
			 * Starts true, so files without the attribute print the section body on subpages.
			 */
			private boolean printSectionBodyOnSubpages = true;
			private boolean printOddLineGreyed = false;
			private LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();
			private LinkedList<TSection> subsections = new LinkedList<TSection>();
			/**
			 * Link to the enclosing section, used by endElement to step back out; null marks a
			 * top-level section.
			 */
			private TSection parentSection = null;

		}

		private LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
		private TLocReadHandler.TSection currentSection = null;
		private IDocumentFormat format = null;
		/**
		 * Starts as an empty array, so a format without a copies attribute has no copy names
		 * rather than null.
		 */
		private String[] formatCopies = new String[] {};
		private int formatWidth = 0;
		private boolean formatFitToPageWidth = false;
		/**
		 * Stays 1 when the format element has no fileVersion attribute, which selects the legacy
		 * handling of fitToPageWidth and formatVersion.
		 */
		private int fileVersion = 1;
		/**
		 * Set from the file for versions above 1 and left at 0 if that attribute is absent;
		 * version-1 files force it to 1.
		 */
		private int formatVersion;

		/**
		 * Throws instead of returning null, so a caller cannot get a missing format by accident.
		 */
		IDocumentFormat getFormat() throws EDocumentPrintingException {
			if (format == null)
				throw new EDocumentPrintingException("Błąd odczytu formatu wydruku dokumentu");

			return format;
		}

		/**
		 * Dispatches on the element name, compared ignoring case; unknown element names are
		 * ignored, so extra elements in the file are skipped without error.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			try {
				if (qName.equalsIgnoreCase("format")) {
					// Width is read before the version checks because the version-1 branch derives
					// fitToPageWidth from it.
					if (attributes.getValue("width") != null) {
						formatWidth = Integer.valueOf(attributes.getValue("width"));
					}
					// Copy names are split back on commas with TTools.strSplit, reversing the join
					// done when saving.
					if (attributes.getValue("copies") != null) {
						formatCopies = TTools.strSplit(convertPlIn(attributes.getValue("copies")), ",");
					}
					String val = attributes.getValue("fileVersion");
					if (val == null) {
						fileVersion = 1;
					} else {
						fileVersion = Integer.valueOf(val);
					}
					// Files of version 2 or later store fitToPageWidth and formatVersion directly;
					// for version 1, a width of 1945 or 1950 turns fit-to-page on, every other
					// width turns it off, and formatVersion becomes 1.
					if (fileVersion > 1) {
						if (attributes.getValue("fitToPageWidth") != null)
							formatFitToPageWidth = Boolean.valueOf(attributes.getValue("fitToPageWidth"));
						if (attributes.getValue("formatVersion") != null)
							formatVersion = Integer.valueOf(attributes.getValue("formatVersion"));
					} else {
						// first file version: fit-to-page is derived from the format width
						switch (formatWidth) {
						case 1945:
						case 1950:
							formatFitToPageWidth = true;
							break;
						default:
							formatFitToPageWidth = false;
						}
						formatVersion = 1;
					}
				} else if (qName.equalsIgnoreCase("section")) {
					// A section opened while another is open becomes its child and the new current
					// section; this stack of parent links is what lets sections nest to any depth.
					if (currentSection == null) {
						currentSection = new TSection();
					} else {
						TSection newSection = new TSection();
						newSection.parentSection = currentSection;
						currentSection.subsections.add(newSection);
						currentSection = newSection;
					}

					if (attributes.getValue("type") != null) {
						currentSection.type = ESectionType.valueOf(attributes.getValue("type"));
					}
					if (attributes.getValue("height") != null) {
						currentSection.height = Integer.valueOf(attributes.getValue("height"));
					}
					// Assigned even when the attribute is absent, which replaces the default empty
					// name with null.
					currentSection.name = attributes.getValue("name");

					String widthStr = attributes.getValue("width");
					if (widthStr != null) {
						currentSection.width = Integer.valueOf(widthStr);
					}

					String isPageLeadSectionStr = attributes.getValue("isPageLeadSection");
					if (isPageLeadSectionStr != null) {
						currentSection.isPageLeadSection = Boolean.valueOf(isPageLeadSectionStr);
					}

					String printSectionBodyOnSubpagesStr = attributes.getValue("printSectionBodyOnSubpages");
					if (printSectionBodyOnSubpagesStr != null) {
						currentSection.printSectionBodyOnSubpages = Boolean.valueOf(printSectionBodyOnSubpagesStr);
					}

					String printOddLineGreyedStr = attributes.getValue("printOddLinesGreyed");
					if (printOddLineGreyedStr != null) {
						currentSection.printOddLineGreyed = Boolean.valueOf(printOddLineGreyedStr);
					}
				} else if (qName.equalsIgnoreCase("field")) {
					// A field element without a type attribute is read as dynamic text.
					EDocFormatFieldType ft = EDocFormatFieldType.ftDynamicText;
					if (attributes.getValue("type") != null) {
						ft = EDocFormatFieldType.valueOf(attributes.getValue("type"));
					}
					// A field element outside any section finds currentSection null, and the
					// resulting exception is reported as a SAXException below.
					switch (ft) {
					case ftBarcode:
						currentSection.fields.addLast(parseBarcode(attributes));
						break;

					case ftCopyName:
						currentSection.fields.addLast(parseCopyName(attributes));
						break;
					case ftDynamicText:
						currentSection.fields.addLast(parseDynamicText(attributes));
						break;
					case ftImageDynamic:
						// Dynamic images are inserted at the head of the list, so they come before
						// all other fields of the section regardless of their place in the file;
						// every other type keeps file order.
						currentSection.fields.addFirst(parseImageDynamic(attributes));
						break;
					case ftBoxLine:
						currentSection.fields.addLast(parseBox(attributes));
						break;

					case ftLine:
						currentSection.fields.addLast(parseLine(attributes));
						break;

					case ftImage:
						currentSection.fields.addLast(parseImage(attributes));
						break;
					case ftPageCount:
						currentSection.fields.addLast(parsePageCount(attributes));
						break;
					case ftPageNo:
						currentSection.fields.addLast(parsePageNo(attributes));
						break;
					case ftStaticText:
						currentSection.fields.addLast(parseStaticText(attributes));
						break;
					}
				}

			} catch (Throwable e) {
				// Wraps any failure, including runtime errors from a missing attribute or an
				// unknown enum name, so the parse stops and readFormatFromFile reports it.
				throw new SAXException("Błąd podczas parsowania pola: " + qName + e.getMessage());
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Field elements are fully handled in startElement, so nothing is done when they
			// close.
			if (qName.equalsIgnoreCase("field"))
				return;

			if (qName.equalsIgnoreCase("section")) {
				// Closing a nested section only moves back to its parent, which already holds it
				// in its subsections list.
				if (currentSection.parentSection != null) {
					currentSection = currentSection.parentSection;
				} else {
					// A closing top-level section converts its whole subtree at once and is
					// appended to the format's section list in file order.
					sections.add(createSection(currentSection));
					currentSection = null;
				}
			} else if (qName.equalsIgnoreCase("format")) {
				IDocumentFormatSection[] fss = new IDocumentFormatSection[sections.size()];
				fss = sections.toArray(fss);
				// Built only here, so getFormat succeeds only after the format end tag; the list
				// is cleared afterwards so that a second format element in the same file would not
				// inherit these sections.
				format = new TDocumentFormat(formatCopies, fss, formatWidth, formatFitToPageWidth, formatVersion);
				sections.clear();
			}
		}

		/**
		 * Converts a section tree depth-first: subsections are built recursively in their stored
		 * order and passed together with the fields array to the factory.
		 */
		private IDocumentFormatSection createSection(TLocReadHandler.TSection section) {
			IDocumentFormatFieldBase[] fields = new IDocumentFormatFieldBase[section.fields.size()];
			fields = section.fields.toArray(fields);
			IDocumentFormatSection[] subsections = new IDocumentFormatSection[section.subsections.size()];
			for (int i = 0; i < subsections.length; i++) {
				subsections[i] = createSection(section.subsections.get(i));
			}
			return TDocumentFormatFactory.createSection(section.name, fields, section.height, section.width, section.type,
					section.isPageLeadSection, section.printSectionBodyOnSubpages, subsections, section.printOddLineGreyed);
		}

		/**
		 * Each parser reads its attributes with Integer.valueOf or an enum valueOf, so a missing
		 * or malformed required attribute throws, and startElement turns that into a SAXException.
		 */
		private IDocumentFormatFieldBoxLine parseBox(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			int sizeX = Integer.valueOf(attributes.getValue("sizeX"));
			int sizeY = Integer.valueOf(attributes.getValue("sizeY"));
			int thk = Integer.valueOf(attributes.getValue("thickness"));
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));

			return TDocumentFormatFactory.createBox(posX, posY, sizeX, sizeY, thk, anchor);
		}

		/**
		 * Rebuilds a line from its start point (posX, posY), end point and thickness; the anchor
		 * attribute written for every field is not read for lines.
		 */
		private IDocumentFormatFieldLine parseLine(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			int endX = Integer.valueOf(attributes.getValue("endX"));
			int endY = Integer.valueOf(attributes.getValue("endY"));
			int thk = Integer.valueOf(attributes.getValue("thickness"));

			return TDocumentFormatFactory.createLine(new Point(posX, posY), new Point(endX, endY), thk);
		}

		/**
		 * Reads the visible text from the text attribute, passed through convertPlIn, and rebuilds
		 * the font from name, style and size.
		 */
		private IDocumentFormatFieldTextStatic parseStaticText(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			String text = convertPlIn(attributes.getValue("text"));
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));
			int width = Integer.valueOf(attributes.getValue("width"));
			EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(attributes.getValue("justify"));

			String name = attributes.getValue("fntName");
			int style = Integer.valueOf(attributes.getValue("fntStyle"));
			int size = Integer.valueOf(attributes.getValue("fntSize"));
			Font font = new Font(name, style, size);

			return TDocumentFormatFactory.createTextStatic(text, new Point(posX, posY), anchor, font, width, justify);
		}

		/**
		 * The dynamic text's reference name is taken from dynName; the text attribute written for
		 * this type is ignored.
		 */
		private IDocumentFormatFieldText parseDynamicText(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			String text = attributes.getValue("dynName");
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));
			int width = Integer.valueOf(attributes.getValue("width"));
			EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(attributes.getValue("justify"));

			String name = attributes.getValue("fntName");
			int style = Integer.valueOf(attributes.getValue("fntStyle"));
			int size = Integer.valueOf(attributes.getValue("fntSize"));
			Font font = new Font(name, style, size);

			return TDocumentFormatFactory.createTextDynamic(text, new Point(posX, posY), anchor, font, width, justify);
		}

		/**
		 * Page count, page number and copy name fields carry no text of their own and are rebuilt
		 * from position, anchor, width, justify and font only.
		 */
		private IDocumentFormatFieldTextStatic parsePageCount(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));
			int width = Integer.valueOf(attributes.getValue("width"));
			EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(attributes.getValue("justify"));

			String name = attributes.getValue("fntName");
			int style = Integer.valueOf(attributes.getValue("fntStyle"));
			int size = Integer.valueOf(attributes.getValue("fntSize"));
			Font font = new Font(name, style, size);

			return TDocumentFormatFactory.createPageCount(new Point(posX, posY), anchor, font, width, justify);
		}

		private IDocumentFormatFieldTextStatic parsePageNo(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));
			int width = Integer.valueOf(attributes.getValue("width"));
			EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(attributes.getValue("justify"));

			String name = attributes.getValue("fntName");
			int style = Integer.valueOf(attributes.getValue("fntStyle"));
			int size = Integer.valueOf(attributes.getValue("fntSize"));
			Font font = new Font(name, style, size);

			return TDocumentFormatFactory.createPageNo(new Point(posX, posY), anchor, font, width, justify);
		}

		private IDocumentFormatFieldTextStatic parseCopyName(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));
			int width = Integer.valueOf(attributes.getValue("width"));
			EDocFormatTextJustify justify = EDocFormatTextJustify.valueOf(attributes.getValue("justify"));

			String name = attributes.getValue("fntName");
			int style = Integer.valueOf(attributes.getValue("fntStyle"));
			int size = Integer.valueOf(attributes.getValue("fntSize"));
			Font font = new Font(name, style, size);

			return TDocumentFormatFactory.createCopyName(new Point(posX, posY), anchor, font, width, justify);
		}

		/**
		 * Rebuilds an image from its position, anchor and file name; the file name may be null if
		 * the attribute is missing, and it is passed on unchanged.
		 */
		private IDocumentFormatFieldImage parseImage(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));

			String fileName = attributes.getValue("fileName");
			return TDocumentFormatFactory.createImage(fileName, posX, posY, anchor);
		}

		/**
		 * The dynamic image's reference name comes from the common dynName attribute, the only
		 * attribute this type relies on besides position and anchor.
		 */
		private IDocumentFormatFieldImageDynamic parseImageDynamic(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));
			String dynName = attributes.getValue("dynName");
			return TDocumentFormatFactory.createImageDynamic(dynName, posX, posY, anchor);
		}

		private IDocumentFormatFieldBarcode parseBarcode(Attributes attributes) {
			int posX = Integer.valueOf(attributes.getValue("posX"));
			int posY = Integer.valueOf(attributes.getValue("posY"));

			String text = attributes.getValue("dynName");
			BcdType bcdType = BcdType.valueOf(attributes.getValue("bcdType"));
			Rotation bcdRotation = Rotation.valueOf(attributes.getValue("bcdRotation"));
			int height = Integer.valueOf(attributes.getValue("bcdHeight"));
			double bcdStrapWidth = Double.parseDouble(attributes.getValue("bcdStrapWidth"));
			// Boolean.parseBoolean yields false for a missing or unrecognised value, so this is
			// the one barcode attribute whose absence does not fail the read.
			boolean isEanDescriptionUnder = Boolean.parseBoolean(attributes.getValue("isEanDescriptionUnder"));
			EDocFieldAnchorType anchor = EDocFieldAnchorType.valueOf(attributes.getValue("anchor"));

			return TDocumentFormatFactory.createBarcode(new Point(posX, posY), text, bcdType, height, bcdStrapWidth, bcdRotation,
					isEanDescriptionUnder, anchor);

		}

	}

	/**
	 * Immutable holder for the values gathered by the read handler; its getters hand back the
	 * stored arrays themselves, not copies.
	 */
	private class TDocumentFormat implements IDocumentFormat {

		private final String[] copies;
		private final IDocumentFormatSection[] sections;
		private final int width;
		private final boolean fitToPageWidth;
		private final int formatVersion;

		TDocumentFormat(String[] formatCopies, IDocumentFormatSection[] sections, int width, boolean fitToPageWidth, int formatVersion) {
			super();
			// Keeps the caller's arrays by reference, so later changes to them show through this
			// object.
			this.copies = formatCopies;
			this.sections = sections;
			this.width = width;
			this.fitToPageWidth = fitToPageWidth;
			this.formatVersion = formatVersion;
		}

		@Override
		public String[] getCopiesNames() {
			return copies;
		}

		@Override
		public IDocumentFormatSection[] getSections() {
			return sections;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public boolean getFitToPageWidth() {
			return fitToPageWidth;
		}

		@Override
		public int getFormatVersion() {
			return formatVersion;
		}
	}

}
