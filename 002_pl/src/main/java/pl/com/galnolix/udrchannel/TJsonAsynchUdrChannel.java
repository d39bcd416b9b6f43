/*
 * Carries UDR packets between two processes as JSON text over a pair of byte streams, read and
 * written independently. send turns a UdrStruct into a JSONObject with encodeUdrStructToJSON and
 * wraps it with the packet description and id. receive reads one object at a time through a single
 * shared JSONTokener and rebuilds the struct with decodeUdrStructFromJSON. Each field is stored
 * under a key made of a type code, an optional null marker, "_" and the field name. The debug
 * constructor wraps both streams in inner adapters that echo every byte to the IDebugOutput.
 */
package pl.com.galnolix.udrchannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa reprezentuje kanał komunikacyjny między dwoma procesami aplikacji.
 * Kanał udostępnia metody umożliwiające transmisje pakietów UDR między procesami.
 * Obsługuje transmisje asynchroniczną - oba procesy mają pełny dostęp (read/write)
 * do kanału niezależnie od siebie.
 * <p/>
 * Pakiety [<b>TUdrPacket</b>] przekazywane między procesami są w postaci JSON. 
 * Optymalizacja transmisji uzyskiwana jest poprzez skompresowanie 
 * przesyłanych danych.
 */
 
class TJsonAsynchUdrChannel implements IAsynchUdrChannel {
	// strumienie komunikacyjne przez które przesyłane są pakiety
	private OutputStream locOutStream = null;
	/**
	 * Either the caller's stream, an InflaterInputStream over it, or a debug adapter; doReceive's
	 * tokener reads only through this field.
	 */
	private InputStream locInStream = null;
      /**
       * Serializes and parses IDENTIFIER fields. It must be set with setUdrIdentifierConverter
       * before any identifier field is sent or received, because both directions call it without a
       * null check.
       */
      private IUdrIdentifierConverter locConv = null;
      /**
       * Set only by the debug constructor. Both adapters check it for null before each echo.
       */
      private IDebugOutput locDebug = null;
      // jeden tokener na cały strumień wejściowy, aby nie gubić danych wczytanych z wyprzedzeniem
      private JSONTokener locTokener = null;
	/**
	 * Konstruktor przypisuje strumieniom komunikacjynym przekazane obiekty
	 * @param inStream strumień z którego pobierane są pakiety
	 * @param outStream strumień do którego wysyłane są pakiety
	 * @param compressed parametr określa czy pakiety mają być kompresowane przed 
	 *  przesłaniem
	 */
 	public TJsonAsynchUdrChannel (InputStream inStream, OutputStream outStream, boolean compressed) throws UdrChannelException {
		super ();
	       // With compression on, reading goes through an inflater, so the peer must write
	       // deflated data.
	       if (compressed){
			// strumień transmisyjny skompresowany
			locInStream = new InflaterInputStream (inStream);
	       }
	       else {
			// strumień transmisyjny nieskompresowany
			locInStream = inStream;
		}
        try{
			if (compressed) {				
				// The output side is not wrapped here, so the caller must already pass a
				// DeflaterOutputStream. Any other stream is rejected, and the rejection is
				// rethrown wrapped by the catch below.
				if (!(outStream instanceof DeflaterOutputStream))
                                    throw new UdrChannelException("Przy włączonej kompresji, outStream musi być instancją DeflaterOutputStream");
				locOutStream = outStream;
			}
			else {
				locOutStream = outStream;
			}
		}
		catch (Throwable er){
			// błąd podczas tworzenia kanału, przekazuje wyjątek dalej
			throw new UdrChannelException ("Błąd podczas tworzenia JsonAsynchUdrChannel", er);
		}
	}
	
