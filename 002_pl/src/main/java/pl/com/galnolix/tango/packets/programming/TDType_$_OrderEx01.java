/*
 * Wraps one order record in both directions, pairing the extended header TDType_$_OrderHeaderEx01
 * with the same item record used by the Ex00 variant. The packet constructor reads a record-type
 * digit and fills one public field. The two build constructors instead store a header or item in
 * the private result, and getPacket forwards to it. The extended header adds card surcharge, sale
 * date, VAT date and document type strings, all passed through as given.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_$_OrderHeaderEx01;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_$_OrderItemEx00;

public class TDType_$_OrderEx01 implements ITangoResult
{
	private ITangoResult result;
	public TDType_$_OrderHeaderEx01 OrderHeaderEx01 = null;
	public TDType_$_OrderItemEx00 OrderItemEx00 = null;
	private final boolean isLastPacket;

	public TDType_$_OrderEx01( TTangoPacket typ ) throws ETangoDataProcessException
	{
		final String typAsString = typ.getPacketAsString();

		int typ_rekordu;

		try
		{
			// The record-type digit is at index 6 for a serial packet, or in field 1 after
			// splitting an FTP packet on ';'. A missing field or a non-number throws, and the
			// catch below converts that.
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
			// Any failure while reading the record type, including an unsupported medium, surfaces
			// as EXCEPTION_0E.
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E );
		}

		// Record type 0 parses the extended header and 1 parses an item; any other value is
		// EXCEPTION_13.
		if ( typ_rekordu == 0 )
		{
			OrderHeaderEx01 = new TDType_$_OrderHeaderEx01( typ );
		}
		else if ( typ_rekordu == 1 )
		{
			OrderItemEx00 = new TDType_$_OrderItemEx00( typ );
		}
		else
		{
			throw new ETangoDataProcessException( ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13 );
		}
		// Whether this is the last packet comes straight from the received packet.
		isLastPacket = typ.isLastPacket();
	}

	public TDType_$_OrderEx01( final int typ_rekordu, final int status, final String nrNagl, final String kasa, final int waluta, final String nr_faktury,
			final String nip, final double rabat, final String doplata_karta, final String DataSprzedaziAsString, final String DataVatAsString, final String TypDokumentuAsString, final boolean pojZalog ) throws ETangoDataProcessException
	{
		// The extended header is always marked as not last.
		isLastPacket = false;
		result = new TDType_$_OrderHeaderEx01( typ_rekordu, status, nrNagl, kasa, waluta, nr_faktury, nip, rabat, doplata_karta, DataSprzedaziAsString, DataVatAsString, TypDokumentuAsString, pojZalog );
	}

	public TDType_$_OrderEx01( final int typ_rekordu, final String skladnik, final double ilosc, final boolean ostatni_rekord ) throws ETangoDataProcessException
	{
		// The item's own last-record flag decides isLastPacket for this wrapper.
		isLastPacket = ostatni_rekord;
		result = new TDType_$_OrderItemEx00( typ_rekordu, skladnik, ilosc, ostatni_rekord );
	}

	@Override
	public TTangoPacket getPacket( final ITangoEngine.TANGO_TYPE medium )
	{
		// Rendering, including how the medium shapes the layout, is left entirely to the stored
		// header or item.
		return result.getPacket( medium );
	}

	@Override
	public boolean isLastPacket()
	{
		return isLastPacket;
	}
}
