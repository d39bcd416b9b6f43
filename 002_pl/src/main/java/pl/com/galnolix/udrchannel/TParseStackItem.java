/*
 * Holds one UDR struct field or table element, with its name, type and value, while text is
 * converted into UDR objects. The first constructor parses a text value according to the type and
 * an "is null" flag. The second wraps a ready identifier. The third creates a default value,
 * including empty struct and table containers that the caller fills and can replace through
 * setValue.
 */
package pl.com.galnolix.udrchannel;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa uczestniczy w procesie konwersji obiektu UdrTabele a dokładnie UdrStruct
 * na XMLa. Każdy obiekt tej klasy reprezentuje jeden element tablicy UdrTable 
 * lub jedno pole struktury UdrStruct. Przechowuje informacje o nazwie pola, jego
 * typie oraz wartości.
 */
class TParseStackItem{

    /* Obiekt bieżącego kanału
     */
	private TAsynchUdrChannel locChannel = null;
	/* Typ pola UDR-owskiego
	 */
	private UdrStruct.FieldType locType;
	/* Wartość pola UDR-owskiego
	 */
	private Object locValue;
	/* Nazwa pola UDR-owskiego
	 */
	private String locName;
	
	/**
	 * av_value is parsed according to av_type. When av_isnull equals "true", ignoring case, the
	 * value becomes null for every handled type except IDENTIFIER. A null av_isnull counts as
	 * "false". STRUCT and TABLE are rejected here.
	 */
	TParseStackItem(UdrStruct.FieldType av_type, String av_value, String av_name, String av_isnull, TAsynchUdrChannel channel) throws EXmlConversionException {
        locChannel = channel;
        locName = av_name;
        locType = av_type;
        if (av_isnull == null) av_isnull = "false";
        boolean isNull = ((av_isnull.compareToIgnoreCase("true") == 0)? true:false);
		
		switch (locType) {
           	case BIGDECIMAL:
           		if (isNull)
           			locValue = null;
           		else
       				locValue = new BigDecimal(av_value);
           		break;
         	case BOOLEAN:
         		if (isNull)
           			locValue = null;
         		else
         			locValue = (av_value.equalsIgnoreCase("true") ? new Boolean(true) : new Boolean(false));
         		break;
			case DATE:
				if (isNull)
	       			locValue = null;
			   	else if ((av_value.length() > 0) && (av_value.startsWith("T")))  {
					String dtStr = av_value.substring(1);
					try {
						locValue = TDateTimeFactory.createDateTimeUnified(dtStr).getTime();
						if (locChannel != null) locChannel.setNoweKodowanieCzasu(true);
					}catch(Throwable t) {
						throw new EXmlConversionException ("Blad konwersji czasu: "+dtStr, t);
					}
				}
				else {
	       			// czas zapisany w milisekundach
       				locValue = new java.util.Date((new BigDecimal(av_value)).longValue());
				}
				break;
			case IDENTIFIER:
           		// Identifiers are kept as their text and ignore the null flag.
           		locValue = new String(av_value);
           		break;
         	case INTEGER:
           		if (isNull)
           			locValue = null;
         		else
         			locValue = new Integer(av_value);
         		break;
         	case STRING:
  	       		if (isNull)
       				locValue = null;
  	       		else
  	       			locValue = new String(av_value);
         		break;
         	case BYTEA:
         		try {
         			if (isNull)
         				locValue = null;
					else {
						locValue = UdrFactory.string2ByteTab(av_value);
					}
         		} catch (Throwable err) {
					throw new EXmlConversionException(err.getMessage(), err);
         		}
				break;
         	default:
         		throw new EXmlConversionException ("Typ danych: " + locType.toString() + " nie jest obsługiwany przez ten konstruktor");
		}
	}
	
	TParseStackItem(String av_name, UdrIdentifier av_value) throws EXmlConversionException {
       	locName = av_name;
        locType = UdrStruct.FieldType.IDENTIFIER;
		locValue =av_value;
	}
    
    /** konstruktor 'domyślny' **/
	TParseStackItem(String av_name, UdrStruct.FieldType av_type, UdrStruct.FieldType av_tableFieldType) throws EXmlConversionException {
        locName = av_name;
        locType = av_type;      
       	switch (locType) {
       		case BIGDECIMAL:
       			locValue = BigDecimal.ZERO;
				break;
			case BOOLEAN:
				locValue = new Boolean(false);
				break;
			case DATE:
				locValue = new java.util.Date();		 
				break;
			case IDENTIFIER:
				locValue = UdrFactory.createNullIdentifier();
				break;
			case INTEGER:
           		locValue = new Integer(0);
           		break;
         	case STRING:
  	       		locValue = new String("");
         		break;
         	case BYTEA:
         		locValue = new byte[0];
         		break;
         	case STRUCT:
               	locValue = new TBasicUdrStruct();
               	break;
            case TABLE:
	            locValue = new TBaseUdrTable (av_tableFieldType);
        		break;
         	default:
         		throw new EXmlConversionException ("Typ danych: " + locType.toString() + " nie jest obsługiwany przez ten konstruktor");
		}
	}
    /** Metoda zwraca typ wartości przechowywanej w obiekcie **/
   	UdrStruct.FieldType getType (){
		return this.locType;
	}
    /** Metoda zwraca wartość przechowywaną w obiekcie **/
	Object getValue(){
		return this.locValue;
	}
    /** Metoda przypisuje wartość w obiekcie **/
	void setValue(Object av_value){
		this.locValue = av_value;
	}
    /** Metoda zwraca nazwe **/
	String getName () {
		return locName;
	}
}