         /**
          * Debug variant with no compression. Every byte read or written passes through an adapter
          * that copies it to debugOut.
          */
         public TJsonAsynchUdrChannel (InputStream inStream, OutputStream outStream, IDebugOutput debugOut) throws UdrChannelException{
	     locDebug = debugOut;
	     locInStream = new TLocInputStreamAdapter (inStream);
	     try{
                 locOutStream = new TLocOutputStreamAdapter (outStream);
             }
	    catch (Throwable er){
			// błąd podczas tworzenia kanału, przekazuje wyjątek dalej
			throw new UdrChannelException ("Błąd podczas tworzenia JsonAsynchUdrChannel", er);
        }
    }
	
	/**
	 * Metoda pobiera z wejściowego strumienia transmisji jeden pakiet i zamienia
	 * go na obiekt <b>TUdrPacket</b>
	 * @return obiekt przechowywujący pakiet [<b>TUdrPacket<b>]
	 * @throws UdrChannelException w przypadku wystąpienia błędów (transmicji
	 * i konwersji)
	 */

	public IUdrPacket receive () throws UdrChannelException {
                IUdrPacket idUdr = doReceive();
		return idUdr;
	}

	/**
	 * Metoda wysyła przekazany pakiet przez kanał transmisyjny.
	 * @param packet obiekt przechowywujący  pakiet
	 * @throws UdrChannelException w przypadku wystąpienia błędów (transmicji
	 * i konwersji)
	 */ 
	public void send (UdrStruct packet, String udrName, String aId, long udrVersion) throws UdrChannelException {
		try {
                    // Encodes the fields first, so an encoding error throws before anything
                    // reaches the stream and no partial packet is written.
                    JSONObject json = encodeUdrStructToJSON(packet);
                    JSONObject globalPacket = new JSONObject();
                    globalPacket.put("PacketDesc",udrName);
                    globalPacket.put("PacketId", aId);
                    globalPacket.put("Data", json);
                    // Produces an envelope such as
                    // {"PacketDesc":"name","PacketId":"7","Data":{...}}. No separator follows it,
                    // because the receiving tokener finds the end of each object from its closing
                    // brace.
                    String strJson = globalPacket.toString();
                    locOutStream.write(strJson.getBytes("UTF-8"));
                    // Flushing pushes the whole packet out at once instead of leaving it buffered
                    // until a later send.
                    locOutStream.flush ();

		}
		catch (Throwable er) {
			throw new UdrChannelException (er.getMessage(), er);
		}	
	}
	
	/**
	 * Reads exactly one top-level JSON object from the stream. It fails unless all three envelope
	 * keys are present, and every failure surfaces as a UdrChannelException.
	 */
	private IUdrPacket doReceive() throws UdrChannelException{
            try{
                // Created lazily on the first receive and then reused, so any characters the
                // tokener has already read past one packet still count toward the next.
                if (locTokener == null)
                    locTokener = new JSONTokener(locInStream);
                JSONTokener tok = locTokener;
                // Blocks until a complete object has been parsed from the stream.
                JSONObject json = new JSONObject(tok);
                TUdrPacket localPacket = null;
                UdrStruct data = null;
                String udrName = "";
                String aId = "";
                if (json.has("PacketDesc") && json.has("PacketId") && json.has("Data")){
                    udrName  = json.getString("PacketDesc");
                    aId = json.getString("PacketId");
                    data = decodeUdrStructFromJSON(json.getJSONObject("Data"));
                    localPacket = new TUdrPacket(udrName, data, aId);
                }
                else
                    throw new UdrChannelException("Odebrany pakiet nie jest kompletny");
                return localPacket;
            }
            catch (Throwable e){
                // The org.json parser reports text that does not start with '{' using a message
                // containing "must begin". This case gets the extra argument 1 so callers can tell
                // it apart from other read failures.
                if ((e instanceof JSONException) && (e.getMessage().toLowerCase().contains("must begin")))
                   throw new UdrChannelException ("Blad podczas odczytywania obiektu UdrStruct z kanalu komunikacji JSON",e,1);
                throw new UdrChannelException ("Blad podczas odczytywania obiektu UdrStruct z kanalu komunikacji JSON",e);
            }
	}

