/*
 * Builds an error reply packet from a task type, a transmission type, an error code and start and
 * end strings. getPacket maps the transmission type to a digit and formats all fields into one
 * fixed-width string prefixed with "E". It then wraps that string with TTangoTools.createPacket.
 * The medium argument is never read, so every medium gets the same layout.
 */
package pl.com.galnolix.tango.packets;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;

public class TETypeErrorCode implements ITangoResult
{
	private final String EXCEPTION_TYPE_E = "E";
	public final TTangoPacket.TASK_TYPE Typ_zadania;
	public final TTangoPacket.TRANSMISSION_TYPE Typ_transmisji;
	public final String Kod_bledu;
	public final String Poczatek;
	public final String Koniec;

	private final boolean isLastPacket = true;

	public TETypeErrorCode( TTangoPacket.TASK_TYPE typ_zadania, TTangoPacket.TRANSMISSION_TYPE typ_transmisji, String kod_bledu, String poczatek,
			String koniec )
	{
		Typ_zadania = typ_zadania;
		Typ_transmisji = typ_transmisji;
		Kod_bledu = kod_bledu;
		Poczatek = poczatek;
		Koniec = koniec;
	}

	@Override
	public TTangoPacket getPacket( ITangoEngine.TANGO_TYPE medium )
	{
		// Any transmission type other than the three checked leaves the digit at 0, the same digit
		// as GET.
		int value = 0;
		if ( Typ_transmisji == TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_GET )
		{
			value = 0;
		}
		else if ( Typ_transmisji == TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_SET )
		{
			value = 1;
		}
		else if ( Typ_transmisji == TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_GET_AND_RESET )
		{
			value = 2;
		}
		// The layout is 1+1+1+2+18+18 = 41 characters when every field fits. %2s and %18s left-pad
		// with spaces but never truncate, so error code "5" becomes " 5", while a longer value
		// widens the packet.
		final String result = String.format( "%s%c%d%2s%18s%18s", EXCEPTION_TYPE_E, TTangoPacket.typeToChar( Typ_zadania ), value, Kod_bledu, Poczatek,
				Koniec );
		return new TTangoPacket( TTangoTools.createPacket( result, true ) );
	}

	@Override
	public boolean isLastPacket()
	{
		return isLastPacket;
	}

}
