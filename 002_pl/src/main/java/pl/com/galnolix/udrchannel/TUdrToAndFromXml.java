package pl.com.galnolix.udrchannel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * One instance serves both directions: export writes a UdrStruct as nested Item elements inside a
 * Packet element, and import, as a SAX handler, rebuilds it on a stack; import state is never
 * reset, so each parse needs a fresh instance.
 */
class TUdrToAndFromXml extends DefaultHandler {

	
    // kanał, z którego pobierany jest tryb kodowania czasu
	private TAsynchUdrChannel locChannel = null;

	// tablica znaków, które muszą być zamienione na spacje /pomoże uniknąć błędu parsera/
	private char[] xmlInvalidTab = new char[]{};	
	
	//flaga, która startuje, kiedy pojawia się pakiet dokumentu
	private boolean importIsPacketStarted = false;
	
	//flaga, która startuje, kiedy pojawia się koniec pakietu dokumentu
	private boolean importIsPacketFinished = false;
	
	// stos wykorzystywany do procesu udrStruct przetwarzania
	private Stack<TParseStackItem> importStack = null;

	// opis atrybutów udrStruktury 
	private String locPacketDesc = "";
	private String locPacketId = "";

	// nazwy używanych tagów /oraz atrybutów/, które reprezentują poszczególne pola obiektu udrStruct
	private String PACKET = "Packet";
	private String TYPE = "Type";
	private String TABLE_TYPE = "TableType";
	private String NAME = "Name";
	private String VALUE = "Value";
	private String IS_NULL = "IsNull";
	private String ITEM = "Item";
	private String PACKET_DESC = "Description";
	private String PACKET_ID = "Id";
	
	// referencja do obiektu, który konwertuje identyfikatory
	private IUdrIdentifierConverter locConv = null;
	
	/** konstruktor zwykły - bez kanału, czas kodowany jest starym sposobem
	 * @param locConv - referencja do obiektu, który konwertuje identyfikatory
	 * ew. null, gdy nie ma obsługi identyfikatorów
	 */
	public TUdrToAndFromXml(IUdrIdentifierConverter locConv) {
		
		// inicjuj stos parsowania
		importStack = new Stack<TParseStackItem>();
		this.locConv = locConv;
		
		inicjujTabliceZnakowDoXML();
	}
	
	/** konstruktor asynchroniczny
	 * @param locChannel - kanał, z którego pobierany jest tryb kodowania czasu
	 * @param locConv - referencja do obiektu, który konwertuje identyfikatory
	 */
	public TUdrToAndFromXml(IUdrIdentifierConverter locConv, TAsynchUdrChannel locChannel) {
		
		this.locChannel = locChannel;
		
		// inicjuj stos parsowania
		importStack = new Stack<TParseStackItem>();
		this.locConv = locConv;
		
		inicjujTabliceZnakowDoXML();
	}
	
