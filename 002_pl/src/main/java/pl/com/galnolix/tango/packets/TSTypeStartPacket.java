/*
 * Describes a start request with task type, subtype, transmission type and start and end strings,
 * either supplied directly or parsed from a received packet. Parsing chooses one of two fixed
 * layouts by total string length. It then maps the transmission digit to a TRANSMISSION_TYPE.
 */
package pl.com.galnolix.tango.packets;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.TTangoPacket;

public class TSTypeStartPacket
{
	private final String EXCEPTION_TYPE_S = "S";
	private final TTangoPacket.TASK_TYPE Typ_zadania;
	private final TTangoPacket.TRANSMISSION_TYPE Typ_transmisji;
	private final TTangoPacket.TASK_SUBTYPE Podtyp_zadania;
	private final String Poczatek;
	private final String Koniec;

	public TSTypeStartPacket( TTangoPacket.TASK_TYPE typ_zadania, TTangoPacket.TRANSMISSION_TYPE typ_transmisji, TTangoPacket.TASK_SUBTYPE podtyp_zadania,
			String poczatek, String koniec )
	{
		Typ_zadania = typ_zadania;
		Typ_transmisji = typ_transmisji;
		Podtyp_zadania = podtyp_zadania;

		Poczatek = poczatek;
		Koniec = koniec;
	}

	public TSTypeStartPacket( TTangoPacket TangoPacket ) throws ETangoDataProcessException
	{
		final String tangoPacketStr = TangoPacket.getPacketAsString();
		Typ_zadania = TTangoPacket.charToType( tangoPacketStr.charAt( 2 ) );

		int typeOfTransmission;
		// A 45-character string has no subtype field: the digit is at index 3, the start at 4..21
		// and the end at 22..39, and the subtype is taken as BASIC.
		if ( tangoPacketStr.length() == 45 )
		{
			typeOfTransmission = Integer.parseInt( tangoPacketStr.substring( 3, 4 ) );

			Podtyp_zadania = TTangoPacket.TASK_SUBTYPE.BASIC;
			Poczatek = tangoPacketStr.substring( 4, 22 );
			Koniec = tangoPacketStr.substring( 22, 40 );
		}
		else
		{
			// Any length other than 45 or 48 is rejected with EXCEPTION_13.
			if ( tangoPacketStr.length() != 48 )
			{
				throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13 );
			}

			// In the 48-character layout, a three-character subtype at 3..5 shifts everything
			// after it by three. The digit is at 6, the start at 7..24 and the end at 25..42.
			typeOfTransmission = Integer.parseInt( tangoPacketStr.substring( 6, 7 ) );

			// The subtype code is resolved together with the task type read above, so Typ_zadania
			// must be set first.
			Podtyp_zadania = TTangoPacket.stringToSubType( tangoPacketStr.substring( 3, 6 ), Typ_zadania );
			Poczatek = tangoPacketStr.substring( 7, 25 );
			Koniec = tangoPacketStr.substring( 25, 43 );
		}

		// Digits 0, 1 and 2 map to GET, SET and GET_AND_RESET, and any other digit raises
		// EXCEPTION_02. A non-digit makes parseInt throw NumberFormatException instead.
		if ( typeOfTransmission == 0 )
		{
			Typ_transmisji = TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_GET;
		}
		else if ( typeOfTransmission == 1 )
		{
			Typ_transmisji = TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_SET;
		}
		else if ( typeOfTransmission == 2 )
		{
			Typ_transmisji = TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_GET_AND_RESET;
		}
		else
		{
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_02 );
		}
	}

	public TTangoPacket.TASK_TYPE getTaskType()
	{
		return Typ_zadania;
	}

	public TTangoPacket.TASK_SUBTYPE getTaskSubType()
	{
		return Podtyp_zadania;
	}

	public TTangoPacket.TRANSMISSION_TYPE getTransmissionType()
	{
		return Typ_transmisji;
	}

	public String getStart()
	{
		return Poczatek;
	}

	public String getEnd()
	{
		return Koniec;
	}

}
