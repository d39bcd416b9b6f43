/*
 * Carries an exchange rate as a double and converts it to and from a "D" data packet with task
 * code "2". The serial form is a right-aligned ten-character whole number, and the result is
 * checked against a length of 18. The FTP form is "2;<rate>;" with no length check. Any fractional
 * part is rounded away on output.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_2_EurRate implements ITangoResult
{
	private final String TANGO_DATA_TYPE = "D";
	private final String Typ_zadania = "2";
	public final double Kurs_waluty;

	private final boolean isLastPacket = true;

	/**
	 * The formatted body is 1 + 1 + 10 = 12 characters, so the check passes only if createPacket's
	 * output is 6 characters longer.
	 */
	private final int packetLenght = 18;
		
	
	public TDType_2_EurRate( double kurs_waluty ) throws ETangoDataProcessException
	{
		Kurs_waluty = kurs_waluty;

		// %10.0f rounds the fraction; for example, 4.5678 renders as nine spaces and "5". A value
		// needing more than ten characters lengthens the string and fails with EXCEPTION_0E.
		if ( getPacket( ITangoEngine.TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
		{
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
		}
	}

	public TDType_2_EurRate( TTangoPacket packetObject ) throws ETangoDataProcessException
	{
		final String packetAsString = packetObject.getPacketAsString();

		try
		{
			if ( packetObject.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT )
			{
				// The rate is read from the ten characters at indices 3..12, after trimming their
				// padding.
				Kurs_waluty = TTangoTools.parseDouble( packetAsString.substring( 3, 13 ).trim(), 0d );

				if ( getPacket( ITangoEngine.TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
				{
					// An EXCEPTION_13 thrown here is caught below and rethrown as EXCEPTION_0E.
					throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13 );
				}
			}
			else if ( packetObject.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER )
			{
				// Field 1 of the ';'-split FTP string holds the rate; a missing field throws and
				// is converted below.
				Kurs_waluty = TTangoTools.parseDouble( packetAsString.split( ";" )[1].trim(), 0d );
			}
			else
			{
				throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
			}

		}
		catch ( final Exception e1 )
		{
			// Every failure, including an unsupported medium or a serial string shorter than 13
			// characters, surfaces as EXCEPTION_0E.
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
		}
	}

	@Override
	public TTangoPacket getPacket( ITangoEngine.TANGO_TYPE type )
	{
		if ( type == ITangoEngine.TANGO_TYPE.SERIAL_PORT )
		{
			final String result = String.format( "%s%s%10.0f", TANGO_DATA_TYPE, Typ_zadania, Kurs_waluty );
			return new TTangoPacket( TTangoTools.createPacket( result, true ) );
		}
		else if ( type == ITangoEngine.TANGO_TYPE.FTP_MANAGER )
		{
			// The fraction is rounded here as well, so 4.5678 gives "2;5;".
			final String result = String.format( "%s;%.0f;", Typ_zadania, Kurs_waluty );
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
