/*
 * Parses one received terminal frame into a message type and a list of tags, which can then be
 * looked up by field number.
 */
package pl.com.galnolix.cardpayment.elavon;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;

class TElavonPacket {
	
	final int messageType;
	final TTag[] tTags;
	
	TElavonPacket(byte[] bytes) throws ECardPaymentException {
		List<TTag> tags = new ArrayList<TTag>();
		
		// Message type is big-endian in bytes 4 and 5, after STX, 0xF4 and the two size bytes; for
		// example 0x90,0x06 gives 0x06 + 0x90*256 = 0x9006.
		messageType = (bytes[5] & 0xff) + (bytes[4] & 0xff)*256;
		// The count bytes.length - 8 drops the 6 header bytes and the trailing ETX and LRC; for
		// example a 20-byte frame yields 12 tag bytes from index 6.
		byte[] tagBytes = TTools.subTable(bytes, 6, bytes.length - 8);
		
		// kolejne elementy to całe TAG-i
		int offset = 0;
		while(offset < tagBytes.length){
			TTag tag = TTag.createReceived(tagBytes, offset);
			tags.add(tag);
			// Each tag's own encoded length moves the offset to the start of the next tag.
			offset += tag.getBytes().length;
		}
		
		tTags = tags.toArray(new TTag[tags.size()]);
	}

	/**
	 * Returns the first tag with the field; throwing when none matches lets callers treat an
	 * optional tag as absent by catching the exception.
	 */
	TTag findTag(int field) throws ECardPaymentException {
		for(TTag tTag : tTags){
			if (tTag.getField() == field)
				return tTag;
		}
		throw new ECardPaymentException("Nie znaleziono pola (TAG-u) w otrzymanej odpowiedzi terminala.");
	}
}