    /**
     * Has to be called before any packet carrying an IDENTIFIER field is sent or received.
     */
    public void setUdrIdentifierConverter(IUdrIdentifierConverter conv) {
       locConv = conv;
    }    
    /**
     * Maps each field type to the one-letter code used in JSON keys, for example INTEGER to "I"
     * and TABLE to "A". "N" is not a type code, which leaves it free to serve as the null prefix.
     */
    private String type2Str(UdrStruct.FieldType typ){
		String str ="";
        switch(typ){
            case BIGDECIMAL:
                str = "D";
            	break;
            case BOOLEAN:
            	str = "B";
            	break;
            case DATE:
            	str = "T";
            	break;
            case INTEGER:
            	str = "I";
            	break;
            case STRING:
            	str = "X";
            	break;
            case TABLE:
            	str = "A";
            	break;
            case STRUCT:
            	str = "S";
            	break;
            case IDENTIFIER:
            	str = "E";
            	break;
            case BYTEA:
            	str = "Y";
            	break;
        }
        return str;
    }
    /**
     * Inverse of type2Str, ignoring letter case. An unknown code throws UdrException instead of
     * falling back to the initial BIGDECIMAL.
     */
    private UdrStruct.FieldType str2Type(String str) throws UdrException{
        UdrStruct.FieldType typ = UdrStruct.FieldType.BIGDECIMAL;
        if (str.equalsIgnoreCase("D"))
            typ = UdrStruct.FieldType.BIGDECIMAL;
        else if (str.equalsIgnoreCase("B"))
            typ = UdrStruct.FieldType.BOOLEAN;
        else if (str.equalsIgnoreCase("T"))
            typ = UdrStruct.FieldType.DATE;
        else if (str.equalsIgnoreCase("I"))
            typ = UdrStruct.FieldType.INTEGER;
        else if (str.equalsIgnoreCase("X"))
            typ = UdrStruct.FieldType.STRING;
        else if (str.equalsIgnoreCase("A"))
            typ = UdrStruct.FieldType.TABLE;
        else if (str.equalsIgnoreCase("S"))
            typ = UdrStruct.FieldType.STRUCT;
        else if (str.equalsIgnoreCase("E"))
            typ = UdrStruct.FieldType.IDENTIFIER;
        else if (str.equalsIgnoreCase("Y"))
            typ = UdrStruct.FieldType.BYTEA;
        else
            throw new UdrException("Nieprawidlowy kod typu pola: " + str);
        return typ;
    }    
    /**
     * Adds one entry to json. The key is [N]code[element code]_name, where the element code is
     * used only for non-null tables. Non-null values become strings, JSONArrays or JSONObjects,
     * and a null value becomes "". For example, INTEGER count=5 gives "I_count":"5", and a null
     * STRING name gives "NX_name":"".
     */
    private void encodeUdrFieldToJSON(JSONObject json, String aName, UdrStruct.FieldType fieldType, Object val) throws UdrException{
        boolean nullFlag = false;
        String sVal = "";
        Object objVal = val;
        String fType = type2Str(fieldType);
        //Null?
        if (val == null){
                nullFlag = true;
        }
        try{
        		JSONObject jvalue = null;
                switch(fieldType){
                    case BOOLEAN:
                    	if (val != null)
                    		objVal = (((Boolean)val).booleanValue())? "true":"false";
                    	break;
                    case DATE:{
						if(val != null) {
	                        objVal = TDateTimeFactory.createDateTime(((Date)val).getTime()).toStringUnified();
						}
                    	break;
					}
				case TABLE: {
					if (val != null){
						objVal = encodeUdrTabToJSON((UdrTable) val);
						// A table of integers named ids gets the key "AI_ids".
						// decodeUdrFieldFromJSON reads the second letter back as the element type.
						fType += type2Str(((UdrTable) val).getTableType());
					}
					break;
				}
				case STRUCT:
					if (val != null){
						jvalue = encodeUdrStructToJSON((UdrStruct) val);
						objVal = jvalue;
					}
					break;
                case IDENTIFIER: 
                	if(val != null) {
						// Delegates to the converter set through setUdrIdentifierConverter.
						objVal = locConv.serialize((UdrIdentifier)val);
                	}
                	break;
				case BYTEA:
					if (val != null) {
						byte[] ba = (byte[])val;
						objVal = UdrFactory.byteTab2String(ba, ba.length);
					}
					break;
				default:
                	if (val != null)
                		objVal = val.toString();
                	break;
                }
                // A null table gets only "NA" with no element code. This still decodes, because
                // the element type is read only for non-null tables.
                if (nullFlag){
                        fType = "N"+fType;
                        objVal = "";
                }
                // The first underscore marks where the type part ends, so field names may
                // themselves contain underscores.
                fType = fType + "_";
                json.put(fType + aName, objVal);
        }
        catch (Throwable er){
                throw new UdrException("Blad podczas przetwarzania na JSON, nazwa: "
                        + aName + ", wartosc: " + val, er);
        }
    }
	
