/*
 * Builds the electronic-copy opening record, packet type "A", which carries a date, a time and a
 * number. It has two encodings: a fixed-width serial-port packet and a semicolon-separated FTP
 * manager line. The constructor assigns all fields, builds the serial form through getPacket, and
 * throws EXCEPTION_0E unless that string is 353 characters long. isLastPacket always reports
 * false.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/** 
 * Pakiet otwarcia kopii elektronicznej - typ pakietu "A"
 */
public class TDType_yz_PeriodReportV2_OpenECopyEx00 implements ITangoResult {
	private final String D = "D";                  //Pakiet danych
	private final String Typ_zadania;              //Typ zadania
	private final String Podtyp_zadania = "#00";   //zawsze "#00"
	public final String Typ_pakietu = "A";         //Typ pakietu zawsze "A"
	public final String Data_zapisu;               //YYMMDD
	public final String Bajt_zarezerwowany;        //puste
	public final String Czas;                      //HHMM
	public final int Numer;                        //Numer
	public final String Wypelnienie;               //puste

	private final boolean isLastPacket = false;       //Czy pakiet jest ostatni
	private final int packetLenght = 353;             //Długość pakietu

	/**
	 * Utworzenie obiektu wynikowego dla przekazanego pakietu
	 * 
	 * @param typZadania           - Typ zadania
	 * @param dataZapisu           - YYMMDD
	 * @param czas                 - HHMM 
	 * @param numer                - Numer
	 * @throws ETangoDataProcessException - (EXCEPTION_TYPE.EXCEPTION_0E)
	 */
	public TDType_yz_PeriodReportV2_OpenECopyEx00(final String typZadania, final String dataZapisu, final String czas, final int numer) throws ETangoDataProcessException {
        super();
		Typ_zadania = typZadania;
		Data_zapisu = dataZapisu;
		Bajt_zarezerwowany = new String();
		Czas = czas;
		Numer = numer;
		Wypelnienie = new String();
		
        // Before createPacket, the widths add up to 346 characters plus the task type's length.
        // %3d pads a Numer of 7 to "  7" but prints 1234 as four characters, and a time longer
        // than HHMM also grows the packet, so such input fails this check.
        if(getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    	}
	}

	@Override
	public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE tangoType) {
		TTangoPacket packet = null;
		
		  if(tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				String localPacket = String.format(
				"%s%s%s%1s%6s%1s%4s%3d%327s",
				D, Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Numer, Wypelnienie);

	    		packet = new TTangoPacket(TTangoTools.createPacket(localPacket, false));
		  }  	  
		  else if(tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			  // Fields are joined by semicolons with no padding, so the empty reserved and filler
			  // fields appear as empty slots. The task type and subtype run together before the
			  // first semicolon.
			  String localPacket = String.format(
			  "%s%s;%s;%s;%s;%s;%d;%s;",
				  Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Numer, Wypelnienie);
			  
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