	private void inicjujTabliceZnakowDoXML() {
		// The table holds 28 code points: 1 to 8, 11, 12 and 14 to 31; tab (9), LF (10) and CR
		// (13) are left out and survive export unchanged, and 0 is not listed either.
		xmlInvalidTab = new char[32 - 4];
		
		
		xmlInvalidTab[0] =1;
		xmlInvalidTab[1] =2;
		xmlInvalidTab[2] =3;
		xmlInvalidTab[3] =4;
		xmlInvalidTab[4] =5;
		xmlInvalidTab[5] =6;
		xmlInvalidTab[6] =7;
		xmlInvalidTab[7] =8;
		xmlInvalidTab[8] =11;
		xmlInvalidTab[9] =12;
		xmlInvalidTab[10] =14;
		xmlInvalidTab[11] =15;
		xmlInvalidTab[12] =16;
		xmlInvalidTab[13] =17;
		xmlInvalidTab[14] =18;
		xmlInvalidTab[15] =19;
		xmlInvalidTab[16] =20;
		xmlInvalidTab[17] =21;
		xmlInvalidTab[18] =22;
		xmlInvalidTab[19] =23;
		xmlInvalidTab[20] =24;
		xmlInvalidTab[21] =25;
		xmlInvalidTab[22] =26;
		xmlInvalidTab[23] =27;
		xmlInvalidTab[24] =28;
		xmlInvalidTab[25] =29;
		xmlInvalidTab[26] =30;
		xmlInvalidTab[27] =31;
	
		
	}
	
	
	/**
	 * dokonaj eksport podanej struktury UdrStruct do zadanego strumienia, ze wskazaniem
	 * danych otoczki
	 * @param a
	 * @param a_d - opis pakietu
	 * @param a_id - identyfikator pakietu
	 * @param output
	 */
	public void export(UdrStruct a, String a_d, String a_id, TXmlOutputStream output) throws UdrChannelException {
		
		try {
			
			
			
			HashMap<String, String> _pckt_attributes = new HashMap<String, String>();
			_pckt_attributes.put(PACKET_DESC, a_d);
			_pckt_attributes.put(PACKET_ID, a_id);
			
			// otwórz pakiet
			output.startElement(PACKET, _pckt_attributes);
			
			// zapisz ogólny obiekt poczynając od struktury
			exportUdrItem(output, "", UdrStruct.FieldType.STRUCT, a);
	
			// zamknij pakiet
			output.endElement(PACKET);
			
			// flush
			output.flush();
			
		} catch (Throwable e) {
			throw new UdrChannelException("Błąd podczas konwersji UdrStruct na XML", e);
		}
		
	}

	
	/**
	 * eksport elementów zawartych w obiekcie UdrTable
	 * @param output
	 * @param t
	 */
	private void exportUdrTable(TXmlOutputStream output, UdrTable t) throws UdrChannelException {
		
		int j = 0;
		while (j < t.getCount()) {
			
			try {
				exportUdrItem(output, "", t.getTableType(), t.getValue(j));
			} catch (IndexOutOfBoundsException e) {
				throw new UdrChannelException("Błąd podczas konwersji UdrStruct na XML", e);				
			} catch (UdrException e) {
				throw new UdrChannelException("Błąd podczas konwersji UdrStruct na XML", e);
			} catch (SAXException e) {
				throw new UdrChannelException("Błąd podczas konwersji UdrStruct na XML", e);
			};
			
			j++;
		}
	}
	
	
	
	/**
	 * eksport elementów zawartych w obiekcie UdrStruct - na gruncie lokalnym
	 * @param output
	 * @param a
	 */
	private void exportUdrStruct(TXmlOutputStream output, UdrStruct a) throws UdrChannelException {
		
		Iterator i = a.asIterator();
		while (i.hasNext()) {
			UdrStruct.UdrStructField n = (UdrStruct.UdrStructField) i.next();
			try {
				exportUdrItem(output, n.getName(), n.getType(), n.getValue());
			} catch (UdrException e) {
				throw new UdrChannelException("Błąd podczas konwersji UdrStruct na XML", e);
			} catch (SAXException e) {
				throw new UdrChannelException("Błąd podczas konwersji UdrStruct na XML", e);
			};
		}
	}
	
	
	