    /**
     * Each element becomes a one-entry object whose key has an empty field name. For example, an
     * integer table [1,2] gives [{"I_":"1"},{"I_":"2"}], and positions in the array keep the
     * table's order.
     */
    private JSONArray encodeUdrTabToJSON(UdrTable table) throws UdrException{
        JSONArray tbel = new JSONArray();
        for (int i=0; i<table.getCount(); i++){
            JSONObject json = new JSONObject();
            try{
                encodeUdrFieldToJSON(json,"",table.getTableType(),table.getValue(i));
            }
            catch (UdrException e){
                throw new UdrException("Blad podczas konwersji UdrTable na JSONArray", e);
            }
            tbel.put(i,json);
        }
        return tbel;
    }
        
	private UdrTable decodeUdrTabFromJSONArray(JSONArray jrow, UdrStruct.FieldType elemType) throws UdrException{
            TBaseUdrTable tt = null;
            tt = new TBaseUdrTable(elemType);
            for (int i = 0; i < jrow.length(); i++){
                try
                {
                    JSONObject elem = (JSONObject)(jrow.get(i));
                    // The single key carries the element's type code, such as "I_", and
                    // decodeUdrFieldFromJSON turns it into a value.
                    String[] sNames = JSONObject.getNames(elem);
                    // Elements that do not have exactly one key are skipped, so the result can be
                    // shorter than the JSON array.
                    if (sNames.length == 1){
                        UdrStruct.UdrStructField field = decodeUdrFieldFromJSON(sNames[0], elem.get(sNames[0]));
                        tt.addElement(field.getValue());
                    }
                }
                catch (UdrException e){
                    throw new UdrException("Blad podczas konwersji UdrTable na JSONArray", e);
                }
            }
            return tt;
        }
        
	/**
	 * Rebuilds a struct from every string key of the object. Field order follows the JSONObject's
	 * key iteration rather than the order the sender used.
	 */
	private UdrStruct decodeUdrStructFromJSON(JSONObject json) throws UdrException{
		TBasicUdrStruct str = new TBasicUdrStruct();
		
			Iterator iter = json.keys();
			while (iter.hasNext()){
				Object key = iter.next();
                    if (key instanceof String){
                        UdrStruct.UdrStructField field = decodeUdrFieldFromJSON ((String)key, json.get((String)key));
                        str.addUdrField(field);
						
                    }
                }
		return str;
	}
        
