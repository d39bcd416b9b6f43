/*
 * Describes a clear request, either built locally from a start value alone or parsed from a
 * received packet. Parsing reads fixed positions of the packet string and accepts only
 * transmission digit 2.
 */
package pl.com.galnolix.tango.packets;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.TTangoPacket;

public class TSTypeClearPacket
{
	private final String EXCEPTION_TYPE_S = "S";
	private final TTangoPacket.TASK_TYPE Typ_zadania;
	private final TTangoPacket.TRANSMISSION_TYPE Typ_transmisji;
	private final TTangoPacket.TASK_SUBTYPE Podtyp_zadania;
	private final String Poczatek;
	private final String Koniec;

	public TSTypeClearPacket( String poczatek )
	{
		Typ_zadania = TTangoPacket.TASK_TYPE.CLEAR;
		Typ_transmisji = TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_GET_AND_RESET;
		Podtyp_zadania = TTangoPacket.TASK_SUBTYPE.BASIC;

		Poczatek = poczatek;
		// The end is stored as an empty string, not null.
		Koniec = new String();
	}

	public TSTypeClearPacket( TTangoPacket TangoPacket ) throws ETangoDataProcessException
	{
		final String tangoPacketStr = TangoPacket.getPacketAsString();
		// The task type is read from the packet, not forced to CLEAR. Index 2 holds its character,
		// index 3 the transmission digit, 4..21 the start and 22..39 the end. The string therefore
		// needs at least 40 characters, or substring throws.
		Typ_zadania = TTangoPacket.charToType( tangoPacketStr.charAt( 2 ) );
		Podtyp_zadania = TTangoPacket.TASK_SUBTYPE.BASIC;
		// A non-digit here makes parseInt throw NumberFormatException, which is not wrapped. Any
		// digit other than 2 raises EXCEPTION_02.
		final int transmisjaBasic = Integer.parseInt( tangoPacketStr.substring( 3, 4 ) );
		Poczatek = tangoPacketStr.substring( 4, 22 );
		Koniec = tangoPacketStr.substring( 22, 40 );

		if ( transmisjaBasic != 2 )
		{
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_02 );
		}
		else
		{
			Typ_transmisji = TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_GET_AND_RESET;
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