	/**
	 * eksport poszczególnego elementu obiektu UdrStruct
	 * @param output
	 * @param aName
	 * @param aType
	 * @param aValue
	 * @throws SAXException 
	 */
	private void exportUdrItem(TXmlOutputStream output, String aName, UdrStruct.FieldType aType, Object aValue) throws UdrException, SAXException, UdrChannelException {
		
		// inicjuj 
		String _val = "";
		String _isNull = "false";
		
		HashMap<String, String> _item_attributes = new HashMap<String, String>();
		_item_attributes.put(TYPE, aType.toString());
		_item_attributes.put(NAME, aName);
		
		
		try {
			
			switch (aType) {
				
			    case STRUCT: 		// struktura
			    	
					output.startElement(ITEM, _item_attributes);
					exportUdrStruct(output, (UdrStruct) aValue);
					output.endElement(ITEM);
			    	
			        break;
			        
			    case BIGDECIMAL: 		// number
			    	
			    	if (aValue != null) {
			    		
			    		// Numbers are always written with four decimal places, so for example 1.5
			    		// goes out as "0.0000"-patterned "1.5000".
			    		_val = TNumbersFactory.createNumber((BigDecimal) aValue).toStringFormatted("0.0000");
			    		
			    	} else {
			    		_isNull = "true";
			    	}
			    	
			    	_item_attributes.put(VALUE, _val);
			    	
			    	_item_attributes.put(IS_NULL, _isNull);
			    	output.startElement(ITEM, _item_attributes);
					output.endElement(ITEM);
			    	
			    	
			        break;
			    case INTEGER: 		// integer
			    	
			    	if (aValue != null) {
			    		_val = ((Integer) aValue).toString();			    		
			    	} else {
			    		_isNull = "true";
			    	}
			    	
			    	_item_attributes.put(VALUE, _val);
			    	_item_attributes.put(IS_NULL, _isNull);
			    	output.startElement(ITEM, _item_attributes);
					output.endElement(ITEM);
			    	
			        break;
			    case DATE: 		// data
			    	
			    	// wartość
			    	if (aValue != null) {
			    		
			    		Date d = (Date) aValue;
			    		// Only the channel constructor can switch on the new time coding; without
			    		// a channel, dates are always written as raw epoch milliseconds, e.g.
			    		// "1700000000000", and the new form is that text prefixed with "T".
			    		if ((locChannel != null) && (locChannel.isNoweKodowanieCzasu())) {
			    			
			    			// nowe kodowanie czasu
				    		_val = "T" + TDateTimeFactory.createDateTime(d.getTime()).toStringUnified();	
				    		
			    		} else {
			    			
			    			// stare kodowanie czasu
			    			_val = new BigDecimal(d.getTime()).toString();
			    		}
			    		
			    	} else {
			    		_isNull = "true";
			    	}

			    	_item_attributes.put(VALUE, _val);
			    	_item_attributes.put(IS_NULL, _isNull);
			    	output.startElement(ITEM, _item_attributes);
					output.endElement(ITEM);

			    	break;

			    case STRING: 		// łancuch znaków
			    	
			    	_val = "";
			    	if (aValue != null) {
			    		_val = odfiltrujZnakiNiezgodneZXML(((String) aValue));
			    	} else {
			    		_isNull = "true";
			    	}

			    	_item_attributes.put(VALUE, _val);
			    	_item_attributes.put(IS_NULL, _isNull);
			    	output.startElement(ITEM, _item_attributes);
					output.endElement(ITEM);
			    	
			    	break;
			    
			    case BOOLEAN: 		// boolean
			    	
			    	String _valXml = "";
			    	if (aValue == null) {
			    		_isNull = "true";
			    	} else {
			    		_valXml = ((Boolean) aValue).booleanValue() ? "true" : "false";
			    	}
			    	
			    	_item_attributes.put(VALUE, _valXml);
			    	_item_attributes.put(IS_NULL, _isNull);
			    	output.startElement(ITEM, _item_attributes);
					output.endElement(ITEM);
			    	
			        break;
	
			    case TABLE: 		// tablica generowana
			    	
			    	// A table item carries its element type in TableType, and each element is then
			    	// written as an unnamed Item of that type; a null table fails here and is
			    	// reported through the catch below.
			    	_item_attributes.put(TABLE_TYPE, ((UdrTable) aValue).getTableType().toString());
					output.startElement(ITEM, _item_attributes);
					exportUdrTable(output, (UdrTable) aValue);
					output.endElement(ITEM);
			    	
			        break;
			    
			    case IDENTIFIER: //identyfikator
			    	
			    	// Identifiers cannot be written without a converter, and unlike the other
			    	// scalars they carry no IsNull attribute.
			    	if (locConv == null) {
			    		throw new UdrException("Obsługa Identyfikatorów wymaga dokończenia");
			    	}
			    	
			    	_val = locConv.serialize((UdrIdentifier) aValue);
			    	_item_attributes.put(VALUE, _val);
					output.startElement(ITEM, _item_attributes);
					output.endElement(ITEM);
			    	
			        break;
			        
			    case BYTEA: 		// tablica bajtów
			    	
			    	_val = "";
			    	if (aValue == null) {
			    		_isNull = "true";
			    	} else {
			    		byte[] b = (byte[]) aValue;
			    		_val = UdrFactory.byteTab2String(b, b.length);
			    		 
			    	}
			    	
			    	_item_attributes.put(VALUE, _val);
			    	_item_attributes.put(IS_NULL, _isNull);
			    	output.startElement(ITEM, _item_attributes);
					output.endElement(ITEM);
			    	
			        break;
			    	
			    default:
			}
			
		} catch (Throwable e) {
			
			// Every failure, including ClassCastException from a value that does not match its
			// declared type, is rethrown with the field name and value, so the message shows which
			// field broke.
			String aMsg = "Błąd podczas przetwarzania na XML, nazwa: " + aName + ", wartość: " + aValue + "; error msg:" + e.getMessage();
			throw new UdrException(aMsg, e);
			
		}
	}


	
	/** zamień znaki niezgodne z XML na spacje
	 * 
	 * @param s
	 * @return
	 */
	private String odfiltrujZnakiNiezgodneZXML(String s) {
		
		// Fast path: when no listed character occurs, the string is returned unchanged; otherwise
		// only the characters actually found are replaced, each with one space, so the length
		// never changes.
		String result = new String(s);
		
		// sprawdź czy zawiera on którykolwiek ze znaków z listy
		boolean anyInvalidFound = false;
		int[] exist = new int[xmlInvalidTab.length];
		java.util.Arrays.fill(exist, 0);
		for (int i = 0; i < s.length(); i++) {
			
			char c = s.charAt(i);
			for (int j = 0; j < xmlInvalidTab.length; j++) {
				
				if (c == xmlInvalidTab[j] )	{
					exist[j] = 1;
					anyInvalidFound = true;
				}
			}
		}
		
		// ok, jeśli żaden ze znaków nie zawiera niepoprawnego znaku - nie rób nic
		if (anyInvalidFound == false) return result;
		
		// ok, koduj niegodne do spacji
		for (int i1 = 0; i1 < exist.length; i1++) {
			if (exist[i1] == 1) {
				result = result.replace(xmlInvalidTab[i1], ' ');
			}
		}
		
		// zwróc bezpieczny opis
		return result;
	}
	
	
	
