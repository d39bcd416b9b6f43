/*
 * Drives a serial customer display with single-byte control codes. It reads from configuration a
 * connect string, a 2x20 default size, an output character set and an optional replacement init
 * byte sequence. initialize opens the port if needed and always sends setup bytes: the configured
 * AlterInitSeq when it is non-empty, otherwise a built-in sequence. Cursor moves are a two-byte
 * command carrying a linear cell index, and rows are cleared by overwriting them with spaces.
 * posX/posY track the cursor so print can cut text at the line end, and serial errors outside
 * initialize are printed and swallowed.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;

class TCustomerDisplayPosnetELO implements ICustomerDisplay {
	private static final String CFG_CONNECTSTRING_NAME	= "IBMSurePOS500_ConnectString";
	private static final String CFG_NOROWS_NAME 		= "IBMSurePOS500_Rows";
	private static final String CFG_NOCOLS_NAME 		= "IBMSurePOS500_Columns";
	private static final String CFG_CHARSET_NAME		= "Charset";
	private static final String CFG_ALTER_INIT_SEQ		= "AlterInitSeq";
	private static final String CONNECTSTRING_DEFAULT	= "Port:COM5|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	
	private final ISIngleSectionConfigParams locCfgParams;
	private final ISerialPort locSerialPort;
	
    private final String connectStringValue;
    private final int cfgNoRows;
    private final int cfgNoColumns;
    private final PlCharSet cfgCharset;
    /**
     * Empty by default; any configured bytes are written verbatim in place of the built-in init.
     */
    private final byte[] cfgAlterInitSeq;
	
    
	/**
	 * Holds cfgNoColumns spaces, which clearLine prints to blank a row.
	 */
	private final String emptyLine;
	
	private int posX = 0;
	private int posY = 0;
	
	
	TCustomerDisplayPosnetELO(ISIngleSectionConfigParams locCfgParams, ISerialPort locSerialPort) {
		super();
		
		this.locCfgParams = locCfgParams;
		this.locSerialPort = locSerialPort;
		
	    this.connectStringValue	= this.locCfgParams.readParamAsStringWithDefault(CFG_CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
	    this.cfgNoRows				= this.locCfgParams.readParamAsIntWithDefault(CFG_NOROWS_NAME, 2);
	    this.cfgNoColumns			= this.locCfgParams.readParamAsIntWithDefault(CFG_NOCOLS_NAME, 20);
	    // The charset name defaults to "ASCII"; print converts text into this set.
	    this.cfgCharset			= TTools.getCharSet(this.locCfgParams.readParamAsStringWithDefault(CFG_CHARSET_NAME, "ASCII"));
	    this.cfgAlterInitSeq		= this.locCfgParams.readParamAsByteTabWithDefault(CFG_ALTER_INIT_SEQ, new byte[0]);
	    
	    StringBuilder builder = new StringBuilder();
	    for (int i = 0; i < cfgNoColumns; i++){
	    	
	    	builder.append(" ");
	    }
	    this.emptyLine = builder.toString(); 
	}

	@Override
	public void initialize() throws ECustomerDisplayException {
		try{
			// Opening is skipped when the port is already active, but the init bytes below are
			// sent on every call.
			if (!locSerialPort.isActive()){
				locSerialPort.open(connectStringValue);
			}
			
			//	posnet ELO
			if(cfgAlterInitSeq.length == 0){
				locSerialPort.put((byte)31, false);
				locSerialPort.write(new byte[]{0x1B, 12}, true);
				locSerialPort.put((byte)0x14, false);
				locSerialPort.put((byte)0x11, false);
			}else{
				locSerialPort.write(cfgAlterInitSeq, false);
			}
			
		 
		}catch(ESerialPortException e){
			throw new ECustomerDisplayException("Błąd otwarcia portu szeregowego", e);
		}
	}

	@Override
	public void dispose() {
		// The display is not cleared here, so its last content stays after close.
		if (locSerialPort != null){
			locSerialPort.close();
		}
	}
	
	@Override
	public void clear(){
		// Blanks every configured row by overwriting it, then homes the cursor; with 2 rows that
		// is two clearLine calls, each making two cursor moves.
		for (int i = 0; i < cfgNoRows; i++){
			clearLine(i);
		}
		gotoXY(0, 0);
		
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
		
		if(posX >= maxColumns)
			posX = maxColumns - 1;
		if(posY >= maxRows)
			posY = maxRows - 1;
		
		this.posX = posX;
		this.posY = posY;

		byte[] line = new byte[2];
		line[0] = (byte)0x10;
		// The cell index is row-major: with 20 columns, column 3 of row 1 gives 3 + 20*1 = 23. The
		// sum is cast to a byte, so indexes above 127 become negative Java bytes with the same low
		// eight bits.
		line[1] = (byte)((this.posX + cfgNoColumns*this.posY));
			
		try{
			locSerialPort.write(line, false);
		}catch(ESerialPortException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void clearLine(int line) {
		gotoXY(0, line);
		// Printing cfgNoColumns spaces from column 0 fills the row and pushes posX to the right
		// edge, so the second gotoXY is needed to return the cursor to column 0.
		print(emptyLine);
		gotoXY(0, line);
	}
	
	@Override
	public void print(String value){
		// Converts from UTF-8 to the configured set before measuring, so the cut below counts
		// converted characters.
		String text = TTools.convertPl(value, PlCharSet.UTF8, cfgCharset);
		
		// Cells remaining on the line; longer text is cut, and posX advances by the sent length so
		// consecutive prints fill the row left to right.
		int ilP = cfgNoColumns - posX;

        if (text.length() > ilP)
          text = text.substring(0, ilP);
        
        posX = posX + text.length();
        
        byte[] pkt = TTools.strLSBBytes(text);
        
        try{
       	 	locSerialPort.write(pkt, false);
        }catch(ESerialPortException e){
        	e.printStackTrace();
        }
		
	}

}