    /**
     * Walks the struct's fields and writes each as one keyed entry. Nested structs and tables
     * recurse through encodeUdrFieldToJSON, so the output mirrors the struct's tree.
     */
    private JSONObject encodeUdrStructToJSON(UdrStruct struct) throws UdrException{
		JSONObject  json = new JSONObject();
			Iterator  iter = struct.asIterator();
			while (iter.hasNext()) {
				UdrStruct.UdrStructField field = (UdrStruct.UdrStructField)iter.next();
				// typ
				UdrStruct.FieldType fieldType = field.getType();
				// nazwa pola
				String aName = field.getName();
				// wartość
				Object ob = field.getValue();
                        try{
                            encodeUdrFieldToJSON(json,aName,fieldType,ob); 
                        }
                        catch (UdrException ec){
                            throw new UdrException("Blad podczas konwersji UdrStruct na JSONObject", ec);
                        }
			}
		return json;
	}
	
	/**
	 * Metoda tworzy z klucza i wartości obiektu JSON obiekt pola UDR-a z uwzględnieniem 
	 * obsługi wszystkich typów.
	 * @param currElem klucz JSON zawierający kod typu i nazwę pola UDR-a
	 * @return obiekt pola UDR-a
	 * @throws UdrException w przypadku wystąpienia błędu konwersji
	 */
	private UdrStruct.UdrStructField decodeUdrFieldFromJSON (String currElem, Object val) throws UdrException{
            try{
            UdrStruct.UdrStructField localUdrField = null;
        	// wartość pola
        	Object localValue = null;
        	// typ pola
        	UdrStruct.FieldType localFieldType = null;
        	// nazwa pola
         	String localAttr = null;			
        	// informacja o tym czy wartość pola jest NULL'em
        	boolean isNullFlag = false;
                // Splits at the first "_", so "NX_first_name" gives type part "NX" and name
                // "first_name". A key with no underscore makes substring throw, which ends as a
                // UdrException.
                int t = currElem.indexOf("_");
                String fieldName = currElem.substring(t+1);
                String fieldType = currElem.substring(0,t);
                // A leading "N" marks a null value. Stripping it leaves the real type code, and
                // the field is created with a null value.
                if (currElem.startsWith("N")) {
                    isNullFlag = true; 
                    fieldType = fieldType.substring(1);
                }
                // Only the first letter picks the field type. For tables the second letter is the
                // element type, read further down.
                localFieldType = str2Type(fieldType.substring(0,1));
                localAttr = fieldName;
                switch (localFieldType){
            		case IDENTIFIER:
                        	if (!isNullFlag) {
                            	if (val instanceof UdrIdentifier)
                                	localValue = (UdrIdentifier)val;
                            	else
                                	localValue = locConv.deSerialize((String)val);
                        	}
                    		break;
                	case INTEGER:
                        	if (!isNullFlag) {
                            	if (val instanceof Integer)
                                	localValue = (Integer)val;
                            	else
                                	localValue = Integer.parseInt((String)val);
                        	}
                    		break;
                	case STRING:
                        	if (!isNullFlag)
                                localValue = (String)val;
                    		break;
                	case BOOLEAN:
                        	if (!isNullFlag) {
                            	if (val instanceof Boolean)
                                	localValue = (Boolean)val;
                            	else
                                	localValue = (((String)val).equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE);
                        	}
                    		break;
                	case BIGDECIMAL:
                        	if (!isNullFlag) {
                            	if (val instanceof BigDecimal)
                                	localValue = (BigDecimal)val;
                             	else   
                                	localValue = new BigDecimal((String)val);
                        	}
                       		break;
                	case DATE:
                        	if (!isNullFlag) {
                            	if (val instanceof Date)
                                	localValue = (Date)val;
                            	else {
                                	localValue = TDateTimeFactory.createDateTimeUnified((String)val).getTime();
                            	}
                        	}
                		break;
                	case TABLE:
                            {
                        	if (!isNullFlag) {
                            // Decoded only for non-null tables: from "AI" this yields INTEGER as
                            // the element type.
                            UdrStruct.FieldType str = str2Type(fieldType.substring(1));
                            	if (val instanceof UdrTable)
                                	localValue = (UdrTable)val;
                            	else {
                                	localValue = decodeUdrTabFromJSONArray((JSONArray)val, str);
                            	}
                        	}
                        	break;
                            }
                	case STRUCT:
                        	if (!isNullFlag) {
                            	if (val instanceof UdrStruct)
                                	localValue = (UdrStruct)val;
                            	else {
                                	localValue = decodeUdrStructFromJSON((JSONObject)val);
                            	}
                        	}
                		break;
                        case BYTEA:
                            if (!isNullFlag) {
                            	if (val instanceof byte[])
                                	localValue = val;
                            	else {
                                	localValue = UdrFactory.string2ByteTab((String)val);
                            	}
                        	}
                        	break;
						default:
							//Nie powinien byc, jesli jest sprawdzamy prawidlowosc wszystkich powyzszych case'ow
							break;
                }
        	// Reached for every type. On the null path localValue stays null, so the field is
        	// created with the right type but no value.
        	localUdrField = UdrFactory.createField(localAttr, localFieldType , localValue);
        	return localUdrField;
            }
            catch(Throwable e) {
		throw new UdrException(e.getMessage(), e);
            }
	}
   /**
    * Passes every read call through to the wrapped stream and copies the bytes actually returned
    * into the debug output, marked as input. mark, reset and skip are forwarded without an echo.
    */
   private class TLocInputStreamAdapter extends InputStream {
        private InputStream locInputStream = null;
        
