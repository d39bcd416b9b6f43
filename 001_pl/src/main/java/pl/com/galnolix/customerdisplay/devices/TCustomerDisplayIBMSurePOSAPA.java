/*
 * Drives a serial-port customer display with escape-sequence commands, using a connect string and
 * a row and column count read from configuration (defaults 2 rows, 20 columns). initialize must
 * run first: it opens the port, sends three fixed setup packets and clears the screen, but does
 * this only when the port is not already active. gotoXY, print, clear and clearLine share the
 * posX/posY cursor fields, and print advances posX so that later text is cut at the right edge.
 * Serial errors outside initialize are printed and swallowed, so the caller gets no signal.
 */
package pl.com.galnolix.customerdisplay.devices;

import java.nio.charset.StandardCharsets;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;

public class TCustomerDisplayIBMSurePOSAPA implements ICustomerDisplay {
	 
	
	private static final String CFG_CONNECTSTRING_NAME	= "IBMSurePOS500_ConnectString";
	private static final String CFG_NOROWS_NAME 		= "IBMSurePOS500_Rows";
	private static final String CFG_NOCOLS_NAME 		= "IBMSurePOS500_Columns";
	private static final String CONNECTSTRING_DEFAULT	= "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	
	private final ISIngleSectionConfigParams locCfgParams;
	private final ISerialPort locSerialPort;
	
    private final String connectStringValue;
    private final int cfgNoRows;
    private final int cfgNoColumns;
	
	
	
	private String emptyLine;
	
	/**
	 * Logical cursor, zero-based; gotoXY sets it and print advances posX by the number of
	 * characters actually sent.
	 */
	private int posX = 0;
	private int posY = 0;
	
	
	TCustomerDisplayIBMSurePOSAPA(ISIngleSectionConfigParams locCfgParams, ISerialPort locSerialPort) {
		super();
		
		this.locCfgParams = locCfgParams;
		this.locSerialPort = locSerialPort;
		
	    this.connectStringValue	= this.locCfgParams.readParamAsStringWithDefault(CFG_CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
	    this.cfgNoRows				= this.locCfgParams.readParamAsIntWithDefault(CFG_NOROWS_NAME, 2);
	    this.cfgNoColumns			= this.locCfgParams.readParamAsIntWithDefault(CFG_NOCOLS_NAME, 20);
	    
	    // Appends one space per configured column, so the default 20 columns give a 20-space
	    // string.
	    emptyLine = new String();
	    for (int i = 0; i < cfgNoColumns; i++){
	    	emptyLine = emptyLine + " ";
	    }
	}

	@Override
	public void initialize() throws ECustomerDisplayException {
		
		try{
			// If the port is already active nothing is sent, not even the clear, so a second call
			// leaves the display untouched.
			if (!locSerialPort.isActive()){
				
				
				
				locSerialPort.open(connectStringValue);
				
				
				
					//	init
				byte[] pkt;
					pkt = new byte[]{0x1B, (byte)0x5C, 0x3F, 0x4C, 0x53, 0x36};
				locSerialPort.write(pkt, false);
				pkt = new byte[]{0x1B, (byte)0x5C, 0x3F, 0x4C, 0x43, 0x30};
	            locSerialPort.write(pkt, false);
	            pkt = new byte[]{0x1B, (byte)0x5B, 0x30, (byte)0x6D};
	            locSerialPort.write(pkt, false);
	            
	            
	            // Leaves the screen blank with the cursor at row 0, column 0 before first use.
	            clear();
			}
		}catch(ESerialPortException e){
			// Only open and setup failures reach the caller, wrapped with a Polish message about
			// opening the serial port.
			throw new ECustomerDisplayException("Błąd otwarcia portu szeregowego", e);
		}
	}

	@Override
	public void dispose() {
		if (locSerialPort != null){
			// Clears before closing, so the display is left blank.
			clear();
			locSerialPort.close();
		}
	}

	@Override
	public int getColumnCount() {
		return cfgNoColumns;
	}

	@Override
	public int getRowCount() {
		return cfgNoRows;
	}

	@Override
	public void gotoXY(int posX, int posY) {
		
		int maxColumns = cfgNoColumns;
		int maxRows = cfgNoRows;
		
		// Only upper bounds are clamped: with 20 columns, gotoXY(25, 0) becomes column 19, while
		// negative values pass through unchanged.
		if(posX >= maxColumns)
			posX = maxColumns - 1;
		if(posY >= maxRows)
			posY = maxRows - 1;
		
		this.posX = posX;
		this.posY = posY;
		
		
		
		//	для второй строки попадаем на третью строку
		if(this.posY == 1){
			this.posY = 3;
		}
		
		try{
            byte[] pkt = ("\u001B[" + (this.posY+1) + ";" + (this.posX+1) + "H").getBytes(StandardCharsets.US_ASCII);
            locSerialPort.write(pkt, false);
        }catch(ESerialPortException e){
            e.printStackTrace();
        }
	}

	@Override
	public void print(String value) {
       // Polish letters are converted to ASCII before the length check, so truncation counts the
       // converted characters.
       String str = TTools.convertPl(value, PlCharSet.UTF8, PlCharSet.ASCII);
		// Cells left on the current line: with 20 columns and posX 15, an 11-character text is cut
		// to 5 and posX ends at 20, so a further print sends nothing until gotoXY resets the
		// column.
		int ilP = cfgNoColumns - posX;
		
        if (str.length() > ilP)
          str = str.substring(0, ilP);
        
        posX = posX + str.length();
        
        byte[] pkt = TTools.strLSBBytes(str);
        
        try{
            locSerialPort.write(pkt, false);
        }catch(ESerialPortException e){
            e.printStackTrace();
        }
	}

	@Override
	public void clear() {
		
		// Homing first also resets posX and posY to zero before the erase packet is sent.
		gotoXY(0, 0);
		
	     try{
	            byte[] pkt = new byte[]{0x1B, (byte)0x5B, (byte)0x32, (byte)(0x4A)};
	            locSerialPort.write(pkt, false);
	        }catch(ESerialPortException e){
	            e.printStackTrace();
	        }
	}
	
	@Override
	public void clearLine(int row){
		//	перейти в начало строки, очистить строку до конца
		gotoXY(0, row);
		
		// The cursor is now at column 0 of the row, after the same row remapping as gotoXY, so a
		// following print starts at the left edge.
		try{
            byte[] pkt = new byte[]{0x1B, (byte)0x5B, (byte)0x30, (byte)(0x4B)};
            locSerialPort.write(pkt, false);
        }catch(ESerialPortException e){
            e.printStackTrace();
        }
		
	}
}