	/**
	 * inicjuj typ w zależnosci od nazwy typu
	 * @param s
	 * @return
	 */
	private UdrStruct.FieldType importFieldTypeFromString(String s) throws SAXException {
		
		String _options = "";
		for (int i = 0; i < UdrStruct.FieldType.values().length; i++) {
			
			// Type names are matched case-insensitively against the enum names; a null or unknown
			// name ends the parse with SAXException.
			boolean bb = UdrStruct.FieldType.values()[i].toString().compareToIgnoreCase(s) == 0;
			if (bb) {
				return UdrStruct.FieldType.values()[i];				
			}
			
			_options += UdrStruct.FieldType.values()[i].toString() + "|";
		}
		
		throw new SAXException("Nierozpoznany typ danych: " + s);
		
	}
	

	
	/**
	 * dostęp do odebranego obiektu UdrStruct - jeśli udostępnienie jest dozwolone przez stan importu
	 * @return
	 * @throws EXmlConversionException
	 */
	public UdrStruct getImportedUdr() throws EXmlConversionException {
		
		if (!this.isCompleted()) {
			throw new EXmlConversionException("Import nie został jeszcze zakończony");
		}
		
		try {
			
			// On a well-formed packet only the root STRUCT remains on the stack, because its own
			// closing Item tag is skipped below; an empty stack throws EmptyStackException, which
			// is reported as a missing element.
			TParseStackItem s = importStack.peek();
			if (s.getType() != UdrStruct.FieldType.STRUCT) {
				throw new EXmlConversionException("Błędny typ obiektu na szczycie stosu: "+s.getType().toString()+", typ oczekiwany STRUCT");
			}

			try {
			
				return (TBasicUdrStruct) s.getValue();
			
			} catch (RuntimeException e) {
				throw new EXmlConversionException("Typ obiektu na szczycie stosu niezgodny z zadeklarowanym", e);
			}

		} catch (RuntimeException e) {
			
			throw new EXmlConversionException("Nieoczekiwany brak elementu na stosie", e);

		}
		
	}