        TLocInputStreamAdapter(InputStream inputStream){
            locInputStream = inputStream;
        }
        
        public int read() throws IOException {
            int a = locInputStream.read();
            // At end of stream a is -1, and that value is still passed to the debug output.
            if (locDebug != null){
                locDebug.setAsInput();
                locDebug.write(a);
            }
            return a;
        }
        
        public int available() throws IOException {
            return locInputStream.available();
        }
        
        public void close() throws IOException {
            locInputStream.close();
            if (locDebug != null)
                locDebug.close();
        }
        
        public void mark(int i){
            locInputStream.mark(i);
        }
        
        public void reset() throws IOException {
            locInputStream.reset();
        }
        
        public boolean markSupported(){
            return locInputStream.markSupported();
        }
        
        public int read(byte[] data) throws IOException {
            int count = locInputStream.read(data);
            if (locDebug != null){
                 locDebug.setAsInput();
                 // Loops only over count, so an end-of-stream result of -1 echoes nothing.
                 for (int i=0; i<count; i++)
                      locDebug.write(data[i]);
            }
            return count;
        }
        public int read(byte[] data, int begin, int count)
                                                        throws IOException {
            int res = locInputStream.read(data, begin, count);
            if (locDebug != null){
                 locDebug.setAsInput();
                 for (int i=0; i<res; i++)
                      locDebug.write(data[begin + i]);
            }
            return res;
        }
        public long skip(long count) throws IOException {
            return locInputStream.skip(count);
        }
      
   }
   /**
    * Overrides only write(int). OutputStream's inherited array writes call write(int) for each
    * byte, so every byte of a sent packet is echoed to the debug output as output.
    */
   private class TLocOutputStreamAdapter extends OutputStream {
       private OutputStream locOutputStream = null;
       TLocOutputStreamAdapter(OutputStream outputStream){
           locOutputStream = outputStream;
       }
       
        public void write(int a) throws IOException {
            locOutputStream.write(a);
            if (locDebug != null){
                locDebug.setAsOutput();
                locDebug.write(a);
            }
        }

        public void flush() throws IOException {
            locOutputStream.flush();
        }

        /**
         * Closing either adapter also closes the shared debug output.
         */
        public void close() throws IOException {
            locOutputStream.close();
            if (locDebug != null)
                locDebug.close();
        }   
   }
   
}
