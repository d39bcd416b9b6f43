/*
 * Builds an electronic-copy event record of packet type "B" for a period report, either as a
 * padded serial-port packet or as a semicolon-separated line for the FTP manager. The constructor
 * stores the task type and date, sets the reserved and filler fields to empty strings, then
 * renders the serial form once and rejects the object if its length is not 353.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/** 
 * Pakiet zdarzenia kopii elektronicznej - typ pakietu "B"
 */
public class TDType_yz_PeriodReportV2_EventECopyEx00 implements ITangoResult {
	private final String D = "D";                  //Pakiet danych
	private final String Typ_zadania;              //Typ zadania
	private final String Podtyp_zadania = "#00";   //zawsze "#00"
	public final String Typ_pakietu = "B";         //zawsze "B"
	public final String Data_zapisu;               //YYMMDD
	public final String Bajt_zarezerwowany;        //puste
	public final String Wypelnienie;               //puste

	private final boolean isLastPacket = false;       //Czy pakiet jest ostatni
	private final int packetLenght = 353;             //Długość pakietu na drukarkę
	

	/**
	 * Utworzenie obiektu wynikowego dla przekazanego pakietu
	 * 
	 * @param typZadania           - Typ zadania
	 * @param dataZapisu           - YYMMDD
	 * @throws ETangoDataProcessException - (EXCEPTION_TYPE.EXCEPTION_0E)
	 */
	public TDType_yz_PeriodReportV2_EventECopyEx00(final String typZadania, final String dataZapisu) throws ETangoDataProcessException {
        super();
		Typ_zadania = typZadania;
		Data_zapisu = dataZapisu;
		// Empty strings still take up width in the serial format: %1s yields one space and %334s
		// yields 334 spaces, so these fields serve only as padding.
		Bajt_zarezerwowany = new String();
		Wypelnienie = new String();
		
        // This check runs only after every field is set, because getPacket reads them. Before
        // createPacket, the format widths add up to 346 characters plus the task type's length.
        // Any value wider than its width, such as a 7-character date in the %6s slot, changes the
        // total and makes the constructor throw.
        if(getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    	}
	}

	@Override
	public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE tangoType) {
		TTangoPacket packet = null;

		  if(tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				String localPacket = String.format(
				"%s%s%s%1s%6s%1s%334s",
				D, Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Wypelnienie);

	    		packet = new TTangoPacket(TTangoTools.createPacket(localPacket, false));
		  }  	  
		  else if(tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			  String localPacket = String.format(
			  "%s%s;%s;%s;%s;%s;",
				  Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Wypelnienie);
			  
			  packet = new TTangoPacket(localPacket, false);
		  }
		  else {
			  packet = new TTangoPacket();
		  }

		  return packet;
	}
		
	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}

}