	/**
	 * dostęp do opisu elementu z atrybutów udrStruny - jeśli udostępnienie jest dozwolone przez stan importu
	 * @return
	 * @throws EXmlConversionException
	 */
	public String getPacketDesc() throws EXmlConversionException {
		
		if (!this.isCompleted()) {
			throw new EXmlConversionException("Import nie został jeszcze zakończony");
		}
		
		// udostępnij kopię pola z atrybutów
		if (locPacketDesc == null) return "";
		return new String(locPacketDesc);
	}
	
	
	/**
	 * dostęp do identyfikatora elementu z atrybutów udrStruny - jeśli udostępnienie jest dozwolone przez stan importu
	 * @return
	 * @throws EXmlConversionException
	 */
	public String getPacketId() throws EXmlConversionException {
		
		if (!this.isCompleted()) {
			throw new EXmlConversionException("Import nie został jeszcze zakończony");
		}
		
		// udostępnij kopię pola z atrybutów
		if (locPacketId == null) return "";
		return new String(locPacketId);
	}
	
	
	//
	// zawartość tekstowa tagów jest ignorowana - dane przenoszone są w atrybutach
	//
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	
	/**
	 * Wydarzenie występujące podczas napotkania otwarcia tagu, gdy dokonywany jest import
	 * xml ze strumienia do obiektu UdrStruct
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override 
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		try {
	
			if (qName.equalsIgnoreCase(PACKET)) {
				
				// odnotuj atrybuty pakietu
				locPacketDesc = attributes.getValue(PACKET_DESC);
				locPacketId = attributes.getValue(PACKET_ID);
				
				
				importIsPacketStarted = true;
				
				return;
			} 
	    	
	    	
	    	
	    	if (qName.equalsIgnoreCase(ITEM)) {
	    		
	        	String s = attributes.getValue(TYPE);
	        	UdrStruct.FieldType _t = importFieldTypeFromString(s);
	        	
	        	// wyciągnij nazwę elementu
	        	String _name = attributes.getValue(NAME);
	        	
				if (_t == UdrStruct.FieldType.TABLE) {
	    			
	    			// odbierz tablicę
	    			
	    			// wyciągnij typ tabeli
	    			String _tableType_s = attributes.getValue(TABLE_TYPE);
	    			UdrStruct.FieldType _tableType = importFieldTypeFromString(_tableType_s);
	    			
	    			// inicjuj jako tablicę
	    			TParseStackItem r = new TParseStackItem(_name, UdrStruct.FieldType.TABLE, _tableType);
	    			
	    			// wstaw ją na stos
	    			importStack.push(r);
	    			
	    		} else if (_t == UdrStruct.FieldType.STRUCT) {
	    			
	    			// odbierz strukturę
	    			TParseStackItem r = new TParseStackItem(_name, UdrStruct.FieldType.STRUCT, null);
	    			
	    			// wstaw ją na stos
	    			importStack.push(r);
	    			
	    		} else if (_t == UdrStruct.FieldType.IDENTIFIER) {
	    			
	    			if (locConv == null) {
	    	    		throw new UdrException("Typ UdrIdentifier nie jest obsługiwany, brak obiektu konwertera");
	    	    	}
	    			
	    			// pobierz zserializowaną wartość 
	    			String s2 = attributes.getValue(VALUE);
	    			
	    			// konwertuj
	    			UdrIdentifier uid = locConv.deSerialize(s2);
	    			
	    			// wstaw ją na stos
	    			importStack.push(new TParseStackItem(_name, uid));
	    			
	    		} else {
	    			
	    			String s2 = attributes.getValue(VALUE);
	    			String s3 = attributes.getValue(IS_NULL);
	    		
	    			// wstaw wartość prostą na stos
	    			importStack.push(new TParseStackItem(_t, s2, _name, s3, locChannel));
	    		}
	    		
			} 
			
		} catch (EXmlConversionException e) {
			
			// przekształć wyjątek
			throw new SAXException(e.getMessage(), e);
			
		} catch (UdrException e) {
			
			// przekształć wyjątek
			throw new SAXException(e.getMessage(), e);
			
		}
	}
	
	
	/**
	 * Wydarzenie występujące podczas napotkania zamknięcia tagu
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override 
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		if (qName.equalsIgnoreCase(PACKET)) {
			
			importIsPacketFinished = true;
			
			// przerwij parsowanie po zakończeniu pakietu
			throw new SAXException("Packet finished"); 
		} 
		
		if (qName.equalsIgnoreCase(ITEM)) {
			
			// The outermost Item is the result and has no parent, so it stays on the stack for
			// getImportedUdr instead of being popped.
			if (importStack.size() == 1) return;
			
			TParseStackItem _tw = importStack.pop();
			// A finished child is attached to the element beneath it: added by name to a struct,
			// or appended in order to a table.
			TParseStackItem _last = importStack.peek();
			
			if (_last.getType() == UdrStruct.FieldType.STRUCT) {
				
				addValue((TBasicUdrStruct) _last.getValue(), _tw.getName(), _tw.getValue(), _tw.getType());
				
			} else if (_last.getType() == UdrStruct.FieldType.TABLE) {
				
				TBaseUdrTable _t = (TBaseUdrTable) _last.getValue();
				
				try {
					
					// dodaj wartość z _tw
					_t.addElement(_tw.getValue());
					
				} catch (UdrException e) {
					throw new SAXException("Błąd podczas dodawania elementu do tablicy", e);
				}
				
			} else {
				throw new SAXException("Nieprawidłowy typ przedostatniego elementu na stosie wywołań: " + _last.getType().toString());
			}
		}
	}

	
	
	
	/**
	 * sprawdź czy import dotychczasowego odbioru doprowadził już do zakończenia pakietu
	 * @return
	 */
	public boolean isCompleted() {
		// Both flags are required: a closing Packet tag with no opening one does not count as a
		// complete import.
		if (!importIsPacketFinished) return false;
		if (!importIsPacketStarted) return false;
		return true;
	}
	
	
	/** czy pakiet wystartował?
	 * 
	 * @return
	 */
	public boolean isPacketStarted() {
		return importIsPacketStarted;
	}
	
	
	
