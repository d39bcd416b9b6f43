package pl.com.galnolix.serialport;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Abstrakcyjna klasa bazowa dla implementacji interfejsu ISerialPort
 * 
 */
public abstract class ASerialPort {

	
	/**
	 *  Metoda otwiera port szeregowy. 
	 *
	 *  @param portName nazwa portu szeregowego
	 *  @param speed prędkość transmisji
	 *  @param dataBits liczba bitów danych
	 *  @param stopBits liczba bitów stopu
	 *  @param parity parzystość
	 *  
	 *  @throws ESerialPortException błąd operacji na porcie szeregowym
	 */
	abstract public void open(String portName, ISerialPort.ESpeed speed, ISerialPort.EDataBits dataBits, ISerialPort.EStopBits stopBits, ISerialPort.EParity parity) throws ESerialPortException;
	
    /**
     * Metoda otwiera port szeregowy. 
     * 
     *  @see pl.com.galnolix.serialport.ISerialPort#open(java.lang.String)
     */
	public void open(String confstring) throws ESerialPortException {
		List<String> params = new ArrayList<String>();
		
		// The string is split on "|" into key:value pairs, e.g.
		// "Port:COM1|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8".
		int w = TTools.countWords(confstring, "|");
		String portName=null;
		String value="";
		String key="";
		ISerialPort.ESpeed speed=null;
		ISerialPort.EDataBits dataBits=null; 
		ISerialPort.EStopBits stopBits=null;
		ISerialPort.EParity parity=null;
		
		for (int i=0; i<w;i++) params.add(TTools.selectWord(confstring, i, "|").trim());
		for (String p : params){
			// Only the second ":" field is kept as the value, so a value that itself contains ":"
			// is cut.
			key = TTools.selectWord(p, 0, ":").trim();
			value = TTools.selectWord(p, 1, ":").trim();
			
			// Keys and values are compared exactly and case-sensitively; unknown keys are ignored,
			// and a repeated key overwrites the earlier one.
			if (key.compareTo("Port")==0) portName = value;
			else if (key.compareTo("Speed")==0){ for(ISerialPort.ESpeed e: ISerialPort.ESpeed.values()) if (value.compareTo(e.name())==0){speed=e; break;} } 
			else if (key.compareTo("Parity")==0){ for(ISerialPort.EParity e: ISerialPort.EParity.values()) if (value.compareTo(e.name())==0){parity=e; break;} } 
			else if (key.compareTo("StopBits")==0){ for(ISerialPort.EStopBits e: ISerialPort.EStopBits.values()) if (value.compareTo(e.name())==0){stopBits=e; break;} } 
			else if (key.compareTo("DataBits")==0){ for(ISerialPort.EDataBits e: ISerialPort.EDataBits.values()) if (value.compareTo(e.name())==0){dataBits=e; break;} } 
		}
		
		// An unrecognized enum name leaves its field null, so any missing or misspelled setting is
		// rejected here before the port is opened.
		if(portName==null || speed==null || parity==null || dataBits==null || stopBits==null) throw new ESerialPortException("Nieprawidłowy zestaw parametrów: "+confstring);
		
		open(portName, speed, dataBits, stopBits, parity);
	};
	
}
