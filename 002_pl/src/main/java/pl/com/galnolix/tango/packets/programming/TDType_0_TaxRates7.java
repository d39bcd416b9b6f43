/*
 * Carries seven tax rate strings, A to G, and converts them to and from a "D" data packet with
 * task code "0". The serial layout is fixed-width, four characters per rate. Both the build
 * constructor and the serial branch of the parse constructor re-render the packet and require a
 * length of 36. The FTP layout is ';'-separated and its length is never checked.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_0_TaxRates7 implements ITangoResult
{
	private final String TANGO_DATA_TYPE = "D";
	private final String Typ_zadania = "0";
	public final String Stawka_A;
	public final String Stawka_B;
	public final String Stawka_C;
	public final String Stawka_D;
	public final String Stawka_E;
	public final String Stawka_F;
	public final String Stawka_G;

	/**
	 * Tax rates always fit in one packet, so every instance reports itself as last.
	 */
	private final boolean isLastPacket = true;

	/**
	 * The formatted body alone is 2 + 7×4 = 30 characters when every rate fits in four. The check
	 * therefore passes only if createPacket's output is 6 characters longer than that body.
	 */
	private final int packetLenght = 36;
	
	public TDType_0_TaxRates7( String stawkaA, String stawkaB, String stawkaC, String stawkaD, String stawkaE, String stawkaF, String stawkaG ) throws ETangoDataProcessException
	{
		Stawka_A = stawkaA;
		Stawka_B = stawkaB;
		Stawka_C = stawkaC;
		Stawka_D = stawkaD;
		Stawka_E = stawkaE;
		Stawka_F = stawkaF;
		Stawka_G = stawkaG;
		
		// %4s pads but never truncates, so a rate longer than four characters widens the packet
		// and fails this check with EXCEPTION_0E.
		if ( getPacket( ITangoEngine.TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
		{
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
		}
	}

	public TDType_0_TaxRates7( TTangoPacket packetObject ) throws ETangoDataProcessException
	{
		final String packetAsString = packetObject.getPacketAsString();
		try
		{
			if ( packetObject.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT )
			{
				// The rates occupy four-character slots from index 3 to 30 and are trimmed of
				// their padding.
				Stawka_A = packetAsString.substring( 3, 7 ).trim();
				Stawka_B = packetAsString.substring( 7, 11 ).trim();
				Stawka_C = packetAsString.substring( 11, 15 ).trim();
				Stawka_D = packetAsString.substring( 15, 19 ).trim();
				Stawka_E = packetAsString.substring( 19, 23 ).trim();
				Stawka_F = packetAsString.substring( 23, 27 ).trim();
				Stawka_G = packetAsString.substring( 27, 31 ).trim();

				// Re-rendering the parsed rates checks the length. An EXCEPTION_13 thrown here is
				// caught below and rethrown as EXCEPTION_0E.
				if ( getPacket( ITangoEngine.TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
				{
					throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13 );
				}
			}
			else if ( packetObject.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER )
			{
				// Field 0 is skipped and fields 1..7 hold the rates. With fewer than eight fields,
				// indexing throws ArrayIndexOutOfBoundsException, which is caught below.
				final String[] split = packetAsString.split( ";" );
				Stawka_A = split[1].trim();
				Stawka_B = split[2].trim();
				Stawka_C = split[3].trim();
				Stawka_D = split[4].trim();
				Stawka_E = split[5].trim();
				Stawka_F = split[6].trim();
				Stawka_G = split[7].trim();
			}
			else
			{
				throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
			}
		}
		catch ( final Exception e1 )
		{
			// Every failure, including a serial string shorter than 31 characters, ends up as
			// EXCEPTION_0E.
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
		}
	}

	@Override
	public TTangoPacket getPacket( ITangoEngine.TANGO_TYPE type )
	{
		if ( type == ITangoEngine.TANGO_TYPE.SERIAL_PORT )
		{
			// The rates are right-aligned in their slots; for example, "23" becomes "  23".
			final String result = String.format( "%s%s%4s%4s%4s%4s%4s%4s%4s", TANGO_DATA_TYPE, Typ_zadania, Stawka_A, Stawka_B, Stawka_C, Stawka_D, Stawka_E,
					Stawka_F, Stawka_G );
			return new TTangoPacket( TTangoTools.createPacket( result, true ) );
		}
		else if ( type == ITangoEngine.TANGO_TYPE.FTP_MANAGER )
		{
			// The FTP form omits the "D" prefix and ends each field with ';', for example
			// "0;23;8;5;0;...;".
			final String result = String.format( "%s;%s;%s;%s;%s;%s;%s;%s;", Typ_zadania, Stawka_A, Stawka_B, Stawka_C, Stawka_D, Stawka_E, Stawka_F, Stawka_G );
			return new TTangoPacket( result, true );
		}
		// Any other medium gets a TTangoPacket from its no-argument constructor.
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket()
	{
		return isLastPacket;
	}
}