	/**
	 * wstaw wartość do struktury
	 * @param s
	 * @param aName
	 * @param aValue
	 * @param aType
	 */
	private TBasicUdrStruct addValue(TBasicUdrStruct s, String aName, Object aValue, UdrStruct.FieldType aType) {
		
		// An unknown type falls through to default and the value is silently dropped.
		switch (aType) {
			
		    case STRUCT: 		// struktura
		    	
		    	s.addStructValue(aName, (UdrStruct) aValue);
		    	
		        break;
		        
		    case BIGDECIMAL: 		// number
		    	
		    	s.addBigDecimalValue(aName, (BigDecimal) aValue);
		    	
		        break;
		    case INTEGER: 		// integer
		    	
		    	s.addIntegerValue(aName, (Integer) aValue);
		    	
		        break;
		    case DATE: 		// data
		    	
		    	s.addDateValue(aName, (Date) aValue);
		    	break;

		    case STRING: 		// łancuch znaków
		    	
		    	s.addStringValue(aName, (String) aValue);
		    	
		    	break;
		    
		    case BOOLEAN: 		// boolean
		    	
		    	s.addBooleanValue(aName, (Boolean) aValue);
		    	
		        break;

		    case TABLE: 		// tablica generowana
		    
		    	s.addTableValue(aName, (UdrTable) aValue);
		    	
		        break;
		    
		    case IDENTIFIER: // generowany identyfikator
		    	
		    	s.addIdentifierValue(aName, (UdrIdentifier) aValue);
		    	
		        break;
		        
		    case BYTEA:
		    	
		    	s.addBytesValue(aName, (byte[]) aValue);
		    	break;
		    	
		    default:
		}
		
		
		return s;
	}
}
