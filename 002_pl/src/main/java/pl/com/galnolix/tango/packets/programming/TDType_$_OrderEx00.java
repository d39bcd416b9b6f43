/*
 * Wraps one order record, either a header or an item, in both directions. The packet constructor
 * reads a record-type digit and fills exactly one of the two public fields. The other constructors
 * build the record into the private result, and getPacket delegates to it. Parsing and building
 * therefore fill different fields.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_$_OrderHeaderEx00;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_$_OrderItemEx00;

public class TDType_$_OrderEx00 implements ITangoResult
{
	private ITangoResult result;
	public TDType_$_OrderHeaderEx00 OrderHeaderEx00 = null;
	public TDType_$_OrderItemEx00 OrderItemEx00 = null;
	private final boolean isLastPacket;

	public TDType_$_OrderEx00( TTangoPacket typ ) throws ETangoDataProcessException
	{
		final String typAsString = typ.getPacketAsString();

		int typ_rekordu;

		try
		{
			// The record type is read from index 6 of a serial packet, or from the second
			// ';'-separated field of an FTP packet; for example, "X;1;..." gives 1.
			if ( typ.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT )
			{
				typ_rekordu = Integer.parseInt( typAsString.substring( 6, 7 ).trim() );
			}
			else if ( typ.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER )
			{
				typ_rekordu = Integer.parseInt( typAsString.split( ";" )[1].trim() );
			}
			else
			{
				throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
			}
		}
		catch ( final Exception e1 )
		{
			// Every failure in the try block, including the unsupported-medium exception thrown
			// inside it, is rethrown as EXCEPTION_0E.
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
		}

		// 0 selects the header record and 1 the item record; any other value raises EXCEPTION_13.
		if ( typ_rekordu == 0 )
		{
			OrderHeaderEx00 = new TDType_$_OrderHeaderEx00( typ );
		}
		else if ( typ_rekordu == 1 )
		{
			OrderItemEx00 = new TDType_$_OrderItemEx00( typ );
		}
		else
		{
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13 );
		}
		// The last-packet flag is copied from the received packet.
		isLastPacket = typ.isLastPacket();
	}

	public TDType_$_OrderEx00( final int typ_rekordu, final int status, final String nrNagl, final String kasa, final int waluta, final String nr_faktury,
			final String nip, final double rabat, final boolean pojZalog ) throws ETangoDataProcessException
	{
		// A header built here is always marked as not last; only the item constructor can set the
		// flag.
		isLastPacket = false;
		result = new TDType_$_OrderHeaderEx00( typ_rekordu, status, nrNagl, kasa, waluta, nr_faktury, nip, rabat, pojZalog );
	}

	public TDType_$_OrderEx00( final int typ_rekordu, final String skladnik, final double ilosc, final boolean ostatni_rekord ) throws ETangoDataProcessException
	{
		// The caller's ostatni_rekord both marks this wrapper as last and is passed on to the item
		// record.
		isLastPacket = ostatni_rekord;
		result = new TDType_$_OrderItemEx00( typ_rekordu, skladnik, ilosc, ostatni_rekord );
	}

	@Override
	public TTangoPacket getPacket( final ITangoEngine.TANGO_TYPE medium )
	{
		return result.getPacket( medium );
	}

	@Override
	public boolean isLastPacket()
	{
		return isLastPacket;
	}
}
